/*
 * Shows and edits the dashboard refresh preferences: immediate updates or updates at a fixed
 * interval, an interval spinner, and a low-priority thread checkbox. User edits go straight to the
 * IPreferencesController. The displayed state is pulled from the IPreferencesModel by update(),
 * both during construction and whenever the model reports a change through
 * onPreferenceModelChange. update() only writes a component whose value differs from the model.
 * The panel registers with the model only after its components exist.
 */
package com.syratec.cc.ui.supervisor.dashboard.dialogs;

import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.i18n.supervisor.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.SpinnerTimeModel;
import com.syratec.ui.UIConstants;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.syratec.util.Time;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel for defining dashboard preferences
 */
class PreferencesPanel extends JPanel implements PreferencesModelChangeListener {
    private static final long serialVersionUID = 150841533657108224L;
    private static final Logger LOG = new Logger(PreferencesPanel.class);
    /**
     * In seconds; it is multiplied by 1000 below because the Time values here are built from
     * milliseconds.
     */
    private static final int UPDATE_INTERVAL_STEP = 30; // 30 sec
    
    private final IPreferencesController controller;
    private final IPreferencesModel model;
    private final JRadioButton rbImmediately;
    private final JRadioButton rbInterval;
    private final JSpinner spinner;
    private final SpinnerTimeModel spinnerModel;
    private final JCheckBox cbLowPriority;
    /**
     * Per panel instance: once the priority warning has been shown, later checkbox toggles on this
     * panel update the controller without showing it again.
     */
    private boolean isRestartWarningShown = false;
    
