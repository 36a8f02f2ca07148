package com.cyratia.share1.ant;

/**
 * Keeps statistics about a series of int samples: standard deviation,
 * RMS of successive differences, share of large jumps and a histogram.
 *
 * Rejects values not in a "reasonable" range.
 * Rejects values outside 20% of the running 5-sample average value.
 */
public final class RateStatistics
{
	// Sample buffer...
	int[] samples = new int[500];

	// Histogram with bucket width 5 up to an upper limit of 2000...
	int bucketWidth = 5;
	/**
	 * The histogram has upperLimit / bucketWidth + 1 = 401 buckets, so the value 2000 itself lands
	 * in bucket 400.
	 */
	int upperLimit = 2000;
	int bucketCount = upperLimit / bucketWidth + 1;
	int[] histogram = new int[bucketCount];

	// Current count, total, max, min
	int count = 0;
	int minSample = 0;
	int maxSample = 0;
    float sum = 0;

    // Lowest and highest used histogram buckets
    int lowestBucket = bucketCount;
    /**
     * Start past both ends, so the first histogram update sets both bounds.
     */
    int highestBucket = -1;

    // Statistics calculated for all samples...    
    float stdDev = 0;				// Std. dev
    float jumpPercent = 0;			// % of successive differences >= 50
    float rms = 0;					// rms = sqrt (sum(ri-ri+1)^2/N)
    
    // Rejected count...
    int rejectedCount = 0;
    
	// ------------------------------------------------------------------------
	// Add a sample, maintaining min, max, sum, stdev (all samples).
	// ------------------------------------------------------------------------
	public final void addSample(int sample)
	{
		// Range check comes before the average check, so a value outside 200 to upperLimit is
		// never compared to the average.
		if (sample < 200 || sample > upperLimit)
		{
			rejectedCount++;
			return;
		}
		
		// If at least 5 samples, compare new sample to previous average...
		if (count >= 5)
		{
			// With count of at least 5 this clamp never applies, so the average always covers the
			// last 5 accepted samples.
			int sampleTo = 5;
			if (sampleTo > count) sampleTo = count;
			float average = 0;
			for (int i=1; i<=sampleTo; i++) average += samples[count - i];
			average = average / sampleTo;
			// With an average of 1000, a new sample must lie between 800 and 1200 or it is
			// rejected.
			if (Math.abs(sample - average) > average * 0.2f)
			{
				rejectedCount++;
				return;
			}
		}
		
		// Save in the samples buffer...
		samples[count++] = sample;
		if (sample > maxSample) maxSample = sample;
		// A zero minimum means "unset", which works because accepted samples are always at least
		// 200.
		if (sample < minSample || minSample == 0) minSample = sample;
		sum += sample;
		// With one sample, count - 1 is 0, so the standard deviation and jump share come out NaN
		// until a second sample arrives.
		recalculate();
		
		int n = sample / bucketWidth;
		if (n < 0 || n >= histogram.length) return;
		
		histogram[n]++;
		if (n < lowestBucket) lowestBucket = n;
		if (n > highestBucket) highestBucket = n;
	}
	
	/**
	 * Removes the oldest sample, shifting the others down.
	 */
	public final void removeOldest()
	{
		// Expects count of at least 1; on an empty buffer count goes to -1.
		int oldest = samples[0];
		sum -= oldest;
		count--;
		
		for (int i=0; i<count; i++) samples[i] = samples[i + 1];
		
		if (oldest == minSample)
		{
			// When the last sample is removed, samples[0] keeps its stale value, so min and max
			// are not reset to 0.
			minSample = samples[0];
			for (int i=1; i<count; i++) if (samples[i] < minSample) minSample = samples[i];
		}
		if (oldest == maxSample)
		{
			maxSample = samples[0];
			for (int i=1; i<count; i++) if (samples[i] > maxSample) maxSample = samples[i];
		}
		
		// Accepted samples are never above upperLimit, so this index always stays within the
		// histogram.
		histogram[oldest / bucketWidth]--;

		while (lowestBucket < histogram.length && histogram[lowestBucket] == 0) lowestBucket++;
		while (highestBucket >= 0 && histogram[highestBucket] == 0) highestBucket--;
		
		recalculate();
		return;
	}

	/**
	 * Recomputes standard deviation, jump percentage and RMS over all samples.
	 */
	public final void recalculate()
	{
		// Averages...
		float average = sum / count;
		
		// Calculate standard deviation, RMS.
		double v2 = 0;
		double sqErr = 0;
		int jump = 0;
		for (int i=0; i<count; i++)
		{
			int n = samples[i];
			double d = n - average;
			v2 += d * d;
			if (i > 0)
			{
				double dd = n - samples[i-1]; 
				sqErr += dd * dd;
				if (Math.abs(dd) >= 50) jump++;
			}
		}
		// Sample standard deviation, dividing by n - 1; the RMS below divides by n, not by the n -
		// 1 differences.
		stdDev = (float)Math.sqrt(v2 / (count - 1));
		jumpPercent = 100.0f * jump / (count - 1);
		rms = (float)Math.sqrt(sqErr / count);
	}
		
	public final int getRejectedCount() { return rejectedCount; }
	public final float getJumpPercent() { return jumpPercent; }
	public final float getRms() { return rms; }
	public final float getStdDev() { return stdDev; }
	public final float getSum() { return sum; }
	public final int getCapacity() { return samples.length; }
	public final int getCount() { return count; }
}
