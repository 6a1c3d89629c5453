package com.syratec.ha;

/**
 * Interface to wait for database replication position.
 * 
 */
public interface DbReplicationWaiterInterface
{
	/**
	 * Notifies the callback when database replication reaches the specified
	 * position of database change.
	 * 
	 * The callback either called from the caller thread if the specified
	 * position is already reached or is called at timeout expiration.
	 * Otherwise callback is called in a separate thread and it should be
	 * terminated gracefully.
	 * 
	 * @param callback the callback to notify when required DB change position is reached,
	 *        cannot be {@code null}
	 * @param pos the position of database change, cannot be {@code null}
	 * @param timeoutSeconds maximum time in seconds to wait
	 */
	void waitForPosition(
			DbReplicationWaitCallback callback,
			DbReplicationPos pos,
			long timeoutSeconds);

	/**
	 * Gets domain replication delay
	 * @param domainId
	 * @return the larger of the customer and main DB replication delays
	 * @throws HaDatabaseException
	 */
	long getDomainReplicationDelay(Long domainId) throws HaDatabaseException;
	
	/**
	 * Stops waiting; pending callbacks may not be delivered afterwards.
	 */
	void stop() throws InterruptedException;
}
