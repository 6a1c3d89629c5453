/*
 * Wraps a voice channel so that play, tone, digit and record operations run on a remote
 * VoiceChannelsController addressed by the registration id. Synchronous tone calls return the
 * remote result, or -1 when the channel is dead, filtered by filterInvocation(ACTIVE_STRATEGY) or
 * unreachable; suicide() follows a CannotConnectException. The listener-based operations build an
 * AsyncRspChanHandler that casts the remote Object[] result into the listener callback. They hand
 * it to proceedAsyncRemoteCall together with an invocation that sends the operation id. When
 * filtered, they instead deliver a failure result with cause -5 and onTransmissionEnded through
 * executeAsyncTask.
 */
package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.Channel;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.Tone;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.telecom.registration.core.ChannelsStorage;
import com.syratec.telecom.registration.core.ListenersController;
import com.syratec.telecom.registration.core.VirtualChannelAllocator;
import com.syratec.telecom.registration.interfaces.channels.VoiceChannelsController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jboss.remoting.CannotConnectException;

public abstract class VoiceChannelClientWrapper
	extends ChannelClientWrapper
	implements VoiceChannel
{
	private static final String RCSID = "$Id$";
	
	private final VoiceChannelsController remote;
	private final ChannelsStorage registry;
	/**
	 * Stays -1 until setBoardId runs; the allocator-only constructor never sets it, so such
	 * wrappers report -1 unless it is assigned later.
	 */
	private int boardId = -1;
	
	//-----------------------------------------------------------------------------
	
	public VoiceChannelClientWrapper(final VoiceChannelsController rem, final ChannelsStorage aRegistry, final long aVirtId, final int aBoardId, final ListenersController aListListeners) {
		// This variant takes a fixed virtual id and no allocator, and records the board id right
		// away.
		super(rem, Long.valueOf(aVirtId), aListListeners);
		setBoardId(aBoardId);
		remote = rem;
		registry = aRegistry;
	}//ctor

	//-----------------------------------------------------------------------------
	
	public VoiceChannelClientWrapper(final VoiceChannelsController rem, final ChannelsStorage aRegistry, final VirtualChannelAllocator aAlloc, final ListenersController aListListeners) {
		// No id or board id is supplied: the superclass takes the allocator, and boardId keeps -1.
		super(rem, aAlloc, aListListeners);
		remote = rem;
		registry = aRegistry;
	}//ctor
	
	public VoiceChannelClientWrapper(final VoiceChannelsController rem, final long aRegId, final int aBoardId,  final ChannelsStorage aRegistry, final VirtualChannelAllocator aAlloc, final ListenersController aListListeners) {
		// Combines a known registration id with an allocator, and sets the board id immediately.
		super(rem, Long.valueOf(aRegId), aAlloc, aListListeners);
		setBoardId(aBoardId);
		remote = rem;
		registry = aRegistry;
	}//ctor


	//-----------------------------------------------------------------------------
	
	@Override
	public void getDigits(final DigitOperationListener aDigitListener, final GetDigitParams params) {
		if(log.isDebugEnabled()) log.debug("getDigits(Listener) on=" + getWrapDesc());
		// Only filterInvocation is checked here, not hasDiedLogged. A filtered call reports a
		// SecureValue built from false and an empty string, with cause -5, then
		// onTransmissionEnded.
		if(filterInvocation(ACTIVE_STRATEGY)){
			executeAsyncTask( new Runnable(){
				@Override
				public void run() {
					aDigitListener.onDigitResult( SecureValue.create(false, ""), new ResultCause(-5));					
					aDigitListener.onTransmissionEnded();
				}
			});
			return;			
		}
		
		// Remote result layout: index 0 is the SecureValue of digits, index 1 the ResultCause.
		AsyncRspHandler handler = new AsyncRspChanHandler(aDigitListener){

			@Override
			public void process(Object[] result) {
				aDigitListener.onDigitResult( 
						 (SecureValue) result[0], 
						 (ResultCause) result[1]
				);				
			}
	  };
			
		proceedAsyncRemoteCall(
			handler,
			new AsyncInvocation() {			
				@Override
				public void invoke(final Long opId) {
					remote.getDigitsAsync(getRegId(), opId, params);
				}
			});

	}//getDigits

	//-----------------------------------------------------------------------------
	@Override
	public void play(
			final PlayOperationListener playListener, 
			final PlayParams params) {
		if(log.isDebugEnabled()) log.debug( "async: play();  id=" + getRegId() );
		// A filtered play reports Long 0 with cause -5 and ends the transmission; as in getDigits,
		// a dead channel is not checked before the remote call.
		if(filterInvocation(ACTIVE_STRATEGY)){
			executeAsyncTask( new Runnable(){
				@Override
				public void run() {
					playListener.onPlayResult( new Long(0), 
							new ResultCause(-5));					
					playListener.onTransmissionEnded();
				}
			});
			return;			
		}
		final AsyncRspHandler handler = new AsyncRspChanHandler(playListener){
			@Override
			public void process(Object[] result) {
				playListener.onPlayResult( (Long) result[0], (ResultCause) result[1]);				
			}
	    };
			

		
		
		proceedAsyncRemoteCall(
				handler,
				new AsyncInvocation() {			
					@Override
					public void invoke(final Long opId) {
						remote.playAsync(getRegId(), opId, params);
					}
		});
		
		
	}//play

	//-----------------------------------------------------------------------------

	@Override
	public int playTone(final int freq1, final int freg2, final int dcb1, final int dcb2, final int duration) {
		if(log.isDebugEnabled()) log.debug("playTone() on=" + getWrapDesc());
		
		// The five-argument tone falls back to dc.playTone, which returns -1 for any arguments.
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)) return dc.playTone(freq1, freg2, dcb1, dcb2, duration);
		
		try
		{
			return remote.playTone(getRegId(), freq1, freg2, dcb1, dcb2, duration);
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return dc.playTone(freq1, freg2, dcb1, dcb2, duration);
		}
	}

	//-----------------------------------------------------------------------------
	@Override
	public int playTone(final Tone tone, final boolean aPlayToInternalSide){
		if(log.isDebugEnabled()) log.debug("playTone() on=" + getWrapDesc());
		
		// This overload has no DeadChannel counterpart and returns -1 directly in the same three
		// failure cases.
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)) return -1;
		
		try
		{
			return remote.playTone(getRegId(), tone, aPlayToInternalSide);
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return -1;
		}
	}//playTone
	
	@Override
	public int startPlayingTone(final List<Tone> tones, final boolean aPlayToInternalSide, final long duration) {
		if(log.isDebugEnabled()) log.debug("startPlayingTone() on=" + getWrapDesc());
		
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)) return dc.startPlayingTone(tones, aPlayToInternalSide, duration);
		
		try
		{
			return remote.startPlayingTone(getRegId(), tones, aPlayToInternalSide, duration);
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return dc.startPlayingTone(tones, aPlayToInternalSide, duration);
		}
	}

	//-----------------------------------------------------------------------------

	@Override
	public int stopPlayingTone() {
		if(log.isDebugEnabled()) log.debug("stopPlayingTone() on=" + getWrapDesc());
		
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)) return dc.stopPlayingTone();
		
		try
		{
			return remote.stopPlayingTone(getRegId());
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return dc.stopPlayingTone();
		}
	}

	//-----------------------------------------------------------------------------

	@Override
	public void record(final RecordOperationListener recordListener, final RecordParams params) {
		// As with play and getDigits, only filterInvocation is consulted; the failure result is a
		// RecordResultCause of -5.
		if(filterInvocation(ACTIVE_STRATEGY)){
			executeAsyncTask( new Runnable(){
				@Override
				public void run() {
					recordListener.onRecordResult(new RecordResultCause(-5));
					recordListener.onTransmissionEnded();
				}
			});
			return;			
		}
		// The extra name string goes to the handler constructor with the listener; the remote
		// result carries a single RecordResultCause at index 0.
		AsyncRspHandler handler = new AsyncRspChanHandler(recordListener, "RecordListener"){
			@Override
			public void process(Object[] result) {
				recordListener.onRecordResult((RecordResultCause) result[0]);
			}
		};
		proceedAsyncRemoteCall(
				handler,
				new AsyncInvocation() {			
					@Override
					public void invoke(final Long opId) {
						// channels are sent as registration ids; disconnected wrappers are skipped
						List<Channel> origList = params.getChannels();
						// Example: three channels where the second wrapper has no registration id
						// yield two ids, and the skipped channel is logged at info.
						List<Long> chanIDs = new ArrayList<Long>(origList.size());
						for( Channel chan : origList ){
							Long id = getChannelRegId(chan);
							if(id!=null){
								chanIDs.add(id);
							}else{
								log.info("Wrapper " + chan + " is disconnected. No record.");
							}
						}
						// The Channel list is cleared on the caller's params before sending, so
						// the remote sees channels only through chanIDs. The caller's params
						// object keeps the empty list afterwards.
						params.setChannels(Collections.<Channel>emptyList());
						remote.recordAsync(getRegId(), opId, params, chanIDs);
					}
		});
	}//record


	//-----------------------------------------------------------------------------
	
	@Override
	public int getBoardId() {
		return boardId;
	}
	
	//-----------------------------------------------------------------------------
	
	@Override
	protected void onRelease() {
		super.onRelease();
		
	}//onRelease

	/**
	 * Lets the board id be assigned after construction, which wrappers built without one need in
	 * order to report anything but -1.
	 */
	public void setBoardId(int id) {
		boardId = id;		
	}

	
	//-----------------------------------------------------------------------------
	
	// Fallback results used when the remote side is unavailable
	static final class DeadChannel
	{
		//-----------------------------------------------------------------------------
		DeadChannel() {}
	
		//-----------------------------------------------------------------------------
		
		public int playTone(int freq1, int freg2, int dcb1, int dcb2, int duration) {return -1;};
		
		/**
		 * Every fallback method ignores its arguments and returns a constant failure value, -1 or
		 * false.
		 */
		public int playTone(int freq1, int freq2, int dcb1, int dcb2, int duration, boolean syncFlag) {return -1;};
		
		public int startPlayingTone(final List<Tone> tones, final boolean aPlayToInternalSide, final long duration) { return -1; }
		
		public int stopPlayingTone() { return -1; }

		public boolean getDigitsAsync(int maxDigits, int maxSilence, int maxTime, char charTerm, boolean isClearDigits) {return false;};
	}//DeadChannel
	
	/**
	 * Unlike the static instance in the RTP wrapper, each voice wrapper creates its own
	 * DeadChannel, though it holds no state.
	 */
	final DeadChannel dc = new DeadChannel();
}//VoiceChannelClientWrapper
