/*
 * Collects runtime statistics for speech operations: per-channel state timings, concurrency peaks,
 * request outcomes and durations, reported both for a sliding time window and since start. Callers
 * feed events through the synchronized on* methods. Each event moves a per-channel state record
 * and recomputes concurrency peaks over all active channels; on completion it also folds the
 * channel's times and result into the current interval and the running totals. A daemon timer
 * closes the current interval every period and pushes it onto a newest-first list, and a second
 * task trims entries that ended more than an hour earlier. Reports merge the listed intervals
 * inside the window by reflection over counter fields, whose name prefixes (max, total, num, time)
 * decide how each is merged or printed.
 */
package com.syratec.tts;

import com.syratec.tts.impl2.TtsOperation;
import com.syratec.tts.interfaces.TtsResourceType;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jboss.logging.Logger;

public class TtsStatistic {
	private static final Logger log = Logger.getLogger(TtsStatistic.class);
	
	/**
	 * Read from a system property; Integer.getInteger falls back to the default when the property
	 * is absent or not a valid integer. Default 30 gives a period timer every 30,000 ms.
	 */
	private int intervalStatPeriodSeconds = Integer.getInteger("five9.TtsStatPeriodSec", 30);
	/**
	 * Width of the sliding window in seconds used by getIntervalStatistic; default 300 merges
	 * roughly the last ten closed intervals at the default 30 s period.
	 */
	private int intervalStatWindowSeconds = Integer.getInteger("five9.TtsStatWindowSec", 300);
	/**
	 * Age limit for kept intervals; onCleanTimer drops intervals that ended more than 3,600,000 ms
	 * before it runs, so a wider window cannot reach them.
	 */
	private final int maxTheoryStatWindowSeconds = 3600;
	/**
	 * Interval still being filled by events; it is replaced, not reset, each time onPeriodTimer
	 * fires.
	 */
	private TtsIntervalStatistic currentIntervalStatistic;
	private final TtsTotalStatistic totalStatistic;

	/**
	 * The timer and task fields declared further down are instance initializers, so they are
	 * already built when this body schedules them.
	 */
	public TtsStatistic() {
		long now = System.currentTimeMillis();
		currentIntervalStatistic = new TtsIntervalStatistic(now);
		statTimer.scheduleAtFixedRate(
				statTimerTask, 
				intervalStatPeriodSeconds * 1000,
				intervalStatPeriodSeconds * 1000);
		// The clean task runs every 3600 * 500 = 1,800,000 ms, that is every half hour, trimming
		// entries older than one hour.
		statTimer.scheduleAtFixedRate(
				cleanStatTimerTask, 
				maxTheoryStatWindowSeconds * 500,
				maxTheoryStatWindowSeconds * 500);
		totalStatistic = new TtsTotalStatistic(now);
	} // TtsStatistic()

	/**
	 * Builds a fresh merged view on every call, so repeated calls do not alter the current
	 * interval, though stale list entries are pruned as a side effect.
	 */
	synchronized public String getIntervalStatistic() {
		long now = System.currentTimeMillis();
		TtsIntervalStatistic i = calcTtsIntervalStat(now);
		final String result = i.toString();
		if (log.isTraceEnabled()) {
			log.trace("getIntervalStatistic(): " + result);
		}
		return result;
	} // getIntervalStatistic()
	
	synchronized public String getStatistic() {
		return getIntervalStatistic();
	}

	/**
	 * Reports counters accumulated since construction or the last clearStatistic.
	 */
	synchronized public String getTotalStatistic() {
		final String result = totalStatistic.toString();
		if (log.isTraceEnabled()) {
			log.trace("getTotalStatistic(): " + result);
		}
		return result;
	} // getTotalStatistic()

	/**
	 * The license count is saved first because reset zeroes every int field, maxLicenses included,
	 * and is then written back to both records. Closed intervals are discarded entirely.
	 */
	synchronized public void clearStatistic() {
		long startTime = System.currentTimeMillis();
		final int numOfTtsLic = totalStatistic.maxLicenses;
		intervalStatArray.clear();
		currentIntervalStatistic.reset(startTime);
		totalStatistic.reset(startTime);
		setNumLicenses(TtsResourceType.SPEECHSYNTH, numOfTtsLic);
	} // clearStatistic()

	/**
	 * Only speech synthesis licenses are tracked; any other resource type leaves both records
	 * unchanged.
	 */
	synchronized public void setNumLicenses(TtsResourceType type, int numLicenses) {
		if (type == TtsResourceType.SPEECHSYNTH) {
			totalStatistic.maxLicenses = numLicenses;
			currentIntervalStatistic.maxLicenses = numLicenses;
		}
	} // setNumLicenses

	public int getTotalSuccessRequests() {
		return totalStatistic.totalSuccessRequests;
	}

	public int getTotalFailedRequests() {
		return totalStatistic.totalFailedRequests;
	}

	/**
	 * Callback applied by Statistic.iterate to each instance field in turn.
	 */
	private interface Action {
		    void perform(Field field);
	}

	/**
	 * Base for the counter records. Its helpers walk the runtime class and every superclass by
	 * reflection, so fields added to a subclass join reset, merge and printing without further
	 * code, as long as they are int or long and follow the name prefixes.
	 */
	private class Statistic {
		public void iterate(Action action) {
			 Class<?> cls = getClass();
			 while (cls != null) {
				 for (Field field : cls.getDeclaredFields()) {
					 // Static fields such as constants and synthetic fields such as the hidden
					 // reference to the enclosing instance are skipped so they are never zeroed or
					 // merged.
					 if (Modifier.isStatic(field.getModifiers())) continue;
					 if (field.isSynthetic()) continue;
					 action.perform(field);
				 }
				 cls = cls.getSuperclass();
			 }
		}
		
