/*
 * Checked exception for dashboard failures, optionally wrapping the underlying cause.
 */
package com.syratec.inf.dashboard;

public class DashboardException extends Exception {

    public DashboardException(String msg) {
        super(msg);
    }

    public DashboardException(String msg, Throwable e) {
        super(msg, e);
    }
}
