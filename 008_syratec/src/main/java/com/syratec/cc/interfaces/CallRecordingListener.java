package com.syratec.cc.interfaces;

import com.syratec.telecom.RecordResultCause;

/**
 * Callbacks for call recording: started, result with its cause, then finished.
 */
public interface CallRecordingListener{
	/** 
	 * Notification called on successful initiation of recording call
	 *
	 */
	void onRecordStarted(RecordingValue value);

	/** 
	 * Notification called on stopping recording call
	 * 
	 * @param value
	 * @param cause
	 */
	void onRecordResult(RecordingValue value, RecordResultCause cause);
	
	/** 
	 * Free all resources considered to recording
	 */
	void onRecordFinished();
}
