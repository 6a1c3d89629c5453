/*
 * Builds and runs the agent's current-call screen. It is a horizontal split: on the left are tabs
 * for general call details, script, preview and an optional web browser; on the right is a column
 * of call action buttons. The constructor only registers the parked-call listener, the keyboard
 * accelerators and the parked-calls controller. The Swing components are built later in
 * createContentPanel, so several public methods check fields for null before using them. Call
 * actions come from the CurrentCallCallback, and this panel wires them to buttons, menus,
 * confirmation dialogs and drag and drop between the parked-calls table and the conference list.
 * The comments text area follows a CommentsMode that decides what it shows and whether edits are
 * written back to the current call task.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.agent.browser.BrowserController;
import com.syratec.cc.ui.agent.browser.BrowserControllerFactory;
import com.syratec.cc.ui.agent.control.AgentControl;
import com.syratec.cc.ui.agent.model.AgentCAVFieldKeeper;
import com.syratec.cc.ui.agent.model.AgentData;
import com.syratec.cc.ui.agent.model.AgentDataListenerAdapter;
import com.syratec.cc.ui.agent.model.CallData;
import com.syratec.cc.ui.agent.model.CallDataEx;
import com.syratec.cc.ui.agent.model.CallDataHolder;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.ConferenceParticipant;
import com.syratec.cc.ui.agent.model.ParkedCall;
import com.syratec.cc.ui.agent.model.command.CommandListener;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;
import com.syratec.cc.ui.agent.script.ScriptArea;
import com.syratec.cc.ui.agent.script.ScriptAreaFactory;
import com.syratec.cc.ui.agent.sp.Softphone;
import com.syratec.cc.ui.agent.sp.SoftphoneHolder;
import com.syratec.cc.ui.agent.ui.parked.ParkedCallsController;
import com.syratec.cc.ui.agent.ui.readystate.ReadyStateMenu;
import com.syratec.cc.ui.dialpad.Dialpad;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.model.PersonalInfo;
import com.syratec.constants.client.KeyStrokeConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CallTypes;
import com.syratec.ui.AdvancedMenu;
import com.syratec.ui.BlinkManager;
import com.syratec.ui.DefaultHighlighter;
import com.syratec.ui.DefaultTransferable;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.HighlightableTitle;
import com.syratec.ui.Highlighter;
import com.syratec.ui.NoHTMLListCellRenderer;
import com.syratec.ui.SimpleDocumentAdapter;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import com.syratec.util.StringFieldKeeper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;
import org.apache.log4j.Level;

/**
 * Agent panel for the call in progress. Calls that change what is shown should run on the Swing
 * event thread; callbacks that may arrive on other threads are handed back with invokeLater or
 * invokeAndWait.
 */
public class CurrentCallPanel extends AgentPanelBase {
    private static final Logger LOG = new Logger(CurrentCallPanel.class);

    /**
     * Controls the comments area through applyCommentsMode. ACTIVE makes it enabled and editable
     * and shows the stored comments. READ_ONLY keeps it enabled but not editable and shows the
     * same text. NO_CALL and INTERNAL_CALL disable it and replace the text with a fixed
     * information message.
     */
    public static enum CommentsMode {
        ACTIVE, READ_ONLY, NO_CALL, INTERNAL_CALL
    }

    /**
     * Base gap between icon and label on action buttons. adjustActionButtons adds each button's
     * shortfall from the widest icon, so the labels line up. For example, with a widest icon of 24
     * and a 16-wide icon the gap becomes 8 + (24 - 16) = 16.
     */
    private static final int ACTION_BUTTON_ICON_TEXT_GAP = 8;


    /**
     * These indices must match the insertion order in createContentPanel. The web tab exists only
     * when a browser controller could be created, so only code that has checked webBrowserPanel
     * may select WEB_TOP_TAB.
     */
    private static final int GENERAL_TOP_TAB = 0;
    private static final int SCRIPT_TOP_TAB = 1;
    private static final int PREVIEW_TOP_TAB = 2;
    private static final int WEB_TOP_TAB = 3;

    /**
     * Positions of the three bottom tabs, matching their insertion order in createContentPanel;
     * the queue and parked accelerators select them by these indices.
     */
    private static final int QUEUE_BOTTOM_TAB = 0;
    private static final int ACD_STATUS_BOTTOM_TAB = 1;
    private static final int PARKED_BOTTOM_TAB = 2;

    /**
     * Keys of the value map passed to the script area by updateScript. They are put after the CRM
     * record attributes, so a CRM field with the same name, for example "comments", is overwritten
     * by the call's own value.
     */
    private static final String KEY_AGENT_ID = "agent_id";
    private static final String KEY_AGENT_NAME = "agent_name";
    private static final String KEY_AGENT_FULLNAME = "agent_full_name";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_CALL_TYPE = "call_type";
    private static final String KEY_CAMPAIGN_ID = "campaign_id";
    private static final String KEY_CAMPAIGN_NAME = "campaign_name";
    private static final String KEY_COMMENTS = "comments";

    /**
     * Number-related script keys taken from the call task info: dialed number, caller number and
     * customer number.
     */
    private static final String KEY_DNIS = "dnis";
    private static final String KEY_ANI = "ani";
    private static final String KEY_NUMBER = "number";

    /**
     * Disposition keys are added to the script map only when the call task has a disposition id;
     * otherwise the script sees neither key.
     */
    private static final String KEY_DISPOSITION_ID = "disposition_id";
    private static final String KEY_DISPOSITION_NAME = "disposition_name";

    /**
     * Row limit for the scrolling menus: the manual connector menu, the disposition menu and both
     * leave-conference menus pass it to AdvancedMenu.
     */
    private static final int VISIBLE_MANUAL_COONECTORS_AT_ONCE = 16;
    /**
     * Delay handed to the shared blink manager that flashes the mute checkbox while muted and the
     * answer and reject buttons while enabled.
     */
    private static final int BLINK_DELAY = 500;

    /**
     * Drag payloads are call session id strings, not the objects named by the flavor class; both
     * drop handlers cast getTransferData to String. Parked-table drags offer this flavor and only
     * the conference list accepts it.
     */
    private static final DataFlavor PARKED_CALL_FLAVOR = new DataFlavor(ParkedCall.class, ParkedCall.class.getName());
    /**
     * The reverse direction: conference-list drags offer this flavor and only the parked-calls
     * table accepts it, which parks the participant.
     */
    private static final DataFlavor CONFERENCE_PARTICIPANT_FLAVOR = new DataFlavor(ConferenceParticipant.class,
            ConferenceParticipant.class.getName());

    /**
     * Every button passed through registerActionButton, in creation order, so adjustActionButtons
     * can align icons and labels across the whole column.
     */
    private final Collection<AbstractButton> actionButtons = new ArrayList<AbstractButton>();

    private JSplitPane generalPane;
    private JTabbedPane topTabPane;
    private JTabbedPane bottomTabPane;
    private JList confereeList;
    private DefaultListModel confereeModel;

    private ScriptArea scriptArea;
    private BrowserController webBrowserPanel;
    private HighlightableTitle callDetailsTitle;
    private JTextArea commentsArea;
    private JTable callsInQueueTable;
    private JButton leaveConferenceButton;
    private JButton manualConnectorButton;
    private JButton setDispositionButton;
    private JButton selectCRMButton;
    private AdvancedMenu selectCRMMenu;
    private JButton atEndOfCallSwitchToButton;
    private JButton callCustomerButton;
    private JMenuItem lookupCustomerItem;
    private JButton answerButton;
    private JButton rejectButton;
    /**
     * Created in the constructor rather than in createContentPanel, because the parked-calls
     * listener, the drag listener and createParkedPanel all use its component or model.
     */
    private ParkedCallsController parkedCallsController;
    /**
     * Last non-empty script content that activated the script tab. updateScript activates the tab
     * only when new content differs from it. loadScript with an empty URL resets it to null, so
     * the same script loaded again reactivates the tab.
     */
    private String scriptRep;
    /**
     * Set in createActionsPanel; updateAudioFilePanelAvailability checks for null because it may
     * be called before the actions panel exists.
     */
    private AudioFileAttacher audioFileAttacher;
    /**
     * Created only when the agent uses a softphone, through the dialpad attacher; stays null
     * otherwise, so enableDialpad and activateDialpad do nothing.
     */
    private Dialpad dialpad;

    private final CurrentCallCallback currentCallCallback;
    /**
     * One blink manager drives every blinking highlighter on this panel, so removing a highlighter
     * from it is the only way to stop that element flashing.
     */
    private final BlinkManager blinkManager = new BlinkManager(BLINK_DELAY);

    /**
     * Comment text for the current call as last given to setComments; it is shown only in ACTIVE
     * or READ_ONLY mode. callEnded clears it.
     */
    private String comments;
    /**
     * Null until the first setCommentsMode call. createComments applies it only when it is already
     * set, and getComments returns text only when it is ACTIVE.
     */
    private CommentsMode commentsMode;

    // Volume panel controls
    private JSlider slVolume, slMicrophone;
    /**
     * Mute controls exist only when a softphone volume attacher was built; the volume methods
     * check these fields for null first.
     */
    private JCheckBox cbMute;
    private JLabel muteLabel;
    /**
     * Wraps the small panel that holds the mute checkbox; setMuteBlinking adds it to the blink
     * manager while mute is on and the checkbox is enabled.
     */
    private Highlighter mHighlighter;

    /**
     * Only the non-visual parts are set up here: the listener on agent data, the accelerators and
     * the parked-calls controller with its drag support. The Swing components are created later in
     * createContentPanel.
     */
    public CurrentCallPanel(AgentCallback callback, CurrentCallCallback currentCallCallback) {
        super(callback);
        LOG.entering("<init>", new Object[]{callback, currentCallCallback});

        this.currentCallCallback = currentCallCallback;

        callback.getAgentData().addListener(new AgentDataListenerImpl());

        createAccelerators();
        createActions();
    }

