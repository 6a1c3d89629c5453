/*
 * Wraps an SLF4J Logger so that every message or format string it forwards starts with a fixed
 * prefix. Each logging method first asks the wrapped logger whether its level, and marker when one
 * is given, is enabled. Only then does it pass the prefixed text on with the same marker,
 * arguments and throwable. The enabled checks and getName answer straight from the wrapped logger,
 * so level settings and logger name stay those of the wrapped one. Debug, error and info join
 * prefix and text directly, while trace and warn put ": " between them.
 */
package com.syratec.cc.utils;

import org.slf4j.Logger;
import org.slf4j.Marker;

/** See {@link PrefixLoggerFactory}. */
public final class PrefixLoggerAdapter implements Logger {

    /**
     * The wrapped logger does all real output and holds the level configuration; apart from the
     * prefix, the adapter keeps no state of its own.
     */
    private final Logger delegate;
    /**
     * Prepended to the format string rather than to the formatted result, so SLF4J placeholders
     * such as {} inside the prefix would also be filled from the call's arguments. A null prefix
     * concatenates as the text "null".
     */
    private final String prefix;

    /**
     * Level queries pass straight through, so callers guarding with isXEnabled see exactly the
     * wrapped logger's settings.
     */
    @Override
    public boolean isDebugEnabled() { return delegate.isDebugEnabled(); }
    @Override
    public boolean isDebugEnabled(Marker m) { return delegate.isDebugEnabled(m); }
    @Override
    public boolean isErrorEnabled() { return delegate.isErrorEnabled(); }
    @Override
    public boolean isErrorEnabled(Marker m) { return delegate.isErrorEnabled(m); }
    @Override
    public boolean isInfoEnabled() { return delegate.isInfoEnabled(); }
    @Override
    public boolean isInfoEnabled(Marker m) { return delegate.isInfoEnabled(m); }
    @Override
    public boolean isTraceEnabled() { return delegate.isTraceEnabled(); }
    @Override
    public boolean isTraceEnabled(Marker m) { return delegate.isTraceEnabled(m); }
    @Override
    public boolean isWarnEnabled() { return delegate.isWarnEnabled(); }
    @Override
    public boolean isWarnEnabled(Marker m) { return delegate.isWarnEnabled(m); }

    /** Use {@link PrefixLoggerFactory#getLogger} to create instances. */
    PrefixLoggerAdapter(Logger delegate, String prefix) {
        // Neither argument is checked here; a null delegate fails only at the first call that
        // reaches it.
        this.delegate = delegate;
        this.prefix = prefix;
    }

    /**
     * Marker overloads check the level with the same marker they forward, so marker-based
     * filtering in the wrapped logger governs both the check and the output.
     */
    @Override
    public void debug(Marker marker, String format, Object arg1, Object arg2) {
        // Checking first avoids building the concatenated string when the level is off; the
        // wrapped logger still applies its own check on the forwarded call.
        if (delegate.isDebugEnabled(marker))
            delegate.debug(marker, prefix + format, arg1, arg2);
    }

    @Override
    public void debug(Marker marker, String format, Object arg) {
        if (delegate.isDebugEnabled(marker))
            delegate.debug(marker, prefix + format, arg);
    }

    @Override
    public void debug(Marker marker, String format, Object[] arguments) {
        if (delegate.isDebugEnabled(marker))
            delegate.debug(marker, prefix + format, arguments);
    }

    @Override
    public void debug(Marker marker, String msg, Throwable t) {
        if (delegate.isDebugEnabled(marker))
            delegate.debug(marker, prefix + msg, t);
    }

    @Override
    public void debug(Marker marker, String msg) {
        if (delegate.isDebugEnabled(marker))
            delegate.debug(marker, prefix + msg);
    }

    /**
     * With prefix "[42] ", debug("id={} at {}", a, b) forwards "[42] id={} at {}" with a and b
     * unchanged, so argument substitution still happens in the wrapped logger.
     */
    @Override
    public void debug(String format, Object arg1, Object arg2) {
        if (delegate.isDebugEnabled())
            delegate.debug(prefix + format, arg1, arg2);
    }

    @Override
    public void debug(String format, Object arg) {
        if (delegate.isDebugEnabled())
            delegate.debug(prefix + format, arg);
    }

