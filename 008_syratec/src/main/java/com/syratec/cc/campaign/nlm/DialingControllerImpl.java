/*
 * Hands out campaign records for dialing from three queues (ASAP, redial, and a normal queue
 * composed of per-priority queues). Each handed-out record is tracked through a DialedRecordImpl
 * handle until it is reverted, skipped, freed or dispositioned, and is then put back into the
 * queue matching its new state. Most entry points take nlm.lock, and membership in nlm.activeSet
 * or nlm.remoteActiveSet keeps a record out of every queue while it is being dialed. List, CRM and
 * global-change notifications adjust queue contents or rebuild the queues, and the queues call
 * back through QueueStateOwner to drive suspension, empty status and buffer sizing. init must run
 * before the rest, since it stores the dial settings and field-name lookup and builds the first
 * queues. While the switchover state is PROXYING, handle operations go through the switchover
 * controller's P2M proxy instead of changing local state.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.AsapQueryOrder;
import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.interfaces.DialingRulesCfg;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.db.RecordState;
import com.syratec.cc.campaign.nlm.events.GoAheadSleeping;
import com.syratec.cc.campaign.nlm.interfaces.DialedRecordInfo;
import com.syratec.cc.campaign.nlm.interfaces.DialingController;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.campaign.nlm.interfaces.NumberListManager;
import com.syratec.cc.campaign.nlm.interfaces.NumberListManager.SwitchoverState;
import com.syratec.cc.campaign.nlm.interfaces.NumberSkipReason;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType;
import com.syratec.cc.campaign.nlm.queues.BufferController;
import com.syratec.cc.campaign.nlm.queues.BufferStatus;
import com.syratec.cc.campaign.nlm.queues.CampaignListOrientedQueue;
import com.syratec.cc.campaign.nlm.queues.MultiListASAPQueue;
import com.syratec.cc.campaign.nlm.queues.MultiListPriorityQueue;
import com.syratec.cc.campaign.nlm.queues.MultiListQueue;
import com.syratec.cc.campaign.nlm.queues.MultiListRatioQueue;
import com.syratec.cc.campaign.nlm.queues.MultiListRedialQueue;
import com.syratec.cc.campaign.nlm.queues.NlmRecordsByStateChangeTimeComparator;
import com.syratec.cc.campaign.nlm.queues.NlmRecordsByTimeComparator;
import com.syratec.cc.campaign.nlm.queues.NlmRecordsByUploadComparator;
import com.syratec.cc.campaign.nlm.queues.NormalQueue;
import com.syratec.cc.campaign.nlm.queues.PriorityCompositeQueue;
import com.syratec.cc.campaign.nlm.queues.PriorityQueue;
import com.syratec.cc.campaign.nlm.queues.Queue;
import com.syratec.cc.campaign.nlm.queues.QueueState;
import com.syratec.cc.campaign.nlm.queues.QueueStateOwner;
import com.syratec.cc.campaign.nlm.queues.RecordsBuffer;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmFieldIdToName;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbFieldAlias;
import com.syratec.cc.interfaces.RestrictionCause;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.util.LoggerDecorator;
import com.syratec.util.StrUtils;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.mysql.cj.jdbc.exceptions.PacketTooBigException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Implements QueueStateOwner so that every queue it builds (each receives this as qso) reports
 * state changes, empty status and DB reads back here. The logger is taken over from nlm in the
 * constructor.
 */
public class DialingControllerImpl extends LoggerDecorator implements DialingController, QueueStateOwner {

    /**
     * The three top-level queues are created together by createQueues and set back to null by
     * dropAllQueues. They are also the entries of queues, so these fields just give typed access
     * to them.
     */
    private MultiListRedialQueue redialQueue = null;
    private MultiListASAPQueue asapQueue = null;
    private NormalQueue normalQueue = null;
    /**
     * Schedules background re-checks of the queues when getAndCheckCacheStatus finds nothing
     * available, at most once per 5000 ms of campaign time.
     */
    private final QueueChecker queueChecker;
    /**
     * Filled by createQueues in the order ASAP, redial, normal. getRecordForDial walks it in that
     * order, so a record waiting in ASAP is handed out before any redial or normal one.
     */
    private final List<Queue<NlmRecord>> queues;
    /**
     * Last empty flag reported by each queue state through onQueuesEmptyStatusChanged. The
     * aggregate is true only when every stored flag is true, and also when nothing has been
     * reported yet.
     */
    private final Map<QueueState, Boolean> qsEmptyStatuses;
    /**
     * Status of every records buffer built by createQueues (redial, ASAP and each ratio or
     * priority queue); doCheckBufferSizes iterates it to spread the total buffer budget among
     * them.
     */
    protected final List<BufferStatus> buffersStatuses;
    /**
     * Total buffer capacity granted by the resource controller on the last check; reset to 0 when
     * the queues are dropped.
     */
    protected int maxBuffersSize = 0;
    /**
     * Time of the last buffer size check, used by checkBufferSizes to skip checks that come within
     * 1000 ms of it.
     */
    private long lastBuffersCheckTime = 0;

    private final NumberListManagerImpl nlm;

    /**
     * Settings read by the handles in putToHot and calcCurrentActiveNumberForPreview; replaced by
     * init and by updateDialSettings.
     */
    private CampaignDialSettings dialSettings = null;
    /**
     * Resolves a CRM field id to its name through the campaign environment; created in init and
     * passed to every CRM data update.
     */
    private CrmFieldIdToName fieldNameGetter;

    /**
     * A single event instance is reused each time the campaign is sent back to sleep.
     */
    final private GoAheadSleeping goAheadSleepingEvent = new GoAheadSleeping();

	/**
	 * Aggregated empty state of all queues; refresh recomputes it with checkAllQueuesAreEmpty, and
	 * the listener given to the constructor is attached to it.
	 */
	private final ObservableProperty<Boolean> allQueuesEmpty;

	/**
	 * Holds the NlmRecord a handle works on; the setter lets LazyInitDialedRecord start with null
	 * and fill the record in on first access.
	 */
	abstract static class BaseDialedRecord implements DialedRecord {
        private NlmRecord record;

        BaseDialedRecord(NlmRecord record) {
            this.record = record;
        }

        protected NlmRecord getDialedRecord() {
            return this.record;
        }

        protected void setDialedRecord(NlmRecord record) {
            this.record = record;
        }
    }

    /**
     * Handle for one record handed out for dialing. revert, skipActiveNumber, both setDisposition
     * overloads and free each end the handle: they call check and then done, so a second ending
     * call on the same handle fails check. updateRecordState calls check but not done, so it can
     * be used while the handle is still open.
     */
    public class DialedRecordImpl extends BaseDialedRecord {

        protected boolean isDone = false;
        protected final DialedRecord.Source source;
        protected final long recordId;
        /**
         * Id of the list the record was active in when handed out; 0 means no list and is logged
         * as a warning by the constructor.
         */
        protected final long activeListId;
        /**
         * Set by acceptForDialing from the committed virtual list info, or by LazyInitDialedRecord
         * from the uploaded info; null until then.
         */
        protected final AtomicReference<DialedRecordInfo> dialedRecordInfo = new AtomicReference<>();

        /**
         * Copies the CRM id and active list id from the record at construction, so later changes
         * on the record do not alter what getDialedCrmFk and getActiveListId return.
         */
        DialedRecordImpl(NlmRecord record, DialedRecord.Source source) {
            this(record, record.getCrmFk(), source, record.getActiveListId());
        }

        DialedRecordImpl(NlmRecord record, long recordId, DialedRecord.Source source, long activeListId) {
            super(record);
            this.source = source;
            this.recordId = recordId;
            this.activeListId = activeListId;
            if (activeListId == 0L) {
                warn("Record is not registered in any list");
            }
        }

        /**
         * Fails the assertion once done has ended the handle.
         */
        private void check() {
            Assert.assertFalse(this.isDone);
        }

        /**
         * When proxying, the active set belongs to the other side, so only the done flag is set.
         */
        protected void done() {
            // Removal from nlm.activeSet is what lets addToAppropriateQueue accept the record
            // again, so every ending method calls done before it requeues the record.
            if (nlm.getSwitchoverState() != SwitchoverState.PROXYING) {
                nlm.activeSet.remove(this.recordId);
            }
            this.isDone = true;
        }

        protected boolean putToHot() {
            // True only for VERTICAL_DIALING with a minimum duration timeout of 0. The result is
            // passed on as outOfNormalOrder, which keeps the record in its current cycle when it
            // re-enters the normal queue from a cyclic virtual list.
            return dialSettings.getDialMode() == CampaignDialMode.VERTICAL_DIALING && dialSettings.getMinimumDurationTimeout() == 0;
        }

        public NlmRecord getDialerRecordForTestsOnly() {
            return this.getDialedRecord();
        }

        @Override
        public Long getDialedCrmFk() {
            return this.recordId;
        }

        @Override
        public String getDialedNumber() {
            try {
                nlm.lock.lock();
                check();
                return this.getDialedRecord().getNumberStateData(this.getDialedRecord().getActiveNumberIndex()).getNumber();
            } finally {
                nlm.lock.unlock();
            }
        }

