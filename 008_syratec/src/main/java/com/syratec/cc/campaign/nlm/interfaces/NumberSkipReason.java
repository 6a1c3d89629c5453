package com.syratec.cc.campaign.nlm.interfaces;

/**
 *  Describes possible reasons why the number might be skipped:
 *  - NO_CHANNELS: there are no channels available to dial the phone numbers,
 *  - NO_BILL_RATE: the number might not be dialed due its authorization limits
 */
public enum NumberSkipReason {
	NO_CHANNELS,
	NO_BILL_RATE,
	/**
	 * NUMBER_ALREADY_DIALED is also a valid reason, though the summary above does not list it.
	 */
	NUMBER_ALREADY_DIALED
}
