/*
 * Builds a form with one radio button per offered kind of address, each beside its control: a
 * number field, a speed dial combo, or an agent, skill or campaign list. Unless
 * NO_CAMPAIGN_SELECTION is set, a campaign combo for the call follows. Selecting a kind enables
 * only that kind's control. Each edit or list selection calls changed, which tells the pane
 * listener. createAddress reads the selected control into an AddressEx on each call, with no
 * caching. An initial address or CRM record picks the starting kind; otherwise the kind saved in
 * preferences applies, or else the first offered kind.
 */
package com.syratec.cc.ui.common.selectaddress;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.PersistentItemBase;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lets the agent choose where to call (or transfer to): a number, a speed dial, an agent, skills
 * or a campaign, as the options allow, and the campaign of the call.
 */
public class SelectAddressPane extends JPanel {

    /**
     * The preferences key under which the Type name of the last selected kind is saved.
     */
    private static final String LAST_TYPE = "last_address_type";

    /**
     * The order matters. Rows are added in this order, the ordinal indexes the titles array in
     * createControls, and with nothing given the first offered kind in this order is selected,
     * because the EnumMaps iterate in declaration order.
     */
    private enum Type {
        EXTERNAL,
        SPEED_DIAL,
        AGENT,
        SKILLS,
        CAMPAIGN
    }

    private final SelectAddressModel model;
    private final SelectAddressPaneListener listener;
    private final PhoneUtils.NumberFormat numberFormat;
    private final Address initialAddress;
    private final CRMRecordValue initialCRMRecord;
    private final ButtonGroup typeGroup = new ButtonGroup();
    /**
     * typeButtons holds only the offered kinds, while typeControls is filled for all five kinds
     * even though only the offered ones are added to the panel.
     */
    private final java.util.EnumMap<Type, JRadioButton> typeButtons = new java.util.EnumMap<Type, JRadioButton>(Type.class);
    private final java.util.EnumMap<Type, JComponent> typeControls = new java.util.EnumMap<Type, JComponent>(Type.class);
    private final JTextField numberField = new JTextField(20);
    private final JComboBox<Object> speedDialCombo = new JComboBox<Object>();
    private final JList<UserItem> agentList = new JList<UserItem>();
    private final JList<NamedIdObject<Long>> skillList = new JList<NamedIdObject<Long>>();
    private final JList<CampaignItem> campaignTargetList = new JList<CampaignItem>();
    private final JComboBox<Object> campaignCombo = new JComboBox<Object>();
    /**
     * Agent id to state, supplied by the poller; it stays empty until the first update, so the
     * renderer shows the names alone.
     */
    private Map<Long, Integer> agentStates = Collections.emptyMap();
    /**
     * The kind last passed to select; it is saved to preferences when the chooser closes.
     */
    private Type lastType;

    SelectAddressPane(SelectAddressModel model, SelectAddressPaneListener listener, PhoneUtils.NumberFormat numberFormat,
                      Address initialAddress, CRMRecordValue initialCRMRecord) {
        super(new GridBagLayout());
        this.model = model;
        this.listener = listener;
        this.numberFormat = numberFormat;
        this.initialAddress = initialAddress;
        this.initialCRMRecord = initialCRMRecord;
        createControls();
    }

    private boolean offers(Type type) {
        switch (type) {
            case EXTERNAL:
                return model.has(SelectAddressOption.EXTERNAL);
            case SPEED_DIAL:
                // Speed dials also need at least one entry, so an empty speed dial storage hides
                // the row even when the option is set.
                return model.has(SelectAddressOption.SPEED_DIAL) && !model.getItems().getSpeedDials().getValues().isEmpty();
            case AGENT:
                return model.has(SelectAddressOption.AGENT);
            case SKILLS:
                return model.has(SelectAddressOption.SKILLS);
            case CAMPAIGN:
                // The campaign kind is tied to the INBOUND_RUNNING_CAMPAIGNS option; the campaign
                // combo further down is separate from it.
                return model.has(SelectAddressOption.INBOUND_RUNNING_CAMPAIGNS);
            default:
                return false;
        }
    }

