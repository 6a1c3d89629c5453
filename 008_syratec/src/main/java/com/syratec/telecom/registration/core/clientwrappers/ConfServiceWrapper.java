/*
 * Forwards conference operations to a remote ConfServiceController, always passing this wrapper's
 * registration id, and turns connection loss into a dead wrapper plus fixed fallback results (-1,
 * an empty collection or REGULAR_ROLE). It also keeps a map from a conference channel's
 * registration id to that channel's listener list. setConferenceChannel must create an entry
 * before addConferenceListener can attach anything to it. removeConferenceChannel drops the entry
 * and then tells every listener it held about an END shutdown on the shared async pool. The old
 * channel-based conference methods throw UnsupportedOperationException.
 */
package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.ConferenceChannelNotFoundException;
import com.syratec.telecom.interfaces.ConferenceServiceApp;
import com.syratec.telecom.registration.interfaces.channels.ConfServiceController;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.logging.Logger;
import org.jboss.remoting.CannotConnectException;

public class ConfServiceWrapper extends CoreWrapper implements ConferenceServiceApp {

    /**
     * CoreWrapper's log field calls this during construction, before this class's instance fields
     * exist, so it returns a static logger that is already set up by then.
     */
    protected Logger getLogger() { return log_s; }
    private static final Logger log_s = Logger.getLogger(ConfServiceWrapper.class);

    //------------------------------------------------------------------------------------------
    public ConfServiceWrapper(ConfServiceController remote, Long regId) {
        super(regId);
        this.remote = remote;
    }

    //------------------------------------------------------------------------------------------
    public void setConferenceChannel(Long srv, Long regId) {
        // The check keeps an existing list, and the listeners already in it, when a second call
        // for the same regId arrives, instead of replacing it with an empty list.
        if(!listeners.containsKey(regId)) {
            log.info("adding conference channel listeners for regId=" + regId);
            synchronized(listeners) {
                listeners.put(regId, new ArrayList<ChannelListener>());
            }
        } else {
            log.warn("conference channel listener already set for regId=" + regId);
        }
    }

    public void removeConferenceChannel(Long srv, final Long regId) {
        final List<ChannelListener> ls;
        synchronized(listeners) {
            if(listeners.get(regId) == null) {
                return; // no listener => no channel => channel was released
            }
            // The async task iterates its own copy, made before the entry is removed, so the
            // notifications run over exactly the listeners present at removal time.
            ls = new CopyOnWriteArrayList<ChannelListener>(listeners.get(regId));
            listeners.remove(regId);
        }
        log.info("removing conference channel regId=" + regId);
        // With no listeners nothing is scheduled, so an entry that was set but never listened to
        // is removed without touching the pool.
        if(!ls.isEmpty()) {
            // Listeners run on the shared pool outside the listeners lock, so this method returns
            // before any onChannelShutdown callback has run.
            executeAsyncTask(new Runnable() {
                public void run() {
                    for(ChannelListener l : ls) {
                        l.onChannelShutdown(ChannelShutdownState.END);
                    }
                }
            });
        }
    }

    //FIXME old API
    public ConferenceChannel getConferenceChannel(Channel chan) {
        throw new UnsupportedOperationException("old conference API is no longer suppported");
    }

    //FIXME old API
    public ConferenceChannel getConferenceChannel(Channel chan, float threshold) {
        throw new UnsupportedOperationException("old conference API is no longer suppported");
    }

    public Collection getConferenceChannels() {
        if(log.isDebugEnabled()) {
            log.debug("getConferenceChannels() id=" + getRegId());
        }
        // A dead wrapper never contacts the remote side; it logs once per call and answers with an
        // empty collection.
        if(hasDiedLogged()) {
            return Collections.emptyList();
        }
        try {
            return remote.getConferenceChannels(getRegId());
        } catch(CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return Collections.emptyList();
        }
    }

    /**
     * The result is -1 both when the wrapper is already dead and when the connection fails, so
     * callers cannot tell the two cases apart by the value.
     */
    public int resetMaxResourceUsed() {
        if(log.isDebugEnabled()) {
            log.debug("resetMaxResourceUsed() id=" + getRegId());
        }
        if(hasDiedLogged()) {
            return -1;
        }
        try {
            return remote.resetMaxResourceUsed(getRegId());
        } catch(CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return -1;
        }
    }

    public Collection getConferenceChannelsInUse() {
        if(log.isDebugEnabled()) {
            log.debug("getConferenceChannelsInUse() id=" + getRegId());
        }
        if(hasDiedLogged()) {
            return Collections.emptyList();
        }
        try {
            return remote.getConferenceChannelsInUse(getRegId());
        } catch(CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return Collections.emptyList();
        }
    }

