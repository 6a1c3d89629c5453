/*
 * Sets extra bits in one column of every row of one table in the main database, with the bits
 * chosen by the subclass. The OR keeps bits already set, so with flags 4 a value of 1 becomes 5,
 * and a second run changes nothing.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;
import java.text.MessageFormat;

public abstract class AppendCustomerFlagsUpdater extends CustomerDBUpdater {
    private final String tableName;
    private final String columnName;

    public AppendCustomerFlagsUpdater( String tableName, String columnName ) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    public abstract long getFlagsToUpdate();

    @Override
    public void run() throws SQLException {
        // The flags are passed as a String so that MessageFormat prints the plain digits rather
        // than locale grouping such as 1,024.
        String sql = MessageFormat.format( "UPDATE {0} SET {1} = ({1} | {2});",
                tableName,
                columnName,
                String.valueOf( getFlagsToUpdate() ) );
        mainStmt.executeUpdate( sql );
    }
}
