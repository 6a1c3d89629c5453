package com.syratec.datamodel;

import com.syratec.inf.ConfigUpdateMessage;

/**
 * Config update message telling the hosts of a datacenter that a customer data source was created,
 * so they deploy it.
 */
public class DatasourceCreatedMessage
    extends ConfigUpdateMessage {

    /**
     * Serialized with its ConfigUpdateMessage base; the id is fixed at construction and has no
     * setter.
     */
    private static final long serialVersionUID = 1L;

    private final long datasourceId;

    public DatasourceCreatedMessage(long datasourceId, Object source) {
        super(source);
        this.datasourceId = datasourceId;
    }

    public long getDatasourceId() {
        return datasourceId;
    }
}
