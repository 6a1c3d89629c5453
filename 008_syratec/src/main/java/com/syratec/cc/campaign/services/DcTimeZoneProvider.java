/*
 * Resolves a time-zone name into a TimeZone, ZoneId or raw offset by first mapping it to an id
 * that TimeZoneCache is then asked about. Names in the JVM's own zone set pass through unchanged.
 * Any other name becomes an alias id built by TimeZoneUtils from a GMT offset. That offset is read
 * from the database, or, when the query fails or returns no row, taken from TimeZoneCache's raw
 * offset for the name itself. Aliases are kept in a static concurrent map for the life of the
 * class, and database loads are serialized on one lock, so each unknown name is queried at most
 * once.
 */
package com.syratec.cc.campaign.services;

import com.syratec.cc.campaign.interfaces.ExtendedTimeZoneProvider;
import com.syratec.cc.conf.util.TimeZoneUtils;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.ZoneId;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

public final class DcTimeZoneProvider implements ExtendedTimeZoneProvider {

  private final static Logger logger = Logger.getLogger(DcTimeZoneProvider.class);


  private static final Set<String> jvmTimeZones = JavaTimeZoneRepository.INSTANCE.getAvailableTzIds();
  // Alias = dcTimeZone
  private static final ConcurrentHashMap<String, String> timeZoneAliases = new ConcurrentHashMap<>();
  private static final Object syncLoad = new Object();

  private static final DcTimeZoneProvider INSTANCE = new DcTimeZoneProvider();

  public static DcTimeZoneProvider getInstance() {
    return INSTANCE;
  }
  
  /**
   * Синхронно ищет алиас в кэше. Если его нет, читает GMT timeoffset из БД,
   * строит по нему id временной зоны, кладёт его в кэш и возвращает.
   */
  private static String loadTzIdFromDb(String dcTimeZone) {
    // The check is repeated inside the lock so that two threads that both missed the cache in
    // findKnownTzId do not both query the database and store the alias twice.
    synchronized (syncLoad) {
      if (timeZoneAliases.containsKey(dcTimeZone)) {
        return timeZoneAliases.get(dcTimeZone);
      }
      final int rawOffset = readGmtOffset(dcTimeZone);
      final String alternateId = TimeZoneUtils.createTimeZoneIdByGmtOffset(rawOffset);
      timeZoneAliases.put(dcTimeZone, alternateId);
      return alternateId;
    }
  }

  private static int readGmtOffset(String dcTimeZone) {
    try (
            Connection con = DBCon.getAppConnection(false);
            PreparedStatement stmt = con.prepareStatement(TimeZoneSqlFactory.getGmtOffsetByOlsonValueSql())
    ) {
      stmt.setString(1, dcTimeZone);
      try (ResultSet rs = stmt.executeQuery()) {
        if (rs.next()) {
          return rs.getInt(1);
        }
      }
    } catch (NamingException | SQLException e) {
    }
    // Reached when the query throws or finds no row; the exception is dropped, and the offset
    // comes from TimeZoneCache for the unresolved name.
    final int rawOffset = TimeZoneCache.getTimeZone(dcTimeZone).getRawOffset();
    logger.error("Unknown timezone=" + dcTimeZone + ", let's use rawOffset: " + rawOffset);
    return rawOffset;
  }
  
  private DcTimeZoneProvider() {}

  /**
   * Lookup order is JVM ids, then cached aliases, then the locked database load; the unlocked
   * alias check keeps already-known names off the lock.
   */
  private String findKnownTzId(String tzId) {
    if (jvmTimeZones.contains(tzId)) {
      return tzId;
    }
    if (timeZoneAliases.containsKey(tzId)) {
      return timeZoneAliases.get(tzId);
    }
    return loadTzIdFromDb(tzId);
  }


  @Override
  public TimeZone getTimeZone(String tzId) {
    return TimeZoneCache.getTimeZone(findKnownTzId(tzId));
  }

  @Override
  public ZoneId getZoneId(String tzId) {
    return TimeZoneCache.getZoneId(findKnownTzId(tzId));
  }

  @Override
  public int getRawOffset(String tzId) {
    return TimeZoneCache.getRawOffset(findKnownTzId(tzId));
  }

}
