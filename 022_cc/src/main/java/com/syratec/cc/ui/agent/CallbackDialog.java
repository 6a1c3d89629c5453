/*
 * Builds a non-modal dialog for editing a callback, with a General tab (address selector,
 * completed checkbox, due-date picker) and a Comments tab. The constructor edits a separate
 * CallbackValue built from the argument, fills the controls from the argument, then packs and
 * positions the window. Saving takes two steps: the Save button checks the due date and asks the
 * address pane to process its selection. The pane then reports the chosen address through its
 * listener, which writes address, flags, due date and comments into the copy and passes it to the
 * subclass's save. Address-pane settings are read from user preferences while the General tab is
 * built and written back when the window closes.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.PersistentItemBase;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.common.CallbackUtils;
import com.syratec.cc.ui.common.selectaddress.AddressEx;
import com.syratec.cc.ui.common.selectaddress.Items;
import com.syratec.cc.ui.common.selectaddress.SelectAddressModel;
import com.syratec.cc.ui.common.selectaddress.SelectAddressOption;
import com.syratec.cc.ui.common.selectaddress.SelectAddressPane;
import com.syratec.cc.ui.common.selectaddress.SelectAddressPaneBuilder;
import com.syratec.cc.ui.common.selectaddress.SelectAddressPaneListener;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.constants.client.UIConstants;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.FlagsUtil;
import com.syratec.ui.DateTimePanel;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.ui.text.LimitedTextArea;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.EnumSet;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Subclasses supply save, which receives the edited copy once the address pane has reported a
 * chosen address.
 */
public abstract class CallbackDialog extends JDialog {

	/**
	 * Padding around each cell of the General tab's grid.
	 */
	static final Insets INSETS = new Insets(7, 7, 7, 7);
	static final Insets SMALL_INSETS = new Insets(2, 7, 2, 7);
	static final int TEXT_FIELD_COLS = 15;
	static final int ICON_TEXT_GAP = 10;
	static final Dimension LABEL_DIMENSION = new Dimension(130, 20);

	/**
	 * Shared by every dialog instance: the first dialog asks the address pane for the default
	 * campaign, and each later one asks for the most recent campaign instead.
	 */
	private static SelectAddressModel.CampaignSelectionOption campaignSelectionOption = SelectAddressModel.CampaignSelectionOption.SELECT_DEFAULT;

	protected SelectAddressPane addressPane;
	protected JCheckBox doneField;
	protected DateTimePanel dueDatePanel;
	protected JTextArea commentsArea;
	protected JButton defaultButton;
	protected AgentCallback callback;

	/**
	 * A CallbackValue built from the constructor argument; finishDone writes into this object, and
	 * it is what save receives.
	 */
	private final CallbackValue value;

	public CallbackDialog(Frame parent, AgentCallback callback, Collection<Long> campaigns, Long campaign, Long defaultCampaign,
			CallbackValue value, CRMRecordValue crmRecord, Collection<CRMRecordValue> crmRecords) {
		super(parent);
		this.callback = callback;
		this.value = new CallbackValue(value);

		// Closing disposes the window, which fires windowClosed and so runs the preference save
		// registered in loadSettings.
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setModal(false);

		this.dueDatePanel = new DateTimePanel();

		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(UIUtils.createEmptyDialogBorder());
		// Must run before the lines below, since building the tabs creates addressPane, doneField
		// and commentsArea, which those lines fill in.
		panel.add(createTabbedPane(campaigns, campaign, defaultCampaign, crmRecord, crmRecords));
		panel.add(createButtonPanel(), BorderLayout.SOUTH);

		getContentPane().add(panel);

		dueDatePanel.setDate(value.getDueDate());
		// Comments are only copied when present, so a null leaves the area empty.
		if (value.getComments() != null) commentsArea.setText(value.getComments());

		doneField.setSelected(CCUtilsLight.isCallbackDone(value));

		// pack runs before setMinimumSize, so the minimum equals the first laid-out size; the
		// window can grow but not shrink below it.
		pack();
		this.setLocationRelativeTo(parent);
		this.setMinimumSize(getPreferredSize());

		new WindowPersistence(this, CallbackDialog.class);
	}

