package com.syratec.util;

/**
 * A job run in a transaction by {@link TransactionPerformer}.
 */
public interface Transactional {

	/** Thrown by a job to roll its transaction back without it counting as a failure. */
	class RollbackTransaction extends RuntimeException {

		private static final long serialVersionUID = 1L;

		public RollbackTransaction() {
			super("transaction rolled back");
		}
	}

	/**
	 * Throwing anything rolls the transaction back; returning lets it commit.
	 */
	void doJob() throws Exception;
}