        @Override
        public CRMRecordDialingRestriction getRecordRestrictionForPreview(long crmFk, int lastDialedNumberIdx, long clientCrmModificationTime) {
            nlm.lock.lock();
            try {
                check();
                if (nlm.getSwitchoverState().equals(SwitchoverState.PROXYING)) {
                    return nlm.switchoverController.getP2MProxy().getRecordRestrictionForPreview(nlm.campaignEnvironment.getCampaignId(), crmFk, lastDialedNumberIdx, clientCrmModificationTime);
                } else {
                    if (this.recordId == crmFk) {
                        CRMRecordValue checkedCrmRecord = nlm.recordStateController.checkCrmVersionAndUpdateCrmData(this.getDialedRecord(), clientCrmModificationTime);
                        long time = nlm.campaignEnvironment.currentTimeMillis();
                        List<NumberDialingRestriction> restrictions = nlm.recordStateController.getDialingRestrictionsForPreview(time, this.getDialedRecord());
                        int activeIndex = calcCurrentActiveNumberForPreview(lastDialedNumberIdx, restrictions);
                        // Each pass moves the head to the tail, so activeIndex passes put that
                        // index first. For [r0, r1, r2] and activeIndex 2, the list becomes [r1,
                        // r2, r0] and then [r2, r0, r1]. A negative activeIndex leaves the order
                        // unchanged.
                        while (activeIndex-- > 0) {
                            restrictions.add(restrictions.remove(0));
                        }
                        return new CRMRecordDialingRestriction(restrictions, checkedCrmRecord);
                    } else {
                        // This path sorts unrestricted numbers first instead of rotating by an
                        // active index.
                        return DialingControllerImpl.this.getRecordRestrictionForPreview(crmFk, clientCrmModificationTime);
                    }
                }
            } finally {
                nlm.lock.unlock();
            }
        }

        /**
         * Starts from the number after the last one the client dialed, or from the record's active
         * number when the client passes -1. selectApplicableNumberIndx then picks an index using
         * CheckNoRestriction.
         */
        private int calcCurrentActiveNumberForPreview(int lastDialedNumberIdx, List<NumberDialingRestriction> restrictions) {
            int startIndx = lastDialedNumberIdx != -1 ? dialSettings.getNextNumberIndex(lastDialedNumberIdx) : this.getDialedRecord().getActiveNumberIndex();
            return nlm.recordStateController.selectApplicableNumberIndx(startIndx, new CheckNoRestriction(restrictions));
        }

        /**
         * Selector that accepts an index when the restriction at that index has cause
         * NO_RESTRICTIONS; indexes must lie within the restrictions list.
         */
        private final class CheckNoRestriction implements Function<Integer, Boolean> {

            private final List<NumberDialingRestriction> restrictions;

            private CheckNoRestriction(List<NumberDialingRestriction> restrictions) {
                this.restrictions = restrictions;
            }

            @Override
            public Boolean apply(Integer index) {
                return restrictions.get(index).getCause().equals(RestrictionCause.NO_RESTRICTIONS);
            }
        }

        @Override
        public void revert() {
            try {
                nlm.lock.lock();
                check();
                done();
                nlm.recordStateController.revertRecord(this.getDialedRecord());
                addToAppropriateQueue(this.getDialedRecord(), this.putToHot());
            } finally {
                nlm.lock.unlock();
            }
        }

        @Override
        public void skipActiveNumber(long skipTimeout, NumberSkipReason skipReason) {
            try {
                nlm.lock.lock();
                check();
                done();
                long skipTime = nlm.campaignEnvironment.currentTimeMillis();
                nlm.recordStateController.skipActiveNumber(skipTime, skipTimeout, this.getDialedRecord(), skipReason);
                addToAppropriateQueue(this.getDialedRecord(), this.putToHot());
            } finally {
                nlm.lock.unlock();
            }
        }

        @Override
        public DispositionResult updateRecordState(DispositionSetting dispositionSetting, String number, RecordStateController.ShouldChange shouldChange) {
            int numberIdx = this.getDialedRecord().getNumberIdxByPhoneNumber(number);
            return this.updateRecordState(dispositionSetting, numberIdx, shouldChange);
        }

        @Override
        public DispositionResult updateRecordState(DispositionSetting dispositionSetting, int numberIdx, RecordStateController.ShouldChange shouldChange) {
            try {
                nlm.lock.lock();
                check();
                if (nlm.getSwitchoverState().equals(SwitchoverState.PROXYING)) {
                    return nlm.switchoverController.getP2MProxy().dialedRecordUpdateRecordState(new DispositionedRecord(nlm.campaignEnvironment.getCampaignId(), dispositionSetting, this.recordId, numberIdx, shouldChange, false));
                } else {
                    return nlm.campaignStateController.updateRecordState(dispositionSetting, this.getDialedRecord(), numberIdx, shouldChange);
                }
            } finally {
                nlm.lock.unlock();
            }
        }

        @Override
        public DispositionResult setDisposition(DispositionSetting dispositionSetting) {
            try {
                nlm.lock.lock();
                check();
                done();
                RecordStateController.ShouldChange shouldChange = RecordStateController.ShouldChange.withAllEnabledValues();
                if (nlm.getSwitchoverState().equals(SwitchoverState.PROXYING)) {
                    return nlm.switchoverController.getP2MProxy().dialedRecordSetDisposition(new DispositionedRecord(nlm.campaignEnvironment.getCampaignId(), dispositionSetting, this.recordId, this.getDialedRecord().getActiveNumberIndex(), shouldChange, false));
                } else {
                    DispositionResult result = nlm.campaignStateController.setDisposition(dispositionSetting, this.getDialedRecord(), this.getDialedRecord().getActiveNumberIndex(), shouldChange, false);
                    this.putToAppropriateQueue(this.putToHot());
                    return result;
                }
            } finally {
                nlm.lock.unlock();
            }
        }

        /**
         * Refreshes CRM and list data first, so the next dial time is computed from current data.
         * A next dial time of -1 means the record has no further dial, and it is removed from
         * every queue instead.
         */
        private void putToAppropriateQueue(boolean putToHotQueue) {
            nlm.recordStateController.checkAndUpdateCrmAndListData(this.getDialedRecord());
            long ndt = nlm.recordStateController.getNextDialTime(nlm.campaignEnvironment.currentTimeMillis(), this.getDialedRecord());
            if (ndt != -1) {
                addToAppropriateQueue(this.getDialedRecord(), putToHotQueue);
            } else {
                debug("Try to remove record ", this.getDialedRecord(), " from queues because its ndt=", ndt);
                removeFromQueues(this.getDialedRecord());
            }
        }

        @Override
        public DispositionResult free() {
            try {
                nlm.lock.lock();
                check();
                done();
                RecordStateController.ShouldChange shouldChange = RecordStateController.ShouldChange.withAllDisabledValues().applyDialingModeOrder(true);
                if (nlm.getSwitchoverState().equals(SwitchoverState.PROXYING)) {
                    return nlm.switchoverController.getP2MProxy().dialedRecordFree(new DispositionedRecord(nlm.campaignEnvironment.getCampaignId(), null, this.recordId, 0, shouldChange, false));
                } else {
                    DispositionResult result = nlm.campaignStateController.setDisposition(null, this.getDialedRecord(), this.getDialedRecord().getActiveNumberIndex(), shouldChange, false);
                    this.putToAppropriateQueue(this.putToHot());
                    return result;
                }
            } finally {
                nlm.lock.unlock();
            }
        }

        @Override
        public DispositionResult setDisposition(DispositionSetting dispositionSetting, long attachedCrmFk, String number) {
            try {
                nlm.lock.lock();
                check();
                // A disposition for a different CRM record than the one dialed. The dialed record
                // is held in the cache (incRefs) while the attached record is dispositioned,
                // then released in the finally below.
                boolean needToGetAttchedCrm = attachedCrmFk != this.recordId;
                this.done();
                if (nlm.getSwitchoverState().equals(SwitchoverState.PROXYING)) {
                    return nlm.switchoverController.getP2MProxy().dialedRecordSetDisposition(new DispositionedRecord(nlm.campaignEnvironment.getCampaignId(), dispositionSetting, this.recordId, this.getDialedRecord().getActiveNumberIndex(), null, false), attachedCrmFk, number);
                } else {
                    if (needToGetAttchedCrm) {
                        this.getDialedRecord().incRefs();
                    }
                    DispositionResult result = null;
                    // Computed before the branch; the attached-record branch overrides it with
                    // false further down.
                    boolean outOfNormalOrder = this.putToHot();
                    if (needToGetAttchedCrm) {
                        try {
                            result = nlm.campaignStateController.setDisposition(dispositionSetting, attachedCrmFk, number);
                        } finally {
                            this.getDialedRecord().decRefs();
                        }
                        nlm.campaignStateController.setDisposition(null, this.getDialedRecord(), this.getDialedRecord().getActiveNumberIndex(), RecordStateController.ShouldChange.withAllEnabledValues().applyDispositionSetting(false), false);
                        // CRM data is re-read only when a queue would accept the record and it has
                        // a next dial time. A CRMRecordDoesNotExistException marks the record
                        // deleted and takes it out of the queues instead.
                        if (canBeOfferedForQueues(this.getDialedRecord())) {
                            try {
                                CRMRecordValue crmRecord = nlm.campaignEnvironment.getCrmRecord(this.recordId);
                                if (crmRecord != null) {
                                    RuntimeStatisticType rsBefore = nlm.recordStateController.getRuntimeStatisticType(this.getDialedRecord());
                                    nlm.recordStateController.updateCrmDataAndRelatedStuff(this.getDialedRecord(), crmRecord, fieldNameGetter);
                                    RuntimeStatisticType rsAfter = nlm.recordStateController.getRuntimeStatisticType(this.getDialedRecord());
                                    // Statistics are told only when the runtime statistic type
                                    // actually changed, passing every list the record belongs to.
                                    if (rsBefore != rsAfter) {
                                        nlm.runtimeStatisticCalculator.onChanged(this.recordId, rsBefore, rsAfter, this.getDialedRecord().recordLists.iterator());
                                    }
                                } else {
                                    warn(new Object[]{"CRM record can not be found for ", this.recordId});
                                }
                            } catch (CRMRecordDoesNotExistException e) {
                                onRemoveCrmRecord(this.getDialedRecord());
                            }
                        }
                        outOfNormalOrder = false;
                    } else {
                        result = nlm.campaignStateController.setDisposition(dispositionSetting, this.getDialedRecord(), this.getDialedRecord().getNumberIdxByPhoneNumber(number), RecordStateController.ShouldChange.withAllEnabledValues(), false);
                    }
                    this.putToAppropriateQueue(outOfNormalOrder);
                    return result;
                }
            } finally {
                nlm.lock.unlock();
            }
        }

