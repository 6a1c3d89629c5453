/*
 * Runs the channels of one MRCPv2 speech server: MRCP channels for synthesis and recognition, and
 * file channels that render speech to files. start() fills in whatever was not injected: a
 * 20-thread pool, the SIP service, the MRCP provider and the file generator. After that, doOpen,
 * doSpeak and the other do-methods create channels or route operations to them by id. Two maps
 * keyed by channel id hold the live channels, each guarded by locking on the map itself. The
 * listeners remove map entries, update statistics and send results back to the owning service
 * through doCallback on the pool. stop() closes every channel and shuts the pool, and start() can
 * then build everything again.
 */
package com.syratec.tts;

import com.syratec.binding.BindingProvider;
import com.syratec.telecom.SipChannel;
import com.syratec.telecom.interfaces.SipException;
import com.syratec.telecom.jsip.interfaces.SipServiceInterface;
import com.syratec.time.SystemTime;
import com.syratec.tts.channel.file.FileTtsChannel;
import com.syratec.tts.channel.interfaces.TtsChannel;
import com.syratec.tts.channel.interfaces.TtsChannelListener;
import com.syratec.tts.channel.interfaces.TtsChannelOpenResult;
import com.syratec.tts.channel.mrcp.Mrcpv2Factory;
import com.syratec.tts.channel.mrcp.Mrcpv2TtsChannel;
import com.syratec.tts.files2.TTSGenerator;
import com.syratec.tts.files2.TTSGeneratorFactory;
import com.syratec.tts.impl2.TtsCreateOperation;
import com.syratec.tts.impl2.TtsFileOperation;
import com.syratec.tts.impl2.TtsMrcpOperation;
import com.syratec.tts.impl2.TtsOperation;
import com.syratec.tts.impl2.TtsServerEvent;
import com.syratec.tts.interfaces.TtsResourceType;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.mrcp4j.client.MrcpChannel;
import org.mrcp4j.client.MrcpFactory;
import org.mrcp4j.client.MrcpProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One instance per configured server address; the owning service holds these and passes them to
 * toString(Collection) for a status table.
 */
public class Mrcpv2TtsServer {
    /**
     * Limit on reopens after a temporarily-unavailable result. The counter is incremented before
     * the compare, so with 5 the first five such results each reopen the channel (attempts 1 to
     * 5), and the sixth (6 > 5) hands the operation to another server.
     */
    static final int MAX_REOPEN_ATTEMPTS = 5;
    private static final Logger log = LoggerFactory.getLogger(Mrcpv2TtsServer.class);

    /**
     * Read once when the class loads; Long.getLong falls back to 5 seconds, converted to 5000 ms,
     * when the system property is absent or not a number. Public so channel code can use the same
     * value.
     */
    public static final long MRCP_TIMEOUT_MS = Long.getLong("five9.tts.mrcpv2ttsserver.mrcp.request.timeout.ms",
            TimeUnit.SECONDS.toMillis(5));
    /**
     * These three are also read once at class load, in milliseconds, each with the shown default
     * when the property is missing.
     */
    public static final int DEFAULT_TO_MS = Integer.getInteger("five9.tts.mrcpv2ttsserver.default.timeout.ms", 5_000);
    public static final int DIAL_TIMEOUT_MS = Integer.getInteger("five9.tts.mrcpv2ttsserver.dial.timeout.ms", 2_000);
    public static final int MIN_DIAL_TIMEOUT_MS =
            Integer.getInteger("five9.tts.mrcpv2ttsserver.min.dial.timeout.ms", 200);

    /**
     * Owning service: it supplies the thread factory, statistics and channel manager, and it
     * receives every callback.
     */
    private final TtsService ttss;
    /**
     * Also the id added to an operation's forbidden servers when reopen attempts run out, and part
     * of every log prefix.
     */
    private final Long serverId;
    /**
     * Used both to fetch the file generator in start() and as the SIP destination that Factory
     * gives each MRCP channel.
     */
    private final String address;
    /**
     * Volatile so the setters below are seen by other threads; these limits are only reported
     * here, not checked when opening channels.
     */
    private volatile int maxTtsChannels;
    private volatile int maxRecgChannels;
    private volatile int maxFileChannels;
    private final boolean mainFlag;
    private final BindingProvider bindingProvider;

    /**
     * Checked by start, stop and closeLocalSessionId as a plain read, with no lock around the
     * check and the update.
     */
    private volatile boolean started = false;
    /**
     * Set in start() from whether the generator reports itself loaded, and shown in the status
     * table.
     */
    private volatile boolean filesEnabled = false;

    /**
     * Copy-on-write so the notify tasks can iterate on pool threads while listeners are added or
     * removed; adding the same listener twice keeps one entry.
     */
    private final Set<Mrcpv2TtsServerListener> listeners = new CopyOnWriteArraySet<>();

    /**
     * Live MRCP channels keyed by channel id, each with its create operation and retry state.
     * Insertion order is kept for iteration.
     */
    private final Map<Long, MrcpChannelData> channels = new LinkedHashMap<>();
    /**
     * Live file channels keyed by channel id; an entry is removed when the channel reports it has
     * closed.
     */
    private final Map<Long, FileTtsChannel> fileChannels = new LinkedHashMap<>();

