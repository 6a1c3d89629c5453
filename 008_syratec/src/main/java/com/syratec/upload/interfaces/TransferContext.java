package com.syratec.upload.interfaces;

import com.syratec.upload.TransferCallback;
import com.syratec.upload.TransferMonitor;
import com.syratec.upload.TransferStatus;

import java.io.Serializable;
import java.util.TimerTask;

import org.jboss.logging.Logger;

/**
 * TransferContext Keeps all context about upload/download being executed,
 * driven by a state machine
 */
public class TransferContext implements Serializable {

	private static final Logger log = Logger.getLogger(TransferContext.class);

	/**
	 * partition id of the transfer
	 */
	public int partitionId = 0;

	/**
	 * transfer result description
	 */
	private String transferRemarks = "";

	/**
	 * is it real-time upload (true), late upload (false)
	 */
	public boolean realTime = true;

	/**
	 * retry count
	 */
	public int retryCount = 0;

	/**
	 * callback for transfer result, OPTIONAL, may be null for background
	 * processing
	 */
	private TransferCallback callback = null;

	/**
	 * Created only when the constructor gets a positive timeout; it is cancelled and cleared when
	 * the callback runs.
	 */
	private TimerTask opExpirationTimer = null;

	/**
	 * transfer queued
	 */
	private long queued = -1;

	/**
	 * transfer started
	 */
	private long start = -1;

	/**
	 * transfer finished
	 */
	private long end = -1;

	/**
	 * when the operation should be expired
	 */
	private long expirationTime = Long.MAX_VALUE;

	/**
	 * max file size
	 */
	private long maxFileSize = -1;

	/**
	 * current state of the transfer job
	 */
	private TransferJobState transferState = TransferJobState.CREATED;

	/**
	 * transfer result
	 */
	private TransferStatus transferResult;

	// állapot gép
	enum TransferEvent {

		/**
		 * New service request
		 */
		QUEUE,

		/**
		 * tranfer thread started
		 */
		PREPARE_TRANSFER,

		/**
		 * start transfer
		 */
		TRANSFER,

		/**
		 * transfer OK
		 */
		TRANSFER_OK,

		/**
		 * handle recoverable exception
		 */
		RECOVERABLE_ERROR,

		/**
		 * handle unrecoverable error
		 */
		UNRECOVERABLE_ERROR,

		/**
		 * service request expired
		 */
		EXPIRE,

	}

	/**
	 * transition in state/event state machine
	 */
	public void queued() {

		// The event is applied first. The queued time is set only the first time, so a requeue
		// after a recoverable error keeps the original time.
		doEvent(TransferEvent.QUEUE);
		if (queued <= 0)
			queued = System.currentTimeMillis();
	}

	/**
	 * transition in state/event state machine
	 */
	public void beginTransferPreparation() {

		doEvent(TransferEvent.PREPARE_TRANSFER);
	}

	/**
	 * transition in state/event state machine
	 */
	public void beginTransfer() {

		doEvent(TransferEvent.TRANSFER);
		// Overwritten on every TRANSFER event, including the repeated TRANSFER to TRANSFER
		// transition.
		start = System.currentTimeMillis();
	}

	/**
	 * transition in state/event state machine
	 */
	public void transferOk() {

		// Once the state is TRANSFER_OK or TRANSFER_FAIL, the result and remark are no longer
		// overwritten.
		if (isFinished())
			return;

		// The result and remark are set before the event so that the callback reports them.
		transferResult = TransferStatus.OK;
		end = System.currentTimeMillis();
		setRemark("transfer Ok", true);
		doEvent(TransferEvent.TRANSFER_OK);
		executeCallback();
	}

	/**
	 * transition in state/event state machine
	 * 
	 * @param errorCode
	 * @param message
	 */
	public synchronized void recoverableError(TransferStatus errorCode,
			String message) {

		transferResult = errorCode;
		setRemark(message, false);
		// With RETRY_COUNT 3, calls with retryCount 0, 1 and 2 requeue the job. The fourth
		// recoverable error fails it for good.
		if (retryCount < TransferConstants.RETRY_COUNT) {

			retryCount++;
			// Outside PREPARING_TRANSFER, TRANSFER, QUEUED and CREATED there is no matching
			// transition, so the job ends in TRANSFER_FAIL without running the callback.
			doEvent(TransferEvent.RECOVERABLE_ERROR);

		} else {

			// The table has no UNRECOVERABLE_ERROR entry, so doEvent always ends in TRANSFER_FAIL
			// here.
			doEvent(TransferEvent.UNRECOVERABLE_ERROR);
			executeCallback();
		}
	}

	/**
	 * transition in state/event state machine
	 * 
	 * @param errorCode
	 * @param message
	 */
	public synchronized void unrecoverableError(TransferStatus errorCode,
			String message) {

		transferResult = errorCode;
		setRemark(message, true);
		doEvent(TransferEvent.UNRECOVERABLE_ERROR);
		executeCallback();
	}

