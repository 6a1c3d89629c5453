/*
 * Keeps an in-memory index of the domains served by this host, mapping domain, partition, account,
 * campaign and list ids to a LocalIdContainer that also names the customer database holding them.
 * init fills the domain, partition, account and database maps from one join on the application
 * database, and each container loads its campaign and list ids lazily and registers them in the
 * shared maps. isLocalDomainHostObjectTable reads an id from a table name and checks it against
 * these maps, and initEntities generates the schema per loaded partition. init must run before any
 * lookup, because the maps are null until then and again after uninit.
 */
package com.syratec.inf.ejb;

import com.syratec.datamodel.EntityUtils;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.jboss.logging.Logger;

public class LocalIdsCache {

	private final static Logger log = Logger.getLogger(LocalIdsCache.class);

	/**
	 * Inner rather than static so that the lazy getters can register ids in the outer cache's
	 * campaign and list maps.
	 */
	public class LocalIdContainer {

		public final long domainId;
		public final long partitionId;
		public final long accountId;
		public final long domainHostId;
		/**
		 * Null means not yet loaded; toString shows "n/a" for that state.
		 */
		private Vector<Long> campaignIds = null;
		private Vector<Long> listIds = null;
		public final DBInfo dbInfo;

		public LocalIdContainer(long domainId, long partitionId, long accountId, long domainHostId, DBInfo dbInfo) {
			this.domainId = domainId;
			this.partitionId = partitionId;
			this.accountId = accountId;
			this.domainHostId = domainHostId;
			this.dbInfo = dbInfo;
		}

		@Override
		public String toString() {
			String campaignCount = campaignIds != null ? String.valueOf(campaignIds.size()) : "n/a";
			String listCount = listIds != null ? String.valueOf(listIds.size()) : "n/a";
			return "{domainId=" + domainId + ", partitionId=" + partitionId + ", accountId=" + accountId + ", domainHostId=" + domainHostId
					+ ", campaignIds count: " + campaignCount + ", listIds count: " + listCount + "}";
		}

		/**
		 * The empty vector is stored before the query runs. A failed query therefore leaves it
		 * empty, and later calls return it without retrying. Each id found is also mapped to this
		 * container in relationByCampaign.
		 */
		public Vector<Long> getCampaignIds() {
			if (campaignIds == null) {
				campaignIds = new Vector<Long>();
				if (log.isDebugEnabled()) {
					log.debug("Retrieving partition-campaigns relations for domain " + domainId);
				}
				try {
					Connection custConn = null;
					Statement custStmt = null;
					ResultSet custRs = null;
					try {
						custConn = DBCon.getCustomerConnection(dbInfo);
						custStmt = custConn.createStatement();
						// Rows come back ordered by id, so the vector is ascending.
						custRs = custStmt.executeQuery("SELECT id FROM pd_campaign WHERE domain_fk = " + domainId + " ORDER BY id");
						while (custRs.next()) {
							Long campaignId = custRs.getLong(1);
							campaignIds.add(campaignId);
							relationByCampaign.put(campaignId, this);
						}
					} finally {
						SqlUtil.close(custRs);
						SqlUtil.close(custStmt);
						SqlUtil.close(custConn);
					}
				} catch (Exception e) {
					log.error("Error reading list of campaign ids for domain " + domainId, e);
				}
			}
			return campaignIds;
		}

		/**
		 * Follows the same lazy pattern as getCampaignIds, reading pd_list and filling
		 * relationByList; a failure here also caches an empty vector.
		 */
		public Vector<Long> getListIds() {
			if (listIds == null) {
				listIds = new Vector<Long>();
				if (log.isDebugEnabled()) {
					log.debug("Retrieving partition-campaigns relations for domain " + domainId);
				}
				try {
					Connection custConn = null;
					Statement custStmt = null;
					ResultSet custRs = null;
					try {
						custConn = DBCon.getCustomerConnection(dbInfo);
						custStmt = custConn.createStatement();
						custRs = custStmt.executeQuery("SELECT id FROM pd_list WHERE domain_fk = " + domainId + " ORDER BY id");
						while (custRs.next()) {
							Long listId = custRs.getLong(1);
							listIds.add(listId);
							relationByList.put(listId, this);
						}
					} finally {
						SqlUtil.close(custRs);
						SqlUtil.close(custStmt);
						SqlUtil.close(custConn);
					}
				} catch (Exception e) {
					log.error("Error reading list of campaign ids for domain " + domainId, e);
				}
			}
			return listIds;
		}
	}

	/**
	 * All filled by init except the campaign and list maps, which start empty and grow only as
	 * containers load their ids. When several rows share a key, the last row read wins.
	 */
	private HashMap<Long, LocalIdContainer> relationByDomain = null;
	private HashMap<Long, LocalIdContainer> relationByPartition = null;
	private HashMap<Long, LocalIdContainer> relationByAccount = null;
	private HashMap<Long, LocalIdContainer> relationByCampaign = null;
	private HashMap<Long, LocalIdContainer> relationByList = null;

