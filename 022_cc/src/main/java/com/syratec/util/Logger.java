package com.syratec.util;

import com.syratec.util.logger.LoggerInf;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.MDC;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Logger of the program's classes: a log4j logger named after the class, with entry/exit lines
 * written through {@link Log} (so the registered replacements mask what they match).
 */
public class Logger implements LoggerInf {

	/** MDC key under which the account of the running client is kept. */
	public static final String ACCOUNT_ID_KEY = "accountId";

	private static final String XML_CONFIG = "log4j.xml";
	private static final String PROPERTIES_CONFIG = "log4j.properties";

	private final org.apache.log4j.Logger impl;
	private final String className;

	/**
	 * The name of a nested class keeps its "$". For example, "a.b.Outer$Inner" gives the class
	 * name "Outer$Inner".
	 */
	public Logger(Class<?> cls) {
		this(cls.getName());
	}

	public Logger(String name) {
		impl = org.apache.log4j.Logger.getLogger(name);
		// For example, "com.x.Foo" gives "Foo"; a name without a dot is used whole.
		int dot = name.lastIndexOf('.');
		className = dot < 0 ? name : name.substring(dot + 1);
	}

	/**
	 * Lets a sub-logger log under another name while keeping the parent's class name in entry and
	 * exit lines.
	 */
	private Logger(String name, String className) {
		impl = org.apache.log4j.Logger.getLogger(name);
		this.className = className;
	}

	/**
	 * A logger under this one, named "&lt;this name&gt;.&lt;id&gt;", so that the lines of one
	 * instance (a call, a script run) can be told apart and tuned on their own; entry/exit lines
	 * keep this logger's class name. An empty id gives a logger of this same name.
	 */
	public Logger createSubLogger(String id) {
		if (id == null || id.isEmpty()) {
			return new Logger(impl.getName(), className);
		}
		// For example, "a.b.Call" with id "7" logs under "a.b.Call.7". As a child in log4j's
		// hierarchy, it inherits the level and appenders of "a.b.Call" unless configured on its
		// own.
		return new Logger(impl.getName() + "." + id, className);
	}

	public org.apache.log4j.Logger getImpl() {
		return impl;
	}

	/** Simple name of the class the logger was made for. */
	public String getClassName() {
		return className;
	}

	public void entering(String methodName, Object... params) {
		Log.entering(this, className, methodName, params);
	}

	public void entering(Level level, String methodName, Object... params) {
		Log.entering(this, level, className, methodName, params);
	}

	public void exiting(String methodName) {
		Log.exiting(this, className, methodName);
	}

	public void exiting(Level level, String methodName) {
		Log.exiting(this, level, className, methodName);
	}

	public void exiting(String methodName, Object result) {
		Log.exiting(this, className, methodName, result);
	}

	public void exiting(Level level, String methodName, Object result) {
		Log.exiting(this, level, className, methodName, result);
	}

	/** Logs the exit with the result and hands the result back. */
	public <T> T exitAndReturn(String methodName, T result) {
		exiting(methodName, result);
		return result;
	}

	public void trace(Object message) {
		impl.trace(message);
	}

	public void trace(Object message, Throwable t) {
		impl.trace(message, t);
	}

	public void debug(Object message) {
		impl.debug(message);
	}

	public void debug(Object message, Throwable t) {
		impl.debug(message, t);
	}

	public void info(Object message) {
		impl.info(message);
	}

	public void info(Object message, Throwable t) {
		impl.info(message, t);
	}

	public void warn(Object message) {
		impl.warn(message);
	}

	public void warn(Object message, Throwable t) {
		impl.warn(message, t);
	}

	public void error(Object message) {
		impl.error(message);
	}

	public void error(Object message, Throwable t) {
		impl.error(message, t);
	}

	public void fatal(Object message) {
		impl.fatal(message);
	}

	public void fatal(Object message, Throwable t) {
		impl.fatal(message, t);
	}

