/*
 * An immutable pair of a Norm and its strength lambda; l1 and l2 are shorthands for the
 * constructor.
 */
package edu.melnovex.cs.purposeful.mpg.common;

/**
 * A regularization norm and its strength lambda (liblinear gets C = 1/lambda).
 */
public class Regularization {

    private final Norm norm;
    private final double parameter;

    public Regularization(Norm norm, double parameter) {
        this.norm = norm;
        this.parameter = parameter;
    }

    /**
     * A zero parameter makes the penalty vanish, which QNMinimizerOptimizer relies on when it
     * calls l2(0.0).
     */
    public static Regularization l1(double parameter) {
        return new Regularization(Norm.L1, parameter);
    }

    public static Regularization l2(double parameter) {
        return new Regularization(Norm.L2, parameter);
    }

    public Norm getNorm() {
        return norm;
    }

    public double getParameter() {
        return parameter;
    }
}
