/*
 * Uses real reentrant locks handed out by a stubbed call manager to check that locking one call
 * together with a sibling under the same root leaves no lock held after a single unlock.
 */
package com.syratec.cc.app;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;

import com.syratec.cc.spi.CallCenterService;

/**
 * Locking two calls joined under one root call: the chain locks taken together are all released
 * by one unlock.
 */
class AppTCallTest {

	@Test
	void lockingTwoSiblingCallsReleasesTheSharedRootOnUnlock() {
		ReentrantLock rootLock = new ReentrantLock();
		ReentrantLock firstLock = new ReentrantLock();
		ReentrantLock secondLock = new ReentrantLock();
		CallCenterService ccs = mock(CallCenterService.class, RETURNS_DEEP_STUBS);
		// Each AppTCall takes one lock at construction, so in creation order root gets rootLock,
		// first gets firstLock and second gets secondLock.
		when(ccs.getCallManager().createCallLock()).thenReturn(rootLock, firstLock, secondLock);
		AppTCall root = new AppTCall(ccs, mock(TCallSchema.class));
		AppTCall first = new AppTCall(ccs, mock(TCallSchema.class));
		AppTCall second = new AppTCall(ccs, mock(TCallSchema.class));
		first.setPrnt(root);
		second.setPrnt(root);

		// The value returned by lock is released at once; all three locks must then be free,
		// including the root shared by both chains.
		second.lock(first).unlock();

		assertFalse(rootLock.isLocked());
		assertFalse(firstLock.isLocked());
		assertFalse(secondLock.isLocked());
	}
}
