/*
 * Plays one file over and over on a single IVR media channel that every bridged call shares, and
 * keeps that channel while references or calls remain. The state-changing methods are synchronized
 * on the player and hand each event to the current FcpState, whose return value becomes the new
 * state. Calls join through addBridgeCount and leave through removeBridgeCount, while addRef and
 * delRef adjust the reference count. Each play result from the channel replays the file, retries
 * later, or moves the player toward stopping or dying. Death is reported to the manager and to
 * attached calls through the manager's scheduler.
 */
package com.syratec.telecom;

import com.syratec.cc.app.AppTCall;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.TelecomConstants;
import com.syratec.telecom.interfaces.TelecomException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.jboss.logging.Logger;

public class FileCyclicPlayer implements PlayOperationListener
{
	static final Logger log = Logger.getLogger(FileCyclicPlayer.class);

	/**
	 * The one channel the file plays on; it is null while no channel is held, and then play() does
	 * nothing.
	 */
	VoiceChannel playChannel =  null;
    String fileName;
    /**
     * Holder references, counted apart from calls; playback continues while this is above zero or
     * activeCalls is non-empty.
     */
    int refCounter = 0 ;
    private ChannelsService cs = null;
    final CyclicPlayersManager mgr;

    // --------------- state machine -----------------------------------
    final FcpState IDLE = new Idle();
    final FcpState PLAYING = new Playing();
    final FcpState DYING = new Dying();
    final FcpState STOPPING = new Stopping();

    /**
     * Current state; it is replaced only by the value an FcpState method returns, and only while
     * the player's lock is held.
     */
    private FcpState state = IDLE ;

    /**
     * Calls currently bridged to playChannel; whether this set is empty, together with refCounter,
     * decides when playback stops or when a dying player returns to IDLE.
     */
    Set<AppTCall> activeCalls = new HashSet<AppTCall>();

    /**
     * Each method handles one event and returns the next state, or this to stay. A thrown
     * TelecomException leaves the state unchanged, because callers assign only on a normal return.
     */
    private interface FcpState
    {
        FcpState onPlayResult( ResultCause cause) throws TelecomException;
        FcpState addCall( AppTCall call) throws TelecomException;
        FcpState removeCall( AppTCall call) throws TelecomException;
        FcpState refChanged() throws TelecomException;
        FcpState reset() throws TelecomException;
    }

    private class Idle implements FcpState
    {
        @Override
        public FcpState onPlayResult(ResultCause cause)
        {
            // No play result is expected while no channel is playing, so it is logged as an error
            // with a stack trace and ignored.
            log.error("onPlayResult " + getDesc(), new TelecomException("onPlayResult"));
            return this;
        }

        @Override
        public FcpState addCall(AppTCall call)  throws TelecomException
        {
            // When no channel can be obtained the player stays IDLE and nothing plays; no
            // exception is thrown, so addBridgeCount still records the call and returns true.
            if ( allocateChannel()  == null) // невозможно выделить канал
                return this;
            // The first call both allocates the channel and starts playback, then attaches its
            // hold leg to that channel.
            play();
            call.addLegForHoldChannel(playChannel);
            return PLAYING;
        }

        @Override
        public FcpState removeCall(AppTCall call)
        {
            log.error(getDesc());
            return this;
        }

        public FcpState refChanged() throws TelecomException
        {
            return this;
        }

        @Override
        public FcpState reset() throws TelecomException
        {
            return this;
        }
    }

    private class Playing implements FcpState
    {
        /**
         * Set by reset(), so that the play result caused by the stop ends the player instead of
         * starting another replay.
         */
        private boolean reset = false;

        @Override
        public FcpState onPlayResult(ResultCause cause) throws TelecomException
        {
            // A cause of exactly -1, or a pending reset, ends the player: the manager is notified,
            // and the player waits in DYING for its calls to leave.
            if ((cause.getCause() == -1) || reset)
            {
                reset = false;
                log.info("die " + getDesc());
                notifyAboutDeath();
                return DYING;
            }

            // Any other negative cause retries through the scheduler with a delay of 5000, while
            // zero or a positive cause restarts the file at once. For example, cause -3 logs a
            // warning and calls play(5000).
            if (cause.getCause() < 0)
            {
                log.warn("onPlayResult: " + cause + " " + getDesc());
                play( 5000 );
            }
            else
                play();
            return this;
        }

        @Override
        public FcpState addCall(AppTCall call) throws TelecomException
        {
            call.addLegForHoldChannel(playChannel);
            return this;
        }

