/*
 * Receives text-to-speech, file-generation and speech-recognition requests from remote clients
 * through a JBoss Remoting connector, queues them, and sends results back to each client through a
 * callback handler that is tied to a random session id. startService builds the collaborators in
 * dependency order: resource manager, its updater, channel manager, then queue. It then opens the
 * connector and schedules the periodic audits on a one-thread scheduled pool. That same pool also
 * runs asynchronous callbacks and session cleanup. invoke validates each remote call, records it
 * in the recognition statistics and dispatches it by method name to a Do* method, which stamps ids
 * and deadlines and hands the operation to the queue or the channel manager. Results reach
 * DoCallback, which looks up the session's handler in listeners1; the remaining public members are
 * JMX attributes and operations over licences, statistics and the database backend settings.
 */
package com.syratec.tts;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.syratec.binding.BindingProvider;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComProvider;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.tts.aerospike.AerospikeTtsLicenseManagerProperties;
import com.syratec.tts.exception.TtsConfigurationException;
import com.syratec.tts.impl2.TtsCreateOperation;
import com.syratec.tts.impl2.TtsFileOperation;
import com.syratec.tts.impl2.TtsMrcpOperation;
import com.syratec.tts.impl2.TtsOperation;
import com.syratec.tts.statistic.RecgStatistics;
import com.syratec.tts.statistic.impl.RecgStatisticsImpl;
import com.syratec.util.StrUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.management.MBeanServer;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.apache.commons.lang3.math.NumberUtils;
import org.jboss.logging.Logger;
import org.jboss.remoting.InvocationRequest;
import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.InvokerRegistry;
import org.jboss.remoting.ServerInvocationHandler;
import org.jboss.remoting.ServerInvoker;
import org.jboss.remoting.callback.Callback;
import org.jboss.remoting.callback.HandleCallbackException;
import org.jboss.remoting.callback.InvokerCallbackHandler;
import org.jboss.remoting.invocation.RemoteInvocation;
import org.jboss.remoting.transport.Connector;

/**
 * Registered as a managed service and as a JMX MBean; as a ServerInvocationHandler it is the
 * target of every remote call arriving at the connector that startService creates, and of every
 * listener registration.
 */
@VccService(name = TtsService.SERVICE_NAME, roles = "tts",
        dependsOn = {"EJB", "JSip", "DCComRmq"})
@MBean(objectName = TtsService.OBJECT_NAME,
description = "Tts Service dispatches speach synth requests (results are provided using RTP and audio files)")
public class TtsService implements TtsServiceMBean, ServerInvocationHandler {

