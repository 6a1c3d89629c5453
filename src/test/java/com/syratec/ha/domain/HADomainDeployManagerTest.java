/*
 * Tests HADomainDeployManager.deploy for domain 5 in data center 1. Every outside lookup is
 * overridden in an anonymous subclass. The overridden sync can report DEPLOYED for the domain
 * through onDCComMessage right away, and the first test then expects deploy to finish well within
 * 3 s even though the timeout is 10 s. The second test never reports. It shortens the static
 * TIMEOUT_MILLIS to 200, expects DomainStateAwaitTimeoutException, and then checks that the first
 * thread made by the recording factory stops waiting. TIMEOUT_MILLIS is static and shared, so
 * restore resets it and destroys the manager after each test.
 */
package com.syratec.ha.domain;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.spi.DomainState;
import com.syratec.cc.spi.DomainStateInfo;
import com.syratec.concurrent.F9ThreadFactory;
import com.syratec.ha.HaManagerService;
import com.syratec.ha.interfaces.HAStatusLocal;
import com.syratec.ha.interfaces.HAStatusLocalHome;
import com.syratec.inf.domain.DomainStateMessage;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.DomainLocalHome;

import java.time.Duration;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class HADomainDeployManagerTest {

	private static final long DC = 1L;
	private static final long DOMAIN = 5L;

	/**
	 * Read before any test changes the static value, so restore can put it back.
	 */
	private final long oldTimeout = HADomainDeployManager.TIMEOUT_MILLIS;
	private final List<Thread> threads = new CopyOnWriteArrayList<>();
	/**
	 * Records every thread the manager creates so the timeout test can inspect the state of the
	 * waiting thread.
	 */
	private final F9ThreadFactory threadFactory = new F9ThreadFactory(null, "deploy-test", null) {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = super.newThread(r);
			threads.add(t);
			return t;
		}
	};
	private HADomainDeployManager manager;

	@AfterEach
	void restore() {
		HADomainDeployManager.TIMEOUT_MILLIS = oldTimeout;
		if (manager != null) {
			manager.destroy();
		}
	}

	/** A manager whose host reports DEPLOYED during the config sync when reportOnSync is set. */
	private HADomainDeployManager manager(boolean reportOnSync) throws Exception {
		DomainLocal domain = mock(DomainLocal.class, RETURNS_DEEP_STUBS);
		when(domain.getPartition().getFlags()).thenReturn(1L);
		DomainHostLocal host = mock(DomainHostLocal.class, RETURNS_DEEP_STUBS);
		// The domain's active host is in data center DC, the same data center that is passed to
		// deploy.
		when(host.getHost().getProvider().getDataCenter().getId()).thenReturn(DC);
		HAStatusLocal haStatus = mock(HAStatusLocal.class);
		when(haStatus.getDomainHostForDomain(domain)).thenReturn(host);
		HAStatusLocalHome haStatusHome = mock(HAStatusLocalHome.class);
		when(haStatusHome.create()).thenReturn(haStatus);
		DomainLocalHome domainHome = mock(DomainLocalHome.class);
		when(domainHome.findByPrimaryKey(DOMAIN)).thenReturn(domain);

		// The overridden package-private hooks keep the test away from EJB homes, remote hosts and
		// a real sync.
		manager = new HADomainDeployManager(mock(HaManagerService.class), threadFactory) {
			@Override
			void sync(DomainLocal domainLocal) {
				if (reportOnSync) {
					// The DEPLOYED report comes from inside sync, while deploy is still in its
					// sync step. Deploy must not miss a state reported this early.
					onDCComMessage("dc", "host", new DomainStateMessage(
							new DomainStateInfo(DOMAIN, DomainState.DEPLOYED, 0L), 0L));
				}
			}

			@Override
			HAStatusLocalHome getHAStatusHome() {
				return haStatusHome;
			}

			@Override
			DomainLocalHome getDomainHome() {
				return domainHome;
			}

			@Override
			Collection<DomainStateInfo> remoteCall(DomainHostLocal activeHost, Long domainId) {
				// The remote host reports no states, so only the message from sync can end the
				// wait.
				return Collections.emptyList();
			}
		};
		return manager;
	}

	@Test
	void stateReportedRightAfterSyncEndsTheDeployAtOnce() throws Exception {
		HADomainDeployManager.TIMEOUT_MILLIS = 10_000;
		HADomainDeployManager m = manager(true);

		// The preemptive timeout fails the test if deploy waits instead for its 10 s timeout.
		assertTimeoutPreemptively(Duration.ofSeconds(3), () -> m.deploy(DC, DOMAIN));
	}

	@Test
	void deployThatTimesOutThrowsAndReleasesTheWaitingThread() throws Exception {
		HADomainDeployManager.TIMEOUT_MILLIS = 200;
		HADomainDeployManager m = manager(false);

		// With no report, deploy must give up after the 200 ms timeout.
		assertThrows(DomainStateAwaitTimeoutException.class, () -> m.deploy(DC, DOMAIN));

		// The first thread the factory created is taken to be the one that waited for the state.
		Thread waiter = threads.get(0);
		long end = System.currentTimeMillis() + 3000;
		// Polls for up to 3 s, because the thread may take a moment to leave WAITING after deploy
		// throws.
		while (waiter.getState() == Thread.State.WAITING && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		// A thread still WAITING here would stay parked after deploy had given up.
		assertNotEquals(Thread.State.WAITING, waiter.getState());
	}
}
