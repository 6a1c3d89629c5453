/*
 * Stores and loads file-transfer credentials for a customer's domain. saveToDatabase and
 * loadFromDatabase go through the local home that FileTransferCredentialsUtil returns for the
 * customer's partition, keyed by the customer's domain id. insertToDatabasePlainSQL instead writes
 * one row over a caller-supplied JDBC connection, with an id taken from an IdGen. Each method logs
 * any failure and rethrows it wrapped in a DatabaseException, and both insert paths give an id to
 * credentials that have none.
 */
package com.syratec.inf.fileTransfer.common;

import com.syratec.cc.interfaces.FileTransferCredentialsLocal;
import com.syratec.cc.interfaces.FileTransferCredentialsLocalHome;
import com.syratec.cc.interfaces.FileTransferCredentialsUtil;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.db.DatabaseException;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.IdGen;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTCredentialUtil 
{	private static final Logger log = LoggerFactory.getLogger(FTCredentialUtil.class);
	
	/**
	 * Save credentials to the database.  A new object is created for the
	 * supplied customer, and if the credentials have no id yet, the id of the
	 * new object is set into the credentials object.  Nothing is done for
	 * null credentials.
	 * If an error occurs saving data to the database, a DatabaseException will
	 * be thrown.
	 * @param credentials
	 * @param custInfo The new object is associated with the supplied customer.
	 * @throws DatabaseException
	 */
	public static void saveToDatabase(FTCredentials credentials, CustomerInfo custInfo) 
	throws DatabaseException
	{	if(log.isDebugEnabled())
			log.debug("saveToDatabase(credentials=" +credentials
					+ ", customer=" + custInfo + ")");
		// The home is looked up before the null check, so custInfo must be non-null even when
		// credentials is null.
		FileTransferCredentialsLocalHome ftcLH = FileTransferCredentialsUtil.getLocalHome(custInfo.getPartitionId());
		if(credentials == null)
			return;
		try 
		{
			FileTransferCredentialsLocal ftcl = ftcLH.create(custInfo.getDomainId(), credentials);
			// The key is copied only when create returned an object and the credentials had no id,
			// so an existing id is kept.
			if(credentials.getId() == null && ftcl != null)
				credentials.setId(ftcl.getPrimaryKey());
			log.info("created " + credentials);
		}catch (Exception e) {
			String message = "failed to save credentials '" + credentials 
				+ "' to the database for the customer " + custInfo ;
			log.error(message,e);
			throw new DatabaseException(message,e);
		}
	}
	
	/**
	 * domainId is unboxed by setLong, so it must not be null. Only the statement is closed here;
	 * the connection stays open for the caller.
	 */
	public static void insertToDatabasePlainSQL(FTCredentials credentials, Long domainId, Connection connection, IdGen factory) throws DatabaseException
	{	if(log.isDebugEnabled())
			log.debug("insertToDatabasePlainSQL(credentials=" +credentials
					+ ", domainId=" + domainId + ")");
		StringBuilder sql = new StringBuilder(256);
		sql.append("insert into ").append("file_transfer_credentials");
		sql.append(" (id, ")
			.append("domain_fk").append(", ");
		sql.append("host").append(", ");
		sql.append("username").append(", ");
		sql.append("password").append(", ");
		sql.append("flags");
		// Six placeholders, bound in the same order as the six columns listed above.
		sql.append(") values (?,?,?,?,?,?)");
		// The row's id always comes from the IdGen for this entity name, even when the credentials
		// already carry an id.
		long id = factory.getIdFor("FileTransferCredentials", 0L);
		PreparedStatement statement = null;
		try 
		{
			statement = connection.prepareStatement(sql.toString());
			log.debug("going to insert {}", credentials);
			// JDBC parameter indexes start at 1, and idx advances once per column in list order.
			int idx = 1; //first is 1
			statement.setLong(idx++, id);
			statement.setLong(idx++, domainId);
			
			statement.setString(idx++, credentials.getHost());
			statement.setString(idx++, credentials.getUser());
			statement.setString(idx++, credentials.getPassword());
			
			// New rows always start with flags 0.
			statement.setLong(idx++, 0L); //default flags
			statement.execute();			
		}catch (Exception e) {
			String message = "failed to save credentials '" + credentials + "'";
			log.error(message,e);
			throw new DatabaseException(message,e);
		}finally{
			// Runs on success and on failure, so the statement is closed either way.
			SqlUtil.close(statement);
		}
		// Reached only after a successful execute; credentials that already have an id keep it.
		if(credentials.getId() == null)
			credentials.setId(id);
		log.info("created " + credentials);
	}

	public static FTCredentials loadFromDatabase(CustomerInfo custInfo, Long fileTransferCredentialsId) 
	throws DatabaseException
	{	if(log.isDebugEnabled())
			log.debug("loadFromDatabase(custInfo=" +custInfo
					+ ", fileTransferCredentialsId=" + fileTransferCredentialsId + ")");
		FileTransferCredentialsLocalHome ftcLH = FileTransferCredentialsUtil.getLocalHome(custInfo.getPartitionId());
		try 
		{
			// The result of findById is returned as is; any exception is wrapped in a
			// DatabaseException.
			FTCredentials credentials = ftcLH.findById(custInfo.getDomainId(), fileTransferCredentialsId);
			log.info("loaded " + credentials);
			return credentials;
		} catch (Exception e) 
		{
			String message = "failed to load credentials by id=" + fileTransferCredentialsId;
			log.error(message,e);
			throw new DatabaseException(message,e);
		}
	}
}
