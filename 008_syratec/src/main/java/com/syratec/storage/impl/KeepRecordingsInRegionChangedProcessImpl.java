package com.syratec.storage.impl;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.db.DatabaseException;
import com.syratec.inf.acct.interfaces.TenantFeature;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.storage.interfaces.RecordingReplicationValue;
import com.syratec.util.VccConfigUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Applies the KEEP_RECORDINGS_IN_REGION feature state for one domain, using queue entries with
 * recording id 0 as markers: type 4 carries progress, type 5 entries are discarded.
 */
public class KeepRecordingsInRegionChangedProcessImpl implements Runnable {

	private static final Logger LOG = Logger.getLogger(KeepRecordingsInRegionChangedProcessImpl.class);

	/**
	 * the length of intervals in milliseconds.
	 */
	public static final String INTERVAL_PROPERTY = KeepRecordingsInRegionChangedProcessImpl.class.getName() + ".interval";
	public static final long INTERVAL_DEFAULT = TimeUnit.DAYS.toMillis(1);

	private final FileStorageManager fileStorageManager;
	private final Long domainId;
	private final long deadline;
	private final long threshold;

	/**
	 * the map of region id by NAS id.
	 */
	private HashMap<Long, Long> regionByNas = null;
	private Long interval = null;
	private long result = 0;

	/**
	 * the constructor.
	 * @param fileStorageManager
	 * @param deadline the processing deadline.
	 * @param threshold the boundary when keeping recordings in the region is enabled for the first time.
	 */
	public KeepRecordingsInRegionChangedProcessImpl(FileStorageManager fileStorageManager, long deadline, long threshold) {

		super();
		this.fileStorageManager = fileStorageManager;
		this.domainId = fileStorageManager.getDomainId();
		this.deadline = deadline;
		this.threshold = threshold;
	}

	@Override
	public void run() {

		// Errors are logged and swallowed so the calling thread keeps running.
		LOG.debug("run() entering D" + domainId);
		try {
			if (LocalHomes.getDomainHome(false).findByPrimaryKey(domainId).getPartition()
					.hasTenantFeature(TenantFeature.KEEP_RECORDINGS_IN_REGION)) {
				processEnabled();
			} else {
				processDisabled();
			}

		} catch (FinderException | NamingException | SQLException | DatabaseException e) {
			LOG.error("Exception in run() D" + domainId, e);
		} catch (RuntimeException re) {
			LOG.error("RuntimeException in run() D" + domainId, re);
		}
	}

	/**
	 * gets a map between NAS id and its region id.
	 * @return a non-null map.
	 * @throws FinderException
	 */
	protected HashMap<Long, Long> getRegionByNas() throws FinderException {

		// The NAS-to-region map is loaded once and reused; a null region id is stored as a null
		// value.
		HashMap<Long, Long> map = regionByNas;
		if (map == null) {
			map = new HashMap<>();

			try (Transaction tx = TransactionUtils.beginJoinableTransaction()) {
				Collection<NASValue> coll = NASUtil.findAll();
				for (NASValue v : coll) {
					map.put(v.getId(), v.getRegionId());
				}
			}
			regionByNas = map;
		}
		return map;
	}

	/**
	 * sets a map between NAS id and its region id.
	 * @param regionByNas the map not null.
	 */
	protected void setRegionByNas(HashMap<Long, Long> regionByNas) {
		this.regionByNas = regionByNas;
	}

	/**
	 * the length of interval in milliseconds.
	 * @return the positive value.
	 */
	protected long getInterval() {
		// The configured interval is read once and cached; default is one day (86400000 ms).
		Long value = this.interval;
		if (value == null) {
			value = VccConfigUtils.getLongValue(INTERVAL_PROPERTY, INTERVAL_DEFAULT);
			interval = value;
		}
		return value.longValue();
	}

	/**
	 * sets interval generally to process in one step.
	 * @param value the length in milliseconds.
	 */
	protected void setInterval(long value) {
		interval = Long.valueOf(value);
	}

	/**
	 * implements the processing when KEEP_RECORDINGS_IN_REGION is disable.
	 * @throws FinderException
	 * @throws NamingException
	 * @throws SQLException
	 * @throws DatabaseException
	 */
	private void processDisabled() throws FinderException, NamingException, SQLException, DatabaseException {

		LOG.debug("processDisabled() D" + domainId + " " + TenantFeature.KEEP_RECORDINGS_IN_REGION.getUiName() + " is disabled");
		Collection<RecordingReplicationValue> coll = this.fileStorageManager.getRecordingReplicationQueue().findByRecordingId(0L);
		for (RecordingReplicationValue v : coll) {
			// Only marker types 4 and 5 are removed; each removal lowers result by one, so result
			// goes negative here.
			if (v.getOperationType() != 5
					&& v.getOperationType() != 4) {
				continue;
			}
			this.fileStorageManager.getRecordingReplicationQueue().delete(v.getId().longValue());
			result--;
		}
	}

