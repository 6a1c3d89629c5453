/*
 * Builds the agent's CRM screen and keeps it in step with the CRM data. The top half holds a
 * record editor with a column of action buttons. The bottom half holds tabs of customer lists
 * (call history, lookup results and recent contacts) beside a sessions view. The record, sessions
 * and customer data live in the two controllers and the CRM manager passed in, and the panel only
 * reacts to them. Changes to tasks, permissions, the user profile, maintenance state, edited
 * fields and call history loads all funnel into updateActions, which recomputes the button states
 * and rebuilds the customer tabs. Picking a row loads that record into the editor and, for every
 * list except recent contacts, also adds it to the recent list.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.RemoveCustomersDialog;
import com.syratec.cc.ui.ViewedCRMField;
import com.syratec.cc.ui.agent.control.CRMRecordController;
import com.syratec.cc.ui.agent.control.CRMSessionsController;
import com.syratec.cc.ui.agent.control.DataFieldsController;
import com.syratec.cc.ui.agent.control.LookupCustomerHandler;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.agent.model.AgentInfoListener;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.AgentTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.CRMErrorListenerAdapter;
import com.syratec.cc.ui.agent.model.CRMListenerAdapter;
import com.syratec.cc.ui.agent.model.CRMManager;
import com.syratec.cc.ui.agent.model.CRMRecordListener;
import com.syratec.cc.ui.agent.model.CRMRecordListenerAdapter;
import com.syratec.cc.ui.agent.model.CRMRecordManager;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.VoicemailTask;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.LongRequestListener;
import com.syratec.cc.ui.agent.ui.AgentTranslator;
import com.syratec.cc.ui.common.CallbackUtils;
import com.syratec.cc.ui.common.DateTimeFormat;
import com.syratec.cc.ui.common.DateTimeUserFormatColumn;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.model.ConnectionStateListenerAdapter;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CallLookupResult;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.ui.BaseWindowHandler;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.Platform;
import com.syratec.ui.UIUtils;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.ui.tables.DefaultColumnDescription;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.border.Border;

/**
 * The UI fields are filled only when createContentPanel runs, which is why updateActions checks
 * mainSplit before touching any button or the tabbed pane.
 */
public class CRMPanel extends AgentPanelBase {
    private static final Logger LOG = new Logger(CRMPanel.class);

    /**
     * Owns the record editor and its record manager; the panel asks it whether the record is blank
     * or modified, how many numbers it holds, and for its ID.
     */
    private final CRMRecordController recordController;
    private final CRMSessionsController sessionsController;
    private JTabbedPane customersTabbedPane;
    /**
     * Each of the three customer panels is built once and kept here, so the tabs can be rebuilt
     * and re-selected without recreating tables or their listeners.
     */
    private final EnumMap<CRMManager.DataList, JPanel> customerPanels = new EnumMap<CRMManager.DataList, JPanel>(CRMManager.DataList.class);

    /**
     * Assigned while the content is built, either in createActionsPanel or, for the two call
     * history buttons, in createCallHistoryPanel.
     */
    private JButton newRecButton, updateRecButton, moreCallHistoryButton, callCustomerButton,
            createCallbackButton, attachToCallButton, attachToVoicemailButton, callHistoryTimeRangeButton;
    private JButton crmLookUpButton;

    /**
     * Besides being the root component, a non-null value tells updateActions that every button and
     * the tabbed pane exist.
     */
    private JSplitPane mainSplit;

    /**
     * Registers the panel with the CRM manager, the task manager and the record manager before any
     * UI exists, so task changes can reach updateActions early and are ignored there until the
     * content is built.
     */
    public CRMPanel(AgentCallback callback, CRMRecordController recordController, CRMSessionsController sessionsController) {
        super(callback);
        LOG.entering("<init>", new Object[]{callback, recordController});
        this.recordController = recordController;
        this.sessionsController = sessionsController;

        callback.getCRMManager().addListener(new CRMListenerImpl());
        callback.getCRMManager().addErrorListener(new CRMErrorListenerImpl());
        callback.getTaskManager().addTaskSubscriber(new SimpleTaskSubscriber(new AgentTaskListenerImpl()));
        recordController.getRecordManager().addListener(new CRMRecordListenerImpl());
    }

    /**
     * Delegates focus placement to the record controller, which owns the editable fields.
     */
    public void activateFirstField() {
        recordController.activateFirstField();
    }