        @Override
        public Collection<Long> getLists() {
            Collection<Long> list = this.getDialedRecord().recordLists;
            if (list.isEmpty()) {
                return Collections.<Long>emptyList();
            } else {
                nlm.lock.lock();
                try {
                    if (list.isEmpty()) {
                        return Collections.<Long>emptyList();
                    } else {
                        return new ArrayList<>(list);
                    }
                } finally {
                    nlm.lock.unlock();
                }
            }
        }

        @Override
        public long getActiveListId() {
            return this.activeListId;
        }

        @Override
        public DialedRecord.Source getSource() {
            return this.source;
        }

        @Override
        public void acceptForDialing() {
            nlm.lock.lock();
            try {
                NlmRecord.VirtualListInfo committedListInfo = getDialedRecord().commitVirtualListInfo();
                if (committedListInfo != null) {
                    dialedRecordInfo.set(DialedRecordInfoFactory.create(recordId, committedListInfo));
                } else {
                    error(new Object[]{"Unexpected case: committedListInfo is empty for ", getDialedRecord().dump()});
                    dialedRecordInfo.set(DialedRecordInfoFactory.create(getDialedRecord()));
                }
            } finally {
                nlm.lock.unlock();
            }
        }

        @Override
        public String getMappedAni() {
            String mappedAni = null;
            CRMFieldInfo mappedAniField = nlm.campaignEnvironment.getCampaignDialSettings().getMappedToAniField();
            if (mappedAniField != null) {
                CRMRecord record = this.getDialedRecord().getCrmRecord();
                String dbValue = record.getField(mappedAniField.getName());
                if (dbValue != null && CRMFieldRestrictionValue.getValueByType(mappedAniField.getRestrictions(), CRMFieldRestrictionType.SET) != null) {
                    try {
                        Formatter formatter = FormatterFactory.create(mappedAniField.getDataType(), mappedAniField.getRestrictions());
                        mappedAni = formatter.formatToUI(formatter.convertFromDB(dbValue));
                    } catch (ValidateException e) {
                        error(new Object[]{"Db value '", dbValue, "' can not be formated to UI. ", e});
                    }
                } else {
                    mappedAni = dbValue;
                }

                if (!StrUtils.isBlank(mappedAni)) {
                    return mappedAni;
                }
            }
            return null;
        }

        @Override
        public DialedRecordInfo getDialedRecordInfo() {
            return this.dialedRecordInfo.get();
        }

        @Override
        public Map<String, String> getAmpCrmFieldValues() {
            Set<CRMFieldInfo> ampCrmFields = nlm.campaignEnvironment.getCampaignDialSettings().getAmpCrmFields();
            if (!ampCrmFields.isEmpty()) {
                Map<String, String> ampCrmFieldValues = new HashMap<>();
                CRMRecord record = this.getDialedRecord().getCrmRecord();
                for (CRMFieldInfo ampField : ampCrmFields) {
                    String ampFieldName = ampField.getName();
                    String dbValue = record.getField(ampField.getName());
                    if (!StrUtils.isBlank(dbValue)) {
                        ampCrmFieldValues.put(ampFieldName, dbValue);
                    }
                }
                return ampCrmFieldValues;
            } else {
                return new HashMap<>();
            }
        }
    }

    /**
     * Handle for a record taken over from the remote active set by getRemoteDialedRecord; ending
     * it removes the id from nlm.remoteActiveSet rather than nlm.activeSet.
     */
    class RemoteDialedRecordImpl extends DialedRecordImpl {

        RemoteDialedRecordImpl(NlmRecord record, DialedRecordInfo recordInfo) {
            super(record, convertListTypeToSource(recordInfo.source));
        }

        @Override
        protected void done() {
            nlm.remoteActiveSet.remove(this.recordId);
            this.isDone = true;
        }

        @Override
        protected boolean putToHot() {
            Assert.assertTrue(nlm.getSwitchoverState().equals(SwitchoverState.LISTENING));
            if (!nlm.isRunning()) {
                return false;
            } else {
                return super.putToHot();
            }
        }

    }

    /**
     * Handle created by uploadDialedRecord from a DialedRecordInfo alone; the NlmRecord is loaded
     * the first time any method asks for it.
     */
    private class LazyInitDialedRecord extends DialedRecordImpl {

        LazyInitDialedRecord(DialedRecordInfo dialedRecordInfo) {
            // Id, source and list id come from the info, so getDialedCrmFk, getSource and
            // getActiveListId work without loading the record.
            super(null, dialedRecordInfo.id, convertListTypeToSource(dialedRecordInfo.source), dialedRecordInfo.listId);
            this.dialedRecordInfo.set(dialedRecordInfo);
        }

        @Override
        protected NlmRecord getDialedRecord() {
            nlm.lock.lock();
            try {
                if (super.getDialedRecord() == null) {
                    NlmRecord record = loadAndFillNlmRecordWithDialingInfo(this.dialedRecordInfo.get());
                    super.setDialedRecord(record);
                    boolean updated = nlm.activeSet.update(record);
                    if (!updated) {
                        debug("ActiveSet does not contain POOR info or already contains FULL info about ", record);
                    }
                    record.commitVirtualListInfo();
                }
                return super.getDialedRecord();
            } finally {
                nlm.lock.unlock();
            }
        }

        @Override
        public void acceptForDialing() {
            //Do nothing
        }
    }

    /**
     * Maps a queue list type to the handle source; any other type fails the assertion.
     */
    private static DialedRecord.Source convertListTypeToSource(MultiListQueue.MultiListQueueType listType) {
        switch (listType) {
            case ASAP:
                return DialedRecord.Source.ASAP_QUEUE;
            case REDIAL:
                return DialedRecord.Source.REDIAL_QUEUE;
            case NORMAL:
                return DialedRecord.Source.NORMAL_QUEUE;
            default:
                Assert.fail("Unexpected ListType: " + listType);
                return null;
        }
    }

    /**
     * Only wires up state; the queues are built later, by init through reloadQueues.
     */
    DialingControllerImpl(NumberListManagerImpl nlm, ObservablePropertyListener<Boolean> allQueuesEmptyStatusListener) {
        this.nlm = nlm;
        this.queues = new ArrayList<>();
        this.qsEmptyStatuses = new HashMap<>();
        this.buffersStatuses = new CopyOnWriteArrayList<>();
        this.queueChecker = new QueueChecker(5000);
		this.allQueuesEmpty = new ObservableProperty<>(this::checkAllQueuesAreEmpty, allQueuesEmptyStatusListener);
        setLogger(nlm);
    }

	/**
	 * True when every recorded queue status is empty, including when none has been recorded.
	 */
	private boolean checkAllQueuesAreEmpty() {
		for (Boolean status : this.qsEmptyStatuses.values()) {
			if (!status) {
				return false;
			}
		}
		return true;
	}

    /**
     * Runs a buffer check regardless of when the last one happened; used right after queues are
     * created.
     */
    private void forceCheckBufferSizes(long currentTime) {
        doCheckBufferSizes(currentTime);
    }

    /**
     * Skips the check unless more than 1000 ms passed since the last one. For example, after a
     * check at 5000, a call at 6000 is skipped and one at 6001 runs.
     */
    private void checkBufferSizes(long currentTime) {
        if (currentTime - this.lastBuffersCheckTime > 1000) {
            doCheckBufferSizes(currentTime);
        }
    }

