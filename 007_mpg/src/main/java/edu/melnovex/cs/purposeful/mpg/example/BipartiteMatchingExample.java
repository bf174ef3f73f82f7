/*
 * Splits one loaded BipartiteDataSet by position into a training prefix and a test suffix, then
 * learns thetas with L2 regularization. It prints each test prediction and counts the exact
 * matches. Data flows through load, split, learn and predict; because predict takes no thetas, the
 * classifier must keep what learn produced.
 */
package edu.melnovex.cs.purposeful.mpg.example;

import edu.melnovex.cs.purposeful.common.assertion.PurposefulBaseException;
import edu.melnovex.cs.purposeful.mpg.common.Misc;
import edu.melnovex.cs.purposeful.mpg.common.Regularization;
import edu.melnovex.cs.purposeful.mpg.learning.MaximizerPredictor;
import edu.melnovex.cs.purposeful.mpg.learning.bipartite.BipartiteDataSet;
import edu.melnovex.cs.purposeful.mpg.learning.bipartite.MPGBipartiteClassifier;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import net.mintern.primitive.pair.IntPair;

import org.apache.commons.io.FileUtils;

/**
 * Trains MPGBipartiteClassifier on a bipartite data file and prints the predicted matchings of
 * held-out instances against the gold ones.
 *
 * Usage: BipartiteMatchingExample [dataFile [numOfTestInstances [lambda]]]. Without a file it uses
 * the small file shipped in the jar (mpg_example_bipartite.txt); the last numOfTestInstances
 * instances (default 4) are held out for testing.
 */
public class BipartiteMatchingExample {

    private static final String EXAMPLE_RESOURCE = "mpg_example_bipartite.txt";

    public static void main(String[] args) throws IOException {
        // Arguments are read by position, so lambda can only be given together with a file and a
        // test count; a malformed number throws NumberFormatException.
        File dataFile = args.length > 0 ? new File(args[0]) : copyExampleToTemporaryFile();
        int numOfTestInstances = args.length > 1 ? Integer.parseInt(args[1]) : 4;
        double lambda = args.length > 2 ? Double.parseDouble(args[2]) : 0.01;

        BipartiteDataSet dataSet = BipartiteDataSet.loadFromFile(dataFile);
        List<BipartiteDataSet.BipartiteDataSetInstance> instances = dataSet.getInstances();
        // At least one test instance and one training instance are required, so 10 instances allow
        // 1 to 9 test instances.
        if (numOfTestInstances < 1 || numOfTestInstances >= instances.size()) {
            throw new PurposefulBaseException(new StringBuilder("numOfTestInstances must be in [1, ")
                    .append(instances.size() - 1).append("]").toString());
        }
        int numOfTrainingInstances = instances.size() - numOfTestInstances;
        // Both sets are subList views of the loaded list; with 10 instances and 4 held out,
        // training covers indices 0-5 and testing covers 6-9.
        BipartiteDataSet trainingSet = new BipartiteDataSet(dataSet.getNumOfFeatures(), instances.subList(0, numOfTrainingInstances));
        BipartiteDataSet testSet = new BipartiteDataSet(dataSet.getNumOfFeatures(), instances.subList(numOfTrainingInstances, instances.size()));

        System.out.println(new StringBuilder("Data: ").append(dataFile).append(", ").append(numOfTrainingInstances)
                .append(" training and ").append(numOfTestInstances).append(" test instances, ")
                .append(dataSet.getNumOfFeatures()).append(" features").toString());

        MPGBipartiteClassifier classifier = new MPGBipartiteClassifier();
        double[] thetas = classifier.learn(trainingSet, Regularization.l2(lambda));
        System.out.println("Learned thetas: " + Misc.toDisplay(thetas));

        int numOfPerfect = 0;
        for (MaximizerPredictor.Prediction<Set<IntPair>> prediction : classifier.predict(testSet)) {
            // This is set equality, so a matching counts as perfect whatever the order of its
            // pairs.
            boolean perfect = prediction.getPermutation().equals(prediction.getGoldenPermutation());
            numOfPerfect += perfect ? 1 : 0;
            // getIndex is the position inside the test set, so adding the training count gives the
            // position in the file; for example, test index 0 prints as #6.
            System.out.println(String.format("test #%d predicted %s gold %s p=%.3f score=%.1f%s",
                    numOfTrainingInstances + prediction.getIndex(), prediction.getPermutation(),
                    prediction.getGoldenPermutation(), prediction.getProbability(), prediction.getScore(),
                    perfect ? "" : "  <- differs"));
        }
        System.out.println(new StringBuilder().append(numOfPerfect).append(" of ").append(numOfTestInstances)
                .append(" test matchings equal the gold ones.").toString());
    }

    /**
     * Copies the bundled resource to a temporary file because BipartiteDataSet.loadFromFile takes
     * a File; the file is removed when the JVM exits normally.
     */
    private static File copyExampleToTemporaryFile() throws IOException {
        File file = File.createTempFile("mpg_example_bipartite", ".txt");
        file.deleteOnExit();
        try (InputStream in = BipartiteMatchingExample.class.getClassLoader().getResourceAsStream(EXAMPLE_RESOURCE)) {
            // getResourceAsStream returns null rather than throwing when the resource is absent.
            if (in == null) {
                throw new PurposefulBaseException("Missing resource " + EXAMPLE_RESOURCE);
            }
            FileUtils.copyInputStreamToFile(in, file);
        }
        return file;
    }
}
