/*
 * Controller for the single conference service held by the ChannelsService. start opens a remote
 * proxy for ConfServiceController. addConferenceService and removeConferenceService attach and
 * detach channel ids on one shared ConfServiceWrapper, which they register with, and drop from,
 * the listeners and the registry. When the last listener is gone the service is removed, and stop
 * destroys the remote clients.
 */
package com.syratec.telecom.registration.core;

import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.registration.RemotingUtils;
import com.syratec.telecom.registration.core.clientwrappers.ConfServiceWrapper;
import com.syratec.telecom.registration.interfaces.channels.ConfChannelsController;
import com.syratec.telecom.registration.interfaces.channels.ConfServiceController;
import com.syratec.telecom.registration.interfaces.channels.ControllerLocator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreConfSrvController extends CoreChannelsController {
    private static final Logger log_s = LoggerFactory.getLogger(CoreConfSrvController.class);

    @Override
    protected Logger getLogger() {
        return log_s;
    }

    public CoreConfSrvController(ChannelsService channelsService, ChannelsStorage registry, ListenersController lstCtrl) {
        super(channelsService, registry, lstCtrl);
    }

    public void start(String tsHostName, int baseChanCtrlPort) throws Exception {
        try {
            // The locator is built from the host and base port with offset 3.
            remoteSrvCtrl = RemotingUtils.createProxyClient(ControllerLocator.build(tsHostName, baseChanCtrlPort, 3), ConfServiceController.class, log);

        } catch (Exception e) {
            log.warn("Can't start", e);
            // On failure, remoteSrvCtrl can only hold a client from an earlier start; that client
            // is destroyed before the exception is rethrown.
            if (remoteSrvCtrl != null) {
                destroyRemotingClient(remoteSrvCtrl);
            }
            throw e;
        }
    }

    /**
     * nothing to stop here, always succeeds
     */
    @Override
    public boolean stopChannelAllocation(Long id, int boardId) {
        return true;
    }

    @Override
    public void stop() {
        if (remoteChanCtrl != null) {
            destroyRemotingClient(remoteChanCtrl);
        }
        if (remoteSrvCtrl != null) {
            destroyRemotingClient(remoteSrvCtrl);
        }
    }

    /**
     * Reuses the service the ChannelsService already holds; only on the first call is a wrapper
     * created over the remote proxy and handed to the service. A service of any other type fails
     * the cast with ClassCastException.
     */
    public void addConferenceService(Long id, Long chanId) {
        final ChannelsService cs = getChannelService();
        ConfServiceWrapper srv = (ConfServiceWrapper) cs.getConferenceService();
        if (srv == null) {
            srv = new ConfServiceWrapper(remoteSrvCtrl, id);
            srv.setConferenceChannel(id, chanId);
            cs.addConferenceService(srv);
        } else {
            srv.setConferenceChannel(id, chanId);
        }
        // The wrapper is cached so removeConferenceService can reach it without asking the
        // ChannelsService.
        confServiceWrapper = srv;
        getListenersCtrl().addChannelListener(chanId, srv);
        getChannelsRegistry().addChannel(chanId, srv);
    }

    /**
     * Undoes addConferenceService for one channel id. Once the wrapper reports no listener left,
     * the service is removed from the ChannelsService and the cache cleared, so the next add
     * builds a new wrapper.
     */
    public void removeConferenceService(Long id, Long chanId) {
        final ChannelsService cs = getChannelService();

        if (confServiceWrapper == null) {
            log.warn("removeConferenceService: can't find a wrapper for id: " + id);
            return;
        }

        confServiceWrapper.removeConferenceChannel(id, chanId);
        getListenersCtrl().removeChannelListener(chanId, confServiceWrapper);
        getChannelsRegistry().removeChannel(chanId);

        if (!confServiceWrapper.isListenerPresent()) {
            cs.removeConferenceService(confServiceWrapper);
            confServiceWrapper = null;
        }
    }

    @Override
    public void dropAll() {
    }

    @Override
    protected Object getRemote() {
        return remoteSrvCtrl;
    }

    /**
     * Shared between add and remove; null means no conference service is active here.
     */
    private ConfServiceWrapper confServiceWrapper = null;
    ConfChannelsController remoteChanCtrl;
    ConfServiceController remoteSrvCtrl;

    @Override
    public Long findChannelByName(String channelName) {
        throw new UnsupportedOperationException();
    }
}
