/*
 * Checks the private static removeGlobalMainDBUpdates. The manager's update list holds a composite
 * made only of MainDBUpdaters, followed by two other updaters. The composite must be removed from
 * that same list, and the order of the rest must stay the same.
 */
package com.syratec.inf.ejb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.syratec.inf.ejb.updates.CompositeUpdater;
import com.syratec.inf.ejb.updates.MainDBUpdater;
import com.syratec.inf.ejb.updates.ReleaseVersionCounter;
import com.syratec.inf.ejb.updates.Updater;
import com.syratec.inf.ejb.updates.UpdaterManager;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class EJBServiceTest {

	@Test
	void aCompositeOfOnlyMainDbUpdatersIsDroppedForACustomerDb() throws Exception {
		MainDBUpdater mainOnly = mock(MainDBUpdater.class);
		when(mainOnly.checkVersion()).thenReturn(true);
		when(mainOnly.getVersions()).thenReturn(mock(ReleaseVersionCounter.class));
		CompositeUpdater composite = mock(CompositeUpdater.class);
		// A mutable list, so the method can change the composite's updaters without an
		// UnsupportedOperationException.
		when(composite.getUpdaters()).thenReturn(new ArrayList<>(List.of(mainOnly)));
		when(composite.getVersions()).thenReturn(mock(ReleaseVersionCounter.class));
		Updater customer1 = mock(Updater.class);
		Updater customer2 = mock(Updater.class);
		// A mutable copy, because the method removes entries in place and the assertion reads this
		// same list afterwards.
		List<Updater> updates = new ArrayList<>(List.of(composite, customer1, customer2));
		UpdaterManager um = mock(UpdaterManager.class);
		when(um.getUpdates()).thenReturn(updates);

		Method remove = EJBService.class.getDeclaredMethod("removeGlobalMainDBUpdates", UpdaterManager.class);
		remove.setAccessible(true);
		// The receiver is null because the method is static.
		remove.invoke(null, um);

		// Only the composite is gone, and the two other updaters keep their order.
		assertEquals(List.of(customer1, customer2), updates);
	}
}
