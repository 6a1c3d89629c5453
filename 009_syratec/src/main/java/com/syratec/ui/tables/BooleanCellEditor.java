package com.syratec.ui.tables;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.SwingConstants;

/** Edits a yes/no cell with a check box in its middle; the value is a Boolean. */
public class BooleanCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    public BooleanCellEditor() {
        // A DefaultCellEditor built on a check box gives a Boolean value. It is centred like the
        // renderer.
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }
}
