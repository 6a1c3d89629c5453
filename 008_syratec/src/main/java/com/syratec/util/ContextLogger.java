/*
 * Wraps a logger so every message passes through a caller-given function before being written.
 * Each level has two forms: one takes loose parts, which LoggerParts splits into a message and a
 * throwable, and one takes a message and a throwable directly. In both forms only the message is
 * rewritten; the throwable goes on unchanged.
 */
package com.syratec.util;

import java.util.function.Function;

/**
 * A {@link BasicLogger} that rewrites each message (e.g. to put a context before it).
 */
public class ContextLogger extends BasicLogger {

	private final Function<String, String> decorator;

	public ContextLogger(org.jboss.logging.Logger logger, Function<String, String> decorator) {
		super(logger);
		this.decorator = decorator;
	}

	public static com.syratec.util.interfaces.Logger wrap(org.jboss.logging.Logger logger, Function<String, String> decorator) {
		return new ContextLogger(logger, decorator);
	}

	/**
	 * String.valueOf turns a null message into "null", so the decorator is always given a string,
	 * never null.
	 */
	private Object decorate(Object message) {
		return decorator.apply(String.valueOf(message));
	}

	@Override
	public void trace(Object... parts) {
		// Calling super's two-argument form runs BasicLogger's version rather than this class's
		// override, so the message is decorated only once.
		super.trace(decorate(LoggerParts.message(parts)), LoggerParts.throwable(parts));
	}

	@Override
	public void trace(Object message, Throwable t) {
		super.trace(decorate(message), t);
	}

	@Override
	public void debug(Object... parts) {
		super.debug(decorate(LoggerParts.message(parts)), LoggerParts.throwable(parts));
	}

	@Override
	public void debug(Object message, Throwable t) {
		super.debug(decorate(message), t);
	}

	@Override
	public void info(Object... parts) {
		super.info(decorate(LoggerParts.message(parts)), LoggerParts.throwable(parts));
	}

	@Override
	public void info(Object message, Throwable t) {
		super.info(decorate(message), t);
	}

	@Override
	public void warn(Object... parts) {
		super.warn(decorate(LoggerParts.message(parts)), LoggerParts.throwable(parts));
	}

	@Override
	public void warn(Object message, Throwable t) {
		super.warn(decorate(message), t);
	}

	@Override
	public void error(Object... parts) {
		super.error(decorate(LoggerParts.message(parts)), LoggerParts.throwable(parts));
	}

	@Override
	public void error(Object message, Throwable t) {
		super.error(decorate(message), t);
	}

	@Override
	public void fatal(Object... parts) {
		// Fatal goes through the same split-and-decorate path as the other levels.
		super.fatal(decorate(LoggerParts.message(parts)), LoggerParts.throwable(parts));
	}

	@Override
	public void fatal(Object message, Throwable t) {
		super.fatal(decorate(message), t);
	}
}
