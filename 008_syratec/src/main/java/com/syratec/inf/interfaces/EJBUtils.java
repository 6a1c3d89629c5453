/*
 * Resolves this server's host, provider and data center through the entity homes, and creates
 * customer databases. Host lookups go by the configured host name, and the data center helpers
 * walk from host to provider to data center, throwing or returning false when a link is missing.
 * createCustomerDB creates the schema on a customer data source. It then has updateViews build one
 * view per static table over the main catalog, using the column map that getStaticTables fills via
 * DESC, and finally runs the upload DDL script loaded from the classpath. The static-table map and
 * the DID loopback numbers are each held in a CachedValue with a five-minute interval.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.conf.CachedValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.DataSources;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.scheduler.sum.SumImportProcessor;
import com.syratec.util.Pair;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.naming.NamingException;
import javax.transaction.Transaction;

import org.jboss.logging.Logger;

public class EJBUtils
  {
    /**
     * Shared instance built through the private constructor with the default PropUtil and
     * LocalHomes; get() returns it, and getThisHostThis is the only method that reads its fields.
     */
    private static final EJBUtils instance = new EJBUtils();

    // interval between updates of the cached static tables list
    public static final long STATIC_TABLES_CACHE_TTL_MSEC = TimeUnit.MINUTES.toMillis(5L);

    // cached lists of tables
    public static final CachedValue<Pair<String, Map<String, List<String>>>> cachedStaticTables =
      new CachedValue<>(STATIC_TABLES_CACHE_TTL_MSEC, EJBUtils::getStaticTables);

    /**
     * 300000 ms is five minutes, the same interval as STATIC_TABLES_CACHE_TTL_MSEC.
     */
    private static final long THIS_PROVIDER_DID_LOOPBACK_NUMBERS_UPDATE_INTERVAL = 300000L;

    /**
     * Holds the parsed loopback numbers from readThisProviderDidLoopbackNumbers, which throws
     * RuntimeException when the host or provider can't be read.
     */
    private static final CachedValue<String[]> THIS_PROVIDER_DID_LOOPBACK_NUMBERS =
      new CachedValue<>(
        THIS_PROVIDER_DID_LOOPBACK_NUMBERS_UPDATE_INTERVAL,
        EJBUtils::readThisProviderDidLoopbackNumbers
      );

    private final PropUtil propUtil;
    private final LocalHomes localHomes;

    private EJBUtils() {
      this(PropUtil.get(), LocalHomes.get());
    }

    /**
     * Package-private so callers can supply their own PropUtil and LocalHomes instead of the
     * defaults.
     */
    EJBUtils(PropUtil propUtil, LocalHomes localHomes) {
      this.propUtil = propUtil;
      this.localHomes = localHomes;
    }

    private static final Logger log =
      Logger.getLogger(EJBUtils.class);

    /**
     * Optional system property with a comma-separated list of extra data center ids that count as
     * local.
     */
    private static final String PROP_LOCAL_DATA_CENTER_IDS = "five9.datacenter.local.ids";

    public static EJBUtils get() {
      return instance;
    }

    /**
     * Starts with this host's data center and then adds one data center per id in the property.
     * Ids go straight to Long.valueOf, so "3,7" works but "3, 7" fails on " 7" with
     * NumberFormatException. Any bad or unknown id throws EJBException, as does failing to find
     * this host's data center.
     */
    public static Set<DataCenterLocal> getLocalDataCenters(boolean readWrite) {
      final Set<DataCenterLocal> dataCenters = new HashSet<>();
      try {
        dataCenters.add(getThisDataCenter(readWrite));
      } catch (FinderException e) {
        throw new EJBException("can't determine this host data center", e);
      }
      String s = System.getProperty(PROP_LOCAL_DATA_CENTER_IDS);
      log.trace(String.format("system property '%1$s' = '%2$s'", PROP_LOCAL_DATA_CENTER_IDS, s));
      if (s != null) {
        final DataCenterLocalHome dcHome = LocalHomes.getDataCenterHome(readWrite);
        for (String id : s.split(",")) {
          try {
            dataCenters.add(dcHome.findByPrimaryKey(Long.valueOf(id)));
          } catch (NumberFormatException e) {
            throw new EJBException("Can't convert data center id to integer value: '" + id + "'", e);
          } catch (FinderException e) {
            throw new EJBException(String.format("Unknown id of data center in system property '%1$s': %2$s",
              PROP_LOCAL_DATA_CENTER_IDS, id
            ), e);
          }
        }
      }
      log.trace("getLocalDataCentersIds(): " + dataCenters);
      return dataCenters;
    }

    /**
     * Uses read-only lookups; converting to ids means two entries with the same id end up as one
     * Long.
     */
    public static Set<Long> getLocalDataCentersIds() {
      final Set<Long> ids = new HashSet<>();
      for (DataCenterLocal dataCenter : getLocalDataCenters(false)) {
        ids.add(dataCenter.getId());
      }
      return ids;
    }

    /**
     * Same lookup as getThisHost but through the instance's injected PropUtil and LocalHomes.
     */
    public HostLocal getThisHostThis(boolean readWrite) throws NamingException, FinderException {

      String hostName = propUtil.getThisHostNameThis();
      try {
        return localHomes.getHostHomeThis(readWrite).findByName(hostName);
      } catch (ObjectNotFoundException e) {
        throw new ObjectNotFoundException("This domain host (" + hostName + ") has not been configured.");
      }
    }

    /**
     * Only ObjectNotFoundException is replaced, by one naming the host; other FinderException and
     * NamingException propagate unchanged.
     */
    public static HostLocal getThisHost(boolean readWrite) throws NamingException, FinderException {

      String hostName = PropUtil.getThisHostName();
      try {
        return LocalHomes.getHostHome(readWrite).findByName(hostName);
      } catch (ObjectNotFoundException e) {
        throw new ObjectNotFoundException("This domain host (" + hostName + ") has not been configured.");
      }
    }

    /**
     * Wraps every failure, unchecked ones included, in RuntimeInfException.
     */
    public static HostLocal getThisHostEx(boolean readWrite) throws RuntimeInfException {
      try {
        return getThisHost(readWrite);
      } catch (Exception e) {
        throw new RuntimeInfException("Can't identify current host. Check configs.", e);
      }
    }

    /**
     * Each missing link (host, provider, data center) is logged and raised as a FinderException
     * with its own message, and a NamingException from the host lookup is rethrown unchecked.
     */
    public static DataCenterLocal getThisDataCenter(boolean readWrite) throws FinderException {
      final String NO_DH = "Configuration issue: This host is not configured in the DB.";
      final String NO_PRV = "Configuration issue: This host has no provider configured.";
      final String NO_DC = "Configuration issue: This host provider has no data center configured.";
      HostLocal h;
      try {
        h = getThisHost(readWrite);
      } catch (NamingException e) {
        throw new RuntimeException(e);
      }
      if (h == null) {
        log.error(NO_DH);
        throw new FinderException(NO_DH);
      }
      ProviderLocal prv = h.getProvider();
      if (prv == null) {
        log.error(NO_PRV);
        throw new FinderException(NO_PRV);
      }
      final DataCenterLocal dc = prv.getDataCenter();
      if (dc == null) {
        log.error(NO_DC);
        throw new FinderException(NO_DC);
      }
      return dc;
    }

    /**
     * Placeholders in the script are replaced with SumImportProcessor's static replacements before
     * it is split into statements.
     */
    public static String[] loadUploadDDLStatements() throws IOException {
      return loadScriptFromResource("resources/upload_ddl_statements/upload_ddl_statements.txt", SumImportProcessor.getStaticReplacements());
    }

    /**
     * The static-table map is read first, and a null result throws CreateException before any
     * transaction is touched. The current transaction is then suspended so the DDL runs outside
     * it, and it is resumed in the outer finally even when creation fails.
     */
    public static void createCustomerDB(String ds_name, String db_name, String dbCharset, String dbCollation) throws Exception {
      if (ds_name == null || db_name == null) {
        throw new IllegalArgumentException("ds_name and db_name must be not null");
      }

      Connection db;

// In case static tables will change runtime, maybe later we will need to refactor this operation
      Pair<String, Map<String, List<String>>> pair = cachedStaticTables.get();
      if (pair == null) {
        throw new CreateException("There issue when getting static tables!");
      }
      String mainDB = pair.first;
      Map<String, List<String>> tables = pair.second;

      Transaction suspendedTx = TransactionUtils.suspend();

      // With charset utf8mb4 and collation utf8mb4_bin the clause becomes "DEFAULT CHARACTER SET
      // utf8mb4 DEFAULT COLLATE utf8mb4_bin"; with both null it stays empty.
      String localizationClause = "";
      if (dbCharset != null)
        localizationClause = "DEFAULT CHARACTER SET " + dbCharset;

      if (dbCollation != null)
        localizationClause = localizationClause + " DEFAULT COLLATE " + dbCollation;

      try {
        db = DBCon.getCustomerDS(ds_name).getConnection();
        try {

          Statement stmt = db.createStatement();

          try {

            stmt.executeUpdate("CREATE DATABASE IF NOT EXISTS `" + db_name + "` " + localizationClause);
            // Switching the catalog makes the unqualified view names and the upload DDL land in
            // the new database.
            db.setCatalog(db_name);
            DBCon.setAllowedDbVersion(db);

            updateViews(mainDB, db, tables);

            log.info("Trying to execute upload DDL statements...");
            String[] commands = loadUploadDDLStatements();
            updateDDLStatements(db, commands);
            log.info("Upload DDL statements have been executed successfully ("+commands.length+")");

          }
          finally {
            if (stmt != null) {
              stmt.close();
            }
          }
        }
        finally {
          if (db != null) {
            db.close();
          }
        }
      }
      finally {
        TransactionUtils.resume(suspendedTx);
      }
    }

    /**
     * A missing provider and any lookup failure both come out as RuntimeException.
     */
    public static Long getThisProviderId() {
      try {
        HostLocal h = getThisHost(false);
        if (null == h.getProvider()) {
          throw new RuntimeException("Provider is not defined for this host.");
        }
        return h.getProvider().getId();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    public static String[] getThisProviderDidLoopbackNumbers() {
      return THIS_PROVIDER_DID_LOOPBACK_NUMBERS.get();
    }

    /**
     * Splits the provider's list on single spaces and keeps tokens that are an optional leading
     * '+' followed by at least one digit and nothing else. For "+15551234 abc 42 +" the result is
     * "+15551234" and "42". When nothing valid remains, the default prefixes from PhoneUtils are
     * returned instead.
     */
    private static String[] readThisProviderDidLoopbackNumbers() {
      try {
        HostLocal h = getThisHost(false);
        if (null == h.getProvider()) {
          throw new RuntimeException("Provider is not defined for this host.");
        }
        ArrayList<String> res = new ArrayList<>();
        String numbers = h.getProvider().getDidLoopbackNumbers();
        if (numbers != null) {
          for (String item : numbers.split(" ")) {
            final String s = item.trim();
            // Empty tokens come from consecutive spaces; after trim the token is never null.
            if (s == null || s.length() <= 0)
              continue;
            int pos = 0;
            if (s.startsWith("+"))
              pos++;
            // A token that is only "+" starts as invalid, because no digits follow the sign.
            boolean valid = pos < s.length();
            for (; pos < s.length(); pos++) {
              if (s.charAt(pos) < '0' || s.charAt(pos) > '9') {
                valid = false;
                break;
              }
            }
            if (valid) {
              res.add(s);
            }
          }
        }
        if (res.size() == 0) {
          for (String s : PhoneUtils.NumberFormat.DEFAULT_DID_LOOPBACK_PREFIXES) {
            res.add(s);
          }
        }
        return res.toArray(new String[res.size()]);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }

    /**
     * True only when the domain's backup domain host sits in a data center that isIdentical to
     * this host's. A null domain, a missing link or any exception during the walk yields false.
     */
    public static boolean isCurrentDCBackupForDomain(DomainLocal domain) {
      if (domain == null) {
        return false;
      }
      try {
        DomainHostLocal dhl = domain.getBackupDCDomainHost();
        if (null == dhl)
          return false;
        DataCenterLocal domainBackupDC = dhl.getHost().getProvider().getDataCenter();
        if (null == domainBackupDC)
          return false;
        return getThisHostEx(false).getProvider().getDataCenter().isIdentical(domainBackupDC);
      } catch (Exception e) {
        return false;
      }
    }

    /**
     * A null id or a failed domain lookup returns false, and the lookup failure is logged as a
     * warning.
     */
    public static boolean isCurrentDCBackupForDomain(Long domainId) {
      DomainLocal dl = null;
      if (domainId == null) {
        return false;
      }
      try {
        dl = LocalHomes.getDomainHome(false).findById(domainId);
      } catch (Exception e) {
        log.warn("can't find domain by id=" + domainId, e);
        return false;
      }
      return isCurrentDCBackupForDomain(dl);
    }

    /**
     * Unchecked exceptions pass through as they are, and checked ones are wrapped with a message.
     */
    public static Long getCurrentDataCenterId() {
      try {
        return getThisHostEx(false).getProvider().getDataCenter().getId();
      } catch (Exception e) {
        if (e instanceof RuntimeException) {
          throw (RuntimeException) e;
        }
        throw new RuntimeException("Can't find current data center id.", e);
      }
    }

    /**
     * Looks up by host name in the domain-host home, and rewrites only the not-found case to
     * include the host name.
     */
    public static DomainHostLocal getThisDomainHost(boolean readWrite) throws NamingException, FinderException {

      String hostName = PropUtil.getThisHostName();
      try {
        return LocalHomes.getDomainHostHome(readWrite).findByHostName(hostName);
      } catch (ObjectNotFoundException e) {
        throw new ObjectNotFoundException("This domain host has not been configured : " + hostName);
      }
    }

    /**
     * Builds one view per table in the map that has columns. For table tenant with columns id and
     * name and mainDB app, the statement is CREATE OR REPLACE ALGORITHM=MERGE VIEW `tenant`
     * (`id`,`name`) AS SELECT t.`id`,t.`name` FROM app.`tenant` AS t. The view is created in
     * conn's current catalog.
     */
    public static void updateViews(String mainDB, Connection conn, Map<String, List<String>> tables) throws SQLException {

      // When CUSTOMER_DB_USER is empty, the views get a fixed DEFINER and SQL SECURITY DEFINER, so
      // queries through them run with that account's rights.
      final boolean useMainDbReader = DataSources.CUSTOMER_DB_USER.isEmpty();

      Statement stmt = null;
      try {
        stmt = conn.createStatement();

        for (Map.Entry<String, List<String>> entry : tables.entrySet()) {

          StringBuilder list = null;
          StringBuilder tlist = null;

          for (String c : entry.getValue()) {
            if (list == null) {
              list = new StringBuilder(128);
              tlist = new StringBuilder(128);
            }
            else {
              list.append(',');
              tlist.append(',');
            }

            list.append('`');
            list.append(c);
            list.append('`');

            tlist.append("t.`");
            tlist.append(c);
            tlist.append('`');
          }

          // list stays null for a table with no columns, so no view is created for it.
          if (list != null) {
            StringBuilder sql = new StringBuilder(256);
            sql.append("CREATE OR REPLACE ALGORITHM=MERGE ");

            if (useMainDbReader){
              sql.append(" DEFINER=main_db_reader@localhost SQL SECURITY DEFINER ");
            }

            sql.append(" VIEW `");
            sql.append(entry.getKey());
            sql.append("` (");
            sql.append(list);
            sql.append(") AS SELECT ");
            sql.append(tlist);
            sql.append(" FROM ");
            sql.append(mainDB);
            sql.append(".`");
            sql.append(entry.getKey());
            sql.append("` AS t");

            stmt.executeUpdate(sql.toString());
          }
        }
      }
      finally {
        SqlUtil.close(stmt);
      }
    }

    /**
     * Fixed list of table names that getStaticTables describes, and the names of the views
     * updateViews creates; it can't be modified.
     */
    public static final List<String> STATIC_TABLES = Collections.unmodifiableList(Arrays.asList(
      "partition",
      "tenant",
      "partition_domains",
      "domain",
      "account",
      "extents",
      "provider",
      "provider_sysusers",
      "area_code",
      "country_code",
      "call_type",
      "carrier",
      "carrier_groups",
      "cdr_call_type",
      "cdr_event_type",
      "event_type",
      "intl_bill_rate",
      "ivr_error_codes",
      "ivr_module_types",
      "participant_type",
      "phone_area_code",
      "shared_db_params",
      "time_intervals_day",
      "time_intervals_half_hour",
      "time_intervals_hour",
      "time_intervals_quarter_hour",
      "user_main",
      "user_roles",
      "bill_rate_type",
      "phone_area_code_ext",
      "dnis",
      "olson_tz_def",
      "tz_search_metadata",
      "phone_npanxx_nanp_tz",
      "phone_npanxx_e164_tz",
      "phone_int_nanp_tz",
      "phone_int_e164_tz",
      "postcode_tz",
      "region_tz",
      "postcode_region",
      "region_search_metadata",
      "phone_npanxx_nanp_region",
      "phone_npanxx_e164_region",
      "geo_dataset",
      "geo_dataset_default",
      "phone_npanxx_nanp_tz_latin1",
      "phone_npanxx_e164_tz_latin1",
      "phone_int_nanp_tz_latin1",
      "phone_int_e164_tz_latin1",
      "postcode_tz_latin1",
      "region_tz_latin1",
      "postcode_region_latin1",
      "phone_npanxx_nanp_region_latin1",
      "phone_npanxx_e164_region_latin1",
      "phone_npanxx_region_corr",
      "phone_npanxx_tz_corr",
      "postcode_region_corr",
      "postcode_tz_corr",
      "region_tz_corr",
      "prvsn_items",
      "prvsn_ivr_script",
      "prvsn_object_ownership",
      "prvsn_ivr_script_ownership",
      "prvsn_ivr_script_icon"
    ));

    /**
     * Reads the column names of the static tables and returns a mapping from table name
     * to the list of its column names.
     */
    public static Map<String, List<String>> getStaticTables(Connection conn) throws SQLException {
      // A table whose DESC fails is left out of the map rather than failing the call.
      Map<String, List<String>> tables = new HashMap<>();

      Statement stmt = conn.createStatement();
      try {
        for (String t : STATIC_TABLES) {
          fillStaticTable(tables, t, stmt);
        }
      }
      finally {
        if (stmt != null) {
          stmt.close();
        }
      }

      return tables;
    }

    /**
     * Takes the main database name from the app connection's catalog. It returns null on
     * SQLException or NamingException, which createCustomerDB treats as a failure.
     */
    public static Pair<String, Map<String, List<String>>> getStaticTables() {
      String mainDB = null;
      Map<String, List<String>> tables = new HashMap<>();

      try {
        Connection con = DBCon.getAppConnection(true);
        try {
          Statement stmt = con.createStatement();
          try {

            mainDB = con.getCatalog();
            for (String t : STATIC_TABLES) {

              fillStaticTable(tables, t, stmt);
            }

          } finally {
            if (stmt != null) {
              stmt.close();
            }
          }
        } finally {
          if (con != null) {
            con.close();
          }
        }
      } catch (SQLException | NamingException e) {
        log.warn("EJBUtils.getStaticTables() Exception: cannot get table data", e);
        return null;
      }

      return new Pair<>(mainDB, tables);
    }

    /**
     * Uses the first column of each DESC row, the column name, in the order the server returns
     * them. On SQLException it only logs and leaves the table out of the map.
     */
    private static void fillStaticTable(Map<String, List<String>> tables, String currentTable, Statement stmt) {
      try {
        ResultSet rs = stmt.executeQuery("DESC `" + currentTable + '`');
        try {
          List<String> columns = new LinkedList<>();
          while (rs.next()) {
            columns.add(rs.getString(1));
          }
          tables.put(currentTable, columns);
        } finally {
          if (rs != null) {
            rs.close();
          }
        }
      } catch (SQLException e) {
        log.warn("EJBUtils.getStaticTables() Exception: Cannot read columns from table " + currentTable + " : " + e.getMessage());
      }
    }

    /**
     * Runs the commands in array order, trimmed, and skips blank ones such as the empty pieces a
     * split can produce. Any error other than 1304 stops the loop, so the later commands are not
     * run.
     */
    public static void updateDDLStatements(Connection conn, String[] commands) throws SQLException {

      Statement stmt = null;
      try {
        stmt = conn.createStatement();
        for (String cmd : commands) {
          cmd = cmd.trim();
          if (cmd.length() > 0) {
            try {
              stmt.executeUpdate(cmd);
            } catch (SQLException e) {
              if (e.getErrorCode() == 1304) {
                // do nothing - procedure already exists
              } else {
                throw e;
              }
            }
          }
        }
      } finally {
        SqlUtil.close(stmt);
      }
    }

    /**
     * Reads the whole resource into memory, then applies each replacement key in turn. Every
     * occurrence is replaced, and the search restarts from the start each time, so text inserted
     * by one key can still be matched by a later key.
     */
    static String[] loadScriptFromResource(String resourceName, HashMap<String, String> replacements) throws IOException {
      final String s;
      InputStream strm = new EJBUtils().getClass().getClassLoader().getResourceAsStream(resourceName);

      StringBuilder sb = new StringBuilder(256 * 1024);
      byte[] buf = new byte[4096];
      int n;

      try {
        while ((n = strm.read(buf)) != -1)
          sb.append(new String(buf, 0, n));
      } finally {
        if (strm != null) {
          strm.close();
        }
      }

      if (replacements != null) {
        for (String sKey : replacements.keySet()) {
          int keyIndex;
          while ((keyIndex = sb.indexOf(sKey)) != -1) {
            sb.replace(keyIndex, keyIndex + sKey.length(), replacements.get(sKey));
          }
        }
      }

      s = sb.toString();

      // Thirteen slashes mark the boundary between statements in the script.
      return s.split("/////////////");
    }
  }
