/*
 * Controller for conference channels. start builds a retrying remote proxy for
 * ConfChannelsController at the given locator, and the inherited stop destroys it through
 * getRemote. Stopping an allocation always reports success, and name lookup is not supported.
 */
package com.syratec.telecom.registration.core;

import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.registration.RemotingUtils;
import com.syratec.telecom.registration.interfaces.channels.ConfChannelsController;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreConfChanController extends CoreChannelsController {
    private static final Logger log_s = LoggerFactory.getLogger(CoreConfSrvController.class);

    @Override
    protected Logger getLogger() {
        return log_s;
    }

    public CoreConfChanController(ChannelsService channelsService, ChannelsStorage registry, ListenersController lstCtrl) {
        super(channelsService, registry, lstCtrl);
    }

    public void start(String locator) throws Exception {
        remoteCtrl = RemotingUtils.createProxyClient(locator, ConfChannelsController.class, log);
    }

    @Override
    public boolean stopChannelAllocation(Long id, int boardId) {
        return true;
    }

    @Override
    public void dropAll() {
        // Clears only the local map; neither the registry nor the remote proxy is touched.
        registeredChannels.clear();
    }

    @Override
    protected Object getRemote() {
        return remoteCtrl;
    }

    private final Map<Long, ConfChannelsController> registeredChannels = new ConcurrentHashMap<Long, ConfChannelsController>();
    private ConfChannelsController remoteCtrl;

    @Override
    public Long findChannelByName(String channelName) {
        throw new UnsupportedOperationException();
    }
}
