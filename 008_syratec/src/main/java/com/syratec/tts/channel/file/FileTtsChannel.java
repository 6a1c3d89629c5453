/*
 * Turns one SPEAK request into an audio file, driven by a four-state machine guarded by stateLock.
 * open moves CLOSED to OPENED, and a SPEAK moves OPENED to ACTIVE and submits a FileCreateTask.
 * close either returns an OPENED channel to CLOSED or moves an ACTIVE one to CANCELLING and
 * submits a FileCancelTask. The create task reads isCancelled and finally calls
 * notifyGenerationComplete, which forces CLOSED. Each transition is decided under the lock, while
 * listener events and task submission happen after it is released.
 */
package com.syratec.tts.channel.file;

import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.tts.channel.BaseTtsChannel;
import com.syratec.tts.channel.interfaces.TtsChannelListener;
import com.syratec.tts.channel.interfaces.TtsChannelOpenResult;
import com.syratec.tts.files2.TTSGenerator;
import com.syratec.tts.impl2.TtsFileOperation;
import com.syratec.tts.impl2.TtsMrcpOperation;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTtsChannel extends BaseTtsChannel
{
	private static final Logger log = LoggerFactory.getLogger(FileTtsChannel.class);
	/**
	 * The state of the channel
	 */
	enum ChannelState 
	{
	    /**
	     * The channel is closed. The end point is not ready to process
	     * MRCP requests for this channel. The channel doesn't own resources
	     * and is ready to be assigned to a new connection. 
	     */
	    CLOSED,

	    /**
	     * The channel is opened by MRCP client.
	     */
	    OPENED,
	    /**
	     * The channel has active MRCP request and is processing it. 
	     */
	    ACTIVE,
	    
	    /**
	     * The channel is in the canceling process. The cancel request
	     * was sent. The channel will be closed soon
	     * after receiving the confirmation of the processing cancel 
	     */
	    CANCELLING
	}


	/**
	 * Guards every read and write of state, since the channel is reached both from caller threads
	 * and from executor tasks.
	 */
	private Lock stateLock = new ReentrantLock();
	private ChannelState state = ChannelState.CLOSED;
	
	private final TTSGenerator ttsGenerator;
	private final TtsFileOperation fileOper;

	public FileTtsChannel( long id, ScheduledExecutorService executor, TTSGenerator ttsGenerator, TtsFileOperation fileOper)
	{
		super( id, executor );
		this.ttsGenerator = ttsGenerator;
		this.fileOper = fileOper;
	}

	public RemoteBlockFile getRemoteFile() 
	{
		return fileOper.file;
	}
	
    public boolean isCancelled() 
    {
            return getState() == ChannelState.CANCELLING;
    }
	
	//------------------------------------------------------------
	// Operations of TtsChannel interface 
	//------------------------------------------------------------
	@Override
	public void open( ) 
	{
		// Set under the lock so only the caller that performs the CLOSED to OPENED transition
		// fires the open event.
		boolean mayActivate = false;
		
		stateLock.lock();
		try 
		{
			if (state == ChannelState.CLOSED) 
			{
				state = ChannelState.OPENED;
				mayActivate = true;
			}
		} 
		finally 
		{
			stateLock.unlock();
		}
		
		if ( !mayActivate ) 
		{
			log.debug( logPrefix() + "Trying to activate already activated channel. Ignore request" );
			return;
		}
		
		//Firing success open event
		fireEvent(listener -> 
				listener.channelOpenCompleted( getId(), getFileOper(), TtsChannelOpenResult.SUCCESS ) );
	}
	
	@Override
	public void close() 
	{
		// Captured under the lock so the switch below acts on the state this call replaced, even
		// if another thread changes it meanwhile.
		ChannelState previousState = null;
		
		stateLock.lock();
		try 
		{
			previousState = state; 
			if ( state == ChannelState.OPENED )
			{
				state = ChannelState.CLOSED;
			}
			else if ( state == ChannelState.ACTIVE )
			{
				state = ChannelState.CANCELLING;
			}
		} 
		finally 
		{
			stateLock.unlock();
		}
		
		switch ( previousState )
		{
		// A cancel is already in flight, and the close event will come from
		// notifyGenerationComplete.
		case CANCELLING:
			log.debug( logPrefix() + "Closing channel. Cancel already sent. Ignore." );
			break;
			
		case ACTIVE:
			log.debug( logPrefix() + "Closing channel. Sending cancel request" );
			// Closing an ACTIVE channel does not fire channelClosed here; that event follows when
			// the create task completes.
			getExecutorService().submit( new FileCancelTask( this ) );
			break;
			
		case CLOSED:
			log.debug( logPrefix() + "Trying to deactivate already deactivated channel. Ignore request" );
			break;

		case OPENED:
			log.debug( logPrefix() + "No active generation at the moment. Send close event" );
			fireEvent(listener -> listener.channelClosed( getId(), getFileOper() ) );
			break;
			
		default:
			log.debug( logPrefix() + "Unknown state {}. Ignore", previousState );

		}
	}
	
	@Override
	public void executeMrcpOperation( TtsMrcpOperation operation ) 
	{
			// Stays null only for a SPEAK request arriving on an OPENED channel. Anything else is
			// rejected with result -1 and leaves the state unchanged.
			String errorReason = null;
			
			if ( operation.mrcpOper == TtsMrcpOperation.OPER_MRCP_SPEAK ) 
			{
					stateLock.lock();
					try 
					{
							if (state == ChannelState.OPENED) 
							{
									state = ChannelState.ACTIVE;
							} 
							else
							{
									errorReason = "incorrect state";
							}
					} 
					finally 
					{
							stateLock.unlock();
					}
			}
			else 
			{
					errorReason = "wrong request type";
			}

			if ( errorReason != null )
			{
					log.debug( logPrefix() + "Can't process MRCP request due to {}. Reject request", errorReason );
					rejectMrcpOperation( operation, -1 );
			} 
			else 
			{
					log.debug( logPrefix() + "Starting SPEAK request processing" );
					// The task gets the same executor so it can schedule its one-hour close timer
					// there.
					getExecutorService().submit(new FileCreateTask( this, fileOper, getExecutorService()));
			}
	}
	
	/**
	 * Sets CLOSED from any state, including CANCELLING, so a later open succeeds. It then fires
	 * channelClosed with the channel's own file operation.
	 */
	void notifyGenerationComplete( TtsFileOperation operation )
	{
		stateLock.lock();
		try 
		{
			state = ChannelState.CLOSED;
		}
		finally 
		{
			stateLock.unlock();
		}
		log.debug( logPrefix() + "Generation complete. Send close event" );
		fireEvent(listener -> 
				listener.channelClosed( getId(), getFileOper() ) );
	}
	
	void notifyGenerationStart()
	{
		fireEvent(listener -> 
				listener.channelOperationStarted( getId(), fileOper ) );
	}
	
	void setState( ChannelState newState ) 
	{
		stateLock.lock();
		try 
		{
				state = newState;
		}
		finally 
		{
				stateLock.unlock();
		}
	}
	ChannelState getState() 
	{
			stateLock.lock();
			try 
			{
					return state;
			}
			finally 
			{
					stateLock.unlock();
			}
	}

	
	/**
	 * Stores the result code in the operation and reports it through channelOperationComplete
	 * rather than channelClosed.
	 */
	private void rejectMrcpOperation( TtsMrcpOperation operation, int operationResult ) 
	{
			operation.result = operationResult;
			fireEvent(listener -> 
					listener.channelOperationComplete( getId(), operation ) );
	}
	
	TTSGenerator getTtsGenerator()
	{
        return ttsGenerator;
	}

	public TtsFileOperation getFileOper() {
		return fileOper;
	}
}
