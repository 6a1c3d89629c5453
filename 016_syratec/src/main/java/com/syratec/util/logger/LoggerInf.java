package com.syratec.util.logger;

import org.apache.log4j.Level;

/**
 * What {@link com.syratec.util.Log} needs from a logger to write entry and exit lines.
 */
public interface LoggerInf {

	boolean isEnabledFor(Level level);

	void log(Level level, Object message);

	/**
	 * In log4j this is the level in force, inherited from the parent loggers when none is set
	 * here.
	 */
	Level getEffectiveLevel();
}
