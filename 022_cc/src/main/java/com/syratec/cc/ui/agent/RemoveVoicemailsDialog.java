/*
 * Shows voicemails one at a time in a read-only form and asks the agent to confirm removing each
 * one. Stepping through the collection and the Yes, Yes to All and No buttons come from
 * RemoveTableItemsDialog. createContentsComponent builds a two-column grid of labels and text
 * fields, and displayCurrentItem fills those fields from the current VoicemailItem. The
 * AgentCallback provides the main frame, phone number format, campaign names and user formatting,
 * so it is stored before init is called.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.i18n.Translator;
import com.syratec.ui.UIConstants;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;

/**
 * Dialog to confirm delete of given voicemails
 * 
 */
public class RemoveVoicemailsDialog extends RemoveTableItemsDialog<VoicemailItem>
{
	/**
	 * Assigned in createContentsComponent, and written by displayCurrentItem each time the base
	 * class moves to the next voicemail.
	 */
	private JTextField	 newField;
	private JTextField	 numberField;
	private JTextField	 lengthField;
	private JTextField	 descriptionField;
	private JTextField	 createdField;
	private JTextField	 campaignField;
	private final AgentCallback	callback;

	public RemoveVoicemailsDialog(AgentCallback callback, Removable<VoicemailItem> remove, Collection<? extends VoicemailItem> items)
	{
		super(callback.getMainFrame(), remove, items, Strings.TITLE_REMOVE_VOICEMAILS);

		this.callback = callback;

		// Must come after the callback field is set, because init moves to the first voicemail and
		// displayCurrentItem reads callback.
		init();
	}

	@Override
	protected void displayCurrentItem()
	{
		VoicemailItem currentVoicemail = getCurrentItem();
		// With no current item the fields are left unchanged.
		if (currentVoicemail != null)
		{
			// The stored number goes through PhoneUtils.e164ToLocalizedTry with the agent's phone
			// number format before it is displayed.
			numberField.setText(PhoneUtils.e164ToLocalizedTry(currentVoicemail.getNumber(), callback.getPersonalInfo().getPhoneNumberFormat()));
			// Shows the raw boolean text, true or false, not a translated yes or no.
			newField.setText(String.valueOf(currentVoicemail.isNew()));
			campaignField.setText(callback.getObjectsCache().getCampaigns().getName(currentVoicemail.getCampaignId()));
			descriptionField.setText(currentVoicemail.getDescription());
			// Date(long) reads getCreated as milliseconds since the epoch, and toString prints it
			// in the default time zone.
			createdField.setText((new Date(currentVoicemail.getCreated())).toString());
			// The length is formatted by the agent's user format with the CALL_LENGTH_STRING
			// format from UserFormatConstants.
			lengthField.setText(callback.getUserFormat().fmt(currentVoicemail.getLength(), UserFormatConstants.CALL_LENGTH_STRING));
		}
	}

	@Override
	protected Component createContentsComponent()
	{
		GridBagLayout gridBag = new GridBagLayout();
		// A single constraints object is mutated row by row, so each component inherits every
		// setting not reassigned before it.
		GridBagConstraints c = new GridBagConstraints();
		JPanel panel = new JPanel(gridBag);
		JLabel label;
		JSeparator sep;

		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.WEST;
		c.insets = UIConstants.INSETS;
		// The header and separator span both columns with the default insets.
		c.gridwidth = 2;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		label = new JLabel(Strings.LABEL_REMOVE_VOICEMAILS);
		label.setIcon(CCImageCache.getSingleton().getIcon("resources/images/recordings.png"));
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
		c.insets = UIConstants.SMALL_INSETS;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weighty = 0;
		// Labels get weightx 0 and fields weightx 1 in every row, so only the field column widens
		// when the dialog is resized.
		c.weightx = 0;
		label = new JLabel(Translator.label(com.syratec.cc.ui.i18n.agent.UIConstants.LABEL_NEW_STRING));
		label.setPreferredSize(UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		c.weightx = 1;
		newField = new JTextField();
		newField.setEditable(false);
		newField.setColumns(25);
		gridBag.setConstraints(newField, c);
		panel.add(newField);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		label = new JLabel(com.syratec.cc.ui.i18n.agent.UIConstants.LABEL_NUMBER_COLON_STRING);
		label.setPreferredSize(UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		c.weightx = 1;
		numberField = new JTextField();
		numberField.setEditable(false);
		numberField.setColumns(25);
		gridBag.setConstraints(numberField, c);
		panel.add(numberField);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		label = new JLabel(Translator.label(com.syratec.cc.ui.i18n.common.Strings.TEXT_SKILL_VM_LENGTH));
		label.setPreferredSize(UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		c.weightx = 1;
		lengthField = new JTextField();
		lengthField.setEditable(false);
		lengthField.setColumns(25);
		gridBag.setConstraints(lengthField, c);
		panel.add(lengthField);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		label = new JLabel(Translator.label(com.syratec.cc.ui.i18n.common.Strings.TEXT_SKILL_VM_DESCRIPTION));
		label.setPreferredSize(UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		c.weightx = 1;
		descriptionField = new JTextField();
		descriptionField.setEditable(false);
		descriptionField.setColumns(25);
		gridBag.setConstraints(descriptionField, c);
		panel.add(descriptionField);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		label = new JLabel(Translator.label(com.syratec.cc.ui.i18n.common.Strings.TEXT_SKILL_VM_CREATED));
		label.setPreferredSize(UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		c.weightx = 1;
		createdField = new JTextField();
		createdField.setEditable(false);
		createdField.setColumns(25);
		gridBag.setConstraints(createdField, c);
		panel.add(createdField);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;

		label = new JLabel(Translator.label(com.syratec.cc.ui.i18n.common.Strings.TEXT_SKILL_VM_CAMPAIGN));
		label.setPreferredSize(UIConstants.LABEL_DIMENSION);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.gridx++;
		c.weightx = 1;
		// The campaign field gets the last-row insets, and they carry over to the filler label
		// below.
		c.insets = UIConstants.LAST_INSETS;

		campaignField = new JTextField();
		campaignField.setEditable(false);
		campaignField.setColumns(25);
		gridBag.setConstraints(campaignField, c);
		panel.add(campaignField);

		// An empty label on a final row is the only component with weighty 1, so it takes all
		// extra height and keeps the fields at the top of the dialog.
		c.weighty = 1;
		c.gridy++;
		c.gridx = 0;
		c.weightx = 0;
		label = new JLabel();
		gridBag.setConstraints(label, c);
		panel.add(label);

		return panel;
	}
}
