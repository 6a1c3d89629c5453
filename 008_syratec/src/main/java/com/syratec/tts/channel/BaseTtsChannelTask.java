/*
 * Base for Runnable tasks bound to one channel, supplying a log prefix made of the task class name
 * and the channel id.
 */
package com.syratec.tts.channel;

import com.syratec.tts.channel.interfaces.TtsChannel;

public abstract class BaseTtsChannelTask<T extends TtsChannel> implements Runnable
{
	protected final T channel;

	public BaseTtsChannelTask( T channel )
	{
		this.channel = channel;
	}
	
	protected String logPrefix() 
	{
		// Tolerates a null channel by printing "null" for the id.
		return this.getTaskName() + "[channelId=" + (channel == null ? "null" : channel.getId()) + "]: ";
	}
	
	protected String getTaskName()
	{
		return this.getClass().getSimpleName();
	}
	
	@Override
	public String toString() 
	{
		return logPrefix();
	}
}
