/*
 * Moves the tenant data of this host's provider into per-partition customer databases, in a single
 * pass per instance. runInternal checks the version gate and marks the instance executed. It then
 * reads the provider's partitions from the application DB, joins their ids into a comma list and
 * hands that list to DBSplitter. The connection provider it passes reads from the application DB,
 * writes to the customer DB named by each data source and database name, and drives transactions
 * through TransactionUtils. Split failures are counted through callbacks, and the update status is
 * recorded only when the list is empty or no error was counted; run and the inherited status hooks
 * do nothing.
 */
package com.syratec.inf.ejb.updates;

import com.syratec.datamodel.TransactionUtils;
import com.syratec.datamodel.impl.DBSplitter;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class MigrateCustomerDataUpdater extends LocalDomainUpdater
{
    public MigrateCustomerDataUpdater()
    {
        super(false, false);
        setRunOnDomainSync(true);
        setRunForNewDomain(false);
    }

    /**
     * Once-per-instance flag read by checkVersion and set by runInternal.
     */
    boolean executed = false;

    @Override
    public void run() throws Exception
    {
        // nothing to do here, the work is done in runInternal()
    }
    
    @Override
    public boolean checkVersion()
    {
        // Offered only outside the domain sync stage, only once per instance, and only while the
        // version manager still allows this release range.
        return !isDomainSyncStage() && !executed && dbObjVerMan.canRunUpdate(release, maxRelease, versions);
    }

    /** Empty action in this case */
    @Override
    public void setUpdateError()
    {
    }

    /** Empty action in this case */
    @Override
    public void setUpdateSuccess()
    {
    }


    /**
     * One row of the tenant query: the id from column 1, and ds_name and db_name from columns 2
     * and 3.
     */
    static class PartInfo
    {
        public String dsName;
        public String dbName;
        public long partitionId;
    }

    /**
     * Lists the tenant partitions of this host's provider. Rows without a data source or a
     * database name are dropped. On any error the error is logged and null is returned.
     */
    private ArrayList<PartInfo> readPartitions()
    {
        ArrayList<PartInfo> result = new ArrayList<PartInfo>();

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = DBCon.getAppConnection(true);
            stmt = conn.createStatement();
            // The joins climb from tenant through domain, domain_host and host to provider with no
            // DISTINCT, so a tenant linked to several matching domains comes back once per domain.
            rs = stmt.executeQuery(
                "SELECT p.id, p.ds_name, p.db_name FROM tenant p " +
                    "JOIN partition_domains pd ON pd.partition_fk = p.id " +
                    "JOIN domain d ON d.id = pd.domain_fk " +
                    "JOIN domain_host dh ON dh.id = d.domain_host_fk " +
                    "JOIN host h ON h.id = dh.host_fk " + 
                    "JOIN provider pr on h.provider_fk = pr.id " +
                    "WHERE pr.id=" + getProviderId(stmt));
            while (rs.next())
            {
                PartInfo item = new PartInfo();
                item.partitionId = rs.getLong(1);
                item.dsName = rs.getString(2);
                item.dbName = rs.getString(3);
                if (item.dsName != null && item.dbName != null)
                {
                    result.add(item);
                }
            }
        }
        catch (Exception e)
        {
            log.error("Exception while reading list of provider partitions", e);
            return null;
        }
        finally
        {
            SqlUtil.close(conn);
        }
        
        return result;
    }
    
    @Override
    public void runInternal() throws Throwable
    {
        if (!checkVersion())
        {
            log.info("Update " + name + " is already executed or disabled.");
            return;
        }

        // Set before partitions are read, so a failure further down still makes every later
        // checkVersion call on this instance return false.
        executed = true;
        
        ArrayList<PartInfo> partList = readPartitions();
        // A null list means readPartitions already logged the error; no status is recorded and
        // this instance will not retry.
        if (partList == null)
        {
            return;
        }
        // An empty list counts as a finished migration: the status is recorded with false, the
        // same value the all-success path passes.
        if (partList.size() == 0)
        {
            log.info("No partitions found in customer DB");
            dbObjVerMan.setUpdateStatus(release, maxRelease, versions, false);
            return;
        }

        log.info("MigrateCustomerDataUpdater is started (" + versions.toString(release, maxRelease) + ")");

        try
        {
            // Builds the id list for DBSplitter; a comma goes before every id but the first, so
            // partitions 12, 15 and 20 become "12,15,20".
            StringBuffer parts = new StringBuffer();
            for (PartInfo o : partList)
            {
                if (parts.length() != 0)
                {
                    parts.append(",");
                }
                parts.append(o.partitionId);
            }

            log.info("Runnnig DBSplitter for " + parts);
            
            // A local class instance serves as a mutable counter because the anonymous DBSplitter
            // subclass can use the final reference but cannot assign a captured local int.
            class ErrorCount
            {
                public int value = 0;
            };
            
            final ErrorCount errorCount = new ErrorCount(); 
            try 
            {
                // Source connections come from the application DB and destination connections from
                // the customer DB named by the data source and database names; begin, commit and
                // rollback go through TransactionUtils and do not use the passed connection.
                DBSplitter.ConnectionProvider connProvider = new DBSplitter.ConnectionProvider()
                {
                    @Override
                    public Connection getSrcConnection() throws Exception
                    {
                        return DBCon.getAppConnection(true);
                    }

                    @Override
                    public Connection getDstConnection(String dsName, String dbName) throws Exception
                    {
                        return DBCon.getCustomerConnection(dsName, dbName);
                    }

                    @Override
                    public void startTransaction(Connection conn) throws Exception
                    {
                        TransactionUtils.begin();
                    }

                    @Override
                    public void commitTransaction(Connection conn) throws Exception
                    {
                        TransactionUtils.commit();
                    }

                    @Override
                    public void rollbackTransaction(Connection conn) throws Exception
                    {
                        TransactionUtils.rollback();
                    }
                };

                // Routes DBSplitter messages into this updater's log: level 1 goes to error, every
                // other level to info.
                DBSplitter ds = new DBSplitter()
                {
                    @Override
                    protected void log(int level, String msg)
                    {
                        // level 1 is an error message
                        if (level == 1)
                        {
                            MigrateCustomerDataUpdater.this.log.error(msg);
                        }
                        else
                        {
                            MigrateCustomerDataUpdater.this.log.info(msg);
                        }
                    }

                    @Override
                    protected void log(int level, String msg, Throwable e)
                    {
                        if (level == 1)
                        {
                            MigrateCustomerDataUpdater.this.log.error(msg, e);
                        }
                        else
                        {
                            MigrateCustomerDataUpdater.this.log.info(msg, e);
                        }
                    }

                    // Each call with isError true adds one to errorCount, which decides below
                    // whether the status is recorded.
                    @Override
                    public void onUpdateCompleted(long partitionId, boolean isError)
                    {
                        if (isError)
                        {
                            MigrateCustomerDataUpdater.this.log.info("Error while splitting of partition " + partitionId);
                            errorCount.value++;
                        }
                        else
                        {
                            MigrateCustomerDataUpdater.this.log.info("Successfully completed splitting of partition " + partitionId);
                        }
                    }
                };
                
                // The last argument is true only when a system property equals "true", ignoring
                // case; it is false when the property is unset.
                ds.process(connProvider, getProviderId(), parts.toString(), 
                            System.getProperty("five9.split.deleteOldData", "false").equalsIgnoreCase("true") );
            }
            catch (Exception e)
            {
               // An exception thrown by process is logged and counted as an error, so the update
               // is not marked as successful below.
               log.error("Error while splitting of " + parts, e);
               errorCount.value++;
            }

            // Success is recorded only with zero errors; otherwise nothing is recorded, so one
            // failed partition out of three logs a count of 1 and leaves the status unset.
            if (errorCount.value == 0)
            {
                log.info("MigrateCustomerDataUpdater finished: All partitions were migrated successfully");
                dbObjVerMan.setUpdateStatus(release, maxRelease, versions, false);
            }
            else
            {
                log.error("MigrateCustomerDataUpdater finished: Migration of " + errorCount.value + " partitions was failed");
            }
        }
        catch (Throwable e)
        {
            // Anything thrown while building the list, splitting or recording the status is logged
            // here and not rethrown.
            log.error("MigrateCustomerDataUpdater finished: Error while updating schema", e);
        }
    }
}