    /**
     * These four stay null until a setter or start() fills them; start() creates only those still
     * missing, so injected ones are kept.
     */
    private SipServiceInterface sips = null;
    private MrcpProvider mrcpProvider = null;
    private ScheduledExecutorService pool = null;
    private TTSGenerator ttsGenerator = null;

    /**
     * One listener object serves all MRCP channels and tells them apart by the channel id each
     * callback carries.
     */
    private final TtsChannelListener mrcpChannelListener = new MrcpTtsChannelListener();
    private final TtsChannelListener fileChannelListener = new FileTtsChannelListener();

    /**
     * Handed to every MRCP channel so it reaches SIP and MRCP through this server's current
     * service, provider and address.
     */
    private final Factory subChannelFactory = new Factory();

    /**
     * Default factories call the channel constructors directly; the package-private setters
     * further down can replace them.
     */
    private Mrcpv2ChannelFactory mrcpChannelFactory = Mrcpv2TtsChannel::new;
    private FileChannelFactory fileChannelFactory = FileTtsChannel::new;

    public Mrcpv2TtsServer(TtsService ttss, Long serverId, String address, int maxTtsChannels, int maxRecgChannels,
            int maxFileChannels, boolean mainFlag, BindingProvider bindingProvider) {
        this.ttss = ttss;
        this.address = address;
        this.maxTtsChannels = maxTtsChannels;
        this.maxRecgChannels = maxRecgChannels;
        this.maxFileChannels = maxFileChannels;
        this.serverId = serverId;
        this.mainFlag = mainFlag;
        this.bindingProvider = bindingProvider;
    }

    public long serverId() {
        return this.serverId;
    }

    public boolean isMainServer() {
        return mainFlag;
    }

    /**
     * The pool set here is kept by start() unless it is already shut down.
     */
    void setPool(ScheduledExecutorService pool) {
        this.pool = pool;
    }

    void setSipService(SipServiceInterface sips) {
        this.sips = sips;
    }

    void setMrcpP(MrcpProvider mrcpP) {
        this.mrcpProvider = mrcpP;
    }

    void setTTSGenerator(TTSGenerator generator) {
        this.ttsGenerator = generator;
    }

    private static long now() {
        return SystemTime.asMillis();
    }

    /**
     * Counts MRCP channels whose resource type matches, under the map lock; file channels are not
     * counted.
     */
    public int getNumChannelsByType(TtsResourceType resource) {
        int numChannelsByType = 0;
        synchronized (channels) {
            numChannelsByType = (int) channels.values().stream().map(data -> data.getChannel()).filter(
                    channel -> channel.getResourceType() == resource).count();
        }
        return numChannelsByType;
    }

    /**
     * A second call while started only logs. A failure to get the MRCP factory or provider throws
     * before started is set, so the server stays stopped.
     */
    public void start() throws Exception {
        if (started) {
            log.warn(logPrefix() + "Trying to start already started server id=" + serverId);
            return;
        }

        // stop() shuts the pool but leaves the field set, so the isShutdown check is what gives a
        // restarted server a fresh 20-thread pool.
        if (pool == null || pool.isShutdown()) {
            pool = Executors.newScheduledThreadPool(20, ttss.getThreadFactory());
        }
        if (sips == null) {
            // Looked up by binding name; the cast assumes the binding holds a SipServiceInterface.
            sips = (SipServiceInterface) bindingProvider.lookup("SipForTts");
        }
        if (mrcpProvider == null) {
            MrcpFactory mrcpF = MrcpFactory.newInstance();
            if (mrcpF == null) {
                log.error(logPrefix() + "TTS MRCPv2 server init failed, MrcpFactory");
                throw new Exception("TTS MRCPv2 server init failed, MrcpFactory");
            }
            mrcpProvider = mrcpF.createProvider();
            if (mrcpProvider == null) {
                log.error(logPrefix() + "TTS MRCPv2 server init failed, MrcpProvider");
                throw new Exception("TTS MRCPv2 server init failed, MrcpProvider");
            }
        }
        // stop() clears the generator, so each restart fetches a new one for this address.
        if (ttsGenerator == null) {
            ttsGenerator = TTSGeneratorFactory.getTtsGenerator(address);
        }
        if (ttsGenerator.isLoaded()) {
            log.info(logPrefix() + "TTS files feature enabled");
            filesEnabled = true;
        } else {
            log.info(logPrefix() + "TTS files feature disabled");
            filesEnabled = false;
        }

        started = true;
        log.info(logPrefix() + "started");
    }

    /**
     * Closes every MRCP and file channel whose operation carries the given session id. Map entries
     * are removed by the listeners when the channels report closure, not here.
     */
    public void closeLocalSessionId(long sessionId) {
        log.debug(logPrefix() + "closeLocalSession id = " + sessionId);
        if (!started) {
            log.warn(logPrefix() + "Trying to close at not starting server id=" + serverId);
            return;
        }

        log.debug(logPrefix() + "checking active mrcp channels...");
        synchronized (channels) {
            channels.values().stream().filter(data -> data.getCreateOperation().sessionId == sessionId).map(
                    data -> data.getChannel()).forEach(channel -> {
                channel.close();
            });
        }
        log.debug(logPrefix() + "checking active file channels...");
        synchronized (fileChannels) {
            // The file channels are copied first because a close that reports back on the same
            // thread would remove entries through the reentrant lock while this loop walks the
            // map.
            new ArrayList<>(fileChannels.values()).stream().filter(channel -> channel.getFileOper().sessionId == sessionId).forEach(
                    channel -> channel.close());
        }

        log.debug(logPrefix() + "closeLocalSession id = " + sessionId + " completed");
    }