    /**
     * Lays out the record editor and actions on top, with the customer tabs and sessions view side
     * by side below. It then hooks every UI-relevant change to updateActions and runs it once to
     * set the initial state.
     */
    protected Component createContentPanel() {
        LOG.entering("createContentPanel", new Object[0]);

        mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        mainSplit.setBorder(UIUtils.createContentBorder());
        mainSplit.setTopComponent(createCRMRecordPanel());

        JSplitPane subSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        subSplit.setLeftComponent(createCustomersPanel());
        // The sessions view is built entirely by its controller; this panel only places it.
        subSplit.setRightComponent(sessionsController.createComponent());
        // A weight of 0.5 here, and on the outer split, shares extra space equally between the two
        // halves when the window is resized.
        subSplit.setResizeWeight(0.5);

        mainSplit.setBottomComponent(subSplit);
        mainSplit.setResizeWeight(0.5);

        // Entering or starting maintenance can change what the agent may do, so the button states
        // are recomputed.
        callback.addConnectionStateListener(new ConnectionStateListenerAdapter() {
            @Override
            public void onMaintenanceState(MaintenanceServerState state) {
                updateActions();
            }

            @Override
            public void onMaintenanceStarted() {
                updateActions();
            }
        });

        callback.getPermissions().addListener(new AgentPermissionsListener() {
            @Override
            public void permissionsChanged(AgentPermissions permissions) {
                updateActions();
            }
        });

        callback.getPersonalInfo().addListener(new AgentInfoListener() {
            @Override
            public void userProfileChanged() {
                updateActions();
            }
        });

        // Editing any record field can change whether the record is blank or modified, which
        // drives the save, callback and attach buttons.
        recordController.setListener(new DataFieldsController.Listener() {
            @Override
            public void dataFieldChanged() {
                updateActions();
            }
        });

        // This first call also adds the tabs for the first time, because createCustomersPanel
        // leaves the tabbed pane empty.
        updateActions();

        return mainSplit;
    }

    /**
     * macOS selects a thin titled border and a window-coloured background. Other platforms get a
     * plain title border.
     */
    protected JSplitPane createCRMRecordPanel() {
        LOG.entering("createCRMRecordPanel", new Object[0]);

        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // A weight of 0.9 gives nine tenths of any extra width to the record editor and leaves the
        // actions column narrow.
        split.setResizeWeight(0.9);

        JComponent recordComponent = recordController.createComponent();

        if (Platform.is(Platform.MACOS)) {
            recordComponent.setBackground(SystemColor.window);
            recordComponent.setBorder(UIUtils.createThinBorder(UIConstants.TITLE_CRM_RECORD, 2));
        } else {
            recordComponent.setBorder(UIUtils.createTitle(UIConstants.TITLE_CRM_RECORD));
        }

        split.setLeftComponent(recordComponent);
        split.setRightComponent(createActionsPanel());

        return split;
    }

    private Component createCustomersPanel() {
        LOG.entering("createCustomersPanel", new Object[0]);

        // The tabbed pane stays empty here; updateCustomersPanel decides which tabs are shown from
        // the current permissions and profile.
        customersTabbedPane = UIUtils.createTabbedPane();
        customersTabbedPane.setBorder(UIUtils.createEmptyBorder());

        // Keys are the data lists so that forced selections from the CRM manager can find their
        // panel directly.
        customerPanels.put(CRMManager.DataList.CALL_HISTORY, createCallHistoryPanel());
        customerPanels.put(CRMManager.DataList.CUSTOMER_LOOKUP, createCustomerLookupPanel());
        customerPanels.put(CRMManager.DataList.RECENT_CONTACTS, createRecentContactsPanel());

        return customersTabbedPane;
    }

