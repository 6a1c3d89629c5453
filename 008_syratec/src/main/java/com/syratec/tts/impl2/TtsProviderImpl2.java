/*
 * Opens speech-synthesis and speech-recognition channels and generates prompt files on a remote
 * TTS service, reached over JBoss Remoting. Each request is a TtsOperation sent as a one-way
 * name-based invocation. Results come back later as callbacks to
 * TtsTransportConnection.handleCallback, which hands them to handle() to update the shared
 * channel, pending-open and file maps and to notify listeners. A main connection and an optional
 * backup are kept, and new work goes to the first initialized one in that order. A once-a-second
 * background thread, started by start() along with the local callback connector, initializes any
 * connection that is not ready. Opening a channel blocks on a TxMgr transaction keyed by the
 * request's client id until the matching create response arrives or openTimeout runs out.
 */
package com.syratec.tts.impl2;

import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.media.RemoteBlockFileImpl;
import com.syratec.jmx.MBeanUtils;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.RtpCodec;
import com.syratec.telecom.sdp.Sdp;
import com.syratec.telecom.sdp.SdpFactory;
import com.syratec.telecom.sdp.SdpMedia;
import com.syratec.telecom.sdp.impl.SdpFactoryImpl;
import com.syratec.tts.TtsServiceMBean;
import com.syratec.tts.interfaces.RecognizerChannel;
import com.syratec.tts.interfaces.RecognizerChannelListener;
import com.syratec.tts.interfaces.TtsChannel;
import com.syratec.tts.interfaces.TtsChannelListener;
import com.syratec.tts.interfaces.TtsErrorCause;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.tts.interfaces.TtsFileListener;
import com.syratec.tts.interfaces.TtsOutOfLicenseException;
import com.syratec.tts.interfaces.TtsProvider;
import com.syratec.tts.interfaces.TtsResourceType;
import com.syratec.tx.Tx;
import com.syratec.tx.TxMgr;
import com.syratec.util.FileUtils;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.NameNotFoundException;

import org.jboss.logging.Logger;
import org.jboss.remoting.Client;
import org.jboss.remoting.ConnectionListener;
import org.jboss.remoting.InvokeOnewayListener;
import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.OnewayInvocations;
import org.jboss.remoting.callback.Callback;
import org.jboss.remoting.callback.HandleCallbackException;
import org.jboss.remoting.callback.InvokerCallbackHandler;
import org.jboss.remoting.invocation.NameBasedInvocation;
import org.jboss.remoting.transport.Connector;

public class TtsProviderImpl2 implements TtsProvider {
    private static final String CALLBACK_LOCATOR_PROTOCOL = "rmi";
    private static final String CALLBACK_LOCATOR_HOST = "0.0.0.0";

    private static final String DO_CLOSE_OPERATION_NAME = "DoClose";
    private static final String DO_OPEN_OPERATION_NAME = "DoOpen";
    private static final String DO_DEFINE_GRAMMER_OPERATION_NAME = "DoDefineGrammer";
    private static final String DO_SPEAK_OPERATION_NAME = "DoSpeak";
    private static final String DO_CANCEL_FILE_OPERATION_NAME = "DoCancelFile";
    private static final String DO_FILE_OPERATION_NAME = "DoFile";
    private static final String DO_START_INPUT_TIMERS_OPERATION_NAME = "DoStartInputTimers";
    private static final String DO_INTERPRET_OPERATION_NAME = "DoInterpret";
    private static final String DO_RECOGNIZE_OPERATION_NAME = "DoRecognize";
    private static final String DO_RESUME_OPERATION_NAME = "DoResume";
    private static final String DO_PAUSE_OPERATION_NAME = "DoPause";
    private static final String DO_STOP_OPERATION_NAME = "DoStop";

    /**
     * Both values are read once from system properties, in milliseconds. The timeout seeds
     * connectionTimeout, which init() sends as the remoting validator ping timeout; the ping value
     * is sent as the validator ping period.
     */
    public static final int CONNECTION_TIMEOUT_MSEC = Integer.getInteger("five9.tts.ttsprovider.connection.timeout", 1000);
    public static final int CONNECTION_PING_MSEC = Integer.getInteger("five9.tts.ttsprovider.connection.ping", 2000);

    /**
     * scheduleConnectionClose reads this system property on each call as a delay in seconds,
     * falling back to the five-minute default below.
     */
    private static final String CONNECTION_CLOSE_WAIT_DELAY_PARAMETER_NAME = "five9.tts.ttsprovider.connection.closeDelay";

    /** 5 minutes */
    private static final long DEFAULT_CONNECTION_CLOSE_WAIT_DELAY = TimeUnit.MINUTES.toSeconds(5);

    /**
     * System property holding the local port of the callback connector; initConnector uses 2470
     * when it is absent.
     */
    private static final String OPT_TTSPROV_MAIN_LOCAL_PORT = "five9.tts.ttsprovider.main.local.port";

    private static final int DEF_TTSPROV_MAIN_LOCAL_PORT = 2470;

    private static final Logger log = Logger.getLogger(TtsProviderImpl2.class);

    /**
     * Static, so connection ids stay distinct across every provider instance in the JVM, and the
     * ids also serve as map keys in connections.
     */
    private static final AtomicLong TTS_CONNECTION_ID_FACTORY = new AtomicLong(0);

    @VisibleForTesting
    private String ttsHostName = null; /* Host name where TtsService module runs */
    @VisibleForTesting
    private String ttsHostNameBackup = null; /* Host name where TtsService module runs */

    /**
     * Starts true and is cleared by start(). shutdown sets it again, which ends the connection
     * thread's loop and lets that thread shut down the restore pool.
     */
    volatile boolean stopped = true;
    /**
     * A single counter supplies the client_id of every open request and every file, so each id is
     * distinct for the provider's lifetime and can key openingChannels, files and the TxMgr
     * transactions.
     */
    private final AtomicLong gid = new AtomicLong(0);

    /**
     * One permit, so only one checkInit caller at a time can create latch; the permit is released
     * before waiting, so the wait itself is not serialized.
     */
    private final Semaphore jndiSem = new Semaphore(1);
    /**
     * Set by checkInit while it waits for a connection and counted down by a restore task after
     * its con.init call returns, so the waiter wakes before its full timeout.
     */
    private volatile CountDownLatch latch = null;
    /**
     * Milliseconds, overridable by system properties. openTimeout bounds both the checkInit wait
     * and the wait for a create response, and it is also sent to the service as the request
     * timeout; speakTimeout travels with each speak request.
     */
    private volatile int openTimeout = Integer.getInteger("five9.tts.ttsprovider.ttsoperation.opentimeout.ms", 8000);
    private volatile int speakTimeout = Integer.getInteger("five9.tts.ttsprovider.ttsoperation.speaktimeout.ms", 6000);
    private volatile int connectionTimeout = CONNECTION_TIMEOUT_MSEC;
    /**
     * Counters updated only through updateStat, from channel-open outcomes and from file
     * callbacks; they are exposed through the getters above.
     */
    private volatile int totalNumberOfSuccessfulAllocs = 0;
    private volatile int totalNumberOfServerFailedAllocs = 0;
    private volatile int totalNumberOfRejectedAllocs = 0;
    private volatile int totalNumberOfTimedOutAllocs = 0;

    private Connector connector;
    private SdpFactory sdpFactory;

    /**
     * Keyed by connection id. Holds the current main and backup plus any replaced connection until
     * its scheduled close removes it, so work already bound to an old connection can still find
     * it.
     */
    @VisibleForTesting
    private final Map<Long, TtsTransportConnection> connections = new ConcurrentHashMap<Long, TtsTransportConnection>();
    /**
     * Keyed by the server_id the service assigns in its create response. Values are
     * TtsChannelImpl2 or RecognizerChannelImpl, and the typed getters below filter on that.
     */
    private final Map<Long, ChannelCommon> channels = Collections.synchronizedMap(new HashMap<Long, ChannelCommon>());
    /**
     * Keyed by client_id, from just before an open request is sent until a final response or
     * timeout. handle() stores server_id on these entries from in-progress responses, so a
     * timed-out open can still be closed on the service.
     */
    private final Map<Long, TtsCreateOperation> openingChannels = Collections.synchronizedMap(new HashMap<Long, TtsCreateOperation>());
    /**
     * Keyed by the client_id returned from Create. An entry leaves on failure, cancel or getFile,
     * and on success unless it is a temporary file.
     */
    private final Map<Long, TtsFileInfo> files = new ConcurrentHashMap<Long, TtsFileInfo>();
    /**
     * Domain ids seen by open or Generate; callbacks whose domain is not in this set are dropped
     * with a warning in handle().
     */
    private final Set<Long> myDomains = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Pairs each blocking open with its asynchronous create response, using the client_id as a
     * string key.
     */
    private final TxMgr txMgr = new TxMgr("TtsProviderImpl2 TxMgr"); /* for TtsCreateOperation */

    /**
     * Id of the main connection in connections; null when no usable host is configured.
     * allocateConnection tries it before backupConnectionId.
     */
    @VisibleForTesting
    private volatile Long mainConnectionId;
    @VisibleForTesting
    private volatile Long backupConnectionId;

    private static final int NUMBER_OF_CONNECTIONS = 2;