	/**
	 * implements the processing when KEEP_RECORDINGS_IN_REGION is enable.
	 * @throws FinderException
	 * @throws NamingException 
	 * @throws SQLException 
	 * @throws DatabaseException 
	 */
	private void processEnabled() throws FinderException, NamingException, SQLException, DatabaseException {

		LOG.debug("processEnabled() D" + domainId + " " + TenantFeature.KEEP_RECORDINGS_IN_REGION.getUiName() + " is enabled");
		RecordingReplicationValue maxQueuedValue = null;

		Collection<RecordingReplicationValue> coll = this.fileStorageManager.getRecordingReplicationQueue().findByRecordingId(0L);
		// Duplicate type 4 markers collapse to the one with the latest queued time; all type 5
		// markers go.
		for (RecordingReplicationValue v : coll) {
			if (v.getOperationType() == 5) {
				fileStorageManager.getRecordingReplicationQueue().delete(v.getId().longValue());
				continue;
			}
			if (v.getOperationType() == 4) {
				if (maxQueuedValue == null) {
					maxQueuedValue = v;
					continue;
				}
				if (v.getQueuedTs() > maxQueuedValue.getQueuedTs()) {
					// the stored value is obsoleted by later one
					fileStorageManager.getRecordingReplicationQueue().delete(maxQueuedValue.getId().longValue());
					maxQueuedValue = v;
					continue;
				}
				// the next value is obsoleted by stored
				fileStorageManager.getRecordingReplicationQueue().delete(v.getId().longValue());
			}
		}
		if (maxQueuedValue == null) {
			maxQueuedValue = new RecordingReplicationValue();
			maxQueuedValue.setOperationType(4);
			maxQueuedValue.setQueuedTs(System.currentTimeMillis()); // to make it the most recent
			// Setting the next attempt to this run's deadline claims the marker, so another node
			// with the same deadline sees it as taken.
			maxQueuedValue.setNextAttemptTs(deadline); // not to run parallel processing by another node
			fileStorageManager.getRecordingReplicationQueue().add(maxQueuedValue);
		} else {
			// A next attempt at or past the deadline means another run already claimed or finished
			// it; finished markers hold Long.MAX_VALUE.
			if (maxQueuedValue.getNextAttemptTs() >= deadline) {
				// already processed by another node
				LOG.info("processEnabled() already processed D" + domainId);
				return;
			}
			maxQueuedValue.setNextAttemptTs(deadline);
			fileStorageManager.getRecordingReplicationQueue().update(maxQueuedValue);
		}
		HashMap<Long, Long> regionMap = getRegionByNas();
		long intervalMs = getInterval();
		// With a positive threshold the work steps backward from the saved progress toward the
		// threshold, one interval per step, and saves progress after each step so a timed-out run
		// resumes where it stopped. Example: ts 10 days after threshold with a 1-day interval
		// takes 10 steps.
		if (threshold > 0) {
			long ts = maxQueuedValue.getTransferStartedTs();
			// No saved progress yet, so start from the marker's queued time.
			if (ts == 0) {
				ts = maxQueuedValue.getQueuedTs();
			}
			while (ts > threshold) {
				this.result += fileStorageManager.getRecordingTable().keepRecordingsInRegionEnabled(ts - intervalMs, ts, regionMap);
				ts -= intervalMs;
				maxQueuedValue.setTransferStartedTs(ts);
				fileStorageManager.getRecordingReplicationQueue().update(maxQueuedValue);
				if (System.currentTimeMillis() > deadline) {
					LOG.info("processEnabled() timeout D" + domainId + " partial result " + result);
					return;
				}
			}

		} else {
			// Without a threshold every interval reported by the recording table is processed, and
			// progress is not saved between steps.
			Collection<Long> intervals = fileStorageManager.getRecordingTable().findIntervals(intervalMs);
			for (Long ts : intervals) {
				this.result += fileStorageManager.getRecordingTable().keepRecordingsInRegionEnabled(ts, ts + intervalMs, regionMap);
				if (System.currentTimeMillis() > deadline) {
					LOG.info("processEnabled() timeout D" + domainId + " partial  result " + result);
					return;
				}
			}
		}
		// Long.MAX_VALUE marks the work complete so later runs return early.
		maxQueuedValue.setNextAttemptTs(Long.MAX_VALUE);
		fileStorageManager.getRecordingReplicationQueue().update(maxQueuedValue);
		LOG.info("processEnabled() D" + domainId + " result " + result);
	}

	/**
	 * gets the number of processed records.
	 * @return the number of affected records.
	 */
	protected long getResult() {
		return this.result;
	}
}
