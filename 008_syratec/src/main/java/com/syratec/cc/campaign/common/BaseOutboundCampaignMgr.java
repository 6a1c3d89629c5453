/*
 * Runs one outbound dialing campaign. It turns the campaign record and its dial profile into a
 * versioned, read-only dial-settings snapshot for the number list manager. It reacts to that
 * manager's events by putting the campaign to sleep or waking it through the dispatcher. It
 * applies call dispositions to dialed records and feeds the results into statistics and the
 * predictive dialer's data. It also tracks idle time and a set of outbound statuses that resolve
 * to a single current action. setEnvironment must run before starting, because onBeforeStart
 * rejects a missing dispatcher and the lifecycle callbacks use the controllers it stores.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.CCCampaignController;
import com.syratec.cc.campaign.DBInfoProvider;
import com.syratec.cc.campaign.ResourceControllerSingleton;
import com.syratec.cc.campaign.dispatcher.interfaces.Task;
import com.syratec.cc.campaign.impl.cc.interfaces.DialingRestriction;
import com.syratec.cc.campaign.impl.cc.interfaces.VccEnvironment;
import com.syratec.cc.campaign.impl.switchover.interfaces.CampaignSwithoverController;
import com.syratec.cc.campaign.impl.switchover.interfaces.P2MProxy;
import com.syratec.cc.campaign.impl.switchover.interfaces.SwitchoverState;
import com.syratec.cc.campaign.inf.DialingRulesRegionProviderImpl;
import com.syratec.cc.campaign.inf.TimeZoneInfoProviderImpl;
import com.syratec.cc.campaign.interfaces.AsapQueryOrder;
import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CampaignListStateMgr;
import com.syratec.cc.campaign.interfaces.CampaignStateNotification;
import com.syratec.cc.campaign.interfaces.CampaignStrategiesAdapter;
import com.syratec.cc.campaign.interfaces.CampaignStrategiesInf;
import com.syratec.cc.campaign.interfaces.CampaignsDispatcher;
import com.syratec.cc.campaign.interfaces.CampaignsStateListener;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.DbConnectionProvider;
import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.interfaces.DialingRulesCfg;
import com.syratec.cc.campaign.interfaces.DialingRulesRegionProvider;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.interfaces.ResourceController;
import com.syratec.cc.campaign.interfaces.ScheduledThreadPool;
import com.syratec.cc.campaign.interfaces.TimeZoneInfoProvider;
import com.syratec.cc.campaign.interfaces.outbound.OutboundStatus;
import com.syratec.cc.campaign.nlm.LongReadWritePriorityLock;
import com.syratec.cc.campaign.nlm.NumberListManagerImpl;
import com.syratec.cc.campaign.nlm.RecordStateController;
import com.syratec.cc.campaign.nlm.Utils;
import com.syratec.cc.campaign.nlm.db.PdListRecordValueReader;
import com.syratec.cc.campaign.nlm.events.EventType;
import com.syratec.cc.campaign.nlm.events.OutOfNumbersEvent;
import com.syratec.cc.campaign.nlm.events.StateChanges;
import com.syratec.cc.campaign.nlm.interfaces.DialingController;
import com.syratec.cc.campaign.nlm.interfaces.EventSubscriber;
import com.syratec.cc.campaign.nlm.interfaces.NumberListManager;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatistic;
import com.syratec.cc.campaign.pa.PAController;
import com.syratec.cc.campaign.pa.interfaces.DialerType;
import com.syratec.cc.campaign.pa.interfaces.PACallData;
import com.syratec.cc.campaign.pa.interfaces.PACampaignData;
import com.syratec.cc.campaign.statistics.CampaignStatisticController;
import com.syratec.cc.campaign.statistics.interfaces.Statistic;
import com.syratec.cc.conf.dr.DialingRuleRestrictionResult;
import com.syratec.cc.conf.util.DialProfileUtils;
import com.syratec.cc.conf.util.DialProfileValidationUtils;
import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.interfaces.AllDialingListsHaveZeroPriorityException;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignListDialingMode;
import com.syratec.cc.interfaces.CampaignNotRunningException;
import com.syratec.cc.interfaces.CampaignPerformanceStatsProps;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStrategies;
import com.syratec.cc.interfaces.CampaignStrategyUtil;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CurrentAction;
import com.syratec.cc.interfaces.DNCManager;
import com.syratec.cc.interfaces.DialProfileAttributes;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialingListIsEmptyException;
import com.syratec.cc.interfaces.DispositionAttributes;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.DispositionManager;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.IllegalListDialingPriorityException;
import com.syratec.cc.interfaces.LimitOfListsWithTheSamePriorityExceededException;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.StateDialingRule;
import com.syratec.cc.interfaces.TimeZoneAssignment;
import com.syratec.cc.utils.DomainConfig;
import com.syratec.cc.workflow.Event;
import com.syratec.cc.workflow.WorkflowManager;
import com.syratec.cc.workflow.events.CallsCreatedEvent;
import com.syratec.cc.workflow.events.CmpOutOfNumbersEvent;
import com.syratec.cc.workflow.events.NoCallsCreatedEvent;
import com.syratec.concurrent.locks.ReentrantPriorityLock;
import com.syratec.inf.DBInfo;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CampaignFlagsUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.FlagsUtil;
import com.google.common.base.Preconditions;

import java.sql.Connection;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

/**
 * Abstract base for outbound campaigns; subclasses supply the call type. The manager passes itself
 * to the number list manager as its environment and returns itself as the disposition manager. It
 * also acts as the dispatcher task, through processOnWait, waitUntil and getDispatchPriority. Most
 * state changes happen under the campaign lock from getLock. Idle time uses idleSinceLock and
 * statuses use the registeredStatuses monitor.
 */
