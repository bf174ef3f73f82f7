/*
 * Holds one Regularization per theta index, and the objective function requires size() to equal
 * the length of thetas.
 */
package edu.melnovex.cs.purposeful.mpg.common;

/**
 * One regularization per feature (per entry of thetas).
 */
public class FeatureWiseRegularization {

    private final Regularization[] regularizations;

    public FeatureWiseRegularization(Regularization[] regularizations) {
        // Copied so that later changes to the caller's array have no effect here.
        this.regularizations = regularizations.clone();
    }

    public Regularization getRegularization(int featureIndex) {
        return regularizations[featureIndex];
    }

    public int size() {
        return regularizations.length;
    }
}
