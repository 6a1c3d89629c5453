package com.syratec.inf.crm.structure;

/**
 * A column of a contact table: its name and the alias it has in queries.
 */
public class ColumnMetaData {

    private final String name;
    private final String alias;

    public ColumnMetaData(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Name and alias separated by a space, as a column reads in a select list.
        return name + " " + alias;
    }
}
