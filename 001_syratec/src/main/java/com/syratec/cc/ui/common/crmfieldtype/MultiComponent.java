/*
 * Edits a multi-choice set field. A read-only text field lists the chosen items, and a button
 * opens a popup of check-box items. The chosen set is this component's state: popup toggles change
 * it, updateShown rebuilds the text, and valueEdited commits the change. showValue replaces the
 * whole set, and readValue copies it out, returning null when it is empty. The popup is rebuilt
 * each time it opens, so it always reflects the current items and choices.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CRMFieldDataType;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * Items of a MULTISET field: the chosen ones are listed in a field, and a drop-down button
 * offers every item to check or uncheck.
 */
public class MultiComponent<T> extends SetBaseComponent<T> {

    /**
     * This field only displays the choice; the user edits through the popup.
     */
    private final JTextField shown = new JTextField();
    private final JButton drop = new JButton("\u25BE");
    private final JPanel panel = new JPanel(new BorderLayout());
    /**
     * The set keeps insertion order, so the shown text and the read value list items in the order
     * they were added. Duplicates collapse into one entry.
     */
    private final Set<String> chosen = new LinkedHashSet<String>();

    public MultiComponent(CRMFieldDataType type, Collection<String> items, boolean isRequired, Formatter<T> itemFormatter,
            Collection<String> defaultValues, PhoneUtils.NumberFormat numberFormat) {
        // This component is always multi, so the multi validators apply.
        super(items, isRequired, itemFormatter, true);
        shown.setEditable(false);
        drop.setMargin(new java.awt.Insets(0, 2, 0, 2));
        drop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
        panel.add(shown, BorderLayout.CENTER);
        panel.add(drop, BorderLayout.EAST);
        setDefaultItems(defaultValues);
    }

    private void showPopup() {
        JPopupMenu popup = new JPopupMenu();
        for (final String item : getItems()) {
            // A disabled item appears only while it is chosen. Once it is unchecked, it is missing
            // from the next popup.
            if (!isEnabled(item) && !chosen.contains(item)) {
                continue;
            }
            // label shows the item's value in the UI form of the item formatter.
            final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(label(item), chosen.contains(item));
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The check box toggles itself before the action fires, so isSelected already
                    // gives the new state.
                    if (menuItem.isSelected()) {
                        chosen.add(item);
                    } else {
                        chosen.remove(item);
                    }
                    updateShown();
                    valueEdited();
                }
            });
            popup.add(menuItem);
        }
        // The popup opens just below the panel, aligned to its left edge.
        popup.show(panel, 0, panel.getHeight());
    }

    private void updateShown() {
        shown.setText(getFormatter().formatToUI(new ArrayList<String>(chosen)));
    }

    @Override
    protected Collection<String> readValue() {
        // Each call returns a new list, so later toggles do not change a list that was already
        // returned.
        return chosen.isEmpty() ? null : new ArrayList<String>(chosen);
    }

    @Override
    protected void showValue(Collection<String> value) {
        chosen.clear();
        if (value != null) {
            chosen.addAll(value);
        }
        updateShown();
    }

    @Override
    protected JComponent getEditor() {
        return shown;
    }

    public JComponent getComponent() {
        return panel;
    }

    public void setEditable(boolean editable) {
        // Only the button is disabled, because the text field is already read-only.
        drop.setEnabled(editable);
    }
}
