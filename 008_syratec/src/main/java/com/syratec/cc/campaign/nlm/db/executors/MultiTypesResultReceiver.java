/*
 * Receives row maps and names the type each column label should be read as.
 */
package com.syratec.cc.campaign.nlm.db.executors;

import java.util.Map;

public interface MultiTypesResultReceiver {
    void onResult(Map<String, Object> readData);

    enum Type {
        INT, STR, LONG
    }

    Type getExpectedType(String columnLabel);
}
