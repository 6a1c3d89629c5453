/*
 * Serves conference operations to remote callers and routes them to one shared ConferenceService.
 * That service is set by the first addService call and cleared when its last conference channel is
 * removed. Conference channels are kept by registration id, each with a shutdown listener stub
 * that reports to the ListenerInvoker. Participant channels are looked up by id in the shared
 * TsChannelRegistry and passed to the service with conference and board numbers. The
 * registeredChannels map doubles as the lock that guards the service field in add, remove and
 * getConfChannelRegId.
 */
package com.syratec.telecom.registration.ts;

import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.ConferenceChannelNotFoundException;
import com.syratec.telecom.interfaces.ConferenceChannelInfo;
import com.syratec.telecom.interfaces.ConferenceService;
import com.syratec.telecom.registration.interfaces.ListenerInvoker;
import com.syratec.telecom.registration.interfaces.channels.ConfServiceController;
import com.syratec.telecom.registration.interfaces.channels.TsChannelRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.jboss.remoting.transporter.TransporterServer;

public class TsConfSrvController implements ConfServiceController {
	private static final Logger log = Logger.getLogger(TsConfSrvController.class);
    private final TransporterServer server;
    
    private final TsChannelRegistry registry;
	private final ListenerInvoker notifier;
	
    public TsConfSrvController(String locator, TsChannelRegistry registry, ListenerInvoker notifier) throws Exception{
        // Publishes this object at the locator through a JBoss Remoting transporter server; stop()
        // closes it.
        server = TransporterServer.createTransporterServer(locator, this);
        this.registry = registry;
        this.notifier = notifier;
    }
    
    public void stop(){
        server.stop();
    }
    
    @Override
    public int resetMaxResourceUsed(Long id) {
        ConferenceService srv = getRegisteredService(id);
        return srv.resetMaxResourceUsed();
    }
    
    @Override
    public Collection<ConferenceChannelInfo> getConferenceChannels(Long id) {
        ConferenceService srv = getRegisteredService(id);
        return convertToInfo(srv.getConferenceChannels());
    }

    @Override
    public Collection<ConferenceChannelInfo> getConferenceChannelsInUse(Long id) {
        ConferenceService srv = getRegisteredService(id);
        return convertToInfo(srv.getConferenceChannelsInUse());
    }

    // The id is ignored: a single service serves all conference channels.
    public ConferenceService getRegisteredService(Long id){
    	// This is null between the last removeService and the next addService; deleteConference
    	// and removeFromConference turn that case into -2.
    	return registeredService;
    }
    
    /**
     * Registers a conference channel under id and attaches its shutdown stub. It returns false
     * only for a null service or channel; re-adding the same id replaces both the mapping and the
     * stub.
     */
    public boolean addService(Long id, final ConferenceService srv, ConferenceChannel channel){
        if (srv == null || channel == null) return false;
        
        synchronized(registeredChannels){
            // The first non-null service becomes the shared one for all later conference calls.
            if (registeredService == null){
                registeredService = srv;
            } else if (registeredService == srv ){
                if (registeredChannels.get(id) == channel){
                    log.debug("adding registered conf channel " + channel + " regId=" + id);
                } else {
                    log.debug("adding conf channel " + channel + " regId=" + id);
                }
            }
            // The channel must be in the map before addChannelListener, whose lookup throws for
            // unknown ids.
            registeredChannels.put(id, channel);
            addChannelListener(id);
        }
        return true;
    }
    
    /**
     * Example: with ids 5 and 6 registered, removing 5 returns the service, and removing 6 then
     * clears it and returns null. A channel that is not the instance mapped under id changes
     * nothing and also yields null.
     */
    public ConferenceService removeService(Long id, ConferenceChannel channel){
        if (channel == null) return null;
        synchronized(registeredChannels){
            if (registeredChannels.get(id) == channel){
                // The listener is detached before the entry is removed, because
                // removeChannelListener looks the channel up and throws once it is gone.
                removeChannelListener(id);
                registeredChannels.remove(id);
                if (!registeredChannels.isEmpty()){
                    return registeredService;
                } else {
                    registeredService = null;
                    log.info("ConferenceService was unregistrated");
                }
            }
        }
        return null;
    }
    
    /**
     * Copies each channel's name and resource counts into a new list, so callers receive plain
     * values rather than channel objects.
     */
    private List<ConferenceChannelInfo> convertToInfo(Collection<ConferenceChannel> channels){
        List<ConferenceChannelInfo> result = new ArrayList<ConferenceChannelInfo>();
        for(ConferenceChannel chan : channels){
            result.add(new ConferenceChannelInfo(chan.getChannelName(), chan.getAvailableResourceCount(), chan.getResourceCount(), chan.getMaxResourceUsed()));
        }
        return result;
    }

	/**
	 * Written only under the registeredChannels lock in add and remove; getRegisteredService reads
	 * it without the lock.
	 */
	private ConferenceService registeredService = null;
	private final Map<Long, ConferenceChannel> registeredChannels = new ConcurrentHashMap<Long, ConferenceChannel>();