		/**
		 * Zeroes every int and long field of obj; list, map and boolean fields keep their values,
		 * so callers must reset those themselves.
		 */
		void reset(final Object obj) {
			iterate(new Action() {
				@Override
				public void perform(Field field) {
					try {
						field.setAccessible(true);
						if (field.getType().equals(int.class)) {
							field.setInt(obj, 0);
						} else if (field.getType().equals(long.class)) {
							field.setLong(obj, 0);
						}
					} catch (IllegalAccessException e) {
						log.error("can't read field value due to IllegalAccessException");
						return;
					}
				}
			});
		}

		/**
		 * Raises each int or long field whose name starts with max to the larger of the two
		 * records' values, e.g. 4 and 7 give 7. maxLicenses is included, so the merged value is
		 * the highest license count seen.
		 */
		void max(final Object obj, final Statistic another) {
			iterate(new Action() {
				@Override
				public void perform(Field field) {
					if (!field.getName().startsWith("max")) return;
					try {
						field.setAccessible(true);
						if (field.getType().equals(int.class)) {
							field.setInt(obj, Math.max(field.getInt(obj), field.getInt(another)));
						} else if (field.getType().equals(long.class)) {
							field.setLong(obj, Math.max(field.getLong(obj), field.getLong(another)));
						}
					} catch (IllegalAccessException e) {
						log.error("can't read field value due to IllegalAccessException");
						return;
					}
				}
			});
		}

		/**
		 * Adds fields named total* or num* from another into obj, e.g. 3 and 5 successes give 8.
		 * maxNum* fields begin with max, not num, so they are only combined by max.
		 */
		void total(final Object obj, final Statistic another) {
			iterate(new Action() {
				@Override
				public void perform(Field field) {
					if (!field.getName().startsWith("total")
							&& !field.getName().startsWith("num")) return;
					try {
						field.setAccessible(true);
						if (field.getType().equals(int.class)) {
							field.setInt(obj, field.getInt(obj) + field.getInt(another));
						} else if (field.getType().equals(long.class)) {
							field.setLong(obj, field.getLong(obj) + field.getLong(another));
						}
					} catch (IllegalAccessException e) {
						log.error("can't read field value due to IllegalAccessException");
						return;
					}
				}
			});
		}

		/**
		 * Prints only annotated fields, subclass fields before superclass ones; within one class
		 * the reflection order of declared fields is unspecified by the platform.
		 */
		public String toString(Object obj) {
			 Class<?> cls = getClass();
			 final StringBuffer sb = new StringBuffer(1000);
			 while (cls != null) {
				 for (Field field : cls.getDeclaredFields()) {
					if (Modifier.isStatic(field.getModifiers())) continue;
					if (field.isSynthetic()) continue;
					if (!field.isAnnotationPresent(FieldDescription.class))	continue;
					FieldDescription fieldDescAnnptation = field.getAnnotation(FieldDescription.class);
					String fieldDesc = fieldDescAnnptation.description();
					try {
						// long fields named time* hold epoch milliseconds, so they are shown as
						// dates rather than raw numbers.
						if (field.getType().equals(long.class) && field.getName().startsWith("time")) {
							sb.append("\n"+fieldDesc+": "+new Date(field.getLong(obj)));
						} else {
							sb.append("\n"+fieldDesc+": "+field.get(obj));
						}
					} catch (IllegalAccessException e) {
						log.error("can't read field value due to IllegalAccessException");
					}
				 }
				 cls = cls.getSuperclass();
			 }
			 return sb.toString();
		}
	} 

	/**
	 * Runtime retention is required because toString(Object) reads the description through
	 * reflection.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	@interface FieldDescription {
	       String description();
	}

	/**
	 * Peak values shared by the interval and total records; each name starts with max so
	 * Statistic.max merges it.
	 */
	private class CommonStatistic extends Statistic {
		@FieldDescription(description = "Number of existing licenses")
		int maxLicenses;
		@FieldDescription (description = "Max number of simultaneously executed requests")
		int maxNumExecutedRequests;
		@FieldDescription(description = "Max number of simultaneous SIP channels")
		int maxNumSipChannels;
		@FieldDescription(description = "Max request execution time")
		long maxRequestTime;
		@FieldDescription(description = "Max SIP channel time")
		long maxSipChannelTime;
		@FieldDescription(description = "Max queue length")
		int maxQueueSize;
		@FieldDescription(description = "Max time in queue")
		long maxQueueTime;
	}

	/**
	 * Peaks specific to speech synthesis: licenses in use under the two counting rules, concurrent
	 * static prompts and speaks, and the longest speak and prompt durations.
	 */
	private class TtsCommonStatistic extends CommonStatistic {
		@FieldDescription (description = "Max number of simultaneously used licenses (default licensing)")
		int maxNumOfUsedLicensesDefault;
		@FieldDescription (description = "Max number of simultaneously used licenses (explicit licensing)")
		int maxNumOfUsedLicensesExplicit;
		@FieldDescription (description = "Max number of simultaneous TTS Static Prompt operations")
		int maxNumOfFileOper;
		@FieldDescription (description = "Max number of simultaneously executed SPEAKs")
		int maxNumSpeaks;
		@FieldDescription(description = "Max SPEAK time")
		long maxSpeakingTime;
		@FieldDescription(description = "Max TTS Static Prompt time")
		long maxFileTime;
	}

