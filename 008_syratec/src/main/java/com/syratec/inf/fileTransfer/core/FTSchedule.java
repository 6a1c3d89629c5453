package com.syratec.inf.fileTransfer.core;

import com.syratec.inf.fileTransfer.core.FTDomainConfig.PeriodDesc;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.util.FTUtil;

import java.util.SortedSet;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.jboss.logging.Logger;

/**
 * Schedule of a file transfer switch, from a text such as "daily*10pm-6am" (see
 * {@link FTScheduleParser}): transfer is enabled inside its periods and disabled between them. An
 * empty text enables transfer all the time. At the end of each period the listeners are told, and
 * the periods are computed again from that moment.
 */
public class FTSchedule extends Schedule {

	/** how far ahead the periods are computed */
	static final long HORIZON = 7 * FTScheduleParser.astronomicalDay;

	private static final Logger log = Logger.getLogger(FTSchedule.class);

	// No initializers on these fields: parse() sets them from the super constructor, before the
	// initializers of this class would run and overwrite them.
	private SortedSet<PeriodDesc> periods;
	private FTAssistant assistant;
	private volatile boolean closed;
	private long nextChangeAt;

	public FTSchedule(String config, FTAssistant assistant) {
		super(config);
		// Set after super(config) has already run parse, so parse must not use it. planNextChange
		// needs it, so that call comes last.
		this.assistant = assistant;
		planNextChange();
	}

	/**
	 * Computes the periods from one day back (a period that began yesterday may still be running)
	 * to the horizon.
	 */
	@Override
	protected void parse(String config) {
		if (config == null || config.trim().length() == 0) {
			periods = null;
			return;
		}
		long now = System.currentTimeMillis();
		// Example: with now at noon, periods run from noon yesterday to noon seven days ahead.
		periods = FTScheduleParser.getParsedConfig(config, now - FTScheduleParser.astronomicalDay, now + HORIZON);
	}

	private PeriodDesc getPeriod(long moment) {
		// Read once so the loop works on one set even if parse replaces the field meanwhile.
		SortedSet<PeriodDesc> current = periods;
		if (current == null)
			return null;
		for (PeriodDesc period : current) {
			// Half-open [begin, end), unlike PeriodDesc.isInside: a moment at a period's begin is
			// inside it, and a moment at its end is not.
			if (period.getBegin() <= moment && moment < period.getEnd())
				return period;
		}
		return null;
	}

	public boolean isTransferEnabled() {
		// No schedule text means always enabled. A moment between periods means disabled.
		if (periods == null)
			return true;
		PeriodDesc period = getPeriod(System.currentTimeMillis());
		return period != null && period.isEnabled();
	}

	private void planNextChange() {
		long now = System.currentTimeMillis();
		PeriodDesc period = getPeriod(now);
		// Without periods, or past them, the periods are computed again at the horizon.
		long delay = period != null ? period.getEnd() - now : HORIZON;
		nextChangeAt = now + delay;
		replaceChange(schedule(new Runnable() {
			@Override
			public void run() {
				onPeriodEnd();
			}
		}, delay, TimeUnit.MILLISECONDS));
	}

	private void onPeriodEnd() {
		if (closed)
			return;
		try {
			// If parsing fails, the previous periods stay in use and listeners are still told, so
			// the schedule keeps running.
			parse(config);
		} catch (RuntimeException e) {
			log.error("failed to compute the periods of schedule '" + config + "'", e);
		}
		notifyListeners();
		// Checked again because close may have run during parse or the listeners. In that case no
		// further change is planned.
		if (!closed)
			planNextChange();
	}

	@Override
	public void close() {
		closed = true;
		super.close();
	}

	@Override
	protected Logger getLogger() {
		return log;
	}

	@Override
	protected ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
		return assistant.schedule(command, delay, unit);
	}

	@Override
	public String toString() {
		return "FTSchedule['" + config + "', transfer " + (isTransferEnabled() ? "enabled" : "disabled")
				+ " now, next change at " + FTUtil.getDayTimeWithMS(nextChangeAt) + "]";
	}
}
