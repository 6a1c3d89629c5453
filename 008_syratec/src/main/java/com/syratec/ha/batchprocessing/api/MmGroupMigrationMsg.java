/*
 * Holds a migration state message as raw JSON text. Each handleState call builds a fresh
 * DomainMigrationMsg from that text and passes the handler along, and any JSONException from that
 * step reaches the caller.
 */
package com.syratec.ha.batchprocessing.api;

import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.ha.migration.DomainMigrationStateHandler;

import java.io.Serializable;

import org.json.JSONException;

public class MmGroupMigrationMsg implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    private final String json;
    
    public MmGroupMigrationMsg(String json) {
        this.json = json;
    }
    
    public void handleState(DomainMigrationStateHandler handler) throws JSONException {
        new DomainMigrationMsg(json).handleState(handler);
    }
    
    @Override
    public String toString() {
        return json;
    }
    
}
