/*
 * Callbacks through which a softphone reports status, errors, answer-button state and volume
 * changes.
 */
package com.syratec.cc.ui.supervisor;

public interface SoftphoneListener {
	
	void softphoneStatusUpdated(String status);
	
	void softphoneError( String msg );
	
	void enableAnswerButton(boolean enable);
	
	void speakerVolumeChanged(int value);
	
	void microphoneVolumeChanged(int value, boolean emulated);
}
