/*
 * Immutable parameters for reading one page: the filter config, the export request id, the page
 * size and the database connection taken from the temp-table stage.
 */
package com.syratec.cc.campaign.lf.impl.export;

import com.syratec.cc.campaign.lf.ListFilteringConfig;
import com.syratec.cc.campaign.nlm.db.DbConnectionProvider;

public class LFReadPageRequestConfig {

    private final ListFilteringConfig lfCfg;
    private final String requestId;
    private final int pageSize;

    private final DbConnectionProvider.ExtConnection connection;

    public LFReadPageRequestConfig(ListFilteringConfig lfCfg, String requestId, int pageSize, DbConnectionProvider.ExtConnection connection) {
        this.lfCfg = lfCfg;
        this.requestId = requestId;
        this.pageSize = pageSize;
        this.connection = connection;
    }

    public ListFilteringConfig getLfCfg() {
        return lfCfg;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getPageSize() {
        return pageSize;
    }

    public DbConnectionProvider.ExtConnection getConnection() {
        return connection;
    }

    /**
     * Only the page size is printed, for example LFReadPageRequestConfig(pageSize=100); the
     * config, id and connection are left out.
     */
    @Override
    public String toString() {
        return "LFReadPageRequestConfig" +
                "(pageSize=" + getPageSize() +
                ")";
    }
}
