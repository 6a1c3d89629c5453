/*
 * Declares one callback, set, that receives a time as a java.util.Calendar.
 */
package com.syratec.inf.fileTransfer.core.interfaces;

import java.util.Calendar;

public interface DateSetter {
    void set(Calendar time);
}
