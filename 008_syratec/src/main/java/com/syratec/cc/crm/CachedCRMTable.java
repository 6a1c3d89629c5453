/*
 * Puts a Guava loading cache in front of another CRMTable so single and batch record reads can be
 * served from memory, while all other table operations are handed straight to the wrapped table.
 * The constructor installs a listener on the wrapped table, so record changes and removals
 * reported by that table update the cache; removals are stored as empty entries so later reads
 * fail fast with "does not exist". Every cache invalidation is also reported to an optional
 * external CacheListener, but only while the caching switch supplier returns true. When the switch
 * is off, getRecord and getRecords bypass the cache entirely.
 */
package com.syratec.cc.crm;

import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.LegacyCrmCriteria;
import com.syratec.cc.interfaces.LegacyCrmCriteriaExt;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueCompositeException;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMStructureExt;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.CrmMappedContentType;
import com.syratec.inf.interfaces.CrmTableListener;
import com.syratec.inf.interfaces.InfException;
import com.google.common.base.Throwables;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.jboss.logging.Logger;

class CachedCRMTable implements CRMTable {

    /**
     * Shared stream helpers for turning loaded records into cache entries and back; getId supplies
     * the cache key, which is the record id.
     */
    private static final Predicate<CachedItem<CRMRecordValue>> isPresent = CachedItem::isPresent;
    private static final Function<CachedItem<CRMRecordValue>, CRMRecordValue> getValue = CachedItem::getValue;
    private static final Function<CRMRecordValue, Long> getId = v -> v.getRecordID();
    private static final Function<CRMRecordValue, CachedItem<CRMRecordValue>> createCachedItem = CachedItem::create;
    private static final Function<Long, CachedItem<CRMRecordValue>> createEmptyCachedItem = CachedItem::createEmpty;
    private static final Function<Long, Long> keyAsIs = k -> k;

    private final CRMTable origin;
    private final Logger log;
    /**
     * Keyed by record id; a value is either a loaded record or an empty marker for an id known not
     * to exist.
     */
    private final LoadingCache<Long, CachedItem<CRMRecordValue>> cache;
    private final CrmTableListenerImpl listener;
    /**
     * Used only by invalidateIfStoredBefore, so it serializes that method's check-then-drop
     * against its own concurrent calls, not against cache loads or listener updates.
     */
    private final Object lock = new Object();
    /**
     * Volatile so a listener set from another thread is seen by the notify methods; it may stay
     * null, in which case notifications are dropped.
     */
    private volatile CacheListener<Long> externalCacheListener;
    /**
     * Queried on every read and notification rather than once, so caching can be switched on or
     * off at runtime.
     */
    private final Supplier<Boolean> isCachingEnabled;

    CachedCRMTable(CRMTable crmTable, Supplier<Boolean> isCachingEnabled) {
        this.origin = crmTable;
        this.isCachingEnabled = isCachingEnabled;
        // The logger category includes the partition id, so log lines from tables of different
        // partitions can be told apart.
        log = Logger.getLogger(CachedCRMTable.class, String.valueOf(crmTable.getPartitionId()));
        CacheProfile profile = CacheProfileFactory.getDbCacheProfile();
        // Settings come from the database profile: entries expire 30 seconds after writing, at
        // most 2000 are kept, and misses are loaded from the wrapped table through
        // CrmRecordCacheLoader.
        cache = CacheBuilder.newBuilder()
                .concurrencyLevel(profile.getConcurrencyLevel())
                .expireAfterWrite(profile.getInvalidateSec(), TimeUnit.SECONDS)
                .maximumSize(profile.getMaxSize())
                .ticker(profile.getTicker())
                .build(new CrmRecordCacheLoader(origin));
        listener = new CrmTableListenerImpl(cache);
        // Registering here means record changes on the wrapped table reach the cache from
        // construction on; setCrmTableListener below refuses any later replacement that would cut
        // this link.
        origin.setCrmTableListener(listener);
    }

    /**
     * Fills cache misses from the wrapped table, one id at a time or in one batch call.
     */
    private static final class CrmRecordCacheLoader extends CacheLoader<Long, CachedItem<CRMRecordValue>> {

        private final CRMTable crmTable;

        CrmRecordCacheLoader(CRMTable crmTable) {
            this.crmTable = crmTable;
        }

        @Override
        public CachedItem<CRMRecordValue> load(Long key) throws Exception {
            // Any exception thrown by the wrapped table here reaches getRecord wrapped in an
            // ExecutionException.
            return CachedItem.create(crmTable.getRecord(key));
        }

