package com.syratec.cc.campaign.statsutils;

import com.syratec.cc.campaign.interfaces.CurrentTimeProvider;
import com.syratec.cc.campaign.interfaces.DefaultTimeFactory;
import com.google.common.base.Verify;

import java.util.LinkedList;

public final class SlidingWindow {
	static final class Frame {
		private long start;
		private long end;

		Frame(long start) {
			this.start = start;
			this.end = start;
		}

		public long getDuration() {
			return end - start;
		}
	}

	static class Sample {
		private final long time;
		private long value;

		Sample(long time, long value) {
			this.time = time;
			this.value = value;
		}
	}

	private CurrentTimeProvider timeProvider;

	private final long step; // in ms.
	private long size = 0; // in ms.
	private long sum = 0;
	/**
	 * Samples are kept newest first. Each one holds the sum of the values added within one
	 * step-aligned time slot.
	 */
	private final LinkedList<Sample> list;
	private long pauseTime = 0;
	private boolean isSuspended = false;
	/**
	 * Pauses are also kept newest first. pauseTime is the total length of the pauses still held,
	 * and it extends the window backwards so that paused time is not counted.
	 */
	private final LinkedList<Frame> pauses;

	public SlidingWindow(long size, long step) {
		this.timeProvider = DefaultTimeFactory.getCurrentTimeProvider();
		this.list = new LinkedList<Sample>();
		this.pauses = new LinkedList<Frame>();
		this.size = size;
		this.step = step;
	}

	public void setCurrentTimeProvider(CurrentTimeProvider timeProvider) {
		this.timeProvider = timeProvider;
	}

	public void setSize(long newSize) {
		this.size = newSize;
		wipe(timeProvider.currentTimeMillis(), this.size);
	}

	/**
	 * Wipes all samples and pauses out of the window size.
	 * 
	 * @param now
	 * @param offset
	 */
	private void wipe(long now, long offset) {
		long minAllowed = now - offset;
		// first we make sure that the first pause is correct,
		// otherwise events can go out of order
		if (!pauses.isEmpty()) {
			// An open pause has its end moved to now, and pauseTime is recomputed so it includes
			// the time paused so far.
			if (isSuspended) {
				Frame firstPause = pauses.getFirst();
				// make sure correct time duration
				pauseTime -= firstPause.getDuration();
				firstPause.end = now;
				pauseTime += firstPause.getDuration();
			}
		} else {
			pauseTime = 0;
		}
		// going through all pauses and some samples
		while (true) {
			if (pauses.isEmpty() && list.isEmpty()) {
				break;
			}
			Frame lastPause = pauses.isEmpty() ? null : pauses.getLast(); // get the last pause
			Sample lastSample = list.isEmpty() ? null : list.getLast(); // get the last sample
			// Removal works from the oldest end. The cutoff moves earlier by the total paused
			// time.
			if (lastPause != null && lastPause.start < minAllowed - pauseTime) {
				pauseTime -= lastPause.getDuration();
				pauses.removeLast();
				continue;
			}
			if (lastSample != null && lastSample.time < minAllowed - pauseTime) {
				sum -= lastSample.value;
				list.removeLast();
				continue;
			}
			// no pauses or samples to remove, just make sure that pauses not in the future
			if ((lastPause == null) || (lastSample == null) || (lastPause.start >= lastSample.time)) {
				break;
			}
			if (lastPause.end < lastSample.time) {
				// skip the pause
				pauseTime -= lastPause.getDuration();
				pauses.removeLast();
			} else {
				// cut the pause to started as the sample
				pauseTime -= lastPause.getDuration();
				lastPause.start = lastSample.time;
				pauseTime += lastPause.getDuration();
			}
		}
		// consistency check
		if (!list.isEmpty() && !pauses.isEmpty()) {
			// This holds because after the loop no pause starts before the oldest sample.
			Verify.verify(pauses.getLast().start >= list.getLast().time);
		}
	}

	public void add(long value) {
		long now = timeProvider.currentTimeMillis();
		// Time is floored to a multiple of step. With step=1000, 12345 becomes 12000, so all adds
		// within one step merge into a single sample.
		long time = now / step;
		time *= step; // add samples from now at stepSize granularity
		if (!list.isEmpty() && list.getFirst().time == time) {
			Sample first = list.getFirst();
			first.value += value;
		} else {
			list.addFirst(new Sample(time, value));
		}
		sum += value;
		// make sure nothing out of time window
		wipe(now, size);
	}

	public long getSum() {
		wipe(timeProvider.currentTimeMillis(), size);
		return sum;
	}

	public long getNormalizedSum() {
		return getNormalizedSum(100);
	}

	public long getNormalizedSum(long trustRate) {
		long now = timeProvider.currentTimeMillis();
		wipe(now, size);
		// normalize value
		long extraSum = 0;
		long maxNumSteps = size / step;
		// When the window has fewer samples than it has steps, the missing steps are filled in at
		// the observed average, scaled by trustRate as a percentage.
		if (!list.isEmpty() && (list.size() < maxNumSteps)) {
			// This counts the active steps from the oldest sample to now, excluding paused time.
			// Adding 1 counts the current step, so it is never zero.
			long numSteps = ((now - list.getLast().time) - pauseTime) / step + 1;
			long extraNumSteps = maxNumSteps - numSteps;
			long average = sum / numSteps;
			extraSum = (extraNumSteps * average * trustRate) / 100;
		}
		return sum + extraSum;
	}

	public double average() {
		long now = timeProvider.currentTimeMillis();
		wipe(now, size);
		// When there are no samples the divisor is 1, and sum is then 0.
		double actualSize = 1;
		if (!list.isEmpty()) {
			actualSize = now - list.getLast().time - pauseTime;
		}
		return sum / actualSize;
	}

	public void suspend() {
		Verify.verify(!isSuspended);
		long now = timeProvider.currentTimeMillis();
		pauses.addFirst(new Frame(now));
		wipe(now, size);
		isSuspended = true;
	}

	public void resume() {
		Verify.verify(isSuspended);
		Verify.verify(!pauses.isEmpty());
		long now = timeProvider.currentTimeMillis();
		Frame pause = pauses.getFirst();
		Verify.verify(pause.start <= now);
		// A pause of zero length is dropped instead of being kept.
		if (pause.start == now) {
			pauses.removeFirst();
		}
		wipe(now, size);
		isSuspended = false;
	}
}