    /**
     * Clears started first so a repeated stop returns early, then closes file channels, then MRCP
     * channels, then the generator, and finally shuts the pool.
     */
    public void stop() {
        if (!started) {
            log.warn(logPrefix() + "Trying to stop already stop server id=" + serverId);
            return;
        }
        log.debug(logPrefix() + "stop");
        started = false;

        synchronized (fileChannels) {
            new ArrayList<>(fileChannels.values()).forEach(channel -> {
                channel.close();
            });
        }
        synchronized (channels) {
            channels.values().stream().map(data -> data.getChannel()).forEach(channel -> {
                channel.close();
            });
        }
        ttsGenerator.close();
        ttsGenerator = null;

        // Tasks already queued, such as callbacks and notifications from the closes above, may
        // still run during the 10-second wait.
        pool.shutdown();
        try {
            long start = now();
            // awaitTermination returns false on timeout instead of throwing, so the isTerminated
            // check below decides what happens next.
            pool.awaitTermination(10_000, TimeUnit.MILLISECONDS);
            log.debug("Thread pool awaited for termination for {} milliseconds", now() - start);
        } catch (InterruptedException ex) {
            log.warn(logPrefix() + "was interrupted while waiting pool close", ex);
        }
        if (pool.isTerminated()) {
            log.debug(logPrefix() + "Thread pool is successfully terminated");
        } else {
            // shutdownNow drops tasks still waiting in the queue, and those callbacks and
            // notifications never run; only their count is logged.
            List<Runnable> waitingTasks = pool.shutdownNow();
            log.warn(logPrefix() + "Thread pool is not terminated, found " + waitingTasks.size() + " in queue");
        }
        // The MRCP provider and SIP service are cleared so that start() looks them up again. The
        // pool is not cleared; start() replaces it once it has been shut down.
        mrcpProvider = null;

        sips = null;
        filesEnabled = false;
    }

    /**
     * Counts MRCP channels only; file channels are kept in a separate map.
     */
    public int getNumSessions() {
        synchronized (channels) {
            return channels.size();
        }
    }

    public boolean isChannelExist(long channelId) {
        synchronized (channels) {
            boolean r = channels.containsKey(channelId);
            log.trace(logPrefix() + "MRCP channel with Id=" + channelId + (r ? " " : " not ") + "exists");
            return r;
        }
    }

    public boolean isFileTaskExist(long id) {
        synchronized (fileChannels) {
            boolean exists = fileChannels.containsKey(id);
            log.trace(logPrefix() + "File channel with id=" + id + (exists ? " " : " not ") + "exists");
            return exists;
        }
    }

    /**
     * Records the operation as processing, then dispatches on its runtime type. An operation of
     * neither type is only counted.
     */
    public void doOpen(TtsOperation oper, Collection<Long> failedServerIds, boolean useAllExpTime) {
        log.debug(logPrefix() + "DoOpen oper=" + oper);
        this.ttss.getTtsStatistic().onChannelProcessing(oper);

        if (oper instanceof TtsCreateOperation) {
            TtsCreateOperation createOper = (TtsCreateOperation) oper;
            doOpenCh(createOper, failedServerIds, useAllExpTime);
        }
        if (oper instanceof TtsFileOperation) {
            TtsFileOperation fileOper = (TtsFileOperation) oper;
            doFile(fileOper);
        }
    }

    /**
     * A duplicate id is rejected with result -1 through the callback. The check, allocation and
     * registration happen under one lock, so two requests with the same id cannot both register.
     */
    private void doOpenCh(TtsCreateOperation createOper, Collection<Long> failedServerIds, boolean useAllExpTime) {
        log.debug(logPrefix() + "DoOpenCh domainId={}, local id={}, server id={}", createOper.domainId,
                createOper.client_id, createOper.server_id);

        Mrcpv2TtsChannel channel = null;
        synchronized (channels) {
            if (channels.containsKey(createOper.server_id)) {
                log.warn("MRCP Channel map already have channel with ID={}. Ignore creation request",
                        createOper.server_id);
                rejectTtsOperation(createOper, -1);
                return;
            }
            // Channels are keyed by channel.getId(), the server_id passed here, which is the same
            // key the duplicate check uses.
            channel = mrcpChannelFactory.allocate(createOper.server_id, createOper, subChannelFactory, pool,
                    useAllExpTime);

            channel.addListener(mrcpChannelListener);
            // failedServerIds is stored as the forbidden-server list; the retry path later adds
            // this server's id to that same collection.
            channels.put(channel.getId(), new MrcpChannelData(channel, createOper, failedServerIds));
        }
        // open() runs outside the lock, so open results that come back through the listener can
        // take the map lock.
        channel.open();
    }

    /**
     * Only asks the channel to close; MrcpTtsChannelListener.channelClosed removes the entry. An
     * unknown id is logged and gets no callback.
     */
    public void doClose(long channelId) {
        log.debug(logPrefix() + "DoClose channelId=" + channelId);
        Optional<TtsChannel> channel = lookupChannel(channelId);
        if (channel.isPresent()) {
            log.debug(logPrefix() + "Closing channel with id=" + channelId);
            channel.get().close();
        } else {
            log.debug(logPrefix() + "DoClose. Can't close channel with id=" + channelId + " since channel doesn't exist");
        }
    }

