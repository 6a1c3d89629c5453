/*
 * Records a whole call, possibly as several segments, and submits the segments it keeps once the
 * call's recording finishes. The call drives it through the listener callbacks. Each segment start
 * is registered in the call's CDR session, and each result is checked and then either discarded or
 * queued in recordings. The finish event calls complete(), which hands submission to the helper's
 * executor. That background task repairs or re-measures each queued segment, drops those that are
 * too short or unreadable, and may merge the rest. It then submits each remaining recording and
 * reports every segment to the CDR session as discarded or retained.
 */
package com.syratec.cc.rec;

import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallRecordingListener;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.telecom.RecordResultCause;
import com.syratec.util.LoggingRunnable;
import com.syratec.util.NASFile;

import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manager of total recording session.
 */
@SuppressWarnings("CheckReturnValue")
final class TotalRecordingSession
    extends RecordingSession
    implements CallRecordingListener {

  /**
   * Segments waiting for submission. Callback threads add to it, and the submit task iterates it
   * inside synchronized (recordings), which a synchronized list needs for iteration.
   */
  private final List<RecordingValue> recordings;
  private final boolean mergeSegments;
  /**
   * When set, the call's own CDR participant is passed as the initiator of the start and stop
   * events; otherwise null is passed.
   */
  private final boolean manual;
  private AtomicBoolean isSubmitted = new AtomicBoolean(false);

  public TotalRecordingSession(
      Call call,
      String recordingName,
      Long ivrModuleId,
      boolean mergeSegments,
      RecordingSessionHelper helper,
      boolean manual) {
    super(call, recordingName, ivrModuleId, helper);
    this.mergeSegments = mergeSegments;
    this.manual = manual;
    recordings = Collections.synchronizedList(new LinkedList<RecordingValue>());
  }

  ///////////////////////////////////////////
  // Call recording listener implementation
  ///////////////////////////////////////////

  @Override
  public void onRecordStarted(RecordingValue recordingValue) {
    getHelper().getLogger().debug("onRecordStarted: callSessionId=" + getCall().getCallSessionID() +
        ", recording=" + recordingValue);

    CDRSession cdrSession = getCall().getCDRSession();
    long sequentialId = cdrSession.recordingStarted(
        0L,
        0L,
        recordingTypeToRecordingKind(recordingValue.getType()),
        getAllCDRParticipants(),
        manual ? getCall().getCDRParticipant() : null);
    // The sequential id ties this segment to its later stopped, discarded or retained CDR events.
    recordingValue.setSequentialId(sequentialId);
  }

  /**
   * Adds recording value to the list of segments waiting to be submitted.
   *
   * @param recordingValue recording segment details.
   */
  @Override
  public void onRecordResult(RecordingValue recordingValue, RecordResultCause recordResultCause) {
    getHelper().getLogger().debug("onRecordResult: callSessionId=" + getCall().getCallSessionID() +
        ", cause=" + recordResultCause + ", " + recordingValue);

    CDRSession cdrSession = getCall().getCDRSession();

    updateRecordingByNasFile(recordingValue, recordResultCause);

    cdrSession.recordingStopped(
        0L,
        recordingValue.getSequentialId(),
        manual ? getCall().getCDRParticipant() : null,
        getAllCDRParticipants());

    // A segment is dropped here only if both the recording time and the reported length are at or
    // below their minimums. Its file is then deleted in the background and it never enters
    // recordings.
    if (recordResultCause.getRecordingTime() <= CCRecordingManager.MIN_RECORDING_TIME &&
        recordResultCause.getLength() <= CCRecordingManager.MIN_RECORDING_LENGTH) {
      getHelper().deleteMediaFileAsync(new NASFile(recordingValue.getLocalNasFk(), recordingValue.getFilename()),
          "Too short recording");
      getCall().getCDRSession().recordingDiscarded(0L, recordingValue.getSequentialId());
      return;
    }

    // Example: a reported length of 0 with a recording time above the minimum stores the recording
    // time as the length and flags the file for header repair during submission. Flag 27 is added
    // when the result says the recording is G711, and the repair step receives that as its G711
    // argument.
    if (recordResultCause.getLength() == 0L &&
        recordResultCause.getRecordingTime() > CCRecordingManager.MIN_RECORDING_TIME) {
      // length unknown: use the recording time and mark the header for repair
      recordingValue.setFlag(26);
      recordingValue.setLength(recordResultCause.getRecordingTime());
      if (recordResultCause.isRecordingInG711()) {
        recordingValue.setFlag(27);
      }
      getHelper().getLogger().info("recording has error: callSessionId=" + getCall().getCallSessionID() +
          ", cause=" + recordResultCause + ", " + recordingValue.getFilename());
    } else if (recordResultCause.getLength() > CCRecordingManager.MIN_RECORDING_LENGTH) {
      // Only a length above the minimum is copied. A nonzero length at or below it leaves the
      // stored length unchanged, and submission may still discard the segment.
      recordingValue.setLength(recordResultCause.getLength());
    }

    recordings.add(recordingValue);
  }

  @Override
  public void onRecordFinished() {
    getHelper().getLogger().debug("onRecordFinished: callSessionId=" + getCall().getCallSessionID());

    complete();
  }

  ///////////////////////////////////////////
  // RecordingSession implementation
  ///////////////////////////////////////////

  @Override
  protected void performStart() {
    getCall().recordCallStart(this);
  }

  @Override
  protected void performStop() {
    getCall().recordCallStop();
  }

  @Override
  protected void submitRecordingResults() {
    // Submission runs on the helper's executor, so complete() returns before the segments are
    // processed. isSubmitted and afterRecordingSessionSubmitted mark the real end of submission,
    // and they are set in finally so they also happen when submission throws.
    final RecordingSession session = this;
    getHelper().getExecutor().execute(new LoggingRunnable(getHelper().getLogger()) {
      @Override
      public void runLogged() throws Exception {
        try {
          submitRecordingResultsImpl();
        } finally {
          isSubmitted.set(true);
          getHelper().afterRecordingSessionSubmitted(session);
        }
      }
    });
  }

  @Override
  protected boolean isSubmitted() {
    return isSubmitted.get();
  }

  private void submitRecordingResultsImpl() {
    synchronized (recordings) {
    // First pass: repair, re-measure and discard segments. Removals go through the iterator, so
    // the loop keeps going over the remaining segments.
    for (Iterator<RecordingValue> it = recordings.iterator(); it.hasNext(); ) {
      RecordingValue rec = it.next();
      NASFile file = new NASFile(rec.getLocalNasFk(), rec.getFilename());

      try {
        if (rec.isFlagSet(26)) {
          // try to repair the recording header

          getHelper().getLogger().info("Trying to fix recording: " + rec);

          // A positive return is the repaired length and clears both repair flags. Otherwise the
          // flags stay set and the length stays the recording time stored by onRecordResult.
          long length = getHelper().tryToFixMediaFile(file.toString(), rec.isFlagSet(27));
          if (length > 0) {
            // set corrected recording length and remove recording error flags
            rec.setLength(length);
            rec.clearFlag(26);
            rec.clearFlag(27);
          } else {
            getHelper().getLogger().error("Attempt to recover header of " + file.toString() + " was unsuccesful");
          }
        }

        // When size checking is on, the measured file length replaces any reported or repaired
        // length. A failed read lands in the IOException branch.
        if (CCRecordingManager.CHECK_RECORDING_SIZE) {
          long actualLength = getHelper().getMediaFileLength(file.toString());
          rec.setLength(actualLength);
        }

        // discard too short recordings
        if (rec.getLength() < CCRecordingManager.MIN_RECORDING_LENGTH) {
          // Segments under the minimum length are removed, their files are deleted synchronously
          // on this worker thread, and they are reported as discarded.
          it.remove();
          getHelper().deleteMediaFile(file, "Too short recording");

          getCall().getCDRSession().recordingDiscarded(0L, rec.getSequentialId());
        }
      } catch (IOException e) {
        // An unreadable file is handled like a too-short one: it is removed from the list, its
        // file is deleted and it is reported as discarded, and the loop goes on.
        it.remove();

        getHelper().getLogger().error("Invalid recording: " + rec);
        getHelper().deleteMediaFile(file, "Invalid recording");
        getCall().getCDRSession().recordingDiscarded(0L, rec.getSequentialId());
      }
    }

    // Merging needs at least two surviving segments. If the helper returns null, the segments are
    // submitted separately. On success their files are deleted and the list holds only the merged
    // recording.
    if (mergeSegments && recordings.size() > 1) {
      RecordingValue mergedRecording = getHelper().mergeRecordings(recordings);
      if (mergedRecording != null) {
        for (RecordingValue rec : recordings) {
          getHelper().deleteMediaFile(new NASFile(rec.getLocalNasFk(), rec.getFilename()), "Merged segment");
        }
        recordings.clear();
        recordings.add(mergedRecording);
      }
    }

    for (RecordingValue rec : recordings) {
      // Each submitted value is a fresh copy that carries the call's CDR participant id, this
      // session's IVR module id and its recording name. The length, NAS id and sequential id are
      // copied from the segment.
      RecordingValue recordingValue = new RecordingValue(
          rec.getCampaignId(),
          rec.getNumber(),
          rec.getCreated(),
          rec.getCallSessionId(),
          rec.getCallSessionFk(),
          Long.valueOf(getCall().getCDRParticipant().getId()),
          getIvrModuleId(),
          getRecordingName(),
          rec.getFilename(),
          rec.getPrimaryNasFk(),
          rec.getBackupNasFk());

      recordingValue.setUserId(rec.getUserId());
      recordingValue.setLength(rec.getLength());
      recordingValue.setLocalNasId(rec.getLocalNasId());
      recordingValue.setSequentialId(rec.getSequentialId());

      recordingValue = getHelper().submitRecording(recordingValue, getCall());
      // A null from submitRecording counts as a failed submission, so the segment is reported as
      // discarded. Otherwise it is reported as retained, with the segment's own length and
      // filename.
      if (recordingValue == null) {
        getCall().getCDRSession().recordingDiscarded(0L, rec.getSequentialId());
      } else {
        getCall().getCDRSession()
            .recordingRetained(0L, rec.getSequentialId(), rec.getLength(), rec.getFilename());
      }
    }
    }
  }

}
