/*
 * Manages the channel resources of one telephony host on this core: PSTN channel ids grouped by
 * billing group, DSP media channels grouped by board, delegated PSTN channel holders, a conference
 * service and hold music, all exposed as JMX attributes and operations. Registration calls fill
 * the id storages and per-board maps. Allocation calls reserve ids from those storages, falling
 * back to delegated holders for PSTN groups that have no local ids, and wrap the ids through the
 * factories. Release calls undo these steps and feed the utilization statistics. The storages are
 * either local or shared with a maintenance host through the switchover manager, and
 * isMaintenanceCS, flipped by a switchover listener, decides whether registrations touch them.
 */
package com.syratec.telecom;

import com.syratec.cc.app.AppTCall;
import com.syratec.inf.acct.interfaces.CallBillRate;
import com.syratec.inf.acct.interfaces.CallLog;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.inf.maintenance.SwitchoverContext;
import com.syratec.inf.maintenance.SwitchoverListener;
import com.syratec.inf.maintenance.SwitchoverListenerHelper;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.maintenance.ejb.MaintenanceUtils;
import com.syratec.inf.maintenance.pool.AllocationResult;
import com.syratec.inf.maintenance.pool.GroupPatternPool;
import com.syratec.inf.maintenance.pool.GroupPatternPoolImpl;
import com.syratec.inf.maintenance.pool.GroupedIdStorageExt;
import com.syratec.inf.maintenance.pool.GroupedIdStorageImpl;
import com.syratec.inf.maintenance.pool.RemoveResult;
import com.syratec.inf.maintenance.pool.ReserveResult;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanOperation.ImpactType;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.service.annotations.VccService;
import com.syratec.service.annotations.VccServiceName;
import com.syratec.telecom.incrouter.IncomingCallsRouter;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.ChannelsHolder;
import com.syratec.telecom.interfaces.ChannelsService;
import com.syratec.telecom.interfaces.ConferenceChannelInfo;
import com.syratec.telecom.interfaces.ConferenceServiceApp;
import com.syratec.telecom.interfaces.DNISListener;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.registration.core.RegistrationControllerImpl;
import com.syratec.telecom.registration.core.clientwrappers.ChannelClientWrapper;
import com.syratec.telecom.registration.core.clientwrappers.ConfServiceWrapper;
import com.syratec.telecom.registration.core.clientwrappers.CoreWrapper;
import com.syratec.telecom.registration.core.clientwrappers.MediaChannelClientWrapper;
import com.syratec.telecom.registration.core.clientwrappers.PstnChannelClientWrapper;
import com.syratec.telecom.registration.core.cs.ChannelAllocationPolicy;
import com.syratec.telecom.registration.core.cs.ChannelAllocationPolicyCachedEJB;
import com.syratec.telecom.registration.interfaces.CoreChannelOperations;
import com.syratec.telecom.registration.interfaces.CoreLocalChannelOperations;
import com.syratec.util.Pair;
import com.syratec.util.VccConfigUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;
import javax.management.ObjectName;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@VccService
@MBean(description = "Channel Service, deployed per each telephony host assigned to this core host. Manages telephony channel resources.")
public class ChannelService implements ChannelServiceMBean, ChannelsService, NetworkListener, HoldService {

    private static final String RCSID = "$Id: //releases/8.2/mainframe/zion/source/java/com/syratec/telecom/ChannelsService.java#1 $";

    /**
     * Registered PSTN channel ids grouped by billing group.
     */
    private GroupedIdStorageExt<String> pstnIdManager;

    /**
     * Registered DSP channels storage.
     */
    private GroupPatternPool<Integer, Long> mediaChannels = null;

    /**
     * PSTN wrappers factory. It also performs actions on requested channels (allocation, release
     * etc).
     */
    private DelayableWrapperFactory<PstnChannel, String> pstnWrapFack = null;
    /**
     * DSP wrapper factory. It also performs actions on requested channels (allocation, release etc).
     */
    private WrapperFactory<MediaChannel, Integer> mediaWrapFactory = null;

    /**
     * Shared fallback tone, used when no monitor-tone configuration is present or when parsing it
     * fails.
     */
    private static final Tone defaultMonTone = new Tone(450, 0, 200);
    /**
     * Replaced as a whole by initMonitorTone and never changed entry by entry; getMonitorTones
     * hands out copies of this array.
     */
    private Tone[] monitorTone = new Tone[] { defaultMonTone };

    /**
     * How long to wait for the maintenance host to connect.
     */
    private static final int MAINTENANCE_CONNECT_TIMEOUT_SEC = 120;

    /**
     * Builds the service name from the host, so host "th1" gives "Channel_th1".
     */
    public static String getServiceName(String telephonyHostName) {
        return "Channel_" + telephonyHostName;
    }

    /**
     * Builds the JMX object name with the host as the telephonyHost key property, which
     * getTelephonyHostName reads back from the injected object name.
     */
    public static String getObjectName(String telephonyHostName) {
        return "five9.telecom:service=Channel,telephonyHost=" + telephonyHostName;
    }

    /**
     * True while this service acts in the maintenance role; registration methods then leave the
     * shared storages alone, and the PSTN factory receives this same flag through setIdAllocator.
     */
    final AtomicBoolean isMaintenanceCS = new AtomicBoolean(false);
    /**
     * Registered with the switchover manager either in initDistributedComponents or in
     * connectMaintenanceChannelService, and reacts to role changes and to the maintenance host
     * connecting.
     */
    private final SwitchoverListener msListener = new SwitchoverListenerHelper() {
        @Override
        public void onSwitchoverStarted(SwitchoverContext ctx) {
            // A service leaving the maintenance role reloads the inbound limits from the database
            // before the flag changes, so the storages it now uses get the current limits.
            if (isMaintenanceCS.get()) {
                updateFromDB();
            }
            // The role is set to maintenance exactly when the switchover context reports that it
            // is not the maintenance host.
            isMaintenanceCS.set(!ctx.isMaintenanceHost());
            log.info("ChannelService is switched to " + (isMaintenanceCS.get() ? "MAINTENANCE" : "PRIMARY") + " role");
        }

        @Override
        public boolean onMaintenanceHostConnected(SwitchoverContext ctx) {
            // Acts only for a maintenance host in new-VoIP-only mode. It creates the inbound
            // router lazily if none exists yet and returns the router's own answer, or false if
            // creating or calling it throws.
            if (ctx.isMaintenanceHost() && isNewVoIPOnly()) {
                try {
                    if (inboundRouter == null) {
                        inboundRouter = new IncomingCallsRouter(MaintenanceUtils.getMaintenanceManager(), testAniChecker);
                    } else {
                        log.info("Inbound Call router already exists");
                    }
                    return inboundRouter.onMaintenanceHostConnected(ctx);
                } catch (Exception e) {
                    log.error("Error initializing inboundRouter onMaintenanceHostConnected", e);
                    return false;
                }
            }
            // In every other case the connection is accepted without further work.
            return true;
        }
    };

    /**
     * Used when a PSTN channel registers without a billing group and when an outbound request
     * names no groups.
     */
    public static final String DEFAULT_GROUP = "default";
    /** The first port of telephony channel services deployed on this core. */
    public static final int CHANNEL_SRV_FIRST_PORT = 3000;
    /** The default percent of PSTN channels reserved for inbound channels. */
    public static final float DEFAULT_PSTN_INBOUND_RESERVE = 0.4f;
    /**
     * The percent of board resources under control in conference resource allocation policy. Board
     * loads will be compared when resource utilization on board is more then the defined value.
     */
    public static final float BOARD_RATIO_FOR_CONFERENCE = 0.95f;
    /** Timeout of an inbound PSTN channel request, in milliseconds. */
    public static final int INBOUND_REQ_TIMEOUT_MSEC = 2000;

    @Inject
    private Logger log;

    @Inject
    @VccServiceName
    private String serviceName;

    @Inject
    private ObjectName objectName;

    /**
     * Remote registration controller.
     */
    private volatile CoreChannelOperations remoteCtrl;
    /**
     * Local channel service to register channels and receive network events.
     */
    private CoreLocalChannelOperations localChannelsCtrl;
    /**
     * Conference service implementation.
     */
    private ConferenceServiceApp confService = null;
    /** Set containing the ids of boards on the given telephony host. */
    private final Set<Integer> boardIds = Collections.synchronizedSet(new HashSet<Integer>());

    /**
     * Inbound calls router
     */
    private IncomingCallsRouter inboundRouter;

    /**
     * Guarded by its own monitor; onBoardEvent copies it under that lock and calls the listeners
     * outside the lock.
     */
    private final List<CoreBoardEventListener> boardListeners = new ArrayList<CoreBoardEventListener>();

    /**
     * Boards taken out of allocation by STOP, GR_STOP or DISCONNECT board events. A copy-on-write
     * set lets the allocation paths read it without locking.
     */
    private final Set<Integer> restrictedBoards = new CopyOnWriteArraySet<Integer>();

    private static final String NO_MEDIA_CHANNELS = "No media channels";

