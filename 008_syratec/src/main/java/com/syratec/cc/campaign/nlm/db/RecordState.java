/*
 * Maps record states to their database ids 0, 4, 8 and 12 through a lookup map filled once in the
 * static block; getRecordStateById returns null for any other id.
 */
package com.syratec.cc.campaign.nlm.db;

import java.util.HashMap;

public enum RecordState {
    NORMAL(0),
    REDIAL(4),
    FINAL(8),
    ASAP(12);

    private static final HashMap<Integer, RecordState> statesMap = new HashMap<>();
    static  {
        for ( RecordState state: values() )
            statesMap.put(state.id, state);
    }

    private int id;

    RecordState(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static RecordState getRecordStateById(int id) {
        return statesMap.get(id);
    }

    public boolean hasId(int dbId) {
        return dbId == id;
    }
}