        @Override
        public Map<Long, CachedItem<CRMRecordValue>> loadAll(Iterable<? extends Long> keys) throws Exception {
            // Copied to a list because the wrapped table's batch read takes a Collection while
            // Guava passes an Iterable.
            List<Long> keysList = Lists.newArrayList(keys);
            Collection<CRMRecordValue> values = crmTable.getRecords(keysList);
            // Keyed by each returned record's own id; if the wrapped table returns two records
            // with the same id, Collectors.toMap throws IllegalStateException.
            Map<Long, CachedItem<CRMRecordValue>> valuesMap = values.stream()
                    .collect(Collectors.toMap(getId, createCachedItem));
            // Example: keys 1, 2 and 3 are asked for and only records 1 and 3 come back; sizes 2
            // and 3 differ, so key 2 gets an empty entry and Guava does not report it as missing.
            // A later getRecord(2) then throws CRMRecordDoesNotExistException without another
            // table read until the entry expires.
            if (valuesMap.size() != keysList.size()) {
                for (Long key : keys) {
                    if (!valuesMap.containsKey(key)) {
                        valuesMap.put(key, createEmptyCachedItem.apply(key));
                    }
                }
            }
            return valuesMap;
        }
    }

    /**
     * Receives change events from the wrapped table and applies them to the cache before telling
     * the external listener.
     */
    private final class CrmTableListenerImpl implements CrmTableListener {

        private final LoadingCache<Long, CachedItem<CRMRecordValue>> cache;

        CrmTableListenerImpl(LoadingCache<Long, CachedItem<CRMRecordValue>> cache) {
            this.cache = cache;
        }

        @Override
        public void onRecordsRemoved(Long[] recordIds) {
            // Each removed id maps to an empty entry, so the records read as nonexistent rather
            // than being reloaded.
            Map<Long, CachedItem<CRMRecordValue>> records = Lists.newArrayList(recordIds).stream()
                    .collect(Collectors.toMap(keyAsIs, createEmptyCachedItem));
            cache.putAll(records);
            onInvalidateAll(records.keySet());
        }

        @Override
        public void onRecordRemoved(long recordId) {
            // Stores an empty marker instead of just invalidating, so a read within the next 30
            // seconds throws at once instead of querying the table again.
            cache.put(recordId, createEmptyCachedItem.apply(recordId));
            onInvalidate(recordId);
        }

        @Override
        public void onRecordChanged(long recordId) {
            // A changed record is only dropped; the next read loads the new value.
            cache.invalidate(recordId);
            onInvalidate(recordId);
        }
    }

    /**
     * Skips silently when there is no listener or the key is null.
     */
    private void doNotifyExternalListener(CacheListener<Long> removalListener, Long key) {
        if (Objects.nonNull(removalListener)
                && Objects.nonNull(key)) {
            removalListener.onInvalidate(key);
        }
    }

    private void onInvalidate(Long key) {
        // Only the external notification is gated by the switch; the cache changes made by callers
        // of this method happen regardless.
        if (!isCachingEnabled.get()) {
            return;
        }
        // Reads the volatile field once, so a concurrent setCacheListner cannot swap the listener
        // midway; the same is done in both onInvalidateAll variants.
        CacheListener<Long> removalListener = externalCacheListener;
        doNotifyExternalListener(removalListener, key);
    }

    private void onInvalidateAll(Iterable<Long> keys) {
        if (!isCachingEnabled.get()) {
            return;
        }
        CacheListener<Long> removalListener = externalCacheListener;
        for (Long key : keys) {
            doNotifyExternalListener(removalListener, key);
        }
    }

    private void onInvalidateAll() {
        if (!isCachingEnabled.get()) {
            return;
        }
        CacheListener<Long> removalListener = externalCacheListener;
        if (Objects.nonNull(removalListener)) {
            removalListener.onInvalidateAll();
        }
    }

    // region CRMTable
    @Override
    public void readLock() {
        origin.readLock();
    }

    @Override
    public void readUnlock() {
        origin.readUnlock();
    }

    @Override
    public void startDelayedRequests(F9ThreadFactory threadFactory) throws InfException {
        origin.startDelayedRequests(threadFactory);
    }

    @Override
    public void stopDelayedRequests() throws InfException {
        origin.stopDelayedRequests();
    }

    @Override
    public CRMStructureExt<CRMFieldInfo> getCRMStructureExt() {
        return origin.getCRMStructureExt();
    }

