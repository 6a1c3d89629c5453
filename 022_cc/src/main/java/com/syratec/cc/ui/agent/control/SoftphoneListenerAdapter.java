/*
 * Gives empty bodies for the SoftphoneListener callbacks, so a subclass overrides only the ones it
 * needs.
 */
package com.syratec.cc.ui.agent.control;

public class SoftphoneListenerAdapter implements SoftphoneListener
{
	public void softphoneStatusUpdated(String status)
	{

	}

	public void softphoneError(String msg)
	{

	}

	public void enableAnswerButton(boolean enable)
	{

	}

	public void speakerVolumeChanged(int volume)
	{

	}

	public void microphoneVolumeChanged(int volume, boolean muted)
	{

	}
}