    /**
     * Asks the resource controller for a total buffer budget based on current read traffic and
     * splits it among the buffers. A buffer whose traffic is close to its capacity asks for its
     * capacity, and any other asks for its traffic, each at least 100. Each buffer keeps a base of
     * 100, and the part above 100 is scaled by how much of the request was granted.
     */
    private void doCheckBufferSizes(long currentTime) {
        // a buffer whose read traffic deviates from its capacity by at most this many percent is balanced
        final int trafficRange = 5;
        this.lastBuffersCheckTime = currentTime;
        int buffersCount = this.buffersStatuses.size();
        if (buffersCount == 0) {
            return;
        }

        int toAdjust = 0;
        int balanced = 0;
        int totalTraffic = 0;
        for (BufferStatus buffer : this.buffersStatuses) {
            int traffic = buffer.getReadTraffic();
            int capacity = buffer.getCapacity();
            totalTraffic += traffic;

            // Integer division truncates, so capacity 200 with traffic 211 gives 1100/200 = 5 and
            // still counts as balanced.
            if (Math.abs(100 * (traffic - capacity) / capacity) <= trafficRange) {
                balanced += Math.max(100, capacity);
            } else {
                toAdjust += Math.max(100, traffic);
            }
        }

        int prevMaxBuffersSize = this.maxBuffersSize;
        int requestedMaxBuffersSize = balanced + toAdjust;
        // With no traffic at all, the default size is used instead of a request.
        if (totalTraffic == 0) {
            this.maxBuffersSize = this.nlm.campaignEnvironment.getResourceController().getDefaultBufferSize(this.nlm);
        } else {
            this.maxBuffersSize = this.nlm.campaignEnvironment.getResourceController()
                    .requestBufferSize(this.nlm, requestedMaxBuffersSize);
        }
        info("checkBufferSizes(): traffic=", totalTraffic, " requested size=", requestedMaxBuffersSize, " (balanced=", balanced, ", toAdjust=", toAdjust, "), prev maxBuffersSize=", prevMaxBuffersSize, ", new maxBuffersSize=", this.maxBuffersSize, ", buffersCount=", buffersCount);
        double corrCoef;
        // Each buffer's minimum capacity is 100, so this is the least the budget must cover.
        int totalMinSizes = buffersCount * 100;
        int reserve = this.maxBuffersSize - totalMinSizes;
        // Budget below the minimums: paused buffers shrink to their current size, at least 1 and
        // at most the flat share, and active buffers split what is left evenly. For example, a
        // budget of 250 over 3 buffers gives a flat share of 83. A paused buffer holding 10
        // records gets 10, and the two active ones get (250 - 10) / 2 = 120 each.
        if (reserve <= 0) {
            warn("Total buffers minimal capacity is greater than maximum allowed");
            int newFlatCapacity = Math.max(1, this.maxBuffersSize / buffersCount);
            List<BufferStatus> activeBuffers = new ArrayList<>(this.buffersStatuses.size());
            int pausedBuffersCapacity = 0;
            for (BufferStatus buffer : this.buffersStatuses) {
                if (buffer.getState() == BufferController.State.PAUSE) {
                	int minCapacity = Math.min(newFlatCapacity, Math.max(1, buffer.getSize()));
                    buffer.setCapacity(minCapacity);
                    info("Set size of sleeping buffer to ", minCapacity, " for ", buffer);
                    pausedBuffersCapacity += minCapacity;
                } else {
                    activeBuffers.add(buffer);
                }
            }
            int newActiveCapacity = Math.max(1, (this.maxBuffersSize - pausedBuffersCapacity) / Math.max(1, activeBuffers.size()));
            info("Set capacity for each active (", buffersCount, ") nlm buffer to minimum value=", newActiveCapacity);
            for (BufferStatus buffer : activeBuffers) {
                buffer.setCapacity(newActiveCapacity);
            }
        } else {
            // Worked example: buffer A has capacity 200 and traffic 205 (balanced, asks 200), and
            // B has capacity 100 and traffic 400 (asks 400), so the request is 600. If 400 is
            // granted, the reserve is 400 - 200 = 200 and corrCoef = 200 / (600 - 200) = 0.5. That
            // gives A 100 + 50 = 150 and B 100 + 150 = 250.
            if (this.maxBuffersSize >= requestedMaxBuffersSize) {
                corrCoef = 1.0;
            } else {
                corrCoef = (double) reserve / (double) (requestedMaxBuffersSize - totalMinSizes);
            }
            for (BufferStatus buffer : this.buffersStatuses) {
                int traffic = buffer.getReadTraffic();
                int oldCapacity = buffer.getCapacity();
                int basisForCapacity;
                if (Math.abs(100 * (traffic - oldCapacity) / oldCapacity) <= trafficRange) {
                    basisForCapacity = oldCapacity;
                } else {
                    basisForCapacity = traffic;
                }
                // A basis below 100 still yields 100, so this branch never sets a capacity under
                // the minimum.
                int newCapacity = 100 + (int) Math.floor(corrCoef * Math.max(0, basisForCapacity - 100));
                buffer.setCapacity(newCapacity);
                info("Set buffer size to ", newCapacity, ", corr=", corrCoef, " for ", buffer);
            }
        }
    }

    /**
     * Before tearing down the queues, refreshes the records still being dialed so the next queues
     * see complete data. Incomplete CRM data is reloaded in one batch, and list ownership
     * (extended strategy only), time zone and dialing-rules region info are synced in batches.
     * Active cycle numbers are then renumbered and the queues destroyed. The finally block resets
     * queue references, buffer state and empty statuses and calls asyncFlush on nlm.cm even if a
     * step throws.
     */
    void dropAllQueues() {
        try {
            Set<Long> activeSetIds = nlm.getActiveRecords();
            long maxCycleNumber = Long.MIN_VALUE;
            LinkedList<Long> needToBeReloadedCrms = new LinkedList<>();
            Collection<NlmRecord> needToBeSyncedListOwnershipInfo = new LinkedList<>();
            Collection<NlmRecord> needToBeSyncedTimeZoneInfo = new LinkedList<>();
            Collection<NlmRecord> needToBeSyncedRegionInfo = new LinkedList<>();

            CampaignDialSettings dialingSettings = nlm.campaignEnvironment.getCampaignDialSettings();
            for (Long id : activeSetIds) {
                NlmRecord nlmRecord = nlm.cm.get(id);
                if (nlmRecord != null) {
                    // Records with incomplete CRM data are reset and gathered for a single batch
                    // read; complete ones are updated from their own CRM record.
                    if (nlmRecord.crmData.isDataIncomplete(dialingSettings, fieldNameGetter)) {
                        needToBeReloadedCrms.add(nlmRecord.getCrmFk());
                        nlmRecord.resetCrmData();
                    } else {
                        nlmRecord.updateCrmData(nlmRecord.getCrmRecord(), dialingSettings, fieldNameGetter);
                    }
                    // Long.MIN_VALUE is passed as the default, so the maximum stays Long.MIN_VALUE
                    // when no record yields a larger value.
                    long tmpCycleNumber = nlmRecord.getActiveCycleNumber(Long.MIN_VALUE);
                    if (maxCycleNumber < tmpCycleNumber) {
                        maxCycleNumber = tmpCycleNumber;
                    }
                    if (dialingSettings.getDialMode() == CampaignDialMode.EXTENDED_STRATEGY && nlm.recordStateController.isAnyListOwnershipInfoIncomplete(nlmRecord, dialingSettings)) {
                        needToBeSyncedListOwnershipInfo.add(nlmRecord);
                    }
                    if (nlm.recordStateController.isTimeZoneInfoIncomplete(nlmRecord)) {
                        needToBeSyncedTimeZoneInfo.add(nlmRecord);
                    }
                    // A record with invalid region info is first adjusted locally; only those that
                    // cannot be adjusted go to the batch sync.
                    if (!nlmRecord.isDialingRulesRegionInfoValid(dialingSettings.getDialingRulesCfg())) {
                        if (!nlmRecord.tryToAdjustDialingRulesRegionInfo(dialingSettings.getDialingRulesCfg(), this)) {
                            needToBeSyncedRegionInfo.add(nlmRecord);
                        }
                    }
                } else {
                    warn(new Object[]{"Something is wrong, active record=", id, " does not exist in cache"});
                }
            }

            if (needToBeReloadedCrms.size() > 0) {
                Collection<CRMRecordValue> crmRecords = nlm.campaignEnvironment.getCrmRecords(needToBeReloadedCrms);
                for (CRMRecord crmRecord : crmRecords) {
                    if (crmRecord != null) {
                        NlmRecord nlmRecord = nlm.cm.get(crmRecord.getRecordID());
                        nlmRecord.updateCrmData(crmRecord, dialingSettings, fieldNameGetter);
                    }
                }
            }
            if (needToBeSyncedListOwnershipInfo.size() > 0) {
                nlm.recordStateController.syncAllIncompleteListOwnershipInfo(needToBeSyncedListOwnershipInfo, dialingSettings);
            }
            if (needToBeSyncedTimeZoneInfo.size() > 0) {
                try {
                    nlm.recordStateController.syncTimeZoneInfo(needToBeSyncedTimeZoneInfo);
                } catch (InfException e) {
                    warn(new Object[]{"Some active records were not updated with timezone info"});
                }
            }
            if (needToBeSyncedRegionInfo.size() > 0) {
                DialingRulesCfg cfg = dialingSettings.getDialingRulesCfg();
                try {
                    nlm.recordStateController.syncDialingRulesRegionsInfo(needToBeSyncedRegionInfo, cfg);
                } catch (InfException e) {
                    warn(new Object[]{"Some active records were not updated with regions info"});
                }
            }

            if (maxCycleNumber > 0) {
                // shift the cycle numbers of active records below zero, relative to the highest cycle number
                for (Long id : activeSetIds) {
                    NlmRecord nlmRecord = nlm.cm.get(id);
                    if (nlmRecord != null) {
                        // For example, active records at cycles 3 and 5 give a maximum of 5 and
                        // become 3 - 5 - 1 = -3 and 5 - 5 - 1 = -1, keeping their relative order.
                        nlmRecord.setCycleNumberForAllLists(nlmRecord.getActiveCycleNumber(Long.MIN_VALUE) - maxCycleNumber - 1);
                    }
                }
            }

            this.destroyQueues();
        } finally {
            // Also reached when a refresh step throws, so the controller is left with no queues
            // and a zero buffer budget either way.
            this.redialQueue = null;
            this.asapQueue = null;
            normalQueue = null;
            this.maxBuffersSize = 0;
            this.lastBuffersCheckTime = 0;
            this.buffersStatuses.clear();
            this.qsEmptyStatuses.clear();
            nlm.cm.asyncFlush();
        }
    }

    /**
     * Removes and destroys the queues one at a time from the head; returns whether there were any
     * to destroy.
     */
    boolean destroyQueues() {
        boolean isDialListsStateModified = !this.queues.isEmpty();
        while (!this.queues.isEmpty()) {
            this.queues.remove(0).destroy();
        }
        return isDialListsStateModified;
    }

