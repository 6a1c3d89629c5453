/*
 * Lets the agent pick where to transfer a web chat, either to another agent or to a skill, and
 * type a message to go with it. While the dialog starts, a background worker fetches the available
 * skills from the controller. It fills the skills tab list and the agents tab combo; the combo
 * gets an extra null "all" entry first. Choosing a combo entry asks the controller for that
 * skill's agents, then filters them and loads them into the table. Selection listeners keep
 * agentId and skillId current, and the selected tab decides which of the two getTransferId
 * returns.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.ui.agent.liveperson.agentapi.api.AgentAvailability;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.AgentInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonException;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedObjectComparator;
import com.syratec.ui.Five9Dialog2;
import com.syratec.ui.SortedListModel;
import com.syratec.ui.SwingInvokerProxy;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIController;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

public class WebChatTransferDialog extends Five9Dialog2 {
	static final Logger LOG = new Logger(WebChatTransferDialog.class);

	private final WebChatTransferController controller;

	private JTextArea input;
	private JTabbedPane pane;
	private WebChatTransferModelData modelData;
	private JComboBox skillsCombo;
	/**
	 * Set by the agent table's selection listener, and set back to null when the agent list for
	 * the chosen skill comes back empty.
	 */
	protected Long agentId;
	/**
	 * Set by the skills list's selection listener; nothing in this class resets it.
	 */
	protected Long skillId;
	private JList skillsList;
	private ListSelectionModel tableSelectionModel;

	public enum TransferTo {
		AGENT, SKILL
	}

	/**
	 * The dialog is shown at the end of construction, so the caller gets it already built, sized
	 * and visible.
	 */
	public WebChatTransferDialog(Frame parent, final WebChatTransferController controller) {
		super(parent, Strings.ACTION_LP_TRANSFER);
		this.controller = controller;

		init();
		this.pack();

		setMinimumSize(new Dimension(700, 400));
        this.setLocationRelativeTo(parent);
		this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		this.setVisible(true);
	}

	public TransferTo getTransferTo() {
		// Index 0 is the agents tab because createTabPanel adds it first; any other index means
		// the skills tab.
		return pane.getSelectedIndex() == 0 ? TransferTo.AGENT : TransferTo.SKILL;
	}

	public Long getTransferId() {
		// Can be null when the current tab has nothing selected, for example after an empty agent
		// list cleared agentId.
		return getTransferTo() == TransferTo.AGENT ? agentId : skillId;
	}

	public String getMessage() {
		return input.getText();
	}

	@Override
    protected void init() {
		super.init();
		// The skill fetch is asynchronous, so the dialog's components exist by the time its done()
		// fills skillsList and skillsCombo.
		update();
	}

	protected void update() {
		// doInBackground runs the controller call off the Swing event thread; done() then updates
		// the components on the event thread.
		new SwingWorker<Collection<NamedIdObject<Long>>, Integer>() {
			@Override
			protected Collection<NamedIdObject<Long>> doInBackground() throws Exception {
				return controller.getAvailableSkills();
			}

			@Override
			protected void done() {
				try {
					// Copies the result into a mutable list, because the null "all" entry is
					// inserted into it below.
					List<NamedIdObject<Long>> skills = new ArrayList<NamedIdObject<Long>>(get());
					Collections.sort(skills, NamedObjectComparator.getInstance());

					boolean noSkills = skills.isEmpty();

					ListModel model = new SortedListModel(skills, NamedObjectComparator.getInstance());
					skillsList.setModel(model);
					// With no skills nothing is selected, so skillId stays null and the skills tab
					// keeps the transfer action disabled.
					if (!noSkills) {
						skillsList.setSelectedIndex(0);
					}

					// The null entry renders as "All" through SkillRenderer. Selecting index 0
					// fires the combo's action listener, so the agent table first loads agents for
					// all skills.
					skills.add(0, null); // for all skills option
					skillsCombo.setModel(new DefaultComboBoxModel<>(skills.toArray(new NamedIdObject[skills.size()])));
					skillsCombo.setSelectedIndex(0);

                    updateTransferAction();
				} catch (InterruptedException e) {
					LOG.error(e);
					dispose();
				} catch (ExecutionException e) {
					LOG.error(e);
					if (e.getCause() instanceof LivePersonException) {
						LivePersonException lpe = (LivePersonException) e.getCause();
						UIUtils.showErrorMessage(WebChatTransferDialog.this, lpe.getMessage());
						dispose();
					}
				}
			}
		}.execute();
	}

	protected void updateAgentTable(NamedIdObject<Long> skillObject) {
		// A null skill means "all", so the controller receives a singleton list holding null.
		String skill = skillObject == null ? null : skillObject.getName();
		controller.getAvailableAgents(Collections.singletonList(skill),
				(WebChatRequestCallback) SwingInvokerProxy.createProxy(new WebChatRequestCallbackAbstract<Collection<AgentInfo>>(this) {
					@Override
					public void onSuccess(Collection<AgentInfo> values) {
						// The TreeSet orders agents by id and drops duplicates with the same id.
						// Long.signum turns the difference into -1, 0 or 1; for ids 5 and 3 it
						// gives 1.
						TreeSet<AgentInfo> set = new TreeSet<AgentInfo>(new Comparator<AgentInfo>() {
							@Override
							public int compare(AgentInfo o1, AgentInfo o2) {
								return Long.signum(o1.getId() - o2.getId());
							}
						});
						set.addAll(values);
						// Removes the current agent, the one the controller's getAgentId returns,
						// and every offline agent, so neither can be chosen as a target.
						CollectionUtils.filter(set, new Predicate<AgentInfo>() {
							@Override
							public boolean evaluate(AgentInfo agent) {
								return agent.getId() != controller.getAgentId() &&
									agent.getChatState() != AgentAvailability.OFFLINE;
							}
						});
						modelData.updateValues(set);

                        updateTransferAction();

						if (!set.isEmpty()) {
							// Selecting the first row fires the table's selection listener, which
							// sets agentId. With no rows, agentId is cleared so the agent from an
							// earlier skill is not returned.
							tableSelectionModel.setSelectionInterval(0, 0);
						} else {
							agentId = null;
						}
					}
				}, WebChatRequestCallback.class));
	}

	public void updateTransferAction() {
		// The action follows the visible tab: on the agents tab with 0 rows it is disabled, and on
		// the skills tab with 3 skills it is enabled.
		boolean enabled = pane.getSelectedIndex() == 0 ?
				modelData.getRowCount() != 0 : skillsList.getModel().getSize() != 0;
		controller.getAction(Strings.ACTION_LP_TRANSFER).setEnabled(enabled);
	}

	@Override
	protected Component createContentsComponent() {
		JPanel panel = new JPanel(new BorderLayout(0, 7));
		panel.add(createTabPanel(), BorderLayout.CENTER);
		panel.add(createMsgPanel(), BorderLayout.SOUTH);

		panel.setBorder(UIUtils.createEmptyBorder());
		return panel;
	}

	private Component createTabPanel() {
		pane = new JTabbedPane();
		pane.add(Strings.TEXT_LP_AGENTS, createAgentsTabPanel());
		pane.add(Strings.TEXT_LP_SKILLS, createSkillsTabPanel());

		// Switching tabs changes which list counts, so the action's enabled state is worked out
		// again.
		pane.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				updateTransferAction();
			}
		});

		return pane;
	}

	private Component createAgentsTabPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.LINE_START;
		c.gridwidth = 1;
		c.insets = UIConstants.INSETS;
		c.weightx = 0.0;
		c.fill = GridBagConstraints.NONE;
		panel.add(new JLabel(Strings.TEXT_LP_AGENT_SKILL), c);

		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridwidth = GridBagConstraints.REMAINDER;
		skillsCombo = new JComboBox();
		skillsCombo.setRenderer(new SkillRenderer());
		// Every combo selection reloads the agent table for the chosen skill, or for all skills
		// when the selection is null.
		skillsCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				NamedIdObject<Long> skill = (NamedIdObject<Long>) skillsCombo.getSelectedItem();
				updateAgentTable(skill);
			}
		});
		panel.add(skillsCombo, c);

		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		final Five9Table agentsTabel = new Five9Table();
		modelData = new WebChatTransferModelData(agentsTabel);
		tableSelectionModel = agentsTabel.getSelectionModel();
		tableSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableSelectionModel.addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Ignores the intermediate events of a drag and acts only on the final selection.
				if (e.getValueIsAdjusting()) {
					return;
				}

				int row = agentsTabel.getSelectedRow();
				// When a model refresh clears the selection, the first row is selected again if
				// rows exist, which fires this listener again with row 0.
				if (row == -1) {
					if (agentsTabel.getRowCount() > 0) {
						agentsTabel.getSelectionModel().setSelectionInterval(0, 0);
					}
					return;
				} else {
					// The table is sorted, so the view row is mapped to its model index before the
					// agent is read.
					AgentInfo info = modelData.getValueAt(modelData.getModelIndex(row), 0);
					agentId = info.getId();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(agentsTabel);
		scrollPane.setMinimumSize(new Dimension(200, 100));
		scrollPane.setPreferredSize(new Dimension(300, 200));
		UIUtils.setScrollPaneDefaultBackground(scrollPane);
		panel.add(scrollPane, c);
		return panel;
	}

	private Component createSkillsTabPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		skillsList = new JList();
		skillsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		skillsList.setCellRenderer(new SkillRenderer());
		skillsList.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			@Override
			public void valueChanged(final ListSelectionEvent e) {
				if (e.getValueIsAdjusting()) {
					return;
				}
				NamedIdObject<Long> skill = (NamedIdObject<Long>) skillsList.getSelectedValue();
				// getSelectedValue returns an element of the SortedListModel set in update(), so
				// the id is read from the chosen skill.
				skillId = skill.getId();
			}
		});

		JScrollPane listScroller = new JScrollPane(skillsList);
		panel.add(listScroller);
		panel.setBorder(UIUtils.createEmptyBorder());
		return panel;
	}

	private Component createMsgPanel() {
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(Strings.TEXT_LP_TRANSFER_MESSAGE), BorderLayout.NORTH);

		input = UIUtils.createTextArea();
		UIUtils.setMinFont(input, 14);
		input.setEditable(true);
		input.setLineWrap(true);
		input.setWrapStyleWord(true);
		JScrollPane scroll = new JScrollPane(input);
		scroll.setPreferredSize(new Dimension(200, 50));
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

		panel.add(scroll, BorderLayout.CENTER);
		return panel;
	}

	@Override
	protected UIController getButtonController() {
		return controller;
	}

	private static class SkillRenderer extends BasicComboBoxRenderer {
		/**
		 * The combo and the skills list both use this renderer; null is drawn as the shared "All"
		 * text and any other skill by its name.
		 */
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			NamedIdObject<Long> skill = (NamedIdObject<Long>) value;
			String name = skill == null ? com.syratec.cc.ui.i18n.common.Strings.TEXT_ALL : skill.getName();

			return super.getListCellRendererComponent(list, name, index, isSelected, cellHasFocus);
		}
	}

}
