package com.syratec.util;

import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.VccConfigLocal;
import com.syratec.inf.interfaces.VccConfigLocalHome;

import java.util.Collection;
import java.util.Properties;

import javax.ejb.FinderException;

/**
 * Reads the VCC configuration properties (the vcc_config table) of the main database.
 */
public final class VccConfigUtils {

	private static final Logger LOG = new Logger(VccConfigUtils.class);

	/** Query of the properties whose names match a LIKE pattern. */
	static final String FIND_BY_NAME_PATTERN = "SELECT OBJECT(o) FROM VccConfig o WHERE o.propertyName LIKE ?1";

	private VccConfigUtils() {
	}

	private static VccConfigLocalHome home() {
		// Looked up on each call; the home is not kept here.
		return LocalHomes.getVccConfigHome(false);
	}

	/** The value of the property; null when it is not set. */
	public static String getPropertyValue(String name) {
		return home().getPropertyValue(name);
	}

	public static String getPropertyValue(String name, String defaultValue) {
		return home().getStringValue(name, defaultValue);
	}

	public static int getIntValue(String name, int defaultValue) {
		return home().getIntValue(name, defaultValue);
	}

	public static long getLongValue(String name, long defaultValue) {
		return home().getLongValue(name, defaultValue);
	}

	public static boolean getBooleanValue(String name, boolean defaultValue) {
		return home().getBooleanValue(name, defaultValue);
	}

	/**
	 * The properties whose names match the SQL LIKE pattern (e.g. "com.syratec.verint.%"); empty
	 * when none match or they cannot be read.
	 */
	public static Properties findProperties(String namePattern) {
		Properties result = new Properties();
		try {
			// The pattern goes in as LIKE, so _ also matches any one character: "a_b%" matches
			// "axb1".
			Collection<?> found = home().executeQL(FIND_BY_NAME_PATTERN, new Object[] { namePattern });
			for (Object o : found) {
				VccConfigLocal local = (VccConfigLocal) o;
				// Skipped because Properties, a Hashtable, cannot hold null.
				if (local.getPropertyValue() != null) {
					result.setProperty(local.getPropertyName(), local.getPropertyValue());
				}
			}
		} catch (FinderException e) {
			// A failed read is logged, and the empty result is returned instead of an exception.
			LOG.error("Cannot read the properties " + namePattern, e);
		}
		return result;
	}
}