    static final String ERROR_RESOURCE_MANAGER_DOESNT_EXIST = "Error: resource manager doesn't exist";
    public static final String SERVICE_NAME = "Tts";
    // Built from SERVICE_NAME, so renaming the service also changes the JMX object name.
    public static final String OBJECT_NAME = "five9:service=" + SERVICE_NAME;
    // System property read once in startService for the connector port; when it is absent or not a
    // valid integer, 2480 is used.
    private  static final String OPT_TTS_SERVICE_LOCAL_PORT = "five9.tts.ttsservice.local.port";
    private static final int DEF_TTS_SERVICE_LOCAL_PORT = 2480;
    // One shared mapper with indented output; it writes the JSON reports of the JMX operations and
    // reads the JSON passed to setTtsDbBackendConfig.
    private static final ObjectMapper jsonMapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);

    @Inject
    private Logger log;
    @Inject
    private BindingProvider bindingProvider;
    @Inject
    private DCComProvider dccomProvider;

    // Seconds; used by the constructor when the statistics period property is absent, becoming
    // 300000 ms.
    private final static Long defStatPeriodSec = 300L;
    // Static so that every instance in the same JVM registers a different remoting subsystem name:
    // "tts_1", then "tts_2", and so on.
    private static final AtomicLong subsystemId = new AtomicLong();

    // Holds the wildcard rmi address while startService runs, then the locator found in the
    // registry; stopService resets it to null.
    private String locatorURI = null;
    private Connector connector = null;

    // Maps each session id handed out by addListener to that client's callback handler. DoCallback
    // routes results by the operation's sessionId, and invoke refuses operations whose session id
    // has no entry. The map is concurrent because remoting threads and the executor thread read
    // and change it without holding the instance lock.
    private final Map<Long, InvokerCallbackHandler> listeners1 = new ConcurrentHashMap<>();
    private final Random sessionIdGen = new SecureRandom(); // only sync access

    protected final F9ThreadFactory ttsServiceThreadFactory = F9ThreadFactoryFactory.newThreadFactory("TtsService");
    // Volatile because startService and stopService replace it under the instance lock, while
    // callbacks and getThreadPoolExecutor read it without that lock; it is null after stopService.
    protected volatile ScheduledExecutorService threadPoolExecutor = null;

    // Mu-law, 8000 samples per second, 8 bits, one channel, one byte per frame, 8000 frames per
    // second, not big-endian. In storeToFile each result byte is one frame, so 8000 bytes are one
    // second of audio.
    private static final AudioFormat ttsAudioFormat =
            new AudioFormat(AudioFormat.Encoding.ULAW, 8000.0f, 8, 1, 1, 8000.0f, false);

    int numParallelRequests = 20;
    // Fallback deadline for DoOpen and DoSpeak when the operation carries no positive timeout; 10
    // becomes expirationTime = now + 10000 ms.
    int openChannelTimeoutSec = 10;
    // DoFile always uses this deadline and never reads the operation's own timeout: 150 becomes
    // now + 150000 ms.
    int createFileTimeoutSec = 150; // 150 sec
    // Initial delay and period of IntervalTask in seconds; read only when startService schedules
    // the task.
    int internalIntervalSec = 1;
    // 30 * 60 = 1800 seconds; used as the initial delay and period of AuditStatisticTask and as
    // the channel age it passes to auditTtsStatistic.
    int maxAuditChannelTimeSec = 30 * 60;
    // Source of server_id for both DoOpen and DoFile. The two share the sequence, so ids are
    // unique across channels and file requests, starting at 1.
    private final AtomicLong idch = new AtomicLong(0);

    // Not final so setStat can replace it. startService hands the current instance to the resource
    // manager, so a replacement made after start is not seen there.
    private TtsStatistic stat = new TtsStatistic();
    //ASR statistics
    private RecgStatistics rs = RecgStatisticsImpl.INSTANCE;

    // All five collaborators are assigned in startService and are null before it runs. JMX
    // operations that guard against a null resourceManager first copy it to a local variable.
    private TtsServerFactory serverFactory;
    private TtsResourceManager resourceManager;
    private TtsResourceManagerUpdater licenseManagerUpdater;
    private TtsQueue ttsQueue;
    private TtsChannelManager channelManager;

    // Runs every internalIntervalSec on the executor thread, in this order: queue scheduling,
    // resource audit, channel audit. Throwable is caught because ScheduledExecutorService cancels
    // all later runs of a periodic task once a run throws.
    private class IntervalTask implements Runnable {
        @Override
        public void run() {
            try {
                ttsQueue.scheduleQueues();
                resourceManager.audit();
                channelManager.audit();
            } catch (Throwable t) {
                log.error("TTS Interval Task: exception: ", t);
            }
        }
    }

    // Caught for the same reason as in IntervalTask: one failing run must not cancel the later
    // audits.
    private class AuditStatisticTask implements Runnable {
        @Override
        public void run() {
            try {
                auditTtsStatistic(maxAuditChannelTimeSec, false);
            } catch (Throwable t) {
                log.error("Audit Statistic Task: exception: ", t);
            }
        }
    }

    public TtsService() {
        // The property is in seconds and setPeriod takes milliseconds, so the default 300 becomes
        // 300000. rs is the shared INSTANCE, so each new service resets the period for every other
        // user of it.
        rs.setPeriod(1000 * Long.getLong("com.syratec.tts.statisticPeriod", defStatPeriodSec));
    }

    // startService always replaces this with a new factory, so a factory set before start does not
    // survive it.
    public synchronized void setServerFactory(TtsServerFactory serverFactory) {
        this.serverFactory = serverFactory;
    }

    public ScheduledExecutorService getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    public final F9ThreadFactory getThreadFactory() {
        return ttsServiceThreadFactory;
    }

    public TtsStatistic getTtsStatistic() {
        return stat;
    }

    public RecgStatistics getRecgStatistics() {
        return rs;
    }

    @MBeanAttribute(description = "Number of parallel requests (thread pool size)")
    public int getNumParallelRequests() {
        return numParallelRequests;
    }

    @MBeanAttribute
    public void setNumParallelRequests(int numParallelRequests) {
        this.numParallelRequests = numParallelRequests;
    }

    @MBeanAttribute(description = "Maximum time for Open() methods in seconds")
    public int getOpenChannelTimeoutSec() {
        return openChannelTimeoutSec;
    }

    @MBeanAttribute
    public void setOpenChannelTimeoutSec(int sec) {
        this.openChannelTimeoutSec = sec;
    }

    @MBeanAttribute(description = "Maximum time for Create() methods in seconds")
    public int getCreateFileTimeoutSec() {
        return createFileTimeoutSec;
    }

    @MBeanAttribute
    public void setCreateFileTimeoutSec(int sec) {
        this.createFileTimeoutSec = sec;
    }

    @MBeanAttribute(description = "TTS servers mode (MB or LB)")
    public String getTtsServerMode() {
        // Fixed text; both mode setters below throw, so the mode cannot change.
        return "LOAD BALANCING mode";
    }

    @MBeanOperation(description = "Set Load Balancing Mode for TTS Servers")
    public void setTtsServersModeLB() {
        throw new UnsupportedOperationException("Server mode is always LB now");
    }

    @MBeanOperation(description = "Set Main-Backup Mode for TTS Servers")
    public void setTtsServersModeMB() {
        throw new UnsupportedOperationException("Server mode is always LB now");
    }

    /**
     * show Tts License info
     */
    @MBeanOperation(description = "Returns TTS License info")
    public String showTtsLicenseInfo() {
        // The -1 values are literal text in the format, not computed. MessageFormat formats the
        // numbers by locale, so 1500 may appear as "1,500".
        String ttsMessageFormat = "TTS: Total licences={0} including file dedicated=-1, domains=-1, paid Licences=-1, free Licences=-1, used Licences={1}";
        String recgMessageFormat = "Recg: Total licences={0}, domains=-1, paid Licences=-1, free Licences=-1, used Licences={1}";
        String ttsUsage = MessageFormat.format(ttsMessageFormat, getTotalNumLicences(), getUsedNumLicencesTTS());
        String recgUsage = MessageFormat.format(recgMessageFormat, resourceManager.getServerCapacity(TtsLicenseType.SPEACH_RECOGNITION),
                getUsedNumLicencesRecg());
        return ttsUsage + "\n" + recgUsage;
    }

    /**
     * show Tts Statistic
     */
    @MBeanOperation(description = "Returns Interval and Total Tts Statistic")
    public String showTtsStatistic() {
        return stat.getStatistic();
    }

    @MBeanOperation(description = "Returns Total Tts Statistic")
    public String showTotalTtsStatistic() {
        return stat.getTotalStatistic();
    }

    /**
     * clear Statistic
     */
    @MBeanOperation(description = "Clear Tts Statistic")
    public void clearTtsStatistic() {
        stat.clearStatistic();
    }

    @MBeanOperation(description = "Return ASR Statistics")
    public String showRecgStatistics() {
        return rs.getStatistics();
    }

    @MBeanOperation(description = "Clear ASR Statistics")
    public void clearRecgStatistics() {
        rs.resetStatistics();
    }

    @MBeanOperation(description = "Show active ASR Statistics sessions")
    public String showActiveRecgSessions() {
        return rs.showActiveSessions();
    }

    @MBeanOperation(description = "Set period for calculating ASR Statistics")
    public void setRecgStatisticsPeriod(@MBeanParameter(name = "period", description = "Period in seconds") int period) {
        // The parameter is in seconds; 60 becomes a period of 60000 ms.
        rs.setPeriod(period * 1000);
    }

    /**
     * show Tts DomainID Info
     */
    @MBeanOperation(description = "Returns TTS info for specified domain")
    public String showTtsDomainInfo(@MBeanParameter(name = "domainId", description = "Domain ID") Long domainId) {
        throw new UnsupportedOperationException("Domain ID metrics are moved to TTS host");
    }

    /**
     * show Tts DomainID Info
     */
    @MBeanOperation(description = "Shows TTS info for all domains")
    public String showTtsDomainInfoAll() {
        throw new UnsupportedOperationException("Domain ID metrics are moved to TTS host");
    }

    /**
     * show Tts Server Info
     */
    @MBeanOperation(description = "Shows TTS info for specified server")
    public String showTtsServerInfo(@MBeanParameter(name = "serverId", description = "Server ID") Long serverId) {
        // Only null is checked here; an unknown id is left to the resource manager to report.
        if (serverId == null) {
            return "ERROR: Server Id is not specified";
        }
        return resourceManager.getServerInfo(serverId);
    }

    /**
     * Show Tts Servers Info
     */
    @MBeanOperation(description = "Shows TTS info for all servers")
    public String showTtsServerInfoAll() {
        return resourceManager.getServersInfo();
    }

    /**
     * Rereads file licenses and the TTS server list and refreshes the license manager
     */
    @Override
    @MBeanOperation(description = "Rereads database configuration related to TTS")
    public String recacheDatabase() {
        log.debug("recacheDatabase");
        // Both lists are reread before refreshLicenseManagerInstance runs, so the refresh comes
        // after both updates.
        licenseManagerUpdater.updateFileLicenses();
        licenseManagerUpdater.updateTtsServerList();
        licenseManagerUpdater.refreshLicenseManagerInstance();
        return "OK";
    }

    @Override
    @MBeanOperation(description = "Rereads database configuration related to TTS")
    public String recacheDatabaseForDomain(@MBeanParameter(name = "domainId", description = "Domain ID") Long domainId) {
        throw new UnsupportedOperationException("This functionality moved out to core servers");
    }


    @MBeanAttribute(description = "Total number of configured RealSpeak Licences")
    public long getTotalNumLicences() {
        return resourceManager.getServerCapacity(TtsLicenseType.SPEACH_SYNTHESIS);
    }


    @MBeanAttribute(description = "Number of RealSpeak Licences configured for file generation")
    public long getNumFileLicences() {
        return resourceManager.getServerCapacity(TtsLicenseType.SPEAK_TO_FILE);
    }


    @MBeanAttribute(description = "Number of used licences for Text-To-Speech")
    public long getUsedNumLicencesTTS() {
        return resourceManager.getServerUsage(TtsLicenseType.SPEACH_SYNTHESIS);
    }

    @MBeanAttribute(description = "Number of used licences for Speech Recognition")
    public long getUsedNumLicencesRecg() {
        return resourceManager.getServerUsage(TtsLicenseType.SPEACH_RECOGNITION);
    }

    @MBeanAttribute(description = "Interval Statistic Period time in seconds")
    public int getIntervalStatPeriodSeconds() {
        return stat.getIntervalStatPeriodSeconds();
    }

    @MBeanAttribute
    public void setIntervalStatPeriodSeconds(int seconds) {
        stat.setIntervalStatPeriodSeconds(seconds);
    }

    @MBeanAttribute(description = "Interval Statistic Window time in seconds")
    public int getIntervalStatWindowSeconds() {
        return stat.getIntervalStatWindowSeconds();
    }

    @MBeanAttribute
    public void setIntervalStatWindowSeconds(int seconds) {
        stat.setIntervalStatWindowSeconds(seconds);
    }

    @MBeanAttribute(description = "Total number of successfullly allocated TTS Channels and created TTS Files")
    public int getTotalNumberOfSuccessfulAllocs() {
        return stat.getTotalSuccessRequests();
    }

    @MBeanAttribute(description = "Total number of failed requests to allocate a TTS Channel or create a TTS File")
    public int getTotalNumberOfFailedAllocs() {
        return stat.getTotalFailedRequests();
    }

    /**
     * TTS licensing mode
     */
    @MBeanAttribute(description = "True, if default licensing mode is used, false - explicit")
    public boolean getIsTtsLicensingModeDefault() {
        throw new UnsupportedOperationException("This operation is deprecated and not available anymore");
    }

    @MBeanAttribute
    public void setIsTtsLicensingModeDefault(boolean isDefault) {
        throw new UnsupportedOperationException("This operation is deprecated and not available anymore");
    }

    @MBeanOperation(description = "Audit TtsStatistic")
    public void auditTtsStatistic(@MBeanParameter(name = "maxChannelTimeSeconds", description = "Time of channels for audit") int maxChannelTimeSeconds,
            @MBeanParameter(name = "readOnly", description = "If true, only show lost channels") boolean readOnly) {
    }

    @MBeanOperation(description = "Show Active TTS Channels")
    public String showActiveChannels() {
        return stat.getActiveChannels();
    }

    // Delivers a result to the client of the operation's session. When no handler exists for the
    // session, the session's leftover state is released instead.
    public void DoCallback(final Object arg) {

        if(log.isDebugEnabled())
            log.debug("DoCallback arg=" + arg);

        // Anything that is not a TtsOperation is dropped without delivery or statistics.
        if (!(arg instanceof TtsOperation)) {
            return;
        }

        TtsOperation oper = (TtsOperation) arg;

        // Statistics are updated before the handler lookup, so responses for sessions without a
        // listener are still counted.
        processRecgStatistics(oper);

        InvokerCallbackHandler callbackHandler = listeners1.get(oper.sessionId);
        if (callbackHandler != null) {
            log.trace("found listener for session id=" + oper.sessionId);
            Callback c = new Callback(arg);
            try {
                // If the first handleCallback throws, tryRemoteInvoke logs it and returns false,
                // and the callback is sent a second time. Only a failure of that second attempt
                // removes the listener and runs the full session cleanup.
                if (!tryRemoteInvoke(callbackHandler, c)) {
                    callbackHandler.handleCallback(c);
                }
            } catch (HandleCallbackException e) {
                log.warn("Got an exception: ", e);
                removeListener(oper.sessionId);
            }
        } else {
            // With no handler the session is treated as gone, and its state is released in the
            // queue, channel manager and resource manager. The release runs on the executor
            // thread, so the caller of DoCallback does not wait for it.
            log.info("not found listener for session id=" + oper.sessionId);
            final long sessionId = oper.sessionId;
            threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    ttsQueue.closeLocalSessionId(sessionId);
                    channelManager.closeLocalSessionId(sessionId);
                    resourceManager.closeLocalSessionId(sessionId);
                }
            });
        }
    }

    // Returns false instead of throwing on the first failure, which lets DoCallback make exactly
    // one retry.
    private boolean tryRemoteInvoke(InvokerCallbackHandler callbackHandler, Callback callback) throws HandleCallbackException {
        try {
            callbackHandler.handleCallback(callback);
            return true;
        } catch (HandleCallbackException e) {
            log.warn("tryRemoteInvoke failed witth: " + e);
            return false;
        }
    }

    // Queues DoCallback on the single executor thread. Calls submitted this way run one at a time
    // in submission order, between runs of the periodic tasks.
    public void DoCallbackAsync(final Object arg) {
        threadPoolExecutor.execute(new Runnable() {
            @Override
            public void run() {
                DoCallback(arg);
            }
        });
    }


    // Assigns a new server_id and an absolute deadline, then queues the open together with the
    // operation's paid flag. An empty parameter array is ignored.
    public void DoOpen(Object[] params) {
        if (params.length < 1) {
            return;
        }

        TtsCreateOperation createOper = (TtsCreateOperation) params[0];
        createOper.server_id = idch.incrementAndGet();

        // timeout is taken as milliseconds. A value of 0 or less falls back to
        // openChannelTimeoutSec, so 10 gives now + 10000.
        if (createOper.timeout > 0) {
            createOper.expirationTime = System.currentTimeMillis() + createOper.timeout;
        } else {
            createOper.expirationTime = System.currentTimeMillis() + openChannelTimeoutSec * 1000;
        }
        ttsQueue.executeOperation(createOper, createOper.paid);
    }

    // Close skips the queue and goes straight to the channel manager by the server_id the
    // operation carries.
    public void DoClose(Object[] params) {
        if (params.length < 1) {
            return;
        }

        TtsOperation oper = (TtsOperation) params[0];
        oper.expirationTime = -1; //without timeout
        channelManager.close(oper.server_id);
    }

    // Uses the same deadline rule as DoOpen, but keeps the server_id it arrived with and is always
    // queued as not paid.
    public void DoSpeak(Object[] params) {
        if (params.length < 1) {
            return;
        }

        TtsMrcpOperation mrcpOper = (TtsMrcpOperation) params[0];
        if (mrcpOper.timeout > 0) {
            mrcpOper.expirationTime = System.currentTimeMillis() + mrcpOper.timeout;
        } else {
            mrcpOper.expirationTime = System.currentTimeMillis() + openChannelTimeoutSec * 1000;
        }
        ttsQueue.executeOperation(mrcpOper, false);
    }

    // Stop, like grammar definition, recognition and input timers below, is passed directly to the
    // channel manager with no deadline.
    public void DoStop(Object[] params) {
        if (params.length < 1) {
            return;
        }

        TtsMrcpOperation mrcpOper = (TtsMrcpOperation) params[0];
        mrcpOper.expirationTime = -1; //without timeout
        channelManager.stop(mrcpOper);
    }

    public void DoFile(Object[] params) {
        if (params.length < 1) {
            return;
        }

        TtsFileOperation fileOper = (TtsFileOperation) params[0];
        fileOper.server_id = idch.incrementAndGet();
        fileOper.expirationTime = System.currentTimeMillis() + createFileTimeoutSec * 1000;
        // The copy from copyBase is delivered first, so the client receives the assigned server_id
        // in a response sent before the operation is queued. DoCancelFile later finds the request
        // by that id.
        TtsFileOperation resp = fileOper.copyBase();
        DoCallback(resp);
        ttsQueue.executeOperation(fileOper, false);
    }

    public void DoCancelFile(Object[] params) {
        if (params.length < 1) {
            return;
        }

        TtsOperation oper = (TtsOperation) params[0];
        oper.expirationTime = -1;
        channelManager.cancelFile(oper.server_id);
    }

    public void DoDefineGrammer(Object[] params) {
        if (params.length < 1) {
            return;
        }

        TtsMrcpOperation mrcpOper = (TtsMrcpOperation) params[0];
        mrcpOper.expirationTime = -1; //without timeout
        channelManager.defineGrammar(mrcpOper);
    }

    public void DoRecognize(Object[] params) {
        if (params.length < 1) {
            return;
        }

        TtsMrcpOperation mrcpOper = (TtsMrcpOperation) params[0];
        mrcpOper.expirationTime = -1; //without timeout
        channelManager.recognize(mrcpOper);
    }

    public void DoStartInputTimers(Object[] params) {
        if (params.length < 1) {
            return;
        }

        TtsMrcpOperation mrcpOper = (TtsMrcpOperation) params[0];
        mrcpOper.expirationTime = -1; //without timeout
        channelManager.startInputTimers(mrcpOper);
    }


    @Override
    @MBeanOperation(description = "RemotingURI for TTS Client Services")
    public synchronized String getRemotingURI() {
        return locatorURI;
    }

    @MBeanOperation(description = "Returns current TTS DB Config")
    public String getTtsDbBackendConfig() {
        // A local copy, so the null check and the serialization use the same reference even if
        // setResourceManager runs in between.
        TtsResourceManager manager = resourceManager;
        if (manager == null) {
            return "Error: resource manager doesn't exist";
        }

        try {
            return jsonMapper.writeValueAsString(manager.getCurrentProperties());
        } catch (JsonProcessingException e) {
            log.warn("Can't serialize DB config", e);
            return "Error: " + e.getMessage();
        }
    }

    @MBeanOperation(
        description = "Overrides TTS DB Config. Config will be used until SAT event received. "
            + "Config is in JSON format equal to getTtsDbBackendConfig, but with (optional) fields "
            + "'username' and 'password'"
    )
    public String setTtsDbBackendConfig(
        @MBeanParameter(name = "jsonDbConfig", description = "new DB config in JSON object format") String jsonDbConfig
    ) {
        TtsResourceManager manager = resourceManager;
        if(manager == null) {
            return "Error: resource manager doesn't exist";
        }

        try {
            // The branch is chosen by the concrete TtsLicenseManagerProperties subtype that
            // readValue builds. The local subtype clears the database data with null. The other
            // handled subtype applies its connection properties only when they are present. Any
            // other subtype, or absent connection properties, still returns "SUCCESS" without
            // changing anything.
            TtsLicenseManagerProperties ttsDbBackendProperties = jsonMapper.readValue(jsonDbConfig, TtsLicenseManagerProperties.class);
            if(ttsDbBackendProperties instanceof LocalTtsLicenseManagerProperties) {
                manager.updateDatabaseData(null);
            } else if(ttsDbBackendProperties instanceof AerospikeTtsLicenseManagerProperties) {
                AerospikeTtsLicenseManagerProperties aerospikeProperties = (AerospikeTtsLicenseManagerProperties) ttsDbBackendProperties;
                if(aerospikeProperties.getConnectionProperties() != null) {
                    manager.updateDatabaseData(aerospikeProperties.getConnectionProperties());
                }
            }

            return "SUCCESS";
        } catch (TtsConfigurationException e) {
            // Reports the message of the underlying cause when one exists, since that usually
            // names the failing setting; otherwise its own message.
            String errorMsg = (e.getCause() != null) ? e.getCause().getMessage() : e.getMessage();
            log.error("Can't apply TTS DB Configuration settings", e);
            return String.format("Error: %s", errorMsg);
        } catch (IOException e) {
            log.warn("Can't deserialize DB config", e);
            return String.format("Error: %s", e.getMessage());
        }
    }

    @MBeanOperation(
        description = "Reset TTS DB usage counters"
    )
    public String resetCounters(
        @MBeanParameter(name = "serverIds", description = "Comma-separated list of TTS Server ids") String serverIdsListStr,
        @MBeanParameter(name = "licenseType", description = "Type of license to reset. One of: TTS|RECG|FILE") String licenseTypeStr,
        @MBeanParameter(name = "newValue", description = "New counter value. 0 used if value omitted. Must be non-negative") Long counterValue
    ) {
        Collection<String> invalidIndexes = new LinkedList<>();
        Collection<String> validIndexes = new LinkedList<>();

        TtsResourceManager manager = resourceManager;
        if(manager == null) {
            return "Error: resource manager doesn't exist";
        }

        if(serverIdsListStr == null) {
            return "Error: id list not presented";
        }

        // The JMX name is one of TTS, RECG or FILE according to the parameter description; null
        // means it was not recognised.
        TtsLicenseType licenseType = TtsLicenseType.fromJmxName(licenseTypeStr);
        if(licenseType == null) {
            return "Error: unknown license type";
        }

        // An omitted value means 0. A negative value is rejected before any server is touched, so
        // a bad value never changes some counters and not others.
        if(counterValue == null) {
            counterValue = 0L;
        }

        if(counterValue < 0) {
            return "Error: wrong counter value";
        }

        // Example: "3, x,,5" splits to "3", " x", "", "5". The empty item is skipped, "x" fails to
        // parse and counts as invalid, and 3 and 5 go to resetValue. If only 3 is accepted, the
        // result lists 3 as applied and "x,5" as invalid.
        for(String serverIdStr : serverIdsListStr.split(",")) {
            serverIdStr = serverIdStr.trim();
            if(serverIdStr.isEmpty()) {
                continue;
            }

            try {
                Long serverId = Long.valueOf(serverIdStr);
                if(manager.resetValue(serverId, licenseType, counterValue)) {
                    validIndexes.add(serverIdStr);
                } else {
                    invalidIndexes.add(serverIdStr);
                }
            } catch (NumberFormatException nfe) {
                log.warnf("Can't convert %s to decimal value", serverIdStr);
                invalidIndexes.add(serverIdStr);
            }
        }

        // %n is the platform line separator. Either list may be empty, for example "Applied ids: "
        // followed by a line naming every id.
        return String.format("Applied ids: %s%nInvalid ids: %s", String.join(",", validIndexes), String.join(",", invalidIndexes));
    }

    @MBeanOperation(
        description = "Get server license usage stat"
    )
    public String getResourceUsageJSON(
        @MBeanParameter(name = "serverIds", description = "Comma-separated list of TTS Server ids") String serverIds
    ) {
        TtsResourceManager manager = resourceManager;
        if(manager == null) {
            return "Error: resource manager doesn't exist";
        }

        // Each id is trimmed and parsed, and unparseable ids become -1 but are still looked up.
        // Null results are dropped, so unknown ids simply do not appear. The output keeps input
        // order, and a duplicated id appears twice.
        List<TtsServerInfo> serverUsage = Arrays.stream(serverIds.split(","))
                .map(serverId -> NumberUtils.toLong(serverId.trim(), -1))
                .map(serverId -> manager.getServerUsageInfo(serverId))
                .filter(info -> info != null)
                .collect(Collectors.toList());

        try {
            return jsonMapper.writeValueAsString(serverUsage);
        } catch (JsonProcessingException e) {
            log.warn("Can't sserialize usage info", e);
            return "Error: " + e.getMessage();
        }
    }

    @MBeanOperation(
        description = "Get server license usage stat for ALL servers"
    )
    public String getResourceUsageAllJSON() {
        TtsResourceManager manager = resourceManager;
        if(manager == null) {
            return "Error: resource manager doesn't exist";
        }

        try {
            return jsonMapper.writeValueAsString(manager.getServerUsageInfoAll());
        } catch (JsonProcessingException e) {
            log.warn("Can't sserialize usage info", e);
            return "Error: " + e.getMessage();
        }
    }

    /**
     * startService
     *
     * @throws java.lang.Exception
     */
    @PostConstruct
    private synchronized void startService() throws Exception {

        log.debug("Attempting startService");

        // A new pool is built only when none exists or the old one was shut down. Its single
        // thread runs the periodic tasks, async callbacks and session cleanups one after another.
        if (threadPoolExecutor == null || threadPoolExecutor.isShutdown()) {
            threadPoolExecutor = Executors.newScheduledThreadPool(1, ttsServiceThreadFactory);
        }

        serverFactory  = new TtsServerFactory(bindingProvider, this);

        // this module manages resources and licenses
        resourceManager = new TtsResourceManager(EJBUtils.getThisHost(false).getName(), stat, rs);
        // Started before the updater and channel manager are created, because both receive it.
        resourceManager.start();
        licenseManagerUpdater = new TtsResourceManagerUpdater(dccomProvider, resourceManager, serverFactory);
        licenseManagerUpdater.init();

        channelManager = new TtsChannelManager(resourceManager, this);
        channelManager.start();

        // Created last, after the channel manager it feeds.
        ttsQueue = new TtsQueue(this, channelManager);

        // The connector is started only after every collaborator exists. Remote calls reach the
        // Do* methods, which use the queue and channel manager directly.
        try {
            // each service instance gets its own remoting subsystem name
            String subsystem = "tts_" + String.valueOf(subsystemId.incrementAndGet());
            Integer local_port = Integer.getInteger(OPT_TTS_SERVICE_LOCAL_PORT, DEF_TTS_SERVICE_LOCAL_PORT).intValue();

            // bind to any address; the actual locator is picked up from the registry below
            locatorURI = "rmi://0.0.0.0:" + local_port + "/" + subsystem;
            InvokerLocator locator = new InvokerLocator(locatorURI);

            log.debug("Starting remoting server with locator uri of: " + locator);
            connector = new Connector();
            connector.setInvokerLocator(locator.getLocatorURI());
            connector.create();
            // Registers this object under the subsystem name, so invocations addressed to "tts_N"
            // arrive at invoke and listener calls at addListener.
            connector.addInvocationHandler(subsystem, this);
            connector.start();

            // IntervalTask first runs after 1 s and then every 1 s; the audit first runs after
            // 1800 s and then every 1800 s. Both share the one thread, so a slow run of either
            // delays the other.
            threadPoolExecutor.scheduleAtFixedRate(new IntervalTask(), internalIntervalSec, internalIntervalSec, TimeUnit
                    .SECONDS);
            threadPoolExecutor.scheduleAtFixedRate(new AuditStatisticTask(), maxAuditChannelTimeSec, maxAuditChannelTimeSec, TimeUnit
                    .SECONDS);

            // Registered locator paths start with "/", so "/tts_1" becomes "tts_1" before the
            // comparison. The first match wins. Without a match, locatorURI keeps the wildcard
            // address.
            for (InvokerLocator l : InvokerRegistry.getRegisteredServerLocators()) {
                String path = l.getPath();
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }
                if (subsystem.equals(path)) {
                    locatorURI = l.getLocatorURI();
                    log.debug("Created TtsService on " + locatorURI);
                    break;
                }
            }

        } catch (Exception e) {
            // Rethrown so the container sees that the service failed to start.
            log.error("Can't create JBoss Remoting server for tts", e);
            throw e;
        }

        log.debug("startService completed");
    }

    /**
     * stopService
     */
    @PreDestroy
    private synchronized void stopService() {

        log.debug("Attempting stopService");

        // Managers stop first, then the connector. The connector and locator fields are nulled in
        // finally even if stopping fails, so getRemotingURI returns null afterwards.
        channelManager.stop();
        resourceManager.stop();

        try {
            connector.stop();
            connector.destroy();
        } catch (Exception e) {
            log.warn("got error while stopping and destroying connector: ", e);
        } finally {
            connector = null;
            locatorURI = null;
        }

        // Cleared without the per-session release that removeListener performs.
        listeners1.clear();

        // shutdownNow interrupts the running task and discards queued callbacks and cleanups. The
        // field is set to null so the next startService builds a new pool.
        threadPoolExecutor.shutdownNow();
        threadPoolExecutor = null;
        if (log.isDebugEnabled()) {
            log.debug("stopService completed");
        }
    }

    /**
     * Writes the collected audio bytes to a file.
     *
     * @param file target file
     * @param fileType audio file type
     * @param result audio bytes
     * @return true if the file was written, false on I/O error
     */
    protected boolean storeToFile(File file, AudioFileFormat.Type fileType, Vector<Byte> result) {
        // Unboxes the bytes into a plain array. The frame length equals the byte count because one
        // frame is one byte in ttsAudioFormat.
        byte[] res = new byte[result.size()];
        for (int k = 0; k < result.size(); k++) {
            res[k] = result.elementAt(k).byteValue();
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(res);
        try (AudioInputStream audioInStream = new AudioInputStream(bais, ttsAudioFormat, result.size())) {
            // An unsupported fileType makes AudioSystem.write throw IllegalArgumentException,
            // which is not caught here.
            AudioSystem.write(audioInStream, fileType, file);
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    // Appends the counter after a dot: "prompt" with 3 gives "prompt.3".
    protected String generateFileName(String pattern, int counter) {
        return pattern + "." + counter;
    }

    //**********************************************************************************
    //*
    //*  ServerInvokationHandler (call-back interface !)
    //*
    //**********************************************************************************

    @Override
    public Object invoke(InvocationRequest invocation) throws Throwable {

        log.debug("Invocation request is: " + invocation.getParameter());
        Object param = invocation.getParameter();

        String methodName = "";
        Object params[] = null;

        // Only RemoteInvocation payloads are accepted; anything else is rejected with
        // IllegalArgumentException.
        if (param instanceof RemoteInvocation) {

            RemoteInvocation rminvo = (RemoteInvocation) param;
            methodName = rminvo.getMethodName();
            params = rminvo.getParameters();

            // An empty parameter array is rejected before dispatch, so the length checks in the
            // Do* methods never see zero on this path.
            if (params.length < 1) {
                String logMsg = "Unknown invocation payload (" + param + ").  No parameters are specified";
                log.error(logMsg);
                throw new IllegalArgumentException(logMsg);
            }

            // Operations from a session that was not registered through addListener are refused
            // with IllegalStateException. DoClose is the only method allowed a first parameter
            // that is not a TtsOperation.
            if (params[0] instanceof TtsOperation) {
                TtsOperation ttsOp = (TtsOperation) params[0];

                if (!listeners1.containsKey(ttsOp.sessionId)) {
                    String logMsg = "Request " + ttsOp + " with sessionId: " + ttsOp.sessionId + " is dropped it since no listener for it";
                    log.error(logMsg);
                    throw  new IllegalStateException(logMsg);
                }
            } else if (!methodName.equals("DoClose")) {
                String logMsg = "Unknown invocation payload (" + param + ").  Not instance of TtsOperation";
                log.error(logMsg);
                throw new IllegalArgumentException(logMsg);
            }

            // Statistics are recorded for every call that passed the checks, including DoPause,
            // DoResume and names not matched below.
            processRecgStatistics(methodName, params);

            // A name that matches none of these falls through without error, and null is returned.
            if (methodName.equals("DoOpen")) {
                DoOpen(params);
            } else if (methodName.equals("DoClose")) {
                DoClose(params);
            } else if (methodName.equals("DoSpeak")) {
                DoSpeak(params);
            } else if (methodName.equals("DoStop")) {
                DoStop(params);
            } else if (methodName.equals("DoPause")) {
                ; //nothing to do
            } else if (methodName.equals("DoResume")) {
                ; //nothing to do
            } else if (methodName.equals("DoFile")) {
                DoFile(params);
            } else if (methodName.equals("DoCancelFile")) {
                DoCancelFile(params);
            } else if (methodName.equals("DoDefineGrammer")) {
                DoDefineGrammer(params);
            } else if (methodName.equals("DoRecognize")) {
                DoRecognize(params);
            } else if (methodName.equals("DoStartInputTimers")) {
                DoStartInputTimers(params);
            }
        } else {
            String logMsg = "Unknown invocation payload (" + param + ").  Should be instance of RemoteInvocation.";
            log.error(logMsg);
            throw new IllegalArgumentException(logMsg);
        }
        // Always null; results reach the client later through its callback handler.
        return null;
    }

    //**********************************************************************************
    //*
    //*  ServerInvokationHandler
    //*
    //**********************************************************************************
    @Override
    public void addListener(InvokerCallbackHandler callbackHandler) {

        log.debug("Adding callback listener " + callbackHandler);

        // The loop rejects 0, so no session ever gets id 0. The generator is used only inside this
        // synchronized block, as its field requires.
        Long sessionId = 0L;
        synchronized (sessionIdGen) {
            do {
                sessionId = sessionIdGen.nextLong();
            } while (sessionId == 0);
        }

        log.debug("addListener, gen session id=" + sessionId);

        try {
            // The handler is stored before the id is sent, so it is already routable when the
            // client receives its id. If the id already exists, the old handler is replaced and
            // the collision is only logged.
            InvokerCallbackHandler previousHandler = listeners1.put(sessionId, callbackHandler);
            if(previousHandler != null) {
                log.error("There was handler " + previousHandler + " for session " + sessionId);
            }
            //This properly set client side so that it knows which callbackHandler to use for a session with
            //specific sessionId
            callbackHandler.handleCallback(new Callback(sessionId));
        } catch (HandleCallbackException e) {
            log.error("Can't add callback handler:", e);

            //couldn't validate that we could contact client so remove
            listeners1.remove(sessionId);
        }
    }

    // Finds the session by a linear scan using equals and takes the first match only, then runs
    // the full session cleanup. A handler that is not registered leaves everything unchanged.
    @Override
    public void removeListener(InvokerCallbackHandler callbackHandler) {
        log.debug("Removing callback listener " + callbackHandler);

        Long sessionId = null;
        Set<Map.Entry<Long, InvokerCallbackHandler>> entrySet = listeners1.entrySet();
        for(Map.Entry<Long, InvokerCallbackHandler> mapEntry : entrySet) {
            if(callbackHandler.equals(mapEntry.getValue())){
                sessionId = mapEntry.getKey();
                break;
            }
        }

        if(sessionId != null) {
            removeListener(sessionId);
        }
    }

    @Override
    public void setMBeanServer(MBeanServer server) {
        // not used
    }

    @Override
    public void setInvoker(ServerInvoker invoker) {
        // not used
    }

    // Removes the handler and releases the session's state in the queue, the channel manager and
    // the recognition statistics.
    private void removeListener(long id) {
        log.debug("Remove callback listener for session " + id);
        listeners1.remove(id);
        ttsQueue.closeLocalSessionId(id);
        channelManager.closeLocalSessionId(id);
        rs.closeSession(id);
    }

    private void processRecgStatistics(TtsOperation oper) {
        if (log.isTraceEnabled()) {
            log.trace("processRecgStatistics: " + oper);
        }

        // Any exception from the statistics is logged and swallowed, so it never stops the
        // response from being delivered.
        try {
            rs.processServerResponse(oper);
        } catch (Exception e) {
            log.error("processServerResponse", e);
        }
    }

    private void processRecgStatistics(String method, Object[] params) {
        StringBuilder sb = new StringBuilder();
        sb.append("processRecgStatistics: [" + method + "]");
        // The message is built on every call whatever the trace level; only the logging depends on
        // it.
        sb.append(" params(" + StrUtils.join(params, ", ") + ")");
        if (log.isTraceEnabled()) {
            log.trace(sb.toString());
        }

        try {
            // For a DoClose whose first parameter is not a TtsOperation, the cast fails here; the
            // exception is caught and only logged.
            TtsOperation oper = (TtsOperation) params[0];
            rs.processClientRequest(method, oper);
        } catch (Exception e) {
            log.error("processClientRequest", e);
        }
    }

    // These package-private setters swap collaborators. startService later overwrites
    // resourceManager, licenseManagerUpdater and ttsQueue, but leaves stat and rs as set.
    void setStat(TtsStatistic stat) {
        this.stat = stat;
    }

    void setRecgStat(RecgStatistics recgStat) {
        this.rs = recgStat;
    }

    void setResourceManager(TtsResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    void setLicenseManagerUpdater(TtsResourceManagerUpdater licenseManagerUpdater) {
        this.licenseManagerUpdater = licenseManagerUpdater;
    }

    void setTtsQueue(TtsQueue ttsQueue) {
        this.ttsQueue = ttsQueue;
    }

    TtsChannelManager getChannelManager() {
        return channelManager;
    }

}