public abstract class BaseOutboundCampaignMgr extends CampaignMgr<OutgoingCampaignTask>
            implements CampaignEnvironment, DispositionManager, EventSubscriber, Task {

    /**
     * Null until setEnvironment runs. sleep schedules reactivation through it and awake
     * reactivates it directly.
     */
    protected CampaignsDispatcher cmDispatcher = null;

    /**
     * Assigned in setEnvironment and set back to null by onRemove, so a second onRemove skips the
     * controller call.
     */
    protected PAController paController = null;
    /**
     * Together with csData, set only on the first setEnvironment call that finds csData null;
     * later calls keep the original pair.
     */
    private CampaignStatisticController csController = null;
    protected Statistic csData = null;

    /**
     * Sentinel meaning that no idle period is open. idleSince holds it until a period with no
     * created calls begins.
     */
    protected static final long RESET_IDLE_TIME = 0L;
    /**
     * 365 * 24 * 3600 = 31,536,000 fits in an int, and the final * 1000L widens it to
     * 31,536,000,000 ms before any overflow. The value serves as an effectively endless sleep
     * while out of numbers.
     */
    private static final long ONE_YEAR_TIMEOUT = 365 * 24 * 3600 * 1000L;
    /**
     * Start of the current idle period in epoch ms. It is read and written only inside
     * synchronized (idleSinceLock).
     */
    private long idleSince = RESET_IDLE_TIME;
    private final Object idleSinceLock = new Object();

    /**
     * Scheduled on the thread pool after a disposition is applied to a task. It takes the campaign
     * lock so that awake runs under the same lock as the event handling in onEvent.
     */
    private class AwakingTask implements Runnable {
        @Override
        public void run() {
            Lock lock = getLock();
            lock.lock();
            try {
                awake();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * The dialing mode is decoded from the campaign flag word on each call, so it follows the
     * current campaign value.
     */
    public CampaignAttributes.DialingMode getDialingMode() {
        return CampaignAttributes.DialingMode.getDialingMode(campaign.getFlags());
    }

    /**
     * volatile because getCurrentAction, isOutOfNumbers and generateCampaignStateNotification read
     * it without the campaign lock.
     */
    private volatile boolean isOutOfNumbers = false;


    /**
     * Returns true only when the flag actually flips, and callers rely on that to act once per
     * transition. On a flip it syncs statistics without forcing, posts a workflow event with the
     * current idle time and announces a campaign state change. Setting the same value again does
     * nothing and returns false.
     */
    private boolean setOutOfNumbers(boolean isOutOfNumbers) {
        if(this.isOutOfNumbers != isOutOfNumbers) {
            this.isOutOfNumbers = isOutOfNumbers;
            csData.sync(false);
            ccs.getWorkflowManager().postEvent(new CmpOutOfNumbersEvent(campaignId, isOutOfNumbers, getIdleTime()));
            postCampaignStateChanged();
            return true;
        } else {
            return false;
        }
    }

    public boolean isOutOfNumbers() {
        return isOutOfNumbers;
    }

    /**
     * Null list ids are skipped and duplicates collapse in the set, so the result can be smaller
     * than the list-state array.
     */
    HashSet<Long> getCampaignListsIds() {
        HashSet<Long> campaignLists = new HashSet<Long>();
        for (PDListStateValue list : campaign.getPDListStates()) {
            Long campaignListId = list.getPDListId();
            if (campaignListId != null) campaignLists.add(campaignListId);
        }
        return campaignLists;
    }

    /**
     * Returns an empty set for a null or empty input rather than null, so listeners always get a
     * collection.
     */
    private HashSet<Long> getCampaignListsFromListStates(List<CampaignListState> dialLists) {
        HashSet<Long> campaignLists = new HashSet<Long>();
        if (dialLists != null && dialLists.size() > 0) {
            for (CampaignListState listState : dialLists) {
                campaignLists.add(listState.getListId());
            }
        }
        return campaignLists;
    }

    /**
     * Mutable collector used once per rebuild in setCampaignDialSetting. init must run before the
     * setters, because it resets the per-number windows and reads campaign and profile values that
     * the setters may then override. The version is fixed when the builder is created, not when it
     * is built.
     */
    private class CampaignDialSettingsBuilder {
        private List<CampaignListState> dialingListsList = new LinkedList<CampaignListState>();
        /**
         * Indexes 0, 1 and 2 stand for the first, second and third phone number of a record. The
         * same indexing applies to stopTime and enabledNumbers.
         */
        private final long[] startTime = new long[3];
        private final long[] stopTime = new long[3];
        private final HashSet<Long> skipDispositions = new HashSet<Long>();
        private final boolean[] enabledNumbers = new boolean[3];
        /**
         * Default in ms, always replaced in setCampaignDialSetting by the campaign's CRRT value.
         */
        private long minimumDurationTimeout = 60000;
        private CampaignDialMode dialMode = CampaignDialMode.LIST_PENETRATION;
        private DialProfileAttributes.DialingOrder dialingOrder = DialProfileAttributes.DialingOrder.PRIMARY_ALT1_ALT2;
        protected CrmCriteriaImpl crmCriteria = null;
        private DialingRulesCfg dialingRulesCfg;
        private DialingTimezoneCfg dialingTimezoneCfg;
        protected boolean useListRatios = false;
        /**
         * Default only; init overwrites it with the dial profile's maximum redial count.
         */
        private int maxDialAttempts = 5;

        private AsapQueryOrder asapQueryOrder;
        private long maxAsapTime;
        private boolean isTrainingMode;
        private byte asapMaxDialAttemps;
        private boolean checkDncList = true;
        private Long mappedToAniFieldId;
        private final long version;
        private boolean isCrmModificationTimeRequired;
        private CampaignStrategiesInf dialingStrategies;
        private Set<CRMFieldInfo> ampCrmFields;

        /**
         * Drawing the version from the manager's shared factory gives each builder, and so each
         * built settings object, a strictly larger number than the one before.
         */
        private CampaignDialSettingsBuilder(VersionFactory versionFactory) {
            this.version = versionFactory.getNextVersion();;
        }

        /**
         * Every window starts as the whole day, from 0 to 86,399,999 ms (24*3600*1000 - 1), with
         * all three numbers enabled. The skip set is rebuilt from campaign dispositions that have
         * flag bit 2, so stale ids from a previous init cannot remain.
         */
        void init() {
            for (int idx = 0; idx < 3; ++idx) {
                startTime[idx] = 0;
                stopTime[idx] = (24 * 3600 * 1000) - 1;
                enabledNumbers[idx] = true;
            }
            skipDispositions.clear();
            for (PDCampaignDispositionAttributeValue disposition : campaign.getPDCampaignDispositionAttributes()) {
                if (FlagsUtil.isSet(disposition.getFlags(), 2)) {
                    skipDispositions.add(disposition.getId());
                }
            }

            maxDialAttempts = dialProfile.getMaxRedials();
            useListRatios = FlagsUtil.isSet(campaign.getFlags(), 44);
            // DNC checking is turned off only when the configuration allows campaigns to ignore
            // the list and campaign flag bit 39 is also set. If either condition is missing,
            // checkDncList stays true.
            checkDncList = !ccs.getConfigManager().canCampaignIgnoreDNCList()
                    || !FlagsUtil.isSet(campaign.getFlags(), 39);
            // A CRM modification time is demanded only in preview mode, which is where
            // getRecordRestrictionForPreview receives one.
            isCrmModificationTimeRequired = getDialingMode() == CampaignAttributes.DialingMode.PREVIEW;

            // The configured fields are copied into a new set held by this builder.
            ampCrmFields = new HashSet<>(ccs.getConfigManager().getAmpCrmFields());
        }

        void setDialMode(CampaignDialMode dialMode) {
            this.dialMode = dialMode;
        }

        /**
         * Stores the given list as it is; the built settings expose this same list object.
         */
        void setCampaignLists(List<CampaignListState> list) {
            this.dialingListsList  = list;
        }

        /**
         * idx is not range-checked here, so a value outside 0..2 throws
         * ArrayIndexOutOfBoundsException.
         */
        void setEnabledNumbers(int idx, boolean enable) {
            enabledNumbers[idx] = enable;
        }

        void setStartTime(int idx, long startTime) {
            this.startTime[idx] = startTime;
        }

        void setStopTime(int idx, long stopTime) {
            this.stopTime[idx] = stopTime;
        }

        void setDialingOrder(DialProfileAttributes.DialingOrder dialingOrder) {
            this.dialingOrder = dialingOrder;
        }

        void setCRMCriteria(CrmCriteriaImpl crmCriteria) {
            this.crmCriteria = crmCriteria;
        }

        void setMinimumDurationTimeout(long minimumDurationTimeout) {
            this.minimumDurationTimeout = minimumDurationTimeout;
        }

        public void setTrainingMode(boolean isTrainingMode) {
            this.isTrainingMode = isTrainingMode;
        }

        public void setAsapQueryOrder(AsapQueryOrder asapQueryOrder) {
            this.asapQueryOrder = asapQueryOrder;
        }

        public void setMaxAsapTime(long maxAsapTime) {
            this.maxAsapTime = maxAsapTime;
        }

        public void setAsapMaxDialAttemps(byte asapMaxDialAttemps) {
            this.asapMaxDialAttemps = asapMaxDialAttemps;
        }

        public void setMappedToAniFieldId(Long id) {
            this.mappedToAniFieldId = id;
        }

        public void setDialingStrategies(CampaignStrategiesInf dialingStrategies) {
            this.dialingStrategies = dialingStrategies;
        }

        public void setDialingRulesCfg(DialingRulesCfg dialingRulesCfg) {
            this.dialingRulesCfg = dialingRulesCfg;
        }

        public void setDialingTimezoneCfg(DialingTimezoneCfg dialingTimezoneCfg) {
            this.dialingTimezoneCfg = dialingTimezoneCfg;
        }

        /**
         * Guava's checkNotNull throws NullPointerException unless both the dialing-rules and
         * time-zone configs were set. The outer manager is passed in as the provider that
         * getMappedToAniField uses to resolve the mapped CRM field.
         */
        public CampaignDialSettingsImpl build() {
            Preconditions.checkNotNull(
                    dialingRulesCfg);
            Preconditions.checkNotNull(dialingTimezoneCfg);
            return new CampaignDialSettingsImpl(this, BaseOutboundCampaignMgr.this);
        }
    }

    /**
     * Snapshot handed to the number list manager through getCampaignDialSettings. The arrays, sets
     * and list are the builder's own objects taken by reference, and the builder is dropped after
     * build in setCampaignDialSetting.
     */
    private static class CampaignDialSettingsImpl implements CampaignDialSettings {
        private final CrmFieldInfoProvider crmFieldInfoProvider;

        private final List<CampaignListState> dialingListsList;
        private final long[] startTime;
        private final long[] stopTime;
        private final HashSet<Long> skipDispositions;
        private final boolean[] enabledNumbers;
        private final long minimumDurationTimeout;
        private final CampaignDialMode dialMode;
        private final DialProfileAttributes.DialingOrder dialingOrder;
        protected final CrmCriteriaImpl crmCriteria;
        protected final boolean useListRatios;
        private final int maxDialAttempts;
        private final AsapQueryOrder asapQueryOrder;
        private final long maxAsapTime;
        private final boolean isTrainingMode;
        private final byte asapMaxDialAttemps;
        private final boolean checkDncList;
        private final Long mappedToAniFieldId;
        private final long version;
        private final boolean isCrmModificationTimeRequired;
        private final CampaignStrategiesInf dialingStrategies;
        private final DialingRulesCfg dialingRulesCfg;
        private final DialingTimezoneCfg dialingTimezoneCfg;
        private final Set<CRMFieldInfo> ampCrmFields;
        private CampaignDialSettingsImpl(
                CampaignDialSettingsBuilder builder,
                CrmFieldInfoProvider crmFieldInfoProvider) {
            this.crmFieldInfoProvider = crmFieldInfoProvider;
            this.dialingListsList = builder.dialingListsList;
            this.startTime = builder.startTime;
            this.stopTime = builder.stopTime;
            this.skipDispositions = builder.skipDispositions;
            this.enabledNumbers = builder.enabledNumbers;
            this.minimumDurationTimeout = builder.minimumDurationTimeout;
            this.dialMode = builder.dialMode;
            this.crmCriteria = builder.crmCriteria;
            // Only in extended-strategy mode are the strategies kept. There, the sort conditions
            // of the shared criteria object are cleared in place, so ordering comes from the
            // strategies. In every other mode the strategies are dropped even if the builder held
            // some.
            if (dialMode == CampaignDialMode.EXTENDED_STRATEGY) {
                if (crmCriteria != null) {
                    crmCriteria.setSortConditions(null);
                }
                dialingStrategies = builder.dialingStrategies;
            } else {
                dialingStrategies = null;
            }
            this.dialingOrder = builder.dialingOrder;
            this.dialingRulesCfg = builder.dialingRulesCfg;
            this.dialingTimezoneCfg = builder.dialingTimezoneCfg;
            this.useListRatios = builder.useListRatios;
            this.maxDialAttempts = builder.maxDialAttempts;
            this.asapQueryOrder = builder.asapQueryOrder;
            this.maxAsapTime = builder.maxAsapTime;
            this.isTrainingMode = builder.isTrainingMode;
            this.asapMaxDialAttemps = builder.asapMaxDialAttemps;
            this.checkDncList = builder.checkDncList;
            this.mappedToAniFieldId = builder.mappedToAniFieldId;
            this.version = builder.version;
            this.isCrmModificationTimeRequired = builder.isCrmModificationTimeRequired;
            this.ampCrmFields = builder.ampCrmFields;
        }

        @Override
        public CampaignDialMode getDialMode() {
            return dialMode;
        }

        @Override
        public boolean isTrainingMode() {
            return isTrainingMode;
        }

        @Override
        public long getMinimumDurationTimeout() {
            return minimumDurationTimeout;
        }

        @Override
        public int getMaxDialAttempts() {
            return maxDialAttempts;
        }

        @Override
        public List<CampaignListState> getCampaignLists() {
            return dialingListsList;
        }

        @Override
        public boolean useListsRatios() {
            return useListRatios;
        }

        @Override
        public CrmCriteria getCRMCriteria() {
            return crmCriteria;
        }

        /**
         * Unlike the start and stop getters, this one range-checks the index and returns false for
         * anything outside the array.
         */
        @Override
        public boolean isNumberEnabled(int idx) {
            return idx >= 0 && idx < enabledNumbers.length && enabledNumbers[idx];
        }

        /**
         * The configured dialing order maps the current number index to the next one to try.
         */
        @Override
        public int getNextNumberIndex(int idx) {
            return dialingOrder.getNextNumberIndex(idx);
        }

        /**
         * No range check: an index outside 0..2 throws, as it does in getStopDialTime.
         */
        @Override
        public long getStartDialTime(int idx) {
            return startTime[idx];
        }

        @Override
        public long getStopDialTime(int idx) {
            return stopTime[idx];
        }

        @Override
        public DialingRulesCfg getDialingRulesCfg() {
            return dialingRulesCfg;
        }

        @Override
        public DialingTimezoneCfg getDialingTimezoneCfg() {
            return dialingTimezoneCfg;
        }

        @Override
        public boolean checkDncList() {
            return checkDncList;
        }

        @Override
        public AsapQueryOrder getAsapQueryOrder() {
            return asapQueryOrder;
        }

        @Override
        public long getMaxAsapTime() {
            return maxAsapTime;
        }

        @Override
        public byte getAsapMaxDialAttemps() {
            return asapMaxDialAttemps;
        }

        /**
         * Resolves the field through the provider on every call, so a change in the CRM table
         * shows up without a rebuild. Returns null when no field is mapped to the ANI.
         */
        @Override
        public CRMFieldInfo getMappedToAniField() {
            if (mappedToAniFieldId != null) {
                return crmFieldInfoProvider.getCRMFieldInfoById(mappedToAniFieldId);
            }

            return null;
        }

        /**
         * changeStatsByDisposition uses this to count a disposition as skipped in preview.
         */
        boolean isSkipDisposition(Long id) {
            return skipDispositions.contains(id);
        }

        /**
         * Version from VersionFactory; a later rebuild of the same manager always reports a larger
         * number.
         */
        @Override
        public long getSettingsVersion() {
            return version;
        }

        @Override
        public boolean isCrmModificationTimeRequired() {
            return isCrmModificationTimeRequired;
        }

        @Override
        public CampaignStrategiesInf getDialingStrategies() {
            return dialingStrategies;
        }

        @Override
        public Set<CRMFieldInfo> getAmpCrmFields() {
            return ampCrmFields;
        }

        /**
         * Start and stop times are printed in human-readable form through Utils.getHumanTime for
         * each of the three numbers.
         */
        @Override
        public String toString() {
            return "{campaign mode=" + dialMode + ", training=" + isTrainingMode()
                + ", lists=" + dialingListsList
                + ", crmCriteria=" + crmCriteria
                + ", number1 enabled=" + isNumberEnabled(0) + " (" + Utils.getHumanTime(startTime[0]) + " .. " + Utils.getHumanTime(stopTime[0])
                + "), number2 enabled=" + isNumberEnabled(1) + " (" + Utils.getHumanTime(startTime[1]) + " .. " + Utils.getHumanTime(stopTime[1])
                + "), number3 enabled=" + isNumberEnabled(2) + " (" + Utils.getHumanTime(startTime[2]) + " .. " + Utils.getHumanTime(stopTime[2])
                + "), checkDncList=" + checkDncList
                + "}";
        }
    }

    /**
     * The synchronized counter gives every caller a distinct, increasing value. The first version
     * handed out is 1.
     */
    private static class VersionFactory {
        private long version = 0;

        public synchronized long getNextVersion() {
            version ++;
            return version;
        }
    }

    /**
     * One factory per manager, so settings versions are comparable only within a single campaign.
     */
    private final VersionFactory versionFactory = new VersionFactory();

    /**
     * Replaced as a whole on each successful rebuild; a failed rebuild leaves the previous
     * snapshot in place.
     */
    private CampaignDialSettingsImpl campaignSettings;

    /**
     * volatile because the dispatcher and pool threads read it. processOnWait and
     * syncStatsWithAlgorithm copy it into a local before the null check.
     */
    protected volatile Dialer dialer = null;

    /**
     * Requested sleep duration, reported by getSleepTime. It is set in sleep and cleared by
     * setRunningState and onStateSTARTED.
     */
    private long sleepTime = 0L;

    /**
     * Absolute wake-up time in epoch ms, returned to the dispatcher by waitUntil; 0 when not
     * sleeping.
     */
    private volatile long wakeUpTime = 0L;

    protected final NumberListManagerImpl numberListManager;
    private final DialingRestriction dialingRestriction;
    private final CampaignSwithoverController campaignSwithoverController;

    /**
     * Earliest time the next statistics push to the dialer algorithm may run. Setting it to 0
     * makes the next attempt run immediately.
     */
    private final AtomicLong nextSyncWithAlgorithmStatsTime = new AtomicLong();
    /**
     * 30 * 60 * 1000 = 1,800,000 ms between algorithm statistics syncs.
     */
    private static final long STATS_SYNC_INTERVAL_MS = 30 * 60 * 1000; //30 minutes

    private final P2MProxy p2MProxy;
    private final SwitchoverState switchoverState;
    private final CampaignProfileCriteriaChecker campaignProfileCriteriaChecker;
    protected final UpdateNotificationListenerFactory updateListenerFactory;
    protected final UpdateNotificationListener updateListener;
    /**
     * Statuses currently raised. They and effectiveAction are changed only while holding this
     * set's monitor.
     */
    private final Set<OutboundStatus> registeredStatuses = new HashSet<OutboundStatus>();
    private CurrentAction effectiveAction = CurrentAction.NONE;

    /**
     * Minimum gap of 10,000 ms between idle "no calls" events posted by processIdle.
     */
    private static final long NO_CALLS_EVENT_IN_IDLE_TIMEOUT = 10 * 1000L;
    /**
     * Guarded by idleSinceLock. It moves forward only after a successful post.
     */
    private long nextTimeToSendNoCallsEventInIdle = 0;
    private final AwakingTask awakingTask;
    private final SyncPerformanceStatTask syncPerformanceStatTask;
    private final DBInfoProvider dbInfoProvider;
    private final DBInfo dbInfo;
    private final PdListRecordValueReader pdListRecordValueReader;
    private final CampaignListStateMgr campaignListStateMgr;
    private final TimeZoneInfoProvider timeZoneInfoProvider;
    private final DialingRulesRegionProviderImpl dialingRulesRegionProvider;

    private class SyncPerformanceStatTask implements Runnable {
        @Override
        public void run() {
            syncStatsWithAlgorithm();
        }
    }

    abstract CallType getCallType();

    /**
     * Power mode reads this to get its calls-to-agent ratio in getNewPACampaignDataInstance.
     */
    @Override
    protected double getCallsToAgentRatio() {
        return campaign.getLine2Agent();
    }

    /**
     * The superclass stores the new profile first, then the criteria checker sees it. In advanced
     * mode the stored profile is adjusted: queue time is capped at 3,600,000 ms, a zero dial time
     * becomes 15,000 ms and a non-positive priority becomes 60. CRM criteria are then validated. A
     * validation failure throws before the settings are rebuilt, so the old snapshot stays active
     * although the profile was already passed to the superclass.
     */
    @Override
    protected void setDialProfile(DialProfileFullValue newDialProfile) throws CampaignException {
        super.setDialProfile(newDialProfile);
        campaignProfileCriteriaChecker.update(newDialProfile);
        if (isAdvancedMode()) {
            // set scanner settings to default values
            if (dialProfile.getMaxQueueTime() > 3600 * 1000) {
                dialProfile.setMaxQueueTime(3600 * 1000);
            }
            if (dialProfile.getMaxDialTime() == 0) {
                dialProfile.setMaxDialTime(15 * 1000);
            }
            if (dialProfile.getCallPriority() <= 0) {
                dialProfile.setCallPriority(60);
            }

            String errMsg = DialProfileValidationUtils.get().checkIsCRMCriteriaCorrect(newDialProfile, ccs);
            if (errMsg != null) throw new CampaignException(errMsg);
        }
        setCampaignDialSetting();
    }

    /**
     * Used with getMonitorLevel to choose the maximum abandonment rate given to the predictive
     * dialer.
     */
    @Override
    protected boolean monitorDropLevel() {
        return FlagsUtil.isSet(campaign.getFlags(), 17);
    }

    @Override
    protected double getMonitorLevel() {
        return campaign.getMonitorLevel();
    }

    /**
     * Rebuilds the whole settings snapshot from the current campaign and dial profile and then
     * notifies the number list manager. On a strategy unmarshalling failure it throws
     * CampaignException and leaves campaignSettings unchanged.
     */
    private void setCampaignDialSetting() throws CampaignException {
        CampaignDialSettingsBuilder campSettingsBuilder = new CampaignDialSettingsBuilder(versionFactory);
        campSettingsBuilder.init();
        List<PDListStateValue> listStates = campaign.getPDListStates();
        List<CampaignListState> dialList = new ArrayList<>();
        // For each priority from 1 up to the number of lists, the first list with that priority is
        // taken. Lists with priority 0, with a priority above the list count, or sharing a
        // priority with an earlier list are left out. For example, priorities [2, 1, 1] give the
        // first priority-1 list and then the priority-2 list; priority 3 finds nothing.
        for (int priority = 1; priority <= listStates.size(); priority++) {
            for (PDListStateValue listState : listStates) {
                if (listState.getPriority() == priority) {
                    dialList.add(new CampaignListStateImpl(listState));
                    break;
                }
            }
        }
        campSettingsBuilder.setCampaignLists(dialList);
        // The listener gets the ids of the selected lists only, not of every list attached to the
        // campaign.
        updateListener.onCampaignListOfListsIsUpdated(getCampaignListsFromListStates(dialList));

        // Windows, number switches, order, criteria and ASAP settings are copied only when a
        // profile exists; otherwise the init defaults stay.
        if (dialProfile != null) {
            campSettingsBuilder.setStartTime(0, dialProfile.getStartTime1());
            campSettingsBuilder.setStopTime(0, dialProfile.getStopTime1());
            campSettingsBuilder.setStartTime(1, dialProfile.getStartTime2());
            campSettingsBuilder.setStopTime(1, dialProfile.getStopTime2());
            campSettingsBuilder.setStartTime(2, dialProfile.getStartTime3());
            campSettingsBuilder.setStopTime(2, dialProfile.getStopTime3());
            // Profile flag bits 23, 24 and 25 switch on the first, second and third number
            // respectively. A clear bit disables that number.
            if (!FlagsUtil.isSet(dialProfile.getFlags(), 23))
                campSettingsBuilder.setEnabledNumbers(0, false);
            if (!FlagsUtil.isSet(dialProfile.getFlags(), 24))
                campSettingsBuilder.setEnabledNumbers(1, false);
            if (!FlagsUtil.isSet(dialProfile.getFlags(), 25))
                campSettingsBuilder.setEnabledNumbers(2, false);

            campSettingsBuilder.setDialingOrder(DialProfileAttributes.DialingOrder.getDialingOrder(dialProfile.getFlags()));
            campSettingsBuilder.setCRMCriteria(DialProfileUtils.get().unmarshallCrmCriteria(dialProfile, log.getLogger()));
            campSettingsBuilder.setAsapQueryOrder(DialProfileAttributes.AsapQueryOrderHelper.getFromFlags(dialProfile.getFlags()));
            campSettingsBuilder.setMaxAsapTime(dialProfile.getMaxAsapTime());
            campSettingsBuilder.setAsapMaxDialAttemps(dialProfile.getAsapMaxDialAttemps());
            campSettingsBuilder.setMappedToAniFieldId(dialProfile.getAnisForOutbound().getContactFieldForANI());
        }

        // A mode without a case here leaves the builder's default of list penetration with no
        // strategies.
        switch (CampaignListDialingMode.getListDialingMode(campaign.getFlags())) {
        case LIST_PENESTRATION:
            campSettingsBuilder.setDialMode(CampaignDialMode.LIST_PENETRATION);
            campSettingsBuilder.setDialingStrategies(null);
            break;
        case VERTICAL_DIALING:
            campSettingsBuilder.setDialMode(CampaignDialMode.VERTICAL_DIALING);
            campSettingsBuilder.setDialingStrategies(null);
            break;
        case EXTENDED_STRATEGY:
            campSettingsBuilder.setDialMode(CampaignDialMode.EXTENDED_STRATEGY);

            CampaignStrategies campaignStrategies;
            // Bad strategy data is logged together with the raw value and turned into a
            // CampaignException, which stops the rebuild.
            try {
                campaignStrategies = CampaignStrategyUtil.unmarshallCampaignStrategies(campaign.getStrategies());
            } catch (Exception e) {
                log.error("Failed to unmarshall extended strategies: ", campaign.getStrategies(), e);
                throw new CampaignException("Failed to unmarshall extended strategies", e);
            }
            campSettingsBuilder.setDialingStrategies(new CampaignStrategiesAdapter(campaignStrategies));
            break;
        }

        // The campaign's CRRT value becomes the minimum duration timeout in ms.
        campSettingsBuilder.setMinimumDurationTimeout(campaign.getCRRT());
        campSettingsBuilder.setTrainingMode(isActiveInTrainingMode());

        final TimeZoneAssignment tzAssignment;
        // Bit 64, checked across both campaign flag words, picks the domain-level time-zone
        // assignment instead of the campaign's own.
        if (CampaignFlagsUtil.isSet(campaign.getFlags(), campaign.getFlags2(), 64)) {
            tzAssignment = campaign.getDomainTimeZoneAssignment();
        } else {
            tzAssignment = campaign.getTimeZoneAssignment();
        }
        campSettingsBuilder.setDialingTimezoneCfg(new DialingTimezoneCfg(tzAssignment));

        // assign dialing rules settings
        if (CampaignFlagsUtil.isSet(campaign.getFlags(), campaign.getFlags2(), 33)) {
            final StateDialingRule stateDialingRule;
            if (CampaignFlagsUtil.isSet(campaign.getFlags(), campaign.getFlags2(), 65)) {
                stateDialingRule = campaign.getDomainStateDialingRule();
            } else  {
                stateDialingRule = campaign.getStateDialingRule();
            }

            campSettingsBuilder.setDialingRulesCfg(new DialingRulesCfg(stateDialingRule));
        } else {
            campSettingsBuilder.setDialingRulesCfg(DialingRulesCfg.DISABLED);
        }

        // The new snapshot is stored before the number list manager is told about it, so the
        // notification comes after the settings are in place.
        campaignSettings = campSettingsBuilder.build();
        numberListManager.onUpdateDialSettings();
    }

    /**
     * Resets the persisted position of every list. resetDialingListsPosition calls this when the
     * live dialing controller cannot restart the lists itself.
     */
    protected void resetListsPosition() {
        campaignListStateMgr.resetAllListStates();
    }

    /**
     * Creates the per-campaign collaborators: the number list manager with its own fair reentrant
     * lock and read-write database lock, plus the readers and providers built on a connection
     * provider. Any exception, checked or not, is wrapped in a CampaignException so a half-built
     * manager is never returned.
     */
    public BaseOutboundCampaignMgr(
            VccEnvironment vccEnvironment,
            UpdateNotificationListenerFactory updateListenerFactory,
            DBInfoProvider dbInfoProvider,
            CampaignsStateListener listener,
            Long campaignId,
            boolean isStarting) throws CampaignException {
        super(vccEnvironment.getCallCenterService(), listener, campaignId, isStarting);
        try {
            this.dbInfoProvider = dbInfoProvider;
            this.dbInfo = ccs.getDBInfo();
            campaignSwithoverController = new OutboundCampaignSwithoverController(this);
            p2MProxy = vccEnvironment.getP2MProxy();
            switchoverState = vccEnvironment.getSwitchoverState();
            dialingRestriction = vccEnvironment.getDialingRestriction();
            awakingTask = new AwakingTask();
            final ReentrantPriorityLock lock = new ReentrantPriorityLock(1040, new ReentrantLock(true), "NLM");
            final LongReadWritePriorityLock dbLock = new LongReadWritePriorityLock(1025, 1030, true);
            numberListManager = new NumberListManagerImpl(lock, dbLock, this, vccEnvironment.getCallCenterService().getCampaignController().getNlmController());
            this.updateListenerFactory = updateListenerFactory;
            this.updateListener = updateListenerFactory.create(this);
            campaignProfileCriteriaChecker = new CampaignProfileCriteriaChecker(this);
            syncPerformanceStatTask = new SyncPerformanceStatTask();
            // Each getConnection call asks the data source for a new customer connection through
            // getCustomerDBConnection, so it may return null when that fails.
            DbConnectionProvider connectionProvider = new DbConnectionProvider() {
                @Override
                public Connection getConnection() {
                    return getCustomerDBConnection();
                }
            };
            pdListRecordValueReader = new PdListRecordValueReader(connectionProvider);
            timeZoneInfoProvider = new TimeZoneInfoProviderImpl(connectionProvider, this);
            dialingRulesRegionProvider = new DialingRulesRegionProviderImpl(connectionProvider, this);
            campaignListStateMgr = new CampaignListStateMgrImpl(this, persistanceMgr, log);
        } catch(Exception ex) {
            throw new CampaignException("Oops error while creating new campaign instance", ex);
        }
    }

    @Override
    public ScheduledThreadPool getScheduledThreadPool() {
        return getCampaignController().getScheduledThreadPool();
    }

    /**
     * The compare-and-set lets only one of several concurrent callers run per interval. For
     * example, with the stored value at 0 and now = T, the first caller moves it to T + 1,800,000
     * and pushes the abandoned and connected counts. A second caller at the same moment fails the
     * CAS or sees a future value, and skips.
     */
    private void syncStatsWithAlgorithm() {
        final long now = currentTimeMillis();
        long currentValue = nextSyncWithAlgorithmStatsTime.get();
        if (currentValue < now && nextSyncWithAlgorithmStatsTime.compareAndSet(currentValue, now + STATS_SYNC_INTERVAL_MS)) {
            CampaignPerformanceStatsValue cs = statsManager.getCampaignPerformanceStats(campaignId);
            Dialer syncDialer = dialer;
            if (cs != null && syncDialer != null) {
                syncDialer.paData.updateCampaignStatistic(cs.getCallsAbandoned(), cs.getCallsConnected());
            }
        }
    }

    /**
     * Clearing the next-sync time makes the next attempt run regardless of the interval. A sync is
     * scheduled only while the campaign is active, and a pool rejection is only logged.
     */
    public void onStatsPropsChanged(CampaignPerformanceStatsProps props) {
        nextSyncWithAlgorithmStatsTime.set(0);
        if (getCampaignState().isActive()) {
            try {
                getCampaignController().getScheduledThreadPool().execute(syncPerformanceStatTask);
            } catch (RejectedExecutionException ree) {
                log.debug("onStatsPropsChanged[", props, "] is rejected");
            }
        }
    }

    /**
     * Skips statistics when there is no session, the dialed record has no lists, or the CDR has no
     * disposition id. When the ids differ, the warning is logged and the dialer's disposition is
     * used. The telecom regulation status is recorded on the caller's thread, and the rest is
     * copied into finals and done on the pool.
     */
    void changeStatsByDisposition(final DispositionInfo di, final CDRSession session, final OutgoingCampaignTask ct) {
        if (session == null) return;
        final Collection<Long> lists = ct.getDialedRecord().getLists();
        if (lists.isEmpty()) return;

        final CDRSession.SessionResultFlags sessionFlags = session.getSessionResultFlags();
        final Long cdrDispId = session.getDispositionId();
        final long dispId = di.getId();
        if (cdrDispId == null) {
            log.error("Skip stats changing, CDRSession has no disposition id", session);
            return;
        } else if (dispId != cdrDispId.longValue()) {
            log.warn("Disposition ids are different: cdr_dispo_Id=", cdrDispId, ", applied by dialer disp_id=", dispId);
        }

        if (ct.getPACallData() != null) {
            CDRSession.TelecomRegulationStatus status = sessionFlags.getRegulationStatus();
            switch (status) {
                case ABANDONED:
                    ct.getPACallData().registerTelecomRegulationStatus(PACallData.TelecomRegulationStatus.ABANDONED, System.currentTimeMillis()); break;
                case LIVE_CONNECT:
                    ct.getPACallData().registerTelecomRegulationStatus(PACallData.TelecomRegulationStatus.LIVE_CONNECT, System.currentTimeMillis()); break;
                default:
                    break;
            }
        }

        final long dialedCrmFk = ct.getDialedRecord().getDialedCrmFk();
        final long answerTime = session.getFirstAnswerTime();
        // A live connect in the session flags counts as answered for the per-list call-finished
        // callback.
        final boolean answered = sessionFlags.liveConnect;
        final String sessionId = session.getUUID();

        getCampaignController().getScheduledThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                // Any failure in the pooled work is caught and only logged with the session id, so
                // one bad call cannot affect the pool.
                try {
                    syncStatsWithAlgorithm();
                    for(Long listId : lists) {
                        getCampaignController().getCampaignListStateManager().onCallFinished(answerTime, dialedCrmFk, campaignId, listId, answered);
                    }

                    // The checks are independent, so one disposition can count in several
                    // categories, for example both FINAL and ABANDON.
                    if (campaignSettings.isSkipDisposition(dispId)) {
                        csData.onDisposition(lists, Statistic.DispositionType.SKIPPED_IN_PREVIEW);
                    }
                    if (di.getDispositionType().equals(DispositionAttributes.DispositionType.FINAL)) {
                        csData.onDisposition(lists, Statistic.DispositionType.FINAL);
                    }

                    if (sessionFlags.abandoned) {
                        csData.onDisposition(lists, Statistic.DispositionType.ABANDON);
                    }
                    if (sessionFlags.noPartyContact) {
                        csData.onDisposition(lists, Statistic.DispositionType.NO_PARTY_CONTACT);
                    }
                } catch (Throwable th) {
                    log.error("Can't update statistics for call " + sessionId);
                }
            }
        });
    }

    /**
     * Used when no task exists for the session. A null or zero CRM id yields an empty result. The
     * profile refresh is best effort: on failure the disposition is still applied with the current
     * profile.
     */
    public DispositionResult setDispositionOnRecord(final Long crmId, final String number, final DispositionSetting dispositionSetting) {
        log.debug("Set disposition for record [crmId = ", crmId, " number = ", number, "] disposition ", dispositionSetting);

        if (crmId != null && crmId != 0) {
            try {
                makeDialProfileUpToDate();
            } catch (CampaignException cex) {
                log.error("Error on dial profile loading: ", cex);
            }

            // With no live task, the dial-attempt count, active number index and dialing-mode
            // order are left unchanged.
            RecordStateController.ShouldChange shouldChange = RecordStateController.ShouldChange.withAllEnabledValues()
                    .countDialAttempt(false)
                    .activeNumberIndex(false)
                    .applyDialingModeOrder(false);

            DispositionInfo dispositionInfo = dispositionSetting.getDispositionInfo();
            // Only REDIAL dispositions that allow a timeout may put the record back into the
            // dialing queues.
            boolean tryToPutIntoQueues = (dispositionInfo.getDispositionType() == DispositionAttributes.DispositionType.REDIAL)
                    && dispositionInfo.canUseTimeout();

            return numberListManager.getCampaignStateController()
                    .setDisposition(dispositionSetting, crmId, number, shouldChange, tryToPutIntoQueues);
        } else {
            log.debug("Disposition has not been set because crmId is ", crmId);
            return new DispositionResult();
        }
    }

    /**
     * Applies the disposition to the task's dialed record and then frees the task. The task is
     * cancelled in finally even if applying fails. The awakening task is scheduled only on the
     * normal path, since an exception leaves the method before that line.
     */
    public DispositionResult setDispositionOnTask(CDRSession cdrSession, DispositionSetting dispositionSetting, OutgoingCampaignTask ct) {
        DispositionResult result;

        try {
            if (ct.hasCall()) {
                changeStatsByDisposition(dispositionSetting.getDispositionInfo(), cdrSession, ct);
            }

            final long crmFk = cdrSession.getCrmId();
            String number = cdrSession.getNumber();
            final DialedRecord dr = ct.getDialedRecord();
            // An empty or missing session number falls back to the number the task actually
            // dialed.
            if (number == null || number.length() == 0) {
                number = dr.getDialedNumber();
            }
            // If the session's record and number match the dialed ones, the disposition goes on
            // the dialed record as is. Another positive CRM id gets it redirected to that record
            // and number. Otherwise the dialed record is just freed. For example, a session CRM id
            // of 0 for a different record takes the free branch.
            if (dr.getDialedCrmFk().equals(crmFk) &&
                    dr.getDialedNumber() != null && dr.getDialedNumber().equals(number)) {
                result = dr.setDisposition(dispositionSetting);
            } else if (crmFk > 0) {
                result = dr.setDisposition(dispositionSetting, crmFk, number);
            } else {
                result = dr.free();
            }
        } finally {
            ct.cancel();
        }

        getCampaignController().getScheduledThreadPool().execute(awakingTask);

        return result;
    }

    /**
     * Routes by session: a known task goes to setDispositionOnTask, test calls are ignored with an
     * empty result, and anything else is applied directly to the CRM record.
     */
    @Override
    public DispositionResult setDisposition(final CDRSession cdrSession, final DispositionSetting dispositionSetting) {
        DispositionResult dispositionResult;

        OutgoingCampaignTask ct = getTask(cdrSession.getUUID());
        if (ct != null) {
            log.debug("set disposition on campaign task ", cdrSession);
            dispositionResult = setDispositionOnTask(cdrSession, dispositionSetting, ct);
        } else if (cdrSession.getType().isTest()) {
            log.debug("Ignore set disposition for test call ", cdrSession);
            dispositionResult = new DispositionResult();
        } else { // no task for this session
            final long crmFk = cdrSession.getCrmId();
            final String number = cdrSession.getNumber();
            dispositionResult = setDispositionOnRecord(crmFk, number, dispositionSetting);
        }
        return dispositionResult;
    }

    @Override
    public final void reset() throws IllegalCampaignStateException {
        ResetOutgoingCampaignTask.execute(this);
    }

    @Override
    public void resetCampaignDispositions(Collection<? extends Number> dispositions, long after, long before, Consumer<Boolean> processor) throws IllegalCampaignStateException {
        ResetDispositionOutgoingCampaignTask.execute(this, dispositions, after, before, processor::accept);
    }

    /**
     * Under the campaign lock, a running campaign first asks its dialing controller to restart the
     * lists. If there is no controller, the campaign is not running, or the controller declines,
     * the stored list states are reset instead. The listener is told in every case.
     */
    public void resetDialingListsPosition() {

        Lock lock = getLock();
        try {
            lock.lock();

            DialingController dc = numberListManager.getDialingController();
            boolean isReset = false;
            if (dc != null && getCampaignState().isRunning()) {
                isReset = dc.dialListsFromBeginning();
            }
            if (!isReset) {
                resetListsPosition();
            }
            log.info("Campaign dialing position has been reset.");
            campaignEventListener.onResetDialingPosition();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Drops this campaign's update listener from the factory so the factory holds no reference to
     * it after shutdown.
     */
    @Override
    void onBeforeShutdown() {
        updateListenerFactory.remove(campaignId);
    }

    /**
     * Acts only when setRunningState reports that the campaign was waiting, so repeated calls are
     * harmless. It re-enables the dialer data, reactivates the dispatcher and clears
     * WAITING_FOR_NUMBERS. Errors are logged, not thrown.
     */
    protected void awake() {
        try {
            if (setRunningState()) {
                log.debug(this, " awaking...");
                dialer.paData.setPassive(false);
                cmDispatcher.activate();
                unregistryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);
            }
        } catch (Exception e) {
            log.error(this + " Cannot awake normally ", e);
        }
    }

   /**
    * Checks whether calls are allowed now; otherwise puts the campaign to sleep.
    * @return true if dialing is allowed
    */
   boolean checkStateDialingRulesOfAnyState() {
      // Uses the cached calls-allowed time instead of forcing a reload.
      return checkStateDialingRulesOfAnyState(false);
   }

   /**
    * Checks whether calls are allowed now; otherwise puts the campaign to sleep.
    * @return true if dialing is allowed
    */
   boolean checkStateDialingRulesOfAnyState(boolean forceUpdate){
      final long currentTime = System.currentTimeMillis();

      // The configured time before which no calls are allowed; forceUpdate asks the configuration
      // to refresh it.
      final long callsAllowedTime = getCallCenterService().getConfigManager().getCallsAllowedTime(forceUpdate);
      final boolean canDial;
      if ( callsAllowedTime > currentTime) {
         // Sleep is capped at 15 minutes (900,000 ms), so a long restriction is re-checked
         // periodically. For example, calls allowed in 40 minutes give a 15-minute sleep and a new
         // check on waking.
         long sleepTimeout = Math.min(callsAllowedTime - currentTime, 15 * 60 * 1000);
         log.info("Switching the campaign to sleeping state due to time restrictions. Calls will be available at " + sleepTimeout);
         sleep(sleepTimeout);
         registryOutboundStatus(OutboundStatus.NOT_IN_CALLS_ALLOWED_INTERVAL);
         canDial = false;
      } else {
         unregistryOutboundStatus(OutboundStatus.NOT_IN_CALLS_ALLOWED_INTERVAL);
         canDial = true;
      }
      return canDial;
   }

   /**
    * Only a campaign whose state should run can sleep; otherwise an IllegalCampaignStateException
    * is raised and caught here. Sleeping sets the waiting flag and times, clears pending calls,
    * makes the dialer data passive and has the dispatcher reactivate at wakeUpTime.
    * WAITING_FOR_NUMBERS is raised for every sleep, including time-restriction sleeps. Failures
    * are only logged, so callers cannot tell whether the sleep took effect.
    */
   void sleep(long timeout) {
        try {
            final long now = System.currentTimeMillis();
            final String comment = "Going to sleep at " + now + " for " + timeout + " ms";
            final CampaignState currentState = getCampaignState();
            if (!currentState.shouldRun()) {
                throw new IllegalCampaignStateException(campaignId, currentState.getUIState());
            }
            isWaiting = true;
            this.sleepTime = timeout;
            this.wakeUpTime = now + timeout;
            dialer.paData.resetCallsToCreate();
            dialer.paData.setPassive(true);
            cmDispatcher.activateAfter(wakeUpTime);
            registryOutboundStatus(OutboundStatus.WAITING_FOR_NUMBERS);
            log.debug(this, comment);
        } catch (Exception e) {
            log.warn("Cannot go to sleep for ", timeout, this);
        }
    }

    /**
     * Zero created calls opens an idle period if none is open and reports its length. Any created
     * calls close it. For example, zero calls at t=1000 and again at t=4000 post idle times of 0
     * and 3000 ms. The event is built inside the monitor but posted after leaving it.
     */
    final void checkIdleSince(long callsCreated) {
        WorkflowManager wfMgr = getCallCenterService().getWorkflowManager();

        Event toPostEvent;
        synchronized (idleSinceLock) {
            if (callsCreated == 0) {
                long currentTime = System.currentTimeMillis();
                if (idleSince == RESET_IDLE_TIME) {
                    idleSince = currentTime;
                }

                long idleTime = currentTime - idleSince;
                toPostEvent =  new NoCallsCreatedEvent(campaignId, idleTime, false);
            } else {
                idleSince = RESET_IDLE_TIME;
                toPostEvent =  new CallsCreatedEvent(campaignId);
            }
        }
        wfMgr.postEvent(toPostEvent); // should be outside of monitor
    }

    /**
     * While resources exist but nothing is dialed, the idle period opens if needed and a "no
     * calls" event goes out at most every 10 s. The throttle moves forward only when postEvent
     * reports success, so a failed post is retried on the next call. Without resources the idle
     * period is closed.
     */
    final void processIdle(boolean hasResourcesForDialing) {
            synchronized (idleSinceLock) {
                if (hasResourcesForDialing) {
                    WorkflowManager wfMgr = getCallCenterService().getWorkflowManager();
                    long currentTime = System.currentTimeMillis();
                    if (idleSince == RESET_IDLE_TIME) {
                        idleSince = currentTime;
                    }

                    if (nextTimeToSendNoCallsEventInIdle < currentTime) {
                        long idleTime = currentTime - idleSince;
                        NoCallsCreatedEvent event = new NoCallsCreatedEvent(campaignId, idleTime, true);
                        boolean isSent = wfMgr.postEvent(event, false);
                        if (isSent) {
                            nextTimeToSendNoCallsEventInIdle = currentTime + NO_CALLS_EVENT_IN_IDLE_TIMEOUT;
                        }
                    }
                } else {
                    idleSince = RESET_IDLE_TIME;
                }
            }
        }

    /**
     * Raw sleeping flag. The public isWaiting also requires that the campaign state should run.
     */
    private boolean isWaiting;

    /**
     * Returns true only on the waiting-to-running transition, clearing both sleep times; awake
     * uses this to avoid acting twice.
     */
    final boolean setRunningState() {
        if (isWaiting()) {
            isWaiting = false;
            sleepTime = 0L;
            wakeUpTime = 0L;
            return true;
        }
        return false;
    }

    public final boolean isWaiting() {
        return getCampaignState().shouldRun() && isWaiting;
    }

    /**
     * Returns -1 when not waiting. Otherwise it returns the duration that was requested, not the
     * time left.
     */
    public long getSleepTime() {
        final Lock lock = getLock();
        lock.lock();
        try {
            if (!isWaiting()) {
                return -1L;
            }
            return sleepTime;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Registers the dialer data and statistics, then clears sleep and idle state from any earlier
     * run. The superclass callback runs before the statuses are reset to just IDLE.
     */
    @Override
    protected void onStateSTARTED() {
        paController.register(dialer.paData);
        dialer.paData.setPassive(false);
        csController.register(csData);

        // reset sleeping state
        sleepTime = 0L;
        wakeUpTime = 0L;
        isWaiting = false;
        synchronized (idleSinceLock) {
            idleSince = RESET_IDLE_TIME;
        }
        campaignProfileCriteriaChecker.onStartingCampaign();
        super.onStateSTARTED();
        clearOutboundStatuses();
        registryOutboundStatus(OutboundStatus.IDLE);
    }

    /**
     * Forces a statistics sync and stops dispatching before the statuses are cleared and the
     * superclass stops the campaign.
     */
    @Override
    protected void onStateSTOPPING() {
        log.debug(this, "entering BaseOutboundCampaignMgr::onStateSTOPPING");
        csData.sync(true);
        cmDispatcher.stop(this);
        unregistryOutboundStatus(OutboundStatus.IDLE);
        clearOutboundStatuses();
        campaignProfileCriteriaChecker.onStoppingCampaign();
        super.onStateSTOPPING();
    }

    /**
     * Tears the campaign down in order: resource registration, out-of-numbers flag, dispatcher,
     * dialer data, statistics, then the number list manager. super.onStateENDED runs in finally
     * even if a step throws.
     */
    @Override
    protected void onStateENDED() {
        try {
            ResourceControllerSingleton.instance().unregister(numberListManager);
            setOutOfNumbers(false);
            cmDispatcher.stop(this);
            if (dialer != null) {
                paController.unregister(dialer.paData);
            }
            csController.createStatistic(this).sync(true);
            csController.unregister(csData);
            if (dialer != null) {
                dialer.paData.resetCallsToCreate();
            }
            csData.sync(true);
            numberListManager.deactivate();
            // Records still active after deactivation are logged and the manager is fully reset,
            // so the next start begins empty.
            if(!numberListManager.getActiveRecords().isEmpty()) {
                log.warn("Something goes wrong, cleaning up NLM ", numberListManager);
                numberListManager.reset();
            }

            // In training mode the settings are rebuilt so their training flag is recomputed. A
            // rebuild failure is logged and does not stop the shutdown.
            if (isTrainingMode()) {
                try {
                    setCampaignDialSetting();
                } catch (Throwable th) {
                    log.error("Can't change dial setting for training mode");
                }
            }

            isWaiting = false;
            synchronized (idleSinceLock) {
                idleSince = RESET_IDLE_TIME;
            }
        } finally {
            super.onStateENDED();
        }
    }

    /**
     * Wires in the dispatcher and dialer controller on every call, but keeps the statistics
     * controller and data created first. It then applies the current campaign settings and
     * subscribes to statistic-synced events.
     */
    public void setEnvironment(CampaignsDispatcher cmDispatcher, PAController paController,
                               CampaignStatisticController csController) throws CampaignException {
        this.cmDispatcher = cmDispatcher;
        this.paController = paController;
        if (csData == null) {
            this.csController = csController;
            csData = csController.createStatistic(this);
        }

        updateCampaignSettings(campaign);

        numberListManager.getEventNotifier().subscribe(EventType.STATISTIC_SYNCED, this);
    }

    public boolean canBeRemoved() {
        return updateListener.canBeRemoved();
    }

    public void onRemove() {
        if (paController != null) {
            paController.onRemoveCampaign(campaignId);
            paController = null;
        }
        updateListenerFactory.remove(campaignId);
    }

    /**
     * Called on start and stop. Unlike changeOutboundStatus it does not recompute effectiveAction.
     */
    private void clearOutboundStatuses() {
        synchronized (registeredStatuses) {
            registeredStatuses.clear();
        }
    }

    void registryOutboundStatus(final OutboundStatus status) {
        changeOutboundStatus(status, true);
    }

    void unregistryOutboundStatus(final OutboundStatus status) {
        changeOutboundStatus(status, false);
    }

    /**
     * The status set and effective action are changed together under the set's monitor, while
     * logging happens outside it. Statistics sync only when the effective action changes. For
     * example, adding WAITING_FOR_AGENTS while NOT_IN_CALLS_ALLOWED_INTERVAL is present changes
     * the set but not the action, which outranks it, so no sync occurs.
     */
    private void changeOutboundStatus(final OutboundStatus status, final boolean addStatus) {
        final boolean outboundStatusChanged;
        final boolean effectiveActionChanged;
        synchronized (registeredStatuses) {
            if (addStatus) {
                outboundStatusChanged = registeredStatuses.add(status);
            } else {
                outboundStatusChanged = registeredStatuses.remove(status);
            }
            final CurrentAction prevEffectiveAction = effectiveAction;
            effectiveAction = getCurrentAction();
            effectiveActionChanged = effectiveAction != prevEffectiveAction;
        }

        if (effectiveActionChanged || outboundStatusChanged) {
            if (outboundStatusChanged) {
                log.debug("outboundStatus", (addStatus ? " added=" : " removed="), status);
            }

            log.debug("effectiveAction=", effectiveAction);
        }

        if (effectiveActionChanged) {
            csData.sync(false);
        }
    }

    /**
     * Resolves the statuses by fixed precedence: stopped, then undistributed calls, then out of
     * numbers, then calls-allowed interval, then four resource statuses that all map to
     * WAITING_FOR_RESOURCES, then numbers, then agents. A campaign that should not run always
     * reports NONE.
     */
    public CurrentAction getCurrentAction() {
        synchronized (registeredStatuses) {
            if (!getCampaignState().shouldRun()) {
                return CurrentAction.NONE;
            }
            if (dialer.paData.getUndistributedMaterialCallsCount() > 0) {
                return CurrentAction.DIALING;
            }
            if (isOutOfNumbers) {
                return CurrentAction.OUT_OF_NUMBERS;
            }
            if (registeredStatuses.contains(OutboundStatus.NOT_IN_CALLS_ALLOWED_INTERVAL)) {
                return CurrentAction.NOT_IN_CALLS_ALLOWED_INTERVAL;
            }
            if (registeredStatuses.contains(OutboundStatus.DIALING_RESTRICTED)) {
                return CurrentAction.WAITING_FOR_RESOURCES;
            }
            if (registeredStatuses.contains(OutboundStatus.DIALING_BLOCKED)) {
                return CurrentAction.WAITING_FOR_RESOURCES;
            }
            if (registeredStatuses.contains(OutboundStatus.INSUFFICIENT_CALL_RESOURCES)) {
                return CurrentAction.WAITING_FOR_RESOURCES;
            }
            if (registeredStatuses.contains(OutboundStatus.NO_AVAILABLE_LINES)) {
                return CurrentAction.WAITING_FOR_RESOURCES;
            }
            if (registeredStatuses.contains(OutboundStatus.WAITING_FOR_NUMBERS)) {
                return CurrentAction.WAITING_FOR_NUMBERS;
            }
            if (registeredStatuses.contains(OutboundStatus.WAITING_FOR_AGENTS)) {
                return CurrentAction.WAITING_FOR_AGENTS;
            }
            return CurrentAction.NONE;
        }
    }

    /**
     * Percentage of records that are neither new nor in progress, with integer division
     * truncating. For example, total 200, new 30 and in progress 20 give 100 * 150 / 200 = 75. A
     * zero total gives 0, and a missing or undefined statistic gives null.
     */
    public Integer getListCompletion(long listId) {
        final RuntimeStatistic rs = numberListManager.getRuntimeStatisticProvider().getListRuntimeStatistic(listId);
        if (rs != null && rs.getReliability() != RuntimeStatistic.RuntimeStatisticReliability.UNDEFINED) {
            final long total = rs.getTotal().getValue();
            final long avail = rs.getNew().getValue() + rs.getInProgress().getValue();
            return (int) (total > 0 ? 100 * (total - avail) / total : 0);
        }
        return null;
    }

    public NumberListManager getNumberListManager() {
        return numberListManager;
    }

    /**
     * Unless forced, a refresh is skipped while a forced update is already running. The pooled
     * refresh reloads the profile as far as it can, forces the runtime statistics update and then
     * syncs campaign statistics.
     */
    public void refreshStatistic(boolean force) {
        if (!force && numberListManager.getRuntimeStatisticProvider().isForceUpdateInProgress()) {
            log.debug("Skip refresh stat, it is already in progress");
        } else {
            getCampaignController().getScheduledThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        makeDialProfileUpToDate();
                    } catch (CampaignException cex) {
                        log.error("Error on dial profile loading: ", cex);
                    }

                    log.info("Refresh campaign statistic forcedly");
                    numberListManager.getRuntimeStatisticProvider().forceUpdate(false);
                    csData.sync(true);
                }
            });
        }
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    @Override
    public CampaignDialSettings getCampaignDialSettings() {
        return campaignSettings;
    }

    /**
     * Returns null on failure after logging it, so callers must check for null, as
     * getCustomerDBExtConnection does.
     */
    @Override
    public Connection getCustomerDBConnection() {
        Connection conn = null;

        try {
            if (log.isTraceEnabled()) {
                log.trace("Use DBInfo " + dbInfo);
            }
            conn = CampaignDataSource.getInstance().getConnection(dbInfo);
        } catch (Exception e) {
            log.error("Error when trying to obtain customer connection to " + dbInfo + ": " + e);
        }

        return conn;
    }

    /**
     * Uses the DBInfo from the provider, not the service's own customer DBInfo, and returns null
     * on failure.
     */
    @Override
    public Connection getStatsDBConnection() {
        Connection conn = null;
        DBInfo dbInfo = dbInfoProvider.getDBInfo();
        try {

            if (log.isTraceEnabled()) {
                log.trace("Use DB " + dbInfo);
            }
            conn = getStatsDBConnection(dbInfo);
        } catch (Exception e) {
            log.error("Error when trying to obtain stats connection to " + dbInfo + ": " + e);
        }

        return conn;
    }

    private Connection getStatsDBConnection(DBInfo dbInfo) {
        Connection conn = null;

        try {

            if (log.isTraceEnabled()) {
                log.trace("Use DB " + dbInfo);
            }
            conn = DBCon.getStatCustomerConnection(dbInfo);

        } catch (Exception e) {
            log.error("Error when trying to obtain stats connection to " + dbInfo + ": " + e);
        }

        return conn;
    }

    /**
     * The customer connection is tagged CUSTOMER_MASTER; null when no connection could be
     * obtained.
     */
    @Override
    public com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ExtConnection getCustomerDBExtConnection() {
        Connection con = getCustomerDBConnection();
        if (con != null) {
            return new com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ExtConnection(con, new com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ConnectionParams(
                    com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ConnectionParams.DataSourceType.CUSTOMER_MASTER, dbInfo));
        }

        return null;
    }

    /**
     * The stats connection is tagged CUSTOMER_SLAVE with the provider's DBInfo; null when no
     * connection could be obtained.
     */
    @Override
    public com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ExtConnection getStatsDBExtConnection() {
        DBInfo dbInfo = dbInfoProvider.getDBInfo();
        Connection con = getStatsDBConnection(dbInfo);
        if (con != null) {
            return new com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ExtConnection(con,
                    new com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ConnectionParams(
                            com.syratec.cc.campaign.nlm.db.DbConnectionProvider.ConnectionParams.DataSourceType.CUSTOMER_SLAVE, dbInfo));
        }

        return null;
    }

    @Override
    public long getProviderId() {
        return ccs.getProviderId();
    }

    @Override
    public long getPartitionId() {
        return ccs.getPartitionId();
    }

    @Override
    public DNCManager getDNCManager() {
        return ccs.getConfigManager().getDNCManager();
    }

    @Override
    public PdListRecordValueReader getPdListRecordValueReader() {
        return pdListRecordValueReader;
    }

    @Override
    public CampaignListStateMgr getCampaignListStateMgr() {
        return campaignListStateMgr;
    }

    @Override
    public TimeZoneInfoProvider getTimeZoneInfoProvider() {
        return timeZoneInfoProvider;
    }

    @Override
    public DialingRulesRegionProvider getDialingRulesRegionProvider() {
        return dialingRulesRegionProvider;
    }

    @Override
    public TimeZone getDomainTz() {
        return ccs.getConfigManager().getDefaultTimeZone();
    }

    @Override
    public DispositionInfo getDispositionInfo(Long dispositionId) {
        return ccs.getConfigManager().getDispositionManager().getDispositionInfo(getCampaignId(), dispositionId);
    }

    @Override
    public DispositionManager getDispositionManager() {
        return this;
    }

    @Override
    public CRMFieldInfo getCRMFieldInfo(String fieldName) {
        return ccs.getCRMManager().getCRMTable().getFieldInfo(fieldName);
    }

    @Override
    public CRMFieldInfo getCRMFieldInfoById(long fieldId) {
        return ccs.getCRMManager().getCRMTable().getFieldInfoById(fieldId);
    }

    @Override
    public List<CRMFieldInfo> getNumberCRMFieldInfos() {
        return ccs.getCRMManager().getCRMTable().getNumberFields();
    }

    /**
     * A missing record is rethrown to the caller. Any other error is logged and turned into a null
     * return.
     */
    @Override
    public CRMRecordValue getCrmRecord(long crmId) throws CRMRecordDoesNotExistException {
        try {
            return ccs.getCRMManager().readCrmRecord(crmId);
        } catch (CRMRecordDoesNotExistException e) {
            log.debug("Crm record ", crmId ," does not exist");
            throw e;
        } catch (Exception e) {
            log.error("Can't get crm record ", crmId, e);
        }

        return null;
    }

    /**
     * Failures give an empty immutable list, never null.
     */
    @Override
    public Collection<CRMRecordValue> getCrmRecords(List<Long> ids) {
        try {
            return ccs.getCRMManager().getCRMTable().getRecords(ids);
        } catch (Exception e) {
            log.error("Can't get crm records ", ids, e);
        }

        return Collections.emptyList();
    }

    /**
     * Without a matching rule the rule id is -1. An unrestricted time is returned unchanged, and a
     * restricted one is moved to the rule's next available time. For example, calcTime 1000 with a
     * restriction lifting at 5000 returns 5000.
     */
    @Override
    public NextDialTimeResult getNextDialTime(String tzId, String ruleFieldValue, long calcTime) {
        DialingRuleRestrictionResult result = ccs.getConfigManager().getDialingRulesManager().getRestrictionResult(
                ccs.getTimeZoneProvider(),
                tzId,
                ruleFieldValue,
                false,
                calcTime);

        long ruleId = (result.getDialingRuleInfo() == null ? -1L : result.getDialingRuleInfo().getId());
        long nextDialTime = (!result.doesRestrict()) ? calcTime : result.getAvailableTime();
        return new NextDialTimeResult(ruleId, nextDialTime);
    }

    @Override
    public ResourceController getResourceController() {
        return ResourceControllerSingleton.instance();
    }

    @Override
    public boolean isE164NumberFormat() {
        return ccs.getConfigManager().isInternationalNumberFormat();
    }

    @Override
    public boolean isUnicodeAllowed() {
        return ccs.getConfigManager().isUnicodeAllowed();
    }

    @Override
    public TimeZone getTimeZone(String tzId) {
        return ccs.getTimeZoneProvider().getTimeZone(tzId);
    }

    @Override
    public ZoneId getZoneId(String tzId) {
        return ccs.getTimeZoneProvider().getZoneId(tzId);
    }

    @Override
    public int getRawOffset(String tzId) {
        return ccs.getTimeZoneProvider().getRawOffset(tzId);
    }

    /**
     * Requires a dispatcher and clears the out-of-numbers flag before applying the campaign value
     * and checking profile criteria. All subscriptions are removed before the four event types are
     * added again, so repeated starts do not double-deliver events. A runtime failure undoes the
     * resource registration before it is rethrown.
     */
    @Override
    protected void onBeforeStart(PDCampaignValue campaignValue, boolean isDomainDeploying) throws CampaignException {
        if (cmDispatcher == null) {
            throw new CampaignException("No campaign dispatcher for running campaign.");
        }

        setOutOfNumbers(false);
        onCampaignUpdated(campaignValue);

        campaignProfileCriteriaChecker.checkCriteriaAndThrowException();

        try {
            log.info("NLM before reset: ", numberListManager);
            ResourceControllerSingleton.instance().register(numberListManager);
            numberListManager.reset();
            // subscribe for events
            numberListManager.getEventNotifier().unsubscribe(this);
            numberListManager.getEventNotifier().subscribe(EventType.ON_STATE_CHANGED, this);
            numberListManager.getEventNotifier().subscribe(EventType.ON_OUT_OF_NUMBERS_STATUS_CHANGED, this);
            numberListManager.getEventNotifier().subscribe(EventType.STATISTIC_SYNCED, this);
            numberListManager.getEventNotifier().subscribe(EventType.GO_AHEAD_SLEEPING, this);
            numberListManager.activate();
        } catch (RuntimeException r) {
            ResourceControllerSingleton.instance().unregister(numberListManager);
            throw r;
        }
    }

    /**
     * Builds dialer data seeded with the connected and abandoned counts, or zeros when there are
     * no stats. The dialer type follows the dialing mode, predictive being the default, and only
     * power mode uses the campaign's calls-to-agent ratio. The new data is built from the old one
     * and swapped in with reRegister.
     */
    PACampaignData getNewPACampaignDataInstance() {
        final CampaignPerformanceStatsValue stats = statsManager.getCampaignPerformanceStats(campaignId);
        int goodCallsCount = 0;
        int abandonedCallsCount = 0;
        if (stats != null) {
            goodCallsCount = stats.getCallsConnected();
            abandonedCallsCount = stats.getCallsAbandoned();
        }

        DialerType dialerType = DialerType.PREDICTIVE;
        final CampaignAttributes.DialingMode dialingMode = getDialingMode();
        double callsToAgentRatio = 1.0;
        if (dialingMode == CampaignAttributes.DialingMode.POWER) {
            dialerType = DialerType.POWER;
            callsToAgentRatio = getCallsToAgentRatio();
        } else if (dialingMode == CampaignAttributes.DialingMode.PREVIEW) {
            dialerType = DialerType.PREVIEW;
        } else if (dialingMode == CampaignAttributes.DialingMode.PROGRESSIVE) {
            dialerType = DialerType.PROGRESSIVE;
        }

        // keep the allowed abandonment rate between 0.01 and 99
        double maxAbandonedLevel = monitorDropLevel() ? getMonitorLevel() : 99.0;
        // Clamps the rate to the range 0.01 to 99. For example, a monitor level of 0 becomes 0.01,
        // 150 becomes 99, and a disabled drop monitor gives 99.
        maxAbandonedLevel = Math.min(99.0, Math.max(0.01, maxAbandonedLevel));

        final PACampaignData oldPaData = dialer != null ? dialer.paData : null;
        final PACampaignData newPaData = paController.getPACampaignDataBuilder(dialerType)
                .id(campaignId)
                .skills(skills)
                .callsPriority(dialProfile.getCallPriority())
                .defaultC2A(callsToAgentRatio)
                .goodCallsCount(goodCallsCount)
                .maxAbandonmentRate(maxAbandonedLevel)
                .abandonedCallsCount(abandonedCallsCount)
                .alternateTrafficCalculationAlgorithm(ccs.getConfigManager().isPredictiveAlgorithmV2())
                .unpredictableTasks(areTasksInterraptable())
                .build(oldPaData);
        paController.reRegister(oldPaData, newPaData);
        return newPaData;
    }

    /**
     * Disposing the task's call data can change the current action, for example when no
     * undistributed calls remain. Statistics are synced only then, and the superclass callback
     * always runs.
     */
    @Override
    protected void onTaskEnded(String callSessionId) {
        try {
            final OutgoingCampaignTask task = getTask(callSessionId);
            if (task != null) {
                final CurrentAction actionBefore = getCurrentAction();
                if (task.getPACallData() != null) {
                    task.getPACallData().onDispose(System.currentTimeMillis());
                }
                if (getCurrentAction() != actionBefore) {
                    csData.sync(false);
                }
            }
        } finally {
            super.onTaskEnded(callSessionId);
        }
    }

    /**
     * Rejects a start with no lists. Outside domain deployment it also rejects lists whose cached
     * sizes add up to nothing, skipping negative sizes, and it requires at least one list with
     * non-zero priority.
     */
    @Override
    public void canStart(PDCampaignValue campaign, boolean isDomainDeploying) throws CampaignException {
        super.canStart(campaign, isDomainDeploying);
        PDListStateValue[] lists = campaign.getPDListStates();

        if (lists == null || lists.length == 0) {
            if (log.isDebugEnabled()) {
                log.debug("No dialing lists");
            }
            throw new DialingListIsEmptyException();
        }

        if (!isDomainDeploying) { // do not check in case of domain deployment
            int totalListSize = 0;

            for (PDListStateValue list : lists) {
                long size = ccs.getObjectsManager().getCache().getLists().findById(list.getPDListId()).getSize();
                if (size > 0) {
                    totalListSize += size;
                }
            }

            if (totalListSize <= 0) {
                if (log.isDebugEnabled()) {
                    log.debug("All dialing lists is empty");
                }
                throw new DialingListIsEmptyException();
            }
        }

        checkDoesListsPriorityMoreThanZero(campaign);
    }

    /**
     * Also throws when there are no lists at all, because the loop never clears the flag.
     */
    public static void checkDoesListsPriorityMoreThanZero(PDCampaignValue value)
            throws AllDialingListsHaveZeroPriorityException {
        boolean isZeroListsOnly = true;
        for (PDListStateValue lsv : value.getPDListStates()) {
            if (lsv.getDialingPriority() != 0) {
                isZeroListsOnly = false;
                break;
            }
        }
        if (isZeroListsOnly) {
            throw new AllDialingListsHaveZeroPriorityException();
        }
    }

    /**
     * Priorities must lie between 0 and 10, and counts has one slot per value. Priority 0 allows
     * up to 5000 lists, and every other priority up to 10, or 50 with the extended setting. For
     * example, an eleventh list at priority 3 without the extended setting throws
     * LimitOfListsWithTheSamePriorityExceededException.
     */
    public static void checkListsPriorities(PDCampaignValue value, boolean extendedNumberOfLists)
            throws CampaignException {
        int[] counts = new int[10 + 1];
        PDListStateValue[] pdListStateValue = value.getPDListStates();
        int MAX_NUMBER_OF_LISTS_WITH_NON_ZERO_PRIORITY = extendedNumberOfLists ? 50 : 10;
        for (PDListStateValue lsv : pdListStateValue) {
            int priority = lsv.getDialingPriority();
            if (priority > 10 || priority < 0) {
                throw new IllegalListDialingPriorityException(lsv.getPDListId(), priority, 0, 10);
            }
            counts[priority]++;
            if (priority == 0) {
                if (counts[priority] > 5000)
                    throw new LimitOfListsWithTheSamePriorityExceededException(priority, 5000);
            } else {
                if (counts[priority] > MAX_NUMBER_OF_LISTS_WITH_NON_ZERO_PRIORITY)
                    throw new LimitOfListsWithTheSamePriorityExceededException(priority,
                            MAX_NUMBER_OF_LISTS_WITH_NON_ZERO_PRIORITY);
            }
        }
    }

    /**
     * Elapsed time of the open idle period, or 0 when none is open.
     */
    public long getIdleTime() {
        synchronized (idleSinceLock) {
            return idleSince != RESET_IDLE_TIME ? (System.currentTimeMillis() - idleSince) : 0;
        }
    }

    @Override
    public void checkProfileCriteriaAndStop() {
        final Lock lock = getLock();
        lock.lock();
        try {
            campaignProfileCriteriaChecker.checkCriteriaAndStop();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Preview restrictions are only available while running. Without a task the dialing controller
     * is asked directly. A non-preview task passes index -1 because it has no last dispositioned
     * number.
     */
    public final CRMRecordDialingRestriction getRecordRestrictionForPreview(String callSessionId,
                                                                            long crmId, long crmModificationTime) throws CampaignNotRunningException {
        final Lock lock = getLock();
        try {
            lock.lock();
            if (!getCampaignState().isRunning()) throw new CampaignNotRunningException();

            OutgoingCampaignTask ct = getTask(callSessionId);
            DialedRecord dr;
            final CRMRecordDialingRestriction result;
            if (ct == null) {
                log.error("getRecordRestrictionForPreview: a task was not found for callSessionId=" + callSessionId);
                dr = null;
                result = numberListManager.getDialingController().getRecordRestrictionForPreview(crmId, crmModificationTime);
            } else {
                dr = ct.getDialedRecord();
                int lastUpdatedNumberIdx;
                if (ct instanceof OutboundPreviewTask) {
                    lastUpdatedNumberIdx = ((OutboundPreviewTask) ct).getLastDispositionedNumberIdx();
                } else {
                    log.error("getRecordRestrictionForPreview: preview task was not found for callSessionId=" + callSessionId);
                    lastUpdatedNumberIdx = -1;
                }
                result = dr.getRecordRestrictionForPreview(crmId, lastUpdatedNumberIdx, crmModificationTime);
            }
            if (log.isDebugEnabled()) {
                log.debug("Return restrictions for record {crmId=", crmId, "}, dialedRecord {", dr, "}, restriction:", result);
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Statistic-synced events only trigger a forced sync on the pool, without the lock. The other
     * events are handled under the campaign lock and ignored unless the campaign is running. The
     * out-of-numbers notice to the controller is sent after the lock is released.
     */
    @Override
    public void onEvent(com.syratec.cc.campaign.nlm.events.Event event) {
        if (event.getType() == EventType.STATISTIC_SYNCED) {
            getCampaignController().getScheduledThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    log.info(this, "Send campaign statistic to StatsManager");
                    csData.sync(true);
                }
            });
        } else {
            boolean showCampaignOutOfNumbers = false;
            final Lock lock = getLock();
            lock.lock();
            try {
                if (!getCampaignState().isRunning()) {
                    return;
                }
                if (event.getType() == EventType.ON_OUT_OF_NUMBERS_STATUS_CHANGED) {
                    OutOfNumbersEvent oon = (OutOfNumbersEvent) event;
                    log.info("Received ", oon);
                    if (oon.isOutOfNumbers()) {
                        // Acts once per transition: a forced statistics sync, a listener callback,
                        // and the user notice unless campaign flag bit 36 is set. The one-year
                        // sleep then holds the campaign until numbers return and awake runs.
                        if (setOutOfNumbers(true)) {
                            log.info(this, " Out of numbers");
                            csController.createStatistic(this).sync(true);
                            campaignEventListener.onOutOfNumbers();
                            if (!FlagsUtil.isSet(campaign.getFlags(), 36)) {
                                showCampaignOutOfNumbers = true;
                            }
                            sleep(ONE_YEAR_TIMEOUT); // prevent campaign from running
                        }
                    } else {
                        if (setOutOfNumbers(false)) {
                            awake();
                        }
                    }
                } else if (event.getType() == EventType.ON_STATE_CHANGED) {
                    log.info("Number List Manager reports about changing its state ", numberListManager);
                    if (getCampaignState().shouldRun()) {
                        // A suspended list manager puts the campaign to sleep until its suspension
                        // ends, or wakes it if that time has passed. An active manager wakes it,
                        // and an error or passive state stops the campaign, with a distinct reason
                        // for bulky configuration.
                        if (numberListManager.getState() == NumberListManager.State.SUSPENDED) {
                            long currentTime = System.currentTimeMillis();
                            if (currentTime < numberListManager.suspendTill()) {
                                log.debug("Switching the campaign to sleeping state");
                                sleep(numberListManager.suspendTill() - currentTime);
                            } else {
                                awake();
                            }
                        } else if (numberListManager.getState() == NumberListManager.State.ACTIVE) {
                            awake();
                        } else if (numberListManager.getState() == NumberListManager.State.INTERNAL_ERROR
                                || numberListManager.getState() == NumberListManager.State.PASSIVE) {
                            log.error(this, "Something goes wrong, going to be stopped ", numberListManager);
                            StateChanges stateChangedEvent = (StateChanges) event;

                            if (stateChangedEvent.getCause() ==
                                    NumberListManager.StateCause.ERROR_BULKY_CONFIG) {
                                stopAndLogReason(CampaignStopReason.BULKY_CONFIGURATION);
                            } else {
                                stopAndLogReason();
                            }
                        }
                    }
                } else if (event.getType() == EventType.GO_AHEAD_SLEEPING) {
                    log.info("Number List Manager reports about it is staying suspended");
                    // Only acts when the campaign should run, is not already waiting and the
                    // manager is still suspended. Out of numbers takes precedence over the
                    // suspension deadline.
                    if (getCampaignState().shouldRun()
                            && !isWaiting()
                            && numberListManager.getState() == NumberListManager.State.SUSPENDED) {
                        long currentTime = System.currentTimeMillis();
                        if (isOutOfNumbers()) {
                            log.debug("The campaign is still out of numbers. Switching the campaign to sleeping state");
                            sleep(ONE_YEAR_TIMEOUT);
                        } else if (currentTime < numberListManager.suspendTill()) {
                            log.debug("Switching the campaign to sleeping state");
                            sleep(numberListManager.suspendTill() - currentTime);
                        }
                    }
                }
                // Runs after every locked branch, including unmatched event types. A calls-allowed
                // restriction can put a just-woken campaign back to sleep for up to 15 minutes.
                checkStateDialingRulesOfAnyState();
            } finally {
                lock.unlock();
            }
            if (showCampaignOutOfNumbers) {
                ccs.getCampaignController().onCampaignOutOfNumbers("Campaign " + getCampaignName() + " is out of numbers", getCampaignId());
            }
        }
    }

    DialingRestriction getDialingRestriction() {
        return dialingRestriction;
    }

    @Override
    public CampaignSwithoverController getCampaignSwitchoverController() {
        return campaignSwithoverController;
    }

    @Override
    public P2MProxy getP2MProxy() {
        return p2MProxy;
    }

    @Override
    public SwitchoverState getSwitchoverState() {
        return switchoverState;
    }

    /**
     * Dispatcher callback while the campaign waits. Idle tracking happens only when the number
     * list manager is suspended and a dialer exists.
     */
    @Override
    public void processOnWait() {
        if (numberListManager.isSuspended()) {
            Dialer actualDialer = dialer; //for safe access
            if (actualDialer != null) {
                final boolean hasAvailableAgents = actualDialer.paData.hasAvailableAgents();
                processIdle(hasAvailableAgents);
            }
        }
    }

    /**
     * The dispatcher waits until this time; 0 means it is not sleeping.
     */
    @Override
    public long waitUntil() {
        return wakeUpTime;
    }

    /**
     * The dialer's current dialing rate orders this campaign among the others in the dispatcher.
     */
    @Override
    public double getDispatchPriority() {
        return dialer.paData.getDialingRate(System.currentTimeMillis());
    }

    @Override
    protected void dumpFullState(final StringBuilder buf) {
        super.dumpFullState(buf);

        buf.append(",\n Current action=");
        buf.append(effectiveAction);
        buf.append("");
    }

    /**
     * A missing campaign controller counts as shutdown in progress.
     */
    @Override
    public boolean isShutdownInProgress() {
        CCCampaignController campaignController = getCampaignController();
        return campaignController == null || campaignController.isShutdownInProgress();
    }

    /**
     * Default for subclasses; it reaches the dialer data builder as the unpredictable-tasks
     * setting.
     */
    protected boolean areTasksInterraptable() {
        return false;
    }

    @Override
    public CampaignStateNotification generateCampaignStateNotification () {
        return new CampaignStateNotification(campaignId, getCampaignState(), isOutOfNumbers, System.currentTimeMillis());
    }

    /**
     * Under the campaign lock, the domain configuration is applied to a copy of the current
     * settings. Only a copy that differs is applied, and errors are logged while the current
     * settings stay.
     */
    @Override
    public void onDomainConfigChanged(DomainConfig domainConfig) {
        Lock lock = getLock();
        lock.lock();
        try {
            super.onDomainConfigChanged(domainConfig);

            CampaignSettings currentCampaignSettings = this.campaign;
            CampaignSettings updatedCampaignSettings = CampaignSettings.builder().from(currentCampaignSettings)
                .apply(domainConfig)
                .build();
            if (!currentCampaignSettings.equals(updatedCampaignSettings)) {
                try {
                    updateCampaignSettings(updatedCampaignSettings);
                } catch (CampaignException ce) {
                    log.error("Error while applying new settings: ", updatedCampaignSettings, ce);
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
