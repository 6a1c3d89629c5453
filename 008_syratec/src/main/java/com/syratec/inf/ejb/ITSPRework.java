/*
 * Migrates existing rows through JDBC on one Statement, with ids drawn from the caller's
 * IdProvider. migrateProvidersGroupsAndHosts loads all providers, then for each one without a
 * group derives groups, channel total and the can-analyze flag from its channel rows, inserts the
 * groups, adds a host from the proxy if none exists and updates the provider. migrateProxies
 * creates proxy and rank rows for one provider's primary and backup proxy names not yet present.
 */
package com.syratec.inf.ejb;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Database migration of ITSP providers, their groups and hosts, and of SIP proxies.
 */
public class ITSPRework {
  
  /**
   * Working copy of one provider; groups is a LinkedHashSet, so names keep their insertion order
   * and duplicates are dropped.
   */
  private static class ProvInfo {
    public long id;
    public String proxy;
    public int channels;
    public boolean canAnalyze;
    public String inboundGrp;
    public Set<String> groups = new LinkedHashSet<String>(); 
  }
  
  /** Migrates ITSP providers, groups and hosts. 
   * 
   * @param defaultBillingGroupName name for default billing group (for providers with no groups)
   * @param canAnalyzeFlag bit index of can-analyze flag
   */
  public static void migrateProvidersGroupsAndHosts(Statement mainStmt, IdProvider idFactory, String defaultBillingGroupName, int canAnalyzeFlag) throws Exception {
    ResultSet rs;
    
    // list providers
    Collection<ProvInfo> providers = new ArrayList<>();
    // All rows are read and the ResultSet closed before the loop because later queries run on the
    // same Statement, and a new executeQuery closes a Statement's open ResultSet.
    rs = mainStmt.executeQuery("SELECT id,proxy,grp FROM sip_providers");
    try {
      while (rs.next()) {
        ProvInfo info = new ProvInfo();
        info.id = rs.getLong(1);
        info.proxy = rs.getString(2);
        info.inboundGrp = rs.getString(3);
        info.channels = 0;
        info.canAnalyze = false;
        providers.add(info);
      }
    } finally {
      rs.close();
    }

    // go over providers
    Set<String> outboundGroups = new HashSet<>();
    for (ProvInfo info : providers) {
      // A non-null grp marks a provider as already migrated, so a rerun skips group collection and
      // the provider update for it.
      boolean migrated = info.inboundGrp != null;
      
      // collect groups and capacity
      if (!migrated) {
        rs = mainStmt.executeQuery("SELECT grp,channels,can_analyze FROM sip_providers_channels WHERE sip_provider_fk="+info.id);
        try {
          while (rs.next()) {
            // group and billing grp
            String grp = rs.getString(1);
            if (grp == null) {
              grp = defaultBillingGroupName;
            }
            // use the first group as inbound group
            if (info.inboundGrp == null) {
              info.inboundGrp = grp; 
            }
            if (!outboundGroups.contains(grp)) {
              info.groups.add(grp);
              outboundGroups.add(grp);
            }
            // cap
            info.channels += rs.getInt(2);
            // Sticky OR: once any row has a nonzero can_analyze it stays true; rows 0,1,0 give
            // true.
            info.canAnalyze = info.canAnalyze ? true : (rs.getInt(3)!=0);
          }
        } finally {
          rs.close();
        }
        // One multi-row INSERT is built with ids and provider id written inline and group names
        // bound: two groups for provider 5 give VALUES (i1,?,5),(i2,?,5) with parameters g1,g2.
        if (!info.groups.isEmpty()) {
          StringBuilder q = null;
          List<String> params = new ArrayList<>();
          for (String grp : info.groups) {
            if (q == null) {
              q = new StringBuilder(256);
              q.append("INSERT INTO sip_providers_groups (id,grp,sip_provider_fk) VALUES ");
            } else {
              q.append(',');
            }
            q.append('(').append(idFactory.getIdFor("SipProviderGroups"));
            q.append(",?,").append(info.id).append(')');
            params.add(String.valueOf(grp));
          }
          executeUpdate(mainStmt, q.toString(), params.toArray(new String[0]));
        }
      }

      // host from the proxy
      if (info.proxy != null && info.proxy.trim().length() > 0) {
        // COUNT(*) always yields one row, so one next() call is enough; the host is added only
        // when the provider has none, which keeps reruns from duplicating it.
        rs = mainStmt.executeQuery("SELECT COUNT(*) FROM sip_providers_hosts WHERE sip_provider_fk="+info.id);
        long count;
        try {
          rs.next();
          count = rs.getLong(1);
        } finally {
          rs.close();
        }
        if (count == 0) {
          // The stored uri is the proxy prefixed with sip:, so px becomes sip:px, with rank 1 and
          // flags and cps 0.
          executeUpdate(mainStmt, "INSERT INTO sip_providers_hosts (id,flags,uri,`rank`,cps,sip_provider_fk) VALUES ("
              + idFactory.getIdFor("SipProviderHosts") + ",0,?,1,0," + info.id + ")", "sip:" + info.proxy);
        }
      }
         
      // update provider
      if (!migrated) {
        // The flag bit is set with | or cleared with &~: canAnalyzeFlag 3 gives
        // flags=(flags|(1<<3)) or flags=(flags&~(1<<3)); with no channel rows inboundGrp is still
        // null and String.valueOf binds the text null.
        executeUpdate(mainStmt, "UPDATE sip_providers SET grp=?,channels="+info.channels+",flags=(flags" + (info.canAnalyze ? "|(1<<" : "&~(1<<") + canAnalyzeFlag + ")),ping_interval=20 WHERE id=" + info.id, String.valueOf(info.inboundGrp));
      }
    }
  }

