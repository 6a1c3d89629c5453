/*
 * Makes a table column whose cell text and row order both come from the value translate() derives
 * from a row; subclasses supply only translate. Cells are drawn by a TranslatedValueRenderer bound
 * to this column.
 */
package com.syratec.ui.tables;

import com.syratec.util.ValueTranslator;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A column that shows a value taken from the row by translate(), and orders rows by that value
 * (rows without one come first).
 */
public abstract class DefaultColumnDescription<T, S extends Comparable<? super S>> extends BaseColumnDescription<T>
        implements ValueTranslator<T, S> {

    protected DefaultColumnDescription(String title) {
        this(title, null, (TableCellEditor) null);
    }

    protected DefaultColumnDescription(String title, TableCellRenderer renderer, TableCellEditor editor) {
        super(title, renderer, editor);
    }

    @Override
    public TableCellRenderer getCellRenderer() {
        TableCellRenderer renderer = super.getCellRenderer();
        // Any other renderer, null included, is replaced by a new TranslatedValueRenderer on every
        // call; one already of that type is kept as it is.
        return renderer instanceof TranslatedValueRenderer ? renderer : new TranslatedValueRenderer<T, S>(this);
    }

    public abstract S translate(T value);

    @Override
    public int compare(T o1, T o2) {
        S v1 = o1 == null ? null : translate(o1);
        S v2 = o2 == null ? null : translate(o2);
        if (v1 == null) {
            return v2 == null ? 0 : -1;
        }
        if (v2 == null) {
            return 1;
        }
        if (v1 instanceof String) {
            // So "apple" sorts before "Banana", which plain compareTo would put after it.
            return ((String) v1).compareToIgnoreCase((String) v2);
        }
        return v1.compareTo(v2);
    }
}
