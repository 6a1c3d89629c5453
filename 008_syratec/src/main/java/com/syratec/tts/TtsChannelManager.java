/*
 * Tracks open speech channels by channel id. Each channel is tied to a server acquired from
 * TtsResourceManager under a license type derived from the operation. open and reOpen acquire a
 * server, record a ChannelInfo and ask that server to open; speak, recognize, stop and similar
 * requests are routed to the server recorded for the channel. Server events arrive through the
 * inner ServerListener, which start registers and stop removes. It releases the license on close
 * or file completion and relays each event to listeners added here. audit drops entries whose
 * server no longer knows the channel or file task.
 */
package com.syratec.tts;

import com.syratec.tts.impl2.TtsFileOperation;
import com.syratec.tts.impl2.TtsMrcpOperation;
import com.syratec.tts.impl2.TtsOperation;
import com.syratec.tts.interfaces.TtsResourceType;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.Data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TtsChannelManager {

    private static final Logger log = LoggerFactory.getLogger(TtsChannelManager.class);

    /**
     * Keyed by operation.server_id. An entry means a server and a license are held for that
     * channel until releaseChannel removes it.
     */
    private final Map<Long, ChannelInfo> channels;

    /**
     * Copy-on-write, so events can be fired while other threads add or remove listeners.
     */
    private final Collection<Mrcpv2TtsServerListener> listeners = new CopyOnWriteArraySet<>();
    private final Mrcpv2TtsServerListener serverListener = new ServerListener();

    private final TtsResourceManager resourceManager;
    private final TtsService ttsService;

    /**
     * Package-private, so the caller supplies the map; the public constructor passes a
     * ConcurrentHashMap.
     */
    TtsChannelManager(TtsResourceManager resourceManager, TtsService ttsService, Map<Long, ChannelInfo> channels) {
        this.resourceManager = resourceManager;
        this.ttsService = ttsService;
        this.channels = channels;
    }

    public TtsChannelManager(TtsResourceManager resourceManager, TtsService ttsService) {
        this(resourceManager, ttsService, new ConcurrentHashMap<>());
    }

    public boolean open(TtsOperation operation) {

        // A duplicate open returns true without acquiring a second server or calling doOpen again.
        if (channels.containsKey(operation.server_id)) {
            log.warn("Trying to open already opened channel.");
            return true;
        }

        // Starts with no excluded servers; openImpl adds the chosen server id to this set.
        return openImpl(operation, new HashSet<>());
    }

    /**
     * Retries with the servers in usedServerIds excluded. If no other server is available, the old
     * entry is released and the request is failed through rejectRequest. Either way it returns
     * true, so the caller learns of a failure only through those callbacks.
     */
    public boolean reOpen(TtsOperation operation, Collection<Long> usedServerIds) {
        if (!openImpl(operation, usedServerIds)) {
            releaseChannel(operation.server_id);
            rejectRequest(operation);
        }

        return true;
    }

    public boolean speak(TtsMrcpOperation oper) {
        long channelId = oper.server_id;
        Optional<Mrcpv2TtsServer> server = lookupServer(channelId);
        // With no tracked channel, the caller still gets onSpeakCompleted, fired on the service's
        // thread pool rather than on the caller's thread.
        if (!server.isPresent()) {
            ttsService.getThreadPoolExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    fireListenerEvent(listener -> listener.onSpeakCompleted(channelId));
                }
            });
            return true;
        }

        server.get().doSpeak(oper);
        return true;
    }

    /**
     * File channels are cancelled and others are closed. close does not remove the entry; removal
     * happens in releaseChannel, which is reached through ServerListener events, a failed reOpen
     * or audit.
     */
    public void close(long channelId) {
        ChannelInfo info = channels.get(channelId);
        if (info != null) {
            if (info.isFile()) {
                info.getServer().doCancelFile(channelId);
            } else {
                info.getServer().doClose(channelId);
            }
        }
    }

    public void defineGrammar(TtsMrcpOperation operation) {
        // Unknown channel ids are ignored without notice here and in recognize, startInputTimers
        // and stop(operation).
        lookupServer(operation.server_id).ifPresent(server -> server.doDefineGrammer(operation));
    }

    public void recognize(TtsMrcpOperation operation) {
        lookupServer(operation.server_id).ifPresent(server -> server.doRecognize(operation));
    }

    public void startInputTimers(TtsMrcpOperation operation) {
        lookupServer(operation.server_id).ifPresent(server -> server.doStartInputTimers(operation));
    }

    /**
     * Acts only on file channels; the id of a speech channel is ignored.
     */
    public void cancelFile(long channelId) {
        lookupChannel(channelId).filter(ChannelInfo::isFile)
                                .ifPresent(channelInfo -> channelInfo.getServer().doCancelFile(channelId));
    }

    public void stop(TtsMrcpOperation operation) {
        lookupServer(operation.server_id).ifPresent(server -> server.doStop(operation));
    }

    public void start() {
        log.debug("Starting tts channel manager");
        resourceManager.addListener(serverListener);
        log.debug("tts channel manager started");
    }

    public void stop() {
        log.debug("Stopping tts channel manager");
        // Asks every tracked channel to close, then stops receiving server events.
        channels.keySet().stream().forEach(channelId -> close(channelId));
        resourceManager.removeListener(serverListener);
        log.debug("tts channel manager stopped");
    }

    public void addListener(Mrcpv2TtsServerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Mrcpv2TtsServerListener listener) {
        listeners.remove(listener);
    }

    public void audit() {

        // Collects the ids first and releases them afterwards, so no entry is removed while the
        // map is being streamed.
        List<Long> unexistingChannels = channels.entrySet()
                                                .stream()
                                                .filter(entry -> {
                                                    Long id = entry.getKey();
                                                    Mrcpv2TtsServer server = entry.getValue().getServer();
                                                    // A channel counts as stale only if its server knows
                                                    // neither a channel nor a file task with this id.
                                                    if (!server.isChannelExist(id) && !server.isFileTaskExist(id)) {
                                                        log.warn(
                                                                "Detected non-existing channel {} on server {} (domain {}, license type: {}). Force release",
                                                                id, server.serverId(),
                                                                entry.getValue().getDomainId(),
                                                                entry.getValue().getLicenseType());
                                                        return true;
                                                    }
                                                    return false;
                                                })
                                                .map(Map.Entry::getKey)
                                                .collect(Collectors.toList());

        for (Long channelId : unexistingChannels) {
            // releaseChannel returns null if the entry is already gone, so this loop reports
            // statistics and onChannelClosed at most once per removed entry.
            ChannelInfo channelInfo = releaseChannel(channelId);
            if (channelInfo != null) {
                ttsService.getTtsStatistic().onChannelCompleted(channelInfo.getCreateOperation());
                fireListenerEvent(listener -> listener.onChannelClosed(channelId));
            }
        }
    }

    /**
     * Matches on the sessionId of the creating operation and closes every match. No entry is
     * removed from the map here.
     */
    public void closeLocalSessionId(long remoteId) {
        channels.values().stream().filter(channelInfo -> channelInfo.getSessionId() == remoteId).forEach(channelInfo -> {
            channelInfo.getServer().doClose(channelInfo.getChannelId());
        });
    }

    private void fireListenerEvent(Consumer<Mrcpv2TtsServerListener> handler) {
        listeners.forEach(handler);
    }

    private Mrcpv2TtsServer allocateServer(TtsLicenseType licenseType, Collection<Long> usedServerIds) {
        return resourceManager.acquire(licenseType, usedServerIds);
    }

    private Optional<ChannelInfo> lookupChannel(long channelId) {
        return Optional.ofNullable(channels.get(channelId));
    }

    private Optional<Mrcpv2TtsServer> lookupServer(long channelId) {
        return Optional.ofNullable(channels.get(channelId)).map(ChannelInfo::getServer);
    }

    /**
     * For example, a TtsFileOperation gets the SPEAK_TO_FILE license type, and the acquired
     * server's id is added to usedServerIds so that a later reOpen with the same set skips that
     * server. When acquire returns null, this returns false and leaves the map untouched.
     */
    private boolean openImpl(TtsOperation operation, Collection<Long> usedServerIds) {
        TtsLicenseType licenseType = detectLicenseType(operation);

        Mrcpv2TtsServer nextServer = allocateServer(licenseType, usedServerIds);
        if (nextServer == null) {
            return false;
        }

        boolean isFileOperation = operation instanceof TtsFileOperation;
        long allocationTime = System.currentTimeMillis();
        usedServerIds.add(nextServer.serverId());
        long channelId = operation.server_id;
        ChannelInfo channelInfo = new ChannelInfo(channelId, operation, allocationTime, isFileOperation, licenseType,
                nextServer);
        // File channels start READY; other channels stay OPENING until onChannelOpened confirms
        // them.
        if (channelInfo.isFile()) {
            channelInfo.setChannelState(ChannelState.READY);
        }

        log.trace("Prepared new channel {}:{}", channelId, channelInfo);
        // When an entry is replaced, as in reOpen, the previous server's license is released, so
        // each channel id holds at most one license.
        ChannelInfo oldChannelInfo = channels.put(channelId, channelInfo);
        if (oldChannelInfo != null) {
            log.trace("Channel {} already had state info. Release old acquired resource", oldChannelInfo.getChannelId());
            resourceManager.release(oldChannelInfo.getServer().serverId(), oldChannelInfo.licenseType);
        }

        // doOpen is called only after the entry is stored, so server events for this channel find
        // it in the map.
        nextServer.doOpen(operation, usedServerIds, false);

        return true;
    }

    private void rejectRequest(TtsOperation oper) {
        // Marks the operation failed and counts it as completed. It then notifies listeners on the
        // thread pool and runs the service callback asynchronously.
        oper.result = TtsOperation.OPER_RESULT_FAILED;
        ttsService.getTtsStatistic().onChannelCompleted(oper);

        long channelId = oper.server_id;
        ttsService.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                fireListenerEvent(listener -> listener.onChannelClosed(channelId));
            }
        });
        ttsService.DoCallbackAsync(oper);
    }

    /**
     * Removal from the map and license release happen together; a second call for the same id
     * finds nothing and only logs.
     */
    private ChannelInfo releaseChannel(Long channelId) {
        log.trace("Trying to release channel {}", channelId);
        ChannelInfo channelInfo = channels.remove(channelId);
        if (channelInfo != null) {
            log.debug("Closing channel `{}': releasing license on {}:{}",
                    channelId,
                    channelInfo.getServer().serverId(),
                    channelInfo.licenseType);
            channelInfo.setChannelState(ChannelState.CLOSED);
            resourceManager.release(channelInfo.getServer().serverId(), channelInfo.licenseType);
        } else {
            log.debug("Received channel release request for non-tracked (already closed) channel `{}'", channelId);
        }

        return channelInfo;
    }

    /**
     * File operations take precedence over the resource type, and any resource other than
     * SPEECHRECOG maps to synthesis.
     */
    private static TtsLicenseType detectLicenseType(TtsOperation operation) {
        if (operation instanceof TtsFileOperation) {
            return TtsLicenseType.SPEAK_TO_FILE;
        } else if (operation.resource == TtsResourceType.SPEECHRECOG) {
            return TtsLicenseType.SPEACH_RECOGNITION;
        } else {
            return TtsLicenseType.SPEACH_SYNTHESIS;
        }
    }

    /**
     * Receives events from the resource manager's servers. On a channel close or file completion,
     * the channel is released before the listeners hear of it.
     */
    class ServerListener implements Mrcpv2TtsServerListener {
        @Override
        public void onChannelClosed(Long channelId) {
            releaseChannel(channelId);
            fireListenerEvent(listener -> listener.onChannelClosed(channelId));
        }

        @Override
        public void onSpeakCompleted(Long channelId) {
            fireListenerEvent(listener -> listener.onSpeakCompleted(channelId));
        }

        @Override
        public void onFileCompleted(Long fileId) {
            releaseChannel(fileId);
            fireListenerEvent(listener -> listener.onFileCompleted(fileId));
        }

        @Override
        public void onChannelOpened(Long channelId) {
            // computeIfPresent updates the state atomically and does nothing for ids that are not
            // tracked; listeners are notified either way.
            channels.computeIfPresent(channelId, (id, channelInfo) -> {
                log.debug("Channel {} confirmed opening", id);
                channelInfo.setChannelState(ChannelState.READY);
                return channelInfo;
            });
            fireListenerEvent(listener -> listener.onChannelOpened(channelId));
        }
    }

    /**
     * Lombok generates getters, a setter for the mutable channelState, equals, hashCode and
     * toString; the final fields are set only by the constructor.
     */
    @Data
    static class ChannelInfo {

        public long getSessionId() {
            return createOperation.sessionId;
        }

        public long getDomainId() {
            return createOperation.domainId;
        }

        private ChannelState channelState = ChannelState.OPENING;
        private final long channelId;
        private final TtsOperation createOperation;
        private final long timeOfAllocate;
        private final boolean file;
        private final TtsLicenseType licenseType;
        private final Mrcpv2TtsServer server;


        public ChannelInfo(long channelId,
                           TtsOperation createOperation,
                           long timeOfAllocate,
                           boolean file,
                           TtsLicenseType licenseType,
                           Mrcpv2TtsServer server) {
            this.channelId = channelId;
            this.createOperation = createOperation;
            this.timeOfAllocate = timeOfAllocate;
            this.file = file;
            this.licenseType = licenseType;
            this.server = server;
        }
    }
    /**
     * A channel is OPENING until its server confirms it, READY once usable, and CLOSED once
     * released.
     */
    enum ChannelState {
        OPENING, READY, CLOSED
    }
}
