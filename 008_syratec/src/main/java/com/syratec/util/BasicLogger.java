/*
 * Forwards log calls to a jboss-logging logger that can be swapped at run time. setLogger sets
 * both the base logger and the active one, while setSubCompName derives the active one from the
 * base, so sub-names replace each other instead of piling up. The varargs methods check the level
 * first and only then have LoggerParts assemble the message and the throwable.
 */
package com.syratec.util;

/**
 * A {@link com.syratec.util.interfaces.Logger} writing to a jboss-logging logger. Classes extend
 * it to log through their own logger, which their owner may set.
 */
public class BasicLogger implements com.syratec.util.interfaces.Logger {

	/**
	 * Volatile, so a logger set by one thread is used by the others.
	 */
	private volatile org.jboss.logging.Logger baseLogger;
	private volatile org.jboss.logging.Logger logger;

	/** Logs under the name of the (sub)class. */
	public BasicLogger() {
		// getClass gives the runtime subclass, so each subclass logs under its own name.
		setLogger(org.jboss.logging.Logger.getLogger(getClass()));
	}

	public BasicLogger(org.jboss.logging.Logger logger) {
		setLogger(logger);
	}

	public void setLogger(org.jboss.logging.Logger logger) {
		// Also drops any sub-name set before.
		this.baseLogger = logger;
		this.logger = logger;
	}

	@Override
	public org.jboss.logging.Logger getLogger() {
		return logger;
	}

	@Override
	public void setSubCompName(String name) {
		logger = org.jboss.logging.Logger.getLogger(baseLogger.getName(), name);
	}

	@Override
	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	@Override
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	@Override
	public void trace(Object... parts) {
		if (logger.isEnabled(org.jboss.logging.Logger.Level.TRACE)) {
			// Skipping this when the level is off saves building the message from the parts.
			logger.trace(LoggerParts.message(parts), LoggerParts.throwable(parts));
		}
	}

	@Override
	public void trace(Object message, Throwable t) {
		// No level check here: the message passes through as it is, so nothing needs building
		// first.
		logger.trace(message, t);
	}

	@Override
	public void debug(Object... parts) {
		if (logger.isEnabled(org.jboss.logging.Logger.Level.DEBUG)) {
			logger.debug(LoggerParts.message(parts), LoggerParts.throwable(parts));
		}
	}

	@Override
	public void debug(Object message, Throwable t) {
		logger.debug(message, t);
	}

	@Override
	public void info(Object... parts) {
		if (logger.isEnabled(org.jboss.logging.Logger.Level.INFO)) {
			logger.info(LoggerParts.message(parts), LoggerParts.throwable(parts));
		}
	}

	@Override
	public void info(Object message, Throwable t) {
		logger.info(message, t);
	}

	@Override
	public void warn(Object... parts) {
		if (logger.isEnabled(org.jboss.logging.Logger.Level.WARN)) {
			logger.warn(LoggerParts.message(parts), LoggerParts.throwable(parts));
		}
	}

	@Override
	public void warn(Object message, Throwable t) {
		logger.warn(message, t);
	}

	@Override
	public void error(Object... parts) {
		if (logger.isEnabled(org.jboss.logging.Logger.Level.ERROR)) {
			logger.error(LoggerParts.message(parts), LoggerParts.throwable(parts));
		}
	}

	@Override
	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}

	@Override
	public void fatal(Object... parts) {
		if (logger.isEnabled(org.jboss.logging.Logger.Level.FATAL)) {
			logger.fatal(LoggerParts.message(parts), LoggerParts.throwable(parts));
		}
	}

	@Override
	public void fatal(Object message, Throwable t) {
		logger.fatal(message, t);
	}
}