	/**
	 * One period of statistics. Its num* counters cover only this period, and its time fields
	 * bound the period it covers.
	 */
	class TtsIntervalStatistic extends TtsCommonStatistic {
		@FieldDescription (description = "Interval start time")
		long timeIntervalStart;
		@FieldDescription (description = "Interval end   time")
		long timeIntervalEnd;
		/**
		 * Filled only on merged window records by calcMedRequestTime, not on single intervals.
		 */
		@FieldDescription (description = "Median of request execution time")
		long medRequestTime;
		@FieldDescription (description = "Number of successful requests")
		int numSuccessRequests;
		@FieldDescription (description = "Number of failed requests")
		int numFailedRequests;

		/**
		 * Request durations of successful completions in this interval; the window merge
		 * concatenates these lists to compute a median.
		 */
		ArrayList<Long> completedChannelsTimes = new ArrayList<>();
		/**
		 * True until updateStat has run during this interval; onPeriodTimer uses it to snapshot
		 * channel counts for an interval that saw no events.
		 */
		boolean virgin = true;

		TtsIntervalStatistic(long startTime) {
			reset(startTime);
		}

		/**
		 * Zeroes the counters through the reflective reset, then stamps the start time and clears
		 * the activity flag.
		 */
		void reset(long startTime) {
			reset(this);
			this.timeIntervalStart = startTime;
			this.virgin = true;
		}

		public String toString() {
			return "Interval TTS Statistics:" + super.toString(this) + "\n";
		}
	}

	/**
	 * Counters accumulated since start or the last clearStatistic, plus per-domain outcome counts.
	 */
	class TtsTotalStatistic extends TtsCommonStatistic {

		@FieldDescription (description = "Start time")
		long timeStart;
		/**
		 * Sum of successful request durations; it has no description, so it is shown only through
		 * the average computed in toString.
		 */
		long totalRequestTime;
		@FieldDescription (description = "Number of successful requests")
		int totalSuccessRequests;
		@FieldDescription (description = "Number of failed requests")
		int totalFailedRequests;
		@FieldDescription (description = "Number of failed requests because of license reasons")
		int totalClientLicenseFailedRequests;
		@FieldDescription (description = "Number of failed requests because of timeout")
		int totalTimeoutFailedRequests;
		@FieldDescription (description = "Number of failed requests because of server problems")
		int totalServerLicenseFailedRequests;
		@FieldDescription (description = "Number of failed Speak requests")
		int totalSpeaksWithZeroTime;

		/**
		 * Outcome counters for one domain id; these are not touched by the reflective reset, and
		 * entries persist in domainStatistic across resets.
		 */
		class DomainStatistic {
			int totalSuccessRequests = 0;
			int totalFailedRequests = 0;
			int totalSpeaksWithZeroTime;
		}

		Map<Long, DomainStatistic> domainStatistic = new HashMap<>();

		TtsTotalStatistic(long startTime) {
			reset(startTime);
		}

		void reset(long startTime) {
			reset(this);
			this.timeStart = startTime;
		}

		/**
		 * Creates the domain entry on first use, so counting for an unseen id starts from zero
		 * rather than failing.
		 */
		DomainStatistic getDomainStat(long domainId) {
			Long domainID = Long.valueOf(domainId);
			if(!domainStatistic.containsKey(domainID)) {
				domainStatistic.put(domainID, new DomainStatistic());
			}
			return domainStatistic.get(domainID);
		}

		public void incSuccessfullReqForDomain(long domainId) {
			getDomainStat(domainId).totalSuccessRequests++;
		}

		public void incFailedReqForDomain(long domainId) {
			getDomainStat(domainId).totalFailedRequests++;
		}

		@Override
		public String toString() {
			// Integer division truncates: 4,500 ms over 4 successes gives 1,125, and zero
			// successes prints 0 instead of dividing by zero.
			final long avgRequestTime =
					(totalSuccessRequests > 0) ? (totalRequestTime / totalSuccessRequests) : 0;
			String result = "Total TTS Statistics:" + super.toString(this) +
					"\nTTS: Average request execution time: " + avgRequestTime +
					"\nTTS: Domain Statistics (domainId, successfull, failed, zerospeaks): \n";
			// Counts printed tuples so a line break follows every tenth; HashMap iteration gives
			// no particular domain order.
			int k = 0 ;
			for (java.util.Map.Entry<Long, DomainStatistic> d : domainStatistic.entrySet()) {
				result += "(" + d.getKey() + "," + d.getValue().totalSuccessRequests + "," + d.getValue().totalFailedRequests + "," + d.getValue().totalSpeaksWithZeroTime + ")";
				k++;
				if (k % 10 == 0) result += "\n";
			}
			result += "\n";
			return result;
		}
	}

	/**
	 * Closed intervals, newest first; onPeriodTimer adds at the head, so timeIntervalEnd decreases
	 * toward the tail.
	 */
	private final LinkedList<TtsIntervalStatistic> intervalStatArray = new LinkedList<TtsIntervalStatistic>();
	/**
	 * Daemon timer, so it does not keep the JVM alive; all scheduled tasks share its single
	 * thread.
	 */
	private final Timer statTimer = new Timer("TtsStatisticTimer", true);

