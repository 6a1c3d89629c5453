/*
 * Measures wall-clock milliseconds since construction and inserts that number into a caller's
 * format string, logging the text through SLF4J or JBoss Logging loggers.
 */
package com.syratec.util;

import java.util.UnknownFormatConversionException;

public class DurationChecker {

    private final long t0;

    public DurationChecker() {
        this.t0 = System.currentTimeMillis();
    }

    public String format(String format) {
        long delta = System.currentTimeMillis() - t0;
        try {
            // delta is the only argument, so a format such as "took %d ms" after 250 ms gives
            // "took 250 ms". Only an unknown conversion such as %q is caught; it falls back to the
            // raw format plus delta.
            return String.format(format, delta);
        } catch (UnknownFormatConversionException e) {
            System.err.println("failed to format " + format + " : " + e.getMessage());
            return format + ", delta=" + delta;
        }
    }

    public void info(org.slf4j.Logger log, String format) {
        log.info(format(format));
    }

    public void debug(org.slf4j.Logger log, String format) {
        log.info(format(format));
    }

    public void info(org.jboss.logging.Logger log, String format) {
        log.info(format(format));
    }

    public void debug(org.jboss.logging.Logger log, String format) {
        log.info(format(format));
    }
}
