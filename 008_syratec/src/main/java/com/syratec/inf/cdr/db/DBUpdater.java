/*
 * Runs SQL updates, frees a connection, and looks up carrier ids by name.
 */
package com.syratec.inf.cdr.db;

import java.sql.SQLException;

public interface DBUpdater {
    public void runUpdate(String sql) throws SQLException;
    public void freeConnection();
    public long getCarrierId(String carrierName);
}
