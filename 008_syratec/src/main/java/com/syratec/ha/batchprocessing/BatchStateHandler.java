/*
 * Tracks one batch's count of units not yet in a final state and derives the batch status from
 * unit events, persisting each change through BatchService.setBatchState on the service executor.
 * Status starts as COMMITTED in both constructors; one logs the batch's creation with its params
 * and starts the count at zero, the other restores a saved count and pause flag.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.ha.batchprocessing.api.JSONBase;
import com.syratec.ha.batchprocessing.logger.IBatchLoggerService;
import com.syratec.ha.migration.MigrationBatchStatus;
import com.syratec.ha.migration.MigrationBatchUnitState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BatchStateHandler {

	int numNonfinal = 0;
	MigrationBatchStatus status = MigrationBatchStatus.COMMITTED;
	final BatchService srv;
	final long batchId;
	boolean isPaused = false;
	private final IBatchLoggerService.IBatchLogger logger;

	private static final Logger LOG = LoggerFactory.getLogger(BatchStateHandler.class.getName());

	public BatchStateHandler(long batchId, BatchService srv, JSONBase params) {
		this.batchId = batchId;
		this.srv = srv;
		logger = srv.utils.getBatchLoggerService().systemMessage(batchId);
		logger.info("Batch created on host "
			+ srv.utils.getHaContext().thisHostName + " with params:" + params);
		LOG.debug("init: batchId=" + batchId);
	}

	public BatchStateHandler(long batchId, int numNonfinal, boolean isPaused, BatchService srv) {
		this.batchId = batchId;
		this.srv = srv;
		this.numNonfinal = numNonfinal;
		this.isPaused = isPaused;
		logger = srv.utils.getBatchLoggerService().systemMessage(batchId);
		LOG.debug("init: batchId=" + batchId + " numNonfinal" + numNonfinal);
	}

	/**
	 * The in-memory status changes at once, but the write runs later on the executor, so the
	 * stored status can briefly lag behind.
	 */
	void accept(MigrationBatchStatus newStatus) {
		this.status = newStatus;
		if(srv != null)
			srv.getExecutor().execute(() -> srv.setBatchState(batchId, newStatus));
	}

	/**
	 * The count is clamped at zero, so a removal larger than the remainder still ends in DONE;
	 * numNonfinal 2 and size 5 gives 0 and DONE.
	 */
	public void unitRemoved(int size) {
		LOG.debug("removed: batchId=" + batchId + " numNonfinal" + numNonfinal + "size=" + size);
		this.numNonfinal -= size;
		if(numNonfinal <= 0) {
			numNonfinal = 0;
			accept(MigrationBatchStatus.DONE);
		}
	}

	public void unitStateChanged(int size, MigrationBatchUnitState domainState) {
		LOG.debug("unitStateChanged: batchId=" + batchId + " numNonfinal" + numNonfinal
			+ " size=" + size + " state=" + domainState);
		// Starting from the current status means accept runs only when a case picks a different
		// one. With numNonfinal 3 and COMMITTED, COMPLETED of size 2 leaves 1 with no change;
		// FAILED of size 1 then leaves 0 and moves to DONE.
		MigrationBatchStatus newStatus = status;
		switch(domainState) {
			case COMMITTED:
				if(size == 0) {
					newStatus = (numNonfinal > 0) ? status : MigrationBatchStatus.DONE;
				} else {
					// New committed units reopen a finished batch, moving DONE back to COMMITTED.
					numNonfinal += size;
					if(status == MigrationBatchStatus.DONE)
						newStatus = MigrationBatchStatus.COMMITTED;
				}
				break;
			case INPROGRESS:
				if(size > 0)
					newStatus = MigrationBatchStatus.ACTIVE;
				break;
			case COMPLETED:
			case FAILED:
			case SKIPPED:
				numNonfinal -= size;
				newStatus = (numNonfinal > 0) ? status : MigrationBatchStatus.DONE;
			default:
				break;
		}

		if(newStatus != status)
			accept(newStatus);
	}

	public boolean isPaused() {
		return this.isPaused;
	}

	public void pause(boolean pause) {
		isPaused = pause;
	}

	public IBatchLoggerService.IBatchLogger getLogger() {
		return logger;
	}
}
