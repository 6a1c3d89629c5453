package com.syratec.inf.ejb.updates;

import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.util.FieldAppender;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Set;

/**
 * Updater which is executed either on the main DB or on all customer DBs.<br/>
 * Please look at examples of other updaters<br/>
 * When you write update, consider using {@link #createIndex(Statement, String, String, String)} instead of direct query.
 */
public abstract class MainDBUpdater extends Updater{
    /** true if updater required for main DB update, False if customer DB update */
    protected boolean isGlobal = true;

    /**
     * If this Updater is expected to be executed on all customer databases,
     * call this constructor and set correct table name, something to {@link #autodetectTableScope(String)} recognize.
     * @param tablenameToCheckScope
     */
    public MainDBUpdater(String tablenameToCheckScope)
    {
        // Sets isGlobal and runOnDomainSync from the table name, so a customer-DB table makes this
        // updater run on every customer database and during domain sync.
        autodetectTableScope(tablenameToCheckScope);
    }

    /**
     * Sets the scope of this Updater explicitly: main DB for {@code DBKind.MAIN}, all customer databases otherwise.
     * @param dbKind
     */
    public MainDBUpdater(DBKind dbKind)
    {
        // Only DBKind.MAIN keeps the main-DB scope; every other kind switches to all customer
        // databases. Unlike the table-name constructor, this leaves runOnDomainSync untouched.
        isGlobal = (dbKind == DBKind.MAIN);
    }

    /**
     * Keeps the global (main DB) access scope.
     */
    public MainDBUpdater()
    {

    }

    /**
     * Returns this updater kind and DB scope.
     * 
     * @return updater kind
     */
    @Override
    public String getKind()
    {
        // The suffix shows the current scope, so the kind string changes after forCustomerDB() or
        // forMainDB().
        return super.getKind() + (isGlobal ? "(MainDB)" : "(CustDB)");
    }

    /**
     * Change to perform this updater to customer DB.
     * 
     * @return updater object
     */
    public MainDBUpdater forCustomerDB()
    {
        // Returns this so it can be chained after the constructor. It does not change
        // runOnDomainSync, unlike autodetectTableScope.
        isGlobal = false;
        return this;
    }

    /**
     * Change to perform this updater to main DB.
     *
     * @return updater object
     */
    public MainDBUpdater forMainDB()
    {
        isGlobal = true;
        return this;
    }

    /**
     * Setup this updater to be executed on global DB, or on all customer DBs depending on table name
     *
     * @param tableName table name for distinction.
     */
    public void autodetectTableScope(String tableName)
    {
        // Scope and domain-sync participation always change together here: customer tables run on
        // domain sync, main-DB tables never do.
        isGlobal = !isCustomerDBTable(tableName);
        runOnDomainSync = !isGlobal;
    }


    /**
     * Actual method of Updater, a body of all updaters.<br/>
     * For customer DBs it is called only for databases where the update can still run.<br/>
     * DB version is increased automatically if this method ends without an error.<br/>
     * @throws Exception If error occur while updating DB
     */
    @Override
    public abstract void run() throws Exception;

    /**
     * Marks the update as failed; only applies to the main DB.
     */
    @Override
    public void setUpdateError()
    {
        // For customer DBs, runInternal records the status for each database through dbObjVerMan,
        // so the base-class flag is set only for the main DB.
        if(isGlobal)
            super.setUpdateError();
    }

    /**
     * Marks the update as successful; only applies to the main DB.
     */
    @Override
    public void setUpdateSuccess()
    {
        if(isGlobal)
            super.setUpdateSuccess();
    }

    /**
     * @return true if this updater runs on customer database
     */
    @Override
    public boolean isCompound()
    {
        // A customer-scope updater is compound because one run covers many databases.
        return !isGlobal;
    }

