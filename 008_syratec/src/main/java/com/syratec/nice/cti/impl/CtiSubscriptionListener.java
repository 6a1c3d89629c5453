package com.syratec.nice.cti.impl;

import com.syratec.nice.imm.ImmPackage;

/** Retrieves updates about processed subscriptions. */
public interface CtiSubscriptionListener {
	/**
	 * Called after a package subscription is processed.
	 */
	void onSubscribe(ImmPackage ctiPackage);
	void onUnsubscribe(ImmPackage ctiPackage);
}
