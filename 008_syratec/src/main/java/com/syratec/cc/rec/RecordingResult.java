package com.syratec.cc.rec;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.telecom.RecordResultCause;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * Result of voice capture operation.
 */
@ToString
@EqualsAndHashCode
public final class RecordingResult {


	/**
	 * Only plain counts and a cause code are kept, so the result no longer refers to the
	 * RecordResultCause.
	 */
	@Getter
	private final int
			cause, // RecordResultCause cause
			wordCount, // words in utterance
			digitCount; // DTMFs in utterance

	/**
	 * caller utterance. 
	 */
	@Getter
	private final RecordingValue recording;


	/**
	 * The recording may be null when the capture was discarded or not retained.
	 */
	public RecordingResult(RecordResultCause result, RecordingValue recording) {
		this.cause = result.getCause();
		this.wordCount = result.getWordsCount();
		this.digitCount = result.getDtmfsCount();
		this.recording = recording;
	}


}