	/**
	 * transition in state/event state machine
	 */
	public synchronized void expire() {

		String expiredMessage = "expired timeout";

		// Only the TRANSFER state has an EXPIRE transition. From any other unfinished state the
		// job goes to TRANSFER_FAIL.
		doEvent(TransferEvent.EXPIRE);

		setTransferResult(TransferStatus.EXPIRED);
		setRemark(expiredMessage, true);

		executeCallback();
	}

	/**
	 * transition in state/event state machine
	 */
	public synchronized void repeat() {

		// Resets the state unconditionally, even from a terminal state, so later events are
		// processed again.
		setTransferState(TransferJobState.CREATED);
	}

	// Transfer job states
	enum TransferJobState {

		CREATED, // just created
		QUEUED, // transfer job is in queue, waiting for action
		PREPARING_TRANSFER, // transfer thread started, protocol specific
							// exceptions can occur (SocketTimeout,
							// FTP login failed, ....)
		TRANSFER, // tranfer started, exceptions are IOException
		EXPIRED_WAIT_FOR_TRANSFER, // end of transfer before callback
		TRANSFER_OK, // after successfully tranferred
		TRANSFER_FAIL

		// for all no successful transfer, exceptions and cause are logged
	}

	/**
	 * each event pair (state, event) MUST have defined its event handling
	 * otherwise the transfer fails
	 */
	static class StateTransition {

		// startovací stav
		TransferJobState initState;

		// event
		TransferEvent event;

		// cieľový stav
		TransferJobState finalState;

		/**
		 * each event handler has defined initial states
		 * 
		 * @param initState
		 * @param event
		 * @param finalState
		 */
		public StateTransition(TransferJobState initState,
				TransferEvent event, TransferJobState finalState) {

			this.initState = initState;
			this.event = event;
			this.finalState = finalState;
		}
	}

	/**
	 * handle incoming event, change state
	 * 
	 * @param event
	 */
	private synchronized void doEvent(TransferEvent event) {

		if (log.isDebugEnabled()) {

			log.debug("Attempting doEvent(" + event + ")");
		}

		// no action will be executed from FINISHED state
		if (isFinished()) {

			// EXPIRED_WAIT_FOR_TRANSFER is not terminal, so events are still handled from it.
			log.debug("transfer already finished");
			return;
		}

		// Linear scan; the first entry matching both state and event wins.
		for (StateTransition stateTransition : stateTransitions) {

			if (stateTransition.event == event
					&& stateTransition.initState == getTransferState()) {

				setTransferState(stateTransition.finalState);
				return;
			}
		}

		// Error events are expected to have no table entry, so they are not logged as unexpected.
		if (event != TransferEvent.RECOVERABLE_ERROR
				&& event != TransferEvent.UNRECOVERABLE_ERROR) {

			if (log.isDebugEnabled())
				log.debug("transition for pair {state, event}={"
						+ getTransferState() + ", " + event
						+ "} not found - set 'TRANSFER_FAIL'");
		}

		// Any state and event pair without a table entry is terminal.
		setTransferState(TransferJobState.TRANSFER_FAIL);

		if (event != TransferEvent.RECOVERABLE_ERROR
				&& event != TransferEvent.UNRECOVERABLE_ERROR) {

			// Appended rather than replaced, so the previous remark stays in front.
			setRemark(" transfer fail - unexpected event (see log for details)",
					false);
		}
	}

	/**
	 * @return true in terminal state
	 */
	public boolean isFinished() {

		return getTransferState() == TransferJobState.TRANSFER_FAIL
				|| getTransferState() == TransferJobState.TRANSFER_OK;
	}

	/**
	 * usual accessor - perform synchronization
	 * 
	 * @return current transfer state
	 */
	private synchronized TransferJobState getTransferState() {

		return transferState;
	}

	/**
	 * usual accessor - perform synchronization
	 * 
	 * @param transferState
	 */
	private synchronized void setTransferState(TransferJobState transferState) {

		this.transferState = transferState;
	}

	/**
	 * TransferContext constructor
	 * 
	 * @param callback
	 *            result callback object
	 * @param timeout
	 *            timeout for current op. (from begin)
	 */
	public TransferContext(TransferCallback callback, long timeout) {

		this.callback = callback;

		// With a timeout of zero or less, expirationTime stays Long.MAX_VALUE.
		if (timeout > 0) {

			expirationTime = System.currentTimeMillis() + timeout;
			opExpirationTimer = new TransferMonitor(this);
		}
	}

