package com.syratec.util.interfaces;

/**
 * Logger handed to components so that they log under the name their owner gives them.
 */
public interface Logger {

	/**
	 * Check before building a costly message, since a call to the varargs forms builds its
	 * argument array even when the level is off.
	 */
	boolean isTraceEnabled();

	boolean isDebugEnabled();

	/** Logs the parts joined into one message; a Throwable as the last part is logged as the error. */
	void trace(Object... parts);

	void trace(Object message, Throwable t);

	void debug(Object... parts);

	void debug(Object message, Throwable t);

	void info(Object... parts);

	void info(Object message, Throwable t);

	void warn(Object... parts);

	void warn(Object message, Throwable t);

	void error(Object... parts);

	void error(Object message, Throwable t);

	void fatal(Object... parts);

	void fatal(Object message, Throwable t);

	/** The logger the messages go to. */
	org.jboss.logging.Logger getLogger();

	/** Logs from now on under the given sub-component name (appended to the logger's name). */
	void setSubCompName(String name);
}