	public boolean isTraceEnabled() {
		return impl.isTraceEnabled();
	}

	public boolean isDebugEnabled() {
		return impl.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return impl.isInfoEnabled();
	}

	@Override
	public boolean isEnabledFor(Level level) {
		return impl.isEnabledFor(level);
	}

	@Override
	public void log(Level level, Object message) {
		impl.log(level, message);
	}

	public void log(Level level, Object message, Throwable t) {
		impl.log(level, message, t);
	}

	@Override
	public Level getEffectiveLevel() {
		return impl.getEffectiveLevel();
	}

	public static org.apache.log4j.Logger getRootLogger() {
		return org.apache.log4j.Logger.getRootLogger();
	}

	/** Marks the following log lines of this client with the given account. */
	public static void setAccountId(String accountId) {
		// MDC values belong to the current thread, so only lines logged by the calling thread
		// carry the account. A null account removes the key instead of storing null.
		if (accountId == null) {
			MDC.remove(ACCOUNT_ID_KEY);
		} else {
			MDC.put(ACCOUNT_ID_KEY, accountId);
		}
	}

	/** @see Log#addReplacement(String, String) */
	public static void addReplacement(String pattern, String replacement) {
		Log.addReplacement(pattern, replacement);
	}

	public static void configureDefaultLogging(ClassLoader cl) {
		configureDefaultLogging(cl, null);
	}

	/**
	 * Configures log4j from the log4j.xml or log4j.properties that the class loader holds, else
	 * to the console. The log name, when given, is published as the system property "logName"
	 * for the configuration to use in file names.
	 */
	public static void configureDefaultLogging(ClassLoader cl, String logName) {
		if (logName != null) {
			// Set before configuring, so that ${logName} in the configuration file resolves to it.
			System.setProperty("logName", logName);
		}
		// A null class loader falls back to the one that loaded this class.
		ClassLoader loader = cl != null ? cl : Logger.class.getClassLoader();
		URL xml = loader.getResource(XML_CONFIG);
		// When both files exist, log4j.xml is used.
		if (xml != null) {
			DOMConfigurator.configure(xml);
			return;
		}
		URL properties = loader.getResource(PROPERTIES_CONFIG);
		if (properties != null) {
			PropertyConfigurator.configure(properties);
			return;
		}
		// A console appender is added only if the root has none yet, so repeated calls do not
		// duplicate console output.
		if (!LogManager.getRootLogger().getAllAppenders().hasMoreElements()) {
			BasicConfigurator.configure();
		}
	}

	/** Sends what is written to System.out (INFO) and System.err (ERROR) to log4j. */
	public static void redirectStdoutAndStderrToLog4j() {
		// Each stream writes under its own logger name, so its level and appenders can be set
		// apart from the rest.
		System.setOut(new PrintStream(new LogStream(org.apache.log4j.Logger.getLogger("stdout"), Level.INFO), true));
		System.setErr(new PrintStream(new LogStream(org.apache.log4j.Logger.getLogger("stderr"), Level.ERROR), true));
	}

	/** Collects bytes up to a line end and logs each line. */
	private static final class LogStream extends OutputStream {
		private final org.apache.log4j.Logger target;
		private final Level level;
		private final ByteArrayOutputStream line = new ByteArrayOutputStream();

		LogStream(org.apache.log4j.Logger target, Level level) {
			this.target = target;
			this.level = level;
		}

		@Override
		public synchronized void write(int b) {
			// A line is logged when '\n' arrives or on flush. '\r' is dropped so that CRLF line
			// ends leave no trailing character. Empty lines are never logged.
			if (b == '\n') {
				flushLine();
			} else if (b != '\r') {
				line.write(b);
			}
		}

		@Override
		public synchronized void flush() {
			flushLine();
		}

		private void flushLine() {
			if (line.size() > 0) {
				// The bytes are decoded with the platform's default charset, the same one a
				// PrintStream encodes with by default.
				target.log(level, line.toString());
				line.reset();
			}
		}
	}
}
