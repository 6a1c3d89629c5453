/*
 * Runs one replication-queue entry for a recording on a worker thread. run() picks copy or delete
 * from the entry's operation type, and cleanup() then deletes, requeues or leaves the entry and
 * logs one timing line. A copy goes either to the single destination NAS, or, when none is given,
 * through several target lists, regional audio NASes and one NAS per datacenter. Those steps share
 * and grow existsNasIds, so no NAS is copied to twice. The recording is loaded once and cached,
 * nextAttemptTs set to Long.MAX_VALUE is the success marker cleanup() reads, and error() records
 * failures on the queue value.
 */
package com.syratec.storage.impl;

import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.rec.RecordingType;
import com.syratec.db.DatabaseException;
import com.syratec.inf.fileTransfer.common.FilesExchangeService;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.inf.interfaces.NASFlags;
import com.syratec.storage.interfaces.RecordingReplicationValue;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

public class RecordingReplicationProcess implements Runnable {
	private static final Logger LOG = Logger.getLogger(RecordingReplicationProcess.class);
	private final FileStorageManager fileStorageManager;
	private final RecordingReplicationValue value;
	private RecordingValue recording = null;
	private final long initTs; // timestamp when constructor called
	private String banner = null;
	/**
	 * Collects warning text from every copyRecording call; getStatMessage prints it when
	 * non-empty.
	 */
	private StringBuilder warnings = new StringBuilder("");
	private long processStartedTs = 0;
	private long errorTs = 0;
	private long transferStartedTs = 0;
	private long transferFinishedTs = 0;
	private long updateStartedTs = 0;
	private long updateFinishedTs = 0;
	private long totalTs = 0;
	/**
	 * Bytes of the last copied file, -1 until a copy returns; while negative, getStatMessage
	 * prints "-" and skips the transfer rate.
	 */
	private long size = -1;
	private String filename;
	/**
	 * Per-NAS progress text for the log: NAS ids with elapsed ms in parentheses, failed ones
	 * prefixed with "!", and "->" between NASes that already held the file and newly copied ones.
	 */
	private String nasLabel = "";

	protected RecordingReplicationProcess(FileStorageManager fileStorageManager, RecordingReplicationValue value) {
		this.fileStorageManager = fileStorageManager;
		this.value = value;
		this.initTs = System.currentTimeMillis();
	}

	protected RecordingReplicationProcess(FileStorageManager fileStorageManager, RecordingReplicationValue value, RecordingValue recording) {
		this(fileStorageManager, value);
		this.recording = recording;
	}

	@Override
	public void run() {
		processStartedTs = System.currentTimeMillis();
		// Log prefix of domain id, queue entry id and recording id; copy() and delete() append the
		// operation and call session id.
		banner = "[D" + fileStorageManager.getDomainId() + "] " + value.getId() + "[" + value.getRecordingId() + "] ";

		try {
			transferStartedTs = System.currentTimeMillis();
			value.setTransferStartedTs(transferStartedTs);
   		nasLabel = "#" + value.getDstNasId();
      // A false result leaves nextAttemptTs unchanged, so cleanup() requeues the entry, or drops
      // it if it is aged.
      if (process()) {
      	transferFinishedTs = System.currentTimeMillis();
      	value.setNextAttemptTs(Long.MAX_VALUE); 	// use nextAttemptTs as queue status bit
	    }
		} catch (RuntimeException e) {
    	LOG.error(banner + " RuntimeException ", e);
      error(e.toString());
		} catch (Exception e) {
			LOG.error(banner + " Exception ", e);
      error(e.toString());
		} finally {
    	cleanup();
		}
	}

	// return false only when entry should be re-queued (future attempt time is set) 
	// else should return true and remove entry from queue
	private boolean process() throws DatabaseException, FinderException, IOException, NamingException, SQLException {
		// Code 1 copies and 2 deletes; 4 and 5 return false and cleanup() leaves those entries
		// untouched; any other code is recorded as an error and requeued.
		switch (value.getOperationType()) {
			case 1:
				return copy();
			case 2:
				return delete();
			case 4:
			case 5:
				return false;	// not handled here
			default:
      	error("Unknown operation_type == " + value.getOperationType());
      	return false;
		}
	}

	/**
	 * True only for voicemail recordings when the storage manager is global; copy() then also
	 * copies to one NAS per cluster region.
	 */
	protected boolean isGlobal() throws FinderException {
		RecordingType atype = getRecording().getType();
		return atype == RecordingType.QCB_VOICEMAIL && fileStorageManager.isGlobal();
	}