	@Override
	public int addToConference(long srvId, int conferenceId, long chId,
			ConferenceChannel.ConfereeRole role) {
        if (log.isDebugEnabled()){
        	log.debug(String.format("addToConference %d %d", srvId, chId));
        }
		ConferenceService srv = getRegisteredService(srvId);
		Channel channel = registry.findChannel(chId);
		
		return srv.addToConference(conferenceId, channel,
				role);
	}

	@Override
	public int createConference(long srvId, int boardId, long chId,
			ConferenceChannel.ConfereeRole role, String callid, boolean generateSignal) {
        if (log.isDebugEnabled()){
        	log.debug(String.format("createConference %d %d", srvId, chId));
        }
		ConferenceService srv = getRegisteredService(srvId);
		Channel channel = registry.findChannel(chId);
		return srv.createConference(boardId, channel, role,
				callid, generateSignal);
	}

	@Override
	public int deleteConference(long srvId, int conferenceId) {
        if (log.isDebugEnabled()){
        	log.debug(String.format("deleteConference %d %d", srvId, conferenceId));
        }
		ConferenceService srv = getRegisteredService(srvId);
		if (srv == null){
		     log.debug("ConferenceService detached");
		     // Returning -2 tells the caller the service is detached, instead of calling a null
		     // service.
		     return -2; 
		}
		return srv.deleteConference(conferenceId);
	}

	@Override
	public ConferenceChannel.ConfereeRole getParticipantRole(long srvId,
			int conferenceId, long chId) {
        if (log.isDebugEnabled()){
        	log.debug(String.format("getParticipantRole %d %d %d", srvId, conferenceId,  chId));
        }
		ConferenceService srv = getRegisteredService(srvId);
		Channel channel = registry.findChannel(chId);
		return srv.getParticipantRole(conferenceId,
				channel);
	}

	@Override
	public int removeFromConference(long srvId,
			int conferenceId, long chId) {
        if (log.isDebugEnabled()){
        	log.debug(String.format("removeFromConference %d %d %d", srvId, conferenceId, chId));
        }
		ConferenceService srv = getRegisteredService(srvId);
		Channel channel = registry.findChannel(chId);
		// Gives the same -2 result as deleteConference when no service is attached.
		if (srv == null){
		     log.debug("ConferenceService detached");
		     return -2; 
		}
		return srv.removeFromConference(conferenceId, channel);
	}

	@Override
	public int getBoardId(long srvId, int conferenceId) {
		ConferenceService srv = getRegisteredService(srvId);
		return srv.getBoardId(conferenceId);
	}
	
    @Override
    public void addChannelListener(final long regId) {
        log.debug("addChannelListener(self=" + regId + ")");
        // Throws IllegalArgumentException for an id with no registered conference channel, before
        // any stub is touched.
        final ConferenceChannel channel = getRegisteredChannel(regId);

        // The previous stub is detached first, so each id reports a shutdown once.
        final ChannelListener cur = confChannelListenersStubs.remove(regId);
        if (cur != null){
            log.warn("channel listener is already set for id "  + regId);
            channel.removeChannelListener(cur);
        }
        
        final ConfChannelListenerStub stub = new ConfChannelListenerStub(regId);
        // The new stub is attached only when no other thread stored one since the remove above.
        if (confChannelListenersStubs.put(regId, stub) == null){
            channel.addChannelListener(stub);
        }
    }
	
    @Override
    public void removeChannelListener(long regId) {
        log.debug("removeChannelListener(regId=" + regId);
        
        final ConferenceChannel channel = getRegisteredChannel(regId);
        
        final ChannelListener mon = confChannelListenersStubs.remove(regId);
        
        if (mon != null){
            channel.removeChannelListener(mon);
        }
    }

    /**
     * Supplies the registration id that the channel callback lacks, then passes the shutdown to
     * the notifier.
     */
    private class ConfChannelListenerStub implements ChannelListener{
        private final Long channelRegId;

        public ConfChannelListenerStub(Long channelRegId) {
            super();
            this.channelRegId = channelRegId;
        }

        @Override
        public void onChannelShutdown(ChannelShutdownState shutdownState) {
            notifier.onChannelShutdown(channelRegId, shutdownState);
        }
    }

    /**
     * Throws for unknown ids instead of returning null, so the listener methods fail at once.
     */
    private ConferenceChannel getRegisteredChannel(Long id) {
        final ConferenceChannel chan =  registeredChannels.get(id);
        if (chan != null){
            return chan;
        } else {
            throw new IllegalArgumentException("No channel with id" + id);
        }
    }

    /**
     * Maps registration id to its attached stub, kept so the same instance can be detached later.
     */
    private Map<Long, ConfChannelListenerStub> confChannelListenersStubs = new ConcurrentHashMap<Long, TsConfSrvController.ConfChannelListenerStub>();

    @Override
    public long getConfChannelRegId(long conferenceId) {
        // Stays -1 when the service reports no conference channel for conferenceId; that exception
        // is logged, not thrown.
        long regId = -1;
        synchronized(registeredChannels){
            try{
    	        // Queried under the same lock that add and remove use to set or clear the service.
    	        regId = registeredService.getConfChannelRegId(conferenceId); 
	        } catch (ConferenceChannelNotFoundException cnf){
	            log.error("No conference channel for conferenceId " + conferenceId, cnf);
	        }
        }
	    return regId;
    }
}
