/*
 * Carries out campaign-wide and single-record state changes for a number list manager. It loads
 * records, applies dispositions, puts records into the ASAP or REDIAL state, resets state tables
 * and dispositions, creates or drops the state tables, and works out when a queue is next
 * considered. Each public operation here takes nlm.lock. Each database step is wrapped in a
 * ScheduledDbExecutor that holds the read or write side of nlm.dbLock, with nlm.lock as its
 * external lock, and scheduleAndWait blocks the caller until the query finishes. Records are taken
 * from the cache nlm.cm when present and read from the database only when absent. The inner reader
 * classes receive the rows the executor delivers.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.CampaignDialSettingsUtils;
import com.syratec.cc.campaign.common.CampaignListStateImpl;
import com.syratec.cc.campaign.interfaces.CampaignDialSettings;
import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CampaignListStateMgr;
import com.syratec.cc.campaign.interfaces.DispositionResult;
import com.syratec.cc.campaign.nlm.db.DbExecutor;
import com.syratec.cc.campaign.nlm.db.DbResultNlmRecordReceiver;
import com.syratec.cc.campaign.nlm.db.DbScalarReceiver;
import com.syratec.cc.campaign.nlm.db.QueryType;
import com.syratec.cc.campaign.nlm.db.RecordState;
import com.syratec.cc.campaign.nlm.db.ScheduledDbExecutor;
import com.syratec.cc.campaign.nlm.interfaces.CampaignStateController;
import com.syratec.cc.campaign.nlm.interfaces.DispositionedRecord;
import com.syratec.cc.campaign.nlm.interfaces.NumberListManager;
import com.syratec.cc.campaign.nlm.interfaces.RuntimeStatisticType;
import com.syratec.cc.campaign.nlm.queues.MultiListQueue;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.DispositionSetting;
import com.syratec.util.LoggerDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import net.jcip.annotations.GuardedBy;

/**
 * The disposition entry points funnel into the package-private setDisposition, which either
 * forwards to the switchover proxy or updates the record locally. Scheduling methods change a
 * record's state only when its list ownership data for the requested list is complete.
 */
public class CampaignStateControllerImpl extends LoggerDecorator implements CampaignStateController {
    private final NumberListManagerImpl nlm;
    /**
     * Written only while nlm.lock is held. It is set to true once the tables have been created
     * outside training mode, and nothing here sets it back to false, so this instance creates the
     * tables at most once in normal mode.
     */
    @GuardedBy("nlm.lock")
    private boolean isCampaignDbTablesExist;
    /**
     * One comparator instance, created in the constructor and shared by every RecordReader.
     */
    private final InvariantComparator  invariantComparator;

    /**
     * Returns 0 for every pair, so it treats all records as equal and imposes no ordering on
     * results.
     */
    private static final class InvariantComparator implements Comparator<NlmRecord> {
        @Override
        public int compare(NlmRecord o1, NlmRecord o2) {
            return 0;
        }
    }

    /**
     * Reads one record by CRM key through QT_GET_RECORDS. It can filter the read and can restrict
     * it to one list. A new reader is built for each read, and its executor is prepared in the
     * constructor.
     */
    private final class RecordReader implements DbResultNlmRecordReceiver {
        private NlmRecord result = null;
        private final DbExecutor executor;
        private final boolean useFilter;
        private final Comparator<NlmRecord> resultComparator;

        /**
         * Unrestricted variant: it passes useListId false with a listId of 0.
         */
        RecordReader(long crmFk, boolean useFilter) {
            this(crmFk, useFilter, false, 0l);
        }

        RecordReader(long crmFk, boolean useFilter, long listId) {
            this(crmFk, useFilter, true, listId);
        }

        /**
         * Any Throwable raised while the executor is being built is wrapped in the unchecked
         * CriticalNlmException. Because of this, readRecord callers see construction failures the
         * same way they see load failures.
         */
        private RecordReader(long crmFk, boolean useFilter, boolean useListId, long listId) {
            try {
                this.useFilter = useFilter;
                // The query accepts a list of CRM keys, so the single key is wrapped in a
                // one-element list.
                LinkedList<Long> listOfCrmFk = new LinkedList<Long>();
                listOfCrmFk.add(crmFk);
                this.resultComparator = invariantComparator;
                this.executor =
                    nlm.dbAccessor.getDbExecutor(
                        QueryType.QT_GET_RECORDS, this, listOfCrmFk, useFilter, useListId, listId, 0L);
            } catch (Throwable t) {
                throw new CriticalNlmException(t);
            }
        }

