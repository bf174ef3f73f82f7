/*
 * Tests AbstractConfig through a minimal subclass: shipped defaults seen through the static config
 * classes, typed getters over a temporary properties file in the working directory, and a
 * working-directory file taking precedence over a classpath resource.
 */
package edu.melnovex.cs.purposeful.common.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.mpg.MPGConfig;
import edu.melnovex.cs.purposeful.mpg.target.bipartite.MaximumBipartiteMatching;
import edu.melnovex.cs.purposeful.mpg.target.parse_tree.ParseTreeConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

/**
 * Config loading: the shipped defaults, typed values, a working-directory file over the classpath,
 * and the errors for missing files, keys and bad values.
 */
class AbstractConfigTest {

    /**
     * Lets the test load any resource name through AbstractConfig's constructor.
     */
    private static class TestConfig extends AbstractConfig {
        TestConfig(String resourceName) {
            super(resourceName);
        }
    }

    @Test
    void shippedDefaultsLoad() {
        assertEquals(1.0, MPGConfig.BIAS_FEATURE_VALUE);
        assertTrue(MPGConfig.THREAD_POOL_SIZE > 0);
        assertEquals(1.0, MaximumBipartiteMatching.BipartiteConfig.FALSE_POSITIVE_WEIGHT);
        assertEquals(0.0, MaximumBipartiteMatching.BipartiteConfig.POSSIBLE_MATCH_WEIGHT);
        assertEquals(0, ParseTreeConfig.MAX_NUMBER_OF_UNARY_RULES);
    }

    @Test
    void readsTypedValuesAndReportsErrors() throws Exception {
        // The file goes in the working directory, and the nanoTime suffix keeps it from clashing
        // with an existing file.
        String name = "mpg_test_config_" + System.nanoTime() + ".properties";
        File file = new File(name);
        try {
            // " text " checks trimming, "TRUE" checks that case is ignored, and "yes" is not
            // accepted as a boolean.
            FileUtils.writeStringToFile(file, "d=2.5\ni=7\nb=TRUE\ns= text \nbad=yes\n", StandardCharsets.UTF_8);
            TestConfig config = new TestConfig(name);
            assertEquals(2.5, config.getDoubleValue("d"));
            assertEquals(7, config.getIntValue("i"));
            assertTrue(config.getBooleanValue("b"));
            assertEquals("text", config.getStringValue("s"));
            assertThrows(PurposefulBaseException.class, () -> config.getBooleanValue("bad"));
            // "2.5" read as an int fails rather than being truncated.
            assertThrows(PurposefulBaseException.class, () -> config.getIntValue("d"));
            assertThrows(PurposefulBaseException.class, () -> config.getDoubleValue("missing"));
        } finally {
            // Deleting in finally with an assertion means a file that cannot be removed fails the
            // test.
            assertTrue(file.delete());
        }
        // Once the file is gone the name resolves nowhere, so construction itself throws.
        assertThrows(PurposefulBaseException.class, () -> new TestConfig(name));

        // a working-directory file wins over the classpath resource of the same name
        File override = new File("mpg_config.properties");
        // Guard: the test would otherwise overwrite and then delete an existing working-directory
        // config.
        assertFalse(override.exists());
        try {
            FileUtils.writeStringToFile(override, "thread_pool_size=5\n", StandardCharsets.UTF_8);
            assertEquals(5, new TestConfig("mpg_config.properties").getIntValue("thread_pool_size"));
        } finally {
            assertTrue(override.delete());
        }
        // After removal the classpath resource answers again, matching the shipped default.
        assertEquals(MPGConfig.THREAD_POOL_SIZE, new TestConfig("mpg_config.properties").getIntValue("thread_pool_size"));
    }
}
