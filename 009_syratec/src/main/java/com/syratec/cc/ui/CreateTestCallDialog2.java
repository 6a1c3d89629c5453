/*
 * Builds a modal dialog that gathers the settings for sending test calls to a set of skills and
 * hands them to a subclass. The constructor fills the skill list from the ids it is given and the
 * campaign list from every id in the campaign storage. It lays each label and control out as one
 * grid row through addRow and wires the buttons. The spinner models and lists are protected so the
 * subclass's ok() can read the chosen values; OK runs ok() and then disposes the dialog, while
 * Cancel only disposes it.
 */
package com.syratec.cc.ui;

import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.UserFormat;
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
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.EmptyBorder;

/**
 * Asks how test calls are sent to skills: how many calls, their ring timeout (seconds) and queue
 * priority, and for which campaign (else none). The skills are the ones chosen before. The user
 * of the dialog says in {@link #ok()} what is done with the answer; the dialog closes after it.
 */
public abstract class CreateTestCallDialog2 extends EscapeDialog {

    /**
     * Number of calls: starts at 1 and steps by 1 between 1 and 100; the spinner keeps the value
     * inside this range.
     */
    protected final SpinnerNumberModel numberOfCallsModel = new SpinnerNumberModel(1, 1, 100, 1);
    /**
     * Ring timeout in seconds: 30 by default, from 1 to 3600 (one hour).
     */
    protected final SpinnerNumberModel callTimeoutModel = new SpinnerNumberModel(30, 1, 3600, 1);
    /**
     * Queue priority: 1 by default, from 1 to 100.
     */
    protected final SpinnerNumberModel priorityModel = new SpinnerNumberModel(1, 1, 100, 1);
    /** The campaign ids; read only while enabled (the campaign box is checked). */
    protected final JList<Long> listOfCampaigns;
    /** The skill ids the calls go to (a DefaultListModel). */
    protected final JList<Long> listOfSkills;
    protected final UserFormat userFormat;

    public CreateTestCallDialog2(Frame owner, Collection<Long> skills, UserFormat userFormat,
            ObjectStorage<? extends NamedIdObject<Long>> campaigns, ObjectStorage<? extends NamedIdObject<Long>> skillStorage) {
        super(owner, com.syratec.constants.client.supervisor.UIConstants.MENUITEM_SEND_TEST_CALL_TO_SKILLS);
        // Being modal, showing the dialog blocks the caller until OK or Cancel disposes it.
        setModal(true);
        this.userFormat = userFormat;

        // The skills are listed in the order the caller's collection yields them; unlike the
        // campaigns they are not sorted here.
        DefaultListModel<Long> skillModel = new DefaultListModel<Long>();
        for (Long id : skills) {
            skillModel.addElement(id);
        }
        listOfSkills = new JList<Long>(skillModel);
        listOfSkills.setCellRenderer(new Id2NameListCellRenderer(skillStorage, null));
        listOfSkills.setVisibleRowCount(5);

        DefaultListModel<Long> campaignModel = new DefaultListModel<Long>();
        // Campaigns come from the whole storage, ordered by name, independent of the skills passed
        // in.
        for (Long id : campaigns.getIDsSortedByName()) {
            campaignModel.addElement(id);
        }
        listOfCampaigns = new JList<Long>(campaignModel);
        listOfCampaigns.setCellRenderer(new Id2NameListCellRenderer(campaigns, null));
        // At most one campaign can be chosen, so the subclass reads either a single selected id or
        // none.
        listOfCampaigns.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        listOfCampaigns.setVisibleRowCount(6);
        // Stays disabled until the campaign box is checked; when there are no campaigns the box
        // itself is disabled just below, so the list can never be enabled.
        listOfCampaigns.setEnabled(false);
        final JCheckBox cbCampaign = new JCheckBox(Strings.TEXT_CAMPAIGN);
        cbCampaign.setEnabled(!campaignModel.isEmpty());
        cbCampaign.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                listOfCampaigns.setEnabled(cbCampaign.isSelected());
            }
        });

        JPanel fields = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.NORTHWEST;
        int row = 0;
        // Rows are numbered in order: skills 0, calls 1, seconds 2, priority 3, campaign 4; only
        // the two list rows grow vertically.
        row = addRow(fields, c, row, new JLabel(Strings.TEXT_SKILLS), new JScrollPane(listOfSkills), true);
        row = addRow(fields, c, row, new JLabel(com.syratec.cc.ui.i18n.supervisor.Strings.TEXT_CALLS), new JSpinner(numberOfCallsModel), false);
        row = addRow(fields, c, row, new JLabel(Strings.TEXT_SECONDS), new JSpinner(callTimeoutModel), false);
        row = addRow(fields, c, row, new JLabel(Strings.TEXT_PRIORITY), new JSpinner(priorityModel), false);
        addRow(fields, c, row, cbCampaign, new JScrollPane(listOfCampaigns), true);

        JButton btnOk = new JButton(com.syratec.ui.Strings.OK_TITLE);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // ok() runs before dispose(), so the subclass reads the controls while they still
                // exist; if ok() throws, dispose() is skipped and the dialog stays open.
                ok();
                dispose();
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
        getRootPane().setDefaultButton(btnOk);
        pack();
        setLocationRelativeTo(owner);
    }

    /**
     * Puts one label in column 0 and its field in column 1 of the given row, then returns the next
     * row number. The constraints object is shared across calls, so every weight and fill is reset
     * here. A growing field takes the extra height and fills both ways; the others only stretch
     * horizontally. Example: row 3 with grow false places the priority spinner at (1,3) with
     * weighty 0 and returns 4.
     */
    private static int addRow(JPanel panel, GridBagConstraints c, int row, java.awt.Component label,
            java.awt.Component field, boolean grow) {
        c.gridx = 0;
        c.gridy = row;
        c.weightx = 0;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        panel.add(label, c);
        c.gridx = 1;
        c.weightx = 1;
        c.weighty = grow ? 1 : 0;
        c.fill = grow ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
        panel.add(field, c);
        return row + 1;
    }

    /** The supervisor confirmed: send the calls. */
    protected abstract void ok();
}
