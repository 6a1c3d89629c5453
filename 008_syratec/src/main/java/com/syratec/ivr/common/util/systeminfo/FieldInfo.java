/*
 * Pairs a read mode with an optional obtainer. The constructor is private, so the two factories
 * are the only way to build one: simpleObject always leaves the obtainer null, and obtainer stores
 * whatever is passed.
 */
package com.syratec.ivr.common.util.systeminfo;

/**
 * How a cursor reads a field: straight from the record, or through an obtainer that fetches it.
 */
public final class FieldInfo {

    public enum FieldType {
        SIMPLE_OBJECT,
        OBTAIN_WITH_FUNC,
    }

    private final FieldType type;
    private final FieldValueObtainer<Long, String, Object> obtainer;

    private FieldInfo(FieldType type, FieldValueObtainer<Long, String, Object> obtainer) {
        this.type = type;
        this.obtainer = obtainer;
    }

    public static FieldInfo simpleObject() {
        return new FieldInfo(FieldType.SIMPLE_OBJECT, null);
    }

    public static FieldInfo obtainer(FieldValueObtainer<Long, String, Object> obtainer) {
        return new FieldInfo(FieldType.OBTAIN_WITH_FUNC, obtainer);
    }

    public FieldType getType() {
        return type;
    }

    /**
     * Always null for SIMPLE_OBJECT.
     */
    public FieldValueObtainer<Long, String, Object> getObtainer() {
        return obtainer;
    }
}
