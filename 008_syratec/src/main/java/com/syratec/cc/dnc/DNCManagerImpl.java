/*
 * Keeps a bounded in-memory record of numbers recently added to or removed from a partition's DNC
 * table, so that lookups can often be answered without querying the table. Each public add or
 * remove writes the table first and then records the change in numMap and in one of two
 * time-ordered lists, all guarded by syncObj. Each list holds at most 5000 entries. Evicting a
 * list's oldest entry moves that list's valid-since time forward, and a timestamp older than that
 * time can no longer be answered from the cache. A completed DNC modification reported for this
 * partition clears everything and restarts both valid periods at the current time.
 */
package com.syratec.cc.dnc;

import com.syratec.cc.interfaces.DNCManager;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.dc.DCClient;
import com.syratec.inf.dc.DCListener;
import com.syratec.inf.dc.Resource;
import com.syratec.inf.dc.ResourceType;
import com.syratec.inf.interfaces.NumberEntryValue;
import com.syratec.inf.interfaces.NumberTable;
import com.syratec.inf.interfaces.PartitionLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.ejb.FinderException;

import org.jboss.logging.Logger;

public class DNCManagerImpl implements DNCManager, DCListener {

    private final int MAX_CACHE_SIZE = 5000;

    private final String LOG_MSG_PREFIX = "DNCMGR:";

    /**
     * One cache entry holds the stored number value and whether the latest change recorded for
     * that number was an add or a remove.
     */
    private static final class CacheItem {

        enum ActionType {
            ADDED,
            REMOVED
        }

        private final NumberEntryValue value;
        private final ActionType actionType;

        public CacheItem (NumberEntryValue value, ActionType actionType) {
            this.value = value;
            this.actionType = actionType;
        }
    }

    private Logger log = null;

    private NumberTable dncTable = null;

    private long partitionId = 0;
    private final Object syncObj = new Object();

    private final List<NumberEntryValue> sortedAddedNumList = new ArrayList<NumberEntryValue>();
    private final List<NumberEntryValue> sortedRemovedNumList = new ArrayList<NumberEntryValue>();
    /**
     * Keyed by the number string, so each number has at most one entry. That entry sits in exactly
     * one of the two lists, chosen by its action type.
     */
    private final HashMap <String, DNCManagerImpl.CacheItem> numMap = new HashMap<String, DNCManagerImpl.CacheItem>();

    /**
     * Cut-off times in epoch milliseconds: every add (or remove) stamped at or after this time is
     * still cached. They are set at construction, on eviction and on a full drop.
     */
    private long startValidPeriodForAddedItems;
    private long startValidPeriodForRemovedItems;

    private final PhoneUtils.NumberFormat domainNumberFormat;

    /**
     * Must run with syncObj held. A number already cached as ADDED is left untouched and keeps its
     * first timestamp, while a REMOVED entry is replaced. Entries are only appended with the
     * current time, so the list stays in time order and index 0 is the oldest. Example: the 5001st
     * add evicts the head, and the valid period becomes the timestamp of the entry now at index 0.
     */
    private void addToCacheAsync (NumberEntryValue nev) {

        CacheItem cachedItem = numMap.get(nev.getNumber());

        if (cachedItem == null || cachedItem.actionType == CacheItem.ActionType.REMOVED) {

            if (cachedItem != null) {
                dropFromRemovedCache(nev.getNumber());
            }

            long now = System.currentTimeMillis();
            // The passed entry object itself is stamped and stored, and checkNumber later compares
            // against this time.
            nev.setModified(now);

            numMap.put(nev.getNumber(), new CacheItem(nev, CacheItem.ActionType.ADDED));
            sortedAddedNumList.add(nev);

            if (sortedAddedNumList.size() > MAX_CACHE_SIZE) {
                dropFromAddedCache(sortedAddedNumList.get(0).getNumber());
                startValidPeriodForAddedItems = sortedAddedNumList.get(0).getModified();
            }
        }
    }
    private void addToCache (String number) {

        if (log.isDebugEnabled()) {
            log.debug(LOG_MSG_PREFIX + "Add number " + number + " to customer DNC list");
        }

        synchronized (syncObj) {
            addToCacheAsync(new NumberEntryValue(number));
        }
    }

