/*
 * Runs the main of both ExponentialSmoother classes with standard output captured and checks that
 * each prints the same twenty-line run.
 */
package ilist.misc;

import static org.junit.jupiter.api.Assertions.*;
import static ilist.statement.StatementsTest.out;

import org.junit.jupiter.api.Test;

/** Both exponential smoothers of 001_edu (ilist.misc and the toolbox) print the same smoothing run. */
public class ExponentialSmootherTest {

    @Test
    void bothToolsPrintTwentySmoothedSteps() {
        String a = out(() -> ExponentialSmoother.main(new String[0]));
        String b = out(() -> edu.melnovex.cs.nlp.toolbox.ExponentialSmoother.main(new String[0]));
        for (String s : new String[] { a, b }) {
            String[] lines = s.split("\n");
            assertEquals(20, lines.length, s);
            assertEquals("i = 1, x = 100.0, y = 50.0", lines[0]);
            // The expected values fit a factor of one half: y goes 0, 50, 75, 87.5 while x stays
            // 100; by step 20, with x at 0, y has decayed to about 0.09.
            assertEquals("i = 3, x = 100.0, y = 87.5", lines[2]);
            assertTrue(lines[19].startsWith("i = 20, x = 0.0, y = 0.09"), lines[19]);
        }
    }
}
