/*
 * Shows a dialog where an agent chooses who gets a help request: administrators, supervisors, or
 * both, with supervisors narrowed to all, to those sharing any of the agent's skills, to one
 * chosen skill, or to one of the agent's agent groups. The constructor builds the contents and
 * sets defaults. It then loads saved choices from Preferences, which override the defaults, and
 * calls update() to set which controls are enabled. The skill and group combo boxes hold only the
 * agent's own skills and groups from the callback's objects cache, and each preselects the last
 * saved id. Pressing OK saves every registered choice, builds a tree of session matches and passes
 * it to callback.requestHelp. HelpRequestListener then warns on failure or confirms and closes on
 * success.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CCUserSessionMatch;
import com.syratec.cc.interfaces.CCUserSessionMatchAgentGroup;
import com.syratec.cc.interfaces.CCUserSessionMatchAll;
import com.syratec.cc.interfaces.CCUserSessionMatchAny;
import com.syratec.cc.interfaces.CCUserSessionMatchRole;
import com.syratec.cc.interfaces.CCUserSessionMatchSkill;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.agent.AgentGroupValue;
import com.syratec.cc.interfaces.agent.AgentUserGroupValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.NamedObjectCellRenderer;
import com.syratec.cc.ui.NamedObjectKeySelectionManager;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.PersistentItemBase;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.agent.model.AgentInfo;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.constants.client.nt.MessageConstants;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedObject;
import com.syratec.inf.interfaces.NamedObjectComparator;
import com.syratec.ui.Five9Dialog2;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIController;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class RequestHelpDialog extends Five9Dialog2 {

    private final static Logger LOG =
        new Logger(RequestHelpDialog.class);

    /**
     * Starting value of the saved skill and group ids before anything is saved. When no combo
     * entry is selected for it, fillComboBox falls back to the first entry.
     */
    private final static long DEFAULT_SELECTED_ID = -1;

    /**
     * Width in pixels shared by both combo boxes; their height stays each box's own preferred
     * height.
     */
    private static final int DEFAULT_COMBOBOX_WIDTH = 150;

    private final AgentCallback callback;

    private JRadioButton rbAllSupervisors;
    private JRadioButton rbMySkillSupervisors;
    private JRadioButton rbGroupSupervisor;
    private JRadioButton rbCustomSkillSupervisors;

    private JCheckBox chAdministrators;
    private JCheckBox chSupervisors;

    private JComboBox cbSkills;
    private JComboBox cbGroups;

    private UIController.UIControllerAction okAction;

    /**
     * One Preferences node, taken from this class's package, backs every item in persistentItem.
     * It is read during construction and written only when OK is pressed.
     */
    private final Preferences prefs = Preferences.userNodeForPackage(getClass());
    /**
     * Collects every persistent choice. fillSkills, fillGroups and loadPersistence each add items
     * and call load, so a later load also re-reads the items added before it.
     */
    private final IPersistentItem<RequestHelpDialog> persistentItem = new PersistentItemBase<RequestHelpDialog>(this);

    /**
     * Last chosen skill id, updated in memory by the cbSkills item listener and written to prefs
     * only on OK.
     */
    private final IPersistentItem<Long> selectedSkillId = Persistency.createPersistentItem(DEFAULT_SELECTED_ID, "selectedSkillId");
    private final IPersistentItem<Long> selectedGroupId = Persistency.createPersistentItem(DEFAULT_SELECTED_ID, "selectedGroupId");

    /**
     * Skills the agent had when the dialog was built. The OK action reuses this to build the "any
     * of my skills" match, so skills gained later are not included.
     */
    private Collection<NamedIdObject<Long>> mySkills;

    public RequestHelpDialog(Frame frame, AgentCallback callback) {
        super(frame, UIConstants.UI_REQUEST_HELP);
        LOG.entering("<init>");
        this.callback = callback;
        init();

        // Pins the preferred size computed from the contents built by init().
        setPreferredSize(getPreferredSize());
        setLocationRelativeTo(frame);

        // Defaults are set before loadPersistence, so saved states replace them whenever prefs
        // hold a value.
        chAdministrators.setSelected(true);
        chSupervisors.setSelected(true);
        rbMySkillSupervisors.setSelected(true);

        new WindowPersistence(this, RequestHelpDialog.class);
        loadPersistence();

        pack();
        // The minimum size is the packed size, so the window cannot shrink below the layout.
        setMinimumSize(getPreferredSize());
        // This runs after loading, so the enabled states match the restored selections. It needs
        // okAction, which the button controller creates.
        update();
    }

    @Override
    protected Component createContentsComponent() {
        GeneralTabBuilder builder = new GeneralTabBuilder();

        final ButtonGroup radiosGroup = new ButtonGroup();

        // A clone, because the left inset is increased below and the shared constant must not
        // change.
        Insets smallInsets = (Insets) com.syratec.ui.UIConstants.SMALL_INSETS.clone();

        builder.add(new JLabel(Strings.LABEL_HELP_REQUEST_TO), com.syratec.ui.UIConstants.INSETS);
        chAdministrators = builder.add(UIUtils.createCheckBoxWithoutBorder(Strings.CHECK_HELP_REQUEST_TO_ADMINS), smallInsets);
        chSupervisors = builder.add(UIUtils.createCheckBoxWithoutBorder(Strings.CHECK_HELP_REQUEST_TO_SUPERVISORS), smallInsets);

        // Later rows are indented 21 pixels more, so the radio buttons sit under the supervisors
        // check box. Earlier rows keep their inset because GridBagLayout copies the constraints
        // when a component is added.
        smallInsets.left += 21;

        rbAllSupervisors = builder.add(UIUtils.createRadioButtonWithoutBorder(com.syratec.cc.ui.i18n.common.Strings.TEXT_ALL), smallInsets);
        rbMySkillSupervisors = builder.add(UIUtils.createRadioButtonWithoutBorder(Strings.CHECK_HELP_REQUEST_WITH_ANY_OF_MY_SKILLS), smallInsets);

        cbSkills = new JComboBox();

        cbSkills.setPreferredSize(new Dimension(DEFAULT_COMBOBOX_WIDTH, cbSkills.getPreferredSize().height));
        cbSkills.setMinimumSize(new Dimension(DEFAULT_COMBOBOX_WIDTH, cbSkills.getPreferredSize().height));
        cbSkills.setRenderer(new NamedObjectCellRenderer(CCImageCache.getSingleton().getIcon("resources/images/skill.png")));
        cbSkills.setKeySelectionManager(new NamedObjectKeySelectionManager());
        cbSkills.setEditable(false);

        // Runs only after cbSkills exists. update() later relies on its item count to enable the
        // skill options.
        fillSkills();

        rbCustomSkillSupervisors = UIUtils.createRadioButtonWithoutBorder(
                Strings.CHECK_HELP_REQUEST_ONLY_WITH_SKILL
        );

        // The radio goes in column 0 and the skill combo in column 1 of the same row.
        builder.addRadioButtonWithCombobox(rbCustomSkillSupervisors, cbSkills, smallInsets);

        cbGroups = new JComboBox();

        cbGroups.setPreferredSize(new Dimension(DEFAULT_COMBOBOX_WIDTH, cbGroups.getPreferredSize().height));
        cbGroups.setMinimumSize(new Dimension(DEFAULT_COMBOBOX_WIDTH, cbGroups.getPreferredSize().height));
        cbGroups.setRenderer(new NamedObjectCellRenderer(
                CCImageCache.getSingleton().getIcon("resources/images/nodes/AgentGroup/16.png")));
        cbGroups.setKeySelectionManager(new NamedObjectKeySelectionManager());
        cbSkills.setEditable(false);

        fillGroups();

        rbGroupSupervisor = UIUtils.createRadioButtonWithoutBorder(
                Strings.CHECK_HELP_REQUEST_GROUP_SUPERVISOR
        );

        builder.addRadioButtonWithCombobox(rbGroupSupervisor, cbGroups, smallInsets);

        // Makes the four supervisor options mutually exclusive; checking a different option
        // deselects the previous one.
        radiosGroup.add(rbAllSupervisors);
        radiosGroup.add(rbMySkillSupervisors);
        radiosGroup.add(rbCustomSkillSupervisors);
        radiosGroup.add(rbGroupSupervisor);

        return builder.getPanel();
    }

    @Override
    protected UIController getButtonController() {
        return new RequestHelpDialogController();
    }

    /**
     * Recomputes enabled states after each click. OK needs at least one recipient check box.
     * Supervisor options need supervisors checked, and the skill and group options also need a
     * non-empty list. A combo is enabled only while its radio is selected. If a selected option
     * has an empty list, the selection moves to All. For example, an agent with no skills whose
     * saved choice was "my skills" ends up on All.
     */
    private void update() {
        okAction.setEnabled(
                chSupervisors.isSelected() || chAdministrators.isSelected()
        );
        boolean supervisorsSelected = chSupervisors.isSelected();
        boolean skillsEnabled = supervisorsSelected && cbSkills.getItemCount() > 0;
        boolean groupsEnabled = supervisorsSelected && cbGroups.getItemCount() > 0;

        rbAllSupervisors.setEnabled(supervisorsSelected);
        rbMySkillSupervisors.setEnabled(skillsEnabled);
        rbCustomSkillSupervisors.setEnabled(skillsEnabled);
        rbGroupSupervisor.setEnabled(groupsEnabled);
        cbSkills.setEnabled(skillsEnabled && rbCustomSkillSupervisors.isSelected());
        cbGroups.setEnabled(groupsEnabled && rbGroupSupervisor.isSelected());

        if ((rbCustomSkillSupervisors.isSelected() || rbMySkillSupervisors.isSelected())
                && cbSkills.getItemCount() == 0) {
            rbAllSupervisors.setSelected(true);
        }

        if ((rbGroupSupervisor.isSelected()) && cbGroups.getItemCount() == 0) {
            rbAllSupervisors.setSelected(true);
        }
    }

    /**
     * Registers and loads the saved skill id before filling, so the preselection can use it. The
     * list keeps only cached skills for which the skill manager reports hasSkill.
     */
    private void fillSkills() {
        persistentItem.add(selectedSkillId);
        persistentItem.load(prefs);

        mySkills = new ArrayList<NamedIdObject<Long>>();

        for (AgentUserGroupValue skillValue : callback.getObjectsCache().getSkills().getValues()) {
            if (callback.getSkillManager().hasSkill(skillValue.getId())) {
                mySkills.add(skillValue);
            }
        }

        // The cached object for the saved id is passed as the selection; fillComboBox falls back
        // to the first skill if nothing ends up selected.
        fillComboBox(cbSkills, mySkills,
                NamedObjectComparator.<Long>getInstance(),
                callback.getObjectsCache().getSkills().findById(selectedSkillId.getValue()));
    }

    /**
     * Same pattern as fillSkills, but keeps only the agent groups whose user set contains the
     * agent's own user id.
     */
    private void fillGroups() {
        persistentItem.add(selectedGroupId);
        persistentItem.load(prefs);

        Collection<AgentGroupValue> groups = new ArrayList<AgentGroupValue>();
        AgentInfo agentInfo = callback.getPersonalInfo();

        for (AgentGroupValue agentGroup : callback.getObjectsCache().getAgentGroups().getValues()) {
            if (agentGroup.getUsers().contains(agentInfo.getUserId())) {
                groups.add(agentGroup);
            }
        }

        fillComboBox(cbGroups, groups,
                NamedObjectComparator.<Long>getInstance(),
                callback.getObjectsCache().getAgentGroups().findById(selectedGroupId.getValue()));
    }

    /**
     * Fills the box in comparator order and then tries the requested selection. If nothing is
     * selected afterwards and the list is not empty, index 0 is chosen, so OK never reads a null
     * skill or group from a filled box.
     */
    private static <T> void fillComboBox(JComboBox comboBox,
                                         Collection<T> items,
                                         Comparator<? super T> comparator,
                                         Object selectedItem) {
        UIUtils.setComboBoxItemsSorted(comboBox, items, comparator);
        comboBox.setSelectedItem(selectedItem);

        if (comboBox.getSelectedItem() == null && comboBox.getItemCount() > 0) {
            comboBox.setSelectedIndex(0);
        }
    }

    /**
     * Registers the two check boxes and four radio buttons under their preference keys and loads
     * them. This runs after construction defaults, so saved states win.
     */
    private void loadPersistence() {
        persistentItem.add(Persistency.createPersistentItem(chAdministrators, "cbAdministrators"));
        persistentItem.add(Persistency.createPersistentItem(chSupervisors, "cbSupervisors"));

        persistentItem.add(Persistency.createPersistentItem(rbAllSupervisors, "rbAllSupervisors"));
        persistentItem.add(Persistency.createPersistentItem(rbMySkillSupervisors, "rbMySkillSupervisors"));
        persistentItem.add(Persistency.createPersistentItem(rbGroupSupervisor, "rbGroupSupervisor"));
        persistentItem.add(Persistency.createPersistentItem(rbCustomSkillSupervisors, "rbCustomSkillSupervisors"));

        persistentItem.load(prefs);
    }

    /**
     * Lays out rows on one GridBagConstraints that moves down a row after each call. Settings left
     * by one call carry into the next, such as fill, gridwidth and insets.
     */
    private static class GeneralTabBuilder {
        final GridBagLayout gridBag = new GridBagLayout();
        final GridBagConstraints c = new GridBagConstraints();
        final JPanel panel = new JPanel(gridBag);

        public GeneralTabBuilder() {
            c.gridx = 0;
            c.gridy = 0;
        }

        public JPanel getPanel() {
            return panel;
        }

        /**
         * Spans both columns with fill BOTH and then moves to the next row. The generic return
         * lets the caller build, add and assign a typed field in one expression.
         */
        public <TComponent extends Component> TComponent add(TComponent component, Insets insets) {
            c.gridx = 0;
            c.gridwidth = 2;
            c.weighty = 0.0;
            c.fill = GridBagConstraints.BOTH;
            if (insets != null) {
                c.insets = insets;
            }

            panel.add(component, c);
            // Leaves fill HORIZONTAL and gridwidth 1 behind for a following
            // addRadioButtonWithCombobox row.
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weighty = 0.0;
            c.gridwidth = 1;
            c.gridy++;

            return component;
        }

        /**
         * Puts the radio in column 0 and the combo in column 1 on the current row, then moves
         * down. The next add resets gridx to 0.
         */
        public void addRadioButtonWithCombobox(JRadioButton radioButton, JComboBox comboBox, Insets insets) {
            c.gridx = 0;
            panel.add(radioButton, c);

            c.gridx++;
            c.fill = GridBagConstraints.HORIZONTAL;
            panel.add(comboBox, c);

            c.gridy++;
        }
    }

    /**
     * Wires the dialog's controls: each check box and radio reruns update(), and each combo
     * records its selected id. It also creates the OK and Cancel actions; okAction is kept so
     * update() can enable or disable it.
     */
    private class RequestHelpDialogController extends UIController {
        public RequestHelpDialogController() {
            createActions();
        }

        protected void createActions() {
            addUpdateActionToButton(chAdministrators);
            addUpdateActionToButton(chSupervisors);
            addUpdateActionToButton(rbAllSupervisors);
            addUpdateActionToButton(rbMySkillSupervisors);
            addUpdateActionToButton(rbGroupSupervisor);
            addUpdateActionToButton(rbCustomSkillSupervisors);

            // A selection change fires DESELECTED for the old item and then SELECTED for the new
            // one, so switching from skill A to B leaves B's id stored.
            cbSkills.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    selectedSkillId.setValue(((IdObject<Long>) e.getItem()).getId());
                }
            });

            cbGroups.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    selectedGroupId.setValue(((IdObject<Long>) e.getItem()).getId());
                }
            });

            // Prefs are saved first, so the choices persist even if the request fails. Nothing
            // here closes the dialog; it closes only when the listener reports success. Example:
            // admins plus "my skills" with skills Sales and Billing gives Any(Role DomainAdmin,
            // All(Role DomainSupervisor, Any(Skill Sales, Skill Billing))).
            okAction = new UIController.UIControllerAction("CommandOK", com.syratec.constants.client.UIConstants.UI_OK, true) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    LOG.debug("going to send help request - OK button pressed");
                    persistentItem.save(prefs);

                    Collection<CCUserSessionMatch> anyOfTheseMatches = new ArrayList<CCUserSessionMatch>();

                    if (chAdministrators.isSelected()) {
                        anyOfTheseMatches.add(new CCUserSessionMatchRole("DomainAdmin"));
                    }
                    if (chSupervisors.isSelected()) {
                        // The supervisor role match and the narrowing match must both hold, which
                        // is why they are wrapped in an all-of match. With All selected, the list
                        // holds only the role match.
                        Collection<CCUserSessionMatch> supervisorMatches = new ArrayList<CCUserSessionMatch>();

                        supervisorMatches.add(new CCUserSessionMatchRole("DomainSupervisor"));

                        if (rbCustomSkillSupervisors.isSelected()) {
                            supervisorMatches.add(new CCUserSessionMatchSkill(((NamedObject) cbSkills.getSelectedItem()).getName()));
                        } else if (rbMySkillSupervisors.isSelected()) {
                            Collection<CCUserSessionMatch> skillMatches = new ArrayList<CCUserSessionMatch>();
                            for (NamedObject skill : mySkills) {
                                skillMatches.add(new CCUserSessionMatchSkill(skill.getName()));
                            }
                            supervisorMatches.add(new CCUserSessionMatchAny(skillMatches));
                        } else if (rbGroupSupervisor.isSelected()) {
                            supervisorMatches.add(new CCUserSessionMatchAgentGroup(
                                    ((AgentGroupValue) cbGroups.getSelectedItem()).getName()));
                        }
                        anyOfTheseMatches.add(new CCUserSessionMatchAll(supervisorMatches));
                    }

                    // Both flags are true only when supervisors alone are targeted with skill or
                    // group narrowing. With administrators also checked, both are false.
                    boolean supervisorsOnlySelected = !chAdministrators.isSelected() && chSupervisors.isSelected();

                    boolean skillSupervisorsIncluded = (supervisorsOnlySelected
                            && (rbCustomSkillSupervisors.isSelected() || rbMySkillSupervisors.isSelected()));
                    boolean groupSupervisorsIncluded = (supervisorsOnlySelected && rbGroupSupervisor.isSelected());

                    callback.requestHelp(new HelpRequestListener(),
                            new CCUserSessionMatchAny(anyOfTheseMatches),
                            skillSupervisorsIncluded,
                            groupSupervisorsIncluded);

                }

            };

            // Closes without saving, so changes made since opening are not written to prefs.
            new UIController.UIControllerAction("CommandCancel", com.syratec.constants.client.UIConstants.UI_CANCEL) {
                @Override
                public void actionPerformed(ActionEvent e) {
                    RequestHelpDialog.this.dispose();
                }
            };

        }

        /**
         * Swing fires action events on user clicks, not on programmatic setSelected calls, so
         * update() does not rerun when it changes the selection itself.
         */
        private void addUpdateActionToButton(AbstractButton checkBox) {
            checkBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    RequestHelpDialog.this.update();
                }
            });
        }
    }

    /**
     * Reports the request result. On failure the dialog stays open so the agent can pick other
     * recipients.
     */
    private class HelpRequestListener implements RequestListener<Set<RoledId>> {

        /**
         * The two "no supervisors" causes show specific warnings; any other cause shows a generic
         * error with the details.
         */
        public void failed(final ErrorCause error, final Throwable details) {
            switch (error) {
                case NO_SUPERVISORS_WITH_SKILL:
                    Five9OptionPane.showWarningDialog(RequestHelpDialog.this, Messages.WARN_NO_SUPERVISORS_FOR_SKILL);
                    break;
                case NO_SUPERVISORS_FROM_GROUP:
                    Five9OptionPane.showWarningDialog(RequestHelpDialog.this, Messages.WARN_NO_SUPERVISORS_FOR_GROUP);
                    break;
                default:
                    UIUtils.displayError(RequestHelpDialog.this, MessageConstants.MSG_REQUEST_HELP, details, false);
            }
        }

        /**
         * Confirms on the main frame and then closes the dialog.
         */
        public void done(final Set<RoledId> value) {
            Five9OptionPane.showMessageDialog(callback.getMainFrame(),
                com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_HELP_REQUEST_SENT_SUCCESS);
            RequestHelpDialog.this.dispose();
        }

    }

}