        @Override
        public FcpState removeCall(AppTCall call) throws TelecomException
        {
            // removeBridgeCount has already taken this call out of activeCalls, so the emptiness
            // check below sees the set without it.
            call.removeLegForChannel(playChannel);
            if( (refCounter <= 0) && activeCalls.isEmpty() )
            {
                // The channel is only stopped here; STOPPING releases it once the resulting play
                // result arrives.
                playChannel.stop();
                return STOPPING;
            }
            return this;
        }

        @Override
        public FcpState refChanged() throws TelecomException
        {
            // Reached from addRef and delRef. For example, delRef taking refCounter from 1 to 0
            // with no bridged calls moves the player to STOPPING.
            if( activeCalls.isEmpty() && (refCounter <= 0))
            {
                log.debug("stopping " + getDesc());
                return STOPPING;
            }
            return this;
        }

        @Override
        public FcpState reset() throws TelecomException
        {
            // Stopping the channel is expected to produce a play result, and the reset flag turns
            // that result into death.
            playChannel.stop();
            reset = true;
            return this;
        }
    }

    private class Stopping implements FcpState
    {
        @Override
        public FcpState onPlayResult(ResultCause cause) throws TelecomException
        {
            // The stopped channel is always released. If references were added while stopping, a
            // fresh channel is allocated and playback restarts; otherwise the player goes IDLE.
            releaseChannel();
            if( refCounter <= 0)
                return IDLE;
            else if( allocateChannel() == null)
                return IDLE;
            else
            {
                play();
                return PLAYING;
            }
        }

        @Override
        public FcpState addCall(AppTCall call) throws TelecomException
        {
            // Calls cannot join while stopping; addBridgeCount catches this, returns false and
            // does not record the call.
            throw new TelecomException("addCall");
        }

        @Override
        public FcpState removeCall(AppTCall call) throws TelecomException
        {
            return this;
        }

        @Override
        public FcpState refChanged() throws TelecomException
        {
            return this;
        }

        @Override
        public FcpState reset() throws TelecomException
        {
            return this;
        }
    }

    private class Dying implements FcpState
    {
        @Override
        public FcpState onPlayResult(ResultCause cause) throws TelecomException
        {
            log.error("onPlayResult " + getDesc(), new TelecomException("onPlayResult"));
            return this;
        }

        @Override
        public FcpState addCall(AppTCall call) throws TelecomException
        {
            throw new TelecomException("Fcp is Dying");
        }

        @Override
        public FcpState removeCall(AppTCall call) throws TelecomException
        {
            if( playChannel != null)
                call.removeLegForChannel(playChannel);
            // The channel is released only after the last call has left, so every remaining call
            // can first detach its leg from it.
            if( activeCalls.isEmpty())
            {
                releaseChannel();
                return IDLE;
            }
            return this;
        }

        @Override
        public FcpState refChanged() throws TelecomException
        {
            return this;
        }

        @Override
        public FcpState reset() throws TelecomException
        {
            // A reset while dying releases the channel and returns to IDLE only once no calls
            // remain.
            if( activeCalls.isEmpty())
            {
                releaseChannel();
                return IDLE;
            }
            return this;

        }
    }


    // --------------- ctor & etc ----------------------------------------
	public FileCyclicPlayer(String filename, CyclicPlayersManager mgr, ChannelsService cs ) {
		fileName  = filename ;
		this.cs = cs;
		this.mgr = mgr;
	}

	/**
	 * Called from the channel shutdown listener registered in allocateChannel; failures are
	 * logged, not rethrown.
	 */
	synchronized public void resetVoiceChannel() {
		try {
            state = state.reset();
        }
        catch( TelecomException ex )
        {
            log.warn(ex.getMessage());
        }
	}

    //-------------------- REFS --------------------------------------

	synchronized void addRef(int number)
	{
		// The number is added as given, so a negative value lowers the count without the clamping
		// that delRef applies.
		refCounter += number ;
        try
        {
            state = state.refChanged();
        }
        catch( TelecomException ex )
        {
            log.warn(ex.getMessage());
        }
	}
	
	synchronized void addRef() {
		refCounter++ ;
        try
        {
            state = state.refChanged();
        }
        catch( TelecomException ex )
        {
            log.warn(ex.getMessage());
        }
	}
	
	synchronized int getRefNumber() {
		return refCounter ;
	}

