package com.syratec.inf.maintenance;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.mock;

import org.junit.jupiter.api.Test;

class SwitchoverResourcesManagerTest {

	/** A listener added without types (meaning all types) can be asked for its types. */
	@Test
	void listenerWithoutTypesReportsAllTypes() {
		SwitchoverResourcesManager manager = new SwitchoverResourcesManager();
		ResourceListener listener = mock(ResourceListener.class);
		manager.addResourceListener(listener);

		// null, not an empty set, is how "all types" reads back.
		assertNull(manager.getListenerTypes(listener));
	}
}