	/**
	 * Groups containers by customer database, following DBInfo's equality as a map key; unlike the
	 * id maps it keeps every row.
	 */
	private HashMap<DBInfo, List<LocalIdContainer>> relationsByDBInfo = null;
	public LocalIdContainer byPartition(long partitionId) {
		return relationByPartition.get(partitionId);
	}


	/**
	 * Drops the id maps, so lookups on them throw NullPointerException until init runs again.
	 */
	public synchronized void uninit() {
		relationByDomain = null;
		relationByPartition = null;
		relationByAccount = null;
		relationByCampaign = null;
		relationByList = null;

		log.info("LocalIdsCache is uninitialized");
	}

	public DBInfo getDBInfoByDomainId(Long domainId) {
		LocalIdContainer c = relationByDomain.get(domainId);
		return c != null ? c.dbInfo : null;
	}
	
	public LocalIdContainer getLocalIdContainerByDomainId(Long domainId) {
		return relationByDomain.get(domainId);
	}

	public HashMap<DBInfo, List<LocalIdContainer>> getLocalDBInfoMap(){
		return relationsByDBInfo;
	}
	
	public Set<DBInfo> getLocalDBInfos() {
		return relationsByDBInfo.keySet();
	}
	
	/**
	 * Returns the number after prefix, or 0 when the name lacks the prefix, has nothing after it
	 * or has a non-numeric tail: "DomainVersion42" gives 42, "DomainVersionX" gives 0.
	 */
	private static long getIdFromTail(String objectName, String prefix) {
		if (objectName.startsWith(prefix) && objectName.length() > prefix.length()) {
			String tail = objectName.substring(prefix.length());
			try {
				return Long.parseLong(tail);
			} catch (Exception e) {
				return 0L;
			}
		} else {
			return 0L;
		}
	}

	/**
	 * The version names are tried first. Otherwise the first run of digits that follows an
	 * underscore decides: it is returned if it ends the name or is followed by '_', and any other
	 * character after it gives 0. "pd_campaign_123_stats" gives 123, "account_7a" gives 0, and
	 * "t1_x" gives 0 because its digit is not preceded by '_'.
	 */
	private static long getIdFromTableName(String tableName) {
		int digitStart = -1;
		long id = getIdFromTail(tableName, DOMAIN_VERSION);
		if (id > 0) {
			return id;
		}
		id = getIdFromTail(tableName, PARTITION_VERSION);
		if (id > 0) {
			return id;
		}
		for (int i = 0; i < tableName.length(); i++) {
			char ch = tableName.charAt(i);
			if (ch >= '0' && ch <= '9') {
				if (i > 0 && tableName.charAt(i - 1) == '_') {
					digitStart = i;
				}
			} else {
				if (digitStart >= 0) {
					if (ch == '_') {
						return Long.parseLong(tableName.substring(digitStart, i));
					} else {
						return 0L;
					}
				}
			}
		}
		if (digitStart >= 0) {
			return Long.parseLong(tableName.substring(digitStart));
		} else {
			return 0L;
		}
	}

	/**
	 * Answers whether a table belongs to an entity on this host: null gives false, and a name with
	 * no id or an unrecognized prefix gives true. The version prefixes are checked before the
	 * plain ones, so "PartitionVersion9" is looked up as partition 9 and "pd_list_8" as list 8.
	 * Campaign and list tables are found only after the owning container's lazy getter has
	 * registered them.
	 */
	public boolean isLocalDomainHostObjectTable(String tableName) {
		if (tableName == null) {
			return false;
		}
		long id = getIdFromTableName(tableName);
		if (id == 0L) {
			return true;
		}
		Long boxedId = new Long(id);

		if (tableName.startsWith(PARTITION_VERSION)) {
			return relationByPartition.containsKey(boxedId);
		}
		if (tableName.startsWith(DOMAIN_VERSION)) {
			return relationByDomain.containsKey(boxedId);
		}
		if (tableName.startsWith("partition_")) {
			return relationByPartition.containsKey(boxedId);
		}
		if (tableName.startsWith("account_")) {
			return relationByAccount.containsKey(boxedId);
		}
		if (tableName.startsWith("pd_campaign_")) {
			return relationByCampaign.containsKey(boxedId);
		}
		if (tableName.startsWith("pd_list_")) {
			return relationByList.containsKey(boxedId);
		}
		return true;
	}
	
	/**
	 * The filter only gates the work and labels the logs; schema generation runs for every
	 * partition in relationByPartition. Because the try wraps the whole loop, the first failure is
	 * logged and the remaining partitions are skipped.
	 */
	public synchronized void initEntities(long domainIdFilter) {
		if(domainIdFilter == 0){
			log.info("initEntities: No domain filter is specified. Will skip all domain updates.");
			return;
		}
		
		if(log.isDebugEnabled()){
			log.debug("Initializing entities for domain " + domainIdFilter);
		}
		
		try {
			for (Map.Entry<Long, LocalIdContainer> entry : relationByPartition.entrySet()) {
				if (log.isDebugEnabled()) {
					log.debug("Prepare Persistence Unit [" + entry.getKey() + "]:");
				}
				EntityUtils.generateSchema(entry.getValue().dbInfo);
			}			
		} catch (Exception e) {
			log.error("LocalIdsCache.initEntities( " + domainIdFilter  + " ) exception : ", e);
		}
	}
	
