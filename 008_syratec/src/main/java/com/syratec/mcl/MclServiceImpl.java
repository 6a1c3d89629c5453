/*
 * Receives MCL traffic as JSON strings and routes it: new incoming calls go to the channel service
 * on a bounded inbound pool, rejected ones are hung up on a one-thread pool, and other events run
 * on a general pool and are handed to listeners keyed by event id. A per-group cache of SIP
 * providers is rebuilt from the database at start and on a DCCom sync message, and it is used to
 * pick a group for calls that carry none. Calls the channel service marks for redirect are
 * forwarded to a remote proxy, and so are unmatched events while this host is the maintenance host
 * in a switchover. A redirected flag on the JSON object limits each forward to one hop. initialize
 * must run before requests arrive, because the client, config manager and remote proxy are only
 * set there.
 */
package com.syratec.mcl;

import com.syratec.concurrent.BoundedThreadPoolExecutor;
import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.dccom.DCComException;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.HaOperationListener;
import com.syratec.ha.HaOperationNtfMsg;
import com.syratec.ha.interfaces.HAOperationReadValue;
import com.syratec.inf.SyncSipProvidersMessage;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainKeyValue;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.interfaces.ServiceUtil;
import com.syratec.inf.interfaces.SipProviderAliasesLocal;
import com.syratec.inf.interfaces.SipProviderGroupsLocal;
import com.syratec.inf.interfaces.SipProviderHostsLocal;
import com.syratec.inf.interfaces.SipProviderInboundTrunksLocal;
import com.syratec.inf.interfaces.SipProviderLocal;
import com.syratec.inf.interfaces.SipProviderPatternsLocal;
import com.syratec.inf.interfaces.SipProviderPatternsValue;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.mcl.api.MclApi;
import com.syratec.mcl.api.MclJsonObject;
import com.syratec.mcl.api.MclListener;
import com.syratec.mcl.config.MclConfigManager;
import com.syratec.mcl.config.MclSyncConfigMsg;
import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.media.MediaFileInfoCache;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Pair;
import com.syratec.util.StrUtils;
import com.google.common.annotations.VisibleForTesting;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as a DCCom listener for HA, SIP-provider and config sync messages, and as the
 * MclResourceManager that the maintenance manager registers for remote calls.
 */
public class MclServiceImpl implements DCComMessageListener, MclResourceManager {

    /**
     * Pool limits and queue sizes come from system properties. The defaults are 100 inbound
     * threads, one hangup thread and 500,000 queued tasks for each pool.
     */
    private static final int MAX_MCL_INCOMING_EXECUTOR_THREAD_COUNT = PropUtil.getSystemPropertyInt("com.syratec.mcl.service.incoming_max_thread", 100);
    private static final int MAX_MCL_HUNGUP_EXECUTOR_THREAD_COUNT = PropUtil.getSystemPropertyInt("com.syratec.mcl.service.hungup_max_thread", 1);
    private static final int MAX_INCOMING_QUEUE_SIZE = PropUtil.getSystemPropertyInt("com.syratec.mcl.service.incoming_queue_size", 500_000);
    private static final int MAX_HUNGUP_QUEUE_SIZE = PropUtil.getSystemPropertyInt("com.syratec.mcl.service.hungup_queue_size", 500_000);

    protected static final String MCL_IFACE_NAME = "com.syratec.mcl#MclResourceManager";
    private static final Logger log = LoggerFactory.getLogger(MclServiceImpl.class);

    /**
     * Never changed in place: syncSipProviders builds a new map and swaps the reference. Readers
     * that copy the field once get a consistent snapshot, and volatile makes the swap visible to
     * other threads.
     */
    volatile HashMap<String, MclSipProvider> sipProvCacheMap = new HashMap<>();

    /**
     * At most one HA listener per domain id; addHaOpListener logs when it replaces one.
     */
    private final Map<Long, HaOperationListener> haOpListeners = new ConcurrentHashMap<>();
    private static final String SIP_STR = "sip:";

    /**
     * General pool for DCCom-triggered provider syncs and for non-call MCL events.
     */
    final ExecutorService executor;
    /**
     * Bounded pool for new incoming calls, fed by scheduleIncommingCallProcessing.
     */
    final ExecutorService inboundCallExecutor;
    /**
     * Pool for hangup requests sent after a call is rejected.
     */
    final ExecutorService hungupExecutor;
    ChannelService cs;

