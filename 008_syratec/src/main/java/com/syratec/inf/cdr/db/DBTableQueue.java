/*
 * Buffers pending row values of one kind for one owner and writes them to the database in timed
 * flushes. Callers post items, then call flush; a flush runs updates first, then inserts in
 * batches of up to 100 rows, then drops items whose forRemove is true. Per-item state such as
 * closed, modified and the forUpdate/forInsert/forRemove answers comes from DBValue, and setSaved
 * or error is called on each item to record the outcome. The queue, lastFlushTime and the updater
 * are not synchronized here.
 */
package com.syratec.inf.cdr.db;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.jboss.logging.Logger;

public class DBTableQueue {
    private static final int INSERT_BATCH_SIZE = 100;

    /**
     * LinkedHashSet keeps the posting order for the writes and ignores a second post of an item
     * equal to one already queued.
     */
    private LinkedHashSet<DBValue> queue = new LinkedHashSet<DBValue>();
    private ValueKind kind;
    private long ownerId;
    private DBUpdater updater;
    /**
     * Starts at 0, so the first flush is not held back by the interval.
     */
    private long lastFlushTime = 0;
    private Logger log;

    public ValueKind getKind() { return kind; }

    public int getQueueSize() {
        return queue.size();
    }

    static public class QueueStats {
        public final int nonClosedItemCount;
        public final int modifiedItemCount;
        public final int forUpdateCount;
        public final int forInsertCount;
        public final int forRemoveCount;
        QueueStats(int nonClosed, int modified, int forUpdates, int forInserts, int forRemoves) {
            nonClosedItemCount = nonClosed;
            modifiedItemCount = modified;
            forUpdateCount = forUpdates;
            forInsertCount = forInserts;
            forRemoveCount = forRemoves;
        }

        public String dumpUpdates() {
            return "updates="+forUpdateCount+", inserts="+forInsertCount+", removes="+forRemoveCount+
                ", nonClosedCount="+nonClosedItemCount;
        }
        public String dumpAll() {
            return "modified="+modifiedItemCount+" "+dumpUpdates();
        }
        public boolean isNothingToSave() {
            return forUpdateCount + forInsertCount + forRemoveCount == 0;
        }
    }

    /**
     * Each item is tested against every category on its own, so one item may count toward several
     * totals.
     */
    public QueueStats getStats() {
        int nonClosedItemCount = 0;
        int modifiedItemCount = 0;
        int updateCount = 0;
        int insertCount = 0;
        int removeCount = 0;
        for(DBValue item: queue) {
            if(!item.closed) {
                ++nonClosedItemCount;
            }
            if(item.modified) {
                ++modifiedItemCount;
            }
            if(item.forUpdate()) {
                ++updateCount;
            }
            if(item.forInsert()) {
                ++insertCount;
            }
            if(item.forRemove()) {
                ++removeCount;
            }
            
        }
        return new QueueStats(nonClosedItemCount, modifiedItemCount,
                    updateCount, insertCount, removeCount);
    }

    /**
     * Put item in queue if it is not present
     */
    public void post(DBValue item) {
        // A re-post of a queued item keeps its original position, so an item changed after posting
        // is still written only once.
        queue.add(item);
    }

    /**
     * Uses an explicit iterator so finished rows can be dropped during the walk without a
     * ConcurrentModificationException. A failing row is logged and marked with error, and the loop
     * moves on.
     */
    private void executeUpdates() {
        for(Iterator<DBValue> i = queue.iterator(); i.hasNext();) {
            DBValue item = i.next();
            String sql = null;
            if(item.forUpdate()) {
                try {
                    sql = item.getUpdateRowSQL(ownerId);
                    updater.runUpdate(sql);
                    item.setSaved();
                }
                catch(SQLException ex) {
                    if(log != null) {
                        log.error("executeUpdates: Exception while executing SQL "+sql, ex);
                    }
                    item.error();
                }
                if(item.forRemove()) {
                    i.remove();
                }
            }
        }
    }

    private static String joinBatchSQL(DBValue[] items, int count) {
        StringBuilder buf = new StringBuilder();
        for(int i = 0; i < count; ++i) {
            if(buf.length() > 0) {
                buf.append(",");
            }
            buf.append(items[i].getInsertDataSQL());
        }
        return buf.toString();
    }