	synchronized int delRef() {
        // The decrement stops at zero, so extra delRef calls leave the count at 0; the state is
        // re-evaluated either way, and the new count is returned.
        if (refCounter <= 0 )
		    refCounter = 0 ;
        else
            refCounter-- ;

        try
        {
            state = state.refChanged();
        }
        catch( TelecomException ex )
        {
            log.warn(ex.getMessage());
        }

        return refCounter;
	}

    // --------------- calls ---------------------------------------------

    synchronized public boolean addBridgeCount(AppTCall call)
    {
        try
        {
            // The state handles the call first. The call joins activeCalls only if that step does
            // not throw, and false tells the caller it was refused.
            state = state.addCall( call );
            activeCalls.add(call);
            return true;
        }
        catch( TelecomException ex )
        {
            log.warn(ex.getMessage());
            return false;
        }
    }

    synchronized public void removeBridgeCount(AppTCall call)
    {
        try
        {
            // Removal comes before the state call so that Playing and Dying see the updated set; a
            // TelecomException from the state is dropped, and the state is kept.
            activeCalls.remove(call);
            state = state.removeCall(call);
        }
        catch( TelecomException ex )
        {
            return;
        }
    }

	// ----------------------------------------------------------------------------

	String getDesc() {
      return toString() ;
	}
	
	@Override
    public String toString() {
    	StringBuilder sb = new StringBuilder() ;
    	sb.append("{file=" + fileName);
    	sb.append(",refCounter=");
    	sb.append(refCounter);
    	sb.append(",voiceChannel=");
    	sb.append(playChannel);
    	sb.append("}");
    	return sb.toString();
    }	
	
	// --------------- play -----------------------------------------------------

    synchronized void play( long delay )
    {
        // The runnable calls the synchronized play(), so it takes the player's lock when the
        // scheduler runs it.
        mgr.schedule( new Runnable() {
            @Override
            public void run()
            {
                play();
            }
        }, delay );
    }

	synchronized void play() {
        // Skips playing when the channel has been released, for example when a delayed retry fires
        // after STOPPING released it.
        if( playChannel != null )
		    playChannel.play(this, new PlayParams( fileName ));
	}

    /**
     * Required by PlayOperationListener and does nothing; the state machine is driven by
     * onPlayResult instead.
     */
    @Override
    public void onNetworkError()
    {

    }

    @Override
    public void onTransmissionEnded()
    {

    }

    protected synchronized void die()
    {
        // A copy of the calls is taken while the lock is held, so the scheduled notifications walk
        // a list that later changes to activeCalls cannot affect.
        final Collection<AppTCall> calls = new ArrayList<AppTCall>(activeCalls);

        // With no calls attached there is nobody to notify, so the state is reset directly; in
        // PLAYING this stops the channel and marks the player for death.
        if( calls.isEmpty())
        {
            try{ state = state.reset(); }
            catch( TelecomException e ){ log.error("Error while dying " + this ); }

            return;
        }

        mgr.schedule( new Runnable(){
            @Override
            public void run()
            {
                for( AppTCall call : calls )
                    call.onCyclicPlayerDied();
            }
        },0);
    }

    @Override
    synchronized public void onPlayResult(Long playTime, ResultCause cause)
    {
        try{ state = state.onPlayResult(cause); }
        catch( TelecomException ex )
        {
            log.warn(ex.getMessage());
        }
    }

    void notifyAboutDeath()
    {
        // Tells the manager, by fileName, through its scheduler with a delay of 0.
        mgr.schedule(new Runnable(){
            @Override
            public void run()
            {
                mgr.onPlayerDied( fileName);
            }
        }, 0 );
    }


    public void releaseChannel()
    {
        if ( playChannel == null ) return;
        // Returns the channel to the service and clears the field, so later play() calls and
        // toString show that none is held.
        cs.releaseMediaChannel(playChannel);
        playChannel = null;
    }

    public VoiceChannel allocateChannel()
    {
        // Overwrites playChannel with whatever the service returns, including null when no IVR
        // channel is free.
        playChannel =
		        cs.getMediaChannel(TelecomConstants.emptyCapabilities, null, ChannelMode.IVR);
        if ( playChannel == null ) return null;

        // A shutdown of this channel resets the player through resetVoiceChannel.
        playChannel.addChannelListener(new ChannelListener() {
            @Override
            public void onChannelShutdown(ChannelShutdownState state) {
                log.debug("onChannelShutdown: "  + this) ;
                resetVoiceChannel();
            }
        });
        return playChannel;
    }
}
