/*
 * Keeps a wrapping, read-only text area in step with a table. Whenever the selection settles or
 * the model changes, it takes the object in column 0 of the selected row, turns it into text with
 * the translator and shows it from the top.
 */
package com.syratec.ui;

import com.syratec.util.ValueTranslator;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * A read-only text pane that shows a detail (given by the translator) of the row selected in a
 * table whose cells hold the row values; empty when no row is selected.
 */
public class TableDetailsPanel<T> extends JPanel {

    private final JTable table;
    private final ValueTranslator<T, String> translator;
    private final JTextArea text = new JTextArea();

    public TableDetailsPanel(JTable table, ValueTranslator<T, String> translator) {
        super(new BorderLayout());
        this.table = table;
        this.translator = translator;
        text.setEditable(false);
        text.setLineWrap(true);
        text.setWrapStyleWord(true);
        add(new JScrollPane(text), BorderLayout.CENTER);
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Skips the events fired while a drag selection is still moving, so only the final
                // selection refreshes the text.
                if (!e.getValueIsAdjusting()) {
                    update();
                }
            }
        });
        table.getModel().addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                // The selected row's data may have changed, or the row may be gone.
                update();
            }
        });
        update();
    }

    public JTextComponent getTextComponent() {
        return text;
    }

    @SuppressWarnings("unchecked")
    private void update() {
        int row = table.getSelectedRow();
        String details = null;
        // A selection index left beyond the rows after rows are removed, or -1 when nothing is
        // selected, leaves the text empty.
        if (row >= 0 && row < table.getRowCount()) {
            T value = (T) table.getValueAt(row, 0);
            details = value == null ? null : translator.translate(value);
        }
        text.setText(details == null ? "" : details);
        // Puts the caret at the start so the scroll pane shows the first line of long text.
        text.setCaretPosition(0);
    }
}
