/*
 * Shared base for TTS channels. It holds the channel id and the scheduled executor that subclasses
 * submit work to. It also keeps a listener set that subclasses notify through fireEvent.
 */
package com.syratec.tts.channel;

import com.syratec.tts.channel.interfaces.TtsChannel;
import com.syratec.tts.channel.interfaces.TtsChannelListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ScheduledExecutorService;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseTtsChannel implements TtsChannel
{
	private static final Logger log = LoggerFactory.getLogger(BaseTtsChannel.class);
	
	/**
	 * The copy-on-write set means fireEvent iterates a snapshot, so listeners can add or remove
	 * themselves during a notification. Adding the same listener twice keeps only one entry.
	 */
	private final Set<TtsChannelListener> listeners = new CopyOnWriteArraySet<>();
	private final long id;
	private final ScheduledExecutorService executorService;
	
	@Override
	public void addListener(TtsChannelListener listener)
	{
		listeners.add(listener);
	}
	
	@Override
	public void removeListener( TtsChannelListener listener ) 
	{
		listeners.remove( listener );
	}
	
	/**
	 * Calls the given function once per registered listener. An exception from one listener is
	 * logged, and the remaining listeners are still notified.
	 */
	protected void fireEvent( Consumer<TtsChannelListener> notificationFunction ) 
	{
		listeners.forEach( listener -> {
			try 
			{
				notificationFunction.accept( listener );
			} 
			catch ( Exception e ) 
			{
				log.warn( "Exception occured for channel {} while notifying listener", id, e );
			}
		} );
	}
	
	protected String logPrefix() 
	{
		return getClass().getSimpleName() + "[channelId=" + getId() + "]: ";
	}

	/**
	 * Initializes channel with given id
	 */
	public BaseTtsChannel( long id, ScheduledExecutorService executorService ) 
	{
		this.id = id;
		this.executorService = executorService;
	}
	
	@Override
	public long getId() 
	{
		return id;
	}
	
	protected ScheduledExecutorService getExecutorService() 
	{
		return executorService;
	}
	
}
