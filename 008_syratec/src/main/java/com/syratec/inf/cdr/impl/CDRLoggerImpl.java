/*
 * Binds the logger base to a customer database. The constructor names the loggers per domain,
 * starts an event notifier with no publisher, and sets the writer: a CDRDBWritingManager for the
 * account, backed by DBUpdaterImpl. loadQuestions reads a campaign's questions straight from the
 * database. The publisher setters attach outputs: the protobuf setter replaces the notifier, and
 * the Avro setter registers a DSNotificationListener that runs on its own single-thread executor.
 */
package com.syratec.inf.cdr.impl;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.dataservices.publisher.IVccDataservicesProtobufPublisher;
import com.syratec.dataservices.publisher.IVccDataservicesPublisher;
import com.syratec.event.envelope.Five9Event;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.acct.TenantIds;
import com.syratec.inf.cdr.db.CDRDBWritingManager;
import com.syratec.inf.cdr.db.DBUpdaterImpl;
import com.syratec.inf.cdr.db.ValueKind;
import com.syratec.inf.cdr.notify.DSNotificationListener;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.DBCon;
import com.google.protobuf.Message;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.avro.specific.SpecificRecordBase;
import org.jboss.logging.Logger;

/**
 * In Implementation the CDR manages connection to the DB, so that the users of
 * the CDR do not need maintain such know-how.
 * 
 * CDRLoggerImpl expects Info object as parameters of its functions. The users
 * of the library should construct such objects.
 * 
 */
public class CDRLoggerImpl extends CDRLoggerBase
{
	private final DBInfo                dbInfo;
	
	private final TenantIds tenantIds;

	private final Logger notifierLog;

	private static final String TO_NULL = " to null";
	
	public CDRLoggerImpl(
			BillRateProvider billRateProvider,
	                      DBInfo info,
			TenantIds tenantIds,
			String domainName,
	                      PhoneUtils.NumberFormat phoneNumberFormat) throws Exception
	{
		// The flush intervals come from ValueKind constants. The base constructor schedules the
		// first flush before this constructor assigns the loggers and writer, so that run must
		// come at least one interval later.
		super(billRateProvider, ValueKind.FLUSH_INTERVAL_MS_HIGH_PRIORITY,
			ValueKind.FLUSH_INTERVAL_MS_NORMAL_PRIORITY, phoneNumberFormat,
			tenantIds.getDomainId(), domainName);

		this.tenantIds = tenantIds;
		
		// Each logger name ends with the domain id, so every domain has its own categories.
		log     = Logger.getLogger("CDRLoggerProxy." + tenantIds.getDomainId());
		implLog = Logger.getLogger("CDRLoggerImpl." + tenantIds.getDomainId());
		dbLog = Logger.getLogger("CDRLoggerDB." + tenantIds.getDomainId());
		notifierLog = Logger.getLogger("CDRLoggerDSNotify." + tenantIds.getDomainId());
		// The notifier has no publisher until setProtobufDataservicesPublisher replaces it.
		eventNotifier = new CDREventNotifier(null, log);

		// The writer is keyed by account id, and its DB updater logs to dbLog.
		writer = new CDRDBWritingManager(tenantIds.getAccountId(), new DBUpdaterImpl(info, dbLog), dbLog);
		
		this.dbInfo = info;
	}

	public long getAccountId()
	{
		return tenantIds.getAccountId();
	}
	
	@Override
	public Map<String, Long> loadQuestions(long campaignId)
	{
		// Maps question name to id; if two rows share a name, the later row wins.
		HashMap<String, Long> map=new HashMap<String, Long>();

		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		try
		{
			conn = DBCon.getCustomerConnection(dbInfo);
			stmt=conn.createStatement();
			
			// campaignId is a long, so it is inserted into the SQL as plain digits.
			rs = stmt.executeQuery("SELECT id, name FROM pd_question WHERE pd_campaign_fk="+campaignId);
			while (rs.next())
			{
				map.put(rs.getString(2), rs.getLong(1));
			}
		}
		catch (Exception e)
		{
			log.error("Cannot load worksheet questions for campaign "+campaignId,e);
			// On failure the rows read so far are returned, possibly none; the finally block still
			// closes the result set, statement and connection.
			return map;
		}
		finally
		{
			SqlUtil.close(rs);
			SqlUtil.close(stmt);
			SqlUtil.close(conn);
		}

		return map;
	}

	/**
	 * Set Dataservices publisher that will be used by this loggerImpl instance to
	 * post calls to Dataservices.
	 * @param publisher publisher instance
	 */
	public void setProtobufDataservicesPublisher(IVccDataservicesProtobufPublisher<Five9Event, Message> publisher)
	{
		// Each call builds a new notifier, even when the publisher is null.
		protobufPublisher = publisher;
		log.info("Setting Protobuf DataservicesPublisher" + (publisher == null? TO_NULL : ""));
		eventNotifier = new CDREventNotifier(publisher, log);
	}

	public void setDataservicesPublisher(IVccDataservicesPublisher<SpecificRecordBase> publisher)
	{
		log.info("Setting DataservicesPublisher" + (publisher == null? TO_NULL : ""));
		avroPublisher = publisher;
		log.info("Setting Avro DataservicesPublisher" + (publisher == null? TO_NULL : ""));
		// Each call creates a new single-thread executor on the shared thread factory, dedicated
		// to the new listener.
		ExecutorService dsExecutorService = Executors.newSingleThreadExecutor(threadFactory);
		DSNotificationListener dsListener = new DSNotificationListener( dsExecutorService, notifierLog, publisher, billRateProvider );
		addListener(dsListener);
	}

	public IVccDataservicesProtobufPublisher<Five9Event, Message> getProtobufDataServicesPublisher()
	{
		return protobufPublisher;
	}

	public IVccDataservicesPublisher<SpecificRecordBase> getDataServicesPublisher()
	{
		return avroPublisher;
	}

	public DBInfo getDBInfo()
	{
		return dbInfo;
	}

	@Override
	public CRMRecordValue getCrmManagerRecord(long crmRecordId) {
		// Null when there is no provider; otherwise the provider's lookup result.
		return this.billRateProvider == null? null : this.billRateProvider.getCrmManagerRecord(crmRecordId);
	}
}
