/*
 * Runs the agent desktop client: loading, building the main window, and the agent actions that the
 * panels use. start() hands off to the inherited load(); doLoad() then builds the softphone
 * controller, the skill controller, the panel controllers, the main CCAgent UI and the task, error
 * and connector listeners, and postLoad() checks the local clock, initializes the station and
 * blocks until skills are chosen. AgentCallbackImpl is the single callback given to every panel
 * controller, and most of its methods forward to the AgentConnection. The controller and the
 * callback share the restartingStation and isEchoCall flags, the user preferences node and the
 * accelerator table. Hooks that touch agentUI without a null check, such as onConnectionCreated
 * and showUI, depend on doLoad having run first.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.AgentCommonVersion;
import com.syratec.cc.AgentVersion;
import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.Version;
import com.syratec.cc.connectors.ConnectorEventHandler;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CCUserSessionMatch;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.LivePersonAccountConfig;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RestrictionCause;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.agent.AgentConnectorValue;
import com.syratec.cc.interfaces.agent.AgentIssueData;
import com.syratec.cc.interfaces.agent.AgentManualCallsConfig;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.spi.SPIAgentLogin;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.LoginDialog;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.agent.AddCallbackDialog;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.AgentUserFormatter;
import com.syratec.cc.ui.agent.CCAgent;
import com.syratec.cc.ui.agent.EchoCallDialog;
import com.syratec.cc.ui.agent.ErrorListenerImpl;
import com.syratec.cc.ui.agent.ModifyCallbackDialog;
import com.syratec.cc.ui.agent.RecordingsErrorListenerImpl;
import com.syratec.cc.ui.agent.SelectSkillDialog;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.agent.model.AgentConnection;
import com.syratec.cc.ui.agent.model.AgentData;
import com.syratec.cc.ui.agent.model.AgentInfo;
import com.syratec.cc.ui.agent.model.AgentModel;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.AgentTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.AudioDeviceSelector;
import com.syratec.cc.ui.agent.model.AudioFileManager;
import com.syratec.cc.ui.agent.model.CRMManager;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.CallbackManager;
import com.syratec.cc.ui.agent.model.CampaignManager;
import com.syratec.cc.ui.agent.model.ConnectorExecutorImpl;
import com.syratec.cc.ui.agent.model.ErrorListener;
import com.syratec.cc.ui.agent.model.ParkedCallManager;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskErrorListenerAdapter;
import com.syratec.cc.ui.agent.model.PreviewTaskInfo;
import com.syratec.cc.ui.agent.model.PreviewTimerManager;
import com.syratec.cc.ui.agent.model.ReadyState;
import com.syratec.cc.ui.agent.model.RecordingsManager;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.SkillManager;
import com.syratec.cc.ui.agent.model.SoftphoneManager;
import com.syratec.cc.ui.agent.model.TaskAdapter;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.model.command.SimpleRequestListener;
import com.syratec.cc.ui.agent.tcpa.TcpaController;
import com.syratec.cc.ui.agent.ui.AgentTranslator;
import com.syratec.cc.ui.agent.ui.callpreviewopts.CallPreviewOptionsModel;
import com.syratec.cc.ui.common.CommonTranslator;
import com.syratec.cc.ui.common.crmfieldtype.TypeSettings;
import com.syratec.cc.ui.common.pwdpolicy.PwdChangeCause;
import com.syratec.cc.ui.common.pwdpolicy.PwdDialog;
import com.syratec.cc.ui.control.MessageUtils;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.cc.ui.login.LoginUI;
import com.syratec.cc.ui.model.SalesforceListener;
import com.syratec.cc.ui.uiangel.UIAngelConnection;
import com.syratec.constants.client.UIConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.PwdPolicy;
import com.syratec.inf.interfaces.PwdPolicyOutOfRangeValueException;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.inf.station.StationInfo;
import com.syratec.ui.AboutDialog;
import com.syratec.ui.AbstractWindowHandler;
import com.syratec.ui.BaseWindowHandler;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.Five9ProgressMonitor;
import com.syratec.ui.UIUtils;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.util.FileUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;
import com.syratec.util.Pair;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.function.Consumer;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Level;

/**
 * Specializes the generic application controller for AgentInfo and AgentConnection; almost every
 * call goes through getConnection() or through the agentUI that doLoad creates.
 */
public class AgentController extends ApplicationController<AgentInfo, AgentConnection> {

    private static final Logger LOG = new Logger(AgentController.class);

    /**
     * Passed to the inherited load() by start() as the number of steps in the loading progress.
     */
    private static final int LOADING_STEP_COUNT = 4;

    static {
        // Runs once when the class loads, before any popup exists, so every JPopupMenu in the
        // process is drawn as a heavyweight window and can appear above heavyweight components.
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    }

    /**
     * Null until doLoad builds it, which is why getMainFrame, hideUI and registerAccelerator check
     * it before use.
     */
    private CCAgent agentUI;
    /**
     * Holds accelerators registered through the callback before agentUI exists; doLoad replays
     * them once the UI is built.
     */
    private final Collection<Pair<KeyStroke, Action>> accelerators = new ArrayList<>();

    private AgentCallback agentCallback;
    private SoftphoneController softphoneController;
    /**
     * One preferences node shared by the softphone controller, chat, the clock warning setting and
     * the callback's getUserPreferences.
     */
    private final Preferences userPrefs = Persistency.userNodeForClass(CCAgent.class);
    /**
     * Components whose visibility follows the voice permission; the list is created in doLoad and
     * re-evaluated on every permission change.
     */
    private Collection<Component> voiceComponents;
    private CurrentCallController currentCallController;
    private ConnectorsController connectorsController;
    /**
     * Starts as true, so the station counts as restarting until initializeStation or a restart
     * result clears it.
     */
    private boolean restartingStation = true;
    /**
     * Proxy that runs every registered Runnable each time setRestartingStation actually changes
     * the flag.
     */
    private final ListenersProxy<Runnable> stationListeners = ListenersProxy.create(Runnable.class);
    /**
     * True while an echo call is in progress; hasVoiceTask and hasActiveVoiceTask count it as a
     * voice task.
     */
    private boolean isEchoCall = false;
    /**
     * Lets postLoad block until the skill controller reports that skills have been chosen.
     */
    private final SkillSelectionWaiter skillSelectionWaiter = new SkillSelectionWaiter();
    /**
     * Collects accelerators so key presses reported by the browser can trigger the same actions as
     * the main window.
     */
    private final BrowserKeyStrokeListenerImpl browserKeyStrokeListener = new BrowserKeyStrokeListenerImpl();
    private WebChatPanelController webChatController;
    private SFEmailPanelController emailController;
    private PreviewTimerManager previewTimerManager;

    public AgentController() {
        LOG.entering("<init>");
    }

    /**
     * Returns whatever the inherited load() returns for the fixed step count.
     */
    public boolean start() {
        LOG.entering("start");
        return load(LOADING_STEP_COUNT);
    }

    /**
     * Returns null before doLoad has created the UI, so dialogs opened that early have no owner
     * frame.
     */
    public Frame getMainFrame() {
        return agentUI != null ? agentUI.getMainFrame() : null;
    }

    private SoftphoneManager getSoftphoneManager() {
        return getConnection().getSoftphoneManager();
    }

