/*
 * Captures one stretch of caller input on a call as a recording session. performStart creates the
 * RecordingValue, starts recording with this object as listener and registers the recording with
 * the CDR session for a sequential id. The telecom layer then calls back: onRecordResult sets the
 * length, flags or discards the recording, and the error and end callbacks call complete().
 * submitRecordingResults validates, repairs or measures the file, then submits it through the
 * helper or discards it, reporting the outcome to the CDR session.
 */
package com.syratec.cc.rec;

import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.util.NASFile;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import lombok.NonNull;

class InputRecordingSession extends RecordingSession implements RecordOperationListener {

    private final RecordingParams recordParams;

    /**
     * Volatile so a write from a callback thread is seen by any thread that reads them; recording
     * becomes null whenever the recording is discarded.
     */
    private volatile RecordingValue recording;
    private volatile RecordResultCause cause;
    /**
     * Set once submission has run, whatever its outcome.
     */
    private AtomicBoolean isSubmitted = new AtomicBoolean(false);

    public InputRecordingSession(@NonNull Call call, RecordingParams recParams, RecordingSessionHelper helper) {
        super(call, recParams.getRecordingName(), recParams.getIvrModuleId(), helper);

        recordParams = recParams;

        recording = null;
        cause = null;
    }

    /**
     * Builds a new result on each call; cause must already be set by onRecordResult, as
     * RecordingResult reads its counts from it.
     */
    public RecordingResult getResult() {
        return new RecordingResult(cause, recording);
    }

    @Override
    public void onRecordResult(RecordResultCause cause) {
        getHelper().getLogger().debug("onRecordResult: callSessionId=" + getCall().getCallSessionID() + ", cause=" + cause);
        updateRecordingByNasFile(recording, cause);
        CDRSession cdrSession = getCall().getCDRSession();
        // The CDR session hears that recording stopped before the checks below decide whether to
        // discard it.
        cdrSession.recordingStopped(0, recording.getSequentialId(), null, getAllCDRParticipants());
        // Discarding needs both the time and the length at or below their minimums; enough time
        // with zero length goes to the repair branch instead.
        if (cause.getRecordingTime() <= CCRecordingManager.MIN_RECORDING_TIME && cause.getLength() <= CCRecordingManager.MIN_RECORDING_LENGTH) {/*
             * Recordings that do not meet the MIN_RECORDING_TIME and MIN_RECORDING_LENGTH thresholds should be immediately discarded.
             */
            getHelper().deleteMediaFileAsync(new NASFile(recording.getLocalNasFk(), recording.getFilename()), "Too short recording");
            getCall().getCDRSession().recordingDiscarded(0, recording.getSequentialId());
            // Cleared so submitRecordingResultsImpl logs and returns instead of submitting a
            // deleted file.
            recording = null;
        } else {
            // handle recording errors
            if (cause.getLength() == 0 && cause.getRecordingTime() > CCRecordingManager.MIN_RECORDING_TIME) {/*
                 * No length reported although time was recorded: flag the recording for header repair (26), possibly G.711 (27).
                 */
                recording.setFlag(26);
                // Flag 26 is checked later in submitRecordingResultsImpl, which tries to recover
                // the real length; until then the recording time is used as the length.
                recording.setLength(cause.getRecordingTime());
                if (cause.isRecordingInG711()) recording.setFlag(27);
                getHelper().getLogger().info("recording has error: callSessionId=" + getCall().getCallSessionID() +
                        ", cause=" + cause + ", " + recording.getFilename());
            } else if (cause.getLength() > CCRecordingManager.MIN_RECORDING_LENGTH) {/*
                 * Normal recording, use the reported length.
                 */
                recording.setLength(cause.getLength());
            }
            if (recordParams.isSuppressDtmf()) {
                // DTMF is not cut for MCL telecom recordings.
                if (!getHelper().isMclTelecom()) {
                    // When DTMF was cut, the trimmed length is copied into cause so the reported
                    // result matches the file.
                    if (getHelper().cutDTMF(recording)) cause.setLength(recording.getLength());
                }
            }
        }
        // Assigned after the recording is updated or discarded, so a thread that reads the new
        // cause also sees the final recording state.
        this.cause = cause;
    }

    @Override
    public void onNetworkError() {
        getHelper().getLogger().debug("onNetworkError: callSessionId=" + getCall().getCallSessionID());
        // Network errors and the end of transmission both end the session the same way.
        complete();
    }

