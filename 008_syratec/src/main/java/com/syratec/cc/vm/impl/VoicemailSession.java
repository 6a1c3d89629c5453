package com.syratec.cc.vm.impl;

import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.rec.CCRecordingManager;
import com.syratec.cc.rec.RecordingResult;
import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Class that serves as a context for single Voicemail operation.
 */
public abstract class VoicemailSession {

	@NotNull
	private final Call call;

	@NotNull
	private final CCRecordingManager recordingManager;

	@NotNull
	private final Logger log;

	@Nullable
	private final List<RecordingValue> attachments;

	public VoicemailSession(
			Call call,
			@Nullable List<RecordingValue> attachments,
			@NotNull CCRecordingManager recordingManager,
			@NotNull Logger log) {
		this.call = call;
		this.attachments = attachments;
		this.recordingManager = recordingManager;
		this.log = log;
	}

	/**
	 * Creates the voicemail and submits it.
	 *
	 * @param mainRecording main recording for the voicemail, null if voicemail consists only of attachments.
	 * @return true if voicemail was created successfully, false otherwise
	 */
	public boolean create(@Nullable RecordingValue mainRecording) {
		// A voicemail needs at least one recording: with no main recording and no attachments
		// nothing is created.
		if (mainRecording == null && (this.attachments == null || this.attachments.isEmpty())) {
			this.log.debug("Empty voicemail dropped: callSessionId={}", this.call.getCallSessionID());
			return false;
		}

		List<RecordingValue> recordings = Lists.newArrayList();
		// The total length is the sum of the main recording and every attachment, for example 30 +
		// 12 + 8 = 50.
		long totalRecordingLength = 0;

		// add main recording, if recorded
		if (mainRecording != null) {
			recordings.add(mainRecording);
			totalRecordingLength += mainRecording.getLength();
		}

		// add attached recordings
		if (this.attachments != null) {
			for (RecordingValue recording : this.attachments) {
				recordings.add(recording);
				totalRecordingLength += recording.getLength();
			}
		}

		// getCDRSession() is dereferenced without a null check here, so create needs a call with a
		// CDR session.
		final VoicemailValue voicemail = new VoicemailValue(
				System.currentTimeMillis(),
				this.call.getCDRSession().getUUID(),
				this.call.getCDRSession().getId(),
				Long.valueOf(this.call.getCDRSession().getCampaignId()),
				this.call.getNumber(),
				totalRecordingLength);
		// a CRM id of 0 means no CRM record
		final long crmId = this.call.getCDRSession().getCrmId();
		voicemail.setCrmId(crmId == 0L ? null : Long.valueOf(crmId));
		voicemail.initRecordings(recordings);
		// Call type 6 sets flag 22, types 1 and 7 set flag 24, and any other type sets no flag.
		if (this.call.getCallType() == 6) {
			voicemail.setFlag(22);
		} else if (this.call.getCallType() == 1 || this.call.getCallType() == 7) {
			voicemail.setFlag(24);
		}

		// Submit failures are logged and reported as false instead of being thrown to the caller.
		try {
			submit(voicemail);
			this.log.debug("Voicemail submitted: {}", voicemail);
			return true;
		} catch (Exception e) {
			this.log.error("Failed to submit a voicemail: callSessionId=" + this.call.getCallSessionID(), e);
			return false;
		}
	}

	/**
	 * Takes care of recording a Voicemail.
	 *
	 * @return true if voicemail was submitted, false otherwise
	 */
	public final boolean record() {
		this.log.debug("Voicemail recording started: callSessionId={}", this.call.getCallSessionID());

		// play the appropriate greeting
		try {
			playGreeting(new PlayWithInterruption(this.call, this.log));
		} catch (Exception e) {
			this.log.error("Failed to play greeting", e);
		}

		// Stays null when recording fails or the call has dropped; create then keeps only
		// attachments, or drops the voicemail.
		RecordingValue recording = null;
		// record voicemail
		try {
			RecordingResult recordingResult = this.recordingManager.recordVoicemail(this.call);
			recording = recordingResult.getRecording();
		} catch (IncorrectCallStateException e) {
			// call had disconnected; not an error
			this.log.debug("Call had disconnected before recording started: callSessionId={}", this.call.getCallSessionID());
		} catch (Exception e) {
			this.log.error("Failed to record voicemail: callSessionId=" + this.call.getCallSessionID(), e);
		}

		// Even when the recording failed, attachments alone can still make a voicemail.
		return create(recording);
	}

	/**
	 * Provides access to a logger.
	 *
	 * @return Logger instance - non null
	 */
	@NotNull
	protected Logger getLog() {
		return this.log;
	}

	@NotNull
	protected Call getCall() {
		return call;
	}

	/**
	 * Method responsible for playing appropriate greeting depending on type.
	 *
	 * @param player PlayWithInterruption instance that can be used to play files. Non null.
	 * @throws Exception if something goes wrong, particularly while accessing data needed to determine the correct file to play
	 */
	protected abstract void playGreeting(@NotNull PlayWithInterruption player) throws Exception;

	/**
	 * Takes voicemail object and submits it.
	 *
	 * @param voicemail voicemail object to submit - non null
	 * @throws Exception if cannot submit the voicemail
	 */
	protected abstract void submit(@NotNull VoicemailValue voicemail) throws Exception;
}