	/**
	 * After cancel the timer accepts no new tasks, so setIntervalStatPeriodSeconds fails with
	 * IllegalStateException once this has been called.
	 */
	public void stopTimer() {
		statTimer.cancel();
	}

	private class StatTimerTask extends TimerTask {
		@Override
		public void run() {
			onPeriodTimer();
		}
	}

	StatTimerTask statTimerTask = new StatTimerTask();
	
	private class CleanStatTimerTask extends TimerTask {
		@Override
		public void run() {
			onCleanTimer();
		}
	}

	CleanStatTimerTask cleanStatTimerTask = new CleanStatTimerTask();

	/**
	 * Runs on the timer thread; being synchronized, it cannot interleave with event handlers
	 * changing the current interval.
	 */
	synchronized private void onPeriodTimer() {
		log.debug("onPeriodTimer()");
		long now = System.currentTimeMillis();
		// update time of end of interval
		currentIntervalStatistic.timeIntervalEnd = now;
		// in case if no changes in system during last period add current numbers to stat
		if (currentIntervalStatistic.virgin) {
			updateStat(); 
		}
		// add previous one to array, and create new one
		intervalStatArray.addFirst(currentIntervalStatistic);
		// The closed record stays in the list unchanged; new events go to this fresh record
		// starting at the same instant.
		currentIntervalStatistic = new TtsIntervalStatistic(now);
		// The license count is carried over because the new record starts with all counters zero.
		currentIntervalStatistic.maxLicenses = totalStatistic.maxLicenses;
	} // onPeriodTimer()

	public int getIntervalStatPeriodSeconds() {
		return this.intervalStatPeriodSeconds;
	}

	/**
	 * Reschedules so the next boundary stays aligned with the current interval's start. Example:
	 * started 12 s ago and new period 30 s give a delay of 18,000 ms; 40 s elapsed gives delay 0
	 * and an immediate close. A cancelled TimerTask cannot be scheduled again, so a new instance
	 * is created.
	 */
	synchronized public void setIntervalStatPeriodSeconds(int seconds) {
		log.debug("setIntervalStatPeriodSeconds: " + seconds);
		long now = System.currentTimeMillis();
		long elapsed = now - currentIntervalStatistic.timeIntervalStart;
		// stop timer
		statTimerTask.cancel();
		// create new one
		statTimerTask = new StatTimerTask();
		// assign new value
		this.intervalStatPeriodSeconds = seconds;
		// calculate delay
		long delay = (elapsed >= seconds*1000) ? 0 : seconds*1000 - elapsed;
		// reschedule timer
		statTimer.scheduleAtFixedRate(
				statTimerTask, 
				delay,
				this.intervalStatPeriodSeconds*1000);
		
	} // setIntervalStatPeriodSeconds(int seconds)

	public int getIntervalStatWindowSeconds() {
		return this.intervalStatWindowSeconds;
	}

	/**
	 * Takes effect on the next report; entries already pruned by a narrower window are gone and do
	 * not return when the window is widened.
	 */
	synchronized public void setIntervalStatWindowSeconds(int seconds) {
		log.debug("setIntervalStatWindowSeconds: " + seconds);
		this.intervalStatWindowSeconds = seconds;
	} // setIntervalStatWindowSeconds(int seconds)

	/**
	 * Starts from an empty record at the window start and folds in every listed interval that
	 * ended after it. Example: now 1,000,000 and window 300 s give a start of 700,000; an interval
	 * ending at 700,001 is merged, one ending at 700,000 is removed from the list. The still-open
	 * current interval is not included.
	 */
	private TtsIntervalStatistic calcTtsIntervalStat(long now) {
		log.debug("calcTtsIntervalStat()");
		final long windowStartTime = now - this.intervalStatWindowSeconds*1000;
		final TtsIntervalStatistic windowStat = new TtsIntervalStatistic(windowStartTime);
		for (Iterator<TtsIntervalStatistic> it = intervalStatArray.iterator(); it.hasNext(); ) {
			TtsIntervalStatistic stat = it.next();
			if (log.isTraceEnabled()) 
				log.trace("calcIntervalStat() current stat: " + stat);
			if (stat.timeIntervalEnd > windowStartTime) {
				// The merged start can move earlier than the window start when a kept interval
				// began before it; the end starts at 0, so it becomes the latest end among merged
				// intervals.
				windowStat.timeIntervalStart = Math.min(windowStat.timeIntervalStart, stat.timeIntervalStart);
				windowStat.timeIntervalEnd   = Math.max(windowStat.timeIntervalEnd,   stat.timeIntervalEnd);
				windowStat.max(windowStat, stat);
				windowStat.total(windowStat, stat);
				windowStat.completedChannelsTimes.addAll(stat.completedChannelsTimes);
			} else {
				log.trace("stat skipped and removed");
				it.remove();
				continue;
			}
		}
		// Runs after all lists are concatenated so the median covers the whole window.
		calcMedRequestTime(windowStat);
		if (log.isTraceEnabled()) 
			log.trace("calcTtsIntervalStat() window stat: " + windowStat);
		return windowStat;
	} // calcTtsIntervalStat()

