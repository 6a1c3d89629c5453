package com.syratec.cc.ui;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.EscapeDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Asks where a test call to an agent goes: to a number the supervisor types (else to the agent's
 * station) and for which of the agent's campaigns (else none). The user of the dialog says in
 * {@link #ok()} what is done with the answer.
 */
public abstract class CreateTestCallDialog extends EscapeDialog {

    /** The number to call; read only while it is editable (the number box is checked). */
    protected final JTextField numberField = new JTextField(20);
    /** The campaign ids to choose from; read only while it is enabled (the campaign box is checked). */
    public final JList<Long> listOfCampaigns;

    /**
     * Every campaign id is cast to Long; any other element type throws ClassCastException while
     * the dialog is built.
     */
    public CreateTestCallDialog(Frame owner, Collection<?> campaignIds, ObjectStorage<? extends NamedIdObject<Long>> campaigns) {
        super(owner);
        // Modal: setVisible blocks the caller until the dialog is disposed.
        setModal(true);

        DefaultListModel<Long> model = new DefaultListModel<Long>();
        for (Object id : campaignIds) {
            model.addElement((Long) id);
        }
        listOfCampaigns = new JList<Long>(model);
        listOfCampaigns.setCellRenderer(new Id2NameListCellRenderer(campaigns, null));
        listOfCampaigns.setVisibleRowCount(8);

        final JCheckBox cbNumber = new JCheckBox(Strings.TEXT_NUMBER);
        // The number field starts read-only, matching the unchecked box. Unchecking the box keeps
        // the typed text but makes it read-only again.
        numberField.setEditable(false);
        cbNumber.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                numberField.setEditable(cbNumber.isSelected());
            }
        });
        final JCheckBox cbCampaign = new JCheckBox(Strings.TEXT_CAMPAIGN);
        // With no campaigns the box cannot be checked, so the list stays disabled and no campaign
        // is taken.
        cbCampaign.setEnabled(!model.isEmpty());
        // The list starts disabled, matching the unchecked campaign box.
        listOfCampaigns.setEnabled(false);
        cbCampaign.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listOfCampaigns.setEnabled(cbCampaign.isSelected());
            }
        });

        // Row 0 holds the number and row 1 the campaigns. Only the campaign list takes extra
        // height.
        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.NORTHWEST;
        c.gridx = 0;
        c.gridy = 0;
        fields.add(cbNumber, c);
        c.gridx = 1;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        fields.add(numberField, c);
        c.gridx = 0;
        c.gridy = 1;
        // The constraints object is shared, so the weight and fill set for the number field are
        // reset here.
        c.weightx = 0;
        c.fill = GridBagConstraints.NONE;
        fields.add(cbCampaign, c);
        c.gridx = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        fields.add(new JScrollPane(listOfCampaigns), c);

        JButton btnOk = new JButton(com.syratec.ui.Strings.OK_TITLE);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unlike Cancel, OK does not dispose, so ok() can keep the dialog open after input
                // it refuses.
                ok();
            }
        });
        JButton btnCancel = new JButton(com.syratec.ui.Strings.CANCEL_TITLE);
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(btnOk);
        buttons.add(btnCancel);

        JPanel content = new JPanel(new BorderLayout());
        content.setBorder(new EmptyBorder(7, 7, 7, 7));
        content.add(fields, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        // Enter in the dialog presses OK.
        getRootPane().setDefaultButton(btnOk);
        pack();
        setLocationRelativeTo(owner);
    }

    /** The supervisor confirmed; the dialog stays open until this closes it. */
    protected abstract void ok();
}