    @Override
    public List<CRMFieldInfoLight> getCRMStructureExtLight() {
        return origin.getCRMStructureExtLight();
    }

    @Override
    public List<String> getSortedExtraFieldNames() {
        return origin.getSortedExtraFieldNames();
    }

    @Override
    public String[] getNumberFieldNames() {
        return origin.getNumberFieldNames();
    }

    @Override
    public List<CRMFieldInfo> getNumberFields() {
        return origin.getNumberFields();
    }

    @Override
    public CRMFieldInfo getFieldInfo(String fieldName) {
        return origin.getFieldInfo(fieldName);
    }

    @Override
    public CRMFieldInfo getFieldInfoById(Long fieldId) {
        return origin.getFieldInfoById(fieldId);
    }

    @Override
    public void addExtraColumn(CRMFieldInfoLight fieldInfo) throws InfException {
        origin.addExtraColumn(fieldInfo);
    }

    @Override
    public void updateExtraColumn(CRMFieldInfoLight fieldInfo) throws InfException {
        origin.updateExtraColumn(fieldInfo);
    }

    @Override
    public void removeExtraColumn(CRMFieldInfoLight fieldInfo) throws InfException {
        origin.removeExtraColumn(fieldInfo);
        // A removed column changes every record's shape, so every cached entry is dropped and the
        // external listener is told to clear everything.
        cache.invalidateAll();
        onInvalidateAll();
    }

    @Override
    public CRMRecordValue getRecord(Long id) throws InfException {
        // With caching off, reads go straight to the wrapped table and the cache is neither read
        // nor filled.
        if (!isCachingEnabled.get()) {
            return origin.getRecord(id);
        }

        try {
            CachedItem<CRMRecordValue> value = cache.get(id);
            // An empty entry means the id is known not to exist, whether found by a batch load or
            // marked by a removal event.
            if (!value.isPresent()) {
                String msg = "CRM record with id " + id + " does not exist.";
                log.info(msg);
                throw new CRMRecordDoesNotExistException(msg);
            }
            return value.getValue();
        } catch (ExecutionException e) {
            // A checked InfException raised by the loader is rethrown unchanged; any other cause
            // is wrapped by Throwables.propagate into a RuntimeException and thrown, so the return
            // below is never reached. Unchecked loader failures arrive as
            // UncheckedExecutionException and are not caught here.
            Throwables.propagateIfInstanceOf(e.getCause(), InfException.class);
            Throwables.propagate(e);
            return null;
        }
    }

    @Override
    public Collection<CRMRecordValue> getRecords(Collection<Long> ids) throws InfException {
        if (!isCachingEnabled.get()) {
            return origin.getRecords(ids);
        }

        try {
            // The batch read always reloads: the requested ids are dropped first, so getAll calls
            // loadAll for all of them, and the fresh values are cached for later single reads.
            cache.invalidateAll(ids);
            onInvalidateAll(ids);

            ImmutableMap<Long, CachedItem<CRMRecordValue>> values = cache.getAll(ids);
            // Ids without a record are filtered out, so the result can hold fewer items than
            // requested, in the order Guava's map returns them.
            return values.values().stream()
                    .filter(isPresent)
                    .map(getValue)
                    .collect(Collectors.toList());
        } catch (ExecutionException e) {
            Throwables.propagateIfInstanceOf(e.getCause(), InfException.class);
            Throwables.propagate(e);
            return Collections.emptyList();
        }
    }

    @Override
    public List<CRMRecordValue> lookupRecords(CrmCriteria crmCriteria, int limit) throws InfException {
        return origin.lookupRecords(crmCriteria, limit);
    }

    @Override
    public CRMLookupResult lookupRecords(CrmCriteriaExt crmCriteria, CRMCursor crmCursor, int limit) throws InfException {
        return origin.lookupRecords(crmCriteria, crmCursor, limit);
    }

    @Override
    public CRMLookupResult lookupRecordsOptimized(CrmCriteriaExt crmCriteria, CRMCursor crmCursor, int limit, boolean canRemoveExcessFields) throws InfException {
        return origin.lookupRecordsOptimized(crmCriteria, crmCursor, limit, canRemoveExcessFields);
    }

    @Override
    public List<CRMRecordValue> lookupRecords(LegacyCrmCriteria crmCriteria, int limit, int timeoutSec) throws InfException {
        return origin.lookupRecords(crmCriteria, limit, timeoutSec);
    }

