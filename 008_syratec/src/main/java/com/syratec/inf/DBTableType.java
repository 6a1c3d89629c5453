package com.syratec.inf;

/**
 * Kind of a table as reported by the database (TABLE_TYPE of information_schema.TABLES).
 */
public enum DBTableType {
	/**
	 * The text is the exact TABLE_TYPE value with its space, which a constant name cannot hold.
	 */
	BASE_TABLE("BASE TABLE"),
	VIEW("VIEW");

	private final String sqlName;

	private DBTableType(String sqlName) {
		this.sqlName = sqlName;
	}

	public String getSqlName() {
		return sqlName;
	}

	/**
	 * Maps a TABLE_TYPE value; null for null or an unknown value.
	 */
	public static DBTableType fromSqlName(String sqlName) {
		if (sqlName != null) {
			for (DBTableType type : values()) {
				// Case is ignored, so "base table" maps too.
				if (type.sqlName.equalsIgnoreCase(sqlName)) {
					return type;
				}
			}
		}
		return null;
	}
}