    private void addToCache (Collection <NumberEntryValue> numbers) {

        if (log.isDebugEnabled()) {
            log.debug(LOG_MSG_PREFIX + "Add " + numbers.size() + " numbers to customer DNC list");
        }

        synchronized (syncObj) {
            for (NumberEntryValue nev : numbers) {
                if (log.isTraceEnabled()) {
                    log.trace(LOG_MSG_PREFIX + "Add " + nev + " to customer DNC list");
                }
                addToCacheAsync(nev);
            }
        }
    }

    /**
     * Removes the number from the map and, if it was there, removes its stored entry from the
     * added list. Also used to evict the oldest add.
     */
    private void dropFromAddedCache(String number) {
        CacheItem item = numMap.remove(number);

        if (item != null) {
            sortedAddedNumList.remove(item.value);
        }
    }

    private void dropFromRemovedCache(String number) {
        CacheItem item = numMap.remove(number);

        if (item != null) {
            sortedRemovedNumList.remove(item.value);
        }
    }

    /**
     * Mirror of addToCacheAsync for removals. It skips a number already cached as REMOVED,
     * replaces an ADDED entry, and past 5000 entries evicts the oldest removal while advancing the
     * removal valid period.
     */
    private void removeFromCacheAsync (NumberEntryValue nev) {

        CacheItem cachedItem = numMap.get(nev.getNumber());

        if (cachedItem == null || cachedItem.actionType == CacheItem.ActionType.ADDED) {

            if (cachedItem != null) {
                dropFromAddedCache(nev.getNumber());
            }

            long now = System.currentTimeMillis();
            nev.setModified(now);

            numMap.put(nev.getNumber(), new CacheItem(nev, CacheItem.ActionType.REMOVED));
            sortedRemovedNumList.add(nev);

            if (sortedRemovedNumList.size() > MAX_CACHE_SIZE) {
                dropFromRemovedCache(sortedRemovedNumList.get(0).getNumber());
                startValidPeriodForRemovedItems = sortedRemovedNumList.get(0).getModified();
            }
        }
    }

    private void removeFromCache (String number) {

        if (log.isDebugEnabled()) {
            log.debug(LOG_MSG_PREFIX + "Remove number " + number + " from customer DNC list");
        }

        synchronized(syncObj) {
            removeFromCacheAsync(new NumberEntryValue(number));
        }
    }

    private void removeFromCache (String[] numbers) {

        if (log.isDebugEnabled()) {
            log.debug(LOG_MSG_PREFIX + "Remove " + numbers.length + " numbers from customer DNC list");
        }

        synchronized(syncObj) {
            for (String number : numbers) {
                if (log.isTraceEnabled()) {
                    log.trace(LOG_MSG_PREFIX + "Remove " + number + " from customer DNC list");
                }
                removeFromCacheAsync(new NumberEntryValue(number));
            }
        }
    }

    /**
     * Resetting both cut-offs to now means no earlier timestamp counts as covered by the cache.
     */
    private void dropCache() {
        synchronized (syncObj) {

            sortedAddedNumList.clear();
            sortedRemovedNumList.clear();

            numMap.clear();

            startValidPeriodForAddedItems = System.currentTimeMillis();
            startValidPeriodForRemovedItems = startValidPeriodForAddedItems;
        }
    }

    private long validSince(CacheItem.ActionType actionType) {
        if (actionType == CacheItem.ActionType.ADDED) {
            return startValidPeriodForAddedItems;
        } else {
            return startValidPeriodForRemovedItems;
        }
    }

    /**
     * Every field, including the table and the valid periods, is set before the listener is
     * registered, so a modification callback that arrives right away finds an initialized object.
     */
    public DNCManagerImpl (CallCenterService ccs, PhoneUtils.NumberFormat numberFormat) throws Exception {
        domainNumberFormat = numberFormat;
        PartitionLocal partLocal = ccs.getPartitionLocal();
        partitionId = ccs.getPartitionId();
        log = ccs.getLogger();

        dncTable = partLocal.getDNCTable(false);

        startValidPeriodForAddedItems = System.currentTimeMillis();
        startValidPeriodForRemovedItems = startValidPeriodForAddedItems;

        DCClient.getDCSubscriber().addListener(partitionId, this);
    }