    /**
     * Stores the text and re-applies the current mode, so the new text reaches the area only when
     * the mode is ACTIVE or READ_ONLY. In NO_CALL or INTERNAL_CALL the placeholder message stays
     * on screen.
     */
    public void setComments(String value) {
        comments = value;
        applyCommentsMode(commentsMode);
    }

    /**
     * Setting the same mode again does nothing. To refresh the shown text within one mode, callers
     * use setComments instead.
     */
    public void setCommentsMode(CommentsMode mode) {
        if (commentsMode != mode) {
            applyCommentsMode(mode);
            commentsMode = mode;
        }
    }

    public ParkedCallsController getParkedCallsController() {
        return parkedCallsController;
    }

    /**
     * Builds the title from the current call task, or from the live callback task when there is no
     * call. A call task always wins: an internal call shows no number even if a live callback
     * exists. The E.164 number is localized with the agent's phone format, and the right-hand
     * title is cleared when there is no number.
     */
    public void updateCallDetailsTitle() {
        LOG.entering(Level.TRACE, "updateCallDetailsTitle");
        if (callDetailsTitle != null) {
            CallTask callTask = callback.getTaskManager().getCallTask();
            LiveCallbackTask liveCallbackTask = callback.getTaskManager().getLiveCallbackTask();
            String remoteNumber = null;
            if (callTask != null) {
                remoteNumber = callTask.getTaskInfo().isInternal() ? null : callTask.getTaskInfo().getRemoteNumber();
            } else if (liveCallbackTask != null) {
                remoteNumber = liveCallbackTask.getTaskInfo().getRemoteNumber();
            }
            if (remoteNumber != null) {
                remoteNumber = PhoneUtils.e164ToLocalizedTry(remoteNumber, callback.getPersonalInfo().getPhoneNumberFormat());
            }
            callDetailsTitle.setTitle(CRMUtils.getSelectedTitle(Strings.CAPTION_CALL_DETAILS, callTask));
            callDetailsTitle.setRightTitle(remoteNumber == null ? null :
                    MessageFormat.format(Strings.CAPTION_CURRENT_NUMBER, remoteNumber));
        }
    }

    /**
     * Rebuilds the conference list from scratch. The original call is added first, as an ORIGINAL
     * row, only when there is at least one extra participant. For example, two participants give
     * three rows with the original on top, while an empty collection leaves the list empty even if
     * original call data is given.
     */
    public void setConferenceParticipants(CallData originalCallData, Collection<ConferenceParticipant> participants) {
        LOG.entering("setConferenceParticipants", new Object[]{originalCallData, participants});
        confereeModel.clear();
        if (originalCallData != null && !participants.isEmpty()) {
            confereeModel.addElement(new GeneralConferenceParticipant(originalCallData, ConferenceParticipantType.ORIGINAL));
        }
        for (ConferenceParticipant cp : participants) {
            confereeModel.addElement(new GeneralConferenceParticipant(cp.getCallData(), ConferenceParticipantType.EXTRA));
        }
    }

    /**
     * Goes through the lazy getter so it works before the select-CRM menu has been built; the same
     * item instance is later placed in that menu.
     */
    public void setLookupCustomerVisible(boolean visible) {
        getLookupCustomerItem().setVisible(visible);
    }

    /**
     * Uses the lazy getter, so the visibility survives until the answer/reject panel is built
     * around the same button.
     */
    public void setRejectVisible(boolean visible) {
        getRejectButton().setVisible(visible);
    }

    /**
     * Enables the preview tab before selecting it, because the tab starts disabled after
     * createContentPanel.
     */
    public void activatePreviewTab() {
        topTabPane.setEnabledAt(PREVIEW_TOP_TAB, true);
        topTabPane.setSelectedIndex(PREVIEW_TOP_TAB);
    }

    /**
     * When the preview tab is disabled while it is showing, the selection falls back to the
     * general tab, so a disabled tab is never left selected.
     */
    public void deactivatePreviewTab() {
        topTabPane.setEnabledAt(PREVIEW_TOP_TAB, false);
        if (topTabPane.getSelectedIndex() == PREVIEW_TOP_TAB) {
            topTabPane.setSelectedIndex(GENERAL_TOP_TAB);
        }
    }

    public Component getCallCustomerActionComponent() {
        return callCustomerButton;
    }

    /**
     * Does nothing until createComments has created the area; createComments re-applies the stored
     * mode then. Editable and enabled are set before the text, so the document listener in
     * createComments already sees a read-only area when a placeholder is written.
     */
    private void applyCommentsMode(CommentsMode mode) {
        if (commentsArea != null) {
            commentsArea.setEditable(mode == CommentsMode.ACTIVE);
            commentsArea.setEnabled(EnumSet.of(CommentsMode.ACTIVE, CommentsMode.READ_ONLY).contains(mode));

            switch (mode) {
                case ACTIVE:
                case READ_ONLY:
                    commentsArea.setText(comments);
                    break;
                case NO_CALL:
                    commentsArea.setText(Messages.INFO_NO_CALL_TO_WRITE_COMMENTS);
                    break;
                case INTERNAL_CALL:
                    commentsArea.setText(Messages.INFO_COMMENTS_NOT_ALLOWED_FOR_INTERNAL_CALLS);
                    break;
            }
        }
    }

    /**
     * The controller must exist before the drag listener is built, because that listener registers
     * itself as drop target and gesture source on the controller's component. The listener object
     * is not stored; the DropTarget and the gesture recognizer created in its constructor refer to
     * it.
     */
    private void createActions() {
        LOG.entering("createActions");

        parkedCallsController = new ParkedCallsController(new AgentUserFormatter(callback), callback.getObjectsCache(),
                callback.getPermissions());

        new ParkedCallTableDragListener();
    }

