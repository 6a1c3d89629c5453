/*
 * Checks that an extended admin session finds users by name in the cached user storage and renews
 * its heartbeat on each lookup. An unknown name raises NameNotFoundException.
 */
package com.syratec.cc.spi;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.UserValue;

import java.util.Calendar;

import org.junit.jupiter.api.Test;

class CCExtendedAdminSessionImplTest {

	@Test
	@SuppressWarnings("unchecked")
	void getUserFindsTheUserInTheCacheAndPingsTheSession() throws Exception {
		try (SessionFixture f = new SessionFixture()) {
			CCExtendedAdminSessionImpl admin = f.login(CCExtendedAdminSessionImpl::new, "ExtendedAdminSession", "");
			UserValue carol = mock(UserValue.class);
			ObjectStorage<UserValue> users = mock(ObjectStorage.class);
			when(users.findByName("carol")).thenReturn(carol);
			// This chained stub needs the fixture's getObjectsManager() and getCache() to return
			// mocks.
			when(f.ccs.getObjectsManager().getCache().getUsers()).thenReturn(users);
			Calendar loggedIn = admin.getLastHeartbeat();

			assertSame(carol, admin.getUser("carol"));

			// assertNotSame only proves a new Calendar object was stored, not that its time moved.
			assertNotSame(loggedIn, admin.getLastHeartbeat());
			// The storage mock returns null for an unstubbed name, and getUser must turn that null
			// into NameNotFoundException.
			assertThrows(NameNotFoundException.class, () -> admin.getUser("nobody"));
		}
	}
}