        /**
         * Clears result first, so a reused reader never returns the record from an earlier run.
         * The read runs under the read side of dbLock. onRead takes a reference on the record, and
         * the decRefs call here releases it, leaving the count where the executor left it. Returns
         * null when no row arrived.
         */
        public NlmRecord load() {
            try {
                result = null;
                ScheduledDbExecutor schedDbExexutor =
                    ScheduledDbExecutor.builder().dbLock(nlm.dbLock.readLock()).dbExecutor(executor)
                        .log(nlm.dbAccessor).externalLock(nlm.lock).build();
                schedDbExexutor.scheduleAndWait(nlm.campaignEnvironment.getScheduledThreadPool());
                if (result != null) {
                    result.decRefs();
                    // Only filtered reads refresh the record's CRM and list data through the
                    // record state controller. Unfiltered reads return the record exactly as it
                    // was loaded.
                    if (useFilter) {
                        nlm.recordStateController.checkAndUpdateCrmAndListData(result);
                    }
                }
                return result;
            } catch (Throwable t) {
                throw new CriticalNlmException(t);
            }
        }

        @Override
        public void onEndReading(long readTime) {
        }

        /**
         * Keeps the delivered record and takes a reference on it, so it stays held until load
         * releases the reference.
         */
        @Override
        public void onRead(long readTime, NlmRecord record) {
            result = record;
            if (result != null) {
                result.incRefs();
            }
        }

        /**
         * Always reports itself alive, so the executor is never told to stop delivering.
         */
        @Override
        public final boolean isReceiverDestroyed() {
            return false;
        }

        @Override
        public Comparator<NlmRecord> getResultComparator() {
            return this.resultComparator;
        }
    }

    /**
     * Re-reads NLM data for one CRM id across the campaign lists that are currently active for
     * dialing. The reader stores nothing itself. onRead only checks that a row came back for the
     * requested id and logs an error when it did not.
     */
    private final class NlmRecordDataReader implements DbResultNlmRecordReceiver {
        private final long crmId;
        private final DbExecutor executor;

        NlmRecordDataReader(long crmId) {
            try {
                this.crmId = crmId;
                // The active dialed lists are taken when the reader is built, so a list change
                // after construction is not seen by this reader.
                List<CampaignListState> activeDialedLists =
                    CampaignDialSettingsUtils.getActiveDialedLists(nlm.campaignEnvironment
                        .getCampaignDialSettings().getCampaignLists());
                this.executor =
                    nlm.dbAccessor.getDbExecutor(QueryType.QT_GET_NLM_RECORDS_DATA, this, activeDialedLists,
                            new long[] {crmId});
            } catch (Exception e) {
                throw new CriticalNlmException(e);
            }
        }

        /**
         * Blocks until the query completes. Exceptions (not Errors) are rethrown as
         * CriticalNlmException.
         */
        public void load() {
            try {
                ScheduledDbExecutor schedDbExexutor =
                    ScheduledDbExecutor.builder().dbLock(nlm.dbLock.readLock()).dbExecutor(executor)
                        .log(nlm.dbAccessor).externalLock(nlm.lock).build();
                schedDbExexutor.scheduleAndWait(nlm.campaignEnvironment.getScheduledThreadPool());
            } catch (Exception e) {
                throw new CriticalNlmException(e);
            }
        }

        /**
         * This receiver must not be asked for a result comparator. Assert.fail reports the misuse.
         */
        @Override
        public Comparator<NlmRecord> getResultComparator() {
            Assert.fail("NlmRecordDataReader does not support getResultComparator()");
            return null;
        }

        @Override
        public boolean isReceiverDestroyed() {
            return false;
        }

        @Override
        public void onEndReading(long readTime) {
        }

        /**
         * A missing row or a row for another id is logged as an error only. Nothing is thrown, so
         * the caller carries on.
         */
        @Override
        public void onRead(long readTime, NlmRecord result) {
            if (result == null) {
                error("Nlm data was not refreshed for target id=", crmId);
            } else if (result.getCrmFk() != crmId) {
                error("Unexpected nlm data was read, target id=", crmId, " read id=", result.getCrmFk());
            }
        }
    }

    /**
     * Loads the full record for one CRM id across the active dialed lists through
     * QT_GET_FULL_NLM_RECORDS. Unlike RecordReader, it always refreshes CRM and list data after
     * the read.
     */
    private final class FullNlmRecordReader implements DbResultNlmRecordReceiver {
        private NlmRecord result = null;
        private final long crmId;
        private final DbExecutor executor;

        FullNlmRecordReader(long crmId) {
            try {
                this.crmId = crmId;
                List<CampaignListState> activeDialedLists =
                    CampaignDialSettingsUtils.getActiveDialedLists(nlm.campaignEnvironment
                        .getCampaignDialSettings().getCampaignLists());
                this.executor =
                    nlm.dbAccessor.getDbExecutor(QueryType.QT_GET_FULL_NLM_RECORDS, this, activeDialedLists,
                        new long[] {crmId});
            } catch (Exception e) {
                throw new CriticalNlmException(e);
            }
        }

