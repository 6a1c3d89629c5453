/*
 * Lists the special permissions, each with the numeric id stored in the database and a UI label;
 * getByDbId maps a stored id back to its constant by a linear scan and throws
 * NoSuchElementException when no constant has that id.
 */
package com.syratec.sat;

import java.util.stream.Stream;

public enum SATSpecialPermission {

    // do not change existing indexes which are used in the DB
    CAN_USE_SAT_REST_API (1, "Can use SAT API"),
    CAN_USE_SAT_UI (2, "Can use SAT UI"),
    CAN_USE_VCC_ADMIN_REST_API (3, "Admin REST API Service User"),

    ;

    private final long id;
    private final String uiName;

    SATSpecialPermission(long id, String uiName) {
        this.id = id;
        this.uiName = uiName;
    }

    public long getId() {
        return id;
    }

    public String getUiName() {
        return uiName;
    }

    public static SATSpecialPermission getByDbId(long dbId) {
        return Stream.of(SATSpecialPermission.values())
                .filter(v -> v.id == dbId)
                .findAny()
                .get();
    }
}
