package edu.melnovex.cs.purposeful.mpg.common;

import edu.melnovex.cs.purposeful.common.assertion.Assert;

import java.io.Serializable;

/**
 * A regularization norm and its strength lambda (liblinear gets C = 1/lambda).
 */
public class Regularization implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Norm norm;
    private final double parameter;

    public Regularization(Norm norm, double parameter) {
        Assert.notNull(norm, "norm");
        Assert.isTrue(parameter >= 0.0, new StringBuilder("Regularization parameter must be >= 0: ").append(parameter).toString());
        this.norm = norm;
        this.parameter = parameter;
    }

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