	/**
	 * protected by this
	 */
	private synchronized void executeCallback() {

		// execute callbeack one time
		if (callback != null) {
			try {

				callback.onFinish(transferResult, transferRemarks);

				if (log.isDebugEnabled()) {

					log.debug("callback is called with code "
							+ transferResult + " and description '"
							+ transferRemarks + "'");
				}
			} catch (Exception ex) {

				log.error("callback failed", ex);
				// the callback's exception is not propagated
			}
			// Cleared after the first call, so the callback runs at most once, even if it threw.
			callback = null;
		}

		// Stopping the timer prevents a later expire() once the job has reported its result.
		if (opExpirationTimer != null) {
			opExpirationTimer.cancel();
			opExpirationTimer = null;
		}
	}

	/**
	 * get transfer end time
	 * 
	 * @return end time in milliseconds
	 */
	public long getEnd() {

		return end;
	}

	/**
	 * transfer finished
	 */
	public void setEnd() {

		end = System.currentTimeMillis();
	}

	/**
	 * transfer thread started
	 * 
	 * @return start time long in milliseconds
	 */
	public long getStart() {

		return start;
	}

	/**
	 * transfer started
	 */
	public void setStart() {

		start = System.currentTimeMillis();
	}

	/**
	 * try to get real time type of transfer
	 * 
	 * @return true for real time upload, false for late upload
	 */
	public boolean isRealTime() {

		return realTime;
	}

	/**
	 * when the operation should be expired
	 * 
	 * @return max time in milliseconds
	 */
	public long getExpirationTime() {

		return expirationTime;
	}

	/**
	 * get time when queued for last transfer occur
	 * 
	 * @return queued time in milliseconds
	 */
	public long getQueued() {

		return queued;
	}

	/**
	 * protected by this method
	 * 
	 * @param remark
	 *            new remark for accessor
	 * @param overwrite
	 *            replace the remark instead of appending to it
	 */
	public synchronized void setRemark(String remark, boolean overwrite) {

		// Appending skips null, empty or identical remarks. For example, "a" followed by "b" gives
		// "a: b".
		if (overwrite) {

			transferRemarks = remark;

		} else if (remark == null || remark.length() == 0
				|| remark.equals(transferRemarks)) {

		} else {

			transferRemarks += ": " + remark;
		}
	}

	/**
	 * get transfer remarks
	 * 
	 */
	public String getRemark() {

		return transferRemarks;
	}

	/**
	 * usual accessor
	 * 
	 */
	public TransferStatus getTransferResult() {

		return transferResult;
	}

	/**
	 * usual accessor
	 * 
	 * @param transferResult
	 */
	private void setTransferResult(TransferStatus transferResult) {

		this.transferResult = transferResult;
	}

	/**
	 * get max size of the file can be uploaded
	 * 
	 * @return long being max size of file
	 */
	public long getMaxFileSize() {

		return maxFileSize;
	}

	/**
	 * in bytes
	 */
	public void setMaxFileSize(long maxSize) {

		this.maxFileSize = maxSize;
	}

	/**
	 * full list of state transitions with state/event pair
	 */
	static StateTransition[] stateTransitions = { new StateTransition(
			TransferJobState.CREATED, TransferEvent.QUEUE,
			TransferJobState.QUEUED), new StateTransition(
			TransferJobState.QUEUED, TransferEvent.PREPARE_TRANSFER,
			TransferJobState.PREPARING_TRANSFER), new StateTransition(
			TransferJobState.PREPARING_TRANSFER, TransferEvent.TRANSFER,
			TransferJobState.TRANSFER), new StateTransition(
			TransferJobState.TRANSFER, TransferEvent.TRANSFER_OK,
			TransferJobState.TRANSFER_OK), new StateTransition(
			TransferJobState.TRANSFER, TransferEvent.EXPIRE,
			TransferJobState.EXPIRED_WAIT_FOR_TRANSFER), new StateTransition(
			TransferJobState.PREPARING_TRANSFER,
			TransferEvent.RECOVERABLE_ERROR, TransferJobState.QUEUED),
			new StateTransition(TransferJobState.TRANSFER,
					TransferEvent.RECOVERABLE_ERROR, TransferJobState.QUEUED),
			new StateTransition(TransferJobState.QUEUED,
					TransferEvent.RECOVERABLE_ERROR, TransferJobState.QUEUED),

			new StateTransition(TransferJobState.CREATED, 
					TransferEvent.RECOVERABLE_ERROR, TransferJobState.QUEUED),
			
			new StateTransition(TransferJobState.CREATED, 
					TransferEvent.PREPARE_TRANSFER, TransferJobState.PREPARING_TRANSFER),
			
			// pre prípad opakovaného pokusu o transfer (EXPIRED/RETRY_ME_LATER)
			new StateTransition(TransferJobState.TRANSFER, 
					TransferEvent.TRANSFER, TransferJobState.TRANSFER),
			
			// repeated TRANSFER_OK keeps the TRANSFER_OK state
			new StateTransition(TransferJobState.TRANSFER_OK,
					TransferEvent.TRANSFER_OK, TransferJobState.TRANSFER_OK)

	};
}
