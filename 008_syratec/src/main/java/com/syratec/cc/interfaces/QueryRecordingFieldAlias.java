package com.syratec.cc.interfaces;

/**
 * A property of a recording, by the name of its {@link RecordingPathMatterId}.
 */
public class QueryRecordingFieldAlias extends QueryDbAlias {
	/**
	 * No accept override, so visitors of database operands skip recording fields.
	 */
	private static final long serialVersionUID = 1L;

	private String name;

	protected QueryRecordingFieldAlias() {
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return "QueryRecordingFieldAlias(" + name + ")";
	}
}