    /**
     * Computed once in initializeService; when true, no registration controller, allocation policy
     * or shared storages are set up there.
     */
    private volatile boolean newVoIPOnly;

    @MBeanAttribute(description = "VCC service name")
    public String getServiceName() {
        return serviceName;
    }

    @MBeanAttribute(description = "Object name")
    public String getObjectName() {
        return objectName.toString();
    }

    /**
     * Adds the board id once, because the set ignores duplicates, and rebuilds IVR requirements
     * only when the id is new.
     */
    private void addBoardId(int id) {
        if (boardIds.add(Integer.valueOf(id))) {
            rebuildIvrReqs();
        }
    }

    private void rebuildIvrReqs() {

    }

    /**
     * Value type for {@link #dnisListeners} map.
     */
    static class DNISListenerValue {
        final private DNISListener listener;
        final private boolean backup;

        /**
         * Constructor.
         * @param listener {@link DNISListener} instance.
         * @param backup backup DNIS load mode.
         */
        public DNISListenerValue(DNISListener listener, boolean backup) {
            this.listener = listener;
            this.backup = backup;
        }

        @Override
        public String toString() {
            return getListener().toString() + " (backup=" + isBackup() + ")";
        }

        /** @return the listener. */
        public DNISListener getListener() {
            return listener;
        }

        /** @return is the backup DNIS load mode. */
        public boolean isBackup() {
            return backup;
        }
    }

    /**
     * The map storing current DNIS listeners.
     */
    private final Map<String, DNISListenerValue> dnisListeners = Maps.newHashMap();

    /**
     * The hold service implementation.
     */
    private final HoldService holdImpl = new CyclicPlayersManager(this, Executors.newScheduledThreadPool(1));

    /**
     * Width of the sliding statistics window in seconds, read from a system property with a
     * default of 300.
     */
    private static final int UTIL_STAT_EXPIRATION_SEC = Integer.getInteger("five9.ChannelUtilStatWindowSec", 60 * 5);

    /**
     * Update interval of the sliding statistics in seconds, from a system property with a default
     * of 30.
     */
    private static final int UTIL_STAT_UPDATE_INTERVAL_SEC = Integer.getInteger("five9.ChannelUtilStatUpdIntSec", 30);

    /**
     * Collects maximum in-use counts per PSTN group, SIP group, DSP board and conference. It is
     * started in initializeService and stopped in destroyMBean.
     */
    private final SlidingUtilizationStatistics slidingUlilStat = new SlidingUtilizationStatistics(UTIL_STAT_EXPIRATION_SEC, UTIL_STAT_UPDATE_INTERVAL_SEC);

    /**
     * DSP channel utilization statistics group prefix.
     */
    private static final String MEDIA_STAT_PREFIX = "DSP_b#";

    @Override
    public SlidingUtilizationStatistics getSlidingStatisitcs() {
        return slidingUlilStat;
    }

    @MBeanAttribute(description = "Statistics window width.")
    public int getUtilizationStatWidth() {
        return UTIL_STAT_EXPIRATION_SEC;
    }

    @MBeanAttribute(description = "Statistics window update interval.")
    public int getUtilizationStatUpdateInterval() {
        return UTIL_STAT_UPDATE_INTERVAL_SEC;
    }

    /**
     * Reports false until a PSTN id storage exists.
     */
    @MBeanAttribute(description = "PSTN channels round-robin mode status.")
    public boolean getRoundRobinPstn() {
        if (pstnIdManager == null) {
            return false;
        }
        return pstnIdManager.isRoundRobin();
    }

    /**
     * Ignored until a PSTN id storage exists, so a value set too early is lost.
     */
    @MBeanAttribute
    public void setRoundRobinPstn(boolean val) {
        log.debug("setRoundRobinPstn " + val);
        if (pstnIdManager != null) {
            pstnIdManager.setRoundRobin(val);
        }
    }

    @MBeanAttribute(description = "Total number of PSTN channels.")
    public int getNumPstnChannels() {
        return pstnIdManager != null ? pstnIdManager.size() : 0;
    }

    @MBeanAttribute(description = "Number of PSTN channels currently in use.")
    public int getNumPstnChannelsInUse() {
        if (pstnIdManager == null) {
            return 0;
        }
        int num = pstnIdManager.inUseSize();
        log.debug("getNumPstnChannelsInUse: " + num);
        return num;
    }

    @MBeanAttribute(description = "Total number of DSP channels.")
    public int getNumMediaChannels() {
        return mediaChannels != null ? mediaChannels.size() : 0;
    }

    @MBeanAttribute(description = "Number of DSP channels currently in use.")
    public int getNumMediaChannelsInUse() {
        return mediaChannels != null ? mediaChannels.busy() : 0;
    }

    @MBeanAttribute(description = "Number of conference channels currently in use.")
    public int getNumConfChannelsInUse() {
        return 0;
    }

    @Override
    @MBeanAttribute(description = "Telephony host name.")
    public String getTelephonyHostName() {
        // Reads the telephonyHost key of the injected object name, the same key that the static
        // getObjectName writes.
        return objectName.getKeyProperty("telephonyHost");
    }