    /**
     * Builds the ASAP, redial and normal queues from the campaign lists. Lists with priority 0, or
     * ratio 0 when ratios are used, are left out of every queue. The rest feed the ASAP and redial
     * queues and are grouped by priority for the normal queue. Every queue shares nlm.lock, a long
     * read lock from nlm.dbLock, the scheduled thread pool and the active-record predicate, and
     * each buffer's status is registered for sizing.
     */
    private void createQueues() {
        List<CampaignListState> campLists = nlm.campaignEnvironment.getCampaignDialSettings().getCampaignLists();
        Assert.assertTrue(campLists != null && campLists.size() > 0, "Campaign doesn't have lists!");
        boolean useRatios = nlm.campaignEnvironment.getCampaignDialSettings().useListsRatios();
        boolean isExtendedStrategy = nlm.campaignEnvironment.getCampaignDialSettings().getDialMode() == CampaignDialMode.EXTENDED_STRATEGY;
        // TreeMap keeps priorities in ascending order, which is the order in which the
        // per-priority queues are handed to NormalQueue.
        SortedMap<Integer, List<CampaignListState>> mapOfLists = new TreeMap<>();
        List<CampaignListState> redialList = new ArrayList<>();
        info(new Object[]{"Creating internal queues, useRatios=", useRatios});
        this.buffersStatuses.clear();
        this.qsEmptyStatuses.clear();
        for (CampaignListState listState : campLists) {
            if (listState.getListPriority() == 0) {
                warn(new Object[]{"List is skipped, because its priority is 0 ", listState});
            } else if (useRatios && listState.getRatio() == 0) {
                warn(new Object[]{"List is skipped, because its ratio is 0 ", listState});
            } else {
                redialList.add(listState);
                // Appends to the list for an existing priority or starts a new one.
                List<CampaignListState> samePriorityList = mapOfLists.get(listState.getListPriority());
                if (samePriorityList == null) {
                    samePriorityList = new LinkedList<>();
                }

                samePriorityList.add(listState);
                mapOfLists.put(listState.getListPriority(), samePriorityList);
                info(new Object[]{"Add ", listState});
            }
        }
        // Decided once from the CRM criteria and passed to every upload-order comparator built
        // below.
        boolean downgradeEmtryData = downgradeEmtryData(nlm.campaignEnvironment.getCampaignDialSettings().getCRMCriteria());
        Assert.assertTrue(mapOfLists.size() > 0, "Campaign doesn't have lists that have to be dialed (all lists have 0 priority)!");
        // A record counts as active if either the local or the remote active set holds its id;
        // every queue gets this predicate.
        Predicate<Long> isActiveRecord = new Predicate<Long>() {

            @Override
            public boolean apply(Long crmId) {
                return nlm.activeSet.contains(crmId) || nlm.remoteActiveSet.contains(crmId);
            }
        };
        // The redial queue orders its DB reads with NlmRecordsByTimeComparator(true) and is given
        // no buffer builder.
        this.redialQueue = MultiListRedialQueue.builder()
                .logger(this)
                .dbLevelComparator(new NlmRecordsByTimeComparator(true))
                .listOfLists(redialList)
                .lock(nlm.lock)
                .dbLock(nlm.dbLock.longReadLock())
                .executor(this.nlm.campaignEnvironment.getScheduledThreadPool())
                .timeProvider(this.nlm.campaignEnvironment)
                .dbAccessor(this.nlm.dbAccessor)
                .recordController(this.nlm.recordStateController)
                .cm(this.nlm.cm)
                .qso(this)
                .isActiveRecord(isActiveRecord)
                .build();
        buffersStatuses.add(this.redialQueue.getBufferStatus());

        AsapQueryOrder aqo = this.nlm.campaignEnvironment.getCampaignDialSettings().getAsapQueryOrder();
        MultiListASAPQueue.Builder asapQueueBuilder = MultiListASAPQueue.builder();
        asapQueueBuilder
                .logger(this)
                .listOfLists(redialList)
                .lock(this.nlm.lock)
                .dbLock(this.nlm.dbLock.longReadLock())
                .executor(this.nlm.campaignEnvironment.getScheduledThreadPool())
                .timeProvider(this.nlm.campaignEnvironment)
                .dbAccessor(this.nlm.dbAccessor)
                .recordController(this.nlm.recordStateController)
                .cm(this.nlm.cm)
                .qso(this)
                .isActiveRecord(isActiveRecord);

        // FIFO and LIFO order by state change time in opposite directions; any other setting uses
        // upload order. The same comparator sorts both the DB reads and the buffer.
        Comparator<NlmRecord> asapComparator;
        if (aqo == AsapQueryOrder.FIFO) {
            info(new Object[]{"Using FIFO sort order for ASAP queue"});
            asapComparator = new NlmRecordsByStateChangeTimeComparator(true);
        } else if (aqo == AsapQueryOrder.LIFO) {
            info(new Object[]{"Using LIFO sort order for ASAP queue"});
            asapComparator = new NlmRecordsByStateChangeTimeComparator(false);
        } else {
            info(new Object[]{"Using profile sort order for ASAP queue"});
            asapComparator = new NlmRecordsByUploadComparator(downgradeEmtryData);
        }

        asapQueueBuilder.dbLevelComparator(asapComparator);
        asapQueueBuilder.bufferBuilder(RecordsBuffer.builder().arrayStorage().comparator(asapComparator));
        this.asapQueue = asapQueueBuilder
                .build();
        buffersStatuses.add(this.asapQueue.getBufferStatus());

        List<PriorityQueue> queues = new LinkedList<>();
        for (Integer priority : mapOfLists.keySet()) {
            List<CampaignListState> samePriorityLists = mapOfLists.get(priority);
            // With ratios, each list gets its own ratio queue, and the lists of one priority are
            // combined in a PriorityCompositeQueue. Without ratios, one priority queue covers all
            // lists of that priority. For example, lists A and B at priority 1 give either two
            // ratio queues in one composite or a single priority queue over both.
            if (useRatios) {
                List<MultiListRatioQueue> ratioQueues = new LinkedList<>();
                for (CampaignListState list : samePriorityLists) {
                    List<CampaignListState> ratioList = new LinkedList<>();
                    ratioList.add(list);
                    Comparator<NlmRecord> recordsComparator;
                    // Upload order unless the dial mode is EXTENDED_STRATEGY, which orders by time
                    // instead.
                    if (!isExtendedStrategy) {
                        recordsComparator = new NlmRecordsByUploadComparator(downgradeEmtryData);
                    } else {
                        recordsComparator = new NlmRecordsByTimeComparator(true, false);
                    }

                    MultiListRatioQueue mlrq = MultiListRatioQueue.builder()
                            .campaignEnvironment(nlm.campaignEnvironment)
                            .logger(this)
                            .bufferBuilder(RecordsBuffer.builder().arrayStorage().comparator(recordsComparator))
                            .dbLevelComparator(recordsComparator)
                            .listOfLists(ratioList)
                            .lock(nlm.lock)
                            .dbLock(nlm.dbLock.longReadLock())
                            .executor(nlm.campaignEnvironment.getScheduledThreadPool())
                            .timeProvider(nlm.campaignEnvironment)
                            .dbAccessor(nlm.dbAccessor)
                            .recordController(nlm.recordStateController)
                            .cm(nlm.cm)
                            .qso(this)
                            .isActiveRecord(isActiveRecord)
                            .build();
                    ratioQueues.add(mlrq);
                    buffersStatuses.add(mlrq.getBufferStatus());
                }
                PriorityCompositeQueue pq = new PriorityCompositeQueue(ratioQueues, priority);
                queues.add(pq);
            } else {
                Comparator<NlmRecord> recordsComparator;
                if (!isExtendedStrategy) {
                    recordsComparator = new NlmRecordsByUploadComparator(downgradeEmtryData);
                } else {
                    recordsComparator = new NlmRecordsByTimeComparator(true, false);
                }
                MultiListPriorityQueue mlpq = MultiListPriorityQueue.builder()
                        .campaignEnvironment(nlm.campaignEnvironment)
                        .logger(this)
                        .bufferBuilder(RecordsBuffer.builder().arrayStorage().comparator(recordsComparator))
                        .dbLevelComparator(recordsComparator)
                        .listOfLists(samePriorityLists)
                        .lock(nlm.lock)
                        .dbLock(nlm.dbLock.longReadLock())
                        .executor(nlm.campaignEnvironment.getScheduledThreadPool())
                        .timeProvider(nlm.campaignEnvironment)
                        .dbAccessor(nlm.dbAccessor)
                        .recordController(nlm.recordStateController)
                        .cm(nlm.cm)
                        .qso(this)
                        .isActiveRecord(isActiveRecord)
                        .build();
                queues.add(mlpq);
                buffersStatuses.add(mlpq.getBufferStatus());
            }
        }

        // The order of the queues list set here is the order in which getRecordForDial searches.
        this.normalQueue = new NormalQueue(queues, this);
        this.queues.add(DialingControllerImpl.this.asapQueue);
        this.queues.add(DialingControllerImpl.this.redialQueue);
        this.queues.add(this.normalQueue);
        // Sizes the new buffers right away instead of waiting for the first read callback.
        this.forceCheckBufferSizes(this.nlm.campaignEnvironment.currentTimeMillis());
        info(new Object[]{"Queues were created successfuly"});
    }

    /**
     * Must be called before the controller is used: it stores the settings read by the handles,
     * sets up the field-name lookup and builds the first queues.
     */
    void init(CampaignDialSettings dialSettings) {
        Assert.assertTrue(dialSettings != null);
        this.dialSettings = dialSettings;
        this.fieldNameGetter = new CrmFieldIdToName() {

            @Override
            public String get(long fieldId) {
                return nlm.campaignEnvironment.getCRMFieldInfoById(fieldId).getName();
            }
        };
        this.reloadQueues();
    }

    /**
     * A null record is ignored; otherwise the record is removed from each top-level queue.
     */
    void removeFromQueues(NlmRecord record) {
        if (record == null) {
            return;
        }

        for (Queue<NlmRecord> q : queues) {
            q.remove(record);
        }
    }

