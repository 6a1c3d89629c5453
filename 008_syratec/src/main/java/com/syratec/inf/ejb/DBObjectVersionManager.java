/*
 * Tracks which numbered schema updates have already run on each target (the main DB, a customer DB
 * or a partition) and serializes schema updating through a row lock in db_object_versions. init
 * must run first: it makes sure the table and a synchronization row exist, locks that row with
 * SELECT ... FOR UPDATE (retrying on failure), reads its version and initializes the
 * LocalIdsCache. Callers then ask the canRun... methods whether an update should run; each target
 * gets a lazily built, cached UpdateStatusMap that loads executed versions from its updates table.
 * Status changes from the set...UpdateStatus methods are queued and written only when flushUpdates
 * runs, checkErrorFlags logs targets whose error flag is set, and close or uninit mark the manager
 * uninitialized.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.DBInfo;
import com.syratec.inf.DBTableType;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.updates.ReleaseVersionCounter;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;

import javax.ejb.EJBException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class DBObjectVersionManager {

	private final int MAX_LOCK_WAIT_TIMEOUT     =  1800;
	private final int CURRENT_DB_WAIT_TIMEOUT   =  120;
	/**
	 * Number of attempts init makes at the FOR UPDATE lock query; each SQLException from that
	 * query uses up one attempt.
	 */
	private final int MAX_LOCK_RETRY_COUNT      =  15; 
	private final int VERSION_NOT_FOUND         =  -1;

    private final static Logger log = Logger.getLogger(DBObjectVersionManager.class); 
    private final static String SYNCHRONIZATION_OBJECT_NAME = "VersionSyncronizationObject";
    private final static String notInitializedExceptionText = "Versions manager is not initialized. Call init() first.";

    public final static int ERROR_VERSION   = -1;
    /**
     * object_version given to a newly inserted synchronization row in init.
     */
    public final static int NULL_VERSION    =  0;
    
    private LocalIdsCache localIdsCache = null;
    private boolean isInitialized = false;
    private Connection connection = null;
    /**
     * Static, so the value read once from the 'user' row is shared by every instance of this class
     * and is not read again.
     */
    private static Integer maxMainDBUpdate = null;
    
    /**
     * Reads object_version of the 'user' row in db_object_versions over the application
     * connection, or 0 when that row is absent, and caches the result; the main DB uses it as its
     * old-style update threshold. Naming and SQL failures are both wrapped in EJBException.
     */
    private int getMaxMainDBUpdateVersion()
    {
    	if( maxMainDBUpdate != null) {return maxMainDBUpdate;}
    	
    	Connection conn = null;
    	Statement stmt = null;
    	ResultSet rs = null;
    	try
    	{
    		conn = DBCon.getAppConnection(true);
    		stmt = conn.createStatement();
    		rs = stmt.executeQuery("SELECT object_version FROM db_object_versions WHERE object_name='user'");
    		if( rs.next()){
    			maxMainDBUpdate = rs.getInt("object_version");
    		}else{
    			maxMainDBUpdate = 0;
    		}
    	}
        catch(NamingException e)
        {
            throw new javax.ejb.EJBException(e);
        }
    	catch(SQLException e)
    	{
            throw new javax.ejb.EJBException(e);
    	}
    	finally
    	{
    		SqlUtil.close(rs);
    		SqlUtil.close(stmt);
    		SqlUtil.close(conn);
    	}
    	return maxMainDBUpdate;
    }
    
    /**
     * Set by init from the synchronization row's object_version; stays 0 if init never reads that
     * row.
     */
    private int MIN_VERSION = 0;

	public int getMinVersion() {
		return MIN_VERSION;
	}

	/**
	 * Record for one target of the update versions already executed: the set mirrors the version
	 * column of the target's updates table, and once errorFlag is true, canRunUpdate refuses every
	 * update for this target.
	 */
	class UpdateStatusMap
	{
		private DBInfo dbInfo;
		private long partitionId;
		private boolean isCustomerDb;
		private String tableName;
		private boolean errorFlag;
		private boolean newDomain;
		private HashSet<Integer> map = new HashSet<Integer>();
		private int maxOldStyleUpdatedVersion = 0;
		private String entityName;

		/**
		 * Placeholder for a target whose real construction failed: no table is read, newDomain is
		 * false and errorFlag is true, so canRunUpdate on it always returns false.
		 */
		public UpdateStatusMap(long partitionId)
		{
			this.partitionId = partitionId;
			errorFlag = true;
		}

		public UpdateStatusMap(DBInfo dbInfo, long partitionId, long domainId) throws Exception
		{
			this.dbInfo = dbInfo;
			// A DBInfo with a data source name marks a customer DB; with partition 0 and no such
			// name the target is the main DB.
			isCustomerDb = dbInfo != null && dbInfo.dsName != null;
			this.partitionId = partitionId;

			if( partitionId==0)
	        {
	        	if( isCustomerDb)
	        	{
	            	tableName = "db_updates";
	                entityName = "Customer DB " + dbInfo;
	        	}
	        	else
	        	{
	            	tableName = "db_updates";
	                entityName = "MainDB";
	        	}
	        }
	        else
	        {
	        	// Partition 7, for example, uses partition_7_db_updates, while partition 0 uses
	        	// db_updates in whatever database dbInfo leads to.
	        	tableName = "partition_" + partitionId + "_db_updates";
	        	entityName = "partition " + partitionId;
	        }

			try
			{
				// create() has to run first, because the new-domain checks below depend on how
				// many versions it loaded.
				create();

				// Threshold source: localIdsCache for a partition that has a domain, the main DB's
				// 'user' row for the main DB, and 0 for a customer DB without a domain.
				if (domainId != 0)
				{
					maxOldStyleUpdatedVersion = localIdsCache
							.getMaxOldStyleUpdatedVersionForDomain();
					if (log.isDebugEnabled())
					{
						log.debug("maxOldStyleUpdatedVersion for domain "
								+ domainId + " is " + maxOldStyleUpdatedVersion);
					}
				}
				else if (!isCustomerDb)
				{
					//MainDB
					maxOldStyleUpdatedVersion = getMaxMainDBUpdateVersion();
					if (log.isDebugEnabled())
					{
						log.debug("maxOldStyleUpdatedVersion for MainDB is " + maxOldStyleUpdatedVersion);
					}
				}

				if (maxOldStyleUpdatedVersion > 0)
				{
					log.info("UpdateStatusMap: maxOldStyleUpdatedVersion for " + tableName + " is " + maxOldStyleUpdatedVersion);
				}

				if( partitionId==0)
		        {
					// The main DB is never treated as new; a customer DB counts as new when its
					// db_updates table held no versions.
					newDomain = isCustomerDb && (map.size() == 0);
					if (newDomain)
					{
						log.info(entityName + " is detected as recently created. Some updates will be disabled for this DB.");
					}
		        }
		        else
		        {
		        	// Example: partition 7 with an empty table and threshold 500 is new; the same
		        	// partition with threshold 1500 is not, since old-style updates show it
		        	// already existed.
		        	if( (0==map.size()) && (maxOldStyleUpdatedVersion < 1000))
		        	{
		        		newDomain = true;
						log.info("Partition " + partitionId + " is detected as recently created. Some updates will be disabled for this partition.");
		        	}
		        }

				errorFlag = false;
			}
			catch (Exception e)
			{
				// The flag is set and the exception rethrown, so the getOrCreate methods store the
				// placeholder instead of this object.
				errorFlag = true;
				log.fatal("Exception while initialization of UpdateStatusMap for " + objectName() + " No updates will be executed for it!",
						e);
				throw e;
			}
		}

		private Connection getConnection() throws SQLException, NamingException
		{
			Connection conn = null;
			conn = DBCon.getCustomerConnection(dbInfo);
			return conn;
		}

		/**
		 * Makes sure the updates table exists as a base table on dbInfo's database, then loads
		 * every stored version into the set. A view with the same name is dropped first, and a
		 * failed drop is only logged; CREATE runs for any type other than a base table.
		 */
		private void create() throws SQLException, NamingException
		{
			// Creates table if not exists
			try (Connection conn = DBCon.getCustomerConnection(dbInfo); Statement stmt = conn.createStatement())
			{
				DBTableType dbTableType = SqlUtil.getTableTypeIfExists(stmt, tableName);
				if(dbTableType == DBTableType.VIEW) {
					try {
						stmt.executeUpdate("DROP VIEW IF EXISTS `" + tableName + "`");
					} catch(SQLException e){
						log.error("Exception while trying to drop view " + tableName, e);
					}
				}
				if(dbTableType != DBTableType.BASE_TABLE){
					stmt.executeUpdate("CREATE TABLE IF NOT EXISTS `" + tableName + "` (version int not null PRIMARY KEY)");
				}
				try (ResultSet rs = stmt.executeQuery("SELECT version FROM " + tableName + "")) {
					while (rs.next()) {
						// Versions go into a HashSet, so repeated values collapse into one entry.
						map.add(rs.getInt(1));
					}
				} //rs
				// The debug listing is sorted by version number.
				if (log.isDebugEnabled()) {
					ArrayList<Integer> list = new ArrayList<Integer>();
					list.addAll(map);
					Collections.sort(list);
					StringBuilder buf = new StringBuilder();
					for (Integer u : list) {
						if (buf.length() > 0)
							buf.append(", ");
						buf.append(u);
					}
					log.debug("List of already executed updates for " + entityName + " : " + buf.toString());
				} //log.isDebugEnabled()
			} //stmt
		}

		public boolean isNewPartition()
		{
			return newDomain;
		}

		/**
		 * Records the result of one update: success adds the version to the set and table, failure
		 * removes it and sets errorFlag. Any failure while writing also sets errorFlag.
		 */
		public void setUpdateStatus(Release release, Release maxRelease, ReleaseVersionCounter counters, boolean error)
		{
			if (error)
			{
				log.error("Setting error flag for failed update " + counters.toString(release, maxRelease) + " on " + objectName());
				errorFlag = true;
			}

			// Only the release's own version is recorded here, while canRunUpdate checks the whole
			// range returned by getVersions.
			int v = counters.getVersion(release);
			Connection conn = null;
			Statement stmt = null;
			try
			{
				String sql = null;

				if (error)
				{
					// The version is deleted only if it was recorded, so that a fresh load of the
					// table will not treat it as done; when it is absent, no SQL runs.
					if (map.contains(v))
					{
						map.remove(v);
						sql = "DELETE FROM " + tableName + " WHERE version=" + v;
					}
				}
				else if (!error)
				{
					// The set changes before the statement runs; if the statement then fails, the
					// catch below sets errorFlag.
					map.add(v);
					// INSERT IGNORE leaves an existing row in place, so recording the same version
					// twice does not fail.
					sql = "INSERT IGNORE INTO " + tableName + " (version) VALUES (" + v + ")";
				}

				if (sql != null)
				{
					conn = getConnection();
					stmt = conn.createStatement();
					stmt.executeUpdate(sql);
				}
			}
			catch (Exception e)
			{
				log.error("Exception while saving update status for version " + v + " on " + objectName(), e);
				errorFlag = true;
			}
			finally
			{
				SqlUtil.close(stmt);
				SqlUtil.close(conn);
			}
		}

		/**
		 * Checks in a fixed order: the new-target rule, then errorFlag, then each version in the
		 * range. A refused update on a new target, or a version found in old-style history, is
		 * marked done immediately through setUpdateStatus rather than through the pending queue.
		 */
		public boolean canRunUpdate(Release release, Release maxRelease, ReleaseVersionCounter counters, boolean allowRunOnNewDomain)
		{
			if (newDomain)
			{
				if (!allowRunOnNewDomain)
				{
					// remember skip of normal update
					log.info("Update " + counters.toString(release, maxRelease) + " will not be executed for new partition " + partitionId
							+ " -- will be marked as already executed");
					setUpdateStatus(release, maxRelease, counters, false);
					return false;
				}
			}

			if (errorFlag)
			{
				log.warn("Update " + counters.toString(release, maxRelease) + " will not be executed for " + objectName()
						+ ": error flag is set!");
				return false;
			}

			// Old-style release that holds the threshold version; it is used only when non-null.
			Release oldStyleRelease = Release.byVersion(maxOldStyleUpdatedVersion);

			int[] versions = counters.getVersions(release, maxRelease);
			String partition = objectName();

			if (versions.length > 0)
			{
				for (int v : versions)
				{
					// The first version of the range already present in the set refuses the whole
					// update.
					if (map.contains(v))
					{
						if (log.isTraceEnabled())
						{
							log.trace("Update " + counters.toString(release, maxRelease) + partition + " is already executed as "
									+ v);
						}
						return false;
					}

					// Example: with threshold 1250, version 1203 is taken as done only if the
					// threshold's release also contains 1203, because 1203 < 1250.
					if ((oldStyleRelease != null) && oldStyleRelease.hasVersion(v) && v < maxOldStyleUpdatedVersion)
					{
						if (log.isDebugEnabled())
						{
							log.debug("Update " + counters.toString(release, maxRelease) + partition
									+ " is already executed as " + v + " in old style updates. Marking it as done in new style updates.");
						}
						setUpdateStatus(release, maxRelease, counters, false);
						return  false;
					}
				}
				if (log.isTraceEnabled())
				{
					log.trace("Update " + counters.toString(release, maxRelease) + partition + " has not been yet executed ");
				}
				return true;
			}
			else
			{
				// An update whose range has no versions is never run.
				return false;
			}
		}

		public boolean hasErrors()
		{
			return errorFlag;
		}

		/**
		 * Label used in log messages; uses the same rules as the constructor, so a placeholder
		 * with partition 0 is reported as MainDB.
		 */
		public String objectName()
		{
			if (partitionId == 0)
			{
				if (dbInfo != null && dbInfo.dsName != null)
				{
					return "CustomerDB " + dbInfo.dsName;
				}
				else
				{
					return "MainDB";
				}
			}
			else
			{
				return "partition " + partitionId;
			}
		}
	}

	/**
	 * Cache of status maps by partition id. It also keeps placeholders, so a failed build is not
	 * retried, and it serves as the lock for checkErrorFlags.
	 */
	private HashMap<Long, UpdateStatusMap> partitionStatusMap = new HashMap<Long, UpdateStatusMap>();

	private UpdateStatusMap getOrCreatePartitionStatus(long partitionId)
	{
		UpdateStatusMap res = null;

		synchronized (partitionStatusMap)
		{
			res = partitionStatusMap.get(partitionId);
			if (res == null)
			{
				try
				{
					long domainId = 0L;
					DBInfo dbInfo;

					if (partitionId == 0)
					{
						// Partition 0 is the main DB and has no domain, so its threshold comes
						// from getMaxMainDBUpdateVersion.
						dbInfo = DBInfo.MAIN;
					}
					else
					{
						LocalIdsCache.LocalIdContainer c = localIdsCache.byPartition(partitionId);
						if (c == null)
						{
							// A partition unknown to localIdsCache ends up as a placeholder, which
							// disables its updates.
							throw new Exception("Partition " + partitionId + " is not found in localIdsCache");
						}
						dbInfo = c.dbInfo;
						domainId = c.domainId;
						if (log.isDebugEnabled())
						{
							log.debug("Creating UpdateStatusMap for partition " + partitionId + " dbInfo=" + dbInfo + " domainId="
									+ domainId);
						}
					}
					res = new UpdateStatusMap(dbInfo, partitionId, domainId);
				}
				catch (Exception e)
				{
					res = new UpdateStatusMap(partitionId);
					log.error("Due to exception, updates for partition " + partitionId + " will be disabled!!!", e);
				}
				partitionStatusMap.put(partitionId, res);
			}
		}

		return res;
	}

	private HashMap<DBInfo, UpdateStatusMap> dbStatusMap = new HashMap<DBInfo, UpdateStatusMap>();

	private UpdateStatusMap getOrCreateDBStatus(DBInfo dbInfo)
	{
		dbInfo = DBInfo.subst(dbInfo);

		if (dbInfo.equals(DBInfo.MAIN))
		{
			// one table for MAIN and for partition 0
			return getOrCreatePartitionStatus(0);
		}

		UpdateStatusMap res = null;

		synchronized (dbStatusMap)
		{
			res = dbStatusMap.get(dbInfo);
			if (res == null)
			{
				try
				{
					// Customer DBs are built as partition 0 with domain 0, so they use db_updates
					// and keep an old-style threshold of 0.
					res = new UpdateStatusMap(dbInfo, 0, 0);
				}
				catch (Exception e)
				{
					res = new UpdateStatusMap(0);
					log.error("Due to exception, updates for DB " + dbInfo + " will be disabled!!!", e);
				} // catch
				dbStatusMap.put(dbInfo, res);
			} // if(res == null)
		} // synchronized

		return res;
	}

	/**
	 * Status writes queued by addUpdate, in call order; none reach the updates tables until
	 * flushUpdates runs.
	 */
	ArrayList<Runnable> pendingUpdates = new ArrayList<Runnable>();

	/**
	 * Runs the queued writes in the order they were added, then empties the queue so no write runs
	 * twice.
	 */
	public void flushUpdates()
	{
		for (Runnable r : pendingUpdates)
		{
			r.run();
		}
		pendingUpdates.clear();
	}

	private void reportError(String objName)
	{
		log.error("**************************************************\n   CAUTION!!! " + objName
				+ " has update errors. Please check log!!!\n**************************************************\n");
	}

	/**
	 * Logs a warning banner for every cached target whose errorFlag is set, placeholders included.
	 */
	public void checkErrorFlags()
	{
		synchronized (partitionStatusMap)
		{
			for (UpdateStatusMap item : partitionStatusMap.values())
			{
				if (item.hasErrors())
				{
					reportError(item.objectName());
				}
			} // for

			for (UpdateStatusMap item : dbStatusMap.values())
			{
				if (item.hasErrors())
				{
					reportError(item.objectName());
				}
			} // for
		} // synchronized
	}

	/**
	 * The run check happens now, but the write happens at flushUpdates. A write is queued when the
	 * update may still run or when it failed; a successful report that canRunUpdate refuses
	 * (already recorded, blocked or just marked done) is dropped. Example: error=false for a
	 * version already in the set returns without queuing.
	 */
	private void addUpdate(long partitionId, final Release release, final Release maxRelease, final ReleaseVersionCounter counters,
			final boolean error, boolean allowRunOnNewPartition)
	{
		final UpdateStatusMap item = getOrCreatePartitionStatus(partitionId);

		if (item.canRunUpdate(release, maxRelease, counters, allowRunOnNewPartition))
		{
			;
		}
		else
		{
			if (!error)
			{
				return;
			}
		}

		// add to pending updates
		pendingUpdates.add(new Runnable()
		{
			public void run()
			{
				item.setUpdateStatus(release, maxRelease, counters, error);
			}
		});
	}

	/**
	 * Same queuing rule as the partition overload, applied to the DB-level map from
	 * getOrCreateDBStatus.
	 */
	private void addUpdate(DBInfo dbInfo, final Release release, final Release maxRelease, final ReleaseVersionCounter counters,
			final boolean error, boolean allowRunOnNewPartition)
	{
		final UpdateStatusMap item = getOrCreateDBStatus(dbInfo);

		if (item.canRunUpdate(release, maxRelease, counters, allowRunOnNewPartition))
		{
			;
		}

		else
		{
			if (!error)
			{
				return;
			}
		}

		// add to pending updates
		pendingUpdates.add(new Runnable()
		{
			public void run()
			{
				item.setUpdateStatus(release, maxRelease, counters, error);
			}
		});

	}

	public void setPartitionUpdateStatus(long partitionId, Release release, Release maxRelease, ReleaseVersionCounter counters,
			boolean error, boolean allowRunOnNewPartition)
	{
		// The counter is cloned because the Runnable built in addUpdate reads it only later, when
		// flushUpdates runs.
		addUpdate(partitionId, release, maxRelease, counters.clone(), error, allowRunOnNewPartition);
	}

	public void setDBUpdateStatus(DBInfo dbInfo, Release release, Release maxRelease, ReleaseVersionCounter counters, boolean error,
			boolean allowRunOnNewPartition)
	{
		addUpdate(dbInfo, release, maxRelease, counters.clone(), error, allowRunOnNewPartition);
	}

	public void setUpdateStatus(Release release, Release maxRelease, ReleaseVersionCounter counters, boolean error)
	{
		// Main DB status goes to partition 0 with new-target skipping turned off.
		addUpdate(0, release, maxRelease, counters.clone(), error, true);
	}

	public boolean canRunUpdate(Release release, Release maxRelease, ReleaseVersionCounter counters)
	{
		UpdateStatusMap item = getOrCreatePartitionStatus(0);
		return item.canRunUpdate(release, maxRelease, counters, true);
		// new partition does not affect maindb updates
	}

	public boolean canRunPartitionUpdate(long partitionId, Release release, Release maxRelease, ReleaseVersionCounter counters,
			boolean allowRunOnNewDomain)
	{
		UpdateStatusMap item = getOrCreatePartitionStatus(partitionId);
		return item.canRunUpdate(release, maxRelease, counters, allowRunOnNewDomain);
	}

	public boolean canRunDBUpdate(DBInfo dbInfo, Release release, Release maxRelease, ReleaseVersionCounter counters, boolean canRunForNewDB)
	{
		UpdateStatusMap item = getOrCreateDBStatus(dbInfo);
		return item.canRunUpdate(release, maxRelease, counters, canRunForNewDB);
	}

	/**
	 * False for domain 0 and for a domain unknown to localIdsCache; otherwise reports the new flag
	 * of the domain's partition, building its status map if needed.
	 */
	public boolean isNewDomain(long domainIdFilter)
	{
		if (domainIdFilter == 0)
			return false;
	
		LocalIdsCache.LocalIdContainer ids = localIdsCache.getLocalIdContainerByDomainId(domainIdFilter);
		if( ids == null) return false;
	
		UpdateStatusMap partitionStatus = getOrCreatePartitionStatus( ids.partitionId);
		return partitionStatus.isNewPartition();
	}

	/**
	 * Any failure, including failure to get the lock, leaves isInitialized false and is rethrown
	 * after logging.
	 */
	public synchronized void init(Connection cn, LocalIdsCache localIdsCache, long domainIdFilter) throws Throwable
	{
		this.localIdsCache = localIdsCache;

		if(log.isTraceEnabled())
		{
			log.trace("Attempting to initialize DBObjectVersionManager");
		}

		if (cn == null)
		{
			throw new NullPointerException("Connection is not specified.");
		}
		try
		{
			Statement stmt = null;
			ResultSet rs = null;

			try
			{
				// The FOR UPDATE lock taken below belongs to this connection's current
				// transaction, so it lasts until that transaction ends.
				connection = cn;
				stmt = connection.createStatement();
				
				String syncObjectSuffix = "";
				// A domain filter whose DBInfo has a non-empty dbName gets its own synchronization
				// row, named with "-" plus dbName, so different databases lock separately.
				if( domainIdFilter != 0)
				{
					DBInfo dbInfo = DBInfo.getByDomainId( domainIdFilter);
					if( dbInfo != null && dbInfo.dbName != null && dbInfo.dbName.length() > 0)
					{
						syncObjectSuffix = "-"+dbInfo.dbName;
					}
				}
				String syncObjectName = SYNCHRONIZATION_OBJECT_NAME + syncObjectSuffix;
				
				// Underscores are escaped because in a LIKE pattern a bare underscore matches any
				// single character.
				String ceSql = "show tables like 'db\\_object\\_versions'";
				if (log.isDebugEnabled())
				{
					log.debug("going to execute " + ceSql);
				}

				ResultSet rsce = stmt.executeQuery(ceSql);
				boolean existsDBOV = rsce.next();
				rsce.close();

				if (!existsDBOV)
				{
					String crSql = "Create Table If Not Exists `db_object_versions` ( " + "`object_name` Varchar(255) Binary Not Null Primary Key, "
							+ "`object_version` Int Not Null, " + "Index i_object_version (`object_version`)) Engine = InnoDB";
					if (log.isDebugEnabled())
					{
						log.debug("going to execute " + crSql);
					}
					stmt.executeUpdate(crSql);
				}

				boolean exists = false;
				try
				{
					String selSql = "SELECT object_version from `db_object_versions` where `object_name` = '" + syncObjectName + "'";
					rs = stmt.executeQuery(selSql);
					if (rs.next())
					{
						exists = true;
					}
					// Commits so that this read does not stay in the same transaction as the lock
					// query below.
					connection.commit();
				}
				catch (SQLException e)
				{
					log.warn("Skipping exception while trying to check synchronization object " + syncObjectName, e);
				}
				finally
				{
					SqlUtil.close(rs);
					// rs must be null here, because the lock loop below runs only while rs is
					// null.
					rs = null;
				}

				if (!exists)
				{
					log.info("Creating synchronization object " + syncObjectName);
					try
					{
						// INSERT IGNORE means a row inserted at the same time by another process
						// does not cause a duplicate-key error.
						String insSql = "Insert Ignore Into `db_object_versions` (`object_name`, `object_version`) Values ('"
								+ syncObjectName + "', " + NULL_VERSION + ")";
						stmt.executeUpdate(insSql);
						connection.commit();
					}
					catch (SQLException e)
					{
						log.warn("Skipping exception while trying to insert synchronization object " + syncObjectName, e);
					} // catch
				} // if(!exists)

				String selSql = "Select `object_version` From `db_object_versions` Where `object_name` = '" + syncObjectName
						+ "' For Update";
				if (log.isDebugEnabled())
				{
					log.debug("going to execute " + selSql);
				}
				
				long startTime = System.currentTimeMillis();
				
				// Each attempt blocks until the lock is granted or the query fails. A failure is
				// logged with the time elapsed since before the first attempt and then retried,
				// for MAX_LOCK_RETRY_COUNT attempts in total.
				for(int retryCount=1; (rs == null) && (retryCount <= MAX_LOCK_RETRY_COUNT); ++retryCount)
				{
					try
					{
						log.info("Waiting for lock "+syncObjectName);
						rs = stmt.executeQuery(selSql);
						log.info("Lock "+syncObjectName+" is aquired");
					}
					catch( SQLException e)
					{
						long duration = System.currentTimeMillis() - startTime;
						log.warn("DB schema update global lock wait timeout occured for object " + syncObjectName + ": retry #"  + retryCount + ", " + duration / 1000 + " seconds elapsed. "+(retryCount < MAX_LOCK_RETRY_COUNT ? "Will retry..." : "Giving up!!!"), e);
					}
				}

				if( rs == null)
				{
					long duration = System.currentTimeMillis() - startTime;
					log.error("Failed to get global DB schema update lock for object " + syncObjectName + " in " + duration / 1000 / 60 + " minutes. Cannot perform schema update");
					// This exception reaches the outer catch, which clears isInitialized and
					// rethrows it.
					throw new SQLException("Cannot obtain global lock on DB schema update");
				}

				// The locked row's version becomes MIN_VERSION; when the row is missing,
				// MIN_VERSION keeps its value and only a warning is logged.
				if (rs.next())
				{
					MIN_VERSION = rs.getInt(1);
					rs.close();
				}
				else
				{
					rs.close();
					log.warn("Version synchronization object " + syncObjectName
							+ " not found in db_object_versions table, although it has been successfully inserted. Lock will not work.");
				}

				// The id cache is initialized only after the lock query has returned, and before
				// isInitialized is set.
				localIdsCache.init(domainIdFilter);
			}
			finally
			{
				SqlUtil.close(stmt);
			}

			isInitialized = true;
			
			log.info("DBObjectVersionManager is initialized");
		}
		catch (Throwable e)
		{
			log.error("error while DBObjectVersionManager initializing", e);
			isInitialized = false;
			throw e;
		}
	}

	/**
	 * Only the field is cleared; the Connection given to init is not closed here.
	 */
	public synchronized void uninit()
	{
		isInitialized = false;
		connection = null;
		log.info("DBObjectVersionManager is uninitialized");
	}

	public boolean initialized()
	{
		return isInitialized;
	}

	public synchronized void close() throws Exception
	{
		// Calling close before init, or twice, throws NullPointerException; otherwise uninit
		// always runs in the finally block.
		if (!isInitialized)
			throw new NullPointerException(notInitializedExceptionText);

		try
		{
			log.info("DBObjectManager is closed");
		}
		catch (Throwable e)
		{
			log.error("error while DBObjectVersionManager uninitializing", e);
			throw new Exception(e);
		}
		finally
		{
			uninit();
		}
	}

	//------------------------------------------------------------------------
	// Удаление таблиц

	public static void removeTable(long partitionId, DBInfo dbInfo) throws SQLException, NamingException
	{
		Connection conn = null;
		try
		{
			conn = DBCon.getCustomerConnection(dbInfo);
			Statement stmt = conn.createStatement();
			// Uses the same name pattern as UpdateStatusMap, so partition 7 drops
			// partition_7_db_updates; any cached UpdateStatusMap for that partition stays in
			// partitionStatusMap.
			String tableName = "partition_" + partitionId + "_db_updates";
			log.debug("Dropping table " + tableName);
			stmt.executeUpdate("drop table if exists " + tableName);
		}
		finally
		{
			SqlUtil.close(conn);
		}
	}

	private class VersionState {
		/**
		 * Starts the old, intermediate and new version at the same value, with isJustCreatedValue
		 * false.
		 */
		public VersionState(int ver) {
			oldVersion = ver;
			intermediateVersion = ver;
			newVersion = ver;
		}
		public int oldVersion = 0;
		public int intermediateVersion = 0;
		public int newVersion = 0;
		public boolean isJustCreatedValue = false;
	}
}
