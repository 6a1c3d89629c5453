/*
 * Keeps one conference channel per board and hands out its own conference ids, each mapping to a
 * board plus that board's hardware conference id. Channels come and go through
 * addConferenceChannel and removeConferenceChannel, which also register them with
 * ChannelRegistrar. createConference picks the channel by board, asks it for a hardware conference
 * and records the pair under a fresh id in a static table shared by all instances. Every later
 * call by id resolves the id through getConfInfo and forwards it to that channel with the hardware
 * id. Both maps are ConcurrentHashMaps.
 */
package com.syratec.telecom;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.telecom.interfaces.ConferenceChannelProvider;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(
        name = ConferenceService.SERVICE_NAME,
        roles = "telephony"
)

@MBean(objectName = ConferenceService.OBJECT_NAME,
        description = "Conference Service."
)
public class ConferenceService implements ConferenceChannelProvider {

    private static final String RCSID = "$Id$";

    public static final String SERVICE_NAME = "Conference";
    public static final String OBJECT_NAME = "five9.telecom:service=" + SERVICE_NAME;
    
    /**
     * Static, so ids are unique across all instances, matching the static activeChannels table.
     */
    private static final AtomicInteger confCounter = new AtomicInteger(0);
   
    @Inject
    private Logger log;


    /**
     * Keyed by board id, so it holds at most one conference channel per board; every id-based
     * operation reads it to find the channel.
     */
    final Map<Integer, ConferenceChannel> conferenceChannels = new ConcurrentHashMap<>();

    /**
     * Pairs a board id (first) with the hardware conference id that board returned (second), and
     * each getter gives -1 when its half is null. As an inner class, it resolves its channel from
     * this service's map at call time.
     */
    private class HwConfInfo extends Pair<Integer, Integer> {

        private static final long serialVersionUID = 1L; 
        
        public HwConfInfo(int boardId, int hwConfId) {
            super(boardId, hwConfId);
        }

        public int getBoardId() {
            return (first == null ? -1 : first);
        }

        public int getHwConfId() {
            return (second == null ? -1 : second);
        }

        public ConferenceChannel getConfChannel() {
            return (first == null ? null : conferenceChannels.get(first));
        }

        @Override
        public String toString() {
            return "boardId=" + getBoardId() + " hwId=" + getHwConfId();
        }
    }

    /**
     * A failure in initService is logged rather than thrown, so a start-up error does not stop the
     * service from being created.
     */
    @PostConstruct
    private void initializeService() {
        try {
            initService();
        } catch (Exception ex) {
            log.error("Error starting ConferenceService: ", ex);
        }
    }

    private void initService() throws Exception {

    }

    @PreDestroy
    protected void destroyService() {

    }

    /**
     * Registration with ChannelRegistrar is tried first, and a TelecomException there is only
     * logged; the channel is still stored. A second channel for the same board replaces the first,
     * and the error is logged with a stack trace from the new Exception.
     */
    public void addConferenceChannel(ConferenceChannel chan) {
        try {
            ChannelRegistrar.addConferenceService(this, chan.getRegisterGroup(), chan);
        } catch (TelecomException ex) {
            log.error("Exception on add registration of conference service ", ex);
        }
        if (conferenceChannels.put(chan.getBoardId(), chan) != null) {
            log.error("Already exists", new Exception());
        }
    }

    /**
     * Works in the reverse order of addConferenceChannel: the map entry goes first, then the
     * registrar entry. A failure in either step is only logged.
     */
    public void removeConferenceChannel(ConferenceChannel chan) {
        if (conferenceChannels.remove(chan.getBoardId()) == null) {
            log.warn("Could not find conference channel " + chan.toString() + " registered");
        }
        try {
            ChannelRegistrar.removeConferenceService(this, chan.getRegisterGroup(), chan);
        } catch (TelecomException ex) {
            log.error("Exception on remove registration of conference service ", ex);
        }
    }

    /**
     * Sums what each channel reports when its own peak is reset, and gives 0 when there are no
     * channels.
     */
    @Override
    public int resetMaxResourceUsed() {
        int resources = 0;
        for (ConferenceChannel chan : conferenceChannels.values()) {
            resources += chan.resetMaxResourceUsed();
        }
        return resources;
    }

    @Override
    public Collection<ConferenceChannel> getConferenceChannels() {
        // Need copy so caller cannot modify list.
        return new ArrayList<ConferenceChannel>(conferenceChannels.values());
    }

    /**
     * Returns a read-only view backed by the map, so it follows later additions and removals,
     * unlike the snapshot from getConferenceChannels.
     */
    @Override
    public Collection<ConferenceChannel> getConferenceChannelsInUse() {
        return Collections.unmodifiableCollection(conferenceChannels.values());
    }

    /**
     * Management operation that prints each channel's toString on its own line, then a separator
     * line and the count of channels printed.
     */
    @MBeanOperation(
            description = "Show conference channels",
            impactType = MBeanOperation.ImpactType.INFO
    )
    public String showConferenceChannels() {
        StringBuffer sb = new StringBuffer();
        int totalChannels = 0;
        for (ConferenceChannel channel : conferenceChannels.values()) {
            sb.append(channel);
            sb.append("\n");
            totalChannels++;
        }
        sb.append("===============================================================\n");
        sb.append("Total conference channels : " + totalChannels + " \n");
        return sb.toString();
    }

    /**
     * Maps each conference id to its board and hardware id for every conference created and not
     * yet deleted. It is static and shared by all instances.
     */
    private static final Map<Integer, HwConfInfo> activeChannels = new ConcurrentHashMap<>();

