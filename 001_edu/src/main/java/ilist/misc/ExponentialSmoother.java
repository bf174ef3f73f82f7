package ilist.misc;

import java.io.Serializable;

public class ExponentialSmoother implements Serializable {
    /** Serial version UID for serialization */
    private static final long serialVersionUID = 1L;

    public static void main(String[] args) {
        ExponentialSmoother s = new ExponentialSmoother(0.5);
        double x;
        for (int i = 1; i <= 10; i++) {
            x = 100.0;
            s.addSample(x);
            System.out.println("i = " + i + ", x = " + x + ", y = "
                               + s.getValue());
        }
        for (int i = 11; i <= 20; i++) {
            x = 0.0;
            s.addSample(x);
            System.out.println("i = " + i + ", x = " + x + ", y = "
                               + s.getValue());
        }
    }

    /**
     * Constructs an exponential smoother.
     *
     * @param alpha
     *            The smoothing parameter (0 <= alpha <= 1).
     */
    public ExponentialSmoother(double alpha) {
        // An out-of-range alpha is clamped, not rejected. With 0, y never moves; with 1, y equals
        // the latest sample.
        if (alpha < 0.0) alpha = 0.0;
        else if (alpha > 1.0) alpha = 1.0;
        this.alpha = alpha;
    }

    /**
     * Adds the sample to the set.
     *
     * @param x
     *            The sample value.
     */
    public void addSample(double x) {
        n++;
        // Saved before the update so getPreviousValue returns the value from before this sample.
        prev = y;
        // Each sample pulls y toward x by alpha. With alpha 0.5 and y starting at 0, samples of
        // 100 give 50, then 75, then 87.5.
        y = alpha * x + (1.0 - alpha) * y;
    }

    public int numSamples() {
        return n;
    }

    /**
     * Returns the exponentially smoothed value.
     *
     * @return The value.
     */
    public double getValue() {
        return y;
    }

    /**
     * Returns the previously exponentially smoothed value.
     *
     * @return The previous value.
     */
    public double getPreviousValue() {
        return prev;
    }

    /** Clears all samples. */
    public void clear(double initValue) {
        // Both prev and y start from initValue, so the first sample is blended with it.
        prev = initValue;
        y = initValue;
        n = 0;
    }

    private double alpha;
    private double y = 0.0;
    private double prev = 0.0;
    private int n = 0;
}