	/**
	 * Fresh maps are created before the filter check, so with filter 0 lookups find nothing rather
	 * than failing.
	 */
	synchronized void init(long domainIdFilter) throws Exception {
		relationByDomain = new HashMap<Long, LocalIdContainer>();
		relationByPartition = new HashMap<Long, LocalIdContainer>();
		relationByAccount = new HashMap<Long, LocalIdContainer>();
		relationByCampaign = new HashMap<Long, LocalIdContainer>();
		relationByList = new HashMap<Long, LocalIdContainer>();
		relationsByDBInfo = new HashMap<DBInfo, List<LocalIdContainer>>();
		
		if(domainIdFilter == 0){
			log.info("init: No domain filter is specified. Will skip all domain updates.");
			return;
		}
		
		if (log.isDebugEnabled()) {
			log.debug("retrieving Partition/Domain/Account/DomainHost relations for domain " + domainIdFilter);
		}
		try {
			Connection conn = null;
			PreparedStatement stmt = null;
			ResultSet rs = null;
			try {
				conn = DBCon.getAppConnection(true);
				// The host join matches the name read from a system property and reaches that
				// host's provider. The tenant's alternative data source is used only when its data
				// center is that provider's and its name is set; otherwise ds_name is used.
				String sql = "select domain.id as domain_id, partition_domains.partition_fk, tenant.account_fk, domain.domain_host_fk, case when tenant.alternative_ds_dc_fk is not null "
					+ "           and tenant.alternative_ds_dc_fk = pr.data_center_fk            "
					+ "and tenant.alternative_ds_name is not null       then tenant.alternative_ds_name       else tenant.ds_name  end as ds_name, tenant.db_name from domain  inner join partition_domains on domain.id=partition_domains.domain_fk  inner join tenant on tenant.id=partition_domains.partition_fk  inner join host as h on h.name=?  inner join provider as pr on pr.id = h.provider_fk "
					+ (domainIdFilter == 0 ? "" : " WHERE domain.id=" + domainIdFilter);
				if (log.isDebugEnabled()) {
					log.debug("going to execute " + sql);
				}
				stmt = conn.prepareStatement(sql);
				stmt.setString(1, System.getProperty("five9.domainhost"));
				rs = stmt.executeQuery();
				while (rs.next()) {
					LocalIdContainer relation = new LocalIdContainer(rs.getLong("domain_id"), rs.getLong("partition_fk"), rs.getLong("account_fk"), rs
							.getLong("domain_host_fk"), new DBInfo(rs.getString("ds_name"), rs.getString("db_name")));
					// A domain linked to several partitions yields several rows. Each put
					// overwrites the earlier entry for the same key, while relationsByDBInfo below
					// keeps them all.
					relationByDomain.put(new Long(relation.domainId), relation);
					relationByPartition.put(new Long(relation.partitionId), relation);
					relationByAccount.put(new Long(relation.accountId), relation);

					List<LocalIdContainer> relations = relationsByDBInfo.get(relation.dbInfo);
					if (relations == null) {
						relations = new ArrayList<LocalIdContainer>();
						relationsByDBInfo.put(relation.dbInfo, relations);
					}
					relations.add(relation);
					if (log.isDebugEnabled()) {
						log.debug("relation: " + relation.toString());
					}
				}

				// Closed and nulled before reuse, so that the finally block closes only the
				// objects opened last.
				rs.close();
				rs = null;
				stmt.close();
				stmt = null;
				stmt = conn.prepareStatement("SELECT object_version FROM db_object_versions WHERE object_name=?");
				// Looks up the row named like "DomainVersion42" for filter 42; when none exists
				// the field keeps its previous value, which is -1 at first.
				stmt.setString(1, DOMAIN_VERSION + domainIdFilter);
				rs = stmt.executeQuery();
				if (rs.next()) {
					lastOldStyleUpdateForDomain = rs.getInt("object_version");
				}

			} finally {
				SqlUtil.close(rs);
				SqlUtil.close(stmt);
				SqlUtil.close(conn);
			}
		} catch (Exception e) {
			log.error("LocalIdsCache.init( " + domainIdFilter + " ) exception : ", e);
			// The maps keep whatever rows were read before the failure.
			throw e;
		}

	}

	private int lastOldStyleUpdateForDomain = -1;

	public int getMaxOldStyleUpdatedVersionForDomain() {
		return lastOldStyleUpdateForDomain;
	}	
	

	public static final String DOMAIN_VERSION = "DomainVersion";
	public static final String PARTITION_VERSION = "PartitionVersion";

}
