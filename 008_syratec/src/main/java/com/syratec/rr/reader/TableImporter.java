/*
 * Loads data over a JDBC connection by driving a given database importer with a bucket size.
 */
package com.syratec.rr.reader;

import java.sql.Connection;

public interface TableImporter {
    void load(Connection connection, DatabaseImporter importer, int bucketSize) throws Exception;
}
