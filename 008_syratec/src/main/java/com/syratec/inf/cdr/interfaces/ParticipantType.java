/*
 * Lists the participant kinds with the id and label kept in the cdr_participant_type table, and
 * builds the SQL that creates that table and fills it.
 */
package com.syratec.inf.cdr.interfaces;

import com.syratec.inf.SqlUtil;

/**
 * Kinds of call participants; id is the value stored in the cdr_participant_type table.
 */
public enum ParticipantType {

	PSTN(1, "PSTN"),
	IVR(2, "IVR"),
	ACD(3, "ACD"),
	AGENT(4, "Agent"),
	TEXT(5, "Text");

	private final int id;
	private final String label;

	private ParticipantType(int id, String label) {
		this.id = id;
		this.label = label;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public static String getCreateTableSQL() {
		return "create table if not exists `cdr_participant_type` (" + "`id` tinyint not null, "
				+ "`name` varchar(32) not null, " + "primary key (`id`), " + "unique index `name_index` (`name`)"
				+ ") engine = innodb";
	}

	/**
	 * Builds one insert holding a row for each value, with the label quoted by SqlUtil. ON
	 * DUPLICATE KEY UPDATE rewrites the name of an id that already exists, so running it again
	 * adds no rows and picks up changed labels.
	 */
	public static String getTableUpdateSQL() {
		StringBuilder buf = new StringBuilder();
		for (ParticipantType value : values()) {
			// The comma goes before every row but the first.
			if (buf.length() > 0)
				buf.append(",");
			buf.append("(").append(value.id).append(",").append(SqlUtil.quoteSQLString(value.label)).append(")");
		}
		return "INSERT INTO cdr_participant_type (id, name) VALUES " + buf.toString()
				+ " ON DUPLICATE KEY UPDATE name=VALUES(name)";
	}
}
