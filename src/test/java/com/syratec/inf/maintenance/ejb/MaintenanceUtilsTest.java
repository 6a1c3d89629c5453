/*
 * Checks that MaintenanceUtils.getMyTelephonyHost gives the primary telephony host when this
 * domain host is the group's primary core host. EJBUtils and LocalHomes are mocked statically to
 * supply this domain host and the group home. The home finds the group by this host's id 1.
 */
package com.syratec.inf.maintenance.ejb;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocalHome;

import org.junit.jupiter.api.Test;
import org.mockito.MockedStatic;

class MaintenanceUtilsTest {

	@Test
	void thePrimaryCoreHostGetsItsOwnTelephonyHost() throws Exception {
		DomainHostLocal thisDH = mock(DomainHostLocal.class);
		when(thisDH.getId()).thenReturn(1L);
		// isIdentical is stubbed true only for the host itself, so a comparison with the group's
		// primary core host matches.
		when(thisDH.isIdentical(thisDH)).thenReturn(true);
		HostLocal primaryTS = mock(HostLocal.class);
		MaintenanceGroupLocal group = mock(MaintenanceGroupLocal.class);
		when(group.getPrimaryCoreHost()).thenReturn(thisDH);
		when(group.getPrimaryTelephonyHost()).thenReturn(primaryTS);
		// The maintenance telephony host is a different mock, so assertSame shows which of the two
		// was chosen.
		when(group.getMaintenanceTelephonyHost()).thenReturn(mock(HostLocal.class));
		MaintenanceGroupLocalHome home = mock(MaintenanceGroupLocalHome.class);
		// The finder answers only for id 1, the id returned by thisDH.getId.
		when(home.findByCoreHost(1L)).thenReturn(group);

		try (MockedStatic<EJBUtils> ejb = mockStatic(EJBUtils.class);
				MockedStatic<LocalHomes> homes = mockStatic(LocalHomes.class)) {
			// Both static mocks last only for the try block, so the call under test must be made
			// inside it.
			ejb.when(() -> EJBUtils.getThisDomainHost(false)).thenReturn(thisDH);
			homes.when(() -> LocalHomes.getMaintenanceGroupHome(false)).thenReturn(home);

			assertSame(primaryTS, MaintenanceUtils.getMyTelephonyHost());
		}
	}
}
