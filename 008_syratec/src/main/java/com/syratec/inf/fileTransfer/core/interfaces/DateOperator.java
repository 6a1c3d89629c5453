/*
 * Adds setNext to DateSetter's set, both taking the time as a Calendar.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import java.util.Calendar;

public interface DateOperator extends DateSetter {
	void setNext(Calendar time);
}
