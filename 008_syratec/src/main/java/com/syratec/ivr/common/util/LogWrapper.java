/*
 * Passes log calls to a JBoss Logging logger, putting a fixed prefix in front of every message
 * text. The is...Enabled checks pass straight through. A Throwable given alongside a message
 * reaches the logger unchanged.
 */
package com.syratec.ivr.common.util;

public class LogWrapper {
    private final org.jboss.logging.Logger    log;
    /**
     * Text joined in front of every message by string concatenation, so a null prefix shows up as
     * the text "null".
     */
    private final String                      prefix;
    
    public LogWrapper(org.jboss.logging.Logger log, String prefix) {
        this.log = log;
        this.prefix = prefix;
    }

    public boolean isTraceEnabled() {
        return log.isTraceEnabled();
    }

    /**
     * The prefix and message are joined before the logger checks its level. Callers with costly
     * messages can test isTraceEnabled first to skip that work.
     */
    public void trace(Object message) {
        log.trace(prefix + message);
    }

    public void trace(Object message, Throwable t) {
        log.trace(prefix + message, t);
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void debug(Object message) {
        log.debug(prefix + message);
    }

    public void debug(Object message, Throwable t) {
        log.debug(prefix + message, t);
    }

    public boolean isInfoEnabled() {
        return log.isInfoEnabled();
    }

    public void info(Object message) {
        log.info(prefix + message);
    }

    public void info(Object message, Throwable t) {
        log.info(prefix + message, t);
    }

    /**
     * No isWarnEnabled, isErrorEnabled or isFatalEnabled is offered, so warn, error and fatal
     * messages are always built.
     */
    public void warn(Object message) {
        log.warn(prefix + message);
    }

    public void warn(Object message, Throwable t) {
        log.warn(prefix + message, t);
    }

    public void error(Object message) {
        log.error(prefix + message);
    }

    public void error(Object message, Throwable t) {
        log.error(prefix + message, t);
    }

    public void fatal(Object message) {
        log.fatal(prefix + message);
    }

    public void fatal(Object message, Throwable t) {
        log.fatal(prefix + message, t);
    }
}
