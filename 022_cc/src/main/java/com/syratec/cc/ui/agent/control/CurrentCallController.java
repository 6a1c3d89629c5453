package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallAttachedData;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.EndOfPreviewingOption;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.cc.interfaces.WorksheetUtils;
import com.syratec.cc.interfaces.agent.AgentConnectorValue;
import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.Id2NameListCellRenderer;
import com.syratec.cc.ui.WorksheetWizard;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentCommonDispositionUtils;
import com.syratec.cc.ui.agent.AgentDispositionUtils;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.CCAgent;
import com.syratec.cc.ui.agent.CurrentCallCallback;
import com.syratec.cc.ui.agent.CurrentCallPanel;
import com.syratec.cc.ui.agent.Utils;
import com.syratec.cc.ui.agent.model.AgentCAVFieldKeeper;
import com.syratec.cc.ui.agent.model.AgentInfoListener;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.CallData;
import com.syratec.cc.ui.agent.model.CallDataEx;
import com.syratec.cc.ui.agent.model.CallState;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.CallTaskListener;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.CampaignDispositionHolder;
import com.syratec.cc.ui.agent.model.ConferenceParticipant;
import com.syratec.cc.ui.agent.model.ParkedCall;
import com.syratec.cc.ui.agent.model.ParkedCallManager;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskInfo;
import com.syratec.cc.ui.agent.model.PreviewTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.SoftphoneManager;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackState;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTaskInfo;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTaskListenerAdapter;
import com.syratec.cc.ui.agent.script.ScriptAreaLocationListener;
import com.syratec.cc.ui.agent.tcpa.TcpaController;
import com.syratec.cc.ui.agent.ui.AgentTranslator;
import com.syratec.cc.ui.agent.ui.parked.ParkedCallsListener;
import com.syratec.cc.ui.agent.ui.readystate.ReadyStateMenu;
import com.syratec.cc.ui.agent.ui.selectcrm.SelectCRMRecordController;
import com.syratec.cc.ui.agent.ui.selectcrm.SelectCRMRecordHandler;
import com.syratec.cc.ui.common.DispositionUtils;
import com.syratec.cc.ui.dialpad.Dialpad;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.model.ConnectionStateListenerAdapter;
import com.syratec.cc.ui.model.Model;
import com.syratec.constants.client.KeyStrokeConstants;
import com.syratec.constants.client.MessageConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.inf.interfaces.NamedObjectComparator;
import com.syratec.inf.interfaces.NamedObjectUtils;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.MenuSelectionAdapter;
import com.syratec.ui.ToggleButtonsController;
import com.syratec.ui.UIUtils;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import com.syratec.util.StringFieldKeeper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.functors.AndPredicate;
import org.apache.commons.collections15.functors.TruePredicate;

/**
 * Controller of the current-call panel, built once from the agent callback and softphone manager;
 * its state lives in fields written by listener callbacks and Swing actions and read back by
 * updateActions.
 */
class CurrentCallController extends PanelControllerBase {
  private static final Logger LOG = new Logger(CurrentCallController.class);

  // Dialog singletons keys.

  private static final String SELECT_CRM_KEY = "select_crm_call";

  /**
   * Marks an action whose press opens a menu of choices: set disposition or leave conference with
   * a disposition menu, or the manual connector action with two or more connectors.
   */
  static private final ImageIcon BLACK_DOWN_ARROW_ICON = CCImageCache.getSingleton()
      .getIcon("resources/images/downarrow-black.png");

  private final CallFieldsController callFieldsController;
  private final PreviewFieldsController previewFieldsController;
  /**
   * Shows CRM sessions of the preview record; previewInitiated sets its record manager and CDR
   * session id, previewEnded sets both back to null.
   */
  private final CRMSessionsController previewSessionsController;

  /**
   * Created in createActions before the panel and menu are built, since CurrentCallCallbackImpl
   * and createMenu hand these fields out; updateActions is where their enabled state is set.
   */
  private Action disconnectAction;
  private Action parkAction;
  private Action loadScriptAction;
  private Action transferAction;
  private Action conferenceAction;
  private Action leaveConferenceAction;
  private Action setDispositionAction;
  private Action selectCRMAction;
  private Action lookupByANIAction;
  private Action lookupCustomerAction;
  private Action newRecordBlankAction;
  private Action newRecordCurrentAction;
  private Action worksheetAction;
  private Action manualConnectorAction;
  private Action atEndOfCallSwitchToAction;
  private Action callCustomerAction;
  private Action answerAction;
  private Action rejectAction;

  /**
   * Each toggle controller keeps all hold or record buttons and check-box items registered with it
   * in one selected and enabled state, and runs the listener given in createActions when any of
   * them is clicked.
   */
  private ToggleButtonsController holdController;
  private ToggleButtonsController recordController;

  /**
   * Built and cached by createMenu, which the constructor calls, so the menu fields read by
   * updateActions exist once construction has finished.
   */
  private JMenu menuBarMenu;
  private JMenuItem leaveConferenceItem;
  private JMenu leaveConferenceMenu;
  /**
   * Disabled placeholder returned by createActiveDispositionItems when no disposition item could
   * be built; one instance is reused by every such menu.
   */
  private final JMenuItem noDispositionsItem;
  private JMenu setDispositionMenu;
  private JMenuItem endCallItem;
  private JMenu atEndOfCallSwitchToMenu;

  private final CurrentCallPanel panel;
  private final ScriptLoader scriptLoader = new ScriptLoader();
  private final AudioFileController audioFileController;

  private final SoftphoneManager softphoneManager;
  /**
   * Set by the softphone listener's enableAnswerButton; while true, the answer action picks up the
   * softphone instead of answering a call task or live callback.
   */
  private boolean isToAnswerSoftphone;
  /**
   * True after the current call connected; callInitiated resets it so callDisconnected warns of a
   * remote hang-up only for calls that had connected.
   */
  private boolean wasConnected;

  /**
   * Wizard for the current call's worksheet, or null; it is reused by later starts so answers
   * carry over, and clearCall closes it and sets it back to null.
   */
  private WorksheetWizard worksheetWizard;
  /**
   * Time in milliseconds when the wizard was created; each save computes the worksheet duration
   * from it.
   */
  private long worksheetStart;

  /**
   * Campaign dispositions of the current call, set by loadDispositions when the reply arrives;
   * while null the active disposition menu of both call handlers is disabled.
   */
  private CampaignDispositionHolder callDispositionHolder;
  /**
   * Dispositions offered for skipping the current preview record; setupPreview clears it and
   * stores the reply only if that preview is still current.
   */
  private CampaignDispositionHolder skipDispositionHolder;

  /**
   * Manual connectors sorted by NamedObjectComparator, per task type: the CALL entry comes from
   * setupCall and is removed in clearCall, the PREVIEW entry comes from setupPreview and is
   * removed in previewEnded.
   */
  private final Map<ActiveTaskType, List<AgentConnectorValue>> manualConnectors =
      new EnumMap<>(ActiveTaskType.class);

  /**
   * Worksheet questions of the current call's campaign; stays null until setupCall's request
   * answers and is reset to null by clearCall.
   */
  private Collection<PDQuestionValue> activeWorksheet;

  /**
   * One handler per EndTaskType, filled in the constructor; lookups use the result directly, so
   * each of the three types needs its entry, and get with a null type yields null.
   */
  private final Map<EndTaskType, EndTaskHandler> endTaskHandlers =
      new EnumMap<>(EndTaskType.class);

  /**
   * Order matters: actions and end-task handlers must exist before the panel, which takes them
   * through CurrentCallCallbackImpl, and before createMenu; the listeners are attached after the
   * panel is built because their callbacks use it.
   */
  public CurrentCallController(final AgentCallback callback, SoftphoneManager softphoneManager) {
    LOG.entering("<init>", callback, softphoneManager);
    this.softphoneManager = softphoneManager;

    callFieldsController = new CallFieldsController(callback);
    previewFieldsController = new PreviewFieldsController(callback);
    previewFieldsController.setSelectNumberOption(
        DataFieldsController.SelectNumberOption.FORCE_NUMBER_LIST_POPUP);
    // Any edit in the preview data fields reruns updateActions, because the call-customer action
    // depends on the preview's number count.
    previewFieldsController.setListener(new DataFieldsController.Listener() {
      @Override
      public void dataFieldChanged() {
        CurrentCallController.this.updateActions();
      }
    });
    previewSessionsController = new CRMSessionsController(callback);
    previewSessionsController
        .setSessionsTableTitleOption(CRMSessionsController.SessionsTableTitleOption.DO_NOT_DISPLAY_RECORD);

    // The incoming-task dialog controller is created here but no reference to it is kept.
    new IncomingTaskDialogController(callback);

    createActions();
    createEndTaskHandlers();

    panel = new CurrentCallPanel(callback, new CurrentCallCallbackImpl());
    callback.addConnectionStateListener(new ConnectionStateListenerImpl());
    // Separate subscribers for call, live callback and preview tasks; each maps its task's events
    // to panel updates and updateActions.
    taskManager().addTaskSubscriber(new SimpleTaskSubscriber(new CallTaskListenerImpl()));
    taskManager().addTaskSubscriber(new SimpleTaskSubscriber(new LiveCallbackTaskListenerImpl()));
    taskManager().addTaskSubscriber(new SimpleTaskSubscriber(new PreviewTaskListenerImpl()));
    callback.getPersonalInfo().addListener(new AgentInfoListenerImpl());
    callback.getPermissions().addListener(new AgentPermissionsListenerImpl());
    panel.getParkedCallsController().setParkedCallListener(new ParkedCallsListenerImpl());
    callback.getParkedCallManager().addListener(new ParkedCallManagerListener());

    createMenu();

    audioFileController = new AudioFileController(new AudioFileController.Callback() {

      @Override
      public AgentCallback getAgentCallback() {
        return callback;
      }

      @Override
      public Component getContentPanel() {
        return panel.getContentPanel();
      }

      @Override
      public void adjustAudioFilePanel() {
        panel.adjustAudioFilePanel();
      }

      @Override
      public void updateAudioFilePanelAvailability() {
        panel.updateAudioFilePanelAvailability();
      }
    });

    noDispositionsItem = new JMenuItem(Strings.TEXT_NO_DISPOSITIONS);
    noDispositionsItem.setEnabled(false);

    softphoneManager.addSoftphoneListener(new SoftphoneListenerImpl());
    // Station changes rerun updateActions, whose dial pad state depends on
    // softphoneManager.isRegistered().
    callback.addStationListener(new Runnable() {
      @Override
      public void run() {
        updateActions();
      }
    });
  }

  @Override
  public Collection<Component> createToolButtons() {
    ArrayList<Component> result = new ArrayList<Component>();
    AbstractButton button = CCAgent.createToolbarButton(disconnectAction);
    button.setIcon(CCImageCache.getSingleton().getIcon("resources/images/disconnect.png"));
    button.setToolTipText(UIConstants.TOOL_TIP_WRAPUP_CALL);
    getCallback().showIfVoiceEnabled(button);
    result.add(button);

    Map<Long, StandardDisposition> callStandardDispositions =
        endTaskHandlers.get(EndTaskType.CALL_DISPOSITION).getStandardDispositions();
    StandardDisposition[] toolbarStandardDispositions =
        {callStandardDispositions.get(DispositionUtils.RECYCLE),
            callStandardDispositions.get(DispositionUtils.DO_NOT_CALL)};
    // Each button is bound to the standard disposition's own action, so updateActions enables or
    // disables it through that action.
    for (final StandardDisposition standardDisposition : toolbarStandardDispositions) {
      final AbstractButton dispositionButton =
          CCAgent.createToolbarButton(standardDisposition.action);
      dispositionButton.setIcon(standardDisposition.icon);
      dispositionButton.setToolTipText(standardDisposition.toolTip);
      getCallback().getPermissions().addListener(new AgentPermissionsListener() {
        @Override
        public void permissionsChanged(AgentPermissions permissions) {
          CurrentCallController.this.setVisible(dispositionButton, standardDisposition);
        }
      });
      result.add(dispositionButton);
    }

    button = CCAgent.createToolbarButton(loadScriptAction);
    button.setIcon(CCImageCache.getSingleton().getIcon("resources/images/props.png"));
    button.setToolTipText(UIConstants.TOOL_TIP_LOAD_SCRIPT);
    getCallback().showIfVoiceEnabled(button);
    result.add(button);
    return result;
  }

  @Override
  public Icon getHeaderIcon() {
    return CCImageCache.getSingleton().getIcon("resources/images/currentcall-header.png");
  }

  @Override
  public Icon getIcon() {
    return CCImageCache.getSingleton().getIcon("resources/images/currentcall.png");
  }