    /**
     * Creates new instance of the panel.
     * @param controller preferences controller
     * @param model preferences model
     */
    PreferencesPanel(IPreferencesController controller, IPreferencesModel model) {
        LOG.entering("<init>"); //$NON-NLS-1$
        this.controller = controller;
        this.model = model;
        
        // The radio buttons take their text and behaviour from the controller's actions, so
        // choosing a policy is handled by the controller rather than by a listener in this panel.
        rbImmediately = new JRadioButton(controller.getAction("immediate")); //$NON-NLS-1$
        rbInterval = new JRadioButton(controller.getAction("interval")); //$NON-NLS-1$
        
        // Grouping makes the two policies mutually exclusive; both are still set explicitly below
        // so that the initial state matches the model.
        ButtonGroup group = new ButtonGroup();
        group.add(rbImmediately);
        group.add(rbInterval);
        
        rbInterval.setSelected(model.isIntervalPolicy());
        rbImmediately.setSelected(!model.isIntervalPolicy());
        
        // The arguments are in milliseconds: 30 s, one hour, 30 s again and one minute.
        spinnerModel = new SpinnerTimeModel(
            new Time(UPDATE_INTERVAL_STEP * 1000L), // 30 sec
            new Time(60*60*1000L),                  // 1 hour
            new Time(UPDATE_INTERVAL_STEP * 1000L),
            new Time(60*1000L));                    // 1 min
        // Shows the interval as hours, minutes and seconds, for example 00:01:30 for 90 seconds.
        spinnerModel.setFormat(new SimpleDateFormat("HH:mm:ss")); //$NON-NLS-1$ 
        
        spinner = new JSpinner(spinnerModel);
        UIUtils.setSpinnerEditable(spinner, false);
        spinnerModel.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Converts the spinner time to whole seconds before passing it on, for example
                // 90000 ms becomes 90. This also fires when update() sets the value from the
                // model.
                PreferencesPanel.this.controller.updateInterval((int) (spinnerModel.getTime().asMilliSeconds()/1000));
            }
        });
        
        //specifies whether the dashboard thread runs with low priority
        cbLowPriority = new JCheckBox(Strings.LABEL_DASHBOARD_LOW_PRIORITY);
        cbLowPriority.setSelected(model.isLowPriorityThread());
        //add listener
        cbLowPriority.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The controller is told first; the warning then appears at most once for this
                // panel.
                PreferencesPanel.this.controller.updateThreadPriority(cbLowPriority.isSelected());
                
                if (!isRestartWarningShown) {
                    Five9OptionPane.showWarningDialog(
                            PreferencesPanel.this, 
                            Messages.WARN_DASHBOARD_THREAD_PRIORITY_CHANGE,
                            true);
                    isRestartWarningShown = true;
                }
            }
        }); 
        
        // The UI must exist before update() fills it from the model. The model listener is added
        // last, so no change notification reaches a half-built panel.
        createUI();
        update();
        model.addPreferenceModelChangeListener(this);
    }
    
    /** 
     * Invoked when preferences have changed. 
     * {@inheritDoc} 
     */
    @Override
    public void onPreferenceModelChange() {
        LOG.entering("onPreferenceModelChange"); //$NON-NLS-1$
        update();
    }
    
    /** Updates UI from model */
    private void update() {
        LOG.entering("update"); //$NON-NLS-1$
        // The radio states are only rewritten when they disagree with the model.
        boolean modelIntervalPolicy = model.isIntervalPolicy();
        if (modelIntervalPolicy != rbInterval.isSelected()) {
            rbInterval.setSelected(modelIntervalPolicy);
            rbImmediately.setSelected(!modelIntervalPolicy);
        }
        // The spinner is usable only under the interval policy; under immediate updates it is
        // disabled but keeps its value.
        spinner.setEnabled(modelIntervalPolicy);
        int modelUpdateInterval = model.getUpdateInterval();
        // Compared in whole seconds. Setting the value only on a difference avoids a change event,
        // and with it a controller call, when the spinner already shows the model's interval. For
        // example, a model value of 120 against a spinner at 120000 ms means no update.
        if (modelUpdateInterval != spinnerModel.getTime().asMilliSeconds()/1000) {
            spinnerModel.setValue(new Time(modelUpdateInterval * 1000)); 
        }
        
        //update low priority setting
        boolean isLowPriorityThread = model.isLowPriorityThread();
        // setSelected does not fire the checkbox's action listener, so syncing from the model
        // neither calls the controller nor shows the warning.
        if (isLowPriorityThread != cbLowPriority.isSelected()) {
            cbLowPriority.setSelected(isLowPriorityThread);
        }
    }
    
    private void createUI() {
        // Sections are stacked top to bottom: icon, separator line, update policy, then thread
        // priority, with 7-pixel gaps between them.
        setLayout(new BorderLayout());
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.setBorder(new EmptyBorder(UIConstants.INSETS));
        
        panel.add(createIconPanel());
        panel.add(Box.createVerticalStrut(7));
        panel.add(UIUtils.createLinePane());
        panel.add(Box.createVerticalStrut(7));
        panel.add(createButtonsPanel());
        
        panel.add(Box.createVerticalStrut(7));
        panel.add(createPriorityPanel());
        
        panel.add(Box.createVerticalGlue());
        // Placing the stack at NORTH keeps it at its preferred height at the top, instead of
        // stretching it to fill the panel.
        add(panel, BorderLayout.NORTH);
    }
    
    private JPanel createButtonsPanel() {
        JPanel boxPanel = new JPanel();
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.PAGE_AXIS));
        boxPanel.setBorder(UIUtils.createPadBorder());
        
        JPanel pane = new JPanel();
        // Each row is its own horizontal box ending in glue, which pushes its contents to the left
        // edge.
        pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
        pane.add(rbImmediately);
        pane.add(Box.createHorizontalGlue());
        boxPanel.add(pane);

        pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
        pane.add(rbInterval);
        pane.add(Box.createHorizontalGlue());
        boxPanel.add(pane);
        
        pane = new JPanel();
        pane.setLayout(new BoxLayout(pane, BoxLayout.LINE_AXIS));
        // The 40-pixel strut indents the interval row beneath the interval radio button.
        pane.add(Box.createHorizontalStrut(40));
        pane.add(new JLabel(com.syratec.constants.client.supervisor.UIConstants.DASHBOARD_INTERVAL_PREFICS));
        pane.add(Box.createHorizontalStrut(5));
        // Fixing both the maximum and the preferred size stops BoxLayout from stretching the
        // spinner across the row.
        Dimension d = new Dimension(70, 20); 
        spinner.setMaximumSize(d);
        spinner.setPreferredSize(d);
        pane.add(spinner);
        pane.add(Box.createHorizontalStrut(5));
        pane.add(new JLabel(com.syratec.constants.client.supervisor.UIConstants.DASHBOARD_INTERVAL_SUFFICS));
        pane.add(Box.createHorizontalGlue());
        boxPanel.add(pane);
        
        return boxPanel;
    }

    /** 
     * Creates panel for defining dashboard main thread priority
     * @return created panel
     */
    private JPanel createPriorityPanel() {
        JPanel priorityPanel = new JPanel(new GridBagLayout());
        //specify shared constraints
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = UIConstants.FIRST_INSETS;
        c.fill = GridBagConstraints.HORIZONTAL;
        // REMAINDER with weightx 1.0 and horizontal fill gives the checkbox the whole row,
        // anchored at the line start.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;        
        
        priorityPanel.add(cbLowPriority, c);
        
        return priorityPanel;
    }

    private JPanel createIconPanel() {
        JPanel iconPanel = new JPanel();
        iconPanel.setLayout(new BoxLayout(iconPanel, BoxLayout.LINE_AXIS));
        JLabel alertIcon = new JLabel(CCImageCache.getSingleton().getIcon("resources/images/summary.png")); //$NON-NLS-1$
        iconPanel.add(alertIcon);
        // The glue after the icon keeps it at the left.
        iconPanel.add(Box.createHorizontalGlue());
        
        return iconPanel;
    }
}
