/*
 * A single shared instance whose getConnection delegates to DBCon.getCustomerConnection for the
 * given database info; the caller owns the returned JDBC connection and closes it.
 */
package com.syratec.cc.campaign.common;

import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.NamingException;

/**
 * Connections of the campaign managers to the master customer database.
 */
public final class CampaignDataSource {

    /**
     * Created eagerly with the class, so getInstance needs no locking.
     */
    private static final CampaignDataSource INSTANCE = new CampaignDataSource();

    private CampaignDataSource() {
    }

    public static CampaignDataSource getInstance() {
        return INSTANCE;
    }

    public Connection getConnection(DBInfo dbInfo) throws NamingException, SQLException {
        return DBCon.getCustomerConnection(dbInfo);
    }
}
