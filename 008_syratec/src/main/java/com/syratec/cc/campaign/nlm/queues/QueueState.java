package com.syratec.cc.campaign.nlm.queues;

/**
 * Provides methods for retrieve information about queue state (errors, suspends and so on).
 */
public interface QueueState {

	/**
	 * Checks is queue is erroneous.
	 * @return is errornous
	 */
	boolean isErroneous();

	/**
	 * Checks is all records in queue are suspended or not.
	 * @return is all records suspended
	 */
	boolean isSuspended();

  /**
   * If all queue records suspended, returns minimal time to wake up.
   * @return wake up timestamp
   */
	long getSuspendTill();

  /**
   * If queue is erroneous, returns its cause.
   *
   * @return error cause
   */
	Throwable getErrorCause();
}