	/**
	 * Walks from the tail, the oldest end, and stops at the first recent entry, since every entry
	 * nearer the head ended later.
	 */
	synchronized private void onCleanTimer() {
		log.debug("onCleanTimer()");
		final long cleanStartTime = System.currentTimeMillis() - maxTheoryStatWindowSeconds*1000;
		// find last element
		ListIterator<TtsIntervalStatistic> it = intervalStatArray.listIterator(intervalStatArray.size());
		while (it.hasPrevious()) {
			TtsIntervalStatistic stat = it.previous();
			if (stat.timeIntervalEnd >= cleanStartTime) {
				break; // nothing to do
			} else { // timeIntervalEnd <cleanStartTime
				if (log.isTraceEnabled()) 
					log.trace("onCleanTimer() going to remove stat: " + stat);
				it.remove();
			}
		} // while there are elements
	} // onCleanTimer()

	/**
	 * Tracks one operation's current state and the time it has spent in each state, keyed in
	 * activeChannels by server id.
	 */
	private class ChannelStatistic {
		static final int STAT_STATE2_IDLE = 0;
		static final int STAT_STATE2_PROCCESSING = 1;
		static final int STAT_STATE2_QUEUED = 2;
		static final int STAT_STATE2_CHAN_STARTED = 3;
		static final int STAT_STATE2_CHAN_SPEAKING = 4;
		static final int STAT_STATE2_CHAN_COMPLETED = 5;
		static final int STAT_STATE2_CHAN_FILE = 6;
		static final int STAT_STATE2_CHAN_RECG = 7;

		ChannelStatistic(TtsResourceType resource) {
			this.resource = resource;
		}

		/**
		 * Initial IDLE accumulates nothing, so time before the first event is never counted.
		 */
		int state = STAT_STATE2_IDLE;
		TtsResourceType resource = TtsResourceType.SPEECHSYNTH;
		/**
		 * 0 marks that no state change has happened yet; setNewState then uses the first event
		 * time, giving an elapsed time of zero.
		 */
		long stateTimestamp = 0;
		long processTime = 0;
		long queueTime = 0;
		long channelTime = 0; // SIP channel opened
		/**
		 * -1 means the channel never entered this state; the value becomes 0 on entry and grows on
		 * each exit. onChannelSpeakFailed forces it to 0.
		 */
		long speakTime = -1; // speak played
		long fileTime = -1; // static prompt played
		long recgTime = -1; // recognition pending

		/**
		 * Charges the time since the last change to the state being left, then records the new
		 * state. Example: STARTED at 1,000, SPEAKING at 1,500 and STARTED at 3,500 give
		 * channelTime 2,500 and speakTime 2,000. COMPLETED is absent from the switch, so time
		 * after completion is not charged.
		 */
		public void setNewState(long now, int newState) {
			if (stateTimestamp==0)
				stateTimestamp=now; // initial write
			long elapsed = now - stateTimestamp;
			// update current counters
			switch (state) {
			case STAT_STATE2_IDLE:
				break;
			case STAT_STATE2_PROCCESSING:
				processTime += elapsed;
				break;
			case STAT_STATE2_QUEUED:
				queueTime += elapsed;
				break;
			case STAT_STATE2_CHAN_STARTED:
				channelTime += elapsed;
				// The speak counter moves from -1 to 0 on the move out of STARTED, so the
				// following SPEAKING exit adds its time to 0.
				if (newState==STAT_STATE2_CHAN_SPEAKING) {
					if (speakTime==-1) speakTime = 0;
				} else if (newState==STAT_STATE2_CHAN_RECG) {
					if (recgTime==-1) 
						recgTime = 0;
				} else if (newState==STAT_STATE2_PROCCESSING || 
						newState==STAT_STATE2_QUEUED ||
						newState==STAT_STATE2_CHAN_RECG)
					log.error("Wrong state state=STARTED, new state="+stateToString(newState));
				break;
			// Speaking time also counts as SIP channel time because the channel stays open while
			// speaking.
			case STAT_STATE2_CHAN_SPEAKING:
				channelTime += elapsed;
				speakTime += elapsed;
				if (newState==STAT_STATE2_PROCCESSING ||
						newState==STAT_STATE2_QUEUED)
					log.error("Wrong state state=SPEAKING, new state="+stateToString(newState));
				break;
			// File time is not added to channelTime, which lets updateStatTts tell prompt-only
			// requests from ones that used a SIP channel.
			case STAT_STATE2_CHAN_FILE:
				if (fileTime==-1) fileTime = 0;
				fileTime += elapsed;
				break;
			case STAT_STATE2_CHAN_RECG:
				channelTime += elapsed;
				recgTime += elapsed;
				if (newState==STAT_STATE2_PROCCESSING ||
						newState==STAT_STATE2_QUEUED)
					log.error("Wrong state state=RECOGNIZE, new state="+stateToString(newState));
				break;
			}// switch

			state = newState;
			stateTimestamp = now;
		}

		String stateToString(int state) {
			switch (state) {
			case STAT_STATE2_IDLE: 				return "IDLE";
			case STAT_STATE2_PROCCESSING: 		return "PROCCESSING";
			case STAT_STATE2_QUEUED: 			return "QUEUED";
			case STAT_STATE2_CHAN_STARTED: 		return "STARTED";
			case STAT_STATE2_CHAN_SPEAKING: 	return "SPEAKING";
			case STAT_STATE2_CHAN_COMPLETED: 	return "COMPLETED";
			case STAT_STATE2_CHAN_FILE: 		return "FILE";
			case STAT_STATE2_CHAN_RECG:			return "RECOGNIZE";
			default: 							return "UNKNOWN"; 
			}
		}

