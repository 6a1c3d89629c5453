/*
 * Base for notifier classes, holding the listener and a logger taken from it.
 */
package com.syratec.inf.cdr.notify;

import org.jboss.logging.Logger;

public class DSNotifierBase {
	protected DSNotificationListener listener;
	protected final Logger log;

	public DSNotifierBase(DSNotificationListener listener) {
		this.listener = listener;
		log = listener.log;
	}
}
