/*
 * Runs one recording session through a lock-guarded state machine: start() moves it from IDLE to
 * IN_PROGRESS through the subclass's performStart(), stop() only asks the subclass to stop, and
 * complete() moves it to COMPLETED, submits results and wakes all waiters. The subclass calls
 * complete() when recording ends. Callers can block until completion, with or without a timeout,
 * or until the completion step has finished its table update. One ReentrantLock and its single
 * Condition guard both the session state and the table-update state, so one signalAll wakes every
 * kind of waiter.
 */
package com.syratec.cc.rec;

import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.RecordingKind;
import com.syratec.telecom.RecordResultCause;
import com.syratec.util.NASFile;
import com.syratec.util.StrUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Manager of a single recording session.
 * <p/>
 * Typical use:
 * 1. start()
 * 2. waitForCompletion() // optional
 */
@SuppressWarnings("CheckReturnValue")
abstract class RecordingSession {

  private enum State {IDLE, IN_PROGRESS, TERMINATING, COMPLETED}

  /**
   * Tracks the table update made inside complete(). It is UPDATING only while complete() runs the
   * helper callback and result submission, and becomes UPDATED afterwards, even if either of them
   * throws.
   */
  private enum StateUpdateTable {
    NOT_GOING_TO_UPDATE,    // default

    UPDATING,
    UPDATED
  }

  private final Call call;
  private final String recordingName;
  private final Long ivrModuleId;
  private final RecordingSessionHelper helper;
  private final Lock lock;
  private final Condition condition;

  /**
   * Read and written only while holding lock. COMPLETED is terminal, because complete() returns
   * early once it is set.
   */
  private State state;
  private StateUpdateTable recordingTableUpdateState = StateUpdateTable.NOT_GOING_TO_UPDATE;

  protected RecordingSession(Call call, String recordingName, Long ivrModuleId, RecordingSessionHelper helper) {
    this.call = call;
    this.recordingName = recordingName;
    this.ivrModuleId = ivrModuleId;
    this.helper = helper;
    this.lock = new ReentrantLock();
    this.condition = lock.newCondition();

    this.state = State.IDLE;
  }

  public Call getCall() {
    return call;
  }

  /**
   * Starts recording session.
   *
   * @throws IllegalStateException if this session is not IDLE.
   */
  public final void start() {
    lock.lock();
    try {
      getHelper().getLogger().debug(toString() + " is starting");

      // A session starts at most once, so a second start() throws, and so does a start after a
      // failed one.
      if (state != State.IDLE) {
        throw new IllegalStateException();
      }

      performStart();
      state = State.IN_PROGRESS;
    } catch (RuntimeException e) {
      // If performStart() failed, the state is still IDLE, so the session is marked COMPLETED and
      // waiters are released instead of blocking forever. A rejected repeat start leaves the state
      // unchanged.
      if (state == State.IDLE) {
        state = State.COMPLETED;
        condition.signalAll();
      }
      throw e;
    } finally {
      lock.unlock();
      getHelper().getLogger().debug(toString() + " started");
    }
  }

  /**
   * Request recording session to finish. This does not block. You need to wait for onRecordFinished() event to get
   * completion of the session, or use waitForCompletionOrStop() method.
   *
   * @throws IllegalStateException if this session is IDLE.
   */
  public final void stop() {
    lock.lock();
    try {
      getHelper().getLogger().debug(toString() + " is stopping");

      if (state == State.IDLE) {
        throw new IllegalStateException();
      }

      // Only a running session forwards the stop request, and a COMPLETED one ignores it. The
      // state stays IN_PROGRESS until the subclass calls complete().
      if (state == State.IN_PROGRESS) {
        getHelper().getLogger().debug(toString() + " will be stopped");
        performStop();
        // do not change state here
      }
    } finally {
      lock.unlock();
    }
  }

  public final void waitForCompletion() {
    lock.lock();
    try {
      getHelper().getLogger().debug(toString() + " is waiting for completion");

      // Loops because awaitUninterruptibly can return before completion, and an interrupt does not
      // end the wait.
      while (state != State.COMPLETED) {
        condition.awaitUninterruptibly();
      }
    } finally {
      lock.unlock();
    }
    getHelper().getLogger().debug(toString() + " completed");
  }

  public final void waitForCompletionOrStop(long timeout) {
    lock.lock();
    try {
      getHelper().getLogger().debug("{} is waiting for completion. Timeout = {} ms.", toString(), timeout);

      if (state != State.COMPLETED) {
        // Waits once. await returns false only when the timeout elapsed without a signal, and
        // stop() is then re-requested while the reentrant lock is still held. The method does not
        // wait again, so the session may still be running when it returns.
        boolean success = condition.await(timeout, TimeUnit.MILLISECONDS);
        if (!success) {
          getHelper().getLogger().warn("{} wasn't completed during timeout. Re-requesting to stop.", toString());
          stop();
        }
      }
    } catch (InterruptedException e) {
      // An interrupt or a failing stop() is logged and swallowed, so this method never throws to
      // its caller.
      getHelper().getLogger().error("{} interrupted waiting for completion.", toString(), e);
    } catch (RuntimeException ex) {
      getHelper().getLogger().warn("{} stop attempt failed with exception", toString(), ex);
    } finally {
      lock.unlock();
    }
  }

