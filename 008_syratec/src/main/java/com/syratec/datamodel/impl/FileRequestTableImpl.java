/*
 * Stores file transfer requests as rows of a per-partition MySQL table and reads them back as
 * FileRequestValue objects. The static methods create or drop that table for a partition id and
 * need no instance. An instance is bound to one customer's partition, and each call opens its own
 * connection, runs one statement and closes it. The SQL filters are built as plain text: fetch
 * appends a caller-supplied where clause, and the counting and top-request methods build their own
 * from credential ids and state codes. After rows are read, the credentials each request refers to
 * by foreign key are resolved through an EJB local home or a caller-supplied cache.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.FileTransferCredentialsLocalHome;
import com.syratec.cc.interfaces.FileTransferCredentialsUtil;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.FileRequestTable;
import com.syratec.db.DatabaseException;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.fileTransfer.common.FTCredentialUtil;
import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.database.requestQueue.FileRequestValue;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.util.Pair;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class FileRequestTableImpl 
	extends CustomerTableImpl 
	implements FileRequestTable
{
    /**
     * Passed with TABLE_CATEGORY to the inherited getTableName, so that each partition id gets its
     * own table name.
     */
    public static final String TABLE_BASE = "partition";
    public static final String TABLE_CATEGORY = "file_request";

	/**
	 * The constructor uses the same name, so the DDL here and the instance queries always work on
	 * the same table.
	 */
	public static String getTableName(long partitionId)
    {
        return getTableName(TABLE_BASE, TABLE_CATEGORY, partitionId);
    }

    /**
     * Opens a connection from dbInfo and closes it afterwards. Any failure, including the
     * SQLException from the DDL, is logged and rethrown as DatabaseException.
     */
    public static void createTable(long partitionId, DBInfo dbInfo, boolean onlyIfNotExist) throws DatabaseException
    {
        Connection conn = null;
        Statement stmt = null;
        String tableName = getTableName(partitionId);
        try
        {
            conn = getConnection(dbInfo);
            createTable(partitionId, conn, onlyIfNotExist);
        }
        catch(Exception e)
        {
        	log.error("exception when creating table " + tableName, e);
            throw new DatabaseException("Could not create table " + tableName, e);
        }
        finally
        {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Creates its own Statement and closes it. The connection stays open, because it belongs to
     * the caller.
     */
    public static void createTable(long partitionId, Connection conn, boolean onlyIfNotExist) throws SQLException
    {
        Statement stmt = null;
        try
        {
            stmt = conn.createStatement();
            createTable(partitionId, stmt, onlyIfNotExist);
        }
        finally
        {
            SqlUtil.close(stmt);
        }
    }

    /**
     * Runs the DDL on the caller's statement and closes nothing. With onlyIfNotExist true, IF NOT
     * EXISTS makes a repeat call a no-op; with false, an existing table makes the statement throw
     * SQLException.
     */
    public static void createTable(long partitionId, Statement stmt, boolean onlyIfNotExist) throws SQLException
    {
        String tableName = getTableName(partitionId);
        if (log.isDebugEnabled())
        {
        	log.debug("Creating table " + tableName);
        }
        // The fetch_regular index leads with the credential fk and state, then priority and
        // created, which are the filter and sort columns of fetchTopRequests. domain_fk is the
        // only nullable column. create always writes empty strings into hostname, username and
        // password.
        stmt.execute(
            "CREATE TABLE " + (onlyIfNotExist ? "IF NOT EXISTS " : "")
                + "`" + tableName + "` ("
                + "`id` bigint NOT NULL DEFAULT '0',"
                + "`hostname` varchar(250) BINARY NOT NULL DEFAULT '',"
                + "`username` varchar(250) BINARY NOT NULL DEFAULT '',"
                + "`password` varchar(250) BINARY NOT NULL DEFAULT '',"
                + "`file_transfer_credentials_fk` bigint NOT NULL DEFAULT '0',"
                + "`local_file` varchar(250) BINARY NOT NULL DEFAULT '',"
                + "`remote_directory` varchar(250) BINARY NOT NULL DEFAULT '',"
                + "`remote_filename` varchar(250) BINARY NOT NULL DEFAULT '',"
                + "`priority` bigint NOT NULL DEFAULT '0',"
                + "`created` bigint NOT NULL DEFAULT '0',"
                + "`uploaded` bigint NOT NULL DEFAULT '0',"
                + "`deadline` bigint NOT NULL DEFAULT '0',"
                + "`domain_fk` bigint DEFAULT NULL,"
                + "`flags` bigint NOT NULL DEFAULT '0',"
                + "`is_upload` tinyint NOT NULL DEFAULT '1',"
                + "`state` tinyint NOT NULL DEFAULT '1',"
                + "`file_type` tinyint NOT NULL DEFAULT '0',"
                + "`file_length` bigint NOT NULL DEFAULT '0',"
                + "PRIMARY KEY (`id`),"
                + "KEY `created_index` (`created`),"
                + "KEY `fetch_regular` (`file_transfer_credentials_fk`,`state`,`priority`,`created`)"
                + ") ENGINE=InnoDB ");
    }
    
    /**
     * IF EXISTS means a missing table is not an error. Any other failure is wrapped in
     * DatabaseException without being logged.
     */
    public static void removeTable(long partitionId, DBInfo dbInfo) throws DatabaseException
    {
        Connection conn = null;
        Statement stmt = null;
        String tableName = getTableName(partitionId);
        try
        {
        	conn = getConnection(dbInfo);
            stmt = conn.createStatement();
            if (log.isDebugEnabled())
            {
            	log.debug("Dropping table " + tableName);
            }
            stmt.execute("DROP TABLE IF EXISTS " + tableName);
        }
        catch(Exception e)
        {
            throw new DatabaseException("Could not drop table " + tableName, e);
        }
        finally
        {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    // =====================================================================

    // --- Logger instance
    private static final Logger log = Logger.getLogger(FileRequestTableImpl.class);
    
    /**
     * Gives the base class this class's static logger.
     */
    @Override
	protected Logger getLogger()
	{
		return log;
	}
    protected boolean readOnly = false;
    
    // --- Composition
    private final CustomerInfo custInfo;
    /**
     * Passes the base class the customer's partition table name, its database info and the
     * IdFactory for that partition, and keeps the CustomerInfo for credential lookups.
     */
    public FileRequestTableImpl(CustomerInfo customerInfo)
    {
    	super(getTableName(customerInfo.getPartitionId()), customerInfo.getDBInfo(), IdFactory.getFactoryForPartition(customerInfo.getPartitionId()));
    	this.custInfo = customerInfo;
    }

    /**
     * Works in two phases. First the rows are read and the connection is closed. Then credentials
     * are resolved through the EJB home, so the connection is not held during the lookups. A
     * non-null where is appended verbatim after WHERE, and null selects every row. A
     * collectionLimit of 0 or less adds no LIMIT. Each credential id is looked up once per call:
     * rows with fks 7, 7 and 9 give two findById calls.
     */
    public Collection<FileRequestValue> fetch(String where, int collectionLimit) throws DatabaseException
    {
        Collection<FileRequestValue> recs = new LinkedList<FileRequestValue>();
        // Maps request id to its raw credential fk. The value object only holds the resolved
        // FTCredentials, so the raw id has to be kept here until the second phase.
        HashMap<Long, Long> fileRequestCredentialIds = new HashMap<Long, Long>();
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = getConnection();
            stmt = conn.createStatement();
            StringBuilder sql = new StringBuilder(512);
            sql.append("SELECT id,file_transfer_credentials_fk,local_file,remote_directory,remote_filename,")
            	.append("priority,created,uploaded,deadline,domain_fk,flags,is_upload,state,file_type,file_length")
            	.append(" FROM ").append(getTableName());
            if(where != null)
            {
                sql.append(" WHERE ").append(where);
            }
            // Callers that already put a LIMIT inside where pass 0 here, so that no second LIMIT
            // is appended.
            if(collectionLimit > 0)
            {
            	sql.append(" LIMIT ").append(collectionLimit);
            }
            if (log.isTraceEnabled())
            {
                log.trace("fetch: going to execute '" + sql.toString() + "' query");
            }
            rs = stmt.executeQuery(sql.toString());
            while(rs.next())
            {
                FileRequestValue v = new FileRequestValue();
                v.setId(rs.getLong(1));
                // Reads id and fk by column label, while the other columns are read by position.
                // The labels match columns 1 and 2 of the SELECT list.
                fileRequestCredentialIds.put(rs.getLong("id"), rs.getLong("file_transfer_credentials_fk"));
                v.setLocalFile(rs.getString(3));
                v.setRemoteDirectory(rs.getString(4));
                v.setRemoteFilename(rs.getString(5));
                v.setPriority(rs.getInt(6));
                v.setCreated(rs.getLong(7));
                v.setUploaded(rs.getLong(8));
                v.setDeadline(rs.getLong(9));
                // domain_fk is the one nullable column, so it is read through the inherited
                // nullable helper rather than getLong.
                v.setDomainId(getNullableLong(rs, 10));
                v.setFlags(rs.getLong(11));
                // is_upload is a tinyint: any nonzero value counts as an upload.
                v.setUpload(rs.getInt(12) != 0);
                // State and file type are stored as integer codes and mapped back to their enums.
                // update and create write them with getInteger.
                v.setState(FileRequestValue.FileRequestState.getStateByValue(rs.getInt(13)));
                v.setFileType(FileRequestValue.FileType.getStateByValue(rs.getInt(14)));
                v.setFileLength(rs.getLong(15));
                recs.add(v);
            }
        }
        catch(NamingException e)
        {
            throw new DatabaseException("Unable to fetch file request(s)", e);
        }
        catch(SQLException e)
        {
            log.error("Exception when fetching file request(s) from " + getTableName(), e);
            throw new DatabaseException("Unable to fetch file request(s)", e);
        }
        finally
        {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
        // Resolve credentials for each request, loading each credential id only once
        HashMap<Long, FTCredentials> credentials = new HashMap<Long, FTCredentials>();
        // The local home is taken for this customer's partition, so lookups stay within that
        // partition.
        FileTransferCredentialsLocalHome ftcLH = FileTransferCredentialsUtil.getLocalHome(custInfo.getPartitionId());
        for (FileRequestValue v : recs) {
        	Long credentialId = fileRequestCredentialIds.get(v.getId());
        	FTCredentials cred = credentials.get(credentialId);
        	// A failed lookup is not stored in the map. Later requests with the same missing id
        	// try again, and each of them gets null credentials.
        	if (cred == null) {
        		try {
        			// The lookup is scoped by the customer's domain id, not by the row's
        			// domain_fk.
        			cred = ftcLH.findById(custInfo.getDomainId(), credentialId);
                	credentials.put(credentialId, cred);				
				} catch (FinderException e) {
					log.debug("FileTransferCredentials id = " + credentialId + " not found", e);
				}
        	}
        	v.setCredentials(cred);
		}
        return recs;
    }

    /**
     * Builds the SET list only from fields whose HasBeenSet flag is true, then binds values
     * through a second chain of the same checks. The two chains must stay in the same order, or
     * values land on the wrong columns. Example: if only priority and state are set, the SQL is
     * "UPDATE t SET priority=?,state=? WHERE ...", with priority bound to 1 and state to 2.
     * Returns the number of rows changed. SQLException is logged and rethrown as EJBException
     * without a cause; any other exception is wrapped with its cause.
     */
    private int update(String where, FileRequestValue v) throws DatabaseException
    {
	    Connection conn = null;
	    PreparedStatement stmt = null;
        try
        {
        	conn = getConnection();
        	StringBuilder s = new StringBuilder(400);
        	s.append("UPDATE ");
        	s.append(getTableName());
        	s.append(" SET ");
        	// Marks the position right after SET, so the method can tell whether any column was
        	// added.
        	int startCount = s.length();
        	if(v.isCredentialsHasBeenSet())
        	{
        		s.append("file_transfer_credentials_fk=?,");
        	}
            if(v.isLocalFileHasBeenSet())
            {
            	s.append("local_file=?,");
            }
            if(v.isRemoteDirectoryHasBeenSet())
            {
            	s.append("remote_directory=?,");
            }
            if(v.isRemoteFilenameHasBeenSet())
            {
            	s.append("remote_filename=?,");
            }
            if(v.isPriorityHasBeenSet())
            {
            	s.append("priority=?,");
            }
            if(v.isCreatedHasBeenSet())
            {
            	s.append("created=?,");
            }
            if(v.isUploadedHasBeenSet())
            {
            	s.append("uploaded=?,");
            }
            if(v.isDeadlineHasBeenSet())
            {
            	s.append("deadline=?,");
            }
            if(v.isDomainIdHasBeenSet())
            {
            	s.append("domain_fk=?,");
            }
            if(v.isFlagsHasBeenSet())
            {
            	s.append("flags=?,");
            }
            if(v.isUploadHasBeenSet())
            {
            	s.append("is_upload=?,");
            }
            if(v.isStateHasBeenSet())
            {
            	s.append("state=?,");
            }
            if(v.isFileTypeHasBeenSet())
            {
            	s.append("file_type=?,");
            }
            if(v.isFileLengthHasBeenSet())
            {
            	s.append("file_length=?,");
            }
            // No flags set means no statement is prepared and 0 is returned.
            if (s.length() == startCount)
            {
            	// Nothing to update!
            	return 0;
            }
            // Turns the trailing comma into a space so that WHERE can follow directly. A null
            // where updates every row.
            s.setCharAt(s.length()-1, ' ');
            if(where != null)
            {
                s.append("WHERE ").append(where);
            }
            stmt = conn.prepareStatement(s.toString());
            // Parameter index, 1-based as JDBC requires, advanced once per column included above.
            int count = 0;
            if(v.isCredentialsHasBeenSet())
            {
            	++count;
            	// Stores the id of the credentials object, not the object itself.
            	stmt.setLong(count, v.getCredentials().getId());
            }
            if(v.isLocalFileHasBeenSet())
            {
            	++count;
                stmt.setString(count, v.getLocalFile());
            }
            if(v.isRemoteDirectoryHasBeenSet())
            {
            	++count;
                stmt.setString(count, v.getRemoteDirectory());
            }
            if(v.isRemoteFilenameHasBeenSet())
            {
            	++count;
                stmt.setString(count, v.getRemoteFilename());
            }
            if(v.isPriorityHasBeenSet())
            {
            	++count;
                stmt.setInt(count, v.getPriority());
            }
            if(v.isCreatedHasBeenSet())
            {
            	++count;
                stmt.setLong(count, v.getCreated());
            }
            if(v.isUploadedHasBeenSet())
            {
            	++count;
                stmt.setLong(count, v.getUploaded());
            }
            if(v.isDeadlineHasBeenSet())
            {
            	++count;
                stmt.setLong(count, v.getDeadline());
            }
            if(v.isDomainIdHasBeenSet())
            {
            	++count;
                stmt.setLong(count, v.getDomainId());
            }
            if(v.isFlagsHasBeenSet())
            {
            	++count;
                stmt.setLong(count, v.getFlags());
            }
            if(v.isUploadHasBeenSet())
            {
            	++count;
                stmt.setInt(count, v.isUpload() ? 1 : 0);
            }
            if(v.isStateHasBeenSet())
            {
            	++count;
                // Writes the enum's integer code, which fetch maps back with getStateByValue.
                stmt.setInt(count, v.getState().getInteger());
            }
            if(v.isFileTypeHasBeenSet())
            {
            	++count;
                stmt.setInt(count, v.getFileType().getInteger());
            }
            if(v.isFileLengthHasBeenSet())
            {
            	++count;
                stmt.setLong(count, v.getFileLength());
            }
            return stmt.executeUpdate();
        }
        catch(SQLException e)
        {
        	log.error("Exception when updating file request(s) in " + getTableName(), e);
            throw new EJBException("Unable to update file request(s)");
        }
        catch (Exception e)
        {
        	throw new EJBException("Unable to update file request(s)", e);
        }
        finally
        {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Reads at most one row. A missing id throws DatabaseException instead of returning null.
     */
    @Override
	public FileRequestValue findById(long id) throws DatabaseException
    {
    	Collection<FileRequestValue> recs = fetch("id=" + id, 1);
        if(recs.isEmpty())
        {
            throw new DatabaseException("Unable to find file request by ID " + id);
        }
        return recs.iterator().next();
    }

    /**
     * Requires the id flag, otherwise throws the unchecked EJBException. The affected-row count is
     * discarded, so an id with no row changes nothing and raises nothing.
     */
    @Override
	public void update(FileRequestValue v) throws DatabaseException
    {
        if(!v.isIdHasBeenSet())
        {
            throw new EJBException("Recording ID must be set");
        }
        update("id=" + v.getId(), v);
    }

    /**
     * Takes the next id from the inherited id source, then inserts every column whatever the
     * HasBeenSet flags say. The id is written back into v only after the insert succeeds. Any
     * exception, including one from a null credentials, state or file type value, is logged and
     * rethrown as DatabaseException.
     */
    @Override
	public void create(FileRequestValue v) throws DatabaseException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
        	Long id = getNextId();
        	// hostname, username and password columns are left empty
        	String emptyString = "";
        	conn = getConnection();
            stmt = conn.prepareStatement(
            		"INSERT INTO " + getTableName() + " "
            			+ "(id,hostname,username,password,local_file,remote_directory,remote_filename,priority,created,uploaded,deadline,domain_fk,flags,is_upload,state,file_type,file_length,"
            				+ " file_transfer_credentials_fk"
            			+ ") VALUES "
            			+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            // Indexes follow the column list: 18 placeholders, and file_transfer_credentials_fk
            // comes last (index 18) even though it is listed after file_length.
            stmt.setLong(1, id);
            stmt.setString(2, emptyString);
            stmt.setString(3,  emptyString);
            stmt.setString(4,  emptyString);
            stmt.setString(5, v.getLocalFile());
            stmt.setString(6, v.getRemoteDirectory());
            stmt.setString(7, v.getRemoteFilename());
            stmt.setLong(8, v.getPriority());
            stmt.setLong(9,  v.getCreated());
            stmt.setLong(10, v.getUploaded());
            stmt.setLong(11, v.getDeadline());
            stmt.setLong(12, v.getDomainId());
            stmt.setLong(13,  v.getFlags());
            stmt.setInt(14, v.isUpload() ? 1 : 0);
            stmt.setInt(15, v.getState().getInteger());
            stmt.setInt(16, v.getFileType().getInteger());
            stmt.setLong(17, v.getFileLength());
            stmt.setLong(18,  v.getCredentials().getId());
            stmt.executeUpdate();
            v.setId(id);
        }
        catch(Exception e)
        {
            log.error("Exception when creating new file request in " + getTableName(), e);
        	throw new DatabaseException("Unable to create new file request", e);
        }
        finally
        {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

    /**
     * Deletes by primary key. The count of deleted rows is discarded.
     */
    @Override
	public void remove(long id) throws DatabaseException
    {
    	remove("id=" + id);
    }

    /**
     * Returns the number of rows deleted. A null where deletes every row. Errors are handled the
     * same way as in update.
     */
    private int remove(String where) throws EJBException
    {
    	Connection conn = null;
        Statement stmt = null;
        try
        {
        	conn = getConnection();
            stmt = conn.createStatement();
            StringBuilder sql = new StringBuilder(256);
            sql.append("DELETE FROM ").append(getTableName());
            if(where != null)
            {
                sql.append(" WHERE ").append(where);
            }
            return stmt.executeUpdate(sql.toString());
        }
        catch(SQLException e)
        {
        	log.error("Exception when removing file request(s) in " + getTableName(), e);
            throw new EJBException("Unable to remove file request(s)");
        }
        catch (Exception e)
        {
        	throw new EJBException("Unable to remove file request(s)", e);
        }
        finally
        {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }

	/**
	 * Combines the condition on the credentials fk, built by the inherited addNullableEqual, with
	 * a state list. The closing parenthesis overwrites the last trailing comma, so states must not
	 * be empty. Example: state codes 1 and 3 give "... AND  state IN (1,3)".
	 */
	private StringBuilder createWhere(final FTCredentials credentials,
			final EnumSet<FileRequestValue.FileRequestState> states) {
		StringBuilder sql = new StringBuilder(256);
		addNullableEqual(sql, "file_transfer_credentials_fk", credentials.getId());
		sql.append(" AND ");
		sql.append(" state IN (");
		for (FileRequestValue.FileRequestState frs : states) {
			sql.append(frs.getInteger()).append(',');
		}
		sql.setCharAt(sql.length()-1, ')');
		return sql;
	}
	
	/**
	 * Both collections must be non-empty, because each closing parenthesis replaces the last
	 * comma. Example: ids [4,9] with state codes 1 and 2 give "file_transfer_credentials_fk IN
	 * (4,9) AND  state IN (1,2)".
	 */
	private StringBuilder createWhere(final Collection<Long> credentialIds,
			final EnumSet<FileRequestValue.FileRequestState> states) {
		StringBuilder sql = new StringBuilder(256);
		sql.append("file_transfer_credentials_fk IN (");
		for (Long id : credentialIds) {
			sql.append(id).append(',');
		}
		sql.setCharAt(sql.length()-1, ')');
		sql.append(" AND ");
		sql.append(" state IN (");
		for (FileRequestValue.FileRequestState frs : states) {
			sql.append(frs.getInteger()).append(',');
		}
		sql.setCharAt(sql.length()-1, ')');
		return sql;
	}

	/**
	 * Counts rows through the inherited count with the built where clause and narrows the long
	 * result to int.
	 */
	@Override
	public int countRequests(final Collection<Long> credentialIds,
			final EnumSet<FileRequestValue.FileRequestState> states) throws DatabaseException {
		return (int) count(createWhere(credentialIds, states).toString());
	}

	@Override
	public int countRequests(final FTCredentials credentials,
			final EnumSet<FileRequestValue.FileRequestState> states) throws DatabaseException {
		return (int) count(createWhere(credentials, states).toString());
	}

	/**
	 * Same as the two-argument form, with no credentials cache.
	 */
	@Override
	public List<Pair<FTCredentials, Integer>> countRequests(final EnumSet<FileRequestValue.FileRequestState> states)
			throws DatabaseException {
		return countRequests(states, null);
	}
	
	/**
	 * Groups rows by credential fk and returns one pair of (credentials, count) per group. With
	 * empty states there is no WHERE, so all states are counted. The optional cache is keyed by
	 * (customer domain id, credential id), and each access is synchronized on the map so callers
	 * can share it across threads. A group with a count below 1 is skipped. A group whose
	 * credentials fail to load with DatabaseException is logged and skipped, so the list can have
	 * fewer entries than there are groups.
	 */
	@Override
	public List<Pair<FTCredentials, Integer>> countRequests(final EnumSet<FileRequestValue.FileRequestState> states,
			Map<Pair<Long, Long>, FTCredentials> cache)
			throws DatabaseException {
		Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = getConnection();
            stmt = conn.createStatement();
            StringBuilder sql = new StringBuilder(512);
            sql.append("SELECT file_transfer_credentials_fk,COUNT(*)")
            	.append(" FROM ").append(getTableName());
            if(states.size() != 0)
            {
            	sql.append(" WHERE state IN (");
                for (FileRequestValue.FileRequestState frs : states) 
                {
                    sql.append(frs.getInteger()).append(',');
                }
                sql.setCharAt(sql.length()-1, ')');
            }
            sql.append(" GROUP BY file_transfer_credentials_fk");
            if (log.isTraceEnabled())
            {
                log.trace("countRequests: going to execute '" + sql.toString() + "' query");
            }
            rs = stmt.executeQuery(sql.toString());
            List<Pair<FTCredentials, Integer>> recs = new LinkedList<Pair<FTCredentials, Integer>>();
            while(rs.next()) 
            {
            	int count = rs.getInt(2);
            	if (count < 1) 
            	{
            		continue;
            	}
            	try
            	{
	            	Long credentialsId = rs.getLong(1);
	            	FTCredentials credentials = null;
	            	if (cache != null) {
	            		synchronized (cache) {
	            			// The key must be built the same way as the put below, or cached
	            			// entries are never found.
	            			credentials = cache.get(new Pair(custInfo.getDomainId(), credentialsId));
	            		}
	            	}
	            	if (credentials == null) {
	            		credentials = FTCredentialUtil.loadFromDatabase(custInfo, credentialsId);
	            		if (cache != null) {
	            			synchronized (cache) {
	            				cache.put(new Pair(custInfo.getDomainId(), credentialsId), credentials);
	            			}
	            		}
	            	}
	            	recs.add(new Pair<FTCredentials, Integer>(credentials, count));
            	}
            	catch (DatabaseException ex) 
            	{
            		log.warn("failed to find credentials by id=" + rs.getLong(1) + "; skip and continue (workaround)");
            	}
            }
            return recs;
        }
        catch(NamingException e)
        {
            throw new DatabaseException("Unable to get count for file request(s)", e);
        }
        catch(SQLException e)
        {
            log.error("Exception when fetching file request(s) from " + getTableName(), e);
            throw new DatabaseException("Unable to get count for file request(s)", e);
        }
        finally
        {
            SqlUtil.close(rs);
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
	}

	/**
	 * Sorts by lowest state code first, then highest priority, then oldest created. The trailing
	 * space lets the LIMIT text follow.
	 */
	private void appendOrderClause(StringBuilder sql)
	{
		sql.append(" ORDER BY state ASC, priority DESC, created ASC ");
	}

	/**
	 * Has no leading space and depends on the trailing space left by appendOrderClause.
	 */
	private void appendLimitClause(StringBuilder sql, int limit)
	{
		sql.append("LIMIT ").append(limit);
	}

	/**
	 * Passes where, ORDER BY and LIMIT together as fetch's where text, with a limit of 0 so fetch
	 * adds no second LIMIT. Example: limit 10 ends the SQL with "ORDER BY state ASC, priority
	 * DESC, created ASC LIMIT 10".
	 */
	@Override
	public Collection<FileRequestValue> fetchTopRequests(final Collection<Long> credentialIds,
			final EnumSet<FileRequestValue.FileRequestState> states, final int collectionLimit)
			throws DatabaseException 
	{
		StringBuilder sql = createWhere(credentialIds, states);
		appendOrderClause(sql);
		appendLimitClause(sql, collectionLimit);
		return fetch(sql.toString(), 0);
	}

	/**
	 * Same as the list form, but filters on a single credentials object.
	 */
	@Override
	public Collection<FileRequestValue> fetchTopRequests(final FTCredentials credentials,
			final EnumSet<FileRequestValue.FileRequestState> states, final int collectionLimit)
			throws DatabaseException 
	{
		StringBuilder sql = createWhere(credentials, states);
		appendOrderClause(sql);
		appendLimitClause(sql, collectionLimit);
		return fetch(sql.toString(), 0);
	}

	/**
	 * Points every request whose fk is in allThese at linkTo. It builds an assignment followed by
	 * a WHERE clause for the inherited genericUpdate. Example: linkTo 5 with [2,3] gives
	 * "file_transfer_credentials_fk=5 WHERE file_transfer_credentials_fk IN (2,3)". allThese must
	 * be non-empty. The buffer is sized at about 12 characters per id plus 100.
	 */
	@Override
	public void linkToOneCredentials(final Long linkTo, final Collection<Long> allThese) throws DatabaseException {
		StringBuilder sql = new StringBuilder(allThese.size() * 12 + 100);
		sql.append("file_transfer_credentials_fk=").append(linkTo);
		sql.append(" WHERE file_transfer_credentials_fk IN (");
		for (Long id : allThese) {
			sql.append(id).append(',');
		}
		sql.setCharAt(sql.length() - 1, ')');
		genericUpdate(sql.toString());
	}

	/**
	 * Gathers the credential ids referenced by the other listed tables, not by this request table.
	 * UNION ALL keeps duplicates, and the HashSet removes them. A NULL fk comes back from getLong
	 * as 0, so 0 can appear in the set. Naming and SQL exceptions propagate unwrapped, and
	 * try-with-resources closes all three resources.
	 */
	@Override
	public Set<Long> credentialsInUse() throws NamingException, SQLException
	{
		final HashSet<Long> credentialIds = new HashSet<>();
		try (final Connection conn = getConnection())
		{
			try (final Statement st = conn.createStatement())
			{
				try (final ResultSet rs = st.executeQuery(
						"SELECT file_transfer_credentials_fk fk FROM pd_disposition " +
						"  UNION ALL SELECT file_transfer_credentials_fk fk FROM pd_campaign " +
						"  UNION ALL SELECT transcripts_credentials_fk fk FROM pd_campaign " +
						"  UNION ALL SELECT recordings_default_credentials_fk fk FROM customer_settings " +
						"  UNION ALL SELECT reports_credentials_fk fk FROM customer_settings " +
						"  UNION ALL SELECT transcripts_credentials_fk fk FROM customer_settings " +
						"  UNION ALL SELECT file_transfer_credentials_fk fk FROM ftp_destination "))
				{
					while (rs.next()) 
					{
						credentialIds.add(rs.getLong(1));
					}
				}
			}
		}
		return credentialIds;
	}

	/**
	 * Returns requests whose created value is below threshold, so threshold must use the same
	 * units as created. A limit of 0 or less returns every match.
	 */
	@Override
	public Collection<FileRequestValue> findForCleanup(final long threshold, final int limit) throws DatabaseException {
		return fetch("created < " + threshold, limit);
	}

	public CustomerInfo getCustomerInfo() {
		return custInfo;
	}

}
