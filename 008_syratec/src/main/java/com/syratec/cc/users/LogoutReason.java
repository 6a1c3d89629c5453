/*
 * Integer codes for why a session ended, with convertReasonToString mapping each code to a text
 * prefix. Positive codes name requests or forced logouts, zero a configuration change, and
 * negative codes failures.
 */
package com.syratec.cc.users;

public class LogoutReason {

	public static final int CONFIGURATION_CHANGE = 0;
	public static final int USER_REQUEST = 1;
	public static final int USER_FORCED = 2;
	public static final int SYSOP_FORCED = 3;
	public static final int SUPERVISOR_FORCED = 4;
	public static final int SESSION_SWEEPER_FORCED = 5;
	
	public static final int RMI_CALL_FAILURE = -1;
	public static final int VCC_JMS_HEARTBEAT_FAILURE = -2;
	public static final int SERVER_ERROR = -3;
	
	/**
	 * Returns null for a null reason and for any code without a constant, such as 6; each returned
	 * prefix ends with a colon and a space.
	 */
	public static String convertReasonToString(Integer reason){
		if (reason == null){
			return null;
		}
		switch(reason){
		case USER_REQUEST:
			return "Request from user: ";
		case USER_FORCED:
			return "Force logout request by user: ";
		case SUPERVISOR_FORCED:
			return "Force logout by supervisor: ";
		case SYSOP_FORCED:
			return "Force logout by sysop: ";
		case SESSION_SWEEPER_FORCED:
			return "Session sweeper killed: ";
		case VCC_JMS_HEARTBEAT_FAILURE:
			return "Killed by JMS heartbeat failure: ";
		case RMI_CALL_FAILURE:
			return "Killed by RMI call failure: ";
		case CONFIGURATION_CHANGE:
			return "Configuration change: ";
		case SERVER_ERROR:
			return "Killed due to internal server error: ";
		}

		return null;
	}
}
