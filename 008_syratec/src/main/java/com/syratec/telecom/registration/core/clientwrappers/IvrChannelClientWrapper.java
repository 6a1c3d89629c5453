/*
 * Adds IVR call analysis to the voice channel wrapper. Synchronous calls reach the remote
 * controller only when the wrapper is alive and filterInvocation(ACTIVE_STRATEGY) does not block
 * them; otherwise DeadChannel supplies fixed answers. analyze works asynchronously: when filtered,
 * the listener gets a fixed VOICE result of -9 and end of transmission on the pool. When not
 * filtered, the call is handed to proceedAsyncRemoteCall with a handler that unpacks the server's
 * results and an invocation that sends the request under the id it is given.
 */
package com.syratec.telecom.registration.core.clientwrappers;

import com.syratec.telecom.AnalyzeParams;
import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.interfaces.AnalyzeListener;
import com.syratec.telecom.registration.core.ChannelsStorage;
import com.syratec.telecom.registration.core.ListenersController;
import com.syratec.telecom.registration.core.VirtualChannelAllocator;
import com.syratec.telecom.registration.interfaces.channels.IvrChannelsController;

import org.jboss.logging.Logger;
import org.jboss.remoting.CannotConnectException;

public abstract class IvrChannelClientWrapper extends VoiceChannelClientWrapper implements IvrChannel {

    @Override
    protected Logger getLogger() {
        return log_s;
    }
    private static final Logger log_s = Logger.getLogger(IvrChannelClientWrapper.class);

    //------------------------------------------------------------------------------------------
    // Constructor
    public IvrChannelClientWrapper(IvrChannelsController remote,
                                   ChannelsStorage allChannels,
                                   VirtualChannelAllocator allocator,
                                   ListenersController listCtrl,
                                   long assignmentId,
                                   int virtualBoardId) {

        super(remote, assignmentId, virtualBoardId, allChannels, allocator, listCtrl);
        this.remote = remote;
    }


    public boolean canDoCallAnalysis() {
        if(log.isDebugEnabled()) { log.debug("canDoCallAnalysis() on=" + getWrapDesc()); }
        // The remote call happens only on a live, unfiltered wrapper. A dead or filtered one
        // answers false.
        if(!hasDiedLogged() && !filterInvocation(ACTIVE_STRATEGY)) {
            try {
                return remote.canDoCallAnalysis(getRegId());
            } catch(CannotConnectException e) {
                log.warn("Can't connect to TS", e);
                suicide();
                return deadChannel.canDoCallAnalysis();
            }
        } else return deadChannel.canDoCallAnalysis();
    }

    public void setCanDoCallAnalysis(boolean canDoIt) {
        if(log.isDebugEnabled()) { log.debug("setCanDoCallAnalysis() on=" + getWrapDesc()); }
        // When the wrapper is dead or filtered, the new value is dropped without any error or
        // return value.
        if(!hasDiedLogged() && !filterInvocation(ACTIVE_STRATEGY)) {
            try {
                remote.setCanDoCallAnalysis(getRegId(), canDoIt);
            } catch(CannotConnectException e) {
                log.warn("Can't connect to TS", e);
                suicide();
            }
        }
    }

    /**
     * These are the fixed fallback answers used instead of the server: -1 for both analyze forms
     * and false for the capability query.
     */
    private static final class DeadChannel {
        public int analyze() { return -1; }
        public int analyze(int timeout, int pattern) { return -1; }
        public boolean canDoCallAnalysis() { return false; }
    }
    private static final DeadChannel deadChannel  = new DeadChannel();

    private static final String RCSID = "$Id:$";

    public void analyze(final AnalyzeListener listener, final AnalyzeParams params) {
        if(log.isDebugEnabled()) { log.debug("analyze(Listener) on=" + getWrapDesc()); }
        // Even when filtered, the listener still gets a result followed by end of transmission.
        // Both are scheduled on the pool, so they never run on the caller's thread.
        if(filterInvocation(ACTIVE_STRATEGY)) {
            executeAsyncTask(new Runnable() {
                public void run() {
                    listener.onAnalyzeResult(AnalyzeType.VOICE, -9, "");
                    listener.onTransmissionEnded();
                }
            });
        } else {
            AsyncRspHandler handler = new AsyncRspChanHandler(listener) {
                public void process(Object[] rslts) {
                    // The server results must hold an AnalyzeType, an Integer and a String at
                    // positions 0, 1 and 2. Any other shape makes this cast or index fail.
                    listener.onAnalyzeResult((AnalyzeType)rslts[0], (Integer)rslts[1], (String)rslts[2]);
                }
            };
// Send out asynchronously
            AsyncInvocation meth = new AsyncInvocation() {
                @Override
                public void invoke(Long requestId) {
                    // getRegId is read when the request is actually sent, not when analyze was
                    // called, so a wrapper that dies in between sends a null id.
                    remote.analyzeAsync(getRegId(), requestId, params);
                }
            };
            proceedAsyncRemoteCall(handler, meth);
        }
    }

    //------------------------------------------------------------------------------------------
    // PRIVATE
    private final IvrChannelsController remote;
}
