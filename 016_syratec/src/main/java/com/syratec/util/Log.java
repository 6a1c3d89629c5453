/*
 * Builds log4j messages for method entry, method exit and errors, turning arguments and results
 * into readable strings. Each entry and exit overload funnels into a level-taking variant that
 * checks isEnabledFor before any formatting, so nothing is rendered when that level is off. Values
 * are rendered by objectToString: collections go to collectionToString, and everything else goes
 * through toString and arrayToString. The logger's effective level then decides whether output is
 * shortened and filtered. A shared concurrent REPLACEMENTS map holds regex substitutions that are
 * applied to rendered values unless the effective level is finer than DEBUG.
 */
package com.syratec.util;

import com.syratec.util.logger.LoggerInf;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Level;

/**
 * PUBLIC CLASS!!! Please place new methods for logging here!
 */
public class Log {
	
	/**
	 * Used by every overload that takes no Level argument, including the context-only error
	 * variants.
	 */
	public static final Level DEFAULT_LEVEL = Level.DEBUG;
	
	/**
	 * General format of string replacement for function that do not receive parameters
	 * %1$s - class name
	 * %2$s - method name
	 * %3$s - arguments specified only in PARAM marmeter
	 */
	public static final String SIMPLE = "%1$s.%2$s";
	public static final String PARAM = "%3$s";
	
	public static final String ENTER = " ENTRY: ";
	public static final String EXIT = "RETURN: ";
	
	public static final String SIMPLE_ENTER = ENTER + SIMPLE;
	public static final String SIMPLE_EXIT = EXIT + SIMPLE;

	
	/**
	 * Example: entering(log, "Foo", "bar", 1, "x") gives " ENTRY: Foo.bar - [1, x]"; with no
	 * params, expandArray returns "" and the result is " ENTRY: Foo.bar".
	 */
	public static final String PARAM_ENTER = ENTER + SIMPLE + PARAM;
	/**
	 * The " - " is always present, and a null result is rendered by String.format as "null", e.g.
	 * "RETURN: Foo.bar - null".
	 */
	public static final String PARAM_EXIT = EXIT + SIMPLE + " - " + PARAM;	

	private static final String SEPARATOR = ", ";
	private static final int DEFAULT_COLLECTION_LIMIT = 20;
	private static final int DEFAULT_STRING_LENGTH_LIMIT = 512;
	/**
	 * Keys are regular expressions passed to String.replaceAll, so values treat $ and backslash
	 * specially. They are applied in map iteration order, not insertion order. The concurrent map
	 * lets threads add or remove entries while others iterate.
	 */
	private static final Map<String, String> REPLACEMENTS = new ConcurrentHashMap<String, String>();
	
	/**
	 * Adding the same pattern again overwrites its earlier replacement.
	 */
	public static void addReplacement(String pattern, String replacement) {
		REPLACEMENTS.put(pattern, replacement);
	}
	
	public static void removeReplacement(String pattern) {
		REPLACEMENTS.remove(pattern);
	}
	
	public static void entering(org.apache.log4j.Logger log, String className, String methodName, Object... params) {
		entering(log, DEFAULT_LEVEL, className, methodName, params);
	}
	
	public static void entering(LoggerInf log, String className, String methodName, Object... params) {
		entering(log, DEFAULT_LEVEL, className, methodName, params);
	}
	
	public static void entering(org.apache.log4j.Logger log, Class<?> cls, String methodName, Object... params) {
		entering(log, cls.getSimpleName(), methodName, params);
	}
	
	public static void entering(org.apache.log4j.Logger log, Level lvl, String className, String methodName, Object... params) {
		// The lvl argument only gates the message. Truncation and collection limits follow the
		// logger's effective level, so an INFO message from a TRACE logger is shown in full.
		if (log.isEnabledFor(lvl)) {
			log.log(lvl, String.format(PARAM_ENTER, className, methodName, expandArray(params, log.getEffectiveLevel())));
		}
	}
	
	public static void entering(LoggerInf log, Level lvl, String className, String methodName, Object... params) {
		if (log.isEnabledFor(lvl)) {
			log.log(lvl, String.format(PARAM_ENTER, className, methodName, expandArray(params, log.getEffectiveLevel())));
		}
	}
		
	public static void entering(org.apache.log4j.Logger log, Level lvl, Class<?> cls, String methodName, Object... params) {
		entering(log, lvl, cls.getSimpleName(), methodName, params);
	}
	
	public static void exiting(org.apache.log4j.Logger log, String className, String methodName) {
		exiting(log, DEFAULT_LEVEL, className, methodName);
	}

