/*
 * Tests FTConnectionProxy wrapped around a mocked FTConnectionCommonImpl, with an FTAssistant
 * whose execute starts one new thread for each runnable. One test makes the real login throw and
 * expects the proxy's login to return false. The other makes cd sleep far past a command timeout
 * of 1 and expects false plus an interrupt of the sleeping call. Each test calls configure before
 * the operation it checks.
 */
package com.syratec.inf.fileTransfer.core.connection;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyBoolean;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.fileTransfer.common.FTCredentials;
import com.syratec.inf.fileTransfer.core.interfaces.FTAssistant;
import com.syratec.inf.fileTransfer.interfaces.FTRemoteDir;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class FTConnectionProxyTest {

	/**
	 * These are instance fields and JUnit creates a new test instance for each test, so every test
	 * gets fresh mocks, a fresh proxy and a fresh config.
	 */
	private final FTConnectionCommonImpl realFTP = mock(FTConnectionCommonImpl.class);
	private final FTConnectionProxy proxy = new FTConnectionProxy(realFTP, threadPerTaskAssistant());
	private final FTConnectionConfig config = new FTConnectionConfig();

	/**
	 * Running each submitted runnable on its own thread gives real concurrency, so the proxy's
	 * wait for a result can time out while the call keeps running.
	 */
	private static FTAssistant threadPerTaskAssistant() {
		FTAssistant assistant = mock(FTAssistant.class);
		doAnswer(call -> {
			new Thread(call.getArgument(0, Runnable.class)).start();
			return null;
		}).when(assistant).execute(any(Runnable.class), any(FTAssistant.TaskSource.class));
		return assistant;
	}

	@Test
	void aLoginThatThrowsIsNotReportedAsSuccessful() throws Exception {
		when(realFTP.login(any(FTCredentials.class))).thenThrow(new IllegalArgumentException("bad reply"));
		proxy.configure(config);

		assertFalse(proxy.login(new FTCredentials("localhost", "user", "secret")));
	}

	@Test
	void aCommandThatTimesOutIsCancelled() throws Exception {
		CountDownLatch interrupted = new CountDownLatch(1);
		when(realFTP.cd(any(FTRemoteDir.class), anyBoolean())).thenAnswer(call -> {
			try {
				// The sleep far outlasts the timeout; only an interrupt ends it early, and that
				// counts the latch down.
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				interrupted.countDown();
			}
			return true;
		});
		// Set before configure so the value is already in the config the proxy receives.
		config.setCommandTimeout(1);
		proxy.configure(config);

		assertFalse(proxy.cd(mock(FTRemoteDir.class), false));
		// Waits up to 5 seconds for the interrupt.
		assertTrue(interrupted.await(5, TimeUnit.SECONDS), "the timed-out command still runs on the connection");
	}
}
