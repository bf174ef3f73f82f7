package edu.melnovex.cs.nlp.toolbox;

import java.io.Serializable;

/**
 * Single exponential smoothing: y = alpha*x + (1-alpha)*y. The output starts at 0, so early
 * outputs are pulled toward 0 until clear sets a start value.
 */
public class ExponentialSmoother implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Demo: feeds ten samples of 100 and then ten samples of 0 into a smoother
	 * with alpha = 0.5 and prints the smoothed output after each sample.
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{
		ExponentialSmoother s = new ExponentialSmoother(0.5);
		for (int i = 1; i <= 10; ++i)
		{
			double x = 100.0;

			s.addSample(x);
			// With alpha 0.5 the outputs after the first three samples of 100 are 50, 75 and 87.5,
			// closing half the remaining gap each step.
			System.out.println("i = " + i +
					", x = " + x + ", y = " + s.getValue());
		}

		for (int i = 11; i <= 20; ++i)
		{
			double x = 0.0;

			s.addSample(x);
			System.out.println("i = " + i +
					", x = " + x + ", y = " + s.getValue());
		}
	}
	
	
	/**
	 * Initialized exponential smoother with the specified "alpha" parameter.
	 * 
	 * @param alpha Smoother parameter alpha [0,1].  1=faster decay, 0=slower decay
	 */
	public ExponentialSmoother(double alpha)
	{
		// Out-of-range alpha is clamped into [0,1] rather than rejected. Alpha 0 freezes the
		// output; alpha 1 follows the input exactly.
		if (alpha < 0) alpha = 0;
		else if (alpha > 1) alpha = 1;
		
		this.alpha = alpha;
	}
	
	/**
	 * Adds sensor value
	 * 
	 * @param x Sensor value is accepted for x.  y-output is updated.
	 */
	public void addSample(double x)
	{
		++n;
		// The output is saved before updating so getPreviousValue returns the value from one step
		// back.
		prev = y;
		y = alpha * x + (1 - alpha) * y;
	}
	
	/**
	 * Returns number of samples received by the exponential smoother
	 * 
	 */
	public int numSamples()
	{
		return n;
	}
	
	public double getValue()
	{
		return y;
	}
	
	public double getPreviousValue()
	{
		return prev;
	}
	
	/**
	 * Resets the smoother to the given value and clears the sample count
	 * 
	 * @param initValue The value that is to be set as the previous value of the filter.
	 */
	public void clear(double initValue)
	{
		// Sets both the current and the previous output to the same value.
		prev = initValue;
		y = initValue;
		n = 0;
	}
	
	
	private double alpha;
	private double y = 0.0;
	private double prev = 0.0;
	private int n = 0;
}
