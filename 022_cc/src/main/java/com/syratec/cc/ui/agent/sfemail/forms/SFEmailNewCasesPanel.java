/*
 * Shows how many new email cases are waiting, next to a button that takes the next one through the
 * controller. updatePanel refreshes the count label and the button's enabled state together. It
 * runs once when the panel is built, whenever the model reports that the new-case count changed,
 * and after every take-next response, whether it succeeded or failed. The built component is
 * returned by getPanel, and callers add that component rather than this panel.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.i18n.Translator;
import com.syratec.ui.UIAction;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

public class SFEmailNewCasesPanel extends JPanel
{
	private static final Logger LOG = new Logger(SFEmailNewCasesPanel.class);

	private final SFEmailController controller;
	private final SFEmailModel model;
	private final Component panel;
	private Action takeNextEmailCaseAction;
	private final SFEmailModelListener modelListener;
	private JLabel lbNewEmailCasesNumber;
	
	public SFEmailNewCasesPanel(SFEmailController controller, SFEmailModel model)
	{
		LOG.entering("<init>");
		
		this.controller = controller;
		this.model = model;
		modelListener = new SFEmailModelListenerImpl();
		model.addListener(modelListener);
		// Runs after the listener is registered and the fields are set, since building the panel
		// reads the model to fill in the count.
		panel = init();
	}

	private Component init()
	{
		// Created before createPanel, because the panel puts a button on this action and
		// updatePanel enables or disables it.
		takeNextEmailCaseAction = new UIAction("SFEmail TakeNewEmailCase", Strings.ACTION_SF_TAKE_NEXT_EMAIL_CASE)
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				controller.takeNextCase(new ResponseListener()
				{
					@Override
					public void onSuccess()
					{
						updatePanel();
					}
					
					@Override
					public void onFailure()
					{
						// A failed take still refreshes the count and the button, just as a
						// successful one does.
						onSuccess();
					}
				});
			}
		};
		return createPanel();
	}
	
	public Component getPanel()
	{
		return panel;
	}

	private Component createPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		String title = Translator.spaceWrapped(Strings.CAPTION_SF_NEW_EMAIL_CASES);

		TitledBorder outer = BorderFactory.createTitledBorder(new EtchedBorder(), title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, Color.BLUE);
		BorderFactory.createCompoundBorder(outer, UIUtils.createEmptyBorder());

		panel.setBorder(BorderFactory.createCompoundBorder(outer, UIUtils.createEmptyBorder()));
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.gridwidth = 1;
		// Cloned before the left inset is changed so the shared SMALL_INSETS constant is not
		// altered. The same is done for the right inset of the button below.
		c.insets = (Insets)UIConstants.SMALL_INSETS.clone();
		c.insets.left = 50;
		final String labelFmt = "<font size=+1>{0}</font>";
		final String labelText = MessageFormat.format(labelFmt, Translator.label(Strings.TEXT_SF_NEW_EMAIL_CASES));
		panel.add(new JLabel(Translator.html(labelText)), c);
		// The count label uses the shared insets as they are. That is fine only while nothing
		// modifies them before the next clone.
		c.insets = UIConstants.SMALL_INSETS;
		lbNewEmailCasesNumber = new JLabel();
		panel.add(lbNewEmailCasesNumber, c);
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		// An empty panel with weightx 1 takes up the spare width, pushing the button to the right
		// edge.
		panel.add(new JPanel(), c);
		c.weightx = 0;
		c.fill = GridBagConstraints.NONE;
		c.insets = (Insets)UIConstants.SMALL_INSETS.clone();
		c.insets.right = 50;
		panel.add(new JButton(takeNextEmailCaseAction), c);
		// The count label and the action both exist by now, which updatePanel needs.
		updatePanel();
		return panel;
	}

	private void updatePanel()
	{
		setNewEmailCasesNumber(model.getNewCaseCount());
		checkTakeNewEmailCaseAction();
	}

	private void setNewEmailCasesNumber(int number)
	{
		// MessageFormat formats the int with the locale's number format, so 1234 shows as 1,234 in
		// an English locale.
		final String html = Translator.html(MessageFormat.format("<font color=red size=+2>{0}</font>", number));
		lbNewEmailCasesNumber.setText(html);
	}

	private void checkTakeNewEmailCaseAction()
	{
		// The button is enabled only while at least one new case is waiting. A count of 0 disables
		// it.
		boolean enabled = model.getNewCaseCount() > 0;
		takeNextEmailCaseAction.setEnabled(enabled);
	}

	private final class SFEmailModelListenerImpl extends SFEmailModelAdapter
	{
		@Override
		public void onNewCaseCountChanged()
		{
			updatePanel();
		}
	}
}
