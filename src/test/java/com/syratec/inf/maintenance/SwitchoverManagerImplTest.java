package com.syratec.inf.maintenance;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;

import org.junit.jupiter.api.Test;

class SwitchoverManagerImplTest {

	/** The client stub of a remoting pair is bound to the domain's connection. */
	@Test
	void remotingPairStubUsesDomainConnection() {
		RemoteCallsManager remote = mock(RemoteCallsManager.class);
		SwitchoverManagerImpl manager = new SwitchoverManagerImpl(7L, true, remote, mock(MswExectors.class),
				mock(SwitchoverManagerImplContext.class));

		manager.startRemotingPair("svc", Runnable.class, new Object());

		// The domain id 7L goes to the connection as the text "7".
		verify(remote).createRemoteClient("svc", Runnable.class, "7");
	}
}
