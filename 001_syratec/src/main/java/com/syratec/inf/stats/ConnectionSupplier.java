package com.syratec.inf.stats;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Opens a connection of the database the statistics are kept in; the caller closes it.
 */
@FunctionalInterface
public interface ConnectionSupplier {

    /**
     * Opens a new connection on each call; the caller must close it, and an SQLException means
     * none was opened.
     */
    Connection get() throws SQLException;
}
