/*
 * Builds a form dialog from a TableModelAdapter. loadRow(int) rebuilds the form for one view row,
 * placing a name label and a read-only text field for each visible column in a two-column grid and
 * recording each field under its column name. setFieldEditable then looks fields up by that name,
 * so it only acts after loadRow has built them. Subclasses change the bottom buttons by overriding
 * createButtonPanel(), which the constructor calls once and which sets defaultButton.
 */
package com.syratec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import com.syratec.ui.text.LimitedDocument;

/**
 * Shows one row of a table as a form: a read-only field for each column, labelled with the column
 * name (multi-line columns get a text area of the given number of rows, hidden columns are left
 * out). Subclasses may make fields editable and give other buttons.
 */
public class TableRowDialog extends EscapeDialog {

    private final TableModelAdapter adapter;
    private final int textRows;
    /**
     * These sets hold column names as given; loadRow matches each column's name against them with
     * equals.
     */
    private final Set<Object> multiLineColumns;
    private final Set<Object> hiddenColumns;
    private final JPanel fieldsPanel = new JPanel(new GridBagLayout());

    /** The field of each column, by column name. */
    protected final Map<String, JComponent> textComponentHash = new HashMap<String, JComponent>();
    /** The button of the default action (Close unless a subclass gives other buttons). */
    protected JButton defaultButton;

    public TableRowDialog(Frame parent, TableModelAdapter adapter, String title, int textRows, ImageIcon icon,
                          Object[] multiLineColumns, Object[] hiddenColumns) {
        super(parent, title);
        this.adapter = adapter;
        this.textRows = textRows;
        // A null array means there are no such columns.
        this.multiLineColumns = new HashSet<Object>(multiLineColumns == null ? Arrays.asList() : Arrays.asList(multiLineColumns));
        this.hiddenColumns = new HashSet<Object>(hiddenColumns == null ? Arrays.asList() : Arrays.asList(hiddenColumns));
        if (icon != null) {
            setIconImage(icon.getImage());
        }
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(fieldsPanel, BorderLayout.CENTER);
        content.add(createButtonPanel(), BorderLayout.SOUTH);
        setContentPane(content);
        // createButtonPanel() has run by now, so a button it set becomes the one Enter presses; an
        // override runs before the subclass's own field initializers.
        if (defaultButton != null) {
            getRootPane().setDefaultButton(defaultButton);
        }
    }

    /** The buttons under the fields: Close. */
    protected Component createButtonPanel() {
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        defaultButton = new JButton(com.syratec.constants.client.UIConstants.BUTTON_CLOSE);
        defaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        panel.add(defaultButton);
        return panel;
    }

    /** Fills the form with the given row of the table's view. */
    public void loadRow(int row) {
        // Cleared first so the same dialog can be reloaded for another row without old fields
        // piling up.
        fieldsPanel.removeAll();
        textComponentHash.clear();
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        for (int column = 0; column < adapter.getColumnCount(); column++) {
            String name = adapter.getColumnName(column);
            if (hiddenColumns.contains(name)) {
                continue;
            }
            // A negative row shows every field empty.
            String text = row < 0 ? "" : adapter.getText(row, column);
            boolean multiLine = multiLineColumns.contains(name);
            // The constraints object is reused, so every setting changed for the previous row is
            // reset here.
            c.gridx = 0;
            c.weightx = 0;
            c.weighty = 0;
            c.fill = GridBagConstraints.NONE;
            // A multi-line label sits at the top left, level with the first line of its text area.
            c.anchor = multiLine ? GridBagConstraints.NORTHWEST : GridBagConstraints.WEST;
            c.insets = new Insets(2, 0, 2, 5);
            fieldsPanel.add(new JLabel(com.syratec.i18n.Translator.label(name)), c);
            c.gridx = 1;
            c.weightx = 1;
            c.insets = new Insets(2, 0, 2, 0);
            JTextComponent field;
            if (multiLine) {
                JTextArea area = new JTextArea(text, textRows, 30);
                area.setLineWrap(true);
                area.setWrapStyleWord(true);
                field = area;
                // Only text areas take extra height; single-line fields stretch sideways only.
                c.fill = GridBagConstraints.BOTH;
                c.weighty = 1;
                fieldsPanel.add(new JScrollPane(area), c);
            } else {
                field = new JTextField(text, 30);
                c.fill = GridBagConstraints.HORIZONTAL;
                fieldsPanel.add(field, c);
            }
            field.setEditable(false);
            // Shows the start of any text longer than the field.
            field.setCaretPosition(0);
            // Keyed by column name, so when two columns share a name only the later field is kept.
            textComponentHash.put(name, field);
            c.gridy++;
        }
        // Lays out the rebuilt grid again; without this, the new fields may not appear in a dialog
        // that is already shown.
        fieldsPanel.revalidate();
    }

    /** Makes the field of the column editable (or not), limited to the given length. */
    public void setFieldEditable(String columnName, boolean editable, int maxLength) {
        JComponent component = textComponentHash.get(columnName);
        // Nothing happens for a hidden column, an unknown name, or a call made before loadRow.
        if (!(component instanceof JTextComponent)) {
            return;
        }
        JTextComponent field = (JTextComponent) component;
        if (editable) {
            String text = field.getText();
            // The text is read first because the new document starts empty. Text longer than the
            // limit is cut: a limit of 5 turns abcdefg into abcde.
            field.setDocument(new LimitedDocument(this, maxLength));
            field.setText(text.length() > maxLength ? text.substring(0, maxLength) : text);
        }
        // Turning editing off leaves the document and its limit as they are.
        field.setEditable(editable);
    }
}
