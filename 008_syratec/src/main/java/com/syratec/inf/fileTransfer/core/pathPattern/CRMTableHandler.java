/*
 * Attaches a CRM record to each recording context as the "crm" variable, using the CRM id of the
 * "cdr_session" value that the CDR session handler stored there earlier. The first pass gathers
 * distinct CRM ids, the records are fetched in one call to the partition's CRM table, and the last
 * pass looks each id up again. Contexts lacking a session, a CRM id or a matching record are only
 * logged, not marked as errors, so they simply end up without a "crm" variable.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.inf.cdr.db.SessionDBValue;
import com.syratec.inf.crm.CRMTableImpl;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.InfException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CRMTableHandler extends RecordingsPathsHandlerCommon {
	private static final Logger log = LoggerFactory.getLogger(CRMTableHandler.class);

	private static final CRMTableHandler instance = new CRMTableHandler();

	public static CRMTableHandler getInstance() {
		return instance;
	}

	private CRMTableHandler() {
	}

	@Override
	public RecordingPathCollectionHandler.HandlerOrder getOrder() {
		return RecordingPathCollectionHandler.HandlerOrder.CRMTable;
	}

	@Override
	public void handle(final PathsContext<Long, RecordingValue, FTRemoteFile> pathsContext) throws InfException {
		final CRMTable crmTable = CRMTableImpl.createInstance(pathsContext.customerInfo.getPartitionId(),
				pathsContext.customerInfo.getDBInfo());
		Collection<CRMRecordValue> crmValues = null;

		final Set<Long> crmIds = new HashSet<Long>();
		for (final PathContext<Long, RecordingValue, FTRemoteFile> context : pathsContext.contexts) {
			final Object cdrSessionObj = context.variables.get("cdr_session");
			if (null != cdrSessionObj && cdrSessionObj instanceof SessionDBValue) {
				final SessionDBValue cdrSession = (SessionDBValue) cdrSessionObj;
				final Long crmId = cdrSession.getCrmId();
				if (null == crmId) {
					log.info("failed to get CRMId for recording " + context.object);
					continue;
				}
				
				crmIds.add(crmId);
			} else {
				log.info("failed to get CRM for recording " + context.object);
			}
		}

		// With no ids the CRM table is not queried; an empty list stands in, so the map below
		// stays empty.
		if (true == crmIds.isEmpty()) {
			crmValues = new ArrayList<CRMRecordValue>();
		} else {
			crmValues = crmTable.getRecords(crmIds);
		}
		
		final Map<Long, CRMRecordValue> crmValueById = new HashMap<Long, CRMRecordValue>();
		for (final CRMRecordValue value : crmValues) {
			// Records are keyed by getRecordID, which must equal the CRM id held in the session
			// for the lookup below to succeed.
			crmValueById.put(value.getRecordID(), value);
		}
		
		for (final PathContext<Long, RecordingValue, FTRemoteFile> context : pathsContext.contexts) {
			final Object cdrSessionObj = context.variables.get("cdr_session");
			if (null != cdrSessionObj && cdrSessionObj instanceof SessionDBValue) {
				final SessionDBValue cdrSession = (SessionDBValue) cdrSessionObj;
				final Long crmId = cdrSession.getCrmId();
				// A missing CRM id and an id the table did not return are treated alike: logged
				// and skipped.
				if (null == crmId || null == crmValueById.get(crmId)) {
					log.info("failed to fetch CRM for recording " + context.object);
					continue;
				}
				context.variables.put("crm", crmValueById.get(crmId));
			}
		}
	}

}
