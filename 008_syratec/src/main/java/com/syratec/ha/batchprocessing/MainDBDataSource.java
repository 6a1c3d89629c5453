/*
 * A named DataSource whose connections come from the application database helper rather than
 * straight from the wrapped DataSource.
 */
package com.syratec.ha.batchprocessing;

import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Named;
import javax.naming.NamingException;
import javax.sql.DataSource;

@Named("MainDBDataSource")
public class MainDBDataSource extends DataSourceWrapper {
    private final DBCon dbCon;

    /**
     * This is a static helper because the super call must come first; a NamingException is
     * rethrown unchecked.
     */
    private static DataSource getDataSource(DBCon dbCon) {
        try {
            return dbCon.getAppDSThis(true);
        } catch (NamingException e) {
            throw new RuntimeException("Can not initiate main data base", e);
        }
    }
    
    @Inject
    public MainDBDataSource() {
        super(getDataSource(DBCon.get()));
        this.dbCon = DBCon.get();
    }

    public MainDBDataSource(DataSource ds, DBCon dbCon) {
        super(ds);
        this.dbCon = dbCon;
    }
    
    @Override
    public Connection getConnection() throws SQLException {
        return dbCon.getAppConnectionThis(dataSource);
    }

    @Override
    public Connection getConnection(String username, String password) throws SQLException {
        return getConnection();
    }

}
