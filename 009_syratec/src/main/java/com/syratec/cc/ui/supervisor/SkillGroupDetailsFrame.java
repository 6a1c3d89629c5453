package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CCSupervisorSession;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.UserFormatCellRenderer;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.common.SelectAddressItems;
import com.syratec.cc.ui.common.StorageImpl;
import com.syratec.cc.ui.common.selectaddress.Items;
import com.syratec.cc.ui.common.selectaddress.SpeedDialItem;
import com.syratec.cc.ui.common.selectaddress.UserItem;
import com.syratec.cc.ui.common.vm.CampaignItem;
import com.syratec.cc.ui.common.vm.SkillVMPanel;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.gauge.Gauge;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.storage.GaugeAgent;
import com.syratec.cc.ui.supervisor.storage.GaugeSkillGroup;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageChangeEvent;
import com.syratec.cc.ui.supervisor.storage.StorageChangeListener;
import com.syratec.cc.ui.supervisor.storage.StorageItem;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.constants.client.UIConstants;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.AgentSnapshotValue;
import com.syratec.inf.interfaces.AgentTaskSnapshotValue;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.ui.JSortTable;
import com.syratec.ui.UIUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * Tabbed frame that shows detailed description of skill group.
 *
 */
public class SkillGroupDetailsFrame extends JFrame implements StorageChangeListener {
	private static final long serialVersionUID = 1L;

	private static final Logger LOG = new Logger(SkillGroupDetailsFrame.class);

	private JTextField callsInQueueField;
	private JTextField inQueueCallbackCountField;
	private JTextField vmsInQueueField;
	private JTextField vmsInProcessField;
	private JTextField agentsLoggedInField;
	private JTextField agentsReadyForCallsField;
	private JTextField agentsOnCallField;
	private JTextField agentsNotReadyForCallsField;
	private JTextField longestQueueTimeField;
	private JTextField currentLongestQueueTimeField;
	private JTextField agentsReadyForVMsField;
	private JTextField vivrCallsInQueueField;
	private DefaultSortTableModel agentsInVmQueueModel;
	
	private DefaultSortTableModel callsInQueueModel;
	private DefaultSortTableModel vmsInQueueModel;
	private DefaultSortTableModel vmsInProcessModel;
	private DefaultSortTableModel agentsLoggedInModel;
	private DefaultSortTableModel agentsReadyForCallsModel;
	private DefaultSortTableModel agentsOnCallModel;
	private DefaultSortTableModel agentsNotReadyForCallsModel;
	
	private JLabel agentsLoggedInNoteLabel;
	private JSeparator agentsLoggedInNoteSeparator;
	private SkillVMPanel<SupervisorUserGroupValue> skillVmPanel;
	private ObjectStorageChangeListener<SupervisorUserValue> usersListener;
	
	private final Storage statsStorage;
	/**
	 * One shared settings instance is used for every logged-in table cell.
	 */
	private static final ValueToStringSettings VTS_SETTINGS = new ValueToStringSettings();
	private final Gauge agentStateGauge;
	private final Gauge reasonCodeGauge;
	
	JButton defaultButton;
	final CCSupervisor supervisor;
	// field can be changed from another thread
	volatile DetailedSkillGroupSnapshotValue snapshot;

	/**
	 * Creates new frame instance.
	 */
	public SkillGroupDetailsFrame(
	        DetailedSkillGroupSnapshotValue snapshot, CCSupervisor supervisor) {
	    LOG.entering("<init>", new Object[] { snapshot});
        
        setTitle(MessageFormat.format(UIConstants.TITLE_ACD_DETAILS, 
                supervisor.getObjectsCache().getSkills().getName(snapshot.getSkillId())));
        setIconImage(CCImageCache.getSingleton().getImage("resources/images/skill.png")); //$NON-NLS-1$
		
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		this.supervisor = supervisor;
		statsStorage = Storage.getInstance();
		agentStateGauge = GaugesManager.getInstance().getGauge("agent/state/currentState"); //$NON-NLS-1$
		reasonCodeGauge = GaugesManager.getInstance().getGauge("agent/state/reasonCode"); //$NON-NLS-1$

        this.snapshot = snapshot;
		JPanel panel = new JPanel(new BorderLayout());
		
		//Set up the content pane.
		panel.setBorder(UIUtils.createEmptyDialogBorder());
		
		// add tabbed pane
		panel.add(createTabPane(supervisor.getUserFormat(),
		                        supervisor.getObjectsCache()));
		
		// add button panel
		panel.add(createButtonPanel(), BorderLayout.SOUTH);
		
		getContentPane().add(panel);

		//update tables
		updateView(supervisor.getUserFormat(), supervisor.getObjectsCache());
		
		//Display the window.
		pack();
		// The packed size becomes the minimum size, so the window cannot be shrunk below its
		// initial layout.
		setMinimumSize(getPreferredSize());
		
		setLocationRelativeTo(supervisor.getClientFrame());
		// Window position and size are remembered per skill id, so each skill's frame is restored
		// separately.
		new WindowPersistence(this, SkillGroupDetailsFrame.class, 
				String.valueOf(snapshot.getSkillId()));
		
		// The listener is registered last, after all table models exist, so an early storage
		// callback never sees a null model.
		statsStorage.addStorageChangeListener(this);
	}

