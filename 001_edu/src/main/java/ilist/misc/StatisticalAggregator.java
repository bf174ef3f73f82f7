package ilist.misc;

import java.io.Serializable;

/**
 * Class to calculate statistics on the fly: the running mean, standard
 * deviation, minimum and maximum of the added samples, using a numerically
 * stable update.
 */
public class StatisticalAggregator implements Serializable {
    /** Serial version UID for serialization */
    private static final long serialVersionUID = 1L;

    /** Adds the sample. */
    public void addSample(double x) {
        // Saved before any update so previousMean and previousStdev describe the state before this
        // sample.
        previousM = m;
        previousSigma = sigma;
        n++;
        if (n == 1) {
            m = x;
            s = 0.0;
            min = x;
            max = x;
        } else {
            //compute sigma, and mean
            double m0 = m;
            // Welford's update moves the mean by 1/n of the gap. Example: a mean of 2 over one
            // sample plus x = 4 gives m = 3.
            m = m0 + ((x - m0) / n);
            // Uses both the old and the new mean, so it must follow the mean update. s accumulates
            // the sum of squared deviations without large cancellation.
            s = s + (x - m0) * (x - m);
            // Sample standard deviation with an n - 1 divisor. It stays 0 until the second sample.
            sigma = Math.sqrt(s / (n - 1));
            //set the max and min values
            if (x > max) {
                max = x;
            } else if (x < min) {
                min = x;
            }
        }
    }

    /**
     * Returns the mean value.
     *
     * @return The mean value.
     */
    public double mean() {
        return m;
    }

    /**
     * Returns the standard deviation.
     *
     * @return The standard deviation.
     */
    public double stdev() {
        return sigma;
    }

    /**
     * Returns the previous mean value.
     *
     * @return The previous mean value.
     */
    public double previousMean() {
        return previousM;
    }

    /**
     * Returns the previous standard deviation value.
     *
     * @return The previous standard deviation value.
     */
    public double previousStdev() {
        return previousSigma;
    }

    /**
     * Returns the number of samples.
     *
     * @return The number of samples.
     */
    public int numSamples() {
        return n;
    }

    /**
     * Returns the minimum.
     *
     * @return The minimum.
     */
    public double min() {
        return min;
    }

    /**
     * Returns the maximum.
     *
     * @return The maximum.
     */
    public double max() {
        return max;
    }

    /** Resets all values. */
    public void clear() {
        n = 0;
        m = 0.0;
        s = 0.0;
        sigma = 0.0;
        previousM = 0.0;
        previousSigma = 0.0;
        min = 0.0;
        max = 0.0;
    }

    private int n = 0;
    private double m = 0.0;
    private double s = 0.0;
    private double sigma = 0.0;
    private double previousM = 0.0;
    private double previousSigma = 0.0;
    private double min = 0.0;
    private double max = 0.0;
}
