/*
 * Maps each release to a half-open integer version range and a byte code; lookups go by ordinal,
 * version or code, and the last two scan in declaration order, returning null when nothing
 * matches.
 */
package com.syratec.inf.ejb;

/**
 * This enumeration is a set of values derived from existing release numbers
 */
public enum Release {
	PRE_R72(0, 1000, (byte) 0),
	R72(1000, 1000, (byte) 1),
	R73(2000, 1000, (byte) 2),
	R74(3000, 1000, (byte) 3),
	R75(4000, 1000, (byte) 4),
	R80(5000, 500, (byte) 5),
	R80MR(5500, 500, (byte) 6),
	R80RDC(10000, 1000, (byte) 8),
	R80GR(15000, 5000, (byte) 9),
	R804(20000, 5000, (byte) 10),
	R805(25000, 5000, (byte) 11),
	R806(30000, 5000, (byte) 12),
	R81(40000, 5000, (byte) 13),
	R811(50000, 5000, (byte) 14),
	R812(55000, 5000, (byte) 15),
	R82(60000, 5000, (byte) 16),
	R85(65000, 5000, (byte) 17),
	R90(80000, 5000, (byte) 20),
	R92(85000, 5000, (byte) 22),
	R93(95000, 5000, (byte) 23),
	R94(100000, 5000, (byte) 24),
	R95(90000, 5000, (byte) 25),
	R100(105000, 5000, (byte) 26),
	R101(110000, 5000, (byte) 27),
	R102(115000, 5000, (byte) 28),
	R110(120000, 5000, (byte) 29),
	R115(130000, 5000, (byte) 31),
	R120(125000, 5000, (byte) 33),
	R125(135000, 5000, (byte) 34),
	R130(140000, 5000, (byte) 35);

	/**
	 * Chosen by declaration order: MIN is the first constant listed, MAX the last.
	 */
	public static final Release MAX = Release.values()[Release.values().length - 1];
	public static final Release MIN = Release.values()[0];

	public final int baseVersion;
	public final int reserved;
	public final byte dbValue;

	private Release(int baseVersion, int reserved, byte dbValue) {
		this.baseVersion = baseVersion;
		this.reserved = reserved;
		this.dbValue = dbValue;
	}

	/**
	 * An index outside 0 to values().length - 1 throws ArrayIndexOutOfBoundsException.
	 */
	public static Release byIndex(int index) {
		return Release.values()[index];
	}

	/**
	 * The first match in declaration order wins; 5700 misses R80 (5000 to 5499) and lands in R80MR
	 * (5500 to 5999).
	 */
	public static Release byVersion(int version) {
		for (Release r : Release.values()) {
			if (r.hasVersion(version)) {
				return r;
			}
		}

		return null;
	}

	/**
	 * Codes such as 7 match no constant and give null.
	 */
	public static Release byDBValue(int dbValue) {
		for (Release r : Release.values()) {
			if (r.dbValue == dbValue) {
				return r;
			}
		}

		return null;
	}

	/**
	 * The upper bound is excluded, so R80 holds 5499 but not 5500.
	 */
	public boolean hasVersion(int version) {
		return version >= baseVersion && version < (baseVersion + reserved);
	}
}
