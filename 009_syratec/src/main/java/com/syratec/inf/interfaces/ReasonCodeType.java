/*
 * Kinds of reason codes, each with a database value and default names, with reverse lookup by
 * value.
 */
package com.syratec.inf.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * Types of reason codes.
 */
public enum ReasonCodeType {
    NOT_READY (1, new String[]{"Break", "Meal", "Team Meeting", "Meeting", "Training", "Follow-Up Work", "Email", "Fax"}),
    LOGOUT (2, new String[]{"End Shift", "Split Shift", "Meal", "Email", "Fax"});

    private final int dbValue;
    private final String[] defNames;

    ReasonCodeType(int dbValue, String[] defNames) {
        this.dbValue = dbValue;
        this.defNames = defNames;
        // Enum constructors cannot use the enum's own static fields, so each constant registers
        // itself in the nested holder's map instead.
        TypesMapper.typesMap.put(dbValue, this);
    }

    public int getDbValue() {
        return dbValue;
    }

    public String[] getDefNames() {
        return defNames;
    }

    /**
     * Returns null for a value no constant has.
     */
    public static ReasonCodeType getType(int dbValue){
        return TypesMapper.typesMap.get(dbValue);
    }

    private static class TypesMapper {
        private static final Map<Integer, ReasonCodeType> typesMap = new HashMap<Integer, ReasonCodeType>();
    }
}
