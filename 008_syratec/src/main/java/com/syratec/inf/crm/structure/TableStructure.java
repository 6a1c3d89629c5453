/*
 * Names a table, its alias and its key column, and derives the key column alias as alias + "_" +
 * suffix. For example, alias "n" with suffix "id" gives "n_id". Subclasses decide which column
 * names exist.
 */
package com.syratec.inf.crm.structure;

public abstract class TableStructure {

	private final String name;
	private final String keyColumn;
	private final String keyColumnAlias;
	private final String alias;
	
	protected TableStructure(String name, String alias, String keyColumn, String keyColumnAliasSuffux) {
		this.name = name;
		this.alias = alias;
		this.keyColumn = keyColumn;
		this.keyColumnAlias = alias + "_" + keyColumnAliasSuffux;
	}

	public String getName() {
		return name;
	}

	public String getKeyColumn() {
		return keyColumn;
	}

	public String getKeyColumnAlias() {
		return keyColumnAlias;
	}

	public String getAlias() {
		return alias;
	}

	public abstract boolean doesColumnExist(String name);

    /**
     * Appends "_" + id when id is non-null, then "_" + category when the category is non-empty:
     * ("crm", "x", 5) gives "crm_5_x".
     */
    public static String generateTableName(String name, String category, Long id){    	
    	String tableName = name;
    	if (id != null)
    		tableName += "_" + id;	    	
    	
		if (category != null && category.length() > 0)
			tableName += "_" + category;
		
		return tableName;
	}

	public static String getCreateFragment() {
		return null;
	}

}
