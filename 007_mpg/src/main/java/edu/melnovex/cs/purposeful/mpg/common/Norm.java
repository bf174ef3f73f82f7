/*
 * Regularization norm: L1 penalizes absolute values and L2 penalizes squared values.
 */
package edu.melnovex.cs.purposeful.mpg.common;

public enum Norm {
    L1,
    L2
}
