/*
 * Forwards every logging call to an inner Logger that can be replaced at any time through
 * setLogger. The field is volatile and each method reads it once, so a swap made by another thread
 * is seen by later calls, and any single call goes wholly to one logger.
 */
package com.syratec.util;

import com.syratec.util.interfaces.Logger;

/**
 * A {@link Logger} that passes everything to another logger, which the subclass sets (until
 * then it logs under its own class name).
 */
public class LoggerDecorator implements Logger {

	private volatile Logger logger;

	public LoggerDecorator() {
		// Without a given logger, output goes to a BasicLogger over the JBoss logger named after
		// LoggerDecorator itself, not after the subclass.
		this(new BasicLogger(org.jboss.logging.Logger.getLogger(LoggerDecorator.class)));
	}

	public LoggerDecorator(Logger logger) {
		this.logger = logger;
	}

	public void setLogger(Logger logger) {
		this.logger = logger;
	}

	@Override
	public org.jboss.logging.Logger getLogger() {
		return logger.getLogger();
	}

	@Override
	public void setSubCompName(String name) {
		logger.setSubCompName(name);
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
		// The parts array is passed on as it is, not wrapped in a new array, so the inner logger
		// sees the same parts, including any trailing Throwable.
		logger.trace(parts);
	}

	@Override
	public void trace(Object message, Throwable t) {
		logger.trace(message, t);
	}

	@Override
	public void debug(Object... parts) {
		logger.debug(parts);
	}

	@Override
	public void debug(Object message, Throwable t) {
		logger.debug(message, t);
	}

	@Override
	public void info(Object... parts) {
		logger.info(parts);
	}

	@Override
	public void info(Object message, Throwable t) {
		logger.info(message, t);
	}

	@Override
	public void warn(Object... parts) {
		logger.warn(parts);
	}

	@Override
	public void warn(Object message, Throwable t) {
		logger.warn(message, t);
	}

	@Override
	public void error(Object... parts) {
		logger.error(parts);
	}

	@Override
	public void error(Object message, Throwable t) {
		logger.error(message, t);
	}

	@Override
	public void fatal(Object... parts) {
		logger.fatal(parts);
	}

	@Override
	public void fatal(Object message, Throwable t) {
		logger.fatal(message, t);
	}
}
