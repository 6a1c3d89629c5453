/*
 * Supplies a JDBC connection to the control database described by the given replication
 * properties.
 */
package com.syratec.db.replication;

import com.syratec.inf.interfaces.DBOdsReplPropsFullValue;

import java.sql.Connection;
import java.sql.SQLException;

interface OdsConGetter {
    Connection getOdsConnection(DBOdsReplPropsFullValue odsProps) throws SQLException;
}