	public static void exiting(LoggerInf log, String className, String methodName) {
		exiting(log, DEFAULT_LEVEL, className, methodName);
	}
	
	public static void exiting(org.apache.log4j.Logger log, Level lvl, String className, String methodName) {
		if (log.isEnabledFor(lvl)) {
			// SIMPLE_EXIT uses only the first two format arguments, so no result text is produced.
			log.log(lvl, String.format(SIMPLE_EXIT, className, methodName));
		}
	}
	
	public static void exiting(LoggerInf log, Level lvl, String className, String methodName) {
		if (log.isEnabledFor(lvl)) {
			log.log(lvl, String.format(SIMPLE_EXIT, className, methodName));
		}
	}
	
	public static void exiting(org.apache.log4j.Logger log, Class<?> cls, String methodName) {
		exiting(log, DEFAULT_LEVEL, cls.getSimpleName(), methodName);
	}
	
	public static void exiting(org.apache.log4j.Logger log, Class<?> cls, String methodName, Object result) {
		exiting(log, DEFAULT_LEVEL, cls.getSimpleName(), methodName, result);
	}
	
	public static void exiting(org.apache.log4j.Logger log, String className, String methodName, Object result) {
		exiting(log, DEFAULT_LEVEL, className, methodName, result);
	}
	
	public static void exiting(LoggerInf log, String className, String methodName, Object result) {
		exiting(log, DEFAULT_LEVEL, className, methodName, result);
	}
	
	public static void exiting(org.apache.log4j.Logger log, Level lvl, String className, String methodName, Object result) {
		if (log.isEnabledFor(lvl)) {
			// The result goes through objectToString, so a returned collection shows its size and,
			// depending on level, some elements.
			log.log(lvl, String.format(PARAM_EXIT, className, methodName, objectToString(result, log.getEffectiveLevel())));
		}
	}
	
	public static void exiting(LoggerInf log, Level lvl, String className, String methodName, Object result) {
		if (log.isEnabledFor(lvl)) {
			log.log(lvl, String.format(PARAM_EXIT, className, methodName, objectToString(result, log.getEffectiveLevel())));
		}
	}

	/**
	 * Set the level of a loger.
	 * 
	 * @param className null to set level of root logger, 
	 * otherwise set level of logger corresponding to className
	 * @param level must be one of (case insensitive): trace, debug, info, warn, error, 
	 * all, and off.
	 */
	public static void setLevel(String className, String level) {
		org.apache.log4j.Logger logger;
		if (className == null) {
			logger = org.apache.log4j.Logger.getRootLogger();
		} else {
			logger = org.apache.log4j.Logger.getLogger(className);
		}
		// Log4j's Level.toLevel falls back to DEBUG for a name it does not recognise.
		logger.setLevel(Level.toLevel(level));
	}
	
	public static void configureDefaultLogging(ClassLoader cl, String logName) {
		// Logger here is a class in this package; log4j's Logger is always written out in full in
		// this file.
		Logger.configureDefaultLogging(cl, logName);
	}
	
	public static String expandArray(Object[] array, Level lvl) {
		// Returning "" for null or empty input lets PARAM_ENTER append nothing after the method
		// name.
		if (array == null || array.length == 0) {
			return "";
		}
		StringBuilder result = new StringBuilder(" - [");
		for (int i = 0; i < array.length; i++) {
			String value = objectToString(array[i], lvl);
			if (i == 0) {
				result.append(value);
			} else {
				result.append(SEPARATOR).append(value);
			}
		}
		result.append("]");
		return result.toString();
	}

	private static String objectToString(Object obj, Level lvl) {
		// A null obj is not a Collection, so it reaches objectToString0, which returns null.
		return ((obj instanceof Collection<?>) ? collectionToString((Collection<?>)obj, lvl) : objectToString0(obj, lvl));
	}
	
	private static String objectToString0(Object obj, Level lvl) {
		String str = toString(obj);
		if (str == null) {
			return null;
		}
		// Levels finer than DEBUG (TRACE, ALL) get the raw string, with no cut and no
		// replacements.
		if (lvl.toInt() < Level.DEBUG.toInt()) {
			return str;
		}
		// Example: a 600-character string becomes its first 512 characters plus "...".
		// Replacements run after the cut, so a match spanning position 512 is lost.
		if (str.length() > DEFAULT_STRING_LENGTH_LIMIT) {
			str = str.substring(0, DEFAULT_STRING_LENGTH_LIMIT) + "...";
		}
		for (Map.Entry<String, String> e : REPLACEMENTS.entrySet()) {
			// Each replacement works on the previous one's output, so patterns can chain.
			str = str.replaceAll(e.getKey(), e.getValue());
		}
		return str;
	}