    /**
     * Remove is always offered. Park is added only for participants that canPark accepts, so the
     * original call never gets a park item.
     */
    private JPopupMenu createConferenceMenu(GeneralConferenceParticipant participant) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem item = new JMenuItem(UIConstants.MENU_ITEM_REMOVE_PARTICIPANT);
        item.addActionListener(new RemoveParticipantMouseListener(participant, false));
        menu.add(item);
        if (canPark(participant)) {
            item = new JMenuItem(UIConstants.MENU_ITEM_PARK_PARTICIPANT);
            item.addActionListener(new RemoveParticipantMouseListener(participant, true));
            menu.add(item);
        }
        return menu;
    }

    @Override
    protected Component createContentPanel() {
        LOG.entering("createContentPanel");

        // create bottom pane
        bottomTabPane = new JTabbedPane();
        bottomTabPane.insertTab(Strings.CAPTION_PERSONAL_QUEUE, null, createCallsInQueuePanel(), null, QUEUE_BOTTOM_TAB);
        bottomTabPane.insertTab(Strings.CAPTION_ACD_STATUS, null, createSkillsStatusPanel(), null, ACD_STATUS_BOTTOM_TAB);
        bottomTabPane.insertTab(UIConstants.TAB_PARKED_CALLS, null, createParkedPanel(), null, PARKED_BOTTOM_TAB);
        bottomTabPane.setName(UIConstants.UI_BOTTOM_SPLIT);

        // create left pane
        JSplitPane leftPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createCallDetailsPanel(), bottomTabPane);
        // Gives two thirds of any extra height to the call details and one third to the queue, ACD
        // and parked tabs.
        leftPane.setResizeWeight(0.66);

        // create top pane
        topTabPane = UIUtils.createTabbedPane();
        topTabPane.setMinimumSize(new Dimension(100, 1));
        topTabPane.insertTab(com.syratec.constants.client.UIConstants.TAB_GENERAL, null, leftPane, null, GENERAL_TOP_TAB);
        topTabPane.insertTab(UIConstants.TAB_SCRIPT, null, createScriptPanel(), null, SCRIPT_TOP_TAB);
        topTabPane.insertTab(Strings.CAPTION_PREVIEW, null, createPreviewPanel(), null, PREVIEW_TOP_TAB);
        // The factory may return null. The web tab is then left out, and every browser method on
        // this panel checks webBrowserPanel for null.
        webBrowserPanel = BrowserControllerFactory.createBrowserController(callback.getBrowserKeyStrokeListener());
        if (webBrowserPanel != null) {
            topTabPane.insertTab(Strings.CAPTION_WEB_BROWSER, null, webBrowserPanel.getComponent(), null, WEB_TOP_TAB);
        }

        // Script and preview start disabled; updateScript and activatePreviewTab enable them once
        // there is content.
        deactivateScriptTab();
        deactivatePreviewTab();

        // create result pane
        generalPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, topTabPane, createActionsPanel());
        generalPane.setName(UIConstants.UI_CURRENT_CALL);
        // A weight of 1.0 gives all extra width to the tabs, so the action column keeps its
        // preferred width; adjustRightPane restores it if it gets squeezed.
        generalPane.setResizeWeight(1.0);

        // Called only after webBrowserPanel exists; before that, setWebNavigationEnabled would do
        // nothing.
        setWebNavigationEnabled(this.callback.getPermissions().canSurfTheWeb());

        return generalPane;
    }

    /**
     * Only extra participants can be parked, and only when the agent has the park permission; this
     * check controls both the popup menu and dragging from the conference list.
     */
    private boolean canPark(GeneralConferenceParticipant participant) {
        return participant.getType() == ConferenceParticipantType.EXTRA
                && callback.getPermissions().canParkCall();
    }

    protected JPanel createParkedPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createTitle(UIConstants.TITLE_PARKED_CALL));

        // Uses the controller created in the constructor, so this panel can be built at any time
        // after construction.
        JScrollPane scroll = UIUtils.createScrollPane(parkedCallsController.getComponent());
        panel.add(scroll);

        return panel;
    }

    protected JPanel createCallsInQueuePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createTitle(Strings.CAPTION_PERSONAL_QUEUE));

        // The table is handed to QueuedCallsModelData, whose instance is not kept by this panel.
        callsInQueueTable = new Five9Table();
        new QueuedCallsModelData(callback, callsInQueueTable);

        JScrollPane scroll = UIUtils.createScrollPane(callsInQueueTable);

        panel.add(scroll);

        return panel;
    }

    private JPanel createSkillsStatusPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createTitle(Strings.CAPTION_ACD_STATUS));

        // Single selection and fixed column order; the minimum height of 25 lets the split pane
        // shrink this tab almost to its header.
        JTable table = new Five9Table();
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        new SkillsStatusModelData(callback, table);

        JScrollPane scroll = UIUtils.createScrollPane(table);
        panel.add(scroll);
        panel.setMinimumSize(new Dimension(0, 25));

        return panel;
    }

    private JComponent createScriptPanel() {
        LOG.entering("createScriptPanel");

        // The script area may report an error from a thread other than the event thread. The
        // dialog is then run with invokeAndWait, which blocks the reporting thread until the
        // warning call returns. Interruption or a failure inside the dialog is only logged. The
        // fixed browser-initialization warning is shown, not the message text passed in.
        ScriptAreaFactory.ErrorMessageListener eml = new ScriptAreaFactory.ErrorMessageListener() {
            @Override
            public void onMessage(final String message) {
                Runnable showMessage = new Runnable() {
                    @Override
                    public void run() {
                        Five9OptionPane.showWarningDialog(getCallback().getMainFrame(),
                                Messages.WARN_BROWSER_FAILED_TO_INITIALIZE, true, true);
                    }
                };

                if (!SwingUtilities.isEventDispatchThread()) {
                    try {
                        SwingUtilities.invokeAndWait(showMessage);
                    } catch (InterruptedException e) {
                        LOG.warn("", e);
                    } catch (InvocationTargetException e) {
                        LOG.warn("", e);
                    }
                } else {
                    showMessage.run();
                }
            }
        };

        scriptArea = ScriptAreaFactory.createScriptArea(callback.getBrowserKeyStrokeListener(), eml);
        // Location changes in the script area are reported to the listener supplied by the
        // current-call callback.
        scriptArea.addLocationListener(currentCallCallback.getScriptAreaListener());

        return scriptArea.getUI();
    }

    /**
     * Preview tab: the CRM record fields on top and the preview sessions below, splitting extra
     * height equally.
     */
    private JSplitPane createPreviewPanel() {
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        JPanel recordPanel = new JPanel(new BorderLayout());
        HighlightableTitle recordTitle = new HighlightableTitle(UIConstants.TITLE_CRM_RECORD);
        recordPanel.add(recordTitle.getComponent(), BorderLayout.NORTH);
        recordPanel.add(currentCallCallback.createPreviewFieldsComponent(), BorderLayout.CENTER);

        splitPane.setTopComponent(recordPanel);
        splitPane.setBottomComponent(currentCallCallback.createPreviewSessionsComponent());
        splitPane.setResizeWeight(0.5);

        return splitPane;
    }

    /**
     * Does nothing without a softphone, because the dialpad is never created then.
     */
    public void enableDialpad(boolean enable) {
        if (dialpad != null) {
            dialpad.enableDialing(enable);
        }
    }

    /**
     * Returns null without a softphone. The dialpad attacher that calls this is only built when a
     * softphone is used, so the null branch is not reached from there. As a side effect this sets
     * the dialpad field used by enableDialpad, activateDialpad and the attacher's focus call.
     */
    private Component createDialpadComponent() {
        if (!callback.usingSoftphone()) {
            return null;
        }
        dialpad = new Dialpad(callback.getSoftphoneController().getDialpadCallback());
        return dialpad.getComponent();
    }

    /**
     * Lays out three grid rows: mute label and checkbox, then volume label and slider, then
     * microphone label and slider. Both sliders range 0 to 100 and everything starts disabled.
     * updateVolumePanel runs before the listeners are attached, so copying the softphone's initial
     * values into the sliders does not send them straight back.
     */
    private JPanel createVolumePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 3, 1, 3);
        c.anchor = GridBagConstraints.WEST;
        c.gridx = 0;
        c.gridy = 0;
        c.gridwidth = GridBagConstraints.RELATIVE;

        cbMute = new JCheckBox();
        cbMute.setBorder(null);

        cbMute.setEnabled(false);
        muteLabel = new JLabel(Strings.LABEL_MUTE);
        // The label is not linked to the checkbox, so a click on it toggles the box by hand.
        // setSelected does not fire the checkbox's action listener, so performMuteChanged must be
        // called explicitly here as well.
        muteLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                cbMute.setSelected(!cbMute.isSelected());
                performMuteChanged();
            }
        });
        muteLabel.setEnabled(false);

        panel.add(muteLabel, c);
        JPanel muteHighlighter = new JPanel();
        muteHighlighter.add(cbMute);

        mHighlighter = new DefaultHighlighter(muteHighlighter);
        c.anchor = GridBagConstraints.LINE_END;
        panel.add(muteHighlighter, c);

        c.anchor = GridBagConstraints.WEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0;
        c.gridx = 0;
        c.gridy++;
        c.gridwidth = 1;

        panel.add(new JLabel(Strings.LABEL_VOLUME), c);

        c.gridx++;
        c.weightx = 1;

        slVolume = new JSlider(0, 100);
        slVolume.setEnabled(false);
        panel.add(slVolume, c);

        c.gridx = 0;
        c.gridy++;
        c.weightx = 0;

        panel.add(new JLabel(Strings.LABEL_MICROPHONE), c);

        c.gridx++;
        c.weightx = 1;

        slMicrophone = new JSlider(0, 100);
        slMicrophone.setEnabled(false);
        panel.add(slMicrophone, c);

        updateVolumePanel();

        // Ignores intermediate values while the knob is dragged and pushes only the final one. The
        // equality check stops values that speakerVolumeChanged copied from the softphone from
        // being written back. Nothing is sent while the softphone is not registered.
        slVolume.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider) e.getSource();
                if (!source.getValueIsAdjusting()) {
                    Softphone softphone = SoftphoneHolder.getInstance();
                    if (softphone.isRegistered() &&
                            softphone.getSpeakersVolume() != slVolume.getValue()) {
                        softphone.setSpeakersVolume(slVolume.getValue());

                    }
                }
            }
        });

        // Same rules as the speaker slider, applied to the softphone microphone level.
        slMicrophone.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                JSlider source = (JSlider) e.getSource();
                if (!source.getValueIsAdjusting()) {
                    Softphone softphone = SoftphoneHolder.getInstance();
                    if (softphone.isRegistered() &&
                            softphone.getMicrophoneVolume() != slMicrophone.getValue()) {
                        softphone.setMicrophoneVolume(slMicrophone.getValue());
                    }
                }
            }
        });

        cbMute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                performMuteChanged();
            }
        });

        return panel;
    }

    /**
     * Sends the checkbox state to the softphone and then updates blinking, so the highlighter
     * matches the new mute state.
     */
    private void performMuteChanged() {
        if (cbMute == null) {
            return;
        }
        SoftphoneHolder.getInstance().setMute(cbMute.isSelected());
        setMuteBlinking();
    }

    /**
     * Blinks only while the checkbox is both enabled and selected. Disabling the controls, for
     * example after the softphone unregisters, stops the blinking at the next call even if mute
     * stays checked.
     */
    private void setMuteBlinking() {
        if (cbMute == null) {
            return;
        }
        if (cbMute.isEnabled() && cbMute.isSelected()) {
            blinkManager.add(mHighlighter);
        } else {
            blinkManager.remove(mHighlighter);
        }
    }

    /**
     * Returns quietly unless all four controls exist, which happens only after the volume attacher
     * has been built. Controls are enabled only when a softphone is used and registered. Values
     * are read from the softphone only in that case, so disabled controls keep their last values.
     */
    public void updateVolumePanel() {
        if (slVolume == null || slMicrophone == null || cbMute == null || muteLabel == null) {
            return;
        }

        Softphone softphone = SoftphoneHolder.getInstance();
        boolean enable = callback.usingSoftphone() && softphone.isRegistered();

        slVolume.setEnabled(enable);
        slMicrophone.setEnabled(enable);
        cbMute.setEnabled(enable);
        muteLabel.setEnabled(enable);

        if (enable) {
            slVolume.setValue(softphone.getSpeakersVolume());
            slMicrophone.setValue(softphone.getMicrophoneVolume());
            cbMute.setSelected(softphone.isMute());
            setMuteBlinking();
        }
    }

    /**
     * Mirrors a volume change reported by the softphone. The slider's change listener then sees an
     * equal value and does not send it back.
     */
    public void speakerVolumeChanged(int volume) {
        if (slVolume != null) {
            slVolume.setValue(volume);
        }
    }

    /**
     * Mirrors both microphone level and mute state from the softphone, then updates blinking to
     * match the new mute state.
     */
    public void microphoneVolumeChanged(int volume, boolean muted) {
        if (slMicrophone != null) {
            slMicrophone.setValue(volume);
        }
        if (cbMute != null) {
            cbMute.setSelected(muted);
            setMuteBlinking();
        }
    }

    /**
     * Resets the outer split only when the action column has become narrower than its minimum
     * width. For example, a column 120 wide with a minimum of 150 is reset to preferred sizes,
     * while one 200 wide is left alone.
     */
    private void adjustRightPane() {
        LOG.entering("adjustRightPane");

        Component rightPane = generalPane != null ? generalPane.getRightComponent() : null;
        if (rightPane != null && rightPane.getWidth() < rightPane.getMinimumSize().getWidth()) {
            generalPane.resetToPreferredSizes();
        }
    }

    /**
     * Called after the audio file panel changes size; it only runs the right-pane width check.
     */
    public void adjustAudioFilePanel() {
        LOG.entering("adjustAudioFilePanel");

        adjustRightPane();
    }

    /**
     * Asks the audio file attacher to show or hide its button according to whether audio files are
     * available.
     */
    public void updateAudioFilePanelAvailability() {
        LOG.entering("updateAudioFilePanelAvailability");

        if (audioFileAttacher != null) {
            audioFileAttacher.updatePanelAvailability();
        }
    }

    /**
     * Returns the same button, so registration can be written inline where the button is added to
     * the panel.
     */
    private <T extends AbstractButton> T registerActionButton(T button) {
        actionButtons.add(button);

        return button;
    }

    /**
     * First gives every icon-less button an empty placeholder icon, so each button has an icon
     * width. Then it pads each icon-text gap by how far that icon falls short of the widest one.
     * Calling it again after more buttons register re-aligns the whole column.
     */
    public void adjustActionButtons() {
        int iconMaxWidth = 0;
        // find max width
        for (AbstractButton button : actionButtons) {
            if (button.getIcon() == null) {
                button.setIcon(CCImageCache.getSingleton().getIcon("resources/images/empty.gif"));
            }
            iconMaxWidth = Math.max(iconMaxWidth, button.getIcon().getIconWidth());
        }

        // we need to adjust buttons
        for (AbstractButton button : actionButtons) {
            button.setIconTextGap(ACTION_BUTTON_ICON_TEXT_GAP + (iconMaxWidth - button.getIcon().getIconWidth()));
            button.setHorizontalAlignment(JButton.LEFT);
            button.setHorizontalTextPosition(JButton.RIGHT);
        }
    }

    /**
     * Each button gets GridBagConstraints.REMAINDER, so it takes a full row and stretches
     * horizontally; the rows appear in the order they are added.
     */
    protected JPanel createActionsPanel() {
        GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setBorder(UIUtils.createTitle(com.syratec.cc.ui.i18n.common.Strings.TEXT_ACTIONS));
        panel.setBackground(null);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1.0;
        c.insets = new Insets(2, 3, 1, 3);
        c.fill = GridBagConstraints.HORIZONTAL;

        JButton disconnectButton = new JButton();
        disconnectButton.setAction(currentCallCallback.getDisconnectAction());
        disconnectButton.setText(UIConstants.BUTTON_WRAPUP_CALL);
        disconnectButton.setIcon(CCImageCache.getSingleton().getIcon("resources/images/disconnect.png"));
        panel.add(registerActionButton(disconnectButton), c);

        JToggleButton recordButton = new JToggleButton();
        // The decorator attaches itself to the button through an item listener, so the instance
        // does not need to be kept.
        new RecordButtonDecorator(recordButton);
        // Record and hold are toggle buttons handed to their controllers, which keep the selected
        // state in step with the call.
        currentCallCallback.getRecordController().add(recordButton);
        recordButton.setText(Translator.getPureLabel(Strings.ACTION_RECORD_CALL));
        panel.add(registerActionButton(recordButton), c);

        JToggleButton holdButton = new JToggleButton();
        currentCallCallback.getHoldController().add(holdButton);
        holdButton.setText(Translator.getPureLabel(Strings.ACTION_PLACE_CALL_ON_HOLD));
        panel.add(registerActionButton(holdButton), c);

        JButton parkButton = new JButton();
        parkButton.setAction(currentCallCallback.getParkAction());
        parkButton.setText(Translator.getPureLabel(Strings.ACTION_PARK_CALL));
        panel.add(registerActionButton(parkButton), c);

        JButton transferButton = (JButton) Translator.applyActionEx(new JButton(),
                currentCallCallback.getTransferAction());
        panel.add(registerActionButton(transferButton), c);

        JButton conferenceButton = new JButton();
        conferenceButton.setAction(currentCallCallback.getConferenceAction());
        conferenceButton.setText(Translator.getPureLabel(Strings.ACTION_ADD_CONF_PARTY));
        panel.add(registerActionButton(conferenceButton), c);

        leaveConferenceButton = new JButton();
        leaveConferenceButton.setAction(currentCallCallback.getLeaveConferenceAction());
        leaveConferenceButton.setText(Translator.getPureLabel(Strings.ACTION_LEAVE_CONF));
        leaveConferenceButton.setBackground(null);
        panel.add(registerActionButton(leaveConferenceButton), c);

        JButton worksheetButton = new JButton();
        worksheetButton.setAction(currentCallCallback.getWorksheetAction());
        worksheetButton.setText(Translator.getPureLabel(Strings.ACTION_START_WORKSHEET));
        worksheetButton.setBackground(null);
        panel.add(registerActionButton(worksheetButton), c);

        manualConnectorButton = (JButton) Translator.applyActionEx(new JButton(),
                currentCallCallback.getManualConnectorAction());
        manualConnectorButton.setBackground(null);
        panel.add(registerActionButton(manualConnectorButton), c);

        setDispositionButton = (JButton) Translator.applyActionEx(new JButton(),
                currentCallCallback.getSetDispositionAction());
        setDispositionButton.setBackground(null);
        panel.add(registerActionButton(setDispositionButton), c);

        selectCRMButton = (JButton) Translator.applyActionEx(new JButton(),
                currentCallCallback.getSelectCRMAction());
        selectCRMButton.setBackground(null);
        panel.add(registerActionButton(selectCRMButton), c);

        // The select-CRM menu is not placed in the panel. showSelectCRMMenu opens it under
        // selectCRMButton. The lookup-customer item is the shared lazy instance, so
        // setLookupCustomerVisible affects this menu.
        Collection<JMenuItem> selectCRMItems = new ArrayList<JMenuItem>();
        selectCRMItems.add(new JMenuItem(currentCallCallback.getLookupByANIAction()));
        selectCRMItems.add(getLookupCustomerItem());
        selectCRMItems.add(new JMenuItem(currentCallCallback.getNewRecordBlankAction()));
        selectCRMItems.add(new JMenuItem(currentCallCallback.getNewRecordCurrentAction()));

        selectCRMMenu = new AdvancedMenu(selectCRMItems);

        atEndOfCallSwitchToButton = (JButton) Translator.applyActionEx(new JButton(),
                currentCallCallback.getAtEndOfCallSwitchToAction());
        atEndOfCallSwitchToButton.setBackground(null);
        panel.add(registerActionButton(atEndOfCallSwitchToButton), c);

        callCustomerButton = (JButton) Translator.applyActionEx(new JButton(),
                currentCallCallback.getCallCustomerAction());
        callCustomerButton.setBackground(null);
        panel.add(registerActionButton(callCustomerButton), c);

        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        // Screens shorter than 1024 pixels default attachers to popups. For example, a
        // 900-pixel-high screen gives POPUP and a 1080-pixel one gives ATTACHED. The Preferences
        // node is shared, and each attacher stores its state under its own key.
        Attacher.Mode defaultMode = screen.height < 1024 ? Attacher.Mode.POPUP : Attacher.Mode.ATTACHED;

        Preferences prefs = Persistency.userNodeForClass(CurrentCallPanel.class);

        // Dialpad and volume controls exist only with a softphone. The audio file attacher is
        // always created, and it hides itself when there are no files.
        Attacher dialPadAttacher = callback.usingSoftphone() ? new DialpadAttacher(prefs, defaultMode) : null;
        if (dialPadAttacher != null) {
            panel.add(registerActionButton(dialPadAttacher.getButton()), c);
        }

        Attacher volumeAttacher = null;
        if (callback.usingSoftphone()) {
            volumeAttacher = new VolumeAttacher(prefs, defaultMode);
            panel.add(registerActionButton(volumeAttacher.getButton()), c);
        }

        audioFileAttacher = new AudioFileAttacher(prefs, defaultMode);
        panel.add(registerActionButton(audioFileAttacher.getButton()), c);

        panel.add(createAnswerRejectPanel(), c);

        // The attachment panels go below the answer/reject row, in the same order as their
        // buttons; each attacher decides whether its panel is used.
        panel.add(audioFileAttacher.getAttachmentPanel(), c);
        if (dialPadAttacher != null) {
            panel.add(dialPadAttacher.getAttachmentPanel(), c);
        }
        if (volumeAttacher != null) {
            panel.add(volumeAttacher.getAttachmentPanel(), c);
        }

        // The invisible label takes all extra vertical space, pushing the buttons and attachment
        // panels to the top of the column.
        c.weighty = 1.0;
        c.fill = GridBagConstraints.VERTICAL;
        JLabel dummy = new JLabel();
        dummy.setEnabled(false);
        panel.add(dummy, c);

        JPanel actionsPanel = new JPanel();
        actionsPanel.setLayout(new BoxLayout(actionsPanel, BoxLayout.Y_AXIS));
        actionsPanel.add(panel);

        // Runs after every button, including the attacher buttons, has been registered, so the
        // widest icon is known.
        adjustActionButtons();


        return actionsPanel;
    }

    /**
     * Created once on first use, so the visibility setter and the select-CRM menu work on the same
     * item whichever runs first.
     */
    private JMenuItem getLookupCustomerItem() {
        if (lookupCustomerItem == null) {
            lookupCustomerItem = new JMenuItem(currentCallCallback.getLookupCustomerAction());
        }

        return lookupCustomerItem;
    }

    /**
     * Answer takes one cell and reject takes the rest of the row, 3 pixels to its left; both have
     * a weight of 1.0 and share the width.
     */
    private JPanel createAnswerRejectPanel() {
        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel panel = new JPanel(gridBag);

        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        c.gridwidth = 1;
        panel.add(updateButton(getAnswerButton()), c);

        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(0, 3, 0, 0);
        panel.add(updateButton(getRejectButton()), c);

        return panel;
    }

    /**
     * When UIUtils.isAQUA_LAF is set, the button is wrapped in a panel with a 2-pixel border in
     * the button's background colour and insets of -1. blinkWhenEnabled relies on this: on that
     * look and feel it casts the button's parent to JPanel and recolours that border. Otherwise
     * the button is returned unwrapped.
     */
    private static JComponent updateButton(JButton button) {
        if (!UIUtils.isAQUA_LAF) {
            return button;
        }

        GridBagLayout gridBag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        JPanel tempPanel = new JPanel(gridBag);
        tempPanel.setBorder(BorderFactory.createLineBorder(button.getBackground(), 2));
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(-1, -1, -1, -1);
        tempPanel.add(button, c);

        return tempPanel;
    }

    /**
     * Created lazily so the same instance is used by the answer/reject panel and by any earlier
     * caller; the blink listener is attached only once.
     */
    private JButton getAnswerButton() {
        if (answerButton == null) {
            answerButton = new JButton(currentCallCallback.getAnswerAction());
            answerButton.setText(Translator.getPureLabel(Strings.ACTION_ANSWER));
            blinkWhenEnabled(answerButton);
        }

        return answerButton;
    }

    /**
     * Lazily created for the same reason as the answer button; setRejectVisible may call it before
     * the actions panel is built.
     */
    private JButton getRejectButton() {
        if (rejectButton == null) {
            rejectButton = new JButton(currentCallCallback.getRejectAction());
            rejectButton.setText(Translator.getPureLabel(Strings.ACTION_REJECT));
            blinkWhenEnabled(rejectButton);
        }

        return rejectButton;
    }

    /**
     * ChangeListener fires on many model changes, such as rollover and press, not only on enable.
     * The highlighter field keeps exactly one highlighter registered while the button is enabled
     * and removes it when the button is disabled. The default border colour is captured when the
     * highlighter is created, so later background changes are not picked up.
     */
    private void blinkWhenEnabled(final JButton button) {
        button.addChangeListener(new ChangeListener() {
            private Highlighter highlighter;

            @Override
            public void stateChanged(ChangeEvent e) {
                if (button.isEnabled() == false && highlighter != null) {
                    blinkManager.remove(highlighter);
                    highlighter = null;
                } else if (button.isEnabled() && highlighter == null) {
                    highlighter = new DefaultHighlighter<JButton>(button) {
                        private final Border redBorder = BorderFactory.createLineBorder(Color.RED, 2);
                        private final Border defaultBorder = BorderFactory.createLineBorder(button.getBackground(), 2);

                        @Override
                        public void highlight(boolean highlighted) {
                            if (UIUtils.isAQUA_LAF) {
                                JPanel panel = (JPanel) button.getParent();
                                panel.setBorder(highlighted ? redBorder : defaultBorder);
                            } else {
                                super.highlight(highlighted);
                            }
                        }
                    };
                    blinkManager.add(highlighter);
                }
            }
        });
    }

    /**
     * Makes the parked-calls table both a drag source, which offers a parked call to the
     * conference list, and a drop target, which receives a conference participant to park. Drags
     * entering the table are accepted as moves; the flavor is checked only in drop.
     */
    private class ParkedCallTableDragListener implements DragSourceListener, DropTargetListener, DragGestureListener {
        private final DragSource dragSource;

        ParkedCallTableDragListener() {
            new DropTarget(parkedCallsController.getComponent(), this);

            dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(parkedCallsController.getComponent(),
                    DnDConstants.ACTION_MOVE,
                    this);
        }

        @Override
        public void dragEnter(DropTargetDragEvent event) {
            LOG.entering("dragEnter", new Object[]{event});
            event.acceptDrag(DnDConstants.ACTION_MOVE);
        }

        @Override
        public void dragExit(DropTargetEvent event) {
            LOG.entering("dragExit", new Object[]{event});
        }

        @Override
        public void dragOver(DropTargetDragEvent event) {
            LOG.entering("dragOver", new Object[]{event});
        }

        /**
         * A participant drop looks up the id in the current call task and asks to remove and park
         * that participant. The drop is marked complete only when the participant is found. A
         * missing task or participant leaves the drop accepted but not completed. Any other
         * flavor, or an exception, rejects the drop.
         */
        @Override
        public void drop(DropTargetDropEvent event) {
            LOG.entering("drop", new Object[]{event});

            try {
                Transferable t = event.getTransferable();
                if (t.isDataFlavorSupported(CONFERENCE_PARTICIPANT_FLAVOR)) {
                    event.acceptDrop(DnDConstants.ACTION_MOVE);
                    String cpId = (String) t.getTransferData(CONFERENCE_PARTICIPANT_FLAVOR);
                    CallTask callTask = callback.getTaskManager().getCallTask();
                    if (callTask != null) {
                        ConferenceParticipant cp = callTask.getConferenceParticipant(cpId);
                        if (cp != null) {
                            removeConferenceParticipant(cp.getCallData(), true);
                            event.getDropTargetContext().dropComplete(true);
                        }
                    }
                } else {
                    event.rejectDrop();
                }
            } catch (Exception e) {
                LOG.error("Failed to drop on parked calls", e);
                event.rejectDrop();
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent event) {
            LOG.entering("dropActionChanged", new Object[]{event});
        }

        /**
         * A drag starts only when the current call can be conferenced and the selected parked call
         * may be added under the agent's permissions. The payload is the parked call's session id,
         * read through CallDataEx.
         */
        @Override
        public void dragGestureRecognized(DragGestureEvent event) {
            LOG.entering("dragGestureRecognized", new Object[]{event});

            if (!AgentControl.isCallConferenceable(getCallback())) {
                return;
            }

            ParkedCall call = parkedCallsController.getSelected();
            if (!AgentControl.canAddToConference(call, getCallback().getPermissions())) {
                return;
            }

            dragSource.startDrag(
                    event,
                    DragSource.DefaultMoveDrop,
                    DefaultTransferable.make(((CallDataEx) call.getCallData()).getCallSessionId(),
                            PARKED_CALL_FLAVOR),
                    this);
        }

        @Override
        public void dragDropEnd(DragSourceDropEvent event) {
            LOG.entering("dragDropEnd", new Object[]{event});
        }

        @Override
        public void dragEnter(DragSourceDragEvent event) {
            LOG.entering("dragEnter", new Object[]{event});
        }

        @Override
        public void dragExit(DragSourceEvent event) {
            LOG.entering("dragExit", new Object[]{event});
        }

        @Override
        public void dragOver(DragSourceDragEvent event) {
            LOG.entering("dragOver", new Object[]{event});
        }

        @Override
        public void dropActionChanged(DragSourceDragEvent event) {
            LOG.entering("dropActionChanged", new Object[]{event});
        }
    }

    /**
     * List of conference participants that accepts parked calls dropped onto it and lets parkable
     * participants be dragged out to the parked-calls table.
     */
    private class ConferenceeList extends JList implements DragSourceListener, DropTargetListener, DragGestureListener {
        private final DragSource dragSource;

        ConferenceeList(DefaultListModel model) {
            super(model);

            new DropTarget(this, this);

            dragSource = new DragSource();
            dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE, this);
        }

        @Override
        public void dragEnter(DropTargetDragEvent event) {
            event.acceptDrag(DnDConstants.ACTION_MOVE);
        }

        @Override
        public void dragExit(DropTargetEvent event) {
        }

        @Override
        public void dragOver(DropTargetDragEvent event) {
        }

        /**
         * A parked-call drop resolves the session id through the agent data's parked calls and
         * then asks the agent to confirm adding that call to the conference. dropComplete is
         * called only when the parked call is found.
         */
        @Override
        public void drop(DropTargetDropEvent event) {
            LOG.entering("ConferenceeList:drop", new Object[]{event});
            try {
                Transferable t = event.getTransferable();
                if (t.isDataFlavorSupported(PARKED_CALL_FLAVOR)) {
                    event.acceptDrop(DnDConstants.ACTION_MOVE);
                    String pcId = (String) t.getTransferData(PARKED_CALL_FLAVOR);
                    ParkedCall pc = callback.getAgentData().getParkedCall(pcId);
                    if (pc != null) {
                        addToConference(pc);
                        event.getDropTargetContext().dropComplete(true);
                    }
                } else {
                    event.rejectDrop();
                }
            } catch (Exception e) {
                LOG.error("Failed to drop on conference list", e);
                event.rejectDrop();
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent event) {
        }

        /**
         * Only the selected participant can be dragged, and only if canPark accepts it, so the
         * original call row never starts a drag.
         */
        @Override
        public void dragGestureRecognized(DragGestureEvent event) {
            LOG.entering("ConferenceeList:dragGestureRecognized", new Object[]{event});

            GeneralConferenceParticipant participant = (GeneralConferenceParticipant) getSelectedValue();
            if (participant != null && canPark(participant)) {
                dragSource.startDrag(
                        event,
                        DragSource.DefaultMoveDrop,
                        DefaultTransferable.make(participant.getCallData().getCallSessionId(),
                                CONFERENCE_PARTICIPANT_FLAVOR),
                        this);
            }
        }

        @Override
        public void dragDropEnd(DragSourceDropEvent event) {
            LOG.entering("ConferenceeList:dragDropEnd", new Object[]{event});
        }

        @Override
        public void dragEnter(DragSourceDragEvent event) {
        }

        @Override
        public void dragExit(DragSourceEvent event) {
        }

        @Override
        public void dragOver(DragSourceDragEvent event) {
        }

        @Override
        public void dropActionChanged(DragSourceDragEvent event) {
        }
    }

    /**
     * Creates the conference list and its model, which setConferenceParticipants fills. The rows
     * are GeneralConferenceParticipant objects shown by their customer title.
     */
    private JPanel createConferenceePanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createTitle(UIConstants.TITLE_CONFERENCE_PARTICIPANTS));
        panel.setBackground(null);

        confereeModel = new DefaultListModel();
        confereeList = new ConferenceeList(confereeModel);
        confereeList.setCellRenderer(new GeneralConferenceParticipantRenderer());

        confereeList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // A single right press selects the row under the pointer before the menu opens.
                // locationToIndex returns -1 only for an empty list; a press below the last row
                // selects the nearest row.
                if (SwingUtilities.isRightMouseButton(e) && e.getClickCount() == 1) {
                    int row = confereeList.locationToIndex(e.getPoint());
                    if (row != -1) {
                        confereeList.setSelectedIndex(row);
                        GeneralConferenceParticipant participant =
                                (GeneralConferenceParticipant) confereeList.getSelectedValue();
                        if (participant != null) {
                            JPopupMenu menu = createConferenceMenu(participant);
                            menu.show(e.getComponent(), e.getX(), e.getY());
                        }
                    }
                }
            }
        });

        panel.add(new JScrollPane(confereeList));

        return panel;
    }

    /**
     * callDetailsTitle is assigned before updateCallDetailsTitle runs, so the title is filled from
     * the current task when the panel is built.
     */
    private JSplitPane createCallDetailsPanel() {
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT);

        JPanel top = new JPanel(new BorderLayout());
        callDetailsTitle = new HighlightableTitle();
        updateCallDetailsTitle();
        top.add(callDetailsTitle.getComponent(), BorderLayout.NORTH);
        top.add(currentCallCallback.createCallFieldsComponent(), BorderLayout.CENTER);
        split.setTopComponent(top);
        split.setBottomComponent(createCommentsAndConference());
        split.setResizeWeight(0.5);

        return split;
    }

    private JSplitPane createCommentsAndConference() {
        // Comments on the left and conference participants on the right, sharing extra width
        // equally.
        JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createComments(), createConferenceePanel());
        split.setResizeWeight(0.5);

        return split;
    }

    private JPanel createComments() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(UIUtils.createTitle(UIConstants.TITLE_COMMENTS));

        commentsArea = UIUtils.createTextArea();
        commentsArea.getDocument().addDocumentListener(new SimpleDocumentAdapter() {
            @Override
            protected void update(DocumentEvent e) {
                // The listener also fires when applyCommentsMode writes the placeholder messages.
                // The field still holds the old mode then, but the area is already read-only, so
                // both checks keep those messages from being stored as the call's comments.
                if (commentsMode == CommentsMode.ACTIVE && commentsArea.isEditable()) {
                    // Each edit is copied into the current call task at once. When there is no
                    // call task the edit stays only in the text area.
                    CallTask callTask = callback.getTaskManager().getCallTask();
                    if (callTask != null) {
                        callTask.setComments(commentsArea.getText());
                    }
                }
            }
        });
        panel.add(new JScrollPane(commentsArea));

        // If a mode was set before the area existed, it is applied now. A null mode leaves the
        // fresh area empty and editable.
        if (commentsMode != null) {
            applyCommentsMode(commentsMode);
        }

        return panel;
    }

    /**
     * A non-empty URL only navigates; the script tab is enabled later, when updateScript sees new
     * content. An empty or null URL clears the script, disables the tab and resets scriptRep. Any
     * Throwable is logged instead of thrown.
     */
    public void loadScript(String url) {
        LOG.entering("loadScript", new Object[]{url});
        try {
            if (!StrUtils.isEmpty(url)) {
                scriptArea.navigate(url);
            } else {
                scriptArea.clearScript();
                deactivateScriptTab();
                scriptRep = null;
                LOG.trace("scriptRep is set to null");
            }
        } catch (Throwable e) {
            LOG.error("Failed to load script: ", e);
        }
    }

    public void reloadScript() {
        scriptArea.reloadScript();
    }

    /**
     * For a non-null task, builds the script's value map. Each CRM attribute that matches a known
     * CRM field is converted from its stored form to display form with a formatter for that
     * field's type. Unknown fields, and values that fail validation, keep their raw text. The
     * fixed agent and call keys are added afterwards. The content check below runs even for a null
     * task.
     */
    public void updateScript(CallTask task) {
        LOG.entering("updateScript", new Object[]{task});

        if (task != null) {
            Map<String, String> map = new HashMap<String, String>();

            CRMRecordValue record = task.getCRMRecord();
            if (record != null) {
                map.putAll(record.getAttributes());

                for (Map.Entry<String, String> entry : map.entrySet()) {
                    String attribute = entry.getKey();
                    String value = entry.getValue();

                    AgentCRMFieldInfoLight fieldInfo =
                            callback.getObjectsCache().getCRMFields().findByName(attribute);

                    if (fieldInfo != null) {
                        try {
                            Formatter formatter = FormatterFactory.create(fieldInfo.getDataType(), fieldInfo.getRestrictions(), getCallback().getPersonalInfo().getPhoneNumberFormat());
                            // Replacing values through Map.Entry.setValue while iterating is
                            // allowed for HashMap, because no keys are added or removed during the
                            // loop.
                            entry.setValue(formatter.formatToUI(formatter.convertFromDB(value)));
                        } catch (ValidateException e) {
                            LOG.warn("Failed format value: " + value, e);
                        }
                    }
                }
            } else {
                LOG.trace("CRMRecordValue is null");
            }

            PersonalInfo pi = callback.getPersonalInfo();
            map.put(KEY_AGENT_ID, Long.toString(pi.getUserId()));
            map.put(KEY_AGENT_NAME, pi.getUserName());
            map.put(KEY_AGENT_FULLNAME, pi.getFullName());

            CallTaskInfo taskInfo = task.getTaskInfo();
            map.put(KEY_SESSION_ID, taskInfo.getCDRSessionId());
            map.put(KEY_CALL_TYPE, CallTypes.format(taskInfo.getCallType()));
            map.put(KEY_CAMPAIGN_ID, Long.toString(taskInfo.getCampaignId()));
            map.put(KEY_CAMPAIGN_NAME,
                    callback.getObjectsCache().getCampaigns().getName(taskInfo.getCampaignId()));
            map.put(KEY_DNIS, taskInfo.getDnis());
            map.put(KEY_ANI, taskInfo.getAni());
            map.put(KEY_NUMBER, taskInfo.getCustomerNumber());
            map.put(KEY_COMMENTS, task.getComments());

            Long dispositionId = task.getDispositionId();
            LOG.trace("dispositionId = " + dispositionId);
            if (dispositionId != null) {
                map.put(KEY_DISPOSITION_ID, dispositionId.toString());
                map.put(KEY_DISPOSITION_NAME,
                        callback.getObjectsCache().getDispositions().getName(dispositionId));
            }

            // Custom call values are passed separately, through a field keeper built from the task
            // and the agent's phone format.
            StringFieldKeeper fieldKeeper = AgentCAVFieldKeeper.create(callback.getObjectsCache(), task, callback.getPersonalInfo().getPhoneNumberFormat());
            scriptArea.updateScript(map, fieldKeeper);
        }

        // The script area returns its content through a callback. The tab is activated only when
        // the normalized content is present and differs from scriptRep, so updating a script with
        // unchanged content does not pull focus back to the tab. The activation is posted with
        // invokeLater because the callback may not run on the event thread.
        scriptArea.getContent(new ScriptArea.Callback<String>() {
            @Override
            public void done(String scriptRepNew) {
                LOG.debug("going to check script's content and decide whether to activate the tab");

                scriptRepNew = StrUtils.nullTrimStr(scriptRepNew);

                if (scriptRepNew != null && !scriptRepNew.equals(scriptRep)) {
                    LOG.debug("content is not empty and have been changed, going to activate script tab");
                    scriptRep = scriptRepNew;
                    LOG.trace("scriptRep = " + StrUtils.crop(scriptRep, 64 * 1024, "..."));
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            doActivateScriptTab();
                        }
                    });
                } else {
                    LOG.debug("not going to activate script tab");
                }
            }
        });
    }

    /**
     * Shows a plain list of items, typically dispositions, under the leave-conference button.
     */
    public void showLeaveConferenceMenu(final Collection<JMenuItem> items) {
        showDispositionMenu(leaveConferenceButton, items);
    }

    /**
     * Builds one menu with two titled sections, dispositions first and then agents who can become
     * host, and opens it under the leave-conference button.
     */
    public void showLeaveConferenceMenu(final Collection<JMenuItem> dispositionItems,
                                        final Collection<JMenuItem> agentItems) {

        Collection<Component> items = new ArrayList<Component>();
        items.add(createMenuTitle(Strings.CAPTION_DISPOSITIONS));
        items.addAll(dispositionItems);
        items.add(createMenuTitle(Strings.CAPTION_MAKE_HOST));
        items.addAll(agentItems);

        showDispositionMenu(leaveConferenceButton, items);
    }

    /**
     * Used as a non-selectable heading in those menus. Its background is the average of the menu
     * item background and foreground, and its text uses the menu background colour. For example,
     * white on black gives a background of (127,127,127) with white text. Missing look-and-feel
     * colours fall back to white and black.
     */
    public static JComponent createMenuTitle(String title) {
        JLabel label = new JLabel(title);
        label.setBorder(UIUtils.createHPadBorder());
        label.setOpaque(true);
        Color background = UIManager.getColor("MenuItem.background");
        if (background == null) {
            background = Color.white;
        }
        Color foreground = UIManager.getColor("MenuItem.foreground");
        if (foreground == null) {
            foreground = Color.black;
        }
        Color average = new Color((background.getRed() + foreground.getRed()) / 2, (background.getGreen() + foreground.getGreen()) / 2, (background.getBlue() + foreground.getBlue()) / 2);

        label.setBackground(average);
        label.setForeground(background);
        label.setFont(label.getFont().deriveFont(Font.BOLD));

        JPanel panel = new JPanel(new BorderLayout());
        panel.add(label);

        return panel;
    }

    /**
     * Logs only the item texts, then opens the disposition menu under its button with the shared
     * row limit.
     */
    public void showSetDispositionMenu(Collection<JMenuItem> items) {
        LOG.entering("showSetDispositionMenu", new Object[]{CollectionUtils.collect(items, new Transformer<JMenuItem, String>() {
            @Override
            public String transform(JMenuItem item) {
                return item.getText();
            }
        })});
        showDispositionMenu(setDispositionButton, items);
    }

    public void showSelectCRMMenu() {
        selectCRMMenu.showAtTheBottom(selectCRMButton, 0);
    }

    /**
     * The ready-state menu is built fresh on each call from the agent callback and opens to the
     * left of the button.
     */
    public void showAtEndOfCallSwitchToMenu() {
        LOG.entering("showAtEndOfCallSwitchToMenu");
        ReadyStateMenu.createAdvancedMenu(callback).showToTheLeft(atEndOfCallSwitchToButton, 0);
    }

    /**
     * Shows up to VISIBLE_MANUAL_COONECTORS_AT_ONCE rows at once under the manual connector
     * button.
     */
    public void showManualConnectorMenu(Collection<JMenuItem> items) {
        LOG.entering("showManualConnectorMenu", new Object[]{items.size()});
        AdvancedMenu menu = new AdvancedMenu(items, VISIBLE_MANUAL_COONECTORS_AT_ONCE);
        menu.showAtTheBottom(manualConnectorButton, 0);
    }

    /**
     * Returns null unless the mode is ACTIVE, so placeholder messages and read-only text are never
     * returned as comments.
     */
    public String getComments() {
        return commentsMode == CommentsMode.ACTIVE ? commentsArea.getText() : null;
    }

    /**
     * The stored comments are cleared before the mode changes, so a later switch to ACTIVE or
     * READ_ONLY does not show the previous call's text.
     */
    public void callEnded() {
        LOG.entering("callEnded");

        comments = null;
        setCommentsMode(CommentsMode.NO_CALL);
    }

    /**
     * Checks for null because the button exists only after the actions panel is built.
     */
    public void showManualConnectorAction(boolean show) {
        if (manualConnectorButton != null) {
            manualConnectorButton.setVisible(show);
        }
    }

    /**
     * Does nothing when there is no current call task. Otherwise it asks for confirmation and
     * sends an asynchronous add request. Success shows the added party's customer title. Known
     * failure causes map to specific warnings, and any other cause shows a general error with
     * details. The parked call's data must be a CallDataEx, because it is cast without a check.
     */
    public void addToConference(final ParkedCall call) {
        CallTask callTask = callback.getTaskManager().getCallTask();
        if (callTask != null) {
            String customer = ((CallDataEx) call.getCallData()).getCustomerTitle();
            String question = MessageFormat.format(MessageConstants.MSG_QUES_ADD_CALL_2_CONF, customer);
            if (JOptionPane.showConfirmDialog(getCallback().getMainFrame(), question,
                    com.syratec.constants.client.UIConstants.TITLE_CONFIRM,
                    JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                return;
            }
            callTask.addToConference((CallDataEx) call.getCallData(), new RequestListener<ConferenceParticipant>() {
                public void done(final ConferenceParticipant cp) {
                    Five9OptionPane.showMessageDialogFmt(getCallback().getMainFrame(),
                            MessageConstants.MSG_PARTY_ADDED_2_CONF,
                            new Object[]{((CallDataEx) cp.getCallData()).getCustomerTitle()});
                }

                public void failed(ErrorCause error, Throwable details) {
                    switch (error) {
                        case INVALID_ARGUMENT:
                            Five9OptionPane.showWarningDialog(getContentPanel(), MessageConstants.MSG_CANT_CONF_TEST_CALL_);
                            break;
                        case ILLEGAL_STATE:
                        case ANSWER_MACHINE:
                            Five9OptionPane.showWarningDialog(getContentPanel(), MessageConstants.MSG_NOT_ON_CALL_CANT_ADD_CONF_PARTY);
                            break;
                        case CALL_ON_HOLD:
                            Five9OptionPane.showWarningDialog(getContentPanel(), Messages.WARN_UNHOLD_BEFORE_CONFERENCING);
                            break;
                        case INCOMPLETE_TRANSFER:
                            Five9OptionPane.showWarningDialog(getContentPanel(), Messages.WARN_INCOMPLETE_TRANSFER);
                            break;
                        case INCOMPLETE_CONFERENCE:
                            Five9OptionPane.showWarningDialog(getContentPanel(), Messages.WARN_INCOMPLETE_CONFERENCE);
                            break;
                        default:
                            UIUtils.displayError(getContentPanel(),
                                    MessageFormat.format(MessageConstants.MSG_ADD_CALL_TO_CONFERENCE,
                                            ((CallDataEx) call.getCallData()).getCustomerTitle()),
                                    details, false);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Releases the browser and the script area if they were created; the rest of the panel has
     * nothing to release here.
     */
    public void close() {
        if (webBrowserPanel != null) {
            webBrowserPanel.close();
        }

        if (scriptArea != null) {
            scriptArea.close();
        }
    }

    /**
     * Returns -1 when there is no browser; otherwise returns goSync's result, and the runnable
     * passed to goSync switches to the web tab.
     */
    public int openURLSync(String url) {
        return webBrowserPanel != null ? webBrowserPanel.goSync(url, new Runnable() {
            @Override
            public void run() {
                topTabPane.setSelectedIndex(WEB_TOP_TAB);
            }
        }) : -1;
    }

    public void setWebNavigationEnabled(boolean enabled) {
        if (webBrowserPanel != null) {
            webBrowserPanel.setNavigationEnabled(enabled);
        }
    }

    public boolean isWebNavigationEnabled() {
        return webBrowserPanel != null && webBrowserPanel.isNavigationEnabled();
    }

    public boolean isBrowserAvailable() {
        return webBrowserPanel != null && webBrowserPanel.isBrowserAvailable();
    }

    /**
     * Registers keystrokes for set disposition, the dialpad and the general, script, parked and
     * queue tabs. The dialpad keystroke first answers a ringing call if the answer action is
     * enabled, then focuses the dialpad, so one key both picks up and prepares for dialing.
     */
    private void createAccelerators() {
        registerAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_SET_DISPOSITION),
                currentCallCallback.getSetDispositionAction());

        Action dialpadAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (currentCallCallback.getAnswerAction().isEnabled()) {
                    currentCallCallback.getAnswerAction().actionPerformed(e);
                }
                activateDialpad();
            }
        };
        registerAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_DIALPAD), dialpadAction);

        Action generalTabAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                activateGeneralTab();
            }
        };
        registerAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_CURRENT_CALL_GENERAL_TAB),
                generalTabAction);

        Action scriptTabAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                activateScriptTab();
            }
        };
        registerAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_CURRENT_CALL_SCRIPT_TAB),
                scriptTabAction);

        Action parkedTabAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                activateParkedTab();
            }
        };
        registerAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_CURRENT_CALL_PARKED_TAB),
                parkedTabAction);

        Action queueTabAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                activateQueueTab();
            }
        };
        registerAccelerator(KeyStroke.getKeyStroke(KeyStrokeConstants.KEYACCEL_CURRENT_CALL_QUEUE_TAB),
                queueTabAction);
    }

    private void activateDialpad() {
        if (dialpad != null) {
            dialpad.focus();
        }
    }

    /**
     * The focus request on the first call field is posted with invokeLater so it runs after the
     * tab switch has been processed.
     */
    private void activateGeneralTab() {
        topTabPane.setSelectedIndex(GENERAL_TOP_TAB);
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                currentCallCallback.activateFirstCallField();
            }
        });
    }

    /**
     * Disabling the tab alone could leave it selected, so the selection is moved to the general
     * tab.
     */
    private void deactivateScriptTab() {
        LOG.entering("deactivateScriptTab");
        topTabPane.setEnabledAt(SCRIPT_TOP_TAB, false);
        if (topTabPane.getSelectedIndex() == SCRIPT_TOP_TAB) {
            topTabPane.setSelectedIndex(GENERAL_TOP_TAB);
        }
    }

    /**
     * Asks the script area asynchronously whether it is empty. The tab is enabled only when the
     * answer is Boolean.FALSE; TRUE or null leaves it unchanged.
     */
    private void activateScriptTab() {
        LOG.entering("activateScriptTab");

        scriptArea.isEmpty(new ScriptArea.Callback<Boolean>() {
            @Override
            public void done(Boolean result) {
                if (result == Boolean.FALSE) {
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            doActivateScriptTab();
                        }
                    });
                }
            }
        });
    }

    /**
     * Enables the tab first, because a disabled tab cannot be selected.
     */
    private void doActivateScriptTab() {
        LOG.entering("doActivateScriptTab");

        topTabPane.setEnabledAt(SCRIPT_TOP_TAB, true);
        if (topTabPane.getSelectedIndex() != SCRIPT_TOP_TAB) {
            topTabPane.setSelectedIndex(SCRIPT_TOP_TAB);
        }
    }

    /**
     * The bottom tabs live inside the general tab, so it is selected first to make the queue
     * visible.
     */
    private void activateQueueTab() {
        topTabPane.setSelectedIndex(GENERAL_TOP_TAB);
        bottomTabPane.setSelectedIndex(QUEUE_BOTTOM_TAB);
    }

    /**
     * Also moves keyboard focus into the parked-calls table so the agent can work on it straight
     * away.
     */
    private void activateParkedTab() {
        topTabPane.setSelectedIndex(GENERAL_TOP_TAB);
        bottomTabPane.setSelectedIndex(PARKED_BOTTOM_TAB);
        parkedCallsController.getComponent().requestFocusInWindow();
    }

    /**
     * Asks for confirmation with wording for removing or for removing and parking. The
     * confirmation is shown before the call task is looked up, so with no task the agent is asked
     * but nothing is sent. On success a message appears only for plain removal; a failure shows an
     * error with details in either case.
     */
    private void removeConferenceParticipant(final CallData callData, final boolean park) {
        String question = park ? MessageConstants.MSG_QUES_REMOVE_FRM_CONF_N_PARK
                : MessageConstants.MSG_QUES_REMOVE_FRM_CONF;
        String message = MessageFormat.format(question, callData.getCustomerTitle());
        if (JOptionPane.showConfirmDialog(callback.getMainFrame(), message,
                com.syratec.constants.client.UIConstants.TITLE_CONFIRM,
                JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        CommandListener listener = new CommandListener() {
            public void done() {
                if (!park) {
                    String message = MessageFormat.format(MessageConstants.MSG_PARTY_REMOVED_FRM_CONF,
                            callData.getCustomerTitle());
                    Five9OptionPane.showMessageDialog(callback.getMainFrame(), message);
                }
            }

            public void failed(ErrorCause error, Throwable details) {
                UIUtils.displayError(getContentPanel(),
                        MessageFormat.format(MessageConstants.MSG_REMOVE_CALL_FROM_CONFERENCE,
                                callData.getCustomerTitle()),
                        details, false);
            }
        };
        CallTask callTask = callback.getTaskManager().getCallTask();
        if (callTask != null) {
            callTask.removeFromConference(callData.getCallSessionId(), park, listener);
        }
    }

    /**
     * The raw Collection cast lets mixed components, such as menu titles and menu items, be passed
     * to AdvancedMenu.
     */
    private static void showDispositionMenu(Component invoker, Collection<? extends Component> items) {
        AdvancedMenu menu = new AdvancedMenu((Collection) items, VISIBLE_MANUAL_COONECTORS_AT_ONCE);
        menu.showAtTheBottom(invoker, 0);
    }

    /**
     * Keeps the parked-calls table in step with the agent's parked calls whenever that list
     * changes.
     */
    private class AgentDataListenerImpl extends AgentDataListenerAdapter {
        public void parkedCallsChanged(AgentData data) {
            parkedCallsController.updateValues(data.getParkedCalls());
        }
    }

    /**
     * Shows a selected record toggle with a red background, near-white text and a lowered reddish
     * bevel. An empty inner border makes up the difference between the original and bevel insets,
     * so the button keeps its size. For example, original insets of (5,14,5,14) and bevel insets
     * of (2,2,2,2) add an empty border of (3,12,3,12).
     */
    private static class RecordButtonDecorator {
        private static final Logger LOG = new Logger(RecordButtonDecorator.class);
        private static final Color SELECTED_FOREGROUND_COLOR = new Color(254, 254, 254);
        private static final Color SELECTED_BACKGROUND_COLOR = new Color(254, 0, 0);

        private final AbstractButton button;
        private Border originalBorder;
        private Color originalBackgroundColor;
        private Color originalForegroundColor;
        private Border customBorder;

        public RecordButtonDecorator(AbstractButton button) {
            LOG.entering("<init>", new Object[]{button});
            this.button = button;
            button.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e.getStateChange() == ItemEvent.SELECTED) {
                        buttonSelected();
                    } else {
                        buttonDeselected();
                    }
                }
            });
            // Applies the red style at once if the button is already selected when decorated,
            // because no item event will arrive for that state.
            if (button.isSelected()) {
                buttonSelected();
            }
        }

        /**
         * The original colours and border are captured on every selection. Deselection restores
         * them, so they must be read before the red style is applied.
         */
        private void buttonSelected() {
            LOG.entering("buttonSelected");

            if (button != null) {
                // remember the original button's settings
                originalBackgroundColor = button.getBackground();
                originalForegroundColor = button.getForeground();
                originalBorder = button.getBorder();

                // set new color
                button.setBackground(SELECTED_BACKGROUND_COLOR);
                button.setForeground(SELECTED_FOREGROUND_COLOR);
                button.setContentAreaFilled(false);
                button.setOpaque(true);

                Insets originalInsets = originalBorder.getBorderInsets(button);
                Insets customInsets = getCustomBorder().getBorderInsets(button);

                // correct the insets of the original button
                Insets additionalInsets = new Insets(Math.max(0, originalInsets.top - customInsets.top),
                        Math.max(0, originalInsets.left - customInsets.left),
                        Math.max(0, originalInsets.bottom - customInsets.bottom),
                        Math.max(0, originalInsets.right - customInsets.right));

                // set new border
                button.setBorder(BorderFactory.createCompoundBorder(getCustomBorder(),
                        BorderFactory.createEmptyBorder(additionalInsets.top, additionalInsets.left, additionalInsets.bottom, additionalInsets.right)));
            }
        }

        /**
         * Colours are restored only if they are still the decorator's own Color instances, checked
         * by reference, so colours set on the button by other code in the meantime are kept.
         */
        private void buttonDeselected() {
            LOG.entering("buttonDeselected");

            if (button != null) {
                button.setContentAreaFilled(true);
                button.setOpaque(false);
                button.setBorder(originalBorder);
                if (button.getForeground() == SELECTED_FOREGROUND_COLOR) {
                    button.setForeground(originalForegroundColor);
                }
                if (button.getBackground() == SELECTED_BACKGROUND_COLOR) {
                    button.setBackground(originalBackgroundColor);
                }
            }
        }

        /**
         * One bevel border per decorator, created on first selection and reused afterwards.
         */
        private Border getCustomBorder() {
            if (customBorder == null) {
                customBorder = BorderFactory.createBevelBorder(BevelBorder.LOWERED,
                        new Color(255, 128, 128), new Color(170, 0, 0));
            }

            return customBorder;
        }
    }

    /**
     * Action listener for the conference popup items; the park flag chooses between plain removal
     * and removal with parking.
     */
    private class RemoveParticipantMouseListener implements ActionListener {
        private final GeneralConferenceParticipant participant;
        private final boolean park;

        public RemoveParticipantMouseListener(GeneralConferenceParticipant participant, boolean park) {
            this.participant = participant;
            this.park = park;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            removeConferenceParticipant(participant.getCallData(), park);
        }
    }

    /**
     * Shared attacher callbacks. After an attach, onAfterShow and the right-pane width check run
     * only if the attacher is visible, so a hidden attacher does not take focus. After a popup
     * opens, only onAfterShow runs.
     */
    private abstract class AttacherListener extends Attacher.Adapter {
        protected abstract void onAfterShow();

        @Override
        public void onAfterAttachComponent(Attacher attacher) {
            if (attacher.isVisible()) {
                onAfterShow();
                adjustRightPane();
            }
        }

        @Override
        public void onAfterShowPopup(Attacher attacher) {
            onAfterShow();
        }
    }

    /**
     * The super call runs createDialpadComponent, which sets the dialpad field before any listener
     * callback can call dialpad.focus.
     */
    private class DialpadAttacher extends Attacher {
        private static final String KEY = "dialpad_attacher";

        private DialpadAttacher(Preferences prefs, Mode defaultMode) {
            super(createDialpadComponent(), Strings.ACTION_USE_DIAL_PAD, KEY, prefs, defaultMode, new AttacherListener() {
                @Override
                protected void onAfterShow() {
                    dialpad.focus();
                }
            });
        }
    }

    /**
     * Sliders get a preferred width of 1 when attached, so they do not widen the action column and
     * the horizontal fill stretches them to its width; in a popup they get 160. When shown, the
     * volume slider gets focus and both sliders redo their UI.
     */
    private class VolumeAttacher extends Attacher {
        private static final String KEY = "volume_attacher";

        private VolumeAttacher(Preferences prefs, Mode defaultMode) {
            super(createVolumePanel(), Strings.ACTION_VOLUME_CONTROL, KEY, prefs, defaultMode, new AttacherListener() {
                @Override
                protected void onAfterShow() {
                    slVolume.requestFocusInWindow();
                    slVolume.updateUI();
                    slMicrophone.updateUI();
                }

                @Override
                public void onBeforeAttachComponent(Attacher attacher) {
                    setSlidersPreferredWidth(1);
                }

                @Override
                public void onBeforeShowPopup(Attacher attacher) {
                    setSlidersPreferredWidth(160);
                }

                private void setSlidersPreferredWidth(int width) {
                    slVolume.setPreferredSize(new Dimension(width, slVolume.getPreferredSize().height));
                    slMicrophone.setPreferredSize(new Dimension(width, slMicrophone.getPreferredSize().height));
                }
            });
        }
    }

    /**
     * Wraps the audio file controller's panel. It uses a table in popup mode and a combo box when
     * attached, and resizes the files table before a popup opens. Its visibility follows whether
     * audio files are available, checked at construction and whenever updatePanelAvailability is
     * called.
     */
    private class AudioFileAttacher extends Attacher {
        private static final String KEY = "audio_file_attacher";

        public AudioFileAttacher(Preferences prefs, Mode defaultMode) {
            super(currentCallCallback.getAudioFileController().getPanel(),
                    Strings.TEXT_PLAY_AUDIO_FILE, KEY, prefs, defaultMode, new AttacherListener() {
                @Override
                protected void onAfterShow() {
                    currentCallCallback.getAudioFileController().focus();
                }

                @Override
                public void onBeforeAttachComponent(Attacher attacher) {
                    onBeforeShow(attacher);
                }

                @Override
                public void onBeforeShowPopup(Attacher attacher) {
                    onBeforeShow(attacher);
                    currentCallCallback.getAudioFileController().adjustFilesTableSize();
                }

                private void onBeforeShow(Attacher attacher) {
                    currentCallCallback.getAudioFileController().setMode(getAudioFileMode(attacher.getMode()));
                }
            });
            updatePanelAvailability();
        }

        public void updatePanelAvailability() {
            LOG.entering("updateAudioFilePanelAvailability");
            setVisible(currentCallCallback.getAudioFileController().areFilesAvailable());
        }
    }

    /**
     * POPUP gives the table layout. Every other mode, including ATTACHED, gives the combo box.
     */
    private static AudioFilePanel.Mode getAudioFileMode(Attacher.Mode mode) {
        return mode == Attacher.Mode.POPUP ? AudioFilePanel.Mode.TABLE : AudioFilePanel.Mode.COMBOBOX;
    }

    /**
     * ORIGINAL marks the call the conference started from; it is shown in bold and can never be
     * parked.
     */
    private static enum ConferenceParticipantType {
        ORIGINAL, EXTRA
    }

    /**
     * Conference list entry that pairs a call's data with its role, used by the renderer, the
     * popup menu and drag checks.
     */
    private static class GeneralConferenceParticipant extends CallDataHolder<CallData> {
        private final ConferenceParticipantType type;

        public GeneralConferenceParticipant(CallData callData, ConferenceParticipantType type) {
            super(callData);
            this.type = type;
        }

        public ConferenceParticipantType getType() {
            return type;
        }
    }

    /**
     * Renders the customer title through the superclass instead of the entry object, and makes the
     * original call's row bold.
     */
    private static class GeneralConferenceParticipantRenderer extends NoHTMLListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                      boolean cellHasFocus) {

            GeneralConferenceParticipant participant = (GeneralConferenceParticipant) value;
            Component component = super.getListCellRendererComponent(list, participant.getCallData().getCustomerTitle(), index, isSelected, cellHasFocus);
            if (participant.getType() == ConferenceParticipantType.ORIGINAL) {
                component.setFont(component.getFont().deriveFont(Font.BOLD));
            }

            return component;
        }
    }
}
