/*
 * Checks replication in two stages, a MySQL informer on the named customer data source followed by
 * an ODS informer built from the given properties. The master position for the composite is read
 * from that same data source through a fresh connection that is closed on every exit.
 */
package com.syratec.db.replication;

import com.syratec.inf.ReplicationPos;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;
import com.syratec.util.Closer;
import com.syratec.util.Closer1;

import java.sql.Connection;
import java.sql.Statement;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.jboss.logging.Logger;

/**
 * The class is an informer to test replication from MySQL 1st 
 * to ODS 2nd
 */
public class MySqlOdsReplicationInformer extends CompositReplicationInformer {

	protected final String dsName;
	private Logger log;
	
	public MySqlOdsReplicationInformer(String dsName, DBOdsReplPropsFullValue odsProps, Logger log) throws ReplicationException {
		super();
		this.log = log;
		this.dsName = dsName;
		// Both stages use the same data source name; these inherited fields form the composite's
		// first and second informer.
		firstInf = ReplicationWaitress.factory.getMySqlReplicationInformer(getDataSourceByName(dsName), dsName, log);
		secondInf = new OdsReplicationInformer(dsName, odsProps, log);
	}
	
	@Override
	protected ReplicationPos getMasterPos() throws ReplicationException {
		// The closer collects the connection so the finally block releases it whether the position
		// read succeeds or fails.
		Closer1<Throwable> closer = Closer.create(Throwable.class);
		try {
			DataSource odsMasterDs = getDataSourceByName(dsName);
			Connection con = odsMasterDs.getConnection();
			SqlHelper.addConToCloser(closer, con);
			Statement stmt = con.createStatement();
			return SqlHelper.getMasterPos(stmt, log);
		} catch (Throwable t) {
			throw new ReplicationException("UnexpectedException in waitForReplication.", t);
		} finally {
			try {
				closer.close();
			} catch (Throwable t2){
				// A close failure is logged instead of thrown, so it neither hides a returned
				// position nor replaces an earlier exception.
				log.error("Unexpected exception in close.", t2);
			}
		}
	}	

	protected static DataSource getDataSourceByName(String dsName) throws ReplicationException {
		try {
			return DBCon.getCustomerDS(dsName);
		} catch (NamingException ex) {
			// A JNDI lookup failure becomes a ReplicationException, which is why the constructor
			// declares it too.
			throw new ReplicationException("Could not find" + dsName, ex);
		}
	}
	
	@Override
	public String toString() {
		return "MySqlOdsReplicationInformer dsName = " + dsName + "; firstInf = " + firstInf + "; secondInf = " + secondInf;
	}
}
