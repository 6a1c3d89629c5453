/*
 * Builds the record picker: a title, a single-selection table of CRM records fed by the
 * controller's loader, a None check box, and More, select and cancel buttons. The loader reaches
 * the pane through a Runnable that refreshes the More button and tells the table model its values
 * changed. The model then pulls fields and records back through ModelDataCallback. Choosing by
 * button, double click or Enter first asks to discard unsaved edits if the selector reports any.
 * It then hands the record, or null, to the selector and runs the close callback.
 */
package com.syratec.cc.ui.agent.ui.selectcrm;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.ViewedCRMField;
import com.syratec.cc.ui.agent.CustomersModelData;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.TableUtils;
import com.syratec.ui.TitledLinePane;
import com.syratec.ui.UIConstants;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@SuppressWarnings("serial")
class SelectCRMRecordPane extends JPanel {
    private static final Logger LOG = new Logger(SelectCRMRecordPane.class);

    /**
     * Not final because setController can replace it; every lookup reads this field at call time.
     */
    private SelectCRMRecordController controller;
    private final JDialog parent;

    private final TitledLinePane titlePane;
    private JTable table;
    private final JCheckBox chNone;
    private JButton btMore;
    private JButton btSelect;

    /**
     * Kept in a field so the pane holds a reference to the Runnable it registers through the
     * loader's addWeakListener.
     */
    private final Runnable listener;
    private final Runnable close;
    /**
     * Filled in through ModelDataCallback.addListener; updateRecords calls it, so it must be set
     * before the first updateRecords.
     */
    private CustomersModelData.CallbackListener modelDataCallbackListener;

    private final PhoneUtils.NumberFormat nf;

