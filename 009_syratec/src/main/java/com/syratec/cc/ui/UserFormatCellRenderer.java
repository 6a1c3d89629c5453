package com.syratec.cc.ui;

import com.syratec.inf.interfaces.UserFormat;

import javax.swing.table.DefaultTableCellRenderer;

/** Shows a cell's value in a pattern of the user's format (e.g. a time, a call length). */
public class UserFormatCellRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private final UserFormat userFormat;
    private final String pattern;

    /**
     * The format and pattern are fixed for the renderer's lifetime; every cell in its column uses
     * the same pattern.
     */
    public UserFormatCellRenderer(UserFormat userFormat, String pattern) {
        this.userFormat = userFormat;
        this.pattern = pattern;
    }

    @Override
    protected void setValue(Object value) {
        // A null value shows as empty text and is never passed to the formatter.
        setText(value == null ? "" : userFormat.format(value, pattern));
    }
}
