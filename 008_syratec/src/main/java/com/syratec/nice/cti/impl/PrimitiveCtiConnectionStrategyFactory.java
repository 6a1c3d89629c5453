package com.syratec.nice.cti.impl;

import org.slf4j.Logger;

public class PrimitiveCtiConnectionStrategyFactory implements CtiConnectionStrategyFactory {
	
	private final long initialTimeout;
	private final long failCost;
	private final long checkedAttempts;
	private final Logger logger;
	
	/**
	 * @param initialTimeout
	 *            is a persistent timeout value. It doesn't account a strategy mode and is always applied
	 *            regardless iteration.
	 * @param failCost
	 *            is added to the persistent one for each failed iteration on the second time.
	 * @param checkedAttempts
	 *            is a maximum quantity of unsuccessful reconnection attempts before fail message.
	 */
	public PrimitiveCtiConnectionStrategyFactory(long initialTimeout, long failCost, long checkedAttempts, Logger logger) {
		this.initialTimeout = initialTimeout;
		this.failCost = failCost;
		this.checkedAttempts = checkedAttempts;
		this.logger = logger;
	}

	@Override
	public CtiConnectionStrategy getCtiConnectionStrategy() {
		// Each call returns a new strategy with its own attempt count. Arguments are checked only
		// here, so bad values surface on first use.
		return new PrimitiveCtiConnectionStrategy(initialTimeout, failCost, checkedAttempts, logger);
	}

}
