package com.syratec.ha;

/**
 * Kinds of request sent to the MGR module; each value selects how the request is handled.
 */
public enum MgrRequestType {
	SCHEDULE, 
	FORCE_COMPLETE, 
	COMPLETE_BY_FAILOVER,
	CANCEL,
	/**
	 * Request MGR module to clear 
	 */
	CLEAR 
}
