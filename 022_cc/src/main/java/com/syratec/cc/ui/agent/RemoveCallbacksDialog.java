/*
 * Shows scheduled callbacks one at a time in a read-only form and asks the agent to confirm
 * removing each one. Stepping through the collection and the Yes, Yes to All and No buttons come
 * from RemoveTableItemsDialog. createContentsComponent builds the label and text-field grid, and
 * displayCurrentItem refills it from the current CallbackValue each time the base class advances.
 * The AgentCallback supplies the main frame, the cached users, skills and campaigns, the agent's
 * phone number format and the customer lookup.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.common.CallbackUtils;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.UIUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog to confirm delete of given scheduled callbacks
 * 
 */
public class RemoveCallbacksDialog extends RemoveTableItemsDialog<CallbackValue>
{
	/**
	 * Read-only fields are assigned in createContentsComponent and refilled by displayCurrentItem
	 * for each callback, so they are null until createContentsComponent has run.
	 */
	private JTextField		numberField;
	private JTextField		firstNameField;
	private JTextField		lastNameField;
	private JTextField		completedField;
	private JTextField		campaignField;
	private JTextField		dueDateField;
	private JTextArea		commentsArea;
	/**
	 * Turns the callback's ids into display text through the object caches, personal info and
	 * callback manager.
	 */
	private final AgentCallback	callback;

	public RemoveCallbacksDialog(AgentCallback abstractAgentCallback, Removable<CallbackValue> remove, Collection<CallbackValue> callbacks)
	{
		super(abstractAgentCallback.getMainFrame(), remove, callbacks, UIConstants.TITLE_REMOVE_CALLBACK_STRING);

		callback = abstractAgentCallback;

		// Called last because init moves to the first callback and calls displayCurrentItem, which
		// reads the callback field. With an empty collection the dialog is disposed and never made
		// visible.
		init();
	}

	@Override
	protected void displayCurrentItem()
	{
		CallbackValue currentCallback = getCurrentItem();

		// A null current item leaves every field showing what it held before.
		if (currentCallback != null)
		{
			// Built by CallbackUtils.getAddressName from the callback, the cached users and
			// skills, and the agent's phone number format.
			numberField.setText(CallbackUtils.getAddressName(currentCallback, callback.getObjectsCache().getUsers(),
					callback.getObjectsCache().getSkills(), callback.getPersonalInfo().getPhoneNumberFormat()));
			// The customer record may be absent. Both name fields are then blanked so the names of
			// the previous callback are not left on screen.
			CRMRecordValue customer = callback.getCallbackManager().getCustomer(currentCallback);
			if (customer != null)
			{
				firstNameField.setText(customer.getField("first_name"));
				lastNameField.setText(customer.getField("last_name"));
			}
			else
			{
				firstNameField.setText(UserFormatConstants.EMPTY_STRING);
				lastNameField.setText(UserFormatConstants.EMPTY_STRING);
			}
			// Shows the shared Yes or No button strings rather than a boolean.
			completedField.setText(CCUtilsLight.isCallbackDone(currentCallback) ? com.syratec.constants.client.UIConstants.BUTTON_YES
					: com.syratec.constants.client.UIConstants.BUTTON_NO);
			campaignField.setText(callback.getObjectsCache().getCampaigns().getName(currentCallback.getCampaignId()));
			// Date(long) reads getDueDate as milliseconds since the epoch, and toString prints it
			// in the JVM default time zone.
			dueDateField.setText((new Date(currentCallback.getDueDate())).toString());
			// Null comments become an empty string so the text area is cleared instead of keeping
			// the previous callback's text.
			commentsArea.setText(currentCallback.getComments() == null ? UserFormatConstants.EMPTY_STRING : currentCallback.getComments());
		}
	}

