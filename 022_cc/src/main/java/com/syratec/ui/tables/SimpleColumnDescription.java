/*
 * Turns any ValueTranslator into a column by passing each translate call straight to it.
 */
package com.syratec.ui.tables;

import com.syratec.util.ValueTranslator;

/** A column whose value is given by a translator. */
public class SimpleColumnDescription<T, S extends Comparable<? super S>> extends DefaultColumnDescription<T, S> {

    private final ValueTranslator<T, S> translator;

    public SimpleColumnDescription(String title, ValueTranslator<T, S> translator) {
        super(title);
        this.translator = translator;
    }

    @Override
    public S translate(T value) {
        // Called only for non-null rows, by the renderer and by compare.
        return translator.translate(value);
    }
}
