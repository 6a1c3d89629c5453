/*
 * Sets up, for one test, the mocks a session login needs. These are a static LocalHomes mock that
 * resolves user 7 to partition 1 and domain acme with key 3, a deep-stub CallCenterService, and a
 * session tickets updater that returns null. close puts the previous updater back and releases the
 * static mock, so a fixture belongs in try-with-resources to keep the static mock from leaking
 * into other tests.
 */
package com.syratec.cc.spi;

import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.cc.CCSessionId;
import com.syratec.inf.UserLaunchUtils;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserMainLocalHome;

import java.util.Hashtable;

import org.mockito.MockedStatic;

/**
 * Logs a session of the contact center in the way the session producers do (constructor, then
 * initSession) with the EJB homes of LocalHomes and the CallCenterService mocked.
 */
final class SessionFixture implements AutoCloseable {

	/**
	 * Matches the session classes' constructors, which are passed as method references such as
	 * CCAgentSessionImpl::new.
	 */
	interface Factory<T> {
		T create(CCSessionId id, LoginProperties props, CallCenterService ccs) throws Exception;
	}

	/**
	 * Deep stubs let tests stub chains such as ccs.getVoicemailManager().getVoicemailById(...)
	 * without building each manager.
	 */
	final CallCenterService ccs = mock(CallCenterService.class, RETURNS_DEEP_STUBS);
	private final MockedStatic<LocalHomes> homes = mockStatic(LocalHomes.class);
	/**
	 * The setter returns the previous updater, which is kept so that close can restore it.
	 */
	private final UserLaunchUtils.SessionTicketsUpdater oldTickets =
			UserLaunchUtils.setSessionTicketsUpdater((user, superUser, hash, type) -> null);

	SessionFixture() throws Exception {
		UserMainLocalHome home = mock(UserMainLocalHome.class);
		UserMainLocal main = mock(UserMainLocal.class);
		PartitionLocal partition = mock(PartitionLocal.class);
		DomainLocal domain = mock(DomainLocal.class);
		// These ids must match the login properties below: user 7, partition 1, and domain acme
		// with id 3.
		homes.when(() -> LocalHomes.getUserMainHome(false)).thenReturn(home);
		when(home.findByPrimaryKey(7L)).thenReturn(main);
		when(main.getPartition()).thenReturn(partition);
		when(main.getUser()).thenReturn(mock(UserLocal.class));
		when(partition.getPrimaryKey()).thenReturn(1L);
		when(partition.findDomainByName("acme")).thenReturn(domain);
		when(domain.getPrimaryKey()).thenReturn(3L);
		// the personal voicemail check is the manager's own, over the voicemails stubbed by id
		when(ccs.getVoicemailManager().getPersonalVoicemail(anyLong(), anyLong())).thenCallRealMethod();
	}

	<T extends CCUserSessionImpl> T login(Factory<T> factory, String sessionType, String stationType,
			Object... more) throws Exception {
		Hashtable<String, Object> props = new Hashtable<>();
		props.put("username", "bob");
		props.put("_userID", 7L);
		props.put("domain", "acme");
		props.put("domainId", 3L);
		props.put("sessionType", sessionType);
		props.put("stationType", stationType);
		// more is read in pairs, key then value, so it must hold an even number of entries with a
		// String at each even index.
		for (int i = 0; i < more.length; i += 2) {
			props.put((String) more[i], more[i + 1]);
		}
		T session = factory.create(CCSessionId.createID(), new LoginProperties(props), ccs);
		session.initSession(null);
		return session;
	}

	@Override
	public void close() {
		UserLaunchUtils.setSessionTicketsUpdater(oldTickets);
		homes.close();
	}
}