    /**
     * Shared path for speak, stop, grammar, recognize and input-timer requests. A missing channel
     * still produces a reply, with result -1 through the callback.
     */
    private void runMrcpOperation(TtsMrcpOperation operation) {
        Optional<TtsChannel> channel = lookupChannel(operation.server_id);
        if (!channel.isPresent()) {
            log.warn(logPrefix() + "Wrong MRCP request: channel id=" + operation.server_id + " does not exists");
            rejectTtsOperation(operation, -1);
            return;
        }
        channel.get().executeMrcpOperation(operation);
    }

    /**
     * doSpeak, doStop and the do-methods below differ only in what they log; the channel acts on
     * the operation code the caller set.
     */
    public void doSpeak(TtsMrcpOperation mrcpOper) {
        log.debug("DoSpeak channelId=" + mrcpOper.server_id + ", seq=" + mrcpOper.seqNumber);
        runMrcpOperation(mrcpOper);
    }

    public void doStop(TtsMrcpOperation mrcpOper) {
        log.debug("DoStop channelId=" + mrcpOper.server_id);
        runMrcpOperation(mrcpOper);
    }

    /**
     * Registers a file channel under the same duplicate rule as MRCP channels, opens it, then
     * starts synthesis right away with a built speak operation.
     */
    private void doFile(TtsFileOperation fileOper) {
        log.debug(
                "DoFile domainId=" + fileOper.domainId + " server id=" + fileOper.server_id + " client id=" + fileOper.client_id);

        FileTtsChannel channel = null;
        synchronized (fileChannels) {
            if (fileChannels.containsKey(fileOper.server_id)) {
                log.warn("File Channel map already have channel with ID={}. Ignore creation request",
                        fileOper.server_id);
                rejectTtsOperation(fileOper, -1);
                return;
            }

            channel = fileChannelFactory.allocate(fileOper.server_id, pool, ttsGenerator, fileOper);
            channel.addListener(fileChannelListener);
            fileChannels.put(channel.getId(), channel);

        }
        channel.open();
        // The built operation carries only the channel id, session id, speak code and synthesis
        // resource; the text comes from the file operation given to the channel at allocation.
        TtsMrcpOperation operation = new TtsMrcpOperation();
        operation.server_id = channel.getId();
        operation.sessionId = fileOper.sessionId;
        operation.mrcpOper = TtsMrcpOperation.OPER_MRCP_SPEAK;
        operation.resource = TtsResourceType.SPEECHSYNTH;
        channel.executeMrcpOperation(operation);

    }

    /**
     * Closing a file channel still runs FileTtsChannelListener.channelClosed, which reports
     * completion; an unknown id is ignored.
     */
    public void doCancelFile(long fileId) {
        log.debug("DoCancelFile file id=" + fileId);
        Optional<TtsChannel> fileChannel = lookupFileChannel(fileId);
        if (fileChannel.isPresent()) {
            fileChannel.get().close();
        }
    }

    public void doDefineGrammer(TtsMrcpOperation mrcpOper) {
        log.debug("DoDefineGrammer channelId=" + mrcpOper.server_id);
        runMrcpOperation(mrcpOper);
    }

    public void doRecognize(TtsMrcpOperation mrcpOper) {
        log.debug("DoRecognize channelId=" + mrcpOper.server_id);
        runMrcpOperation(mrcpOper);
    }

    public void doStartInputTimers(TtsMrcpOperation mrcpOper) {
        log.debug("DoStartInputTimers channelId=" + mrcpOper.server_id);
        runMrcpOperation(mrcpOper);
    }