	/**
	 * Save runs done, which validates and then starts the address pane's processing; Cancel
	 * disposes without saving. defaultButton is kept in a field so setVisible can make it the root
	 * pane's default button.
	 */
	protected JPanel createButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));

		defaultButton = new JButton(UIConstants.BUTTON_SAVE_STRING);
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				done();
			}
		});

		panel.add(defaultButton);

		JButton button = new JButton(UIConstants.BUTTON_CANCEL);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		panel.add(button);

		return panel;
	}

	/**
	 * Switches the shared constraints to horizontal fill, and that setting carries over to
	 * whatever is next added with the same constraints object.
	 */
	protected void addSeparator(GridBagLayout g, GridBagConstraints c, JPanel addSeparatorTo) {
		c.fill = GridBagConstraints.HORIZONTAL;

		JSeparator separator = new JSeparator();
		g.setConstraints(separator, c);
		addSeparatorTo.add(separator);
	}

	/**
	 * Both tabs must be built here, because the constructor reads fields they create.
	 */
	protected JTabbedPane createTabbedPane(Collection<Long> campaigns, Long campaign, Long defaultCampaign, CRMRecordValue crmRecord,
			Collection<CRMRecordValue> crmRecords) {
		JTabbedPane tabPane = new JTabbedPane();

		tabPane.addTab(UIConstants.TAB_GENERAL, createGeneralTab(campaigns, campaign, defaultCampaign, crmRecord, crmRecords));
		tabPane.addTab(com.syratec.cc.ui.i18n.agent.UIConstants.TAB_COMMENTS_STRING, createCommentsTab());

		return tabPane;
	}

	/**
	 * Lays out rows on a GridBagLayout with one reused constraints object: the address pane spans
	 * two columns and takes all the vertical weight, then come the completed checkbox, a separator
	 * and the due-date panel.
	 */
	private JPanel createGeneralTab(Collection<Long> campaigns, Long campaign, Long defaultCampaign, CRMRecordValue crmRecord,
			Collection<CRMRecordValue> crmRecords) {
		// CREATE PANEL
		GridBagLayout g = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		JPanel generalPanel = new JPanel(g);
		c.gridx = 0;
		c.gridy = 0;
		c.weighty = 1;
		c.weightx = 1;
		c.gridwidth = 1;
		c.insets = INSETS;
		c.anchor = GridBagConstraints.WEST;
		c.fill = GridBagConstraints.BOTH;

		// SELECT ADDRESS PANE
		{
			c.gridwidth = 2;

			// Only addressSelected acts: it forwards the pane's choice to finishDone, completing
			// the save that done started.
			SelectAddressPaneListener listener = new SelectAddressPaneListener() {
				@Override
				public void updateControls(SelectAddressPane pane) {
				}

				@Override
				public void addressSelected(AddressEx addressEx) {
					finishDone(addressEx.address, addressEx.crmRecord, addressEx.campaignId);
				}

				@Override
				public boolean recordVoicemail() {
					// Voicemail recording is never offered from this dialog.
					return false;
				}
			};

			// Each address type the agent is allowed to call becomes a selectable option; with
			// only EXTERNAL permitted, the set holds just EXTERNAL.
			EnumSet<SelectAddressOption> options = EnumSet.noneOf(SelectAddressOption.class);

			Address address = CallbackUtils.getAddress(value);

			if (callback.getPermissions().canMakeCallsTo(AddressType.EXTERNAL)) {
				options.add(SelectAddressOption.EXTERNAL);
			}
			if (callback.getPermissions().canMakeCallsTo(AddressType.SPEED_DIAL)) {
				options.add(SelectAddressOption.SPEED_DIAL);
			}
			if (callback.getPermissions().canMakeCallsTo(AddressType.AGENT)) {
				options.add(SelectAddressOption.AGENT);
			}
			
			// READONLY_ADDRESS is added when the callback already has an address or a CRM record
			// or record list was passed in; it is left out only when all three are null.
			if (address != null || crmRecord != null || crmRecords != null) {
				options.add(SelectAddressOption.READONLY_ADDRESS);
			}

			Items items = SelectAddressItems.create(callback.getObjectsCache());

			addressPane = new SelectAddressPaneBuilder()
					.setPhoneNumberFormat(callback.getPersonalInfo().getPhoneNumberFormat())
					.setInitialAddress(address)
					.setInitialCRMRecord(crmRecord)
					.setCrmRecords(crmRecords)
					.setThisAgent(callback.getPersonalInfo().getUserId())
					.setItems(items)
					.setOptions(options)
					.setSelectAddressPaneListener(listener)
					.create();

			// Must follow create, since it registers the new pane's persistent items before
			// loading them.
			loadSettings();

			// Uses the current shared option, then switches it to SELECT_RECENT for every dialog
			// built afterwards.
			addressPane.initCampaigns(campaigns, campaign, defaultCampaign, campaignSelectionOption);
			campaignSelectionOption = SelectAddressModel.CampaignSelectionOption.SELECT_RECENT;

			generalPanel.add(addressPane, c);
		}

		c.gridx = 0;
		c.gridy++;
		// Later rows get no vertical weight, so any extra height goes to the address pane.
		c.weighty = 0;
		c.gridwidth = 2;

		// CHECKBOX
		{
			doneField = new JCheckBox(com.syratec.cc.ui.i18n.agent.UIConstants.CHECKBOX_COMPLETED_STRING);
			g.setConstraints(doneField, c);
			generalPanel.add(doneField);
		}

		c.gridy++;
		// SEPARATOR
		addSeparator(g, c, generalPanel);

		c.gridy++;

		// DATE
		{
			// Stretches the date panel across both columns without letting it grow tall.
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.CENTER;

			g.setConstraints(dueDatePanel, c);
			generalPanel.add(dueDatePanel);
		}

		return generalPanel;
	}

	protected JPanel createCommentsTab() {
		JPanel commentsPanel = new JPanel(new BorderLayout());
		commentsPanel.setBorder(UIUtils.createEmptyDialogBorder());
		JPanel headerPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JLabel label = new JLabel(com.syratec.cc.ui.i18n.agent.UIConstants.LABEL_COMMENTS_COLON_STRING);
		headerPanel.add(label);
		commentsPanel.add(headerPanel, BorderLayout.NORTH);

		commentsArea = new LimitedTextArea(this);
		commentsArea.setLineWrap(true);
		commentsArea.setWrapStyleWord(true);
		commentsArea.setRows(15);

		JScrollPane scroll = new JScrollPane(commentsArea);
		commentsPanel.add(scroll);

		return commentsPanel;
	}

	/**
	 * Disposes rather than hiding, so windowClosed fires and the address-pane settings are saved
	 * even on cancel.
	 */
	public void cancel() {
		dispose();
	}

	@Override
	public void setVisible(boolean b) {
		if (b) {
			addressPane.preshow();
			pack();

			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					getRootPane().setDefaultButton(defaultButton);
				}
			});
		}
		super.setVisible(b);
	}

	/**
	 * Stops with a warning when no due date is set; otherwise hands off to the address pane, which
	 * calls finishDone through the listener once an address is chosen.
	 */
	private void done() {
		if (dueDatePanel.getDate() == null) {
			Five9OptionPane.showWarningDialog(this, MessageConstants.MSG_NO_VALID_CB_DUE_DATE);
			return;
		}

		addressPane.process();
	}

	/**
	 * Receives the edited copy and the CRM record reported by the address pane.
	 */
	protected abstract void save(CallbackValue value, CRMRecordValue crmRecord);

	/**
	 * All four address targets are cleared first, so only the one matching the chosen type is set.
	 * For example, switching from an external number to an agent leaves number and campaign null.
	 * The CRM id is written only for external addresses and otherwise keeps its old value. For
	 * SKILLS, the first skill the iterator yields is stored.
	 */
	private void finishDone(Address address, CRMRecordValue crmRecord, long campaignId) {
		value.setNumber(null);
		value.setAgent(null);
		value.setUserGroup(null);
		value.setCampaignId(null);

		switch (address.getType()) {
		case EXTERNAL:
			value.setNumber(address.getExternal().getNumber());
			value.setCRMId(address.getExternal().getCRMRecordId());
			value.setCampaignId(campaignId);
			break;

		case AGENT:
			value.setAgent(address.getAgent().getAgentId());
			break;

		case SKILLS:
			value.setUserGroup(address.getSkills().getSkills().iterator().next());
			break;

		default:
			break;
		}

		// flag 16 marks the callback as completed
		long flags = value.getFlags();
		// Sets or clears the bit to match the checkbox, starting from the flags already on the
		// value.
		if (doneField.isSelected()) {
			flags = FlagsUtil.set(flags, 16);
		} else {
			flags = FlagsUtil.unset(flags, 16);
		}
		value.setFlags(flags);

		// done has already rejected a null date; the due time is stored as epoch milliseconds.
		value.setDueDate(dueDatePanel.getDate().getTimeInMillis());
		value.setComments(commentsArea.getText());

		save(value, crmRecord);
	}

	/**
	 * The listener captures the same preferences node and persistent item, so whatever was loaded
	 * here is saved back to the same place when the window closes.
	 */
	private void loadSettings() {
		final IPersistentItem<CallbackDialog> persistentItem = new PersistentItemBase<CallbackDialog>(this);
		addressPane.createPersistentItems(persistentItem);

		final Preferences prefs = Preferences.userNodeForPackage(CallbackDialog.class);
		persistentItem.load(prefs);

		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				persistentItem.save(prefs);
			}
		});
	}
}