  /** Migrates SIP proxyes. 
   * 
   * @param providerId provider identifier whose proxies should be migrated
   */
  public static void migrateProxies(Statement mainStmt, IdProvider idFactory, Long providerId) throws Exception {
    ResultSet rs;

    // get provider
    if (providerId == null) {
      throw new Exception("Provider id must be known to run this update!");
    }
    long provId = providerId; 
    
    String proxy1, proxy2;
    rs = mainStmt.executeQuery("SELECT p.sip_proxy, p.backup_sip_proxy FROM provider p WHERE p.id = " + provId);
    try {
      if (rs.next()) {
        proxy1 = rs.getString(1);
        proxy2 = rs.getString(2);
      } else {
        throw new Exception("Unknown provider: " + provId);
      }
    } finally {
      rs.close();
    }
    
    // primary proxy.
    if (proxy1 != null && proxy1.length() != 0) {
      // A proxy whose name already exists is skipped entirely, rank rows included; since the
      // primary goes first, a backup with the same name finds that row and is skipped.
      boolean need = exists(mainStmt, "SELECT id FROM sip_proxy WHERE name=? LIMIT 1", proxy1);
      if (!need) {
        long id = idFactory.getIdFor("SipProxy");
        executeUpdate(mainStmt, "INSERT INTO sip_proxy (id,name,flags) VALUES (" + id + ",?,0)", proxy1);
        String prefix = "INSERT INTO sip_proxy_ranks (id,provider_fk,type,sip_proxy_fk,`rank`) VALUES (";
        // Three rank rows for types 1, 2 and 3, each with its own id and rank 1; the backup below
        // gets rank 2 for type 2.
        mainStmt.executeUpdate(prefix + idFactory.getIdFor("SipProxyRank") + ","+provId+",1," + id + ",1)");
        mainStmt.executeUpdate(prefix + idFactory.getIdFor("SipProxyRank") + ","+provId+",2," + id + ",1)");
        mainStmt.executeUpdate(prefix + idFactory.getIdFor("SipProxyRank") + ","+provId+",3," + id + ",1)");
      }
    }
    
    // backup proxy
    if (proxy2 != null && proxy2.length() != 0) {
      boolean need = exists(mainStmt, "SELECT id FROM sip_proxy WHERE name=? LIMIT 1", proxy2);
      if (!need) {
        long id = idFactory.getIdFor("SipProxy");
        executeUpdate(mainStmt, "INSERT INTO sip_proxy (id,name,flags) VALUES (" + id + ",?,0)", proxy2);
        String prefix = "INSERT INTO sip_proxy_ranks (id,provider_fk,type,sip_proxy_fk,`rank`) VALUES (";
        mainStmt.executeUpdate(prefix + idFactory.getIdFor("SipProxyRank") + ","+provId+",1," + id + ",1)");
        mainStmt.executeUpdate(prefix + idFactory.getIdFor("SipProxyRank") + ","+provId+",2," + id + ",2)");
        mainStmt.executeUpdate(prefix + idFactory.getIdFor("SipProxyRank") + ","+provId+",3," + id + ",1)");
      }
    }

  }

  /** Runs an update with the given string parameters bound in order. */
  private static void executeUpdate(Statement stmt, String sql, String... params) throws Exception {
    // Parameters are bound in order from index 1, and the PreparedStatement is closed even when
    // the update fails.
    PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
    try {
      for (int i = 0; i < params.length; i++) {
        ps.setString(i + 1, params[i]);
      }
      ps.executeUpdate();
    } finally {
      ps.close();
    }
  }

  /** Returns whether the query with the given single string parameter yields any row. */
  private static boolean exists(Statement stmt, String sql, String param) throws Exception {
    PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
    try {
      ps.setString(1, param);
      ResultSet rs = ps.executeQuery();
      try {
        return rs.next();
      } finally {
        rs.close();
      }
    } finally {
      ps.close();
    }
  }

  /**
   * Source of new ids keyed by generator name; any exception it throws propagates out of the
   * migration methods.
   */
  public static interface IdProvider {
    public Long getIdFor(String schemaName) throws Exception;
  }
}