        /**
         * Follows the same reference pattern as RecordReader.load: onRead takes a reference and
         * this method releases it after the wait. Returns null when nothing was read.
         */
        public NlmRecord load() {
            try {
                result = null;
                ScheduledDbExecutor schedDbExexutor =
                    ScheduledDbExecutor.builder().dbLock(nlm.dbLock.readLock()).dbExecutor(executor)
                        .log(nlm.dbAccessor).externalLock(nlm.lock).build();
                schedDbExexutor.scheduleAndWait(nlm.campaignEnvironment.getScheduledThreadPool());
                if (result != null) {
                    result.decRefs();
                    nlm.recordStateController.checkAndUpdateCrmAndListData(result);
                }
                return result;
            } catch (Exception e) {
                throw new CriticalNlmException(e);
            }
        }

        @Override
        public Comparator<NlmRecord> getResultComparator() {
            Assert.fail("NlmRecordDataReader does not support getResultComparator()");
            return null;
        }

        @Override
        public boolean isReceiverDestroyed() {
            return false;
        }

        @Override
        public void onEndReading(long readTime) {
        }

        /**
         * Stores the delivered record and takes a reference that load later releases.
         */
        @Override
        public void onRead(long readTime, NlmRecord result) {
            this.result = result;
            if (this.result != null) {
                this.result.incRefs();
            }
        }
    }

    /**
     * Tables are assumed absent until checkCampaignDbTables creates them. Logging goes through the
     * manager's logger.
     */
    CampaignStateControllerImpl(NumberListManagerImpl nlm) {
        this.nlm = nlm;
        this.isCampaignDbTablesExist = false;
        this.invariantComparator = new InvariantComparator();
        setLogger(nlm);
    }

    /**
     * Builds a fresh reader for each call. Returns null when the database has no row for the key.
     * Failures surface as CriticalNlmException.
     */
    NlmRecord readRecord(long crmFk, boolean useFilter) {
        return new RecordReader(crmFk, useFilter).load();
    }

    NlmRecord readRecord(long crmFk, boolean useFilter, long listId) {
        return new RecordReader(crmFk, useFilter, listId).load();
    }

    /**
     * Only the record's CRM key is used. The database read is driven entirely by that key and the
     * active dialed lists.
     */
    void readAndUpdateRecordData(NlmRecord record) {
        new NlmRecordDataReader(record.getCrmFk()).load();
    }

    NlmRecord readFullRecord(long crmFk) {
        return new FullNlmRecordReader(crmFk).load();
    }

