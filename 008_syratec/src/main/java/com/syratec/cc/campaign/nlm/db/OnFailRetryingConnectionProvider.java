/*
 * Wraps another DbConnectionProvider and asks it for a connection once per second until one is
 * returned. A warning with the elapsed time is logged after a fixed number of empty attempts. An
 * IllegalStateException ends the wait once the elapsed time reaches the configured maximum. An
 * interrupt stops the wait and returns null with the thread's interrupt flag set again.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.util.interfaces.Logger;

/**
 * Class for withstanding DB outages
 * 
 */
public class OnFailRetryingConnectionProvider implements DbConnectionProvider {
	/**
	 * With threshold 60, cycleCount climbs from 0 to 61 over failed attempts, and the 62nd failure
	 * warns and resets it, so a warning appears about once every 62 seconds.
	 */
	private static final int DEFAULT_LOGGING_FREQ = 60;
	/**
	 * Elapsed time practically never reaches Long.MAX_VALUE, so this default means no timeout.
	 */
	public static final long DEFAULT_AWAIT_TIMEOUT_MILLIS = Long.MAX_VALUE;

	
	private final DbConnectionProvider internalProvider;
	private final CurrentTimeProvider currentTimeProvider;
	private final Logger logger;

	private final int cycleCountThreshold;
	private final long maxAwaitTimeoutMillis;



	public OnFailRetryingConnectionProvider(
			DbConnectionProvider internalProvider,
			CurrentTimeProvider currentTimeProvider,
			Logger logger) {
		this(internalProvider, currentTimeProvider, logger, DEFAULT_LOGGING_FREQ, Long.MAX_VALUE);
	}

	public OnFailRetryingConnectionProvider(
			DbConnectionProvider internalProvider,
			CurrentTimeProvider currentTimeProvider,
			Logger logger,
			long maxAwaitTimeout
			) {
		this(internalProvider, currentTimeProvider, logger, DEFAULT_LOGGING_FREQ, maxAwaitTimeout);
	}
	
	OnFailRetryingConnectionProvider(
			DbConnectionProvider internalProvider,
			CurrentTimeProvider currentTimeProvider,
			Logger logger,
			int cycleCountThreshold,
			long maxAwaitTimeout
			) {

		this.internalProvider = internalProvider;
		this.currentTimeProvider = currentTimeProvider;
		this.logger = logger;
		this.cycleCountThreshold = cycleCountThreshold;
		this.maxAwaitTimeoutMillis = maxAwaitTimeout;
	}
	
	
	/**
	 * The timeout is checked after a failed attempt and before sleeping; e.g. with 5000 ms the
	 * throw comes on the first failure seen at 5000 ms elapsed or later.
	 */
	@Override
	public final ExtConnection getExtConnection() {
		ExtConnection connection = null;

		long startedAt = currentTimeProvider.currentTimeMillis();
		int cycleCount = 0;
		
		while ((connection = internalProvider.getExtConnection()) == null) {
			long awaitTime = currentTimeProvider.currentTimeMillis() - startedAt;

			if (cycleCount > cycleCountThreshold) {
				cycleCount = 0;
				logger.warn("Waiting for connection: ", awaitTime, " ms");
			} else {
				++cycleCount;
			}
			if (awaitTime >= maxAwaitTimeoutMillis) {
				logger.warn("Reach max awaiting for connection timeout: ", maxAwaitTimeoutMillis,  " ms");
				throw new IllegalStateException("Awaiting for connection too long: " + maxAwaitTimeoutMillis + " ms");
			}
			
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException ie) {
				logger.warn("Connection awaiting was interrupted");
				// The interrupt flag is restored for callers, and break leaves connection null, so
				// null is returned.
				Thread.currentThread().interrupt();
				break;
			}
		}
		return connection;
	}
}
