/*
 * Keeps each campaign record's per-number dialing state in step with call dispositions, dialing
 * restrictions and data read from the campaign environment. A disposition enters through
 * setDisposition, which calls updateRecordState to apply DNC, FINAL, DND or REDIAL handling to one
 * number and to the record. setDisposition then raises next dial times to the minimum-duration
 * timeout where that applies, and applies the dial-mode order. Next dial times come from
 * recomputing restrictions through the restriction and strategies calculators;
 * onUpdateDialSettings must pass new dial settings to both of them. Other methods refresh list
 * ownership, time zone and dialing-rules region data, with the last two sent to their providers in
 * batches of up to 10000 records. Each record is handled as three number slots indexed 0 to 2.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.CampaignDialSettingsUtils;
import com.syratec.cc.campaign.interfaces.CampaignDialMode;
import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CampaignStrategyInf;
import com.syratec.cc.campaign.interfaces.DialingRulesCfg;
import com.syratec.cc.campaign.interfaces.DialingRulesRegionProvider;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.interfaces.PdListRecordValue;
import com.syratec.cc.campaign.interfaces.TimeZoneInfoProvider;
import com.syratec.cc.campaign.nlm.NlmRecord.NlmRecordNumberImpl;
import com.syratec.cc.campaign.nlm.NlmRecordNumber.NdtCause;
import com.syratec.cc.campaign.nlm.db.RecordSkipReason;
import com.syratec.cc.campaign.nlm.db.RecordState;
import com.syratec.cc.campaign.nlm.db.RestrictionsImpl;
import com.syratec.cc.campaign.nlm.interfaces.NumberSkipReason;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType;
import com.syratec.cc.interfaces.CrmFieldIdToName;
import com.syratec.cc.interfaces.DispositionAttributes.DNCParameters;
import com.syratec.cc.interfaces.DispositionAttributes.DispositionType;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.RestrictionCause;
import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.InfException;
import com.syratec.util.BasicLogger;
import com.syratec.util.FlagsUtil;
import com.google.common.base.Function;
import com.google.common.collect.Iterables;

import gnu.trove.iterator.TLongObjectIterator;
import gnu.trove.map.TLongLongMap;
import gnu.trove.map.TLongObjectMap;
import gnu.trove.map.hash.TLongLongHashMap;
import gnu.trove.map.hash.TLongObjectHashMap;
import gnu.trove.set.TLongSet;
import gnu.trove.set.hash.TLongHashSet;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.Predicate;

public class RecordStateControllerImpl extends BasicLogger implements RecordStateController {

    private final CampaignEnvironment campaignEnvironment;
    /**
     * Computes simple and advanced restrictions for records and numbers, and holds the dial
     * settings that the CRM, time zone and region update paths read.
     */
    private final RestrictionCalculator restrictionCalculator;
    /**
     * Resolves CRM field ids to names through the campaign environment. It is used when checking
     * whether a record's CRM data is complete and when refreshing that data.
     */
    private final CrmFieldIdToName fieldNameGetter;
    /**
     * Used for advanced number restrictions and, in extended strategy mode, to find the matching
     * strategy and its timeout.
     */
    private final ExtendedStrategiesCalculator strategiesCalculator;

    /**
     * Checks, list by list, whether a given set of records still belongs to each active dialed
     * list, and updates each record's ownership info from the stored list rows. A reader is built
     * for each sync call and captures the active lists when it is constructed.
     */
    private class ListOwnershipInfoReader {

        /**
         * Keyed by CRM foreign key. If two records share a key, the later one in the collection
         * replaces the earlier one.
         */
        private final TLongObjectMap<NlmRecord> crmIdNlmRecordMap;
        /**
         * Maps each active dialed list id to its order id. It decides which lists are checked at
         * all and supplies the order id used to build upload ids.
         */
        private final TLongLongMap dialingListIdOrderIdMap;
        /**
         * Decides which ownership entries count as incomplete and so need reading. The full-data
         * filter is used in extended strategy mode and the basic-data filter otherwise.
         */
        private final Predicate<NlmRecord.ListOwnershipInfo> filter;

        ListOwnershipInfoReader(Collection<NlmRecord> records, boolean checkFullData) {
            this.filter = checkFullData ?
                    NlmRecord.ListOwnershipInfo.incompleteFullDataFilter :
                    NlmRecord.ListOwnershipInfo.incompleteBasicDataFilter;
            this.crmIdNlmRecordMap = new TLongObjectHashMap<>();
            for (NlmRecord record : records) {
                crmIdNlmRecordMap.put(record.getCrmFk(), record);
            }

            dialingListIdOrderIdMap = new TLongLongHashMap();
            // Only lists returned as active dialed lists are recorded here. Ownership entries for
            // any other list are never synced by this reader.
            List<CampaignListState> activeDialedLists = CampaignDialSettingsUtils.getActiveDialedLists(campaignEnvironment.getCampaignDialSettings().getCampaignLists());
            for (CampaignListState listState : activeDialedLists) {
                dialingListIdOrderIdMap.put(listState.getListId(), listState.getOrderId());
            }
        }

        /**
         * Reads the stored list rows for the requested CRM ids, marks each found record as added
         * with fresh ownership info, and marks every requested id that was not returned as
         * removed. It empties the sets in the argument map as ids are matched, so that map cannot
         * be reused afterwards.
         */
        private void doSync(TLongObjectMap<TLongSet> listIdCrmsIdsMap) throws Exception {
            // An empty request returns at once, without calling the list record reader.
            if (listIdCrmsIdsMap.isEmpty()) {
                return;
            }
            TLongObjectMap<Collection<PdListRecordValue>> listIdPdListRecordValuesMap = campaignEnvironment.getPdListRecordValueReader().read(listIdCrmsIdsMap);

            TLongObjectIterator<Collection<PdListRecordValue>> iter = listIdPdListRecordValuesMap.iterator();
            while (iter.hasNext()) {
                iter.advance();
                long listId = iter.key();
                TLongSet checkedCrmIds = listIdCrmsIdsMap.get(listId);
                Collection<PdListRecordValue> foundPdListRecordValues = iter.value();
                for (PdListRecordValue pdListRecordValue : foundPdListRecordValues) {
                    // A CRM id is handled at most once per list, because it is removed from the
                    // set on its first match. Ids the reader returns without being asked for are
                    // ignored.
                    if (checkedCrmIds.contains(pdListRecordValue.crmFk)) {
                        checkedCrmIds.remove(pdListRecordValue.crmFk);
                        NlmRecord record = crmIdNlmRecordMap.get(pdListRecordValue.crmFk);
                        // The upload id is the row id plus a base that RestrictionsImpl computes
                        // from the list's order id. timeAdded is divided by 1000 with integer
                        // division, so 1500 becomes 1.
                        long uploadId = pdListRecordValue.id + RestrictionsImpl.calcUploadBaseByListOrderId(dialingListIdOrderIdMap.get(listId));
                        record.onAddToList(listId, new NlmRecord.ListOwnershipInfo(uploadId, pdListRecordValue.timeAdded / 1000L, listId));
                    }
                }
                // Ids still in the set were requested but not returned for this list, so their
                // records are told they left it. A list for which the reader returns no entry at
                // all is not visited by this loop.
                if (!checkedCrmIds.isEmpty()) {
                    // these records was removed from list
                    for (long crmId : checkedCrmIds.toArray()) {
                        NlmRecord record = crmIdNlmRecordMap.get(crmId);
                        record.onRemovedFromList(listId);
                    }
                }
            }
        }

        /**
         * Checks every incomplete ownership entry of every record, across all active lists.
         */
        public void sync() throws Exception {
            TLongObjectMap<TLongSet> listIdCrmsIdsMap = buildFullMap();
            doSync(listIdCrmsIdsMap);
        }

        /**
         * Checks every record against the single given list, whatever ownership entries the
         * records hold.
         */
        public void syncOnly(long listId) throws Exception {
            TLongObjectMap<TLongSet> listIdCrmsIdsMap = buildMapForList(listId);
            doSync(listIdCrmsIdsMap);
        }

        /**
         * Groups CRM ids by list id, keeping only entries whose list is active and which pass the
         * completeness filter. Example: record 7 with filtered entries for lists 1 and 2, where
         * only list 1 is active, gives {1: {7}}.
         */
        private TLongObjectMap<TLongSet> buildFullMap() {
            TLongObjectMap<TLongSet> listIdCrmIdsMap = new TLongObjectHashMap<>();
            TLongObjectIterator<NlmRecord> iter = crmIdNlmRecordMap.iterator();
            while (iter.hasNext()) {
                iter.advance();
                long crmId = iter.key();
                NlmRecord record = iter.value();
                Map<Long, NlmRecord.ListOwnershipInfo> allListInfo = record.getAllListOwnershipInfo();
                for (Map.Entry<Long, NlmRecord.ListOwnershipInfo> listInfo : allListInfo.entrySet()) {
                    long listId = listInfo.getKey();
                    if (dialingListIdOrderIdMap.containsKey(listId) && filter.evaluate(listInfo.getValue())) {
                        if (listIdCrmIdsMap.containsKey(listId)) {
                            TLongSet crmIds = listIdCrmIdsMap.get(listId);
                            crmIds.add(crmId);
                        } else {
                            TLongSet crmIds = new TLongHashSet();
                            crmIds.add(crmId);
                            listIdCrmIdsMap.put(listId, crmIds);
                        }
                    }
                }
            }
            return listIdCrmIdsMap;
        }

        /**
         * When the list is active, every record's CRM id is put under it, so each record is
         * confirmed as present or marked removed. When the list is not active the map stays empty
         * and doSync returns at once.
         */
        private TLongObjectMap<TLongSet> buildMapForList(long listId) {
            TLongObjectMap<TLongSet> listIdCrmIdsMap = new TLongObjectHashMap<>();
            if (dialingListIdOrderIdMap.containsKey(listId)) {
                TLongObjectIterator<NlmRecord> iter = crmIdNlmRecordMap.iterator();
                while (iter.hasNext()) {
                    iter.advance();
                    long crmId = iter.key();
                    if (listIdCrmIdsMap.containsKey(listId)) {
                        TLongSet crmIds = listIdCrmIdsMap.get(listId);
                        crmIds.add(crmId);
                    } else {
                        TLongSet crmIds = new TLongHashSet();
                        crmIds.add(crmId);
                        listIdCrmIdsMap.put(listId, crmIds);
                    }
                }
            }
            return listIdCrmIdsMap;
        }

    }

    /**
     * Adapts records for Guava's Iterables.transform in the batch sync methods. The transform is a
     * lazy view, so getCrmRecord runs as the provider iterates.
     */
    private static final class NlmRecordToCrmRecord implements Function<NlmRecord, CRMRecord> {

        @Override
        public CRMRecord apply(NlmRecord input) {
            return input.getCrmRecord();
        }

    }

    private static final NlmRecordToCrmRecord transformNlmRecordToCrmRecord = new NlmRecordToCrmRecord();

    /**
     * The logger comes from the environment, and both calculators are built from that same
     * environment.
     */
    RecordStateControllerImpl(CampaignEnvironment campaignEnv) {
        this.campaignEnvironment = campaignEnv;
        setLogger(campaignEnvironment.getLogger().getLogger());
        setSubCompName(RecordStateController.class.getSimpleName());
        restrictionCalculator = new RestrictionCalculator(campaignEnvironment);
        strategiesCalculator = new ExtendedStrategiesCalculator(campaignEnvironment);
        fieldNameGetter = new CrmFieldIdToName() {
            @Override
            public String get(long fieldId) {
                // The field name is looked up on each call and is not cached here.
                return campaignEnvironment.getCRMFieldInfoById(fieldId).getName();
            }
        };
    }

    /**
     * Copies one restriction into the restriction object of each of the three slots.
     */
    private void applyRestrictionToAllNumbers(NlmRecord record, NumberDialingRestriction restriction) {
        for (int idx = 0; idx < 3; idx++) {
            NlmRecordNumberImpl number = (NlmRecordNumberImpl) record.getNumberStateData(idx);
            number.restriction.init(restriction);
        }
    }

    /**
     * @return the smallest next dial time among unrestricted numbers, or -1
     */
    private long recalculateNextDialTimeAndDialingRestrictions(long checkTime, NlmRecord record, boolean force) {
        // Returns the earliest next dial time among numbers that pass the simple checks, or -1. As
        // a side effect it refreshes every slot's restriction.
        long minDialTime = -1;
        // Slot 0's restriction object also holds the record-level result. If the record as a whole
        // is restricted, that result is copied to all slots and -1 is returned without checking
        // any number.
        NumberDialingRestriction recordRestriction = ((NlmRecordNumberImpl) record.getNumberStateData(0)).restriction;
        boolean isRestricted = RecordDialingRestrictionsUtils.calculateSimpleRecordRestrictions(restrictionCalculator, record, checkTime, recordRestriction);
        if (isRestricted) {
            applyRestrictionToAllNumbers(record, recordRestriction);
        } else {
            for (int idx = 0; idx < 3; idx++) {
                NlmRecordNumberImpl number = (NlmRecordNumberImpl) record.getNumberStateData(idx);
                // Advanced restrictions are computed only for numbers that pass the simple checks.
                // force is passed through to them.
                isRestricted = RecordDialingRestrictionsUtils.calculateSimpleNumberRestrictions(restrictionCalculator, number, checkTime, number.restriction);
                if (!isRestricted) {
                    RecordDialingRestrictionsUtils.calculateAdvancedNumberRestrictions(restrictionCalculator, strategiesCalculator, record, number, checkTime, number.restriction, force);
                    long ndt = number.restriction.getNextDialTime();
                    // A -1 is taken only while nothing better has been found. Example: next dial
                    // times -1, 500, 300 go -1, then 500, then 300; a later -1 would not replace
                    // the 300.
                    if (minDialTime == -1 || ((ndt != -1) && (minDialTime > ndt))) {
                        minDialTime = ndt;
                    }
                }
            }
        }
        return minDialTime;
    }

    /**
     * True when the record has an active number and is in REDIAL or ASAP state.
     */
    private boolean isRedialActiveNumber(NlmRecord record) {
        return (record.getActiveNumberIndex() != -1)
                && ((record.getState() == RecordState.REDIAL) || (record.getState() == RecordState.ASAP));
    }

    private boolean isNormal(NlmRecord record) {
        return record.getState() == RecordState.NORMAL;
    }

    /**
     * Copies the number's next dial time and its cause into every slot that holds the same phone
     * number, including the slot itself, so duplicates of one number share a schedule. The indices
     * updated are collected into the debug message.
     */
    private void applyRestrictionToNumber(NlmRecord record, NlmRecordNumberImpl numberImpl) {
        String number = numberImpl.getNumber();
        long nextDialTime = numberImpl.getNextDialTime();
        StringBuilder str = new StringBuilder("NDTs of numbers with indices { ");
        for (int idx = 0; idx < 3; idx++) {
            NlmRecordNumberImpl recNumber = (NlmRecordNumberImpl) record.getNumberStateData(idx);
            if (recNumber.getNumber().equals(number)) {
                recNumber.setNextDialTime(nextDialTime, numberImpl.getNdtCause());
                str.append(idx).append(" ");
            }
        }

        debug(str.append("} are updated to ").append(nextDialTime));
    }

    /**
     * First recomputes restrictions (not forced) and takes their minimum. For a redial-active
     * record, the active number's time replaces that minimum unless it is -1. For a NORMAL record
     * with a start index, the result is instead the minimum over the slots reached from startIdx
     * along the dial order. In any other case the recomputed minimum is kept.
     */
    private long getNextDialTime(int startIdx, long checkTime, NlmRecord record) {
        long nextDialTime = recalculateNextDialTimeAndDialingRestrictions(checkTime, record, false);

        if (isRedialActiveNumber(record)) {
            NlmRecordNumberImpl number = (NlmRecordNumberImpl) record.getNumberStateData(record.getActiveNumberIndex());
            if (number.restriction.getNextDialTime() != -1) {
                nextDialTime = number.restriction.getNextDialTime();
            }
        } else if (isNormal(record) && (startIdx != -1)) {
            nextDialTime = -1;
            // The walk follows getNextNumberIndex until it returns -1. Slots that come before
            // startIdx in the dial order are not considered.
            for (; startIdx != -1; startIdx = campaignEnvironment.getCampaignDialSettings().getNextNumberIndex(startIdx)) {
                NlmRecordNumberImpl number = (NlmRecordNumberImpl) record.getNumberStateData(startIdx);
                if (number.restriction.getNextDialTime() != -1) {
                    long ndt = number.restriction.getNextDialTime();
                    if ((-1 == nextDialTime) || ((ndt < nextDialTime) && (ndt != -1))) {
                        nextDialTime = ndt;
                    }
                }
            }
        }

        // The guard skips formatting the date when trace logging is off.
        if (isTraceEnabled()) {
            trace(record, ": calculated nextDialTime =", Utils.getRawAndHumanDateTime(nextDialTime));
        }

        return nextDialTime;
    }

    /**
     * @return -1 if record can not be dialed anymore (at least with the current campaign settings).
     */
    @Override
    public long getNextDialTime(long checkTime, NlmRecord record) {
        // Starts from the first index of the dial order, which getNextNumberIndex gives for -1.
        return getNextDialTime(campaignEnvironment.getCampaignDialSettings().getNextNumberIndex(-1), checkTime, record);
    }

    @Override
    public void recalculateDialingRestrictions(long checkTime, NlmRecord record) {
        // Forces a full recalculation of restrictions and discards the computed time.
        recalculateNextDialTimeAndDialingRestrictions(checkTime, record, true);
    }


    @Override
    public List<NumberDialingRestriction> getDialingRestrictionsForPreview(long checkTime, NlmRecord record) {
        return RecordDialingRestrictionsUtils.calculateRestrictionsForPreview(restrictionCalculator, record, checkTime);
    }

    /**
     * Follows the dial order from startIndx and returns the first index the filter accepts, trying
     * at most three indices, or -1 if none is accepted. A start or next index outside 0 to 2, such
     * as -1, restarts the walk at the first index of the dial order, so the walk can wrap around.
     */
    public int selectApplicableNumberIndx(int startIndx, Function<Integer, Boolean> numberIndxFilter) {
        int checked = 0;
        int index = startIndx;
        do {
            if ((index <= -1) || (index >= 3)) {
                index = campaignEnvironment.getCampaignDialSettings().getNextNumberIndex(-1);
            }
            if (numberIndxFilter.apply(index)) {
                return index;
            }
            index = campaignEnvironment.getCampaignDialSettings().getNextNumberIndex(index);
        } while (++checked < 3);

        return -1;
    }

    /**
     * Accepts a slot only when its restriction cause is NO_RESTRICTIONS.
     */
    private static final class CheckNoRestriction implements Function<Integer, Boolean> {

        private final NlmRecord record;

        private CheckNoRestriction(NlmRecord record) {
            this.record = record;
        }

        @Override
        public Boolean apply(Integer index) {
            return ((NlmRecordNumberImpl) record.getNumberStateData(index)).restriction.getCause().equals(RestrictionCause.NO_RESTRICTIONS);
        }

    }

    @Override
    public void selectNextNumberForDialing(long currentTime, NlmRecord record) {
        // The forced recalculation must come first, so the filter sees current restriction causes.
        recalculateNextDialTimeAndDialingRestrictions(currentTime, record, true);

        // The search begins at the current active index, so that number stays active if it is
        // still unrestricted.
        int index = selectApplicableNumberIndx(record.getActiveNumberIndex(), new CheckNoRestriction(record));
        // Reached only if none of the checked slots is free of restrictions. The record dump and
        // check time are logged before Assert.fail.
        if (index == -1) { // This should never occur
            String errorMsg = "Record is selected for dialing but it can not be dialed due to restrictions.";
            StringBuffer errorLog = new StringBuffer();
            errorLog.append(errorMsg).append(" CheckTime=").append(currentTime).append(", ").append(record.dump());
            error(errorLog.toString());
            Assert.fail(errorMsg);
        }
        record.setActiveNumberIndex(index);
    }


    @Override
    public DispositionResult updateRecordState(long currentTime, NlmRecord record, DispositionSetting dispositionSetting, int numberIndex, ShouldChange shouldChange)
            throws RecoverableNlmException {
        NlmRecordNumberImpl number = null;

        // Without applyDispositionSetting, only the flag-driven bookkeeping in touchRecordState
        // runs; the disposition and the number's state are left alone.
        if (!shouldChange.applyDispositionSetting) {
            return touchRecordState(currentTime, numberIndex, record, shouldChange);
        }

        try {
            // These checks throw before number is assigned, so the finally block below only logs.
            if (dispositionSetting == null) {
                throw new RecoverableNlmException("disposition setting for " + record + " can not be null");
            }
            if ((numberIndex < 0) || (numberIndex >= 3)) {
                throw new RecoverableNlmException("invalid number index for record " + record + ", index: " + numberIndex);
            }
            number = (NlmRecordNumberImpl) record.getNumberStateData(numberIndex);
            if (number == null) {
                throw new RecoverableNlmException("no number state data in " + record + " for index: " + numberIndex);
            }
            CampaignDialSettings dialSettings = campaignEnvironment.getCampaignDialSettings();

            info("Update record request for ", record, " by ", dispositionSetting, " phone=", number.getNumber());

            DispositionInfo disposition = dispositionSetting.getDispositionInfo();
            record.setLastAgentId(dispositionSetting.getAgentId());
            record.setLastCallId(dispositionSetting.getSessionId());
            // Resets the number's next dial time to now before type handling. The DND and REDIAL
            // handlers overwrite it, while FINAL, DNC and unhandled types keep this value.
            number.setNextDialTime(currentTime);
            // When FlagsUtil reports flag 32 set on the disposition, the attempt counter resets to
            // 0, and this takes priority over countDialAttempt.
            if (FlagsUtil.isSet(disposition.getFlags(), 32)) {
                number.setDialAttempt(0);
            } else if (shouldChange.countDialAttempt) {
                number.setDialAttempt(Math.min(Integer.MAX_VALUE, number.getDialAttempt() + 1));
            } else {
                info("skipping dial attemtps for record: ", record, ", number: ", number);
            }

            // Runs after the attempt count is updated, so this call is included in the ASAP
            // attempt limit. It also runs before the type handlers, which keep ASAP only for
            // records still in it.
            tryToPullFromAsapQueue(currentTime, record);

            if (disposition.getDispositionType().equals(DispositionType.DNC)) {
                processDNC(currentTime, disposition, numberIndex, record, shouldChange);

            } else if (disposition.getDispositionType().equals(DispositionType.FINAL)) {
                // FINAL returns early because makeFinal already set the active index and
                // consideration time. The finally block still copies the next dial time to
                // matching slots.
                info("Make record crmFk=", record.getCrmFk(), " final by FINAL disposition.");
                number.setLastDispositionTime(currentTime);
                number.setLastDisposition(disposition.getId());
                makeFinal(record, shouldChange);
                return getDispositionResult(record, numberIndex);

            } else if (disposition.getDispositionType().equals(DispositionType.DND)) {
                processDND(currentTime, dispositionSetting, dialSettings, numberIndex, record, shouldChange);

            } else if (disposition.getDispositionType().equals(DispositionType.REDIAL)) {
                processREDIAL(currentTime, dispositionSetting, dialSettings, shouldChange, number, record);
            }

            // The last disposition is written only after the handlers run, because processREDIAL
            // compares against the previous disposition id.
            number.setLastDispositionTime(currentTime);
            number.setLastDisposition(disposition.getId());

            // processREDIAL may clear the activeNumberIndex and considerationTime flags after
            // setting these values itself, and makeFinal may clear considerationTime. In those
            // cases these blocks are skipped.
            if (shouldChange.activeNumberIndex) {
                record.setActiveNumberIndex(numberIndex);
            }
            if (shouldChange.considerationTime) {
                // In extended strategy mode with applyDialingModeOrder, setDisposition sets the
                // consideration time later through tryToApplyDialingModeOrderToRecord.
                if (CampaignDialMode.EXTENDED_STRATEGY != dialSettings.getDialMode()) {
                    record.setConsiderationTime(currentTime);
                } else if (!shouldChange.applyDialingModeOrder) {
                    // otherwise the consideration time is set when the dialing mode order is applied
                    record.setConsiderationTime(currentTime);
                }
            }
        } finally {
            // Runs on success and on exceptions thrown after the number was resolved, so duplicate
            // phone numbers in other slots always get the same next dial time.
            if (number != null) {
                applyRestrictionToNumber(record, number);
            }
            debug("Updated record ", record, " ", number);
        }
        return getDispositionResult(record, numberIndex);
    }

    private DispositionResult getDispositionResult(NlmRecord record, int numberIndex) {
        long listId = record.getActiveListId();
        NlmRecordNumberImpl number = (NlmRecordNumberImpl) record.getNumberStateData(numberIndex);
        // Reports the slot's dial attempt count, or -1 when the slot has no state data, together
        // with the active list id and the slot index.
        return new DispositionResult(true, number != null ? number.getDialAttempt() : -1, listId, numberIndex);
    }

    private DispositionResult touchRecordState(long currentTime, int numberIndex, NlmRecord record, ShouldChange shouldChange) {
        // Applies only the bookkeeping that shouldChange allows; number state is never touched
        // here.
        if (shouldChange.updateRecordState) {
            tryToPullFromAsapQueue(currentTime, record);
        }

        if (shouldChange.considerationTime) {
            record.setConsiderationTime(currentTime);
        }

        if (shouldChange.countRedialAttempt) {
            record.setRedialAttempt(0);
        }

        if (shouldChange.activeNumberIndex) {
            record.setActiveNumberIndex(numberIndex);
        }
        return getDispositionResult(record, numberIndex);
    }

    /**
     * A record leaves ASAP when the time since its state change exceeds the maximum ASAP time, or
     * when the attempts on all three slots together reach the ASAP attempt limit. A limit of 0
     * turns off the attempt check. Example: limit 5 and attempts 2, 2 and 1 total 5, so the record
     * is pulled. Returns true only when it pulled the record.
     */
    boolean tryToPullFromAsapQueue(long currentTime, NlmRecord record) {
        CampaignDialSettings ds = campaignEnvironment.getCampaignDialSettings();
        boolean isPulled = false;
        if (record.getState() == RecordState.ASAP && ds != null) {
            // If timeout is exceeded we have to pull this record out of ASAP queue
            boolean isTimedOut = (currentTime - record.getStateChangeTime()) > ds.getMaxAsapTime();
            boolean isAsapMaxDialAttemptsReached = false;
            if (ds.getAsapMaxDialAttemps() != 0) {
                int totalAttempts = 0;
                for (int idx = 0; idx < 3; idx++) {
                    NlmRecordNumber number = record.getNumberStateData(idx);
                    totalAttempts += number.getDialAttempt();
                }
                isAsapMaxDialAttemptsReached = totalAttempts >= ds.getAsapMaxDialAttemps();
            }
            if (isTimedOut || isAsapMaxDialAttemptsReached) {
                info("Pulling record out from ASAP queue by ", isTimedOut ? " timeout " : " 'asap max dial attempts reached' ", record);
                record.setState(RecordState.NORMAL);
                // A pulled record becomes NORMAL with a state change time of 0.
                record.setStateChangeTime(0);
                isPulled = true;
            }
        }
        return isPulled;
    }

    /**
     * The active index and redial counter are cleared only when shouldChange allows it.
     */
    private void makeFinal(NlmRecord record, ShouldChange shouldChange) {
        if (shouldChange.activeNumberIndex) {
            record.setActiveNumberIndex(-1);
        }
        if (shouldChange.countRedialAttempt) {
            record.setRedialAttempt(0);
        }
        if (shouldChange.considerationTime) {
            // Clearing the flag stops updateRecordState from later overwriting the -1
            // consideration time with the current time.
            shouldChange.considerationTime(false);
            record.setConsiderationTime(-1);
        }
        record.setState(RecordState.FINAL);
    }

    /**
     * Marks the disposed number, or all three slots for
     * PUT_ALL_NUMBERS_TO_DNC_AND_FINALIZE_RECORD, as in DNC, skipping slots with an empty number.
     * Each number is added to the DNC manager unless the campaign is in training mode. A failure
     * there is logged, and the rest of the loop still runs.
     */
    private void processDNC(long currentTime, DispositionInfo disposition, int numberIndex, NlmRecord record, ShouldChange shouldChange) {
        DNCParameters dncParams = disposition.getDNCParameters();

        int idx = numberIndex;
        int maxIdx = idx + 1;
        if (dncParams.equals(DNCParameters.PUT_ALL_NUMBERS_TO_DNC_AND_FINALIZE_RECORD)) {
            idx = 0;
            maxIdx = 3;
        }
        // The do-while always processes at least the starting index.
        do {
            NlmRecordNumberImpl n = (NlmRecordNumberImpl) record.getNumberStateData(idx);
            if (n.getNumber().length() > 0) {
                n.setInDnc(true, currentTime);
                try {
                    if (!campaignEnvironment.getCampaignDialSettings().isTrainingMode()) {
                        campaignEnvironment.getDNCManager().add(n.getNumber());
                    }
                } catch (Exception ex) {
                    error("failed adding to DNC ", ex);
                }
            }
        } while (++idx < maxIdx);

        // Every DNC parameter except PUT_ACTIVE_NUMBER_TO_DNC finalizes the record.
        if (!dncParams.equals(DNCParameters.PUT_ACTIVE_NUMBER_TO_DNC)) {
            info("Make record crmFk=", record.getCrmFk(), " final by DNC, due to disposition setting.");
            makeFinal(record, shouldChange);
        } else {
            // An ASAP record keeps its state; any other state becomes NORMAL.
            if (record.getState() != RecordState.ASAP) {
                record.setState(RecordState.NORMAL);
            }
            if (shouldChange.countRedialAttempt) {
                record.setRedialAttempt(0);
            }
        }
    }

    /**
     * When DND applies to the whole record, all three slots are affected, and the record is
     * finalized unless the disposition allows a timeout. Otherwise only the disposed number is
     * affected. Non-empty numbers in that range get a next dial time of now plus the larger of the
     * disposition timeout and the minimum duration, or -1 when no timeout is allowed.
     */
    private void processDND(long currentTime, DispositionSetting dispositionSetting,
                            CampaignDialSettings dialSettings, int numberIndex, NlmRecord record, ShouldChange shouldChange) {
        int idx = numberIndex;
        int maxIdx = idx + 1;
        DispositionInfo disposition = dispositionSetting.getDispositionInfo();
        if (disposition.doesApplyDNDToRecord()) {
            idx = 0;
            maxIdx = 3;
            if (!disposition.canUseTimeout()) {
                makeFinal(record, shouldChange);
            } else {
                if (record.getState() != RecordState.ASAP) {
                    record.setState(RecordState.NORMAL);
                }
                if (shouldChange.countRedialAttempt) {
                    record.setRedialAttempt(0);
                }
            }
        } else {
            if (record.getState() != RecordState.ASAP) {
                record.setState(RecordState.NORMAL);
            }
            if (shouldChange.countRedialAttempt) {
                record.setRedialAttempt(0);
            }
        }
        do {
            NlmRecordNumberImpl n = (NlmRecordNumberImpl) record.getNumberStateData(idx);
            if (n.getNumber().length() > 0) {
                if (disposition.canUseTimeout()) {
                    // The minimum duration counts only when applyMDToNumber is set and the record
                    // is ASAP or the mode is not extended strategy. Example: timeout 60000 and
                    // minimum 300000 give now + 300000.
                    long mdToForNumber = (shouldChange.applyMDToNumber
                            && ((record.getState() == RecordState.ASAP) || (CampaignDialMode.EXTENDED_STRATEGY != dialSettings.getDialMode()))) ? dialSettings.getMinimumDurationTimeout() : 0;
                    n.setNextDialTime(currentTime + Math.max(dispositionSetting.getTimeout(), mdToForNumber), NdtCause.DND_TO);
                } else {
                    n.setNextDialTime(-1, NdtCause.DND);
                }
            }
        } while (++idx < maxIdx);
    }


    private void processREDIAL(long currentTime, DispositionSetting dispositionSetting,
                               CampaignDialSettings dialSettings, ShouldChange shouldChange, NlmRecordNumberImpl number, NlmRecord record) {
        DispositionInfo disposition = dispositionSetting.getDispositionInfo();
        // Reads the previous disposition before updateRecordState overwrites it. With no previous
        // disposition time, Long.MIN_VALUE is used in the comparison.
        long prevDispositionId = (number.getLastDispositionTime() == null) ? Long.MIN_VALUE : number.getLastDisposition();

        if (disposition.canUseTimeout()) {
            if (shouldChange.countRedialAttempt) {
                // The same disposition again on the same active number increments the counter,
                // held at 1 or more. Any other case restarts it at 1.
                if ((prevDispositionId == disposition.getId()) && (record.getActiveNumberIndex() == number.getIndex())) {
                    record.setRedialAttempt(Math.min(Math.max(1, record.getRedialAttempt() + 1), Integer.MAX_VALUE));
                } else {
                    record.setRedialAttempt(1);
                }
            }
            // Redials are scheduled while the counter is no more than the allowed count. Example:
            // with count 2, the first and second repeats redial, and the third raises the counter
            // to 3 and falls to the else branch, which resets it to 0.
            if (disposition.getRedialAttemptCount() >= record.getRedialAttempt()) {
                long nextDialTime = currentTime + dispositionSetting.getTimeout();
                number.setNextDialTime(nextDialTime, NdtCause.REDIAL_TO);
                record.setActiveNumberIndex(number.getIndex());
                // Clearing these flags stops updateRecordState from overwriting the active index
                // and consideration time set here.
                shouldChange.activeNumberIndex(false);
                if (record.getState() != RecordState.ASAP) {
                    record.setState(RecordState.REDIAL);
                }
                // The record is next considered at the same moment as its redial time.
                record.setConsiderationTime(nextDialTime);
                shouldChange.considerationTime(false);
            } else {
                if (record.getState() != RecordState.ASAP) {
                    record.setState(RecordState.NORMAL);
                }
                long mdToForNumber = (shouldChange.applyMDToNumber &&
                        ((record.getState() == RecordState.ASAP) || (CampaignDialMode.EXTENDED_STRATEGY != dialSettings.getDialMode())))
                        ? dialSettings.getMinimumDurationTimeout() : 0;
                // Once redials are used up, the number waits only the minimum duration, or waits 0
                // when that does not apply.
                number.setNextDialTime(currentTime + mdToForNumber, NdtCause.REDIAL);
                if (shouldChange.countRedialAttempt) {
                    record.setRedialAttempt(0);
                }
                info("Number of redial attempts exceeds, so just apply minimum duraion setting ", record.toDetailedString());
            }
        } else {
            // Without a timeout the redial disposition only normalizes the state and applies the
            // minimum duration, as in the exhausted case above.
            if (record.getState() != RecordState.ASAP) {
                record.setState(RecordState.NORMAL);
            }
            if (shouldChange.countRedialAttempt) {
                record.setRedialAttempt(0);
            }
            long mdToForNumber = (shouldChange.applyMDToNumber &&
                    ((record.getState() == RecordState.ASAP) || (CampaignDialMode.EXTENDED_STRATEGY != dialSettings.getDialMode())))
                    ? dialSettings.getMinimumDurationTimeout() : 0;
            number.setNextDialTime(currentTime + mdToForNumber, NdtCause.REDIAL);
        }
    }


    @Override
    public DispositionResult setDisposition(long currentTime, NlmRecord record, DispositionSetting dispositionSetting, int numberIdx, ShouldChange shouldChange) {
        CampaignDialSettings dialSettings = campaignEnvironment.getCampaignDialSettings();

        DispositionResult result = updateRecordState(currentTime, record, dispositionSetting, numberIdx, shouldChange);

        // Outside extended strategy mode, when the minimum duration was not applied per number and
        // no timed redial is pending, every dialable slot is pushed to at least now plus the
        // minimum duration.
        if (CampaignDialMode.EXTENDED_STRATEGY != dialSettings.getDialMode() && !shouldChange.applyMDToNumber && !isLastDispoRedialTO(record)) {
            long ndtWithMD = currentTime + dialSettings.getMinimumDurationTimeout();
            for (int idx = 0; idx < 3; idx++) {
                NlmRecordNumber number = record.getNumberStateData(idx);
                long ndt = number.getNextDialTime();
                // Example: a next dial time of now+10 with a minimum of 60 becomes now+60. A -1
                // stays -1, and the existing cause is kept.
                if (ndt != -1 && ndt < ndtWithMD) {
                    number.setNextDialTime(ndtWithMD, number.getNdtCause());
                }
            }
        }

        // Moves the active index to the next number in dial order before applying the mode order.
        // This is skipped for a pending timed redial and for FINAL records.
        if (shouldChange.applyDialingModeOrder && !isLastDispoRedialTO(record) && record.getState() != RecordState.FINAL) {
            record.setActiveNumberIndex(dialSettings.getNextNumberIndex(record.getActiveNumberIndex()));
            tryToApplyDialingModeOrderToRecord(currentTime, record);
        }

        // Called last so it covers every change made above.
        record.sync();
        return result;
    }

    /**
     * The redial attempt counter is non-zero only after a redial disposition with a timeout.
     */
    private boolean isLastDispoRedialTO(NlmRecord record) {
        return record.getRedialAttempt() > 0;
    }

    /**
     * @return true if the record was marked as considered in the cycle or an extended strategy was applied to it,
     * otherwise false
     */
    private boolean tryToApplyDialingModeOrderToRecord(long currentTime, NlmRecord record) {
        // Acts only on NORMAL records. LIST_PENETRATION always closes the record's cycle.
        // VERTICAL_DIALING closes it only when there is no minimum duration and no number is
        // dialable from the active one onward. EXTENDED_STRATEGY sets a consideration time from
        // the matched strategy.
        boolean result = false;
        if (isNormal(record)) {
            CampaignDialSettings dialSettings = campaignEnvironment.getCampaignDialSettings();
            boolean finishInCycle = dialSettings.getDialMode() == CampaignDialMode.LIST_PENETRATION;
            if (!finishInCycle && dialSettings.getDialMode().equals(CampaignDialMode.VERTICAL_DIALING)) {
                if (dialSettings.getMinimumDurationTimeout() == 0) {
                    // Walks the numbers from the active one in dial order. No active index, -1 or
                    // a future time means no number can be dialed now, so the cycle is finished.
                    long ndt = getNextDialTime(record.getActiveNumberIndex(), currentTime, record);
                    if ((record.getActiveNumberIndex() == -1) || (ndt == -1) || (ndt > currentTime)) {
                        finishInCycle = true;
                    }
                }
            }

            if (finishInCycle) {
                // The committed info is dropped either way. A cyclic list keeps the time the
                // record was added to it as the state change time, and any other case uses now.
                NlmRecord.VirtualListInfo listInfo = record.getAndDropCommittedVirtualListInfo();
                if ((listInfo != null) && listInfo.isCyclic) {
                    record.setStateChangeTime(listInfo.addedToListTime);
                } else {
                    debug("Committed cycle info is absent: ", record);
                    record.setStateChangeTime(currentTime);
                }
                result = true;
                debug("Mark record as considered in the cycle: ", record);

            } else if (dialSettings.getDialMode() == CampaignDialMode.EXTENDED_STRATEGY) {
                boolean applyExtendedStrategy;
                // With no active number the strategy is applied directly; otherwise only when the
                // active walk has nothing dialable now.
                if (record.getActiveNumberIndex() == -1) {
                    applyExtendedStrategy = true;
                } else {
                    long ndt = getNextDialTime(record.getActiveNumberIndex(), currentTime, record);
                    applyExtendedStrategy = (ndt == -1) || (ndt > currentTime);
                }
                if (applyExtendedStrategy) {
                    CampaignStrategyInf apliedStrategy = strategiesCalculator.findMatchedStrategy(record, currentTime);
                    // The strategy's consideration time is now plus the effective timeout of the
                    // matched strategy.
                    long considerationTimeByExtendedStrategy = currentTime + strategiesCalculator.findEffectiveStrategyTimeout(record, apliedStrategy, currentTime);
                    long minNdt = -1;
                    for (int idx = 0; idx < 3; idx++) {
                        NlmRecordNumber number = record.getNumberStateData(idx);
                        long ndt = number.getNextDialTime();
                        // && binds tighter than ||, so any first value is taken and after that
                        // only a smaller non -1 time replaces it.
                        if (minNdt == -1 || ndt != -1 && ndt < minNdt) {
                            minNdt = ndt;
                        }
                    }
                    // Uses the later of the strategy time and the earliest next dial time.
                    // Example: a strategy time of now+600 and an earliest time of now+100 give
                    // now+600. When every slot is -1, the strategy time wins.
                    record.setConsiderationTime(Math.max(considerationTimeByExtendedStrategy, minNdt));
                    result = true;
                    debug("Strategy ", apliedStrategy, " was applied : ", record);
                }
            }
        }
        return result;
    }


    @Override
    public void skipActiveNumber(long skipTime, long skipTimeout, NlmRecord record, NumberSkipReason skipReason) {
        int activeNumberIdx = record.getActiveNumberIndex();
        record.getNumberStateData(activeNumberIdx).setNextDialTime(skipTime + skipTimeout, NlmRecordNumber.NdtCause.SKIP_TO);
        RecordSkipReason recordSkipReason = RecordSkipReason.getReasonByNumberSkipReason(skipReason, activeNumberIdx);
        record.setSkipReason(recordSkipReason);
        record.setSkipTime(skipTime);
        // ASAP records keep their state; all others return to NORMAL.
        if (record.getState() != RecordState.ASAP) {
            record.setState(RecordState.NORMAL);
        }
    }

    @Override
    public void revertRecord(NlmRecord record) {
        if (record.getState() != RecordState.ASAP) {
            record.setState(RecordState.NORMAL);
        }
    }

    @Override
    public RuntimeStatisticType getRuntimeStatisticType(NlmRecord record) {
        return RuntimeStatisticUtils.getType(restrictionCalculator, record);
    }

    /**
     * Sets the consideration time unconditionally and lowers each slot's next dial time to the
     * given value. Example: times 100, -1 and 50 with a value of 70 become 70, -1 and 50.
     */
    void setNextDialTime(NlmRecord record, long nextDialTime, NlmRecordNumber.NdtCause ndtCause) {
        record.setConsiderationTime(nextDialTime);
        for (int idx = 0; idx < 3; idx++) {
            NlmRecordNumberImpl number = (NlmRecordNumberImpl) record.getNumberStateData(idx);
            if (number.getNextDialTime() > nextDialTime) { // only lowers NDTs; -1 (not dialable) is kept
                number.setNextDialTime(nextDialTime, ndtCause);
            }
        }
    }

    /**
     * Applies the CRM data first, because the time zone and region checks read it. Time zone info
     * is fetched only when validation fails. Region info is fetched only when it is invalid and
     * the record cannot adjust it locally. A provider failure is logged as a warning and leaves
     * the previous info in place.
     */
    void updateCrmDataAndRelatedStuff(NlmRecord record, CRMRecord crmRecord, CrmFieldIdToName getter) {
        CampaignDialSettings dialingSettings = restrictionCalculator.getDialSettings();
        record.updateCrmData(crmRecord, dialingSettings, getter);
        if (!restrictionCalculator.validateAllTimeZoneInfo(record)) {
            try {
                DialingTimezoneCfg tzCfg = dialingSettings.getDialingTimezoneCfg();
                Map<String, String> timeZoneIds = campaignEnvironment.getTimeZoneInfoProvider().getTimeZoneId(record.getCrmRecord(), restrictionCalculator.getAllTimeZoneBasalFields());
                if (record.updateTimeZoneInfo(tzCfg, timeZoneIds)) {
                    campaignEnvironment.getLogger().debug(record.dumpTzInfo(campaignEnvironment));
                }
            } catch (InfException e) {
                warn("Could not read TZ info for crmId=", record.getCrmFk(), e);
            }
        }
        DialingRulesCfg cfg = dialingSettings.getDialingRulesCfg();
        // Short-circuiting means tryToAdjustDialingRulesRegionInfo runs only for invalid info, and
        // the provider is queried only if that adjustment fails.
        if (!record.isDialingRulesRegionInfoValid(cfg) && !record.tryToAdjustDialingRulesRegionInfo(cfg, campaignEnvironment.getLogger())) {
            try {
                List<String> dialingRulesRegions = campaignEnvironment.getDialingRulesRegionProvider().getRecordDialingRulesRegions(record.getCrmRecord(), cfg);
                if (record.updateDialingRulesRegionInfo(cfg, dialingRulesRegions)) {
                    debug(record.dumpDialingRulesRegionInfo());
                }
            } catch (InfException e) {
                warn("Could not read regions info for crmId=", record.getCrmFk(), e);
            }
        }
    }

    /**
     * Does nothing when the record is already up to date with the current dial settings. Otherwise
     * it uses the cached CRM record, refetches it when the data is incomplete, and then syncs list
     * ownership in extended strategy mode.
     */
    void checkAndUpdateCrmAndListData(NlmRecord record) {
        CampaignDialSettings dialingSettings = restrictionCalculator.getDialSettings();
        if (record.isDialingSettingsUpToDate(dialingSettings)) {
            return;
        }
        // Only an initialized cache is reused; otherwise the record is null unless fetched below.
        CRMRecord crmRecord = record.crmData.isInitialized() ? record.getCrmRecord() : null;
        if (record.crmData.isDataIncomplete(dialingSettings, fieldNameGetter)) {
            debug("CRM data is incomplete ", record, record.crmData);
            try {
                crmRecord = campaignEnvironment.getCrmRecord(record.getCrmFk());
            } catch (CRMRecordDoesNotExistException e) {
                // A CRM record that no longer exists marks the record as deleted and skips the CRM
                // update.
                record.isDeleted = true;
                crmRecord = null;
            }
        }

        if (crmRecord != null) {
            updateCrmDataAndRelatedStuff(record, crmRecord, fieldNameGetter);
        } else {
            warn("CRM record was not found for ", record.getCrmFk());
        }

        if (dialingSettings.getDialMode() == CampaignDialMode.EXTENDED_STRATEGY) {
            if (isAnyListOwnershipInfoIncomplete(record, dialingSettings)) {
                // A one-record collection limits the reader to this record. A failure is logged
                // inside syncAllIncompleteListOwnershipInfo.
                Collection<NlmRecord> singleRecord = new LinkedList<>();
                singleRecord.add(record);
                syncAllIncompleteListOwnershipInfo(singleRecord, dialingSettings);
            }
        }
    }

    /**
     * Returns null when the cached modification time equals the checked one, so nothing is read.
     * Otherwise it fetches, applies and returns the current CRM record. A deleted record also
     * yields null and is marked isDeleted, so a null result does not tell the two cases apart.
     */
    CRMRecordValue checkCrmVersionAndUpdateCrmData(NlmRecord record, long checkedModificationTime) {
        long cachedCrmModificationTime = record.getCrmRecord().getModificationTime();
        CRMRecordValue crmRecord;
        if (cachedCrmModificationTime == checkedModificationTime) {
            crmRecord = null;
        } else {
            debug("Cached(", cachedCrmModificationTime, ") and checked(", checkedModificationTime, ") modification times are not the same, read latest record");
            try {
                crmRecord = campaignEnvironment.getCrmRecord(record.getCrmFk());
                if (crmRecord != null) {
                    updateCrmDataAndRelatedStuff(record, crmRecord, fieldNameGetter);
                } else {
                    warn("CRM record was not found for ", record.getCrmFk());
                }
            } catch (CRMRecordDoesNotExistException e) {
                record.isDeleted = true;
                crmRecord = null;
            }
        }
        return crmRecord;
    }

    /**
     * This method should be called whenever new dial settings are applied.
     *
     * @param newDialSettings the new dial settings
     */
    public void onUpdateDialSettings(CampaignDialSettings newDialSettings) {
        // Both calculators must get the new settings, or restrictions and strategy timeouts would
        // be computed from different settings.
        restrictionCalculator.onCampaignDialSettingsUpdated(newDialSettings);
        strategiesCalculator.onCampaignDialSettingsUpdated(newDialSettings);
    }

    /**
     * Any exception from the reader is logged with all the records and returns false; true means
     * the sync completed. Extended strategy mode checks full ownership data.
     */
    public boolean syncAllIncompleteListOwnershipInfo(Collection<NlmRecord> records, CampaignDialSettings dialingSettings) {
        ListOwnershipInfoReader reader = new ListOwnershipInfoReader(records, dialingSettings.getDialMode() == CampaignDialMode.EXTENDED_STRATEGY);
        try {
            reader.sync();
        } catch (Exception ex) {
            error("Problem with syncListOwnershipInfo for ", Iterables.toString(records), ex);
            return false;
        }

        return true;
    }

    /**
     * Same as the full sync, but every record is checked against the one list, which must be an
     * active dialed list for anything to happen.
     */
    public boolean syncListOwnershipInfo(Collection<NlmRecord> records, long listId, CampaignDialSettings dialingSettings) {
        ListOwnershipInfoReader reader = new ListOwnershipInfoReader(records, dialingSettings.getDialMode() == CampaignDialMode.EXTENDED_STRATEGY);
        try {
            reader.syncOnly(listId);
        } catch (Exception ex) {
            error("Problem with syncListOwnershipInfo for ", Iterables.toString(records), ex);
            return false;
        }

        return true;
    }

    public boolean isAnyListOwnershipInfoIncomplete(NlmRecord record, CampaignDialSettings dialingSettings) {
        // Extended strategy mode judges completeness by full data, other modes by basic data.
        return record.isAnyListOwnershipInfoIncomplete(dialingSettings.getDialMode() == CampaignDialMode.EXTENDED_STRATEGY);
    }

    public boolean isListOwnershipInfoIncomplete(NlmRecord record, NlmRecord.ListOwnershipInfo listInfo, CampaignDialSettings dialingSettings) {
        return record.isListOwnershipInfoIncomplete(listInfo, dialingSettings.getDialMode() == CampaignDialMode.EXTENDED_STRATEGY);
    }

    public boolean isTimeZoneInfoIncomplete(NlmRecord record) {
        return !restrictionCalculator.validateAllTimeZoneInfo(record);
    }


    /**
     * Largest number of records sent to a provider in one request by the batch sync methods.
     */
    private static final int PACK_SIZE = 10000;

    /**
     * Splits the records into packs of PACK_SIZE and makes one provider call per pack. Example:
     * 25000 records give 3 packs, logged as 3.0. An InfException from the provider propagates,
     * leaving the earlier packs already updated.
     */
    public void syncTimeZoneInfo(Collection<NlmRecord> allRecords) throws InfException {
        TimeZoneInfoProvider provider = campaignEnvironment.getTimeZoneInfoProvider();
        final Iterable<List<NlmRecord>> partitionedRecords = Iterables.partition(allRecords, PACK_SIZE);
        boolean partitionedRequest = allRecords.size() > PACK_SIZE;
        if (partitionedRequest) {
            debug("syncTimeZoneInfo request is partitioned on ", Math.ceil(allRecords.size() / (double) PACK_SIZE));
        }
        int i = 0;
        DialingTimezoneCfg cfg = restrictionCalculator.getDialSettings().getDialingTimezoneCfg();
        Set<String> tzBasalFields = restrictionCalculator.getAllTimeZoneBasalFields();
        for (List<NlmRecord> records : partitionedRecords) {
            if (partitionedRequest) {
                debug("syncTimeZoneInfo: part ", ++i);
            }
            // A lazy view, so each pack's CRM records are read only as the provider iterates them.
            Iterable<CRMRecord> crmRecords = Iterables.transform(records, transformNlmRecordToCrmRecord);
            Map<Long, Map<String, String>> timeZoneIds = provider.getTimeZoneIds(crmRecords, tzBasalFields);
            for (NlmRecord nlmRecord : records) {
                // Results are matched by CRM foreign key; get returns null for a record the
                // provider left out of the map.
                if (nlmRecord.updateTimeZoneInfo(cfg, timeZoneIds.get(nlmRecord.getCrmFk()))) {
                    debug(nlmRecord.dumpTzInfo(campaignEnvironment));
                }
            }
        }
        if (partitionedRequest) {
            debug("syncTimeZoneInfo request completed");
        }

    }


    /**
     * Works like syncTimeZoneInfo, but the dialing rules configuration is supplied by the caller
     * instead of read from the current dial settings.
     */
    public void syncDialingRulesRegionsInfo(Collection<NlmRecord> allRecords, DialingRulesCfg cfg) throws InfException {
        DialingRulesRegionProvider provider = campaignEnvironment.getDialingRulesRegionProvider();
        final Iterable<List<NlmRecord>> partitionedRecords = Iterables.partition(allRecords, PACK_SIZE);
        boolean partitionedRequest = allRecords.size() > PACK_SIZE;
        if (partitionedRequest) {
            debug("syncDialingRulesRegionsInfo request is partitioned on ", Math.ceil(allRecords.size() / (double) PACK_SIZE));
        }
        int i = 0;
        for (List<NlmRecord> records : partitionedRecords) {
            if (partitionedRequest) {
                debug("syncDialingRulesRegionsInfo: part ", ++i);
            }
            Iterable<CRMRecord> crmRecords = Iterables.transform(records, transformNlmRecordToCrmRecord);
            Map<Long, List<String>> regions = provider.getRecordsDialingRulesRegions(crmRecords, cfg);
            for (NlmRecord nlmRecord : records) {
                // Regions are matched by CRM foreign key; get returns null for a record missing
                // from the provider's result.
                if (nlmRecord.updateDialingRulesRegionInfo(cfg, regions.get(nlmRecord.getCrmFk()))) {
                    debug(nlmRecord.dumpDialingRulesRegionInfo());
                }
            }
        }
        if (partitionedRequest) {
            debug("syncDialingRulesRegionsInfo request completed");
        }

    }

}
