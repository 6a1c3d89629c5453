/*
 * Checks two concurrency rules of the task buffer's common base, using FTTaskBufferMemBuf as the
 * concrete buffer. The first test mocks FTAssistant so that schedule only records the runnable and
 * execute starts a new thread, which lets the test run a scheduled notification by hand and count
 * the rounds requested. The second test uses reflection to set private state and call the private
 * shiftDieTimer. It recreates the lock order in which getTopTask holds the buffer lock and then
 * calls shiftDieTimer while an idle check (mustDie) is waiting for that lock.
 */
package com.syratec.inf.fileTransfer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.jupiter.api.Test;

class FTTaskBufferCommonImplTest {

	@Test
	void aChangeWhileListenersAreBeingNotifiedIsNotifiedAfterwards() throws Exception {
		FTAssistant assistant = mock(FTAssistant.class);
		List<Runnable> scheduled = new CopyOnWriteArrayList<>();
		// Scheduled runnables are captured, not run, so the size of the scheduled list equals the
		// number of notification rounds the buffer asked for; the mock future only gives the
		// caller a non-null return value.
		when(assistant.schedule(any(Runnable.class), anyLong(), any(TimeUnit.class))).thenAnswer(call -> {
			scheduled.add(call.getArgument(0));
			return mock(ScheduledFuture.class);
		});
		doAnswer(call -> {
			new Thread(call.getArgument(0, Runnable.class)).start();
			return null;
		}).when(assistant).execute(any(Runnable.class), any(FTAssistant.TaskSource.class));
		FTTaskBufferMemBuf buffer = new FTTaskBufferMemBuf();
		buffer.setAssistant(assistant);
		// A one-element array lets the lambda flip the flag, so the handler re-enters
		// notifyListeners exactly once, on its first call.
		boolean[] changed = {false};
		buffer.setHandler(b -> {
			if (!changed[0]) { // a task is added while this notification runs
				changed[0] = true;
				buffer.notifyListeners();
			}
		});

		// This call only schedules a round; nothing reaches the handler until the captured
		// runnable is run on the next lines.
		buffer.notifyListeners();
		assertEquals(1, scheduled.size());
		// Running the round calls the handler, which calls notifyListeners again while this round
		// is still in progress.
		scheduled.get(0).run();

		assertEquals(2, scheduled.size(), "the change made during the notification is notified again");
	}

	@Test
	void theIdleCheckDoesNotHoldTheBufferWhileWaitingForItsLock() throws Exception {
		FTTaskBufferMemBuf buffer = new FTTaskBufferMemBuf();
		Field idleSince = FTTaskBufferCommonImpl.class.getDeclaredField("lastActivityMoment");
		idleSince.setAccessible(true);
		// A last-activity moment of 0 makes the elapsed idle time as large as it can be.
		idleSince.set(buffer, 0L); // idle for long
		Method shiftDieTimer = FTTaskBufferCommonImpl.class.getDeclaredMethod("shiftDieTimer");
		shiftDieTimer.setAccessible(true);

		// The test thread takes the lock itself, so the idle-check thread started below has to
		// wait for it.
		buffer.lock(); // as getTopTask holds it before it calls shiftDieTimer
		try {
			Thread idleCheck = new Thread(buffer::mustDie);
			idleCheck.setDaemon(true);
			idleCheck.start();
			// Polls every 10 ms, up to 500 times (about 5 seconds), until the idle-check thread is
			// parked waiting; the daemon flag keeps a stuck thread from holding the JVM open.
			for (int i = 0; i < 500 && idleCheck.getState() != Thread.State.WAITING; i++)
				Thread.sleep(10);
			assertEquals(Thread.State.WAITING, idleCheck.getState());

			AtomicBoolean shifted = new AtomicBoolean();
			Thread activity = new Thread(() -> {
				try {
					shiftDieTimer.invoke(buffer);
					shifted.set(true);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			});
			activity.setDaemon(true);
			activity.start();
			// The 2-second cap on join makes a shiftDieTimer that waits behind mustDie fail the
			// assertion instead of hanging the test.
			activity.join(2000);
			assertTrue(shifted.get(), "shiftDieTimer must not wait for mustDie");
		} finally {
			// Releasing in finally lets the parked idle-check thread finish even when an assertion
			// above fails.
			buffer.unlock();
		}
	}
}
