/*
 * Attaches to each recording context the CDR session row its recording refers to, stored as the
 * "cdr_session" variable. handle makes three passes. First it collects the distinct nonzero
 * session ids. Then it reads those rows in one readFromDB call over a customer connection, scoped
 * to the partition's account. Last it maps the rows by id and gives each context its row. Contexts
 * with a zero id or no matching row get an error mark instead, and any failure during the read
 * stops the whole batch with a DatabaseException.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.db.DatabaseException;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.cdr.db.SessionDBValue;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteFile;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Fills up cdr sessions as a variable of each context
 */
public class CDRTableHandler extends RecordingsPathsHandlerCommon implements RecordingPathCollectionHandler {
	private static Logger log = Logger.getLogger(CDRTableHandler.class);

	private static final CDRTableHandler instance = new CDRTableHandler();

	public static CDRTableHandler getInstance() {
		return instance;
	}

	private CDRTableHandler() {
	}

	@Override
	public HandlerOrder getOrder() {
		return HandlerOrder.CDRSessionTable;
	}

	@Override
	public void handle(final PathsContext<Long, RecordingValue, FTRemoteFile> pathsContext) throws DatabaseException {
		final Set<Long> cdrIds = new HashSet<Long>();
		log.debug("ids:");
		for (final PathContext<Long, RecordingValue, FTRemoteFile> context : pathsContext.contexts) {
			final long cdrSessionId = context.object.getCallSessionFk();
			// Zero means the recording has no session: such contexts are marked here and left out
			// of the read, and the last pass finds no row for them.
			if (0 == cdrSessionId) {
				context.markError("cdrSession in recordings doesn't set");
				continue;
			}

			cdrIds.add(cdrSessionId);
			log.debug(cdrSessionId);
		}

		Connection connection = null;
		List<SessionDBValue> cdrSessions = null;
		try {
			Long accountId = null;
			accountId = LocalHomes.getPartitionHome(false).findById(pathsContext.customerInfo.getPartitionId())
					.getAccount().getId();
			connection = DBCon.getCustomerConnection(pathsContext.customerInfo.getDBInfo());
			// The set removes duplicates, so recordings that share a session add only one id to
			// the read.
			cdrSessions = SessionDBValue.readFromDB(connection, accountId, SessionDBValue.kind, new ArrayList<Long>(
					cdrIds));
		} catch (final Exception e) {
			final String message = "failed to obtain data from CDRTable for customer " + pathsContext.customerInfo;
			throw new DatabaseException(message, e);
		} finally {
			// Closed in finally so the connection is released on success and on failure.
			SqlUtil.close(connection);
		}

		final Map<Long, SessionDBValue> cdrValueById = new HashMap<Long, SessionDBValue>();
		log.debug("values:");
		for (final SessionDBValue value : cdrSessions) {
			log.debug(value);
			cdrValueById.put(value.getId(), value);
		}

		log.debug("fetch:");
		for (final PathContext<Long, RecordingValue, FTRemoteFile> context : pathsContext.contexts) {
			final Long cdrSessionId = context.object.getCallSessionFk();
			log.debug(cdrSessionId);
			if (null == cdrValueById.get(cdrSessionId)) {
				// Skips a second message for contexts already marked, such as the zero-id ones
				// from the first pass.
				if (false == context.hasError()) {
					context.markError("failed to find cdrSession by id#" + cdrSessionId);
				}
				continue;
			}
			context.variables.put("cdr_session", cdrValueById.get(cdrSessionId));
			log.debug(cdrValueById.get(cdrSessionId));
		}
	}

}
