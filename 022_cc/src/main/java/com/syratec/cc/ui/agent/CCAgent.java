/*
 * Builds and drives the agent's main Swing window: a split pane with a navigation panel on the
 * left and a card-layout panel on the right that shows one panel controller at a time, plus a menu
 * bar, toolbar and status bar. Controllers contribute toolbar buttons, option items and submenus.
 * The components added for each controller are recorded in controllerData, so the UI callback
 * handed to the controllers can hide, badge, flash or activate them. The expected order is
 * construction, init(), then loadPrefs() and setInitialState(), because those read widgets and
 * controllerData that init() creates. After init(), listeners on connection state, permissions,
 * tasks and preview timers call update() and the status-bar timers to keep the title, ready-state
 * controls, menu availability and countdowns in step with the task manager.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.Version;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.control.PanelController;
import com.syratec.cc.ui.agent.model.AgentModel;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.AgentTaskVisitor;
import com.syratec.cc.ui.agent.model.AgentTaskVisitorAdapter;
import com.syratec.cc.ui.agent.model.CallState;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.MediaCategory;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.PreviewTimerListener;
import com.syratec.cc.ui.agent.model.ReadyState;
import com.syratec.cc.ui.agent.model.ReadyStateEnforcement;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.StateUpdateSourceNonVcc;
import com.syratec.cc.ui.agent.model.TaskAdapter;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;
import com.syratec.cc.ui.agent.sp.SoftphoneHolder;
import com.syratec.cc.ui.agent.ui.AgentTranslator;
import com.syratec.cc.ui.agent.ui.callpreviewopts.CallPreviewOptionsDialog;
import com.syratec.cc.ui.agent.ui.readystate.ReadyStateMenu;
import com.syratec.cc.ui.common.CRMRecordValueHelper;
import com.syratec.cc.ui.common.GreetingFileSelector;
import com.syratec.cc.ui.common.GreetingFileSelectorCallback;
import com.syratec.cc.ui.common.TimerLabel;
import com.syratec.cc.ui.controls.NumberedButton;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.cc.ui.model.ConnectionStateListenerAdapter;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.inf.interfaces.MediaType;
import com.syratec.inf.interfaces.NamedObjectComparator;
import com.syratec.ui.BaseWindowHandler;
import com.syratec.ui.CompositeIcon;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.ui.phonebox.PhoneBox;
import com.syratec.ui.phonebox.PhoneNumberConverter;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DurationFormatUtils;
import org.apache.log4j.Level;

public class CCAgent extends CCAgentConstants {

    private static final Logger LOG = new Logger(CCAgent.class);
    private static final String TITLE = Version.AGENT_TITLE;
    /**
     * Gap passed to CompositeIcon between the down-arrow icon and the ready-state icon on the
     * toolbar button.
     */
    private static final int DOUBLED_ICON_GAP = 4;

    /**
     * Read once in the constructor; the menu builders and listeners read and write keys such as
     * call.extend and navigation.bar.visible here, while loadPrefs and savePreferences skip their
     * work when it is null.
     */
    private final Preferences userPrefs;

    /**
     * The main window frame.
     */
    JFrame frame;
    /**
     * The split pane (which is the container of the whole UI).
     */
    private JSplitPane contentSplit;
    /**
     * The panel at the left of the divider, which contains (always visible)
     * navigation buttons.
     */
    private JScrollPane navPanel;
    /**
     * The layout manager of the right panel.
     * @see {@link #activate(PanelController)}, {@link #rightPanel}
     */
    private CardLayout cardLayout;
    /**
     * The panel at the right of the divider, which contains the each of the
     * panels of the controllers passed to the constructor
     * ({@link #CCAgent(AgentCallback, java.util.List)}).
     */
    private JPanel rightPanel;
    /**
     * The currently active controller.
     */
    private PanelController selectedController;
    /**
     * The list of panel controllers provided by the constructor
     * ({@link #CCAgent(AgentCallback, java.util.List)}).
     */
    private final List<PanelController> controllers;
    /**
     * The navigation popup menu.
     */
    private JPopupMenu navMenu;
    /**
     * The "Actions" menu
     */
    private JMenu actionsMenu;
    /**
     * The "Ready states" menu.
     */
    private ReadyStateMenu readyStateMenu;
    /**
     * The menu items which implement ready state selection.
     */
    private final Collection<JMenuItem> readyStateMenuItems = new ArrayList<JMenuItem>();
    /**
     * Submenu holding the not-ready choices when there is more than one; null when the single
     * not-ready item sits directly in the Actions menu. Rebuilt by updateReadyStates.
     */
    private JMenu notReadyMenu;
    /**
     * Ready state button in the toolbar.
     */
    private AbstractButton readyStateButton;
    /**
     * Checkbox in the Options menu which indicates whether we use VCC or PBX
     * mode.
     */
    private JCheckBoxMenuItem pbxMode;
    /**
     * Checkbox in the Options menu which indicates whether the agent can extend
     * a call.
     */
    private JCheckBoxMenuItem canExtendCalls;
    /**
     * Checkbox in the Options menu which turns callback reminders on or off.
     */
    private JCheckBoxMenuItem callbackReminders;
    /**
     * Checkbox in the Options menu which indicates whether the skill selection
     * dialog is shown.
     */
    private JCheckBoxMenuItem selectSkill;
    /**
     * The auto answer submenu in the Options menu, enabled only when it is
     * allowed to change auto answer options.
     */
    private JMenu autoAnswerMenu;
    /**
     * The status bar at the bottom
     */
    private AgentStatusBar agentStatusBar;
    /**
     * Item to change password.
     */
    private JMenuItem changePwdItem;
    /**
     * Item to restart station.
     */
    private JMenuItem restartStationItem;
    /**
     * Item to start echo call.
     */
    private JMenuItem echoCallItem;
    /**
     * Item to make a call.
     */
    private JMenuItem makeCallItem;
    /**
     * Item to add a phone number to do-not-call list.
     */
    private JMenuItem addToDNCItem;
    /**
     * Item to start test call.
     */
    private JMenuItem startTestCallItem;
    /**
     * Popup shown on a right-click of the session countdown label, and only while a call exists
     * and canExtendCurrentCall is true.
     */
    private JPopupMenu extendCallPopupMenu;
    /**
     * Check item whose selection marks the current call as extended; callConnected clears it for
     * each call, and the session countdown trigger can click it.
     */
    private JMenuItem extendCallItem;
    /**
     * The action which shows the main Help topic.
     */
    private Action contentsAction;
    /**
     * The action which invokes a dialog to send help request to supervisors.
     */
    private Action requestHelpAction;
    /**
     * A map which holds information relative to each controller (number of
     * buttons, menus, ...).
     * TODO bad idea; redesign in an OOP manner.
     */
    private Map<PanelController, ControllerData> controllerData;
    /**
     * Source of the agent state this window reads: task manager, permissions, preferences, caches,
     * and the actions behind many menu items.
     */
    final AgentCallback callback;
    /**
     * Snapshot of the canExtendCalls option taken in callConnected, so changing the option
     * mid-call affects only later calls.
     */
    private boolean canExtendCurrentCall;
    /**
     * Set after the first loadPrefs so the frame bounds are restored once; later calls still
     * reapply the navigation bar and divider settings.
     */
    private boolean arePreferencesLoaded = false;

    /**
     * Creates a new instance.
     *
     * @param callback a reference to the {@code AgentCallback} which gives
     * access to the internal state of the agent UI
     *
     * @param controllers the list of {@code PanelController} contributed by
     * each of the big panels.
     */
    public CCAgent(AgentCallback callback, List<PanelController> controllers) {
        LOG.entering("<init>", callback, controllers);
        this.callback = callback;
        this.controllers = controllers;
        // Every preference read and write below goes through this one reference.
        userPrefs = callback.getUserPreferences();

        // One callback instance is shared by all controllers; it calls back into this window
        // through activate, show, changeIcon, setNumber and flash.
        AgentUICallback uiCallback = new AgentUICallbackImpl();
        for (PanelController controller : controllers) {
            controller.setUICallback(uiCallback);
        }
    }

    /**
     * Performs controller initialization.
     */
    public void setInitialState() {
        LOG.entering("setInitialState");
        // Each controller loads its data first, then the first controller in the list is shown;
        // the list must be non-empty and init() must have run, because activate reaches the
        // navigation button through controllerData.
        for (PanelController controller : controllers) {
            controller.initialLoad();
        }
        activate(controllers.get(0));
    }

    /**
     * Loads the preferences from the backing store.
     */
    public void loadPrefs() {
        LOG.entering("loadPrefs");

        if (userPrefs != null) {

            // With the navigation bar hidden, the split pane loses its left component and the
            // saved divider location is left untouched; otherwise the divider returns to the saved
            // position, 150 by default.
            if (!userPrefs.getBoolean("navigation.bar.visible", true)) {
                contentSplit.setLeftComponent(null);
            } else {
                contentSplit.setDividerLocation(userPrefs.getInt("contentSplit.divider.location", 150));
            }

            // Frame bounds are applied only on the first call, with 800 by 700 passed as the
            // fallback size, so reloading preferences later does not move or resize a window the
            // agent already placed.
            if (!arePreferencesLoaded) {
                UIUtils.setFrameBounds(frame, userPrefs, 800, 700);
                arePreferencesLoaded = true;
            }

            LOG.info("loaded user preferences");
        } else {
            LOG.error("CCAgent.userPrefs == null");
        }
    }

    public void init() {
        // Builds the whole window and attaches listeners; it must run before loadPrefs,
        // setInitialState, show or registerAccelerator, since those use frame, contentSplit and
        // controllerData.
        LOG.entering("init");

        // The return values are discarded, so these two lookups matter only for their effect on
        // the image cache before the window is built.
        CCImageCache.getSingleton().getIcon("resources/images/phone-big.png");

        CCImageCache.getSingleton().getIcon("resources/images/recordings.png");

        frame = new JFrame();
        frame.getContentPane().setLayout(new BorderLayout());
        frame.setIconImage(CCImageCache.getSingleton().getImage("resources/images/agent.png"));
        // The title combines the agent title with getStatus(), which reads the task manager, so
        // the callback must already hold one.
        frame.setTitle(MessageFormat.format(UIConstants.TITLE_STATUS, TITLE, getStatus()));

        // Create the actions which will be used by the UI.
        createActions();

        JMenuBar menuBar;
        Component content;
        Component toolBar;

        // createContent must run before the menu bar and toolbar: it fills controllerData through
        // the navigation panel, and createToolBar, createActionsMenu and createTabsMenu add
        // components to those entries. The actions created above are used by the Help menu and the
        // toolbar's help button.
        content = createContent();
        menuBar = createMenuBar();
        toolBar = createToolBar();
        createPopupMenus();
        // The status bar may come after the popup menus; its mouse listener reads
        // extendCallPopupMenu only when clicked.
        agentStatusBar = createStatusBar();
        createNavMenu();

        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(content);
        frame.getContentPane().add(getStatusBar(), BorderLayout.SOUTH);

        // Closing the window does nothing by itself; the listener routes it through
        // exitClientIfConfirmed, which can refuse while work is unfinished.
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        frame.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent e) {
                exitClientIfConfirmed();

            }
        });
        frame.pack();
        navPanel.requestFocusInWindow();

        Dimension preferredSize = frame.getPreferredSize();

        // The minimum size is the packed size capped at 500 by 300; for example a preferred size
        // of 640 by 280 gives a minimum of 500 by 280.
        int minimumWidth = Math.min(500, (int) preferredSize.getWidth());
        int minimumHeight = Math.min(300, (int) preferredSize.getHeight());
        frame.setMinimumSize(new Dimension(minimumWidth, minimumHeight));

        // Runs once all menu items and the status bar exist, since update() enables items such as
        // makeCallItem and selectSkill directly.
        update();

        // Listeners are attached last, so no event reaches update() or the status bar before the
        // widgets are built. PreviewTimeListenerImpl reads the preview countdown label when it is
        // constructed, so it relies on agentStatusBar already being set.
        callback.addConnectionStateListener(new ConnectionStateListenerImpl());
        callback.getPermissions().addListener(new CCAgentPermissionsListener());

        taskManager().addListener(new TaskListenerImpl());
        taskManager().addTaskSubscriber(new SimpleTaskSubscriber(new CallTaskListenerImpl()));
        taskManager().addTaskSubscriber(new SimpleTaskSubscriber(new PreviewTaskListenerImpl()));

        callback.getPreviewTimerManager().addListener(new PreviewTimeListenerImpl());

    }

    public void setConnectedState(boolean state) {
        LOG.entering("setConnectedState", state);

        // When disconnected, a highlighted reconnect message replaces the status text; on
        // reconnect the message is cleared, which also drops any current-customer text until
        // updateCurrentCustomer runs again.
        if (!state) {
            getStatusBar().setStatusMessage(Messages.RECONNECT_MSG, AgentStatusBar.MessageHighlighting.HIGHLIGHTED);
            getStatusBar().setConnectionStatus(AgentStatusBar.ConnectionStatus.DISCONNECTED);
        } else {
            getStatusBar().setStatusMessage(null);
            getStatusBar().setConnectionStatus(AgentStatusBar.ConnectionStatus.CONNECTED);
        }
    }

    /**
     * Updates the title, the ready state controls and the availability of the
     * menu items according to the current state and permissions.
     */
    public void update() {
        LOG.entering("update");

        AgentPermissions permissions = getPermissions();

        // Update the status bar & the status string.
        updateReadyState();

        // An active voice task blocks making a call, restarting the station and echo calls alike.
        boolean isOnCall = callback.hasActiveVoiceTask();

        // Update the available operations.
        makeCallItem.setEnabled(permissions.canMakeCalls() && !isOnCall && !callback.isActivityBanned());

        boolean voiceEnabled = permissions.isVoiceEnabled();

        // Add-to-DNC is hidden, not just disabled, unless voice is enabled and the permission
        // allows it.
        addToDNCItem.setVisible(voiceEnabled && permissions.canAddDNC());
        changePwdItem.setEnabled(permissions.canChangePassword());
        startTestCallItem.setEnabled(permissions.canMakeTestCalls());
        // Station actions need a selected station and no voice task.
        boolean canCaptureStation = callback.isStationSelected() && !isOnCall;
        restartStationItem.setEnabled(canCaptureStation);
        echoCallItem.setEnabled(canCaptureStation);

        // With the permission, the check reflects the saved show.select.dialog preference, true by
        // default; without it the check is disabled and forced off, while the saved preference
        // stays as it was.
        if (permissions.canManageSkillAvailability()) {
            selectSkill.setEnabled(true);
            selectSkill.setSelected(userPrefs.getBoolean("show.select.dialog", true));
        } else {
            selectSkill.setEnabled(false);
            selectSkill.setSelected(false);
        }

        boolean canConfigureAutoAnswer = permissions.canConfigureAutoAnswer();
        autoAnswerMenu.setEnabled(canConfigureAutoAnswer);
        // Closing the popup keeps an auto-answer submenu that is already open from staying in use
        // after the permission is withdrawn.
        if (!canConfigureAutoAnswer) {
            autoAnswerMenu.setPopupMenuVisible(false);
        }

    }

    public void savePreferences() {
        LOG.entering("savePreferences", userPrefs);
        if (userPrefs != null) {
            // The divider position is saved only while the navigation bar is shown; when it is
            // hidden, the View menu already stored the position before removing the bar.
            if (contentSplit.getLeftComponent() != null) {
                userPrefs.putInt("contentSplit.divider.location", contentSplit.getDividerLocation());
            }
            userPrefs.putBoolean("navigation.bar.visible", contentSplit.getLeftComponent() != null);
            // Stores the index of the shown controller, or -1 if none has been activated.
            userPrefs.putInt("initial.navPanel", controllers.indexOf(selectedController));

            UIUtils.storeFrameBounds(frame, userPrefs);
        }
        LOG.exiting("savePreferences");
    }

    /**
     * Creates the necessary {@link Action action objects } for the UI.
     */
    private void createActions() {
        LOG.entering("createActions");
        // The contents action takes its label from Strings.ACTION_CONTENTS; the help request
        // action has no name of its own, so the menu item and toolbar button that use it set text
        // or an icon themselves.
        contentsAction = new AbstractAction(Strings.ACTION_CONTENTS) {

            @Override
            public void actionPerformed(ActionEvent e) {

                callback.helpContents();

            }
        };

        requestHelpAction = new AbstractAction() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // A new dialog is built on each use, owned by the main frame.
                RequestHelpDialog dlg = new RequestHelpDialog(frame, callback);
                dlg.setVisible(true);
            }
        };

    }

    private void createPopupMenus() {
        LOG.entering("createPopupMenus");
        createExtendCallPopupMenu();
    }

    private void createExtendCallPopupMenu() {
        LOG.entering("createExtendCallPopupMenu");
        extendCallPopupMenu = new JPopupMenu(UIConstants.TITLE_EXTEND_CALL_MENU);
        extendCallItem = new JCheckBoxMenuItem(UIConstants.TITLE_MARK_CALL_EXTENDED);
        extendCallItem.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Ignored when there is no call, since there is no task to extend.
                if (!taskManager().callState().hasCall()) {
                    return;
                }

                CallTask callTask = taskManager().getCallTask();
                // The item has already toggled itself when this runs. When it is now selected, the
                // call is extended and the countdown is stopped and shown in blue. When it is
                // cleared, the extension is cancelled, the default color restored and the
                // countdown restarted from the task's remaining time.
                if (extendCallItem.isSelected()) {
                    callTask.extendCall();
                    getStatusBar().getSessionCountdownLabel().stopTimer(true);
                    getStatusBar().getSessionCountdownLabel().setForeground(Color.BLUE);
                } else {
                    callTask.cancelExtendCall();
                    getStatusBar().getSessionCountdownLabel().setForeground(null);
                    getStatusBar().getSessionCountdownLabel().startTimer(callTask.getRemainingTime(), true);
                }
            }
        });
        extendCallPopupMenu.add(extendCallItem);
    }

    private Component createToolBar() {
        LOG.entering("createToolBar");
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);


        // Create ready state button.
        readyStateButton = createToolbarButton(new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                ReadyStateMenu.createAdvancedMenu(callback).showAtTheBottom(
                        readyStateButton, 0);
            }
        });

        toolBar.add(readyStateButton);


        Component separator;

        toolBar.addSeparator();

        // Each controller's buttons are followed by their own separator, and the separator is
        // recorded in that controller's entry so that showing or hiding the controller also
        // toggles it. A controller that returns null or no buttons adds nothing.
        for (PanelController controller : controllers) {
            Collection<Component> buttons = controller.createToolButtons();
            if (buttons != null && !buttons.isEmpty()) {
                for (Component button : buttons) {
                    toolBar.add(button);
                }
                // Add an extra separator for this controller's buttons.
                separator = new JToolBar.Separator();
                toolBar.add(separator);
                controllerData.get(controller).components.add(separator);
            }
        }

        // The help request button ends the toolbar, after all controller buttons.
        AbstractButton button = createToolbarButton(requestHelpAction);
        button.setIcon(CCImageCache.getSingleton().getIcon("resources/images/help.png"));
        button.setToolTipText(UIConstants.UI_REQUEST_HELP);

        toolBar.add(button);

        return toolBar;
    }

    private AgentStatusBar getStatusBar() {
        return agentStatusBar;
    }

    private AgentStatusBar createStatusBar() {
        LOG.entering("createStatusBar");
        final AgentStatusBar agentStatusBar = new AgentStatusBar(callback);

        // A single right-click on the session countdown opens the extend-call popup, but only
        // during a call whose extension was allowed at connect time.
        TimerLabel sessionLabel = agentStatusBar.getSessionCountdownLabel();
        sessionLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)
                        && taskManager().callState().hasCall()
                        && canExtendCurrentCall) {
                    extendCallPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        });

        // The alert time and an empty call quality are set before the bar is shown.
        sessionLabel.setAlertTime(15);

        agentStatusBar.setCallQuality(null);

        return agentStatusBar;
    }

    private JSplitPane createContent() {
        LOG.entering("createContent");
        contentSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // The assignments inside these calls keep navPanel, rightPanel and cardLayout in fields
        // for activate and the View menu.
        contentSplit.setLeftComponent(navPanel = createNavPanel());
        contentSplit.setRightComponent(rightPanel = new JPanel(cardLayout = new CardLayout()));
        return contentSplit;
    }

    private JScrollPane createNavPanel() {
        LOG.entering("createNavPanel");

        NavPanelCreator creator = new NavPanelCreator();
        // The creator returns the per-controller data map, including each navigation button; later
        // builders add their components to these entries.
        controllerData = creator.create(controllers);
        JScrollPane panel = new JScrollPane(creator.getPanel());
        // Each scroll step by wheel or arrow moves 8 pixels.
        panel.getVerticalScrollBar().setUnitIncrement(8);

        return panel;
    }

    private JMenuItem createActivatePanelMenuItem(PanelController controller) {
        LOG.entering("createActivatePanelMenuItem", controller);

        JMenuItem item = new JMenuItem();

        // The controller's activate action drives the item; label, icon and tooltip are then set
        // from the controller, overriding what the action supplied.
        Action action = controller.getActivateAction();
        item.setAction(action);
        Translator.applyLabelEx(item, controller.getLabelEx());
        item.setIcon(controller.getHeaderIcon());
        item.setToolTipText(controller.getTooltip());
        item.setBackground(null);

        // Each item is recorded so AgentUICallbackImpl.show hides it with the rest of the
        // controller's components; this method runs twice per controller, for the Tabs submenu and
        // for the navigation popup.
        controllerData.get(controller).components.add(item);

        return item;
    }

    private void createNavMenu() {
        LOG.entering("createNavMenu");
        navMenu = new JPopupMenu(UIConstants.TITLE_NAVIGATION);
        navMenu.setBackground(Color.WHITE);
        for (PanelController controller : controllers) {
            navMenu.add(createActivatePanelMenuItem(controller));
        }
    }

    private JMenuBar createMenuBar() {
        LOG.entering("createMenuBar");

        JMenuBar menuBar = new JMenuBar();

        menuBar.add(createActionsMenu());
        menuBar.add(createOptionsMenu());
        menuBar.add(createViewMenu());
        menuBar.add(createHelpMenu());

        return menuBar;
    }

    private JMenu createOptionsMenu() {
        LOG.entering("createOptionsMenu");
        JMenu menu = new JMenu();
        Translator.applyLabelEx(menu, Strings.ACTION_OPTIONS);

        pbxMode = new JCheckBoxMenuItem(UIConstants.MENU_PBX_MODE);

        // With a softphone, the PBX check is forced off, disabled and given no listener; otherwise
        // it mirrors the task manager's mode and writes changes straight back.
        if (callback.usingSoftphone()) {
            pbxMode.setSelected(false);
            pbxMode.setEnabled(false);
        } else {
            pbxMode.setSelected(taskManager().pbxMode());
            pbxMode.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    taskManager().setPbxMode(pbxMode.isSelected());
                }
            });
        }
        callback.showIfVoiceEnabled(pbxMode);
        menu.add(pbxMode);

        canExtendCalls = new JCheckBoxMenuItem(UIConstants.MENU_ENABLE_EXTEND);
        // These two options live only in preferences, both on by default, and are written on every
        // toggle; the call.extend setting is read back through this checkbox in callConnected.
        canExtendCalls.setSelected(userPrefs.getBoolean("call.extend", true));
        canExtendCalls.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                userPrefs.putBoolean("call.extend", canExtendCalls.isSelected());
            }
        });
        callback.showIfVoiceEnabled(canExtendCalls);
        menu.add(canExtendCalls);

        callbackReminders = new JCheckBoxMenuItem(UIConstants.MENU_ENABLE_CALLBACK);
        callbackReminders.setSelected(userPrefs.getBoolean("callbacks.remind", true));
        callbackReminders.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                userPrefs.putBoolean("callbacks.remind", callbackReminders.isSelected());
            }
        });
        callback.showIfVoiceEnabled(callbackReminders);
        menu.add(callbackReminders);

        // Its checked state is not set here; update() fills it from preferences according to
        // permissions.
        selectSkill = new JCheckBoxMenuItem(com.syratec.cc.ui.i18n.agent.Strings.MENU_ITEM_SHOW_SKILLS);
        selectSkill.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                userPrefs.putBoolean("show.select.dialog", selectSkill.isSelected());
            }
        });
        menu.add(selectSkill);

        // Add any additional items in the options menu, as provided by the controllers.
        for (PanelController controller : controllers) {
            // Controller option items go after the built-in ones, in controller order; null means
            // the controller adds none.
            Collection<JMenuItem> items = controller.createOptionItems();
            if (items != null) {
                for (JMenuItem item : items) {
                    menu.add(item);
                }
            }
        }

        menu.addSeparator();

        menu.add(createOptionsAudioMenu());
        menu.add(createOptionsAutoAnswerMenu());
        menu.add(createOptionsSoftphoneMenu());


        return menu;
    }

    private JMenu createOptionsAudioMenu() {
        JMenu menu = new JMenu(UIConstants.TITLE_AUDIO);

        // The audio items split between preferences (overdue callback and message alerts) and task
        // manager settings (the tones); each is written on every toggle.
        JMenuItem item = new JCheckBoxMenuItem(UIConstants.MENU_PLAY_ALERT_OVERDUE);
        item.setSelected(userPrefs.getBoolean("audio.overduecallback", true));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                boolean value = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                LOG.entering("overdueCallbackAlertItem", value);
                userPrefs.putBoolean("audio.overduecallback", value);
            }
        });
        callback.showIfVoiceEnabled(item);
        menu.add(item);

        // The message alert item is the only audio entry not passed to showIfVoiceEnabled.
        item = new JCheckBoxMenuItem(UIConstants.MENU_PLAY_ALERT_IN_MESSAGE);
        item.setSelected(userPrefs.getBoolean(Chat.AUDIO_ON_MESSAGE, true));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                boolean value = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                LOG.entering("incomingMessageAlertItem", value);
                userPrefs.putBoolean(Chat.AUDIO_ON_MESSAGE, value);
            }
        });
        menu.add(item);

        item = new JCheckBoxMenuItem(UIConstants.MENU_PLAY_TONE_IN_OUTBOUND);
        item.setSelected(taskManager().playOutboundTone());
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                boolean value = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                taskManager().setPlayOutboundTone(value);
            }
        });
        callback.showIfVoiceEnabled(item);
        menu.add(item);

        item = new JCheckBoxMenuItem(UIConstants.MENU_PLAY_TONE_IN_AUTODIAL);
        item.setSelected(taskManager().playAutodialTone());
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                boolean value = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                taskManager().setPlayAutodialTone(value);
            }
        });
        callback.showIfVoiceEnabled(item);
        menu.add(item);

        item = new JCheckBoxMenuItem(UIConstants.MENU_PLAY_TONE_IN_INBOUND);
        item.setSelected(taskManager().playInboundTone());
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                boolean value = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                taskManager().setPlayInboundTone(value);
            }
        });
        callback.showIfVoiceEnabled(item);
        menu.add(item);

        item = new JCheckBoxMenuItem(com.syratec.cc.ui.i18n.agent.Strings.MENU_PLAY_TONE_IN_PREVIEW);
        item.setSelected(taskManager().playPreviewTone());
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                boolean value = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                taskManager().setPlayPreviewTone(value);
            }
        });
        callback.showIfVoiceEnabled(item);
        menu.add(item);

        item = new JCheckBoxMenuItem(UIConstants.MENU_PLAY_TONE_IN_EXTENSION);
        item.setSelected(taskManager().playExtensionTone());
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                boolean value = ((JCheckBoxMenuItem) e.getSource()).isSelected();
                taskManager().setPlayExtensionTone(value);
            }
        });
        callback.showIfVoiceEnabled(item);
        menu.add(item);

        Component separator = new JPopupMenu.Separator();
        callback.showIfVoiceEnabled(separator);
        menu.add(separator);

        item = new JMenuItem(UIConstants.MENU_SET_AUDIO_DEVICES);
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // A new audio device dialog is built on each use around the callback's device
                // selector.
                AudioDeviceDialog dialog = new AudioDeviceDialog(frame,
                        callback.getAudioDeviceSelector());
                dialog.setVisible(true);
            }
        });
        callback.showIfVoiceEnabled(item);
        menu.add(item);

        return menu;
    }

    private JMenu createOptionsAutoAnswerMenu() {
        JMenu menu = new JMenu(com.syratec.cc.ui.i18n.agent.Strings.CAPTION_AUTO_ANSWER);

        callback.showIfVoiceEnabled(menu);
        // Kept in a field so update() can enable or disable the whole submenu by permission.
        autoAnswerMenu = menu;

        JCheckBoxMenuItem checkItem = new JCheckBoxMenuItem(com.syratec.cc.ui.i18n.agent.Strings.CHECK_AUTO_ANSWER_INBOUND_AUTODIAL);
        // Each check starts from, and writes to, the matching task manager auto-answer setting.
        checkItem.setSelected(taskManager().autoAnswerInboundAutodial());
        checkItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                taskManager().setAutoAnswerInboundAutodial(((JCheckBoxMenuItem) e.getSource()).isSelected());
            }
        });
        menu.add(checkItem);

        checkItem = new JCheckBoxMenuItem(com.syratec.cc.ui.i18n.agent.Strings.CHECK_AUTO_ANSWER_OUTBOUND);
        checkItem.setSelected(taskManager().autoAnswerOutbound());
        checkItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                taskManager().setAutoAnswerOutbound(((JCheckBoxMenuItem) e.getSource()).isSelected());
            }
        });
        menu.add(checkItem);

        checkItem = new JCheckBoxMenuItem(com.syratec.cc.ui.i18n.agent.Strings.CHECK_AUTO_ANSWER_INTERNAL);
        checkItem.setSelected(taskManager().autoAnswerInternal());
        checkItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                taskManager().setAutoAnswerInternal(((JCheckBoxMenuItem) e.getSource()).isSelected());
            }
        });
        menu.add(checkItem);

        callback.showIfVoiceEnabled(menu);

        return menu;
    }

    private JMenu createOptionsSoftphoneMenu() {
        JMenu menu = new JMenu(UIConstants.TITLE_SOFTPHONE);

        callback.showIfVoiceEnabled(menu);
        // The submenu is enabled only when a softphone is in use; its hang-up option is a
        // preference, off by default.
        menu.setEnabled(callback.usingSoftphone());

        JMenuItem item = new JCheckBoxMenuItem(UIConstants.MENU_HANG_UP_ENDED);
        item.setSelected(userPrefs.getBoolean("softphone.hangup", false));

        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                userPrefs.putBoolean("softphone.hangup", ((JCheckBoxMenuItem) e.getSource()).isSelected());
            }
        });
        menu.add(item);

        String debug = System.getProperty("debug");

        // The extra item appears only when the debug system property is exactly on.
        if ("on".equals(debug)) {
            item = new JMenuItem("Set Softphone Setting");

            item.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent e) {
                    String sph_setting = JOptionPane.showInputDialog("Enter setting in form name=value");
                    // The entered text is split at the first equals sign; for example a=b=c gives
                    // name a and value b=c.
                    int eq_index = sph_setting.indexOf('=');
                    String name = sph_setting.substring(0, eq_index);
                    String value = sph_setting.substring(eq_index + 1);
                    SoftphoneHolder.getInstance().setSetting(name, value);
                }
            });

            menu.add(item);
        }

        return menu;
    }

    private JMenu createHelpMenu() {
        LOG.entering("createHelpMenu");
        JMenu menu = new JMenu();
        Translator.applyLabelEx(menu, Strings.ACTION_HELP);
        // Contents is driven by the shared action; request help reuses requestHelpAction with its
        // menu text set explicitly.
        menu.add((JMenuItem) Translator.applyActionEx(new JMenuItem(), contentsAction));

        JMenuItem item1 = new JMenuItem();

        item1.setAction(requestHelpAction);
        item1.setText(UIConstants.MENU_REQUEST_HELP);
        menu.add(item1);

        item1 = new JMenuItem(com.syratec.cc.ui.i18n.agent.Strings.ACTION_LOG_ISSUE);
        item1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The issue window goes through WindowSingletonManager keyed by
                // AgentIssueHandler.class, with a new handler passed each time.
                WindowSingletonManager.getInstance().show(AgentIssueHandler.class,
                        new AgentIssueHandler(callback));
            }
        });
        menu.add(item1);

        menu.addSeparator();

        item1 = new JMenuItem();
        Translator.applyLabelEx(item1, Strings.ACTION_ABOUT);
        item1.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                callback.showAbout();
            }
        });
        menu.add(item1);

        return menu;
    }

    private JMenu createViewMenu() {
        LOG.entering("createViewMenu");
        JMenu menu = new JMenu();
        Translator.applyLabelEx(menu, Strings.ACTION_VIEW);

        final JCheckBoxMenuItem item = new JCheckBoxMenuItem(UIConstants.MENU_NAVIGATION_BAR);
        item.setSelected(userPrefs.getBoolean("navigation.bar.visible", true));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Showing the bar puts navPanel back and restores the saved divider; hiding it
                // first saves the current divider so the position survives.
                if (item.isSelected()) {
                    contentSplit.setLeftComponent(navPanel);
                    contentSplit.setDividerLocation(userPrefs.getInt("contentSplit.divider.location", 150));
                } else {
                    userPrefs.putInt("contentSplit.divider.location", contentSplit.getDividerLocation());
                    contentSplit.setLeftComponent(null);
                }
            }
        });

        menu.add(item);

        JMenuItem callPreviewOptionsItem = new JMenuItem(com.syratec.cc.ui.i18n.agent.Strings.ACTION_CALL_PREVIEW_OPTS);
        callPreviewOptionsItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opened through WindowSingletonManager keyed by the dialog class, with a new
                // handler passed each time.
                WindowSingletonManager.getInstance().show(PreviewOptionsDialog.class, new PreviewOptionsDialog());
            }
        });
        callback.showIfVoiceEnabled(callPreviewOptionsItem);
        menu.add(callPreviewOptionsItem);

        return menu;
    }

    private JMenu createActionsMenu() {
        LOG.entering("createActionsMenu");

        // Ready state items are inserted at the top later, by updateReadyStates().
        final JMenu menu = new JMenu();
        Translator.applyLabelEx(menu, Strings.ACTION_ACTIONS);
        actionsMenu = menu;

        // This first separator divides the ready-state items that updateReadyStates inserts at the
        // top from the Tabs submenu.
        menu.addSeparator();

        menu.add(createTabsMenu());

        menu.addSeparator();


        changePwdItem = new JMenuItem(UIConstants.MENU_CHANGE_PASSWORD);
        changePwdItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                callback.changePassword();
            }
        });
        menu.add(changePwdItem);


        JMenuItem uploadGreetingItem = new JMenuItem(com.syratec.cc.ui.i18n.agent.Strings.ACTION_UPLOAD_GREETING);
        uploadGreetingItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                uploadGreeting();
            }
        });
        callback.showIfVoiceEnabled(uploadGreetingItem);
        menu.add(uploadGreetingItem);

        JMenuItem resetGreetingItem = new JMenuItem(com.syratec.cc.ui.i18n.agent.Strings.ACTION_RESET_GREETING);
        resetGreetingItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                resetGreeting();
            }
        });
        callback.showIfVoiceEnabled(resetGreetingItem);
        menu.add(resetGreetingItem);


        // "Restart station".
        restartStationItem = new JMenuItem(UIConstants.MENU_RESTART_STATION);
        restartStationItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Restarting is refused with a warning while the agent is ready for calls; the
                // agent must go not ready first.
                if (taskManager().getReadyState().isCategoryReady(MediaCategory.CALL)) {
                    Five9OptionPane.showWarningDialog(frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_MUST_BE_NOT_READY_TO_RESTART_STATION);
                } else {
                    callback.restartStation();
                }
            }
        });
        callback.showIfVoiceEnabled(restartStationItem);
        menu.add(restartStationItem);

        // "Voice test".
        JMenuItem voiceTestItem = new JMenuItem();
        Translator.applyLabelEx(voiceTestItem, UIConstants.MENU_VOICE_TEST);
        voiceTestItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                callback.doConnectivityTest();
            }
        });
        callback.showIfVoiceEnabled(voiceTestItem);
        menu.add(voiceTestItem);


        // Make echo call.
        echoCallItem = new JMenuItem(com.syratec.cc.ui.i18n.agent.Strings.ACTION_MAKE_ECHO_CALL);
        echoCallItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Same rule as restart: the echo call is refused with a warning while ready for
                // calls.
                if (taskManager().getReadyState().isCategoryReady(MediaCategory.CALL)) {
                    Five9OptionPane.showWarningDialog(frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_MUST_BE_NOT_READY_TO_MAKE_ECHO_CALL);
                } else {
                    callback.makeEchoCall();
                }
            }
        });
        callback.showIfVoiceEnabled(echoCallItem);
        menu.add(echoCallItem);


        Component panelSeparator = new JPopupMenu.Separator();
        callback.showIfVoiceEnabled(panelSeparator);
        menu.add(panelSeparator);

        for (PanelController controller : controllers) {
            // Controller submenus sit between the station items and the call items; an unlabeled
            // submenu takes the controller's label, and each is recorded so it shows and hides
            // with its controller.
            JMenu subMenu = controller.createMenu();
            if (subMenu != null) {
                // ensure that all sections that contributed a menu are labeled
                if (StringUtils.isEmpty(subMenu.getText())) {
                    Translator.applyLabelEx(subMenu, controller.getLabelEx());
                }
                menu.add(subMenu);
                controllerData.get(controller).components.add(subMenu);
            }
        }

        Component callSeparator = new JPopupMenu.Separator();
        callback.showIfVoiceEnabled(callSeparator);
        menu.add(callSeparator);

        // "Test call" item.
        startTestCallItem = new JMenuItem(UIConstants.MENU_START_TEST_CALL);
        startTestCallItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // The handler checks for an active voice task itself, since update() enables this
                // item by permission alone.
                if (callback.hasActiveVoiceTask()) {
                    Five9OptionPane.showWarningDialog(frame, MessageConstants.MSG_ALREADY_ON_CALL);
                } else {
                    callback.requestTestCall();
                }
            }
        });
        callback.showIfVoiceEnabled(startTestCallItem);
        menu.add(startTestCallItem);

        // "Make call" item.
        makeCallItem = new JMenuItem(com.syratec.cc.ui.i18n.agent.Strings.ACTION_MAKE_CALL);
        makeCallItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                callback.makeCall(null, null, MakeCallReason.none());
            }
        });
        // One KeyStroke value is used for both the menu accelerator and the callback's browser
        // registration, so the two stay in step.
        makeCallItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, 2));
        callback.addBrowserAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M, 2), makeCallItem);

        callback.showIfVoiceEnabled(makeCallItem);
        menu.add(makeCallItem);


        // "Add to DNC" item.
        addToDNCItem = new JMenuItem(UIConstants.MENU_ADD_NUMBER_DNC);
        addToDNCItem.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Without E.164 formatting, a plain text prompt is used. With it, a PhoneBox
                // converts between the agent's localized format and E.164 using the personal phone
                // format and prefix map. In both branches blank input is ignored and the number is
                // trimmed before it is added.
                if (!callback.getPersonalInfo().getPhoneNumberFormat().isE164()) {

                    String number = JOptionPane.showInputDialog(frame, MessageConstants.MSG_NUMBER_TO_DNC);
                    if (org.apache.commons.lang.StringUtils.isBlank(number)) {
                        return;
                    }
                    callback.addNumberToDnc(number.trim());

                } else {
                    PhoneNumberConverter pnc = new PhoneNumberConverter() {

                        public String localizedToE164(String number) {
                            // The phone format is read from the callback on every conversion
                            // rather than captured when the dialog opens.
                            return PhoneUtils.localizedToE164Try(number, callback.getPersonalInfo().getPhoneNumberFormat());
                        }

                        public String E164ToLocalized(String number) {
                            return PhoneUtils.e164ToLocalizedTry(number, callback.getPersonalInfo().getPhoneNumberFormat());
                        }
                    };
                    final PhoneBox phoneBox = new PhoneBox(callback.getPersonalInfo().getPhonePrefixMap(), pnc);
                    PhoneBox.Editor phoneBoxEditor = new PhoneBox.Editor(phoneBox.getPhoneBoxModel(), phoneBox, null, 250, pnc);
                    phoneBox.setEditor(phoneBoxEditor);
                    // The box is widened to 400 pixels and given 2 pixels of extra height over its
                    // preferred size.
                    phoneBox.setPreferredSize(new Dimension(400, phoneBox.getPreferredSize().height + 2));

                    int okCancel = Five9OptionPane.showModalOptionDialog(frame, new Object[]{MessageConstants.MSG_NUMBER_TO_DNC, phoneBox}, com.syratec.cc.ui.i18n.agent.Strings.CAPTION_INPUT,
                            JOptionPane.OK_CANCEL_OPTION,
                            JOptionPane.QUESTION_MESSAGE,
                            phoneBox);
                    // Only OK proceeds; cancel or closing the dialog adds nothing.
                    if (okCancel == JOptionPane.OK_OPTION) {
                        String number = phoneBox.getText();
                        if (org.apache.commons.lang.StringUtils.isBlank(number)) {
                            return;
                        }
                        callback.addNumberToDnc(number.trim());
                    }
                }
            }
        });
        menu.add(addToDNCItem);


        menu.addSeparator();

        JMenuItem item10 = new JMenuItem();
        Translator.applyLabelEx(item10, com.syratec.cc.ui.i18n.agent.Strings.ACTION_LOGOUT_EXIT);
        item10.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                // Logout and exit share the window-close path, including its checks and
                // confirmation.
                exitClientIfConfirmed();
            }
        });
        menu.add(item10);

        return menu;
    }

    private JMenu createTabsMenu() {
        LOG.entering("createTabsMenu");
        JMenu menu = new JMenu();
        Translator.applyLabelEx(menu, com.syratec.cc.ui.i18n.agent.Strings.ACTION_TABS);
        // One activate item per controller, in list order, each recorded in controllerData by
        // createActivatePanelMenuItem.
        for (PanelController controller : controllers) {
            menu.add(createActivatePanelMenuItem(controller));
        }

        return menu;
    }

    /**
     * Updates the frame title with the current status.
     */
    private void updateTitleBar() {
        LOG.entering("updateTitleBar");
        // Same title format as in init, recomputed from the current task state.
        frame.setTitle(MessageFormat.format(UIConstants.TITLE_STATUS, TITLE, getStatus()));
    }

    /**
     * Updates the ready state menu & button according to the current ready
     * state.
     */
    private void updateReadyState() {
        LOG.entering(Level.TRACE, "updateReadyState");
        updateTitleBar();
        // Until updateReadyStates has built readyStateMenu, only the title is refreshed.
        if (readyStateMenu != null) {
            boolean hasCall = taskManager().callState().hasCall();
            // Ready-state changes are blocked while the station restarts, during an echo call, or
            // while a call exists; this one flag drives every ready-state menu item and the
            // toolbar button.
            boolean canChangeReadyState = !callback.restartingStation() && !callback.isEchoCall() && !hasCall;
            readyStateMenu.selectReadyState();

            for (JMenuItem item : readyStateMenuItems) {
                item.setEnabled(canChangeReadyState);
            }
            if (notReadyMenu != null) {
                // Any open not-ready submenu popup is closed so it does not keep showing old
                // choices.
                notReadyMenu.getPopupMenu().setVisible(false);
            }
            // The button shows the visible ready state, translated with the permissions and cached
            // reason codes, and an icon combining the down arrow with that state's icon.
            ReadyState readyStateCurrent = taskManager().getVisibleReadyState();
            LOG.trace("readyStateCurrent = " + readyStateCurrent);
            String stateText = AgentTranslator.readyState(readyStateCurrent, getPermissions(), callback.getObjectsCache().getReasonCodes());
            Icon stateIcon = readyStateMenu.getIcon(readyStateCurrent);
            final String downArrowIcon = "resources/images/downarrow-black.png";
            Icon arrowIcon = CCImageCache.getSingleton().getIcon(downArrowIcon);
            CompositeIcon icon = new CompositeIcon(arrowIcon, stateIcon, DOUBLED_ICON_GAP);
            readyStateButton.setText(stateText);
            readyStateButton.setIcon(icon);
            // The disabled icon comes from the composite, so the button still shows the state when
            // changes are blocked.
            readyStateButton.setDisabledIcon(icon.getDisabledIcon());
            String tooltip;

            // The long status text appears only when the menu reports a ready default item;
            // otherwise a generic tooltip is used.
            if (readyStateMenu.isReadyDefaultItem()) {
                tooltip = MessageFormat.format(com.syratec.cc.ui.i18n.agent.Strings.TEXT_AGENT_STATUS_IS,
                        AgentTranslator.readyStateLong(readyStateCurrent, getPermissions(), callback.getObjectsCache().getReasonCodes()));
            } else {
                tooltip = com.syratec.cc.ui.i18n.agent.Strings.TEXT_AGENT_STATUS;
            }
            readyStateButton.setToolTipText(tooltip);
            readyStateButton.setEnabled(canChangeReadyState);

        }
    }

    private void updateReadyStates() {
        LOG.entering("updateReadyStates");

        // Items from the previous build are removed first; readyStateMenuItems holds exactly what
        // was inserted, including a not-ready submenu but not its children.
        for (JMenuItem item : readyStateMenuItems) {
            actionsMenu.remove(item);
        }

        readyStateMenuItems.clear();

        readyStateMenu = new ReadyStateMenu(callback, ReadyStateMenu.IconMode.DO_NOT_SET);
        // Ready items are inserted from position 0 in order. Not-ready items follow: a single one
        // goes in directly, more than one go into a submenu. Example: two ready items land at 0
        // and 1, and three not-ready items become one submenu at position 2.
        int pos = 0;
        for (JMenuItem item : readyStateMenu.getReadyStateItems(ReadyStateMenu.Readiness.READY)) {
            addReadyStateItem(item, pos++);
        }
        Collection<JMenuItem> notReadyStateItems = readyStateMenu.getReadyStateItems(ReadyStateMenu.Readiness.NOT_READY);
        if (notReadyStateItems.size() == 1) {
            notReadyMenu = null;
            JMenuItem item = notReadyStateItems.iterator().next();
            addReadyStateItem(item, pos);
        } else {
            notReadyMenu = new JMenu();
            readyStateMenu.applyLabelEx(notReadyMenu, ReadyState.NOT_READY);
            addReadyStateItem(notReadyMenu, pos);
            for (JMenuItem item : notReadyStateItems) {
                notReadyMenu.add(item);
            }
        }
        // Refreshes the new controls so they reflect the current state and enablement.
        updateReadyState();
    }

    private void addReadyStateItem(JMenuItem item, int pos) {
        // Inserted at a fixed index and remembered so the next rebuild can remove it.
        actionsMenu.insert(item, pos);
        readyStateMenuItems.add(item);
    }

    private void exitClientIfConfirmed() {
        LOG.entering("exitClientIfConfirmed");
        // Unfinished work is checked before asking, so the agent sees the specific warning instead
        // of the logout dialog.
        if (!checkUncompletedTasks()) {
            return;
        }

        // The dialog body is the email warning if there is one, then the confirmation text, then
        // the reason combo if shown.
        Collection<Object> messages = new ArrayList<Object>();
        String uncompletedEmailWarning = callback.uncompletedEmailWarning();
        if (uncompletedEmailWarning != null) {
            messages.add(uncompletedEmailWarning);
        }
        messages.add(MessageConstants.MSG_CONFIRM_LOGOUT_EXIT);

        List<AgentReasonCodeValue> codes = taskManager().getLogoutReasonCodes();

        // Codes are sorted by name before use; the combo is filled in this order, so its selected
        // index maps straight back into codes.
        Collections.sort(codes, NamedObjectComparator.getInstance());

        JComboBox codesBox = null;
        // The combo is shown only when there is a choice. It preselects the last used code name
        // saved in preferences and falls back to the first entry when nothing ends up selected.
        if (codes.size() > 1) {
            codesBox = new JComboBox<String>();
            for (AgentReasonCodeValue code : codes) {
                codesBox.addItem(code.getName());
            }
            String lastLogoutReasonCode = userPrefs.get("reason_code.last_logout", null);
            codesBox.setSelectedItem(lastLogoutReasonCode);
            if (codesBox.getSelectedItem() == null) {
                codesBox.setSelectedIndex(0);
            }
            messages.add(codesBox);
        }

        // Tasks are checked again after the answer, since work may start while the modal dialog is
        // open.
        if (JOptionPane.showConfirmDialog(frame,
                messages.toArray(),
                UIConstants.TITLE_CONFIRM_LOGOUT,
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION && checkUncompletedTasks()) {
            // Reason id: the chosen code when the combo was shown, the only code when there is
            // exactly one, and -2 when the list is empty. Example: codes A with id 7 and B with id
            // 9 and B chosen gives 9; a single code with id 7 gives 7.
            long reasonId = codesBox != null ? codes.get(codesBox.getSelectedIndex()).getId() : codes.size() == 0 ? -2 : codes.get(0).getId();
            if (codesBox != null) {
                // The chosen name is remembered only when the agent actually had a choice.
                userPrefs.put("reason_code.last_logout", (String) codesBox.getSelectedItem());
            }
            callback.exit(null, 0, reasonId);
        }
    }

    /**
     * @return {@code true} if there are no active tasks.
     */
    private boolean checkUncompletedTasks() {

        // Checks run in a fixed order, and the first one that blocks shows its warning and stops:
        // active call, parked calls, web chat, then accepted voicemail.
        if (taskManager().callState().hasCall()) {
            Five9OptionPane.showWarningDialog(frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_CANNOT_LOGOUT_WHEN_ACTIVE_CALL);
            return false;
        }

        if (!callback.getAgentData().getParkedCalls().isEmpty()) {
            Five9OptionPane.showWarningDialog(frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_CANNOT_LOGOUT_WHEN_PARKED_CALLS);
            return false;
        }

        if (callback.isOnWebChat()) {
            Five9OptionPane.showWarningDialog(frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_CANNOT_LOGOUT_WHEN_ACTIVE_CHAT);
            return false;
        }

        if (taskManager().voicemailState().accepted()) {
            Five9OptionPane.showWarningDialog(frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_CANNOT_LOGOUT_WHEN_ACCEPTED_VOICEMAIL);
            return false;
        }

        return true;
    }

    /**
     * Activates (shows) the given controller's panel in the right panel.
     *
     * @param controller
     */
    private void activate(PanelController controller) {
        LOG.entering("activate", controller);
        // Reactivating the controller already shown does nothing; the comparison is by reference.
        if (selectedController != controller) {

            Component component = controller.getPanel();

            // The divider position is read before switching because validating the split pane
            // after the card change can move it; it is put back at the end.
            int dividerLocation = contentSplit.getDividerLocation();

            // The previous controller is told it is deactivated before the new one is activated.
            if (selectedController != null) {
                selectedController.deactivated();
            }
            controller.activated();

            // Panels are added to the card panel on first activation, keyed by the controller's
            // label, and the same label then selects the card.
            if (component.getParent() == null) {
                rightPanel.add(component, controller.getLabelEx());
            }
            cardLayout.show(rightPanel, controller.getLabelEx());

            selectedController = controller;
            // Marks the controller's navigation button selected; controllerData must hold an entry
            // for this controller.
            getButton(controller).setSelected(true);
            contentSplit.validate();

            if (dividerLocation != contentSplit.getDividerLocation()) {
                contentSplit.setDividerLocation(dividerLocation);
            }
        }
    }

    private TaskManager taskManager() {
        // Fetched from the callback on every use rather than cached.
        return callback.getTaskManager();
    }

    private void updateCurrentCustomer() {
        CRMRecordValue record = null;
        CallTask callTask = taskManager().getCallTask();
        // A call task's CRM record is used once the call is initiated; otherwise the record of a
        // preview task that is processing; otherwise the customer text is cleared.
        if (callTask != null && callTask.callState().callInitiated()) {
            record = callTask.getCRMRecord();
        }
        if (record == null) {
            PreviewTask previewTask = taskManager().getPreviewTask();
            if (previewTask != null && previewTask.previewState().processing()) {
                record = previewTask.getCRMRecord();
            }
        }

        if (record != null) {
            String message = MessageFormat.format(MessageConstants.MSG_STATUS_CURR_CUST,
                    CRMRecordValueHelper.displayForRecord(
                    record, callback.getPersonalInfo().getPhoneNumberFormat()));
            getStatusBar().setStatusMessage(message);
        } else {
            getStatusBar().setStatusMessage(null);
        }
    }

    /**
     * @return the "status" string for the application title, which describes
     * the current state (ready or not, preview, current call with the remote
     * party, or waiting for the call disposition).
     */
    private String getStatus() {
        LOG.entering("getStatus");

        CallState callState = taskManager().callState();

        // With no call or while dialing, the text reflects a preview or readiness for calls; while
        // ringing, answering, talking or on hold it names the remote party; after disconnect it
        // asks for a disposition. An unknown state is logged and null is returned.
        switch (callState.getMain()) {
            case NONE:
            case DIALING:
                if (taskManager().previewState().processing()) {
                    return com.syratec.cc.ui.i18n.agent.Strings.TEXT_PREVIEW_CALL;
                } else {
                    return taskManager().getReadyState().isCategoryReady(MediaCategory.CALL) ? MessageConstants.MSG_READY_RECEIVE : MessageConstants.MSG_CANNT_RECEIVE_CALL;
                }
            case RINGING_ON_OUR_SIDE:
            case RINGING_ON_OTHER_SIDE:
            case ANSWERING:
            case TALKING:
            case ON_HOLD:
                CallTask callTask = taskManager().getCallTask();
                return MessageFormat.format(com.syratec.cc.ui.i18n.agent.Strings.TEXT_CURRENT_CALL,
                        stripRemoteNumber(callTask, callback.getPersonalInfo().getPhoneNumberFormat()));
            case DISCONNECTED:
                return MessageConstants.MSG_WAITING_CALL_DISP;
            default:
                LOG.error("Unknown state: " + callState);
                return null;
        }
    }

    /**
     * Gets the call's remote number from an incoming or outgoing call task. If
     * the call is incoming from an Agent or inbound from Skill we get the
     * agent/skill name.
     *
     * @param callTask
     * @return caller number or caller agent/skill name
     */
    private static String stripRemoteNumber(CallTask callTask, PhoneUtils.NumberFormat nf) {
        final String number = callTask.getTaskInfo().getRemoteNumber();

        // The extended number is dispatched by kind: plain numbers are converted from E.164 to the
        // localized format, agent and skill names pass through, a campaign is logged as unexpected
        // but still returned, and a voicemail name gets a voicemail: prefix, so Sales gives
        // voicemail:Sales.
        return AgentModel.parseExtendedNumber(number, new AgentModel.ExtendedNumberVisitor<String>() {

            public String visitNumber(String number) {
                return PhoneUtils.e164ToLocalizedTry(number, nf);
            }

            public String visitAgent(String agentName) {
                return agentName;
            }

            public String visitSkill(String skillName) {
                return skillName;
            }

            public String visitCampaign(String campaignName) {
                LOG.error("Unexpected remote number: " + number);
                return campaignName;
            }

            public String visitVoicemail(String voicemailName) {
                return "voicemail:" + voicemailName;
            }
        });
    }

    /**
     * Creates a new toolbar button.
     *
     * @param action
     * @return a new button.
     */
    public static AbstractButton createToolbarButton(Action action) {
        AbstractButton button = UIUtils.createToolbarButton();
        // Action text is hidden so the button shows its icon; callers set text explicitly where
        // needed, as updateReadyState does.
        button.setHideActionText(true);
        button.setAction(action);

        return button;
    }

    public void registerAccelerator(KeyStroke keyStroke, Action action) {
        // Bound on the split pane with WHEN_IN_FOCUSED_WINDOW, so the key works whichever
        // component in the frame has focus; contentSplit must already exist.
        UIUtils.addAcceleratorForComponent(contentSplit, action, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Shows the frame.
     */
    public void show() {
        frame.setVisible(true);
    }

    public void hide() {
        frame.setVisible(false);
    }

    public Frame getMainFrame() {
        return frame;
    }

    private AgentPermissions getPermissions() {
        return callback.getPermissions();
    }

    private void uploadGreeting() {
        LOG.entering("uploadGreeting");

        // The selector calls fileSelected with the chosen file; the upload runs through the
        // recordings manager, and the progress monitor is closed on both success and failure, with
        // an error shown on failure.
        GreetingFileSelector selector = new GreetingFileSelector(new GreetingFileSelectorCallback() {

            public void fileSelected(final File file, final GreetingFileSelector selector) {

                RequestListener<File> listener = new RequestListener<File>() {

                    public void failed(ErrorCause error, Throwable details) {
                        selector.closeProgressMonitor();
                        UIUtils.displayError(getParent(), com.syratec.cc.ui.i18n.agent.Strings.LABEL_UPLOADING_GREETING, details, false);
                    }

                    public void done(File value) {
                        selector.closeProgressMonitor();
                    }
                };

                callback.getRecordingsManager().uploadGreeting(file, listener);

            }

            public Component getParent() {
                return frame;
            }

            public String getProgressMessage() {
                return com.syratec.cc.ui.i18n.agent.Strings.LABEL_UPLOADING_GREETING;
            }
        });
        selector.run();
    }

    private void resetGreeting() {
        LOG.entering("resetGreeting");

        RequestListener<Object> listener = new RequestAdapter<Object>() {

            public void failed(ErrorCause error, Throwable details) {

                // A FileNotFoundException is reported with the no-greeting warning; any other
                // failure is shown as an error. Success needs no handling here.
                if (details instanceof FileNotFoundException) {
                    Five9OptionPane.showWarningDialog(frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_NO_GREETING);
                } else {
                    UIUtils.displayError(frame, com.syratec.cc.ui.i18n.agent.Strings.ACTION_RESET_GREETING, details, false);
                }

            }
        };

        callback.getRecordingsManager().resetGreeting(listener);
    }

    private NumberedButton getButton(PanelController controller) {
        // The controller must have an entry in controllerData, filled by createNavPanel.
        return controllerData.get(controller).button;
    }

    private static NumberInfo getNumberInfo(AgentUICallback.BadgeMode mode) {
        NumberInfo info = new NumberInfo();
        // ACTIVE gives a red badge with yellow digits, QUEUED the button's default badge color
        // with white digits; any other mode throws IllegalArgumentException.
        switch (mode) {
            case ACTIVE:
                info.badgeColor = Color.RED;
                info.numberColor = Color.YELLOW;
                break;
            case QUEUED:
                info.badgeColor = NumberedButton.DEFAULT_BADGE_COLOR;
                info.numberColor = Color.WHITE;
                break;
            default:
                throw new IllegalArgumentException();
        }
        return info;
    }

    /**
     * Pair of badge and digit colors returned by getNumberInfo.
     */
    private static class NumberInfo {

        public Color badgeColor;
        public Color numberColor;
    }

    /**
     * Callback implementation passed to panels via the {@code PanelController}
     * interface.
     *
     * @see ControllerData
     */
    private class AgentUICallbackImpl implements AgentUICallback {

        public void activate(PanelController controller) {
            CCAgent.this.activate(controller);
        }

        public void show(PanelController controller, boolean shown) {
            LOG.entering("show", controller, shown);
            // Hides or shows every component recorded for the controller, such as its toolbar
            // separator, activate items and Actions submenu.
            for (Component component : controllerData.get(controller).components) {
                component.setVisible(shown);
            }
        }

        public void changeIcon(PanelController controller, Icon icon) {
            LOG.entering("changeIcon", controller, icon);
            getButton(controller).setIcon(icon);
        }

        public void setNumber(PanelController controller, int number, BadgeMode mode) {
            LOG.entering("setNumber", controller, number, mode);
            NumberInfo info = getNumberInfo(mode);
            // A count of zero passes null to the button instead of a number.
            getButton(controller).setNumber(
                    number == 0 ? null : number,
                    info.badgeColor,
                    info.numberColor);
        }

        public void flash(PanelController controller, boolean flash) {
            LOG.entering("flash", controller, flash);
            // Flashing uses the ACTIVE badge color; stopping passes null.
            Color badgeColor = flash ? getNumberInfo(BadgeMode.ACTIVE).badgeColor : null;
            getButton(controller).flash(flash, badgeColor);
        }
    }

    private class PreviewOptionsDialog extends BaseWindowHandler<CallPreviewOptionsDialog> {

        /**
         * The dialog is created with the frame as owner and the current permissions; doSetup adds
         * nothing.
         */
        protected CallPreviewOptionsDialog doCreate() {
            return new CallPreviewOptionsDialog(frame, callback.getPermissions());
        }

        protected void doSetup(CallPreviewOptionsDialog window) {
        }
    }

    private class ConnectionStateListenerImpl extends ConnectionStateListenerAdapter {

        @Override
        public void onMaintenanceState(MaintenanceServerState state) {
            // Both maintenance notifications re-run update() to refresh title, ready controls and
            // menu availability.
            CCAgent.this.update();
        }

        @Override
        public void onMaintenanceStarted() {
            CCAgent.this.update();
        }
    }

    private class CCAgentPermissionsListener implements AgentPermissionsListener {

        public void permissionsChanged(AgentPermissions permissions) {
            // Losing voice permission forces an exit with a combined message and reason id -2;
            // update() still runs afterwards.
            if (!permissions.isMediaEnabled(MediaType.VOICE)) {
                callback.exit(com.syratec.cc.ui.i18n.agent.Messages.ERR_VOICE_IS_NOT_ALLOWED + "\n" + com.syratec.ui.Strings.MSG_FORCED_LOGOUT, 0, -2);
            }
            CCAgent.this.update();
        }
    }

    private class TaskListenerImpl extends TaskAdapter {

        /**
         * Call, preview and live callback tasks trigger update() when they start or finish; other
         * task kinds get the adapter's behavior.
         */
        private final AgentTaskVisitor taskExistenceChangedVisitor = new AgentTaskVisitorAdapter() {

            @Override
            public void visit(CallTask callTask) {
                CCAgent.this.update();
            }

            @Override
            public void visit(PreviewTask previewTask) {
                CCAgent.this.update();
            }

            @Override
            public void visit(LiveCallbackTask liveCallbackTask) {
                CCAgent.this.update();
            }
        };

        @Override
        public void readyStateChanged(ReadyState readyState, ReadyStateEnforcement enforcement) {
            // Controls are refreshed first. A forced change then shows a message chosen by its
            // source: the first overload for a VCC source, the second for a non-VCC source, and a
            // generic forced-state warning if neither is set.
            CCAgent.this.update();

            if (enforcement != null) {
                if (enforcement.getSourceVcc() != null) {
                    readyStateForced(readyState, enforcement.getSourceVcc());
                } else if (enforcement.getSourceNonVcc() != null) {
                    readyStateForced(readyState, enforcement.getSourceNonVcc());
                } else {
                    LOG.error("Unexpected readyState forced: " + readyState);
                    Five9OptionPane.showWarningSingleton("forced_ready_state", frame, MessageFormat.format(com.syratec.cc.ui.i18n.agent.Messages.MSG_READY_STATE_FORCED,
                            AgentTranslator.readyState(readyState, callback.getPermissions(), callback.getObjectsCache().getReasonCodes())));
                }
            }
        }

        @Override
        public void readyStatesChanged() {
            // The set of available ready states changed, so the Actions menu entries are rebuilt.
            updateReadyStates();
        }

        @Override
        public void taskStarted(AgentTask task) {
            task.visit(taskExistenceChangedVisitor);
            // Starting a task also passes the frame to Utils.flashIfInactive; finishing one does
            // not.
            Utils.flashIfInactive(frame);
        }

        @Override
        public void taskFinished(AgentTask task) {
            task.visit(taskExistenceChangedVisitor);
        }

        private void readyStateForced(ReadyState readyState, StateUpdateSource source) {
            // A supervisor change gets an information message and the other listed sources get
            // warnings keyed by the source; a source not listed here shows nothing.
            switch (source) {
                case SUPERVISOR:
                    Five9OptionPane.showMessageSingleton("super_ready", frame, com.syratec.cc.ui.i18n.agent.Messages.INFO_SWITCHED_FORCIBLY);
                    break;
                case AUTO_NOT_READY:
                    Five9OptionPane.showWarningSingleton(source, frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_AUTO_NOT_READY);
                    break;
                case NO_STATION:
                    Five9OptionPane.showWarningSingleton(source, frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_NO_STATION);
                    break;
                case HOOK_STATE_ERROR:
                    Five9OptionPane.showWarningSingleton(source, frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_HOOK_STATE);
                    break;
                case PREVIEW_END_NOT_READY:
                    Five9OptionPane.showWarningSingleton(source, frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_PREVIEW_END_NOT_READY);
                    break;
            }
        }

        private void readyStateForced(ReadyState readyState, StateUpdateSourceNonVcc source) {
            // Task completion uses a fixed key and an unanswered interaction uses the source as
            // key; other sources show nothing.
            switch (source) {
                case TASK_COMPLETION:
                    Five9OptionPane.showWarningSingleton("forced_task_completion", frame, com.syratec.cc.ui.i18n.agent.Messages.MSG_TASK_COMPLETION_READY_STATE_FORCED);
                    break;
                case INTERACTION_NOT_ANSWERED:
                    Five9OptionPane.showWarningSingleton(source, frame, com.syratec.cc.ui.i18n.agent.Messages.WARN_INTERACTION_NOT_ANSWERED);
                    break;
            }
        }
    }

    private class CallTaskListenerImpl extends CallTaskListenerAdapter {

        @Override
        public void callInitiated(CallTask callTask, boolean autoAnswer) {
            LOG.entering("callInitiated", callTask);

            // The call timer starts when the call is initiated and stops at after-call work or
            // call end.
            getStatusBar().getCallTimerLabel().startTimer();
        }

        @Override
        public void callConnected(CallTask callTask) {
            LOG.entering("callConnected", callTask);
            // The extend option is captured here and the extend check reset, so each call starts
            // unextended.
            canExtendCurrentCall = canExtendCalls.isSelected();
            extendCallItem.setSelected(false);

            // start remaining call timer
            long remaining = callTask.getRemainingTime();
            LOG.trace("remaining = " + remaining);

            // The session countdown runs only when extending is allowed and time remains. At the
            // trigger point it clicks the extend item if not yet selected, which runs its listener
            // and extends the call automatically.
            if (canExtendCurrentCall && remaining > 0) {
                LOG.trace("starting remaining timer");
                TimerLabel sessionLabel = getStatusBar().getSessionCountdownLabel();
                sessionLabel.startTimer(remaining, true);
                sessionLabel.setTrigger(2, new Runnable() {

                    public void run() {
                        if (!extendCallItem.isSelected()) {
                            extendCallItem.doClick();
                        }
                    }
                });
            }
        }

        @Override
        public void callCRMRecordChanged(CallTask callTask) {
            LOG.entering("callCRMRecordChanged", callTask);

            updateCurrentCustomer();
        }

        @Override
        public void afterCallWorkStarted(final CallTask callTask, long timestamp) {
            getStatusBar().getCallTimerLabel().stopTimer(false);
            CallInfo.CallWrapupData callWrapupData = callTask.getTaskInfo().getCallWrapupData();
            if (callWrapupData != null) {
                // Remaining wrap-up time is the timeout counted from the event timestamp minus the
                // time already passed, floored at zero. Example: timeout 60000, timestamp 100000
                // and now 115000 give 45000.
                startWrapupTimer(Math.max(callWrapupData.getTimeout() + timestamp - System.currentTimeMillis(), 0));
                // At zero the wrap-up countdown is stopped and the task is told the wrap-up
                // expired; without wrap-up data no countdown starts.
                getStatusBar().getWrapupCountdownLabel().setTrigger(0, new Runnable() {

                    public void run() {
                        stopWrapupTimer();
                        callTask.wrapUpExpired();
                    }
                });
            }
        }

        @Override
        public void callEnded(CallTask callTask) {
            // Ending a call stops every call-related countdown and restores the session label
            // color that extending may have changed.
            getStatusBar().getCallTimerLabel().stopTimer(true);
            getStatusBar().getSessionCountdownLabel().stopTimer(true);
            getStatusBar().getSessionCountdownLabel().setForeground(null);
            stopWrapupTimer();
        }

        @Override
        public void callQualityUpdated(CallTask callTask) {
            getStatusBar().setCallQuality(callTask.getQualityInfo());
        }

        @Override
        public void callStateChanged(CallTask callTask) {
            // Call state changes can alter the title, ready controls, menu availability and the
            // current customer.
            CCAgent.this.update();
            updateCurrentCustomer();
        }

        @Override
        public void callEndedByACW(CallTask callTask) {
            // The timeout is formatted as H:mm:ss, so 90000 becomes 0:01:30, and shown with the
            // disposition name from the cache.
            int timeout = callTask.getTaskInfo().getCallWrapupData().getTimeout();
            String dispositionName = callback.getObjectsCache().getDispositions().getName(callTask.getDispositionId());

            Five9OptionPane.showMessageDialog(frame, MessageFormat.format(com.syratec.cc.ui.i18n.agent.Messages.INFO_WRAPUP_TIME_EXPIRED,
                    DurationFormatUtils.formatDuration(timeout, "H:mm:ss"), dispositionName));
        }

        private void startWrapupTimer(long startTime) {
            // The wrap-up countdown takes the preview countdown's place in the status bar;
            // stopWrapupTimer swaps them back.
            getStatusBar().getPreviewCountdownLabel().setVisible(false);
            getStatusBar().getWrapupCountdownLabel().setVisible(true);
            getStatusBar().getWrapupCountdownLabel().startTimer(startTime, true);
        }

        private void stopWrapupTimer() {
            getStatusBar().getWrapupCountdownLabel().setVisible(false);
            getStatusBar().getPreviewCountdownLabel().setVisible(true);
            getStatusBar().getWrapupCountdownLabel().stopTimer();
        }
    }

    private class PreviewTaskListenerImpl extends PreviewTaskListenerAdapter {

        @Override
        public void previewStateChanged(PreviewTask previewTask) {
            LOG.entering("previewStateChanged", previewTask);
            // Preview state affects the title, the customer text and the available actions, so all
            // three are refreshed.
            CCAgent.this.update();
            updateCurrentCustomer();
            updateTitleBar();
        }

        @Override
        public void previewRenewed(PreviewTask previewTask) {
            LOG.entering("previewRenewed", previewTask);
            // A renewed preview only changes the title text.
            updateTitleBar();
        }

        @Override
        public void previewCRMRecordChanged(PreviewTask previewTask) {
            updateCurrentCustomer();
        }
    }

    private class PreviewTimeListenerImpl implements PreviewTimerListener {

        /**
         * Read when the listener is created in init(), after the status bar exists.
         */
        private final TimerLabel timerLabel = getStatusBar().getPreviewCountdownLabel();

        public void started(final PreviewTask previewTask, long timeout) {
            timerLabel.startTimer(timeout, true);
            // When the preview countdown reaches zero, the task is told its timeout expired, with
            // a listener that reports failed CRM saves.
            timerLabel.setTrigger(0, new Runnable() {

                public void run() {
                    previewTask.timeoutExpired(new CRMRecordSavingListenerImpl());
                }
            });
        }

        public void stoppedOrDisabled() {
            timerLabel.stopTimer();
        }
    }

    private class CRMRecordSavingListenerImpl extends RequestAdapter<Object> {

        @Override
        public void failed(ErrorCause error, Throwable details) {
            LOG.entering("failed", error, details);
            String cause;
            // Known causes map to specific messages, with duplicate and similar records sharing
            // one; otherwise the exception description is used, or an empty string when there is
            // no exception.
            switch (error) {
                case OBSOLETE:
                    cause = com.syratec.cc.ui.i18n.agent.Messages.ERR_OBSOLETE_RECORD;
                    break;
                case DUPLICATE:
                case SIMILAR_CRM_RECORD:
                    cause = com.syratec.cc.ui.i18n.agent.Messages.ERR_SAME_CRM_EXISTS;
                    break;
                case INVALID_CRM_NUMBER:
                    cause = com.syratec.cc.ui.i18n.agent.Messages.ERR_CRM_HAS_INVALID_NUMBER;
                    break;
                default:
                    cause = details != null ? com.syratec.cc.ui.Utils.getExceptionDescription(details) : "";
            }
            Five9OptionPane.showWarningDialog(frame, MessageFormat.format(com.syratec.cc.ui.i18n.agent.Messages.ERR_CRM_MODIFICATIONS_SKIPPED,
                    cause));
        }
    }
}
