/*
 * Media channel form of the RTP wrapper. It releases its voice resource through the allocator by
 * registration id and answers bridge requests with -2 without delegating when the active filter
 * blocks them.
 */
package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.telecom.Channel;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.registration.core.ChannelsStorage;
import com.syratec.telecom.registration.core.ListenersController;
import com.syratec.telecom.registration.core.VirtualChannelAllocator;
import com.syratec.telecom.registration.interfaces.channels.RtpChannelsController;

import org.jboss.logging.Logger;

public class MediaChannelClientWrapper extends RtpChannelClientWrapper implements MediaChannel {

    protected Logger getLogger() {
        return log_s;
    }
    private final static Logger log_s = Logger.getLogger(MediaChannelClientWrapper.class);

    //------------------------------------------------------------------------------------------
    // Constructor
    public MediaChannelClientWrapper(RtpChannelsController remote,
                                   ChannelsStorage reg,
                                   VirtualChannelAllocator allocator,
                                   ListenersController listCtrl,
                                   long assignmentId,
                                   int virtualBoardId,
                                   int capabilities) {
        super(remote, reg, allocator, listCtrl, assignmentId, virtualBoardId, capabilities);
    }

    /**
     * Release the held voice resource
     * @return 'true' if the channel was released
     */
    protected boolean releaseVC() {
        // With no id, because the wrapper is dead or unregistered, there is nothing to release and
        // the result is false without asking the allocator.
        if (getRegId() == null) return false;
        return getAllocator().releaseChannel(getRegId(), null);
    }

    public int bridge(Channel bridgeTo, boolean conf) {
        // A filtered call returns -2 at once and never reaches the RTP bridge logic in the
        // superclass.
        if( filterInvocation(ACTIVE_STRATEGY) ) {
            return -2;
        } else {
            return super.bridge(bridgeTo, conf);
        }
    }
}