    /**
     * Builds the call history tab: a time range drop-down on top, the history table in the middle
     * and a More button below. Both the time range menu and More go through one shared loading
     * listener.
     */
    private JPanel createCallHistoryPanel() {
        LOG.entering("createCallHistoryPanel", new Object[0]);

        JPanel panel = new JPanel(new BorderLayout(0, 7));
        panel.setBorder(UIUtils.createEmptyBorder());

        // One listener serves both the time range menu and the More button, so either request
        // shows the same querying monitor and refreshes the actions when it ends.
        final CallHistoryLoadingListener listener = new CallHistoryLoadingListener();

        final JPopupMenu timeRangeMenu = new JPopupMenu();
        // One menu item per time range constant, each labelled by the translator and sending that
        // range to the CRM manager.
        for(final CRMManager.CallHistoryTimeRange timeRange : CRMManager.CallHistoryTimeRange.values()) {
            JMenuItem item = new JMenuItem(AgentTranslator.callHistoryTimeRange(timeRange));
            item.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    callback.getCRMManager().setCallHistoryTimeRange(timeRange, listener);
                }
            });
            timeRangeMenu.add(item);
        }

        JPanel timeRangePanel = new JPanel();
        timeRangePanel.setLayout(new BoxLayout(timeRangePanel, BoxLayout.X_AXIS));
        // The button's text is not set here; updateActions copies the manager's current time range
        // into it after every change.
        callHistoryTimeRangeButton = new JButton();
        callHistoryTimeRangeButton.setIcon(CCImageCache.getSingleton().getIcon("resources/images/downarrow-black.png"));
        callHistoryTimeRangeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Opens the menu just below the button by using the button's height as the y
                // offset.
                timeRangeMenu.show(callHistoryTimeRangeButton, 0, callHistoryTimeRangeButton.getHeight());
            }
        });
        timeRangePanel.add(callHistoryTimeRangeButton);
        panel.add(timeRangePanel, BorderLayout.NORTH);

        JTable table = new Five9Table();
        // With auto resize off, columns keep their set widths and the scroll pane scrolls
        // horizontally instead of squeezing them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // The instance is not stored; it is constructed for its effect on the table passed in.
        new CallHistoryModelData(table);
        JScrollPane scroll = UIUtils.createScrollPane(table);
        panel.add(scroll);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        moreCallHistoryButton = new JButton(Strings.ACTION_MORE);
        moreCallHistoryButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                callback.getCRMManager().moreCallHistory(listener);
            }
        });
        buttonPanel.add(moreCallHistoryButton);
        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Builds the lookup tab, which is the only customer list with a Lookup button; its remove and
     * clear actions come from a controller bound to the lookup list.
     */
    private JPanel createCustomerLookupPanel() {
        LOG.entering("createCustomerLookupPanel", new Object[0]);

        JPanel panel = new JPanel(new BorderLayout(0, 7));
        panel.setBorder(UIUtils.createEmptyBorder());

        JTable table = new Five9Table();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        // Binding to the lookup list makes selected rows also go to the recent list, as chosen in
        // CustomerListController.
        CustomerListController controller = new CustomerListController(CRMManager.CustomerList.LOOKUP, table);
        JScrollPane scroll = UIUtils.createScrollPane(table);
        panel.add(scroll);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        // Kept as a field so the lookup callbacks can disable it while a lookup runs and re-enable
        // it on success or failure.
        crmLookUpButton = new JButton(com.syratec.cc.ui.i18n.common.Strings.ACTION_LOOKUP);
        crmLookUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lookupCustomers();
            }
        });
        buttonPanel.add(crmLookUpButton);
        buttonPanel.add(Box.createHorizontalStrut(7));

        // The button shares the controller's Action, so enabling or disabling the action updates
        // this button too.
        JButton button = new JButton(controller.getRemoveCustomersAction());
        buttonPanel.add(button);
        buttonPanel.add(Box.createHorizontalStrut(7));

        button = new JButton(controller.getClearListAction());
        buttonPanel.add(button);

        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Same layout as the lookup tab without the Lookup button; bound to the recent list, so
     * selecting a row does not add it to the recent list again.
     */
    private JPanel createRecentContactsPanel() {
        LOG.entering("createRecentContactsPanel", new Object[0]);

        JPanel panel = new JPanel(new BorderLayout(0, 7));
        panel.setBorder(UIUtils.createEmptyBorder());

        JTable table = new Five9Table();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        CustomerListController controller = new CustomerListController(CRMManager.CustomerList.RECENT, table);
        JScrollPane scroll = UIUtils.createScrollPane(table);
        panel.add(scroll);

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));

        JButton button = new JButton(controller.getRemoveCustomersAction());
        buttonPanel.add(button);
        buttonPanel.add(Box.createHorizontalStrut(7));

        button = new JButton(controller.getClearListAction());
        buttonPanel.add(button);

        panel.add(buttonPanel, BorderLayout.SOUTH);

        return panel;
    }

    /**
     * Builds the actions column with a titled border matching the record panel's style on each
     * platform.
     */
    protected JPanel createActionsPanel() {
        LOG.entering("createActionsPanel", new Object[0]);

        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        String title = com.syratec.cc.ui.i18n.common.Strings.TEXT_ACTIONS;
        Border border;
        if (Platform.is(Platform.MACOS)) {
            border = UIUtils.createThinBorder(title, 2);
        } else {
            border = UIUtils.createTitle(title);
        }

        panel.setBorder(border);

        // REMAINDER puts each button on its own row, and horizontal fill with weight 1 stretches
        // all buttons to the column width.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        // Insets of 1 between New and Save, and between the two attach buttons, keep each pair
        // visually grouped, while other buttons get 5 on every side.
        c.insets = new Insets(5, 5, 1, 5);
        c.fill = GridBagConstraints.HORIZONTAL;

        newRecButton = new JButton(UIConstants.BUTTON_NEW_CRM_RECORD);
        newRecButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newCRMRecord();
            }
        });
        panel.add(newRecButton, c);

        c.insets = new Insets(1, 5, 5, 5);
        updateRecButton = new JButton(UIConstants.BUTTON_SAVE_CRM_RECORD);
        updateRecButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recordController.saveRecord();
            }
        });
        panel.add(updateRecButton, c);

        c.insets = new Insets(5, 5, 5, 5);
        createCallbackButton = new JButton(UIConstants.BUTTON_ADD_CALLBACK);
        createCallbackButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createCallback();
            }
        });
        callback.showIfVoiceEnabled(createCallbackButton);
        panel.add(createCallbackButton, c);

        c.insets = new Insets(5, 5, 5, 5);
        callCustomerButton = new JButton(UIConstants.BUTTON_CALL_CUSTOMER);
        callCustomerButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                callCustomer();
            }
        });
        callback.showIfVoiceEnabled(callCustomerButton);
        panel.add(callCustomerButton, c);

        c.insets = new Insets(5, 5, 1, 5);
        attachToCallButton = new JButton(Strings.ACTION_ATTACH_TO_CALL);
        attachToCallButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Attaches the record to the current call task; updateActions enables this only
                // when there is a non-internal call and a non-blank record.
                recordController.attachTo(callback.getTaskManager().getCallTask());
            }
        });
        callback.showIfVoiceEnabled(attachToCallButton);
        panel.add(attachToCallButton, c);

        c.insets = new Insets(1, 5, 5, 5);
        attachToVoicemailButton = new JButton(Strings.ACTION_ATTACH_TO_VOICEMAIL);
        attachToVoicemailButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                recordController.attachTo(callback.getTaskManager().getVoicemailTask());
            }
        });
        callback.showIfVoiceEnabled(attachToVoicemailButton);
        panel.add(attachToVoicemailButton, c);

        // Vertical glue with weight 1 takes all the spare height, keeping the buttons packed at
        // the top.
        c.weighty = 1;
        panel.add(Box.createVerticalGlue(), c);

        return panel;
    }

    /**
     * Recomputes every button from the record state, permissions and task states, then rebuilds
     * the customer tabs. It is called by many listeners and must stay cheap and repeatable.
     */
    public void updateActions() {
        LOG.entering("updateActions", new Object[0]);

        // Nothing to update until the content panel has been built
        if (mainSplit == null) {
            return;
        }

        // Read once and reused by several of the rules below.
        boolean blank = recordController.isRecordBlank();
        int numberCount = recordController.getNumberCount();

        AgentPermissions permissions = callback.getPermissions();
        TaskManager taskManager = callback.getTaskManager();
        CallTask callTask = taskManager.getCallTask();
        VoicemailTask voicemailTask = taskManager.getVoicemailTask();

        // With several numbers in the record the buttons pop up a number chooser
        Icon numberPopupIcon = numberCount > 1 ? CCImageCache.getSingleton().getIcon("resources/images/downarrow-black.png") : null;

        CRMManager crmManager = callback.getCRMManager();

        // New record is hidden rather than disabled when the agent may not edit number CRM fields.
        newRecButton.setVisible(permissions.canEditNumberCRMFields());
        // Save needs a non-blank record with unsaved changes; a modified but blank record still
        // cannot be saved.
        updateRecButton.setEnabled(!blank && recordController.isRecordModified());
        // Example: a record with two numbers, external calling allowed, no ban, no call started
        // and no preview in progress enables the button and shows the arrow icon; with zero
        // numbers it stays disabled whatever the permissions.
        callCustomerButton.setEnabled(numberCount > 0 && permissions.canMakeCallsTo(AddressType.EXTERNAL) && !getCallback().isActivityBanned() &&
                !taskManager.callState().callStarted() && !taskManager.previewState().processing());
        callCustomerButton.setIcon(numberPopupIcon);
        // An agent without external-call permission can still add a callback for a non-blank
        // record if that record appears as a call history customer.
        createCallbackButton.setEnabled(!blank && permissions.canCreateCallbacks() && (permissions.canMakeCallsTo(AddressType.EXTERNAL) || hadACallWithCustomer()));
        createCallbackButton.setIcon(numberPopupIcon);
        // Internal calls and voicemails are excluded, so a record can only be attached to external
        // interactions.
        attachToCallButton.setEnabled(!blank && callTask != null && callTask.callState().hasCall() && !callTask.getTaskInfo().isInternal());
        attachToVoicemailButton.setEnabled(!blank && voicemailTask != null && voicemailTask.voicemailState().processing() && !voicemailTask.getTaskInfo().isInternal());

        // Keeps the drop-down label in step after a time range change completes.
        callHistoryTimeRangeButton.setText(AgentTranslator.callHistoryTimeRange(crmManager.getCallHistoryTimeRange()));
        moreCallHistoryButton.setEnabled(crmManager.hasMoreCallHistory());

        updateCustomersPanel();
    }

    /**
     * Rebuilds the tab set from the current permissions, because voice or lookup rights may have
     * changed since the last call.
     */
    private void updateCustomersPanel() {
        Component selectedComponent = customersTabbedPane.getSelectedComponent();

        // Rebuild the tabs and restore the previous selection if it is still shown
        customersTabbedPane.removeAll();

        if(callback.getPermissions().isVoiceEnabled()) {
            customersTabbedPane.add(Strings.CAPTION_CALL_HISTORY, customerPanels.get(CRMManager.DataList.CALL_HISTORY));
        }

        UserInfo.UserProfile userProfile = callback.getPersonalInfo().getUserProfile();
        // A missing profile is treated as allowing lookups, so the tab shows until a profile says
        // otherwise.
        if(userProfile == null || userProfile.getCanPerformCrmLookup()) {
            customersTabbedPane.add(Strings.CAPTION_CUSTOMER_LOOKUP, customerPanels.get(CRMManager.DataList.CUSTOMER_LOOKUP));
        }

        // Recent contacts is always shown, so the tabbed pane is never empty after a rebuild.
        customersTabbedPane.add(Strings.CAPTION_RECENT_CONTACTS, customerPanels.get(CRMManager.DataList.RECENT_CONTACTS));

        // If the previously selected panel was dropped (for example lookup after the right was
        // removed), the index is -1 and the selection stays on the first re-added tab, as Swing
        // selects the first tab added to an empty pane.
        int index = customersTabbedPane.indexOfComponent(selectedComponent);
        if(index >= 0) {
            customersTabbedPane.setSelectedIndex(index);
        }
    }

    /**
     * Treats a non-null customer from the call history for the current record ID as proof of an
     * earlier call.
     */
    private boolean hadACallWithCustomer() {
        return callback.getCRMManager().getCallHistoryCustomer(recordController.getRecordID()) != null;
    }

    /**
     * Lets the record controller provide a number, using the button as the anchor for its chooser;
     * the call is placed only once a number arrives in done.
     */
    private void callCustomer() {
        recordController.checkinRecord(callCustomerButton, new DataFieldsController.NumberRequestListener() {
            public void done(String numberName, final String number) {
                // The external address carries the record ID as well as the number, linking the
                // call to this CRM record.
                Address address = new Address(new Address.External(number, recordController.getRecordID()));
                callback.makeCall(address, null, MakeCallReason.none());
            }
        });
    }

    /**
     * Gets a number the same way as callCustomer, then opens the callback dialog prefilled for
     * that number and record.
     */
    private void createCallback() {
        LOG.entering("createCallback", new Object[0]);

        recordController.checkinRecord(createCallbackButton, new DataFieldsController.NumberRequestListener() {
            public void done(String numberName, String number) {
                TaskManager taskManager = getCallback().getTaskManager();
                // Reuse the skill of the current external call, if any
                Long callSkillId = null;
                // Reads the skill only when a call exists, since the call task is not consulted
                // otherwise.
                if(taskManager.callState().hasCall()) {
                    CallTask callTask = taskManager.getCallTask();
                    CallTaskInfo callTaskInfo = callTask.getTaskInfo();
                    if(!callTaskInfo.isInternal()) {
                        callSkillId = callTaskInfo.getCallSkillId();
                    }
                }

                // The current record is passed along with the callback built from the number,
                // record ID and optional skill.
                callback.addCallbackDialog(
                        CallbackUtils.createCustomerCallback(number, recordController.getRecordID(), null, null, callSkillId),
                        recordController.getRecord(),
                        null);
            }
        });
    }

    /**
     * Clears the editor for a new record, first asking before discarding unsaved changes.
     */
    private void newCRMRecord() {
        LOG.entering("newCRMRecord", new Object[0]);

        if (recordController.isRecordModified()) {
            // No is the default button, so simply confirming the dialog keeps the edits.
            if (Five9OptionPane.showConfirmDialog(getContentPanel(),
                    Messages.MSG_UNSAVED_DATA_LOST_OR_CONTINUE, Five9OptionPane.Button.NO,
                    Five9OptionPane.YES_NO) == Five9OptionPane.Button.NO) {
                return;
            }
        }

        // Passing null drops the current record from the record manager; record listeners then
        // refresh the editor and actions.
        recordController.getRecordManager().setRecord(null);
    }

    /**
     * Opens the lookup window with a callback that feeds results into the lookup list and toggles
     * the Lookup button.
     */
    private void lookupCustomers() {
        LOG.entering("lookupCustomers", new Object[0]);
        LookupCustomerHandler.show(new LookupCustomerCallback());
    }


    /**
     * Reacts to the CRM manager forcing a list to the front by selecting the matching tab.
     */
    private class CRMListenerImpl extends CRMListenerAdapter {
        public void dataListSelectionForced(CRMManager.DataList selectedDataList) {
            LOG.entering("dataListSelectionForced", new Object[]{selectedDataList});

            Component selectedPanel = customerPanels.get(selectedDataList);
            int selectedIndex = customersTabbedPane.indexOfComponent(selectedPanel);
            // The tab may be absent, for example call history when voice is off, in which case the
            // request is only logged.
            if(selectedIndex >= 0) {
                customersTabbedPane.setSelectedIndex(selectedIndex);
            }
            else {
                LOG.error("Tab to select is not found");
            }
        }
    }

    /**
     * Shows the CRM manager's customer removal failures to the agent over the main frame.
     */
    private class CRMErrorListenerImpl extends CRMErrorListenerAdapter {
        public void failedRemovingCustomer(ErrorCause cause, Throwable details, CRMRecordValue value, CRMManager manager) {
            LOG.entering("failedRemovingCustomer", new Object[]{cause, details, value, manager});


            // The failed record is inserted into the message pattern by MessageFormat, and the
            // details are passed on to the error display.
            UIUtils.displayError(callback.getMainFrame(),
                    MessageFormat.format(MessageConstants.MSG_REMOVE_CUSTOMER, value),
                    details, false);
        }
    }


    /**
     * Table model for call history rows: the shared first CRM field columns, then call time,
     * disposition and campaign, then the shared last field columns.
     */
    private class CallHistoryModelData extends CustomersModelData<CallLookupResult.Call> {
        public CallHistoryModelData(JTable table) {
            super(table, new CallHistoryModelDataCallback(), CRMPanel.this.getCallback().getPersonalInfo().getPhoneNumberFormat());
        }

        protected void createColumns() {
            addFirstFieldColumns();
            addColumn(100, new CallTimeColumn());
            addColumn(100, new DispositionColumn());
            addColumn(100, new CampaignColumn());
            addLastFieldColumns();
        }

        private class CallTimeColumn extends DateTimeUserFormatColumn<CallLookupResult.Call, Date> {
            public CallTimeColumn() {
                super(Strings.TEXT_CALL_TIME, new AgentUserFormatter(CRMPanel.this.getCallback()), DateTimeFormat.SHORT);
            }

            protected Date getValue(CallLookupResult.Call call) {
                // The call time is read as milliseconds since the epoch, which is what the Date
                // constructor takes.
                return new Date(call.getTime());
            }
        }

        private class DispositionColumn extends DefaultColumnDescription<CallLookupResult.Call, String> {
            public DispositionColumn() {
                super(com.syratec.cc.ui.i18n.common.Strings.TEXT_DISPOSITION);
            }

            public String translate(CallLookupResult.Call call) {
                // Only an ID is stored on the call; the visible name is looked up in the cached
                // dispositions.
                return getCallback().getObjectsCache().getDispositions().getName(call.getDispositionId());
            }
        }

        private class CampaignColumn extends DefaultColumnDescription<CallLookupResult.Call, String> {
            public CampaignColumn() {
                super(com.syratec.cc.ui.i18n.common.Strings.TEXT_CAMPAIGN);
            }

            public String translate(CallLookupResult.Call call) {
                // Campaign names are resolved from the object cache the same way as dispositions.
                return getCallback().getObjectsCache().getCampaigns().getName(call.getCampaignId());
            }
        }
    }

    /**
     * Supplies call history rows to the table and maps each call to its customer record; choosing
     * a call adds that customer to the recent list.
     */
    private class CallHistoryModelDataCallback extends BaseCustomersModelDataCallback<CallLookupResult.Call> {
        public CallHistoryModelDataCallback() {
            super(CustomerSelectionOperation.ADD_TO_RECENT);
        }

        public void addListener(final CustomersModelData.CallbackListener listener) {
            super.addListener(listener);
            // In addition to the base listener for field changes, reloads rows whenever the
            // manager reports new call history.
            callback.getCRMManager().addListener(new CRMListenerAdapter() {
                public void callHistoryChanged() {
                    listener.valuesChanged();
                }
            });
        }

        public Collection<CallLookupResult.Call> getValues() {
            return callback.getCRMManager().getCallHistory();
        }

        /**
         * Call history has no selection kept by the CRM manager, so no ID is offered.
         */
        public Object getSelectedId() {
            return null;
        }

        /**
         * Resolves the record through the manager's call history customers; the record ID on the
         * call is the key.
         */
        public CRMRecordValue getRecord(CallLookupResult.Call call) {
            return callback.getCRMManager().getCallHistoryCustomer(call.getRecordId());
        }

        /**
         * The call object itself serves as the row identity, while customer list rows use the
         * record ID.
         */
        public Object getId(CallLookupResult.Call call) {
            return call;
        }
    }

    /**
     * Any task state change can affect the call, callback and attach buttons.
     */
    private class AgentTaskListenerImpl extends AgentTaskListenerAdapter {
        public void taskStateChanged(AgentTask task) {
            updateActions();
        }
    }

    /**
     * Says whether choosing a row should also add its record to the recent list.
     */
    private enum CustomerSelectionOperation {
        ADD_TO_RECENT,
        NONE
    }

    /**
     * Wires one customer list (lookup or recent) to its table and provides the Remove and Clear
     * List actions for its buttons.
     */
    private class CustomerListController {
        private final JTable table;
        private final CRMManager.CustomerList customerList;
        private Action removeCustomersAction;
        private Action clearListAction;

        public CustomerListController(CRMManager.CustomerList customerList, JTable table) {
            this.customerList = customerList;
            this.table = table;

            // Records picked from the recent list are not added to it again
            CustomerSelectionOperation selectionOperation =
                    customerList == CRMManager.CustomerList.RECENT ? CustomerSelectionOperation.NONE : CustomerSelectionOperation.ADD_TO_RECENT;
            // The model object is not stored; it is constructed for its effect on the table passed
            // in.
            new CustomerListModelData(table, selectionOperation);
            createActions();

            // Inside this class updateActions resolves to the controller's own method, so only the
            // remove action is refreshed here, not the whole panel.
            callback.getPermissions().addListener(new AgentPermissionsListener() {
                public void permissionsChanged(AgentPermissions permissions) {
                    updateActions();
                }
            });
            updateActions();
        }

        public Action getRemoveCustomersAction() {
            return removeCustomersAction;
        }

        public Action getClearListAction() {
            return clearListAction;
        }

        /**
         * Actions are created before updateActions runs, which dereferences removeCustomersAction.
         */
        private void createActions() {
            removeCustomersAction = new AbstractAction(com.syratec.constants.client.UIConstants.BUTTON_REMOVE) {
                public void actionPerformed(ActionEvent e) {
                    removeCustomers();
                }
            };
            clearListAction = new AbstractAction(Strings.ACTION_CLEAR_LIST) {
                public void actionPerformed(ActionEvent e) {
                    clearCustomerList();
                }
            };
        }

        /**
         * Only removal is permission-gated; clearing the list stays enabled.
         */
        private void updateActions() {
            removeCustomersAction.setEnabled(callback.getPermissions().canRemoveCRMData());
        }

        private void removeCustomers() {
            LOG.entering("removeCustomers", new Object[0]);

            // Returns view row indices, which getValueAt below also expects.
            int[] selectedRows = table.getSelectedRows();
            if (selectedRows.length == 0) {
                Five9OptionPane.showWarningDialog(getContentPanel(), MessageConstants.MSG_NO_CUST_SLEC_2_REMOVE);
                return;
            }

            final Collection<CRMRecordValue> customers = new ArrayList<CRMRecordValue>(selectedRows.length);
            for (int i : selectedRows) {
                // Column 0 is read as the whole record value, not as a display string.
                customers.add((CRMRecordValue) table.getValueAt(i, 0));
            }

            // The window manager keeps one removal dialog; doCreate builds it, and doSetup hands
            // it the current selection each time it is shown.
            WindowSingletonManager.getInstance().show(RemoveCustomersDialog.class, new BaseWindowHandler<RemoveCustomersDialog>() {
                protected RemoveCustomersDialog doCreate() {
                    return new RemoveCustomersDialog(callback.getMainFrame(), callback.getPersonalInfo().getPhoneNumberFormat()) {
                        // Each confirmed record is removed through the CRM manager; a failed
                        // removal is displayed by CRMErrorListenerImpl.
                        protected void remove(CRMRecordValue record) {
                            callback.getCRMManager().removeCustomer(record);
                        }
                    };
                }

                protected void doSetup(RemoveCustomersDialog window) {
                    // Passes the records captured when the action ran.
                    window.init(customers);
                }
            });
        }

        private void clearCustomerList() {
            LOG.entering("clearCustomerList", new Object[0]);
            // Clears only this controller's list, whether lookup or recent.
            callback.getCRMManager().clearCustomerList(customerList);
        }


        /**
         * Customer lists show only the shared first and last CRM field columns, without the
         * call-specific ones.
         */
        private class CustomerListModelData extends CustomersModelData<CRMRecordValue> {
            public CustomerListModelData(JTable table, CustomerSelectionOperation selectionOperation) {
                super(table, new CustomersModelDataCallback(selectionOperation), CRMPanel.this.getCallback().getPersonalInfo().getPhoneNumberFormat());
            }

            protected void createColumns() {
                addFirstFieldColumns();
                addLastFieldColumns();
            }
        }

        private class CustomersModelDataCallback extends BaseCustomersModelDataCallback<CRMRecordValue> {
            public CustomersModelDataCallback(CustomerSelectionOperation selectionOperation) {
                super(selectionOperation);
            }

            /**
             * Registers a second listener that reloads only when this controller's own list
             * changes, so a change to the recent list leaves the lookup table alone.
             */
            public void addListener(final CustomersModelData.CallbackListener listener) {
                super.addListener(listener);
                callback.getCRMManager().addListener(new CRMListenerAdapter() {
                    public void customerListChanged(CRMManager.CustomerList customerList) {
                        if (CustomerListController.this.customerList == customerList) {
                            listener.valuesChanged();
                        }
                    }

                    public void dataListSelectionForced(CRMManager.DataList selectedDataList) {
                        // Maps the forced data list to its customer list and asks the table to
                        // select the manager's chosen customer when it is this list.
                        CRMManager.CustomerList selectedCustomerList = CRMManager.getCustomerList(selectedDataList);
                        if(CustomerListController.this.customerList == selectedCustomerList) {
                            listener.valueSelected();
                        }
                    }
                });
            }

            public Collection<CRMRecordValue> getValues() {
                return callback.getCRMManager().getCustomers(customerList);
            }

            /**
             * The CRM manager tracks the selected customer per list, so selection survives table
             * reloads.
             */
            public Object getSelectedId() {
                return callback.getCRMManager().getSelectedCustomerId(customerList);
            }

            public CRMRecordValue getRecord(CRMRecordValue record) {
                return record;
            }

            public Object getId(CRMRecordValue record) {
                // Rows are identified by record ID, matching what getSelectedId reports.
                return record.getRecordID();
            }
        }
    }

    /**
     * Shared callback behaviour for all customer tables: field column changes, the viewed CRM
     * fields, and what happens when a row is chosen.
     */
    private abstract class BaseCustomersModelDataCallback<T> implements CustomersModelData.Callback<T> {
        private final CustomerSelectionOperation selectionOperation;

        public BaseCustomersModelDataCallback(CustomerSelectionOperation selectionOperation) {
            this.selectionOperation = selectionOperation;
        }

        /**
         * Subclasses call this first and then add their own data listeners.
         */
        public void addListener(final CustomersModelData.CallbackListener listener) {
            callback.getCRMManager().addListener(new CRMListenerAdapter() {
                public void crmFieldsChanged() {
                    listener.crmFieldsChanged();
                }
            });
        }

        public Collection<ViewedCRMField> getCRMFields() {
            return callback.getCRMManager().getViewedCRMFields();
        }

        /**
         * Loads the chosen record into the editor, then adds it to the recent list without
         * selecting it there when the operation is ADD_TO_RECENT.
         */
        public void setSelectedRecord(CRMRecordValue record) {
            recordController.getRecordManager().setRecord(record);
            if (selectionOperation == CustomerSelectionOperation.ADD_TO_RECENT) {
                getCallback().getCRMManager().addToCustomerList(
                        CRMManager.CustomerList.RECENT,
                        record, CRMManager.CustomerSelection.DONT_SELECT);
            }
        }
    }

    /**
     * Tracks call history requests: a querying monitor is open from start to end, and on success
     * or failure the actions are refreshed so the More button and range label match the new state.
     */
    private class CallHistoryLoadingListener implements LongRequestListener<Object> {
        /**
         * Shadows the panel's logger, so these entries are logged under this listener's class.
         */
        private final Logger LOG = new Logger(CallHistoryLoadingListener.class);
        /**
         * Created with the listener, which happens when the call history panel is built, and owned
         * by the main frame.
         */
        private final CRMQueryingMonitor qm = new CRMQueryingMonitor(callback.getMainFrame());

        public void started() {
            LOG.entering("started", new Object[0]);
            qm.start();
        }

        public void ended() {
            LOG.entering("ended", new Object[0]);
            qm.close();
        }

        public void done(Object value) {
            LOG.entering("done", new Object[0]);
            updateActions();
        }

        /**
         * The error is shown over the content panel, and the actions are still refreshed because
         * the range or the more-history flag may have changed.
         */
        public void failed(ErrorCause cause, Throwable details) {
            LOG.entering("failed", new Object[]{cause, details});
            UIUtils.displayError(getContentPanel(), Strings.TEXT_CALL_HISTORY_LOADING, details, false);
            updateActions();
        }
    }

    /**
     * Adds newly created records to the recent list after their first save.
     */
    private class CRMRecordListenerImpl extends CRMRecordListenerAdapter {
        public void recordSaved(CRMRecordManager recordManager, CRMRecordListener.RecordSavedOption option) {
            LOG.entering("recordSaved", new Object[]{recordManager, option});

            // Only ADDED saves are added, and they are selected; updates to an existing record
            // leave the list alone.
            if (option == CRMRecordListener.RecordSavedOption.ADDED) {
                callback.getCRMManager().addToCustomerList(
                        CRMManager.CustomerList.RECENT,
                        recordManager.getRecord(),
                        CRMManager.CustomerSelection.SELECT);
            }
        }
    }

    /**
     * Connects the lookup window to this panel: it disables the Lookup button during a search and
     * puts the found records into the lookup list.
     */
    private class LookupCustomerCallback implements LookupCustomerHandler.Callback {
        public Object getWindowId() {
            // The panel itself is the window key, so each panel instance gets its own lookup
            // window.
            return CRMPanel.this;
        }

        /**
         * No extra window handling is needed here.
         */
        public void manageWindow(Window window) {
        }

        public AgentCallback getAgentCallback() {
            return getCallback();
        }

        /**
         * Disabled as soon as a lookup starts, so searches cannot overlap from this panel.
         */
        public void lookupStarted(Collection<Map<String, String>> criteria) {
            crmLookUpButton.setEnabled(false);
        }

        /**
         * Every returned record is added to the lookup list with SELECT, letting the manager bring
         * that list forward.
         */
        public void lookupDone(CRMLookupResult result) {
            crmLookUpButton.setEnabled(true);
            getCallback().getCRMManager().addToCustomerList(
                    CRMManager.CustomerList.LOOKUP,
                    result.getRecords(),
                    CRMManager.CustomerSelection.SELECT
            );
        }

        /**
         * The button is re-enabled here as well, so a failed search does not lock it; the callback
         * itself shows no error.
         */
        public void lookupFailed(ErrorCause cause, Throwable details) {
            crmLookUpButton.setEnabled(true);
        }
    }
}
