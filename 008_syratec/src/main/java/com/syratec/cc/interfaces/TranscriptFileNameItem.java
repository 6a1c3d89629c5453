package com.syratec.cc.interfaces;

import java.io.Serializable;

/**
 * One part of the file name pattern of exported transcripts: a directory separator, constant text
 * or a variable (a field of the transcript, with its label and a sample of its text).
 */
public class TranscriptFileNameItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Kinds of parts; the name is what the pattern is stored under.
     */
    public enum Type {
        DirectoryDelimiter,
        Constant,
        Variable;

        /**
         * Returns the constant's own name, e.g. "DirectoryDelimiter". Renaming a constant changes
         * what stored patterns are keyed under.
         */
        public String getName() {
            return name();
        }
    }

    private final Type type;
    private final String value;
    private final String display;
    private final String example;

    /**
     * Private: items are made only through dir, constant and var. Each of these sets the fields
     * its type uses and leaves the rest null.
     */
    private TranscriptFileNameItem(Type type, String value, String display, String example) {
        this.type = type;
        this.value = value;
        this.display = display;
        this.example = example;
    }

    public static TranscriptFileNameItem dir() {
        return new TranscriptFileNameItem(Type.DirectoryDelimiter, null, null, null);
    }

    public static TranscriptFileNameItem constant(String text) {
        return new TranscriptFileNameItem(Type.Constant, text, null, null);
    }

    /**
     * @param name    name of the transcript field
     * @param display label of the field
     * @param example sample of the field's text
     */
    public static TranscriptFileNameItem var(String name, String display, String example) {
        return new TranscriptFileNameItem(Type.Variable, name, display, example);
    }

    public Type getType() {
        return type;
    }

    /**
     * The text of a constant, the field name of a variable, null for a directory separator.
     */
    public String getValue() {
        return value;
    }

    public String getDisplay() {
        return display;
    }

    public String getExample() {
        return example;
    }

    @Override
    public String toString() {
        // The value is left out when null, so a directory separator prints as
        // TranscriptFileNameItem[DirectoryDelimiter].
        return "TranscriptFileNameItem[" + type + (value != null ? ", " + value : "") + "]";
    }
}