    /**
     * Does nothing while nlm is not running, and skips records that are final or held in either
     * active set. Otherwise it refreshes the record's CRM and list data and sends it to the ASAP,
     * normal or redial queue matching its state, if that queue accepts it. Any other state goes
     * nowhere. outOfNormalOrder only matters for the normal queue.
     */
    void addToAppropriateQueue(NlmRecord record, boolean outOfNormalOrder) {
        if (!this.isReady()) {
            info(new Object[]{"Skip adding record notificaion ", record, this.nlm});
        } else {
            if (!this.nlm.activeSet.contains(record.getCrmFk()) && !this.nlm.remoteActiveSet.contains(record.getCrmFk()) && record.getState() != RecordState.FINAL) {
                this.nlm.recordStateController.checkAndUpdateCrmAndListData(record);
                if (record.getState() == RecordState.ASAP) {
                    if (this.asapQueue.isAcceptable(record)) {
                        if (this.asapQueue.add(record)) {
                            trace(new Object[]{record + " was added to ASAP queue"});
                        } else {
                            trace(new Object[]{"Attempt adding " + record + " to ASAP queue was failed"});
                        }
                    } else {
                        trace(new Object[]{record + " is not acceptable for ASAP queue"});
                    }
                } else if (record.getState() == RecordState.NORMAL) {
                    if (this.normalQueue.isAcceptable(record)) {
                        NlmRecord.VirtualListInfo listInfo = record.getCommittedVirtualListInfo();
                        // The current cycle is kept only when the caller asked for out-of-order
                        // placement and the committed virtual list is cyclic. For example, true
                        // with no committed info gives keepCurrentCycle(false).
                        boolean keepCycle = listInfo != null ? listInfo.isCyclic : false;
                        record.keepCurrentCycle(outOfNormalOrder && keepCycle);
                        if (this.normalQueue.add(record)) {
                            trace(new Object[]{record + " was added to NORMAL queue"});
                        } else {
                            trace(new Object[]{"Attempt adding " + record + " to NORMAL queue was failed"});
                        }
                    } else {
                        trace(new Object[]{record + " is not acceptable for NORMAL queue"});
                    }
                } else if (record.getState() == RecordState.REDIAL) {
                    if (this.redialQueue.isAcceptable(record)) {
                        if (this.redialQueue.add(record)) {
                            trace(new Object[]{record + " was added to REDIAL queue"});
                        } else {
                            trace(new Object[]{"Attempt adding " + record + " to REDIAL queue was failed"});
                        }
                    } else {
                        trace(new Object[]{record + " is not acceptable for REDIAL queue"});
                    }
                }

            } else {
                this.debug(new Object[]{"Don't put record to a queue, because it is final or active ", record});
            }
        }
    }

    /**
     * Makes the same checks as addToAppropriateQueue, without refreshing data or adding, and also
     * requires a next dial time other than -1. States other than ASAP, NORMAL and REDIAL give
     * false.
     */
    private boolean canBeOfferedForQueues(NlmRecord record) {
        if (this.isReady() && !this.nlm.activeSet.contains(record.getCrmFk()) && !this.nlm.remoteActiveSet.contains(record.getCrmFk()) && record.getState() != RecordState.FINAL) {
            boolean isAcceptableForQueue = false;
            if (record.getState() == RecordState.ASAP) {
                isAcceptableForQueue = this.asapQueue.isAcceptable(record);
            } else if (record.getState() == RecordState.NORMAL) {
                isAcceptableForQueue = this.normalQueue.isAcceptable(record);
            } else if (record.getState() == RecordState.REDIAL) {
                isAcceptableForQueue = this.redialQueue.isAcceptable(record);
            }

            return isAcceptableForQueue && -1L
                    != this.nlm.recordStateController.getNextDialTime(this.nlm.campaignEnvironment.currentTimeMillis(), record);
        } else {
            return false;
        }
    }

    /**
     * Compares by identity; anything other than the ASAP or redial queue is reported as
     * NORMAL_QUEUE.
     */
    private DialedRecord.Source getSourceByQueue(Queue<NlmRecord> q) {
        return (q == this.asapQueue)
                ? DialedRecord.Source.ASAP_QUEUE : ((q == this.redialQueue)
                        ? DialedRecord.Source.REDIAL_QUEUE : DialedRecord.Source.NORMAL_QUEUE);
    }