	private boolean copy() throws DatabaseException, FinderException, IOException, NamingException, SQLException {
		banner += " COPY ";
		banner += getRecording().getCallSessionId();
		filename = getRecording().getFilename();
		boolean result = true;
		// A nonzero destination limits the copy to that NAS; an exception from copyRecording
		// propagates to run() and the entry is requeued.
		if (value.getDstNasId() != 0L) {
	    size = fileStorageManager.copyRecording(getRecording(), value.getDstNasId(), value.getQueuedTs(), banner, warnings);
		} else {
			// NASes that already hold the recording; each later copy step adds to this collection,
			// so later target lists skip NASes already covered.
			Collection<Long> existsNasIds = fileStorageManager.getRecordingTable().findNASes(value.getRecordingId());
			nasLabel = join(existsNasIds, ",") + "->";
			// sequentially copy to dst NASes
			result = copyFiles(fileStorageManager.getExplicitFileReplications(value.getSrcNasId(), 16), existsNasIds) && result;
			result = copyFiles(fileStorageManager.getRecNasIds(), existsNasIds) && result;
			result = copyFiles(fileStorageManager.getDomainNasAddlForRecordingIds(), existsNasIds) && result;
			if (isGlobal()) {
				result = copyAudio(existsNasIds) && result;
			}
			Collection<Long> configuredNasIds = fileStorageManager.getDomainNASIds(16);
			// Each datacenter needs one copy; configuredNasIds are the candidates and existsNasIds
			// is checked first.
			for (Long dc : fileStorageManager.getDomainDatacenterIds()) {
				result = copyToDatacenter(dc, configuredNasIds, existsNasIds) && result;
			}
		}
		// The pass-thru source NAS is only a staging point: once copies succeeded, this is the
		// recording's last queue entry and the recording is on more than one NAS, its source copy
		// is removed from storage and from the recording table.
		if (result &&
				fileStorageManager.getPassThruNasIds().contains(value.getSrcNasId()) &&
				fileStorageManager.getRecordingReplicationQueue().findByRecordingId(value.getRecordingId()).size() == 1 &&
				fileStorageManager.getRecordingTable().findNASes(value.getRecordingId()).size() > 1) {
			// only this queue entry is left and the recording is on more than one NAS: delete the pass-thru source copy
			if (fileStorageManager.delete(value.getSrcNasId(), getRecording().getFilename(), this.banner)) {
				fileStorageManager.getRecordingTable().deleteFromNAS(value.getRecordingId(), value.getSrcNasId());
				LOG.debug("Pass-thru mode deleted " + getRecording().getFilename() + " from [NAS#" + value.getSrcNasId() + "]");
			} else
				LOG.warn("Pass-thru mode enabled but can't delete " + getRecording().getFilename() + " from [NAS#" + value.getSrcNasId() + "]");
		}
		return result;
	}

