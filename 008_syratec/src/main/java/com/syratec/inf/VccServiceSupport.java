/*
 * MBean base class with a JMX operation that writes application database tables to a temporary
 * DBUnit flat XML file and returns the file path, or the exception text if the dump fails.
 * Subclasses choose the tables through addAppDbDumpTables, which adds none by default, so the base
 * dump contains no tables.
 */
package com.syratec.inf;

import com.syratec.inf.interfaces.DBCon;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.util.ExceptionUtils;

import java.io.File;
import java.io.FileOutputStream;

import javax.inject.Inject;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.dbunit.database.QueryDataSet;
import org.dbunit.dataset.xml.FlatXmlWriter;
import org.dbunit.ext.mysql.MySqlConnection;
import org.jboss.logging.Logger;

public class VccServiceSupport extends NotificationBroadcasterSupport {

	@Inject
	private Logger log;

	@Inject
	private ObjectName objectName;

	@MBeanOperation(
			description = "Dumps service related data from DB for investigation purposes. "
					+ "Dump is in DBUnit FlatXmlDataSet format. "
					+ "File will be removed at JVM shutdown. Please make a copy if you would like to keep it.",
			impactType = MBeanOperation.ImpactType.ACTION_INFO
	)
	public String dumpDbData() {
		StringBuilder res = new StringBuilder();
		try {
			QueryDataSet appDataSet = new QueryDataSet(new MySqlConnection(DBCon.getAppConnection(false), null));
			addAppDbDumpTables(appDataSet);
			// The prefix carries the MBean object name, and createTempFile adds a unique part, so
			// repeated dumps do not overwrite each other.
			File dbDump = File.createTempFile("dbDump_" + objectName.toString() + "_", ".xml");
			dbDump.deleteOnExit();
			FlatXmlWriter writer = new FlatXmlWriter(new FileOutputStream(dbDump));
			// Tables that return no rows are still written, so the dump shows that they were
			// queried.
			writer.setIncludeEmptyTable(true);
			writer.write(appDataSet);
			res.append("DB dump file is ").append(dbDump.getCanonicalPath())
					.append(" It will be removed at JVM shutdown.\n");
		} catch (Throwable e) {
			log.error(e);
			res.append(ExceptionUtils.ex2str(e));
		}
		return res.toString();
	}

	/**
	 * Hook for subclasses to add their tables or queries to the dataset before it is written.
	 */
	protected void addAppDbDumpTables(QueryDataSet appDataSet) {}
}
