/*
 * Keeps the gmt_offset column of olson_tz_def in line with the offsets a GmtOffsetCalculator gives
 * for the current moment. Each run compares an in-memory map of zone name to stored offset against
 * freshly computed offsets and writes only the zones that differ, as one JDBC batch. The map is
 * loaded from the database on the first run, and again whenever it is empty. After each run it is
 * merged with the written values, so later runs compare against what was stored.
 */
package com.syratec.cc.campaign.services;

import com.syratec.cc.geo.db.TransactionalAction;
import com.syratec.cc.geo.db.TransactionalInvoker;
import com.syratec.inf.SqlUtil;
import com.google.common.collect.Maps;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Map;

import org.jboss.logging.Logger;

class TimeZoneGmtOffsetUpdater extends Updater {

    private final TransactionalInvoker transactionalInvoker;
    private final GmtOffsetCalculator gmtOffsetCalculator;
    /**
     * Not final: the first run replaces this empty cache with one loaded from the database.
     */
    private TzCache tzCache = new TzCache(getLogger());

    TimeZoneGmtOffsetUpdater(TransactionalInvoker transactionalInvoker, GmtOffsetCalculator gmtOffsetCalculator) {
        this.transactionalInvoker = transactionalInvoker;
        this.gmtOffsetCalculator = gmtOffsetCalculator;
    }

    @Override
    public void update() throws SQLException {
        final Map<String, Integer> tzsForUpdate;
        // Stays true on every run while olson_tz_def has no rows, so each such run reads the table
        // again.
        if (tzCache.isEmpty()) {
            // cache is empty - load the time zones from the database first

            tzsForUpdate = transactionalInvoker.forConnection(new TransactionalAction<Connection, Map<String, Integer>>() {
                @Override
                public Map<String, Integer> doInTransaction(Connection conn) throws Exception {
                    // Assigned before the write, so even a failing batch leaves the cache filled
                    // with the offsets read from the table.
                    tzCache = new TzCache(readTzsFromDb(conn), getLogger());
                    Map<String, Integer> tzsForUpdate = tzCache.findTzsForUpdate(gmtOffsetCalculator);
                    updateTzGmtOffsets(conn, tzsForUpdate);
                    return tzsForUpdate;
                }
            });
        } else {
            // cache is not empty

            tzsForUpdate = tzCache.findTzsForUpdate(gmtOffsetCalculator);
            // Skips opening a transaction entirely when no offset changed.
            if (!tzsForUpdate.isEmpty()) {
                transactionalInvoker.forConnection(new TransactionalAction<Connection, Void>() {
                    @Override
                    public Void doInTransaction(Connection conn) throws Exception {
                        updateTzGmtOffsets(conn, tzsForUpdate);
                        return NOTHING;
                    }
                });
            }
        }

        // If forConnection throws, this line is skipped, so the cache keeps the old offsets and
        // the next run sees the same differences.
        tzCache.applyUpdates(tzsForUpdate);

        for (Map.Entry<String, Integer> tzToGmtOffset : tzsForUpdate.entrySet()) {
            getLogger().debug("GmtOffset of tz " + tzToGmtOffset.getKey() + " was updated to " + tzToGmtOffset.getValue());
        }
    }

    private static Map<String, Integer> readTzsFromDb(Connection conn) throws SQLException {
        Map<String, Integer> tzToGmtOffset = Maps.newHashMap();
        try (
                Statement stmt = conn.createStatement();
                ResultSet rs = stmt.executeQuery(TimeZoneSqlFactory.getOlsonValuesSql("name", "gmt_offset"))
        ) {
            while (rs.next()) {
                String tzName = rs.getString(1);
                // getInt returns 0 for SQL NULL, so a zone without a stored offset is cached as 0
                // and rewritten if its computed offset differs.
                int dbGmtOffset = rs.getInt(2);
                tzToGmtOffset.put(tzName, dbGmtOffset);
            }
        }
        return tzToGmtOffset;
    }

    private static void updateTzGmtOffsets(Connection conn, Map<String, Integer> tzsToUpdate) throws SQLException {
        // Returns before preparing a statement when there is nothing to write.
        if (tzsToUpdate.isEmpty()) {
            return;
        }

        // One prepared statement is reused for every zone; parameters follow its placeholder
        // order, offset first and name second, and the batch is sent once at the end.
        try (PreparedStatement stmt = conn.prepareStatement(TimeZoneSqlFactory.updateOlsonGmtOffsetSql())) {
            for (Map.Entry<String, Integer> tzToGmtOffset : tzsToUpdate.entrySet()) {
                Integer gmtOffset = tzToGmtOffset.getValue();
                String tzId = tzToGmtOffset.getKey();
                SqlUtil.setParams(stmt, gmtOffset, tzId);
                stmt.addBatch();
            }
            stmt.executeBatch();
        }
    }

    private static class TzCache {
        private final Logger logger;
        private final Map<String, Integer> tzToGmtOffset;

        private TzCache(Logger logger) {
            this(Maps.<String, Integer>newHashMap(), logger);
        }

        private TzCache(Map<String, Integer> tzToGmtOffset, Logger logger) {
            this.logger = logger;
            this.tzToGmtOffset = tzToGmtOffset;
        }

        private boolean isEmpty() {
            return tzToGmtOffset.isEmpty();
        }

        private void applyUpdates(Map<String, Integer> tzsForUpdate) {
            tzToGmtOffset.putAll(tzsForUpdate);
        }

        public Map<String, Integer> findTzsForUpdate(GmtOffsetCalculator gmtOffsetCalculator) {
            Map<String, Integer> tzsForUpdate = null;
            final long currTimeMillis = System.currentTimeMillis();
            for (Map.Entry<String, Integer> entry : tzToGmtOffset.entrySet()) {
                String tzName = entry.getKey();
                Integer cachedGmtOffset = entry.getValue();

                // Every zone is evaluated at the same instant, currTimeMillis, so one pass cannot
                // straddle an offset switch.
                int actualGmtOffset = gmtOffsetCalculator.getGmtOffset(tzName, currTimeMillis);
                // Integer.MAX_VALUE is taken as the calculator's marker for a zone it cannot
                // resolve; such zones are logged and left unchanged.
                if (actualGmtOffset == Integer.MAX_VALUE) {
                    logger.warn("Skip unknown time zone: " + tzName);
                } else if (actualGmtOffset != cachedGmtOffset) {

                    // The map is created only at the first difference; e.g. cached 3600000 against
                    // computed 7200000 adds that zone with 7200000, while equal values add
                    // nothing.
                    if (tzsForUpdate == null) {
                        tzsForUpdate = Maps.newHashMap();
                    }
                    tzsForUpdate.put(tzName, actualGmtOffset);
                }
            }
            // An immutable empty map when nothing changed; update() only reads it or hands it to
            // putAll.
            return tzsForUpdate == null ? Collections.<String, Integer>emptyMap() : tzsForUpdate;
        }
    }
}
