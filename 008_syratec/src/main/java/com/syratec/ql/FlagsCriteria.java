package com.syratec.ql;

/** Conditions on single bits of a flags field in EJB-QL queries. */
public final class FlagsCriteria {

	/** Whether the bit must be set or clear. */
	public enum FlagCriterion {
		ON,
		OFF
	}

	private FlagsCriteria() {
	}

	/**
	 * The EJB-QL condition testing the bit of the path with integer arithmetic only (EJB-QL has no
	 * bit operators): the bit is set when {@code MOD(path, 2^(bit+1)) >= 2^bit}.
	 *
	 * @param bit 0 to 62
	 */
	public static String condition(String path, int bit, FlagCriterion criterion) {
		// Above 62, 1L << bit would not be a positive power of two.
		if (bit < 0 || bit > 62)
			throw new IllegalArgumentException("Bit out of range: " + bit);
		long value = 1L << bit;
		// E.g. bit 3 with ON gives "MOD(path, 16) >= 8"; with OFF it gives "MOD(path, 16) < 8".
		return "MOD(" + path + ", " + (value << 1) + ") " + (criterion == FlagCriterion.ON ? ">= " : "< ") + value;
	}
}