	@Override
	protected Component createContentsComponent()
	{
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		JPanel panel = new JPanel(gridBag);
		JLabel label;
		JSeparator sep;

		// One GridBagConstraints object is reused for every component, so each row inherits all
		// settings that are not reassigned before it, and the order of the assignments decides the
		// layout.
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = com.syratec.ui.UIConstants.INSETS;
		// The header and separator span both columns, and gridwidth goes back to 1 below so each
		// label and field get their own column.
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		label = new JLabel(UIConstants.LABEL_CONFIRM_REMOVAL_CB);
		label.setIcon(CCImageCache.getSingleton().getIcon("resources/images/callback.png"));
		label.setIconTextGap(10);
		gridBag.setConstraints(label, c);
		panel.add(label);

		c.gridy++;
		sep = new JSeparator();
		sep.setForeground(Color.GRAY);
		gridBag.setConstraints(sep, c);
		panel.add(sep);

		c.gridy++;
		c.gridx = 0;
		c.gridwidth = 1;
		c.insets = com.syratec.ui.UIConstants.SMALL_INSETS;
		label = new JLabel(UIConstants.LABEL_NUMBER_COLON_STRING);
		label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		numberField = new JTextField();
		numberField.setEditable(false);
		numberField.setColumns(25);
		gridBag.setConstraints(numberField, c);
		panel.add(numberField);

		c.gridy++;
		c.gridx = 0;
		label = new JLabel(Translator.label(Strings.TEXT_FIRST_NAME));
		label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		firstNameField = new JTextField();
		firstNameField.setEditable(false);
		firstNameField.setColumns(25);
		gridBag.setConstraints(firstNameField, c);
		panel.add(firstNameField);

		c.gridy++;
		c.gridx = 0;
		label = new JLabel(Translator.label(Strings.TEXT_LAST_NAME));
		label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		c.fill = GridBagConstraints.HORIZONTAL;
		lastNameField = new JTextField();
		lastNameField.setEditable(false);
		lastNameField.setColumns(25);
		gridBag.setConstraints(lastNameField, c);
		panel.add(lastNameField);

		c.gridy++;
		c.gridx = 0;
		label = new JLabel(UIConstants.LABEL_COMPLETED_COLON_STRING);
		label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		// The initial label text is overwritten with Yes or No by displayCurrentItem.
		completedField = new JTextField(UIConstants.LABEL_COMPLETED_COLON_STRING);
		completedField.setEditable(false);
		completedField.setColumns(25);
		gridBag.setConstraints(completedField, c);
		panel.add(completedField);

		c.gridy++;
		c.gridx = 0;
		label = new JLabel(UIConstants.LABEL_CAMPAIGN_COLON_STRING);
		label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		campaignField = new JTextField();
		campaignField.setEditable(false);
		campaignField.setColumns(25);
		gridBag.setConstraints(campaignField, c);
		panel.add(campaignField);

		c.gridy++;
		c.gridx = 0;
		label = new JLabel(UIConstants.LABLE_DUE_DATE_COLON_STRING);
		label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		dueDateField = new JTextField();
		dueDateField.setEditable(false);
		dueDateField.setColumns(25);
		gridBag.setConstraints(dueDateField, c);
		panel.add(dueDateField);

		c.gridx = 0;
		c.gridy++;
		// Spans both columns so the comments label sits alone on a row above the text area.
		c.gridwidth = 2;
		label = new JLabel(UIConstants.LABEL_COMMENTS_COLON_STRING);
		label.setPreferredSize(com.syratec.ui.UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridy++;
		// Only the comments scroll pane has weighty 1 and BOTH fill, so it receives all extra
		// height when the dialog grows while the rows above keep their preferred height.
		c.weightx = 1;
		c.weighty = 1;
		c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
		c.fill = GridBagConstraints.BOTH;
		commentsArea = UIUtils.createTextArea();
		commentsArea.setRows(4);
		commentsArea.setColumns(25);
		commentsArea.setEditable(false);
		JScrollPane scrollPane = new JScrollPane(commentsArea);
		gridBag.setConstraints(scrollPane, c);
		panel.add(scrollPane);

		return panel;
	}
}
