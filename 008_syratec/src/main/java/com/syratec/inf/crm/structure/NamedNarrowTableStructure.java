/*
 * Narrow table structure that hands its column-count handling to an attached names structure.
 */
package com.syratec.inf.crm.structure;

public abstract class NamedNarrowTableStructure extends NarrowTableStructure {

	/** The names. */
	private NamesNarrowTableStructure names;

	protected NamedNarrowTableStructure(String eavTable, String derivedTableAlias,
			String key, String prefix, ColumnMetaData columnMetaData) {
		super(eavTable, derivedTableAlias, key, prefix, columnMetaData);
	}

	/**
	 * Sets the names.
	 *
	 * @param names the names
	 */
	protected void setNames(NamesNarrowTableStructure names) {
		this.names = names;
	}

	protected NamesNarrowTableStructure getNames() {
		return names;
	}

	/**
	 * Both column accessors delegate to names, so setNames must run first or they throw a
	 * NullPointerException.
	 */
	public int getMaxColumn() {
		return names.getMaxColumn();
	}

	public void setMaxColumn(int maxColumn) {
		names.setMaxColumn(maxColumn);
	}
	
}
