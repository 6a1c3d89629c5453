/*
 * Runs once per CDR session to export that session's recordings by rule. run waits for the
 * session's recording to finish and takes the queued recordings. A FileExportRuleAction then
 * applies each enabled rule, the resulting export entries are written to the file export queue
 * table, and the schedulable ones go to the files exchange service. Counters and phase timestamps
 * are instance fields filled along the way and never reset, and each run ends with one info log
 * line built from them.
 */
package com.syratec.cc.rec;

import com.syratec.cc.campaign.TaskInfoExtractor;
import com.syratec.cc.interfaces.FileExportQueueValue;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.datamodel.impl.FileExportQueueTableImpl;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.fileTransfer.interfaces.FilesExchange;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class FileExportRuleProcessor implements Runnable {

	private static final Logger LOG = Logger.getLogger(FileExportRuleProcessor.class);

	/**
	 * Prefix of the counter section in the log line; its slash-separated names follow the order in
	 * which getDiagnostic() appends nRecs, nRules, nFiltered, nDst and nNotified.
	 */
	protected static final String DIAGNOSTIC_HEADER = " recs/rules/filtered/dst/notified ";

	private final CCRecordingManager		 			ccRecordingManager;
	private final FileExportRuleManager 			fileExportRuleManager;
	private final CDRSession 							cdrSession;
	private final TaskInfoExtractor 					taskInfo;

	/**
	 * Construction time; the gap to processStartedTs is logged as the "ent" phase, the wait before
	 * run started.
	 */
	private final long 									initTs;
	/**
	 * Phase timestamps stay 0 until their phase is reached, and getDiagnostic(Exception) prints a
	 * 0 phase as "-".
	 */
	private long 										processStartedTs 				= 0;
	private long 										recordingsFetchedTs				= 0;
	private long				 						rulesTs 						= 0;
	private long 										notifiedTs 						= 0;

	private List<RecordingValue>						recordings						= null;
	/**
	 * Stays -1 until fetchRecordings sets it, so a logged count of -1 recordings means the run
	 * failed before fetching finished.
	 */
	private int											nRecs 							= -1;
	private int											nRules 							= 0;
	private int			 								nFiltered 						= 0;
	private int											nDst 							= 0;
	private int											nNotified						= 0;
	private int											nErrors							= 0;


	public FileExportRuleProcessor(CCRecordingManager ccRecordingManager, FileExportRuleManager fileExportRuleManager, CDRSession cdrSession, TaskInfoExtractor taskInfo) {
		this.ccRecordingManager = ccRecordingManager;
		this.fileExportRuleManager = fileExportRuleManager;
	 	this.cdrSession = cdrSession;
	 	this.taskInfo = taskInfo;
		this.initTs = System.currentTimeMillis();
	}

	
	@Override
	public void run() {
		processStartedTs = System.currentTimeMillis();
		// Kept so the final log line can show the failure; every caught exception also counts in
		// nErrors.
		Exception e = null;
		try {
			// Rules run only when at least one recording was fetched; otherwise the rule and
			// notify timings log as "-".
			if ( fetchRecordings() > 0 ) {
				FileExportRuleAction fileExportRuleAction = getFileExportRuleAction();
				for ( FileExportRuleHolder rule : fileExportRuleManager.getEnabledRules() ) {
					fileExportRuleAction.process(rule);
				}
				rulesTs = System.currentTimeMillis();
				nFiltered += fileExportRuleAction.getnFiltered();
				nRules += fileExportRuleAction.getnRules();
				nErrors += fileExportRuleAction.getnErrors();
				// insert queues every export but returns only the entries it rescheduled, and only
				// those reach notify.
				nNotified = notify( insert(fileExportRuleAction.getExports()) );
				notifiedTs = System.currentTimeMillis();
			}
		} catch (SQLException | NamingException | FinderException | EJBException | RemoteException | InterruptedException ee) {
			LOG.error("Exception in run("+taskInfo+") ", ee);
			nErrors++;
			e = ee;
		} catch (RuntimeException re) {
			LOG.error("RuntimeException in run("+taskInfo+") ", re);
			nErrors++;
			e = re;
		}
		// Logged after success or any caught exception, so each such run leaves one diagnostic
		// line.
		LOG.info(getDiagnostic(e));
	}

	/**
	 * Must be called after fetchRecordings, because the action is built over the recordings field;
	 * protected so a subclass can supply another action.
	 */
	protected FileExportRuleAction getFileExportRuleAction() {
		return new FileExportRuleAction(
				recordings,
				new FileExportCDRExtractorOne(cdrSession, taskInfo.getCrmRecord()),
				new FileExportConfigExtractorOne(ccRecordingManager==null?null:ccRecordingManager.getObjectCache(), fileExportRuleManager) );
	}

	/**
	 * Waits while the recording manager still reports a session in progress for this CDR session,
	 * sleeping 10, 20, 40 ms and so on. t sums the sleeps, so after three sleeps t is 70 and the
	 * next wait is 80 ms. Once t reaches 180,000 the wait ends with an error counted, and fetching
	 * goes ahead anyway.
	 */
	private int fetchRecordings() throws InterruptedException {
		long t = 0;
		long d = 10;
		while ( ccRecordingManager.isRecordingSessionInProgress(cdrSession.getUUID()) ) {
			if ( t >= 180 * 1000L ) {
				LOG.warn("Timeout waiting while RecordingSessionInProgress for cdrSessionUUID = " + cdrSession.getUUID());
				nErrors++;
				break;
			}
			t += d;
			Thread.sleep(d);	// exponential back-off while the recording session finishes
			d *= 2;
		}
		// removeAll takes this CDR session's pending recordings; null and empty both count as
		// zero.
		recordings = fileExportRuleManager.removeAll(cdrSession.getId());
		if ( recordings == null || recordings.isEmpty() ) {
			nRecs = 0;
		} else {
			nRecs = recordings.size();
		}
		// Creation order is checked in one pass from Long.MIN_VALUE, so the first entry never
		// triggers. Only at the first out-of-order entry is a copy made and sorted with
		// ComparatorRecordingValueByCreated, leaving the list from removeAll unsorted and ordered
		// lists uncopied.
		if ( nRecs > 1 ) {
			long c = Long.MIN_VALUE;
			for ( RecordingValue v : recordings ) {
				if ( v.getCreated() < c ) {
					recordings = new ArrayList<>(recordings);
					recordings.sort(new ComparatorRecordingValueByCreated());
					break;
				}
				c = v.getCreated();
			}
		}
		recordingsFetchedTs = System.currentTimeMillis();
		return nRecs;
	}


	/**
	 * Stamps every export with one shared queue time and adds each to the queue table, counting it
	 * in nDst. Entries whose next attempt is below Long.MAX_VALUE are reset to now plus the
	 * table's shift and returned; an entry at Long.MAX_VALUE is stored but not returned. With ts
	 * 1,000,000 and a 60,000 ms shift, the next attempt becomes 1,060,000.
	 */
	private ArrayList<FileExportQueueValue> insert(List<FileExportQueueValue> result) throws FinderException, NamingException, SQLException {
		FileExportQueueTableImpl fileExportQueueTable = fileExportRuleManager.getFileExportQueueTable();
		long ts = System.currentTimeMillis();
		long nextAttemptShiftMs = fileExportQueueTable.getNextAttemptShiftMs();
		ArrayList<FileExportQueueValue> exports = new ArrayList<>();
		for (FileExportQueueValue e : result) {
			e.setQueuedTs(ts);
			if ( e.getNextAttemptTs() < Long.MAX_VALUE ) {
				e.setNextAttemptTs(ts + nextAttemptShiftMs);
				exports.add(e);
			}
			fileExportQueueTable.add(e);
			nDst++;
		}
		return exports;
	}


	/**
	 * Returns 0 without calling the service when there is nothing to send or FTP upload is paused,
	 * and -1 when no files exchange service is available. Otherwise it returns the count from
	 * onFileExport, which also receives the fetched recordings.
	 */
	private int notify(final List<FileExportQueueValue> exports) throws FinderException, RemoteException {
		if ( exports == null || exports.isEmpty() || fileExportRuleManager.isFtpUploadPaused() )
			return 0;
		FilesExchange filesExchange = fileExportRuleManager.getFilesExchangeService();
		Long domainId = fileExportRuleManager.getDomainId();
		if ( filesExchange != null ) {
			return filesExchange.onFileExport(domainId, exports, recordings);
		}
		return -1;
	}


	protected String getDiagnostic() {
		return DIAGNOSTIC_HEADER + nRecs + "/" + nRules + "/" + nFiltered + "/" + nDst + "/" + nNotified;
	}


	/**
	 * Prints value when condition holds, else the placeholder, so unreached phases show as "-".
	 */
	private String iff(boolean condition, long value, String placeholder) {
		return condition ? String.valueOf(value) : placeholder;
	}


	/**
	 * Builds the run's log line from the session UUID, the four phase durations, the counters and
	 * the total since construction. A run with no recordings gives e.g. "uuid
	 * ent/fetch/rule/notify 3/12/-/- ms count recs/rules/filtered/dst/notified 0/0/0/0/0 total 15
	 * ms".
	 */
	protected String getDiagnostic(Exception e) {
		StringBuilder sb = new StringBuilder(128)
				.append(cdrSession.getUUID())
				.append(" ent/fetch/rule/notify ")
				.append(iff(processStartedTs > 0, processStartedTs - initTs, "-")).append('/')
				.append(iff(recordingsFetchedTs > 0, recordingsFetchedTs - processStartedTs, "-")).append('/')
				.append(iff(rulesTs > 0, rulesTs - recordingsFetchedTs, "-")).append('/')
				.append(iff(notifiedTs > 0, notifiedTs - rulesTs, "-"))
				.append(" ms count").append(getDiagnostic())
				.append(" total ").append(System.currentTimeMillis() - initTs).append(" ms");
		// The error count and the exception are appended only when present.
		if ( nErrors > 0 ) sb.append(" error(s) ").append(nErrors);
		if ( e != null ) sb.append(" Exception ").append(e);
		return sb.toString();
	}

}