    /**
     * Runs on the JVM shutdown thread: it closes the connection with the inherited logoutReasonId
     * first, then saves window preferences only if the UI was built.
     */
    private void shutdownHook() {
        LOG.entering(Level.INFO, "shutdownHook");
        getConnection().close(logoutReasonId);
        if (agentUI != null) {
            agentUI.savePreferences();
        }
        LOG.exiting(Level.INFO, "shutdownHook");
    }

    private void setupShutdownHook() {
        LOG.entering("setupShutdownHook");

        // A named thread, so the hook can be told apart in thread dumps and logs.
        Thread hook = new Thread("CCAgent Shutdown Hook") {
            public void run() {
                shutdownHook();
            }
        };
        // Registered with the runtime, so shutdownHook runs on normal JVM exit as well as on
        // exit().
        Runtime.getRuntime().addShutdownHook(hook);
        LOG.info("shutdown hook has been set up");
    }

    /**
     * Builds the client in a fixed order: the callback first because every controller takes it,
     * then the time zone, softphone, skill controller, panels, main UI, shutdown hook, listeners,
     * initial UI state and finally the connectors controller. Each updateLoadingStatus call
     * advances the loading display.
     */
    protected void doLoad() {
        LOG.entering("doLoad");

        // Must exist before any controller is created, since every controller below receives it.
        agentCallback = new AgentCallbackImpl();

        voiceComponents = new ArrayList<>();
        // Re-applies visibility to each remembered voice component whenever the agent's
        // permissions change, so toggling voice access shows or hides them without a restart.
        getConnection().getAgentPermissions().addListener(new AgentPermissionsListener() {
            @Override
            public void permissionsChanged(AgentPermissions newValue) {
                for (Component component : voiceComponents) {
                    doShowIfVoiceEnabled(component);
                }
            }
        });

        // Done before any UI is created, so dates shown by the panels use the session's time zone.
        updateUITimeZone();

        // The softphone loading message only appears for softphone sessions.
        if (getConnection().usingSoftphone()) {
            updateLoadingStatus(MessageConstants.MSG_LOADING_SOFTPHONE);
        }
        final SoftphoneManager spManager = getSoftphoneManager();
        // Without a softphone manager the client cannot run: an error is shown and exit is called
        // on the event thread, and invokeAndWait keeps the loader waiting until that finishes; any
        // exception from the wait is ignored.
        if (spManager == null) {
            LOG.error("Softphone Manager is not initialized. Exit the program.");
            try {
                SwingUtilities.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        UIUtils.showErrorMessage(getMainFrame(), Messages.ERR_ILLEGAL_STATION_TYPE_FOR_64);
                        exit(null, 0, -2L);
                    }
                });
            } catch (Exception ex) {
                // ignored
            }
        }
        // Wraps the softphone manager for the panels and keeps its settings in the shared
        // preferences node.
        softphoneController = new SoftphoneController(spManager, agentCallback, userPrefs);

        // The SkillController is not stored; its only link back is the listener that releases the
        // wait in postLoad once skills are chosen.
        new SkillController(agentCallback, new SelectSkillDialog.SkillSelectedListener() {
            @Override
            public void skillsSelected(Collection<Long> selectedSkills) {
                skillSelectionWaiter.notifySelected();
            }
        });

        updateLoadingStatus(MessageConstants.MSG_LOADING_AGENT_UI);
        // Created before the panels because the callback's getPreviewTimerManager hands this
        // instance to them.
        previewTimerManager = new PreviewTimerManager(getConnection());
        // The list is passed to CCAgent in this order, with the summary controller first.
        List<PanelController> controllers = new ArrayList<>();
        PanelController summaryPanelController = new SummaryController(agentCallback);
        controllers.add(summaryPanelController);
        // Kept in a field because the callback forwards transfers and shown comments to it, and
        // doExit closes it.
        currentCallController = new CurrentCallController(agentCallback, spManager);
        controllers.add(currentCallController);
        controllers.add(new CallbacksController(agentCallback));
        controllers.add(new ChatPanelController(agentCallback));
        controllers.add(new RecordingsController(agentCallback));
        // Web chat and email controllers are also kept in fields: doExit closes the web chat one
        // and the callback asks both for chat and email state.
        controllers.add(webChatController = new WebChatPanelController(agentCallback));
        controllers.add(emailController = new SFEmailPanelController(agentCallback));
        controllers.add(new SessionsController(agentCallback));
        controllers.add(new CRMController(agentCallback));
        agentUI = new CCAgent(agentCallback, controllers);

        // The hook is added only after the UI exists, so shutdownHook can save its preferences.
        updateLoadingStatus(com.syratec.constants.client.MessageConstants.MSG_CREATING_HOOKS);
        setupShutdownHook();

        // The softphone controller is initialized before agentUI.init().
        softphoneController.initialize();
        updateLoadingStatus(MessageConstants.MSG_LOADING_AGENT_UI);

        agentUI.init();
        // Softphone errors are shown as warning dialogs on the main frame.
        spManager.addSoftphoneListener(new SoftphoneListenerImpl());

        // The formatter built from the callback is used by the agent data listener below to render
        // users.
        UserFormatter formatter = new AgentUserFormatter(agentCallback);

        // getMainFrame is non-null here since agentUI was created above, so error dialogs get a
        // proper owner.
        getConnection().addErrorListener(ErrorListenerImpl.create(getMainFrame()));
        getConnection().getAgentData().addListener(new AgentDataListenerImpl(getMainFrame(), formatter,
                getConnection().getObjectsCache()));
        // Replays accelerators registered before the UI existed; from now on registerAccelerator
        // goes straight to agentUI. The buffered list is not cleared.
        for (Pair<KeyStroke, Action> accelerator : accelerators) {
            agentUI.registerAccelerator(accelerator.first, accelerator.second);
        }

        TaskManager taskManager = getConnection().getTaskManager();

        // The same call error listener is registered twice: as a task subscriber for per-task
        // events and as the task manager's own error listener.
        CallErrorListenerImpl callErrorListener = new CallErrorListenerImpl(agentCallback);
        taskManager.addTaskSubscriber(new SimpleTaskSubscriber(callErrorListener));
        taskManager.addTaskSubscriber(new SimpleTaskSubscriber(new AgentTaskListenerImpl()));
        taskManager.addTaskSubscriber(new SimpleTaskSubscriber(new PreviewTaskErrorListenerImpl()));
        taskManager.addTaskSubscriber(new SimpleTaskSubscriber(new CallTaskListenerImpl()));
        taskManager.addErrorListener(callErrorListener);

        // Handles task manager events such as postReconnect.
        taskManager.addListener(new TaskListenerImpl());

        getConnection().getRecordingsManager().addErrorListener(new RecordingsErrorListenerImpl(getMainFrame()));

        // Runs on the event thread and waits for it, so loading does not go on until the initial
        // UI state is set. Interruption or an exception inside is logged and loading continues.
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    // Called for its effect only, so the current call panel is obtained before
                    // setInitialState runs; the return value is unused.
                    currentCallController.getPanel();
                    updateLoadingStatus(MessageConstants.MSG_SET_INI_ACTN_STATE);
                    agentUI.setInitialState();
                }
            });
        } catch (InterruptedException ex) {
            LOG.error("", ex);
        } catch (InvocationTargetException ex) {
            LOG.error("", ex);
        }

        // Tells connectors where to open a URI. If bit 32 is clear in connectorFlags and the
        // current call panel has a browser, the page opens there and that call's result is
        // returned; otherwise the desktop's default browser is used and 200 is returned, or 500 if
        // browse throws IOException. For example, flags 0 with an available browser open in the
        // panel, while flags 32 always open externally.
        ConnectorExecutorImpl.Callback connectorCallBack = new ConnectorExecutorImpl.Callback() {
            @Override
            public int openBrowser(URI uri, long connectorFlags) {
                if (!FlagsUtil.isSet(connectorFlags, 32)
                        && currentCallController.isBrowserAvailable()) {
                    return currentCallController.openURLSync(uri.toString());
                } else {
                    int result = 200;
                    try {
                        LOG.info("Opening in default external browser: " + uri);
                        Desktop.getDesktop().browse(uri);
                    } catch (IOException e) {
                        LOG.error("", e);
                        // if browser cannot open the URL, then result is "Internal server error"
                        result = 500;
                    }
                    return result;
                }
            }
        };
        // Built last because it needs the connection, an executor using the callback above, and
        // the agent's phone number format read through the callback.
        connectorsController = new ConnectorsController(getConnection(),
                new ConnectorEventHandler(
                        new ConnectorExecutorImpl(connectorCallBack, getConnection()),
                        agentCallback.getPersonalInfo().getPhoneNumberFormat()));
    }

    /**
     * Uses the session's time zone, falling back to the JVM default when the session has none; if
     * reading it throws, the failure is logged and the UI zone is left as it was. The user
     * formatter's time zone is refreshed in both cases.
     */
    public void updateUITimeZone() {
        try {
            final TimeZone tz = getConnection().getSession().getTimeZone();
            Utils.initUITimeZone(tz != null ? tz : TimeZone.getDefault());
        } catch (Exception ex) {
            LOG.warn("Time Zone was not detected", ex);
            TimeZone.setDefault(TimeZone.getDefault());
        }

        getConnection().getUserFormat().updateTimeZone();
    }

    /**
     * Called once a connection exists: after the base handling it loads UI preferences, may offer
     * to reconnect the station, marks the UI connected and wires chat.
     */
    @Override
    protected void onConnectionCreated(LoginType loginType) {
        LOG.entering("onConnectionCreated", new Object[]{loginType});

        super.onConnectionCreated(loginType);
        agentUI.loadPrefs();

        // The reconnect prompt is shown only when every condition holds: not the initial login, a
        // station is selected, no softphone, not in PBX mode, and isVirginACDSession is true. For
        // example an initial login never sees it.
        if (!LoginType.isInitialLogin(loginType)
                && getConnection().isStationSelected()
                && !getConnection().usingSoftphone()
                && !getConnection().getTaskManager().pbxMode()
                && getConnection().isVirginACDSession()) {
            if (JOptionPane.showConfirmDialog(
                    getMainFrame(),
                    com.syratec.constants.client.MessageConstants.MSG_QUES_CONECT_UR_STATION,
                    UIConstants.TITLE_CONNECT,
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                restartStation();
            }
        }
        agentUI.setConnectedState(true);
        setupChat();
    }

    /**
     * Gives the chat its preferences, the two notification sounds loaded from the classpath, and
     * the main frame as a parent component.
     */
    private void setupChat() {
        Chat chat = getConnection().getChat();
        chat.setPreferences(userPrefs);

        chat.setAudioBytes(FileUtils.loadFile(getClass().getClassLoader()
                .getResourceAsStream("resources/audio/common/chimes.wav")));
        chat.setHelpRequestBytes(FileUtils.loadFile(getClass().getClassLoader()
                .getResourceAsStream("resources/audio/common/helpreq.wav")));
        chat.addParentComponent(getMainFrame());
    }

    /**
     * Marks the UI disconnected after the base class has handled the closed connection.
     */
    @Override
    protected void onConnectionClosed() {
        LOG.entering("onConnectionClosed");

        super.onConnectionClosed();
        agentUI.setConnectedState(false);
    }

    /**
     * Hangs up the softphone through the task manager once the station is reported disconnected.
     */
    @Override
    protected void onStationDisconnected() {
        super.onStationDisconnected();
        getConnection().getTaskManager().hangupSoftphone();
    }

    /**
     * Runs after loading: checks the local clock, shows a notice for PBX mode, initializes the
     * station, then blocks the calling thread until skills are selected.
     */
    protected void postLoad() {
        LOG.entering("postLoad");
        checkLocalTime();

        if (getConnection().getTaskManager().pbxMode()) {
            Five9OptionPane.showMessageDialog(getMainFrame(), MessageConstants.MSG_SESS_STARTED_IN_PBX);
        }

        // For softphone sessions the station is initialized by the softphone manager's start,
        // which is given this runner; otherwise it runs at once on this thread.
        Runnable runner = new Runnable() {
            @Override
            public void run() {
                initializeStation();
            }
        };

        if (getConnection().usingSoftphone()) {
            updateLoadingStatus(MessageConstants.MSG_LOADING_SOFTPHONE);
            getSoftphoneManager().start(runner);
        } else {
            runner.run();
        }
        // Block until the agent has selected skills
        skillSelectionWaiter.waitSelected();
    }

    /**
     * The client version string joins the agent, client-common and agent-common versions with '@',
     * e.g. "a@b@c".
     */
    @Override
    protected AgentConnection createConnection(LoginUI loginUI) {
        return new AgentConnection(AgentVersion.getVersion() + "@"
                + ClientCommonVersion.getVersion() + "@"
                + AgentCommonVersion.getVersion(), loginUI);
    }

    @Override
    protected LoginDialog getLoginDialog() {
        // Login is handled by the SPIAgentLogin dialog.
        return new SPIAgentLogin();
    }

    @Override
    protected String getSplashImage() {
        return "resources/images/agentsplash.png";
    }

    @Override
    protected void showUI() {
        agentUI.show();
    }

    @Override
    protected void hideUI() {
        // May run before doLoad has built the UI, so the null check is needed.
        if (agentUI != null) {
            agentUI.hide();
        }
    }

    /**
     * Closes the web chat and current call controllers, pauses 500 ms, then shuts down the
     * softphone manager only if it was initialized. Any exception is logged and swallowed so the
     * rest of the exit goes on.
     */
    @Override
    protected void doExit() {
        LOG.entering("doExit");

        try {
            if (webChatController != null) {
                webChatController.close();
            }

            if (currentCallController != null) {
                currentCallController.close();
            }
            Thread.sleep(500);

            if (getConnection().isSoftphoneManagerInitialized()) {
                getSoftphoneManager().exit();
            }
        } catch (Exception ex) {
            LOG.error("exception during shutting down", ex);
        }
    }

    @Override
    protected String getClientTitle() {
        return com.syratec.cc.ui.i18n.agent.UIConstants.TITLE_DOMAIN_AGENT;
    }

    /**
     * If no station is selected, the restarting flag is cleared at once. The softphone manager
     * then gets two actions: the first clears the flag and, outside PBX mode, offers to connect
     * the station; the second restarts the station directly.
     */
    protected void initializeStation() {
        LOG.entering("initializeStation");
        if (!getConnection().isStationSelected()) {
            setRestartingStation(false);
        }
        getSoftphoneManager().initializeStation(new Runnable() {
            @Override
            public void run() {
                setRestartingStation(false);
                if (!getConnection().getTaskManager().pbxMode() && JOptionPane.showConfirmDialog(getMainFrame(),
                        com.syratec.constants.client.MessageConstants.MSG_QUES_CONECT_UR_STATION,
                        UIConstants.TITLE_CONNECT,
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    restartStation();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                restartStation();
            }
        });
    }

    /**
     * Sets the restarting flag and lets the softphone manager prepare before asking the server to
     * restart the station. Both outcomes clear the flag; on success the result goes to
     * Utils.handleRestartStation with a retry action that calls this method again and an action
     * that auto-hangs-up the softphone.
     */
    private void restartStation() {
        LOG.entering("restartStation");
        setRestartingStation(true);
        getSoftphoneManager().prepareRestartStation(new Runnable() {
            @Override
            public void run() {
                getConnection().restartStation(new RequestListener<Integer>() {
                    @Override
                    public void done(Integer result) {
                        setRestartingStation(false);
                        Utils.handleRestartStation(getMainFrame(), result, new Runnable() {
                            @Override
                            public void run() {
                                restartStation();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                getSoftphoneManager().autoHangup();
                            }
                        });
                    }

                    @Override
                    public void failed(ErrorCause cause, Throwable reason) {
                        setRestartingStation(false);
                    }
                });
            }
        });
    }

    /**
     * Acts only on a real change: it updates the UI and notifies station listeners. Setting the
     * same value again does nothing, e.g. initializeStation clearing the flag twice notifies
     * listeners once.
     */
    private void setRestartingStation(boolean value) {
        if (restartingStation != value) {
            restartingStation = value;
            agentUI.update();
            stationListeners.proxy().run();
        }
    }

    /**
     * Refuses when a voice task or echo call is active, or when the softphone is in use but not
     * connected. Otherwise it marks the echo call, shows the dialog and starts the call.
     * finished() clears the flag before disposing the dialog, so the dialog's windowClosed does
     * not cancel a call that has already ended; closing the dialog early while the flag is still
     * set cancels it.
     */
    private void makeEchoCall() {
        LOG.entering("makeEchoCall");
        if (hasVoiceTask()) {
            Five9OptionPane.showWarningDialog(getMainFrame(), MessageConstants.MSG_ALREADY_ON_CALL);
            return;
        }
        if (getConnection().usingSoftphone() && !getSoftphoneManager().isConnected()) {
            Five9OptionPane.showMessageDialog(getMainFrame(), Messages.ERR_CANT_MAKE_ECHO_CALL_STATION_NOT_CONNECTED);
            return;
        }
        setEchoCall(true);
        final EchoCallDialog ecd = new EchoCallDialog(getMainFrame());
        ecd.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                LOG.entering("EchoCallDialog:windowClosed");
                if (isEchoCall) {
                    getConnection().cancelEchoCall(new RequestAdapter<>());
                }
            }
        });
        ecd.setVisible(true);

        getConnection().makeEchoCall(new RequestListener<Integer>() {

            @Override
            public void done(Integer result) {
                // echoCallError returns null when the result code needs no message, in which case
                // only finished() runs.
                String message = CommonTranslator.echoCallError(result);
                if (message != null) {
                    Five9OptionPane.showWarningDialog(getMainFrame(), message, false, true);
                }
                finished();
            }

            @Override
            public void failed(ErrorCause cause, Throwable reason) {
                UIUtils.displayError(getMainFrame(), Translator.getPureLabel(Strings.ACTION_MAKE_ECHO_CALL), reason, false);
                finished();
            }

            private void finished() {
                setEchoCall(false);
                if (ecd.isVisible()) {
                    ecd.dispose();
                }
            }
        });

        LOG.exiting("makeEchoCall");
    }

    /**
     * Every change refreshes the UI, since hasVoiceTask depends on this flag.
     */
    private void setEchoCall(boolean value) {
        isEchoCall = value;
        agentUI.update();
    }

    /**
     * True for real voice tasks and for an echo call in progress.
     */
    private boolean hasVoiceTask() {
        return getConnection().getTaskManager().hasVoiceTask() || isEchoCall;
    }

    /**
     * Same as hasVoiceTask but asks the task manager only about active voice tasks.
     */
    private boolean hasActiveVoiceTask() {
        return getConnection().getTaskManager().hasActiveVoiceTask() || isEchoCall;
    }

    private boolean isOnWebChat() {
        return webChatController.isOnWebChat();
    }

    /**
     * Reads the warn_time_incorrect preference (default true): with warnings on the server check
     * is INITIAL, otherwise FINAL. Nothing is shown when the clock is fine or warnings are off.
     * Any failure, including one inside the dialog, is logged and ignored.
     */
    private void checkLocalTime() {
        LOG.entering("checkLocalTime");

        try {
            final boolean warn = userPrefs.getBoolean("warn_time_incorrect", true);

            final AgentConnection.CheckLocalTimeType type = warn ? AgentConnection.CheckLocalTimeType.INITIAL
                    : AgentConnection.CheckLocalTimeType.FINAL;
            final AgentConnection.CheckLocalTimeResult checkResult = getConnection().checkLocalTime(type);

            if (checkResult.ok || !warn) {
                return;
            }

            // The dialog is built on the event thread and this thread waits for the agent's
            // choice.
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
                    String serverTimeText = format.format(new Date(checkResult.serverTime));
                    String localTimeText = format.format(new Date(checkResult.localTime));
                    String text = MessageFormat.format(com.syratec.cc.ui.i18n.agent.Messages.WARN_TIME_INCORRECT,
                            serverTimeText, localTimeText);
                    JCheckBox chDontDisplay = new JCheckBox(Strings.CHECK_DONT_DISPLAY_AGAIN);

                    Object[] message = new Object[]{text, chDontDisplay};
                    String continueText = com.syratec.cc.ui.i18n.common.Strings.ACTION_CONTINUE;
                    String exitText = UIConstants.BUTTON_EXIT_APPLICATION;
                    int result = Five9OptionPane.showOptionDialog(
                            getMainFrame(),
                            message,
                            UIConstants.UI_WARNING,
                            JOptionPane.DEFAULT_OPTION,
                            JOptionPane.WARNING_MESSAGE,
                            null,
                            new Object[]{continueText, exitText},
                            continueText,
                            true,
                            false);

                    // The chosen option's position is compared with YES_OPTION (0, Continue) and
                    // NO_OPTION (1, Exit); any other result, such as closing the dialog, does
                    // nothing.
                    switch (result) {
                        case JOptionPane.YES_OPTION:
                            // Continue can turn off future warnings through the checkbox and then
                            // reports a FINAL check to the server.
                            if (chDontDisplay.isSelected()) {
                                userPrefs.putBoolean("warn_time_incorrect", false);
                            }
                            getConnection().checkLocalTime(AgentConnection.CheckLocalTimeType.FINAL,
                                    new RequestAdapter<>());
                            break;
                        case JOptionPane.NO_OPTION:
                            exit(null, 0, -2L);
                    }
                }
            });
        } catch (Exception ex) {
            LOG.error("Failed to check local time. Let's ignore this", ex);
        }
    }

    /**
     * Raises the main window only when the call preview options allow activating it on a call or
     * voicemail.
     */
    private void activateMainFrame() {
        if (new CallPreviewOptionsModel(getConnection().getAgentPermissions()).isActivateWindowOnCallOrVoicemail()) {
            UIUtils.showWindowAnyway(getMainFrame());
        }
    }

    /**
     * Visibility follows the voice permission as it is now; the permissions listener in doLoad
     * calls this again after each change.
     */
    private void doShowIfVoiceEnabled(Component component) {
        boolean visible = getConnection().getAgentPermissions().isVoiceEnabled();
        component.setVisible(visible);
    }

    /** AgentCallback implementation */
    private class AgentCallbackImpl extends ApplicationCallbackImpl implements AgentCallback {

        /**
         * The dialog is shown through the window singleton manager, keyed by the handler class.
         */
        @Override
        public void changePassword() {
            WindowSingletonManager.getInstance().show(ChangePasswordHandler.class, new ChangePasswordHandler());
        }

        /**
         * Fetches the support URL asynchronously and opens it in the desktop browser; a failed
         * fetch, an IO error or a bad URI each show an error titled for help contents.
         */
        @Override
        public void helpContents() {
            getConnection().getSupportURL(new RequestListener<URL>() {
                @Override
                public void done(URL url) {
                    try {
                        Desktop.getDesktop().browse(url.toURI());
                    } catch (IOException ex) {
                        UIUtils.displayError(getMainFrame(),
                                com.syratec.cc.ui.i18n.common.Strings.TEXT_SHOW_HELP_CONTENTS, ex, false);
                    } catch (URISyntaxException ex) {
                        UIUtils.displayError(getMainFrame(),
                                com.syratec.cc.ui.i18n.common.Strings.TEXT_SHOW_HELP_CONTENTS, ex, false);
                    }
                }

                @Override
                public void failed(ErrorCause cause, Throwable reason) {
                    UIUtils.displayError(getMainFrame(),
                            com.syratec.cc.ui.i18n.common.Strings.TEXT_SHOW_HELP_CONTENTS, reason, false);
                }
            });
        }

        @Override
        public void requestHelp(RequestListener<Set<RoledId>> listener,
                                CCUserSessionMatch selector,
                                boolean notifySkillSupervisors,
                                boolean notifyGroupSupervisors) {
            getConnection().requestHelp(listener, selector, notifySkillSupervisors, notifyGroupSupervisors);
        }

        @Override
        public AgentIssueData createIssueData() {
            return getConnection().createIssueData();
        }

        @Override
        public void logIssue(String message, AgentIssueData data) {
            getConnection().logIssue(message, data);
        }

        @Override
        public AgentPermissions getPermissions() {
            return getConnection().getAgentPermissions();
        }

        /**
         * Returns a new object whose methods read permissions and the phone number format on each
         * call, so they reflect later changes.
         */
        @Override
        public TypeSettings getTypeSettings() {
            return new TypeSettings() {
                @Override
                public boolean isUnicodeAllowed() {
                    return getPermissions().isUtf8Allowed();
                }

                @Override
                public PhoneUtils.NumberFormat getNumberFormat() {
                    return getPersonalInfo().getPhoneNumberFormat();
                }
            };
        }

        @Override
        public LivePersonAccountConfig getLivePersonAccountConfig() {
            return getConnection().getLivePersonAccountConfig();
        }

        @Override
        public void restartStation() {
            AgentController.this.restartStation();
        }

        @Override
        public void addStationListener(Runnable listener) {
            stationListeners.addListener(listener);
        }

        @Override
        public void makeEchoCall() {
            AgentController.this.makeEchoCall();
        }

        @Override
        public boolean isEchoCall() {
            return AgentController.this.isEchoCall;
        }

        /**
         * The about dialog is created lazily in create() from localized templates, the version id
         * and the agent icon, with the main frame as owner.
         */
        @Override
        public void showAbout() {
            WindowSingletonManager.getInstance().show(
                    AboutDialog.class,
                    new AbstractWindowHandler() {
                        @Override
                        public Window create() {
                            return new AboutDialog(
                                    MessageFormat.format(MessageConstants.MSG_ABOUT_AGENT, "ExampleCo", "Service Edition"),
                                    MessageFormat.format(MessageConstants.MSG_ABOUT_AGENT_VERSION_ID, Version.VERSION_ID),
                                    MessageFormat.format(MessageConstants.MSG_ABOUT_AGENT_BUILD_ID,
                                            "01072022-dh01_nn-130.273.0", "20220701", "1530"),
                                    "Copyright (c) 2001-2022 ExampleCo Inc. All Rights Reserved.",
                                    CCImageCache.getSingleton().getIcon("resources/images/agent.png"),
                                    getMainFrame())
                                    .getDialog();
                        }
                    });
        }

        /**
         * Success needs no action. On failure ILLEGAL_STATE asks the agent to go ready,
         * INVALID_ARGUMENT reports an existing call, and any other cause shows a general error.
         */
        @Override
        public void requestTestCall() {
            getTaskManager().requestTestCall(new RequestListener<Object>() {
                @Override
                public void done(Object value) {
                }

                @Override
                public void failed(ErrorCause cause, Throwable reason) {
                    if (cause == ErrorCause.ILLEGAL_STATE) {
                        Five9OptionPane.showWarningDialog(getMainFrame(),
                                MessageConstants.MSG_GO_READY_TO_RECEIVE_CALL);
                    } else if (cause == ErrorCause.INVALID_ARGUMENT) {
                        Five9OptionPane.showWarningDialog(getMainFrame(),
                                MessageConstants.MSG_ALREADY_ON_CALL);
                    } else {
                        UIUtils.displayError(getMainFrame(),
                                com.syratec.constants.client.nt.MessageConstants.MSG_REQUEST_TEST_CALL, reason,
                                false);
                    }
                }
            });
        }

        /**
         * Before the UI exists the accelerator is buffered for doLoad; either way it is also added
         * to the browser listener, so the key works there too.
         */
        @Override
        public void registerAccelerator(KeyStroke keyStroke, Action action) {
            if (agentUI != null) {
                agentUI.registerAccelerator(keyStroke, action);
            } else {
                accelerators.add(Pair.make(keyStroke, action));
            }

            browserKeyStrokeListener.addAccelerator(keyStroke, action);
        }

        /**
         * Blocks calls to the agent's own user. Otherwise it shows an indeterminate progress
         * monitor while it loads the manual call settings and then the available campaigns, closes
         * it, works out the campaign list and default, and passes everything to
         * MakeCallController.
         */
        @Override
        public void makeCall(final Address address, final Long defaultCampaignId, final MakeCallReason makeCallReason) {
            LOG.entering("makeCall", new Object[]{address, defaultCampaignId});

            if (isCallingToMySelf(address)) {
                Five9OptionPane.showWarningDialog(getMainFrame(),
                        com.syratec.cc.ui.i18n.agent.Messages.WARN_CANNOT_CALL_TO_MYSELF);
                return;
            }

            final Five9ProgressMonitor pm = new Five9ProgressMonitor(getMainFrame(),
                    com.syratec.constants.client.MessageConstants.MSG_QUERYING_DATABASE,
                    null, 0, 100, UIConstants.BUTTON_HIDE);
            pm.setIndeterminate(true);
            getConnection().getManualCallsConfig(new RequestAdapter<AgentManualCallsConfig>() {
                @Override
                public void done(final AgentManualCallsConfig manualCallsConfig) {
                    getCampaignManager().requestAvailableCampaigns(new RequestAdapter<Collection<Long>>() {
                        @Override
                        public void done(Collection<Long> campaignIds) {
                            pm.close();
                            final AgentModel.ManualCallCampaignConfig campaignConfig =
                                    AgentModel.configureManualCallCampaigns(campaignIds, defaultCampaignId,
                                            manualCallsConfig, true);
                            MakeCallController
                                    .makeCall(agentCallback, address, defaultCampaignId,
                                            campaignConfig.getDefaultCampaignId(), campaignConfig.getCampaignIds(),
                                            makeCallReason);
                        }
                    });
                }
            });
        }

        /**
         * The actual dial step is passed as a Runnable to TcpaController.runIfNumberConfirmed
         * along with the number and this callback.
         */
        @Override
        public void makePreviewCall(final PreviewTask previewTask, final String numberName, final String number) {
            LOG.entering("makePreviewCall", new Object[]{previewTask, numberName, number});
            TcpaController.runIfNumberConfirmed(getMainFrame(), Strings.ACTION_MAKE_CALL, number, this, previewTask,
                    new Runnable() {
                        @Override
                        public void run() {
                            doMakePreviewCall(previewTask, numberName, number);
                        }
                    });
        }

        /**
         * Returns early if the task cannot call. It refreshes the number restrictions, ending the
         * preview when no number is allowed; if that ended the preview it stops. Otherwise it
         * looks up the restriction for the named number's index and warns instead of dialing for
         * any cause other than null or NO_RESTRICTIONS.
         */
        private void doMakePreviewCall(final PreviewTask previewTask, final String numberName, final String number) {
            LOG.entering("doMakePreviewCall", new Object[]{previewTask, numberName, number});

            if (!previewTask.canMakeCall()) {
                return;
            }

            previewTask.updateNumberRestrictions(
                    PreviewTask.UpdateNumberRestrictionsOption.END_PREVIEW_IF_NO_NUMBERS_ALLOWED,
                    new RequestAdapter<Object>() {
                        @Override
                        public void done(Object value) {
                            if (previewTask.isPreviewEndedByRestrictions()) {
                                return;
                            }

                            final int numberIndex = com.syratec.cc.ui.agent.Utils.getPredefinedNumberIndex(numberName);
                            final List<NumberDialingRestriction> restrictions = previewTask.getNumberRestrictions();
                            final RestrictionCause cause =
                                    com.syratec.cc.ui.agent.Utils.getRestrictionCause(restrictions, numberIndex);
                            if (cause != null && cause != RestrictionCause.NO_RESTRICTIONS) {
                                Five9OptionPane.showWarningDialog(
                                        getMainFrame(),
                                        MessageFormat.format(
                                                com.syratec.cc.ui.i18n.agent.Messages.WARN_DIAL_NOT_RECOMMENDED_NUMBER,
                                                AgentTranslator.restrictionCause(cause)));
                                return;
                            }

                            previewTask.makeCall(number);
                        }
                    });
        }

        /**
         * Refuses a callback assigned to this agent's own user id; otherwise MakeCallController
         * places it.
         */
        @Override
        public void makeCallback(CallbackValue callbackValue) {
            LOG.entering("makeCallback", new Object[]{callbackValue});

            if (isCallingToMySelf(callbackValue.getAgent())) {
                Five9OptionPane.showWarningDialog(getMainFrame(),
                        com.syratec.cc.ui.i18n.agent.Messages.WARN_CANNOT_CALL_TO_MYSELF);
                return;
            }

            MakeCallController.makeCall(agentCallback, callbackValue);
        }

        @Override
        public boolean hasActiveVoiceTask() {
            return AgentController.this.hasActiveVoiceTask();
        }

        @Override
        public boolean isOnWebChat() {
            return AgentController.this.isOnWebChat();
        }

        @Override
        public String uncompletedEmailWarning() {
            return emailController.uncompletedEmailWarning();
        }

        @Override
        public boolean isRestartingStation() {
            return restartingStation;
        }

        @Override
        public void addErrorListener(ErrorListener listener) {
            getConnection().addErrorListener(listener);
        }

        @Override
        public void removeErrorListener(ErrorListener listener) {
            getConnection().removeErrorListener(listener);
        }

        @Override
        public void addSalesforceListener(SalesforceListener listener) {
            getConnection().addSalesforceListener(listener);
        }

        @Override
        public void removeSalesforceListener(SalesforceListener listener) {
            getConnection().removeSalesforceListener(listener);
        }

        @Override
        public AgentData getAgentData() {
            return getConnection().getAgentData();
        }

        @Override
        public TaskManager getTaskManager() {
            return getConnection().getTaskManager();
        }

        @Override
        public CRMManager getCRMManager() {
            return getConnection().getCRMManager();
        }

        @Override
        public RecordingsManager getRecordingsManager() {
            return getConnection().getRecordingsManager();
        }

        @Override
        public SkillManager getSkillManager() {
            return getConnection().getSkillManager();
        }

        @Override
        public CampaignManager getCampaignManager() {
            return getConnection().getCampaignManager();
        }

        @Override
        public ParkedCallManager getParkedCallManager() {
            return getConnection().getParkedCallManager();
        }

        @Override
        public AudioFileManager getAudioFileManager() {
            return getConnection().getAudioFileManager();
        }

        @Override
        public CallbackManager getCallbackManager() {
            return getConnection().getCallbackManager();
        }

        @Override
        public PreviewTimerManager getPreviewTimerManager() {
            return previewTimerManager;
        }

        @Override
        public AudioDeviceSelector getAudioDeviceSelector() {
            return getConnection().getAudioDeviceSelector();
        }

        @Override
        public SoftphoneController getSoftphoneController() {
            return softphoneController;
        }

        @Override
        public StationInfo getStationInfo() {
            return getConnection().getStationInfo();
        }

        /**
         * Loads manual call settings and campaigns, filtering them with the external call
         * permission. An empty campaign list shows a permissions and campaigns warning and opens
         * nothing; otherwise the dialog gets the campaign ids, the callback's campaign, the
         * default and the CRM records.
         */
        @Override
        public void addCallbackDialog(final CallbackValue callback,
                final CRMRecordValue record,
                final Collection<CRMRecordValue> records) {
            LOG.entering("addCallbackDialog", new Object[]{callback, record});

            getConnection().getManualCallsConfig(new RequestAdapter<AgentManualCallsConfig>() {
                @Override
                public void done(final AgentManualCallsConfig manualCallsConfig) {
                    getCampaignManager().requestAvailableCampaigns(new RequestAdapter<Collection<Long>>() {
                        @Override
                        public void done(Collection<Long> campaignIds) {
                            final AgentModel.ManualCallCampaignConfig campaignConfig =
                                    AgentModel.configureManualCallCampaigns(campaignIds, callback.getCampaignId(),
                                            manualCallsConfig, getPermissions().canMakeCallsTo(AddressType.EXTERNAL));
                            if (campaignConfig.getCampaignIds().isEmpty()) {
                                Five9OptionPane.showWarningDialog(getMainFrame(),
                                        com.syratec.cc.ui.i18n.agent.Messages.WARN_CANT_CREATE_CALLBACK_CHECK_PERMISSIONS_AND_CAMPAIGNS);
                                return;
                            }
                            new AddCallbackDialog(
                                    getMainFrame(), AgentCallbackImpl.this, campaignConfig.getCampaignIds(), callback
                                    .getCampaignId(),
                                    campaignConfig.getDefaultCampaignId(), callback, record, records);
                        }
                    });
                }
            });
        }

        /**
         * Same lookup as addCallbackDialog, then opens the modify dialog for the callback with the
         * computed campaigns and default.
         */
        @Override
        public void modifyCallbackDialog(final CallbackValue callback) {
            LOG.entering("modifyCallbackDialog", new Object[]{callback});

            getConnection().getManualCallsConfig(new RequestAdapter<AgentManualCallsConfig>() {
                @Override
                public void done(final AgentManualCallsConfig manualCallsConfig) {
                    getCampaignManager().requestAvailableCampaigns(new RequestAdapter<Collection<Long>>() {
                        @Override
                        public void done(Collection<Long> campaignIds) {
                            final AgentModel.ManualCallCampaignConfig campaignConfig =
                                    AgentModel.configureManualCallCampaigns(campaignIds, callback.getCampaignId(),
                                            manualCallsConfig, getPermissions().canMakeCallsTo(AddressType.EXTERNAL));
                            new ModifyCallbackDialog(
                                    getMainFrame(), AgentCallbackImpl.this, campaignConfig.getCampaignIds(), callback
                                    .getCampaignId(),
                                    campaignConfig.getDefaultCampaignId(), callback);
                        }
                    });
                }
            });
        }

        @Override
        public Preferences getUserPreferences() {
            return userPrefs;
        }

        @Override
        public Frame getMainFrame() {
            return AgentController.this.getMainFrame();
        }

        @Override
        public String getShownComments() {
            // Delegates to the current call panel, which doLoad must have created.
            return currentCallController.getShownComments();
        }

        @Override
        public void requestLoggedUsers(SimpleRequestListener<Collection<RoledId>> listener) {
            getConnection().requestLoggedUsers(listener);
        }

        @Override
        public void sendMessage(String message, RoledId[] recipients) {
            getConnection().sendMessage(message, recipients);
        }

        @Override
        public void createChatSession(RoledId initiator) {
            getConnection().createChatSession(initiator);
        }

        @Override
        public void transferCurrentCall(Address address) {
            currentCallController.transfer(address);
        }

        @Override
        public void transferParkedCall(String callSessionId,
                Address address,
                int style,
                long postTransferDisposition,
                long postTransferDispositionTimeout,
                RequestListener<Object> callback) {
            getConnection().transferParkedCall(callSessionId, address, style, postTransferDisposition,
                    postTransferDispositionTimeout, callback);
        }

        @Override
        public void addNumberToDnc(String number) {
            getConnection().addNumberToDnc(number);
        }

        @Override
        public AgentObjectsCache getObjectsCache() {
            return getConnection().getObjectsCache();
        }

        /**
         * Remembers the component so later permission changes update it, then applies the current
         * permission at once.
         */
        @Override
        public void showIfVoiceEnabled(Component component) {
            voiceComponents.add(component);
            doShowIfVoiceEnabled(component);
        }

        @Override
        public void requestManualConnectors(CallTaskInfo callInfo, RequestListener<Collection<AgentConnectorValue>>
            connectors) {
            connectorsController.requestManualConnectors(callInfo, connectors);
        }

        @Override
        public void requestManualConnectors(PreviewTaskInfo callInfo, RequestListener<Collection<AgentConnectorValue>>
            connectors) {
            connectorsController.requestManualConnectors(callInfo, connectors);
        }

        @Override
        public void processManualConnector(AgentConnectorValue connector, CallTask task) {
            connectorsController.processManualConnector(connector, task);
        }

        @Override
        public void processManualConnector(AgentConnectorValue connector, PreviewTask task) {
            connectorsController.processManualConnector(connector, task);
        }

        @Override
        public boolean restartingStation() {
            return restartingStation;
        }

        @Override
        public void setRestartingStation(boolean value) {
            AgentController.this.setRestartingStation(value);
        }

        @Override
        public BrowserKeyStrokeListener getBrowserKeyStrokeListener() {
            return browserKeyStrokeListener;
        }

        /**
         * Wraps the menu item as an action that clicks it, so the browser key triggers the same
         * handler as the menu.
         */
        @Override
        public void addBrowserAccelerator(KeyStroke keyStroke, final JMenuItem menuItem) {
            browserKeyStrokeListener.addAccelerator(keyStroke, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    menuItem.doClick();
                }
            });
        }

        /**
         * Only AGENT addresses are checked; a null or non-agent address is never a self call.
         */
        private boolean isCallingToMySelf(final Address address) {
            return address != null && address.getType() == Address.Type.AGENT ?
                    isCallingToMySelf(address.getAgent().getAgentId()) : false;
        }

        /**
         * Compares with this agent's user id; if either id is null the result is false. For
         * example user 42 calling agent 42 is blocked.
         */
        private boolean isCallingToMySelf(Long agentId) {
            Long thisAgent = getPersonalInfo().getUserId();
            return thisAgent != null && thisAgent.equals(agentId);
        }

        /**
         * Same flow as helpContents, using the connectivity test URL and the voice test title for
         * errors.
         */
        @Override
        public void doConnectivityTest() {
            getConnection().getConnectivityTestURL(new RequestListener<URL>() {
                @Override
                public void done(URL url) {
                    try {
                        Desktop.getDesktop().browse(url.toURI());
                    } catch (IOException ex) {
                        UIUtils.displayError(getMainFrame(),
                                com.syratec.cc.ui.i18n.agent.UIConstants.MENU_VOICE_TEST, ex, false);
                    } catch (URISyntaxException ex) {
                        UIUtils.displayError(getMainFrame(),
                                com.syratec.cc.ui.i18n.agent.UIConstants.MENU_VOICE_TEST, ex, false);
                    }
                }

                @Override
                public void failed(ErrorCause cause, Throwable reason) {
                    UIUtils.displayError(getMainFrame(),
                            com.syratec.cc.ui.i18n.agent.UIConstants.MENU_VOICE_TEST, reason, false);
                }
            });
        }
    }

    /**
     * Raises the main window (if allowed) whenever a new agent task starts.
     */
    private class AgentTaskListenerImpl extends AgentTaskListenerAdapter {

        @Override
        public void taskInitiated(AgentTask task) {
            LOG.entering("taskInitiated", new Object[]{task});
            activateMainFrame();
        }
    }

    /**
     * Shows the reason when ending a preview fails, titled for end of previewing.
     */
    private class PreviewTaskErrorListenerImpl extends PreviewTaskErrorListenerAdapter {

        @Override
        public void endOfPreviewingFailed(ErrorCause cause, Throwable reason) {
            LOG.entering("endOfPreviewingFailed", new Object[]{cause, reason});
            UIUtils.displayError(
                    getMainFrame(),
                    Strings.TEXT_END_OF_PREVIEWING,
                    reason,
                    false);
        }
    }

    private class TaskListenerImpl extends TaskAdapter {

        /**
         * Builds the reconnect notice: automatic reconnects start with the restored text, other
         * logins with an empty string. For a virgin ACD session it adds the PBX text in PBX mode,
         * or the forced not-ready text if the agent was ready before. Blank messages are not
         * shown, e.g. a manual reconnect of a non-virgin session shows nothing.
         */
        public void postReconnect(ReadyState prevReadyState, LoginType loginType) {
            String message = loginType == LoginType.AUTORECONNECT ? Messages.MSG_CONNECTION_RESTORED : "";
            if (getConnection().isVirginACDSession()) {
                if (getConnection().getTaskManager().pbxMode()) {
                    message += com.syratec.cc.ui.i18n.agent.Messages.MSG_CONNECTION_RESTORED_PBX;
                } else if (prevReadyState != null && prevReadyState.isReady()) {
                    message += com.syratec.cc.ui.i18n.agent.Messages.MSG_CONNECTION_RESTORED_NOT_READY_STATE_FORCED;
                }
            }

            if (!StringUtils.isBlank(message)) {
                showConnectionRestoredMessage(MessageUtils.ConnectionRestoredMessageType.GENERAL, message);
            }
        }
    }

    private class SoftphoneListenerImpl extends SoftphoneListenerAdapter {

        /**
         * Shows each softphone error as a warning on the main frame.
         */
        @Override
        public void softphoneError(String msg) {
            Five9OptionPane.showWarningDialog(getMainFrame(), msg);
        }
    }

    private class CallTaskListenerImpl extends CallTaskListenerAdapter {

        /**
         * Tracks whether a start was last reported, so UIAngelConnection receives one start and
         * one finish per stretch of live call however many events arrive.
         */
        private boolean callActive;

        /**
         * Reports the call session id only on the switch from inactive to active.
         */
        private void onCallStarted(CallTask task) {
            if (!callActive) {
                callActive = true;
                UIAngelConnection.getInstance().onCallStarted(task.getTaskInfo().getCallSessionId());
            }
        }

        /**
         * Reports the finish only if a start was reported, so repeated end events send nothing
         * more.
         */
        private void onCallEnded(CallTask task) {
            if (callActive) {
                callActive = false;
                UIAngelConnection.getInstance().onCallFinished(task.getTaskInfo().getCallSessionId());
            }
        }

        @Override
        public void incomingCallRingingStarted(CallTask task) {
            // Raises the main window (if allowed) as soon as an incoming call rings.
            activateMainFrame();
        }

        @Override
        public void callAbandoned(CallTask task) {
            onCallEnded(task);
        }

        @Override
        public void callEnded(CallTask task) {
            onCallEnded(task);
        }

        @Override
        public void callConnected(CallTask task) {
            onCallStarted(task);
        }

        @Override
        public void callDisconnected(CallTask task) {
            onCallEnded(task);
        }

        /**
         * Hold counts as an end and off-hold as a new start: connect, hold, off-hold, hang up
         * sends start, finish, start, finish.
         */
        @Override
        public void callOnHold(CallTask task) {
            onCallEnded(task);
        }

        @Override
        public void callOffHold(CallTask task) {
            onCallStarted(task);
        }

        @Override
        public void callParked(CallTask task) {
            onCallEnded(task);
        }

        @Override
        public void callTransferred(CallTask task) {
            onCallEnded(task);
        }
    }

    /**
     * Creates the change-password dialog with the server's password policy. If the policy cannot
     * be read remotely no dialog is returned; if it holds an out-of-range value an error is shown
     * and no dialog is returned.
     */
    private class ChangePasswordHandler extends BaseWindowHandler<Dialog> {
        @Override
        protected Dialog doCreate() {
            PwdPolicy policy;
            try {
                policy = getConnection().getPasswordPolicy();
            } catch (RemoteException e) {
                return null;
            } catch (PwdPolicyOutOfRangeValueException e) {
                UIUtils.displayError(getMainFrame(), MessageConstants.MSG_CHANGE_PASSWORD,
                        "Password policy is in invalid state.", false);
                return null;
            }

            final Dialog dialog = PwdDialog.createPasswordDialog(
                    getMainFrame(), getConnection().getPersonalInfo().getUserName(), policy,
                    PwdChangeCause.CUSTOMER,
                    new PwdDialogCallback(getConnection(),
                            e -> UIUtils.displayError(getMainFrame(), MessageConstants.MSG_CHANGE_PASSWORD, e, false)) {
                        // Sends the new password to the server; only failures give feedback, as an
                        // error dialog.
                        public void passwordEntered(SecureValue password) {
                            getConnection().changePassword(password, new RequestAdapter<SecureValue>() {
                                public void failed(ErrorCause cause, Throwable reason) {
                                    UIUtils.displayError(getMainFrame(), MessageConstants.MSG_CHANGE_PASSWORD,
                                            reason, false);
                                }
                            });
                        }
                    });

            final AgentPermissions permissions = getConnection().getAgentPermissions();
            // Closes the dialog and warns if the agent loses the change-password permission while
            // it is open.
            final AgentPermissionsListener listener = new AgentPermissionsListener() {
                @Override
                public void permissionsChanged(AgentPermissions newValue) {
                    if (!newValue.canChangePassword()) {
                        dialog.dispose();
                        Five9OptionPane.showWarningDialog(getMainFrame(),
                                MessageConstants.MSG_REMOVED_PERMISSION_TO_CHANGE_PASSWORD);
                    }
                }
            };
            permissions.addListener(listener);
            // Removes the permission listener when the dialog closes, so the permissions object
            // stops calling into a disposed dialog.
            dialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    permissions.removeListener(listener);
                }
            });
            return dialog;
        }

        @Override
        protected void doSetup(Dialog window) {
        }
    }

    /**
     * Lombok generates a constructor taking both final fields in declaration order; subclasses
     * supply passwordEntered.
     */
    @RequiredArgsConstructor
    abstract static class PwdDialogCallback implements PwdDialog.Callback {
        private final AgentConnection connection;
        private final Consumer<Throwable> exceptionHandler;

        /**
         * Asks the server whether the new password is blacklisted; a remote failure is handed to
         * exceptionHandler first.
         */
        @Override
        public boolean isBlacklisted(SecureValue newPassword) {
            try {
                return connection.isPasswordBlacklisted(newPassword);
            } catch (RemoteException e) {
                exceptionHandler.accept(e);
                return false; // we do not know whether password is blacklisted, will go further to changePassword()
            }
        }
    }

    /**
     * Maps keystrokes to actions for keys reported by the embedded browser.
     */
    private static class BrowserKeyStrokeListenerImpl implements BrowserKeyStrokeListener {

        private final HashMap<KeyStroke, Action> map;

        BrowserKeyStrokeListenerImpl() {
            map = new HashMap<>();
        }

        /**
         * Ignores keys pressed without Control. Otherwise it runs every registered action whose
         * keystroke has the same key code, whatever its modifiers, with a null event, and returns
         * true if any ran; e.g. Ctrl+R with two keystrokes on R runs both.
         */
        @Override
        public boolean keyPressed(int keyCode, boolean controlPressed) {
            LOG.entering("keyPressed", new Object[]{keyCode, controlPressed});
            if (!controlPressed) {
                return false;
            }

            boolean keyProcessed = false;

            for (KeyStroke key : map.keySet()) {
                if (key.getKeyCode() == keyCode) {
                    map.get(key).actionPerformed(null);
                    keyProcessed = true;
                }
            }

            return keyProcessed;
        }

        /**
         * A keystroke registered again replaces its earlier action.
         */
        public void addAccelerator(KeyStroke keyStroke, Action action) {
            LOG.entering("addAccelerator", new Object[]{keyStroke, action});

            map.put(keyStroke, action);
        }
    }

    /**
     * A one-shot gate between the skill dialog's listener and postLoad.
     */
    private static class SkillSelectionWaiter {

        private boolean skillSelected;

        SkillSelectionWaiter() {
        }

        /**
         * Returns at once if skills were already chosen; otherwise waits on this monitor. An
         * interrupt is logged and the method returns as if released.
         */
        public synchronized void waitSelected() {
            if (skillSelected) {
                return;
            }

            try {
                wait();
            } catch (InterruptedException e) {
                LOG.warn("Interruption of skill selection waiting");
            }
        }

        /**
         * Wakes all waiters and records the selection, so later waitSelected calls return at once;
         * both run under the same monitor, so the waiter only wakes after this method leaves it.
         */
        public synchronized void notifySelected() {
            notifyAll();
            skillSelected = true;
        }
    }
}
