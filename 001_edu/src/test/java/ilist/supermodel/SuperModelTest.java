/*
 * Builds supermodels from the trial log shipped beside SuperModelFactory, replays a new session
 * against a stored supermodel set, and runs the factory, inspector and learning-curve tools on a
 * small log in a temporary directory. out captures standard output and errOut standard error. Each
 * restores its stream afterwards. Problems are looked up by id in the ProblemSet singleton, both
 * for building models and for matching.
 */
package ilist.supermodel;

import static org.junit.jupiter.api.Assertions.*;
import static ilist.statement.StatementsTest.out;

import ilist.misc.Util;
import ilist.model.MultiModel;
import ilist.problem.ProblemSet;
import ilist.statement.SimpleParser;
import ilist.statement.Statement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Supermodels built from the shipped trial log, matching a new session, and the three supermodel tools. */
public class SuperModelTest {

    /**
     * The log is read once for the class and shared by the tests that need it.
     */
    static final String LOG = Util.slurpFile(SuperModelFactory.class.getResource("data/trial-log.xml"));

    @Test
    void buildsOneModelPerProblemWithScoredStates() {
        SuperModelSet set = SuperModelFactory.createSuperModelSet(LOG);
        SuperModel m1 = set.getSuperModel(ProblemSet.getInstance().get("1"));
        assertEquals("1", m1.getId());
        // Problem 1 has eight sessions in the log and problem 3 has four.
        assertEquals(8, m1.getSessionList().size());
        assertEquals(4, set.getSuperModel(ProblemSet.getInstance().get("3")).getSessionList().size());
        String states = out(m1::printStates);
        // the state after T->data = 3 was left by a good and a bad move: scored, and critical
        assertTrue(states.lines().anyMatch(l -> l.matches("M1,S\\d+,9,0\\.55\\d*,0\\.44\\d*,true,false,.*")), states);
        assertTrue(states.lines().anyMatch(l -> l.matches("M1,S\\d+,6,1\\.0,0\\.0,true,true,.*")), states);
    }

    @Test
    void aNewSessionIsMatchedToLearntStates() {
        SuperModel sm = SuperModelFactory.loadSuperModelSet(SuperModelFactory.class.getResourceAsStream("data/supermodels.obj.gz"))
                .getSuperModel(ProblemSet.getInstance().get("1"));
        MultiModel mm = new MultiModel();
        mm.setProblem(ProblemSet.getInstance().get("1"));
        // Session "zoe-1" starts at time 0 from the model's current state; each statement must
        // then execute without error before it is added, 4000 ms after the last.
        sm.start("zoe-1", 0, mm.getCurrentModel());
        long t = 0;
        // other names than in the log: variables are matched up to renaming
        for (String st : new String[] { "node *q;", "q = new node;", "q->data = 3;" }) {
            // Statements are upper-cased before parsing.
            Statement s = new SimpleParser().parse(st.toUpperCase());
            assertNull(mm.execute(s, true));
            sm.add("zoe-1", t += 4000, new ActionNode(s), mm.getCurrentModel());
        }
        StateNode last = sm.getCurrentSolutionPath("zoe-1").getLastState();
        // The matched state carries frequency 10 and offers two future actions.
        assertEquals(10, last.getFrequency());
        assertTrue(last.getGoodness() > 0 && last.getCriticality() > 0);
        assertEquals(2, sm.futureActions("zoe-1").size());
    }

    @Test
    void factoryInspectorAndLearningCurveTools(@TempDir Path dir) throws Exception {
        File log = dir.resolve("trials.xml").toFile();
        // The third command, T = P;, is expected to fail, and the factory reports it on standard
        // error with session, time and problem.
        Files.writeString(log.toPath(), "<log>\n<trial session=\"amy-1\" problem=\"1\">\n<start time=\"0\"/>\n"
                + "<command time=\"2000\">Node *T;</command>\n<command time=\"3000\">T = new Node;</command>\n"
                + "<command time=\"4000\">T = P;</command>\n</trial>\n</log>\n");
        String err = errOut(() -> SuperModelFactory.main(new String[] { log.getPath() }));
        assertTrue(err.contains("--- execution error: session amy-1 time 4000 problem 1 ---"), err);
        // The factory writes a .dot per problem and a compressed model set next to the log; the
        // inspector reads the .supermodels-paths variant.
        assertTrue(new File(log.getPath() + ".supermodel-1.dot").exists());
        assertTrue(new File(log.getPath() + ".supermodels.obj.gz").exists());
        String inspected = out(() -> SuperModelInspector.main(new String[] { log.getPath() + ".supermodels-paths.obj.gz" }));
        assertTrue(inspected.contains("----- SuperModel statistics -----\nID:                   1\nadd count:            2\n"), inspected);
        assertTrue(inspected.contains("--- BEGIN path statistics ---\nmodel,session,moves,total_time,avg_goodness\n1,amy-1,"), inspected);
        String[] curveOut = new String[1];
        // The curve tool's standard error is captured only to keep it off the console; a
        // one-element array carries its output out of the lambda.
        errOut(() -> curveOut[0] = out(() -> SuperModelLearningCurve.main(new String[] { log.getPath() })));
        String curve = curveOut[0];
        assertTrue(curve.startsWith("shuffle,problem,sequence,session,matchedStates"), curve.substring(0, 80));
        // A header line plus 5000 data rows, the last numbered 5000 for problem 1 and session
        // amy-1.
        assertEquals(5001, curve.lines().count());
        assertTrue(curve.contains("\n5000,1,1,amy-1,0,2,2,0,2,2\n"), curve.substring(0, 300));
    }

    /**
     * Mirrors out for System.err, restoring the old stream in finally even when the action throws.
     */
    static String errOut(Runnable r) {
        PrintStream old = System.err;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setErr(new PrintStream(b, true));
        try {
            r.run();
        } finally {
            System.setErr(old);
        }
        return b.toString();
    }
}
