/*
 * Builds the Alerts tab of the preferences dialog: an alert class table with up, down, remove and
 * add buttons, and alarm options made of three periodicity radio buttons, an interval spinner and
 * a consider-priority checkbox. The panel creates its own model and a controller bound to both the
 * model and the panel. Every button, radio button and the checkbox takes its Action from the
 * controller, while the table and spinner are built directly on the model. The table's state is
 * persisted under a fixed id, and apply commits any open cell edit before delegating to the
 * controller.
 */
package com.syratec.cc.ui.supervisor.alert.dialog;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.PersistentItemBase;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.dialogs.PreferencesTab;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.UIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

/**
 * Panel used to edit alert classes
 * */
public class PreferencesTabAlerts extends JPanel implements PreferencesTab {
	private static final long serialVersionUID = -6325206910922574042L;
	/**
	 * Key under which the table's persisted state is stored.
	 */
	private static final String TABLE_ID = "alertClassesTable";
	/**
	 * Used as the minimum size of each command button: 25 wide, 100 high.
	 */
	private static final Dimension BUTTON_DIM = new Dimension(25, 100);
	private static final Dimension RIGID_DIM = new Dimension(6, 6);
	
	private final IAlertDialogModel alertDialogModel = new AlertDialogModel();
	/**
	 * Declared after the model, so the model is already set when the controller is built. Both
	 * initializers run before the constructor body, which lets createUI ask the controller for
	 * actions.
	 */
	private final IAlertDialogController alertDialogController = new AlertDialogController(alertDialogModel, this);
	private final IPersistentItem<PreferencesTabAlerts> persistentItem;
	
	private JTable table;
	private JSpinner spinner;
	private JCheckBox chkConsiderAlarmPriority;
	
	public PreferencesTabAlerts() {
		// Must run before the persistent item is set up, because it assigns the table field that
		// the item registers below.
		createUI();
		
		persistentItem = new PersistentItemBase<PreferencesTabAlerts>(this) {
			private static final long serialVersionUID = 5635671238530780929L;

			@Override
			public void setValue(PreferencesTabAlerts t) {
			}
		};
		
		persistentItem.add(Persistency.createPersistentItem(table, TABLE_ID));
	}
	
	public IPersistentItem<PreferencesTabAlerts> getPersistentItem() {
		return persistentItem;
	}



	@Override
	public String getTitle() {
		return UIConstants.TITLE_PREFERENCES_ALERTS;
	}
	
	@Override
	public Component getContent() {
		return this;
	}
	
	@Override
	public boolean apply() {
        // An open cell edit is committed first; otherwise the value being typed would not reach
        // the model before the controller applies it.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        
        return alertDialogController.apply();
	}
	
	@Override
	public void closed() {
		alertDialogController.closed();
	}

	/**
	 * Changes the spinner's enabled state after construction; createAlarmPeriodPane sets only its
	 * initial state from the model's periodicity.
	 */
	public void setSpinnerEnabled(boolean enabled) {
		spinner.setEnabled(enabled);
	}

	/**
	 * Counterpart for the priority checkbox, whose initial state createAlarmPriorityOption derives
	 * from the model.
	 */
	public void setConsiderPriorityEnabled(boolean enabled) {
		chkConsiderAlarmPriority.setEnabled(enabled);
	}

	// Create UI
	private void createUI() {
		setLayout(new BorderLayout());
		add(createCenterPane(), BorderLayout.CENTER);
		add(createSouthPane(), BorderLayout.SOUTH);
	}
	
	// Create center pane
	private JPanel createCenterPane() {
		// Stacks the bell icon, a separator and the titled table vertically, and the trailing glue
		// takes any spare height.
		JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.setBorder(new EmptyBorder(com.syratec.ui.UIConstants.INSETS));

        panel.add(createIconPanel());
		panel.add(Box.createVerticalStrut(7));
        panel.add(createLine());
		panel.add(Box.createVerticalStrut(7));
        
        panel.add(createTablePanel());
		panel.add(Box.createVerticalGlue());
        
        return panel;
	}

	// Create south pane
	private JPanel createSouthPane() {
		// Holds the command buttons above a separator and the alarm options.
		JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.setBorder(new EmptyBorder(com.syratec.ui.UIConstants.INSETS));

        panel.add(createButtonsPanel());
		panel.add(Box.createVerticalStrut(7));
        panel.add(createLine());
		panel.add(Box.createVerticalStrut(7));
        panel.add(createAlarmPane());
        
        return panel;
	}

	// Create table panel
	private JPanel createTablePanel() {
		 JPanel tablePanel = new JPanel();
		 tablePanel.setLayout(new BorderLayout());
		 tablePanel.setBorder(UIUtils.createBorder(UIConstants.TITLE_ALERT_SETTINGS));
		 
		 JScrollPane scroll = UIUtils.createScrollPane(createTable());
		 tablePanel.add(scroll);
		 
		 return tablePanel;
	}

