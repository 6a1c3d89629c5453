/*
 * Runs the CRM sessions panel for an agent: it builds the panel, wires its table, popup menu,
 * Ctrl+S shortcut and toolbar actions, and passes loading, adding and updating of sessions to a
 * CRMSessionsManager. The record whose sessions are shown comes from the manager's record manager,
 * set through setRecordManager, and cdrSessionId is attached to each session created here.
 * updatePanel recomputes the title, edit rights and button states, and runs on permission changes,
 * record changes, table selection changes and manager events. The constructor creates the actions
 * first, because the panel reads them through CRMSessionsCallbackImpl when createComponent builds
 * it. Until createComponent runs, updatePanel does nothing.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.CRMDataSource;
import com.syratec.cc.ui.agent.CRMQueryingMonitor;
import com.syratec.cc.ui.agent.CRMSessionsCallback;
import com.syratec.cc.ui.agent.CRMSessionsModelData;
import com.syratec.cc.ui.agent.CRMSessionsPanel;
import com.syratec.cc.ui.agent.CRMUtils;
import com.syratec.cc.ui.agent.CreateCRMSessionDialog;
import com.syratec.cc.ui.agent.PrintCRMRecordDialog;
import com.syratec.cc.ui.agent.ViewWorksheetDialog;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.CRMRecordManager;
import com.syratec.cc.ui.agent.model.CRMSessionsListenerAdapter;
import com.syratec.cc.ui.agent.model.CRMSessionsManager;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.LongRequestListener;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.common.CRMRecordValueHelper;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.constants.client.UIConstants;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.TableBrowserAdapter;
import com.syratec.ui.ToggleButtonsController;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Level;

public class CRMSessionsController {

    private static final Logger LOG = new Logger(DataFieldsController.class);

    private static final ImageIcon CRM_SESSION_ICON = CCImageCache.getSingleton().getIcon("resources/images/crm.png");

    /**
     * Key handed to the TableBrowserAdapter that createComponent installs on the sessions table.
     */
    private static final String CRM_SESSION_DETAILS_ID = "crm_session_details";

    /**
     * Read by updatePanel: DISPLAY_RECORD appends the loaded record's display text to the table
     * title, but only while that record has an ID.
     */
    public enum SessionsTableTitleOption {
        DO_NOT_DISPLAY_RECORD, DISPLAY_RECORD
    }

    /**
     * The Show Calls button warns when no record with an ID is loaded, while toggling dial
     * attempts returns silently in the same case.
     */
    private enum ShowSessionsOption {
        SHOW_WARNING_IF_NO_RECORD_LOADED, KEEP_SILENT_IF_NO_RECORD_LOADED
    }

    private final AgentCallback callback;
    private final CRMSessionsManager sessionsManager;

    private SessionsTableTitleOption sessionsTableTitleOption = SessionsTableTitleOption.DO_NOT_DISPLAY_RECORD;
    /**
     * Stays null until createComponent runs, and updatePanel returns early while it is null, so
     * listeners that fire before then are harmless.
     */
    private CRMSessionsPanel sessionsPanel;
    private Action newSessionAction;
    private Action saveSessionAction;
    private ToggleButtonsController showDialAttemptsController;
    private Action showSessionsAction;
    private Action moreSessionsAction;

    /**
     * Passed unchanged to addSession for each new session and may be null if never set.
     */
    private Long cdrSessionId;

    /**
     * createActions must run before createComponent, since the panel pulls these actions through
     * CRMSessionsCallbackImpl and updatePanel enables or disables them. The permissions listener
     * makes changed rights take effect at once.
     */
    public CRMSessionsController(AgentCallback callback) {
        LOG.entering("<init>", callback);
        this.callback = callback;
        sessionsManager = new CRMSessionsManager(callback.getCRMManager());
        sessionsManager.addListener(new CRMSessionsListenerImpl());
        createActions();
        callback.getPermissions().addListener(new AgentPermissionsListener() {
            public void permissionsChanged(AgentPermissions permissions) {
                updatePanel();
            }
        });
    }

    public void setCdrSessionId(Long cdrSessionId) {
        this.cdrSessionId = cdrSessionId;
    }

    /**
     * Swapping the record manager changes which record getRecord returns, so the title and buttons
     * are refreshed right away.
     */
    public void setRecordManager(CRMRecordManager recordManager) {
        sessionsManager.setRecordManager(recordManager);
        updatePanel();
    }

    /**
     * Null when no record manager is set or it holds no record, and every caller checks for that.
     */
    private CRMRecordValue getRecord() {
        CRMRecordManager recordManager = sessionsManager.getRecordManager();
        return recordManager != null? recordManager.getRecord() : null;
    }

    public Long getRecordID() {
        CRMRecordValue record = getRecord();
        return record != null? record.getRecordID() : null;
    }

    public void setSessionsTableTitleOption(SessionsTableTitleOption sessionsTableTitleOption) {
        this.sessionsTableTitleOption = sessionsTableTitleOption;
    }

    /**
     * Builds a new panel on each call and replaces the stored one, so later updates reach only the
     * most recent panel.
     */
    public JComponent createComponent() {
        sessionsPanel = new CRMSessionsPanel(new CRMSessionsCallbackImpl());

        final JTable table = getSessionsTable();
        // The returned instance is not kept by this controller.
        new CRMSessionsModelData(table, callback, sessionsManager);

        Object[] obj = new Object[] { UIConstants.COLUMN_COMMENTS };
        // getTitle is overridden so the details title is formatted each time it is asked for,
        // using the record loaded at that moment rather than at install time.
        new TableBrowserAdapter(CRM_SESSION_DETAILS_ID, table, null, 0, CRM_SESSION_ICON, obj, null) {
            protected String getTitle() {
                return MessageFormat.format(MessageConstants.MSG_CRM_SESSION_DETAILS, displayForRecord());
            }
        }.install();

        @SuppressWarnings("serial")
        final Action displayWorksheetAction = new AbstractAction(Strings.ACTION_VIEW_WORKSHEET) {
            @Override
            public void actionPerformed(ActionEvent e) {
                lookupWorksheet();
            }
        };

        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new JMenuItem(displayWorksheetAction));
        popupMenu.add(new JMenuItem(new AbstractAction(Strings.ACTION_PRINT) {
            @Override
            public void actionPerformed(ActionEvent e) {
                printSession();
            }
        }));

        table.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a single right-click opens the popup. Left clicks and double clicks pass
                // through untouched.
                if (e.getClickCount() != 1 || !SwingUtilities.isRightMouseButton(e)) {
                    return;
                }
                int row = table.rowAtPoint(e.getPoint());
                if (row == -1) {
                    return;
                }
                // A right-click on an unselected row selects that row first, so the popup's
                // worksheet and print items act on the row that was clicked. If the row is already
                // selected, the selection is left as it is.
                if (!table.isRowSelected(row)) {
                    table.setRowSelectionInterval(row, row);
                }
                // A row is known to be selected at this point, so the selected session is not null
                // here. The worksheet item is enabled only when that session has one.
                boolean hasSelectedSessionWorksheet = getSelectedSessionValue().hasWorksheet();
                displayWorksheetAction.setEnabled(hasSelectedSessionWorksheet);
                popupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        });

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                updatePanel();
            }
        });

        sessionsPanel.getDetailsTextComponent().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Ctrl+S saves only while the save action is enabled, which updatePanel ties to
                // the same rule that makes the text editable.
                if (e.getKeyCode() == KeyEvent.VK_S && e.isControlDown() && saveSessionAction.isEnabled()) {
                    saveSessionAction.actionPerformed(null);
                }
            }
        });

        updatePanel();

        return sessionsPanel;
    }

    @SuppressWarnings("serial")
    private void createActions() {
        newSessionAction = new AbstractAction(Strings.ACTION_NEW_CRM_SESSION) {
            public void actionPerformed(ActionEvent e) {
                newSession();
            }
        };

        saveSessionAction = new AbstractAction(Strings.ACTION_SAVE_CRM_SESSION) {
            public void actionPerformed(ActionEvent e) {
                saveSession();
            }
        };

        showDialAttemptsController = new ToggleButtonsController(Strings.CHECK_SHOW_DIAL_ATTEMPTS,
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The flag is stored in the manager before reloading, so the reload uses the
                    // new setting. If no record is loaded, the reload is skipped without a
                    // warning.
                    sessionsManager.setShowDialAttempts(showDialAttemptsController.isSelected());
                    showSessions(ShowSessionsOption.KEEP_SILENT_IF_NO_RECORD_LOADED);
                }
            }
        );

        showSessionsAction = new AbstractAction(Strings.ACTION_SHOW_CALLS) {
            public void actionPerformed(ActionEvent e) {
                showSessions(ShowSessionsOption.SHOW_WARNING_IF_NO_RECORD_LOADED);
            }
        };

        moreSessionsAction = new AbstractAction(Strings.ACTION_MORE) {
            public void actionPerformed(ActionEvent e) {
                moreSessions();
            }
        };
    }

    private void updatePanel() {
        LOG.entering("updatePanel");

        if (sessionsPanel == null) {
            return;
        }

        // With DISPLAY_RECORD and a loaded record that has an ID, the title is TITLE_CRM_SESSIONS
        // commented with the record's display text. In every other case it is the plain
        // TITLE_CRM_SESSIONS.
        String tableTitle =
            sessionsTableTitleOption == SessionsTableTitleOption.DISPLAY_RECORD && getRecordID() != null?
                    Translator.valueCommented(com.syratec.cc.ui.i18n.agent.UIConstants.TITLE_CRM_SESSIONS, displayForRecord()) :
                        com.syratec.cc.ui.i18n.agent.UIConstants.TITLE_CRM_SESSIONS;
        sessionsPanel.setTableTitle(tableTitle);

        AgentPermissions permissions = this.callback.getPermissions();

        CRMSessionValue selectedSession = getSelectedSessionValue();
        // Example: with edit permission and no row selected, the text is editable so a new session
        // can be typed and saved. With a selected session whose isRealSession is false, editing
        // and saving are both turned off.
        boolean canEditSession = permissions.canEditCRMSessions() && (selectedSession == null || selectedSession.isRealSession());
        getDetailsTextComponent().setEditable(canEditSession);
        saveSessionAction.setEnabled(canEditSession);

        // The dial-attempts toggle appears only if permissions allow it, and its checked state
        // mirrors the manager rather than the last click.
        showDialAttemptsController.setVisible(permissions.getShowDialAttempts());
        showDialAttemptsController.setSelected(sessionsManager.getShowDialAttempts());

        // More is enabled according to the manager's hasModeSessions flag.
        moreSessionsAction.setEnabled(sessionsManager.hasModeSessions());
    }

    private String displayForRecord() {
        CRMRecordValue record = getRecord();
        return record != null? CRMRecordValueHelper.displayForRecord(record, callback.getPersonalInfo().getPhoneNumberFormat()) : "";
    }

    private JTable getSessionsTable() {
        return sessionsPanel.getTable();
    }

    private JTextComponent getDetailsTextComponent() {
        return sessionsPanel.getDetailsTextComponent();
    }

    /**
     * Returns null when no row is selected. printSession, lookupWorksheet, saveSession and
     * updatePanel all handle that case.
     */
    private CRMSessionValue getSelectedSessionValue() {
        LOG.entering(Level.TRACE, "getSelectedSessionValue");

        int selectedRow = getSessionsTable().getSelectedRow();
        if (selectedRow == -1) {
            return null;
        }
        return (CRMSessionValue) getSessionsTable().getValueAt(selectedRow, -1);
    }

    private void printSession() {
        LOG.entering("printSession");

        CRMSessionValue session = getSelectedSessionValue();
        if (session == null) {
            return;
        }

        // Printing needs both the selected session and the loaded record. If either is missing the
        // method returns without showing anything.
        CRMRecordValue record = getRecord();
        if (record == null) {
            return;
        }

        CRMDataSource dataSource = new CRMDataSource(session, record, callback, sessionsManager);
        PrintCRMRecordDialog dlg = new PrintCRMRecordDialog(callback.getMainFrame(), dataSource);
        dlg.setVisible(true);
    }

    /**
     * Loads the worksheet in two steps. First the campaign's questions are requested by the
     * session's campaign_fk, then displayWorksheet fetches the answers and shows them together.
     */
    private void lookupWorksheet() {
        LOG.entering("lookupWorksheet");

        final CRMSessionValue sessionValue = getSelectedSessionValue();
        if (sessionValue == null) {
            return;
        }

        if (!sessionValue.hasWorksheet()) {
            return;
        }

        String operation = String.format(Strings.TXT_LOAD_WORKSHEET, sessionValue.getAttribute("session_guid"));
        // campaign_fk is cast to Long. The operation text built from session_guid labels the
        // request for BaseRequestListener.
        callback.getCampaignManager().requestWorksheet((Long) sessionValue.getAttribute("campaign_fk"), new BaseRequestListener<Collection<PDQuestionValue>>(operation, callback) {
            public void done(Collection<PDQuestionValue> value) {
                displayWorksheet(sessionValue, value);
            }
        });
    }

    private void displayWorksheet(CRMSessionValue sessionValue, final Collection<PDQuestionValue> questions) {
        LOG.entering("displayWorksheet", sessionValue, questions);

        // If the campaign has no questions, the answers are never fetched. The agent only gets a
        // message naming the session_guid.
        if (questions == null || questions.isEmpty()) {
            String sessionId = sessionValue.getField("session_guid");
            Five9OptionPane.showMessageDialog(callback.getMainFrame(), String.format(Messages.MSG_CAMPAIGN_HAS_NO_WORKSHEET, sessionId));
            return;
        }

        // Answers come back keyed by Long and are matched with the questions in
        // CRMUtils.getWorksheetItems. A failure shows an error dialog instead of the worksheet.
        sessionsManager.getWorksheetAnswers(sessionValue, new RequestListener<Map<Long,String>>() {
            public void failed(ErrorCause error, Throwable details) {
                LOG.entering("failed", error, details);
                UIUtils.displayError(callback.getMainFrame(), "Load worksheet", details, false);
            }

            public void done(Map<Long,String> value) {
                List<CRMUtils.WorksheetItem> worksheetItems = CRMUtils.getWorksheetItems(questions, value, callback.getPersonalInfo().getPhoneNumberFormat(), true);
                new ViewWorksheetDialog(callback.getMainFrame(), worksheetItems).setVisible(true);
            }
        });
    }

    /**
     * Refuses to open the dialog unless a record with an ID is loaded, because a new session is
     * added against that record ID.
     */
    private void newSession() {
        LOG.entering("newSession");

        CRMRecordValue record = getRecord();
        if (record == null || record.getRecordID() == null) {
            Five9OptionPane.showWarningDialog(callback.getMainFrame(), Messages.ERR_NO_CRM_RECORD_TO_ADD_SESSION);
            return;
        }

        CreateCRMSessionDialog ccrmsd = new CreateCRMSessionDialog(callback.getMainFrame(), record, new CreateCRMSessionDialog.CreateCRMSessionCallback() {
            public void createSession(String comments) {
                createCRMSession(comments);
            }
        },
        callback.getPersonalInfo().getPhoneNumberFormat());
        ccrmsd.setVisible(true);
    }

    /**
     * The record is checked again because it can change or be cleared while the dialog is open,
     * and saveSession also calls this directly.
     */
    private void createCRMSession(String comments) {
        LOG.entering("createCRMSession", comments);

        CRMRecordValue record = getRecord();
        if (record == null || record.getRecordID() == null) {
            Five9OptionPane.showWarningDialog(callback.getMainFrame(), Messages.ERR_NO_CRM_RECORD_TO_UPDATE_SESSION);
            return;
        }

        // Comments that are blank by StrUtils.isBlank are rejected with a warning and nothing is
        // sent.
        if (StrUtils.isBlank(comments)) {
            Five9OptionPane.showWarningDialog(callback.getMainFrame(), Messages.ERR_CANT_CREATE_SESSION_WITH_EMPTY_COMMENTS);
            return;
        }

        sessionsManager.addSession(record.getRecordID(), cdrSessionId, comments, new BaseRequestListener<CRMSessionValue>(MessageConstants.MSG_NEW_CRM_SESSION, callback) {
            public void done(CRMSessionValue value) {
                Object id = value.getAttribute("id");
                // Scans rows from the last to the first. With 3 rows, i takes the values 2, 1 and
                // 0. The first row whose id matches the new session is selected, and that
                // selection change triggers updatePanel.
                int i = getSessionsTable().getRowCount();
                while (i-- > 0) {
                    CRMSessionValue cur = (CRMSessionValue) getSessionsTable().getValueAt(i, 0);
                    if (id.equals(cur.getAttribute("id"))) {
                        getSessionsTable().getSelectionModel().setSelectionInterval(i, i);
                        break;
                    }
                }
            }
        });
    }

    private void saveSession() {
        LOG.entering("saveSession");

        // The details text is read before checking the selection, because the same text is used to
        // update the selected session or to create a new one.
        final String comments = sessionsPanel.getDetailsTextComponent().getText();

        CRMSessionValue session = getSelectedSessionValue();
        // With no row selected, saving creates a new session from the typed text instead of
        // updating one.
        if (session == null) {
            createCRMSession(comments);
            return;
        }
        sessionsManager.updateSessionComments(session, comments, new BaseRequestListener<CRMSessionValue>(MessageConstants.MSG_UPDATE_CRM_SESSION, callback) {
            public void done(CRMSessionValue value) {
                Five9OptionPane.showMessageDialog(callback.getMainFrame(), MessageConstants.MSG_SUCCESS_UPDATED_CRM_SESS);
            }
        });
    }

    private void showSessions(ShowSessionsOption option) {
        LOG.entering("showSessions", option);

        // Sessions can only be loaded for a record with an ID. Whether a warning appears depends
        // on which control started the load.
        CRMRecordValue record = getRecord();
        if (record == null || record.getRecordID() == null) {
            if (option == ShowSessionsOption.SHOW_WARNING_IF_NO_RECORD_LOADED) {
                Five9OptionPane.showWarningDialog(callback.getMainFrame(), Messages.ERR_NO_CRM_RECORD_TO_SHOW_ATTEMPTS);
            }
            return;
        }

        // Each load gets a fresh CRMSessionsLoadingListener, and with it a separate progress
        // monitor.
        sessionsManager.loadSessions(new CRMSessionsLoadingListener());
    }

    private void moreSessions() {
        LOG.entering("moreSessions");

        // No record check is made here, and no warning is shown. The More action is enabled only
        // according to hasModeSessions in updatePanel.
        sessionsManager.moreSessions(new CRMSessionsLoadingListener());
    }

    /**
     * The panel gets its controls only through this callback, so it shares the actions built by
     * createActions, and enabling them here also affects the panel's buttons.
     */
    private class CRMSessionsCallbackImpl implements CRMSessionsCallback {

        @Override
        public Action getNewSessionAction() {
            return newSessionAction;
        }

        @Override
        public Action getSaveSessionAction() {
            return saveSessionAction;
        }

        @Override
        public ToggleButtonsController getShowDialAttemptsController() {
            return showDialAttemptsController;
        }

        @Override
        public Action getShowSessionsAction() {
            return showSessionsAction;
        }

        @Override
        public Action getMoreSessionsAction() {
            return moreSessionsAction;
        }

    }

    /**
     * Both manager events lead to the same full refresh. No partial update is done.
     */
    private class CRMSessionsListenerImpl extends CRMSessionsListenerAdapter {

        @Override
        public void showDialAttemptsChanged(CRMSessionsManager sessionsManager) {
            LOG.entering("showDialAttemptsChanged", sessionsManager);

            updatePanel();
        }

        @Override
        public void sessionsChanged(CRMSessionsManager sessionsManager) {
            LOG.entering("sessionsChanged", sessionsManager);

            updatePanel();
        }
    }

    /**
     * Shows a querying monitor while a session load runs and reports failures to the agent.
     * Results arrive through the manager's listener, not through this class.
     */
    private class CRMSessionsLoadingListener extends RequestAdapter<Object> implements LongRequestListener<Object> {

        private final Logger LOG = new Logger(CRMSessionsLoadingListener.class);

        private final CRMQueryingMonitor qm;

        public CRMSessionsLoadingListener() {
            // The monitor is created with the listener, so each load request has its own progress
            // window that started opens and ended closes.
            this.qm = new CRMQueryingMonitor(callback.getMainFrame());
        }

        @Override
        public void started() {
            LOG.entering("started");

            // The progress text names the record being loaded, using the same display text as the
            // table title.
            qm.start(MessageFormat.format(MessageConstants.MSG_LOADING_SESS_4, displayForRecord()));
        }

        @Override
        public void ended() {
            LOG.entering("ended");

            qm.close();
        }

        @Override
        public void failed(ErrorCause cause, Throwable details) {
            LOG.entering("failed", cause, details);

            // Errors are shown under the MSG_LOAD_CRM_SESSIONS caption together with the
            // throwable's details.
            UIUtils.displayError(callback.getMainFrame(), MessageConstants.MSG_LOAD_CRM_SESSIONS, details, false);
        }
    }
}
