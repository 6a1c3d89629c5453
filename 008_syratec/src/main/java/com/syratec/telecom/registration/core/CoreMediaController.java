/*
 * Controls media channels and serves as the ChannelsService's wrapper factory for them; start
 * installs the remote proxy and then registers this factory. launchChannel records each channel's
 * board and capabilities and registers it with the service. createWrapper later reads those
 * records to build a wrapper bound to the remote proxy, the registry, the listeners and a
 * per-channel allocator, and tracks it in registeredChannels. stopChannelAllocation unregisters a
 * channel from the service, and the allocator's releaseChannel frees the remote resources and
 * returns the channel to the service.
 */
package com.syratec.telecom.registration.core;

import com.syratec.inf.maintenance.pool.RemoveResult;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.WrapperFactory;
import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.registration.RemotingUtils;
import com.syratec.telecom.registration.core.clientwrappers.MediaChannelClientWrapper;
import com.syratec.telecom.registration.interfaces.channels.MediaChannelsController;
import com.syratec.util.Pair;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CoreMediaController extends CoreChannelsController implements WrapperFactory<MediaChannel, Integer> {
    private static final Logger log_s = LoggerFactory.getLogger(CoreMediaController.class);

    @Override
    protected Logger getLogger() {
        return log_s;
    }

    /**
     * Both are filled by launchChannel and read by createWrapper. stopChannelAllocation removes a
     * channel's caps entry, but its boards entry stays.
     */
    private final ConcurrentHashMap<Long, Integer> boards = new ConcurrentHashMap<Long, Integer>();
    private final ConcurrentHashMap<Long, Integer> caps = new ConcurrentHashMap<Long, Integer>();

    public CoreMediaController(ChannelsService channelsService, ChannelsStorage registry, ListenersController lstCtrl) {
        super(channelsService, registry, lstCtrl);
    }

    private void setRemoteCtrl(MediaChannelsController remote) {
        this.remoteCtrl = remote;
    }

    public void start(String locator) throws Exception {
        // The proxy is set before this factory is registered, since createWrapper passes
        // remoteCtrl to every wrapper it builds.
        setRemoteCtrl(RemotingUtils.createProxyClient(locator, MediaChannelsController.class, log));
        getChannelService().setMediaChannelsFactory(this);
    }

    @Override
    public boolean removeChannel(Long id) {
        // Removes the channel from the shared registry and from the local map; the result reflects
        // the local map only.
        super.removeChannel(id);
        return registeredChannels.remove(id) != null;
    }

    /**
     * launch a new channel
     *
     * @param id      an internal channel ID
     * @param boardID board ID for this channel
     * @param caps    capabilities the channel in question should support
     */
    public void launchChannel(long id, int boardID, int caps) {
        boards.put(id, boardID);
        this.caps.put(id, caps);
        getChannelService().registerMediaChannel(id, caps, boardID);
    }

    public Long reserveMediaChannel(int boardID, boolean strict, int caps) {
        return getChannelService().reserveMediaChannel(boardID, strict, caps);
    }

    /**
     * Works only for ids recorded by launchChannel, since the service call needs the board; other
     * ids are logged and give false.
     */
    public boolean releaseMediaChannel(long id) {
        final Integer boardID = boards.get(id);
        if (boardID == null) {
            log.warn("Channel not registered: " + id);
            return false;
        }
        getChannelService().releaseReservedMediaChannel(id, boardID);
        return true;
    }

    @Override
    public boolean stopChannelAllocation(Long id, int boardID) {
        final MediaChannelClientWrapper wrap = (MediaChannelClientWrapper) getChannelsRegistry().findRegisteredChannel(id);
        final Integer boardId = boards.get(id);
        final Integer cap = caps.remove(id);
        if (wrap != null) {
            log.warn("unregister non-released  channel: " + id);
        }
        if (boardId == null || cap == null) {
            log.warn("Channel " + id + " has been already released");
        } else if (getChannelService().unregisterMediaChannel(boardId, cap, id) != RemoveResult.OK_BUSY) {
            registeredChannels.remove(id);
            return true;
        }
        return false;
    }

    @Override
    public void dropAll() {
        registeredChannels.clear();
    }

    /**
     * Appends the tracked wrappers as an HTML table, via getRegInfo.
     */
    public void getInfo(StringBuilder sb) {
        getRegInfo(sb, registeredChannels);
    }

    @Override
    protected Object getRemote() {
        return remoteCtrl;
    }

    private final Map<Long, MediaChannelClientWrapper> registeredChannels = new ConcurrentHashMap<Long, MediaChannelClientWrapper>();

    private MediaChannelsController remoteCtrl;

    @Override
    public Long findChannelByName(String channelName) {
        // Linear scan that returns the first wrapper whose name equals the argument, or null. The
        // lock excludes only code that also synchronizes on this map, because ConcurrentHashMap
        // updates do not take it.
        synchronized (registeredChannels) {
            for (Long id : registeredChannels.keySet()) {
                final MediaChannelClientWrapper chan = registeredChannels.get(id);
                if (chan.getChannelName().equals(channelName)) {
                    return id;
                }
            }
        }
        return null;
    }

    @Override
    public MediaChannelClientWrapper createWrapper(Long id, Integer board) {
        final Integer caps = this.caps.get(id);
        Integer boardId = boards.get(id);
        // A channel that was never launched falls back to the caller's board. The error is logged
        // with a fresh exception so the call path is recorded.
        if (boardId == null) {
            log.error("Could not find board for " + id + " use " + board, new Exception("Error"));
            boardId = board;
        }
        // The allocator and the wrapper refer to each other: the allocator goes into the wrapper's
        // constructor, and the wrapper is set on it afterwards.
        final MediaChannelAllocator alloc = new MediaChannelAllocator();
        final MediaChannelClientWrapper chan = new MediaChannelClientWrapper(remoteCtrl, getChannelsRegistry(), alloc, getListenersCtrl(), id, boardId, caps == null ? 0 : caps);
        alloc.setWrapper(chan);
        // addChannel sets the controller, stores the wrapper in the registry and registers the
        // listener; the wrapper is then tracked locally as well.
        addChannel(id, chan);
        registeredChannels.put(id, chan);
        return chan;
    }

    @Override
    public void release(MediaChannel wrap, boolean remove) {
        releaseWrapperBase(wrap, remove);
    }

    @Override
    protected String descChannel(Long id) {
        // Asks the remote controller for the name, so snapshot listings from the base class show
        // real channel names.
        return remoteCtrl.getChannelName(id);
    }

    @Override
    public MediaChannel createWrapper(Long id) {
        final Integer caps = this.caps.get(id);
        final MediaChannelAllocator alloc = new MediaChannelAllocator();
        final MediaChannelClientWrapper chan = new MediaChannelClientWrapper(remoteCtrl, getChannelsRegistry(), alloc, getListenersCtrl(), id, boards.get(id), caps == null ? 0 : caps);
        alloc.setWrapper(chan);
        addChannel(id, chan);
        registeredChannels.put(id, chan);
        return chan;
    }

    /**
     * Per-wrapper allocator: it does no group allocation, since allocateChannel returns null, and
     * only handles release.
     */
    private class MediaChannelAllocator implements VirtualChannelAllocator {
        private volatile MediaChannelClientWrapper wrap = null;

        public MediaChannelAllocator() {
        }

        public void setWrapper(MediaChannelClientWrapper wrap) {
            this.wrap = wrap;
        }

        @Override
        public Pair<Long, String> allocateChannel(String group) {
            return null;
        }

        @Override
        public boolean releaseChannel(Long id, String group) {
            // Does nothing until setWrapper has run. After that, the remote resources are freed,
            // with errors only logged, the channel is returned to the service by the wrapper's
            // board and registration id, and it is dropped from the registry and the local map.
            // The result is true in every case.
            if (wrap != null) {
                if (remoteCtrl != null) {
                    try {
                        remoteCtrl.releaseResources(id);
                    } catch (Exception ex) {
                        log.error(ex.getMessage(), ex);
                    }
                }
                getChannelService().releaseMediaChannel(wrap.getBoardId(), wrap.getRegId());
                removeChannel(id);
            }
            return true;
        }
    }

}