    /**
     * Bounds the restore pool's queue. A submission beyond it throws RejectedExecutionException,
     * which restoreConnection catches by purging the pool.
     */
    private static final int QUEUE_MAX_SIZE = 10;
    /**
     * Task:map between task and connection, it contains tasks for main and for backup connections
     */
    private final ConcurrentHashMap<TtsTransportConnection, Task> tasks = new ConcurrentHashMap<TtsTransportConnection, Task>(NUMBER_OF_CONNECTIONS);
    private final F9ThreadFactory threadFactory = F9ThreadFactoryFactory.newThreadFactory("TtsProviderImpl2");
    /**
     * Runs connection restore tasks: two core threads for the two connections, up to four, with
     * idle extra threads ending after 20 seconds.
     */
    private final ThreadPoolExecutor threadPool = new ThreadPoolExecutor(NUMBER_OF_CONNECTIONS, NUMBER_OF_CONNECTIONS * 2, 20L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(QUEUE_MAX_SIZE), threadFactory);

    /**
     * One thread with an unbounded queue, so batches of closed-channel notifications run in
     * submission order and outside the caller's thread.
     */
    private final ThreadPoolExecutor singleThreadPool = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), threadFactory);

    /**
     * Runs delayed closes of replaced connections; setScheduledExecutor can swap it.
     */
    @VisibleForTesting
    private ScheduledExecutorService scheduledExecutor = Executors.newScheduledThreadPool(NUMBER_OF_CONNECTIONS, threadFactory);

    @VisibleForTesting
    protected void setSdpFactory(SdpFactory sdpFactory) {
        this.sdpFactory = sdpFactory;
    }

    /**
     * Uses this machine's host name as the main host. If the lookup fails, ttsHost stays null, and
     * updateMainConnection(null) equals the initial null ttsHostName, so no main connection is
     * created.
     */
    public TtsProviderImpl2() {
        String ttsHost = null;
        try {
            ttsHost = PropUtil.getThisHostName();
        } catch (NameNotFoundException e) {
            log.error("Can't getThisDomainHostName");
        }

        this.sdpFactory = new SdpFactoryImpl();
        updateMainConnection(ttsHost);
    }

    /**
     * Falls back to the local host name only when both hosts are blank. With a blank main and a
     * set backup, updateMainConnection("") differs from null, replaceConnection returns null for
     * the blank host, and mainConnectionId stays null, so only the backup is used.
     */
    public TtsProviderImpl2(String hostName, String hostNameBackup) {
        if (StrUtils.isBlank(hostName) && StrUtils.isBlank(hostNameBackup)) {
            try {
                hostName = PropUtil.getThisHostName();
                log.debug("Using ThisDomainHostName=" + hostName);
            } catch (NameNotFoundException e) {
                log.error("Can't getThisDomainHostName");
            }
        }

        this.sdpFactory = new SdpFactoryImpl();
        updateMainConnection(hostName);
        if (!StrUtils.isBlank(hostNameBackup)) {
            updateBackupConnection(hostNameBackup);
        }
    }

    public int getOpenTimeout() {
        return openTimeout;
    }

    @Override
    public void setOpenTimeout(int openTimeout) {
        log.debug("Set open timeout to " + openTimeout);
        this.openTimeout = openTimeout;
    }

    public int getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(int connectionTimeout) {
        log.debug("Set connection timeout to " + connectionTimeout);
        this.connectionTimeout = connectionTimeout;
    }

    /**
     * Counts open channels plus file entries, which include files created but not yet generated
     * and temporary files waiting for getFile.
     */
    public int getOpenChannelsNumber() {
        int channelsNumber = this.channels.size();
        int activeFilesNumber = this.files.size();
        return channelsNumber + activeFilesNumber;
    }

    public int getTotalNumberOfSuccessfulAllocs() {
        return totalNumberOfSuccessfulAllocs;
    }

    public int getTotalNumberOfServerFailedAllocs() {
        return totalNumberOfServerFailedAllocs;
    }

    public int getTotalNumberOfRejectedAllocs() {
        return totalNumberOfRejectedAllocs;
    }

    public int getTotalNumberOfTimedOutAllocs() {
        return totalNumberOfTimedOutAllocs;
    }

    /**
     * Handles every asynchronous result from a service connection: create responses, MRCP results,
     * file results and server events, matched by class. Each kind is first checked against
     * myDomains, then routed to the waiting open, the channel listener or the file listener.
     */
    public void handle(TtsOperation obj) {
        if (obj == null) return;

        if (obj instanceof TtsCreateOperation) {
            TtsCreateOperation createResult = (TtsCreateOperation) obj;

            if (!myDomains.contains(createResult.domainId)) {
                log.warn("Received unexpected callback: " + createResult);
                return;
            }

            // A missing entry means OpenImpl already gave up on this client_id. A resource the
            // service created or is still creating is then closed on the connection whose service
            // session id matches; if none matches, -1 makes lookupAndInvoke throw, and the catch
            // below only logs it.
            TtsCreateOperation opCh = openingChannels.get(createResult.client_id);
            if (opCh == null) {
                /*
                 * Nobody waits for this channel any more, so close it on the server
                 */
                if (createResult.result == TtsOperation.OPER_RESULT_INPROGRESS || createResult.result == TtsOperation.OPER_RESULT_SUCCESS) {
                    try {
                        final TtsOperation closeOper = new TtsOperation();
                        closeOper.server_id = createResult.server_id;
                        closeOper.domainId = createResult.domainId;
                        closeOper.sessionId = createResult.sessionId;
                        lookupAndInvoke(DO_CLOSE_OPERATION_NAME, closeOper, connectionIdForSession(createResult.sessionId));
                    } catch (Throwable e) {
                        log.error("can't invokeOneway", e);
                    }
                }
            } else {
                // An in-progress response does not wake the waiting open; it only records
                // server_id so a timeout can close the channel. Every other result, success or
                // negative, is passed to the waiting transaction.
                if (createResult.result == TtsOperation.OPER_RESULT_INPROGRESS) {
                    if (createResult.server_id != 0) {
                        opCh.server_id = createResult.server_id;
                    }
                } else {
                    txMgr.notifyResponse(Long.toString(createResult.client_id), createResult);
                }
            }
        } else if (obj instanceof TtsMrcpOperation) {
            TtsMrcpOperation mrcpOper = (TtsMrcpOperation) obj;

            if (!myDomains.contains(mrcpOper.domainId)) {
                log.warn("Received unexpected callback: " + mrcpOper);
                return;
            }

            log.debug("Received MRCP operation=" + mrcpOper);
            // 100: speak, 101: stop, 105: recognize
            if (mrcpOper.mrcpOper == TtsMrcpOperation.OPER_MRCP_SPEAK || mrcpOper.mrcpOper == TtsMrcpOperation.OPER_MRCP_STOP) {
                TtsChannelImpl2 ch = getTtsChannel(mrcpOper.server_id);
                // Results for an unknown channel, a channel without a listener, or one already
                // marked closed locally are dropped without notice.
                if (ch != null && ch.l != null && !ch.isClosed) {
                    if (mrcpOper.mrcpOper == TtsMrcpOperation.OPER_MRCP_SPEAK && mrcpOper.result == TtsOperation.OPER_RESULT_FAILED) {
                        ch.l.OnSpeakFailed();
                    } else if (mrcpOper.result == TtsMrcpOperation.OPER_RESULT_SPEAK_COMPLETED) {
                        ch.l.OnSpeakComplete();
                    } else if (mrcpOper.result == TtsMrcpOperation.OPER_RESULT_SPEAK_MARKER) {
                        ch.l.OnSpeakMarker();
                    }
                    if (mrcpOper.mrcpOper == TtsMrcpOperation.OPER_MRCP_STOP && mrcpOper.result == TtsOperation.OPER_RESULT_SUCCESS) {
                        ch.l.OnSpeakComplete();
                    }
                }
            } else if (mrcpOper.mrcpOper == TtsMrcpOperation.OPER_MRCP_RECOGNIZE) {
                // Recognition results go only to a recognizer channel; a failed operation and a
                // failed recognition both reach OnRecognitionFailed with the completion cause.
                RecognizerChannelImpl ch = getRecgChannel(mrcpOper.server_id);
                if (ch != null && ch.l != null && !ch.isClosed) {
                    if (mrcpOper.result == TtsOperation.OPER_RESULT_FAILED) {
                        ch.l.OnRecognitionFailed(mrcpOper.getCompletionCause());
                    } else if (mrcpOper.result == TtsMrcpOperation.OPER_RESULT_RECOGNITION_COMPLETE) {
                        ch.l.OnRecognitionComplete(mrcpOper.content, mrcpOper.getCompletionCause());
                    } else if (mrcpOper.result == TtsMrcpOperation.OPER_RESULT_RECOGNITION_FAILED) {
                        ch.l.OnRecognitionFailed(mrcpOper.getCompletionCause());
                    } else if (mrcpOper.result == TtsMrcpOperation.OPER_RESULT_RECOGNITION_START_OF_INPUT) {
                        // The start-of-input content names the input kind by prefix: text starting
                        // with "speech" reports 1 and "dtmf" reports 0; anything else is only
                        // logged.
                        if (!SecureValue.isBlank(mrcpOper.content)) {
                            String content = SecureValue.extract(mrcpOper.content);
                            if (content.startsWith("speech")) {
                                ch.l.OnStartOfTheInput(1);
                            } else if (content.startsWith("dtmf")) {
                                ch.l.OnStartOfTheInput(0);
                            } else {
                                log.debug("unknown input type: " + mrcpOper.content);
                            }
                        }
                    }
                }
            }
        } else if (obj instanceof TtsFileOperation) {
            TtsFileOperation fileOper = (TtsFileOperation) obj;

            if (!myDomains.contains(fileOper.domainId)) {
                log.warn("Received unexpected callback: " + fileOper);
                return;
            }

            log.debug("Received FILE operation=" + fileOper);
            // File results feed the same counters as channel opens, so a file that fails for
            // licenses counts as a rejected allocation.
            updateStat(fileOper.result);

            // Records the service's id for the file on the pending operation; a zero server_id
            // leaves the previous value.
            if (fileOper.result == TtsOperation.OPER_RESULT_INPROGRESS) {
                TtsFileInfo info = files.get(fileOper.client_id);
                if (info != null) {
                    if (fileOper.server_id != 0) {
                        info.oper.server_id = fileOper.server_id;
                    }
                }
            }

            // Result 1 ends the file operation successfully: the remote file is closed before the
            // listener is told; an entry for a temporary file stays until getFile reads it.
            if (fileOper.result == TtsOperation.OPER_RESULT_SUCCESS) {
                TtsFileInfo info = files.get(fileOper.client_id);
                if (info != null && !info.deleteAfterUse) {
                    files.remove(fileOper.client_id);
                }
                if (info != null && info.oper != null && info.oper.file != null) {
                    try {
                        info.oper.file.close();
                    } catch (Exception ce) {
                        log.warn("Exception while closing " + info.filename, ce);
                    }
                }
                if (info != null && info.l != null) {
                    info.l.OnFileCreated();
                }
            } else if (fileOper.result <= -1) {
                TtsFileInfo info = files.remove(fileOper.client_id);
                if (info != null && info.oper != null && info.oper.file != null) {
                    try {
                        info.oper.file.close();
                    } catch (Exception ce) {
                        log.warn("Exception while closing " + info.filename, ce);
                    }
                }
                if (info != null && info.l != null) {
                    switch (fileOper.result) {
                        case TtsOperation.OPER_RESULT_ZERO_LICENSES:
                            info.l.OnFileError(TtsErrorCause.FILE_ERROR_ZERO_LICENSES);
                            break;
                        case TtsOperation.OPER_RESULT_FAILED:
                            info.l.OnFileError(TtsErrorCause.FILE_ERROR_SERVER_FAILED);
                            break;
                        default:
                            info.l.OnFileError(TtsErrorCause.FILE_ERROR_FAILED_ALLOC_LICENSE);
                            break;
                    }
                }
            }
        } else if (obj instanceof TtsServerEvent) {
            TtsServerEvent serverEvent = (TtsServerEvent) obj;

            if (!myDomains.contains(serverEvent.domainId)) {
                log.warn("Received unexpected callback: " + serverEvent);
                return;
            }

            log.debug("Received SERVER event=" + serverEvent);
            // The service closed the channel itself. The channel is removed and marked closed, and
            // its listeners get notifyClosed(1); CloseImpl uses 0 for a close made by the client.
            // A channel already marked closed is only removed.
            if (serverEvent.event == TtsServerEvent.EVENT_SERVER_CLOSED_CHANNEL) {
                ChannelCommon ch = channels.remove(serverEvent.server_id);
                if (ch != null && !ch.isClosed) {
                    ch.isClosed = true;
                    ch.notifyClosed(1);
                }
            }
        }

    }

    @Override
    public TtsChannel Open(Long domainId, RtpChannel rtp, boolean paid) throws TtsException {
        return Open(domainId, rtp, (TtsChannelListener) null, paid);

    }

    @Override
    public TtsChannel Open(Long domainId, RtpChannel rtp, TtsChannelListener chl, boolean paid) throws TtsException {
        ChannelCommon ch = OpenImpl(domainId, rtp, true, false, paid);
        TtsChannelImpl2 ch2 = (TtsChannelImpl2) ch;
        ch2.setListener(chl);
        return ch2;
    }

    @Override
    public RecognizerChannel OpenRecg(Long domainId, RtpChannel rtp, boolean secure, boolean paid) throws TtsException {
        return OpenRecg(domainId, rtp, (RecognizerChannelListener) null, secure, paid);
    }

    @Override
    public RecognizerChannel OpenRecg(Long domainId, RtpChannel rtp, RecognizerChannelListener l, boolean secure, boolean paid) throws TtsException {
        ChannelCommon ch = OpenImpl(domainId, rtp, false, secure, paid);
        RecognizerChannelImpl rch = (RecognizerChannelImpl) ch;
        rch.setListener(l);
        return rch;
    }

    /**
     * Blocking open of a synthesis (isTts) or recognition channel. It waits for a connection,
     * sends a create request with this side's RTP address, and waits up to openTimeout for the
     * service's answer. It then completes the RTP negotiation with the service's address and
     * registers the channel under its server_id. Every failure path throws TtsException and
     * updates a statistic.
     */
    private ChannelCommon OpenImpl(Long domainId, RtpChannel rtp, boolean isTts, boolean secure, boolean paid) throws TtsException {
        if (log.isDebugEnabled()) {
            log.debug("going to Open TtsChannel, domainId=" + domainId + ", RtpChannel=" + rtp);
        }

        checkInit(getOpenTimeout());

        TtsCreateOperation params = new TtsCreateOperation();
        // A fresh client_id ties the request, its TxMgr transaction and its openingChannels entry
        // together.
        params.client_id = gid.incrementAndGet();
        params.domainId = domainId;
        params.resource = isTts ? TtsResourceType.SPEECHSYNTH : TtsResourceType.SPEECHRECOG;
        params.timeout = openTimeout;
        params.expirationTime = 0;
        params.secure = secure;
        params.paid = paid;

        // A fixed codec profile is set before the offer, so the offer and the accept SDP built
        // later from cp.codecs and cp.ptime describe the same media.
        CodecProfile cp = new CodecProfile("ulaw", 0, 257L);
        rtp.setCodecProfile(cp);

        // The channel name is prefixed with "tts_" and the client id, e.g. client id 7 on RTP
        // channel "c1" gives "tts_7_c1".
        Sdp offerSdp = rtp.offer("tts_" + params.client_id + "_" + rtp.getChannelName(), null);
        if (offerSdp == null) {
            throw new TtsException("unable to get offer SDP from RTP channel");
        }

        List<SdpMedia> offerMediaList = offerSdp.getMedias();
        if (offerMediaList == null || offerMediaList.isEmpty()) {
            throw new TtsException("can't get data from RtpChannel");
        }

        // Only the first media line is used. Its own connection address is preferred over the
        // session-level one, and an unresolvable address leaves localRtpIp unset rather than
        // failing the open.
        SdpMedia offerMedia = offerMediaList.get(0);
        if (offerMedia.getFirstConnection() != null) {
            try {
                params.localRtpIp = InetAddress.getByName(offerMedia.getFirstConnection().getAddress());
            } catch (UnknownHostException e) {
            }
        } else {
            try {
                params.localRtpIp = InetAddress.getByName(offerSdp.getConnection().getAddress());
            } catch (UnknownHostException e) {
            }
        }
        params.localRtpPort = offerMedia.getPort();

        // Registered before sending so a fast response finds a waiter; without an entry, handle()
        // would treat the response as orphaned and close the new channel on the service.
        openingChannels.put(params.client_id, params);

        myDomains.add(domainId);

        log.debug("Going to send to server: " + params);

        // The transaction is taken before the request is sent, under the same client id string
        // that handle() passes to notifyResponse.
        Tx tx = txMgr.getTxInstance(Long.toString(params.client_id));
        long sessionId = 0;
        try {
            // The value returned is the id of the connection used, not the service's session id.
            // It is stored as the channel's sessionId and later selects that connection for every
            // follow-up call.
            sessionId = allocateAndInvoke(DO_OPEN_OPERATION_NAME, params);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            // On send failure the transaction and pending entry are dropped, so a late response
            // would go to the orphan branch of handle().
            tx.release();
            openingChannels.remove(params.client_id);
            throw new TtsException("can't invokeOneway on TtsService (connection lost)", e);
        }

        log.debug("Open request is sent to server, waiting for resp");

        TtsCreateOperation createOpRes = null;
        synchronized (tx) {
            // A null result means no final response arrived within openTimeout and leads to the
            // timeout branch.
            createOpRes = (TtsCreateOperation) tx.waitResponse(openTimeout);
        }

        if (createOpRes != null) {
            openingChannels.remove(createOpRes.client_id);

            // Negative results are refused: OPER_RESULT_FAILED throws a plain TtsException, and
            // any other negative code, such as a license shortage, throws
            // TtsOutOfLicenseException.
            if (createOpRes.result < 0) {
                log.debug("Server returned negative result, TtsChannel is not created");
                updateStat(createOpRes.result);
                if (createOpRes.result == TtsOperation.OPER_RESULT_FAILED) {
                    throw new TtsException("Server failed to open Tts Channel");
                } else {
                    throw new TtsOutOfLicenseException("Not enough licenses to open Tts Channel");
                }
            }

            // A non-negative answer must still carry a positive result, a server id, a remote
            // address and a port; a response missing any of these is counted as a server failure.
            if (createOpRes.result <= 0 || createOpRes.server_id == 0 || createOpRes.remoteRtpIp == null || createOpRes.remoteRtpPort == 0) {
                log.debug("Response from server was received, but not all fields are set");
                updateStat(TtsOperation.OPER_RESULT_FAILED);
                log.debug("TtsChannel is not created");
                throw new TtsException("Server failed to open Tts Channel");
            }

            // The accept SDP points the RTP channel at the service's media endpoint. It lists the
            // profile's codecs plus telephone-event on payload type 101 at 8000 Hz and the
            // profile's ptime, with connection and origin both set to the remote IP.
            Sdp acceptSdp = sdpFactory.createSdp();
            SdpMedia acceptMedia = sdpFactory.createMedia();
            acceptMedia.setPort(createOpRes.remoteRtpPort);
            for (RtpCodec c : cp.codecs) {
                acceptMedia.addFormat(String.valueOf(c.getPayloadType()), c.getName(), c.getRate(), String.valueOf(c.getNumChannels()));
            }
            acceptMedia.addFormat("101", "telephone-event", 8000, null);
            acceptMedia.addAttribute("ptime", String.valueOf(cp.ptime));
            acceptSdp.getMedias().add(acceptMedia);
            acceptSdp.setConnection(sdpFactory.createConnection(createOpRes.remoteRtpIp.getHostAddress()));
            acceptSdp.setOrigin(sdpFactory.createOrigin("tts", 1L, 1L, createOpRes.remoteRtpIp.getHostAddress()));

            rtp.accept(acceptSdp);

            ChannelCommon ch = null;
            if (isTts) {
                ch = new TtsChannelImpl2(this, createOpRes.domainId, createOpRes.server_id);
            } else {
                ch = new RecognizerChannelImpl(this, createOpRes.domainId, createOpRes.server_id);
            }
            ch.sessionId = sessionId;
            // Stored under server_id, the key every later callback and MRCP request uses to find
            // the channel.
            channels.put(createOpRes.server_id, ch);

            log.debug("TtsChannel created OK: " + ch);
            updateStat(createOpRes.result);
            return ch;
        } else {
            log.debug("Response from server was not received, TtsChannel is not created");
            // close the channel on the server if it was already created there
            TtsCreateOperation createOperReq = openingChannels.remove(params.client_id);
            if (createOperReq != null && createOperReq.server_id != 0) {
                try {
                    TtsOperation closeOper = new TtsOperation();
                    closeOper.server_id = createOperReq.server_id;
                    closeOper.domainId = createOperReq.domainId;
                    closeOper.sessionId = createOperReq.sessionId;
                    lookupAndInvoke(DO_CLOSE_OPERATION_NAME, closeOper, sessionId);
                } catch (Throwable e) {
                    log.error("can't invokeOneway", e);
                }
            }
            updateStat(TtsOperation.OPER_RESULT_TIMEDOUT);
            throw new TtsException("Response from server was not received");
        }
    }

    @Override
    public void Close(TtsChannel channel) {
        TtsChannelImpl2 channel2 = (TtsChannelImpl2) channel;
        CloseImpl(channel2);
    }

    @Override
    public void Close(RecognizerChannel channel) {
        RecognizerChannelImpl rchannel = (RecognizerChannelImpl) channel;
        CloseImpl(rchannel);
    }

    /**
     * Marks the channel closed first, so racing callbacks stop calling its listener. A channel
     * already missing from channels, closed by a server event or a connection shutdown, is not
     * closed again. A send failure is only logged, and the entry is removed either way.
     */
    void CloseImpl(ChannelCommon channel) {
        if (log.isDebugEnabled()) {
            log.debug("going to Close TtsChannel: " + channel);
        }
        channel.isClosed = true;

        if (!channels.containsKey(channel.id())) {
            return;
        }

        TtsOperation closeOper = new TtsOperation();
        closeOper.server_id = channel.id();
        closeOper.domainId = channel.domainId();
        closeOper.sessionId = channel.sessionId;
        try {
            lookupAndInvoke(DO_CLOSE_OPERATION_NAME, closeOper, channel.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
        }
        channels.remove(channel.id());

        // Only channels that ask for it are told about a client-side close, with cause 0.
        if (channel.notifyOnClientClose) {
            channel.notifyClosed(0);
        }

        log.debug("TtsChannel is closed (id=" + channel.id() + ")");
    }

    @Override
    public long Create(Long domainId, RemoteBlockFile remoteFile) throws TtsException {
        log.debug("Create TTS prompt file, domainId=" + domainId);
        this.checkInit(getOpenTimeout());
        TtsFileOperation fileOper = new TtsFileOperation();
        fileOper.file = remoteFile;
        fileOper.domainId = domainId;
        fileOper.client_id = gid.incrementAndGet();
        try {
            if (remoteFile.getExtension().endsWith(".wav")) {
                fileOper.fileType = 0;
            }
        } catch (Exception e) {
            TtsException ex = new TtsException("can't get extension from invoker", e);
            throw ex;
        }

        files.put(fileOper.client_id, new TtsFileInfo(fileOper, null, false));
        return fileOper.client_id;
    }

    @Override
    public long Create(Long domainId, String filename) throws TtsException {
        return Create(domainId, filename, false);
    }

    /**
     * Wraps a local path as a remote block file and registers it. deleteAfterUse marks temporary
     * files, whose entries survive success so getFile can read and delete them.
     */
    private long Create(Long domainId, String filename, boolean deleteAfterUse) throws TtsException {
        log.debug("Create TTS prompt file, domainId=" + domainId + ", filename=\"" + filename + "\"");
        this.checkInit(getOpenTimeout());
        TtsFileOperation fileOper = new TtsFileOperation();
        fileOper.domainId = domainId;
        fileOper.client_id = gid.incrementAndGet();
        if (filename.endsWith(".wav")) {
            fileOper.fileType = 0;
        }
        try {
            File file = new File(filename);
            fileOper.file = RemoteBlockFileImpl.create(file, (byte) 1, -1L);
        } catch (Throwable e) {
            log.error("can't get partition", e);
            throw new TtsException("can't get partition", e);
        }

        files.put(fileOper.client_id, new TtsFileInfo(fileOper, filename, deleteAfterUse));
        return fileOper.client_id;
    }

    @Override
    public long Create(Long domainId) throws TtsException {
        log.debug("Create TTS file for domainId=" + domainId);
        String filename;
        try {
            filename = File.createTempFile("tts_gen", "wav").toString();
        } catch (IOException e) {
            throw new TtsException("failed to create temp file", e);
        }
        log.debug("File name generated=\"" + filename + "\"");
        return Create(domainId, filename, true);
    }

    @Override
    public void Generate(long fileId, String speech, TtsFileListener l) throws TtsException {
        TtsFileInfo finfo = files.get(fileId);
        if (finfo == null) {
            throw new TtsException("file with id=" + fileId + " does not exist");
        }
        finfo.l = l;

        TtsFileOperation fileOper = finfo.oper;
        fileOper.speech = speech;

        myDomains.add(fileOper.domainId);

        log.debug("invokeOneway: " + fileOper);
        try {
            finfo.sessionId = allocateAndInvoke(DO_FILE_OPERATION_NAME, fileOper);
            files.put(fileId, finfo);
        } catch (Throwable e) {
            finfo = files.remove(fileId);
            if (finfo != null && finfo.oper != null && finfo.oper.file != null) {
                try {
                    finfo.oper.file.close();
                } catch (Exception ce) {
                    log.warn("Exception while closing " + finfo.filename, ce);
                }
            }
            log.error("can't invokeOneway", e);
            throw new TtsException("can't invokeOneway", e);
        }
    }

    @Override
    public void CancelFile(long fileId) throws TtsException {
        TtsFileInfo finfo = files.remove(fileId);
        if (finfo == null) {
            throw new TtsException("file with id=" + fileId + " does not exist");
        }

        if (finfo.oper != null && finfo.oper.file != null) {
            try {
                finfo.oper.file.close();
            } catch (Exception ce) {
                log.warn("Exception while closing " + finfo.filename, ce);
            }
        }

        if (finfo.l != null) {
            finfo.l.OnFileCanceled();
        }

        TtsOperation oper = new TtsOperation();
        if (finfo.oper != null) {
            finfo.oper.copy(oper);
        }

        try {
            lookupAndInvoke(DO_CANCEL_FILE_OPERATION_NAME, oper, finfo.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            throw new TtsException("can't invokeOneway", e);
        }
    }

    @Override
    public byte[] getFile(long fileId) throws TtsException {

        TtsFileInfo fileInfo = files.remove(fileId);
        if (fileInfo == null) {
            throw new TtsException("Requested file Id not found, id=" + fileId);
        }

        if (fileInfo.oper != null && fileInfo.oper.file != null) {
            try {
                fileInfo.oper.file.close();
            } catch (Exception ce) {
                log.warn("Exception while closing " + fileInfo.filename, ce);
            }
        }

        File file = new File(fileInfo.filename);

        byte content[] = FileUtils.loadFile(file);
        if (content == null || content.length == 0) {
            throw new TtsException("Requested file not found or empty, id=" + fileId);
        }

        if (fileInfo.deleteAfterUse) {
            // Delete the file
            file.delete();
        }
        return content;
    }

    /**
     * Only a synthesis channel can speak; a recognizer id or an unknown id throws before anything
     * is sent.
     */
    void Speak(Long id, SecureValue speech) throws TtsException {
        TtsChannelImpl2 ch = getTtsChannel(id);
        if (ch == null) {
            throw new TtsException("(TtsProvider) Speak failed - non-existing channel (id=" + id + ")");
        }

        TtsMrcpOperation speakOper = createMrcpOperation(ch);
        speakOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_SPEAK;
        speakOper.content = speech;
        speakOper.timeout = speakTimeout;
        speakOper.expirationTime = 0;

        try {
            lookupAndInvoke(DO_SPEAK_OPERATION_NAME, speakOper, ch.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            throw new TtsException("(TtsProvider) Speak failed for channel id=" + id + "  - can't invokeOneway", e);
        }
    }

    /**
     * Stop, Pause and Resume go through createMrcpOperation(id), which accepts any channel type,
     * and send on the channel's recorded connection.
     */
    void Stop(Long id) throws TtsException {
        TtsMrcpOperation stopOper = createMrcpOperation(id);
        stopOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_STOP;

        try {
            lookupAndInvoke(DO_STOP_OPERATION_NAME, stopOper, stopOper.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            throw new TtsException("(TtsProvider) Stop failed for channel id=" + id + "  - can't invokeOneway", e);
        }
    }

    void Pause(Long id) throws TtsException {
        TtsMrcpOperation pauseOper = createMrcpOperation(id);
        pauseOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_PAUSE;

        try {
            lookupAndInvoke(DO_PAUSE_OPERATION_NAME, pauseOper, pauseOper.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            throw new TtsException("(TtsProvider) Pause failed for channel id=" + id + "  - can't invokeOneway", e);
        }
    }

    void Resume(Long id) throws TtsException {
        TtsMrcpOperation resumeOper = createMrcpOperation(id);
        resumeOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_RESUME;

        try {
            lookupAndInvoke(DO_RESUME_OPERATION_NAME, resumeOper, resumeOper.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            throw new TtsException("(TtsProvider) Resume failed for channel id=" + id + "  - can't invokeOneway", e);
        }
    }

    /**
     * A null grammar means a predefined one: the content id gets the "builtin:" prefix unless it
     * already has it, e.g. "digits" with no grammar becomes "builtin:digits".
     */
    void DefineGrammer(Long id, String contentId, String grammer) throws TtsException {
        TtsMrcpOperation defgOper = createMrcpOperation(id);
        defgOper.contentId = contentId;
        defgOper.content = SecureValue.create(false, grammer);
        if (SecureValue.isNull(defgOper.content) && !contentId.startsWith("builtin:")) {
            defgOper.contentId = "builtin:" + contentId;
        }
        defgOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_DEFINE_GRAMMER;

        try {
            lookupAndInvoke(DO_DEFINE_GRAMMER_OPERATION_NAME, defgOper, defgOper.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            throw new TtsException("(TtsProvider) DefineGrammer failed for channel id=" + id + "  - can't invokeOneway", e);
        }
    }

    /**
     * The "session:" prefix is added unconditionally here, unlike the array form, which keeps ids
     * that already start with "session:" or "builtin:".
     */
    public void Recognize(Long id, String contentId, boolean startInputTimers) throws TtsException {
        Recognize(id, "session:" + contentId, (String) null, startInputTimers);
    }

    /**
     * Ids are joined, each followed by a newline, and null entries are skipped; e.g. {"a", null,
     * "builtin:digits"} gives "session:a\nbuiltin:digits\n", and an empty array gives "".
     */
    public void Recognize(Long id, String[] contentIds, boolean startInputTimers) throws TtsException {
        String resultContentId = "";
        for (String contentId : contentIds) {
            if (contentId == null) {
                continue;
            }
            if (!contentId.startsWith("session:") && !contentId.startsWith("builtin:")) {
                // ids without a known prefix get the "session:" prefix
                resultContentId = resultContentId + "session:" + contentId + "\n";
            } else {
                resultContentId = resultContentId + contentId + "\n";
            }
        }

        Recognize(id, resultContentId, (String) null, startInputTimers);
    }

    /**
     * Only recognizer channels are accepted. The request carries an unmodifiable view of the
     * channel's MRCP headers and the flag for starting the input timers with recognition.
     */
    public void Recognize(Long id, String contentId, String grammer, boolean startInputTimers) throws TtsException {
        RecognizerChannelImpl ch = getRecgChannel(id);
        if (ch == null) {
            throw new TtsException("(TtsProvider) Recognize failed - non-existing channel (id=" + id + ")");
        }

        TtsMrcpOperation recgOper = createMrcpOperation(ch);
        recgOper.contentId = contentId;
        recgOper.content = SecureValue.create(false, grammer);
        recgOper.headers = Collections.unmodifiableMap(ch.getMrcpHeaders());
        recgOper.recgStartInputTimers = startInputTimers;
        recgOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_RECOGNIZE;

        try {
            lookupAndInvoke(DO_RECOGNIZE_OPERATION_NAME, recgOper, ch.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            throw new TtsException("(TtsProvider) Recognize failed for channel id=" + id + "  - can't invokeOneway", e);
        }
    }

    /**
     * Sends an interpret request for the channel, numbered by its MRCP sequence.
     */
    void Interpret(Long id, String grammer) throws TtsException {
        TtsMrcpOperation interpretOper = createMrcpOperation(id);
        interpretOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_INTERPRET;

        try {
            lookupAndInvoke(DO_INTERPRET_OPERATION_NAME, interpretOper, interpretOper.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            throw new TtsException("(TtsProvider) Interpret failed for channel id=" + id + "  - can't invokeOneway", e);
        }
    }

    /**
     * Sends a request to start the input timers on a channel whose recognition was started without
     * them.
     */
    void StartInputTimers(Long id) throws TtsException {
        TtsMrcpOperation startInputTimersOper = createMrcpOperation(id);
        startInputTimersOper.mrcpOper = TtsMrcpOperation.OPER_MRCP_START_INPUT_TIMERS;

        try {
            lookupAndInvoke(DO_START_INPUT_TIMERS_OPERATION_NAME, startInputTimersOper, startInputTimersOper.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
            throw new TtsException("(TtsProvider) Interpret failed for channel id=" + id + "  - can't invokeOneway", e);
        }
    }

    /**
     * True when the main or the backup connection is registered and initialized; unset ids are
     * filtered out before lookup.
     */
    public boolean isInit() {
        return Arrays.asList(mainConnectionId, backupConnectionId).stream()
                .filter(id -> id != null)
                .map(id -> connections.get(id))
                .anyMatch(conn -> conn != null && conn.isInit());
    }

    public boolean isInit(final long connectionId) {
            TtsTransportConnection connection = connections.get(connectionId);
            return connection != null && connection.isInit();
    }

    public void init() throws TtsException {
        checkInit(getOpenTimeout());
    }

    /**
     * Returns at once when a connection is ready. Otherwise it waits, within one overall timeout,
     * for a restore task to initialize one. The semaphore is held only while the latch is
     * installed, and the wait uses what is left of the timeout: with 8000 ms and the permit gained
     * after 500 ms, it waits up to 7500 ms. The final isInit check decides between return and
     * TtsException.
     */
    public void checkInit(int timeout) throws TtsException {
        log.trace("checkInit, timeout=" + timeout);
        if (!isInit()) {
            log.trace("checkInit: try init");
            long initStartTime = System.currentTimeMillis();
            boolean jndiLocked = false;
            try {
                jndiLocked = jndiSem.tryAcquire(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
            }
            if (jndiLocked) {
                log.trace("checkInit: locked");
                // Rechecked under the permit because a restore task may have finished while this
                // caller waited for the semaphore.
                if (isInit()) {
                    log.trace("checkInit: inited");
                    jndiSem.release();
                    return;
                }
                latch = new CountDownLatch(1);
                jndiSem.release();

                long timeDiff = System.currentTimeMillis() - initStartTime;
                try {
                    log.trace("checkInit: wait");
                    latch.await(timeout - timeDiff, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                }
            }

            log.trace("checkInit: wait end");
            // Cleared after waiting, so later restore tasks skip the countdown until another
            // checkInit installs a new latch.
            latch = null;
            if (isInit()) {
                return;
            } else {
                throw new TtsException("Can't init");
            }
        }
    }

    public void syncDb() {
        syncDb(null);
    }

    /**
     * Asks the management interface on each configured host, main then backup, to reload its
     * cached data, for one domain or for all when domainId is null. A failure on one host is
     * logged and does not stop the other.
     */
    public void syncDb(Long domainId) {
        log.debug("syncDb, domainId: " + domainId);

        if (ttsHostName != null) {
            TtsServiceMBean ttsServer;
            try {
                log.debug("sync'ing main tts service: " + ttsHostName);
                ttsServer = MBeanUtils.getInterface(ttsHostName, "five9:service=Tts", TtsServiceMBean.class);
                if (domainId != null) {
                    ttsServer.recacheDatabaseForDomain(domainId);
                } else {
                    ttsServer.recacheDatabase();
                }
            } catch (Exception e) {
                log.warn("got an exception when executing TtsService.recacheDatabase() at " + ttsHostName);
            }
        }


        if (ttsHostNameBackup != null) {
            TtsServiceMBean ttsServer;
            try {
                log.debug("sync'ing backup tts service: " + ttsHostNameBackup);
                ttsServer = MBeanUtils.getInterface(ttsHostNameBackup, "five9:service=Tts", TtsServiceMBean.class);
                if (domainId != null) {
                    ttsServer.recacheDatabaseForDomain(domainId);
                } else {
                    ttsServer.recacheDatabase();
                }
            } catch (Exception e) {
                log.warn("got an exception when executing TtsService.recacheDatabase() at " + ttsHostNameBackup);
            }
        }

        log.debug("DB sync complete");
    }

    /**
     * sessionId here is a connection id, as stored on channels by OpenImpl; 0 selects every
     * channel. Matching open channels are marked closed, closed on the service unless localOnly,
     * and then removed. Their listeners are notified on the single-thread pool. Every pending
     * file, whatever its connection, is failed with FILE_ERROR_SERVER_FAILED and dropped.
     */
    private void closeAllChannels(long sessionId, boolean localOnly) {
        Collection<ChannelCommon> channelsCollection = channels.values();

        Collection<ChannelCommon> channelsToRemove = new ArrayList<>();
        Collection<ChannelCommon> closedChannels = new ArrayList<>();

        // Iterates over a copy because the synchronized map's view must not change while it is
        // walked, and entries are removed afterwards.
        for (ChannelCommon ch2 : new ArrayList<>(channelsCollection)) {
            if (ch2 != null && !ch2.isClosed
                    && (ch2.sessionId == sessionId || sessionId == 0)) { //Close ALL channels if sessionId is 0
                ch2.isClosed = true;
                if (!localOnly) {
                    closeChannelOnTtsService(ch2);
                }
                closedChannels.add(ch2);
            }
            if (sessionId != 0 && ch2.sessionId == sessionId) { //Do not remove channels with sessionId zero if not closing all (shutdown)
                channelsToRemove.add(ch2);
            }

        }

        //Notify listeners asynchronously
        releaseChannels(closedChannels);

        //Clean all of the channels or close the ones with certain session
        if (sessionId == 0) {
            channels.clear();
        } else {
            log.debug("Remove all channels with sessionId=" + sessionId);
            for (ChannelCommon channel : channelsToRemove) {
                channels.remove(channel.id());
            }
        }

        Collection<TtsFileInfo> filesCollection = files.values();
        for (TtsFileInfo finfo : filesCollection) {
            if (finfo != null && finfo.l != null) {
                finfo.l.OnFileError(TtsErrorCause.FILE_ERROR_SERVER_FAILED);
            }
        }
        files.clear();
    }

    /**
     * A failing connector start is only logged; the provider still starts the reconnect thread.
     * The thread is a single field instance, so a second start() on the same provider throws
     * IllegalThreadStateException.
     */
    public void start() {
        log.debug("going to start provider...");

        try {
            initConnector();
        } catch (Exception e) {
            log.error("Can't init connector", e);
        }
        stopped = false;
        connectionThread.setDaemon(true);
        connectionThread.start();
    }

    public void shutdown() {
        shutdown(false);
    }

    /**
     * Creates and starts {@link #connector} if it was not initialized.
     * Otherwise does nothing.
     */
    private synchronized void initConnector() throws Exception {
        if (this.connector != null) {
            log.warn("Connector already presented. Ignore");
            return;
        }

        // The callback connector listens on all local interfaces over RMI at the configured port;
        // each connection registers this locator so the service can deliver results.
        URI callbackLocatorURI = new URI(CALLBACK_LOCATOR_PROTOCOL, null, CALLBACK_LOCATOR_HOST,
                Integer.getInteger(OPT_TTSPROV_MAIN_LOCAL_PORT, DEF_TTSPROV_MAIN_LOCAL_PORT), null, null, null);
        InvokerLocator callbackLocator = new InvokerLocator(callbackLocatorURI.toString());

        log.debug("Starting local server with locator uri of: " + callbackLocator.getLocatorURI());
        this.connector = new Connector(callbackLocator);
        this.connector.start();
    }

    /**
     * Order matters: stopped is set first so the reconnect loop will not restart connections being
     * torn down. Channels and files are then closed, on the service unless closeLocalOnly, and
     * each connection is shut down before the callback connector stops. Finally the thread is
     * interrupted and joined for up to 3 seconds.
     */
    private synchronized void shutdown(boolean closeLocalOnly) {
        log.debug("going to shutdown provider...");

        this.stopped = true;
        closeAllChannels(0, closeLocalOnly);

        connections.values().forEach(connection -> connection.shutdown());

        if (this.connector != null) {
            this.connector.stop();
            this.connector.destroy();
            this.connector = null;
        }
        connectionThread.interrupt();
        try {
            connectionThread.join(3000);
            log.debug("Connection Thread is joined");
        } catch (InterruptedException e) {
            log.debug("Connection Thread is interrupted in join", e);
        }

        log.debug("... provider shutdowned");
    }

    /**
     * Sends a new request on the first ready connection, main before backup, stamping it with that
     * connection's service session id. It returns the connection's own id, which callers keep to
     * route later calls for the same channel or file.
     */
    private long allocateAndInvoke(String name, TtsOperation oper) throws TtsException {
        final TtsTransportConnection connection = allocateConnection();
        oper.sessionId = connection.sessionId;
        log.debug("allocateAndInvoke: " + name + " on " + connection.hostName + ": " + oper);
        NameBasedInvocation invocationObject = new NameBasedInvocation(name, new Object[] { oper },
                new String[] { oper.getClass().getName() });

        connection.invoke(invocationObject);

        return connection.getId();
    }

    /**
     * Routes a follow-up request by connection id, the value stored as sessionId on channels and
     * files, and overwrites the operation's sessionId with the service's current session id for
     * that connection. An unknown id throws.
     */
    private void lookupAndInvoke(String name, TtsOperation data, long connectionId) throws TtsException {
        log.debug("lookupAndInvoke: " + name + ": " + data);
        TtsTransportConnection connection = connections.get(connectionId);
        if (connection == null) {
            throw new TtsException("Can't invoke, no connection found for sessionId=" + connectionId);
        }
        data.sessionId = connection.sessionId;
        NameBasedInvocation invocationObject = new NameBasedInvocation(name, new Object[] { data },
                new String[] { data.getClass().getName() });
        connection.invoke(invocationObject);
    }

    /**
     * Only final outcomes are counted: zero licenses and forbidden count as rejections, while
     * timeout, failure and success have their own counters. In-progress and other codes change
     * nothing.
     */
    private void updateStat(int createOperResult) {
        switch (createOperResult) {
            case TtsOperation.OPER_RESULT_ZERO_LICENSES:
            case TtsOperation.OPER_RESULT_FORBIDDEN:
                totalNumberOfRejectedAllocs++;
                break;

            case TtsOperation.OPER_RESULT_TIMEDOUT:
                totalNumberOfTimedOutAllocs++;
                break;

            case TtsOperation.OPER_RESULT_FAILED:
                totalNumberOfServerFailedAllocs++;
                break;

            case TtsOperation.OPER_RESULT_SUCCESS:
                totalNumberOfSuccessfulAllocs++;
                break;

            default:
                break;
        }
    }

    /**
     * Maps the service's session id from a callback back to the local connection id; -1 matches no
     * connection, so a lookup with it fails.
     */
    private long connectionIdForSession(long serviceSessionId) {
        for (TtsTransportConnection c : connections.values()) {
            if (c.sessionId == serviceSessionId) {
                return c.getId();
            }
        }
        return -1L;
    }

    private TtsChannelImpl2 getTtsChannel(long server_id) {
        ChannelCommon ch = channels.get(server_id);
        if (ch instanceof TtsChannelImpl2) {
            return (TtsChannelImpl2) ch;
        } else {
            return null;
        }
    }

    private RecognizerChannelImpl getRecgChannel(long server_id) {
        ChannelCommon ch = channels.get(server_id);
        if (ch instanceof RecognizerChannelImpl) {
            return (RecognizerChannelImpl) ch;
        } else {
            return null;
        }
    }

    /**
     * Each request takes the next value of the channel's own sequence counter, so requests on one
     * channel are numbered in the order they are built.
     */
    private static TtsMrcpOperation createMrcpOperation(ChannelCommon ch) {
        TtsMrcpOperation mrcpOper = new TtsMrcpOperation();
        mrcpOper.server_id = ch.id();
        mrcpOper.domainId = ch.domainId();
        mrcpOper.sessionId = ch.sessionId;
        mrcpOper.seqNumber = ch.mrcpSeqNumber.getAndIncrement();
        return mrcpOper;
    }

    private TtsMrcpOperation createMrcpOperation(Long id) throws TtsException {
        ChannelCommon ch = channels.get(id);
        if (ch == null) {
            throw new TtsException("(TtsProvider) createMrcpOperation failed - non-existing channel (id=" + id + ")");
        }

        return createMrcpOperation(ch);
    }

    private void closeChannelOnTtsService(ChannelCommon channel) {
        log.debug("closeChannelOnTtsService, ch=" + channel);

        // closeChannel on server
        try {
            TtsOperation closeOper = new TtsOperation();
            closeOper.server_id = channel.id();
            closeOper.domainId = channel.domainId();
            closeOper.sessionId = channel.sessionId;
            lookupAndInvoke(DO_CLOSE_OPERATION_NAME, closeOper, channel.sessionId);
        } catch (Throwable e) {
            log.error("can't invokeOneway", e);
        }
    }

    /**
     * Listener notifications run on the single-thread pool so the caller, which may hold the
     * provider or connection lock during shutdown, is not held up by listener code.
     */
    private void releaseChannels(final Collection<ChannelCommon> channels) {
        singleThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                log.debug("Release channels, total number=" + channels.size());
                for (ChannelCommon ch : channels) {
                    ch.notifyClosed(1);
                }
                log.debug("All channels released");
            }
        });
    }
    /**
     * Creates a connection to the specified server as the main connection;
     * a previous main connection is closed after a delay
     */
    public synchronized void updateMainConnection(String ttsHost) {
        // A repeated host is a no-op. A new host gets a fresh, not yet initialized connection that
        // the reconnect thread brings up within about a second. A blank host leaves no main
        // connection, and either way the old one is closed only after the delay.
        if (!Objects.equals(this.ttsHostName, ttsHost)) {
            log.debugv("Trying to update main connection to {0}", ttsHost);
            TtsTransportConnection newConnection = replaceConnection(ttsHost, "main", this.mainConnectionId);
            if (newConnection != null) {
                this.mainConnectionId = newConnection.getId();
                this.ttsHostName = ttsHost;
            } else {
                this.mainConnectionId = null;
                this.ttsHostName = null;
            }
        } else {
            log.debug("Do not update main connection since not changed");
        }
    }
    /**
     * Creates a connection to the specified server as the backup connection;
     * a previous backup connection is closed after a delay
     */
    public synchronized void updateBackupConnection(String ttsHost) {
        // Same rules as the main connection, applied to the backup id and host name.
        if (!Objects.equals(this.ttsHostNameBackup, ttsHost)) {
            log.debugv("Trying to update backup connection to {0}", ttsHost);
            TtsTransportConnection newConnection = replaceConnection(ttsHost, "backup", this.backupConnectionId);
            if (newConnection != null) {
                this.backupConnectionId = newConnection.getId();
                this.ttsHostNameBackup = ttsHost;
            } else {
                this.backupConnectionId = null;
                this.ttsHostNameBackup = null;
            }
        } else {
            log.debug("Do not update backup connection since not changed");
        }
    }

    /**
     * The new connection joins the map before the old one is scheduled to close, so in-flight work
     * on the old id still resolves during the delay. A blank host creates nothing and returns
     * null.
     */
    private TtsTransportConnection replaceConnection(String host, String connectionName, Long preemptedConnectionId) {
        TtsTransportConnection newConnection = null;
        if (!StrUtils.isBlank(host)) {
            log.debugv("Creating new connection to {0}", host);
            newConnection = new TtsTransportConnection(host, connectionName);
            this.connections.put(newConnection.getId(), newConnection);
        }
        if (preemptedConnectionId != null) {
            TtsTransportConnection oldConnection = connections.get(preemptedConnectionId);
            if (oldConnection != null) {
                log.debugv("Scheduling close for connection {0}:{1}", oldConnection.getId(), oldConnection.getName());
                scheduleConnectionClose(oldConnection.getId());
            }
        }
        return newConnection;
    }
    /**
     *
     * gets the first connection from {@code mainConnectionId, backupConnectionId}
     * that is present in the {@code connections} and isInit returns {@code true}
     */
    private TtsTransportConnection allocateConnection() throws TtsException {
        // Main is tried before backup, so the backup only takes new work while the main is missing
        // or not initialized.
        for (Long connectionKey : Arrays.asList(mainConnectionId, backupConnectionId)) {
            final TtsTransportConnection connection = this.connections.get(connectionKey);
            if (connection != null && connection.isInit()) {
                return connection;
            }
        }
        throw new TtsException("Can't allocate connection, no connection available");
    }

    /**
     * Keeps at most one restore task per connection. An existing task older than three minutes is
     * cancelled and removed so the next pass can submit a fresh one. A rejection from the full
     * queue purges cancelled tasks from it.
     */
    private void restoreConnection(TtsTransportConnection con) {
        try {
            if (tasks.get(con) == null) {
                tasks.put(con, submitRestoreTask(con));
            } else {
                removeTaskIfExpired(con);
            }
        } catch (RejectedExecutionException re) {
            log.debug("Queue is full");
            threadPool.purge();
        }
    }

    /**
     *
     * Submit task to the thread pool which tries to restore connection.
     * Connection is removed from {@code tasks} when the task completes
     */
    private Task submitRestoreTask(final TtsTransportConnection con) {
            // The connector is read under the provider lock because initConnector and shutdown
            // replace it under that lock. The task removes itself from tasks when it ends,
            // whatever the outcome, so the next pass may submit again.
            log.debug("Submit restore task for connection: " + con.getName());
            Connector callbackConnector;
            synchronized (TtsProviderImpl2.this) {
                callbackConnector = connector;
            }
            Future<Boolean> f = threadPool.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    con.init(callbackConnector);
                    if (latch != null) {
                        latch.countDown();
                    }
                    return true;
                } catch (Throwable e) {
                    log.debug("Can't init " + con.getName() + " connection:", e);
                    return false;
                } finally {
                    tasks.remove(con);
                }
            }
            });
        return new Task(f);
    }
    /**
    *
    * Removes the connection and shuts it down after a delay, so that operations still using it
    * can complete. Default time to wait is 5 minutes
    *
    */
    private void scheduleConnectionClose(final Long connectionId) {
        // The property is read in seconds when the close is scheduled. When it fires, the
        // connection is removed from the map, and its shutdown closes the channels opened through
        // it locally.
        long delay = Long.getLong(CONNECTION_CLOSE_WAIT_DELAY_PARAMETER_NAME, DEFAULT_CONNECTION_CLOSE_WAIT_DELAY);
        scheduledExecutor.schedule(() -> {
            TtsTransportConnection connection = connections.remove(connectionId);
            if (connection != null) {
                log.infov("Closing connection {0}:{1}", connection.getId(), connection.getName());
                connection.shutdown();
            }
        }, delay, TimeUnit.SECONDS);
    }

    /**
     * Cancelling interrupts the running init, so a task stuck on a remote call does not block
     * retries for that connection.
     */
    private void removeTaskIfExpired(TtsTransportConnection con) {
        Task t = tasks.get(con);
        if (t != null && t.isExpired()) {
            t.cancel();
            tasks.remove(con);
            log.debug("Remove expaired task for connection: " + con.getName());
        }
    }

    /**
     * About once a second, submits a restore for each connection that is not initialized. shutdown
     * interrupts the sleep so the loop sees stopped promptly. On exit the restore pool is shut
     * down.
     */
    private final Thread connectionThread = new Thread("TTS-Connection-Thread") {
        @Override
        public void run() {
            while (!stopped) {
                connections.values().stream()
                        .filter(con -> !con.isInit())
                        .forEach(con -> restoreConnection(con));
                if (!stopped) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        log.debug("interrupted");
                    }
                }
            }
            threadPool.shutdown();
            log.debug("exiting...");
        }
    };
    /**
     * Package-level accessors over the host names, connection map and connection ids, plus a
     * setter for the scheduler.
     */
    String getTtsHostName() {
        return ttsHostName;
    }
    void setTtsHostName(String ttsHostName) {
        this.ttsHostName = ttsHostName;
    }
    String getTtsHostNameBackup() {
        return ttsHostNameBackup;
    }
    void setTtsHostNameBackup(String ttsHostNameBackup) {
        this.ttsHostNameBackup = ttsHostNameBackup;
    }
    Map<Long, TtsTransportConnection> getConnections() {
        return connections;
    }
    Long getMainConnectionId() {
        return mainConnectionId;
    }

    void setMainConnectionId(Long mainConnectionId) {
        this.mainConnectionId = mainConnectionId;
    }

    Long getBackupConnectionId() {
        return backupConnectionId;
    }

    void setBackupConnectionId(Long backupConnectionId) {
        this.backupConnectionId = backupConnectionId;
    }

    void setScheduledExecutor(final ScheduledExecutorService scheduledExecutor) {
        this.scheduledExecutor = scheduledExecutor;
    }

    /**
     * One remoting client to one service host. It receives that host's callbacks and watches the
     * link for failures. It counts as initialized only after the service has sent back a nonzero
     * session id.
     */
    protected class TtsTransportConnection implements InvokerCallbackHandler, ConnectionListener {
        private final Long id;
        private Client remotingClient;

        private final String hostName;
        private final String name;

        private final String subsystem;

        /**
         * Set only after the session id handshake succeeds; cleared by shutdown. The reconnect
         * thread and allocateConnection both read it.
         */
        volatile boolean _init = false;

        /**
         * The service-assigned session id, taken from the first Long callback. Zero means no
         * session, and handleCallback only accepts a Long while it is zero.
         */
        private volatile long sessionId = 0L;

        /**
         * Pairs the init thread waiting for the session id with the callback thread that delivers
         * it.
         */
        private Lock sessionWaitLock = new ReentrantLock();
        private Condition sessionWaitCondition = sessionWaitLock.newCondition();

        TtsTransportConnection(String hostName, String name) {
            // Ids come from a static counter and start at 1, so each connection, including
            // replacements for the same host, gets a distinct nonzero id and callback subsystem.
            this.id = TTS_CONNECTION_ID_FACTORY.incrementAndGet();
            this.hostName = hostName;
            this.name = name;
            this.subsystem = "tts_cb_" + String.valueOf(this.id);
        }

        /*
        Uses hostName as name to get interface to ttsservice
         */
        synchronized void init(Connector callbackConnector) throws Throwable {
            log.debug(logPrefix() + "going to init...");
            // Initializes once and returns early when already initialized. A blank host, a failed
            // management lookup, or a missing remoting URI also return without throwing and leave
            // _init false, so the reconnect thread retries on a later pass.
            if (_init) {
                log.debug(logPrefix() + "... return, since was already init'ed");
                return;
            }

            if (StrUtils.isBlank(hostName)) {
                log.debug(logPrefix() + "can't init because host name is blank");
                return;
            }

            String ttsServiceLocatorURI = null;
            TtsServiceMBean ttsServer;
            try {
                // The host's management interface supplies the remoting URI that the client
                // connects to.
                ttsServer = MBeanUtils.getInterface(hostName, "five9:service=Tts", TtsServiceMBean.class);
                ttsServiceLocatorURI = ttsServer.getRemotingURI();
            } catch (Exception e) {
                log.warn(logPrefix() + "got an exception when executing TtsService.getRemotingURI() at " + hostName);
                return;
            }

            if (ttsServiceLocatorURI == null) {
                log.debug(logPrefix() + "failed to get locatorURI at host " + hostName);
                return;
            }

            try {
                log.debug(logPrefix() + "Starting local server with callback locator uri of: " + callbackConnector.getInvokerLocator());

                final InvokerLocator locator = new InvokerLocator(ttsServiceLocatorURI);

                log.debug(logPrefix() + "Calling remoting server with locator uri: " + ttsServiceLocatorURI);

                remotingClient = new Client(locator);
                remotingClient.connect();
                Map<String, String> metadata = ImmutableMap.of(
                        "validatorPingTimeout", Integer.toString(connectionTimeout),
                        "validatorPingPeriod", Integer.toString(CONNECTION_PING_MSEC)
                );
                remotingClient.addConnectionListener(this, metadata);
                // Registers this object as the callback handler under a subsystem name unique to
                // this connection, pointing the service at the local callback connector.
                remotingClient.addListener(this, callbackConnector.getLocator(), subsystem);
                log.debug(logPrefix() + "Started remotingClient with id=" + remotingClient.getSessionId());

                sessionWaitLock.lock();
                try {
                    // sessionId is checked under the lock before waiting, so a callback that
                    // arrived before the wait is not missed. The wait is capped at 3 seconds; a
                    // timeout or a zero id fails the init.
                    if (sessionId == 0L && !sessionWaitCondition.await(3000, TimeUnit.MILLISECONDS)) {
                        throw new TtsException(logPrefix() + "Can't get session Id from Tts Service");
                    }
                    if (sessionId == 0L) {
                        throw new TtsException(logPrefix() + "Received session Id from Tts Service is 0");
                    }
                } finally {
                    sessionWaitLock.unlock();
                }
                _init = true;

            } catch (Throwable e) {
                _init = false;

                if (remotingClient != null) {
                    try {
                        remotingClient.removeListener(this);
                        log.debug(logPrefix() + "Added listener has been removed");
                    } catch (Throwable removeException) {
                        log.debug(logPrefix() + "Failed to remove listener:" + removeException.getMessage());
                    }
                    remotingClient.disconnect();
                    remotingClient = null;
                }

                throw e;
            }
            log.info(logPrefix() + " initialized OK. Session ID:" + sessionId);
        }

        boolean isInit() {
            return this._init;
        }

        /**
         * Shuts down only when the failing client's session id matches the current client. A
         * failure reported for a client that a reconnect has since replaced is ignored.
         */
        synchronized void checkConnectionLoss(String checkClientSessionId) {
            log.debug(logPrefix() + "going to checkConnectionLoss...");

            if (!this._init) {
                log.debug(logPrefix() + "... return, since was not init'ed");
                return;
            }
            if (remotingClient != null) {

                String curentClientSessionId = remotingClient.getSessionId();
                if (checkClientSessionId != null && checkClientSessionId.equals(curentClientSessionId)) {
                    shutdown();
                } else {
                    log.debug(logPrefix() + "... return, since current session id does not match " + curentClientSessionId);
                }
            } else {
                log.debug(logPrefix() + "... return, since no remoting client");
            }
        }

        /**
         * Idempotent: a connection that is not initialized is left alone. Otherwise the session is
         * cleared, its channels are closed locally, and the client is detached and disconnected.
         */
        synchronized void shutdown() {
            log.debug(logPrefix() + "going to shutdown session " + sessionId + " ...");
            if (!_init) {
                log.debug(logPrefix() + "... return, since was not init'ed");
                return;
            }
            // Clearing sessionId makes the next init wait for a fresh handshake and lets
            // handleCallback accept a new Long.
            _init = false;
            sessionId = 0L;
            // Only channels opened through this connection are closed, locally, since the service
            // is assumed unreachable; other connections' channels stay open.
            closeAllChannels(id, true);
            if (remotingClient != null) {
                try {
                    remotingClient.removeListener(this);
                } catch (Throwable e) {
                    log.warn(logPrefix() + "Got an exception in removing Jboss Remoting listener ", e);
                }
                try {
                    remotingClient.removeConnectionListener(this);
                } catch (Throwable e) {
                    log.warn(logPrefix() + "Got an exception in removing Jboss Remoting Connection listener ", e);
                }
                remotingClient.disconnect();
                remotingClient = null;
            }
            log.debug(logPrefix() + "... shutdown OK");
        }

        /*
        The InvokeOnewayListener keeps the client used for the invocation
        to check it on connection failure
         */
        void invoke(NameBasedInvocation invocationObject) throws TtsException {
            // The client is read under the lock, and the same instance is passed to the failure
            // listener. A late error is then checked against the client that actually sent the
            // request.
            final Client myRemotingClient;
            synchronized (this) {
                myRemotingClient = remotingClient;
            }
            try {
                OnewayInvocations.invokeOneway(myRemotingClient, invocationObject, null, true, new InvokeOnewayListener() {
                    @Override
                    public void onResponse(Object response) {

                    }

                    @Override
                    public void onException(Throwable throwable) {
                        log.error("Failed to invokeOneway", throwable);
                        handleConnectionException(throwable, myRemotingClient);
                    }
                });
            } catch (Throwable e) {
                log.error(logPrefix() + "can't invokeOneway", e);
                // A synchronous send failure tears the connection down on another thread and
                // surfaces here as a TtsException.
                connectionLost();
                throw new TtsException("can't invokeOneway on TtsService (connection lost)", e);
            }
        }

        @Override
        public void handleConnectionException(Throwable throwable, Client client) {
            final String sessionId = client.getSessionId();
            log.debug(logPrefix() + "handleConnectionException, throwable=" + throwable + ", client=" + sessionId);

            new Thread("Check-Connection-Thread") {
                @Override
                public void run() {
                    try {
                        checkConnectionLoss(sessionId);
                    } catch (Throwable e) {
                        log.error(logPrefix() + "Got shutdown Exception", e);
                    }
                }
            }.start();
        }

        @Override
        public void handleCallback(Callback callback) throws HandleCallbackException {
            if (log.isTraceEnabled()) {
                log.trace(logPrefix() + "Received callback value of: " + callback.getCallbackObject() + "\nhandle object of: " + callback.getCallbackHandleObject()
                        + "\nserver invoker of: " + callback.getServerLocator());
            }

            Object obj = callback.getCallbackObject();
            if (obj == null) {
                return;
            }

            if (obj instanceof Long && sessionId == 0L) {
                Long receivedSessionId = (Long) obj;
                sessionWaitLock.lock();
                try {
                    if (sessionId == 0L) {
                        sessionId = receivedSessionId;
                        sessionWaitCondition.signalAll();
                    }
                } finally {
                    sessionWaitLock.unlock();
                }
            } else if (obj instanceof TtsOperation) {
                TtsOperation o = (TtsOperation) obj;
                TtsProviderImpl2.this.handle(o);
            } else {
                log.error(logPrefix() + "Unexpected callback received: " + obj + " Sync TtsClient-Tts is lost, closing connection, current sessionId=" + sessionId);
                connectionLost();
            }

        }

        /**
         * Shutdown runs on a new thread so the calling callback or invocation thread is not
         * blocked by the teardown.
         */
        private void connectionLost() {
            log.debug(logPrefix() + "TtsTransportConnection.connectionLost()");
            new Thread("Connection-Shutdown-Thread") {
                @Override
                public void run() {
                    try {
                        shutdown();
                    } catch (Throwable e) {
                        log.error(logPrefix() + "Got shutdown Exception", e);
                    }
                }
            }.start();
        }
        private String logPrefix() {
            return "Conn:" + name + " (" + hostName + ") ";
        }

        public final String getName() {
            return this.name;
        }

        public Long getId() {
            return id;
        }
    }
    /**
     * Pending state for one generated file: its operation, its local path, or null for a
     * caller-supplied remote file, and the temporary flag. The listener and connection id are set
     * by Generate.
     */
    private static class TtsFileInfo {
        final TtsFileOperation oper;
        final String filename;
        final boolean deleteAfterUse;
        TtsFileListener l;
        long sessionId = 0L; // id of the connection used for the file operation

        TtsFileInfo(TtsFileOperation oper, String filename, boolean deleteAfterUse) {
            this(oper, filename, deleteAfterUse, null);
        }

        TtsFileInfo(TtsFileOperation oper, String filename, boolean deleteAfterUse, TtsFileListener l) {
            this.oper = oper;
            this.filename = filename;
            this.deleteAfterUse = deleteAfterUse;
            this.l = l;
        }
    }

    /**
     * A submitted restore task and its start time; restoreConnection treats it as stale after
     * three minutes and cancels it with interruption.
     */
    private static class Task {

        /** 3 minutes */
        private static final long TIME_TO_EXPIRE = TimeUnit.MINUTES.toMillis(3);

        private final long startTime;
        private final Future<Boolean> future;

        public Task(Future<Boolean> future) {
            this.future = future;
            this.startTime = System.currentTimeMillis();
        }

        public boolean isExpired() {
            return (System.currentTimeMillis() - startTime) > TIME_TO_EXPIRE;
        }

        public void cancel() {
            this.future.cancel(true);
        }

    }
}
