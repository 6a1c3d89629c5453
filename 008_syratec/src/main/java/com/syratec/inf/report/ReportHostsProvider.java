/*
 * Keeps one process-wide list of the host names that hold the reporting role for this provider,
 * read from the database and refreshed when a call finds it over ten minutes old.
 * getReportHostsList and forceUpdate are synchronized on the single instance, so reads and
 * refreshes of reportHosts and nextUpdate happen under one lock. Each caller gets a shuffled copy,
 * so it cannot change the cached list.
 */
package com.syratec.inf.report;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jboss.logging.Logger;

public final class ReportHostsProvider {

  private static ReportHostsProvider instance = new ReportHostsProvider();
  private static final Logger log = Logger.getLogger(ReportHostsProvider.class);

  /**
   * Starts at 0, so the first getReportHostsList call reads the database.
   */
  private long nextUpdate = 0;
  private List<String> reportHosts = new ArrayList<String>();
  /**
   * Ten minutes in milliseconds (600000).
   */
  private static final long UPDATE_TIMEOUT = 10 * 60 * 1000;

  private ReportHostsProvider() {
    super();
  }

  /**
   * Keeps hosts joined through host_host_roles to the role named 'reporting' whose provider_fk
   * equals this provider's id, which is appended to the SQL as text.
   */
  public static String getHostNamesRequest() {
    StringBuilder builder = new StringBuilder();
    builder.append("SELECT h.name FROM host h ");
    builder.append("JOIN host_host_roles hhr ON h.id=hhr.host_fk ");
    builder.append("JOIN host_roles hr ON hhr.host_role_fk=hr.id AND hr.name='reporting' ");
    builder.append("WHERE h.provider_fk = ");
    builder.append(EJBUtils.getThisProviderId());
    return builder.toString();
  }

  /**
   * Never throws. A failure is logged, and null is returned.
   */
  private static List<String> readReportHostList() {
    if (log.isDebugEnabled()) {
      log.debug("Reading report hosts list");
    }
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    List<String> list = new ArrayList<String>();
    try {
      conn = DBCon.getAppConnection(false);
      stmt = conn.createStatement();
      rs = stmt.executeQuery(getHostNamesRequest());
      while (rs.next()) {
        list.add(rs.getString(1));
      }
      log.info("Report hosts list: " + list);
    } catch (Exception e) {
      log.error("Cannot load report host list", e);
      return null;
    } finally {
      SqlUtil.close(rs);
      SqlUtil.close(stmt);
      SqlUtil.close(conn);
    }
    return list;
  }

  private void update() {
    final List<String> newHosts = readReportHostList();
    if (newHosts == null) {
      // A failed read keeps the previous list until the next refresh.
      nextUpdate = System.currentTimeMillis() + UPDATE_TIMEOUT;
      return;
    }
    if (newHosts.isEmpty()) {
      log.warn("No hosts with 'reporting' role found on current provider " + EJBUtils.getThisProviderId() + " - reporting will not work");
    }
    // Replaced even when the new list is empty. The refresh time is then set ten minutes ahead.
    reportHosts = newHosts;
    nextUpdate = System.currentTimeMillis() + UPDATE_TIMEOUT;
  }

  private void updateByTimeout() {
    // Strict comparison against the current time; with nextUpdate 0 any call refreshes.
    if (nextUpdate < System.currentTimeMillis()) {
      update();
    }
  }

  public static ReportHostsProvider getSingleton() {
    return instance;
  }

  /**
   * Reads the database regardless of nextUpdate, then resets the ten-minute window.
   */
  public synchronized void forceUpdate() {
    update();
  }

  public synchronized List<String> getReportHostsList() {
    updateByTimeout();
    // Copied before shuffling, so the order varies per call and the shared list keeps its own
    // order.
    List<String> cloned = new ArrayList<String>(reportHosts);
    Collections.shuffle(cloned);
    return cloned;
  }

}
