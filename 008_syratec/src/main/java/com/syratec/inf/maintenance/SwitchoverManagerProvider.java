/*
 * Holds one process-wide switchover manager, created on first request as either the primary or the
 * maintenance kind, and binds it with the binding service under MANAGER_NAME. Both getters lock
 * the class, so creation and binding never overlap; once an instance exists, later calls return it
 * and ignore their arguments.
 */
package com.syratec.inf.maintenance;

import com.syratec.binding.BindingProvider;
import com.syratec.service.VccServiceUtils;

public class SwitchoverManagerProvider {

	private static SwitchoverManagerImpl instance = null;

	public static final String MANAGER_NAME = "MaintenanceSwitchoverManager";

	private static void bind() {
		try {
			final BindingProvider bp = (BindingProvider) VccServiceUtils.getService("Binding");
			bp.bind(MANAGER_NAME, instance);
		} catch (final RuntimeException e) {
			// Dropping the instance on a failed bind means the next call creates a fresh one.
			instance = null;
			throw e;
		}
	}

	public static SwitchoverManagerImpl getPrimaryInstance(final Long domainId,
			final String thisHost,
			final int thisPort,
			final RemoteCallsManager lastExports) {
		synchronized (SwitchoverManagerProvider.class) {
			if (instance == null) {
				instance = SwitchoverManagerImpl.createPrimary(domainId, thisHost, thisPort, lastExports, null);
			}
			// Unlike the maintenance path, this binds again on every call, even when the instance
			// already existed.
			bind();
			return instance;
		}
	}

	public static SwitchoverManagerImpl getMaintenanceInstance(final Long domainId,
			final String thisHost,
			final int serverPort,
			final String primaryHost,
			final int primaryPort,
			final RemoteCallsManager lastExports) {
		synchronized (SwitchoverManagerProvider.class) {
			if (instance == null) {
				instance = SwitchoverManagerImpl.createMaintenance(
						domainId, thisHost, serverPort, primaryHost, primaryPort, lastExports, null);
				bind();
			}
			return instance;
		}
	}

}
