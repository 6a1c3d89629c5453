/*
 * An EventListener with one no-argument callback, onChange.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import java.util.EventListener;

public interface ScheduleListener extends EventListener {
	public void onChange();
}
