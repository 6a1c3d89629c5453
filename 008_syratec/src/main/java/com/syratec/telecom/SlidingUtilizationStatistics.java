/*
 * Tracks current and peak usage counters per group, plus a sliding window of periodic peaks.
 * updateStat increments or decrements a group's counter. The task started by start regularly
 * records each counter's resetMax result, together with the conference service's peak, in an
 * expiring dataset. getStatsMap merges live peaks with those still in the window to give the
 * highest value per key over about the expiration period. maxCounters also serves as the monitor
 * for confMax and the timestamp.
 */
package com.syratec.telecom;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.util.Pair;
import com.syratec.util.expirable.ExpirableDataset;
import com.syratec.util.expirable.Extractor;
import com.google.common.collect.Maps;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

public class SlidingUtilizationStatistics {

	/**
	 * One static single-thread scheduler shared by every instance; each instance schedules its own
	 * task on it.
	 */
	private static final ScheduledExecutorService statExec = Executors.newScheduledThreadPool(1, F9ThreadFactoryFactory.newThreadFactory("SlidingUtilizatonStatisctics"));
	private ScheduledFuture<?> task;

	private long statUpdateTimestamp = 0;
	
	private final long expirationTimeMs;
	private final long updateTimeSec;
	
	private volatile com.syratec.telecom.interfaces.ConferenceService confService;
	
	private final ExpirableDataset<ExpStatEntity> expStat;
	private final Map<Object, CurStatEntity> maxCounters = Maps.newConcurrentMap();
	private int confMax = 0;
	
	private static final String MEDIA_STAT_PREFIX = "MEDIA:";
	private static final String PSTN_STAT_PREFIX = "PSTN:";

	private static final Logger log = Logger.getLogger(SlidingUtilizationStatistics.class);

	public SlidingUtilizationStatistics(long expirationTimeSec, long updateTimeSec) {
		super();
		// Converted to milliseconds for the dataset; for example, 300 s becomes 300000 ms.
		this.expirationTimeMs = expirationTimeSec * 1000;
		this.updateTimeSec = updateTimeSec;
		
		expStat = new ExpirableDataset<>(expirationTimeMs);
	}

	public void start() {		
		// The first run is immediate (delay 0), then it repeats every updateTimeSec seconds.
		task = statExec.scheduleAtFixedRate(new Runnable() {
			
			@Override
			public void run() {
				flashAndResetMax();
			}
		}, 0, updateTimeSec, TimeUnit.SECONDS);
	}
	
	public void stop() {
		if(task != null) {
			task.cancel(true);
		}
	}

	public void setConferenceService(com.syratec.telecom.interfaces.ConferenceService confService) {
		this.confService = confService;
	}

	public void resetConferenceService() {
		this.confService = null;
	}

	/**
	 * SIP, PSTN and media updates all go to one counter per key, so equal group strings across the
	 * three kinds count together.
	 */
	public void updateSipStat(String group, boolean get) {
		updateStat(group, get);
	}

	public void updatePstnStat(String group, boolean get) {
		updateStat(group, get);
	}
	
	public void updateMediaStat(String group, boolean get) {
		updateStat(group, get);
	}

	public void resetStat() {
		synchronized(maxCounters) {
			for (CurStatEntity entry : maxCounters.values()) {
				entry.resetCur();
			}
		}
	}

	/**
	 * Calls resetCur on every group not in the given collection; resetMax is not called here.
	 */
	public void resetStatExcept(Collection<String> groups) {
		synchronized(maxCounters) {
			for (Object key : maxCounters.keySet()) {
				if (!groups.contains(key)) {
					maxCounters.get(key).resetCur();
				}
			}
		}
	}
	
	/**
	 * Creates the counter on first use, so a release for an unseen group creates it and then
	 * decrements it.
	 */
	private void updateStat(Object key, boolean take) {
		synchronized(maxCounters) {
			CurStatEntity stat = maxCounters.get(key);
			if (stat == null) {
				maxCounters.put(key, stat = new CurStatEntity());
			}
			if (take)
				stat.inc();
			else 
				stat.dec();
		}
	}
	
	/**
	 * getStatsMap also calls resetMaxResourceUsed, so its reading is held in confMax until this
	 * flush. The larger of the two readings is recorded, then confMax is cleared. For example, 5
	 * read there and 3 read here records 5.
	 */
	private void updateConfStat(int maxConf) {
		if (confService != null) {
			if (confMax > maxConf)
				maxConf = confMax;
			expStat.add(new ExpStatEntity(com.syratec.telecom.interfaces.ConferenceService.class, maxConf));
			confMax = 0;
		}
	}

	private void flashAndResetMax() {
		log.info("check sliding stat");
		
		// Read outside the monitor; nothing is recorded for conferences while no service is set.
		int maxConf = confService == null ? 0 : confService.resetMaxResourceUsed();
		synchronized(maxCounters) {
			for (Map.Entry<Object, CurStatEntity> entry : maxCounters.entrySet()) {
				expStat.add(new ExpStatEntity(entry.getKey(), entry.getValue().resetMax()));
			}
			updateConfStat(maxConf);
			statUpdateTimestamp = System.currentTimeMillis();
		}

	}
	
	public Pair<String, Map<Object, Integer>> getStatsMap() {
		Map<Object, Integer> maxValues = new HashMap<>();
		int conf = confService == null ? 0 : confService.resetMaxResourceUsed();

		synchronized(maxCounters) {
			for (Map.Entry<Object, CurStatEntity> entry : maxCounters.entrySet()) {
				maxValues.put(entry.getKey(), entry.getValue().max());
			}
			if (confService != null) {
				if (confMax < conf)
					confMax = conf;
				maxValues.put(com.syratec.telecom.interfaces.ConferenceService.class, confMax);
			}
			// Starts from the live peaks and lets each window entry raise the value for its key.
			// For example, a live 2 with window entries 4 and 3 gives 4.
			return Pair.make(getStatTimestamp(), 
					expStat.find(maxValues, new Extractor<Map<Object, Integer> , ExpStatEntity>() {

						@Override
						public Map<Object, Integer> extract(Map<Object, Integer> accumulated, ExpStatEntity cur) {
							Integer curMax = accumulated.get(cur.key);
							if (curMax == null || curMax.intValue() < cur.value) {
								accumulated.put(cur.key, cur.value);
							}
							
							return accumulated;
						}
					}));
			
		}
	
	}
	
	/**
	 * Returns an empty string before the first flush. The start label is the last flush time minus
	 * the window length.
	 */
	private String getStatTimestamp() {
		if (statUpdateTimestamp == 0)
			return "";
		
		SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm:ss");
		final String from = timeFormatter.format(statUpdateTimestamp - expirationTimeMs);
		final String to = timeFormatter.format(System.currentTimeMillis());
		return "Stats for: [" + from + " - " + to + "]\n";
		
	}
}