    /**
     * Takes the next counter value; if it has wrapped below zero, both the counter and the id
     * restart at 0. Ids still present in activeChannels are then stepped over. Example: counter at
     * 5 with ids 6 and 7 active tries 6, then 7, both taken, and returns 8.
     */
    private static Integer generateId() {
        int confID = confCounter.incrementAndGet();
        if ( confID < 0 ) {
            confID = 0;
            confCounter.set(0);
        }
        // skip ids that are still in use
        for ( ; activeChannels.containsKey(confID); confID = confCounter.incrementAndGet() ) {
        }
        return confID;
    }

    @Override
    public int createConference(int boardId, Channel channel, ConferenceChannel.ConfereeRole role, String callID, boolean generateSignal) {
        // The id is taken before the board is checked, so a failed create still uses up a counter
        // value.
        Integer confID = generateId(); 

        log.debug("createConference: boardId=" + boardId + " channel=" + channel + " role=" + role );

        ConferenceChannel confChannel = conferenceChannels.get(boardId);
        if (confChannel == null) {
            log.error("No conf channel for board=" + boardId);
            return -1;
        }

        // A negative hardware result goes back to the caller as is, and nothing is stored in
        // activeChannels.
        int hw = confChannel.createConference(channel, role, callID, generateSignal);
        if (hw < 0) {
            return hw;
        }
        activeChannels.put(confID, new HwConfInfo(boardId, hw));    // Add to active list
        return confID;
    }

    /**
     * Returns null, logging a stack trace, when the id is unknown or its board no longer has a
     * channel. Otherwise it returns a copy whose getConfChannel gives the channel found here, so
     * callers keep using that channel even if the map changes afterwards.
     */
    private HwConfInfo getConfInfo(int confId) {
        HwConfInfo info = activeChannels.get(confId);
        if (info == null) {
            log.error("Could not get hwConfID confId=" + confId, new Exception());
            return null;
        }
        final ConferenceChannel confChannel = conferenceChannels.get(info.getBoardId());
        if (confChannel == null) {
            log.error("Could not get hwConfID confId=" + confId + " boardId=" + info.getBoardId()
                    + " hwId=" + info.getHwConfId(), new Exception());
            return null;
        }
        return new HwConfInfo(info.getBoardId(), info.getHwConfId()) {
            private static final long serialVersionUID = 1L; 
            public ConferenceChannel getConfChannel() {
                return confChannel;
            }
        };
    }

    @Override
    public int deleteConference(int confID) {
        HwConfInfo info = getConfInfo(confID);
        // The entry is removed before the null check, so an id whose board channel is gone is
        // still dropped from the table, and the call returns -1.
        activeChannels.remove(confID);      // Delete from active list
        if (info == null) {
            return -1;
        }
        int rv = info.getConfChannel().deleteConference(info.getHwConfId());
        log.info("deleteConference: confId=" + confID + " hw conference has been deleted with result " + rv + " " + info);
        return rv;
    }
    
    @Override
    public void deleteConferences() {
        Set<Integer> activeConfIDS = null;        
        // Copying the keys gives a fixed set to walk while deleteConference removes entries from
        // the live map.
        activeConfIDS = new HashSet<>(activeChannels.keySet());
        for(Integer confID: activeConfIDS ) {
            deleteConference(confID);             
        }
    }

    /**
     * Returns -1 for an unknown id; otherwise it returns the channel's own result for adding the
     * participant.
     */
    @Override
    public int addToConference(int confID, Channel channel, ConferenceChannel.ConfereeRole role) {
        HwConfInfo info = getConfInfo(confID);
        if (info == null) {
            return -1;
        }
        int rv = info.getConfChannel().addToConference(info.getHwConfId(), channel, role);
        log.info("addToConference: confId=" + confID + " new participant has been added with result " + rv + info);
        return rv;
    }

    /**
     * Uses the same lookup as addToConference and returns -1 for an unknown id.
     */
    @Override
    public int removeFromConference(int confID, Channel channel) {
        HwConfInfo info = getConfInfo(confID);
        if (info == null) {
            return -1;
        }
        int rv = info.getConfChannel().removeFromConference(info.getHwConfId(), channel);
        log.info("removeFromConference: confId=" + confID + " channel=" + channel 
                + " participant has been removed with result " + rv + info);
        return rv;
    }
    
    /**
     * Here null, not -1, signals an unknown id.
     */
    @Override
    public ConferenceChannel.ConfereeRole getParticipantRole(int confID, Channel channel) {
        HwConfInfo info = getConfInfo(confID);
        if (info == null) {
            return null;
        }
        return info.getConfChannel().getParticipantRole(channel);
    }

    /**
     * The board id comes from the resolved channel, not from the stored pair.
     */
    @Override
    public int getBoardId(int conferenceId) {
        HwConfInfo info = getConfInfo(conferenceId);
        if (info == null) {
            return -1;
        }
        return info.getConfChannel().getBoardId();
    }

    /**
     * Conference ids are ints, so the long id is narrowed before lookup. An unknown id raises
     * ConferenceChannelNotFoundException instead of returning a code.
     */
    @Override
    public long getConfChannelRegId(long conferenceId) throws ConferenceChannelNotFoundException {
        HwConfInfo info = getConfInfo((int)conferenceId);
        if (info == null) {
            throw new ConferenceChannelNotFoundException("");
        }
        return info.getConfChannel().getRegisterId();
    }


}
