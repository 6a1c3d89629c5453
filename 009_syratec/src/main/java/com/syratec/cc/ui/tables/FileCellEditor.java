/*
 * Edits a table cell that holds a file path. The editing component is a panel with the text field
 * in the centre and two buttons on the right, one that picks a file and one that clears the path.
 * Picking opens a chooser in the folder remembered from the last pick, writes the chosen path into
 * the field and ends editing. Clearing empties the field and ends editing. The value given back to
 * the table is the field's text.
 */
package com.syratec.cc.ui.tables;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * Edits a file name cell: the name, a button that picks a file (starting in the last folder used)
 * and one that clears it. The tool tips are those of the two buttons.
 */
public class FileCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    private final JTextField field;
    private final JPanel panel = new JPanel(new BorderLayout());
    private File currentDir;

    public FileCellEditor(File currentDir, final FileFilter filter, String[] tooltips) {
        // The text field is handed to DefaultCellEditor, which loads each cell value into it;
        // getComponent returns that same field, which is kept here for the buttons to write into.
        super(new JTextField());
        this.currentDir = currentDir;
        field = (JTextField) getComponent();
        JButton select = new JButton("...");
        JButton delete = new JButton("x");
        // Tool tips are optional: index 0 goes to the pick button and index 1 to the clear button,
        // and a null or shorter array leaves a button without one.
        if (tooltips != null && tooltips.length > 0) {
            select.setToolTipText(tooltips[0]);
        }
        if (tooltips != null && tooltips.length > 1) {
            delete.setToolTipText(tooltips[1]);
        }
        select.setMargin(new java.awt.Insets(0, 2, 0, 2));
        delete.setMargin(new java.awt.Insets(0, 2, 0, 2));
        select.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser(FileCellEditor.this.currentDir);
                if (filter != null) {
                    chooser.setFileFilter(filter);
                }
                if (chooser.showOpenDialog(panel) == JFileChooser.APPROVE_OPTION) {
                    File file = chooser.getSelectedFile();
                    // Keeping the parent folder makes the next chooser open where this file was
                    // found, and getCurrentDir reports it.
                    FileCellEditor.this.currentDir = file.getParentFile();
                    field.setText(file.getPath());
                    stopCellEditing();
                }
            }
        });
        delete.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                field.setText("");
                stopCellEditing();
            }
        });
        JPanel buttons = new JPanel(new BorderLayout());
        buttons.add(select, BorderLayout.WEST);
        buttons.add(delete, BorderLayout.EAST);
        panel.add(field, BorderLayout.CENTER);
        panel.add(buttons, BorderLayout.EAST);
    }

    /** The folder a file was last picked from (its path; empty for none). */
    public String getCurrentDir() {
        return currentDir == null ? "" : currentDir.getPath();
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The super call fills the text field from the cell value; the panel is returned in place
        // of the bare field so the buttons show next to it.
        super.getTableCellEditorComponent(table, value, isSelected, row, column);
        return panel;
    }

    @Override
    public Object getCellEditorValue() {
        // Reads the field, so typed and picked paths come back alike; a cleared cell gives an
        // empty string.
        return field.getText();
    }
}