    @Override
    public DialedRecord getRecordForDial() {
        try {
            nlm.lock.lock();
            if (!this.isReady()) {
                return null;
            }

            long currentTime = this.nlm.campaignEnvironment.currentTimeMillis();
            DialedRecord dr = null;
            boolean wasNlmAndQueuesSuspended = isNlmAndQueuesSuspended();
            boolean noRecordsInQueues = true;
            // The label lets an accepted record end both the inner drain loop and the loop over
            // queues.
            l1:
            for (Queue<NlmRecord> q : queues) {
                NlmRecord record = null;
                do {
                    record = q.get(currentTime);
                    if (record != null) {
                        noRecordsInQueues = false;
                        // Removed from every queue before the check, so a rejected record is not
                        // offered again in this call unless the check itself re-adds it.
                        this.removeFromQueues(record);
                        boolean isAcceptable = checkAndProcessRulesOnGettingRecordForDial(currentTime, record);
                        if (isAcceptable) {
                            record.setCreateTime(currentTime);
                            this.nlm.activeSet.add(record);
                            this.nlm.recordStateController.selectNextNumberForDialing(currentTime, record);
                            dr = new DialedRecordImpl(record, getSourceByQueue(q));
                            break l1;
                        } else {
                            debug("Obtained record {crm_id=", record.getCrmFk(), "} is not acceptable. Try to get next record...");
                        }
                    }
                } while (record != null);
            }
            // noRecordsInQueues stays true only if every queue returned null on its first get. If
            // nlm and all queues were suspended before the search and still are, the wake-up is
            // treated as spurious and the sleep event is sent.
            if (noRecordsInQueues && wasNlmAndQueuesSuspended && isNlmAndQueuesSuspended()) {
                info("It seems campaign was awaked by mistake, campaign will go ahead sleeping.");
                nlm.eventNotifier.send(goAheadSleepingEvent);
            }
            return dr;
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Rejects records already active locally or remotely. An ASAP record that
     * tryToPullFromAsapQueue pulls is rejected for this call and, if it still has a next dial
     * time, re-offered to the queue for its new state. Any other record is accepted.
     */
    private boolean checkAndProcessRulesOnGettingRecordForDial(long checkTime, NlmRecord record) {
        if (this.nlm.activeSet.contains(record.getCrmFk()) || this.nlm.remoteActiveSet.contains(record.getCrmFk())) {
            return false;
        } else {
            if (record.getState() == RecordState.ASAP) {
                boolean isPulled = this.nlm.recordStateController.tryToPullFromAsapQueue(checkTime, record);
                if (isPulled) {
                    long nextDialTime = this.nlm.recordStateController.getNextDialTime(checkTime, record);
                    if (nextDialTime != -1L) {
                        this.addToAppropriateQueue(record, false);
                    }

                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Uses the record from nlm.cm and refreshes its data when one exists and the info names a
     * list; otherwise reads the full record. With a list id, the record is made a member of that
     * list if it was not, gets its cycle number set for a cyclic virtual list, and has the virtual
     * list info added and proposed for commit. acceptForDialing or the lazy handle commits it
     * later. A list id of 0 skips all of that.
     */
    private NlmRecord loadAndFillNlmRecordWithDialingInfo(DialedRecordInfo recordInfo) {
        long recordId = recordInfo.id;
        NlmRecord record = this.nlm.cm.get(recordId);
        if (record != null && recordInfo.listId != 0L) {
            this.nlm.campaignStateController.readAndUpdateRecordData(record);
        } else {
            record = this.nlm.campaignStateController.readFullRecord(recordId);
        }
        if (recordInfo.listId != 0L) {
            if (!record.isInTheList(recordInfo.listId)) {
                warn("Record has no info about list ", recordInfo.listId, "; record: ", record);
                record.onAddToList(recordInfo.listId, NlmRecord.ListOwnershipInfo.emptyValue());
            }
            if (recordInfo.isCyclicVirtualList) {
                ArrayList<Long> listIds = new ArrayList<>(1);
                listIds.add(recordInfo.listId);
                record.setCycleNumber(listIds, recordInfo.cycleNumber);
            }
            record.addVirtualListInfo(recordInfo.listId, recordInfo.stateChangeTime, recordInfo.cycleNumber, recordInfo.isCyclicVirtualList, recordInfo.source);
            record.proposeForCommitVirtualListInfo(recordInfo.listId);
        }
        return record;
    }

    @Override
    public DialedRecord getRemoteDialedRecord(Long recordId) {
        this.nlm.lock.lock();
        try {
            Assert.assertTrue(this.nlm.getSwitchoverState().equals(SwitchoverState.LISTENING),
                    "NLM was called for the method getRemoteDialedRecord that requires LISTENING "
                    + "state, but current minor state is: " + this.nlm.getSwitchoverState());
            DialedRecordInfo recordInfo = this.nlm.remoteActiveSet.getRemoteDialedRecordInfo(recordId);
            Assert.assertTrue(recordInfo != null, "Remote active set doesn't contain record. Can't activate record with crmId=" + recordId);
            NlmRecord record = loadAndFillNlmRecordWithDialingInfo(recordInfo);
            this.nlm.remoteActiveSet.addLoadedRecord(recordId, record);
            DialedRecord dr = new RemoteDialedRecordImpl(record, recordInfo);
            dr.acceptForDialing();
            return dr;
        } finally {
            this.nlm.lock.unlock();
        }
    }

    @Override
    public DialedRecord uploadDialedRecord(DialedRecordInfo dialedRecordInfo) {
        this.nlm.lock.lock();
        try {
            DialingControllerImpl.LazyInitDialedRecord dr = new DialingControllerImpl.LazyInitDialedRecord(dialedRecordInfo);
            this.nlm.activeSet.add(dialedRecordInfo.id);
            return dr;
        } finally {
            this.nlm.lock.unlock();
        }
    }

    @Override
    public void clearRemoteActiveSet() {
        this.nlm.lock.lock();
        try {
            Collection<Long> remoteRecords = this.nlm.remoteActiveSet.clear();
            if (remoteRecords != null && remoteRecords.size() > 0) {
                this.debug("Remote records are free: ", Iterables.toString(remoteRecords));
                if (this.nlm.isRunning()) {
                    this.reloadQueues();
                } else {
                    this.nlm.runtimeStatisticCalculator.markStatisticAsUnreliable(false);
                }
            }
        } finally {
            this.nlm.lock.unlock();
        }
    }

    @Override
    public void onRecordAddedToList(long listId, long crmFk, boolean isNew) throws IllegalArgumentException {
        this.nlm.lock.lock();
        try {
            this.debug(new Object[]{"onRecordAddedToList: crmFk=", crmFk, " is added to listId=", listId, " new=", isNew});
            if (!this.isReady() || !isNew) {
                this.debug(new Object[]{"onRecordAddedToList: Ignore the request, NLM is not running or record is not new ", this.nlm});
            } else {
                boolean needToSyncListInfo;
                NlmRecord record = this.nlm.cm.get(crmFk);
                if (record == null) {
                    record = this.nlm.campaignStateController.readRecord(crmFk, true, listId);
                    needToSyncListInfo = false;
                } else {
                    NlmRecord.ListOwnershipInfo listInfo = record.getListOwnershipInfo(listId);
                    needToSyncListInfo = listInfo == null || this.nlm.recordStateController
                            .isListOwnershipInfoIncomplete(record, listInfo, this.nlm.campaignEnvironment.getCampaignDialSettings());
                }
                // readRecord can give null for an uncached record, which is logged and otherwise
                // ignored.
                if (record == null) {
                    this.warn(new Object[]{"onRecordAddedToList: Cannot read record crmFk=", crmFk, " from DB"});
                } else {
                    CampaignDialSettings dialSettings = this.nlm.campaignEnvironment.getCampaignDialSettings();
                    if (needToSyncListInfo) {
                        Collection<NlmRecord> toSync = new ArrayList<>(1);
                        toSync.add(record);
                        this.debug("Try to sync list info for crmId=", crmFk);

                        this.nlm.recordStateController.syncListOwnershipInfo(toSync, listId, dialSettings);
                    }
                    NlmRecord.ListOwnershipInfo listInfo = record.getListOwnershipInfo(listId);

                    if (listInfo == null
                            || this.nlm.recordStateController.isListOwnershipInfoIncomplete(record, listInfo, dialSettings)) {
                        this.warn(new Object[]{"Doesn't put the record to NORMAL, because record is not into list"});
                    } else if (this.isReady()) {
                        this.nlm.runtimeStatisticCalculator.onChanged(record.getCrmFk(), null, this.nlm.recordStateController.getRuntimeStatisticType(record), Long.valueOf(listId));
                        if (record.getState() == RecordState.NORMAL && !this.nlm.activeSet.contains(crmFk) && !this.nlm.remoteActiveSet.contains(crmFk)) {
                            this.debug(new Object[]{"onRecordAddedToList: Add it to Normal queue "});
                            this.addToAppropriateQueue(record, false);
                        } else {
                            this.debug(new Object[]{"onRecordAddedToList: Skip adding process due to the record state ", record});
                        }
                    } else {
                        this.debug(new Object[]{"onRecordAddedToList: Ignore the request, DC is not ready ", this.nlm});
                    }
                }
            }
        } finally {
            this.nlm.lock.unlock();
        }

    }

    @Override
    public void onRecordRemovedFromList(long listId, long crmFk) throws IllegalArgumentException {
        this.nlm.lock.lock();
        try {
            this.debug(new Object[]{"onRecordRemovedFromList: crmFk=", crmFk, " is removed from listId=", listId});
            NlmRecord record = this.nlm.cm.get(crmFk);
            if (record == null) {
                this.debug(new Object[]{"onRecordRemovedFromList: ignore notification - the record is not in cache"});
            } else {
                if (this.isReady()) {
                    if (record.isInTheList(listId)) {
                        record.onRemovedFromList(listId);
                        this.nlm.runtimeStatisticCalculator.onChanged(record.getCrmFk(), this.nlm.recordStateController.getRuntimeStatisticType(record), null, Long.valueOf(listId));
                        if (record.recordLists.isEmpty()) {
                            this.removeFromQueues(record);
                            this.debug(new Object[]{"onRecordRemovedFromList: remove the record from queues, because it doesn't have more lists"});
                        }
                    } else {
                        this.debug(new Object[]{"onRecordRemovedFromList: Skip notification, the listId is not in the record list of lists :)"});
                    }
                }

            }
        } finally {
            this.nlm.lock.unlock();
        }
    }

    @Override
    public void onRemoveCrmRecord(long crmFk) {
        this.nlm.lock.lock();
        try {
            NlmRecord record = this.nlm.cm.get(crmFk);
            if (record == null) {
                this.debug(new Object[]{"onRemoveCrmRecord: record ", crmFk, " is not in cache, just mark all statistics to be updated"});
                this.nlm.runtimeStatisticCalculator.onChanged(crmFk, null, null, (Long) null);
            } else {
                this.onRemoveCrmRecord(record);
            }

        } finally {
            this.nlm.lock.unlock();
        }
    }

    /**
     * Marks the record deleted even when nlm is not running; queues and statistics are touched
     * only while running. The statistic type is read before marking so the removal is counted
     * against it.
     */
    private void onRemoveCrmRecord(NlmRecord record) {
        RuntimeStatisticType rsBefore = this.nlm.recordStateController.getRuntimeStatisticType(record);
        record.isDeleted = true;
        if (this.isReady()) {
            this.removeFromQueues(record);
            if (rsBefore != null) {
                this.nlm.runtimeStatisticCalculator.onChanged(record.getCrmFk(), rsBefore, null, record.recordLists.iterator());
            }

            this.debug(new Object[]{"onRemoveCrmRecord: remove record ", record.getCrmFk(), " from cache"});
        }
    }

    @Override
    public void onUpdateCrmRecord(CRMRecord record) {
        this.nlm.lock.lock();
        try {
            long crmFk = record.getRecordID();
            NlmRecord recordState = this.nlm.cm.get(crmFk);
            if (recordState == null) {
                this.debug(new Object[]{"onUpdateCrmRecord: Skip record update notification crmFk=", crmFk, " because it is not cached"});
                if (this.isReady()) {
                    this.nlm.runtimeStatisticCalculator.markStatisticAsUnreliable(true);
                }
                return;
            }
            if (this.isReady() && !recordState.isDeleted) {
                RuntimeStatisticType rsBefore = this.nlm.recordStateController.getRuntimeStatisticType(recordState);
                this.nlm.recordStateController.updateCrmDataAndRelatedStuff(recordState, record, fieldNameGetter);
                RuntimeStatisticType rsAfter = this.nlm.recordStateController.getRuntimeStatisticType(recordState);
                if (rsBefore != rsAfter) {
                    boolean isAvailableNow = RuntimeStatisticUtils.isAvailablePool(rsAfter);
                    if (!isAvailableNow) {
                        this.debug(new Object[]{"onUpdateCrmRecord: record crmFk=", crmFk, " becomes unavailabe, so remove it from queues"});
                        this.removeFromQueues(recordState);
                    } else {
                        this.debug(new Object[]{"onUpdateCrmRecord: Record CRM data was updated ", recordState.toDetailedString()});
                        this.debug(new Object[]{"onUpdateCrmRecord: Replacing the record between queues"});
                        // Whether the record was in the normal queue becomes outOfNormalOrder, so
                        // a record moved out of the normal queue keeps its cycle in a cyclic list.
                        boolean contains = this.normalQueue.remove(recordState);
                        this.removeFromQueues(recordState);
                        this.addToAppropriateQueue(recordState, contains);
                    }

                    this.nlm.runtimeStatisticCalculator.onChanged(recordState.getCrmFk(), rsBefore, rsAfter, recordState.recordLists.iterator());
                }
            }
        } finally {
            this.nlm.lock.unlock();
        }
    }

    /**
     * Readiness is the same as nlm running.
     */
    private boolean isReady() {
        return this.nlm.isRunning();
    }

    protected void reloadQueues() {
        this.reloadQueues(true);
    }

    /**
     * Full rebuild in a fixed order: drop the old queues (refreshing active records) and destroy
     * them, reload the DB accessor settings, build new queues, reload statistic lists and schedule
     * recalculation. It then calls nlm.suspend(-1), the same value checkQueuesState passes when
     * some queue is not suspended. dropCurrentScheduling goes to scheduleRecalculation.
     */
    protected void reloadQueues(boolean dropCurrentScheduling) {
        this.dropAllQueues();
        nlm.dbAccessor.reloadSettings(nlm.campaignEnvironment.getCampaignDialSettings());
        this.createQueues();
        this.nlm.runtimeStatisticCalculator.loadCampaignLists(true);
        this.nlm.runtimeStatisticCalculator.scheduleRecalculation(dropCurrentScheduling);
        this.nlm.suspend(-1L);
    }

    @Override
    public void onGlobalChanges(boolean dialingAffected, boolean forceStatRecalc) {
        try {
            nlm.lock.lock();
            if (dialingAffected) {
                info("On global changes happen. Reload internal dialing queues");
                reloadQueues(forceStatRecalc);
            } else {
                info("On global changes happen. Schedule statistic recalcilation");
                nlm.runtimeStatisticCalculator.markStatisticAsUnreliable(true);
            }
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Stores the new settings and returns whether the caller must reload the queues; this method
     * never reloads them itself. For REMOVE_UNUSED_LISTS, lists whose id is missing from the new
     * settings are removed from each list-oriented queue. For example, old lists 1, 2, 3 and new
     * lists 2, 3, 4 remove list 1, and list 4 is not added here.
     */
    boolean updateDialSettings(CampaignDialSettings newDialSettings) {
        info(new Object[]{"Applying the dial settings: ", newDialSettings});
        CampaignDialSettings oldDialSettings = this.dialSettings;
        Set<DialSettingsAnalyzer.ActionOnDialSettingsChanged> requiredActions = DialSettingsAnalyzer.analyseDialSettingsChanges(oldDialSettings, newDialSettings, this);
        boolean needToRelaodQueue = false;
        for (DialSettingsAnalyzer.ActionOnDialSettingsChanged action : requiredActions) {
            switch (action) {
                case REMOVE_UNUSED_LISTS:
                    List<CampaignListState> removedLists = new LinkedList<>();
                    for (CampaignListState list : oldDialSettings.getCampaignLists()) {
                        long listId = list.getListId();
                        boolean isPresent = false;
                        for (CampaignListState checkedList : newDialSettings.getCampaignLists()) {
                            if (listId == checkedList.getListId()) {
                                isPresent = true;
                                break;
                            }
                        }
                        if (!isPresent) {
                            removedLists.add(list);
                        }
                    }
                    for (Queue<?> q : this.queues) {
                        if (q instanceof CampaignListOrientedQueue) {
                            ((CampaignListOrientedQueue) q).removeCampaignLists(removedLists);
                        }
                    }
                    break;
                case RELOAD_QUEUES:
                    needToRelaodQueue = true;
                    break;
                default:
                    break;
            }
        }

        this.dialSettings = newDialSettings;
        return needToRelaodQueue;
    }

    @Override
    public boolean dialListsFromBeginning() {
        try {
            nlm.lock.lock();
            if (!this.isReady()) {
                return false;
            }

            Set<Long> activeSetIds = this.nlm.getActiveRecords();
            for (Long id : activeSetIds) {
                this.nlm.cm.get(id).setCycleNumberForAllLists(0L);
            }
            this.normalQueue.resetToTop();
            return true;
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Captures the list positions held by the normal queue before rebuilding; does nothing while
     * nlm is not running.
     */
    public void reloadQueuesWithSyncListsPositions() {
        nlm.lock.lock();
        try {
            if (isReady()) {
                this.normalQueue.reloadListsPositions();
                this.reloadQueues();
            }
        } finally {
            nlm.lock.unlock();
        }
    }

    @Override
    public CRMRecordDialingRestriction getRecordRestrictionForPreview(Long crmFk, long clientCrmModificationTime) {
        nlm.lock.lock();
        try {
            NlmRecord record = this.nlm.cm.get(crmFk);
            if (record == null) {
                record = this.nlm.campaignStateController.readRecord(crmFk, true);
            }

            if (isReady() && record != null) {
                CRMRecordValue checkedCrmRecord = this.nlm.recordStateController.checkCrmVersionAndUpdateCrmData(record, clientCrmModificationTime);
                List<NumberDialingRestriction> restrictions = this.nlm.recordStateController.getDialingRestrictionsForPreview(this.nlm.campaignEnvironment.currentTimeMillis(), record);
                List<NumberDialingRestriction> sortedRestrictions = new ArrayList<>();
                for (NumberDialingRestriction restriction : restrictions) {
                    if (restriction.getCause() == RestrictionCause.NO_RESTRICTIONS) {
                        sortedRestrictions.add(0, restriction);
                    } else {
                        sortedRestrictions.add(restriction);
                    }
                }

                return new CRMRecordDialingRestriction(sortedRestrictions, checkedCrmRecord);
            }

            return null;
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * An erroneous queue raises an internal error and returns without suspending; a
     * PacketTooBigException cause is reported as ERROR_BULKY_CONFIG, any other as UNCLASSIFIED.
     * Otherwise nlm sleeps until the earliest suspend time when every queue is suspended. A queue
     * that is not suspended sets -1, which later min calls keep unless a suspend time below -1 is
     * reported. With no queues, the start value is passed unchanged.
     */
    void checkQueuesState() {
        long sleepTill = 9223372036854775806L;
        for (Queue<NlmRecord> q : this.queues) {
            if (q.isErroneous()) {
                error(new Object[]{"Unexpected queue error caused by ", q.getErrorCause()});
                NumberListManager.StateCause errorCause;
                if (q.getErrorCause() instanceof PacketTooBigException) {
                    errorCause = NumberListManager.StateCause.ERROR_BULKY_CONFIG;
                } else {
                    errorCause = NumberListManager.StateCause.UNCLASSIFIED;
                }

                this.nlm.onInternalError(errorCause, q.toString() + " caused by " + q.getErrorCause());
                return;
            }

            if (q.isSuspended()) {
                sleepTill = Math.min(sleepTill, q.getSuspendTill());
            } else {
                sleepTill = -1L;
            }
        }

        this.nlm.suspend(sleepTill);
    }

    @Override
    public void onChanged(QueueState cs) {
        if (isReady()) {
            this.checkQueuesState();
        }
    }

    @Override
    public void onReadRecordsFromDb(QueueState cs) {
        this.nlm.campaignEnvironment.getResourceController().onReadRecordsToBuffer(this.nlm);
    }

    @Override
    public void onBeforeRunReadRecordsFromDb(QueueState cs) {
        this.nlm.lock.lock();
        try {
            this.checkBufferSizes(this.nlm.campaignEnvironment.currentTimeMillis());
        } finally {
            this.nlm.lock.unlock();
        }
    }

    @Override
    public void onQueuesEmptyStatusChanged(QueueState cs, boolean isEmpty) {
        this.qsEmptyStatuses.put(cs, isEmpty);
        this.allQueuesEmpty.refresh();
    }

    /**
     * True only when nlm and every queue are suspended; with no queues it follows nlm alone.
     */
    private boolean isNlmAndQueuesSuspended() {
        if (!nlm.isSuspended()) {
            return false;
        }
        for (Queue<NlmRecord> queue : queues) {
            if (!queue.isSuspended()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when any record is active locally or any queue still holds records; records in the
     * remote active set are not counted.
     */
    boolean doesNlmHaveRecords() {
        if (nlm.activeSet.size() != 0) {
            return true;
        }
        for (Queue<NlmRecord> queue : queues) {
            if (queue.getSize() != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for exactly one sort condition on a CRM field whose table name contains "_data".
     * The result is passed to the upload-order comparators.
     */
    private boolean downgradeEmtryData(CrmCriteria criteria) {
        if (criteria == null || criteria.getSortConditions() == null || criteria.getSortConditions().size() != 1) {
            return false;
        } else {
            QueryDbFieldAlias sortField = criteria.getSortConditions().get(0).sortValue;
            if (sortField instanceof QueryCrmFieldAlias) {
                CRMFieldInfo fieldInfo = nlm.campaignEnvironment.getCRMFieldInfoById(sortField.getFieldId());
                if (fieldInfo.getTableName().contains("_data")) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public int getAndCheckCacheStatus() {
        long now = this.nlm.campaignEnvironment.currentTimeMillis();
        int size = 0;
        for (Queue<NlmRecord> q : queues) {
            size += q.getNumAvailableRecords(now);
        }

        if (size <= 0) {
            this.queueChecker.execute();
        }
        this.debug(new Object[]{"Total records: ", size});
        return size;
    }

    /**
     * Rate-limited background check. execute schedules a run only when more than minCheckInterval
     * has passed since the last run. lastCheckTime is updated only by run, so several runs can be
     * scheduled; run checks the interval again under the lock and drops the extras.
     */
    private class QueueChecker implements Runnable {

        /**
         * Time of the last completed check run; 0 before the first.
         */
        private long lastCheckTime;
        private final long minCheckInterval;

        QueueChecker(long minCheckInterval) {
            this.minCheckInterval = minCheckInterval;
        }

        void execute() {
            long now = nlm.campaignEnvironment.currentTimeMillis();
            if (now - lastCheckTime > minCheckInterval) {
                debug("Cache state checking was scheduled");
                nlm.campaignEnvironment.getScheduledThreadPool().execute(this);
            }
        }

        @Override
        public void run() {
            nlm.lock.lock();
            try {
                long now = nlm.campaignEnvironment.currentTimeMillis();
                if (!isReady()) {
                    return;
                }

                if (now - lastCheckTime < minCheckInterval) {
                    return;
                }
                // Suspension is sampled before the checks so that the state afterwards can be
                // compared with it.
                boolean wasNlmAndQueuesSuspended = isNlmAndQueuesSuspended();
                lastCheckTime = now;
                int sizeOfAvailableNow = 0;
                int size = 0;
                for (Queue<NlmRecord> q : queues) {
                    // Each queue is checked before its counts are read, so the totals reflect that
                    // check.
                    q.check(now);
                    sizeOfAvailableNow += q.getNumAvailableRecords(now);
                    size += q.getSize();
                }
                // Same spurious wake-up handling as getRecordForDial, using the count of records
                // available now.
                if (sizeOfAvailableNow == 0 && wasNlmAndQueuesSuspended && isNlmAndQueuesSuspended()) {
                    info("It seems campaign was awaked by mistake, campaign will go ahead sleeping.");
                    nlm.eventNotifier.send(goAheadSleepingEvent);
                }
                debug("Cache state checking: Total size=", size, "; available size=", sizeOfAvailableNow);
            } finally {
                nlm.lock.unlock();
            }
        }

    }
}
