package com.daldavel.module.manager;

/**
 * Connect timeout and retry count of one request. The timeout follows the time the last attempt
 * took; each timed-out attempt doubles it until the retries are used up.
 */
public class NetworkTimeChecker {
	public static final long MIN_TIME_TO_WAIT = 3000;

	private final int maxRetries;
	private int retries = 0;
	private long timeToWait;
	private boolean stopped = false;

	public NetworkTimeChecker(int maxRetries, int timeToWait) {
		this.maxRetries = maxRetries;
		this.timeToWait = timeToWait;
	}

	/** True until stopRetry() is called or errorOccured() has used up the retries. */
	public boolean shouldRetry() {
		return !stopped && retries <= maxRetries;
	}

	public long getTimeToWait() {
		return timeToWait;
	}

	/** The next timeout: twice the time the last attempt took, never below MIN_TIME_TO_WAIT. */
	public void setTimeToWait(int measuredMs) {
		timeToWait = Math.max(MIN_TIME_TO_WAIT, 2L * measuredMs);
	}

	public void stopRetry() {
		stopped = true;
	}

	/**
	 * Counts a timed-out attempt and doubles the timeout for the next one. Throws when the attempt
	 * was the last one allowed (the first plus maxRetries retries).
	 */
	public void errorOccured() throws Exception {
		retries++;
		if (retries > maxRetries) {
			throw new Exception("Connection timed out " + retries + " times");
		}
		timeToWait *= 2;
	}
}