    /**
     * Only allowed while the manager is PASSIVE. Truncates the record-state and number-state
     * tables in one batch under the write side of dbLock, so no reads overlap the truncation.
     */
    @Override
    public void reset() throws Exception {
        try {
            nlm.lock.lock();
            Assert.assertTrue(nlm.getState().equals(NumberListManager.State.PASSIVE));
            info("Reset campaign");
            // The executor is created with the first truncate query and the second is appended to
            // the same batch. The receiver is null because truncation returns no rows.
            DbExecutor executor =
                nlm.dbAccessor.getDbExecutor(QueryType.QT_TRUNCATE_RECORD_STATE_TABLE, null);
            executor.addQueryToBatch(QueryType.QT_TRUNCATE_NUMBER_STATE_TABLE);
            ScheduledDbExecutor schedDbExexutor =
                ScheduledDbExecutor.builder().dbLock(nlm.dbLock.writeLock()).dbExecutor(executor)
                    .log(nlm.dbAccessor).externalLock(nlm.lock).build();
            schedDbExexutor.scheduleAndWait(nlm.campaignEnvironment.getScheduledThreadPool());
            info("Reset campaign successfully done");
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Runs a single reset pass for one group of dispositions and returns the number of records
     * that pass affected. An empty list returns 0 at once, with no database call. MAX_RESET_COUNT
     * is passed with each query, and the caller repeats passes until one resets nothing.
     */
    private int resetDispositions(List<Long> dispositions, Boolean finalDisps, long timeToReset, Long after, Long before)
            throws Exception {

        if (dispositions.size() == 0) {
            return 0;
        }
        int MAX_RESET_COUNT = 10000;

        DbScalarReceiver<Integer> resultReceiver = new DbScalarReceiver<Integer>();
        DbExecutor executor =
            nlm.dbAccessor.getDbExecutor(QueryType.QT_RESET_CAMPAIGN_DISPOSITIONS,
                resultReceiver, dispositions, finalDisps, timeToReset, after, before, MAX_RESET_COUNT);

        ScheduledDbExecutor schedDbExexutor =
            ScheduledDbExecutor.builder().dbLock(nlm.dbLock.writeLock()).dbExecutor(executor)
                .log(nlm.dbAccessor).externalLock(nlm.lock).build();
        schedDbExexutor.scheduleAndWait(nlm.campaignEnvironment.getScheduledThreadPool());

        // The query reports its count through a scalar receiver. The first value is returned, or 0
        // when no value arrived.
        return resultReceiver.getValues().size() > 0 ? resultReceiver.getValues().get(0).intValue() : 0;
    }

    /**
     * Only allowed while the manager is PASSIVE. Splits the given disposition ids into finalizing
     * and non-finalizing groups, because the reset query takes a flag telling the two apart. It
     * then runs reset passes under the write lock until a pass affects nothing.
     */
    @Override
    public void resetCampaignDispositions(Collection<? extends Number> dispositions, Long after, Long before)
            throws Exception {
        try {
            nlm.lock.lock();
            Assert.assertTrue(nlm.getState().equals(NumberListManager.State.PASSIVE));
            info("Reset dispositions after: ", Utils.getHumanDateTime(after), " before: ",
                Utils.getHumanDateTime(before), " ", dispositions);

            List<Long> finalDisps = new ArrayList<Long>();
            List<Long> notFinalDisps = new ArrayList<Long>();
            for (Number number : dispositions) {
                // Accepts any Number type. For example, an Integer 7 becomes the id 7L before the
                // disposition manager looks it up.
                Long dispId = number.longValue();
                DispositionInfo di = nlm.campaignEnvironment.getDispositionManager().getDispositionInfo(dispId);
                if (DispositionInfoUtils.isFinalizing(di)) {
                    finalDisps.add(dispId);
                } else {
                    notFinalDisps.add(dispId);
                }
            }
            // Statistics calculation is paused for the whole reset. The finally block resumes it
            // even when a query fails.
            nlm.runtimeStatisticCalculator.suspend();
            try {
                // The cache is flushed before the reset queries run, so the queries work on tables
                // that already include cached changes.
                nlm.cm.flush();
                // One timestamp in seconds is used for every pass, so all reset records carry the
                // same reset time. For example, 1700000000500 ms becomes 1700000000.
                long timeToReset = nlm.campaignEnvironment.currentTimeMillis() / 1000;
                int resetCount = 0;
                int totalResetCount = 0;
                // Reset in batches until no more records are affected
                do {
                    // Example, assuming each query resets at most MAX_RESET_COUNT rows: with 12000
                    // finalizing and 3000 non-finalizing matches, pass 1 resets 10000+3000, pass 2
                    // resets 2000+0 and pass 3 resets 0, so the total is 15000.
                    resetCount = resetDispositions(finalDisps, true, timeToReset, after, before);
                    resetCount += resetDispositions(notFinalDisps, false, timeToReset, after, before);

                    totalResetCount += resetCount;
                    trace("Reset ", resetCount, " records");
                } while (resetCount > 0);

                info("Reset dispositions executed successfully. ", totalResetCount, " records were reset.");
            } finally {
                nlm.runtimeStatisticCalculator.resume();
            }
        } finally {
            nlm.lock.unlock();
        }

    }

    /**
     * A number slot counts as valid only if it exists and holds a non-empty number string.
     */
    private boolean isValidNumber(int numberIdx, NlmRecord record) {
        NlmRecordNumber number = record.getNumberStateData(numberIdx);
        return number != null && number.getNumber().length() > 0;
    }

    /**
     * Records have three number slots. The scan starts at the requested index, or at 0 when the
     * index falls outside 0 to 2, and wraps around. For example, a start of 2 with slot 2 empty
     * and slot 0 filled returns 0. A start of 5 begins at 0. If no slot is valid, a
     * RecoverableNlmException is thrown.
     */
    private int findValidNumberIndex(int numberIndex, NlmRecord record) throws RecoverableNlmException {
        int currentIndex = numberIndex;
        if (currentIndex < 0 || currentIndex >= 3) {
            currentIndex = 0;
        }
        for (int numbersConsidered = 0; numbersConsidered < 3; numbersConsidered++) {
            if (isValidNumber(currentIndex, record)) {
                return currentIndex;
            }
            currentIndex = (currentIndex + 1) % 3;
        }

        throw new RecoverableNlmException("record" + record + " has no single valid number, can not set disposition");
    }

    /**
     * Requires the LISTENING switchover state and runs under nlm.lock. An uncached record is
     * loaded with enough data for the requested queue handling.
     */
    @Override
    public DispositionResult remoteSetDisposition(DispositionSetting dispositionSetting, Long recordId, int numberIdx,
                                                  RecordStateController.ShouldChange shouldChange, boolean tryToPutToQueues) {
        nlm.lock.lock();
        try {
            Assert.assertTrue(nlm.getSwitchoverState().equals(NumberListManager.SwitchoverState.LISTENING),
                    "NLM was called for the method remoteSetDisposition that requires LISTENING state," +
                            " but current minor state is: " + nlm.getSwitchoverState());
            // Try to get a record from the cache
            NlmRecord record = nlm.cm.get(recordId);
            // Queues are touched only if the caller asks for it and the manager is running. In
            // that case the record needs its list membership. An uncached record gets a full read,
            // and a cached record with no recordLists gets its data re-read.
            boolean needToPutIntoQueues = tryToPutToQueues && nlm.isRunning();
            if (needToPutIntoQueues) {
                if (record == null) {
                    record = readFullRecord(recordId);
                } else if (record.recordLists.isEmpty()) {
                    readAndUpdateRecordData(record);
                }
            } else if (record == null) {
                // Without queue work, an uncached record is read unfiltered, so its CRM and list
                // data are not refreshed.
                record = readRecord(recordId, false);
            }

            Assert.assertTrue(record != null, "Cannot find record " + recordId);

            return setDisposition(dispositionSetting, record, numberIdx, shouldChange, needToPutIntoQueues);
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Shared disposition path; callers hold nlm.lock. When no valid number slot exists, the error
     * is logged and a failure result of (true, -1, -1, -1) is returned with the record unchanged.
     * In PROXYING state, the disposition is forwarded to the switchover proxy and its result is
     * returned with no local change.
     */
    DispositionResult setDisposition(DispositionSetting dispositionSetting, NlmRecord record, int numberIdx, RecordStateController.ShouldChange shouldChange, boolean tryToPutToQueues) {
        try {
            numberIdx = findValidNumberIndex(numberIdx, record);
        } catch (Exception e) {
            error(e);
            return new DispositionResult(true, -1, -1l, -1);
        }

        if (nlm.getSwitchoverState().equals(NumberListManager.SwitchoverState.PROXYING)) {
            return nlm.switchoverController.getP2MProxy().setDisposition(
                    new DispositionedRecord(nlm.campaignEnvironment.getCampaignId(),
                                            dispositionSetting,
                                            record.getCrmFk(),
                                            numberIdx,
                                            shouldChange,
                                            tryToPutToQueues));
        }

        // The same time is used both to recalculate dialing restrictions and to apply the
        // disposition.
        final long currentTime = nlm.campaignEnvironment.currentTimeMillis();

        // Restrictions are recalculated before the statistic type is captured. This way rsBefore
        // reflects the record as of currentTime, and the before/after pair reported to the
        // statistics calculator differs only by the disposition.
        nlm.recordStateController.recalculateDialingRestrictions(currentTime, record);
        final RuntimeStatisticType rsBefore = nlm.recordStateController.getRuntimeStatisticType(record);
        final DispositionResult result = nlm.recordStateController.setDisposition(currentTime, record, dispositionSetting,
                numberIdx, shouldChange);
        nlm.runtimeStatisticCalculator.onChanged(record.getCrmFk(), rsBefore,
                nlm.recordStateController.getRuntimeStatisticType(record), record.recordLists.iterator());

        // The running state is checked again here. A record left in NORMAL state keeps its current
        // queue placement. Any other state is removed from the queues first and then re-added, so
        // the record does not stay in a queue chosen for its old state.
        if (tryToPutToQueues && nlm.isRunning()) {
            if (record.getState() != RecordState.NORMAL) {
                nlm.dialingController.removeFromQueues(record);
                nlm.dialingController.addToAppropriateQueue(record, false);
            }
        }
        return result;
    }

    /**
     * Applies the full set of enabled changes without any queue handling.
     */
    @Override
    public DispositionResult setDisposition(DispositionSetting dispositionSetting, long crmFk, String number) {
        return setDisposition(dispositionSetting, crmFk, number, RecordStateController.ShouldChange.withAllEnabledValues(), false);
    }

    /**
     * Resolves the record from the cache or an unfiltered read. Unlike remoteSetDisposition, it
     * checks no switchover state and never requeues.
     */
    @Override
    public DispositionResult setDisposition(DispositionSetting dispositionSetting, long crmFk, int numberIdx) {
        nlm.lock.lock();
        try {
            // Try to get a record from the cache
            NlmRecord record = nlm.cm.get(crmFk);
            if (record == null) {
                record = readRecord(crmFk, false);
            }

            Assert.assertTrue(record != null, "Cannot find record " + crmFk);

            return setDisposition(dispositionSetting, record, numberIdx, RecordStateController.ShouldChange.withAllEnabledValues(), false);
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Looks up the record as the other entry points do, then maps the phone number to a slot with
     * getNumberIdxByPhoneNumber. Whatever index that returns is passed through
     * findValidNumberIndex, which starts from 0 for values outside 0 to 2.
     */
    @Override
    public DispositionResult setDisposition(DispositionSetting dispositionSetting, long crmFk, String number,
                                              RecordStateController.ShouldChange shouldChange, boolean tryToPutToQueues) {
        nlm.lock.lock();
        try {
            // Try to get a record from the cache
            NlmRecord record = nlm.cm.get(crmFk);
            boolean needToPutIntoQueues = tryToPutToQueues && nlm.isRunning();
            if (needToPutIntoQueues) {
                if (record == null) {
                    record = readFullRecord(crmFk);
                } else if (record.recordLists.isEmpty()) {
                    readAndUpdateRecordData(record);
                }
            } else if (record == null) {
                record = readRecord(crmFk, false);
            }

            Assert.assertTrue(record != null, "Cannot find record " + crmFk);

            return setDisposition(dispositionSetting, record, record.getNumberIdxByPhoneNumber(number), shouldChange, needToPutIntoQueues);
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * With add set, a non-final record is marked ASAP, with a next dial time of timeToDial and
     * cause ASAP. With add cleared, only a record that is currently ASAP goes back to NORMAL.
     * FINAL records are left unchanged. A missing record raises IllegalArgumentException.
     */
    @Override
    public void asapControl(long listId, long crmFk, long timeToDial, boolean add)
            throws IllegalArgumentException {
        nlm.lock.lock();
        try {
            info("Request for to put ", crmFk, " to ASAP queue");
            boolean putToQueue = true;
            NlmRecord record = nlm.cm.get(crmFk);
            // Only cached records are checked for list ownership. Records just read from the
            // database start with no sync needed.
            boolean needToSyncListInfo;
            if (record == null) {
                needToSyncListInfo = false;
            } else {
                final NlmRecord.ListOwnershipInfo listInfo = record.getListOwnershipInfo(listId);
                needToSyncListInfo = listInfo == null
                    || nlm.recordStateController.isListOwnershipInfoIncomplete(record, listInfo,
                        nlm.campaignEnvironment.getCampaignDialSettings());
            }
            // While running, a record missing from the cache is first read filtered and restricted
            // to the list, so it must meet the CRM criteria.
            if (nlm.isRunning() && record == null) {
                record = readRecord(crmFk, true, listId);
            }
            // If no record has been found yet, the tables are checked when the manager is not
            // running, and then the record is read unfiltered. A record found this way does not
            // meet the criteria, so putToQueue is cleared and it is not enqueued.
            if (record == null) {
                if (!nlm.isRunning()) {
                    checkCampaignDbTables();
                }
                record = readRecord(crmFk, false, listId);
                putToQueue = false;
                if (nlm.isRunning()) {
                    info("The record overrides CRM criteria ", record);
                }
            }
            if (record == null) {
                throw new IllegalArgumentException();
            } else if (record.getState() != RecordState.FINAL) {
                CampaignDialSettings dialSettings = nlm.campaignEnvironment.getCampaignDialSettings();
                if (needToSyncListInfo) {
                    Collection<NlmRecord> toSync = new ArrayList<NlmRecord>(1);
                    toSync.add(record);
                    debug("Try to sync list info crmId=", crmFk, " listId=", listId);
                    nlm.recordStateController.syncListOwnershipInfo(toSync, listId, dialSettings);
                }

                // Ownership is checked again after the sync. If it is still missing or incomplete,
                // the method returns early, and record.sync() at the end is not reached on that
                // path.
                final NlmRecord.ListOwnershipInfo listInfo = record.getListOwnershipInfo(listId);
                if (listInfo == null
                    || nlm.recordStateController.isListOwnershipInfoIncomplete(record, listInfo, dialSettings)) {
                    warn("Doesn't put the record to ASAP, because record is not into list");
                    return;
                }

                // While running, the record is always taken out of the queues, even when
                // putToQueue is false. Such a record is then left out of all queues.
                if (nlm.isRunning()) {
                    nlm.dialingController.removeFromQueues(record);
                }
                final long now = nlm.campaignEnvironment.currentTimeMillis();
                if (add) {
                    record.setStateChangeTime(now);
                    record.setState(RecordState.ASAP);
                    nlm.recordStateController.setNextDialTime(record, timeToDial, NlmRecordNumber.NdtCause.ASAP);
                } else if (record.getState() == RecordState.ASAP) {
                    record.setState(RecordState.NORMAL);
                }
                if (nlm.isRunning() && putToQueue) {
                    nlm.dialingController.addToAppropriateQueue(record, false);
                }
                info("The record put to ASAP ", record, " to be dialed on ",
                    Utils.getRawAndHumanDateTime(timeToDial));
            } else {
                warn("Doesn't put the record to ASAP, because it is final: ", record);
            }
            // Reached for both the changed and the FINAL branches.
            record.sync();
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Moves a NORMAL record into REDIAL, with next dial time timeToDial and cause REDIAL_TO.
     * Records in any other state are only warned about. A missing record raises
     * IllegalArgumentException.
     */
    @Override
    public void scheduleRecord(long listId, long crmFk, long timeToDial)
            throws IllegalArgumentException {
        nlm.lock.lock();
        try {
            info("Request for scheduling ", crmFk, " on ", Utils.getRawAndHumanDateTime(timeToDial));
            boolean putToQueue = true;
            NlmRecord record = nlm.cm.get(crmFk);
            boolean needToSyncListInfo;
            if (record == null) {
                needToSyncListInfo = false;
            } else {
                final NlmRecord.ListOwnershipInfo listInfo = record.getListOwnershipInfo(listId);
                needToSyncListInfo = listInfo == null
                    || nlm.recordStateController.isListOwnershipInfoIncomplete(record, listInfo,
                        nlm.campaignEnvironment.getCampaignDialSettings());
            }

            // When not running, the tables are checked and the filtered read is skipped, so the
            // unfiltered read follows and putToQueue is cleared. When running, the filtered
            // list-restricted read comes first.
            if (record == null) {
                if (!nlm.isRunning()) {
                    checkCampaignDbTables();
                } else {
                    record = readRecord(crmFk, true, listId);
                }
                if (record == null) {
                    record = readRecord(crmFk, false, listId);
                    putToQueue = false;
                    if (nlm.isRunning()) {
                        info("The record overrides CRM criteria ", record);
                    }
                }
            }
            if (record == null) {
                throw new IllegalArgumentException();
            } else if (record.getState() == RecordState.NORMAL) {
                CampaignDialSettings dialSettings = nlm.campaignEnvironment.getCampaignDialSettings();
                if (needToSyncListInfo) {
                    Collection<NlmRecord> toSync = new ArrayList<NlmRecord>(1);
                    toSync.add(record);
                    debug("Try to sync list info crmId=", crmFk, " listId=", listId);
                    nlm.recordStateController.syncListOwnershipInfo(toSync, listId, dialSettings);
                }

                // As in asapControl, incomplete ownership for the list ends the call early without
                // changing the record and without calling record.sync().
                final NlmRecord.ListOwnershipInfo listInfo = record.getListOwnershipInfo(listId);
                if (listInfo == null
                    || nlm.recordStateController.isListOwnershipInfoIncomplete(record, listInfo, dialSettings)) {
                    warn("Doesn't put the record to REDIAL, because record is not into list");
                    return;
                }

                // The record leaves its queues before its state changes. It is re-added only if it
                // met the CRM criteria.
                if (nlm.isRunning()) {
                    nlm.dialingController.removeFromQueues(record);
                }
                final long now = nlm.campaignEnvironment.currentTimeMillis();
                record.setStateChangeTime(now);
                record.setState(RecordState.REDIAL);
                nlm.recordStateController.setNextDialTime(record, timeToDial, NlmRecordNumber.NdtCause.REDIAL_TO);
                if (nlm.isRunning() && putToQueue) {
                    nlm.dialingController.addToAppropriateQueue(record, false);
                }
                info("Schedule the record ", record, " on ", Utils.getRawAndHumanDateTime(timeToDial));
            } else {
                warn("Record cannot be scheduled, because it is not normal ", record);
            }
            record.sync();
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Creates the record-state and number-state tables in one batch under the write lock. In
     * training mode this runs on every call. Otherwise it runs once, guarded by
     * isCampaignDbTablesExist. Any failure is reported through Assert.fail.
     */
    @Override
    public void checkCampaignDbTables() {
        nlm.lock.lock();
        try {
            if (nlm.campaignEnvironment.getCampaignDialSettings().isTrainingMode()) {
                DbExecutor executor =
                        nlm.dbAccessor.getDbExecutor(QueryType.QT_CREATE_RECORD_STATE_TABLE, null);
                executor.addQueryToBatch(QueryType.QT_CREATE_NUMBER_STATE_TABLE);
                ScheduledDbExecutor schedDbExexutor =
                        ScheduledDbExecutor.builder().dbLock(nlm.dbLock.writeLock()).dbExecutor(executor)
                                .log(nlm.dbAccessor).externalLock(nlm.lock).build();
                schedDbExexutor.scheduleAndWait(nlm.campaignEnvironment.getScheduledThreadPool());
            } else if (!isCampaignDbTablesExist) {
                DbExecutor executor =
                        nlm.dbAccessor.getDbExecutor(QueryType.QT_CREATE_RECORD_STATE_TABLE, null);
                executor.addQueryToBatch(QueryType.QT_CREATE_NUMBER_STATE_TABLE);
                ScheduledDbExecutor schedDbExexutor =
                        ScheduledDbExecutor.builder().dbLock(nlm.dbLock.writeLock()).dbExecutor(executor)
                                .log(nlm.dbAccessor).externalLock(nlm.lock).build();
                schedDbExexutor.scheduleAndWait(nlm.campaignEnvironment.getScheduledThreadPool());
                // Set only after the create batch has completed, so a failed attempt is retried on
                // the next call.
                isCampaignDbTablesExist = true;
            }
        } catch (Throwable t) {
            Assert.fail("State table check fails ", t);
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Uses the same condition as checkCampaignDbTables but takes no lock itself, so the caller
     * must already hold nlm.lock.
     */
    @GuardedBy("nlm.lock")
    public boolean needToCheckCampaignDbTables() {
        if (nlm.campaignEnvironment.getCampaignDialSettings().isTrainingMode()) {
            return true;
        }

        return !isCampaignDbTablesExist;
    }

    /**
     * Drops the training state tables in one write-locked batch. Outside training mode it does
     * nothing. Failures are reported through Assert.fail.
     */
    @Override
    public void dropTrainingDbTAbles() {
        nlm.lock.lock();
        try {
            if (nlm.campaignEnvironment.getCampaignDialSettings().isTrainingMode()) {
                DbExecutor executor =
                        nlm.dbAccessor.getDbExecutor(QueryType.QT_DROP_TRAINING_RECORD_STATE_TABLE, null);
                executor.addQueryToBatch(QueryType.QT_DROP_TRAINING_NUMBER_STATE_TABLE);
                ScheduledDbExecutor schedDbExexutor =
                        ScheduledDbExecutor.builder().dbLock(nlm.dbLock.writeLock()).dbExecutor(executor)
                                .log(nlm.dbAccessor).externalLock(nlm.lock).build();
                schedDbExexutor.scheduleAndWait(nlm.campaignEnvironment.getScheduledThreadPool());
            }

        } catch (Throwable t) {
            Assert.fail("State table check fails ", t);
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * Follows the same order as setDisposition (find slot, recalculate restrictions, capture
     * statistics, apply, report) but calls updateRecordState on the controller. It does no proxy
     * forwarding and no requeuing, and it takes no lock of its own.
     */
    DispositionResult updateRecordState(DispositionSetting dispositionSetting, NlmRecord record, int numberIdx,
                                        RecordStateController.ShouldChange shouldChange) {
        try {
            numberIdx = findValidNumberIndex(numberIdx, record);
        } catch (Exception e) {
            error(e);
            return new DispositionResult(true, -1, -1l, -1);
        }
        final long currentTime = nlm.campaignEnvironment.currentTimeMillis();

        nlm.recordStateController.recalculateDialingRestrictions(currentTime, record);
        final RuntimeStatisticType rsBefore = nlm.recordStateController.getRuntimeStatisticType(record);
        final DispositionResult result = nlm.recordStateController.updateRecordState(currentTime, record, dispositionSetting,
                numberIdx, shouldChange);
        nlm.runtimeStatisticCalculator.onChanged(record.getCrmFk(), rsBefore,
                nlm.recordStateController.getRuntimeStatisticType(record), record.recordLists.iterator());
        return result;
    }

    /**
     * Picks the lists that share the target's priority, skipping lists with priority 0. When list
     * ratios are used, it also skips lists whose ratio is 0 and any list other than the target
     * itself. Example: lists A and B at priority 1, C at 2, D at 0, with target A. Without ratios
     * the result is [A, B]. With ratios it is [A], provided A's ratio is non-zero. Each selected
     * list is copied into a new CampaignListStateImpl.
     */
    private List<CampaignListState> loadQueueLists(CampaignListState targetList) {
        nlm.lock.lock();
        try {
            List<CampaignListState> campLists = nlm.campaignEnvironment.getCampaignDialSettings().getCampaignLists();
            Assert.assertTrue(campLists != null && !campLists.isEmpty(), "Campaign doesn't have lists!");
            boolean useRatios = nlm.campaignEnvironment.getCampaignDialSettings().useListsRatios();
            int targetPriority = targetList.getListPriority();

            List<CampaignListState> samePriorityList = new LinkedList<CampaignListState>();

            for (CampaignListState listState: campLists) {
                if (listState.getListPriority() == 0) {
                    continue;
                } else if (useRatios && listState.getRatio() == 0) {
                    continue;
                } else if (targetPriority != listState.getListPriority()) {
                    continue;
                } else if (useRatios && listState.getListId() != targetList.getListId()) {
                    continue;
                } else {
                    samePriorityList.add(new CampaignListStateImpl(listState));
                }
            }
            return samePriorityList;
        } finally {
            nlm.lock.unlock();
        }
    }

    /**
     * LIST_PENETRATION is always treated as cyclic, and VERTICAL_DIALING is cyclic only when its
     * minimum duration timeout is 0 or less. For cyclic modes the time comes from MultiListQueue's
     * cycle-time calculation over the same-priority lists. Every other mode returns the current
     * time in milliseconds.
     */
    public Long getQueueConsidirationTime(CampaignListState targetList) {
        nlm.lock.lock();
        try {
            boolean isCyclic;
            CampaignDialSettings dialSettings = nlm.campaignEnvironment.getCampaignDialSettings();
            switch (dialSettings.getDialMode()) {
                case LIST_PENETRATION:
                    isCyclic = true;
                    break;
                case VERTICAL_DIALING:
                    isCyclic = dialSettings.getMinimumDurationTimeout() <= 0;
                    break;
                default:
                    isCyclic = false;
            }

            if (isCyclic) {
                List<CampaignListState> listOfLists = loadQueueLists(targetList);
                CampaignListStateMgr campaignListStateMgr = nlm.campaignEnvironment.getCampaignListStateMgr();
                return MultiListQueue.loadListCycleTimesAndCalcQueueCycleTime(campaignListStateMgr, listOfLists);
            } else {
                return nlm.campaignEnvironment.currentTimeMillis();
            }
        } finally {
            nlm.lock.unlock();
        }
    }
}