    @Override
    public void onTransmissionEnded() {
        getHelper().getLogger().debug("onTransmissionEnded: callSessionId=" + getCall().getCallSessionID());
        complete();
    }

    @Override
    protected void performStart() {
        CDRParticipant cdrParticipant = getCall().getCDRParticipant();
        CDRSession cdrSession = getCall().getCDRSession();
        // Created before call.record so the listener callbacks have a value to update; the
        // participant id is null when the call has no CDR participant.
        recording = new RecordingValue(Long.valueOf(cdrSession.getCampaignId()), getCall().getNumber(),
                System.currentTimeMillis(), cdrSession.getUUID(), cdrSession.getId(),
                (null != cdrParticipant) ? Long.valueOf(cdrParticipant.getId()) : null, getIvrModuleId(),
                getRecordingName(), null, null, null);
        recording.setType(recordParams.getRecordingType());
        getCall().record(this, recordParams);
        // The sequential id returned here keys every later stopped, discarded and retained report.
        long sequentialId = cdrSession.recordingStarted(0, 0,
                recordingTypeToRecordingKind(recordParams.getRecordingType()), getAllCDRParticipants(), null);
        recording.setSequentialId(sequentialId);
    }

    @Override
    protected void performStop() {
        // Input sessions are not stopped through this path; they end through the listener
        // callbacks.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void submitRecordingResults() {
        // The finally block marks the session submitted and informs the helper even when
        // submission throws or returns early.
        try {
            submitRecordingResultsImpl();
        } finally {
            isSubmitted.set(true);
            getHelper().afterRecordingSessionSubmitted(this);
        }
    }

    private void submitRecordingResultsImpl() {
        // Null here means the recording was already discarded in onRecordResult or was never
        // started.
        if (recording == null) {
            getHelper().getLogger().error("Empty RecordingValue on submitRecordingResults");
            return;
        }

        NASFile file = recording.getNasFile();
        if (file == null) {
            getHelper().getLogger().error("Empty NASFile on submitRecordingResults");
            return;
        }

        String fullpath = file.toString();

        // Flag 27 is passed to the repair. A positive recovered length replaces the length and
        // clears both flags; otherwise the flags stay and the current length is kept.
        if (recording.isFlagSet(26)) {
            getHelper().getLogger().info("Trying to fix recording: " + recording);
            long recoveredLength = getHelper().tryToFixMediaFile(fullpath, recording.isFlagSet(27));
            if (recoveredLength > 0) {
                recording.setLength(recoveredLength);
                recording.clearFlag(26);
                recording.clearFlag(27);
            } else {
                getHelper().getLogger().error("Attempt to recover header of " + fullpath + " was unsuccesful");
            }
        }
        // With size checking on, the file's measured length overrides every earlier value, and an
        // unreadable file is deleted at once and reported discarded.
        if (CCRecordingManager.CHECK_RECORDING_SIZE) {
            try {
                recording.setLength(getHelper().getMediaFileLength(fullpath));
            } catch (IOException e) {
                getHelper().getLogger().error("Invalid recording: " + recording);
                getHelper().deleteMediaFile(file, "Invalid recording");
                getCall().getCDRSession().recordingDiscarded(0, recording.getSequentialId());
                recording = null;
                return;
            }
        }
        // A length equal to MIN_RECORDING_LENGTH is kept here; shorter recordings are deleted
        // asynchronously and reported discarded.
        if (recording.getLength() < CCRecordingManager.MIN_RECORDING_LENGTH) {
            getHelper().deleteMediaFileAsync(file, "Too short recording");
            getCall().getCDRSession().recordingDiscarded(0, recording.getSequentialId());
            recording = null;
        } else {
            // The helper may return another value or null, and null counts as discarded. The
            // reported sequential id and length come from the value before it is replaced.
            RecordingValue recording1 = getHelper().submitRecording(recording, getCall());
            if (recording1 == null) getCall().getCDRSession().recordingDiscarded(0, recording.getSequentialId());
            else
                getCall().getCDRSession().recordingRetained(0, recording.getSequentialId(), recording.getLength(),
                        recording.getFilename());
            recording = recording1;
        }
    }

    @Override
    protected boolean isSubmitted() {
        return isSubmitted.get();
    }

}
