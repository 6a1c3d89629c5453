/*
 * Reply kinds for schedule requests, with a helper that maps a kind to its error text.
 */
package com.syratec.ha;

public enum MgrReplyType
{
	CONNECT,
	SCHEDULE,
	FORCE_COMPLETE,
	COMPLETE_BY_FAILOVER,
	CANCEL,
	SCC,

	ERROR_OTHER,
	ERROR_ALREADY_SCHEDULED,
	ERROR_NOT_SCHEDULED,
	ERROR_IN_CONFIGURATION,
	ERROR_RUNTIME_ERROR,
	ERROR_LM_ALREADY_SCHEDULED,
	ERROR_MM_ALREADY_SCHEDULED;

	public static String getMessageForType(MgrReplyType type) {
		// A null type gives null, like the success kinds.
		if (type == null)
			return null;

		switch (type) {
		case FORCE_COMPLETE:
		case COMPLETE_BY_FAILOVER:
		case SCHEDULE:
		case CANCEL:
		case SCC:
		case CONNECT:
			// Success kinds have no message, so null means no error.
			return null;
		case ERROR_OTHER:
			// ERROR_OTHER maps to an empty string, unlike the null used for the success kinds.
			return "";
		case ERROR_ALREADY_SCHEDULED:
			return "already scheduled";
		case ERROR_NOT_SCHEDULED:
			return "not scheduled";
		case ERROR_IN_CONFIGURATION:
			return "configuration error";
		case ERROR_RUNTIME_ERROR:
			return "runtime error";
		case ERROR_LM_ALREADY_SCHEDULED:
			return "local migration already scheduled";
		case ERROR_MM_ALREADY_SCHEDULED:
			return "maintenance migration already scheduled";
		default:
			return "unexpected reply type: " + type;
		}
	}
}

// vim: ts=2 nojoinspaces
