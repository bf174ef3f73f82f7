/*
 * Holds the parse-tree settings read once from a properties file into static constants, along with
 * the sentinel values used as no-entry defaults for Trove maps.
 */
package edu.melnovex.cs.purposeful.mpg.target.parse_tree;

import edu.melnovex.cs.purposeful.common.assertion.Assert;
import edu.melnovex.cs.purposeful.common.config.AbstractConfig;

public class ParseTreeConfig extends AbstractConfig {
    private ParseTreeConfig() {
        super("mpg_parse_tree_config.properties");
    }

    /**
     * INSTANCE is declared before the static block, so it already exists when the block reads the
     * properties.
     */
    private static final ParseTreeConfig INSTANCE = new ParseTreeConfig();
    /**
     * These are sentinels for Trove maps. A key or value of -1, or NaN for doubles, means absent,
     * so real entries must avoid them.
     */
    public static final int NO_ENTRY_INT_KEY = -1;
    public static final int NO_ENTRY_INT_VALUE = -1;
    public static final double NO_ENTRY_DOUBLE_VALUE = Double.NaN;

    public static final String ROOT_STATE_TAG = "ROOT";

    static final double SCORE_FOR_SYNTHETIC_NODES;

    public static final int MAX_NUMBER_OF_UNARY_RULES;

    static final boolean USE_CYK_TO_GENERATE_INITIAL_PARSE_TREES;
    static final int NUM_OF_INITIAL_PARSE_TREES;

    static final boolean ANNOTATE_TREE;

    static {
        SCORE_FOR_SYNTHETIC_NODES = INSTANCE.getDoubleValue("score_for_synthetic_nodes");
        // A value outside [0, 1] fails the assertion during class initialization, so none of the
        // constants become usable.
        Assert.isTrue(SCORE_FOR_SYNTHETIC_NODES >= 0 && SCORE_FOR_SYNTHETIC_NODES <= 1, "'score_for_synthetic_nodes' should in [0, 1]");

        MAX_NUMBER_OF_UNARY_RULES = INSTANCE.getIntValue("max_number_of_unary_rules");

        USE_CYK_TO_GENERATE_INITIAL_PARSE_TREES = INSTANCE.getBooleanValue("use_cyk_to_generate_initial_parse_trees");

        NUM_OF_INITIAL_PARSE_TREES = INSTANCE.getIntValue("num_of_initial_parse_trees");

        ANNOTATE_TREE = INSTANCE.getBooleanValue("annotate_tree");
    }
}
