/*
 * Holds what a finished temp table task returns: the database connection the tables were built on
 * and the request config it was started with.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;
import lombok.Getter;

@Getter
public class LFCreateTmpTableResponse {
    private final DbConnectionProvider.ExtConnection connection;
    private final LFCreateTmpTableRequestConfig cfg;

    public LFCreateTmpTableResponse(DbConnectionProvider.ExtConnection connection, LFCreateTmpTableRequestConfig cfg) {
        this.connection = connection;
        this.cfg = cfg;
    }
}
