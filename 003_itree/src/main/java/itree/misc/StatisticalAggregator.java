package itree.misc;

import java.io.Serializable;

// running mean, standard deviation and extrema of a series of samples
public class StatisticalAggregator implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public void addSample(double x) {
		// The previous values are saved before the update, so previousMean and previousStdev
		// describe the series without this sample.
		previousM = m;
		previousSigma = sigma;
		n++;
		if (n == 1) { // first sample
			m = x;
			s = 0;
			min = x;
			max = x;
		}	
		else { // others
			// Welford's running update: for samples 2 and 4, m goes 2 then 3, s becomes
			// (4-2)*(4-3)=2, sigma = sqrt(2/1).
			double m0 = m; // mean of 1 .. n-1
			m = m0 + (x - m0)/n;               // mean of 1 .. n
			s += (x - m0)*(x - m);
			// Sample standard deviation (divides by n-1); it stays 0 while there is only one
			// sample.
			sigma = Math.sqrt(s / (n-1));       // stdev of 1 .. n
			// The else-if is enough here because after the first sample min <= max, so a new value
			// cannot be both above max and below min.
			if (x > max)
				max = x;
			else if (x < min)
				min = x;
		}
	}
	
	public double mean() {
		return m;
	}
	
	public double stdev() {
		return sigma;
	}
	
	public double previousMean() {
		return previousM;
	}
	
	public double previousStdev() {
		return previousSigma;
	}
	
	public int numSamples() {
		return n;
	}

	public double min() {
		return min;
	}

	public double max() {
		return max;
	}
	
	public void clear() {
		n = 0;
		m = 0;
		s = 0;
		sigma = 0;
		previousM = 0;
		previousSigma = 0;
		min = 0;
		max = 0;
	}

	private int n = 0; // # of samples
	private double m = 0; // mean
	private double s = 0; //  intermediate value
	private double sigma = 0; // stdev of all values
	private double previousM = 0; // save mean
	private double previousSigma = 0; // save stdev
	
	private double min = 0, max = 0; // running extrema
}