    public SelectCRMRecordPane(JDialog parent, SelectCRMRecordController controller, Runnable close, PhoneUtils.NumberFormat nf) {
        this.controller = controller;
        this.parent = parent;
        this.close = close;
        this.nf = nf;

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;

        c.insets = UIConstants.INSETS;
        // REMAINDER puts each component added below on its own full-width row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        titlePane = new TitledLinePane();
        add(titlePane, c);

        // Only the table's scroll pane gets vertical weight, so it takes extra height on resize;
        // weighty goes back to 0 for the rows after it.
        c.weighty = 1;
        add(new JScrollPane(createCRMTable()), c);
        c.weighty = 0;

        c.insets = UIConstants.INSETS;

        chNone = new JCheckBox(Strings.TEXT_NONE);
        // Toggling None changes whether the table and the select button are enabled.
        chNone.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                updateActions();
            }
        });

        add(chNone, c);

        add(createButtonPanel(), c);

        // Must be assigned before updateView, which registers it with the loader.
        listener = new Runnable() {
            public void run() {
                updateRecords();
            }
        };

        updateView();
    }

    private JPanel createButtonPanel() {
        JPanel panel = new JPanel(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.WEST;
        c.weightx = 1;

        btMore = new JButton(com.syratec.cc.ui.i18n.agent.Strings.ACTION_MORE);
        btMore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                loadMoreRecords();
            }
        });

        // With weightx 1 the More button takes the spare width, pushing select and cancel to the
        // right; those get weight 0 and a 7 pixel left gap.
        panel.add(btMore, c);
        c.weightx = 0;
        c.insets.left = 7;

        // Its label is set from the controller in updateView.
        btSelect = new JButton();
        btSelect.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                selectRecord();
            }
        });

        panel.add(btSelect, c);

        JButton closeButton = new JButton(com.syratec.constants.client.UIConstants.UI_CANCEL);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                close.run();
            }
        });

        panel.add(closeButton, c);

        return panel;
    }

    /**
     * Registers the listener with this controller's loader and refreshes title, records, None
     * visibility, button text and enablement.
     */
    public void setController(SelectCRMRecordController controller) {
        this.controller = controller;
        updateView();
    }

    private void updateView() {
        controller.getLoader().addWeakListener(listener);
        // The controller's title comment is substituted into the caption pattern.
        titlePane.setText(MessageFormat.format(com.syratec.cc.ui.i18n.agent.Strings.CAPTION_SELECT_CRM_RECORD_COMMENTED,
                controller.getTitleComment()));
        updateRecords();
        chNone.setVisible(controller.getSelector().canSelectNone());
        btSelect.setText(controller.getButtonText());
        updateActions();
    }

    private void updateRecords() {
        // More is enabled only while the loader reports further records; the model is then told to
        // re-read getValues.
        btMore.setEnabled(controller.getLoader().hasMoreMorecords());
        modelDataCallbackListener.valuesChanged();
    }

    private void updateActions() {
        // With None checked the table is disabled and select stays enabled without a row;
        // otherwise select needs a selected row.
        boolean isNone = chNone.isSelected();
        table.setEnabled(!isNone);
        table.getTableHeader().repaint();

        btSelect.setEnabled(isNone || getSelectedRecord() != null);

    }

    /**
     * updateActions treats a null result as no selected row.
     */
    private CRMRecordValue getSelectedRecord() {
        return (CRMRecordValue) TableUtils.getSelectedRow(table);
    }

    private JTable createCRMTable() {
        table = new Five9Table();

        new ModelData(table, new ModelDataCallback(), nf);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        Dimension src = table.getPreferredScrollableViewportSize();
        // Keeps the preferred width but sets the height to five rows, e.g. 16 pixel rows give 80
        // pixels.
        table.setPreferredScrollableViewportSize(new Dimension((int) src.getWidth(), table.getRowHeight() * 5));

        table.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // A left double click selects directly, without checking whether btSelect is
                    // enabled.
                    if (e.getClickCount() == 2) {
                        selectRecord();
                    }
                }
            }
        });

        table.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_ENTER) {
                    // Enter follows the select button's enabled state, so it does nothing with no
                    // row and None unchecked.
                    if (btSelect.isEnabled()) {
                        selectRecord();
                    }
                }
            }
        });

        // Selecting or clearing a row re-evaluates the select button.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updateActions();
            }
        });

        return table;
    }

    private void selectRecord() {
        LOG.entering("selectRecord");

        // The confirmation defaults to No; answering No returns early, leaving the dialog open and
        // the selector unchanged.
        if (controller.getSelector().isCurrentRecordModified()) {
            if (Five9OptionPane.showConfirmDialog(parent, Messages.WARN_CRM_CHANGES_WILL_BE_LOST, Five9OptionPane.Button.NO,
                    Five9OptionPane.YES_NO) == Five9OptionPane.Button.NO) {
                return;
            }
        }

        // None takes precedence over any highlighted row: the selector receives null.
        CRMRecordValue record = chNone.isSelected() ? null : getSelectedRecord();
        controller.getSelector().setSelected(record);
        // Runs only after the selector has the choice; in SelectCRMRecordDialog this disposes the
        // dialog.
        close.run();
    }

    private void loadMoreRecords() {
        LOG.entering("loadMoreRecords");

        // The table is not refreshed here; updateRecords runs when the loader fires the listener
        // registered in updateView.
        controller.getLoader().loadMoreRecords();
    }

    /**
     * The table model calls back into this adapter, which reads columns and rows from the current
     * controller and passes the model's change listener to the pane.
     */
    private class ModelDataCallback implements CustomersModelData.Callback<CRMRecordValue> {
        public void addListener(CustomersModelData.CallbackListener listener) {
            modelDataCallbackListener = listener;
        }

        public Collection<ViewedCRMField> getCRMFields() {
            // Copied so that sorting leaves the controller's collection untouched.
            List<ViewedCRMField> fields = new ArrayList<ViewedCRMField>(controller.getViewedCRMFields());

            final Collection<String> defaultColumns = Arrays.asList(CRMRecordValue.DEFAULT_COLS);
            final Collection<String> numberColumns = Arrays.asList(CRMRecordValue.NUMBER_FIELDS);
            // Default columns first, then number columns, then the rest
            Collections.sort(fields, new Comparator<ViewedCRMField>() {
                public int compare(ViewedCRMField field1, ViewedCRMField field2) {
                    // Ranks 1 for default columns, 0 for number columns and -1 otherwise; a name
                    // in both lists ranks as a number column. E.g. a default field against a
                    // number field gives 0 - 1 = -1, so the default field sorts first.
                    // Collections.sort is stable, so fields keep the controller's order within a
                    // rank.
                    int field1Priority = numberColumns.contains(field1.getName()) ? 0 : defaultColumns.contains(field1.getName()) ? 1
                            : -1;
                    int field2Priority = numberColumns.contains(field2.getName()) ? 0 : defaultColumns.contains(field2.getName()) ? 1
                            : -1;

                    return field2Priority - field1Priority;
                }
            });

            return fields;
        }

        public Object getId(CRMRecordValue value) {
            // Rows are identified by their record ID.
            return value.getRecordID();
        }

        public CRMRecordValue getRecord(CRMRecordValue value) {
            return value;
        }

        public Object getSelectedId() {
            return null;
        }

        public Collection<CRMRecordValue> getValues() {
            // Read live from the loader, so each valuesChanged shows all records loaded so far.
            return controller.getLoader().getRecords();
        }

        public void setSelectedRecord(CRMRecordValue value) {
        }
    }

    /**
     * Table model binding ModelDataCallback to the table; createCRMTable only constructs it and
     * keeps no reference.
     */
    private static class ModelData extends CustomersModelData<CRMRecordValue> {
        public ModelData(JTable table, ModelDataCallback callback, PhoneUtils.NumberFormat nf) {
            super(table, callback,nf);
        }

        /**
         * Only field columns are added; no other columns are created here.
         */
        protected void createColumns() {
            addFieldColumns();
        }
    }
}
