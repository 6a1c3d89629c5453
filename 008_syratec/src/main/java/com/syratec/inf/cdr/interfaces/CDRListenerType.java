package com.syratec.inf.cdr.interfaces;

/**
 * Kinds of listeners of call detail record events: the CDR writer itself and the data services
 * notifier.
 */
public enum CDRListenerType {
	/**
	 * runForAll visits listeners in this declaration order, so CDR_IMPL goes first.
	 */
	CDR_IMPL,
	DATA_SERVICES
}
