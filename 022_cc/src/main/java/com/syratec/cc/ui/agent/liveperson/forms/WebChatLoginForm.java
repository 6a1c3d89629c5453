/*
 * Shows the chat login form: a titled box with username and password fields and a login button,
 * centred by spacer panels. The button, or Enter, disables the action and passes the credentials
 * to controller.login with a callback adapter built from this form and the action. The username
 * field takes focus when the form is built and when the model reports activation. A logout from
 * the controller clears both fields.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.i18n.Translator;
import com.syratec.ui.UIAction;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

class WebChatLoginForm extends JPanel {

	private final WebChatController controller;
	private final WebChatModel model;
	private JTextField tfUsername;
	private JTextField tfPassword;
	private Action loginAction;
	
	public WebChatLoginForm(WebChatController controller, WebChatModel model) {
		super(new GridBagLayout());
		this.controller = controller;
		this.model = model;
		init();
	}

	private void init() {
		createActions();
		createForm();
		subscribe();
	}

	private void createActions() {
		loginAction = new UIAction("LivePerson Login", Strings.ACTION_LP_LOGIN) {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Disabled before the request is sent, so a second press cannot queue another
				// login.
				loginAction.setEnabled(false);
				controller.login(tfUsername.getText(), tfPassword.getText(),
						WebChatRequestCallbackAdapter.create(WebChatLoginForm.this, loginAction, true, true));
			}
		};
	}

	private Component createLoginPanel() {
		GridBagConstraints c = new GridBagConstraints();

		JPanel loginPanel = new JPanel(new GridBagLayout());

		// A darker shade of the default panel background sets the login box apart from the
		// surrounding form.
		Color backgroundColor = loginPanel.getBackground().darker();
		loginPanel.setBackground(backgroundColor);
		loginPanel.setBorder(BorderFactory.createTitledBorder(Translator.spaceWrapped(Strings.TEXT_LP_LOGIN_TO_LP_CHAT)));

		c.anchor = GridBagConstraints.LINE_START;
		// REMAINDER puts every label, field and the button on its own row; FIRST_INSETS and
		// LAST_INSETS alternate between each label and its field.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		
		c.insets = UIConstants.FIRST_INSETS;
		loginPanel.add(new JLabel(Translator.label(com.syratec.cc.ui.i18n.common.Strings.TEXT_USERNAME)), c);
		c.insets = UIConstants.LAST_INSETS;
		tfUsername = new JTextField(25); UIUtils.makePreferredWidthAtLeast(tfUsername, 200);
		loginPanel.add(tfUsername, c);
		// Deferred to the event queue so the focus request runs after the form has been built.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				tfUsername.requestFocus();
			}
		});
		
		c.insets = UIConstants.FIRST_INSETS;
		loginPanel.add(new JLabel(Translator.label(Strings.TEXT_PASSWORD)), c);
		c.insets = UIConstants.LAST_INSETS;
		tfPassword = new JPasswordField(25); UIUtils.makePreferredWidthAtLeast(tfPassword, 200);
		loginPanel.add(tfPassword, c);
		
		c.insets = UIConstants.INSETS;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LINE_END;
		JButton loginButton = new JButton(loginAction);
		loginPanel.add(loginButton, c);
		
		// Enter activates the login button, which runs loginAction.
		UIUtils.addAcceleratorForButton(loginButton, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		return loginPanel;
	}
	
	/**
	 * Lays out a 3x3 grid: a stretchy row above, a row with a spacer, the content and a spacer,
	 * and a stretchy row below. Only the spacers have weight, so they take all extra space and the
	 * content stays centred at its preferred size.
	 */
	private void createForm() {
		GridBagConstraints c = new GridBagConstraints();

		c.insets = UIConstants.INSETS;
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(new JPanel(), c);
		
		c.gridwidth = 1;
		add(new JPanel(), c);
		
		c.weightx = 0.0;
		c.weighty = 0.0;
		JPanel contentPanel = new JPanel(new BorderLayout(7, 7));
		contentPanel.add(createLoginPanel(), BorderLayout.CENTER);
		contentPanel.add(new JLabel(Strings.TEXT_FORGOT_LOGIN), BorderLayout.PAGE_END);
		add(contentPanel, c);

		c.gridwidth = GridBagConstraints.REMAINDER;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(new JPanel(), c);
		
		add(new JPanel(), c);
	}

	private void subscribe() {
		controller.addListener(new WebChatControllerListenerImpl());
		model.addListener(new WebChatModelListenerImpl());
	}

	private final class WebChatModelListenerImpl extends WebChatModelAdapter {

		@Override
		public void onActivated() {
			tfUsername.requestFocus();
		}

	}
	
	private final class WebChatControllerListenerImpl extends WebChatControllerAdapter {
		
		@Override
		public void onLogout(String tag) {
			// Both fields are emptied so the next login starts blank, with the cursor on the
			// username.
			tfUsername.requestFocus();
			tfUsername.setText("");
			tfPassword.setText("");
		}
	}
}
