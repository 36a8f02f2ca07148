/*
 * Collects running figures for one lap or one session of a FitWriter from successive samples. The
 * first sample fixes the start time and the first position. Each sample then updates the last
 * position, the elapsed time, the moving time (elapsed time minus the pausedTime that FitWriter
 * adds), the maxima and the running averages.
 */
package dalvofen;

final class LapStats {
	
	final FitWriter owner;
	
	/**
	 * All times are in FIT seconds.
	 */
	long startTime, endTime, movingTime, pausedTime, elapsedTime;
	int sampleCount;
	double firstLat, firstLon, lastLat, lastLon;
	float maxAlt, avgPower, maxPower, avgHeartRate, maxHeartRate, avgCadence, maxCadence, lastSpeed, pace;
	int sport;
	
	public final void update(long utc, double lat, double lon, float spd, float alt, int sp, int pow, int hr, int cad){
		
		if(this.sampleCount == 0){
			this.startTime = utc;
			this.firstLat = lat;
			this.firstLon = lon;
		}
		this.lastLat = lat;
		this.lastLon = lon;
		this.endTime = utc;
		this.elapsedTime = utc - this.startTime;
		this.movingTime = this.elapsedTime - this.pausedTime;
		this.lastSpeed = spd;
		this.sport = sp;
		if(alt > this.maxAlt){
			this.maxAlt = alt;
		}
		if(pow > this.maxPower){
			this.maxPower = pow;
		}
		if(hr > this.maxHeartRate){
			this.maxHeartRate = hr;
		}
		if(cad > this.maxCadence){
			this.maxCadence = cad;
		}
		this.pace = spd / elapsedTime;
		
		// running averages over all samples so far
		float power_sum = this.avgPower * this.sampleCount + pow;
		// The count is advanced between the sums. For example, avgPower 200 over 3 samples with a
		// new value of 240 gives a sum of 840, a count of 4 and an average of 210.
		this.sampleCount++;
		this.avgPower = power_sum / this.sampleCount;
	
		// Uses sampleCount − 1 because the count has already been advanced above.
		float bpm_sum = this.avgHeartRate * (this.sampleCount -1) + hr;
		this.avgHeartRate = bpm_sum / this.sampleCount;
	
		float rpm_sum = this.avgCadence * (this.sampleCount -1) + cad;
		this.avgCadence = rpm_sum / this.sampleCount;
	}
	LapStats(FitWriter owner){
		this.owner = owner;
	}
}