    /**
     * Check version number in data base
     *
     * @return true if updater should be executed
     */
    @Override
    public boolean checkVersion()
    {
        if(isGlobal)
        {
            return super.checkVersion();
        }

        // True as soon as any customer DB can still take the update. The loop leaves dbInfo
        // pointing at the last database it checked, not at the one that matched.
        Set<DBInfo> dbs = localIdsCache.getLocalDBInfos();
        for (DBInfo dbInfo : dbs)
        {
            this.dbInfo = dbInfo;
            if (dbObjVerMan.canRunDBUpdate(dbInfo, release, maxRelease, versions, runForNewDomain)) 
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a connection for each target DB, exposes it to run() through mainConn and mainStmt,
     * and always closes both in finally.
     */
    @Override
    public void runInternal() throws Throwable
    {
        // run for all domains
        Set<DBInfo> dbs = null;
        if(!isGlobal)
        {
            // The customer scope takes a fresh list of local databases on every call, while the
            // main scope uses the static single-entry set.
            dbs = localIdsCache.getLocalDBInfos(); 
        }
        else
        {
            dbs = mainDBOnly; // use cached list
        }
        
        for (DBInfo dbInfo: dbs)
        {
            this.dbInfo = dbInfo;
            // Set before the version check, so idFactory always matches the current dbInfo, even
            // for databases that are skipped.
            idFactory = IdFactory.getFactoryForDB(dbInfo);
            if (isGlobal || dbObjVerMan.canRunDBUpdate(dbInfo, release, maxRelease, versions, runForNewDomain))
            {
                // Cleared first so that an exception from getCustomerConnection leaves no stale
                // handle from the previous DB for finally to close.
                mainConn = null;
                mainStmt = null;
                try
                {
                    mainConn = DBCon.getCustomerConnection(dbInfo);
                    
                    mainStmt = mainConn.createStatement();
                    log.info("Running update " + name + " for DB " + dbInfo);
                    
                    run();
                    if (!isGlobal)
                    { 
                        // for global DB success/failure flag is set by base class
                        dbObjVerMan.setDBUpdateStatus(dbInfo, release, maxRelease, versions, false, runForNewDomain);
                    }
                }
                catch(SQLException e)
                {
                    // On a customer DB, an SQLException is logged and marked as failed, and the
                    // loop moves on to the next database. On the main DB it is rethrown so the
                    // base class records the failure.
                    log.error("Exception '" + e.getMessage() + "' while running update " + name + " on DB " + dbInfo, e);
                    if (!isGlobal)
                    {
                        // for global DB - success/failure flag is set by base class
                        dbObjVerMan.setDBUpdateStatus(dbInfo, release, maxRelease, versions, true, runForNewDomain); 
                    }
                    else
                    {
                        throw e;
                    }
                }
                catch(Exception e)
                {
                    // Any non-SQL exception is marked as failed on a customer DB and still
                    // rethrown, which stops the loop for all the remaining databases.
                    if (!isGlobal)
                    {
                        dbObjVerMan.setDBUpdateStatus(dbInfo, release, maxRelease, versions, true, runForNewDomain);
                    }
                    throw e;
                }
                finally
                {
                    SqlUtil.close(mainStmt);
                    SqlUtil.close(mainConn);
                }
            }
            else
            {
                if (log.isDebugEnabled())
                {
                    log.debug("Skipping update " + name + " " + versions + " for DB " + dbInfo);
                }
            }
        }
    }
    
    /**
     * Enforces the correctness of a table column. It checks if necessary changes
     * (i.e. alter table) are to be applied to a column and perform them.
     * 
     * @param tableName
     *            name of a table which column correctness is enforced
     * @param columnName
     *            name of the column for which correctness is enforced
     * @param columnType
     *            type of the column
     * @param columnDefinition
     *            full column definition
     * @throws SQLException
     */
    protected void enforceColumnCorrectness(String tableName, String columnName,
                                            String columnType, String columnDefinition) throws SQLException
    {
        if (log.isTraceEnabled())
            log.trace("Attempting to check table existence to enforce the correctness of " + tableName + "." + columnName
                + " column");

        try
        {
            
            ResultSet rs = null;
            try
            {
                // Escapes quote, underscore and percent so that the LIKE pattern matches only the
                // literal table name. For example, my_tab becomes my\_tab, so it does not also
                // match myXtab.
                String tableMask = MainDBUpdater.addMaskChar(MainDBUpdater.addMaskChar(MainDBUpdater.addMaskChar(tableName, '\''), '_'), '%');
                String sql = "Show Tables Like '" + tableMask + "'";
                if (log.isTraceEnabled())
                    log.trace("enforceColumnCorrectness: going to execute " + sql);

                // Uses the shared mainStmt, which is valid only while runInternal is executing
                // run().
                rs = mainStmt.executeQuery(sql);

                boolean nextRecordExists = rs.next();
                rs.close();

                if (!nextRecordExists)
                {
                    log.error(tableName + " table does not exist in the database");
                    // A missing table is logged and skipped rather than thrown, so the update
                    // still counts as successful.
                    return;
                }

                enforceColumnCorrectness(mainStmt, tableName, columnName, columnType, columnDefinition);
            }
            finally
            {
                SqlUtil.close(rs);
            }
        }
        catch (SQLException e)
        {
            log.error("Error while checking table existence to enforce the correctness of " + tableName + "." + columnName
                + " column", e);
            throw e;
        }
    }

    /**
     * Enforces the correctness of a table column. It checks if necessary changes
     * (i.e. alter table) are to be applied to a given column and performs them.
     * 
     * @param extStmt
     *            SQL statement to be used to apply changes
     * @param tableName
     *            name of a table which column correctness is enforced
     * @param columnName
     *            name of the column for which correctness is enforced
     * @param columnType
     *            type of the column
     * @param columnDefinition
     *            full column definition
     * @throws SQLException
     */
    protected void enforceColumnCorrectness(Statement extStmt, String tableName, String columnName, String columnType,
                                            String columnDefinition) throws SQLException
    {
        // Passing null for allowNull and defaultValue with noDefValueCheck=true means only the
        // type and definition are checked.
        enforceColumnCorrectness(extStmt, tableName, columnName, columnType, null, null, true, columnDefinition);
    }
    
    /**
     * This method receives the index name, its options, and a list of columns.
     * It checks whether the index is already made or not. If not, it creates the index.
     * @param tableName name of the table 
     * @param indexName name of the index
     * @param indexOption index option; eg. unique, full-text ...
     * @param columnsDefinition list of columns (eg. 'col1,col2')
     * @throws SQLException on database error
     */
    protected void createIndex(String tableName, String indexName, String indexOption, 
            String columnsDefinition) throws SQLException{

        if (log.isTraceEnabled())
            log.trace("Attempting to check existence of table " + tableName + " to create index " + indexName);

        try
        {
            Statement stmt=null;
            ResultSet rs = null;
            try
            {
                // Uses its own statement on mainConn, which is closed in finally; mainStmt is left
                // open for the caller.
                stmt = mainConn.createStatement();
                String tableMask = MainDBUpdater.addMaskChar(MainDBUpdater.addMaskChar(MainDBUpdater.addMaskChar(tableName, '\''), '_'), '%');
                String sql = "Show Tables Like '" + tableMask + "'";
                if (log.isDebugEnabled())
                    log.debug("going to execute " + sql);
                
                rs = stmt.executeQuery(sql);

                boolean nextRecordExists = rs.next();
                rs.close();

                if (!nextRecordExists)
                {
                    log.error(tableName + " table does not exist in the database");
                    // As with columns, a missing table is logged and then ignored.
                    return;
                }
                
                createIndex(stmt, tableName,indexName,indexOption,columnsDefinition);
            }
            finally
            {
                if(stmt!=null) stmt.close();
            }
        }
        catch (SQLException e)
        {
            log.error("Error while checking existence of table " + tableName + " to create index " + indexName, e);
            throw e;
        }
    }
    
    /**
     * Drops an index if it exist in the database
     * 
     * @param stmt
     * @param tableName
     * @param indexName
     * @throws SQLException
     */
    protected void dropIndex(Statement stmt, String tableName, String indexName) throws SQLException
    {

        if (log.isTraceEnabled())
            log.trace("Attempting to drop " + indexName + " index on " + tableName + " table");

        ResultSet rs = null;
        boolean indexExists = false;

        try
        {
            // only drop the index if it exists
            String sql = "Show Index From `" + tableName + "`";
            if (log.isDebugEnabled())
                log.debug("going to execute " + sql);

            rs = stmt.executeQuery(sql);

            while (rs.next())
            {
                // Index names are compared without regard to case. The loop stops at the first row
                // that matches, since a composite index returns one row for each column.
                if (rs.getString("key_name").equalsIgnoreCase(indexName))
                {
                    indexExists = true;
                    break;
                }
            }
            rs.close();

            if (indexExists)
            {
                sql = "Drop Index `" + indexName + "` On `" + tableName + "`";
                if (log.isDebugEnabled())
                    log.debug("going to execute " + sql);

                stmt.executeUpdate(sql);

                log.info(indexName + " index is dropped on " + tableName + " table");
            }
            else
            {
                log.info(indexName + " index does not exist on " + tableName + " table");
            }
        }
        finally
        {
            SqlUtil.close(rs);
        }

    }
    
    /**
     * Updates a nullable column without default value check.
     */
    protected void updateDBColumn(String tableName, String columnName, ColType columnType) throws SQLException
    {
        // Nullable, with no default value and the default-value check skipped.
        updateDBColumn(tableName, columnName, columnType.getShortMySqlType(), null, null, true, buildColumnDefinition(columnName, columnType, AllowNull.YES, null));
    }
    
    /**
     * @param tableName table name.
     * @param columnName column name.
     * @param columnType column type for setting. See {@link #buildColumnDefinition(String, com.syratec.inf.ejb.updates.MainDBUpdater.ColType, com.syratec.inf.ejb.updates.MainDBUpdater.AllowNull, Object)}.
     * @param defaultValue default value for {@link com.syratec.inf.ejb.updates.MainDBUpdater.ColType#VARCHAR} fields -
     *                     provide string value without quotes. For numeric and datetime fields please
     *                     provide value according MySQL specification.
     * @throws SQLException on error.
     */
    protected void updateDBColumn(String tableName, String columnName, ColType columnType, Object defaultValue) throws SQLException
    {
        // This overload forces NOT NULL and checks the default value.
        updateDBColumn(tableName, columnName, columnType.getShortMySqlType(), AllowNull.NO, defaultValue, false, buildColumnDefinition(columnName, columnType, AllowNull.NO, defaultValue));
    }

    /**
     * @param tableName table name.
     * @param columnName column name
      * @param columnType column type for setting. See {@link #buildColumnDefinition(String, com.syratec.inf.ejb.updates.MainDBUpdater.ColType, com.syratec.inf.ejb.updates.MainDBUpdater.AllowNull, Object)}.
     * @param allowNull can new column be with empty values (NULL allowed).
     * @param defaultValue default value for {@link com.syratec.inf.ejb.updates.MainDBUpdater.ColType#VARCHAR} fields -
     *                     provide string value without quotes. For numeric and datetime fields please
     *                     provide value according MySQL specification.
     * @throws SQLException on error.
     */
    protected void updateDBColumn(String tableName, String columnName, ColType columnType, AllowNull allowNull, Object defaultValue) throws SQLException
    {
        updateDBColumn(tableName, columnName, columnType.getShortMySqlType(), allowNull, defaultValue, false, buildColumnDefinition(columnName, columnType, allowNull, defaultValue));
    }

    /**
     * @param tableName table name.
     * @param columnName column name
     * @param columnType column type for setting, in MySQL syntax.
     * @param allowNull can new column be with empty values (NULL allowed).
     * @param defaultValue default value for {@link com.syratec.inf.ejb.updates.MainDBUpdater.ColType#VARCHAR} fields -
     *                     provide string value without quotes. For numeric and datetime fields please
     *                     provide value according MySQL specification. May be null to delete existing column default value.
     * @param noDefValueCheck skip the check of the default value.
     * @param columnDefinition full column definition.
     * @throws SQLException on error.
     */
    protected void updateDBColumn(String tableName, String columnName, String columnType, AllowNull allowNull, Object defaultValue, boolean noDefValueCheck, String columnDefinition) throws SQLException
    {
        enforceColumnCorrectness(
            mainStmt,
            tableName,
            columnName,
            columnType,
            allowNull,
            defaultValue,
            noDefValueCheck,
            columnDefinition);
    }
    
    /**
     * Operates on the current DB through mainStmt, so it may be called only from within run().
     */
    protected void removeColumn(String tableName, String columnName) throws SQLException
    {
        removeColumn(mainStmt, tableName, columnName);
    }
    
    /**
     * Loads the id lazily and caches it for the lifetime of the updater. The host table is tried
     * first, then the domain_host mapping. If neither has a row for this host name, or no
     * statement is open, the method throws.
     */
    public Long getProviderId() {
        if (null == providerId) {
            if (null != mainStmt) {
                try {
                    String hostname = PropUtil.getThisHostName();
                    if (tableExists(mainStmt, "host")) {
                        ResultSet providerRs1 = mainStmt.executeQuery("select p.id as provider_id from host h inner join provider p on p.id = h.provider_fk where h.name = '" + hostname + "'");
                        try {
                            if (providerRs1.next()) {
                                providerId = providerRs1.getLong("provider_id");
                                return providerId;
                            }
                        } finally {
                            providerRs1.close();
                        }
                    }
                    ResultSet providerRs2 = mainStmt.executeQuery("select p.id as provider_id from domain_host dh inner join provider_domain_hosts pdh on pdh.domain_host_fk = dh.id inner join provider p on p.id = pdh.provider_fk where dh.name = '" + hostname + "'");
                    try {
                        if (providerRs2.next()) {
                            providerId = providerRs2.getLong("provider_id");
                            return providerId;
                        } else {
                            // Thrown inside the try block, so the catch below wraps it again with
                            // this exception as its cause.
                            throw new RuntimeException("Couldn't obtain provider id.");
                        }
                    } finally {
                        providerRs2.close();
                    }
                } catch (Exception e) {
                    RuntimeException ex = new RuntimeException("Couldn't obtain provider.id.");
                    ex.initCause(e);
                    throw ex;
                }
            } else {
                throw new RuntimeException("Couldn't obatin provider id.");
            }
        }
        return providerId;
    }

    /**
     * Excluded from FieldAppender output because these values hold state that belongs to each run
     * of a database.
     */
    @FieldAppender.Ignore
    protected Connection mainConn = null;
    @FieldAppender.Ignore
    protected Statement mainStmt = null;
    /** DB currently being updated */
    @FieldAppender.Ignore
    protected DBInfo dbInfo = null;
    /** Set containing only the main DB */
    private static final Set<DBInfo> mainDBOnly = new HashSet<DBInfo>();
    /**
     * A fixed single-element set, so the main-scope loop in runInternal runs exactly once.
     */
    static
    {
        mainDBOnly.add(DBInfo.MAIN);
    }    
    /** cached id */
    private Long providerId = null;
}
