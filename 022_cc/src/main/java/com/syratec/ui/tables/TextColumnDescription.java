/*
 * Builds a text column from a Getter whose text is both what the cell shows and the key rows sort
 * by, ignoring case.
 */
package com.syratec.ui.tables;

import com.syratec.util.Getter;

/** A column of texts given by a getter. */
public class TextColumnDescription<T> extends DefaultColumnDescription<T, String> {

    private final Getter<T, String> getter;

    public TextColumnDescription(String title, Getter<T, String> getter) {
        super(title);
        this.getter = getter;
    }

    @Override
    public String translate(T value) {
        return getter.get(value);
    }
}