		@Override
		public String toString() {
			return	"[" + resource + "] " +
					"state:" + stateToString(state) + " " +
					"procTime=" + processTime + " " +
					"queueTime=" + queueTime + " " +
					"channelTime=" + channelTime + " " +
					"speakTime=" + speakTime + " " +
					"recgTime=" + recgTime + " " +
					"fileTime=" + fileTime;
		}
	} // class ChannelStatistic

	/**
	 * Insertion-ordered, so getActiveChannels lists channels in the order they were first seen.
	 */
	LinkedHashMap<Long, ChannelStatistic> activeChannels = new LinkedHashMap<Long, ChannelStatistic>();

	/**
	 * The resource type is captured only when the record is created; later operations for the same
	 * id keep the first one.
	 */
	private ChannelStatistic getStat(TtsOperation op) {
		// if channel not found add it to map
		ChannelStatistic channelStat = activeChannels.get(op.server_id);
		if (channelStat==null) {
			channelStat = new ChannelStatistic(op.resource);
			activeChannels.put(op.server_id, channelStat);
			log.trace("channel " + op.server_id + " added to monitoring");
		}
		return channelStat;
	} // getStat()

	synchronized public String getActiveChannels() {
		String res = "";
		for (Map.Entry<Long, ChannelStatistic> chStat : activeChannels.entrySet()) {
			res += "ch:" + chStat.getKey() + " " + chStat.getValue() + "\n";
		}
		return res;
	} // getActiveChannels()

	/**
	 * Returns ids whose last state change is older than the limit, e.g. 60 gives a 60,000 ms
	 * threshold. The channels stay tracked until dropChannel or completion removes them.
	 */
	synchronized public Collection<Long> getChannelForAudit(int maxChannelTimeSeconds) {
		final long now = System.currentTimeMillis();
		Collection<Long> suspiciosChannels = new ArrayList<>();
		
		for (Map.Entry<Long, ChannelStatistic> chStat : activeChannels.entrySet()) {
			if ((now-chStat.getValue().stateTimestamp) > maxChannelTimeSeconds*1000) {
				log.debug("suspicios channel added: " + chStat.getKey());
				suspiciosChannels.add(chStat.getKey());
			}
		}
		return suspiciosChannels;
	} // getChannelForAudit()

	synchronized public void dropChannel(Long id) {		log.debug("dropping channel from stat id=" + id);
		activeChannels.remove(id);
	}

	/**
	 * Takes a snapshot of all speech synthesis channels and raises the concurrency peaks in both
	 * the current interval and the totals. Counts nest: a SPEAKING channel counts as executing,
	 * started and speaking.
	 */
	private void updateStat() {
		// calculate what to update 
		int executingTtsChannels = 0; // active
		int queuedTtsChannels = 0;    // wait
		int startedTtsChannels = 0;   // sip channel started
		int speakingChannels = 0;     // tts is playing
		int fileChannels = 0;         // file is playing
		for (ChannelStatistic stat : activeChannels.values()) {
			// Channels of other resource types never affect these peaks.
			if (stat.resource!=TtsResourceType.SPEECHSYNTH)
				continue;
			switch (stat.state) {
			case ChannelStatistic.STAT_STATE2_PROCCESSING: 		
				executingTtsChannels++; break;
			case ChannelStatistic.STAT_STATE2_QUEUED: 			
				executingTtsChannels++;
				queuedTtsChannels++; break;       
			case ChannelStatistic.STAT_STATE2_CHAN_STARTED:
				executingTtsChannels++;
				startedTtsChannels++; break;
			case ChannelStatistic.STAT_STATE2_CHAN_SPEAKING:
				executingTtsChannels++;
				startedTtsChannels++;
				speakingChannels++; break;
			case ChannelStatistic.STAT_STATE2_CHAN_FILE:
				executingTtsChannels++;
				fileChannels++; break;
			case ChannelStatistic.STAT_STATE2_CHAN_RECG:
				log.error("wrong state: " + stat); break;
			case ChannelStatistic.STAT_STATE2_IDLE: 					
			case ChannelStatistic.STAT_STATE2_CHAN_COMPLETED: 	
			default: break;
			} 
		}
		// Example: 2 PROCESSING, 1 QUEUED, 3 STARTED, 2 SPEAKING and 1 FILE give executing 9,
		// started 5, speaking 2, file 1, default licenses 6 and explicit licenses 3.
		final int numOfUsedLicensesDefault = startedTtsChannels + fileChannels;
		final int numOfUsedLicensesExplicit = speakingChannels + fileChannels;

		//
		// update current interval statistic
		//
		if (currentIntervalStatistic.maxNumExecutedRequests < executingTtsChannels)
			currentIntervalStatistic.maxNumExecutedRequests = executingTtsChannels;
		
		if (currentIntervalStatistic.maxNumOfUsedLicensesDefault < numOfUsedLicensesDefault)
			currentIntervalStatistic.maxNumOfUsedLicensesDefault = numOfUsedLicensesDefault;
		if (currentIntervalStatistic.maxNumOfUsedLicensesExplicit < numOfUsedLicensesExplicit)
				currentIntervalStatistic.maxNumOfUsedLicensesExplicit = numOfUsedLicensesExplicit;

		if (currentIntervalStatistic.maxNumOfFileOper < fileChannels)
			currentIntervalStatistic.maxNumOfFileOper = fileChannels; 
			
		if (currentIntervalStatistic.maxNumSipChannels < startedTtsChannels)
			currentIntervalStatistic.maxNumSipChannels = startedTtsChannels;
		if (currentIntervalStatistic.maxNumSpeaks < speakingChannels)
			currentIntervalStatistic.maxNumSpeaks = speakingChannels;
		if (currentIntervalStatistic.maxQueueSize < queuedTtsChannels)
			currentIntervalStatistic.maxQueueSize = queuedTtsChannels;
		// Records that the interval has seen a snapshot, so onPeriodTimer does not take another.
		currentIntervalStatistic.virgin = false; // mark that update performed
		
		//
		// update total statistic
		//
		if (totalStatistic.maxNumExecutedRequests < executingTtsChannels)
			totalStatistic.maxNumExecutedRequests = executingTtsChannels;
		
		if (totalStatistic.maxNumOfUsedLicensesDefault < numOfUsedLicensesDefault)
			totalStatistic.maxNumOfUsedLicensesDefault = numOfUsedLicensesDefault;
		if (totalStatistic.maxNumOfUsedLicensesExplicit < numOfUsedLicensesExplicit)
			totalStatistic.maxNumOfUsedLicensesExplicit = numOfUsedLicensesExplicit;
			
		if (totalStatistic.maxNumSipChannels < startedTtsChannels)
			totalStatistic.maxNumSipChannels = startedTtsChannels;
			
		if (totalStatistic.maxNumOfFileOper < fileChannels)
			totalStatistic.maxNumOfFileOper = fileChannels;
		if (totalStatistic.maxNumSpeaks < speakingChannels)
			totalStatistic.maxNumSpeaks = speakingChannels;
		if (totalStatistic.maxQueueSize < queuedTtsChannels)
			totalStatistic.maxQueueSize = queuedTtsChannels;
		
		if (log.isTraceEnabled())
			log.trace("updateStat, TTS: " + currentIntervalStatistic + "\n" + totalStatistic);
	} // updateStat()

