package com.syratec.util;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;

import javax.transaction.Status;
import javax.transaction.Synchronization;

/**
 * Runs a {@link Transactional} job in a transaction (joining the one in progress, if any): the
 * transaction is committed when the job ends normally and rolled back when it throws.
 */
public final class TransactionPerformer {

	private static final Logger LOG = new Logger(TransactionPerformer.class);

	/** How a job ended. */
	public enum Result {
		/** The job ended normally and was committed. */
		SUCCESS,
		/** The job asked for a rollback ({@link Transactional.RollbackTransaction}). */
		ROLLBACK,
		/** The job failed and was rolled back. */
		FAILURE
	}

	/** Carries the failure of a job (as its cause). */
	public static class PassedException extends Exception {

		private static final long serialVersionUID = 1L;

		public PassedException(Throwable cause) {
			super(cause);
		}
	}

	private TransactionPerformer() {
	}

	/**
	 * Runs the job; a failure of the job (a rollback request included) comes out as the cause of
	 * a PassedException.
	 */
	public static void perform(Transactional job) throws PassedException {
		try {
			performThrowing(job);
		} catch (Exception e) {
			throw new PassedException(e);
		}
	}

	/** Runs the job; its failure comes out as it was thrown. */
	public static void performThrowing(Transactional job) throws Exception {
		Transaction tx = TransactionUtils.beginJoinableTransaction();
		try {
			job.doJob();
			// Reached only when doJob returns; a throw skips the commit and end() runs in finally
			// without it.
			tx.commit();
		} finally {
			tx.end();
		}
	}

	/** Runs the job and tells how it ended; a failure is logged, not thrown. */
	public static Result performSilent(Transactional job) {
		try {
			performThrowing(job);
			return Result.SUCCESS;
		} catch (Transactional.RollbackTransaction e) {
			return Result.ROLLBACK;
		} catch (Exception e) {
			LOG.error("Transactional job failed", e);
			return Result.FAILURE;
		}
	}

	/** Whether a transaction is in progress on this thread; null when that cannot be told. */
	public static Boolean isTransactionActive() {
		try {
			// Any status other than active, a transaction marked for rollback included, gives
			// false.
			return TransactionUtils.getStatus() == Status.STATUS_ACTIVE;
		} catch (RuntimeException e) {
			LOG.warn("Cannot read the transaction status", e);
			// Null rather than false, so callers can tell "unknown" from "no".
			return null;
		}
	}

	/**
	 * Runs the action once the transaction in progress has committed (not when it rolls back).
	 *
	 * @throws IllegalStateException when the action cannot be attached to the transaction
	 */
	public static void appendAfterCommitAction(final Runnable action) {
		try {
			// Any failure to reach the transaction or to register, runtime ones included, becomes
			// the IllegalStateException below.
			TransactionUtils.getTransactionManager().getTransaction().registerSynchronization(new Synchronization() {
				@Override
				public void beforeCompletion() {
				}

				@Override
				public void afterCompletion(int status) {
					// afterCompletion is called on rollback too; the status check keeps the action
					// to commits.
					if (status == Status.STATUS_COMMITTED) {
						action.run();
					}
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException("Cannot run the action after the transaction commits", e);
		}
	}
}