	protected boolean copyAudio(Collection<Long> existsNasIds) throws FinderException {
		boolean result = true;
		HashSet<Long> nasRegions = new HashSet<>();
		// For each cluster region, tries recordings-flagged NASes of that region in id order and
		// stops at the first that copies or already holds the file; nasRegions keeps a region from
		// being handled twice.
		for (Long clusterRegion : fileStorageManager.getVfeClusterRegionIds()) {
			if (!nasRegions.contains(clusterRegion)) {
				for (NASValue nasValue : fileStorageManager.getFileStorageService().getNASValuesListOrderById()) {
					if (Objects.equals(clusterRegion, nasValue.getRegionId()) &&
							FlagsUtil.isSet(nasValue.getFlags(), NASFlags.NAS_FOR_RECORDINGS) &&
							copyFiles(Arrays.asList(nasValue.getId()), existsNasIds)) {
						nasRegions.add(clusterRegion);
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns the first non-null argument, or null when all are null or none are given.
	 */
	protected static Integer ifnull(Integer... values) {
		for (int i=0; i < values.length; i++)
			if (values[i] != null)
				return values[i];
		return null;
	}

	private boolean copyFiles(Collection<Long> dst, Collection<Long> existsNasIds) throws FinderException {
		boolean result = true;
		boolean isKeepRecordingsInRegion = fileStorageManager.isKeepRecordingsInRegion();
		// Source region, compared with each target's region when keep-recordings-in-region is on.
		Long srcRegionId = fileStorageManager.getFileStorageService().getNASValue(value.getSrcNasId()).getRegionId();
		for (Long nasId : dst) {
			final long t = System.currentTimeMillis();
			try {
				NASValue nasValue = fileStorageManager.getFileStorageService().getNASValue(nasId);
				// Skips NASes that already hold the recording; with keep-in-region set, also skips
				// NASes whose region differs from the source's (Objects.equals treats two null
				// regions as equal).
				if (!existsNasIds.contains(nasId) && (!isKeepRecordingsInRegion || Objects.equals(srcRegionId, nasValue.getRegionId()))) {
					size = fileStorageManager.copyRecording(getRecording(), nasId, value.getQueuedTs(), banner, warnings);
					existsNasIds.add(nasId);
					nasLabel += (nasLabel.endsWith("->") ? "" : ",") + nasId + "(" + (System.currentTimeMillis() - t) + ")";
				}
			} catch (Exception e) {
				LOG.warn(banner + " Exception in copy() to NAS#" + nasId, e);
				nasLabel += (nasLabel.endsWith("->") ? "" : ",") + "!" + nasId + "(" + (System.currentTimeMillis() - t) + ")";
				result = false;
			}
		}
		return result;
	}

	// return true immediately if copied to datacenter
	// return true if no idea what to do
	private boolean copyToDatacenter(Long datacenterId, Collection<Long> configuredNasIds, Collection<Long> existsNasIds) throws FinderException, NamingException, SQLException {
		// A NAS in this datacenter already holding the recording means no copy is needed.
		for (Long nasId : existsNasIds) {
			if (datacenterId.equals(fileStorageManager.getFileStorageService().getNASValue(nasId).getDatacenterId())) {
				return true; // recording already replicated to this datacenter
			}
		}
		Long srcRegionId = fileStorageManager.getFileStorageService().getNASValue(value.getSrcNasId()).getRegionId();
		boolean isKeepRecordingsInRegion = fileStorageManager.isKeepRecordingsInRegion();
		Collection<Long> passThruNasIds = fileStorageManager.getPassThruNasIds();
		int failures = 0;
		// Candidates are tried in order and the first success returns true. The method returns
		// false only if some attempts failed and none succeeded; if no candidate matched, it
		// returns true.
		for (Long nasId : configuredNasIds) {
			if (passThruNasIds.contains(nasId))
				continue;	// don't copy to pass-through nodes, and try another
			NASValue nasValue = fileStorageManager.getFileStorageService().getNASValue(nasId);
			if (datacenterId.equals(nasValue.getDatacenterId()) && (!isKeepRecordingsInRegion || Objects.equals(srcRegionId, nasValue.getRegionId()))) {
				final long t = System.currentTimeMillis();
				try {
					size = fileStorageManager.copyRecording(getRecording(), nasId, value.getQueuedTs(), banner, warnings);
					existsNasIds.add(nasId);
					nasLabel += (nasLabel.endsWith("->") ? "" : ",") + nasId + "(" + (System.currentTimeMillis() - t) + ")";
					return true;
				} catch (Exception e) {
					failures++;
					LOG.warn(banner + " Exception in copyToDatacenter() NAS#" + nasId, e);
					nasLabel += (nasLabel.endsWith("->") ? "" : ",") + "!" + nasId + "(" + (System.currentTimeMillis() - t) + ")";
				}
			}
		}
		return failures == 0;
	}

	private boolean delete() throws DatabaseException, FinderException {
		banner += " DELETE ";
		banner += getRecording().getCallSessionId();
		Collection<Long> nasIds;
		// With a destination, only that NAS; otherwise every NAS the recording table lists for the
		// recording.
		if (value.getDstNasId() != 0L) {
			nasIds = Arrays.asList(value.getDstNasId());
		} else {
			nasIds = fileStorageManager.getRecordingTable().findNASes(value.getRecordingId());
		}
		StringBuilder sb = new StringBuilder();
		boolean result = true;
		for (Long nasId : nasIds) {
			if (sb.length() > 0)
				sb.append(",");
			final long t = System.currentTimeMillis();
			// A failed delete records an error but the loop continues, giving a label like
			// "3(12),!7(40)".
			boolean deleted = fileStorageManager.delete(nasId, getRecording().getFilename(), this.banner);
			if (deleted) {
				sb.append(nasId);
	    	// mark recording as removed from nas
	    	fileStorageManager.getRecordingTable().deleteFromNAS(value.getRecordingId(), nasId);
			} else {
				error("Delete returned false");
				result = false;
				sb.append("!").append(nasId);
			}
			sb.append("(").append(System.currentTimeMillis() - t).append(")");
		}
		nasLabel = sb.toString();
		return result;
	}

	/**
	 * Loads the recording on first use and caches it for later calls.
	 */
	private RecordingValue getRecording() throws FinderException {
		RecordingValue r = recording;
		if (r == null) {
			r = fileStorageManager.getRecordingTable().findById(value.getRecordingId());
			recording = r;
		}
		return recording;
	}

	private void error(String msg) {
    this.errorTs = System.currentTimeMillis();
    // Messages longer than 250 characters are cut to their first 249.
    if ((msg != null) && (msg.length() > 250))
    	msg = msg.substring(0, 249);
    value.setLastErrorMessage(msg);
    value.setLastErrorTs(errorTs);
    // Each error() call adds one, so a single run can add several, for example a delete that fails
    // on two NASes adds two.
    value.setErrorCount(value.getErrorCount() + 1);
	}

	private boolean isDropAgedErrorTasks() {
    // Converts hours to ms, so maxAgeForErrorQuery 24 gives 86,400,000 ms; an entry queued earlier
    // than that is dropped and not requeued, and only when dropAgedErrorTasks is on.
    return FilesExchangeService.FESettings.dropAgedErrorTasks &&
    		value.getQueuedTs() < (System.currentTimeMillis() - (FilesExchangeService.FESettings.maxAgeForErrorQuery * 3600000));
	}

	private void cleanup() {
    try {
    	updateStartedTs = System.currentTimeMillis();
    	// Order matters: types 4 and 5 are untouched, successes are deleted, aged failures are
    	// deleted and marked EXPIRED, and all others are requeued.
    	if (value.getOperationType() == 4 ||
    			value.getOperationType() == 5)
    		;	// noop
    	else if (value.getNextAttemptTs() == Long.MAX_VALUE)	// success: nextAttemptTs set to Long.MAX_VALUE
    		fileStorageManager.getRecordingReplicationQueue().delete(value.getId());
    	else if (isDropAgedErrorTasks()) {
    		this.banner += " EXPIRED";
    		fileStorageManager.getRecordingReplicationQueue().delete(value.getId());				
    	} else
        fileStorageManager.getRecordingReplicationQueue().requeue(value);
      updateFinishedTs = System.currentTimeMillis();
		} catch (FinderException | NamingException | SQLException | RuntimeException e) {
    	LOG.error("Exception in cleanup()", e);
    	// A failure here is appended to any earlier error message, so both reach the queue value.
    	if (value.getLastErrorMessage() != null)
    		error(value.getLastErrorMessage() + "; " + e.toString());
    	else
    		error(e.toString());
		}
    totalTs = System.currentTimeMillis();
    LOG.info(getStatMessage());
	}

	private String iff(boolean condition, long value, String otherwise) {
		if (condition)
			return String.valueOf(value);
		return otherwise;
	}

	/**
	 * Returns null for a null collection; elements are separated by delim with none before the
	 * first, so [3, 7] with "," gives "3,7".
	 */
	protected static String join(Collection<?> c, String delim) {
	  if(null == c) {
	    return null;
	  }
	  StringBuilder sb = new StringBuilder();
	  {
	    boolean first = false;
	
	    for(Object i : c) {
	      if(first)
	        sb.append(delim);
	      else {
	        first = true;
	      }
	      sb.append(i);
	    }
	
	  }
	  return sb.toString();
	}

	protected String getStatMessage() {
    StringBuilder sb = new StringBuilder();
    sb.append(banner).append(" :");
    if (errorTs > 0)
    	sb.append(" ERROR \"").append(value.getLastErrorMessage()).append("\" ");
    else if (transferFinishedTs > 0)
    	sb.append(" FINISHED ");
    if (warnings.length() > 0)
    	sb.append(" warnings(s) ").append(warnings).append(" ");
    // queue is the time from queueing to construction, ent from construction to run start, prep
    // from run start to transfer start, tx the transfer and upd the cleanup update; each prints
    // "-" while its stamp is unset.
    sb.append("(queue/ent/prep/tx/upd) ").append(iff(value.getQueuedTs() > 0, initTs - value.getQueuedTs(), "-")).append("/").append(iff(processStartedTs > 0, processStartedTs - initTs, "-")).append("/");
    sb.append(iff(transferStartedTs > 0, transferStartedTs - processStartedTs, "-"));
    sb.append("/").append(iff(transferFinishedTs > 0, transferFinishedTs - transferStartedTs, "-")).append("/").append(iff(updateFinishedTs > 0, updateFinishedTs - updateStartedTs, "-")).append(" ms");
    sb.append(" \"");
    sb.append("[").append(nasLabel).append("]");
    sb.append(filename).append("\"");
    // Rate in bytes per second: 2,000,000 bytes over 500 ms gives 4,000,000 b/s; the check keeps
    // the divisor positive.
    if (transferFinishedTs > 0 && transferFinishedTs > transferStartedTs && size >= 0)
    	sb.append(" avg ").append((1000 * size)/(transferFinishedTs - transferStartedTs)).append(" b/s");
    sb.append(" total ").append(iff(totalTs > 0, totalTs - initTs, "-")).append(" ms ").append(size >= 0 ? String.valueOf(size) : "-").append(" byte(s)");
    return sb.toString();
	}
}