    /**
     * True only between the start and the end of a switchover in which this host is the
     * maintenance host. onMclEvent reads it to decide whether to forward an unmatched event.
     */
    final AtomicBoolean redirectEvent = new AtomicBoolean(false);

    /**
     * Registered with the maintenance manager in initialize and removed in destroy.
     */
    final SwitchoverListener mmListener = new SwitchoverListenerHelper() {
        @Override
        public void onSwitchoverStarted(SwitchoverContext ctx) {
            // Set from the context, so a switchover that does not involve this host as maintenance
            // host leaves forwarding off.
            redirectEvent.set(ctx.isMaintenanceHost());
        }

        @Override
        public void onSwitchoverCompleted(SwitchoverContext ctx) {
            redirectEvent.set(false);
        }
    };

    private static final String mclMaxConnectionCountProperty =
            "com.syratec.mcl.MclClient.maxConnectionCount";
    private MclClient client;
    private MclConfigManager configMgr;
    private DCComProvider dccomProvider;
    private MediaFileInfoCache mediaCache;
    MclResourceManager remoteMcl;
    public static final String MCL_URL_PATTERN = "/";

    /**
     * Pairs a listener with its registration time so cleanListeners can expire it. A time of 0
     * marks it as permanent.
     */
    private class MclListenerWrap implements MclListener {
        final long time;
        final MclListener listener;

        public MclListenerWrap(MclListener listener, long time) {
            this.time = time;
            this.listener = listener;
        }

        /**
         * Stamps the current time, so the listener becomes eligible for expiry once the TTL has
         * passed.
         */
        public MclListenerWrap(MclListener listener) {
            time = System.currentTimeMillis();
            this.listener = listener;
        }

        @Override
        public void onMclEvent(String url, MclJsonObject obj) {
            listener.onMclEvent(url, obj);
        }

    }

    /**
     * Keyed by event id. Registering the same id again replaces the earlier listener and resets
     * its timestamp.
     */
    private final Map<String, MclListenerWrap> listeners = new ConcurrentHashMap<>();

    /**
     * The general pool has 10 core threads, no thread cap and a SynchronousQueue, so every task is
     * handed straight to an existing or a new thread and is never queued. The two bounded pools
     * cap threads and queue length using the property values.
     */
    public MclServiceImpl() {
        this(new ThreadPoolExecutor(10, Integer.MAX_VALUE,
                300L, TimeUnit.SECONDS,
                new SynchronousQueue<>(false),
                F9ThreadFactoryFactory.newThreadFactory(
                        "MclThread")),
                new BoundedThreadPoolExecutor(10, MAX_MCL_INCOMING_EXECUTOR_THREAD_COUNT,
                        300L, TimeUnit.SECONDS,
                        F9ThreadFactoryFactory.newThreadFactory("MclInboundThread") ,  MAX_INCOMING_QUEUE_SIZE),
                new BoundedThreadPoolExecutor(1,  MAX_MCL_HUNGUP_EXECUTOR_THREAD_COUNT,
                        0L, TimeUnit.MILLISECONDS,
                        F9ThreadFactoryFactory.newThreadFactory("MclHangupThread"), MAX_HUNGUP_QUEUE_SIZE)

        );
    }

    /**
     * Lets callers, such as tests, supply their own executors. Nothing else is set up here, so
     * initialize is still required.
     */
    protected MclServiceImpl(ExecutorService executor,
                             ExecutorService inboundCallExecutor,
                             ExecutorService hungupExecutor) {
        this.executor = executor;
        this.inboundCallExecutor = inboundCallExecutor;
        this.hungupExecutor = hungupExecutor;
    }

    public MclConfigManager getConfigMgr() {
        return configMgr;
    }

    public SwitchoverManager getMaintenanceManager() {
        return MaintenanceUtils.getMaintenanceManager();
    }

    public SwitchoverManager getMgrSwitchoverManager(long domainId) {
        return MaintenanceUtils.getMaintenanceManager(Long.valueOf(domainId));
    }