    @Override
    @MBeanOperation(description = "RegistrationController JBoss Remoting locator.")
    public String getCSLocator() {
        // Right after a restart the registration controller may not be set yet, so this waits a
        // single 5-second period before checking again. An interrupt during the wait returns null.
        if (null == remoteCtrl) { // too early across restart, let's wait a bit
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return null;
            }
        }
        if (null == remoteCtrl) {
            return null;
        }
        // The locator comes from the local controller, while the remote one is only checked for
        // presence.
        return localChannelsCtrl != null ? localChannelsCtrl.getRemotingLocator() : null;
    }

    @MBeanOperation(description = "Lists PSTN channels.", impactType = ImpactType.INFO)
    public String showPstnChannels() {

        log.debug("showPstnChannels");
        if (pstnWrapFack == null) {
            return "No channels";
        }
        // Assumes the PSTN id storage exists whenever a PSTN factory has been set.
        return pstnWrapFack.getShapshotDescription(pstnIdManager.getSnapshot());
    }

    @MBeanOperation(description = "Lists media channels.", impactType = ImpactType.INFO)
    public String showMediaChannels() {

        if (mediaWrapFactory == null) {
            return "No channels";
        }
        return mediaWrapFactory.getShapshotDescription(mediaChannels.getSnapshot());
    }

    @MBeanOperation(description = "Displays conference service status.", impactType = ImpactType.INFO)
    public String showConferenceService() {
        if (confService == null) {
            return "Conference service is not set";
        }
        return confService.toString();
    }

    @MBeanOperation(description = "Lists conference channels.", impactType = ImpactType.INFO)
    public String showConferenceChannels() {
        if (confService == null) {
            return "Conference service is not set";
        }

        StringBuilder sb = new StringBuilder();

        // Both lists are copied first so the report is built from one snapshot of the conference
        // service.
        List<ConferenceChannelInfo> conferenceChannels = Lists.newArrayList(confService.getConferenceChannels());
        List<ConferenceChannelInfo> usedChannels = Lists.newArrayList(confService.getConferenceChannelsInUse());
        Map<String, Integer> freeChannels = Maps.newHashMap();

        for (ConferenceChannelInfo confChannel : conferenceChannels) {
            freeChannels.put(confChannel.getChannelName(), Integer.valueOf(confChannel.getAvailableResourceCount()));
        }

        sb.append("Conference channels in use: ").append("\n");

        // Print used conf. channels info
        for (ConferenceChannelInfo confChannel : usedChannels) {
            String name = confChannel.getChannelName();
            // Each channel in use is removed from the map of all channels, so after this loop the
            // map holds only the idle ones; channels that share a name collapse into one entry.
            freeChannels.remove(name);
            sb.append(name);
            sb.append("\n");
            sb.append("Number of free resource available for ").append(name).append(" = ").append(confChannel.getAvailableResourceCount());
            sb.append("\n\n");
        }
        sb.append("\n\n");
        sb.append("Total number of conference channel(s) in use = ").append(usedChannels.size());

        // Print not used conf. channels info
        sb.append("\n\n");
        sb.append("Conference channels not in use: ").append("\n");
        for (Map.Entry<String, Integer> entry : freeChannels.entrySet()) {
            String name = entry.getKey();
            int resCount = entry.getValue().intValue();
            sb.append(name);
            sb.append("\n");
            sb.append("Number of free resource available for ").append(name).append(" = ").append(resCount);
            sb.append("\n\n");
        }
        sb.append("\n\n");
        sb.append("Total number of conference channel(s) not in use = ").append(freeChannels.size());

        sb.append("\n\nTotal number of conference channel(s)            = ").append(conferenceChannels.size());

        return sb.toString();
    }

    @MBeanOperation(description = "Clears current event handlers of the specified DNIS.", impactType = ImpactType.ACTION)
    public void removeListenersForDNIS(@MBeanParameter(name = "dnis", description = "DNIS number") String dnis) {

        // Without an inbound router, which is the case before the distributed or local
        // initialization runs, the request only logs a warning.
        if (inboundRouter != null) {
            inboundRouter.removeListenersForDNIS(dnis);
        } else {
            log.warn("InboundRouter is not set");
        }
    }

    @MBeanOperation(description = "Lists all DNIS listeners.", impactType = ImpactType.INFO)
    public String showDNISListeners() {
        return inboundRouter != null ? inboundRouter.showDNISListeners() : "No InboundRouter configured";
    }

    @Override
    @MBeanOperation(description = "Lists objects initiated hold music playing.", impactType = ImpactType.INFO)
    public String showHoldRequestors() {
        return holdImpl.showHoldRequestors();
    }

    @MBeanOperation(description = "Displays status of channel registrar on telephony host.", impactType = ImpactType.INFO)
    public String showRemoteRegDetails() {
        return localChannelsCtrl != null ? localChannelsCtrl.getStateDescription() : "No channel registar";
    }

    @MBeanOperation(description = "Displays internal status of channel registrar on telephony host.", impactType = ImpactType.INFO)
    public String registrationInternals() {
        return localChannelsCtrl != null ? localChannelsCtrl.getDescription() : "No channel registar";
    }

    @MBeanOperation(description = "Remove billing group from the list of substitution ani groups", impactType = ImpactType.ACTION)
    public String removeSubstBillGroup(@MBeanParameter(name = "grp", description = "Group name") String grp) {

        // Rejects null or empty names before taking the write lock; a name that is not in the set
        // produces an error string, not an exception.
        if (grp == null || grp.length() == 0) {
            throw new IllegalArgumentException("Billing group for blank ani could not be NULL or have zero length");
        }
        try {
            aniWriteLock.lock();
            if (!substBillGroups.remove(grp)) {
                return "ERROR: The list of substitution billing groups is not contain the billing group " + grp;
            }
            return "The billing group " + grp + " has been removed from the list of substitution billing groups";
        } finally {
            aniWriteLock.unlock();
        }
    }

    @MBeanOperation(description = "Add billing group to the list of substitution billing groups", impactType = ImpactType.ACTION)
    public String addSubstBillGroup(@MBeanParameter(name = "grp", description = "Group name") String grp) {

        if (grp == null || grp.length() == 0) {
            throw new IllegalArgumentException("Billing group for blank ani could not be NULL or have zero length");
        }
        try {
            aniWriteLock.lock();
            // A duplicate throws instead of returning a message; fillSubstBillGroups catches this
            // for each token.
            if (substBillGroups.contains(grp)) {
                throw new IllegalArgumentException("The list of substitution billing groups already contains the billing group" + grp);
            }
            substBillGroups.add(grp);
            return "The billing group " + grp + " - has been added to the list of substitution billing groups";
        } finally {
            aniWriteLock.unlock();
        }
    }

    @MBeanOperation(description = "Init Monitor Tone", impactType = ImpactType.ACTION)
    public void initMonitorTone() {
        try {
            // The configured value is a list of tones separated by "|", each with three
            // comma-separated integers; for example "1,2,3|4,5,6" yields two tones.
            String monitorToneCfg = VccConfigUtils.getPropertyValue("five9.telecom.monitor_tone");
            if (monitorToneCfg != null && !monitorToneCfg.isEmpty()) {
                String[] tones = monitorToneCfg.split("\\|");
                Tone[] monTones = new Tone[tones.length];
                for (int i = 0; i < tones.length; i++) {
                    String[] params = tones[i].split(",");
                    // A group with fewer than three fields, or with a non-numeric field, throws
                    // here and the catch below restores the default tone.
                    monTones[i] = new Tone(Integer.valueOf(params[0]), Integer.valueOf(params[1]), Integer.valueOf(params[2]));
                }
                monitorTone = monTones;
                return;
            }
        } catch (Exception e) {
            log.error("Could not parse monitor tone cfg", e);
        }
        // Reached both for a missing or empty configuration and after a parse failure, so
        // monitorTone never stays unset.
        monitorTone = new Tone[] { defaultMonTone };
    }

    @MBeanOperation(description = "Change toll free name criteria", impactType = ImpactType.ACTION)
    public String changeTollFreeCriteria(@MBeanParameter(name = "criteria", description = "New billing rate name criteria") String criteria) {

        if (criteria == null || criteria.length() == 0) {
            throw new IllegalArgumentException("Toll free criteria could not be NULL or have zero length");
        }
        try {
            aniWriteLock.lock();
            // The new criteria is matched as a substring of bill rate names in isAniShouldBeSubst
            // and isNumberTollFree.
            tollFreeCriteria = criteria;
        } finally {
            aniWriteLock.unlock();
        }
        return "The new toll free criteria " + criteria + " has been set";
    }

    @MBeanOperation(description = "Show toll free name criteria", impactType = ImpactType.ACTION)
    public String showTollFreeCriteria() {
        try {
            aniReadLock.lock();
            return tollFreeCriteria;
        } finally {
            aniReadLock.unlock();
        }
    }

    @MBeanOperation(description = "Show list of substitution billing groups and ANI", impactType = ImpactType.ACTION)
    public String showSubstBillGroupsAndANI() {
        try {
            aniReadLock.lock();
            StringBuilder sb = new StringBuilder();
            sb.append("Billing groups: ").append("\n");
            for (String grp : substBillGroups) {
                sb.append(grp);
                sb.append("\n");
            }
            sb.append("\n");
            sb.append("Substitution ani: ").append(substAni).append("\n");
            return sb.toString();

        } finally {
            aniReadLock.unlock();
        }
    }

    @MBeanOperation(description = "Change substitution ani", impactType = ImpactType.ACTION)
    public String changeSubstAni(@MBeanParameter(name = "newAni", description = "New ANI") String newAni) {
        try {
            aniWriteLock.lock();
            // Null is accepted here and clears the substitution ANI.
            substAni = newAni;
        } finally {
            aniWriteLock.unlock();
        }

        return "Susbstitution ANI has been chnaged to " + substAni;
    }

    @MBeanOperation(description = "Shows channels utilization report with sliding window", impactType = ImpactType.ACTION)
    public String showChannelUtilization() {
        log.debug("showChannelUtilization");
        StringBuilder sb = new StringBuilder();

        // The snapshot pairs a preformatted DSP report, appended at the end, with a map of maximum
        // in-use counts keyed by group name or by the conference service class.
        Pair<String, Map<Object, Integer>> statSnapshot = slidingUlilStat.getStatsMap();
        Map<Object, Integer> statsMap = statSnapshot.second;
        if (pstnIdManager != null) {
            sb.append("PSTN channel groups: ").append(pstnIdManager.tagsNumber()).append("\n");

            for (String group : pstnIdManager.tags()) {
                // A group with no recorded maximum is shown as zero in use.
                Integer max = statsMap.get(group);
                if (max == null) {
                    max = Integer.valueOf(0);
                }
                // The first number is the count of registered channels for the group, taken from
                // the PSTN statistics rather than from the id storage.
                int all = pstnUtilizationStatistic.getRegisteredNum(group);
                sb.append("\t").append(group).append(" channels all/max in use: ").append(all).append("/").append(max).append("\n");
            }
            sb.append("\n");
        }

        // SIP
        Collection<String> sipGroups = getDelegatedGroups();
        // Delegated SIP groups are collected from all holders, and their total count comes from
        // the first holder that reports a non-zero capacity.
        sb.append("SIP channel groups: ").append(sipGroups.size()).append("\n");
        for (String group : sipGroups) {
            Integer max = statsMap.get(group);
            if (max == null) {
                max = Integer.valueOf(0);
            }
            sb.append("\t").append(group).append(" channels all/max in use: ").append(getDelegatedGroupsCapacity(group)).append("/").append(max).append("\n");
        }
        sb.append("\n");

        // conference
        if (confService != null) {
            // Conference utilization is stored under the ConferenceService class object rather
            // than under a group name.
            Integer max = statsMap.get(com.syratec.telecom.interfaces.ConferenceService.class);
            if (max == null) {
                max = Integer.valueOf(0);
            }
            sb.append("CONFERENCE resources: all/max in use: ").append(getTotalConfRes()).append('/').append(max).append("\n");
        }

        // DSP
        sb.append(statSnapshot.first);

        sb.append("\n\n");
        return sb.toString();
    }

    @MBeanOperation(description = "Get PSTN utilization statistics", impactType = ImpactType.ACTION)
    public String showPSTNUtilizationStat(@MBeanParameter(name = "group", description = "Group name.") String group) {
        // A null group dumps the statistics for all groups.
        if (group == null) {
            return pstnUtilizationStatistic.toString();
        } else {
            return pstnUtilizationStatistic.getStatisticsFor(group).toString();
        }
    }

    @MBeanOperation(impactType = ImpactType.INFO)
    public String showPSTNInboundReservation() {
        return pstnAllocationPolicy != null ? pstnAllocationPolicy.toString() : "No reservation";
    }

    @MBeanOperation(impactType = ImpactType.ACTION)
    public void updateFromDB() {
        log.info("update inbound limits");
        if (pstnIdManager != null) {
            pstnAllocationPolicy.update();
            pstnIdManager.setFloatingLimit(DEFAULT_PSTN_INBOUND_RESERVE);
            updateLimits();
        }
    }

    @MBeanAttribute
    public boolean getIsMaintenance() {
        return isMaintenanceCS.get();
    }

    @MBeanOperation(impactType = ImpactType.INFO)
    public String dumpRouterData() {
        if (inboundRouter == null) {
            return "Not connected.";
        }
        return inboundRouter.dumpDebugData();
    }

    @MBeanOperation(description = "Shutdown media channel", impactType = ImpactType.ACTION)
    public String mediaChannelShutdown(@MBeanParameter(name = "chId", description = "Channel id") Integer chId, @MBeanParameter(name = "state", description = "state") Boolean state) {
        if (localChannelsCtrl != null) {
            ((RegistrationControllerImpl) localChannelsCtrl).onChannelShutdown(chId, state ? ChannelShutdownState.START : ChannelShutdownState.END);
            return "Ok";
        }
        return "No channel";
    }

    @Override
    @MBeanOperation(description = "Board Event Notification", impactType = ImpactType.ACTION)
    public void onBoardEvent(@MBeanParameter(name = "boardId", description = "Channel id") Integer boardId, @MBeanParameter(name = "type", description = "state")
            CoreBoardEventListener.CoreBoardEventType type) {
        log.info("onBoardEvent" + boardId + " " + type);
        // STOP, GR_STOP and DISCONNECT exclude the board from media allocation, START brings it
        // back, and other event types only reach the listeners.
        switch (type) {
        case GR_STOP:
        case STOP:
        case DISCONNECT:
            restrictedBoards.add(boardId);
            break;
        case START:
            restrictedBoards.remove(boardId);
            break;
        default:
            break;
        }

        // do not call listeners under lock
        List<CoreBoardEventListener> copy = null;
        // The snapshot lets a listener add listeners, or take time, without holding the lock or
        // breaking the iteration.
        synchronized (boardListeners) {
            copy = new ArrayList<CoreBoardEventListener>(boardListeners);
        }
        for (CoreBoardEventListener listener : copy) {
            listener.onBoardEvent(boardId, type);
        }
    }

    @Override
    @MBeanOperation(description = "Get num channels for board", impactType = ImpactType.ACTION)
    public int getNumChannels(@MBeanParameter(name = "boardId", description = "Board id") Integer boardId) {
        // Sums the busy DSP channels on the board and the PSTN channels registered on it; PSTN
        // channels count whether or not they are in use.
        int mNum = mediaChannels.busy(boardId);
        int pNum = 0;

        synchronized (pstnByBoards) {
            Set<Long> brd = pstnByBoards.get(boardId);
            if (brd != null) {
                pNum = brd.size();
            }
        }

        log.debug("getNumChannels boardId=" + boardId + " media=" + mNum + " pstn=" + pNum);
        return mNum + pNum;
    }

    public void addBoardShutdownListener(CoreBoardEventListener listener) {
        synchronized (boardListeners) {
            boardListeners.add(listener);
        }
    }

    /*
     * MAINTENANCE
     */

    @Override
    public void registerMediaChannel(long id, int caps, int boardID) {
        // The first registration may connect to the maintenance host. In the maintenance role only
        // the board id is recorded and the media pool is left untouched.
        checkMaintenanceInitialized();
        addBoardId(boardID);
        if (isMaintenanceCS.get()) {
            return;
        }
        mediaChannels.add(boardID, caps, id);
    }

    @Override
    public RemoveResult unregisterMediaChannel(int board, int caps, long id) {
        if (isMaintenanceCS.get()) {
            return RemoveResult.OK;
        }
        log.info("unregistring media channel " + id + "/" + caps + "/" + board);
        return mediaChannels.remove(board, caps, id);
    }

    /**
     * Removes all registrations of PSTN and DSP channels.
     */
    @Override
    public synchronized void dropAllRegistrations() {
        // Synchronized so two resets cannot interleave. Sliding statistics are cleared for
        // everything except delegated groups, whose channels belong to holders rather than to the
        // cleared storages.
        log.info("Going to reset all channels registrations");
        pstnIdManager.clear();
        mediaChannels.clear();
        pstnUtilizationStatistic.onDrop();
        // keep delegated data
        slidingUlilStat.resetStatExcept(getDelegatedGroups());
    }

    private void connectMaintenanceChannelService() {
        // Blocks for up to 120 seconds waiting for the maintenance host and throws
        // IllegalStateException if it does not connect, which stops the registration that
        // triggered the call.
        SwitchoverManager manager = MaintenanceUtils.getMaintenanceManager();
        if (!manager.waitForConnect(MAINTENANCE_CONNECT_TIMEOUT_SEC)) {
            log.warn("Connect hasn't happened for {} seconds.", MAINTENANCE_CONNECT_TIMEOUT_SEC);
            throw new IllegalStateException("Maintenance host is not connected");
        }
        // Shared storages replace any local ones; this must happen before the factory is rebound
        // below, so that the factory reserves ids from the new storage.
        setSharedInterfaces(manager, "");
        manager.addSwitchoverListener(msListener);
        pstnWrapFack.setIdAllocator(pstnIdManager, isMaintenanceCS);
        pstnWrapFack.setNetworkListener(inboundRouter);
        updateFromDB();
        // Requires the inbound router created in initDistributedComponents.
        inboundRouter.onMaintenanceHostConnected(manager.getCtx());
    }

    /*
     * PSTN
     */
    private Map<Integer, Set<Long>> pstnByBoards = new HashMap<Integer, Set<Long>>(2);
    /**
     * Supplies the per-group inbound reservation percentages. It is created in initializeService
     * and can be replaced by setAllocationPolicy.
     */
    private ChannelAllocationPolicy pstnAllocationPolicy;

    @Override
    public void registerPstnChannel(long channelId, String billingGroupName, int boardId) {
        // Connects to the maintenance host first if no PSTN storage exists yet, so the storage is
        // present before any add.
        log.debug("register PSTN {}, {}", channelId, billingGroupName);
        checkMaintenanceInitialized();

        // A channel without a billing group falls into the default group.
        if (billingGroupName == null) {
            billingGroupName = DEFAULT_GROUP;
        }
        // The group limit is refreshed only when the id is actually new to the storage; the
        // maintenance role skips the storage but still updates the statistics and the board map
        // below.
        if (!isMaintenanceCS.get() && pstnIdManager.add(billingGroupName, channelId)) {
            pstnIdManager.setFloatingLimit(billingGroupName, pstnAllocationPolicy.getInboundReservationPercents(billingGroupName));
        }
        pstnUtilizationStatistic.onChannelRegistered(billingGroupName);
        // Board membership is tracked for getNumChannels, under this map's own lock.
        synchronized (pstnByBoards) {
            pstnByBoards.computeIfAbsent(boardId, k -> new HashSet<>()).add(channelId);
        }
        addBoardId(boardId);
        log.info("PSTN id(+): {} / {}", channelId, billingGroupName);
    }

    private void checkMaintenanceInitialized() {
        // A present PSTN storage means the shared or local interfaces are already set up;
        // otherwise the maintenance connection is made, with its wait of up to 120 seconds.
        if (pstnIdManager != null) {
            return;
        }
        connectMaintenanceChannelService();
    }

    @Override
    public boolean unregisterPstnChannel(String group, int boardId, Long id) {
        log.info("unregister PSTN {}, {}", id, group);
        // The maintenance role reports success without changing any state.
        if (isMaintenanceCS.get()) {
            return true;
        }
        pstnUtilizationStatistic.onChannelUnregistered(group);
        synchronized (pstnByBoards) {
            Set<Long> brd = pstnByBoards.get(boardId);
            if (brd != null) {
                brd.remove(id);
            }
        }
        // Returns true only when the removed id was in use at the time of removal.
        return pstnIdManager.remove(group, id) == RemoveResult.OK_BUSY;

    }

    /**
     * Returns a delegated PSTN channel.
     * @param group PSTN allocation group name.
     * @param needAnalyze allocation audio analyze flag.
     * @param idx next group name iterator.
     * @return the channel if any. If no free channel, {@link PstnChannelAllocationResult#ALL_IN_USE}
     *         or {@link PstnChannelAllocationResult#NOT_REGISTERED}.
     */
    private PstnChannelAllocationResult getPstnDelegated(String group, boolean needAnalyze, Iterator<String> idx) {
        // Asks each holder in turn. A null pair means the holder lacks the group, a channel in the
        // pair wins at once, and a TRUE flag marks the group as busy there. If no holder has a
        // channel, the result is ALL_IN_USE when any holder reported busy and NOT_REGISTERED
        // otherwise.
        boolean allInUse = false;
        synchronized (pstnChanHolders) {
            for (ChannelsHolder<PstnChannel> h : pstnChanHolders) {
                Pair<PstnChannel, Boolean> r = h.getChannel(this, group, needAnalyze);
                if (r == null) { // no such group
                    // nothing
                } else if (r.first != null) { // have a channel
                    log.debug("Return delegated PSTN {} from {}", r.first, group);
                    return new PstnChannelAllocationResult(r.first, group, idx);
                } else if (r.second.booleanValue()) { // IN USE
                    allInUse = true;
                }
            }
        }
        return allInUse ? PstnChannelAllocationResult.ALL_IN_USE : PstnChannelAllocationResult.NOT_REGISTERED;
    }

    private boolean releasePstnChannelDelegated(PstnChannel channel) {
        // Stops at the first holder that accepts the channel; false means that no holder owns it,
        // so the caller treats it as a local channel.
        synchronized (pstnChanHolders) {
            for (ChannelsHolder<PstnChannel> h : pstnChanHolders) {
                if (h.releaseChannel(channel)) {
                    return true; // delegated
                }
            }
        }
        return false;
    }

    protected PstnChannelAllocationResult getOutboundPstnChannelImpl(Channel paired, Iterator<String> groupsIt, boolean needAnalyze) {
        // Tries the groups in iterator order and returns the first channel found, passing the
        // iterator on so a caller can continue with the remaining groups. For example, groups [A,
        // B] where A is BUSY and B has no local or delegated channels ends with ALL_IN_USE,
        // because A was busy.
        boolean haveAllocatedChannelsInRequiredGroups = false;
        StringBuilder sb = new StringBuilder();
        while (groupsIt.hasNext()) {
            String groupName = groupsIt.next();
            sb.append(groupName).append(';');
            pstnUtilizationStatistic.onOutboundRequest(groupName);
            // Each group is counted as an outbound request before the reservation outcome is
            // known.
            ReserveResult rr = pstnIdManager.reserve(groupName);
            log.info("reserve result: {}", rr);
            switch (rr) {
            // EMPTY means that the local storage does not know the group, so delegated holders are
            // asked.
            case EMPTY: // no such group
                PstnChannelAllocationResult delegatedResult = getPstnDelegated(groupName, needAnalyze, groupsIt);
                if (delegatedResult.channel() != null) {
                    try {
                        delegatedResult.channel().allocateResources(ChannelMode.PSTN);
                        slidingUlilStat.updateSipStat(groupName, true);
                        return delegatedResult;
                    } catch (OutOfResources e) {
                        releasePstnChannelDelegated(delegatedResult.channel());
                        haveAllocatedChannelsInRequiredGroups = true;
                    } catch (RuntimeException e) {
                        log.warn("allocateResource failed", e);
                        releasePstnChannelDelegated(delegatedResult.channel());
                    }
                } else {
                    // With no delegated channel, the busy state carries over from the holders'
                    // answer.
                    haveAllocatedChannelsInRequiredGroups |= delegatedResult.hasInUse();
                }
                break;
            case LIMITED:
            case BUSY:
                haveAllocatedChannelsInRequiredGroups = true;
                pstnUtilizationStatistic.onOutboundRequestLimited(groupName);
                break;
            // A RESERVED group is counted as limited but does not make the final answer
            // ALL_IN_USE.
            case RESERVED:
                pstnUtilizationStatistic.onOutboundRequestLimited(groupName);
                break;
            case OK:
                pstnUtilizationStatistic.onChannelAllocated(groupName);
                // The id stays reserved in the storage until releasePstnChannel unreserves it
                // through the wrapper's billing group.
                PstnChannelAllocationResult result = new PstnChannelAllocationResult(pstnWrapFack.createWrapper(groupName), groupName, groupsIt);
                log.info("Return " + result);
                return result;
            default:
            }
        }
        log.info("no free channels in group(s) " + sb.toString());
        // ALL_IN_USE when at least one group had channels that were busy or limited,
        // NOT_REGISTERED when none of the groups had any.
        if (haveAllocatedChannelsInRequiredGroups) {
            return PstnChannelAllocationResult.ALL_IN_USE;
        }
        return PstnChannelAllocationResult.NOT_REGISTERED;
    }

    /**
     * Sets the allocation policy.
     * @param policy the allocation policy.
     */
    public void setAllocationPolicy(ChannelAllocationPolicy policy) {
        // Needs an existing PSTN storage. All groups get the policy's default reserve first, then
        // the policy's per-group values.
        pstnAllocationPolicy = policy;
        pstnIdManager.setFloatingLimit(policy.getDefaultValue());
        updateLimits();
    }

    @Override
    public PstnChannelAllocationResult getInboundPstnChannel(String group, Long id) {
        log.info("get inbound PSTN. grp={}, id={}", group, id);
        // Waits up to 2000 ms for the specific id to become available in the group.
        int timeout = INBOUND_REQ_TIMEOUT_MSEC;
        pstnUtilizationStatistic.onIncomingRequest(group);
        // BUSY becomes ALL_IN_USE; any result other than OK or BUSY is reported as NOT_REGISTERED,
        // and both rejections are counted.
        ReserveResult rr = pstnIdManager.get(group, id, timeout);
        switch (rr) {
        case BUSY:
            pstnUtilizationStatistic.onIncomingRequestRejected(group);
            return PstnChannelAllocationResult.ALL_IN_USE;
        case OK:
            PstnChannel chan = pstnWrapFack.createInboundWrapper(id, group);
            return new PstnChannelAllocationResult(chan, group);
        default:
            pstnUtilizationStatistic.onIncomingRequestRejected(group);
            return PstnChannelAllocationResult.NOT_REGISTERED;
        }
    }

    @Override
    public PstnChannelAllocationResult getPstnChannel(String groups) {
        log.info("getPstnChannel from {}", groups);
        // The group string is split by PstnAllocations and tried in order, without audio analysis.
        return getOutboundPstnChannelImpl(null, PstnAllocations.splitGroups(groups).iterator(), false);
    }

    @Override
    public PstnChannelAllocationResult getPstnChannel(Channel paired, Iterator<String> groups, boolean analyze) {
        // A null or exhausted iterator falls back to the default group, so at least one group is
        // tried.
        if (groups == null || !groups.hasNext()) {
            groups = Lists.newArrayList(DEFAULT_GROUP).iterator();
        }
        return getOutboundPstnChannelImpl(paired, groups, analyze);
    }

    @Override
    public PstnChannelAllocationResult getPstnChannel(String groups, boolean needAnalyze) {
        log.info("getPstnChannel from {}; analyze={}", groups, needAnalyze);
        return getPstnChannel(null, PstnAllocations.splitGroups(groups).iterator(), needAnalyze);
    }

    @Override
    public Iterable<PstnChannelAllocationResult> getPstnChannels(Channel paired, String groupName, boolean needAnalyze) {
        // Returns a lazy iterable that performs allocations through this service as it is
        // iterated.
        return new PstnAllocations(this, groupName, needAnalyze, paired);
    }

    private void releaseResourcesOnChannel(Channel channel) {
        // Failures are logged and swallowed so that the rest of the release still runs.
        try {
            channel.releaseResources();
        } catch (Exception e) {
            log.warn("releaseResources failed.", e);
        }
    }

    @Override
    public void releasePstnChannel(PstnChannel channel) {
        log.info("release PSTN {}", channel);
        try {
            // Null channels are ignored; any RuntimeException in the steps below is logged and not
            // rethrown to the caller.
            if (channel == null) {
                return;
            }
            // Listeners are stripped before hang-up, keeping only the inbound router so that it
            // still sees the call events.
            channel.removeAllListenersExcept(inboundRouter);
            try {
                channel.reset();
                channel.hangUp();
            } catch (Exception e) {
                log.error("can't hangup", e);
            }
            // The wrapper is released whether or not the reset or hang-up above failed.
            updateChannelOnRelease(channel);
            // Delegated channels free their resources and update the SIP statistics, then return
            // without touching the local storage.
            if (releasePstnChannelDelegated(channel)) {
                releaseResourcesOnChannel(channel);
                slidingUlilStat.updateSipStat(channel.getBillingGroup(), false);
                return; // delegated
            }
            pstnUtilizationStatistic.onChannelReleased(channel.getBillingGroup());

            // Only the local PSTN wrapper carries the billing group and direction needed to
            // unreserve the id.
            if (!(channel instanceof PstnChannelClientWrapper)) {
                log.warn("trying to release not a PSTN wrapper");
                return;
            }
            PstnChannelClientWrapper wrapper = (PstnChannelClientWrapper) channel;
            slidingUlilStat.updatePstnStat(wrapper.getBillingGroupOnRelease(), false);
            // Only outbound ids are unreserved here, because they were reserved by
            // getOutboundPstnChannelImpl; inbound channels were obtained with get instead.
            if (!wrapper.isInbound()) {
                pstnIdManager.unreserve(wrapper.getBillingGroupOnRelease());
            }
        } catch (RuntimeException e) {
            log.warn("Can't release PSTN channel {}", channel, e);
        }
    }

    private static void updateChannelOnRelease(Channel o) {
        // Channels that are not ChannelClientWrapper instances are left unchanged.
        if (o instanceof ChannelClientWrapper) {
            ChannelClientWrapper wrap = (ChannelClientWrapper) o;
            wrap.release();
        }
    }

    /*
     * Media channels
     */

    /**
     * Orders the boards so that the given board comes first and its paired neighbor (the id that
     * differs in the lowest bit) comes second. Restricted boards are excluded.
     *
     * @param board the chosen board, or null to keep the natural order.
     * @return the ordered list of available boards.
     */
    private List<Integer> prioritizeBoards(Integer board) {
        // Boards are paired by their lowest bit: for board 4 the neighbor is 4 + (1 - 0) = 5, and
        // for board 5 it is 5 + (1 - 2) = 4. The neighbor is moved to the front first and the
        // board itself second, so the final order is board, neighbor, then the rest.
        LinkedList<Integer> boards = Lists.newLinkedList(boardIds);
        if (board != null) {
            // construct the neighbor id
            int neighborId = board + (1 - 2 * (board % 2));
            // place the neighbor board first
            if (boards.remove(Integer.valueOf(neighborId))) {
                boards.addFirst(Integer.valueOf(neighborId));
            }
            // place the start board first
            if (boards.remove(board)) {
                boards.addFirst(board);
            }
        }
        // Restricted boards are removed after the ordering, so a restricted preferred board simply
        // drops out.
        boards.removeAll(restrictedBoards);
        return boards;
    }

    @SuppressWarnings("unused")
    private Integer getFirstBoard() {
        return boardIds.iterator().next();
    }

    @Override
    public synchronized ConferenceServiceApp getConferenceService() {
        return confService;
    }

    @Override
    public synchronized void addConferenceService(com.syratec.telecom.interfaces.ConferenceService confService) {
        log.debug("(+) CONFERENCE {}", confService);
        // An existing service is kept unless its wrapper reports that it has died; this cast
        // assumes every stored service is a ConfServiceWrapper.
        if (this.confService != null) {
            ConfServiceWrapper wrap = (ConfServiceWrapper) this.confService;
            if (!wrap.hasDied()) {
                log.info("Can't add CONFERENCE {} : already set as {}", confService, this.confService);
                return;
            }
        }
        // Only ConferenceServiceApp instances can be stored, since the JMX views need their
        // channel queries.
        if (!(confService instanceof ConferenceServiceApp)) {
            log.info("Can't add CONFERENCE {} : {} is not the instance of ConferenceServiceApp", confService);
            return;
        }
        this.confService = (ConferenceServiceApp) confService;
        slidingUlilStat.setConferenceService(confService);
    }

    @Override
    public void removeConferenceService(com.syratec.telecom.interfaces.ConferenceService confService) {
        log.debug("(-) CONFERENCE {}", confService);
        // Clears whatever service is stored, without comparing it to the argument, and resets the
        // conference statistics.
        this.confService = null;
        slidingUlilStat.resetConferenceService();
    }

    @Override
    public void addDNISListener(String dnis, DNISListener listener, long domainID, boolean backup) {
        // Needs the inbound router, which initDistributedComponents or initChannelManagersLocal
        // creates.
        inboundRouter.addDNISListener(dnis, listener, domainID, backup);
    }

    @Override
    public void removeDNISListener(DNISListener listener) {
        inboundRouter.removeDNISListener(listener);
    }

    private static Object[] objs(Object... args) {
        // Packs the arguments into one array so several values can be passed to a single logging
        // call.
        return args;
    }

    @Override
    public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData data) {
        // Routing decisions are made entirely by the inbound router; this service only logs the
        // result.
        IncomingNotificationResult incomingNotificationResult = inboundRouter.onIncomingCall(event, data);
        log.info("Returning " + incomingNotificationResult);
        return incomingNotificationResult;

    }

    @Override
    public void onCallDropped(NetworkEvent event, CallData data) {
        inboundRouter.onCallDropped(event, data);
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {

    }

    /**
     * The volatile field lets getCSLocator see a controller set by another thread while it waits.
     */
    protected void setRegistrationController(CoreChannelOperations ctrl) {
        this.remoteCtrl = ctrl;
    }

    protected void setLocalChannelsController(CoreLocalChannelOperations ctrl) {
        localChannelsCtrl = ctrl;
    }

    /**
     * Initializes Channels managers and wrap factories with local implementations for single node
     * mode.
     * @param pstn PSTN wrap factory.
     * @param media DSP wrap factory.
     */
    public void initChannelManagersLocal(DelayableWrapperFactory<PstnChannel, String> pstn, WrapperFactory<MediaChannel, Integer> media) {
        // Single-node setup: plain local storages, the given factories, and a router without a
        // switchover manager. The factories are not bound to the storages here.
        pstnIdManager = new GroupedIdStorageImpl<String>();
        mediaChannels = new GroupPatternPoolImpl<Integer, Long>();
        pstnWrapFack = pstn;
        mediaWrapFactory = media;
        // The router gets a null manager because no maintenance host exists in this mode.
        inboundRouter = new IncomingCallsRouter(null, testAniChecker);
    }

    private void setSharedInterfaces(SwitchoverManager mManager, String suffix) {
        log.info("init msw remote interfaces");
        // Shared names are built from a base plus an optional "-suffix", for example suffix "th1"
        // gives "Channel_service-th1_PSTN" and "Channel_service-th1_MEDIA". The objects returned
        // by the manager replace both storages.
        String distNameBase = "Channel_service";
        if (suffix.length() != 0) {
            distNameBase += '-' + suffix;
        }

        // TODO maybe use enums instead of shared types
        pstnIdManager = mManager.registerSharedService(new GroupedIdStorageImpl<String>(), GroupedIdStorageExt.class, distNameBase + "_PSTN");
        mediaChannels = mManager.registerSharedService(new GroupPatternPoolImpl<Integer, Long>(), GroupPatternPool.class, distNameBase + "_MEDIA");
    }

    /**
     * Creates the inbound router and, on the primary host, registers the shared interfaces and the
     * switchover listener.
     * @throws RuntimeInfException if the maintenance manager is not configured.
     */
    private void initDistributedComponents() throws RuntimeInfException {
        // A missing switchover manager aborts service initialization with RuntimeInfException.
        SwitchoverManager mManager = MaintenanceUtils.getMaintenanceManager();
        if (mManager == null) {
            log.error("Maintenance manager is not configured");
            throw new RuntimeInfException("Maintenance manager is not configured");
        }

        inboundRouter = new IncomingCallsRouter(mManager, testAniChecker);

        // Only the primary host registers the shared storages at startup; a maintenance host gets
        // them later through checkMaintenanceInitialized.
        if (mManager.getStateInfo().isPrimary()) {
            if (!isNewVoIPOnly()) {
                try {
                    setSharedInterfaces(mManager, "");
                } catch (RuntimeException e) {
                    // If registering under the plain name throws, it is retried with the telephony
                    // host name as suffix, giving names unique to this host.
                    setSharedInterfaces(mManager, getTelephonyHostName());
                }
            }
            // The primary always listens for switchovers; a non-primary host listens only in
            // new-VoIP-only mode, for onMaintenanceHostConnected.
            mManager.addSwitchoverListener(msListener);
        } else if (isNewVoIPOnly()) {
            // register for onMaintenanceHostConnected
            mManager.addSwitchoverListener(msListener);
        }
    }

    @VisibleForTesting
    boolean isNewVoIPOnly() {
        return newVoIPOnly;
    }

    /**
     * Static, so every channel service in the JVM draws from one counter and gets a distinct
     * controller port.
     */
    private static AtomicInteger chanSrvNum = new AtomicInteger();

    public Tone[] getMonitorTones() {
        // Returns a copy of the array so callers cannot replace the configured tones.
        return Arrays.copyOf(monitorTone, monitorTone.length);
    }

    @PostConstruct
    protected void initializeService() throws Exception {
        // Must be computed before initDistributedComponents, which uses it to decide whether to
        // register shared storages and listeners.
        newVoIPOnly = !TelecomUtils.isAudioCodesServiceConfigured() && !TelecomUtils.isSimulator();

        // Set initial Maintenance mode state
        isMaintenanceCS.set(MaintenanceUtils.isCurrentHostInMaintenanceMode());
        initMonitorTone();

        // Throws when no maintenance manager is configured, which fails the service start.
        initDistributedComponents();

        if (!isNewVoIPOnly()) {
            RegistrationControllerImpl regCtrl = createRegistrationController();
            // Ports start after 3000: the first service in the JVM gets 3001 and the next 3002.
            regCtrl.start(CHANNEL_SRV_FIRST_PORT + chanSrvNum.incrementAndGet(), serviceName);
            setRegistrationController(regCtrl);
            setLocalChannelsController(regCtrl);

            // The policy is created before updateFromDB, which reads it.
            pstnAllocationPolicy = createChannelAllocationPolicy();
            pstnAllocationPolicy.setDefaultValue(DEFAULT_PSTN_INBOUND_RESERVE);

            try {
                // A database failure here is logged and startup continues with the default limits.
                updateFromDB();

            } catch (Exception e) {
                log.warn("Can't update ChannelService " + serviceName, e);
            }

            // Maximum utilization is reset before the sliding statistics start, so the first
            // window begins from zero.
            resetChannelUtilization();
            slidingUlilStat.start();
        }

        // Cleared on each start so no listeners survive from an earlier initialization.
        dnisListeners.clear();

        try {
            // Substitution settings come from system properties; a missing property leaves the ANI
            // null or the group set empty.
            substAni = System.getProperty("five9.subst_ani");
            String substBillingGroups = System.getProperty("five9.subst_bill_groups");
            if (substBillingGroups != null) {
                fillSubstBillGroups(substBillingGroups);
            }
        } catch (Exception ex) {
            log.error("Exception on read properties for substitution ANI", ex);
        }
        log.info("ChannelService \"" + serviceName + "\" (" + objectName + ") started");
    }

    /**
     * Package-visible factory methods that tests can override to supply their own controller or
     * policy.
     */
    @VisibleForTesting
    RegistrationControllerImpl createRegistrationController() {
        return new RegistrationControllerImpl(this);
    }

    @VisibleForTesting
    ChannelAllocationPolicy createChannelAllocationPolicy() {
        return new ChannelAllocationPolicyCachedEJB();
    }

    @PreDestroy
    protected void destroyMBean() {
        // Only the sliding statistics are stopped here.
        slidingUlilStat.stop();
    }

    public boolean isDead(Channel chan) {
        // Only core wrappers can report death; every other channel counts as alive.
        if (chan instanceof CoreWrapper) {
            CoreWrapper wrapper = (CoreWrapper) chan;
            return wrapper.hasDied();
        }
        return false;
    }

    public boolean isUnavailable(Channel chan) {
        // Unavailability currently means only that the channel is dead.
        return isDead(chan);
    }

    /*
     * Hold service
     */
    @Override
    public void addHoldRequestor(Object requestor, String filename) throws TelecomException {
        // All hold-music operations delegate to the cyclic players manager, which runs on its own
        // single-thread scheduler.
        holdImpl.addHoldRequestor(requestor, filename);

    }

    @Override
    public void resetHoldThreads() {

        holdImpl.resetHoldThreads();
    }

    @Override
    public void breakBridgeToHoldRequestor(FileCyclicPlayer fcp, AppTCall to) {
        holdImpl.breakBridgeToHoldRequestor(fcp, to);
    }

    @Override
    public FileCyclicPlayer bridgeChannelToHoldRequestor(Object requestor, AppTCall to) {
        return holdImpl.bridgeChannelToHoldRequestor(requestor, to);
    }

    @Override
    public void removeHoldRequestor(Object requestor) {
        holdImpl.removeHoldRequestor(requestor);
    }

    @Override
    public void swapHoldRequestor(Object requestor, String fileName) throws TelecomException {
        holdImpl.swapHoldRequestor(requestor, fileName);
    }

    private float getBoardRatio(int boardId) {
        // Ratio of busy to total DSP channels on the board; a board with no channels counts as
        // fully loaded (1.0). For example, 19 busy of 20 gives 0.95.
        float busy = mediaChannels.busy(boardId);
        float size = mediaChannels.size(boardId);
        if (size == 0) { // inconsistent!
            return 1.0f;
        }
        return busy / size;
    }

    public int getPreferedBoardForConference(Channel... channels) {
        // Returns -1 when every board is restricted or none is known, and the single remaining
        // board when only one is left.
        int prefBrdId = -1;
        LinkedList<Integer> boards = Lists.newLinkedList(boardIds);
        if (!restrictedBoards.isEmpty()) {
            boards.removeAll(restrictedBoards);
        }
        int numBrds = boards.size();
        if (numBrds > 1) {
            prefBrdId = boards.get(0);
            int[] array = new int[numBrds];
            for (Channel chan : channels) {
                if (boards.contains(chan.getBoardId())) {
                    // Channels are counted per slot, computed as board id modulo the number of
                    // boards, and the preferred board becomes the one whose slot count first
                    // exceeds the current preferred board's count.
                    int idx = chan.getBoardId() % numBrds;
                    array[idx]++;
                    if (array[idx] > array[prefBrdId % numBrds]) {
                        prefBrdId = chan.getBoardId();
                    }
                }
            }
            boolean isEqual = false;
            for (int i = 1; i < array.length; i++) {
                isEqual = array[0] == array[i];
            }
            // When the preferred board is above 95% busy, the least-loaded remaining board with a
            // lower ratio is chosen instead; a board at exactly 0.95 is kept.
            float prefBrdRatio = getBoardRatio(prefBrdId);
            if (prefBrdRatio > BOARD_RATIO_FOR_CONFERENCE || isEqual) {
                boards.remove(Integer.valueOf(prefBrdId));
                for (Integer brd : boards) {
                    float brdRatio = getBoardRatio(brd);
                    if (brdRatio < prefBrdRatio) {
                        prefBrdId = brd;
                        prefBrdRatio = brdRatio;
                    }
                }
            }
        } else if (numBrds == 1) {
            prefBrdId = boards.get(0);
        }
        log.debug("getPreferedBoardForConference: " + prefBrdId);
        return prefBrdId;
    }

    public void onDomainGlobalStatusUpdated() {
    }

    /**
     * Checker for test ANIs, passed to the inbound calls router.
     */
    private TestAniChecker testAniChecker;

    public ChannelService() {
        // The container injects the logger on this path; testAniChecker defaults to the EJB-based
        // checker.
        this.testAniChecker = new TestAniEjbChecker();
    }

    public ChannelService(TestAniChecker aniChecker) {
        // Sets the logger directly because this path is used without injection.
        this.log = LoggerFactory.getLogger(ChannelService.class);

        this.testAniChecker = aniChecker;
    }

    /**
     * Guards substBillGroups together with substAni and tollFreeCriteria: the JMX setters write
     * under the write lock, and the checks read under the read lock.
     */
    private final ReentrantReadWriteLock aniLock = new ReentrantReadWriteLock();
    private final Lock aniReadLock = aniLock.readLock();
    private final Lock aniWriteLock = aniLock.writeLock();

    private final Set<String> substBillGroups = new HashSet<String>();
    /**
     * Matched as a substring, so the default "Toll Free" matches a rate named "US Toll Free".
     */
    private volatile String tollFreeCriteria = "Toll Free";
    private volatile String substAni = null;

    private void fillSubstBillGroups(String listGroups) {
        // Comma-separated names, each added on its own; for "A,B,A" both A and B are added and the
        // second A only logs a warning.
        StringTokenizer st = new StringTokenizer(listGroups, ",");
        while (st.hasMoreTokens()) {
            try {
                this.addSubstBillGroup(st.nextToken());
            } catch (Exception ex) {
                log.warn("Exception on add group to list of substitution billing groups", ex);
            }
        }
    }

    public boolean isAniShouldBeSubst(String origAni, String billGrp, String billRateName, CallLog callLog) {
        // Returns false with a warning when the billing group or the bill rate name is null.
        if (billGrp == null || billRateName == null) {
            log.warn("On checking if ani should be substituted - billing group: " + billGrp + " or billRateName: " + billRateName + " could not be NULL");
            return false;
        }

        log.debug("Check on substitution ani for - origAni: {}, billing group: {},  bill rate name: {}", objs(origAni, billGrp, billRateName));
        try {
            aniReadLock.lock();
            // Substitution needs all four conditions: a criteria is set, the billing group is
            // listed, the call's rate name contains the criteria, and the original ANI's own rate
            // is also toll free.
            return tollFreeCriteria != null && //
                    substBillGroups.contains(billGrp) && billRateName.indexOf(tollFreeCriteria) > -1 && //
                    isNumberTollFree(origAni, callLog);
        } finally {
            aniReadLock.unlock();
        }
    }

    public boolean isNumberTollFree(String number, CallLog callLog) {
        // A null number is never toll free; otherwise the number's bill rate from the call log
        // must exist and its name must contain the current criteria.
        if (number == null) {
            return false;
        }
        CallBillRate rate = callLog.getBillRateForNumber(number);
        return rate != null && rate.getName().indexOf(tollFreeCriteria) > -1;

    }

    public String getSubstAni() {
        try {
            aniReadLock.lock();
            return substAni;
        } finally {
            aniReadLock.unlock();
        }
    }

    private void resetChannelUtilization() {
        // Clears PSTN maxima and, if a conference service is present, its maximum resource count.
        pstnUtilizationStatistic.resetMaxUtilization();
        if (confService != null) {
            confService.resetMaxResourceUsed();
        }
    }

    private int getTotalConfRes() {
        if (confService == null) {
            return 0;
        }
        int result = 0;
        // Adds up the total resources of all conference channels, whether used or free, for the
        // utilization report.
        for (Object o : confService.getConferenceChannels()) {
            ConferenceChannelInfo ci = (ConferenceChannelInfo) o;
            result += ci.getResourceCount();
        }
        return result;
    }

    /*
     * Holders of delegated PSTN channels.
     */
    private final List<ChannelsHolder<PstnChannel>> pstnChanHolders = Lists.newLinkedList();

    private Collection<String> getDelegatedGroups() {
        // A set removes groups that appear in several holders.
        Set<String> result = new HashSet<String>();
        synchronized (pstnChanHolders) {
            for (ChannelsHolder<PstnChannel> h : pstnChanHolders) {
                result.addAll(h.getGroupList());
            }
        }
        return result;
    }

    private int getDelegatedGroupsCapacity(String group) {
        // The first holder reporting a non-zero capacity wins; zero means that no holder knows the
        // group.
        synchronized (pstnChanHolders) {
            for (ChannelsHolder<PstnChannel> h : pstnChanHolders) {
                int capacity = h.getGroupCapacity(group);
                if (capacity != 0) {
                    return capacity;
                }
            }
        }
        return 0;
    }

    private void updateLimits() {
        // Applies the policy's per-group reservation percentages on top of whatever default was
        // set before.
        for (Map.Entry<String, Float> data : pstnAllocationPolicy.entries().entrySet()) {
            pstnIdManager.setFloatingLimit(data.getKey(), data.getValue().floatValue());
        }
    }

    PstnChannelsUtilizationStatistic getStatForPstn() {
        return pstnUtilizationStatistic;
    }

    private PstnChannelsUtilizationStatistic pstnUtilizationStatistic = new PstnChannelsUtilizationStatistic();

    public void addPstnChannelsHolder(ChannelsHolder<PstnChannel> holder) {
        synchronized (pstnChanHolders) {
            // A holder already in the list is not added a second time, so it is not asked twice
            // for each allocation.
            if (!pstnChanHolders.contains(holder)) {
                pstnChanHolders.add(holder);
            }
        }
    }

    public void removePstnChannelsHolder(ChannelsHolder<PstnChannel> holder) {
        synchronized (pstnChanHolders) {
            pstnChanHolders.remove(holder);
        }
    }

    @Override
    public void setPstnChannelsFactory(DelayableWrapperFactory<PstnChannel, String> factory) {
        // Binds the factory to the current PSTN storage and to the maintenance flag;
        // connectMaintenanceChannelService rebinds it after replacing the storage.
        pstnWrapFack = factory;
        pstnWrapFack.setIdAllocator(pstnIdManager, isMaintenanceCS);
        pstnWrapFack.setNetworkListener(inboundRouter);
    }

    @Override
    public void setMediaChannelsFactory(WrapperFactory<MediaChannel, Integer> factory) {
        mediaWrapFactory = factory;
    }

    /*
     * Media
     */

    private MediaChannel getMediaChannel(Set<Integer> caps, ChannelMode mode) {
        log.debug("getMediaChannel");
        // Returns null before any media pool exists.
        if (mediaChannels == null) {
            return null;
        }
        AllocationResult<Integer, Long> allocRt = null;
        // Without restricted boards the pool picks the least-loaded board; otherwise the boards
        // are tried in their natural order, minus the restricted ones.
        if (restrictedBoards.isEmpty()) {
            allocRt = mediaChannels.allocateFromLeastLoaded(ChannelCapabilities.packCaps(caps));
        } else {
            allocRt = mediaChannels.allocate(prioritizeBoards(null), ChannelCapabilities.packCaps(caps));
        }
        if (!allocRt.hasValue()) {
            log.info(NO_MEDIA_CHANNELS);
            return null;
        }
        Long id = allocRt.getValue();
        Integer group = allocRt.getGroup();
        // Resources are allocated on the wrapper before the statistics count the board as used.
        MediaChannel wrap = mediaWrapFactory.createWrapper(id, group);
        wrap.allocateResources(mode);
        slidingUlilStat.updateMediaStat(MEDIA_STAT_PREFIX + allocRt.getGroup(), true);
        return wrap;
    }

    private MediaChannel getMediaChannel(int caps, int prefBoardID, ChannelMode mode) {
        if (mediaChannels == null) {
            return null;
        }
        // A restricted preferred board yields null even if other boards have free channels.
        if (restrictedBoards.contains(prefBoardID)) {
            return null;
        }
        // Tries the preferred board, then its paired neighbor, then the other unrestricted boards.
        AllocationResult<Integer, Long> allocRt = mediaChannels.allocate(prioritizeBoards(Integer.valueOf(prefBoardID)), caps);
        if (allocRt.getValue() == null) {
            log.info(NO_MEDIA_CHANNELS);
            return null;
        }
        MediaChannel wrap = mediaWrapFactory.createWrapper(allocRt.getValue(), allocRt.getGroup());
        slidingUlilStat.updateMediaStat(MEDIA_STAT_PREFIX + allocRt.getGroup(), true);
        wrap.allocateResources(mode);
        return wrap;
    }

    @Override
    public Long reserveMediaChannel(int boardID, boolean strict, int caps) {
        List<Integer> boards;
        // Strict mode tries only the given board, without the restricted-board filter; otherwise
        // the same ordering as prioritizeBoards applies. Only the id is returned, with no wrapper,
        // and releaseReservedMediaChannel gives it back.
        if (strict) {
            boards = ImmutableList.of(Integer.valueOf(boardID));
        } else {
            boards = prioritizeBoards(Integer.valueOf(boardID));
        }
        AllocationResult<Integer, Long> allocRt = mediaChannels.allocate(boards, caps);
        if (allocRt.getValue() == null) {
            log.info(NO_MEDIA_CHANNELS);
            return null;
        }
        // Counted as in use for the board until releaseReservedMediaChannel lowers the count.
        slidingUlilStat.updateMediaStat(MEDIA_STAT_PREFIX + allocRt.getGroup(), true);
        return allocRt.getValue();
    }

    public MediaChannel getMediaChannel(Set<Integer> caps, int prefBoardID, ChannelMode mode) {
        int packedCaps = ChannelCapabilities.packCaps(caps);
        // A negative board id means that there is no preference, so the least-loaded or natural
        // order is used.
        if (prefBoardID >= 0) {
            return getMediaChannel(packedCaps, prefBoardID, mode);
        } else {
            return getMediaChannel(packedCaps, mode);
        }
    }

    @Override
    public MediaChannel getMediaChannel(Set<Integer> caps, VoiceChannel paired, ChannelMode mode) {
        int packedCaps = ChannelCapabilities.packCaps(caps);
        // Without a paired channel there is no board to stay close to, so any board may be used.
        if (paired != null) {
            return getMediaChannel(packedCaps, paired.getBoardId(), mode);
        } else {
            return getMediaChannel(packedCaps, mode);
        }
    }

    @Override
    public MediaChannel getMediaChannelNotColocated(Set<Integer> caps, VoiceChannel notpaired, ChannelMode mode) {
        // Tries every board other than the paired channel's board in set order, and falls back to
        // any board when none of them yields a channel.
        Set<Integer> ids = new HashSet<Integer>(boardIds);
        ids.remove(notpaired.getBoardId());
        for (Integer id : ids) {
            MediaChannel ch = getMediaChannel(ChannelCapabilities.packCaps(caps), id, mode);
            if (ch != null) {
                log.debug("Chosen channel {} as not collocated with {}", ch, notpaired);
                return ch;
            }
        }
        return getMediaChannel(caps, mode);
    }

    private MediaChannel getMediaChannel(int packedCaps, ChannelMode mode) {
        AllocationResult<Integer, Long> allocRt;
        if (restrictedBoards.isEmpty()) {
            allocRt = mediaChannels.allocateFromLeastLoaded(packedCaps);
        } else {
            allocRt = mediaChannels.allocate(prioritizeBoards(null), packedCaps);
        }
        if (allocRt.getValue() == null) {
            log.info(NO_MEDIA_CHANNELS);
            return null;
        }
        MediaChannel wrap = mediaWrapFactory.createWrapper(allocRt.getValue(), allocRt.getGroup());
        slidingUlilStat.updateMediaStat(MEDIA_STAT_PREFIX + allocRt.getGroup(), true);
        wrap.allocateResources(mode);
        return wrap;
    }

    @Override
    public void releaseReservedMediaChannel(long channelID, int boardID) {
        // Lowers the board's count in the statistics along with returning the id to the pool.
        mediaChannels.release(boardID, channelID);
        slidingUlilStat.updateMediaStat(MEDIA_STAT_PREFIX + boardID, false);
    }

    @Override
    public void releaseMediaChannel(int boardId, Long regId) {
        log.debug("releaseMediaChannel {} {}.", boardId, regId);
        mediaChannels.release(boardId, regId);
    }

    @Override
    public void releaseMediaChannel(Channel channel) {
        log.debug("Release media channel {}.", channel);
        // Channels that are not media wrappers are only logged.
        if (!(channel instanceof MediaChannelClientWrapper)) {
            log.warn("Channel {} is not the instance of MediaChannel", channel);
            return;
        }
        MediaChannelClientWrapper wrap = (MediaChannelClientWrapper) channel;
        // The board id is read before unassign, which happens below.
        int boardId = wrap.getBoardId();

        // Order: stop activity, free resources, return the wrapper to the factory, detach it, then
        // lower the board's count in the statistics.
        wrap.reset();
        wrap.releaseResources();
        mediaWrapFactory.release(wrap, true);
        wrap.unassign();
        slidingUlilStat.updateMediaStat(MEDIA_STAT_PREFIX + boardId, false);
    }
}
