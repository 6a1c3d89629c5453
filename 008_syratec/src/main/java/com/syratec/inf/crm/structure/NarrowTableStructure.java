/*
 * Base for tables that store one row per field: a key column, a type column holding the field
 * index, and a data column. Type indexes split the byte range: -128..7 for system fields and
 * 8..127 for custom fields.
 */
package com.syratec.inf.crm.structure;

public abstract class NarrowTableStructure extends TableStructure {
	
	protected static final int NONE_IDX = 0;
	protected static final int FIRST_VALID_IDX_FOR_SYSTEM_FIELD = -128;
	protected static final int LAST_VALID_IDX_FOR_SYSTEM_FIELD = 7;
	protected static final int FIRST_VALID_IDX_FOR_CUSTOM_FIELD = 8;
	protected static final int LAST_VALID_IDX_FOR_CUSTOM_FIELD = 127;	
	public static final int MAX_FIELDS = 255;
	
	/**
	 * Set by subclasses through setTypeFieldName; stays null until then.
	 */
	private String typeFieldName; 
    private final ColumnMetaData dataColumnMetaData;
	
    protected NarrowTableStructure(String name, String alias, String keyColumn, String keyColumnAliasSuffux, ColumnMetaData dataColumnMetaData) {
    	super(name, alias, keyColumn, keyColumnAliasSuffux);
    	this.dataColumnMetaData = dataColumnMetaData;
    }

	public String getTypeFieldName() {
		return typeFieldName;
	}
	protected void setTypeFieldName(String typeFieldName) {
		this.typeFieldName = typeFieldName;
	}
	
	public ColumnMetaData getDataColumnMetaData(){
		return dataColumnMetaData;
	}
	

	/**
	 * Compares case-insensitively against only the key, type and data columns; the other narrow
	 * columns return false.
	 */
	@Override
	public boolean doesColumnExist(String name) {
		if(name.equalsIgnoreCase(getKeyColumn()) || name.equalsIgnoreCase(typeFieldName) || name.equalsIgnoreCase(dataColumnMetaData.getName())) {
			return true;
		}else{
			return false;
		}
	}

}