    private void createControls() {
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.BOTH;

        // Typing, deleting and attribute changes in the number field all call changed, so the
        // process button follows the text.
        numberField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }
        });
        for (Object item : sorted(model.getItems().getSpeedDials().getValues())) {
            speedDialCombo.addItem(item);
        }
        agentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        agentList.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
                // Shows "full name (name)", or just the name when the full name is null or empty;
                // a known state is added after a dash, so an agent with state 3 shows "Ann Lee
                // (alee) - 3".
                UserItem user = (UserItem) value;
                Integer state = agentStates.get(user.getId());
                String text = user.getFullName() == null || user.getFullName().isEmpty() ? user.getName()
                        : user.getFullName() + " (" + user.getName() + ")";
                return super.getListCellRendererComponent(list, state == null ? text : text + " - " + state, index, selected, focus);
            }
        });
        agentList.setListData(agents().toArray(new UserItem[0]));
        // SINGLE_SKILL allows one skill; otherwise any set of skills may be selected.
        skillList.setSelectionMode(model.has(SelectAddressOption.SINGLE_SKILL) ? ListSelectionModel.SINGLE_SELECTION
                : ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        @SuppressWarnings("unchecked")
        List<NamedIdObject<Long>> skills = (List<NamedIdObject<Long>>) (List<?>) sorted(model.getItems().getSkills().getValues());
        skillList.setListData(skills.toArray(new NamedIdObject[0]));
        campaignTargetList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        campaignTargetList.setListData(sorted(model.getItems().getCampaigns().getValues()).toArray(new CampaignItem[0]));
        // One listener serves the three lists, so any selection change refreshes the caller's
        // controls.
        ListSelectionListener selectionListener = new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                changed();
            }
        };
        agentList.addListSelectionListener(selectionListener);
        skillList.addListSelectionListener(selectionListener);
        campaignTargetList.addListSelectionListener(selectionListener);

        typeControls.put(Type.EXTERNAL, numberField);
        typeControls.put(Type.SPEED_DIAL, speedDialCombo);
        // The lists sit in fixed-size scroll panes, so their stored controls are the scroll panes
        // and not the lists themselves.
        typeControls.put(Type.AGENT, scroll(agentList));
        typeControls.put(Type.SKILLS, scroll(skillList));
        typeControls.put(Type.CAMPAIGN, scroll(campaignTargetList));

        String[] titles = {com.syratec.cc.ui.i18n.agent.Strings.TEXT_ADDRESS_EXTERNAL, com.syratec.cc.ui.i18n.agent.Strings.TEXT_ADDRESS_SPEED_DIAL, com.syratec.cc.ui.i18n.agent.Strings.TEXT_ADDRESS_AGENT,
                com.syratec.cc.ui.i18n.agent.Strings.TEXT_ADDRESS_SKILL, com.syratec.cc.ui.i18n.agent.Strings.TEXT_ADDRESS_CAMPAIGN};
        for (final Type type : Type.values()) {
            // Kinds that are not offered get no button and no row, and select ignores them later.
            if (!offers(type)) {
                continue;
            }
            // titles must stay in the same order as Type, because the ordinal picks the text.
            JRadioButton button = new JRadioButton(titles[type.ordinal()]);
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    select(type);
                }
            });
            typeGroup.add(button);
            typeButtons.put(type, button);
            c.gridx = 0;
            c.weightx = 0;
            c.weighty = 0;
            add(button, c);
            c.gridx = 1;
            c.weightx = 1;
            // List rows get weighty 1 and share any extra height; the number field and the speed
            // dial combo keep their own height.
            c.weighty = type == Type.AGENT || type == Type.SKILLS || type == Type.CAMPAIGN ? 1 : 0;
            add(typeControls.get(type), c);
        }
        if (!model.has(SelectAddressOption.NO_CAMPAIGN_SELECTION)) {
            c.gridx = 0;
            c.weightx = 0;
            c.weighty = 0;
            add(new JLabel(Strings.TEXT_CAMPAIGN), c);
            c.gridx = 1;
            c.weightx = 1;
            // With READONLY_CAMPAIGN the combo is shown but cannot be changed.
            campaignCombo.setEnabled(!model.has(SelectAddressOption.READONLY_CAMPAIGN));
            add(campaignCombo, c);
        }
        // Runs last, once every row exists, because it selects a kind and enables controls across
        // all of them.
        showInitialAddress();
    }

    private static JScrollPane scroll(JComponent component) {
        JScrollPane scroll = UIUtils.createScrollPane(component);
        scroll.setPreferredSize(new java.awt.Dimension(250, 120));
        return scroll;
    }

    /**
     * Sorts a copy by name, ignoring case. String.valueOf turns a null name into the text "null",
     * so it sorts as that text instead of throwing; for example "bob", null and "Ann" sort as Ann,
     * bob, null.
     */
    private static <T extends NamedIdObject<Long>> List<T> sorted(Collection<T> values) {
        List<T> result = new ArrayList<T>(values);
        Collections.sort(result, new Comparator<T>() {
            public int compare(T a, T b) {
                return String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName()));
            }
        });
        return result;
    }

    /** The agents to choose from: active agents (who may take transfers, for a transfer). */
    private List<UserItem> agents() {
        // Keeps the sorted order and drops inactive users and users without the agent role; under
        // CALL_TRANSFER it also drops those who cannot receive a transfer.
        List<UserItem> result = new ArrayList<UserItem>();
        for (UserItem user : sorted(model.getItems().getUsers().getValues())) {
            if (!user.isActive() || !user.hasAgentRole()) {
                continue;
            }
            if (model.has(SelectAddressOption.CALL_TRANSFER) && !user.canReceiveTransfer()) {
                continue;
            }
            // This agent is left out unless INCLUDE_THIS_AGENT is set. A null this-agent matches
            // no id, so nobody is left out on that ground.
            if (user.getId().equals(model.getThisAgent()) && !model.has(SelectAddressOption.INCLUDE_THIS_AGENT)) {
                continue;
            }
            result.add(user);
        }
        return result;
    }

    private void showInitialAddress() {
        Type type = null;
        // An initial address is tried as an external number, then an agent, then skills, each only
        // when that kind is offered; an address of a kind not offered leaves type null and falls
        // back to the first offered kind.
        if (initialAddress != null) {
            if (initialAddress.getExternal() != null && offers(Type.EXTERNAL)) {
                type = Type.EXTERNAL;
                // The stored number is shown in the local format given to the pane.
                numberField.setText(PhoneUtils.e164ToLocalizedTry(initialAddress.getExternal().getNumber(), numberFormat));
            } else if (initialAddress.getAgent() != null && offers(Type.AGENT)) {
                type = Type.AGENT;
                for (int i = 0; i < agentList.getModel().getSize(); i++) {
                    if (agentList.getModel().getElementAt(i).getId() == initialAddress.getAgent().getAgentId()) {
                        agentList.setSelectedIndex(i);
                    }
                }
            } else if (initialAddress.getSkills() != null && offers(Type.SKILLS)) {
                type = Type.SKILLS;
                // Collects the list positions of every skill named in the address and selects them
                // all at once; skills not in the list are skipped.
                List<Integer> indexes = new ArrayList<Integer>();
                for (int i = 0; i < skillList.getModel().getSize(); i++) {
                    if (initialAddress.getSkills().getSkills().contains(skillList.getModel().getElementAt(i).getId())) {
                        indexes.add(i);
                    }
                }
                int[] selection = new int[indexes.size()];
                for (int i = 0; i < selection.length; i++) {
                    selection[i] = indexes.get(i);
                }
                skillList.setSelectedIndices(selection);
            }
        } else if (initialCRMRecord != null && offers(Type.EXTERNAL)) {
            type = Type.EXTERNAL;
            String number = initialCRMRecord.getNumber(0);
            numberField.setText(number == null ? "" : PhoneUtils.e164ToLocalizedTry(number, numberFormat));
        }
        if (type == null && !typeButtons.isEmpty()) {
            // The fallback is the first offered kind in enum order; with no kind offered, nothing
            // is selected.
            type = typeButtons.keySet().iterator().next();
        }
        if (type != null) {
            select(type);
        }
        // READONLY_ADDRESS disables every kind button and makes the number field read-only, so the
        // starting kind cannot be changed.
        boolean editable = !model.has(SelectAddressOption.READONLY_ADDRESS);
        for (JRadioButton button : typeButtons.values()) {
            button.setEnabled(editable);
        }
        numberField.setEditable(editable);
        speedDialCombo.setEnabled(editable && type == Type.SPEED_DIAL);
        agentList.setEnabled(editable && type == Type.AGENT);
        skillList.setEnabled(editable && type == Type.SKILLS);
        campaignTargetList.setEnabled(editable && type == Type.CAMPAIGN);
    }

    private void select(Type type) {
        JRadioButton button = typeButtons.get(type);
        // A kind without a button is not offered and is ignored, which also covers a saved kind
        // that is no longer offered.
        if (button == null) {
            return;
        }
        button.setSelected(true);
        lastType = type;
        for (Map.Entry<Type, JComponent> control : typeControls.entrySet()) {
            // The chosen kind's control is enabled and all the others are disabled, including the
            // controls of kinds that are not shown.
            setEnabledDeep(control.getValue(), control.getKey() == type);
        }
        changed();
    }

    private static void setEnabledDeep(JComponent component, boolean enabled) {
        component.setEnabled(enabled);
        if (component instanceof JScrollPane) {
            ((JScrollPane) component).getViewport().getView().setEnabled(enabled);
        }
    }

    /**
     * Reads the button group, not lastType, so it reports what the user selected even after input
     * was disabled.
     */
    private Type selectedType() {
        for (Map.Entry<Type, JRadioButton> button : typeButtons.entrySet()) {
            if (button.getValue().isSelected()) {
                return button.getKey();
            }
        }
        return null;
    }

    private void changed() {
        if (listener != null) {
            listener.updateControls(this);
        }
    }

    /** The campaigns to choose from (all the campaigns when null), the given one and the default one. */
    public void initCampaigns(Collection<Long> campaigns, Long campaign, Long defaultCampaign,
                              SelectAddressModel.CampaignSelectionOption option) {
        // Rebuilds the combo from the sorted campaigns, keeping only the given ids unless the list
        // is null. The campaign to select is campaign, else defaultCampaign. With SELECT_RECENT
        // and no campaign given, the id from the last process wins when there is one. For example,
        // ids [5, 7] with default 7 and recent 5 select 5.
        model.setCampaigns(campaigns, campaign, defaultCampaign);
        campaignCombo.removeAllItems();
        List<CampaignItem> items = new ArrayList<CampaignItem>();
        for (CampaignItem item : sorted(model.getItems().getCampaigns().getValues())) {
            if (campaigns == null || campaigns.contains(item.getId())) {
                items.add(item);
            }
        }
        for (CampaignItem item : items) {
            campaignCombo.addItem(item);
        }
        Long select = campaign != null ? campaign : defaultCampaign;
        if (option == SelectAddressModel.CampaignSelectionOption.SELECT_RECENT && campaign == null
                && campaignCombo.getItemCount() > 0 && recentCampaign != null) {
            select = recentCampaign;
        }
        // An id that matches none of the items selects nothing here, so the combo keeps the first
        // item it selected when items were added, or nothing if it is empty.
        for (CampaignItem item : items) {
            if (item.getId().equals(select)) {
                campaignCombo.setSelectedItem(item);
            }
        }
    }

    /**
     * Static, so one value is shared by every pane: a campaign used in one chooser is the recent
     * one for the next chooser that asks for SELECT_RECENT.
     */
    private static Long recentCampaign;

    public void initCampaigns(Collection<Long> campaigns, Long campaign, Long defaultCampaign) {
        initCampaigns(campaigns, campaign, defaultCampaign, SelectAddressModel.CampaignSelectionOption.SELECT_DEFAULT);
    }

    private long campaignId() {
        Object item = campaignCombo.getSelectedItem();
        // Gives 0 when no campaign item is selected, for example when the combo is empty.
        return item instanceof CampaignItem ? ((CampaignItem) item).getId() : 0L;
    }

    /** Before the pane is shown: the chosen kind of address gets the focus. */
    public void preshow() {
        Type type = selectedType();
        if (type != null) {
            // Only the control of the selected kind asks for focus; when no kind is selected,
            // nothing does.
            typeControls.get(type).requestFocusInWindow();
        }
    }

    /** The address chosen (null when none is). */
    public Address getAddress() {
        // Builds the address again on every call; nothing is kept between calls.
        AddressEx addressEx = createAddress();
        return addressEx == null ? null : addressEx.address;
    }

    public boolean isAddressSelected() {
        return createAddress() != null;
    }

    private AddressEx createAddress() {
        // Gives null when no kind is selected or the choice is incomplete. The campaign goes with
        // external and speed dial addresses, the voicemail flag goes with agents and skills, and a
        // campaign target takes neither.
        Type type = selectedType();
        if (type == null) {
            return null;
        }
        long campaignId = campaignId();
        boolean voicemail = listener != null && listener.recordVoicemail();
        switch (type) {
            case EXTERNAL: {
                // The text is trimmed, so a field holding only spaces counts as empty.
                String text = numberField.getText().trim();
                if (text.isEmpty()) {
                    return null;
                }
                // The local number is converted to E.164 with the pane's format, and the initial
                // CRM record goes along with it.
                String number = PhoneUtils.localizedToE164Try(text, numberFormat);
                return AddressEx.createExternal(number, initialCRMRecord, campaignId);
            }
            case SPEED_DIAL: {
                Object item = speedDialCombo.getSelectedItem();
                // Anything other than a speed dial item, including an empty selection, gives no
                // address.
                return item instanceof SpeedDialItem ? AddressEx.createSpeedDial(((SpeedDialItem) item).getNumber(), campaignId) : null;
            }
            case AGENT: {
                UserItem user = agentList.getSelectedValue();
                return user == null ? null : AddressEx.createAgent(user.getId(), voicemail);
            }
            case SKILLS: {
                List<NamedIdObject<Long>> skills = skillList.getSelectedValuesList();
                if (skills.isEmpty()) {
                    return null;
                }
                List<Long> ids = new ArrayList<Long>();
                for (NamedIdObject<Long> skill : skills) {
                    ids.add(skill.getId());
                }
                return AddressEx.createSkills(ids, voicemail);
            }
            case CAMPAIGN: {
                CampaignItem campaign = campaignTargetList.getSelectedValue();
                return campaign == null ? null : AddressEx.createCampaign(campaign.getId());
            }
            default:
                return null;
        }
    }

    /** Takes the chosen address: the listener hears it, or the agent is told that none is chosen. */
    public void process() {
        AddressEx addressEx = createAddress();
        // With no address the agent sees a warning, and the listener is not called.
        if (addressEx == null) {
            Five9OptionPane.showWarningDialog(this, com.syratec.cc.ui.i18n.agent.Strings.TEXT_NO_ADDRESS_SELECTED);
            return;
        }
        // The recent campaign is recorded only once a valid address exists, and before the
        // listener, which may close the dialog.
        Object campaign = campaignCombo.getSelectedItem();
        if (campaign instanceof CampaignItem) {
            recentCampaign = ((CampaignItem) campaign).getId();
        }
        listener.addressSelected(addressEx);
    }

    /** Enables or disables the choice of the address. */
    public void setInputEnabled(boolean enabled) {
        // Kind buttons and the selected kind's control depend on enabled and READONLY_ADDRESS; the
        // campaign combo depends on enabled and READONLY_CAMPAIGN on its own.
        boolean editable = enabled && !model.has(SelectAddressOption.READONLY_ADDRESS);
        for (JRadioButton button : typeButtons.values()) {
            button.setEnabled(editable);
        }
        Type type = selectedType();
        for (Map.Entry<Type, JComponent> control : typeControls.entrySet()) {
            setEnabledDeep(control.getValue(), editable && control.getKey() == type);
        }
        campaignCombo.setEnabled(enabled && !model.has(SelectAddressOption.READONLY_CAMPAIGN));
    }

    /** Shows the agents' states. */
    void setAgentStates(Map<Long, Integer> states) {
        // The repaint runs the renderer again, which reads this map for every agent row.
        agentStates = states;
        agentList.repaint();
    }

    /** Keeps the kind of address chosen last time. */
    public void createPersistentItems(IPersistentItem<?> parent) {
        parent.add(new PersistentItemBase<SelectAddressPane>(this) {
            @Override
            protected void doLoad(SelectAddressPane owner, Preferences prefs) {
                // An initial address or CRM record takes precedence, so the saved kind is not
                // applied over it.
                if (initialAddress != null || initialCRMRecord != null) {
                    return;
                }
                // The saved name is passed to select, which ignores a kind that is not offered
                // now.
                String last = prefs.get(LAST_TYPE, null);
                if (last != null) {
                    try {
                        select(Type.valueOf(last));
                    } catch (IllegalArgumentException e) {
                        // an old or unknown kind: the first one stays chosen
                    }
                }
            }

            @Override
            protected void doSave(SelectAddressPane owner, Preferences prefs) {
                // When no kind was ever selected, nothing is written and the value saved earlier
                // stays.
                if (lastType != null) {
                    prefs.put(LAST_TYPE, lastType.name());
                }
            }
        });
    }
}
