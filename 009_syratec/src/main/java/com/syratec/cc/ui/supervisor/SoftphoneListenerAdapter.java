/*
 * Implements each SoftphoneListener callback as a no-op, so a listener can extend it and override
 * only the events it needs.
 */
package com.syratec.cc.ui.supervisor;

public class SoftphoneListenerAdapter implements SoftphoneListener {
	
	@Override
	public void softphoneStatusUpdated( String status ) {
		
	}
	
	@Override
	public void softphoneError(String msg) {
		
	}

	@Override
	public void enableAnswerButton(boolean enable) {	
	}

	@Override
	public void speakerVolumeChanged(int value) {
	}

	@Override
	public void microphoneVolumeChanged(int value, boolean emulated) {
	}

}
