/*
 * Stand-in for the Pentaho reporting engine (org.pentaho.reporting): no registry serves it.
 * A plain renderer with only the members the project calls; see PlainReportRenderer.
 */
package org.pentaho.reporting.engine.classic.core;

import java.util.Locale;

public class DefaultResourceBundleFactory implements ResourceBundleFactory {

    private final Locale locale;

    public DefaultResourceBundleFactory(Locale locale) {
        this.locale = locale == null ? Locale.getDefault() : locale;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }
}
