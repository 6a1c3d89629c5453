/*
 * Opens a connection through DriverManager to a MySQL URL built from the properties' host, port
 * and database name, passing the user and password as URL query parameters.
 */
package com.syratec.db.replication;

import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class OdsConGetterImpl implements OdsConGetter {
    @Override
    public Connection getOdsConnection(DBOdsReplPropsFullValue odsProps) throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://"
                + odsProps.getControldbHost() + ":"
                + odsProps.getControldbPort() + "/"
                + odsProps.getControldbDBName() + "?user="
                + odsProps.getControldbUser() + "&password="
                + odsProps.getControldbPassword());
    }
}