    /**
     * items[0] supplies the heading and the trailing update part for the whole batch, so the batch
     * assumes that all items share one kind. On any failure the batch is retried one row at a
     * time, so a bad row fails alone: if row 3 of 50 throws, rows 1, 2 and 4 to 50 are still
     * saved.
     */
    private void executeInsertBatch(DBValue[] items, int count) {
        String insertHeader = items[0].getInsertHeadingSQL(ownerId);
        boolean errorDetected = false;
        StringBuilder sql = new StringBuilder();
        try {
            sql.append(insertHeader+joinBatchSQL(items, count));
            sql.append(items[0].getUpdatePartOfInsertSQL());
            updater.runUpdate(sql.toString());
            for(int i = 0; i < count; ++i) {
                items[i].setSaved();
            }
        }
        catch(Exception e) {
            if(log != null) {
                log.error("executeInsertBatch: Exception while executing SQL "+sql, e);
            }
            errorDetected = true;
        }
        if(errorDetected) { // try again item by item
            for(int i = 0; i < count; ++i) {
                try {
                    sql.setLength(0);
                    sql.append(insertHeader+items[i].getInsertDataSQL());
                    sql.append(items[i].getUpdatePartOfInsertSQL());
                    updater.runUpdate(sql.toString());
                    items[i].setSaved();
                }
                catch(Exception ex2) {
                    if(log != null) {
                        log.error("executeInsertBatch(errors): Exception while executing SQL "+sql, ex2);
                    }
                    items[i].error();
                }
            }
        }
    }

    private void executeInserts() {
        // The array is reused across batches, and only the first count slots are read, so stale
        // entries from an earlier batch are ignored. With 250 insertable items this runs batches
        // of 100, 100 and 50.
        DBValue[] batch = new DBValue[INSERT_BATCH_SIZE];
        int count = 0;
        for(DBValue item: queue) {
            if(!item.forInsert()) {
                continue;
            }
            batch[count++] = item;
            if(count >= INSERT_BATCH_SIZE) {
                executeInsertBatch(batch, count);
                count = 0;
            }
        }
        if(count > 0) {
            executeInsertBatch(batch, count);
        }
    }

    private void cleanup() {
        for(Iterator<DBValue> i = queue.iterator(); i.hasNext();) {
            DBValue item = i.next();
            if(item.forRemove()) {
                i.remove();
            }
        }
    }
    
    public void flush(boolean force) {
        // Example: with a 5000 ms interval and a last flush at 10000, an unforced call at 12000
        // returns, and one at 15000 proceeds.
        long nextUpdateTime = lastFlushTime + kind.getFlushIntervalMs();
        
        long ms = System.currentTimeMillis();
        if(!force && ms < nextUpdateTime) {
            return;
        }

        // Recorded before the empty check, so an empty flush still restarts the interval.
        lastFlushTime = ms;

        if(queue.isEmpty()) {
            return;
        }

        // Now check whether we need to write something to db
        QueueStats stats = getStats();
        if(log != null && log.isDebugEnabled()) {
            // nonClosedItemCount only affects whether the debug line is written; on its own it
            // never makes a flush write anything.
            if(stats.forUpdateCount+stats.forInsertCount+stats.forRemoveCount+stats.nonClosedItemCount > 0) {
                log.debug("DBTableQueue.flush( "+kind.getTableName(ownerId)+": "+stats.dumpUpdates());
            }
        }
            
        if(stats.isNothingToSave()) {
            return;
        }
        if(stats.forUpdateCount > 0) {
            executeUpdates();
        }
        if(stats.forInsertCount > 0) {
            executeInserts();
        }
        // Runs even when updates or inserts failed, dropping every item whose forRemove is now
        // true.
        cleanup();
    }

    /**
     * Table queue associated to some pair kind-ownerId
     */
    public DBTableQueue(ValueKind kind, long ownerId, DBUpdater updater, Logger log) {
        this.kind = kind;
        this.ownerId = ownerId;
        this.updater = updater;
        this.log = log;
    }
}
