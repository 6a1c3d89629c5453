/*
 * Hosts the email agent view as two cards, a login form and the main form, and shows whichever one
 * matches the model's login state. The model listener re-checks the card on each login and logout
 * notification. The main form stacks the button bar, the new-cases summary and the my-cases tabs
 * from top to bottom, and only the tabs grow vertically.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;

public class SFEmailPanel extends AgentPanelBase
{
	private static final Logger LOG = new Logger(SFEmailPanel.class);

	private static final String LOGIN_FORM = "Login Form";
	private static final String MAIN_FORM = "Main Form";


	private final SFEmailController controller;
	private final SFEmailModel model;

	private JPanel cards;

	public SFEmailPanel(SFEmailController controller, SFEmailModel model)
	{
		super(controller.getAgentCallback());
		LOG.entering("<init>");

		this.controller = controller;
		this.model = model;
		model.addListener(new SFEmailModelListenerImpl());
	}

	@Override
	protected Component createContentPanel()
	{
		// checkActiveCard reads this field, so card switching depends on createContentPanel having
		// already run.
		cards = new JPanel(new CardLayout());
		cards.setBorder(UIUtils.createContentBorder());
		cards.add(new SFEmailLoginForm(controller, model), LOGIN_FORM);
		cards.add(createMainPanel(), MAIN_FORM);
		// Chooses the first card from the current login state instead of CardLayout's default,
		// which is the first card added.
		checkActiveCard();
		return cards;
	}

	private Component createMainPanel()
	{
		LOG.entering("createMainPanel");

		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();
		c.insets = UIConstants.INSETS;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		// REMAINDER puts each added component on its own row. The two top rows fill horizontally
		// and get no vertical weight.
		c.gridwidth = GridBagConstraints.REMAINDER;

		SFEmailButtonPanel buttonPanel = new SFEmailButtonPanel(controller);
		panel.add(buttonPanel.getPanel(), c);

		SFEmailNewCasesPanel newCasesPanel = new SFEmailNewCasesPanel(controller, model);
		panel.add(newCasesPanel.getPanel(), c);

		c.fill = GridBagConstraints.BOTH;
		// Set only before the last add, so the my-cases tabs alone take the extra height and fill
		// in both directions.
		c.weighty = 1;
		SFEmailMyCasesPanel myCasesPanel = new SFEmailMyCasesPanel(controller, model);
		
		panel.add(myCasesPanel.getPanel(), c);
		return panel;
	}

	private void checkActiveCard()
	{
		LOG.entering("checkActiveCard");

		CardLayout cl = (CardLayout)cards.getLayout();
		cl.show(cards, model.isLoggedIn() ? MAIN_FORM : LOGIN_FORM);
	}

	private final class SFEmailModelListenerImpl extends SFEmailModelAdapter
	{
		@Override
		public void onLogin()
		{
			LOG.entering("onLogin");
			
			checkActiveCard();
		}

		@Override
		public void onLogout()
		{
			LOG.entering("onLogout");
			
			checkActiveCard();
		}
	}
}
