/*
 * Wraps a log4j logger for one class so callers pass String.format patterns with arguments; the
 * shared private log method checks the level first, so no formatting work is done for a disabled
 * level.
 */
package com.syratec.ws.provider.logger;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Logger of the web-service provider code: messages with arguments are {@link String#format}
 * patterns, formatted only when the level is enabled.
 */
public class WsLogger {

    private final Logger logger;

    public WsLogger(Class<?> clazz) {
        this.logger = Logger.getLogger(clazz);
    }

    public boolean isTraceEnabled() {
        return logger.isTraceEnabled();
    }

    public boolean isDebugEnabled() {
        return logger.isDebugEnabled();
    }

    public void trace(String message, Object... args) {
        log(Level.TRACE, message, args);
    }

    public void debug(String message, Object... args) {
        log(Level.DEBUG, message, args);
    }

    public void info(String message, Object... args) {
        log(Level.INFO, message, args);
    }

    public void warn(String message, Object... args) {
        log(Level.WARN, message, args);
    }

    /**
     * The Throwable overloads log the stack trace and never format the message; Java picks them
     * over the varargs form when the only extra argument is a Throwable.
     */
    public void warn(String message, Throwable t) {
        logger.warn(message, t);
    }

    public void error(String message, Object... args) {
        log(Level.ERROR, message, args);
    }

    public void error(String message, Throwable t) {
        logger.error(message, t);
    }

    private void log(Level level, String message, Object... args) {
        if (logger.isEnabledFor(level)) {
            // Without arguments the message goes out as is, so a percent sign in it is not read as
            // a format specifier.
            logger.log(level, args == null || args.length == 0 ? message : String.format(message, args));
        }
    }
}