	static String collectionToString(Collection<?> items, Level lvl) {
		return collectionToString(items, DEFAULT_COLLECTION_LIMIT, lvl);
	}

	static String collectionToString(Collection<?> items, int collectionLimit, Level lvl) {
		if (items == null) {
			return null;
		}
		int limit = 0;
		// Finer than DEBUG shows every element. Exactly DEBUG shows up to collectionLimit
		// elements. Any coarser level leaves limit at 0, e.g. 25 items at INFO gives "[SIZE=25]",
		// while at DEBUG it gives "[SIZE=25; e1, ..., e20, ...]".
		if (lvl.toInt() < Level.DEBUG.toInt()) {
			limit = items.size();
		} else if (Level.DEBUG.isGreaterOrEqual(lvl)) {
			limit = Math.min(items.size(), collectionLimit); // do not print whole content if there are too many elements
		}
		StringBuilder sb = new StringBuilder();
		sb.append("[SIZE=").append(items.size());
		Iterator<?> iterator = items.iterator();
		// The "; " is written only when elements will follow it.
		if (items.size() > 0 && limit > 0) {
			sb.append("; ");
		}
		for (int i = 0; i < limit && iterator.hasNext(); i++) {
			if (i > 0) {
				sb.append(SEPARATOR);
			}
			// Nested collections are rendered through the two-argument overload, so they use
			// DEFAULT_COLLECTION_LIMIT rather than this call's collectionLimit.
			sb.append(objectToString(iterator.next(), lvl));
		}
		// The trailing ellipsis marks a list that was cut short, and is never added when no
		// elements were printed.
		if (items.size() > limit && limit > 0) {
			sb.append(SEPARATOR + "...");
		}
		sb.append("]");
		return sb.toString();
	}

	public static void error(org.apache.log4j.Logger log, Throwable e) {
	    error (log, "", e);
	}
	
	public static void error(org.apache.log4j.Logger log, Level lvl, Throwable e) {
	    error (log, lvl, "", e);
	}
	
	public static void error(org.apache.log4j.Logger log, String className, String methodName, Throwable e) {
	    // Produces a context such as "Foo.bar:", which precedes the exception text.
	    error (log, className + "." + methodName + ":", e);
	}
	
	public static void error(org.apache.log4j.Logger log, String context, Throwable e) {
        // The context-only variants pass DEBUG, so stack traces appear only when the logger is
        // enabled for DEBUG.
        error (log, Level.DEBUG, context, e);
	}

	public static void error(org.apache.log4j.Logger log, Level lvl, String context, Throwable e) {
		// The message is always logged at ERROR; lvl only decides whether the full stack trace or
		// just the exception's toString is included.
		if (log.isEnabledFor(lvl)) {
			log.error(context, e);
		}
		else {
			log.error(context + " " + e);
		}
	}
	
	public static void info(org.apache.log4j.Logger log, Level lvl, String context, Throwable e) {
	    if (log.isEnabledFor(lvl)) {
	        // Same choice as error, but logged at INFO.
	        log.info(context, e);
	    }
	    else {
	        log.info(context + " " + e);
	    }
	}
	
	public static String createInnerClassName(String outer, String inner) {
		// Joins names with "$" in the form the JVM uses for nested classes, e.g. "Outer$Inner".
		return outer + "$" + inner;
	}

	protected Log() { }
	
    /**
     * Convert an object to string. If objects is an array then implementation 
     * will create a coma separated list of string corresponding to a array elements.
     * 
     * @param obj an object to turn into string
     * @return string representing given object
     */
    static final String toString(Object obj) {
        if (obj == null) {
            return null;
        } else {
            Class<?> clazz = obj.getClass();
            // Arrays of any type, primitive ones included, go to arrayToString; other objects use
            // their own toString.
            return clazz.isArray() ? arrayToString(obj) : obj.toString();
        }
    }
    
    /**
     * Generates strings of a coma separated list of elements in an array.
     * Example of facility:
     * <pre>
     * int[] array = {1, 2, 3};
     * Log.arrayToString(array);    // will return "[1, 2, 3]"
     * </pre>
     * @param array array to convert into string
     * @return coma separated list of elements in an array
     */
    private static final String arrayToString(Object array) {
        StringBuilder sb = new StringBuilder("[");
        int size = Array.getLength(array);
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            // Array.get boxes primitives, and nested arrays recurse through toString. Null
            // elements are appended as "null", and no length limit applies here.
            Object obj = Array.get(array, i);
            sb.append(toString(obj));
        }
        sb.append("]");
        return sb.toString();
    }

}
