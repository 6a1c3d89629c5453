package com.syratec.cc.dataimport;

import java.io.Serializable;

/**
 * A column of the imported file, by its 1-based position. {@link #NULL_SOURCE_FIELD} stands for
 * "no column": a mapping item with it takes nothing from the file.
 */
public final class SourceField implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Equality is by index, so any SourceField with index 0 equals this one.
     */
    public static final SourceField NULL_SOURCE_FIELD = new SourceField();

    private final int index;
    private final String name;

    private SourceField() {
        this.index = 0;
        this.name = null;
    }

    /**
     * @param index the 1-based position of the column
     */
    public SourceField(int index) {
        // 0 is kept for NULL_SOURCE_FIELD, so a real column never equals it.
        if (index < 1) {
            throw new IllegalArgumentException("Column index must be positive: " + index);
        }
        this.index = index;
        this.name = "column" + index;
    }

    /** The 1-based position of the column; 0 for the null source field. */
    public int getIndex() {
        return index;
    }

    /** The name the importer gives the column, unique by position. */
    public String getName() {
        return name;
    }

    /**
     * Deserializing the null field gives back the shared constant, so identity checks against
     * NULL_SOURCE_FIELD still hold.
     */
    private Object readResolve() {
        return index == 0 ? NULL_SOURCE_FIELD : this;
    }

    @Override
    public boolean equals(Object obj) {
        // The name is left out of equality because it follows from the index.
        return obj instanceof SourceField && ((SourceField) obj).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    @Override
    public String toString() {
        return index == 0 ? "SourceField[none]" : "SourceField[" + index + "]";
    }
}
