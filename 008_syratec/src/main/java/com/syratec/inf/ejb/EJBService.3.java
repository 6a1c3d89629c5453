package com.syratec.inf.ejb;
import com.syratec.cc.crm.SetContactFieldMigrator;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.db.replication.ReplicationTimeoutException;
import com.syratec.db.replication.ReplicationUtils;
import com.syratec.db.replication.ReplicationWaitress;
import com.syratec.inf.DBInfo;
import com.syratec.inf.ReplicationPos;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.updates.CustomerDBUpdater;
import com.syratec.inf.ejb.updates.LocalDomainUpdater;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.ejb.updates.Updater;
import com.syratec.inf.interfaces.CompanyConstants;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.ReasonCodes;
import com.syratec.inf.utils.DBPropertyUtils;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;

import java.io.ByteArrayInputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.PreDestroy;
import javax.ejb.CreateException;
import javax.sql.DataSource;
import javax.xml.bind.JAXBException;
import org.jboss.invocation.MarshalledValue;
import org.jboss.invocation.MarshalledValueInputStream;
import org.jboss.logging.Logger;

/**
 * EJB service
 */

@VccService( name = "EJB", dependsOn = "Configuration" )
@MBean(objectName = "five9.inf:service=EJB", description = "EJB Service.")
public class EJBService {
	public static final Logger log = Logger.getLogger(EJBService.class);

	/**
	 * Brings a customer database's views in line with the main database's table layout. It returns
	 * without work when the stored "views_version" check passes. Otherwise it rebuilds only the
	 * views whose column list differs or is missing. Any failure is logged and rethrown as
	 * CreateException carrying only the message.
	 */
	private static void updateViews(DBInfo dbInfo, long maxMainUpdateVersion, final Map<String, List<String>> tables,
			final ReplicationPos repPos, final DataSource mainDS, final String mainDB) throws CreateException {
		try {
			try (Connection conn = DBCon.getCustomerConnection(dbInfo) ) {
				if (DBPropertyUtils.checkViewsVersion(conn, "views_version", maxMainUpdateVersion, log)) {
					if (log.isDebugEnabled()) {
						log.debug("Maximum update versions equal to " + maxMainUpdateVersion + " for " + dbInfo);
					}
					return;
				} else {
					Map<String, List<String>> thisDbTables = EJBUtils.getStaticTables(conn);
					Map<String, List<String>> changedDbTables = new HashMap<>();
					// A table counts as changed when it is absent in this database or its column
					// list differs. List equality is order-sensitive, so the same columns in a
					// different order still force a rebuild.
					for (Map.Entry<String, List<String>> mainEntry: tables.entrySet()) {
						if (thisDbTables.containsKey(mainEntry.getKey())) {
							if (!thisDbTables.get(mainEntry.getKey()).equals(mainEntry.getValue())) {
								changedDbTables.put(mainEntry.getKey(), mainEntry.getValue());
							}
						} else {
							changedDbTables.put(mainEntry.getKey(), mainEntry.getValue());
						}
					}

					// No view differs, so only the version is stored. This lets the next run stop
					// at the version check instead of comparing tables again.
					if (changedDbTables.isEmpty()) {
						if (log.isDebugEnabled()) {
							log.debug("Views are already up to date for " + dbInfo);
						}
						DBPropertyUtils.setViewsVersion(conn, "views_version", maxMainUpdateVersion, log);
						return;
					}

					if (log.isDebugEnabled()) {
						log.debug("Going to recreate the following views: " + changedDbTables.keySet().toString());
					}

					boolean viewsCreated = false;
					// The first attempt does not wait for replication. If it fails, the version is
					// not stored and viewsCreated stays false, so the replication-wait path below
					// gets a chance.
					try {
						EJBUtils.updateViews(mainDB, conn, changedDbTables);
						DBPropertyUtils.setViewsVersion(conn, "views_version", maxMainUpdateVersion, log);
						viewsCreated = true;
					} catch (Exception e) {
						log.warn("Updating of viewes w/o waiting of replication position is failed. Will try to wait for replication.", e);
					}

					// Waiting only makes sense when a replication position is known and the
					// customer data source differs from the main one. If any condition is false
					// after a failed first attempt, the method returns without storing the
					// version.
					if (!viewsCreated && repPos != null && dbInfo.dsName != null && mainDS != DBCon.getCustomerDS(dbInfo.dsName)) {
						if (log.isDebugEnabled())log.debug(dbInfo.toString()+" - trying to wait replication position " + repPos + "...");
						ReplicationWaitress rsl = ReplicationUtils.getMainToCustRepWaitress(dbInfo.dsName);
						int i = 0;
						// 120 waits of 30 each make the 60 minute limit in the log text. This
						// holds only if waitForReplication counts its timeout in seconds.
						while (i < 120) {  // wait for max. 60 min
							try {
								rsl.waitForReplication(repPos, 30L);
								break;
							} catch (ReplicationTimeoutException e) {
								log.warn(dbInfo+" - timeout when waiting replication position "+repPos);
								++i;
							}
						}
						// i reaches 120 only when every wait timed out. A successful wait breaks
						// out with i below 120.
						if (i >= 120) {
							throw new Exception(dbInfo + " - replication position " + repPos + " was not reached during last 60 min");
						}
						if (log.isDebugEnabled())log.debug(dbInfo.toString()+" - replication position "+repPos+" has been successfully reached");
						EJBUtils.updateViews(mainDB, conn, changedDbTables);
						DBPropertyUtils.setViewsVersion(conn, "views_version", maxMainUpdateVersion, log);
					}
				}
			}
		} catch (Exception e) {
			log.error("Exception while creating VIEWs in " + dbInfo.dsName + '.' + dbInfo.dbName, e);
			throw new CreateException(e.getMessage());
		}
	}

