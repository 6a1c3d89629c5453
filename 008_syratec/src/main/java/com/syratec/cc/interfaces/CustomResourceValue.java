/*
 * Describes one uploaded resource by id, name, description, file name, kind and flags, and maps
 * each kind both to the number kept in the database and to a folder name. Lookups by number and by
 * folder name walk the constants in declaration order and throw when nothing matches. Equality
 * needs a stored id: two values are equal only when the id and every other field agree.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;

import java.util.Objects;

/**
 * A file a domain uploads for its agents or IVR: an image, style sheet, event sound, alphanumeric
 * or grammar file, or a language pack difference.
 */
public class CustomResourceValue extends NamedValue implements NamedIdObject<Long> {

    private static final long serialVersionUID = 1L;

    /**
     * Kinds of resource. The db id is what the database stores; the name is the folder the files
     * of the kind are kept in.
     */
    public enum Type {
        IMAGE(0, "image"),
        STYLESHEET(1, "stylesheet"),
        EVENT_SOUND(2, "event_sound"),
        ALPHANUM(3, "alphanum"),
        GRAMMAR(4, "grammar"),
        ADP_LANG_PACK_DIFF(5, "adp_lang_pack_diff"),
        SF_LANG_PACK_DIFF(6, "sf_lang_pack_diff");

        private final int dbId;
        /**
         * Separate from the built-in name(): getName gives the folder string, e.g. "event_sound",
         * while name() stays EVENT_SOUND.
         */
        private final String name;

        Type(int dbId, String name) {
            this.dbId = dbId;
            this.name = name;
        }

        public int getDbId() {
            return dbId;
        }

        public String getName() {
            return name;
        }

        /**
         * Linear search by database number; a number no kind has, such as 7, throws the unchecked
         * IllegalArgumentException.
         */
        public static Type intToType(int dbId) {
            for (Type type : values()) {
                if (type.dbId == dbId) {
                    return type;
                }
            }
            throw new IllegalArgumentException("Unknown custom resource type: " + dbId);
        }

        /**
         * Case-sensitive match on the folder name, so "Image" or a null name finds nothing; unlike
         * intToType, a miss throws the checked UnknownResourceTypeException, which callers must
         * handle.
         */
        public static Type nameToType(String name) throws UnknownResourceTypeException {
            for (Type type : values()) {
                if (type.name.equals(name)) {
                    return type;
                }
            }
            throw new UnknownResourceTypeException("Unknown custom resource type: " + name);
        }
    }

    private Long id;
    private String name;
    private String description;
    private String filename;
    private Type type;
    private long flags;

    public CustomResourceValue() {
    }

    public CustomResourceValue(Long id, String name, String description, String filename, Type type, long flags) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.filename = filename;
        this.type = type;
        this.flags = flags;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public long getFlags() {
        return flags;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // Checked before the cast: a value with no id never equals another instance, even one with
        // identical fields; instanceof lets subclass instances compare equal.
        if (id == null || !(other instanceof CustomResourceValue)) {
            return false;
        }
        CustomResourceValue that = (CustomResourceValue) other;
        return id.equals(that.id) && flags == that.flags && type == that.type && Objects.equals(name, that.name)
                && Objects.equals(description, that.description) && Objects.equals(filename, that.filename);
    }

    @Override
    public int hashCode() {
        // Hashes every field equals compares, so equal values always share a hash; values without
        // an id hash by content too.
        return Objects.hash(id, name, description, filename, type, flags);
    }

    @Override
    public String toString() {
        return "{id=" + id + " name=" + name + " type=" + type + " filename=" + filename + " flags=" + flags + '}';
    }
}
