package com.syratec.cc.datatype.common;

import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;

import java.util.Collection;

/**
 * Reading of the restrictions of a field (contact field, CAV, worksheet question).
 */
public final class DataTypeUtils {

	/**
	 * Only static helpers; no instances are made.
	 */
	private DataTypeUtils() {
	}

	/**
	 * Values of every restriction of the type, in their order; empty when there is none.
	 */
	public static Collection<String> getRestrictionValues(Collection<CRMFieldRestrictionValue> rest,
	                                                      CRMFieldRestrictionType type) {
		return CRMFieldRestrictionValue.getValuesByType(rest, type);
	}

	/**
	 * Value of the first restriction of the type, or null when there is none.
	 */
	public static String getRestrictionValue(Collection<CRMFieldRestrictionValue> rest, CRMFieldRestrictionType type) {
		return CRMFieldRestrictionValue.getValueByType(rest, type);
	}

	/**
	 * Whether the field has a restriction of the type (REQUIRED is such a flag: its presence makes
	 * the field required).
	 */
	public static boolean hasRestrictionValue(Collection<CRMFieldRestrictionValue> rest, CRMFieldRestrictionType type) {
		// A null collection is read as having no restrictions, so the result is false rather than
		// a NullPointerException.
		if (rest != null) {
			for (CRMFieldRestrictionValue r : rest) {
				// Reference comparison of the type. The first match is enough, so several
				// restrictions of one type give the same answer.
				if (r.getRestrictionType() == type) {
					return true;
				}
			}
		}
		return false;
	}
}
