/*
 * Builds a non-resizable, always-on-top dialog that shows the agent picked for random monitoring.
 * A header shows the customer next to a phone icon, followed by read-only fields for the username,
 * the formatted call type and the campaign name, and a close button. SpringLayout stacks each row
 * below the one before it, with every field in one column offset from the username label. A
 * WindowPersistence object is attached with a default size of 330 by 230.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.interfaces.UserFormat;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

public class AgentRandomMonitorInfoDialog extends JDialog
{
	public AgentRandomMonitorInfoDialog(final AgentStateValue asv, final UserFormat uf,
	                                    final SupervisorObjectsCache objectsCache)
	{
		super();
		setTitle(Strings.CAPTION_RANDOM_MONITORING);
		setResizable(false);

		final int nSidesGap = 10;
		final int nTopSideGap = 15;
		final SpringLayout layout = new SpringLayout();
		final Container contentPane = getContentPane();

		contentPane.setLayout(layout);

		final JButton closeButton = new JButton(com.syratec.cc.ui.i18n.common.Strings.ACTION_CLOSE);
		// Gives the button a fixed preferred size of 60 by 24 pixels.
		closeButton.setPreferredSize(new Dimension(60, 24));
		closeButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(final ActionEvent e)
			{
				// Closing only disposes this window; nothing here stops the monitoring of the
				// agent.
				dispose();
			}
		});

		final ImageIcon headerIcon = CCImageCache.getSingleton().getIcon("resources/images/phone-big.png");

		final JLabel descriptionLabel = new JLabel(asv.getCustomer());
		descriptionLabel.setIcon(headerIcon);
		descriptionLabel.setIconTextGap(10);

		final JLabel usernameLabel = new JLabel(UIConstants.LABEL_USER_NAME_COLON);
		final JTextField usernameField = new JTextField(asv.getUsername());
		usernameField.setColumns(25);
		usernameField.setEditable(false);

		final JLabel callTypeLabel = new JLabel(UIConstants.LABEL_CALL_TYPE);
		// The raw call type value is turned into display text by the user format, using the
		// call-type string style.
		final JTextField callTypeField = new JTextField(uf.fmt(asv.getCallType(), UserFormatConstants.CALL_TYPE_STRING));
		callTypeField.setColumns(25);
		callTypeField.setEditable(false);

		final JLabel campaignLabel = new JLabel(UIConstants.LABEL_CAMPAIGN);
		// Resolves the agent's campaign id to a display name through the objects cache.
		final JTextField campaignField = new JTextField(objectsCache.getCampaigns().findById(asv.getCampaign()).getName());
		campaignField.setColumns(25);
		campaignField.setEditable(false);

		contentPane.add(descriptionLabel);
		contentPane.add(usernameLabel);
		contentPane.add(usernameField);
		contentPane.add(callTypeLabel);
		contentPane.add(callTypeField);
		contentPane.add(campaignLabel);
		contentPane.add(campaignField);
		contentPane.add(closeButton);

		layout.putConstraint(SpringLayout.NORTH, descriptionLabel, nTopSideGap, SpringLayout.NORTH, contentPane);
		layout.putConstraint(SpringLayout.WEST, descriptionLabel, nSidesGap, SpringLayout.WEST, contentPane);

		// The label is placed 20 below the header while its field is placed 17 below, so the label
		// sits 3 pixels lower than the top of its field. The rows after it keep the same 3-pixel
		// offset (10 against 7).
		layout.putConstraint(SpringLayout.NORTH, usernameLabel, 20, SpringLayout.SOUTH, descriptionLabel);
		layout.putConstraint(SpringLayout.WEST, usernameLabel, nSidesGap, SpringLayout.WEST, contentPane);

		layout.putConstraint(SpringLayout.NORTH, usernameField, 17, SpringLayout.SOUTH, descriptionLabel);
		// All three fields are placed 30 pixels east of the username label, so they share one
		// column; a wider label in another row would run into its field.
		layout.putConstraint(SpringLayout.WEST, usernameField, 30, SpringLayout.EAST, usernameLabel);

		// Each row is chained to the label above it, not to the field above it.
		layout.putConstraint(SpringLayout.NORTH, callTypeLabel, 10, SpringLayout.SOUTH, usernameLabel);
		layout.putConstraint(SpringLayout.WEST, callTypeLabel, nSidesGap, SpringLayout.WEST, contentPane);

		layout.putConstraint(SpringLayout.NORTH, callTypeField, 7, SpringLayout.SOUTH, usernameLabel);
		layout.putConstraint(SpringLayout.WEST, callTypeField, 30, SpringLayout.EAST, usernameLabel);

		layout.putConstraint(SpringLayout.NORTH, campaignLabel, 10, SpringLayout.SOUTH, callTypeLabel);
		layout.putConstraint(SpringLayout.WEST, campaignLabel, nSidesGap, SpringLayout.WEST, contentPane);

		layout.putConstraint(SpringLayout.NORTH, campaignField, 7, SpringLayout.SOUTH, callTypeLabel);
		layout.putConstraint(SpringLayout.WEST, campaignField, 30, SpringLayout.EAST, usernameLabel);

		// The negative offsets keep the button 10 pixels inside the bottom-right corner.
		layout.putConstraint(SpringLayout.SOUTH, closeButton, -nSidesGap, SpringLayout.SOUTH, contentPane);
		layout.putConstraint(SpringLayout.EAST, closeButton, -nSidesGap, SpringLayout.EAST, contentPane);

		// super() was given no owner, so the parent is Swing's shared hidden frame, which is not
		// showing; the dialog is therefore centred on the screen.
		setLocationRelativeTo(getParent());
		setAlwaysOnTop(true);
		// The object is created and not stored; the default size is 330 by 230, and no extra
		// persistent items are passed.
		new WindowPersistence(this, getTitle(), new Dimension(330, 230), new IPersistentItem[0]);
	}

}
