/*
 * Builds a tabbed pane whose first tab holds the agent's cases table, and adds one more tab each
 * time the model reports an opened case. The table tab wires a single-selection table to
 * SFEmailMyCasesModelData, which loads and refreshes itself from the model. Each case tab gets a
 * header with a close button that asks the controller to close that case.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailCase;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.ui.ButtonTabComponent;
import com.syratec.ui.UIAction;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.apache.commons.lang.StringUtils;

public class SFEmailMyCasesPanel
{
	private static final Logger LOG = new Logger(SFEmailMyCasesPanel.class);

	private final SFEmailController controller;
	private final SFEmailModel model;
	private final JTabbedPane tabbedPane;

	public SFEmailMyCasesPanel(SFEmailController controller, SFEmailModel model)
	{
		LOG.entering("<init>");
		
		this.controller = controller;
		this.model = model;
		// The listener's onCaseOpened adds tabs to tabbedPane, which is assigned on the next line.
		model.addListener(new SFEmailModelListenerImpl());
		tabbedPane = createTabbedPane();
	}

	public Component getPanel()
	{
		return tabbedPane;
	}

	private JTabbedPane createTabbedPane()
	{
		JTabbedPane tabbedPane = new JTabbedPane();
		tabbedPane.add(Strings.CAPTION_SF_MY_EMAIL_CASES, createMyCasesTab());

		return tabbedPane;
	}
	
	private Component createCaseButtons()
	{
		final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));

		UIAction createNewCaseAction = new UIAction("Create New Case", Strings.ACTION_SF_CREATE_NEW_CASE)
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				controller.createNewCase();
			}
		};
		buttonsPanel.add(new JButton(createNewCaseAction));

		UIAction reassignAllCases = new UIAction("Reassign All Email Cases", Strings.ACTION_SF_REASSIGN_ALL_EMAIL_CASES)
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				JOptionPane.showMessageDialog(null, "Reassign All Email Cases");
			}
		};
		buttonsPanel.add(new JButton(reassignAllCases));

		return buttonsPanel;
	}

	private Component createMyCasesTab()
	{
		JPanel panel = new JPanel(new BorderLayout());
		JTable table = new Five9Table();
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The model data object is not stored here. Its constructor attaches it to the table and
		// to the model.
		new SFEmailMyCasesModelData(table, model, controller);
		JScrollPane scrollpane = UIUtils.createScrollPane(table);
		panel.add(scrollpane, BorderLayout.CENTER);
		
		return panel;
	}

	private final class SFEmailModelListenerImpl extends SFEmailModelAdapter
	{
		@Override
		public void onCaseOpened(SFEmailThreadModel thread)
		{
			SFEmailCaseTab panel = new SFEmailCaseTab(tabbedPane, controller, model, thread);
			// Read before addTab, so it equals the index the new tab receives. That index is used
			// below for the header and the selection.
			int i = tabbedPane.getTabCount();
			final String caseId = thread.getCaseId();
			SFEmailCase openCase = model.getCase(caseId);
			final String title;
			// Title rules: if no case is known for the id, the title is "new case". If the
			// customer name is empty, the title is the bare case number. Otherwise
			// CAPTION_SF_CASE_TAB is formatted with the case number as {0} and the customer as
			// {1}.
			if ( openCase == null )
			{
				title = "new case";
			}
			else
			{
				final String customerName = openCase.getCustomerName();
				if ( StringUtils.isEmpty(customerName) )
				{
					title = openCase.getCaseNumber();
				}
				else
				{
					title = MessageFormat.format(Strings.CAPTION_SF_CASE_TAB, openCase.getCaseNumber(), customerName);
				}
			}
			tabbedPane.addTab(title, panel.getPanel());
			// tab header with a close button that closes the case
			ButtonTabComponent buttonTabComponent = new ButtonTabComponent(tabbedPane, new AbstractAction()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Only asks the controller to close the case. caseId was captured from the
					// thread when the tab was added.
					controller.closeCase(caseId);
				}
			});
			tabbedPane.setTabComponentAt(i, buttonTabComponent);
			tabbedPane.setSelectedIndex(i);
		}
	}
}