    /**
     * Entry point for calls given as raw JSON, including those forwarded from another host's
     * handleIncomingCall. Text that does not parse is rejected without a call id.
     */
    @Override
    public IncomingNotificationResult onIncomingCall(String json) {
        MclJsonObject obj = null;
        try {
            obj = new MclJsonObject(new JSONTokener(json));
            return handleIncomingCall(obj);
        } catch (JSONException e) {
            log.error("", e);
            return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED,
                    "Call_Id_Unavailable");
        }
    }

    /**
     * The channel service for this host is looked up on first use and then reused.
     */
    private ChannelService getCS() {
        if (cs == null) {
            cs = ServiceUtil.getChannelService(PropUtil.getThisHostNameEx());
        }
        return cs;
    }

    protected void setClient(MclClient client) {
        this.client = client;
    }

    /**
     * Order matters here. The client starts before its connection limit is set and before the
     * first provider sync. The remote proxy is created last. If any step throws, the finally block
     * closes the client and the exception is passed on.
     */
    protected void initialize(DCComProvider dccomProvider, MediaFileInfoCache mediaCache) throws Exception {
        boolean success = false;
        try {
            setClient(new MclClient());
            configMgr = new MclConfigManager();
            client.start();
            this.dccomProvider = dccomProvider;
            this.mediaCache = mediaCache;
            // A value of -1 means no limit was configured, and the client's own default is kept.
            int maxConnections = getMaxConnectionCount();
            if (maxConnections != -1)
                client.setMaxConnectionCount(maxConnections);
            syncSipProviders();
            // The timer thread is a daemon, so it does not keep the JVM alive. The period defaults
            // to 28,800,000 ms (8 hours), and the first run comes after one full period.
            final Timer timer = new Timer("Mcl Listeners cleaner", true);
            Long claenTime = PropUtil.getSystemPropertyLong("com.syratec.mcl.cleanTime", 28_800_000L);
            timer.scheduleAtFixedRate(new TimerTask(){
                public void run(){
                    cleanListeners();
                }
            }, claenTime, claenTime);
            // From this point DCCom messages can arrive, and they rely on configMgr and the
            // provider cache set above.
            dccomProvider.addListener(this);
            SwitchoverManager mManager = MaintenanceUtils.getMaintenanceManager();
            mManager.addSwitchoverListener(mmListener);
            // Exposes this instance under MCL_IFACE_NAME for remote callers, and gets a proxy of
            // the same interface for calls to the remote side.
            mManager.registerRemoteCallHandler(MCL_IFACE_NAME, this);
            remoteMcl = mManager.createRemoteServiceProxy(MCL_IFACE_NAME, MclResourceManager.class);
            success = true;

        } catch (Exception e) {
            log.error("errror", e);
            throw e;
        } finally {
            // The client is closed when any setup step failed; the failure is logged and
            // passed to the caller.
            if (!success) {
                client.close();
            }
        }
    }

    /**
     * Removes timed listeners older than the TTL, which defaults to 36,000,000 ms (10 hours). For
     * example, a listener added 11 hours ago is removed, and one added 9 hours ago stays. Removing
     * through the iterator is allowed on a ConcurrentHashMap while other threads keep adding
     * entries.
     */
    public void cleanListeners() {
        long ttl = PropUtil.getSystemPropertyLong("com.syratec.mcl.listenerTTL", 36_000_000L);
        long time = System.currentTimeMillis();
        Iterator<Map.Entry<String, MclListenerWrap>> i = listeners.entrySet().iterator();
        while (i.hasNext()) {
            Map.Entry<String, MclListenerWrap> l = i.next();
            // permanent listeners have time 0
            if (l.getValue().time == 0) continue;
            if (time - l.getValue().time > ttl) {
                log.warn("clean listener " + l.getKey());
                i.remove();
            }
        }
    }

    public MclClient getMclClient() {
        return client;
    }

    /**
     * The system property takes priority. Only when it is absent or -1 is the VCC config home
     * asked, again with -1 as the fallback.
     */
    private static int getMaxConnectionCount() {
        int result = Integer.parseInt(System.getProperty(mclMaxConnectionCountProperty, "-1"));
        if (result == -1)
            result = LocalHomes.getVccConfigHome(false)
                    .getIntValue(mclMaxConnectionCountProperty, -1);
        return result;
    }

    public String clientStats() {
        return client.getStats().toString();
    }

    /**
     * Never returns null. An unknown group gets a placeholder with no URIs, no id, an unset flag
     * and no aliases.
     */
    public MclSipProvider getProviderInfo(String group) {
        MclSipProvider info = sipProvCacheMap.get(group);
        if (info == null)
            return new MclSipProvider(null, null,null,  false, null,
                    Collections.emptyList());
        return info;
    }

    /**
     * Time 0 exempts the listener from cleanListeners.
     */
    public void addPermanentMclListener(String eventId, MclListener listener) {
        log.debug("addPermanentMclListener " + eventId);
        listeners.put(eventId, new MclListenerWrap(listener, 0));
    }

    public void addMclListener(String eventId, MclListener listener) {
        log.debug("addMclListener " + eventId);
        listeners.put(eventId, new MclListenerWrap(listener));
    }

    public void removeMclListener(String eventId) {
        log.debug("removeMclListener " + eventId);
        listeners.remove(eventId);
    }


    /**
     * Listeners are looked up in onDCComMessage by the id of each switched domain.
     */
    public void addHaOpListener(Long domainId, HaOperationListener listener) {
        if (haOpListeners.put(domainId, listener) != null) {
            log.warn("listener for " + domainId + " was owvrwritten");
        }
    }

    public void removeHaOpListener(Long domainId) {
        haOpListeners.remove(domainId);
    }

    /**
     * The three message types are checked separately. HA listeners run on the calling thread, and
     * each one's failure is logged so the other domains are still notified. The provider sync is
     * moved to the general pool. The config sync runs inline.
     */
    @Override
    public void onDCComMessage(String sourceDataCenter, String sourceWorker,
                               Serializable message) {

        if (message instanceof HaOperationNtfMsg) {
            HAOperationReadValue op =
                    ((HaOperationNtfMsg) message).getOperation();
            for (DomainKeyValue key : op.getSwitchedDomains()) {
                HaOperationListener listener = haOpListeners.get(key.getId());
                if (listener != null) {
                    try {
                        listener.haOperation(op);
                    } catch (Throwable e) {
                        log.error(e.getMessage(), e);
                    }
                }
            }
        }
        if (message instanceof SyncSipProvidersMessage) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    log.info("SyncSipProvidersMessage received,  start sync...");
                    try {
                        syncSipProviders();
                        log.info("SyncSipProviders - Done");
                    } catch (Throwable e) {
                        log.error("Exception when sync SIP providers", e);
                    }
                }
            });
        }
        if (message instanceof MclSyncConfigMsg) {
            configMgr.syncWithDb();
        }

    }


    /**
     * synchronized, so two syncs, for example the one at startup and one from a DCCom message,
     * never build their maps at the same time. The result becomes visible only through the single
     * swap at the end. On any exception the error is logged and the previous cache is kept.
     */
    public synchronized void syncSipProviders() throws Exception {


        log.debug("syncSipProviders ");
        try (Transaction t = TransactionUtils.beginJoinableTransaction()) {
            Collection<?> values = LocalHomes
                    .getSipProviderHome(false).findAll();
            HashMap<String, MclSipProvider> sipProvCacheMapLocal = new HashMap<>();

            Iterator<?> it = values.iterator();
            while (it.hasNext()) {
                SipProviderLocal sipProv = (SipProviderLocal) it.next();
                Collection<SipProviderHostsLocal> hosts = sipProv
                        .getSipProviderHosts();
                // Each group of a provider gets its own cache entry. A null or empty group name is
                // stored under "default".
                Iterator<SipProviderGroupsLocal> grpIt = ((Collection<SipProviderGroupsLocal>) sipProv.getGroups()).iterator();

                while (grpIt.hasNext()) {
                    SipProviderGroupsLocal outboundGrp = grpIt.next();
                    String grp = "default";
                    if (outboundGrp != null && outboundGrp.getGrp() != null &&
                            outboundGrp.getGrp().length() != 0) {
                        // there is a Group Id on the Sip Provider
                        grp = outboundGrp.getGrp();
                    }

                    // Host URIs are stripped of a leading "sip:", sorted by rank and joined with
                    // commas. For example, rank 2 "b.host" and rank 1 "sip:a.host" give
                    // "a.host,b.host". A failure here only logs a warning and leaves uris at
                    // whatever had been built so far.
                    String uris = "";
                    try {
                        List<Pair<Integer, String>> list = new ArrayList<>();
                        for (SipProviderHostsLocal host : hosts) {
                            String uri = host.getSipProviderHostsValue().getUri();
                            if (StrUtils.isEmpty(uri)) continue;
                            if (uri.startsWith(SIP_STR))
                                uri = uri.substring(SIP_STR.length());
                            list.add(new Pair<Integer, String>(host.getRank(),
                                    uri));
                        }
                        list.sort(new Comparator<Pair<Integer, String>>() {
                            @Override
                            public int compare(Pair<Integer, String> o1,
                                               Pair<Integer, String> o2) {
                                return o1.first.compareTo(o2.first);
                            }
                        });

                        for (Pair<Integer, String> entry : list)
                            uris += uris.isEmpty() ? entry.second :
                                    ("," + entry.second);
                    } catch (Exception e2) {
                        log.warn(e2.getMessage());
                    }
                    List<SipProviderPatternsValue> patterns = new LinkedList<>();
                    for (SipProviderPatternsLocal sip: (Collection<SipProviderPatternsLocal>) sipProv.getSipProviderPatterns()) {
                        patterns.add(sip.getSipProviderPatternsValue());
                    }
                    // The provider name and all inbound trunk names, which getGroupFomHeader
                    // matches against X-CARRIER-NAME.
                    HashSet<String> names = new HashSet<>();
                    names.add(sipProv.getName());
                    for (SipProviderInboundTrunksLocal trunk : (Collection<SipProviderInboundTrunksLocal>) sipProv.getInboundTrunks()) {
                        names.add(trunk.getName());
                    }


                    // If two providers share a group, the one iterated later overwrites the
                    // earlier. Empty URIs are stored as null.
                    sipProvCacheMapLocal.put(grp,
                            new MclSipProvider(
                                    StrUtils.isEmpty(uris) ? null : uris,
                                    sipProv.getId(),
                                    patterns,
                                    FlagsUtil.isSet(sipProv.getFlags(), 25),
                                    names,
                                    sipProv.getAliases().stream().map(SipProviderAliasesLocal::getHost).collect(Collectors.toList())
                            ));
                }

            }

            sipProvCacheMap = sipProvCacheMapLocal;
            log.debug("syncSipProviders " + sipProvCacheMapLocal);
        } catch (Exception ex) {
            log.error("error", ex);
        }
    }

    public String showListeners() {
        return listeners.toString();
    }

    /**
     * Always returns the request body unchanged, whether or not it parsed. New incoming calls go
     * to the inbound pool, and every other event goes to the general pool, so the caller is not
     * held up by the processing.
     */
    public String handleRequest(final String url, String data) {
        try {
            final  MclJsonObject obj = new MclJsonObject(new JSONTokener(data));
            if (obj.isNewIncomingCall()) {
                scheduleIncommingCallProcessing(obj);
                return data;
            }
            executor.execute(new Runnable() {
                public void run() {
                    onMclEvent(url, obj);
                }
            });
        } catch (JSONException e) {
            log.error("Could not parse",e);
        }
        return data;
    }

    /**
     * A RuntimeException from the executor, such as a rejection when the bounded queue is full, is
     * logged and thrown back to the caller of handleRequest.
     */
    private void scheduleIncommingCallProcessing(final MclJsonObject mclJsonObject) {
        try {
            inboundCallExecutor.execute(() ->
                    handleIncomingCallResult(handleIncomingCall(mclJsonObject),
                            mclJsonObject));
        }
        catch (RuntimeException e) {
            log.error("Cannot process inbound call", e);
            throw e;
        }
    }

    private final Channel fakeChannel = (Channel) Proxy.newProxyInstance(Channel.class.getClassLoader(),
            new Class[] {Channel.class},  new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return null;
        }
    });

    /**
     * Only three outcomes lead to a hangup. Rejected maps to UNALLOCATED_NUMBER, BUSY to BUSY and
     * WRONG_PLATFORM to NUMBER_CHANGED. Any other cause leaves cause null and sends nothing.
     */
    public void handleIncomingCallResult( final IncomingNotificationResult result, MclJsonObject obj) {
        MclApi.MclRejectCause cause = null;
        switch(result.getCause()) {
            case INCOMING_CALL_REJECTED:
                cause = MclApi.MclRejectCause.UNALLOCATED_NUMBER;
                break;
            case BUSY:
                cause = MclApi.MclRejectCause.BUSY;
                break;
            case WRONG_PLATFORM:
                cause = MclApi.MclRejectCause.NUMBER_CHANGED;
                break;
        }
        if (cause != null) {
            final MclApi.MclRejectCause finalCause = cause;
            // Runs on the hangup pool, so sending never blocks the inbound thread. Errors are only
            // logged.
            hungupExecutor.execute(() -> {
                try {
                    String addr = obj.getFeAddress();
                    if (StrUtils.isNotEmpty(addr)) {
                        if (!addr.contains(":"))
                            addr += ":" + MclApi.DEFAULT_PORT;
                        MclApi.sendHangup((client.remoteHost(addr)), obj.getCallId(),
                                obj.getEventId(), finalCause);
                    } else {
                        // With no front-end address, the target comes from the config manager's
                        // URL for the DNIS. If that lookup is null, no hangup is sent.
                        String url = configMgr.getMclUrlByNumber(obj.getDnis());
                        if (url != null) {
                            MclApi.sendHangup((client.remoteHost(url)), obj.getCallId(),
                                    obj.getEventId(), finalCause);
                        }
                    }
                } catch (Exception e) {
                    log.warn(e.getMessage(), e);
                }
            });
        }
    }
    /**
     * Tries three headers in order: the carrier name against provider and trunk names, then the
     * carrier group as a cache key, then the carrier IP against aliases. The first match wins. It
     * returns "" when nothing matches. Header keys are expected in upper case, as getVars produces
     * them.
     */
    String getGroupFomHeader(Map<String, String> headers) {
        String carrierName = headers.get("X-CARRIER-NAME");
        HashMap<String, MclSipProvider> sipProvCacheMapLocal = sipProvCacheMap;
        if (carrierName != null) {
            for(Map.Entry<String, MclSipProvider> entry : sipProvCacheMapLocal.entrySet()) {
                if (entry.getValue().getNames().contains(carrierName))
                    return entry.getKey();
            }
            log.debug("No sip provider with name: " + carrierName);
        }
        String carrierGroup = headers.get("X-CARRIER-GROUP");
        if (carrierGroup != null)  {
            if (sipProvCacheMapLocal.get(carrierGroup) != null) {
                return carrierGroup;
            }
            log.debug("No sip provider for group: " + carrierGroup);
        }
        String carrierIp = headers.get("X-CARRIER-IP");
        if (carrierIp != null) {
            for(Map.Entry<String, MclSipProvider> entry : sipProvCacheMapLocal.entrySet()) {
                // an alias wrapped in slashes is a regular expression
                boolean matched = entry.getValue().getAliases().stream().anyMatch((alias) -> {
                    if (alias.length() > 2 && alias.startsWith("/") && alias.endsWith("/")) {
                        String regex = alias.substring(1, alias.length() - 1);
                        return carrierIp.trim().matches(regex);
                    }
                    return carrierIp.trim().equalsIgnoreCase(alias.trim());

                });
                if (matched)
                    return entry.getKey();
            }
            log.debug("No sip provider with Ip: " + carrierIp);
        }
        return "";
    }

    /**
     * Keys are trimmed. Those starting with X-CARRIER in any case are upper-cased, so
     * "x-carrier-ip" becomes "X-CARRIER-IP". Other keys keep their case. Values are read with the
     * original key and become "" when they are not strings. A null header object gives an empty,
     * immutable map.
     */
    Map<String, String> getVars(JSONObject sipHeaders) {
        Map<String, String> vars = Collections.emptyMap();
        if (sipHeaders != null) {
            vars = new HashMap<String, String>();
            for (Object key : sipHeaders.keySet()) {
                String k = key.toString().trim();
                String kUpper = k.toUpperCase();
                if (kUpper.startsWith("X-CARRIER")) {
                    k = kUpper;
                }
                vars.put(k, sipHeaders.optString(key.toString()));
            }
        }
        return vars;
    }

    /**
     * Rejects a null object at once. Otherwise the group comes from the object or, failing that,
     * from the carrier headers, and the channel service decides the result. Any exception turns
     * into a rejection carrying the call id.
     */
    public IncomingNotificationResult handleIncomingCall(MclJsonObject obj) {

        if (obj == null)
            return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED,
                    "", "Call_Id_Unavailable");

        try {
            log.debug("handleIncomingCall  " + obj.getLog());
            Map<String, String> vars = getVars(obj.getSipHeadersObj());
            String grp = obj.getGroupName();
            if (StrUtils.isEmpty(grp)) {
                grp = getGroupFomHeader(vars);
            }

            NetworkEvent event = new NetworkEvent(fakeChannel, grp, obj.getDnis(),
                    obj.getAni());
            event.setVars(vars);
            IncomingNotificationResult ret = getCS().onIncomingCall(event,
                    new CallData(true, 0, obj.getCallId(), obj.getEventId(),
                            obj.getRegion()));

            // Only a REDIRECT answer goes on. The call is then marked redirected and sent as JSON
            // to the remote proxy, which parses it in onIncomingCall. A call that already carries
            // the mark is rejected, so it can cross hosts at most once.
            if (!ret.getCause().equals(IncomingCallAck.INCOMING_CALL_REDIRECT)) {
                return ret;
            }
            if (obj.isRedirected()) {
                log.warn("could not redirect redirected event");
                return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED,
                        "", obj.getCallId());
            }
            obj.setRedirected();
            return remoteMcl.onIncomingCall(obj.toString());
        } catch (Exception ex) {
            log.error("Error ", ex);
            return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED,
                    "", obj.getCallId());
        }
    }

    /**
     * A registered listener for the event id always takes priority. Without one, the event is
     * forwarded once to the remote side while redirectEvent is set. Otherwise it is only logged. A
     * failed forward is logged and treated like having no listener.
     */
    public void onMclEvent(String url, MclJsonObject obj) {
        log.debug("onMclEvent " + url + "" + (obj != null ? obj.getLog() : "null"));

        String eventId = obj != null ? obj.optString("eventId") : null;
        MclListener listener = listeners.get(eventId);
        if (listener != null) {
            listener.onMclEvent(url, obj);
            return;
        }
        if (redirectEvent.get() && !obj.isRedirected()) {
            try {
                log.debug("try to redirect event to primary host");
                obj.setRedirected();
                remoteMcl.handleMMRequest(url, obj.toString());
                return;

            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }
        log.debug("No listeners for event: " + eventId);
    }

    public MediaFileInfoCache getMediaCache() {
        return mediaCache;
    }

    /**
     * Undoes what initialize registered and stops the general pool. The inbound and hangup pools
     * are not shut down here.
     */
    protected void destroy() {
        getMaintenanceManager().removeSwitchoverListener(mmListener);
        client.close();
        dccomProvider.removeListener(this);
        executor.shutdown();
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    /**
     * Remote side of the event forwarding in onMclEvent. Forwarded data goes through
     * handleRequest, where the redirected mark stops a second forward.
     */
    @Override
    public String handleMMRequest(String url, String data) {
        log.debug("remote event");
        return handleRequest(url, data);
    }


    /**
     * Broadcasts to every data center and host. Each host that receives the message reloads its
     * config in onDCComMessage. A send failure is only logged.
     */
    public void syncConfigWithDb() {
        try {
            dccomProvider.sendMessage(
                    DCComProvider.DATACENTER_ALL, DCComProvider.HOST_ALL,
                    new MclSyncConfigMsg());
        } catch (DCComException e) {
            log.error("syncConfigWithDb", e);
        }
    }

    @VisibleForTesting
    protected void setDccomProvider(DCComProvider dcComProvider) {
        this.dccomProvider = dcComProvider;
    }

    @VisibleForTesting
    protected void setConfigMgr(MclConfigManager configMgr) {
        this.configMgr = configMgr;
    }



}
