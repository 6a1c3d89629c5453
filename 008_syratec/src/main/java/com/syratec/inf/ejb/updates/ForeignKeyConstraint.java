package com.syratec.inf.ejb.updates;

/**
 * Represents foreign key constraint in DDL ALTER TABLE statement.
 */
public class ForeignKeyConstraint {
    private final String name;
    private final String keyName;
    private final String referencedTableName;
    private final String referencedTableColumnName;
    
    /**
     * Builds the constraint for table to reference another.
     * 
     * @param name name of constraint
     * @param keyName name of a column acting as foreign key (must exist)
     * @param referencedTableName name of a table that is referenced with foreign key
     * @param referencedTableColumnName name of a column in referenced table used as source of reference (usually a primary key)
     */
    public ForeignKeyConstraint(String name, String keyName, String referencedTableName, String referencedTableColumnName) {
        this.name = name;
        this.keyName = keyName;
        this.referencedTableName = referencedTableName;
        this.referencedTableColumnName = referencedTableColumnName;
    }
    
    @Override
    public String toString() {
        // Produces only the clause after ALTER TABLE <table>; the caller supplies that prefix.
        // Names are wrapped in backticks but not escaped, so a name containing a backtick breaks
        // the statement.
        return "ADD CONSTRAINT `"+name+"` FOREIGN KEY (`"+keyName+"`) REFERENCES `"+referencedTableName+"` (`"+referencedTableColumnName+"`)";
    }
}