	/**
	 * Only speech synthesis completions reach the request counters; other resources are tracked in
	 * activeChannels but do not add to these statistics.
	 */
	private void updateStat(ChannelStatistic channelStat, TtsOperation op) {
		if (channelStat.resource==TtsResourceType.SPEECHSYNTH) {
			updateStatTts(channelStat, op);
		} 
	} // updateStat()

	private void updateStatTts(ChannelStatistic channelStat, TtsOperation op) {
		if (op==null) return;
		if (channelStat!=null) {
			long requestTime =0;
			// Request execution time is sum of process, queue and channel time or the file time.
			// If a SIP channel was used, use channelTime; otherwise use the file time.
			if (channelStat.channelTime > 0) {
				// Example: process 20, queue 100 and channel 500 give 620. When no SIP channel was
				// used, the file time replaces the channel time, e.g. 20 + 100 + 300 = 420.
				requestTime = channelStat.processTime + channelStat.queueTime + channelStat.channelTime;
			} else {
				requestTime = channelStat.processTime + channelStat.queueTime + channelStat.fileTime;
			}
			// Only successful requests add to the total duration and to the median list, so the
			// average and the median reflect successes alone.
			if (op.result==TtsOperation.OPER_RESULT_SUCCESS) { // completed
				totalStatistic.totalRequestTime += requestTime;
				currentIntervalStatistic.completedChannelsTimes.add(requestTime);
			}

			// Peak durations are raised for every outcome, failed or not.
			if (currentIntervalStatistic.maxRequestTime < requestTime)
				currentIntervalStatistic.maxRequestTime = requestTime;
			if (totalStatistic.maxRequestTime < requestTime)
				totalStatistic.maxRequestTime = requestTime;
			if (currentIntervalStatistic.maxSipChannelTime < channelStat.channelTime)
				currentIntervalStatistic.maxSipChannelTime = channelStat.channelTime;
			if (totalStatistic.maxSipChannelTime < channelStat.channelTime)
				totalStatistic.maxSipChannelTime = channelStat.channelTime;
			if (currentIntervalStatistic.maxSpeakingTime < channelStat.speakTime)
				currentIntervalStatistic.maxSpeakingTime = channelStat.speakTime;
			if (totalStatistic.maxSpeakingTime < channelStat.speakTime)
				totalStatistic.maxSpeakingTime = channelStat.speakTime;
			if (currentIntervalStatistic.maxFileTime < channelStat.fileTime)
				currentIntervalStatistic.maxFileTime = channelStat.fileTime;
			if (totalStatistic.maxFileTime < channelStat.fileTime)
				totalStatistic.maxFileTime = channelStat.fileTime;
			if (currentIntervalStatistic.maxQueueTime < channelStat.queueTime)
				currentIntervalStatistic.maxQueueTime = channelStat.queueTime;
			if (totalStatistic.maxQueueTime < channelStat.queueTime)
				totalStatistic.maxQueueTime = channelStat.queueTime;
		}
		if (op.result==TtsOperation.OPER_RESULT_SUCCESS) { // completed
			currentIntervalStatistic.numSuccessRequests++;
			totalStatistic.totalSuccessRequests++;
			totalStatistic.getDomainStat(op.domainId).totalSuccessRequests++;
			// A success whose speak counter is exactly 0 counts as a zero-time speak, for example
			// after onChannelSpeakFailed forced it to 0.
			if (channelStat != null && channelStat.speakTime == 0) { // Speak without time
				totalStatistic.totalSpeaksWithZeroTime++;
				totalStatistic.getDomainStat(op.domainId).totalSpeaksWithZeroTime++;
			}
		} else if (op.result==TtsOperation.OPER_RESULT_FAILED) { // server failure
			currentIntervalStatistic.numFailedRequests++;
			totalStatistic.getDomainStat(op.domainId).totalFailedRequests++;
			totalStatistic.totalFailedRequests++;
			totalStatistic.totalServerLicenseFailedRequests++;
		} else if (op.result<=-2) { // client/license failure
			// Result codes of -2 and below count as client or license failures; timeout is a
			// subset that is also counted separately. Codes matching neither constant and above -2
			// change no counter here.
			currentIntervalStatistic.numFailedRequests++;
			totalStatistic.getDomainStat(op.domainId).totalFailedRequests++;
			totalStatistic.totalFailedRequests++;
			totalStatistic.totalClientLicenseFailedRequests++;
			if (op.result==TtsOperation.OPER_RESULT_TIMEDOUT) { // timeout
				totalStatistic.totalTimeoutFailedRequests++;
			}
		}
		if (log.isTraceEnabled())
			log.trace("updateStat: " + currentIntervalStatistic + "\n" + totalStatistic);
	} // updateStatTts()