  @Override
  public JMenu createMenu() {
    if (menuBarMenu != null)
      return menuBarMenu;

    menuBarMenu = new JMenu();

    JMenuItem disconnectItem = new JMenuItem();
    disconnectItem.setAction(disconnectAction);
    disconnectItem.setText(UIConstants.BUTTON_WRAPUP_CALL);
    disconnectItem.setIcon(CCImageCache.getSingleton().getIcon("resources/images/disconnect.png"));
    disconnectItem.setAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_WRAP_CALL));
    getCallback().addBrowserAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_WRAP_CALL), disconnectItem);
    menuBarMenu.add(disconnectItem);

    setDispositionMenu = new JMenu();
    Translator.applyLabelEx(setDispositionMenu, Strings.ACTION_SET_DISPOSITION);
    menuBarMenu.add(setDispositionMenu);
    // The set-disposition submenu is rebuilt each time it opens, for the current task type:
    // CALL_DISPOSITION with a call, SKIP_PREVIEW with an active preview; with neither, the
    // previous items are left in place.
    setDispositionMenu.addMenuListener(new MenuSelectionAdapter() {
      @Override
      public void menuSelected(final MenuEvent e) {
        EndTaskType endTaskType = getCurrentSetDispositionType();
        if (endTaskType != null) {
          setDispositionMenu.removeAll();
          addMainMenuDispositionItems(endTaskType, setDispositionMenu);
        }
      }
    });

    // Shown instead of the set-disposition submenu when the handler turns its menu off, as for an
    // internal call; it fires setDispositionAction directly.
    endCallItem = new JMenuItem(Strings.ACTION_END_CALL);
    endCallItem.addActionListener(setDispositionAction);
    menuBarMenu.add(endCallItem);

    atEndOfCallSwitchToMenu = new JMenu();
    Translator.applyLabelEx(atEndOfCallSwitchToMenu, Strings.ACTION_AT_END_OF_CALL_SWITCH_TO);
    menuBarMenu.add(atEndOfCallSwitchToMenu);
    // Rebuilt on each open from a fresh ReadyStateMenu after selectReadyState: ready items, a
    // separator, then not-ready items; nothing is rebuilt while the menu is disabled, which
    // updateActions does whenever there is no call.
    atEndOfCallSwitchToMenu.addMenuListener(new MenuSelectionAdapter() {
      @Override
      public void menuSelected(final MenuEvent e) {
        if (atEndOfCallSwitchToMenu.isEnabled()) {
          atEndOfCallSwitchToMenu.removeAll();
          ReadyStateMenu readyStateMenu = new ReadyStateMenu(getCallback(), ReadyStateMenu.IconMode.SET);
          readyStateMenu.selectReadyState();
          addMenuItems(readyStateMenu, ReadyStateMenu.Readiness.READY);
          atEndOfCallSwitchToMenu.addSeparator();
          addMenuItems(readyStateMenu, ReadyStateMenu.Readiness.NOT_READY);
        }
      }

      private void addMenuItems(ReadyStateMenu readyStateMenu, ReadyStateMenu.Readiness readiness) {
        for (JMenuItem item : readyStateMenu.getReadyStateItems(readiness)) {
          atEndOfCallSwitchToMenu.add(item);
        }
      }
    });

    menuBarMenu.addSeparator();

    // Joined to the record toggle controller, so its check mark follows the recording state that
    // updateActions pushes into the controller.
    JCheckBoxMenuItem recordItem = new JCheckBoxMenuItem();
    recordController.add(recordItem);
    Translator.applyLabelEx(recordItem, Strings.ACTION_RECORD_CALL);
    recordItem.setPressedIcon(CCImageCache.getSingleton().getIcon("resources/images/red.png"));
    menuBarMenu.add(recordItem);

    // Joined to the hold toggle controller, so selecting it holds or unholds the call and its
    // check mark follows the hold state.
    JCheckBoxMenuItem holdItem = new JCheckBoxMenuItem();
    holdController.add(holdItem);
    Translator.applyLabelEx(holdItem, Strings.ACTION_PLACE_CALL_ON_HOLD);
    holdItem.setAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_HOLD_CALL));
    getCallback().addBrowserAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_HOLD_CALL), holdItem);
    menuBarMenu.add(holdItem);

    JMenuItem parkItem = new JMenuItem();
    parkItem.setAction(parkAction);
    Translator.applyLabelEx(parkItem, Strings.ACTION_PARK_CALL);
    parkItem.setAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_PARK_CALL));
    getCallback().addBrowserAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_PARK_CALL), parkItem);
    menuBarMenu.add(parkItem);

    // Retrieve and transfer items for parked calls come from the panel's parked-calls controller,
    // which updateActions feeds through setExternalStates.
    menuBarMenu.add(panel.getParkedCallsController().createRetrieveItem());

    JMenuItem conferenceItem = new JMenuItem();
    conferenceItem.setAction(conferenceAction);
    Translator.applyLabelEx(conferenceItem, Strings.ACTION_ADD_CONF_PARTY);
    conferenceItem.setAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_ADD_CONF_PARTY));
    getCallback().addBrowserAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_ADD_CONF_PARTY),
        conferenceItem);
    menuBarMenu.add(conferenceItem);

    // A plain item and a submenu both exist for leaving a conference; updateActions shows exactly
    // one of them, depending on whether the LEAVE_CONFERENCE handler uses a disposition menu.
    leaveConferenceItem = new JMenuItem();
    leaveConferenceItem.setAction(leaveConferenceAction);
    Translator.applyLabelEx(leaveConferenceItem, Strings.ACTION_LEAVE_CONF);
    menuBarMenu.add(leaveConferenceItem);

    leaveConferenceMenu = new JMenu();
    Translator.applyLabelEx(leaveConferenceMenu, Strings.ACTION_LEAVE_CONF);
    menuBarMenu.add(leaveConferenceMenu);
    // Rebuilt on each open so the disposition items match the conference and the dispositions
    // loaded at that moment.
    leaveConferenceMenu.addMenuListener(new MenuSelectionAdapter() {
      @Override
      public void menuSelected(final MenuEvent e) {
        leaveConferenceMenu.removeAll();
        addMainMenuDispositionItems(EndTaskType.LEAVE_CONFERENCE, leaveConferenceMenu);
      }
    });

    JMenuItem transferCurrentCallItem = new JMenuItem();
    transferCurrentCallItem.setAction(transferAction);
    Translator.applyLabelEx(transferCurrentCallItem, Strings.ACTION_TRANSFER_CURRENT_CALL);
    transferCurrentCallItem.setAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_TRANSFER_CURRENT_CALL));
    getCallback().addBrowserAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_TRANSFER_CURRENT_CALL),
        transferCurrentCallItem);
    menuBarMenu.add(transferCurrentCallItem);

    menuBarMenu.add(panel.getParkedCallsController().createTransferItem());

    JMenuItem worksheetItem = new JMenuItem();
    worksheetItem.setAction(worksheetAction);
    Translator.applyLabelEx(worksheetItem, Strings.ACTION_START_WORKSHEET);
    menuBarMenu.add(worksheetItem);

    menuBarMenu.addSeparator();

    JMenuItem loadScriptItem = new JMenuItem();
    loadScriptItem.setAction(loadScriptAction);
    loadScriptItem.setText(UIConstants.BUTTON_LOAD_SCRIPT);
    loadScriptItem.setIcon(CCImageCache.getSingleton().getIcon("resources/images/props.png"));
    menuBarMenu.add(loadScriptItem);

    return menuBarMenu;
  }

  /**
   * Dial pad button handed to the transfer, parked-call transfer and conference dialogs; it uses
   * the softphone controller's dial pad callback.
   */
  private JButton createDialpadButton() {
    return Dialpad.createDialpadButton(getCallback().getSoftphoneController().getDialpadCallback(),
        Strings.ACTION_USE_DIAL_PAD);
  }

  @Override
  public AgentPanelBase getAgentPanel() {
    return panel;
  }

  @Override
  public void initialLoad() {
    // so far no data is actually loaded
  }

  @Override
  public String getLabelEx() {
    return Strings.ACTION_CURRENT_CALL;
  }

  public String getShownComments() {
    return panel.getComments();
  }

  public int openURLSync(String url) {
    return panel.openURLSync(url);
  }

  public boolean isBrowserAvailable() {
    return panel.isBrowserAvailable();
  }

  public void close() {
    panel.close();
  }

  @Override
  protected void updateActions() {
    LOG.entering("updateActions()");

    super.updateActions();
    loadScriptAction.setEnabled(isActive());
    AgentPermissions permissions = getCallback().getPermissions();
    CallState callState = getCallState();
    CallTask callTask = getCallTask();
    CallTaskInfo callTaskInfo = getCallTaskInfo();
    boolean isCallOperableEx = AgentControl.isCallOperableEx(getCallback());
    boolean hasActivePreview = hasActivePreview();

    // internalCall is false when there is no call task info, so the CRM and worksheet conditions
    // below then hinge on hasCall alone.
    boolean internalCall = callTaskInfo != null && callTaskInfo.isInternal();
    // The dial pad needs a registered softphone; the permission getDialpadBeforeConnection decides
    // whether it opens once the call can be disconnected or only once it is connected.
    panel.enableDialpad(softphoneManager.isRegistered()
        && (permissions.getDialpadBeforeConnection() ? callState.callDisconnectable() : callState.callConnected()));
    panel.showManualConnectorAction(permissions.canUseConnectors());
    boolean selectCRMEnabled = callState.hasCall() && !internalCall;
    UserInfo.UserProfile userProfile = getCallback().getPersonalInfo().getUserProfile();
    // A missing user profile counts as allowing CRM lookup; the flag only shows or hides the
    // lookup-customer control.
    boolean canPerformCRMLookup = (userProfile == null) || userProfile.getCanPerformCrmLookup();
    selectCRMAction.setEnabled(selectCRMEnabled);
    // Lookup by ANI is enabled only when the call's CRM loader holds more than one record, e.g. 2
    // records; with 0 or 1 there is nothing to choose between.
    lookupByANIAction.setEnabled(selectCRMEnabled && callTask.getCRMLoader().getRecords().size() > 1);
    lookupCustomerAction.setEnabled(selectCRMEnabled);
    panel.setLookupCustomerVisible(canPerformCRMLookup);
    newRecordBlankAction.setEnabled(selectCRMEnabled);
    newRecordCurrentAction.setEnabled(selectCRMEnabled && callTask.getCRMRecordID() != null);
    // Wrap-up needs a disconnectable, non-internal call and the wrap-up permission.
    disconnectAction.setEnabled(
        callTask != null && callTask.isDisconnectable() && !callTaskInfo.isInternal() && permissions.canWrapupCall());
    // Hold stays enabled while the call is on hold even without the hold permission, so a held
    // call can still be taken off hold.
    holdController.setEnabled(isCallOperableEx && (permissions.canPlaceCallOnHold() || callState.isOnHold()));
    holdController.setSelected(callState.isOnHold());
    // Park needs an operable call, zero conference participants, the park permission and no
    // activity ban.
    parkAction.setEnabled(isCallOperableEx && (AgentControl.getConferenceParticipantsCount(getCallback()) == 0)
        && permissions.canParkCall() && !getCallback().isActivityBanned());
    // Without the recording permission the record control still shows while a non-automatic
    // recording runs, so that recording keeps its control.
    boolean isRecordActionVisible = permissions.canMakeRecordings()
        || (callTask != null && callTask.isRecording() && !callTask.isAutoRecording());
    recordController.setVisible(isRecordActionVisible);
    recordController
        .setEnabled(isRecordActionVisible && isCallOperableEx && callTask.isRecordingAllowed());
    recordController.setSelected(callTask != null && callTask.isRecording());
    transferAction
        .setEnabled(permissions.canTransfer() && AgentControl.isCallTransferable(getCallback()));
    conferenceAction.setEnabled(
        permissions.canCreateConference() && AgentControl.isCallConferenceable(getCallback()));
    panel.getParkedCallsController().setExternalStates(callState.hasCall() || hasActivePreview, isCallOperableEx);
    // Worksheet needs a non-internal call with a loaded worksheet, and either permission to edit
    // number CRM fields or valid numbers on the call's CRM record in the agent's format.
    worksheetAction.setEnabled(callState.hasCall() && hasWorksheet() && !internalCall && (permissions
        .canEditNumberCRMFields()
        || Utils.areNumbersValid(callTask.getCRMRecord(),
            getCallback().getPersonalInfo().getPhoneNumberFormat())));
    // Manual connector is enabled with at least one connector; with two or more the arrow icon
    // signals the menu that manualConnector then opens.
    List<AgentConnectorValue> connectors = getActiveManualConnectors();
    manualConnectorAction.setEnabled(connectors != null && !connectors.isEmpty());
    ImageIcon manualConnectorIcon =
        connectors != null && connectors.size() > 1 ? BLACK_DOWN_ARROW_ICON : null;
    manualConnectorAction.putValue(Action.SMALL_ICON, manualConnectorIcon);
    atEndOfCallSwitchToAction.setEnabled(callState.hasCall());
    atEndOfCallSwitchToMenu.setEnabled(callState.hasCall());

    panel.setCommentsMode(getCommentsMode());

    // The leave-conference button needs the handler enabled and an active disposition menu ready;
    // the submenu needs only the handler enabled.
    EndTaskHandler leaveConferenceHandler = endTaskHandlers.get(EndTaskType.LEAVE_CONFERENCE);
    boolean isLeaveConferenceEnabled = leaveConferenceHandler.isEnabled();
    leaveConferenceAction
        .setEnabled(isLeaveConferenceEnabled && leaveConferenceHandler.isActiveDispositionMenuEnabled());
    leaveConferenceMenu.setEnabled(isLeaveConferenceEnabled);
    boolean isLeaveConferenceMenuEnabled = leaveConferenceHandler.isDispositionMenuEnabled();
    leaveConferenceItem.setVisible(!isLeaveConferenceMenuEnabled);
    leaveConferenceMenu.setVisible(isLeaveConferenceMenuEnabled);
    leaveConferenceAction.putValue(Action.SMALL_ICON, isLeaveConferenceMenuEnabled ? BLACK_DOWN_ARROW_ICON : null);
    // With neither call nor preview the type is null, the lookup gives null, set disposition is
    // disabled and the submenu stays visible but disabled.
    EndTaskHandler setDispositionHandler = endTaskHandlers.get(getCurrentSetDispositionType());
    boolean isSetDispositionEnabled = setDispositionHandler != null && setDispositionHandler.isEnabled();
    setDispositionAction.setEnabled(isSetDispositionEnabled && setDispositionHandler.isActiveDispositionMenuEnabled());
    setDispositionMenu.setEnabled(isSetDispositionEnabled);
    boolean isSetDispositionMenuEnabled =
        (setDispositionHandler == null) || setDispositionHandler.isDispositionMenuEnabled();
    setDispositionMenu.setVisible(isSetDispositionMenuEnabled);
    endCallItem.setVisible(!isSetDispositionMenuEnabled);
    // One action switches role: with a menu it reads Set Disposition with an arrow; without one,
    // as for an internal call, it reads End Call and setDisposition ends the task directly.
    if (isSetDispositionMenuEnabled) {
      setDispositionAction.putValue(Action.NAME, Translator.getPureLabel(Strings.ACTION_SET_DISPOSITION));
      setDispositionAction.putValue(Action.SMALL_ICON, BLACK_DOWN_ARROW_ICON);
    } else {
      setDispositionAction.putValue(Action.NAME, Strings.ACTION_END_CALL);
      setDispositionAction.putValue(Action.SMALL_ICON, null);
    }

    // Each standard disposition action is enabled only while its handler is enabled and its
    // Enability passes, e.g. RECYCLE needs the call task info to allow recycling.
    for (EndTaskType endTaskType : EndTaskType.values()) {
      EndTaskHandler endTaskHandler = endTaskHandlers.get(endTaskType);
      boolean endTaskEnabled = endTaskHandler.isEnabled();
      for (StandardDisposition standardDisposition : endTaskHandlers.get(endTaskType).getStandardDispositions().values())
        standardDisposition.action.setEnabled(endTaskEnabled && standardDisposition.enability.isEnabled());
    }

    // Call Customer needs at least one preview number and an active preview with no call started
    // yet; numberCount 0 keeps it disabled.
    int numberCount = previewFieldsController.getNumberCount();
    boolean previewCallEnabled = !callState.callStarted() && hasActivePreview;
    callCustomerAction.setEnabled(numberCount > 0 && previewCallEnabled);
    // A ringing call or a live callback in the ANSWERING state both count as answering, enabling
    // answer and reject.
    boolean isAnswering = callState.answering()
        || (taskManager().getLiveCallbackState() == LiveCallbackState.ANSWERING);
    // A pending softphone answer request also enables answer, even without any ringing task.
    answerAction.setEnabled(isToAnswerSoftphone || isAnswering);
    panel.setRejectVisible(permissions.canRejectCalls());
    rejectAction.setEnabled(isAnswering);
    panel.setWebNavigationEnabled(permissions.canSurfTheWeb());

    panel.adjustActionButtons();
  }

  /**
   * Shows 1 on the panel while the call state is accepted and 0 otherwise.
   */
  private void updateNumber() {
    int number = taskManager().callState().accepted() ? 1 : 0;
    // indicate accepted call
    setNumber(number);
  }

  /**
   * Opens the transfer dialog for the current call, pre-filled with address, which is null from
   * the transfer action; the data source lets the dialog check or cancel the worksheet first. Does
   * nothing without a call task.
   */
  void transfer(final Address address) {
    LOG.entering("transfer", address);
    CallTask callTask = getCallTask();
    if (callTask != null) {
      TransferHandler.show(new CurrentCallTransferCallback(callTask, new CurrentCallTransferCallback.DataSource() {
        @Override
        public AgentCallback getCallback() {
          return CurrentCallController.this.getCallback();
        }

        @Override
        public JButton createDialpadButton() {
          return CurrentCallController.this.createDialpadButton();
        }

        @Override
        public Address getDefaultAddress() {
          return address;
        }

        @Override
        public boolean isWorksheetFinishedOrAbsent() {
          return CurrentCallController.this.isWorksheetFinishedOrAbsent();
        }

        @Override
        public boolean cancelWorksheetIfConfirmed() {
          return CurrentCallController.this.cancelWorksheetIfConfirmed();
        }
      }));
    }
  }

  private boolean hasWorksheet() {
    return WorksheetUtils.doesWorksheetExist(activeWorksheet);
  }

  /**
   * True when no worksheet is loaded, there is no call, or the saved worksheet is marked finished;
   * an unfinished saved worksheet, or none saved yet while one is loaded, gives false.
   */
  private boolean isWorksheetFinishedOrAbsent() {
    CallTask callTask = getCallTask();
    return !hasWorksheet() || callTask == null
        || (callTask.getWorksheetToSave() != null && callTask.getWorksheetToSave().isFinished());
  }

  private TaskManager taskManager() {
    return getCallback().getTaskManager();
  }

  private CallTask getCallTask() {
    return taskManager().getCallTask();
  }

  private LiveCallbackTask getLiveCallbackTask() {
    return taskManager().getLiveCallbackTask();
  }

  private PreviewTask getPreviewTask() {
    return taskManager().getPreviewTask();
  }

  private CallTaskInfo getCallTaskInfo() {
    return taskManager().getCallTaskInfo();
  }

  private CallState getCallState() {
    return taskManager().callState();
  }

  /**
   * A preview counts as active only while its state is processing; a postponed preview does not.
   */
  private boolean hasActivePreview() {
    return taskManager().previewState().processing();
  }

  /**
   * No call gives NO_CALL. An internal call gives INTERNAL_CALL while it has no comments and
   * READ_ONLY once it has some. An external call gives ACTIVE if number CRM fields may be edited
   * or its record's numbers are valid in the agent's format, else READ_ONLY.
   */
  private CurrentCallPanel.CommentsMode getCommentsMode() {
    if (!getCallState().hasCall())
      return CurrentCallPanel.CommentsMode.NO_CALL;

    CallTask callTask = getCallTask();

    if (callTask.getTaskInfo().isInternal())
      return StrUtils.isEmpty(callTask.getComments()) ? CurrentCallPanel.CommentsMode.INTERNAL_CALL
          : CurrentCallPanel.CommentsMode.READ_ONLY;

    if (getCallback().getPermissions().canEditNumberCRMFields()
        || Utils.areNumbersValid(callTask.getCRMRecord(),
            getCallback().getPersonalInfo().getPhoneNumberFormat()))
      return CurrentCallPanel.CommentsMode.ACTIVE;

    return CurrentCallPanel.CommentsMode.READ_ONLY;
  }

  /**
   * Walks the handler's standard dispositions in registration order (the map is a LinkedHashMap),
   * looks each id up in the task's disposition holder, builds a menu item wired to the standard
   * action and DispositionHandlerImpl, and hands item and disposition to the collector.
   */
  private void addStandardDispositionItems(EndTaskType endTaskType, MenuItemCollector collector) {
    for (final StandardDisposition standardDisposition : endTaskHandlers.get(endTaskType).getStandardDispositions()
        .values()) {
      long dispositionId = standardDisposition.dispositionId;
      AgentDispositionValue disposition = getDisposition(endTaskType, dispositionId);
      if (disposition == null) {
        LOG.error("Absent system disposition with Id = " + dispositionId);
        return;
      }
      AgentDispositionUtils.DispositionHandler handler = new DispositionHandlerImpl(endTaskType);
      JMenuItem item = AgentDispositionUtils.createDispositionMenuItem(getCallback().getMainFrame(),
          standardDisposition.textEx, disposition, standardDisposition.action, handler);
      item.setIcon(standardDisposition.icon);
      collector.add(item, standardDisposition);
    }
  }

  /**
   * Adds each built item to the menu, sets its visibility from the permission predicate now, and
   * adds a permissions listener that resets it on each later change.
   */
  private void addMainMenuDispositionItems(final EndTaskType endTaskType, final JMenu menu) {
    addStandardDispositionItems(endTaskType, new MenuItemCollector() {
      @Override
      public void add(final JMenuItem item, final StandardDisposition standardDisposition) {
        menu.add(item);
        getCallback().getPermissions().addListener(new AgentPermissionsListener() {
          @Override
          public void permissionsChanged(AgentPermissions permissions) {
            CurrentCallController.this.setVisible(item, standardDisposition);
          }
        });
        setVisible(item, standardDisposition);
      }
    });
  }

  /**
   * Keeps only items whose permission predicate holds and whose Enability passes at this moment;
   * createDispositionItems uses it when the call has campaign id 0.
   */
  private List<JMenuItem> createButtonStandardDispositionItems(EndTaskType endTaskType) {
    final List<JMenuItem> activeList = new ArrayList<JMenuItem>();

    addStandardDispositionItems(endTaskType, new MenuItemCollector() {
      @Override
      public void add(final JMenuItem item, final StandardDisposition standardDisposition) {
        if (standardDisposition.permissionPredicate.evaluate(getCallback().getPermissions()))
          if (standardDisposition.enability.isEnabled())
            activeList.add(item);
      }
    });
    return activeList;
  }

  /**
   * Gathers conference participant numbers, sorts the holder's active dispositions with
   * NamedObjectUtils, and builds items through AgentDispositionUtils; with no holder yet a null
   * collection is passed. If no item results, the shared disabled placeholder is returned so the
   * menu is not empty.
   */
  private List<JMenuItem> createActiveDispositionItems(EndTaskType endTaskType) {
    CallTask callTask = taskManager().getCallTask();
    Collection<String> conferenceParticipantsNumbers = new ArrayList<String>();
    if (callTask != null)
      for (ConferenceParticipant conferenceParticipant : callTask.getConferenceParticipants())
        conferenceParticipantsNumbers.add(((CallDataEx) conferenceParticipant.getCallData()).getNumber());

    CampaignDispositionHolder dispositionHolder = getDispositionHolder(endTaskType);
    Collection<AgentDispositionValue> activeDispositions = dispositionHolder != null
        ? NamedObjectUtils
            .getSorted(AgentCommonDispositionUtils.getActiveDispositions(dispositionHolder))
        : null;
    List<JMenuItem> dispositionItems = AgentDispositionUtils.createDispositionsMenuItems(getCallback().getMainFrame(),
        activeDispositions, getCallback().getPermissions(), new DispositionHandlerImpl(endTaskType), false,
        conferenceParticipantsNumbers);
    return !dispositionItems.isEmpty() ? dispositionItems : Collections.singletonList(noDispositionsItem);
  }

  /**
   * Campaign id 0, which getActiveCallCampaign also returns without call task info, selects the
   * standard list; any other id selects the campaign's active dispositions.
   */
  private List<JMenuItem> createDispositionItems(EndTaskType endTaskType) {
    return getActiveCallCampaign() == 0L ? createButtonStandardDispositionItems(endTaskType)
        : createActiveDispositionItems(endTaskType);
  }

  /**
   * Parks the current call only after a running worksheet, if any, is cancelled with the agent's
   * consent; declining leaves the call as it is.
   */
  private void park() {
    LOG.entering("park");

    CallTask callTask = getCallTask();
    if (callTask == null)
      return;

    if (!cancelWorksheetIfConfirmed())
      return;

    callTask.parkCall(-16L);
  }

  private void transfer() {
    transfer(null);
  }

  private void setDisposition() {
    LOG.entering("setDisposition");

    EndTaskType endTaskType = getCurrentSetDispositionType();
    if (endTaskType != null)
      endTask(endTaskType);
  }

  /**
   * A call takes precedence over a preview: with both the call is dispositioned, with neither the
   * result is null and callers do nothing.
   */
  private EndTaskType getCurrentSetDispositionType() {
    return getCallState().hasCall() ? EndTaskType.CALL_DISPOSITION
        : hasActivePreview() ? EndTaskType.SKIP_PREVIEW : null;
  }

  private void endTask(EndTaskType endTaskType) {
    LOG.entering("endTask", endTaskType);

    endTaskHandlers.get(endTaskType).endTask();
  }

  /**
   * Final step after a disposition is picked from any menu or button. An id that the handler's
   * holder cannot resolve, or a missing holder, ends here. If the handler returns a confirmation
   * message, the agent must answer Yes; No is the default button.
   */
  private void handleDisposition(EndTaskType endTaskType, long dispositionId, long dispositionTimeout) {
    LOG.entering("handleDisposition", endTaskType, dispositionId, dispositionTimeout);

    AgentDispositionValue disposition = getDisposition(endTaskType, dispositionId);
    if (disposition == null)
      return;

    String msg = endTaskHandlers.get(endTaskType).getEndTaskConfirmationMessage(disposition);
    if (msg != null && Five9OptionPane.showConfirmDialog(panel.getContentPanel(), msg, Five9OptionPane.Button.NO,
        Five9OptionPane.YES_NO) != Five9OptionPane.Button.YES)
      return;

    // CALL_DISPOSITION and LEAVE_CONFERENCE share the worksheet checks and differ only in the
    // handler's endExternalCall.
    switch (endTaskType) {
      case CALL_DISPOSITION:
      case LEAVE_CONFERENCE:
        CallTask callTask = getCallTask();
        if (callTask == null)
          break;

        {
          // With flag bit 21 set on the disposition, a loaded worksheet that is not finished
          // blocks the disposition and only a warning is shown.
          if (FlagsUtil.isSet(disposition.getFlags(), 21)
              && !isWorksheetFinishedOrAbsent()) {
            Five9OptionPane.showWarningDialog(panel.getContentPanel(), Messages.ERR_FINISH_WRKSHEET_B4_DISP_CALL);
            return;
          }

          // With flag bit 35 set, a saved finished worksheet blocks the disposition, the opposite
          // condition of the check above.
          if (FlagsUtil.isSet(disposition.getFlags(), 35)
              && callTask.getWorksheetToSave() != null && callTask.getWorksheetToSave().isFinished()) {
            Five9OptionPane.showWarningDialog(panel.getContentPanel(), Messages.ERR_DISP_CANT_BE_SET_TO_WORKSHEET);
            return;
          }

          // The call task is read again after the dialogs; if the call has gone by now nothing is
          // sent.
          callTask = getCallTask();
          if (callTask == null)
            break;

          endTaskHandlers.get(endTaskType).endExternalCall(callTask, dispositionId, dispositionTimeout);
        }

      break;

      case SKIP_PREVIEW:
        // Skipping sends the disposition to the preview task; PreviewRequestListener, labelled
        // with the Set Disposition text, receives the outcome and its done does nothing.
        PreviewTask previewTask = getPreviewTask();
        if (previewTask != null) {
          previewTask.skipRecord(dispositionId, dispositionTimeout,
              new PreviewRequestListener(Translator.getPureLabel(Strings.ACTION_SET_DISPOSITION), previewTask));
        }
      break;
    }
  }

  /**
   * Leaves the conference only after a running worksheet is cancelled with consent;
   * dispositionCallId names a participant's call session or is null.
   */
  private void leaveConferenceWithWorksheetCancel(CallTask callTask, long dispositionId, long dispositionTimeout,
      String dispositionCallId) {
    if (!cancelWorksheetIfConfirmed())
      return;

    callTask.leaveConference(dispositionId, dispositionTimeout, dispositionCallId);
  }

  /**
   * Visibility follows only the permission predicate; enabling is handled separately by the
   * action's Enability in updateActions.
   */
  private void setVisible(JComponent component, StandardDisposition standardDisposition) {
    component.setVisible(standardDisposition.permissionPredicate.evaluate(getCallback().getPermissions()));
  }

  /**
   * Priority order: a pending softphone answer request, then a ringing call task, then a live
   * callback. The softphone flag is cleared at once so the answer button turns off without waiting
   * for the next softphone event.
   */
  private void answer() {
    LOG.entering("answer");
    if (isToAnswerSoftphone) {
      softphoneManager.pickupPhone();
      isToAnswerSoftphone = false;
      updateActions();
    } else {
      CallTask callTask = getCallTask();
      if (callTask != null) {
        callTask.answerCall();
      } else {
        LiveCallbackTask liveCallbackTask = getLiveCallbackTask();
        if (liveCallbackTask != null) {
          answerLiveCallback(liveCallbackTask);
        }
      }
    }
  }

  /**
   * The callback number goes through TcpaController.runIfNumberConfirmed; the live callback is
   * answered only inside the runnable it is given.
   */
  private void answerLiveCallback(final LiveCallbackTask liveCallbackTask) {
    String number = liveCallbackTask.getTaskInfo().getCallbackNumber();
    TcpaController.runIfNumberConfirmed(getCallback().getMainFrame(), Strings.ACTION_MAKE_CALL, number, getCallback(),
        liveCallbackTask, new Runnable() {

          @Override
          public void run() {
            liveCallbackTask.answerLiveCallback();
          }
        });
  }

  /**
   * Rejects a call task and a live callback if either or both exist.
   */
  private void reject() {
    LOG.entering("reject");

    CallTask callTask = getCallTask();
    if (callTask != null)
      callTask.rejectCall();
    LiveCallbackTask liveCallbackTask = getLiveCallbackTask();
    if (liveCallbackTask != null)
      liveCallbackTask.rejectLiveCallback();
  }

  private CampaignDispositionHolder getDispositionHolder(EndTaskType endTaskType)
  {
    return endTaskHandlers.get(endTaskType).getDispositionHolder();
  }

  /**
   * Null when the handler has no holder yet, as while dispositions are still loading; otherwise
   * whatever the holder's getter returns for the id.
   */
  private AgentDispositionValue getDisposition(EndTaskType endTaskType, long dispositionId) {
    CampaignDispositionHolder dispositionHolder = getDispositionHolder(endTaskType);
    if (dispositionHolder == null)
      return null;
    return getDispositionHolder(endTaskType).getDispositionGetter().get(dispositionId);
  }

  /**
   * Uses the call's connectors while a call exists, else the preview's; with neither the type is
   * null and EnumMap.get(null) returns null, as it does before connectors arrive.
   */
  private List<AgentConnectorValue> getActiveManualConnectors() {
    ActiveTaskType type =
        getCallState().hasCall() ? ActiveTaskType.CALL : hasActivePreview() ? ActiveTaskType.PREVIEW : null;
    return manualConnectors.get(type);
  }

  /**
   * Each action reads the current call task when fired rather than capturing one, so it acts on
   * whichever call is current at click time.
   */
  private void createActions() {
    disconnectAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        CallTask callTask = getCallTask();
        if (callTask != null)
          callTask.disconnectCall();
        updateActions();
      }
    };

    // Flips recording to the opposite of the task's current state, then refreshes so the toggle's
    // selection matches the task again.
    recordController = new ToggleButtonsController(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        CallTask callTask = getCallTask();
        if (callTask != null)
          callTask.toggleRecording(!callTask.isRecording());
        updateActions();
      }
    });

    // Holds a talking call and unholds a held one; in any other state the click only reruns
    // updateActions, which puts the toggle's selection back to the call's hold state.
    holdController = new ToggleButtonsController(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        CallTask callTask = getCallTask();
        if (callTask != null) {
          CallState state = getCallState();
          if (state.isTalking())
            callTask.holdCall();
          else if (state.isOnHold())
            callTask.unholdCall();
        }
        updateActions();
      }
    });

    parkAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        park();
      }
    };
    transferAction = new AbstractAction(Strings.ACTION_TRANSFER) {
      @Override
      public void actionPerformed(ActionEvent e) {
        transfer();
      }
    };

    conferenceAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        conferenceIn();
      }
    };
    leaveConferenceAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        endTask(EndTaskType.LEAVE_CONFERENCE);
      }
    };

    loadScriptAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Asks for the available campaigns; an empty answer shows the keyed singleton message,
        // otherwise a non-modal campaign picker opens.
        getCallback().getCampaignManager().requestAvailableCampaigns(new RequestAdapter<Collection<Long>>() {
          @Override
          public void done(Collection<Long> value) {
            if (value.isEmpty()) {
              Five9OptionPane.showMessageSingleton("load_script_no_campaign", panel.getContentPanel(),
                  Messages.MSG_NO_CAMPAIGN_AVAILABLE);
            } else {
              new PreviewScriptDialog(value);
            }
          }
        });
      }
    };

    worksheetAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        startWorksheet();
      }
    };

    manualConnectorAction = new AbstractAction(Strings.ACTION_MANUAL_CONNECTOR) {
      @Override
      public void actionPerformed(ActionEvent e) {
        manualConnector();
      }
    };

    setDispositionAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        setDisposition();
      }
    };

    selectCRMAction = new AbstractAction(Strings.ACTION_SELECT_CRM_RECORD,
        CCImageCache.getSingleton().getIcon("resources/images/downarrow-black.png")) {

      @Override
      public void actionPerformed(ActionEvent e) {
        panel.showSelectCRMMenu();
      }
    };

    // Opens the CRM record picker over the call's loaded records, with the remote number converted
    // by e164ToLocalizedTry to the agent's phone number format.
    lookupByANIAction = new AbstractAction(Strings.ACTION_LOOKUP_BY_CURRENT_NUMBER) {

      @Override
      public void actionPerformed(ActionEvent e) {
        CallTask callTask = getCallTask();
        if (callTask == null)
          return;

        SelectCRMRecordController controller =
            new SelectCRMRecordControllerImpl(getCallback(), callTask, PhoneUtils.e164ToLocalizedTry(
                callTask.getTaskInfo().getRemoteNumber(), getCallback().getPersonalInfo().getPhoneNumberFormat()));
        WindowSingletonManager.getInstance().show(SELECT_CRM_KEY, new SelectCRMRecordHandler(controller,
            getCallback().getPersonalInfo().getPhoneNumberFormat()));
      }
    };

    // Opens the customer lookup dialog; LookupCustomerCallback ties it to this call and shows the
    // record picker with results.
    lookupCustomerAction = new AbstractAction(Strings.ACTION_LOOKUP_CUSTOMER) {

      @Override
      public void actionPerformed(ActionEvent e) {
        CallTask callTask = getCallTask();
        if (callTask != null)
          LookupCustomerHandler.show(new LookupCustomerCallback(callTask));
      }
    };

    newRecordBlankAction = new AbstractAction(Strings.ACTION_NEW_RECORD_BLANK) {

      @Override
      public void actionPerformed(ActionEvent e) {
        CallTask callTask = getCallTask();
        if (callTask != null)
          callTask.newCRMRecordBlank();
      }
    };

    newRecordCurrentAction = new AbstractAction(Strings.ACTION_NEW_RECORD_CURRENT) {

      @Override
      public void actionPerformed(ActionEvent e) {
        CallTask callTask = getCallTask();
        if (callTask != null)
          callTask.newCRMRecordCurrent();
      }
    };

    atEndOfCallSwitchToAction =
        new AbstractAction(Strings.ACTION_AT_END_OF_CALL_SWITCH_TO, BLACK_DOWN_ARROW_ICON) {
          @Override
          public void actionPerformed(final ActionEvent e) {
            panel.showAtEndOfCallSwitchToMenu();
          }
        };

    // Checks in the preview record and dials; the panel component anchors the number list popup
    // that previewFieldsController is set to force.
    callCustomerAction = new AbstractAction(UIConstants.BUTTON_CALL_CUSTOMER, BLACK_DOWN_ARROW_ICON) {

      @Override
      public void actionPerformed(ActionEvent e) {
        previewFieldsController.checkinRecordAndCall(panel.getCallCustomerActionComponent());
      }
    };

    answerAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        answer();
      }
    };

    rejectAction = new AbstractAction() {
      @Override
      public void actionPerformed(ActionEvent e) {
        reject();
      }
    };
  }

  /**
   * Each handler reports its own type, so the map keys always match the handlers; the handler
   * constructors register their standard dispositions.
   */
  private void createEndTaskHandlers() {
    EndTaskHandler[] endTaskHandlerArray =
        new EndTaskHandler[] {new DispositionCallHandler(), new LeaveConferenceHandler(), new SkipPreviewHandler()};
    for (EndTaskHandler endTaskHandler : endTaskHandlerArray)
      endTaskHandlers.put(endTaskHandler.getType(), endTaskHandler);
  }

  /**
   * Needs a call and a CRM record; without a record a warning is shown. The first start builds the
   * wizard from the campaign worksheet, the answers already saved on the call and CRM field
   * values, then notes the start time; later starts reuse the same wizard.
   */
  private void startWorksheet() {
    LOG.entering("startWorksheet");

    final CallTask callTask = getCallTask();
    if (callTask == null)
      return;

    CRMRecordValue record = callTask.getCRMRecord();
    if (record == null) {
      Five9OptionPane.showWarningDialog(getCallback().getMainFrame(), Messages.INFO_NO_CRM_TO_PROCESS_WORKSHEET);
      return;
    }

    if (worksheetWizard == null) {
      if (!hasWorksheet())
        return;

      String campaignName = getCallback().getObjectsCache().getCampaigns().getName(getActiveCallCampaign());
      CallAttachedData.Worksheet worksheet = callTask.getWorksheetToSave();
      Map<Long, String> answers = worksheet == null ? null : worksheet.getAnswers();
      StringFieldKeeper fieldKeeper = AgentCAVFieldKeeper.create(getCallback().getObjectsCache(), callTask,
          getCallback().getPersonalInfo().getPhoneNumberFormat());
      worksheetWizard = new WorksheetWizard(getCallback().getMainFrame(), campaignName,
          WorksheetWizard.CancelOption.CONFIRM, activeWorksheet, answers, fieldKeeper, getCallback().getTypeSettings());
      // On each report the answers are saved on the call with their elapsed time, e.g. created at
      // 10000 ms and reporting at 70000 ms gives duration 60000; nothing is saved once the call is
      // gone, the wizard is cleared or there are no answers.
      worksheetWizard.setListener(new Runnable() {
        @Override
        public void run() {
          if (!callTask.callState().hasCall())
            return;

          if (worksheetWizard == null)
            return;

          Map<Long, String> answers = worksheetWizard.getAnswers();
          if (answers.isEmpty())
            return;

          long duration = System.currentTimeMillis() - worksheetStart;
          callTask.setWorksheet(answers, worksheetStart, duration, worksheetWizard.isFinished());
        }
      });

      worksheetStart = System.currentTimeMillis();
    }
    worksheetWizard.start();
  }

  /**
   * True when no wizard is in progress or the agent confirms cancelling it, in which case the
   * wizard is closed; false tells the caller to stop. The wizard is brought to front first so the
   * agent sees what would be lost.
   */
  private boolean cancelWorksheetIfConfirmed() {
    if (worksheetWizard != null && worksheetWizard.isInProgress()) {
      worksheetWizard.getDialog().toFront();
      if (JOptionPane.showConfirmDialog(getCallback().getMainFrame(), MessageConstants.MSG_REALLY_CANCEL_THIS_WORKSHEET,
          com.syratec.constants.client.UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
        return false;
      worksheetWizard.close(1);
    }

    return true;
  }

  /**
   * One connector runs at once; several open a menu of their names, each item running its own
   * connector. A null list, with no active task or connectors not loaded, does nothing.
   */
  private void manualConnector() {
    LOG.entering("manualConnector");

    List<AgentConnectorValue> connectors = getActiveManualConnectors();
    if (connectors == null)
      return;

    if (connectors.size() == 1)
      processConnector(connectors.iterator().next());
    else {
      Collection<JMenuItem> items = new ArrayList<JMenuItem>(connectors.size());
      for (final AgentConnectorValue connector : connectors) {
        JMenuItem item = new JMenuItem(connector.getName());
        item.addActionListener(new ActionListener() {
          @Override
          public void actionPerformed(ActionEvent e) {
            processConnector(connector);
          }
        });
        items.add(item);
      }
      panel.showManualConnectorMenu(items);
    }
  }

  /**
   * The call task is preferred; the preview task is used only when there is no call task.
   */
  private void processConnector(AgentConnectorValue connector) {
    LOG.entering("processConnector", connector);

    CallTask callTask = getCallTask();
    if (callTask != null) {
      getCallback().processManualConnector(connector, callTask);
    } else {
      PreviewTask previewTask = getPreviewTask();
      if (previewTask != null)
        getCallback().processManualConnector(connector, previewTask);
    }
  }

  /**
   * Campaign of the current call, or 0 when there is no call task info; createDispositionItems
   * treats 0 as no campaign.
   */
  private long getActiveCallCampaign() {
    CallTaskInfo callTaskInfo = getCallTaskInfo();
    return callTaskInfo == null ? 0L : callTaskInfo.getCampaignId();
  }

  /**
   * The three ways work ends on this panel; each has one EndTaskHandler in endTaskHandlers.
   */
  private enum EndTaskType {
    CALL_DISPOSITION, LEAVE_CONFERENCE, SKIP_PREVIEW
  }

  /**
   * Keys of manualConnectors; getActiveManualConnectors picks CALL over PREVIEW.
   */
  private enum ActiveTaskType {
    CALL, PREVIEW
  }

  /**
   * Hands the panel the shared actions, toggle controllers and sub-controllers, so panel buttons
   * and menu items share one enabled state.
   */
  private class CurrentCallCallbackImpl implements CurrentCallCallback {
    @Override
    public Action getConferenceAction() {
      return conferenceAction;
    }

    @Override
    public Action getDisconnectAction() {
      return disconnectAction;
    }

    @Override
    public Action getTransferAction() {
      return transferAction;
    }

    @Override
    public Action getLeaveConferenceAction() {
      return leaveConferenceAction;
    }

    @Override
    public ToggleButtonsController getHoldController() {
      return holdController;
    }

    @Override
    public Action getParkAction() {
      return parkAction;
    }

    @Override
    public ToggleButtonsController getRecordController() {
      return recordController;
    }

    @Override
    public AudioFileController getAudioFileController() {
      return audioFileController;
    }

    @Override
    public Action getWorksheetAction() {
      return worksheetAction;
    }

    @Override
    public Action getManualConnectorAction() {
      return manualConnectorAction;
    }

    @Override
    public Action getSetDispositionAction() {
      return setDispositionAction;
    }

    @Override
    public Action getSelectCRMAction() {
      return selectCRMAction;
    }

    @Override
    public Action getLookupByANIAction() {
      return lookupByANIAction;
    }

    @Override
    public Action getLookupCustomerAction() {
      return lookupCustomerAction;
    }

    @Override
    public Action getNewRecordBlankAction() {
      return newRecordBlankAction;
    }

    @Override
    public Action getNewRecordCurrentAction() {
      return newRecordCurrentAction;
    }

    @Override
    public Action getAtEndOfCallSwitchToAction() {
      return atEndOfCallSwitchToAction;
    }

    @Override
    public Action getCallCustomerAction() {
      return callCustomerAction;
    }

    @Override
    public Action getAnswerAction() {
      return answerAction;
    }

    @Override
    public Action getRejectAction() {
      return rejectAction;
    }

    @Override
    public ScriptAreaLocationListener getScriptAreaListener() {
      return scriptLoader.getScriptAreaListener();
    }

    @Override
    public JComponent createCallFieldsComponent() {
      return callFieldsController.createComponent();
    }

    @Override
    public JComponent createPreviewFieldsComponent() {
      return previewFieldsController.createComponent();
    }

    @Override
    public JComponent createPreviewSessionsComponent() {
      return previewSessionsController.createComponent();
    }

    @Override
    public void activateFirstCallField() {
      callFieldsController.activateFirstField();
    }
  }

  /**
   * Opens the add-participant dialog with no default address and editable input.
   */
  private void conferenceIn() {
    LOG.entering("conferenceIn");

    AddConferenceParticipantHandler.show(new AddConferenceParticipantHandler.DataSource() {

      @Override
      public AgentCallback getCallback() {
        return CurrentCallController.this.getCallback();
      }

      @Override
      public JButton createDialpadButton() {
        return CurrentCallController.this.createDialpadButton();
      }

      @Override
      public Address getDefaultAddress() {
        return null;
      }

      @Override
      public boolean isReadOnly() {
        return false;
      }
    });
  }

  /**
   * Requests the campaign's script. The reply is shown if the given call is still started, or if
   * there is no call at all, as when a script is loaded from the picker without a call; a reply
   * for an ended call while another call is current is dropped.
   */
  private void loadScript(long campaignId, final CallTask callTask) {
    LOG.entering("loadScript", campaignId, callTask);
    getCallback().getCampaignManager().requestScript(campaignId, new RequestAdapter<String>() {

      @Override
      public void done(String value) {
        LOG.entering("loadScript.done", value);
        if ((callTask != null && callTask.callState().callStarted()) || (getCallTask() == null))
          scriptLoader.loadScript(value, callTask);
      }
    });
  }

  /**
   * The request's flag argument is 1 when the current preview is related to this call and 0
   * otherwise; the reply replaces callDispositionHolder only while this call is still started.
   */
  private void loadDispositions(final CallTask callTask) {
    PreviewTask previewTask = taskManager().getPreviewTask();
    final boolean campaignDispositionFlag = previewTask != null && previewTask.isRelatedToCall(callTask);
    getCallback().getCampaignManager().requestDispositionHolder(callTask.getTaskInfo().getCampaignId(),
        campaignDispositionFlag ? 1 : 0, new RequestAdapter<CampaignDispositionHolder>() {

          @Override
          public void done(CampaignDispositionHolder value) {
            if (callTask.callState().callStarted()) {
              callDispositionHolder = value;
              updateActions();
            }
          }
        });
  }

  /**
   * Shown through the keyed singleton warning, under the same key each time this warning fires.
   */
  private void warnCallerDisconnected() {
    Five9OptionPane.showWarningSingleton("caller_disconnected", getCallback().getMainFrame(),
        com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_CALLER_DISCONNECTED);
  }

  private void warnCallAbandoned() {
    Five9OptionPane.showWarningSingleton("abandoned", getCallback().getMainFrame(),
        com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_CALL_ABANDONED);
  }

  private class ConnectionStateListenerImpl extends ConnectionStateListenerAdapter {
    @Override
    public void onMaintenanceState(MaintenanceServerState state) {
      updateActions();
    }

    @Override
    public void onMaintenanceStarted() {
      updateActions();
    }
  }

  private class AgentInfoListenerImpl implements AgentInfoListener {
    @Override
    public void userProfileChanged() {
      updateActions();
    }
  }

  /**
   * Besides refreshing controls, passes the voice-enabled permission to show.
   */
  private class AgentPermissionsListenerImpl implements AgentPermissionsListener {
    @Override
    public void permissionsChanged(AgentPermissions permissions) {
      updateActions();
      show(permissions.isVoiceEnabled());
    }
  }

  /**
   * Binds a disposition choice to its task type so handleDisposition knows which handler to use.
   */
  private class DispositionHandlerImpl implements AgentDispositionUtils.DispositionHandler {
    private final EndTaskType endTaskType;

    public DispositionHandlerImpl(EndTaskType endTaskType) {
      this.endTaskType = endTaskType;
    }

    @Override
    public void handle(long dispositionId, long dispositionTimeout) {
      handleDisposition(endTaskType, dispositionId, dispositionTimeout);
    }
  }

  /**
   * Maps call task events to panel updates. callInitiated and callInfoUpdated both run setupCall,
   * so campaign data can be requested more than once per call, each later reply replacing the
   * earlier one.
   */
  private class CallTaskListenerImpl extends CallTaskListenerAdapter {
    @Override
    public void callConnected(CallTask callTask) {
      LOG.entering("callConnected", callTask);
      // Internal calls refresh the call details title on connect.
      if (callTask.getTaskInfo().isInternal())
        updateCallDetails();
      wasConnected = true;
    }

    @Override
    public void callLoadedCRMRecordsChanged(CallTask callTask) {
      LOG.entering("callLoadedCRMRecordsChanged", callTask);

      panel.updateCallDetailsTitle();
      updateActions();
    }

    @Override
    public void callCRMRecordChanged(CallTask callTask) {
      LOG.entering("callCRMRecordChanged", callTask);

      updateCallDetails();
    }

    @Override
    public void callInfoUpdated(CallTask callTask) {
      LOG.entering("callInfoUpdated", callTask);

      setCallDetails(callTask);
      setupCall(callTask);
      updateActions();
    }

    /**
     * Clears the previous call's script and brings the panel forward with the call's details while
     * the call rings.
     */
    @Override
    public void callAnswering(CallTask callTask) {
      LOG.entering("callAnswering", callTask);

      clearScript();
      displayCall(callTask);
    }

    @Override
    public void callAutoAnswering(CallTask callTask) {
      LOG.entering("callAutoAnswering", callTask);

      clearScript();
    }

    @Override
    public void callRejectedOrWithdrawn(CallTask callTask) {
      LOG.entering("callRejectedOrWithdrawn", callTask);
      clearCall();
    }

    @Override
    public void callInitiatingFailed(CallTask callTask) {
      LOG.entering("callInitiatingFailed", callTask);
      warnCallerDisconnected();
    }

    /**
     * Auto-answered calls are displayed at once; others are displayed by callAnswering.
     * wasConnected is reset for the new call.
     */
    @Override
    public void callInitiated(CallTask callTask, boolean autoAnswer) {
      LOG.entering("callInitiated", callTask, autoAnswer);

      if (autoAnswer)
        displayCall(callTask);

      setupCall(callTask);
      wasConnected = false;
    }

    private void displayCall(CallTask callTask) {
      activate();
      setCallDetails(callTask);
    }

    /**
     * The details title is refreshed here only when the call has no CRM record; otherwise
     * callCRMRecordChanged does it.
     */
    private void setCallDetails(CallTask callTask) {
      LOG.entering("setCallDetails");

      if (callTask.getCRMRecord() == null)
        updateCallDetails();
      panel.setComments(callTask.getComments());
    }

    /**
     * Sends four independent requests for the call's campaign: worksheet, dispositions, script and
     * manual connectors. Each reply is dropped once this call is no longer started, so a late
     * reply does not land on a later call.
     */
    private void setupCall(final CallTask callTask) {
      LOG.entering("setupCall");

      final long campaignId = callTask.getTaskInfo().getCampaignId();

      getCallback().getCampaignManager().requestWorksheet(campaignId,
          new RequestAdapter<Collection<PDQuestionValue>>() {

            @Override
            public void done(Collection<PDQuestionValue> value) {
              if (callTask.callState().callStarted()) {
                activeWorksheet = value;
                updateActions();
              }
            }
          });

      loadDispositions(callTask);
      loadScript(campaignId, callTask);
      getCallback().requestManualConnectors(callTask.getTaskInfo(),
          new RequestAdapter<Collection<AgentConnectorValue>>() {

            @Override
            public void done(Collection<AgentConnectorValue> value) {
              if (callTask.callState().callStarted() && value != null) {
                // A sorted copy is stored, so the reply's collection is not kept and the menu
                // lists connectors in comparator order.
                List<AgentConnectorValue> connectors = new ArrayList<AgentConnectorValue>(value);
                Collections.sort(connectors, NamedObjectComparator.getInstance());
                manualConnectors.put(ActiveTaskType.CALL, connectors);
                updateActions();
              }
            }
          });
    }

    /**
     * In PBX mode no abandoned-call warning is shown.
     */
    @Override
    public void callAbandoned(CallTask callTask) {
      LOG.entering("callAbandoned", callTask);

      if (!taskManager().pbxMode())
        warnCallAbandoned();
    }

    /**
     * Warns only for a remote hang-up of a call that had connected, outside PBX mode; participants
     * are refreshed either way.
     */
    @Override
    public void callDisconnected(CallTask callTask) {
      LOG.entering("callDisconnected", callTask);

      if (wasConnected && callTask.getDisconnectReason() == CallTask.DisconnectReason.REMOTE_DISCONNECT
          && !taskManager().pbxMode())
        warnCallerDisconnected();
      updateConferenceParticipants(callTask);
    }

    @Override
    public void callEnded(CallTask callTask) {
      LOG.entering("callEnded", callTask);

      clearCall();
    }

    @Override
    public void recordingAllowed(CallTask callTask) {
      LOG.entering("recordingAllowed", callTask);
      updateActions();
    }

    @Override
    public void recordingStarted(CallTask callTask) {
      LOG.entering("recordingStarted", callTask);
      updateActions();
    }

    @Override
    public void recordingStopped(CallTask callTask) {
      LOG.entering("recordingStopped", callTask);
      updateActions();
    }

    @Override
    public void conferenceParticipantsChanged(CallTask callTask) {
      LOG.entering("conferenceParticipantsChanged", callTask);
      updateConferenceParticipants(callTask);
    }

    /**
     * Names the disconnected participant by its customer title in the warning.
     */
    @Override
    public void conferenceParticipantDisconnected(CallTask callTask, ConferenceParticipant cp) {
      LOG.entering("conferenceParticipantDisconnected", callTask, cp);
      Five9OptionPane.showWarningDialog(panel.getContentPanel(), MessageFormat.format(
          com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_CONF_PARTY_DISCONN, ((CallDataEx) cp.getCallData()).getCustomerTitle()));
    }

    @Override
    public void callStateChanged(CallTask task) {
      LOG.entering("callStateChanged", task);
      updateNumber();
      updateActions();
    }

    private void clearScript() {
      scriptLoader.clearScript();
    }

    private void updateCallDetails() {
      panel.updateCallDetailsTitle();
    }

    /**
     * The original caller's data is passed only while the call is connected, otherwise null,
     * together with the current participant list.
     */
    private void updateConferenceParticipants(CallTask callTask) {
      CallData originalCallData = callTask.callState().callConnected() ? callTask
          .getCallData(getCallback().getPersonalInfo().getPhoneNumberFormat()) : null;
      panel.setConferenceParticipants(originalCallData, callTask.getConferenceParticipants());
      updateActions();
    }

    /**
     * Drops the per-call data so the next call does not inherit it: panel call state, worksheet
     * questions, disposition holder, call connectors, and any open wizard, which is closed and set
     * to null.
     */
    private void clearCall() {
      panel.callEnded();
      activeWorksheet = null;
      callDispositionHolder = null;
      manualConnectors.remove(ActiveTaskType.CALL);
      if (worksheetWizard != null) {
        worksheetWizard.close(1);
        worksheetWizard = null;
      }
      panel.updateCallDetailsTitle();
    }
  }

  /**
   * Live callbacks reuse the call panel: initiating clears the script and brings the panel
   * forward; every state change refreshes the controls.
   */
  private class LiveCallbackTaskListenerImpl extends LiveCallbackTaskListenerAdapter {

    @Override
    public void liveCallbackInitiating(LiveCallbackTask task, boolean autoAnswer) {
      LOG.entering("liveCallbackInitiating", task, autoAnswer);

      scriptLoader.clearScript();
      activate();
      updateActions();
      panel.updateCallDetailsTitle();
    }

    @Override
    public void liveCallbackEnded(LiveCallbackTask task) {
      LOG.entering("liveCallbackEnded", task);
      updateActions();
      panel.updateCallDetailsTitle();
    }

    @Override
    public void liveCallbackInitiatingFailed(LiveCallbackTask task) {
      LOG.entering("callInitiatingFailed", task);
      warnCallerDisconnected();
    }

    @Override
    public void liveCallbackStateChanged(LiveCallbackTask task) {
      LOG.entering("liveCallbackStateChanged", task);
      updateActions();
    }
  }

  /**
   * Previews with timeout 0 never get the preview tab: previewInitiated and previewRenewed skip
   * them, and a failed dial ends their previewing with SET_AGENT_NOT_READY.
   */
  private class PreviewTaskListenerImpl extends PreviewTaskListenerAdapter {
    @Override
    public void previewInitiated(PreviewTask previewTask) {
      LOG.entering("previewInitiated", previewTask);

      if (previewTask.getTaskInfo().getTimeout() != 0L) {
        previewSessionsController.setRecordManager(previewTask.getRecordManager());
        previewSessionsController.setCdrSessionId(previewTask.getTaskInfo().getInfo().getCDRSessionId());
        setupPreview(previewTask);
        activatePreviewTab();
      }
    }

    /**
     * Processing shows the preview tab; postponed hides it; other states change nothing here.
     */
    @Override
    public void previewStateChanged(PreviewTask previewTask) {
      LOG.entering("previewStateChanged", previewTask);

      if (previewTask.previewState().processing()) {
        activatePreviewTab();
      } else if (previewTask.previewState().postponed()) {
        panel.deactivatePreviewTab();
        updateActions();
      }
    }

    @Override
    public void previewDialingStarted(PreviewTask previewTask) {
      LOG.entering("previewDialingStarted", previewTask);

      onPreviewCallStarted();
    }

    @Override
    public void previewDialingFailed(PreviewTask previewTask) {
      LOG.entering("previewDialingFailed", previewTask);

      if (previewTask.getTaskInfo().getTimeout() == 0L)
        previewTask.endOfPreviewing(EndOfPreviewingOption.SET_AGENT_NOT_READY);
      else
        activatePreviewTab();
    }

    @Override
    public void previewCallInitiated(PreviewTask previewTask) {
      LOG.entering("callInitiated", previewTask);

      onPreviewCallStarted();
    }

    @Override
    public void previewRenewed(PreviewTask previewTask) {
      LOG.entering("previewRenewed", previewTask);

      if (previewTask.getTaskInfo().getTimeout() != 0L)
        activatePreviewTab();
    }

    @Override
    public void previewAbandoned(PreviewTask previewTask) {
      LOG.entering("previewAbandoned", previewTask);

      warnCallAbandoned();
    }

    /**
     * Warns when restrictions ended the preview. If the preview's call remains active
     * (ACTIVE_CALL_REMAINS), that call's dispositions are requested again, as loadDispositions
     * chooses its flag from whether a related preview exists. Then the tab, sessions and preview
     * connectors are cleared.
     */
    @Override
    public void previewEnded(PreviewTask previewTask) {
      LOG.entering("previewEnded", previewTask);

      if (previewTask.isPreviewEndedByRestrictions()) {
        Five9OptionPane.showWarningDialog(panel.getContentPanel(), Messages.WARN_PREVIEW_CANCELED_BY_RESTRICTIONS);
      }

      CallTask callTask = getCallTask();
      if (callTask != null && previewTask.isRelatedToCall(callTask)
          && previewTask.getEndOfPreviewingOption() == EndOfPreviewingOption.ACTIVE_CALL_REMAINS)
        loadDispositions(callTask);
      panel.deactivatePreviewTab();
      previewSessionsController.setRecordManager(null);
      previewSessionsController.setCdrSessionId(null);
      manualConnectors.remove(ActiveTaskType.PREVIEW);
      updateActions();
    }

    @Override
    public void previewCRMRecordChanged(PreviewTask previewTask) {
      LOG.entering("previewCRMRecordChanged", previewTask);
      updateActions();
    }

    private void activatePreviewTab() {
      activate();
      panel.activatePreviewTab();
      updateActions();
    }

    /**
     * Clears the old skip holder first so the last record's skip dispositions are not offered
     * while new ones load; both replies are kept only if this preview is still the current one.
     */
    private void setupPreview(final PreviewTask previewTask) {
      LOG.entering("setupPreview", previewTask);

      skipDispositionHolder = null;
      long campaignId = previewTask.getTaskInfo().getCampaignId();
      getCallback().getCampaignManager().requestDispositionHolder(campaignId, 2,
          new RequestAdapter<CampaignDispositionHolder>() {

            @Override
            public void done(CampaignDispositionHolder values) {
              if (previewTask == getPreviewTask()) {
                skipDispositionHolder = values;
                updateActions();
              }
            }
          });
      getCallback().requestManualConnectors(previewTask.getTaskInfo(),
          new RequestAdapter<Collection<AgentConnectorValue>>() {

            @Override
            public void done(Collection<AgentConnectorValue> value) {
              if (previewTask == getPreviewTask() && value != null) {
                List<AgentConnectorValue> connectors = new ArrayList<AgentConnectorValue>(value);
                Collections.sort(connectors, NamedObjectComparator.getInstance());
                manualConnectors.put(ActiveTaskType.PREVIEW, connectors);
                updateActions();
              }
            }
          });
    }

    private void onPreviewCallStarted() {
      panel.deactivatePreviewTab();
    }
  }

  /**
   * Informs the agent when a parked call disconnects or is reparked, naming the call through its
   * customer title or the translated repark reason.
   */
  private class ParkedCallManagerListener implements ParkedCallManager.Listener {
    @Override
    public void parkedCallDisconnected(ParkedCall call) {
      Five9OptionPane.showMessageDialogFmt(getCallback().getMainFrame(), Messages.MSG_PARKED_CALL_DISCONNECTED,
          ((CallDataEx) call.getCallData()).getCustomerTitle());
    }

    @Override
    public void callReparked(ParkedCall call, CallLegAddress address, DialResult reason) {
      Five9OptionPane
          .showWarningDialog(getCallback().getMainFrame(),
              AgentTranslator.callReparkedMessage(call, address, reason, getCallback().getObjectsCache(),
                  getCallback().getPersonalInfo().getPhoneNumberFormat()));
    }
  }

  private class ParkedCallsListenerImpl implements ParkedCallsListener {
    @Override
    public void addToConference(ParkedCall call) {
      panel.addToConference(call);
    }

    /**
     * Retrieves the parked call by its call session id only after the agent confirms.
     */
    @Override
    public void retrieveCall(ParkedCall call) {
      LOG.entering("retrieveCall", call);

      String customer = ((CallDataEx) call.getCallData()).getCustomerTitle();

      if (JOptionPane.showConfirmDialog(getCallback().getMainFrame(),
          MessageFormat.format(com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_QUEST_RETRIEVE_CALL, customer),
          com.syratec.constants.client.UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
        return;
      }

      taskManager().retrieveCall(((CallDataEx) call.getCallData()).getCallSessionId());
    }

    @Override
    public void transfer(final ParkedCall call) {
      TransferHandler.show(
          new ParkedCallTransferCallback(call, getCallback(), CurrentCallController.this.createDialpadButton()));
    }

    /**
     * Merges two parked calls by transferring the first to an address built from the second's call
     * session id; only failures are reported, a caller hang-up with its own message and any other
     * error through the exception description.
     */
    @Override
    public void merge(final ParkedCall call, final ParkedCall anotherCall) {
      Address address = new Address(new Address.Call(((CallDataEx) anotherCall.getCallData()).getCallSessionId()));

      getCallback().transferParkedCall(((CallDataEx) call.getCallData()).getCallSessionId(), address, 0,
          -23L, -1L, new RequestAdapter<Object>() {

            @Override
            public void failed(ErrorCause error, Throwable details) {
              String causeMsg;
              switch (error) {
                case CALLER_DISCONNECTED:
                  causeMsg = com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_CALLER_DISCONNECTED;
                  break;
                default:
                  causeMsg = com.syratec.cc.ui.Utils.getExceptionDescription(details);
                  break;
              }
              UIUtils.displayError(getPanel(), Strings.TXT_TRANSFER_CALL, causeMsg, false);
            }
          });
    }
  }

  private class SoftphoneListenerImpl extends SoftphoneListenerAdapter {
    /**
     * Turning the answer button on also brings this panel forward.
     */
    @Override
    public void enableAnswerButton(boolean enable) {
      if (enable)
        activate();
      isToAnswerSoftphone = enable;
      updateActions();
    }

    @Override
    public void softphoneStatusUpdated(String status) {
      panel.updateVolumePanel();
    }

    @Override
    public void speakerVolumeChanged(int volume) {
      panel.speakerVolumeChanged(volume);
    }

    @Override
    public void microphoneVolumeChanged(int volume, boolean muted) {
      panel.microphoneVolumeChanged(volume, muted);
    }
  }

  /**
   * Lets addStandardDispositionItems build items once while each caller decides to add them to a
   * menu or filter them into a list.
   */
  private interface MenuItemCollector {
    void add(JMenuItem item, StandardDisposition standardDisposition);
  }

  /**
   * A fixed system disposition: its action, text, icon and tooltip; permissionPredicate decides
   * visibility and enability decides whether its action is enabled for the current task.
   */
  private static class StandardDisposition {
    public final long dispositionId;
    public final Action action;
    public final String textEx;
    public final Icon icon;
    public final String toolTip;
    public final Predicate<AgentPermissions> permissionPredicate;
    public final Enability enability;

    public StandardDisposition(long dispositionId, Action action, String textEx, String imageName, String toolTip,
        Predicate<AgentPermissions> permissionPredicate, Enability enability) {
      this.dispositionId = dispositionId;
      this.action = action;
      this.textEx = textEx;
      // A null image name gives no icon, as for NO_DISPOSITION and the preview skip entry.
      this.icon = imageName != null ? CCImageCache.getSingleton().getIcon(imageName) : null;
      this.toolTip = toolTip;
      this.permissionPredicate = permissionPredicate;
      this.enability = enability;
    }
  }

  private static interface Enability {
    boolean isEnabled();
  }

  /**
   * Per-type behaviour for ending work: which standard dispositions exist, where campaign
   * dispositions come from, whether ending is possible now, whether a menu is used, how to start
   * ending, what to confirm and how to finish.
   */
  private static interface EndTaskHandler {
    EndTaskType getType();

    Map<Long, StandardDisposition> getStandardDispositions();

    CampaignDispositionHolder getDispositionHolder();

    boolean isEnabled();

    /**
     * False makes the UI use a plain item or button that ends the task without a submenu.
     */
    boolean isDispositionMenuEnabled();

    /**
     * Whether campaign dispositions are loaded so the set-disposition or leave-conference action
     * can open a menu now.
     */
    boolean isActiveDispositionMenuEnabled();

    void endTask();

    String getEndTaskConfirmationMessage(AgentDispositionValue disposition);

    /**
     * Called by handleDisposition after its checks; SkipPreviewHandler throws here because
     * skipping goes to the preview task instead.
     */
    void endExternalCall(CallTask callTask, long dispositionId, long dispositionTimeout);
  }

  private abstract class BaseEndTaskHandler implements EndTaskHandler {
    private final Map<Long, StandardDisposition> standardDispositions = new LinkedHashMap<Long, StandardDisposition>();

    @Override
    public Map<Long, StandardDisposition> getStandardDispositions() {
      return standardDispositions;
    }

    /**
     * The action branches on its event source: from a menu item the disposition is applied at once
     * with timeout -1; from a toolbar button the disposition is looked up and
     * AgentDispositionUtils.handleDisposition is given the button before DispositionHandlerImpl
     * finishes it.
     */
    protected void addStandardDisposition(final long dispositionId, String textEx, String iconName, String toolTip,
        Predicate<AgentPermissions> permissionPredicate, Enability enability) {
      Action action = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
          if (e.getSource() instanceof JMenuItem)
            handleDisposition(getType(), dispositionId, -1L);
          else if (e.getSource() instanceof AbstractButton) {
            AgentDispositionValue disposition = getDisposition(getType(), dispositionId);
            if (disposition == null) {
              LOG.error("Absent system disposition with Id = " + dispositionId);
              return;
            }
            AgentDispositionUtils.handleDisposition((AbstractButton) e.getSource(), getCallback().getMainFrame(), this,
                disposition, new DispositionHandlerImpl(getType()));
          }
        }
      };
      standardDispositions.put(dispositionId, new StandardDisposition(dispositionId, action, textEx, iconName, toolTip,
          permissionPredicate, enability));
    }

    /**
     * Flag bit 18 on the disposition asks for a confirmation that names it; otherwise null means
     * no confirmation.
     */
    protected String getGeneralEndTaskConfirmationMessage(AgentDispositionValue disposition) {
      if (FlagsUtil.isSet(disposition.getFlags(), 18)) {
        return MessageFormat.format(com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_QUES_DISP_CALL_AS, disposition.getName());
      }
      return null;
    }
  }

  private static final Predicate<AgentPermissions> voicePermissionPredicate = new Predicate<AgentPermissions>() {
    @Override
    public boolean evaluate(final AgentPermissions permissions) {
      return permissions.isVoiceEnabled();
    }
  };

  /**
   * Shared by dispositioning a call and leaving a conference: both offer DO_NOT_CALL, RECYCLE and
   * NO_DISPOSITION in that order and both read the call's campaign disposition holder.
   */
  private abstract class EndCallHandler extends BaseEndTaskHandler {
    protected EndCallHandler() {
      addStandardDisposition(DispositionUtils.DO_NOT_CALL, Strings.ACTION_ADD_TO_DNC_LIST,
          "resources/images/dnc.png", UIConstants.TOOL_TIP_ADD_NUM_2_DONT_CALL_LIST,
          AndPredicate.getInstance(voicePermissionPredicate, new Predicate<AgentPermissions>() {
            public boolean evaluate(final AgentPermissions permissions) {
              return permissions.canAddDNC();
            }
          }),
          new Enability() {
            // Enabled only for calls whose task info is not internal.
            public boolean isEnabled() {
              return !getCallTaskInfo().isInternal();
            }
          });
      addStandardDisposition(DispositionUtils.RECYCLE, Strings.ACTION_RECYCLE_NUMBER,
          "resources/images/recycle.png", UIConstants.TOOL_TIP_RECYCLE_NUMBER,
          AndPredicate.getInstance(voicePermissionPredicate, new Predicate<AgentPermissions>() {
            public boolean evaluate(final AgentPermissions permissions) {
              return permissions.canSelectSysRecycleDisposition();
            }
          }),
          new Enability() {
            public boolean isEnabled() {
              return getCallTaskInfo().canRecycle();
            }
          });
      // Visible under every permission set and enabled whenever its handler is.
      addStandardDisposition(DispositionUtils.NO_DISPOSITION, Strings.ACTION_NO_DISPOSITION, null, null,
          TruePredicate.<AgentPermissions>getInstance(), new Enability() {
            public boolean isEnabled() {
              return true;
            }
          });
    }

    @Override
    public CampaignDispositionHolder getDispositionHolder() {
      return callDispositionHolder;
    }

    @Override
    public boolean isActiveDispositionMenuEnabled() {
      return callDispositionHolder != null;
    }
  }

  private class DispositionCallHandler extends EndCallHandler {
    private DispositionCallHandler() {
      super();
    }

    @Override
    public EndTaskType getType() {
      return EndTaskType.CALL_DISPOSITION;
    }

    @Override
    public boolean isEnabled() {
      return getCallState().hasCall();
    }

    @Override
    public boolean isDispositionMenuEnabled() {
      CallTaskInfo callTaskInfo = getCallTaskInfo();
      boolean isInternalCall = callTaskInfo != null && callTaskInfo.isInternal();
      return !isInternalCall;
    }

    /**
     * Internal calls end at once with a fixed disposition; external calls open the disposition
     * menu, built from the campaign or, for campaign 0, from the standard list.
     */
    @Override
    public void endTask() {
      CallTask callTask = getCallTask();
      if (callTask == null)
        return;

      if (callTask.getTaskInfo().isInternal())
        callTask.endCall(-33L, -1L);
      else
        panel.showSetDispositionMenu(createDispositionItems(EndTaskType.CALL_DISPOSITION));
    }

    /**
     * With conference participants present, the conference confirmation replaces the general
     * flag-based one.
     */
    @Override
    public String getEndTaskConfirmationMessage(AgentDispositionValue disposition) {
      CallTask callTask = getCallTask();
      if (callTask != null && !callTask.getConferenceParticipants().isEmpty()) {
        return MessageFormat.format(com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_QUES_DISP_CONFERENCE_CALL_AS,
            disposition.getName());
      }
      return getGeneralEndTaskConfirmationMessage(disposition);
    }

    /**
     * With a preview related to this call: wrap up the preview call, then refresh number
     * restrictions. If a preferred number is left the agent is asked whether to dial it; yes ends
     * only the call and renews the preview, while no, no number left or a failed refresh ends call
     * and preview and finalizes it as PREVIEW_CANCELED_BY_USER. Without a related preview the call
     * just ends. A kept worksheet stops both paths.
     */
    @Override
    public void endExternalCall(final CallTask callTask, long dispositionId, long dispositionTimeout) {
      final PreviewTask previewTask = getPreviewTask();
      if (previewTask != null && previewTask.isRelatedToCall(callTask)) {
        final RequestListener<Object> updateNumberRestrictionsListener = new RequestListener<Object>() {
          @Override
          public void failed(ErrorCause error, Throwable details) {
            setDisposition(false);
          }

          @Override
          public void done(Object value) {
            // The question dialog and what follows run on the Swing event thread through
            // invokeLater.
            SwingUtilities.invokeLater(new Runnable() {
              @Override
              public void run() {
                boolean doesPreviewContinue;
                // A non-negative preferred number index means the record still has a number to
                // offer; -1 skips the question and ends the preview.
                if (Utils.getPreferredNumberIndex(previewTask.getNumberRestrictions()) >= 0) {
                  final Five9OptionPane.DialogController dialogController =
                      Five9OptionPane.createConfirmDialogController(getCallback().getMainFrame(),
                          Messages.QUEST_DIAL_OTHER_NUMBER_FOR_RECORD, null);
                  // If the call ends by ACW while the question is open, the dialog is closed so
                  // showDialog returns.
                  callTask.addListener(new CallTaskListenerAdapter() {
                    @Override
                    public void callEndedByACW(CallTask task) {
                      dialogController.closeDialog();
                    }
                  });
                  int result = dialogController.showDialog();
                  doesPreviewContinue = (result == JOptionPane.YES_OPTION);
                } else
                  doesPreviewContinue = false;
                setDisposition(doesPreviewContinue);
              }
            });
          }

          private void setDisposition(boolean doesPreviewContinue) {
            if (doesPreviewContinue) {
              callTask.endCall(dispositionId, dispositionTimeout, new RequestAdapter<Object>() {
                @Override
                public void done(Object value) {
                  previewTask.renewPreview();
                }
              });
            } else {
              callTask.endCallAndPreview(dispositionId, dispositionTimeout, new RequestAdapter<Object>() {
                @Override
                public void done(Object value) {
                  previewTask.finalizePreviewing(EndOfPreviewingOption.PREVIEW_CANCELED_BY_USER);
                }
              });
            }
          }
        };

        // with preview
        if (cancelWorksheetIfConfirmed())
          callTask.wrapUpPreviewCall(dispositionId, dispositionTimeout, new RequestAdapter<Object>() {
            @Override
            public void done(Object value) {
              previewTask.updateNumberRestrictions(
                  PreviewTask.UpdateNumberRestrictionsOption.CONTINUE_PREVIEW_IF_NO_NUMBERS_ALLOWED,
                  updateNumberRestrictionsListener);
            }
          });
      } else {
        if (cancelWorksheetIfConfirmed())
          callTask.endCall(dispositionId, dispositionTimeout);
      }
    }
  }

  private class LeaveConferenceHandler extends EndCallHandler {

    private LeaveConferenceHandler() {
      super();
    }

    @Override
    public EndTaskType getType() {
      return EndTaskType.LEAVE_CONFERENCE;
    }

    /**
     * Enabled only for an operable call with exactly one conference participant; with 0 or 2
     * participants it is off.
     */
    @Override
    public boolean isEnabled() {
      return getCallState().callOperable() && getCallTask().getConferenceParticipants().size() == 1;
    }

    /**
     * No menu for internal calls, nor under LAST_AGENT_DISPOSITION when the first participant is
     * an agent, matching endTask, which then leaves at once with that participant's call session
     * id.
     */
    @Override
    public boolean isDispositionMenuEnabled() {
      CallTaskInfo callTaskInfo = getCallTaskInfo();
      boolean isInternalCall = callTaskInfo != null && callTaskInfo.isInternal();
      if (isInternalCall)
        return false;

      if (callTaskInfo != null
          && callTaskInfo.getConferenceDispositioning()
              == CampaignAttributes.ConferenceDispositioning.LAST_AGENT_DISPOSITION) {
        CallTask callTask = getCallTask();
        Collection<ConferenceParticipant> conferenceParticipants = callTask.getConferenceParticipants();
        return !(!conferenceParticipants.isEmpty()
            && ((CallDataEx) conferenceParticipants.iterator().next().getCallData()).getAddress()
            .getType() == CallLegAddressType.AGENT);
      }
      return true;
    }

    @Override
    public void endTask() {
      final CallTask callTask = getCallTask();
      if (callTask == null)
        return;

      // An internal call leaves after a yes/no confirmation with a fixed disposition and no
      // participant session id.
      if (callTask.getTaskInfo().isInternal()) {
        if (JOptionPane.showConfirmDialog(getCallback().getMainFrame(),
            com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_QUES_LEAVE_CONF,
            com.syratec.constants.client.UIConstants.TITLE_CONFIRM,
            JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
          return;

        leaveConferenceWithWorksheetCancel(callTask, -23L, -1L, null);
        return;
      }
      CampaignAttributes.ConferenceDispositioning conferenceDispositioning =
          callTask.getTaskInfo().getConferenceDispositioning();
      // With no participants nothing happens; when the first participant is not an agent, control
      // falls through to the plain disposition menu.
      if (conferenceDispositioning == CampaignAttributes.ConferenceDispositioning.LAST_AGENT_DISPOSITION) {
        Collection<ConferenceParticipant> conferenceParticipants = callTask.getConferenceParticipants();
        if (conferenceParticipants.isEmpty())
          return;

        final CallDataEx callData = (CallDataEx) conferenceParticipants.iterator().next().getCallData();
        if (callData.getAddress().getType() == CallLegAddressType.AGENT) {
          leaveConferenceWithWorksheetCancel(callTask, -23L, -1L,
              callData.getCallSessionId());
          return;
        }
      } else if (conferenceDispositioning
          == CampaignAttributes.ConferenceDispositioning.INITIATOR_DECIDES_WHO_DISPOSITION) {
        List<JMenuItem> agentItems = new ArrayList<JMenuItem>();
        for (ConferenceParticipant conferenceParticipant : callTask.getConferenceParticipants()) {
          final CallDataEx callData = (CallDataEx) conferenceParticipant.getCallData();
          if (callData.getAddress().getType() == CallLegAddressType.AGENT) {
            JMenuItem item = new JMenuItem(callData.getCustomerTitle());
            item.addActionListener(new ActionListener() {

              @Override
              public void actionPerformed(ActionEvent e) {
                leaveConferenceWithWorksheetCancel(callTask, -23L, -1L,
                    callData.getCallSessionId());
              }
            });
            agentItems.add(item);
          }
        }
        if (!agentItems.isEmpty()) {
          panel.showLeaveConferenceMenu(createDispositionItems(EndTaskType.LEAVE_CONFERENCE), agentItems);
          return;
        }
      }
      panel.showLeaveConferenceMenu(createDispositionItems(EndTaskType.LEAVE_CONFERENCE));
    }

    @Override
    public String getEndTaskConfirmationMessage(AgentDispositionValue disposition) {
      return getGeneralEndTaskConfirmationMessage(disposition);
    }

    /**
     * A chosen disposition leaves the conference without naming a participant's call session.
     */
    @Override
    public void endExternalCall(CallTask callTask, long dispositionId, long dispositionTimeout) {
      leaveConferenceWithWorksheetCancel(callTask, dispositionId, dispositionTimeout, null);
    }
  }

  /**
   * Its one standard disposition, id -36, is enabled only while that id is among the skip holder's
   * active ids; with no holder loaded it stays disabled.
   */
  private class SkipPreviewHandler extends BaseEndTaskHandler {
    public SkipPreviewHandler() {
      super();
      addStandardDisposition(-36L, Strings.ACTION_DECLINED, null,
          null, voicePermissionPredicate, new Enability() {
            public boolean isEnabled() {
              if (skipDispositionHolder == null)
                return false;
              for (Long id : skipDispositionHolder.getActiveDispositionIds()) {
                if (id.longValue() == -36L)
                  return true;
              }
              return false;
            }
          });
    }

    @Override
    public EndTaskType getType() {
      return EndTaskType.SKIP_PREVIEW;
    }

    @Override
    public CampaignDispositionHolder getDispositionHolder() {
      return skipDispositionHolder;
    }

    /**
     * Skipping needs a preview that allows it and the permission to skip numbers in preview.
     */
    @Override
    public boolean isEnabled() {
      PreviewTask previewTask = getPreviewTask();
      return previewTask != null && previewTask.canSkip()
          && getCallback().getPermissions().canSkipNumbersInPreview();
    }

    @Override
    public boolean isDispositionMenuEnabled() {
      return true;
    }

    @Override
    public boolean isActiveDispositionMenuEnabled() {
      return skipDispositionHolder != null && !skipDispositionHolder.getActiveDispositionIds().isEmpty();
    }

    /**
     * Always shows the campaign's active skip dispositions, never the standard list.
     */
    @Override
    public void endTask() {
      panel.showSetDispositionMenu(createActiveDispositionItems(EndTaskType.SKIP_PREVIEW));
    }

    @Override
    public String getEndTaskConfirmationMessage(AgentDispositionValue disposition) {
      return getGeneralEndTaskConfirmationMessage(disposition);
    }

    @Override
    public void endExternalCall(CallTask callTask, long dispositionId, long dispositionTimeout) {
      throw new UnsupportedOperationException();
    }
  }

  /**
   * Ties the lookup dialog to this call: the dialog is keyed by this controller and disposed when
   * the call ends, and results for a call still present open the record picker that sets the
   * chosen record on the call with REMOVE_LOADED.
   */
  private class LookupCustomerCallback implements LookupCustomerHandler.Callback {
    private Collection<Map<String, String>> criteria;
    private final CallTask callTask;

    public LookupCustomerCallback(CallTask callTask) {
      this.callTask = callTask;
    }

    @Override
    public Object getWindowId() {
      return CurrentCallController.this;
    }

    /**
     * The call listener is removed when the window closes, so a closed lookup window is not
     * disposed again on callEnded.
     */
    @Override
    public void manageWindow(final Window window) {
      final CallTaskListener listener = new CallTaskListenerAdapter() {
        @Override
        public void callEnded(CallTask callTask) {
          window.dispose();
        }
      };
      callTask.addListener(listener);
      window.addWindowListener(new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent event) {
          callTask.removeListener(listener);
        }
      });
    }

    @Override
    public AgentCallback getAgentCallback() {
      return getCallback();
    }

    /**
     * Stored so lookupDone can build a CRM loader from the same criteria and result.
     */
    @Override
    public void lookupStarted(Collection<Map<String, String>> criteria) {
      this.criteria = criteria;
    }

    @Override
    public void lookupDone(CRMLookupResult result) {
      // A null or empty record list, or a call that is gone, opens nothing.
      boolean hasRecords = result.getRecords() != null && (result.getRecords().size() > 0);

      if (callTask.callState().hasCall() && hasRecords) {
        SelectCRMRecordController controller = new SelectCRMRecordControllerImpl(getCallback(),
            getCallback().getCRMManager().createCRMLoader(criteria, result),
            new TaskCRMSelector(callTask, AgentTask.SetCRMRecordOption.REMOVE_LOADED),
            PhoneUtils.e164ToLocalizedTry(callTask.getTaskInfo().getRemoteNumber(),
                getCallback().getPersonalInfo().getPhoneNumberFormat()));
        WindowSingletonManager.getInstance().show(SELECT_CRM_KEY, new SelectCRMRecordHandler(controller,
            getCallback().getPersonalInfo().getPhoneNumberFormat()));
      }
    }

    @Override
    public void lookupFailed(ErrorCause cause, Throwable details) {
    }
  }

  /**
   * Non-modal picker listing campaign ids, rendered as names from the campaign cache; it shows
   * itself from its constructor, and loading targets the current call, which may be null.
   */
  private class PreviewScriptDialog extends JDialog {
    private JList listOfCampaigns = null;;

    public PreviewScriptDialog(Collection<?> campaigns) {
      super(getCallback().getMainFrame());

      this.setTitle(UIConstants.TITLE_LOAD_SCRIPT);
      this.setModal(false);
      this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(UIUtils.createEmptyDialogBorder());

      JTabbedPane tabPane = new JTabbedPane();
      tabPane.add(UIConstants.TAB_CAMPAIGNS, createCampaignPanel(campaigns));
      panel.add(tabPane);
      panel.add(createButtonPanel(), "South");
      panel.setPreferredSize(new Dimension(350, 250));
      getContentPane().add(panel);
      pack();
      this.setLocationRelativeTo(getCallback().getMainFrame());
      this.setMinimumSize(getPreferredSize());
      this.setVisible(true);
    }

    private JPanel createCampaignPanel(Collection<?> campaigns) {
      LOG.entering("createCampaignPanel", campaigns);

      JPanel panel = new JPanel(new BorderLayout());
      panel.setBorder(UIUtils.createEmptyDialogBorder());

      @SuppressWarnings({"rawtypes", "unchecked"})
      DefaultListModel listModel = new DefaultListModel();

      listOfCampaigns = UIUtils.createList(listModel);
      listOfCampaigns.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      listOfCampaigns.setCellRenderer(new Id2NameListCellRenderer(getCallback().getObjectsCache().getCampaigns(),
          CCImageCache.getSingleton().getIcon("resources/images/campaign.png")));
      for (Object campaign : campaigns) {
        listModel.addElement(campaign);
      }

      JScrollPane scrollPane = new JScrollPane(listOfCampaigns);
      panel.add(scrollPane);

      return panel;
    }

    private JPanel createButtonPanel() {
      JPanel result = new JPanel(new FlowLayout(FlowLayout.TRAILING));

      JButton button = new JButton(UIConstants.BUTTON_LOAD_SCRIPT);
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // A selection is required; without one a warning is shown and the dialog stays open.
          if (listOfCampaigns.getSelectedIndex() == -1) {
            Five9OptionPane.showWarningDialog(CurrentCallController.this.panel.getContentPanel(),
                com.syratec.cc.ui.i18n.agent.MessageConstants.MSG_NO_CAMP_SELECTED);
            return;
          }

          setVisible(false);
          dispose();

          // The selected id is converted by Model.convertCampaignId before the script is
          // requested.
          long campaignId = Model.convertCampaignId((Long) listOfCampaigns.getSelectedValue());
          loadScript(campaignId, getCallTask());
        }
      });

      result.add(button);
      button = new JButton(com.syratec.constants.client.UIConstants.BUTTON_CANCEL);
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          dispose();
        }
      });
      result.add(button);
      return result;
    }
  }

  /**
   * Result listener for skipping a preview record; done does nothing, and a duplicate-CRM
   * situation uses the attach-to-call message.
   */
  private class PreviewRequestListener extends BaseTaskFinalizationListener {
    public PreviewRequestListener(String operation, PreviewTask previewTask) {
      super(operation, CurrentCallController.this.getCallback(), previewTask);
    }

    @Override
    public void done(Object value) {
    }

    @Override
    protected String attachCRMToTaskMessage() {
      return Messages.MSG_ATTACH_DUP_CRM_TO_CALL;
    }
  }

  /**
   * Tracks which call the shown script belongs to: loading moves its call listener from the old
   * call to the new one, and that listener reloads the script when the call's CRM record changes
   * or the call ends.
   */
  private class ScriptLoader {
    private final Logger LOG = new Logger(ScriptLoader.class);
    private final ScriptAreaLocationListener scriptAreaListener = new ScriptAreaListener();
    private final CallTaskListener callTaskListener = new ScriptCallTaskListener();
    private CallTask callTask;

    public ScriptAreaLocationListener getScriptAreaListener() {
      return scriptAreaListener;
    }

    /**
     * Detaching from the previous call first keeps at most one call holding this listener; a null
     * call leaves none attached.
     */
    public void loadScript(String value, CallTask callTask) {
      LOG.entering("loadScript", callTask);

      if (this.callTask != null)
        this.callTask.removeListener(callTaskListener);

      this.callTask = callTask;
      if (callTask != null)
        callTask.addListener(callTaskListener);

      panel.loadScript(value);
    }

    /**
     * Loads a null script with no call, which also detaches the listener from the previous call.
     */
    public void clearScript() {
      LOG.entering("clearScript");
      loadScript(null, null);
    }

    private class ScriptAreaListener implements ScriptAreaLocationListener {
      @Override
      public void locationChanged(String url) {
        LOG.entering("locationChange", url);
        // Navigation in the script area makes the panel update the script for the tracked call,
        // which is null after clearScript.
        panel.updateScript(callTask);
      }
    }

    private class ScriptCallTaskListener extends CallTaskListenerAdapter {
      @Override
      public void callCRMRecordChanged(CallTask callTask) {
        LOG.entering("callCRMRecordChanged", callTask);
        panel.reloadScript();
      }

      @Override
      public void callEnded(CallTask callTask) {
        LOG.entering("callEnded", callTask);
        panel.reloadScript();
      }
    }
  }
}
