/*
 * Lists a line for each given record and, on Remove, passes every record to the subclass's remove
 * and then disposes. init fills the list and is the only place the dialog is packed and placed, so
 * it comes before showing; calling it again replaces the whole set. The records and names lists
 * are filled together, so each line sits at the same index as its record.
 */
package com.syratec.cc.ui;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.common.CRMRecordValueHelper;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/** Asks the user to confirm removing the customers' records; each confirmed record is removed. */
public abstract class RemoveCustomersDialog extends EscapeDialog {

    /**
     * Passed to CRMRecordValueHelper.displayForRecord to build each record's line.
     */
    private final PhoneUtils.NumberFormat nf;
    private final DefaultListModel<String> names = new DefaultListModel<String>();
    private final List<CRMRecordValue> records = new ArrayList<CRMRecordValue>();

    public RemoveCustomersDialog(Frame parent, PhoneUtils.NumberFormat nf) {
        super(parent, com.syratec.cc.ui.i18n.agent.Strings.TITLE_REMOVE_CUSTOMERS);
        this.nf = nf;
        setModal(false);
        // Non-modal, so the rest of the application stays usable while it is open; closing
        // disposes it.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        JButton remove = new JButton(com.syratec.constants.client.UIConstants.BUTTON_REMOVE);
        remove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Every record from the last init is removed, not only those selected; the list is
                // there to read.
                for (CRMRecordValue record : records) {
                    remove(record);
                }
                dispose();
            }
        });
        JButton cancel = new JButton(com.syratec.constants.client.UIConstants.BUTTON_CANCEL);
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(remove);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout(7, 7));
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        content.add(new JLabel(com.syratec.cc.ui.i18n.agent.Messages.QUEST_REMOVE_CUSTOMERS), BorderLayout.NORTH);
        content.add(new JScrollPane(new JList<String>(names)), BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
    }

    /** The records to remove. */
    public void init(Collection<CRMRecordValue> customers) {
        records.clear();
        names.clear();
        for (CRMRecordValue record : customers) {
            records.add(record);
            names.addElement(CRMRecordValueHelper.displayForRecord(record, nf));
        }
        // Packing after the list is filled sizes the dialog to its lines; it is then centered on
        // the owner frame.
        pack();
        setLocationRelativeTo(getParent());
    }

    /** Removes the record. */
    protected abstract void remove(CRMRecordValue record);
}