    /**
     * The array is handed on as the argument array itself, not wrapped as a single argument, so
     * each element fills one placeholder.
     */
    @Override
    public void debug(String format, Object[] arguments) {
        if (delegate.isDebugEnabled())
            delegate.debug(prefix + format, arguments);
    }

    /**
     * The throwable is passed through untouched and only the message gets the prefix, so stack
     * traces print as the wrapped logger would print them.
     */
    @Override
    public void debug(String msg, Throwable t) {
        if (delegate.isDebugEnabled())
            delegate.debug(prefix + msg, t);
    }

    @Override
    public void debug(String msg) {
        if (delegate.isDebugEnabled())
            delegate.debug(prefix + msg);
    }

    @Override
    public void error(Marker marker, String format, Object arg1, Object arg2) {
        if (delegate.isErrorEnabled(marker))
            delegate.error(marker, prefix + format, arg1, arg2);
    }

    @Override
    public void error(Marker marker, String format, Object arg) {
        if (delegate.isErrorEnabled(marker))
            delegate.error(marker, prefix + format, arg);
    }

    @Override
    public void error(Marker marker, String format, Object[] arguments) {
        if (delegate.isErrorEnabled(marker))
            delegate.error(marker, prefix + format, arguments);
    }

    @Override
    public void error(Marker marker, String msg, Throwable t) {
        if (delegate.isErrorEnabled(marker))
            delegate.error(marker, prefix + msg, t);
    }

    @Override
    public void error(Marker marker, String msg) {
        if (delegate.isErrorEnabled(marker))
            delegate.error(marker, prefix + msg);
    }

    /**
     * Like debug and info, error adds no separator: prefix "job" and message "failed" give
     * "jobfailed", so the prefix must carry its own trailing space or bracket.
     */
    @Override
    public void error(String format, Object arg1, Object arg2) {
        if (delegate.isErrorEnabled())
            delegate.error(prefix + format, arg1, arg2);
    }

    @Override
    public void error(String format, Object arg) {
        if (delegate.isErrorEnabled())
            delegate.error(prefix + format, arg);
    }

    @Override
    public void error(String format, Object[] arguments) {
        if (delegate.isErrorEnabled())
            delegate.error(prefix + format, arguments);
    }

    @Override
    public void error(String msg, Throwable t) {
        if (delegate.isErrorEnabled())
            delegate.error(prefix + msg, t);
    }

    @Override
    public void error(String msg) {
        if (delegate.isErrorEnabled())
            delegate.error(prefix + msg);
    }

    /**
     * Reports the wrapped logger's name, never anything derived from the prefix, so several
     * adapters over one logger share one name.
     */
    @Override
    public String getName() {
        return delegate.getName();
    }

    @Override
    public void info(Marker marker, String format, Object arg1, Object arg2) {
        if (delegate.isInfoEnabled(marker))
            delegate.info(marker, prefix + format, arg1, arg2);
    }

    @Override
    public void info(Marker marker, String format, Object arg) {
        if (delegate.isInfoEnabled(marker))
            delegate.info(marker, prefix + format, arg);
    }

    @Override
    public void info(Marker marker, String format, Object[] arguments) {
        if (delegate.isInfoEnabled(marker))
            delegate.info(marker, prefix + format, arguments);
    }

    @Override
    public void info(Marker marker, String msg, Throwable t) {
        if (delegate.isInfoEnabled(marker))
            delegate.info(marker, prefix + msg, t);
    }

    @Override
    public void info(Marker marker, String msg) {
        if (delegate.isInfoEnabled(marker))
            delegate.info(marker, prefix + msg);
    }

    @Override
    public void info(String format, Object arg1, Object arg2) {
        if (delegate.isInfoEnabled())
            delegate.info(prefix + format, arg1, arg2);
    }

    @Override
    public void info(String format, Object arg) {
        if (delegate.isInfoEnabled())
            delegate.info(prefix + format, arg);
    }

    @Override
    public void info(String format, Object[] arguments) {
        if (delegate.isInfoEnabled())
            delegate.info(prefix + format, arguments);
    }

    @Override
    public void info(String msg, Throwable t) {
        if (delegate.isInfoEnabled())
            delegate.info(prefix + msg, t);
    }

