package com.syratec.service;

/**
 * Static access to the running VCC services, for code that is not injected.
 */
public final class VccServiceUtils {

	private VccServiceUtils() {
	}

	/**
	 * @return the running service of that name
	 * @throws VccServiceNotFoundException when no service manager runs or the service is not running
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getService(String name) {
		// Set only between the manager's open and close; with the unchecked cast a wrong T fails
		// at the caller.
		VccServiceManager manager = VccServiceManager.getInstance();
		if (manager == null) {
			throw new VccServiceNotFoundException("VCC service \"" + name + "\" not found: no service manager is running");
		}
		return (T) manager.getService(name);
	}
}
