package com.syratec.telecom.asterisk;

import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelRegistrar;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.interfaces.ChannelMode;

import org.jboss.logging.Logger;

/**
 * This class implements the ConferenceChannel interface.
 * It is a place holder: the conference operations do nothing and return 0.
 * @see ConferenceChannel
 */
public class AsteriskConferenceChannel implements ConferenceChannel
{
    /**
     * Only one listener is kept; adding another replaces the previous one, and volatile makes the
     * latest assignment visible to the thread that calls shutdown.
     */
    private volatile ChannelListener listener;

    static final Logger log = Logger.getLogger(AsteriskConferenceChannel.class);
    final int boardId;
    final long chanId;

    /**
     * The channel id doubles as the registration id returned by getRegisterId.
     */
    public AsteriskConferenceChannel(long chanId, int boardId)
    {
        this.chanId = chanId;
        this.boardId = boardId;
    }

    public String getRegisterGroup()
    {
        return null;
    }
    public Long getRegisterId()
    {
        return chanId;
    }
    public void register(ChannelRegistrar cr, String regGroup)
    {
    }
    public void unregister(ChannelRegistrar cr)
    {
    }
    public void release(ChannelRegistrar cr)
    {
    }
    public void shutdown()
    {
        // The field is read once so a concurrent removal cannot clear it between the check and
        // the call; nothing is notified if no listener is set.
        ChannelListener l = listener;
        if (l != null)
        {
            l.onChannelShutdown(ChannelShutdownState.END);
        }
    }
    public String getChannelName()
    {
        return null;
    }
    public int bridge(Channel bridgeTo)
    {
        return 0;
    }
    public int bridge(Channel bridgeTo, boolean duplexFlag)
    {
        return 0;
    }
    public int breakBridge(Channel breakFrom)
    {
        return 0;
    }
    public int breakBridge(Channel breakFrom, boolean duplexFlag)
    {
        return 0;
    }
    public int reset()
    {
        return 0;
    }
    public int stop()
    {
        return 0;
    }
    public boolean isColocatedWith(Channel chan)
    {
        return false;
    }
    public void allocateResources(ChannelMode mode)
    {
    }
    public void releaseResources()
    {
    }
    public void addChannelListener(ChannelListener listener)
    {
        log.debug("Add conf channel listener");
        this.listener = listener;
    }
    /**
     * The argument is not compared with the current listener; any call clears whichever listener
     * is set.
     */
    public void removeChannelListener(ChannelListener listener)
    {
        log.debug("Rem conf channel listener");
        this.listener = null;
    }
    
    public int getBoardId()
    {
        return boardId;
    }

    /**
     * This creates a conference.
     * @param ch chan
     * @param role role
     * @param callid callid
     * @param generateSignal genSig
     * @return 0
     */
    public int createConference(Channel ch, ConfereeRole role, String callid, boolean generateSignal)
    {
        return 0;
    }

    /**
     * This deletes an existing conference.
     * @param conferenceId confId
     * @return 0
     */
    public int deleteConference(int conferenceId)
    {
        return 0;
    }

    /**
     * This attaches a channel to the conference.
     * @param conferenceId confId
     * @param channel chan
     * @param role role
     * @return 0
     */
    public int addToConference(int conferenceId, Channel channel, ConfereeRole role)
    {
        return 0;
    }

    /**
     * This manages channels in a conference.
     * @param conferenceId confId
     * @param channel chan
     * @param role role
     * @return 0
     */
    public int changeConfereeRole(int conferenceId, Channel channel, ConfereeRole role)
    {
        return 0;
    }
    
    /**
     * Get the role of a participant in the conference.
     * 
     * @param channel chan
     * @return null
     */
    public ConfereeRole getParticipantRole(Channel channel)
    {
        return null;
    }

    /**
     * This removes a channel from the conference.
     * @param conferenceId confId
     * @param channel chan
     * @return 0
     */
    public int removeFromConference(int conferenceId, Channel channel)
    {
        return 0;
    }

    /**
     * This returns the number of conferences available on the board.
     * @return 0
     */
    public int getAvailableResourceCount()
    {
        return 0;
    }

    /**
     * This returns the total number of conference resources on the board.
     * @return 0
     */
    public int getResourceCount()
    {
        return 0;
    }

    /**
     * This returns the max number of resources used at once.
     * @return 0
     */
    public int getMaxResourceUsed()
    {
        return 0;
    }

    /**
     * This resets the max usage number.
     * @return 0
     */
    public int resetMaxResourceUsed()
    {
        return 0;
    }
    
    public String toString()
    {
    	// No separator comes before "boardId=", so for chanId 7 and board 2 this prints
    	// "AsterConfChan + regId=7boardId=2".
    	return "AsterConfChan + regId=" + chanId + "boardId=" + boardId;
    }
}
