/*
 * Holds the mpg settings as static constants, read through one private AbstractConfig instance
 * from mpg_config.properties. Code elsewhere reads the constants directly, so changing a value
 * means editing that file and restarting.
 */
package edu.melnovex.cs.purposeful.mpg;

import edu.melnovex.cs.purposeful.common.config.AbstractConfig;

/**
 * Values are read once, when the class loads, from mpg_config.properties.
 */
public class MPGConfig extends AbstractConfig {
    private MPGConfig() {
        super("mpg_config.properties");
    }

    /**
     * This must stay above the constants because static initializers run in textual order, and a
     * constant declared earlier would read from a still-null INSTANCE.
     */
    private static final MPGConfig INSTANCE = new MPGConfig();

    /**
     * A negative value disables the bias column; zero keeps the column.
     */
    public static final double BIAS_FEATURE_VALUE = INSTANCE.getDoubleValue("bias_feature_value");
    public static final boolean FEATURE_QUADRATIC_EXPANSION = INSTANCE.getBooleanValue("feature_quadratic_expansion");
    public static final int MAX_NUM_OF_FEATURES_FOR_QUADRATIC_EXPANSION = INSTANCE.getIntValue("max_num_of_features_for_quadratic_expansion");
    public static final boolean LEARN_INITIAL_THETAS = INSTANCE.getBooleanValue("learn_initial_thetas");
    public static final double LOGISTIC_REGRESSION_STOPPING_CRITERION = INSTANCE.getDoubleValue("logistic_regression_stopping_criterion");
    public static final String NUMERICAL_OPTIMIZER_IMPLEMENTATION = INSTANCE.getStringValue("numerical_optimizer_implementation");
    /**
     * The thread pools that use this value clamp it to at least one thread.
     */
    public static final int THREAD_POOL_SIZE = INSTANCE.getIntValue("thread_pool_size");

    // numerical optimizer
    public static final int MAX_NUM_OF_ITERATIONS = INSTANCE.getIntValue("max_num_of_iterations");
    /**
     * Passed to QNMinimizer.minimize as its convergence tolerance, while MAX_NUM_OF_ITERATIONS
     * above caps the run.
     */
    public static final double OPTIMIZATION_TOLERANCE = INSTANCE.getDoubleValue("optimization_tolerance");

    // game solution (double oracle)
    public static final double DOUBLE_ORACLE_TOLERANCE = INSTANCE.getDoubleValue("double_oracle_tolerance");
    public static final int MAX_NUM_OF_DOUBLE_ORACLE_ITERATIONS = INSTANCE.getIntValue("max_num_of_double_oracle_iterations");
}