    public void addListener(Mrcpv2TtsServerListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(Mrcpv2TtsServerListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Each notify method runs its listener loop as one pool task so channel threads are not held
     * up. The custom toString names the task and channel, for example in logs of queued tasks.
     */
    private void notifyChannelOpened(Long channelId) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                for (Mrcpv2TtsServerListener listener : listeners) {
                    listener.onChannelOpened(channelId);
                }
            }

            @Override
            public String toString() {
                return "notifyChannelOpened, channel id: " + channelId;
            }
        });
    }

    public void notifyChannelClosed(Long channelId) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                for (Mrcpv2TtsServerListener listener : listeners) {
                    listener.onChannelClosed(channelId);
                }
            }

            @Override
            public String toString() {
                return "notifyChannelClosed, channel id: " + channelId;
            }
        });
    }

    public void notifySpeakCompleted(Long channelId) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                for (Mrcpv2TtsServerListener listener : listeners) {
                    listener.onSpeakCompleted(channelId);
                }
            }

            @Override
            public String toString() {
                return "notifySpeakCompleted, channel id: " + channelId;
            }
        });
    }

    public void notifyFileCompleted(Long fileId) {
        pool.execute(new Runnable() {
            @Override
            public void run() {
                for (Mrcpv2TtsServerListener listener : listeners) {
                    listener.onFileCompleted(fileId);
                }
            }

            @Override
            public String toString() {
                return "notifyFileCompleted, file id: " + fileId;
            }
        });
    }

    /**
     * Hands any object to the service's DoCallback on the pool. With 20 threads, callbacks posted
     * close together may run in either order.
     */
    void doCallback(final Object arg) {
        pool.execute(new AsyncCallbackTask(arg));
    }

    @Override
    public String toString() {
        String myInfo =
                logPrefix() + " address=" + address + ", max tts channels=" + maxTtsChannels + ", max recg channels=" + maxRecgChannels + "\n";
        myInfo += "started=" + started;
        return myInfo;
    }

    /**
     * Builds a fixed-width status table; counts are read only for started servers, each under its
     * own map lock.
     */
    public static String toString(Collection<Mrcpv2TtsServer> servers) {
        StringBuilder info = new StringBuilder(256);
        info.append(
                "-----------------------------------------------------------------------------------------------------------------------------------\n");
        info.append(
                "| id    | address         | max tts | max recg | main server | started | channels | files enabled | files   | pchannels | pspeaks |\n");
        info.append(
                "-----------------------------------------------------------------------------------------------------------------------------------\n");
        for (Mrcpv2TtsServer s : servers) {
            int numChannels = 0;
            int numFiles = 0;
            int numPendingChannels = 0;
            int numPendingSpeaks = 0;

            if (s.isStarted()) {
                synchronized (s.channels) {
                    numChannels = s.channels.size();
                }
                synchronized (s.fileChannels) {
                    numFiles = s.fileChannels.size();
                    numPendingChannels = 0;
                    numPendingSpeaks = 0;
                }
            }
            info.append(String.format("| %-5d | %-15s | %7d | %8d | %7b | %8d | %13b | %7d | %9d | %7d |\n", s.serverId,
                    s.address, s.maxTtsChannels, s.maxRecgChannels, s.isStarted(), numChannels, s.filesEnabled, numFiles,
                    numPendingChannels, numPendingSpeaks));
        }
        info.append(
                "-----------------------------------------------------------------------------------------------------------------------------------\n");
        return info.toString();
    }

    private String logPrefix() {
        return "[MRCPv2server#" + serverId + "] ";
    }

    /**
     * Empty when the id is not in the MRCP map; the channel is read under the lock, but used by
     * the caller after it is released.
     */
    private Optional<TtsChannel> lookupChannel(long channelId) {
        synchronized (channels) {
            return Optional.ofNullable(channels.get(channelId)).map(data -> data.getChannel());
        }
    }

    private Optional<TtsChannel> lookupFileChannel(long channelId) {
        synchronized (fileChannels) {
            return Optional.ofNullable(fileChannels.get(channelId));
        }
    }

    /**
     * Builds a new MRCP operation carrying the event's domain, session and channel ids.
     * Recognition events also set the recognition resource and recognize code. Completion cause is
     * copied for complete and failed events, and content for complete and start-of-input. An event
     * code not listed yields only the copied ids.
     */
    private static TtsMrcpOperation convertEventToMrcpOperation(TtsServerEvent event) {
        TtsMrcpOperation mrcpOper = new TtsMrcpOperation();
        mrcpOper.domainId = event.domainId;
        mrcpOper.sessionId = event.sessionId;
        mrcpOper.server_id = event.server_id;

        //need convert event to mrcp operation
        if (event.event == TtsServerEvent.EVENT_RECOGNITION_COMPLETE) {
            mrcpOper.resource = TtsResourceType.SPEECHRECOG;
            mrcpOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_RECOGNIZE;
            mrcpOper.setCompletionCause(event.getCompletionCause());
            mrcpOper.content = event.getContent();
            mrcpOper.result = TtsMrcpOperation.OPER_RESULT_RECOGNITION_COMPLETE;
        } else if (event.event == TtsServerEvent.EVENT_RECOGNITION_FAILED) {
            mrcpOper.resource = TtsResourceType.SPEECHRECOG;
            mrcpOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_RECOGNIZE;
            mrcpOper.setCompletionCause(event.getCompletionCause());
            mrcpOper.result = TtsMrcpOperation.OPER_RESULT_RECOGNITION_FAILED;
        } else if (event.event == TtsServerEvent.EVENT_RECOGNITION_START_OF_INPUT) {
            mrcpOper.resource = TtsResourceType.SPEECHRECOG;
            mrcpOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_RECOGNIZE;
            mrcpOper.result = TtsMrcpOperation.OPER_RESULT_RECOGNITION_START_OF_INPUT;
            mrcpOper.content = event.getContent();
        } else if (event.event == TtsServerEvent.EVENT_SPEAK_COMPLETED) {
            mrcpOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_SPEAK;
            mrcpOper.result = TtsMrcpOperation.OPER_RESULT_SPEAK_COMPLETED;
        } else if (event.event == TtsServerEvent.EVENT_SPEAK_FAILED) {
            mrcpOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_SPEAK;
            mrcpOper.result = TtsMrcpOperation.OPER_RESULT_SPEAK_COMPLETED;
        } else if (event.event == TtsServerEvent.EVENT_SPEAK_MARKER) {
            mrcpOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_SPEAK;
            mrcpOper.result = TtsMrcpOperation.OPER_RESULT_SPEAK_MARKER;
        }
        return mrcpOper;
    }

    /**
     * Writes the reason into the operation's result and sends the same object back through the
     * callback; every caller here passes -1.
     */
    private void rejectTtsOperation(TtsOperation operation, int reason) {
        operation.result = reason;
        doCallback(operation);
    }

    /**
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * @return the maxTtsChannels
     */
    public int getMaxTtsChannels() {
        return maxTtsChannels;
    }

    /**
     * @param maxTtsChannels the maxTtsChannels to set
     */
    public void setMaxTtsChannels(int maxTtsChannels) {
        this.maxTtsChannels = maxTtsChannels;
    }

    /**
     * @return the maxRecgChannels
     */
    public int getMaxRecgChannels() {
        return maxRecgChannels;
    }

    /**
     * @param maxRecgChannels the maxRecgChannels to set
     */
    public void setMaxRecgChannels(int maxRecgChannels) {
        this.maxRecgChannels = maxRecgChannels;
    }

    /**
     * @return the maxFileChannels
     */
    public int getMaxFileChannels() {
        return maxFileChannels;
    }

    /**
     * @param maxFileChannels the maxFileChannels to set
     */
    public void setMaxFileChannels(int maxFileChannels) {
        this.maxFileChannels = maxFileChannels;
    }

    /**
     * @return the started
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * @param started the started to set
     */
    void setStarted(boolean started) {
        this.started = started;
    }

    /**
     * @return the filesEnabled
     */
    public boolean isFilesEnabled() {
        return filesEnabled;
    }

    /**
     * Returns the live map, not a copy; callers should lock on it as this class does.
     */
    Map<Long, MrcpChannelData> getChannels() {
        return channels;
    }

    Map<Long, FileTtsChannel> getFileChannels() {
        return fileChannels;
    }

    /**
     * The factory is read when a channel is allocated, so it needs replacing before the doOpen
     * calls it should affect.
     */
    void setMrcpChannelFactory(Mrcpv2ChannelFactory mrcpChannelFactory) {
        this.mrcpChannelFactory = mrcpChannelFactory;
    }

    void setFileChannelFactory(FileChannelFactory fileChannelFactory) {
        this.fileChannelFactory = fileChannelFactory;
    }

    /**
     * The signature matches the Mrcpv2TtsChannel constructor, which is why the method reference on
     * the field works.
     */
    @FunctionalInterface
    static interface Mrcpv2ChannelFactory {
        public Mrcpv2TtsChannel allocate(long channelId, TtsCreateOperation createOper, Mrcpv2Factory factory,
                ScheduledExecutorService pool, boolean useAllExpTime);
    }

    @FunctionalInterface
    static interface FileChannelFactory {
        public FileTtsChannel allocate(long channelId, ScheduledExecutorService pool, TTSGenerator ttsGenerator,
                TtsFileOperation fileOper);
    }

    /**
     * Reads the outer fields on each call, so after stop and start channels use the new SIP
     * service and MRCP provider. MRCP channels are created over the "TCP/MRCPv2" transport.
     */
    private class Factory implements Mrcpv2Factory {

        @Override
        public SipChannel allocateSipChannel(String channelName) throws SipException {
            return Mrcpv2TtsServer.this.sips.createSipChannel(channelName, null);
        }

        @Override
        public MrcpChannel allocateMrcpChannel(String id, InetAddress host, int port) throws Exception {
            return Mrcpv2TtsServer.this.mrcpProvider.createChannel(id, host, port, "TCP/MRCPv2");
        }

        @Override
        public void removeSipChannel(String channelName) {
            Mrcpv2TtsServer.this.sips.removeSipChannel(channelName);
        }

        @Override
        public String getSipDestinationAddress() {
            return Mrcpv2TtsServer.this.address;
        }
    }

    /*
     * Listeners
     */
    private class FileTtsChannelListener implements TtsChannelListener {

        /**
         * The open result is not checked, because doFile sends the speak operation right after
         * open().
         */
        @Override
        public void channelOpenCompleted(long channelId, TtsOperation operation, TtsChannelOpenResult openResult) {
            //do nothing
        }

        /**
         * A file channel always reports completion on close, whether it finished or was cancelled.
         * Its entry in fileChannels is removed here.
         */
        @Override
        public void channelClosed(long channelId, TtsOperation operation) {
            // The entry is removed before listeners and the callback hear of completion, so
            // isFileTaskExist already reports false by then.
            synchronized (fileChannels) {
                fileChannels.remove(channelId);
            }
            notifyFileCompleted(channelId);
            ttss.getTtsStatistic().onChannelCompleted(operation);
            doCallback(operation);
        }

        @Override
        public void channelOperationComplete(long channelId, TtsMrcpOperation operation) {
            //do nothing since there are no mrcp operation on that channel
        }

        /**
         * Only statistics are updated; the start is not passed to the callback.
         */
        @Override
        public void channelOperationStarted(long channelId, TtsOperation operation) {
            ttss.getTtsStatistic().onFileStarted(operation);
        }

        @Override
        public void channelEventReceived(long channelId, TtsServerEvent operation) {
            //do nothing since there are no mrcp events on that channel
        }

    }

    /**
     * Handles open results, closes, completed operations and server events for every MRCP channel
     * this server owns.
     */
    public class MrcpTtsChannelListener implements TtsChannelListener {

        /**
         * SUCCESS reports the create operation and tells listeners. TEMPORARY_UNAVAILABLE retries
         * or moves on. Any other result removes the channel and rejects the operation.
         */
        @Override
        public void channelOpenCompleted(long channelId, TtsOperation operation, TtsChannelOpenResult openResult) {
            if (openResult == TtsChannelOpenResult.SUCCESS) {
                ttss.getTtsStatistic().onChannelSipStarted(operation);
                doCallback(operation);
                notifyChannelOpened(channelId);
            } else if (openResult == TtsChannelOpenResult.TEMPORARY_UNAVAILABLE) {
                MrcpChannelData channelInfo = channels.get(channelId);
                if (channelInfo == null) {
                    log.warn(logPrefix() + "Can't find channel {}", channelId);
                    return;
                }
                // expirationTime is compared with the same millisecond clock as now(), so it is an
                // absolute time; once it has passed, no retry is tried.
                if (channelInfo.getCreateOperation().expirationTime < now()) {
                    log.debug(logPrefix() + "Channel {} expired. Remove channel & reject operation", channelId);
                    rejectChannelOnFailure(channelId, operation);
                    return;
                }
                log.debug(logPrefix() + "Channel {} open failured due to temporary issue. Try to open one more time.",
                        channelId);
                // Each temporary failure is counted as queued again in the statistics before the
                // attempt limit is checked.
                ttss.getTtsStatistic().onChannelQueued(channelInfo.getCreateOperation());
                if (channelInfo.getAttempts().incrementAndGet() > MAX_REOPEN_ATTEMPTS) {
                    log.debug(
                            logPrefix() + "There are no more tries for channel {}. Try other server if possible.", channelId);
                    // On hand-off the entry is dropped without a close notice or callback, because
                    // the same create operation goes on to the channel manager, which picks
                    // another server.
                    synchronized (channels) {
                        channels.remove(channelId);
                    }
                    // Adding this server changes the very collection passed to doOpen, so the
                    // forbidden list grows across servers as it is handed on.
                    channelInfo.getForbiddenServers().add(serverId);
                    ttss.getChannelManager().reOpen(channelInfo.getCreateOperation(), channelInfo.getForbiddenServers());
                } else {
                    log.debug(logPrefix() + "try to open channel. Attempt {} / {}", channelInfo.getAttempts().get(),
                            MAX_REOPEN_ATTEMPTS);
                    // Reopens the same channel object; its map entry and attempt counter stay, so
                    // the count carries across retries.
                    channelInfo.getChannel().open();
                }
            } else {
                log.debug(logPrefix() + "Channel {} open failured. Remove channel & reject operation", channelId);
                rejectChannelOnFailure(channelId, operation);
            }
        }

        /**
         * Removes the entry, counts the operation as completed, tells listeners the channel closed
         * and returns the operation, with whatever result the channel set, through the callback.
         */
        private void rejectChannelOnFailure(long channelId, TtsOperation operation) {
            synchronized (channels) {
                channels.remove(channelId);
            }
            ttss.getTtsStatistic().onChannelCompleted(operation);
            notifyChannelClosed(channelId);
            doCallback(operation);
        }

        /**
         * Unlike file channels, no callback is sent on close. An id already removed by
         * rejectChannelOnFailure or the hand-off is skipped, so statistics and listeners are not
         * updated twice.
         */
        @Override
        public void channelClosed(long channelId, TtsOperation operation) {
            MrcpChannelData channelInfo = null;
            synchronized (channels) {
                channelInfo = channels.remove(channelId);
            }

            if (channelInfo == null) {
                log.warn(logPrefix() + "received channel closed event for unknown channel. Skip");
                return;
            }
            ttss.getTtsStatistic().onChannelCompleted(operation);
            notifyChannelClosed(channelId);
        }

        @Override
        public void channelOperationComplete(long channelId, TtsMrcpOperation mrcpOperation) {
            // Code 100 marks a speak-type operation. A result of 1 counts as speak started; any
            // other result is sent to listeners as speak completed. A stop (101) ends the speak
            // with no SPEAK-COMPLETE, so it is sent as speak completed too. Every operation is
            // still passed back through the callback.
            if (mrcpOperation.mrcpOper == TtsMrcpOperation.OPER_MRCP_SPEAK) {
                if (mrcpOperation.result == TtsOperation.OPER_RESULT_SUCCESS) {
                    ttss.getTtsStatistic().onChannelSpeakStarted(mrcpOperation);
                } else {
                    notifySpeakCompleted(mrcpOperation.server_id);
                }
            } else if (mrcpOperation.mrcpOper == TtsMrcpOperation.OPER_MRCP_STOP) {
                notifySpeakCompleted(mrcpOperation.server_id);
            }
            doCallback(mrcpOperation);
        }

        @Override
        public void channelOperationStarted(long channelId, TtsOperation operation) {
            //do nothing
        }

        /**
         * The six listed event codes are turned into MRCP operations before the callback; any
         * other event is sent on as the event object itself.
         */
        @Override
        public void channelEventReceived(long channelId, TtsServerEvent operation) {
            TtsOperation operationToSend = operation;

            if (operation.event == TtsServerEvent.EVENT_RECOGNITION_COMPLETE) {
                operationToSend = Mrcpv2TtsServer.convertEventToMrcpOperation(operation);
            } else if (operation.event == TtsServerEvent.EVENT_RECOGNITION_FAILED) {
                operationToSend = Mrcpv2TtsServer.convertEventToMrcpOperation(operation);
            } else if (operation.event == TtsServerEvent.EVENT_RECOGNITION_START_OF_INPUT) {
                operationToSend = Mrcpv2TtsServer.convertEventToMrcpOperation(operation);
            } else if (operation.event == TtsServerEvent.EVENT_SPEAK_COMPLETED) {
                operationToSend = Mrcpv2TtsServer.convertEventToMrcpOperation(operation);
                // Statistics are recorded from the original event, not from the converted
                // operation.
                ttss.getTtsStatistic().onChannelSpeakCompleted(operation);
                notifySpeakCompleted(channelId);
            } else if (operation.event == TtsServerEvent.EVENT_SPEAK_FAILED) {
                operationToSend = Mrcpv2TtsServer.convertEventToMrcpOperation(operation);
                ttss.getTtsStatistic().onChannelSpeakFailed(operation);
                notifySpeakCompleted(channelId);
            } else if (operation.event == TtsServerEvent.EVENT_SPEAK_MARKER) {
                operationToSend = Mrcpv2TtsServer.convertEventToMrcpOperation(operation);
            }
            if (operationToSend != null) {
                doCallback(operationToSend);
            }
        }
    }

    /**
     * Carries one result to the service's DoCallback; the fixed toString names the task in
     * executor dumps.
     */
    class AsyncCallbackTask implements Runnable {

        final Object obj;

        AsyncCallbackTask(Object obj) {
            this.obj = obj;
        }

        @Override
        public void run() {
            ttss.DoCallback(obj);
        }

        @Override
        public String toString() {
            return "AsyncCallbackTask";
        }

    }

    /**
     * Bookkeeping for one MRCP channel: the channel, its create operation, the reopen counter and
     * the servers it must not be sent to.
     */
    static class MrcpChannelData {
        private final Mrcpv2TtsChannel channel;
        private final TtsCreateOperation createOperation;
        /**
         * AtomicInteger because retries run on channel callback threads; not final, since
         * setAttempts can swap the counter.
         */
        private AtomicInteger attempts = new AtomicInteger(0);
        private final Collection<Long> forbiddenServers;

        public MrcpChannelData(Mrcpv2TtsChannel channel, TtsCreateOperation createOperation,
                Collection<Long> forbiddenServers) {
            this.channel = channel;
            this.createOperation = createOperation;
            this.forbiddenServers = forbiddenServers;
        }

        public Mrcpv2TtsChannel getChannel() {
            return channel;
        }

        public TtsCreateOperation getCreateOperation() {
            return createOperation;
        }

        public AtomicInteger getAttempts() {
            return attempts;
        }

        public Collection<Long> getForbiddenServers() {
            return forbiddenServers;
        }

        public void setAttempts(AtomicInteger attempts) {
            this.attempts = attempts;
        }

        /**
         * Compares all four fields. AtomicInteger keeps Object's identity equals, so two entries
         * are equal only when they share one counter instance.
         */
        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof MrcpChannelData))
                return false;
            MrcpChannelData other = (MrcpChannelData) o;
            if (!other.canEqual(this))
                return false;
            Object this$channel = getChannel();
            Object other$channel = other.getChannel();
            if (this$channel == null ? other$channel != null : !this$channel.equals(other$channel))
                return false;
            Object this$createOperation = getCreateOperation();
            Object other$createOperation = other.getCreateOperation();
            if (this$createOperation == null ? other$createOperation != null
                    : !this$createOperation.equals(other$createOperation))
                return false;
            Object this$attempts = getAttempts();
            Object other$attempts = other.getAttempts();
            if (this$attempts == null ? other$attempts != null : !this$attempts.equals(other$attempts))
                return false;
            Object this$forbiddenServers = getForbiddenServers();
            Object other$forbiddenServers = other.getForbiddenServers();
            if (this$forbiddenServers == null ? other$forbiddenServers != null
                    : !this$forbiddenServers.equals(other$forbiddenServers))
                return false;
            return true;
        }

        /**
         * A subclass can override this to refuse equality with the base type, keeping equals
         * symmetric.
         */
        protected boolean canEqual(Object other) {
            return other instanceof MrcpChannelData;
        }

        /**
         * Mixes the four field hashes with multiplier 59 and uses 43 for a null field; the
         * counter's hash is its identity hash, matching equals.
         */
        @Override
        public int hashCode() {
            int PRIME = 59;
            int result = 1;
            Object $channel = getChannel();
            result = result * 59 + ($channel == null ? 43 : $channel.hashCode());
            Object $createOperation = getCreateOperation();
            result = result * 59 + ($createOperation == null ? 43 : $createOperation.hashCode());
            Object $attempts = getAttempts();
            result = result * 59 + ($attempts == null ? 43 : $attempts.hashCode());
            Object $forbiddenServers = getForbiddenServers();
            result = result * 59 + ($forbiddenServers == null ? 43 : $forbiddenServers.hashCode());
            return result;
        }

        @Override
        public String toString() {
            return "Mrcpv2TtsServer.MrcpChannelData(channel=" + getChannel() + ", createOperation="
                    + getCreateOperation() + ", attempts=" + getAttempts() + ", forbiddenServers="
                    + getForbiddenServers() + ")";
        }
    }

}
