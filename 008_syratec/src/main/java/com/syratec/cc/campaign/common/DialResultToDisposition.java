/*
 * Maps each DialResult to an integer disposition code; DIAL_ERROR, UNKNOWN_ERROR, NO_DIALTONE and
 * RESOURCE_UNAVAILABLE share -2, the id that Dialer's error setter also uses.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.DialResult;

public class DialResultToDisposition {

	/**
	 * A null dialResult throws NullPointerException from the enum switch.
	 */
	public static int get(DialResult dialResult) {
		switch (dialResult) {
		case HARDWARE_TIMEOUT:
			return -25;
		case DIAL_ERROR:
			return -2;
		case BUSY:
			return -3;
		case NO_ANSWER:
			return -4;
		case CONNECT_ANSWR_MACHN:
			return -7;
		case CONNECT_DIGITAL_PHONE:
			return -18;
		case CONNECT_FAX:
			return -6;
		case CONNECT_VOICE:
			return 0;
		case HANGUP:
			return -26;
		case UNKNOWN_ERROR:
			return -2;
		case OPERATOR_INTERCEPT:
			return -21;
		case NO_DIALTONE:
			return -2;
		case RESOURCE_UNAVAILABLE:
			return -2;
		case CONNECT:
			return 0;
		case CONNECT_RINGBACK:
			return -38;
		case DIAL_BLOCKED:
			return -21;
		case DO_NOT_CONTACT:
			return -8;
		// Any DialResult without its own case yields 0, the same code as CONNECT and
		// CONNECT_VOICE.
		default:
			return 0;
		}
	}
}
