/*
 * Keeps an exponentially smoothed running value: each sample is blended into the current value by
 * a weight clamped to [0,1]. The value before the last step and a sample count are kept too, and
 * clear restarts from a chosen value.
 */
package itree.misc;

import java.io.Serializable;

public class ExponentialSmoother implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public static void main(String[] args) {
		ExponentialSmoother s = new ExponentialSmoother(0.5);
		for (int i = 1; i <= 10; i++) {
			double x = 100;
			s.addSample(x);
			System.out.println("i = " + i + ", x = " + x + ", y = " + s.getValue());
		}
		for (int i = 11; i <= 20; i++) {
			double x = 0;
			s.addSample(x);
			System.out.println("i = " + i + ", x = " + x + ", y = " + s.getValue());
		}
	}
	
	// alpha = 1 -> y[k] is simply x[k]
	// alpha = 0 -> y[k] is statically y[0]
	// typical alpha is < 0.5
	public ExponentialSmoother(double alpha) {
		// Out-of-range weights are clamped rather than rejected, so -0.2 becomes 0 and 1.5 becomes
		// 1.
		if (alpha < 0)
			alpha = 0;
		else if (alpha > 1)
			alpha = 1;
		this.alpha = alpha;
	}
	
	public void addSample(double x) {
		n++;
		prev = y;
		// With alpha 0.5 starting at 0, samples of 100 give 50, then 75, then 87.5, closing half
		// the gap each time.
		y = alpha*x + (1-alpha)*y;
	}

	public int numSamples() {
		return n;
	}

	public double getValue() {
		return y;
	}
	
	public double getPreviousValue() {
		return prev;
	}
	
	public void clear(double initValue) {
		y = initValue;
		prev = initValue;
		n = 0;
	}

	private double alpha;
	
	private double y = 0;  // current smoothed value
	private double prev = 0; // previous smoothed value
	private int n = 0; // number of samples
	
}
