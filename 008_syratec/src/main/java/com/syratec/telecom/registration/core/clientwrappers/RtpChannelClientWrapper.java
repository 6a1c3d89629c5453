/*
 * Exposes an RTP media channel to local callers and forwards each operation to a remote
 * RtpChannelsController, keyed by this wrapper's registration id. Most synchronous operations
 * follow one shape. They log first. If the channel is already dead or
 * filterInvocation(ACTIVE_STRATEGY) rejects the call, they answer from the shared DeadChannel
 * fallback. Otherwise they call the remote, and on CannotConnectException they log, call suicide()
 * and return the same fallback. Asynchronous operations instead pass an AsyncRspHandler and an
 * AsyncInvocation to proceedAsyncRemoteCall; the handler later unpacks the remote's Object[]
 * result into listener callbacks.
 */
package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.interfaces.RtpOperationListener;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.telecom.registration.core.ChannelsStorage;
import com.syratec.telecom.registration.core.ListenersController;
import com.syratec.telecom.registration.core.VirtualChannelAllocator;
import com.syratec.telecom.registration.interfaces.channels.RtpChannelsController;
import com.syratec.telecom.sdp.Sdp;

import java.net.InetSocketAddress;

import org.jboss.logging.Logger;
import org.jboss.remoting.CannotConnectException;

public abstract class RtpChannelClientWrapper extends IvrChannelClientWrapper implements RtpChannel {
	
	private static final Logger log_s = Logger.getLogger(RtpChannelClientWrapper.class);

	@Override
	protected Logger getLogger() {
		return log_s;
	}
	
	private static final String RCSID = "$Id$";
	
	private final RtpChannelsController remote;
	/**
	 * Capability value supplied at construction; it is stored as given and only read back by
	 * getCapabilities.
	 */
	private final int caps;
	
	//-----------------------------------------------------------------------------
	
	public RtpChannelClientWrapper(RtpChannelsController aRemote, ChannelsStorage aRegistry,
									VirtualChannelAllocator aAllocator, ListenersController aListCtrl,
									long id, int boardId, int capbs)
	{
		super(aRemote, aRegistry, aAllocator, aListCtrl, id, boardId);
		// The same object also goes to the superclass, but this field keeps its
		// RtpChannelsController type so the RTP-specific remote calls below can be made.
		remote = aRemote;
		caps = capbs;
	}//ctor
	
	//-----------------------------------------------------------------------------
	
	public int getCapabilities() {
		return caps;
	}//getCaps
	
	//-----------------------------------------------------------------------------
	
