/*
 * Adds to the database each zone id the repository knows but the olson values query does not
 * return. update runs NewTzInsertAction through the invoker's forConnection. The action reads the
 * stored names and takes the set difference. It gives each new name an id from the supplied
 * generator and an offset from the calculator, and inserts all of them in one batch. It returns a
 * map of id to (name, offset), which update only logs.
 */
package com.syratec.cc.campaign.services;

import com.syratec.cc.geo.db.TransactionalAction;
import com.syratec.cc.geo.db.TransactionalInvoker;
import com.google.common.base.Supplier;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.AbstractMap;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.jboss.logging.Logger;

public class NewTimeZoneUpdater extends Updater {

  private final Logger logger = Logger.getLogger(getClass());
  private final TransactionalInvoker transactionalInvoker;
  private final NewTzInsertAction newTzInsertAction;

  public NewTimeZoneUpdater(
          Supplier<Short> idGen,
          TransactionalInvoker transactionalInvoker,
          GmtOffsetCalculator gmtOffsetCalculator,
          TimeZoneRepository tzRepository
  ) {
    this.transactionalInvoker = transactionalInvoker;
    this.newTzInsertAction = new NewTzInsertAction(idGen, gmtOffsetCalculator, tzRepository);
  }

  @Override
  public void update() throws SQLException {
    logger.debug("update");
    // The returned map is only logged; an empty map means the repository has no name the table
    // lacks.
    final Map<Short, Map.Entry<String, Integer>> newTzs = transactionalInvoker.forConnection(newTzInsertAction);
    if (newTzs.isEmpty()) {
      logger.debug("No new time zones detected");
    } else {
      logger.debug("New time zone inserted=" + newTzs);
    }
  }

  private static class NewTzInsertAction implements TransactionalAction<Connection, Map<Short, Map.Entry<String, Integer>>> {
    private final Supplier<Short> idGen;
    private final GmtOffsetCalculator gmtOffsetCalculator;
    private final TimeZoneRepository tzRepository;

    private NewTzInsertAction(
            Supplier<Short> idGen,
            GmtOffsetCalculator gmtOffsetCalculator,
            TimeZoneRepository tzRepository
    ) {
      this.idGen = idGen;
      this.gmtOffsetCalculator = gmtOffsetCalculator;
      this.tzRepository = tzRepository;
    }


    @Override
    public Map<Short, Map.Entry<String, Integer>> doInTransaction(Connection conn) throws Exception {
      final Set<String> dbTzNames = Sets.newHashSet();
      try (Statement stmt = conn.createStatement(); ResultSet rs = stmt.executeQuery(
              TimeZoneSqlFactory.getOlsonValuesSql("name")))
      {
        while (rs.next()) {
          final String dbTzName = rs.getString(1);
          dbTzNames.add(dbTzName);
        }
      }
      final Set<String> currentTzs = tzRepository.getAvailableTzIds();
      // Names present only in the table are left alone, so this action never deletes rows, only
      // adds them.
      Sets.SetView<String> newTzNames = Sets.difference(currentTzs, dbTzNames);
      return insertNewTzs(conn, newTzNames);
    }

    private Map<Short, Map.Entry<String, Integer>> insertNewTzs(Connection conn, Collection<String> newTzNames) throws SQLException {
      // An empty difference returns before any statement is prepared.
      if (newTzNames.isEmpty()) {
        return Collections.emptyMap();
      }
      final Map<Short, Map.Entry<String, Integer>> result = Maps.newHashMap();
      // A single timestamp is used for the whole batch, so every new zone's offset is measured at
      // the same instant.
      final long currTimeInMillis = System.currentTimeMillis();

      try (PreparedStatement stmt = conn.prepareStatement(TimeZoneSqlFactory.insertNewTimeZoneSql())) {
        for (String newTzName : newTzNames) {
          // With DefaultGmtOffsetCalculator, a name that its own repository lacks is stored with
          // Integer.MAX_VALUE as the offset.
          final int gmtOffset = gmtOffsetCalculator.getGmtOffset(newTzName, currTimeInMillis);
          // Uniqueness of ids relies on the supplier; nothing here checks them against the table
          // or against each other.
          final Short nextId = idGen.get();

          stmt.setShort(1, nextId);
          stmt.setString(2, newTzName);
          stmt.setInt(3, gmtOffset);
          stmt.addBatch();

          // Keyed by id, so a repeated id would overwrite the earlier result entry even though
          // both rows are batched.
          result.put(nextId, tzInfo(newTzName, gmtOffset));
        }
        // No row reaches the table until this single batch runs.
        stmt.executeBatch();
      }

      return result;
    }

    private static Map.Entry<String, Integer> tzInfo(String newTzName, int gmtOffset) {
      return new AbstractMap.SimpleImmutableEntry<>(newTzName, gmtOffset);
    }
  }
}
