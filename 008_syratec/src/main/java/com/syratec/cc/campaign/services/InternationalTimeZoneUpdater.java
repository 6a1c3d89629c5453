/*
 * Rebuilds four prefix-to-zone tables from intl_bill_rate through four separate invoker calls.
 * Each call deletes a table's rows and then inserts rows produced by a select. Two tables take
 * prefixes formed as '011' plus country code plus city code, and two take '+' plus the same codes.
 * The latin1-suffixed tables repeat the same two queries. Each prefix is paired with the id of the
 * olson_tz_def row whose name equals the source time_zone. Failing that, it gets the id of an
 * Etc/GMT zone matching a whole-hour gmt_offset, and otherwise -1.
 */
package com.syratec.cc.campaign.services;

import com.syratec.cc.geo.db.TransactionalAction;
import com.syratec.cc.geo.db.TransactionalInvoker;

import java.sql.SQLException;
import java.sql.Statement;

class InternationalTimeZoneUpdater extends Updater {
  private final TransactionalInvoker transactionalInvoker;

  InternationalTimeZoneUpdater(TransactionalInvoker transactionalInvoker) {
    this.transactionalInvoker = transactionalInvoker;
  }

  @Override
  protected void update() throws SQLException {
    getLogger().info("refillInternationalTzData");
    transactionalInvoker.forStatement(new TransactionalAction<Statement, Void>() {
      @Override
      public Void doInTransaction(Statement stmt) throws Exception {
        // Clearing the table first keeps a rerun from adding a second copy of each prefix.
        stmt.executeUpdate(TimeZoneSqlFactory.removeDataSql("phone_int_nanp_tz"));
        // A null citycode adds nothing, so countrycode_fk 44 with no city gives '01144'. For the
        // offset fallback, 7200000 mod 3600000 is 0 and 7200000 div 3600000 is 2, which is above
        // 0, giving 'Etc/GMT-2'. An offset of -18000000 gives 'Etc/GMT+5', following the Etc
        // convention of inverted signs. 19800000 has a remainder, so its name is NULL and, unless
        // time_zone matched, the id is -1. An offset of 0 yields 'Etc/GMT+0'.
        String sqlInsert = "SELECT CONCAT('011', countrycode_fk, COALESCE(citycode, '')) as prefix, " +
                "COALESCE((SELECT id FROM olson_tz_def WHERE s.time_zone = name), " +
                "(SELECT id FROM olson_tz_def WHERE name = " +
                "IF ((s.gmt_offset mod 3600000) <> 0 , NULL, IF (s.gmt_offset div 1000 div 60 div 60 > 0 , " +
                "CONCAT('Etc/GMT-', ABS(s.gmt_offset) div 1000 div 60 div 60), CONCAT('Etc/GMT+', ABS(s.gmt_offset) div 1000 div 60 div 60))) " +
                "), -1) as tz_id " +
                "FROM intl_bill_rate s";
        stmt.executeUpdate(TimeZoneSqlFactory.insertFromSourceSql(sqlInsert, "phone_int_nanp_tz"));
        return NOTHING;
      }
    });

    transactionalInvoker.forStatement(new TransactionalAction<Statement, Void>() {
      @Override
      public Void doInTransaction(Statement stmt) throws Exception {
        // Same refill for the E.164 table, where the prefix starts with '+' instead of '011', so
        // '+44' instead of '01144'.
        stmt.executeUpdate(TimeZoneSqlFactory.removeDataSql("phone_int_e164_tz"));

        String sqlInsert = "SELECT CONCAT('+', countrycode_fk, COALESCE(citycode, '')) as prefix, " +
                "COALESCE((SELECT id FROM olson_tz_def WHERE s.time_zone = name), " +
                "(SELECT id FROM olson_tz_def WHERE name = " +
                "IF ((s.gmt_offset mod 3600000) <> 0 , NULL, IF (s.gmt_offset div 1000 div 60 div 60 > 0 , " +
                "CONCAT('Etc/GMT-', ABS(s.gmt_offset) div 1000 div 60 div 60), CONCAT('Etc/GMT+', ABS(s.gmt_offset) div 1000 div 60 div 60))) " +
                "), -1) as tz_id " +
                "FROM intl_bill_rate s";
        stmt.executeUpdate(TimeZoneSqlFactory.insertFromSourceSql(sqlInsert, "phone_int_e164_tz"));
        return NOTHING;
      }
    });

    transactionalInvoker.forStatement(new TransactionalAction<Statement, Void>() {
      @Override
      public Void doInTransaction(Statement stmt) throws Exception {
        // Same query and prefixes as the first block, written into the latin1 copy of the '011'
        // table.
        stmt.executeUpdate(TimeZoneSqlFactory.removeDataSql("phone_int_nanp_tz_latin1"));
        String sqlInsert = "SELECT CONCAT('011', countrycode_fk, COALESCE(citycode, '')) as prefix, " +
                "COALESCE((SELECT id FROM olson_tz_def WHERE s.time_zone = name), " +
                "(SELECT id FROM olson_tz_def WHERE name = " +
                "IF ((s.gmt_offset mod 3600000) <> 0 , NULL, IF (s.gmt_offset div 1000 div 60 div 60 > 0 , " +
                "CONCAT('Etc/GMT-', ABS(s.gmt_offset) div 1000 div 60 div 60), CONCAT('Etc/GMT+', ABS(s.gmt_offset) div 1000 div 60 div 60))) " +
                "), -1) as tz_id " +
                "FROM intl_bill_rate s";
        stmt.executeUpdate(TimeZoneSqlFactory.insertFromSourceSql(sqlInsert, "phone_int_nanp_tz_latin1"));
        return NOTHING;
      }
    });

    transactionalInvoker.forStatement(new TransactionalAction<Statement, Void>() {
      @Override
      public Void doInTransaction(Statement stmt) throws Exception {
        // Same query as the second block, written into the latin1 copy of the '+' table.
        stmt.executeUpdate(TimeZoneSqlFactory.removeDataSql("phone_int_e164_tz_latin1"));

        String sqlInsert = "SELECT CONCAT('+', countrycode_fk, COALESCE(citycode, '')) as prefix, " +
                "COALESCE((SELECT id FROM olson_tz_def WHERE s.time_zone = name), " +
                "(SELECT id FROM olson_tz_def WHERE name = " +
                "IF ((s.gmt_offset mod 3600000) <> 0 , NULL, IF (s.gmt_offset div 1000 div 60 div 60 > 0 , " +
                "CONCAT('Etc/GMT-', ABS(s.gmt_offset) div 1000 div 60 div 60), CONCAT('Etc/GMT+', ABS(s.gmt_offset) div 1000 div 60 div 60))) " +
                "), -1) as tz_id " +
                "FROM intl_bill_rate s";
        stmt.executeUpdate(TimeZoneSqlFactory.insertFromSourceSql(sqlInsert, "phone_int_e164_tz_latin1"));
        return NOTHING;
      }
    });
    getLogger().info("refillInternationalTzData complete");
  }

}
