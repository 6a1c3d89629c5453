/*
 * Maps controller calls keyed by registration id onto Channel objects. Each call finds its own
 * channel through the subclass's getRegisteredChannel and any peer channel through the shared
 * TsChannelRegistry, then delegates and returns the channel's result. Two concurrent maps hold
 * per-id state: a call id used only in debug descriptions, and the shutdown listener stub attached
 * to each channel. Asynchronous results and completions go back through the ListenerInvoker by
 * request id, and send failures are logged rather than thrown. Subclasses supply the logger and
 * the id-to-channel lookup.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.discovery.HostDiscoveryListener;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;
import com.syratec.telecom.registration.interfaces.channels.CommonChannelsController;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.logging.Logger;

/**
 * Base TS interface implementation for all channel controllers
 */
public abstract class TsChannelCtrlImpl implements
	CommonChannelsController, HostDiscoveryListener {

    /**
     * This is initialized while the base constructor runs, before subclass fields are set, so
     * getLogger implementations return a static logger.
     */
    protected final Logger log = getLogger();
    protected abstract Logger getLogger();

    protected static final String SRV_PARAMS = "";

    @Override
    public void notifyHostDown(String hostname, long type) {
	log.info("core host " + hostname + " is down");
    }

    @Override
    public void notifyHostUp(String hostname, long type) {
    }

    @Override
    public int breakBridge(Long id, Long breakFromId,
	    boolean duplexFlag) {
	if (log.isDebugEnabled()) {
	    String msg = String.format(
		    "breakBridge(self=%s, from = %d, duplex = %b)",
		    getDesc(id), breakFromId, duplexFlag);
	    log.debug(msg);
	}

	// The own channel comes from this controller's registrations and the peer from the shared
	// registry. Neither lookup is null-checked here, unlike in allocateResources.
	Channel channel = getRegisteredChannel(id);

	Channel breakFrom = registry.findChannel(breakFromId);
	return channel.breakBridge(breakFrom, duplexFlag);
    }

    @Override
    public int breakBridge(Long id, Long breakFromId) {
	if (log.isDebugEnabled()) {
	    String msg = String.format("breakBridge(self=%s, from = %d)",
		    getDesc(id), breakFromId);
	    log.debug(msg);
	}

	Channel channel = getRegisteredChannel(id);

	Channel breakFrom = registry.findChannel(breakFromId);
	return channel.breakBridge(breakFrom);
    }

    @Override
    public int bridge(Long id, Long bridgeToId,
	    boolean duplexFlag) {
	if (log.isDebugEnabled()) {
	    String msg = String.format("bridge(self=%s, to = %d, duplex = %b)",
		    getDesc(id), bridgeToId, duplexFlag);
	    log.debug(msg);
	}

	Channel channel = getRegisteredChannel(id);

	Channel bridgeTo = registry.findChannel(bridgeToId);
	return channel.bridge(bridgeTo, duplexFlag);

    }

    @Override
    public int bridge(Long id, Long bridgeToId) {
	if (log.isDebugEnabled()) {
	    String msg = String.format("bridge(self=%s, to = %d)", getDesc(id),
		    bridgeToId);
	    log.debug(msg);
	}

	Channel channel = getRegisteredChannel(id);

	Channel bridgeTo = registry.findChannel(bridgeToId);
	return channel.bridge(bridgeTo);
    }

    @Override
    public String getChannelName(Long id) {
	Channel channel = getRegisteredChannel(id);
	// An unknown id yields the literal "NULL" instead of an exception.
	return channel == null ? "NULL" : channel.getChannelName();
    }

    @Override
    public boolean isColocatedWith(Long id, Long chanId) {
	Channel channel = getRegisteredChannel(id);
	Channel paramChannel = registry.findChannel(chanId);
	return channel.isColocatedWith(paramChannel);
    }

    @Override
    public int reset(Long id) {
	if (log.isDebugEnabled()) {
	    String msg = String.format("reset(self=%s)", getDesc(id));
	    log.debug(msg);
	}

	Channel channel = getRegisteredChannel(id);
	// The call id is cleared only after the reset, so getDesc then shows cId=<null> for this
	// channel.
	int result = channel.reset();

	setCallId(id, null);
	return result;
    }

    @Override
    public void shutdown(Long id) {
	if (log.isDebugEnabled()) {
	    String msg = String.format("shutdown(self=%s)", getDesc(id));
	    log.debug(msg);
	}

	Channel channel = getRegisteredChannel(id);
	channel.shutdown();
    }
    
    @Override
    public int stop(Long id) {
        if (log.isDebugEnabled()) {
            String msg = String.format("stop(self=%s)", getDesc(id));
            log.debug(msg);
        }

        Channel channel = getRegisteredChannel(id);
        return channel.stop();
    }


    /**
     * Subclasses decide what an unknown id yields; allocateResources and releaseResources handle
     * null, while the other methods use the result directly.
     */
    protected abstract Channel getRegisteredChannel(Long id);

    public TsChannelCtrlImpl(TsChannelRegistry registry,
	    ListenerInvoker notifier) {
	this.registry = registry;
	this.notifier = notifier;
    }

    protected TsChannelRegistry getRegistry() {
	return registry;
    }

    protected ListenerInvoker getNotifier() {
	return notifier;
    }

    /**
     * Used only in log messages; an id that was never given a call id shows cId=null.
     */
    protected String getDesc(Long id) {
	return "[rId=" + id + "; cId=" + callIds.get(id) + " ]";
    }

    protected void setCallId(Long id, String callId) {

	// ConcurrentHashMap rejects null values, so a null call id is stored as the marker "<null>".
	String newId = "<null>";
	if (callId != null)
	    newId = callId;
	
	callIds.put(id, newId);
	if (log.isDebugEnabled()) {
	    log.debug(String.format("Channel %d is now assigned to the call %s",
		    id, newId));
	}
    }

    /**
     * A null rqId means no completion is sent, only the debug line. Any exception from the
     * notifier goes to processAsynRspException instead of propagating into the channel callback.
     */
    protected void finishAsyncOp(Long rqId) {
	if (log.isDebugEnabled()) {
	    log.debug(String.format("Finishing operation: %d", rqId));
	}
	try {
	    if (rqId != null) {
		getNotifier().finishOperation(rqId);
	    }
	} catch (Exception e) {
	    processAsynRspException(e, rqId);
	}
    }

    @Override
    public void allocateResources(long channelId, ChannelMode mode) {
	log.debug("allocateResources " + channelId + " - " + mode);

	// Unknown ids are logged and ignored instead of failing.
	final Channel channel = getRegisteredChannel(channelId);
	if (channel == null){
	    log.warn("No channel {}" + channelId);
	    return;
	}
	
	channel.allocateResources(mode);
    }

    @Override
    public void releaseResources(long channelId) {
	log.debug("releaseResources " + channelId);

	final Channel channel = getRegisteredChannel(channelId);
	
	if (channel == null){
	    log.warn("No channel {}" + channelId);
	    return;
	}
	channel.releaseResources();
	
    }

    @Override
    public void addChannelListener(final long regId) {
	log.debug("addChannelListener(self=" + getDesc(regId));
	final Channel channel = getRegisteredChannel(regId);

	// Re-adding replaces the stub: the old one is detached first, so a channel never notifies
	// twice for one id.
	final ChannelListener cur = channelListenersStubs
		.remove(regId);
	if (cur != null) {
	    log.warn("channel listener is already set for id " + regId);
	    channel.removeChannelListener(cur);
	}

	final ChannelListenerStub stub = new ChannelListenerStub(regId);
	// put returns the previous entry, so the stub is attached only if no other thread stored one
	// between the remove and the put.
	if (channelListenersStubs.put(regId, stub) == null) {
	    channel.addChannelListener(stub);
	}
    }

    @Override
    public void removeChannelListener(long regId) {
	log.debug("removeChannelListener(regId=" + regId);

	final Channel channel = getRegisteredChannel(regId);

	// Removing an id that has no stub does nothing.
	final ChannelListener mon = channelListenersStubs.remove(regId);

	if (mon != null) {
	    channel.removeChannelListener(mon);
	}
    }

    /**
     * Forwards a channel's shutdown to the notifier together with the registration id it was
     * created for, because the listener callback itself carries no id.
     */
    private class ChannelListenerStub implements ChannelListener {
	private final Long channelRegId;

	public ChannelListenerStub(Long channelRegId) {
	    super();
	    this.channelRegId = channelRegId;
	}

	@Override
	public void onChannelShutdown(ChannelShutdownState shutdownState) {
	    ListenerInvoker notifier = getNotifier();
	    notifier.onChannelShutdown(channelRegId, shutdownState);
	}
    }

    /**
     * The params reach the notifier as one varargs array; for example, analyzeAsync passes {type,
     * result, callid}. A null rqId skips sending, and failures are logged through
     * processAsynRspException.
     */
    protected void sendAsynRsp(Long rqId, Object... params) {
	if (log.isDebugEnabled()) {
	    log.debug(String.format("Sending rsp: %d", rqId));
	}
	try {
	    if (rqId != null)
		getNotifier().sendOpResult(rqId, params);
	} catch (Exception e) {
	    processAsynRspException(e, rqId);
	}
    }

    /**
     * Shared failure hook for both asynchronous paths; by default it only logs.
     */
    protected void processAsynRspException(Throwable t, Long rqId) {
	log.error(String.format("Can't send response on request %d", rqId), t);
    }

    /**
     * Maps registration id to call id; entries are written by setCallId and never removed here.
     */
    private Map<Long, String> callIds = new ConcurrentHashMap<Long, String>();

    private final TsChannelRegistry registry;
    private final ListenerInvoker notifier;
    /**
     * Maps registration id to the stub attached to that channel, kept so the exact instance can
     * later be detached.
     */
    private Map<Long, ChannelListenerStub> channelListenersStubs = new ConcurrentHashMap<Long, ChannelListenerStub>();

}
