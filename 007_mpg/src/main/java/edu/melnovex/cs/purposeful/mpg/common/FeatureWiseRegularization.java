package edu.melnovex.cs.purposeful.mpg.common;

import edu.melnovex.cs.purposeful.common.assertion.Assert;

/**
 * One regularization per feature (per entry of thetas).
 */
public class FeatureWiseRegularization {

    private final Regularization[] regularizations;

    public FeatureWiseRegularization(Regularization[] regularizations) {
        Assert.notNull(regularizations, "regularizations");
        for (Regularization regularization : regularizations) {
            Assert.notNull(regularization, "regularization");
        }
        this.regularizations = regularizations.clone();
    }

    public Regularization getRegularization(int featureIndex) {
        return regularizations[featureIndex];
    }

    public int size() {
        return regularizations.length;
    }
}