	// Create icon panel
	private JPanel createIconPanel() { 
        JPanel iconPanel = new JPanel();
       
        iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.LINE_AXIS));
        
        JLabel alertIcon = new JLabel(CCImageCache.getSingleton().getIcon("resources/images/bell.png"));
        iconPanel.add(alertIcon);
        iconPanel.add(Box.createHorizontalGlue());
        
        return iconPanel;
	}

	// Creating line
	private JPanel createLine() {
		JPanel line = new JPanel();
        line.setBorder(BorderFactory.createEtchedBorder());
        line.setMinimumSize(new Dimension(100, 2));
        line.setPreferredSize(new Dimension(100, 2));
        return line;
	}

	// Create buttons panel
	private JPanel createButtonsPanel() {
		JPanel boxPanel = new JPanel();
		
		boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.LINE_AXIS));
		boxPanel.setBorder(UIUtils.createPadBorder());
		
		// Leading glue pushes the buttons to the right edge.
		boxPanel.add(Box.createHorizontalGlue());

		// Buttons appear left to right in the order added: up, down, remove, add.
		createButton(AlertDialogCommand.UP,	   boxPanel);
		createButton(AlertDialogCommand.DOWN,  boxPanel);
		createButton(AlertDialogCommand.REMOVE, boxPanel);
		createButton(AlertDialogCommand.ADD,    boxPanel);
		
		return boxPanel;
	}	

	// Creating alarm pane
	private JPanel createAlarmPane() {
        JPanel alarmPane = new JPanel();
        alarmPane.setLayout(new BoxLayout(alarmPane, BoxLayout.PAGE_AXIS));
        alarmPane.setBorder(UIUtils.createBorder(Strings.CAPTION_ALARM_OPTIONS));
        
        // One group holds all three periodicity radio buttons, so selecting one clears the others.
        ButtonGroup group = new ButtonGroup();
        alarmPane.add(createAlarmPeriodicityPane(AlarmPeriodicity.NEVER, group));
        alarmPane.add(createAlarmPeriodicityPane(AlarmPeriodicity.ONCE, group));
        alarmPane.add(createAlarmPeriodicityPane(AlarmPeriodicity.PERIOD, group));
        alarmPane.add(createAlarmPeriodPane());
        alarmPane.add(createAlarmPriorityOption());
        
        return alarmPane;
	}

	private JPanel createAlarmPriorityOption() {
        JPanel pane = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        
        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(7, 0, 7, 0);

        chkConsiderAlarmPriority = new JCheckBox(alertDialogController.getAction(AlertDialogCommand.CONSIDER_PRIORITY));
        chkConsiderAlarmPriority.setSelected(alertDialogModel.getConsiderAlarmPriority());
        // Sets the initial state only, derived from the model's periodicity;
        // setConsiderPriorityEnabled changes it afterwards.
        chkConsiderAlarmPriority.setEnabled(AlarmPeriodicity.NEVER != alertDialogModel.getAlarmPeriodicity());
        pane.add(chkConsiderAlarmPriority, c);
        
        return pane;
	}

	// Create alarm periodicity panel
	private JPanel createAlarmPeriodicityPane(AlarmPeriodicity periodicitity, ButtonGroup group) {
		Action action = alertDialogController.getAction(periodicitity);
		JRadioButton radio = new JRadioButton(action);
		// Only the radio button matching the model's current periodicity starts selected.
		radio.setSelected(periodicitity == alertDialogModel.getAlarmPeriodicity());
		group.add(radio);
		
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
        pane.setBorder(BorderFactory.createEmptyBorder());
        pane.add(radio);
        pane.add(Box.createHorizontalGlue());
		
		return pane;
	}

	// Createing alarm period panel
	private JPanel createAlarmPeriodPane() {
		Dimension d = new Dimension(50, 20);
		// The spinner edits the model's own SpinnerModel, so changes land in the model directly.
		spinner = new JSpinner(alertDialogModel.getSpinnerModel());
		spinner.setMaximumSize(d);
		spinner.setPreferredSize(d);
		spinner.setEnabled(AlarmPeriodicity.PERIOD == alertDialogModel.getAlarmPeriodicity());
		
		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
        pane.setBorder(BorderFactory.createEmptyBorder());
        
        // The 40-pixel strut indents the interval row relative to the radio buttons above it.
        pane.add(Box.createHorizontalStrut(40));
        pane.add(new JLabel(UIConstants.ALARM_INTERVAL_PREFICS));
        pane.add(Box.createHorizontalStrut(5));
        pane.add(spinner);
        pane.add(Box.createHorizontalStrut(5));
        pane.add(new JLabel(UIConstants.ALARM_INTERVAL_SUFFICS));
        pane.add(Box.createHorizontalGlue());
		
		return pane;
	}

	// Create table
	private JTable createTable() {
		table = new AlertTable(alertDialogModel);
		table.setTransferHandler(UIUtils.DUMMY_TRANSFER_HANDLER);
		int h = table.getRowHeight();
		// Adds 4 pixels to the default row height; for example, 16 becomes 20.
		table.setRowHeight(h + 4);
		return table;
	}

	// Create action button
	private AbstractButton createButton(AlertDialogCommand alertDialogCommand, JPanel panel) {
		Action action = alertDialogController.getAction(alertDialogCommand);
		
        AbstractButton button = new JButton(action);        
		button.setMinimumSize(BUTTON_DIM);
		button.setHorizontalAlignment(SwingConstants.LEADING);

		// Each button is preceded by a 6 by 6 rigid area, which spaces it from its left neighbour
		// or from the glue.
		panel.add(Box.createRigidArea(RIGID_DIM));
	    panel.add(button);
	    return button;
	}
}
