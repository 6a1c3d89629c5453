/*
 * Reports metadata errors, such as fieldById finding no match, as a DashboardException with an
 * optional cause.
 */
package com.syratec.inf.dashboard.metadata;

import com.syratec.inf.dashboard.DashboardException;

public class MetadataException extends DashboardException {
    public MetadataException(String msg, Throwable e) {
        super(msg, e);
    }

    public MetadataException(String msg) {
        super(msg);
    }
}