    @Override
    public CRMLookupResult lookupRecords(LegacyCrmCriteriaExt crmCriteria, CRMCursor crmCursor, int limit) throws InfException {
        return origin.lookupRecords(crmCriteria, crmCursor, limit);
    }

    @Override
    public CRMLookupResult lookupRecordsByNumber(String number, CRMCursor crmCursor, int limit) throws InfException {
        return origin.lookupRecordsByNumber(number, crmCursor, limit);
    }

    @Override
    public CRMRecordValue addRecord(CRMRecordValue value, Set<UpdateOptions> options) throws InfException {
        return origin.addRecord(value, options);
    }

    @Override
    public CRMRecordValue addRecord2(CRMRecordValue value, Set<UpdateOptions> options) throws InfException {
        return origin.addRecord2(value, options);
    }

    @Override
    public void validateCrmFields(CRMRecordValue crmRecord, CRMFieldValueCompositeException.ErrorCollector errorCollector) {
        origin.validateCrmFields(crmRecord, errorCollector);
    }

    @Override
    public CRMRecordValue updateRecord2(CRMRecordValue diff, Set<UpdateOptions> options) throws InfException {
        return origin.updateRecord2(diff, options);
    }

    @Override
    public CRMRecordValue updateRecord(CRMRecordValue value, Set<UpdateOptions> options) throws InfException {
        return origin.updateRecord(value, options);
    }

    @Override
    public CRMRecordValue updateMappedFields(long recordId, Map<CrmMappedContentType, Object> values) throws InfException {
        return origin.updateMappedFields(recordId, values);
    }

    @Override
    public void removeRecord(Long id) throws InfException {
        origin.removeRecord(id);
    }

    @Override
    public void removeRecords(Long[] crmRecordIds) throws InfException {
        origin.removeRecords(crmRecordIds);
    }

    @Override
    public Long removeRecordByNumber(String number) throws InfException {
        return origin.removeRecordByNumber(number);
    }

    @Override
    public Map<CrmMappedContentType, CRMFieldInfo> getMappedFields() {
        return origin.getMappedFields();
    }

    @Override
    public String getDataTableName() {
        return origin.getDataTableName();
    }

    @Override
    public long getPartitionId() {
        return origin.getPartitionId();
    }

    @Override
    public String getNumbersTableName() {
        return origin.getNumbersTableName();
    }

    @Override
    public String getTableName() {
        return origin.getTableName();
    }

    @Override
    public Collection<CRMRecordValue> lookupSimilarRecords(Map<String, String> criteria, int limit) {
        return origin.lookupSimilarRecords(criteria, limit);
    }

    @Override
    public void canUpdateRecord(CRMRecordValue oldValue, CRMRecordValue newValue) throws CRMRecordObsoleteException {
        origin.canUpdateRecord(oldValue, newValue);
    }

    @Override
    public void setCrmTableListener(CrmTableListener listner) {
        // The constructor has already attached this wrapper's own listener to the wrapped table,
        // and a second listener would not receive those events through this wrapper.
        throw new UnsupportedOperationException();
    }
    // endregion

    /**
     * Reads record directly from DB. Updates cache value.
     */
    public CRMRecordValue readRecord(Long id) throws InfException {
        // Dropping the entry first forces getRecord to load from the wrapped table; the fresh
        // value then replaces the old one in the cache. With caching switched off getRecord reads
        // the table directly anyway.
        cache.invalidate(id);
        onInvalidate(id);
        return getRecord(id);
    }

    /**
     * This method should be called externally only if we are sure this item is not modified now.
     *
     * @param key      - key of cache entry
     * @param nanoTime - timestamp when item modification started.
     * @return true if cache entry was removed.
     */
    public boolean invalidateIfStoredBefore(Long key, long nanoTime) {
        synchronized (lock) {
            CachedItem<CRMRecordValue> cachedItem = cache.getIfPresent(key);
            // The difference is tested against zero, as timestamps read from a nanosecond counter
            // must be compared; the entry is dropped only if it was stored strictly before
            // nanoTime. A missing entry returns false.
            if ((cachedItem != null)
                    && (nanoTime - cachedItem.getNanoSince() > 0)) {
                cache.invalidate(key);
                onInvalidate(key);
                if (log.isDebugEnabled()) {
                    log.debug("Rec was dropped: " + key);
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Replaces any earlier listener; null turns external notifications off.
     */
    void setCacheListner(CacheListener<Long> listener) {
        externalCacheListener = listener;
    }

}