    // returns null when the cache can't answer for the given timestamp and the DB has to be checked
    @Override
    public Boolean isDNCNumber (String number, long timestamp) {

        long validSince;
        boolean result;

        // Only the map lookup and the cut-off read happen under the lock. A possible table query
        // runs outside it.
        synchronized (syncObj) {
            CacheItem cachedItem = numMap.get(number);

            if ((cachedItem != null) && (cachedItem.actionType == CacheItem.ActionType.ADDED)) {
                result = true;
            } else {
                result = false;
            }

            validSince = validSince(CacheItem.ActionType.ADDED);
        }

        try {
            // A cached add yields true. Otherwise, a timestamp at or after the add cut-off yields
            // false, because every add since then is still cached. Example: with cut-off 1000 and
            // a number not cached as added, timestamp 1500 gives false, while timestamp 500 falls
            // into the branch below.
            if (!result && timestamp < validSince) {

                if (timestamp > 0) {
                    // with a timestamp the table is not consulted here; the caller decides

                    if (log.isDebugEnabled()) {
                        log.debug(LOG_MSG_PREFIX + number + " doesn't find in DNC cache, but it could be in DB...");
                    }

                    return null;
                } else {
                    // no timestamp: consult the table directly
                    result = dncTable.findByNumber(number) != null;
                }
            }
        } catch (FinderException fe) {
            // On a lookup failure the number is treated as a DNC number.
            log.error(LOG_MSG_PREFIX + " Exception happens when try to check DB for DNC number " + number + fe);
            // After this the method returns TRUE, as if the table had found the number.
            result = true;
        }

        return new Boolean(result);
    }

    // returns TRUE/FALSE if the number was added/removed after sinceTime, otherwise null
    @Override
    public Boolean checkNumber (String number, long sinceTime) {

        // important to check this as 1 atomic operation!
        CacheItem result;

        synchronized (syncObj) {
            result = numMap.get(number);
        }

        // Answers only from the cached entry's own timestamp. Example: a number added at 2000
        // gives TRUE for sinceTime 1500 and null for 2500, and a number removed at 2000 gives
        // FALSE for sinceTime 1500. Evicted or never-cached numbers always give null.
        if (result != null && result.actionType == CacheItem.ActionType.ADDED) {
            if (sinceTime < result.value.getModified()) {
                return Boolean.TRUE;
            }
        }

        if (result != null && result.actionType == CacheItem.ActionType.REMOVED) {
            if (sinceTime < result.value.getModified()) {
                return Boolean.FALSE;
            }
        }

        return null;
    }

    @Override
    public boolean [] areDNCNumbers(String[] numbers) {
        // Goes straight to the table without consulting the cache. On a FinderException the method
        // returns null instead of an array.
        try {
            return dncTable.areNumbersInTable(numbers);
        } catch (FinderException fe) {
            log.error(LOG_MSG_PREFIX + " Exception happens when try to check DB for multiple DNC numbers " + fe);
        }

        return null;
    }

	@Override
    public int add(Collection<String> numbers) throws Exception {

        List<NumberEntryValue> list = new ArrayList<NumberEntryValue> ();

        for (String number: numbers) {
            list.add(new NumberEntryValue(number));
        }

        // The table is written first, so if addAll throws, the cache is not touched. The count
        // returned is whatever addAll reports.
        int result = dncTable.addAll(list, domainNumberFormat);
        addToCache(list);

        return result;
    }

	@Override
    public int remove(String number) throws Exception {
        // Same ordering as the adds: the cache records the removal only after the table call
        // returns normally.
        int result = dncTable.removeByNumber(number);
        removeFromCache(number);
        return result;
    }

	@Override
    public int remove(String[] numbers) throws Exception {
        int result = dncTable.removeNumbers(numbers);
        removeFromCache(numbers);
        return result;
    }

	@Override
    public void add(String number) throws Exception {
        dncTable.add(number, domainNumberFormat);
        addToCache(number);
    }


    @Override
    public void onDataModificationStarted(Long partitionId, List<? extends Resource> resources) {
        // the cache is dropped once the modification completes
    }

    @Override
    public void onDataModificationCompleted(Long partititionId, List<? extends Resource> resources) {
        // drop the whole cache on any completed DNC modification of this partition
        if (partititionId.equals(partitionId)) {
            // A single DNC resource is enough, and returning after the first drop clears the cache
            // only once per notification.
            for (Resource resource : resources) {
                if (resource.getType().equals(ResourceType.DNC)) {
                    dropCache();
                    return;
                }
            }
        }
    }

}