	/**
	 * Each event handler follows the same steps: timestamp, fetch or create the channel record,
	 * move its state, then refresh the concurrency peaks.
	 */
	synchronized public void onChannelProcessing(TtsOperation op) {
		log.debug("channel " + op.server_id + " start processing");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_PROCCESSING);
		updateStat();
		log.trace("channel " + op.server_id + " stat: " + channelStat);
	} // onChannelProcessing()

	synchronized public void onChannelQueued(TtsOperation op) {
		log.debug("channel " + op.server_id + " queued");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_QUEUED);
		updateStat();
		log.trace("channel " + op.server_id + " stat: " + channelStat);
	} // onChannelQueued()

	synchronized public void onChannelSipStarted(TtsOperation op) {
		log.debug("channel " + op.server_id + " started");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_CHAN_STARTED);
		updateStat();
		log.trace("channel " + op.server_id + " stat: " + channelStat);
	} // onChannelSipStarted()

	synchronized public void onChannelSpeakStarted(TtsOperation op) {
		log.debug("channel " + op.server_id + " speak started");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_CHAN_SPEAKING);
		updateStat();
		log.trace("channel " + op.server_id + " stat: " + channelStat);
	} // onChannelSpeakStarted()

	synchronized public void onFileStarted(TtsOperation op) {
		log.debug("channel " + op.server_id + " file started");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_CHAN_FILE);
		updateStat();
		log.trace("channel " + op.server_id + " stat: " + channelStat);
	} // onFileStarted()

	/**
	 * Returns the channel to STARTED and forces speakTime to 0, so a later successful completion
	 * is counted as a zero-time speak.
	 */
	synchronized public void onChannelSpeakFailed(TtsOperation op) {
		log.debug("channel " + op.server_id + " speak failed");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_CHAN_STARTED);
		channelStat.speakTime = 0;
		updateStat();
		log.trace("channel " + op.server_id + " stat: " + channelStat);
	} // onChannelSpeakFailed()

	/**
	 * Going back to STARTED lets the channel speak again; later speak time adds to the same
	 * counter.
	 */
	synchronized public void onChannelSpeakCompleted(TtsOperation op) {
		log.debug("channel " + op.server_id + " speak completed");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_CHAN_STARTED);
		updateStat();
		log.trace("channel " + op.server_id + " stat: " + channelStat);
	} // onChannelSpeakCompleted()

	synchronized public void onChannelRecgStarted(TtsOperation op) {
		log.debug("channel " + op.server_id + " recg started");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_CHAN_RECG);
		updateStat();
		log.trace("channel " + op.server_id + " stat: " + channelStat);
	} // onChannelRecgStarted

	synchronized public void onChannelRecgCompleted(TtsOperation op) {
		log.debug("channel " + op.server_id + " recg completed");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_CHAN_STARTED);
		updateStat();
		log.trace("channel " + op.server_id + " stat: " + channelStat);
	} // onChannelRecgCompleted()

	/**
	 * Order matters: the state change first charges the final state's time, the snapshot then
	 * excludes this now-COMPLETED channel, the completion record then uses the finished times, and
	 * only then is the record removed.
	 */
	synchronized public void onChannelCompleted(TtsOperation op) {
		log.debug("channel " + op.server_id + " completed");
		long now = System.currentTimeMillis();
		ChannelStatistic channelStat = getStat(op);
		channelStat.setNewState(now, ChannelStatistic.STAT_STATE2_CHAN_COMPLETED);
		updateStat();
		updateStat(channelStat, op);
		activeChannels.remove(op.server_id);
		log.debug("channel " + op.server_id + " stat: " + channelStat);
	} // onChannelCompleted()

	/**
	 * Sorts the merged list in place and takes index size/2, the upper middle for even counts:
	 * [100, 200, 300, 400] gives 300. An empty list leaves the value at 0 from reset.
	 */
	private void calcMedRequestTime(TtsIntervalStatistic stat) {
		if (stat.completedChannelsTimes.size()==0) return;
		Collections.sort(stat.completedChannelsTimes);
		stat.medRequestTime = stat.completedChannelsTimes.get(stat.completedChannelsTimes.size()/2);
	} // calcMedRequestTime()
} // class TtsStatistic