	/**
	 * A no-op Updater, reachable through its static create() factory.
	 */
	@SuppressWarnings({"UnusedDeclaration"})
    static final class DummyUpdater extends Updater {
		@Override
		public void run() throws Throwable {
			// Do nothing
		}

		public static DummyUpdater create() {
			return new DummyUpdater();
		}
	}

	public static void closeResultSet(ResultSet rs) throws SQLException {
		if (rs != null) {
			rs.close();
		}
	}

	public static void closeStatement(Statement stmt) throws SQLException {
		if (stmt != null) {
			stmt.close();
		}
	}

	static void closeConnection(Connection conn) throws SQLException {
		if (conn != null) {
			conn.close();
		}
	}

	/**
	 * Gives every row after the first in each (name, domain_fk) duplicate group a suffix: "_1",
	 * "_2" and so on. For example, three rows named "A" in domain 5 stay "A", become "A_1" and
	 * become "A_2". Which row keeps the plain name depends on the order rows come back, because
	 * the query has no ORDER BY.
	 */
	static void renameDuplicatedListNames(Statement stmt) throws SQLException {
		if (log.isTraceEnabled()) log.trace("Attempting to rename duplicated list's names on pd_list table");
		ResultSet rs = null;
		Map<String, Integer> names = new HashMap<String, Integer>(); //name + domain_fk to min integer appendix
		ArrayList<String> sqlQueries = new ArrayList<String>(); // list of sql queries for update to run
		try {
			// The grouping key joins name and domain_fk with "_". So name "a_1" in domain 2 and
			// name "a" in domain 12 both give "a_1_2" and land in one counter.
			String sql = "SELECT pl.id as id, pl.name as name, CONCAT(pl.name, '_', pl.domain_fk) as name_domain_fk FROM " +
			"(SELECT name, domain_fk, count(id)" +
			" FROM pd_list group by name, domain_fk having count(id)>1) as nu, pd_list as pl WHERE" +
			" nu.name=pl.name and nu.domain_fk=pl.domain_fk";
			if (log.isDebugEnabled()) log.debug("going to execute " + sql);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String name_domain_fk = rs.getString("name_domain_fk");
				if (names.containsKey(name_domain_fk)) { // already have read row with this name and domain_fk
					long id = rs.getLong("id");
					String name = rs.getString("name");
					// escape the name before it goes into the SQL literal
					String escapedName = name.replace("\\", "\\\\").replace("'", "''");
					Integer value = names.get(name_domain_fk);
					sqlQueries.add("UPDATE pd_list SET name='" + escapedName + "_" + value + "' WHERE id=" + id);
					names.put(name_domain_fk, value + 1);
				} else { // this is first row with this name and domain_fk
					names.put(name_domain_fk, 1);
				}
			}
			rs.close();
		} finally {
			SqlUtil.close(rs);
		}
		// The updates run only after the result set is closed, because the same Statement runs
		// them. The first failure is logged and stops the remaining renames without throwing.
		if (sqlQueries.size() > 0) {
			try {
				for (String query : sqlQueries) { // rename duplicated names
					if (log.isDebugEnabled()) log.debug("going to execute " + query);
					stmt.executeUpdate(query);
				}
			} catch (Exception e) {
				log.error("Exception while renaming list", e);
			}
		}
	}

	@PreDestroy
	private void stopService() {
	}

    /**
     * Throws when no role has this name. If several roles share the name, the first row returned
     * wins.
     */
    public static long getRoleIdByName(String roleName, Connection conn) throws Exception {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT id FROM role WHERE name = ?");
            stmt.setString(1, roleName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getLong(1);
            } else {
                throw new Exception(String.format("There is no '%1$s' role in 'role' table!", roleName));
            }
        } finally {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
        }
    }

	/**
	 * Seeds the default company properties with ids 1, 2, 3 and so on, and company_fk 0. INSERT
	 * IGNORE keeps rows that already exist, so running it again adds only what is missing.
	 */
	public static class InitDefaultCompanyPropertiesUpdater extends MainDBUpdater {

		@Override
        public void run() throws SQLException {
			try {
				// get id for CompanyProperty table
				for (int i = 0; i < 10000L; i++) {
					idFactory.getIdFor("CompanyProperty");
				}
				try (PreparedStatement stmt = mainConn.prepareStatement(
						"INSERT IGNORE INTO company_property (id, name, value, company_fk) VALUES (?, ?, ?, ?)"))
	            {
	                long companyPropertyId = 0;
					for (Map.Entry<String, String> property: CompanyConstants.DEFAULT_COMPANY_PROPERTIES.entrySet()) {
	                    companyPropertyId++;
	                    if (companyPropertyId >= 10000L) {
	                        throw new SQLException("too many properties for default company: " + companyPropertyId);
	                    }
	                    stmt.setLong(1, companyPropertyId);
	                    stmt.setString(2, property.getKey());
						stmt.setString(3, property.getValue());
						stmt.setLong(4, 0);
						stmt.execute();
					}
	            }
            } catch (SQLException e) {
				log.error("Error while modifying company_property table:", e);
				throw e;
			}
		}
	}

    /**
     * Fills tableName with multiples of interval from 0 through maxInterval, for example interval
     * 900 and maxInterval 3600 give 0, 900, 1800, 2700 and 3600. The multi-row REPLACE makes
     * reruns idempotent. interval must be positive or the loop never ends.
     */
    public static class TimeIntervalTableUpdater extends MainDBUpdater {

        String tableName;
        long interval;
        long maxInterval;

        public TimeIntervalTableUpdater(String tableName, long interval, long maxInterval) {
            this.tableName = tableName;
            this.interval = interval;
            this.maxInterval = maxInterval;
        }

        @Override
        public void run() throws SQLException {
            try{
                log.info("Going to add " + tableName + " table");
                mainStmt.executeUpdate("CREATE TABLE IF NOT EXISTS " + tableName + " (n bigint not null primary key)");
                StringBuilder sql1 = new StringBuilder("REPLACE INTO " + tableName + " (n) VALUES ");
                for (long n = 0; n <= maxInterval; n += interval) {
                    // Only n == 0 skips the comma, and it is always the first value.
                    if (n != 0) {
                        sql1.append(",");
                    }
                    sql1.append("( ");
                    sql1.append(n);
                    sql1.append(" )");
                }
                mainStmt.executeUpdate(sql1.toString());
            } catch (SQLException e) {
                log.error("Error while creating time interval table " + tableName, e);
                throw e;
            }
        }
    }
    
  /**
   * Makes sure every read-only system reason code plus id 0 ("No Reason") exists with domain_fk
   * NULL. Everything missing goes into one multi-row insert. The ON DUPLICATE clause resets name,
   * type and domain to the system values if an id clash occurs.
   */
  public static class DefaultSystemReasonCodesUpdater extends CustomerDBUpdater {
	  
    public void run() throws Exception {
      ResultSet rs = null;
	    if (log.isDebugEnabled())log.debug("Attempting createDefaultSystemReasonCodes");
      try{
          HashMap<Long, Boolean> reasonMap = new HashMap<Long, Boolean>();
          rs = mainStmt.executeQuery("SELECT id FROM reason_code WHERE domain_fk is null");
		  while(rs.next()) {
	        long id = rs.getLong(1);
	        // Id 0 is left out of the map here, so the "No Reason" row is always written. Since
	        // reason_code has domain_fk NULL, the upsert then restores its values.
	        if (id != 0L) {
	        	reasonMap.put(id, true);
	        }
		  }
		  SqlUtil.close(rs);
		  rs = null;

          StringBuilder sql = new StringBuilder();
          for (ReasonCodeLightValue item : ReasonCodes.READONLY_VALUES) {
              // Only ids missing from the null-domain rows are written. Existing system codes keep
              // any edited name or type unless the upsert runs for another reason.
              if (reasonMap.get(item.getId())==null) {
                  if (sql.length()==0) {
                      sql.append("insert into reason_code ( `id`, `name`, `type`, `enabled`, `domain_fk` ) values ");
                  } else {
                      sql.append(", ");
                  }
                  sql.append("("+item.getId()+", '"+item.getName()+"', "+item.getType().getDbValue()+", 1, NULL) ");
              }
          }
          if (reasonMap.get(new Long(0))==null) {
              if (sql.length()==0) {
                  sql.append("insert into reason_code ( `id`, `name`, `type`, `enabled`, `domain_fk` ) values ");
              } else {
                  sql.append(", ");
              }
              sql.append("(0, 'No Reason', 0, 1, NULL) ");
          }
          if (sql.length()!=0) {
              sql.append(" on duplicate key update  "+
                      " `name` = values(`name`), `type` = values(`type`), `domain_fk`=NULL");

              if (log.isDebugEnabled()) {
                  log.debug("going to execute SQL statement: " + sql.toString());
              }

              mainStmt.executeUpdate(sql.toString());
          } else {
              if (log.isDebugEnabled()) log.debug("all system reason codes already exist in DB");
          }
      } catch (Exception e){
          log.error("Error while adding system reason codes:", e);
          throw e;
      } finally {
        SqlUtil.close(rs);
      }
    }
  }

    static class InsertListOfSecureCodecProfilesUpdater extends MainDBUpdater {
        public void run() throws SQLException {
            try {
                log.debug("Inserting list of secure codec profiles...");
                StringBuilder  q = new StringBuilder(1024);
                q.append("INSERT IGNORE INTO codec_profile (id,name,flags,codecs,ptime,rfc2833_ptype) VALUES ");
                q.append("(11,'Secure Default(G723,G729,G711u,G711u,ptime=20ms,ss=1)',2,'g723,g729,g711u,g711a',20,101),");
                q.append("(12,'Secure Default(G723,G729,G711u,G711u,ptime=20ms,ss=0)',3,'g723,g729,g711u,g711a',20,101),");
                q.append("(13,'Secure Low Bandwidth (G723,G729,ptime=30ms,ss=1)',2,'g723,g729',30,101),");
                q.append("(14,'Secure Low Bandwidth (G723,G729,ptime=20ms,ss=1)',2,'g723,g729',20,101),");
                q.append("(15,'Secure Low Bandwidth (G723,G729,ptime=30ms,ss=0)',3,'g723,g729',30,101),");
                q.append("(16,'Secure Low Bandwidth (G723,G729,ptime=20ms,ss=0)',3,'g723,g729',20,101),");
                q.append("(17,'Secure High Bandwidth (G711u,G711a,ptime=20ms,ss=0)',3,'g711u,g711a',20,101),");
                q.append("(18,'Secure High Bandwidth (G711u,G711a,ptime=40ms,ss=0)',3,'g711u,g711a',40,101),");
                q.append("(19,'Secure GSM Codec (GSM,ptime=40ms,ss=1)',2,'gsm',40,101),");
                q.append("(20,'Secure GSM Codec (GSM,ptime=20ms,ss=1)',2,'gsm',20,101),");
                q.append("(21,'Secure GSM Codec (GSM,ptime=40ms,ss=0)',3,'gsm',40,101),");
                q.append("(22,'Secure GSM Codec (GSM,ptime=20ms,ss=0)',3,'gsm',20,101)");
                mainStmt.executeUpdate(q.toString());
            } catch (SQLException e) {
                log.error("Exception when inserting list of secure codec profiles", e);
                throw e;
            }
        }
    }

    /**
     * For each domain, rewrites crm_criteria_xml in dial_profile and user_profile with
     * SetContactFieldMigrator. It does this only when some restriction of type 4 or 5 exists. A
     * row is updated only when the transformed text differs.
     */
    static class CrmCriteriaXMLUpdater2 extends LocalDomainUpdater {
        public CrmCriteriaXMLUpdater2() {
            super(false, true);
        }
        public void run() throws Exception {
            java.sql.ResultSet rs =
                    customerStmt.executeQuery("SELECT DISTINCT type FROM crm_restrictions WHERE crm_field_restriction_fk IN (SELECT id FROM crm_field_restriction WHERE restriction_type IN (4,5))");
            Collection<Long> setFieldIds = new ArrayList<Long>();
            try {
                while(rs.next()) {
                    setFieldIds.add(rs.getLong(1));
                }
            } finally {
                SqlUtil.close(rs);
            }
            if (setFieldIds.isEmpty()) {
                return;
            }

            SetContactFieldMigrator migrator = new SetContactFieldMigrator(setFieldIds);
            PreparedStatement stmtUpdate = null;
            String [] tables = new String[] {"dial_profile", "user_profile"};
            for (String table : tables) {
                String sql = String.format("UPDATE %s SET crm_criteria_xml=? WHERE id=? AND domain_fk=%d", table, domain.domainId);
                // A new update statement is prepared for each table and closed in that table's
                // finally block.
                stmtUpdate = customerConn.prepareStatement(sql);
                sql = String.format("SELECT id, crm_criteria_xml FROM %s WHERE crm_criteria_xml is not null AND domain_fk=%d", table, domain.domainId);

                rs = customerStmt.executeQuery(sql);
                try {
                    while (rs.next()) {
                        long id = rs.getLong(1);
                        String sourceXml = rs.getString(2);
                        stmtUpdate.setLong(2, id);

                        String transformed = null;
                        try {
                            transformed = migrator.transform(sourceXml);
                        } catch (JAXBException e) {
                            log.error("Error while unmarshall crm_criteria_xml:\n" + sourceXml, e);
                        }
                        // If transform failed, transformed is null and differs from the source, so
                        // the column is set to NULL.
                        if (!sourceXml.equals(transformed)) {
                            stmtUpdate.setString(1, transformed);
                            stmtUpdate.executeUpdate();
                        }
                    }
                } catch (SQLException e) {
                    log.error("Error while modifying table: " + table, e);
                    throw e;
                } finally {
                    SqlUtil.close(stmtUpdate);
                    SqlUtil.close(rs);
                }
            }
        }
    }

    /**
     * Adds any enum constant missing from tableName as (ordinal, name). It throws if a name is
     * stored with a different ordinal or is stored more than once. The ordinal order in the table
     * must therefore never change for existing names.
     */
    public static <T extends Enum<T>> void updateEnumMapping(Class<T> enumClass, String tableName) throws Exception {
        if (!enumClass.isEnum()) {
            log.error("Non enum class is passed to updateEnumMapping:" + enumClass.getCanonicalName());
            throw new IllegalArgumentException(enumClass.getCanonicalName() + " is not an Enum");
        }
        if (log.isDebugEnabled()) log.debug("Attempting to update " + tableName);
        Connection conn = null;
        PreparedStatement stmtUpdate = null;
        PreparedStatement stmtSelect = null;
        try {
            conn = DBCon.getAppConnection(true);
            stmtSelect = conn.prepareStatement("SELECT ordinal FROM " + tableName + " WHERE name=?");
            stmtUpdate = conn.prepareStatement("INSERT INTO " + tableName + "(ordinal, name) VALUES(?,?)");
            for (T e : enumClass.getEnumConstants()) {
                stmtSelect.setString(1, e.name());
                // Each per-constant result set is not closed here.
                ResultSet res = stmtSelect.executeQuery();
                if (!res.next()) {
                    stmtUpdate.setInt(1, e.ordinal());
                    stmtUpdate.setString(2, e.name());
                    log.info("Going to modify table " + tableName + " : " + e);
                    stmtUpdate.executeUpdate();
                } else {
                    if (res.getLong(1) != e.ordinal())
                        throw new Exception("HAOperationType DB mapping is not consistent: " + e.name() + " DB id is " + res.getLong(1)
                                            + " while ordinal is " + e.ordinal());
                    if (res.next())
                        throw new Exception("HAOperationType DB mapping is not consistent: " + e.name() + " is mapped more than once");
                }
            }
        } catch (Exception e) {
            log.error("Error while modifying table " + tableName, e);
            throw e;
        } finally {
            closeStatement(stmtSelect);
            closeStatement(stmtUpdate);
            closeConnection(conn);
        }
    }

    /**
     * Rebuilds pd_disposition_user for this domain's partition from the "imNotify" list in each
     * disposition's serialized notify_map. It first deletes the partition's existing links, so a
     * rerun does not duplicate them. The constructor skips this for new domains.
     */
    static class DispositionUserTableUpdater extends LocalDomainUpdater {

        public DispositionUserTableUpdater() {
            super(false, true);
            skipForNewDomain();
        }

        public void run() throws SQLException {
            customerStmt.execute("delete from cd using pd_disposition_user as cd inner join pd_disposition as c on cd.disposition_fk=c.id and c.partition_fk=" + domain.partitionId);
            String selectSql = "SELECT id, notify_map FROM pd_disposition WHERE notify_map IS NOT NULL AND partition_fk=" + domain.partitionId;
            String insertSql = "INSERT INTO `pd_disposition_user` (`disposition_fk`, `user_fk`) VALUES (%1$d, %2$d)";
            Statement insertStmt = customerConn.createStatement();
            ResultSet rs = null;
            try {
                rs = customerStmt.executeQuery(selectSql);
                while (rs.next()) {
                    Long dispositionId = rs.getLong(1);
                    Blob obj = rs.getBlob(2);
                    try {
                        // Reads the whole blob into memory. The length is cast to int, so the blob
                        // must be under 2 GB.
                        ByteArrayInputStream bais = new ByteArrayInputStream(obj.getBytes(1l, (int) obj.length()));
                        MarshalledValue mv;
                        try (MarshalledValueInputStream mvis = new MarshalledValueInputStream(bais)) {
                            mv = (MarshalledValue) mvis.readObject();
                        }
                        @SuppressWarnings("unchecked")
                        HashMap<String, List<Long>> map = (HashMap<String, List<Long>>) mv.get();
                        if (map != null) {
                            List<Long> list = map.get("imNotify");
                            if (list != null) {
                                // A failed link insert is logged and skipped. A failure to decode
                                // the blob skips only that disposition, so one bad row does not
                                // stop the rest.
                                for (Long o : list) {
                                    try {
                                        insertStmt.executeUpdate(String.format(insertSql, dispositionId, o));
                                    } catch (SQLException e) {
                                        log.error("Failed to insert relation item (disposition_fk, user_fk) values (" + dispositionId + "," + o + ")", e);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        log.info("Could not update users list for disposition " + dispositionId, e);
                    }
                }
            } finally {
                SqlUtil.close(rs);
                SqlUtil.close(insertStmt);
            }
        }
    }
}
