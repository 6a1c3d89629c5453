/*
 * Creates an index named indexName on tableName with the given option and column definition, by
 * passing all four values to the inherited createIndex when run. The constructor hands the table
 * name to autodetectTableScope, which is defined in the base class.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

public class IndexUpdater extends MainDBUpdater {
    private final String tableName;
    private final String indexName;
    private final String indexOption;
    private final String columnsDefinition;

    public IndexUpdater(String tableName, String indexName, String indexOption, String columnsDefinition) {
        this.tableName = tableName;
        this.indexName = indexName;
        this.indexOption = indexOption;
        this.columnsDefinition = columnsDefinition;

        autodetectTableScope(tableName);
    }

    @Override
    public void run() throws SQLException {

        log.info("Version check is passed for IndexUpdater "+this.toString());

        createIndex(tableName, indexName, indexOption, columnsDefinition);
    }
}
