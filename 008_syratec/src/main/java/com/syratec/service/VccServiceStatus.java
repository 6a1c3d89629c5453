package com.syratec.service;

/**
 * State of a VCC service in the VccServiceManager. FAIL_STOPPING and FAIL_STOPPED are the states
 * of a service whose start failed: it is being cleaned up, then stays stopped.
 */
public enum VccServiceStatus {
	STOPPED,
	STARTING,
	STARTED,
	STOPPING,
	FAIL_STOPPING,
	/**
	 * Also after a stop whose clean-up failed.
	 */
	FAIL_STOPPED
}
