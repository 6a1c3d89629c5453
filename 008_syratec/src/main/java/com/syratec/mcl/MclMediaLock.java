package com.syratec.mcl;

import com.syratec.concurrent.SyncResultListener;
import com.syratec.ha.migration.HaLmUtils;

import java.util.Optional;
import java.util.function.Supplier;

public class MclMediaLock {
	private final Supplier<SyncResultListener<Boolean>> syncResultListenerSupplier;
	/**
	 * Holds the listener of the current lock owner; null means unlocked. Volatile so waits read it
	 * without taking lock.
	 */
	volatile SyncResultListener<Boolean> sync = null;
	long time = 0;

	final Object lock = new Object();

	public MclMediaLock() {
		this(SyncResultListener::new);
	}

	protected MclMediaLock(Supplier<SyncResultListener<Boolean>> syncResultListenerSupplier) {
		this.syncResultListenerSupplier = syncResultListenerSupplier;
	}

	/**
	 * Returns timeMs minus the time elapsed since startTimer, e.g. 5000 with 1200 ms elapsed gives
	 * 3800; time 0 means no timer, giving the full timeMs.
	 */
	int getTimeToWait(int timeMs) {
		synchronized (lock) {
			return time == 0 ?
					timeMs :
					timeMs - Long.valueOf(System.currentTimeMillis() - time).intValue();
		}
	}

	/**
	 * Waits for media lock release for the specified period of time
	 *
	 * @param timeMs period of time to wait in milliseconds
	 */
	public void waitUnlocked(int timeMs) {
		int t = getTimeToWait(timeMs);
		if (t <= 0)
			return;

		// Returns at once when nothing is locked; otherwise waits up to t ms for unlock to notify.
		Optional.ofNullable(sync)
				.ifPresent(s -> {
					Boolean b = HaLmUtils.wrapException(() -> s.getResult(t));
				});
	}

	/**
	 * Starts the timer; the time elapsed since then is subtracted from the wait in {@code lock(int)}
	 * and {@code waitUnlocked(int)}
	 */
	public void startTimer() {
		synchronized (lock) {
			this.time = System.currentTimeMillis();
		}
	}

	/**
	 * Locks channel media to this channel. When operation completes/canceled call {@code unlock}
	 */
	public Object lock(int timeMs) {
		// Waiting is bounded, not exclusive: after the wait, or at once if the time budget is
		// spent, the lock is taken over even if the previous holder never unlocked.
		Optional.ofNullable(this.sync)
				.ifPresent(s -> {
					int t = getTimeToWait(timeMs);
					if (t > 0)
						HaLmUtils.wrapException(() -> s.getResult(t));
				});

		synchronized (lock) {
			// A new listener per lock lets unlock of an older owner notify only its own waiters.
			this.sync = this.syncResultListenerSupplier.get();
			// Resets the timer so the next owner's wait budget starts fresh.
			this.time = 0;
			return sync;
		}
	}

	/**
	 * Removes lock
	 */
	public void unlock(Object lck) {
		SyncResultListener<Boolean> s = (SyncResultListener<Boolean>)lck;

		// Waiters are released before the state is cleared, so they may briefly still see this
		// sync as current.
		s.notifyResult(true);

		synchronized (lock) {
			// Clears state only if this caller is still the owner; an unlock from a holder that
			// was taken over leaves the newer lock in place.
			if (lck == this.sync) {
				this.sync = null;
				this.time = 0;
			}
		}
	}
}