	@Override
	public void setVisible(boolean visible) {
		
		// the default button is set later on the event dispatch thread
		if (visible && defaultButton != null) {
			// Setting the default button is deferred to the event dispatch thread until after the
			// frame is shown.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getRootPane().setDefaultButton(defaultButton);
				}
			});
		}
		
		super.setVisible(visible);
	}

	/**
	 * Called when window is closing to deallocate resources. 
	 */
	@Override
	public void dispose() {
		// The frame is disposed first and then the voicemail panel releases its own resources.
		super.dispose();
		skillVmPanel.dispose();
		statsStorage.removeStorageChangeListener(this);
		supervisor.getObjectsCache().getUsers().removeChangeListener(usersListener);
	}

	@Override
	public void onStorageOwnerRemoved(StorageChangeEvent e) {
		// The same refresh runs when an owner is removed from storage, so agents that leave drop
		// out of the logged-in table.
		updateAgentsLoggedIn(snapshot, supervisor.getObjectsCache());
	}

	@Override
	public void onStorageChange(StorageChangeEvent e) {
		// Any gauge change triggers a full refresh of the logged-in table from the current
		// snapshot.
		updateAgentsLoggedIn(snapshot, supervisor.getObjectsCache());
	}
	
	/**
	 * Updates view with actual values from specified snapshot.
	 * 
	 * @param snapshot snapshot to get new values
	 */
	public void updateView(DetailedSkillGroupSnapshotValue snapshot, UserFormat uf, SupervisorObjectsCache objectsCache) {
	    // The new snapshot is stored before the refresh so later storage callbacks use it too.
	    this.snapshot = snapshot;
	    updateView(uf, objectsCache);
	}
	
	/**
	 * Updates view with actual values from snapshot already associated with
	 * this frame.
	 * 
	 * @param uf user format for tables
	 * @param objectsCache object cache to get actual values for users/campaigns
	 */
	public void updateView(UserFormat uf, SupervisorObjectsCache objectsCache) {
	    LOG.entering("updateView", new Object[] { objectsCache });
	    
	    callsInQueueField.setText(Integer.toString(snapshot.getInQueueCallCount()));
		inQueueCallbackCountField.setText(Integer.toString(snapshot.getInQueueCallbackCount()));
		vmsInQueueField.setText(Integer.toString(snapshot.getInQueueVoicemailCount()));
		vmsInProcessField.setText(Integer.toString(snapshot.getInProgressVoicemailCount()));
		agentsReadyForVMsField.setText(Integer.toString(snapshot.getReadyForVoicemailAgentCount()));
		final StringBuilder sbAgentsLoggedIn = new StringBuilder();
		// Shown as "active(logged in)", e.g. 5 active of 7 logged in gives "5(7)".
		sbAgentsLoggedIn.append(snapshot.getActiveAgentCount()).append('(')
			.append(snapshot.getLoggedInAgentCount()).append(')');
		agentsLoggedInField.setText(sbAgentsLoggedIn.toString());
		agentsReadyForCallsField.setText(Integer.toString(snapshot.getReadyForCallAgentCount()));
		agentsOnCallField.setText(Integer.toString(snapshot.getOnCallAgentCount()));
		agentsNotReadyForCallsField.setText(Integer.toString(snapshot.getNotReadyForCallAgentCount()));
		vivrCallsInQueueField.setText(Integer.toString(snapshot.getVivrCallbackCount()));
		
		final GaugeSkillGroup owner = new GaugeSkillGroup(snapshot.getSkillId());
		
		Gauge gauge = GaugesManager.getInstance().getGauge("acd_status/longestQueueTime"); //$NON-NLS-1$
	    StorageItem item = Storage.getInstance().getValue(owner, gauge);
	    // When the storage has no value yet, the field keeps its previous text.
	    if (item != null) {
	        ValueToString vts = new ValueToString(item.getValue(), new ValueToStringSettings());
	        gauge.getValueType().visit(vts);
	        longestQueueTimeField.setText(vts.getString());
	    }
	    
	    gauge =	GaugesManager.getInstance().getGauge(
				"acd_status/currentLongestQueueTime"); //$NON-NLS-1$
	    item = Storage.getInstance().getValue(owner, gauge);
	    if (item != null) {
	        ValueToString vts = new ValueToString(item.getValue(), new ValueToStringSettings());
	        gauge.getValueType().visit(vts);
	        currentLongestQueueTimeField.setText(vts.getString());
	    }
		
		// Refreshes every table from the snapshot held in the field at this point.
		updateAgentsLoggedIn(snapshot, objectsCache);
        updateAgentsInQueueTable(snapshot.getReadyForVoicemailAgents(), agentsInVmQueueModel, objectsCache);
        updateAgentsInQueueTable(snapshot.getReadyForCallAgents(), agentsReadyForCallsModel, objectsCache);
        updateAgentsInQueueTable(snapshot.getOnCallAgents(), agentsOnCallModel, objectsCache);
        updateAgentsInQueueTable(snapshot.getNotReadyForCallAgents(), agentsNotReadyForCallsModel, objectsCache);
        
        // The number format is read once per refresh and shared by the call and voicemail tables.
        final PhoneUtils.NumberFormat nf = supervisor.getPersonalInfo().getPhoneNumberFormat();
		updateCallsInQueueTable(snapshot.getInQueueCalls(), callsInQueueModel, uf, objectsCache, nf);
		updateVMsInQueueTable(snapshot.getInAcdQueueVoicemails(), vmsInQueueModel, objectsCache, nf);
		updateVMsInQueueTable(snapshot.getInProgressVoicemails(), vmsInProcessModel, objectsCache, nf);			
	}

	/**
	 * Creates component that contains tabbed panes for each part of snapshot.
	 * 
	 * @param uf {@link UserFormat} instance to use for tables
	 * @return component for tabbed panes
	 */
	private JTabbedPane createTabPane(UserFormat uf, SupervisorObjectsCache objectsCache) {
	    LOG.entering("createTabPane", new Object[] {  }); //$NON-NLS-1$
		final JTabbedPane tabPane = new JTabbedPane();
		
		tabPane.add(UIConstants.TAB_GENERAL, 
				createGeneralPanel(objectsCache.getSkills().getName(snapshot.getSkillId())));
		tabPane.add(Strings.TEXT_AGENTS_LOGGED_IN, createAgentsLoggedInPanel());
		tabPane.add(Strings.TEXT_AGENTS_READY_FOR_CALLS, createAgentsReadyForCallsPanel());
		tabPane.add(Strings.TEXT_AGENTS_ON_CALL, createAgentsOnCallPanel());
		tabPane.add(Strings.TEXT_AGENTS_NOT_READY_FOR_CALLS, createAgentsNotReadyForCallsPanel());
		tabPane.add(Strings.TEXT_CALLS_IN_QUEUE, createCallsInQueuePanel(uf));
		tabPane.add(Strings.TEXT_VMS_QUEUED_TO_ACD, createVMsInQueuePanel(uf));
		tabPane.add(Strings.TEXT_VMS_IN_PROGRESS, createVMsInProcessPanel(uf));
		tabPane.add(Strings.TEXT_AGENTS_READY_FOR_VMS, createAgentsReadyForVMsPanel());
		tabPane.add(Strings.TEXT_SKILL_VOICEMAIL, createSkillVmPanel());

		return tabPane;
	}

	/**
	 * Adds:<ul>
	 * <li>label with specified text to specified panel using GridBagLayout for control position</li>
	 * <li>text field after label and returns reference to it</li>
	 * </ul>
	 *
	 * @param panel panel to add components
	 * @param c initialized constraints
	 * @param labelText text for label to left of text field
	 * @return created text field
	 */
	private static JTextField addLabeledField(JPanel panel, GridBagConstraints c, String labelText) {
		// The label takes one grid cell and the field takes the rest of the row; the constraints
		// object is changed in place and stays at REMAINDER afterwards.
		c.gridwidth = 1;
		JLabel label = new JLabel(labelText);
		panel.add(label, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		final JTextField field = new JTextField();
		field.setColumns(25);
		// Fields are read-only; they are filled only by updateView.
		field.setEditable(false);
		panel.add(field, c);

		return field;
	}
	
	/**
	 * Creates panel that can be used as tab for general information.
	 * 
	 * @return panel that can be used as tab for general information
	 */
	private JPanel createGeneralPanel(String skillName) {
	    LOG.entering("createGeneralPanel", new Object[] { skillName }); //$NON-NLS-1$
	    
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		JPanel panel = new JPanel(gridBag);
		c.weightx = 1.0;
		c.gridwidth = GridBagConstraints.REMAINDER; // end row
		c.insets = com.syratec.ui.UIConstants.INSETS;
		c.anchor = GridBagConstraints.NORTHWEST;
		c.fill = GridBagConstraints.NONE;
		JLabel label = new JLabel(skillName);
		label.setIcon(CCImageCache.getSingleton().getIcon("resources/images/skill-big.png")); //$NON-NLS-1$
		label.setIconTextGap(10);
		gridBag.setConstraints(label, c);
		panel.add(label);
		c.fill = GridBagConstraints.HORIZONTAL;
		JSeparator sep = new JSeparator();
		sep.setForeground(Color.GRAY);
		gridBag.setConstraints(sep, c);
		panel.add(sep);
		c.insets = com.syratec.ui.UIConstants.SMALL_INSETS;
		agentsLoggedInField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_AGENTS_LOGGED_IN));
		agentsReadyForCallsField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_AGENTS_READY_FOR_CALLS));
		agentsOnCallField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_AGENTS_ON_CALL));
		agentsNotReadyForCallsField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_AGENTS_NOT_READY_FOR_CALLS));
		callsInQueueField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_CALLS_IN_QUEUE));
		inQueueCallbackCountField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_CALLBACKS_IN_QUEUE));
		longestQueueTimeField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_SKILL_LONGEST_QUEUE_TIME));
		currentLongestQueueTimeField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_SKILL_CURRENT_LONGEST_QUEUE_TIME));
		vmsInQueueField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_VMS_IN_QUEUE));
		vmsInProcessField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_VMS_IN_PROGRESS));
		agentsReadyForVMsField = addLabeledField(panel, c,
				com.syratec.i18n.Translator.label(Strings.TEXT_AGENTS_READY_FOR_VMS));
		// The last field uses the larger bottom inset to close the panel.
		c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
		vivrCallsInQueueField = addLabeledField(panel, c, 
				com.syratec.i18n.Translator.label(Strings.TEXT_VIVR_CALLS_IN_QUEUE));
		
		// additional panel that will occupy free space if exists
		c.weighty = 1.0;
		// This empty panel takes all spare vertical space, keeping the fields pinned to the top.
		c.insets = new Insets(0, 0, 0, 0);
		panel.add(new JPanel(), c);
		
		return panel;
		
	}

	/**
	 * Creates panel that can be used as tab to show list of calls in queue.
	 * 
	 * @return panel that can be used as tab to show list of calls in queue
	 */
    private static JPanel createCallsInQueuePanel(DefaultSortTableModel model, UserFormat uf) {
        LOG.entering("createTasksInQueuePanel", new Object[] {}); //$NON-NLS-1$
        
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());
        final JSortTable table = new JSortTable(model);
        table.setTransferHandler(UIUtils.DUMMY_TRANSFER_HANDLER);
        // Auto-resize is off so the fixed preferred width of 120 applies to each visible column,
        // with horizontal scrolling when they do not fit.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        final String[] columns = {
                UIConstants.COLUMN_CUSTOMER, 
                UIConstants.COLUMN_CAMPAIGN,
                UIConstants.COLUMN_CALL_SPACE_TYPE,
                UIConstants.COLUMN_IS_QUEUE_CALLBACK,
                UIConstants.COLUMN_PRIORITY,
                UIConstants.COLUMN_TIME_IN_QUEUE };
        for (String column : columns) {
            model.addColumn(column);
        }
        // The id column is added after the visible columns, so it is always the last column and is
        // hidden below.
        model.addColumn(UIConstants.COLUMN_ID);
        
        table.getColumn(UIConstants.COLUMN_TIME_IN_QUEUE).setCellRenderer(
                new UserFormatCellRenderer(uf, UserFormatConstants.CALL_LENGTH_STRING));
        
        for (String column : columns) {
            table.getColumn(column).setPreferredWidth(120);
        }
        UIUtils.hideColumnInTable(UIConstants.COLUMN_ID, table);
        
        final JScrollPane scroll = UIUtils.createScrollPane(table);
        panel.add(scroll);
        
        panel.setPreferredSize(new Dimension(520, 100));
        return panel;
    }

    /**
     * Creates panel that can be used as tab to show list of VMs in queue.
     * 
     * @return panel that can be used as tab to show list of VMs in queue
     */
    private static JPanel createVMsInQueuePanel(DefaultSortTableModel model, UserFormat uf) {
        LOG.entering("createVMsInQueuePanel", new Object[] {}); //$NON-NLS-1$
        
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());
        final JSortTable table = new JSortTable(model);
        table.setTransferHandler(UIUtils.DUMMY_TRANSFER_HANDLER);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        
        final String[] columns = {
                UIConstants.COLUMN_CUSTOMER, 
                UIConstants.COLUMN_CAMPAIGN,
                UIConstants.COLUMN_TIME_IN_QUEUE,
                UIConstants.COLUMN_AUDIO_DURATION };
        for (String column : columns) {
            model.addColumn(column);
        }
        // The session id is the last column, index 4, which the voicemail update methods use as
        // the key.
        model.addColumn(UIConstants.COLUMN_ID);
        
        table.getColumn(UIConstants.COLUMN_TIME_IN_QUEUE).setCellRenderer(
                new UserFormatCellRenderer(uf, UserFormatConstants.CALL_LENGTH_STRING));
        table.getColumn(UIConstants.COLUMN_AUDIO_DURATION).setCellRenderer(
                new UserFormatCellRenderer(uf, UserFormatConstants.CALL_LENGTH_STRING));
        
        for (String column : columns) {
            table.getColumn(column).setPreferredWidth(120);
        }
        UIUtils.hideColumnInTable(UIConstants.COLUMN_ID, table);
        
        final JScrollPane scroll = UIUtils.createScrollPane(table);
        panel.add(scroll);
        
        panel.setPreferredSize(new Dimension(520, 100));
        return panel;
    }


	/**
	 * Creates panel that can be used as tab to show list of calls in queue.
	 * 
	 * @return panel that can be used as tab to show list of calls in queue
	 */
	private JPanel createCallsInQueuePanel(UserFormat uf) {
		LOG.entering("createTasksPanel", new Object[] {}); //$NON-NLS-1$
		callsInQueueModel = new DefaultSortTableModel();
        return createCallsInQueuePanel(callsInQueueModel, uf);
	}

	/**
	 * Creates panel that can be used as tab to show list of VMs in queue.
	 * 
	 * @return panel that can be used as tab to show list of VMs in queue
	 */
	private JPanel createVMsInQueuePanel(UserFormat uf) {
		LOG.entering("createVMsInQueuePanel", new Object[] {}); //$NON-NLS-1$
		vmsInQueueModel = new DefaultSortTableModel();
		return createVMsInQueuePanel(vmsInQueueModel, uf);
	}

	/**
	 * Creates panel that can be used as tab to show list of VMs in process.
	 * 
	 * @return panel that can be used as tab to show list of VMs in process
	 */
	private JPanel createVMsInProcessPanel(UserFormat uf) {
		LOG.entering("createVMsInProcessPanel", new Object[] {}); //$NON-NLS-1$
		vmsInProcessModel = new DefaultSortTableModel();
		// Voicemails in process use the same column layout as voicemails in queue, so
		// updateVMsInQueueTable serves both tables.
		return createVMsInQueuePanel(vmsInProcessModel, uf);
	}

	/**
	 * Creates panel that can be used as tab for list of agents logged in.
	 *
	 * @return panel that can be used as tab for list of agents logged in
	 */
	private JPanel createAgentsLoggedInPanel(DefaultSortTableModel model) {
		final String[] columnNames = {
				UIConstants.COLUMN_USERNAME, 
				Translator.getInstance().translateGauge(agentStateGauge), 
				Translator.getInstance().translateGauge(reasonCodeGauge), 
				UIConstants.COLUMN_ID};
		
		return createTablePanel(model, columnNames);
	}
	
	/**
     * Creates panel that can be used as tab for agents in queue.
     *
     * @param model table model
     * @return panel that can be used as tab for list of agents in queue
     */
    private JPanel createAgentsInQueuePanel(DefaultSortTableModel model) {
        final String[] columnNames = {
                UIConstants.COLUMN_USERNAME, 
                UIConstants.COLUMN_ID };
        
        return createTablePanel(model, columnNames);
    }
	
    /**
     * Creates panel with specified table model and specified column names.
     * 
     * @param model table model to display
     * @param columnNames array with column names
     * @return generated panel
     */
	private JPanel createTablePanel(DefaultSortTableModel model, final String[] columnNames) {
	    LOG.entering("createAgentsLoggedInPanel", new Object[] {}); //$NON-NLS-1$
        
        final JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createEmptyDialogBorder());
        final JSortTable table = new JSortTable(model);
        table.setTransferHandler(UIUtils.DUMMY_TRANSFER_HANDLER);
        
        for (String column : columnNames) {
            model.addColumn(column);
        }
        // The last entry in columnNames is taken to be the hidden id column, so callers must
        // always put the id last.
        UIUtils.hideColumnInTable(columnNames[columnNames.length - 1], table);
        
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            private static final long serialVersionUID = 1L;
            
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                
                // The row colour depends only on column 0, so every cell in a row gets the same
                // colour; column 0 must hold a String.
                String str = (String) table.getValueAt(row, 0);
                // Names wrapped as "*(name)" by updateAgentsLoggedIn mark agents logged in but not
                // active.
                setForeground(str.startsWith("*(") ? Color.GRAY : Color.BLACK);
                return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            }
        });
        
        final JScrollPane scroll = UIUtils.createScrollPane(table);
        panel.add(scroll);
        
        panel.setPreferredSize(new Dimension(100, 100));
        
        return panel;
	}

    /**
     * Creates panel that can be used as tab for agents in VM queue.
     *
     * @return panel that can be used as tab for list of agents ready for VMs
     */
    private JPanel createAgentsReadyForVMsPanel() {
        LOG.entering("createAgentsInVMQueuePanel", new Object[] {}); //$NON-NLS-1$
        agentsInVmQueueModel = new DefaultSortTableModel();
        return createAgentsInQueuePanel(agentsInVmQueueModel);
    }

	/**
	 * Creates panel that can be used as tab to show agents ready for calls.
	 * 
	 * @return panel that can be used as tab to show agents ready for calls
	 */
	private JPanel createAgentsReadyForCallsPanel() {
		LOG.entering("createAgentsReadyForCallsPanel", new Object[] {}); //$NON-NLS-1$
		agentsReadyForCallsModel = new DefaultSortTableModel();
		return createAgentsInQueuePanel(agentsReadyForCallsModel);
	}

	/**
	 * Creates panel that can be used as tab to show agents on call.
	 * 
	 * @return panel that can be used as tab to show agents on call
	 */
	private JPanel createAgentsOnCallPanel() {
		LOG.entering("createAgentsOnCallPanel", new Object[] {}); //$NON-NLS-1$
		agentsOnCallModel = new DefaultSortTableModel();
		return createAgentsInQueuePanel(agentsOnCallModel);
	}
	/**
	 * Creates panel that can be used as tab to show agents not ready for calls.
	 * 
	 * @return panel that can be used as tab to show agents not ready for calls
	 */
	private JPanel createAgentsNotReadyForCallsPanel() {
		LOG.entering("createAgentsNotReadyForCallsPanel", new Object[] {}); //$NON-NLS-1$
		agentsNotReadyForCallsModel = new DefaultSortTableModel();
		return createAgentsInQueuePanel(agentsNotReadyForCallsModel);
	}
	
	/**
	 * Creates panel that can be used as tab to show agents logged in.
	 * 
	 * @return panel that can be used as tab to show agents logged in
	 */
	private JPanel createAgentsLoggedInPanel() {
		LOG.entering("createAgentsLoggedInPanel", new Object[] {}); //$NON-NLS-1$
		
		agentsLoggedInModel = new DefaultSortTableModel();
		final JPanel agentsLoggedInPanel = new JPanel(new GridBagLayout());
		final GridBagConstraints c = new GridBagConstraints();
		c.gridwidth = GridBagConstraints.REMAINDER; // end row 
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		agentsLoggedInPanel.add(createAgentsLoggedInPanel(agentsLoggedInModel), c);
		
		// some hint to user about agents in logged in table
		c.weighty = 0.0;
		c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
		agentsLoggedInPanel.add(agentsLoggedInNoteSeparator = new JSeparator(), c);
		// A small weight lets the label grow enough to wrap onto several lines without taking
		// space from the table.
		c.weighty = 0.01; // so label will not "eat" rest of the space
		
    	c.fill = GridBagConstraints.BOTH; // to display as multi-line 
		agentsLoggedInNoteLabel = new JLabel(com.syratec.i18n.Translator.html(Strings.TEXT_AGENTS_LOGGED_IN_NOTE));
		
		// The note's visibility is recomputed whenever the user list changes.
		supervisor.getObjectsCache().getUsers().addChangeListener(usersListener = new ObjectStorageChangeListener<SupervisorUserValue>() {
            
            @Override
            public void onObjectStorageChanged(ObjectStorageChangeEvent<SupervisorUserValue> objectStorage) {
                updateNoteVisibility();
            }
        });
		// Called once here so the note starts in the right state before any user change arrives.
		updateNoteVisibility();
		
		
		agentsLoggedInPanel.add(agentsLoggedInNoteLabel, c);
		
		return agentsLoggedInPanel;
	}

    /**
     * Shows the note and its separator only when at least one user has flag bit 53 set; with no
     * users both stay hidden.
     */
    void updateNoteVisibility() {
        // show hint only if some user in list has flag 53 set
        final ObjectStorage<SupervisorUserValue> users = supervisor.getObjectsCache().getUsers();
		boolean any = false;
		for (SupervisorUserValue uv : users.getValues()) {
		    if (FlagsUtil.isSet(uv.getFlags(), 53)) {
		        any = true;
		        break;
		    }
		}
		
		agentsLoggedInNoteLabel.setVisible(any);
		agentsLoggedInNoteSeparator.setVisible(any);
    }
	
	private JPanel createSkillVmPanel() {
        SupervisorObjectsCache cache = supervisor.getObjectsCache();
        
        final Items items = SelectAddressItems.create(
                cache.getUsers(), 
                cache.getSpeedDials(), 
                cache.getCampaigns(), 
                cache.getSkills(), 
                new UserConvertor(), new SpeedDialConvertor(), new CampaignConvertorForSelectAddress());

        // The panel is kept in a field so dispose can release it.
        return skillVmPanel = new SkillVMPanel<SupervisorUserGroupValue>(snapshot.getSkillId(), new SkillVMPanel.Callback<SupervisorUserGroupValue>() {
            // One storage is built per panel, converting campaigns to voicemail campaign items.
            private final com.syratec.cc.ui.common.Storage<CampaignItem> usersStorage 
                = StorageImpl.create(supervisor.getObjectsCache().getCampaigns(), new CampaignConvertorForVM());
            
            @Override
            public Collection<VoicemailValue> getVoicemail(Address address,
                    EnumSet<VMStatus> statuses, Selector<VoicemailField> selector) throws DatabaseException, IllegalArgumentException, RemoteException {
                
                return ((CCSupervisorSession) supervisor.getSession()).getVoicemails(address, statuses, selector);
            }
            
            @Override
            public boolean changeVoicemailStatus(Map<Long, VMStatus> ids, VMStatus newStatus) throws FinderException, VoicemailException, DatabaseException, RemoteException {
                // Status changes are scoped to this frame's skill id.
                return ((CCSupervisorSession) supervisor.getSession()).changeSkillVoicemailState(snapshot.getSkillId(), ids, newStatus);
            }

            @Override
            public ObjectStorage<SupervisorUserGroupValue> getSkills() {
                return supervisor.getObjectsCache().getSkills();
            }

            @Override
            public com.syratec.cc.ui.common.Storage<CampaignItem> getCampaings() {
                return usersStorage;
            }

            @Override
            public Items getItems() {
                return items;
            }

            @Override
            public UserFormat getUserFormat() {
                return supervisor.getUserFormat();
            }

            @Override
            public void transferVoicemail(long id, Long fromSkillId, Address toAddress) 
                    throws VoicemailException, VoicemailNotFoundException, DatabaseException, RemoteException {
                ((CCSupervisorSession)supervisor.getSession()).transferVoicemail(id, fromSkillId, null, toAddress);
            }

            @Override
            public int getVoicemailCount(Address address, EnumSet<VMStatus> statuses) 
                    throws RemoteException, DatabaseException, IllegalArgumentException {
                
                // Only the first value of the returned pair is used as the count.
                return ((CCSupervisorSession)supervisor.getSession()).getVoicemailCount(address, statuses).first;
            }

            @Override
            public RemoteBlockFile getRecording(Long id) throws RemoteException, FinderException {
                try {
                    return ((CCSupervisorSession)supervisor.getSession()).getRecording(id);
                } catch (FileNotFoundException e) {
                    FinderException fe = new FinderException();
                    fe.initCause(e);
                    throw fe;
                } catch (DatabaseException e) {
                    FinderException fe = new FinderException();
                    fe.initCause(e);
                    throw fe;
                }
            }

            @Override
            public long getUserId() {
                return supervisor.getUserId();
            }

            @Override
            public PhoneUtils.NumberFormat getNumberFormat() {
                return supervisor.getPersonalInfo().getPhoneNumberFormat();
            }
        });
	}
	
    /**
	 * Creates component with buttons.
	 *  
	 * @return panel with buttons
	 */
	private JPanel createButtonPanel() {
		LOG.entering("createButtonPanel", new Object[] {}); //$NON-NLS-1$
		
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		defaultButton = new JButton(UIConstants.BUTTON_CLOSE);
		// Closing goes through dispose, which also releases the voicemail panel.
		defaultButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SkillGroupDetailsFrame.this.dispose();
			}
		});
		panel.add(defaultButton);
		
		return panel;
	}

	/**
	 * Updates agents logged in model with values from specified snapshot.
	 * @param snapshot
	 */
	private void updateAgentsLoggedIn(DetailedSkillGroupSnapshotValue snapshot, SupervisorObjectsCache objectsCache) {
		List<AgentSnapshotValue> agentSnapshots = snapshot.getLoggedInAgents();

		final Set<Long> agentIDs = createKeySet(
		        agentSnapshots, new AgentIdFromAgentSnapshotGetter());
		//remove rows for agents not any more in the snapshot
		removeStaleValues(agentIDs, agentsLoggedInModel, 3);

		// set values for each agent
		for (Long agentID : agentIDs) {
			// get gauges values
			GaugeAgent agent = new GaugeAgent(agentID);
			
			String userName = objectsCache.getUsers().getName(agentID);
			
			// An agent who is logged in but not in the active list is shown as "*(name)"; the
			// table renderer greys out any row whose first column starts with "*(".
			if (!snapshot.getActiveAgents().contains(new AgentSnapshotValue(agentID))) {
				userName = MessageFormat.format("*({0})", userName);
			}

			String agentState = valueText(agent, agentStateGauge);
			String reasonCode = valueText(agent, reasonCodeGauge);

			//update values or create new row
			final Object[] rowData = {
					userName,
					agentState,
					reasonCode,
					agent.getId()};
			
			// Existing rows are updated in place instead of being rebuilt, which keeps the user's
			// sort order and selection.
			int row = getRowForId(agentID, agentsLoggedInModel, 3);
			if (row == -1) {
				agentsLoggedInModel.addRow(rowData);
			} else {
				agentsLoggedInModel.setValueAt(userName, row, 0);
				agentsLoggedInModel.setValueAt(agentState, row, 1);
				agentsLoggedInModel.setValueAt(reasonCode, row, 2);
				agentsLoggedInModel.setValueAt(agent.getId(), row, 3);
			}
		}
	}
	
	/**
	 * The stored value of the gauge for the agent as text, or "" when none is stored.
	 */
	private String valueText(GaugeAgent agent, Gauge gauge) {
		StorageItem item = statsStorage.getValue(agent, gauge);
		if (item == null) {
			return ""; //$NON-NLS-1$
		}
		ValueToString vts = new ValueToString(item.getValue(), VTS_SETTINGS);
		gauge.getValueType().visit(vts);
		return vts.getString();
	}
	
	/**
	 * Updates table on panel with specified model with values from previously
	 * set snapshot.
	 * @param agentSnapshots list of agent snapshots 
	 * @param model model to update
	 * @param objectsCache object cache to get actual values for users/campaigns
	 */
	private static void updateAgentsInQueueTable(List<AgentSnapshotValue> agentSnapshots, 
	        DefaultSortTableModel model, SupervisorObjectsCache objectsCache) {
		removeStaleValues(createKeySet(agentSnapshots, 
		        new AgentIdFromAgentSnapshotGetter()), model, 1);
		for (AgentSnapshotValue asv : agentSnapshots) {
			Long agentId = asv.getId();
			
			// Column 1 is the agent id in the two-column agent tables.
			int row = getRowForId(agentId, model, 1);
			// Only new agents get a row; the user name of an existing row is fixed when the row is
			// first added.
			if (row == -1) {
				String userName = objectsCache.getUsers().getName(agentId);
				
				Object[] rowData = new Object[] {userName, agentId};
				model.addRow(rowData);
			}
		}
	}

	/**
	 * Updates specified calls table using information from tasks snapshot.
	 * @param taskSnapshots task snapshots to set to table
	 * @param model model to update
	 * @param uf format to display queue time
	 * @param objectsCache object cache to get actual values for users/campaigns
	 */
	private static void updateCallsInQueueTable(List<AgentTaskSnapshotValue> taskSnapshots, DefaultSortTableModel model, UserFormat uf, SupervisorObjectsCache objectsCache, PhoneUtils.NumberFormat nf) {
		removeStaleValues(createKeySet(taskSnapshots, 
		        new SessionIdFromAgentTaskSnapshotGetter()), model, 6);
		for (AgentTaskSnapshotValue atsv : taskSnapshots) {
			int row = getRowForId(atsv.getSessionId(), model, 6);
			// New rows get every column; for existing rows only customer, callback flag, priority
			// and queue time are refreshed, so campaign and call type keep their first values.
			if (row == -1) {
				Object[] rowData = new Object[] {
				        atsv.getCustomer().getCustomerTitle(nf),
						objectsCache.getCampaigns().getName(atsv.getCampaignId()),
						uf.fmt(atsv.getType(), UserFormatConstants.CALL_TYPE_STRING),
						booleanToYesNo(atsv.isCallback()),
						atsv.getPriority(),
						atsv.getTotalQueueTime(),
						atsv.getSessionId()};
				model.addRow(rowData);
			} else {
		        model.setValueAt(atsv.getCustomer().getCustomerTitle(nf), row, 0);
				model.setValueAt(booleanToYesNo(atsv.isCallback()), row, 3);
				model.setValueAt(atsv.getPriority(), row, 4);
				model.setValueAt(atsv.getTotalQueueTime(), row, 5);
			}
		}
	}
	
	/**
	 * Converts boolean value into yes/no string.
	 * 
	 * @param value the value to convert
	 * @return converted value
	 */
	private static String booleanToYesNo(boolean value) {
	    return value ? com.syratec.cc.ui.i18n.common.Strings.TEXT_YES
	            : com.syratec.cc.ui.i18n.common.Strings.TEXT_NO;
	}

	/**
	 * Updates vm queue table using data from tasks snapshots.
	 * @param taskSnapshots task snapshots to set to table
	 * @param model model to update
	 * @param objectsCache object cache to get actual values for users/campaigns
	 */
	private static void updateVMsInQueueTable(List<AgentTaskSnapshotValue> taskSnapshots, DefaultSortTableModel model, SupervisorObjectsCache objectsCache, PhoneUtils.NumberFormat nf) {
		removeStaleValues(createKeySet(taskSnapshots, 
		        new SessionIdFromAgentTaskSnapshotGetter()), model, 4);
		for (AgentTaskSnapshotValue atsv : taskSnapshots) {
			// Column 4 is the hidden session id in the five-column voicemail tables.
			int row = getRowForId(atsv.getSessionId(), model, 4);
			if (row == -1) {
				Object[] rowData = new Object[] {atsv.getCustomer().getCustomerTitle(nf),
				                                 objectsCache.getCampaigns().getName(atsv.getCampaignId()),
				                                 atsv.getTotalQueueTime(),
				                                 atsv.getAudioDuration(),
										atsv.getSessionId()};
				model.addRow(rowData);
			} else {
				model.setValueAt(atsv.getCustomer().getCustomerTitle(nf), row, 0);
				model.setValueAt(atsv.getTotalQueueTime(), row, 2);
				model.setValueAt(atsv.getAudioDuration(), row, 3);
			}
		}
	}
			
	/**
	 * Returns index of row with specified id in specified column. If no row with
	 * such id -- returns -1.
	 * 
	 * @param id the value to look for
	 * @param model the table model 
	 * @param idCol the column to look for id
	 * 
	 * @return index of row with specified key if such exists otherwise -1
	 */
	private static int getRowForId(Object id, DefaultTableModel model, int idCol) {
		// A null id, a null model or an idCol of -1 all mean "not found" rather than an error, so
		// callers can treat every miss as a row to add.
		if (id == null || model == null || idCol == -1){
			return -1;
		}
		// Linear scan over all rows; each row must hold a non-null value in idCol, since equals is
		// called on it.
		for (int i = 0; i < model.getRowCount(); i++) {
			if (model.getValueAt(i, idCol).equals(id)) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Removes from specified table model rows with keys in specified column 
	 * that does not exist in specified set of ids.
	 * 
	 * @param set the set of ids to remain in table
	 * @param model the table to remove rows from
	 * @param idCol the column with row ids
	 */
	private static void removeStaleValues(Set<?> set, DefaultTableModel model, int idCol) {
		// A null set, a null model or an idCol of -1 leaves the model untouched.
		if (set == null || model == null || idCol == -1){
			return;
		}
		
		// Rows are walked from last to first so that removing row i never shifts the indexes of
		// rows not yet visited.
		for (int i = model.getRowCount() - 1; i >= 0; i--) {
			Object id = model.getValueAt(i, idCol);
			// Rows whose key is null are kept, and any key found in the set survives; an empty set
			// clears every row that has a key.
			if (id != null && !set.contains(id)) {
				model.removeRow(i);
			}
		}
	}
		
	/**
	 * Creates set to keep unique values that will be added into table using
	 * object getter to convert object into value. Values used as keys.
	 * @param <K> type of key
	 * @param <T> type of object to get key from
	 * 
	 * @param collection collection to process
	 * @param getter getter to convert object to value
	 * 
	 * @return set of values extracted from object using passed getter
	 */
	private static <K, T> Set<K> createKeySet(Collection<T> collection, Getter<T, K> getter) {
	    // Duplicate keys collapse into one entry, so a snapshot listing the same agent or session
	    // twice still yields one row.
	    Set<K> set = new HashSet<K>();
	    // An empty collection gives an empty set, which makes removeStaleValues clear the table.
	    for (T t : collection) {
	        set.add(getter.get(t));
	    }
	    
	    return set;
	}
	
	/**
	 * Table model for {@link JTable} that provides ability to sort contents by columns.
	 * 
	 * @see DefaultSortTableModel
	 */
	private static class DefaultSortTableModel extends com.syratec.ui.DefaultSortTableModel {
		private static final long serialVersionUID = 1L;
		
		public DefaultSortTableModel() {
		}

		/**
		 * Cells are never editable; tables change only through the update methods.
		 */
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
		
	}
	
	/**
	 * Returns agent id from agent snapshot.
	 */
	private static class AgentIdFromAgentSnapshotGetter implements Getter<AgentSnapshotValue, Long> {
	    public AgentIdFromAgentSnapshotGetter() {
	    }

	    @Override
        public Long get(AgentSnapshotValue obj) throws RuntimeException {
	        return obj.getId();
	    }
	}
	
	/**
	 * Returns session id from agent task snapshot.
	 */
	private static class SessionIdFromAgentTaskSnapshotGetter implements Getter<AgentTaskSnapshotValue, String> {
	    public SessionIdFromAgentTaskSnapshotGetter() {
	    }

	    @Override
        public String get(AgentTaskSnapshotValue obj) throws RuntimeException {
	        return obj.getSessionId();
	    }
	}
	
	/**
	 * Wraps each user so the address selector sees it as a UserItem.
	 */
	private static final class UserConvertor implements Getter<SupervisorUserValue, UserItem> {

	    public UserConvertor() {
        }
	    
        @Override
        public UserItem get(SupervisorUserValue value) {
            return new UserItemImpl(value);
        }
        
	}
	
	private static final class UserItemImpl implements UserItem {
		private static final long serialVersionUID = -7773212588443590234L;
		private final SupervisorUserValue original;

		public UserItemImpl(SupervisorUserValue original) {
			this.original = original;
		}

		@Override
		public Long getId() {
			return original.getId();
		}

		@Override
		public String getName() {
			return original.getName();
		}

		@Override
		public String getFullName() {
			return original.getFullName();
		}

		@Override
		public String getExtension() {
			return original.getExtension();
		}

		@Override
		public String getEMail() {
			return original.getEMail();
		}

		@Override
		public boolean isActive() {
			return original.isActive();
		}

		@Override
		public boolean hasAgentRole() {
			return original.hasAgentRole();
		}

		@Override
		public boolean canReceiveTransfer() {
			// Calling this always throws UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}
		
		@Override
		public String toString() {
			return original.toString();
		}
	}

	private static final class CampaignConvertorForSelectAddress implements
			Getter<SupervisorCampaignValue, com.syratec.cc.ui.common.selectaddress.CampaignItem> {

		public CampaignConvertorForSelectAddress() {
        }
		
		@Override
		public com.syratec.cc.ui.common.selectaddress.CampaignItem get(SupervisorCampaignValue value) {
			return new CampaignItemImpl(value);
		}
	}

	private static final class CampaignConvertorForVM
			implements Getter<SupervisorCampaignValue, com.syratec.cc.ui.common.vm.CampaignItem> {
		public CampaignConvertorForVM() {
        }
		
		@Override
		public com.syratec.cc.ui.common.vm.CampaignItem get(SupervisorCampaignValue value) {
			return new CampaignItemImpl(value);
		}
	}
	/**
	 * One class implements both campaign item types, so both convertors can return it.
	 */
	private static final class CampaignItemImpl implements com.syratec.cc.ui.common.selectaddress.CampaignItem, CampaignItem {
		private static final long serialVersionUID = 5942693662631766774L;
		private final SupervisorCampaignValue original;
		public CampaignItemImpl(SupervisorCampaignValue original) {
			this.original = original;
		}
		
		@Override
		public Long getId() {
			return original.getId();
		}

		@Override
		public String getName() {
			return original.getName();
		}

		@Override
		public String getExtension() {
			return original.getExtension();
		}

		@Override
		public long getFlags() {
			return original.getFlags();
		}
		
		@Override
		public int getState() {
			// Calling this always throws UnsupportedOperationException.
			throw new UnsupportedOperationException();
		}

		@Override
		public String toString() {
			return original.toString();
		}
	}
	
	/**
	 * Wraps each speed dial so the address selector sees it as a SpeedDialItem.
	 */
	private static final class SpeedDialConvertor implements Getter<SpeedDialLightValue, SpeedDialItem> {

	    public SpeedDialConvertor() {
        }
	    
        @Override
        public SpeedDialItem get(SpeedDialLightValue value) {
            return new SpeedDialItemImpl(value);
        }
        
	}
	
	private static final class SpeedDialItemImpl implements SpeedDialItem {

		private static final long serialVersionUID = 6441189173207433822L;
		private final SpeedDialLightValue original;

		public SpeedDialItemImpl(SpeedDialLightValue original) {
			this.original = original;
		}

		@Override
		public Long getId() {
			return original.getId();
		}

		@Override
		public String getName() {
			return original.getName();
		}

		@Override
		public String getDescription() {
			return original.getDescription();
		}

		@Override
		public String getNumber() {
			return original.getNumber();
		}
	}

}