  public final void waitForTableUpdate() {
    lock.lock();
    try {
      getHelper().getLogger().debug(toString() + " is waiting for table update. updateState={}",
          recordingTableUpdateState);

      if (state == State.COMPLETED && recordingTableUpdateState != StateUpdateTable.UPDATING) {
        return;
      }

      // Returns once the session is COMPLETED and complete() has left its UPDATING phase. Before
      // completion it keeps waiting, even though no update has begun.
      while (state != State.COMPLETED || recordingTableUpdateState == StateUpdateTable.UPDATING) {
        condition.awaitUninterruptibly();
      }
    } finally {
      lock.unlock();
      getHelper().getLogger().debug(toString() + " finished table update. updateState={}",
          recordingTableUpdateState);
    }
  }

  ///////////////////////////////
  // Convenient objects getters
  ///////////////////////////////

  @Override
  public String toString() {
    return getClass().getCanonicalName() +
        "(callSessionId=" + call.getCallSessionID() +
        ", state=" + state +
        ')';
  }

  ///////////////////////////////////////////
  // RecordingSession internal services
  ///////////////////////////////////////////

  /**
   * Gets helper for this recording session.
   *
   * @return helper for this recording session.
   */
  protected RecordingSessionHelper getHelper() {
    return helper;
  }

  /**
   * Gets voice file name for this recording session
   *
   * @return voice file name for this recording session
   */
  protected String getRecordingName() {
    return recordingName;
  }

  /**
   * Gets IVR module ID for this recording session.
   *
   * @return IVR module ID for this recording session.
   */
  protected Long getIvrModuleId() {
    return ivrModuleId;
  }

  /**
   * Performs state change to COMPLETED, signals to all waiters and calls onRecordingCompleted() method.
   */
  protected final void complete() {
    lock.lock();
    try {
      getHelper().getLogger().debug(toString() + " is completing. state=" + state);

      // Makes completion idempotent. For example, a finish event that arrives after a failed
      // start, which already set COMPLETED, does nothing.
      if (state == State.COMPLETED) {
        return;
      }

      try {
        // The state becomes COMPLETED before the callbacks run, so they see a completed session.
        // The inner finally sets UPDATED and signals even if the helper or the submission throws.
        recordingTableUpdateState = StateUpdateTable.UPDATING;
        state = State.COMPLETED;

        helper.onRecordingSessionCompleted(this);
        submitRecordingResults();
      } finally {
        recordingTableUpdateState = StateUpdateTable.UPDATED;
        condition.signalAll();
      }
    } finally {
      lock.unlock();
      getHelper().getLogger().debug(toString() + " completed");
    }
    // Runs after the lock is released, so subclass hooks never execute while holding it. The hook
    // is skipped if complete() returned early or threw.
    onRecordingCompleted();
  }

  protected void onRecordingCompleted() {
    // do nothing
  }

  protected abstract void performStart();

  protected abstract void performStop();

  protected abstract void submitRecordingResults();

  protected abstract boolean isSubmitted();

  ////////////////////
  // Helper methods
  ////////////////////

  protected final RecordingKind recordingTypeToRecordingKind(RecordingType recordingType) {
    // Only the two voicemail types get their own kind, and every other type is reported as a plain
    // recording.
    switch (recordingType) {
      case PERSONAL_VOICEMAIL:
        return RecordingKind.PERSONAL_VOICEMAIL;
      case SKILL_VOICEMAIL:
        return RecordingKind.SKILL_VOICEMAIL;
      default:
        return RecordingKind.RECORDING;
    }
  }

  protected Collection<CDRParticipant> getAllCDRParticipants() {
    CDRParticipant cdrParticipant = getCall().getCDRParticipant();
    // Builds a new list from the paired participants and appends the call's own participant last,
    // when it exists.
    Collection<CDRParticipant> cdrParticipants = new ArrayList<CDRParticipant>(getCall().getPairedCDRParticipants());
    if (cdrParticipant != null) {
      cdrParticipants.add(cdrParticipant);
    }
    return cdrParticipants;
  }

  void updateRecordingByNasFile(RecordingValue recording, RecordResultCause recordResultCause) {
    NASFile file = recordResultCause.getFile();
    // A file reported in the result overrides the filename and NAS id already on the recording.
    // Without one, the existing values stay.
    if (file != null) {
      recording.setFilename(file.getRelativePath());
      recording.setLocalNasId(file.getNasId());
    }

    // If no filename is known by this point, the error is logged and a fixed placeholder is stored
    // so the recording still has a name.
    if (StrUtils.isEmpty(recording.getFilename())) {
      getHelper().getLogger().error("Filename is empty on the end of recording");
      recording.setFilename("NO_NAME");
    }
  }
}
