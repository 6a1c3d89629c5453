package com.syratec.cc.acd.impl;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.jupiter.api.Test;

import com.syratec.inf.station.Station;

/**
 * A station dial that is released while still running is torn down before the station is dialed
 * again; the torn-down dial's late result is not taken for the result of a later dial.
 */
class StationAdaptorTest {

	/** Runs the submitted jobs only when the test asks, so their order can be chosen. */
	private static final class StepExecutor implements Executor {
		/**
		 * Jobs are kept in submission order, oldest first.
		 */
		final List<Runnable> jobs = new ArrayList<>();

		@Override
		public void execute(Runnable job) {
			jobs.add(job);
		}

		/**
		 * Runs only the newest job and leaves older ones queued, so a later step can run ahead of
		 * earlier work. The queue must not be empty here.
		 */
		void runLast() {
			jobs.remove(jobs.size() - 1).run();
		}

		void runAll() {
			// The emptiness check runs again after each job, so jobs that a running job submits
			// are run too.
			while (!jobs.isEmpty()) {
				jobs.remove(0).run();
			}
		}
	}

	@Test
	void lateResultOfAReleasedDialIsNotTakenForTheNextDial() {
		Station station = mock(Station.class, RETURNS_DEEP_STUBS);
		when(station.allocate()).thenReturn(true);
		when(station.isConnected()).thenReturn(false);
		// Every reconnect answers that dialing is still in progress, so a dial stays open until a
		// result is fed in by hand.
		when(station.reconnect(anyInt())).thenReturn(StationAdaptor.TEST_DIALING_IN_PROGRESS);
		StepExecutor executor = new StepExecutor();
		StationAdaptor adaptor = new StationAdaptor(station, executor, mock(ScheduledExecutorService.class));
		StationAdaptorListener first = mock(StationAdaptorListener.class);
		StationAdaptorListener second = mock(StationAdaptorListener.class);
		StationAdaptorListener third = mock(StationAdaptorListener.class);

		adaptor.acquire(first, 30000);
		executor.runAll();                 // dialing
		adaptor.release(first);
		executor.runLast();                // teardown of the dial starts
		adaptor.acquire(second, 30000);
		executor.runLast();
		adaptor.release(second);
		executor.runLast();
		executor.runAll();                 // teardown finishes
		adaptor.acquire(third, 30000);
		// This result arrives after the third acquire but belongs to the first dial, which was
		// already torn down.
		adaptor.onReconnectResult(StationResult.NO_ANSWER);   // late result of the first dial
		executor.runAll();

		verify(third).onStationReserved();
		verify(third, never()).onStationUnavailable(any());
	}
}
