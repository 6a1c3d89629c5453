/*
 * Base for updates applied once per local domain. runInternal walks the customer databases listed
 * by the local ids cache, opening one customer connection per database and, when needed, one main
 * connection for the whole run. For each domain container it sets domain, checks the partition
 * version, calls the subclass's run() and records success or error for that partition. The
 * table-name getters, id helpers and placeholder expansion all read the current domain and the
 * open statements, so they depend on run() being in progress.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.datamodel.impl.RecordingTableImpl;
import com.syratec.datamodel.impl.VoicemailTableImpl;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.ejb.LocalIdsCache.LocalIdContainer;
import com.syratec.inf.interfaces.ACDStatsUtil;
import com.syratec.inf.interfaces.AgentStatsUtil;
import com.syratec.inf.interfaces.CampaignPerformanceStatsUtil;
import com.syratec.inf.interfaces.CampaignStatsUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.IdGen;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.FieldAppender;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class LocalDomainUpdater extends Updater
{
	/**
	 * These placeholders are replaced with the current domain's ids; the XXX forms become
	 * table-name prefixes, e.g. #partition_XXX_dnc with partitionId 5 becomes partition_5_dnc.
	 */
	public static final String DOMAIN_ID    = "#DOMAIN_ID";
	public static final String PARTITION_ID = "#PARTITION_ID";
	public static final String ACCOUNT_ID   = "#ACCOUNT_ID";

	public static final String PARTITION_XXX = "#partition_XXX_";
	public static final String ACCOUNT_XXX   = "#account_XXX_";

	/**
	 * Replaces every occurrence, case-sensitively, by rescanning from the start after each
	 * substitution; e.g. replace("a#X b#X", "#X", "1") yields "a1 b1".
	 */
	protected static String replace(String query, String searchFor, String replaceWith)
	{
		StringBuilder buf = new StringBuilder(query);

		while (true) {
			int p = buf.indexOf(searchFor);
			if (p < 0)
				break;
			buf.replace(p, p+searchFor.length(), replaceWith);
		}

		return buf.toString();
	}


	/**
	 * The flags decide which connections runInternal opens; the update runs during domain sync and
	 * runForNewDomain starts false.
	 */
	public LocalDomainUpdater(boolean needMainDb, boolean needCustomerDb)
	{
		super();

		this.needMainDb     = needMainDb;
		this.needCustomerDb = needCustomerDb;

		runOnDomainSync     = true;
		runForNewDomain     = false;
	}

	public LocalDomainUpdater()
	{
		this(true, true);
	}

    @FieldAppender.Ignore
	protected boolean needMainDb     = false;

    @FieldAppender.Ignore
	protected boolean needCustomerDb = false;

    /**
     * Domain container currently being processed; set by checkVersion and by runInternal before
     * each run().
     */
    protected LocalIdContainer domain;

    @FieldAppender.Ignore
	protected IdGen              localIdFactory;

    /**
     * Set per customer database in runInternal, and only when needCustomerDb is true.
     */
    protected IdGen              customerIdFactory;

    /**
     * Returns true as soon as any domain in any database passes checkPartitionVersion, leaving
     * domain pointing at that container; if none passes it returns false, and domain holds the
     * last container checked.
     */
    @Override
	public boolean checkVersion()
	{
		HashMap<DBInfo, List<LocalIdContainer>> map = localIdsCache.getLocalDBInfoMap();

		for (Map.Entry<DBInfo, List<LocalIdContainer>> me : map.entrySet()) {

			List<LocalIdContainer> list = me.getValue();

			for (LocalIdContainer entry : list) {
				domain = entry;

				if (checkPartitionVersion())
					return true;
			}
		}

		return false;
	}

	public long getNextIdForCustomerTable(String tableName)
	{
		return getNextIdForCustomerTable(tableName, 1);
	}

	/**
	 * Shared customer tables take ids from the customer-database factory, and other tables from
	 * the partition factory; runInternal sets both factories, so this works only inside run().
	 */
	public long getNextIdForCustomerTable(String tableName, long startValue)
	{
		if (isSharedCustomerDBTable(tableName))
			return customerIdFactory.getIdFor(tableName, startValue);
		else
			return localIdFactory.getIdFor(tableName, startValue);
	}

	public Updater runForNewDomain()
	{
		return setRunForNewDomain(true);
	}

    @Override
	public boolean isCompound()  {return true;}

	/**
	 * Skips the domain during the domain-sync stage unless runOnDomainSync is set; otherwise the
	 * version manager decides from the partition id, release range and versions.
	 */
	public boolean checkPartitionVersion()
	{
		if (isDomainSyncStage() && !runOnDomainSync)
			return false;

		return dbObjVerMan.canRunPartitionUpdate(domain.partitionId, release, maxRelease, versions, runForNewDomain);
	}

    /**
     * Left empty because the outcome is recorded per partition through setPartitionUpdateError and
     * setPartitionUpdateSuccess.
     */
    @Override
	public void setUpdateError()   {}

    @Override
	public void setUpdateSuccess() {}

	/**
	 * The true argument marks the current partition's run as failed, and success passes false.
	 */
	public void setPartitionUpdateError()
	{
		dbObjVerMan.setPartitionUpdateStatus(domain.partitionId, release, maxRelease, versions, true, runForNewDomain);
	}

	public void setPartitionUpdateSuccess()
	{
		dbObjVerMan.setPartitionUpdateStatus(domain.partitionId, release, maxRelease, versions, false, runForNewDomain);
	}

	/* Members used during run() */
    @FieldAppender.Ignore
	protected Connection  mainConn         = null;
    /**
     * The main statement is made once per runInternal and shared by every domain; the customer
     * statement and connection are replaced for each database.
     */
    @FieldAppender.Ignore
	protected Statement   mainStmt         = null;
    @FieldAppender.Ignore
	protected Connection  customerConn     = null;
    @FieldAppender.Ignore
	protected Statement   customerStmt     = null;

	/**
	 * Names are built from the current domain's ids, e.g. partitionId 5 gives partition_5_audit
	 * here and accountId 12 gives account_12_cdr_ivr from getIVRTableName.
	 */
	public String getAuditTableName()                   {return "partition_" +domain.partitionId+ "_audit";}
	public String getIVRModuleTableName()               {return "account_"   +domain.accountId+ "_cdr_ivr_module";}
	public String getIVRTableName()                     {return "account_"   +domain.accountId+ "_cdr_ivr";}
	public String getPSTNTableName()                    {return "account_"   +domain.accountId+ "_cdr_pstn";}
	public String getParticipantTableName()             {return "account_"   +domain.accountId+ "_cdr_participant";}
	public String getCDRSessionTableName()              {return "account_"   +domain.accountId+ "_cdr_session";}
	public String getPartitionIdTableName()             {return "partition_" +domain.partitionId+ "_id";}
	public String getCRMNumbersTableName()              {return "partition_" +domain.partitionId+ "_crm_numbers";}
	public String getDNCTableName()                     {return "partition_" +domain.partitionId+ "_dnc";}
	public String getAuditListTableName()               {return "partition_" +domain.partitionId+ "_audit_list";}
	/**
	 * The stats, recording and voicemail names come from their helper classes, keyed by partition
	 * id.
	 */
	public String getCampaignStatsTableName()
	{
		return CampaignStatsUtil.getCampaignTableName(domain.partitionId);
	}

	public String getCampaignPerformanceStatsTableName()
	{
		return CampaignPerformanceStatsUtil.getTableName(domain.partitionId);
	}

	public String getAgentStatsTableName()
	{
		return AgentStatsUtil.getAgentTableName(domain.partitionId);
	}

	public String getACDStatsTableName()
	{
		return ACDStatsUtil.getACDTableName(domain.partitionId);
	}

	public String getWorksheetsTableName()              {return "account_"   +domain.accountId+ "_session_worksheet";}
	public String getCommentsTableName()                {return "account_"   +domain.accountId+ "_session_comments";}
	public String getRecordingTableName()					{ return RecordingTableImpl.getTableName(domain.partitionId); }
	public String getVoicemailTableName() { return VoicemailTableImpl.getTableName(domain.partitionId); }

	/**
	 * The column must allow NULL and has no default; the default-value check is turned off.
	 */
	protected void updateCustomerDBColumn(String tableName, String columnName, ColType columnType) throws Exception
	{
		updateCustomerDBColumn(tableName, columnName, columnType.getShortMySqlType(),
		                       null, null, true, buildColumnDefinition(columnName, columnType, AllowNull.YES, null));
	}

	/**
	 * The column must be NOT NULL with the given default.
	 */
	protected void updateCustomerDBColumn(String tableName, String columnName, ColType columnType, Object defaultValue) throws Exception
	{
		updateCustomerDBColumn(tableName, columnName, columnType.getShortMySqlType(),
		                       AllowNull.NO, defaultValue, false, buildColumnDefinition(columnName, columnType, AllowNull.NO, defaultValue));
	}

	protected void updateCustomerDBColumn(String tableName, String columnName, ColType columnType, AllowNull allowNull, Object defaultValue) throws Exception
	{
		updateCustomerDBColumn(tableName, columnName, columnType.getShortMySqlType(), allowNull, defaultValue,
		                       false, buildColumnDefinition(columnName, columnType, allowNull, defaultValue));
	}

	/**
	 * Every overload ends here and works on customerStmt, so it needs needCustomerDb and a run in
	 * progress.
	 */
	protected void updateCustomerDBColumn(String tableName, String columnName, String columnType,
	                                         AllowNull allowNull, Object defaultValue, boolean noDefValueCheck, String columnDefinition) throws Exception
	{
		enforceColumnCorrectness(customerStmt, tableName, columnName, columnType,
		                         allowNull, defaultValue, noDefValueCheck, columnDefinition);
	}

	/**
	 * Creates a new statement on mainConn; runInternal calls it once, right after opening the
	 * connection.
	 */
	protected Statement getMainStmt() throws SQLException
	{
		return mainConn.createStatement();
	}

    /**
     * Exceptions from setup or cleanup are logged and not rethrown; failures inside run() are
     * handled per partition below.
     */
    @Override
	public void runInternal() throws Throwable
	{
        try {
            mainConn      = null;
            customerConn  = null;

            try {
                // The main connection and statement serve all databases and domains of this run
                // and are closed in the outer finally.
                mainConn     = needMainDb     ? DBCon.getAppConnection(true)   : null;
                mainStmt     = needMainDb     ? getMainStmt() : null;

                HashMap<DBInfo, List<LocalIdContainer>> map = localIdsCache.getLocalDBInfoMap();


                for (Map.Entry<DBInfo, List<LocalIdContainer>> me : map.entrySet()) {

                    DBInfo dbInfo = me.getKey();

                    try {
                        if (needCustomerDb) {
                            if (log.isDebugEnabled())
                                log.debug("Using customer DB connection " + dbInfo);

                            // One customer connection, statement and id factory per database,
                            // shared by all of its domains and closed in the inner finally.
                            customerConn = DBCon.getCustomerConnection(dbInfo);
                            customerStmt = customerConn.createStatement();
                            customerIdFactory = IdFactory.getFactoryForDB(dbInfo);
                        }

                        List<LocalIdContainer> list = me.getValue();
                        for (LocalIdContainer entry : list) {
                            // Set before the version check because checkPartitionVersion and the
                            // status setters read its partition id.
                            domain = entry;
                            long domainId = (entry.domainId);

                            if (!checkPartitionVersion())
                                continue;

                            try {
                                log.info("LocalDomainUpdater - version check passed for " + name + " (domain=" + domain.domainId + " partition=" + domain.partitionId + " account=" + domain.accountId + ") versions=" + versions.toString(release, maxRelease));

                                // Must be current before run() so that ids for non-shared tables
                                // come from this partition.
                                localIdFactory = IdFactory.getFactoryForPartition(domain.partitionId);

                                run();

                                setPartitionUpdateSuccess();
                            } catch (Exception e) {
                                setPartitionUpdateError();
                                log.error("Error while running update " + name + " for domain " + domainId, e);
                            }
                        }
                    } finally {
                        SqlUtil.close(customerStmt);
                        SqlUtil.close(customerConn);
                        // Nulling after close means a failure opening the next database leaves no
                        // closed handle in these fields.
                        customerStmt = null;
                        customerConn = null;
                    }
                }



            } finally {

                SqlUtil.close(mainStmt);
                SqlUtil.close(mainConn);

            }

        } catch (Exception e) {
            log.error("Error while updating schema", e);
        }
	}


	/**
	 * Cached after the first successful lookup, so later calls skip the query whatever statement
	 * they pass.
	 */
	private Long providerId = null;


    /**
     * Looks up this host's provider by name, first through the host table when it exists and
     * otherwise through the domain_host mapping; a null statement, no matching row or any query
     * error ends in a RuntimeException, with the underlying failure attached as cause when there
     * is one.
     */
    public Long getProviderId(Statement stmt) {
        if (null == providerId) {
            if (null != stmt)
                try {
                    String hostname = PropUtil.getThisHostName();
                    // Look the host up in the "host" table first, if that table exists
                    if (tableExists(stmt, "host")) {
                        ResultSet providerRs1 = stmt
                                .executeQuery("select p.id as provider_id from host h inner join provider p on p.id = h.provider_fk where h.name = '"
                                        + hostname + "'");

                        try {
                            if (providerRs1.next()) {
                                providerId = providerRs1.getLong("provider_id");
                                return providerId;
                            }
                        } finally {
                            providerRs1.close();
                        }
                    }
                    ResultSet providerRs2 = stmt
                            .executeQuery("select p.id as provider_id from domain_host dh inner join provider_domain_hosts pdh on pdh.domain_host_fk = dh.id inner join provider p on p.id = pdh.provider_fk where dh.name = '"
                                    + hostname + "'");
                    try {
                        if (!providerRs2.next()) {
                            throw new RuntimeException("Couldn't obtain provider id.");
                        }

                        providerId = providerRs2.getLong("provider_id");
                        return providerId;
                    } finally {
                        providerRs2.close();
                    }
                } catch (Exception e) {
                    RuntimeException ex = new RuntimeException("Couldn't obtain provider.id.");
                    ex.initCause(e);
                    throw ex;
                }
            else throw new RuntimeException("Couldn't obatin provider id.");
        }
        else
            return providerId;
    }

    /**
     * Uses mainStmt, so unless the id is already cached it needs needMainDb and a run in progress.
     */
    public Long getProviderId() {
        return getProviderId(mainStmt);
    }


	public void executeUpdate(String sql) throws SQLException {
		executeUpdate(customerStmt, sql);
	}


    /**
     * For example, "delete from #partition_XXX_dnc where domain_id=#DOMAIN_ID" with partition 5
     * and domain 9 becomes "delete from partition_5_dnc where domain_id=9".
     */
    protected String replaceLocalObjectPattern(String query) {
        query = replace(query, PARTITION_XXX, "partition_" + domain.partitionId + "_");
        query = replace(query, ACCOUNT_XXX, "account_" + domain.accountId + "_");
        query = replace(query, DOMAIN_ID, String.valueOf(domain.domainId));
        query = replace(query, PARTITION_ID, String.valueOf(domain.partitionId));
        query = replace(query, ACCOUNT_ID, String.valueOf(domain.accountId));
        return query;
    }

    /**
     * Passes one past the table's largest id as the start value, e.g. 42 when the largest id is
     * 41, always to customerIdFactory.
     */
    @Override
    public long getNextIdForTable(Statement stmt, String idObjectName, String tableName, boolean isCustomer){
        long maxId = IdFactory.getMaxIdFromTable(stmt, tableName, "id", isCustomer);
        return customerIdFactory.getIdFor(idObjectName, maxId + 1);
    }




}