	@Override
	public int accept(Sdp offer) {
		if(log.isDebugEnabled()) log.debug("accept( new-offer ) on=" + getWrapDesc());
		
		// A dead or filtered channel never reaches the remote: dc.accept returns -1, the same
		// result a caller gets after a connection failure.
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)) return dc.accept(offer);
		
		try
		{
			return remote.accept(getRegId(), offer);
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return dc.accept(offer);
		}
	}//accept
	
	//-----------------------------------------------------------------------------
	
	@Override
	public InetSocketAddress getRemoteAddress() {
		if(log.isDebugEnabled()) log.debug("getRemoteAddress on=" + getWrapDesc());
		
		// Only filterInvocation is consulted here, not hasDiedLogged. A dead wrapper still calls
		// the remote and gets null only if that call cannot connect.
		if(filterInvocation(ACTIVE_STRATEGY)) return dc.getRemoteAddress(); 
		
		try
		{
			return remote.getRemoteAddress(getRegId());
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return dc.getRemoteAddress();
		}
	}//getRemoteAddress

	//-----------------------------------------------------------------------------
	
	@Override
	public InetSocketAddress getLocalAddress() {
		// The filter check runs before the debug log, so filtered calls produce no log line; the
		// fallback address is null.
		if(filterInvocation(ACTIVE_STRATEGY)) return dc.getLocalAddress(); 
		
		if(log.isDebugEnabled()) log.debug("getLocalAddress on=" + getWrapDesc());
		
		try
		{
			return remote.getLocalAddress(getRegId());
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return dc.getLocalAddress();
		}
	}//getLocalAddress

	//-----------------------------------------------------------------------------
	
	private AsyncRspHandler createAcceptHandler(final RtpOperationListener aRtpListener) {
		// The handler reads the remote result by position: index 0 is the Integer result, 1 the
		// ResultCause, 2 the call id string. A different layout would fail with
		// ClassCastException.
		return new AsyncRspChanHandler(aRtpListener) {
			
			@Override
			public void process(Object[] result) {
				aRtpListener.onAcceptResult( (Integer) result[0], (ResultCause) result[1], (String) result[2]);				
			}
		};
	}//createAcceptHandler
	
	//-----------------------------------------------------------------------------
	
	// result[0] selects the statistics kind: 0 avg local, 1 avg remote, 2 real-time local, 3 real-time remote
	private AsyncRspHandler createRtpQualityHandler(
			final RtpQualityStatsListener aRtpListener) {
		return new AsyncRspChanHandler(aRtpListener) {
			@Override
			public void process(Object[] result) {
				// The four Double values at result[1] to result[4] are passed through unchanged.
				// An opid outside 0 to 3 matches no case, so that result reaches no callback.
				int opid = ((Integer)result[0]).intValue();
				switch(opid){
					case 0:
						aRtpListener.onAvgLocalQualityStatistics(
								(Double)result[1], (Double)result[2],
								(Double)result[3], (Double)result[4]
								);
						break;
					case 1:
						aRtpListener.onAvgRemoteQualityStatistics((Double)result[1],
								(Double)result[2], (Double)result[3], (Double)result[4]
								);
						break;
					case 2:
						aRtpListener.onRTLocalQualityStatistics(
								(Double)result[1], (Double)result[2],
								(Double)result[3], (Double)result[4]
								);
						break;
					case 3:
						aRtpListener.onRTRemoteQualityStatistics((Double)result[1],
								(Double)result[2], (Double)result[3], (Double)result[4]
								);
						break;
				}
				
			}
		};
	}

	//-----------------------------------------------------------------------------
	
	@Override
	public void accept(final RtpOperationListener aRtpListener, final Sdp offer, final String callid) {
		// When the remote cannot be used, the listener still gets a complete exchange: result -1
		// with cause -5 and the original call id, then onTransmissionEnded. Both are run through
		// executeAsyncTask rather than inside this call.
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)){
			executeAsyncTask( new Runnable(){
				@Override
				public void run() {
					aRtpListener.onAcceptResult( new Integer(-1), new ResultCause(-5), callid );					
					aRtpListener.onTransmissionEnded();
				}
			});
			return;			
		}
		AsyncRspHandler handler =  createAcceptHandler(aRtpListener);				
		// The opId given to invoke comes from proceedAsyncRemoteCall and is sent with the request,
		// next to the handler registered here.
		proceedAsyncRemoteCall(
			handler,
			new AsyncInvocation() {			
				@Override
				public void invoke(final Long opId) {
					remote.acceptAsync(getRegId(), opId, offer, callid);
				}
			});
	}//accept

	
	//-----------------------------------------------------------------------------
	
	@Override
	public Sdp offer(final String callid, final Sdp remoteOffer) {
		if(log.isDebugEnabled()) log.debug("offer( callid) on=" + getWrapDesc());
		
		// The remote receives both the call id and remoteOffer, while the fallback ignores
		// remoteOffer and returns null.
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)) return dc.offer(callid); 
		
		try
		{
			return remote.offer(getRegId(), callid, remoteOffer);
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return dc.offer(callid);
		}
	}//offer
	
	//-----------------------------------------------------------------------------
	
	@Override
	public int relayDigits(String digits, int duration) {
		if(log.isDebugEnabled()) log.debug("relayDigits( digits, duration) on=" + getWrapDesc());
		
		// Digit relay yields -1 on a dead, filtered or unreachable channel.
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)) return dc.relayDigits(digits, duration);
		
		try
		{
			return remote.relayDigits(getRegId(), digits, duration);
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return dc.relayDigits(digits, duration);
		}
	}//relayDigits
	
	//-----------------------------------------------------------------------------
	
	@Override
	public void stopRtp() {
		if(log.isDebugEnabled()) log.debug("stopRtp() on=" + getWrapDesc());
		
		// stopRtp has no result, so a dead or filtered channel simply returns, and a connection
		// failure only logs and calls suicide.
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)) return;
		try
		{
			remote.stopRtp(getRegId());
			return;
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return;
		}
	}//stopRtp

	//-----------------------------------------------------------------------------
	
	@Override
	public void suicide() {
		// This override and notifyAboutDeath below only delegate to the superclass.
		super.suicide();
	}//suicide

	//-----------------------------------------------------------------------------
	
	@Override
	public void notifyAboutDeath() {
		super.notifyAboutDeath();
	}
	
	// Fallback results used when the remote side is unavailable
	private final static class DeadChannel
	{
		public int relayDigits(String digits, int duration) {return -1;};
		public int accept(Sdp offer) {return -1;};
		public Sdp offer(String callid) { return null;};
		public InetSocketAddress getRemoteAddress() { return null; };
		public InetSocketAddress getLocalAddress() { return null; };
	}//DeadChannel
	
	/**
	 * One static instance is shared by all RTP wrappers; DeadChannel holds no state and each of
	 * its methods returns a constant -1 or null.
	 */
	private final static DeadChannel dc = new DeadChannel();
	
	private void resetQualityListener() {
		try
		{
			// A null listener ends up in this synchronous reset. An UnsupportedOperationException
			// from a remote without quality-listener support is only logged at info.
			remote.resetQualityListener(getRegId());
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
		}
		catch(UnsupportedOperationException  e)
		{
			log.info("Quality listeners are not supported on this version");
		}
	}

	//-----------------------------------------------------------------------------
	private void setActiveQualityListener(RtpQualityStatsListener listener) {
		final AsyncRspHandler handler =  createRtpQualityHandler(listener);
		try
		{
			// Only UnsupportedOperationException is caught here. Unlike resetQualityListener, this
			// method has no CannotConnectException handler.
			proceedAsyncRemoteCall(
				handler,
				new AsyncInvocation() {			
					@Override
					public void invoke(final Long opId) {
						remote.setQualityListener(getRegId(), opId);
					}
				});
		}
		catch(UnsupportedOperationException  e)
		{
			log.info("Quality listeners are not supported on this version");
		}		
	}//setActiveQualityListener()
	//-----------------------------------------------------------------------------
	
	@Override
	public void setQualityListener(final RtpQualityStatsListener aRtpQualityListener)
	{
		
		// A dead channel answers asynchronously with -1.0 for all four average local and all four
		// average remote statistics, then onTransmissionEnded. The real-time callbacks are not
		// invoked.
		if(hasDiedLogged() ){
		this.executeAsyncTask( new Runnable(){				
			@Override
			public void run() {
				aRtpQualityListener.onAvgLocalQualityStatistics(-1.0, -1.0, -1.0, -1.0);
				aRtpQualityListener.onAvgRemoteQualityStatistics(-1.0, -1.0, -1.0, -1.0);
				aRtpQualityListener.onTransmissionEnded();
			}
		});
			return;
		}
		// Order matters here. The dead check comes first, so dead channels still notify the
		// listener; a filtered call returns with no callback at all. Only after both checks does a
		// null listener mean reset.
		if(filterInvocation(ACTIVE_STRATEGY)) return;
		if (aRtpQualityListener == null){
			resetQualityListener();
			return;
		}
		setActiveQualityListener(aRtpQualityListener);
	}//setQualityListener()

	//-----------------------------------------------------------------------------
	
	@Override
	public void setCodecProfile(CodecProfile codecProfile) {
		if(log.isDebugEnabled()) log.debug("setCodecProfile(..) on="+getWrapDesc());
		
		// As with stopRtp there is no result, so dead or filtered channels ignore the profile.
		if(hasDiedLogged() || filterInvocation(ACTIVE_STRATEGY)) return;
		
		try
		{
			remote.setCodecProfile(getRegId(), codecProfile);
			return;
		}
		catch(CannotConnectException e)
		{
			log.warn("Can't connect to TS", e);
			suicide();
			return;
		}
		
	}
}
