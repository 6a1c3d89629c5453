/*
 * Opens connections through DBCon and chooses the call by the data source type.
 */
package com.syratec.cc.campaign.nlm.db;

import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

public class DbConnectionFactoryImpl implements DbConnectionFactory {

    @Override
    public Connection createConnection(DbConnectionProvider.ConnectionParams params) throws DbConnectionCreationException {
        try {
            Connection result;
            // CUSTOMER_MASTER uses getCustomerConnection; every other type falls through to
            // getStatCustomerConnection.
            if (params.getDataSourceType() == DbConnectionProvider.ConnectionParams.DataSourceType.CUSTOMER_MASTER) {
                result = DBCon.getCustomerConnection(params.getDbInfo());
            } else {
                result = DBCon.getStatCustomerConnection(params.getDbInfo());
            }
            return result;
        } catch (NamingException e) {
            throw new DbConnectionCreationException(e);
        } catch (SQLException e) {
            throw new DbConnectionCreationException(e);
        }
    }


}
