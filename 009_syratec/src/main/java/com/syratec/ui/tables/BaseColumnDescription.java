/*
 * Holds the fixed parts of a table column (title, renderer, editor) for subclasses that supply the
 * rest of ColumnDescription. Every row value gets the same editor, and sorting is allowed even
 * though all rows compare equal.
 */
package com.syratec.ui.tables;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A column with a title, a renderer and an optional editor. Rows are equal for it unless a
 * subclass compares them.
 */
public abstract class BaseColumnDescription<T> implements ColumnDescription<T> {

    private final String title;
    private final TableCellRenderer renderer;
    private final TableCellEditor editor;

    protected BaseColumnDescription(String title) {
        this(title, null, null);
    }

    protected BaseColumnDescription(String title, TableCellRenderer renderer) {
        this(title, renderer, null);
    }

    protected BaseColumnDescription(String title, TableCellRenderer renderer, TableCellEditor editor) {
        this.title = title;
        // A null renderer falls back to a new DefaultTableCellRenderer, so getCellRenderer never
        // returns null; the editor stays null when none is given.
        this.renderer = renderer != null ? renderer : new DefaultTableCellRenderer();
        this.editor = editor;
    }

    public String getTitle() {
        return title;
    }

    public TableCellRenderer getCellRenderer() {
        return renderer;
    }

    public TableCellEditor getCellEditor(T value) {
        return editor;
    }

    public boolean isSortable() {
        return true;
    }

    /**
     * Zero for every pair; subclasses override this to give an order.
     */
    public int compare(T o1, T o2) {
        return 0;
    }

    @Override
    public String toString() {
        return title;
    }
}