    @Override
    public void info(String msg) {
        if (delegate.isInfoEnabled())
            delegate.info(prefix + msg);
    }

    /**
     * With prefix "[42] " and message "start", trace forwards "[42] : start", whereas debug with
     * the same input would forward "[42] start".
     */
    @Override
    public void trace(Marker marker, String format, Object arg1, Object arg2) {
        if (delegate.isTraceEnabled(marker))
            delegate.trace(marker, prefix + ": " + format, arg1, arg2);
    }

    @Override
    public void trace(Marker marker, String format, Object arg) {
        if (delegate.isTraceEnabled(marker))
            delegate.trace(marker, prefix + ": " +  format, arg);
    }

    @Override
    public void trace(Marker marker, String format, Object[] argArray) {
        if (delegate.isTraceEnabled(marker))
            delegate.trace(marker, prefix + ": " + format, argArray);
    }

    @Override
    public void trace(Marker marker, String msg, Throwable t) {
        if (delegate.isTraceEnabled(marker))
            delegate.trace(marker, prefix + ": " + msg, t);
    }

    @Override
    public void trace(Marker marker, String msg) {
        if (delegate.isTraceEnabled(marker))
            delegate.trace(marker, prefix + ": " + msg);
    }

    @Override
    public void trace(String format, Object arg1, Object arg2) {
        if (delegate.isTraceEnabled())
            delegate.trace(prefix + ": " + format, arg1, arg2);
    }

    @Override
    public void trace(String format, Object arg) {
        if (delegate.isTraceEnabled())
            delegate.trace(prefix + ": " +  format, arg);
    }

    @Override
    public void trace(String format, Object[] argArray) {
        if (delegate.isTraceEnabled())
            delegate.trace(prefix + ": " + format, argArray);
    }

    @Override
    public void trace(String msg, Throwable t) {
        if (delegate.isTraceEnabled())
            delegate.trace(prefix + ": " + msg, t);
    }

    @Override
    public void trace(String msg) {
        if (delegate.isTraceEnabled())
            delegate.trace(prefix + ": " + msg);
    }

    /**
     * Warn joins the same way as trace, so a prefix that already ends in a separator keeps it and
     * gains ": " after it, as in "[7] : disk low".
     */
    @Override
    public void warn(Marker marker, String format, Object arg1, Object arg2) {
        if (delegate.isWarnEnabled(marker))
            delegate.warn(marker, prefix + ": " + format, arg1, arg2);
    }

    @Override
    public void warn(Marker marker, String format, Object arg) {
        if (delegate.isWarnEnabled(marker))
            delegate.warn(marker, prefix + ": " +  format, arg);
    }

    @Override
    public void warn(Marker marker, String format, Object[] argArray) {
        if (delegate.isWarnEnabled(marker))
            delegate.warn(marker, prefix + ": " + format, argArray);
    }

    @Override
    public void warn(Marker marker, String msg, Throwable t) {
        if (delegate.isWarnEnabled(marker))
            delegate.warn(marker, prefix + ": " + msg, t);
    }

    @Override
    public void warn(Marker marker, String msg) {
        if (delegate.isWarnEnabled(marker))
            delegate.warn(marker, prefix + ": " + msg);
    }

    @Override
    public void warn(String format, Object arg1, Object arg2) {
        if (delegate.isWarnEnabled())
            delegate.warn(prefix + ": " + format, arg1, arg2);
    }

    @Override
    public void warn(String format, Object arg) {
        if (delegate.isWarnEnabled())
            delegate.warn(prefix + ": " +  format, arg);
    }

    @Override
    public void warn(String format, Object[] argArray) {
        if (delegate.isWarnEnabled())
            delegate.warn(prefix + ": " + format, argArray);
    }

    @Override
    public void warn(String msg, Throwable t) {
        if (delegate.isWarnEnabled())
            delegate.warn(prefix + ": " + msg, t);
    }

    /**
     * Like every level method here, the call is synchronous: it returns once the wrapped logger's
     * call returns, with nothing buffered or reordered.
     */
    @Override
    public void warn(String msg) {
        if (delegate.isWarnEnabled())
            delegate.warn(prefix + ": " + msg);
    }
}
