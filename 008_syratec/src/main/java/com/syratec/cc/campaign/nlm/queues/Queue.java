package com.syratec.cc.campaign.nlm.queues;

/**
 * Allows to get records in the order required.
 */
public interface Queue<T> extends QueueState {

	/**
	 * Returns false if the record was not added.
	 */
	boolean add(T record);

	/**
	 * Queue states: NORMAL can go to SLEEP or ERROR, ERROR only to DESTROYED, and DESTROYED is
	 * final.
	 */
	boolean isAcceptable(T record);

  /**
   * Returns next record according to Queue implementation.
   *
   * @param timestamp current time value. It is needed to be tested to easily work with mocked time.
   * @return record
   */
	T get(long timestamp);

	/**
	 * Checks queue and updates its state.
	 * @param timestamp current time value. It is needed to be tested to easily work with mocked time.
	 */
	void check(long timestamp);

	boolean remove(T record);

	void flush();

	/**
	 * Counts every record held, including ones not yet available.
	 */
	int getSize();

  /**
   * Returns number of records in queue and its children which are available by defined limitations.
   *
   * @param timestamp current time value. It is needed to be tested to easily work with mocked time.
   * @return number of available records
   */
	int getNumAvailableRecords(long timestamp);

	void destroy();
}