    //FIXME old API
    public void releaseConferenceChannel(ConferenceChannel chan) {
        throw new UnsupportedOperationException("old conference API is no longer suppported");
    }

    /**
     * Returns the remote result, -2 when the mixer channel is null or has a null id, and -1 when
     * the server cannot be reached. A mixer whose wrapper has died also gives -2, because its
     * getRegId then returns null.
     */
    public int createConference(int boardId, Channel mixerChan, ConferenceChannel.ConfereeRole role,
                                String handle, boolean test) {
        try {
            // chanId throws UnsupportedOperationException for a channel that is not Registrable;
            // only CannotConnectException is caught here, so that exception reaches the caller.
            Long mixerChanId = chanId(mixerChan);
            if(mixerChanId == null) {
                log.info("trying to create a conference with disconnected channel " + mixerChan);
                return -2; // disconnected
            }
            return remote.createConference(getRegId(), boardId, mixerChanId, role, handle, test);
        } catch(CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return -1;
        }
    }

    public int deleteConference(int confEndpointHandle) {
        try {
            return remote.deleteConference(getRegId(), confEndpointHandle);
        } catch(CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return -1;
        }
    }

    public void deleteConferences() {
        // intentionally does nothing
    }

    public int addToConference(int confEndpointHandle, Channel chan, ConferenceChannel.ConfereeRole role) {
        try {
            Long chanId = chanId(chan);
            if(chanId == null) {
                log.info("trying to add a disconnected channel to conference " + chan);
                return -2; // disconnected
            }
            return remote.addToConference(getRegId(), confEndpointHandle, chanId, role);
        } catch(CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return -1;
        }
    }

    /**
     * This uses the same codes as addToConference: -2 for a null or id-less channel, which is only
     * logged at debug level here, and -1 for a lost connection.
     */
    public int removeFromConference(int confEndpointHandle, Channel chan) {
        try {
            Long chanId = chanId(chan);
            if(chanId == null) {
                log.debug("trying to remove disconnected channel " + chan);
                return -2; // disconnected
            }
            return remote.removeFromConference(getRegId(), confEndpointHandle, chanId);
        } catch(CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return -1;
        }
    }

    /**
     * On connection loss the caller gets REGULAR_ROLE as a default, so the returned role alone
     * does not show whether the lookup succeeded.
     */
    public ConferenceChannel.ConfereeRole getParticipantRole(int confEndpointHandle, Channel chan) {
        try {
            return remote.getParticipantRole(getRegId(), confEndpointHandle, chanId(chan));
        } catch(CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return ConferenceChannel.ConfereeRole.REGULAR_ROLE;
        }
    }

    /**
     * A null channel maps to null without consulting CoreChannelsUtils. Callers turn that null
     * into their -2 result.
     */
    private Long chanId(Channel chan) {
        if(chan == null) {
            return null;
        } else {
            return CoreChannelsUtils.getRegisteredChannelId(chan);
        }
    }

    public int getBoardId(int confEndpointId) {
        try {
            return remote.getBoardId(getRegId(), confEndpointId);
        } catch(CannotConnectException e) {
            log.warn("Can't connect to TS", e);
            suicide();
            return -1;
        }
    }

    public void addConferenceListener(long confEndpId, ChannelListener l) {
        // The remote side maps the endpoint to the registration id under which
        // setConferenceChannel created the list. If there is no list, the listener is dropped with
        // only an error log.
        long regId = remote.getConfChannelRegId(confEndpId);
        synchronized(listeners) {
            if(!listeners.containsKey(regId)) {
                log.error("No listeners registered for channel regId=" + regId + " for confId=" + confEndpId);
            } else {
                listeners.get(regId).add(l);
            }
        }
    }

    /**
     * The break stops at the first list that holds the listener, so a listener registered under
     * two registration ids stays in the second list.
     */
    public void removeConferenceListener(ChannelListener l) {
        synchronized(listeners) {
            for(Long regId : listeners.keySet()) {
                if(listeners.get(regId).contains(l)) {
                    listeners.get(regId).remove(l);
                    break;
                }
            }
        }
    }

    public long getConfChannelRegId(long confEndpointId) throws ConferenceChannelNotFoundException {
        return remote.getConfChannelRegId(confEndpointId);
    }

    /**
     * This is true while any conference channel entry exists, even one whose listener list is
     * empty.
     */
    public boolean isListenerPresent() {
        return !listeners.isEmpty();
    }

    //------------------------------------------------------------------------------------------
    // Private data
    private final Map<Long, ArrayList<ChannelListener>> listeners = new HashMap<Long, ArrayList<ChannelListener>>();
    private final ConfServiceController remote;

}
