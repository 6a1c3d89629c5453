/*
 * Runs the agent's voicemail panel. It builds the Swing actions for playing, saving, returning
 * calls, transferring, deleting, marking processed, choosing a CRM record and accepting
 * voicemails, and hands them to the panel through a callback object. The constructor subscribes to
 * connection state, recordings, call, preview and voicemail task events and to permission changes;
 * most of these handlers end in updateActions, which recomputes every action's enabled flag, the
 * tab icon and the panel's editability from the selection, the voicemail task state and the
 * permissions. A shared downloading flag blocks play and save while a recording request is in
 * flight, and flash causes pair a voicemail kind with its id.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.AgentPanelBase;
import com.syratec.cc.ui.agent.CCAgent;
import com.syratec.cc.ui.agent.RecordingItem;
import com.syratec.cc.ui.agent.RecordingsCallback;
import com.syratec.cc.ui.agent.RecordingsPanel;
import com.syratec.cc.ui.agent.RemoveTableItemsDialog;
import com.syratec.cc.ui.agent.RemoveVoicemailsDialog;
import com.syratec.cc.ui.agent.SelectAddressItems;
import com.syratec.cc.ui.agent.TaskVoicemailItem;
import com.syratec.cc.ui.agent.Utils;
import com.syratec.cc.ui.agent.VoicemailItem;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.agent.model.AgentModel;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AgentPermissionsListener;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.RecordingsListener;
import com.syratec.cc.ui.agent.model.RecordingsManager;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.VoicemailState;
import com.syratec.cc.ui.agent.model.VoicemailTask;
import com.syratec.cc.ui.agent.model.VoicemailTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.ui.selectcrm.SelectCRMRecordController;
import com.syratec.cc.ui.agent.ui.selectcrm.SelectCRMRecordHandler;
import com.syratec.cc.ui.common.selectaddress.AddressEx;
import com.syratec.cc.ui.common.selectaddress.Items;
import com.syratec.cc.ui.common.selectaddress.SelectAddressAdapter;
import com.syratec.cc.ui.common.selectaddress.SelectAddressController;
import com.syratec.cc.ui.common.selectaddress.SelectAddressDialog;
import com.syratec.cc.ui.common.selectaddress.SelectAddressListener;
import com.syratec.cc.ui.common.selectaddress.SelectAddressOption;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.cc.ui.model.ConnectionStateListenerAdapter;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.MaintenanceServerState;
import com.syratec.inf.interfaces.SimilarCRMRecordException;
import com.syratec.ui.BaseWindowHandler;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.Five9ProgressMonitor;
import com.syratec.ui.ToggleButtonsController;
import com.syratec.ui.UIUtils;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.util.FileUtils;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.filechooser.FileFilter;

import lombok.EqualsAndHashCode;

/**
 * Controller for the voicemail recordings tab. It owns the recordings panel and two helper
 * controllers created per instance, and keeps the action fields that the nested callback exposes
 * to the panel.
 */
@SuppressWarnings("FieldCanBeLocal")
class RecordingsController extends PanelControllerBase {
    private static final Logger LOG = new Logger(RecordingsController.class);
    /**
     * Key handed to the address selection controller when opening the voicemail transfer dialog.
     */
    private static final String TRANSFER_KEY = "transfer_voicemail";
    /**
     * Key under which the CRM record selection window is registered with the window singleton
     * manager.
     */
    private static final String SELECT_CRM_KEY = "select_crm_voicemail";

    /**
     * Tab icon used while the voicemail state is idle; updateActions switches to the active icon
     * otherwise.
     */
    private static final String DEFAULT_ICON = "resources/images/recordings.png";
    private static final String ACTIVE_ICON = "resources/images/voicemail-indicator_a.png";

    /**
     * Shared with the panel through the callback, and given the select CRM item, the accept item
     * and the auto accept checkbox through addComponent.
     */
    private final ProcessVMController processVMController;

    /**
     * Supplies the voicemail fields component that the panel requests through
     * createVoicemailFieldsComponent.
     */
    private final VoicemailFieldsController voicemailFieldsController;

    private final RecordingsPanel panel;

    /**
     * All actions are built once in createActions during construction; updateActions calls
     * setEnabled on each of them, so they must exist before its first call.
     */
    private Action playAction;
    private Action saveAction;
    private Action returnCallAction;
    private Action transferAction;
    private Action removeAction;
    private Action processedAction;
    private Action selectCRMAction;
    private Action acceptAction;
    /**
     * Toggle for auto accept, backed by the "vm.auto.accept" user preference and mirrored by the
     * checkbox from createOptionItems.
     */
    private ToggleButtonsController autoAcceptController;
    private Action moreVoicemailsAction;

    /**
     * Path of the icon currently shown. updateActions compares against it so the UI callback is
     * asked to change the icon only when the path really changes.
     */
    private String icon = DEFAULT_ICON;

    /**
     * True from the start of a recording download until its listener reports done or failed; it
     * disables play and save and is exposed to the panel through isDownloading.
     */
    private boolean downloading;

    /**
     * Maps the kind of an extended number to whether the agent may call that address type: plain
     * numbers check EXTERNAL, agents AGENT and skills SKILL. Campaign and voicemail numbers log an
     * error and yield false, which keeps return call disabled for them.
     */
    private final AgentModel.ExtendedNumberVisitor<Boolean> canMakeCallToVisitor = new AgentModel.ExtendedNumberVisitor<Boolean>() {
        @Override
        public Boolean visitNumber(String value) {
            return getCallback().getPermissions().canMakeCallsTo(AddressType.EXTERNAL);
        }

        @Override
        public Boolean visitAgent(String value) {
            return getCallback().getPermissions().canMakeCallsTo(AddressType.AGENT);
        }

        @Override
        public Boolean visitSkill(String value) {
            return getCallback().getPermissions().canMakeCallsTo(AddressType.SKILL);
        }

        @Override
        public Boolean visitCampaign(String value) {
            LOG.error("Campaign address is not expected here");
            return false;
        }

        @Override
        public Boolean visitVoicemail(String value) {
            LOG.error("Voicemail address is not expected here");
            return false;
        }
    };

    /**
     * The order matters: the helper controllers and panel come first, then the actions, then the
     * listeners, and finally updateActions. That last call needs every action to be non-null, so
     * it must stay after createActions.
     */
    public RecordingsController(AgentCallback callback) {
        LOG.entering("<init>", callback);
        this.processVMController = new ProcessVMController(callback);
        this.voicemailFieldsController = new VoicemailFieldsController(callback);
        this.panel = new RecordingsPanel(callback, new RecordingsCallbackImpl());
        createActions();
        callback.addConnectionStateListener(new ConnectionStateListenerImpl());
        getRecordingsManager().addListener(new RecordingsListenerImpl());
        taskManager().addTaskSubscriber(new SimpleTaskSubscriber(new CallTaskListenerImpl()));
        taskManager().addTaskSubscriber(new SimpleTaskSubscriber(new PreviewTaskListenerImpl()));
        taskManager().addTaskSubscriber(new SimpleTaskSubscriber(new VoicemailTaskListenerImpl()));
        // On any permission change, action states are recomputed and the whole controller is shown
        // or hidden by the voice-enabled flag.
        callback.getPermissions().addListener(new AgentPermissionsListener() {
            @Override
            public void permissionsChanged(AgentPermissions permissions) {
                updateActions();
                show(permissions.isVoiceEnabled());
            }
        });
        updateActions();
    }

    @Override
    public Collection<Component> createToolButtons() {
        ArrayList<Component> result = new ArrayList<Component>();

        AbstractButton button = CCAgent.createToolbarButton(playAction);
        button.setIcon(CCImageCache.getSingleton().getIcon("resources/images/play.png"));
        button.setToolTipText(UIConstants.TOOLTIP_PLAY_SEL_VMAIL_STRING);
        getCallback().showIfVoiceEnabled(button);
        result.add(button);

        button = CCAgent.createToolbarButton(removeAction);
        button.setIcon(CCImageCache.getSingleton().getIcon("resources/images/remove.png"));
        button.setToolTipText(UIConstants.TOOLTIP_REMOVE_SEL_VMAIL_STRING);
        getCallback().showIfVoiceEnabled(button);
        result.add(button);

        return result;
    }

    @Override
    public Icon getHeaderIcon() {
        return CCImageCache.getSingleton().getIcon("resources/images/recordings-header.png");
    }

    @Override
    public Icon getIcon() {
        return CCImageCache.getSingleton().getIcon(icon);
    }

    @Override
    public String getLabelEx() {
        return Strings.ACTION_VOICEMAIL;
    }

    @Override
    public JMenu createMenu() {
        JMenu result = new JMenu();
        result.add(new JMenuItem(returnCallAction));
        result.add(new JMenuItem(transferAction));
        result.add(new JMenuItem(removeAction));

        result.add(new JMenuItem(processedAction));

        // JMenu.add returns the item it added, so the item registered with the process controller
        // is the same one placed in the menu.
        processVMController.addComponent(result.add(new JMenuItem(selectCRMAction)));
        processVMController.addComponent(result.add(new JMenuItem(acceptAction)));

        result.add(new JMenuItem(playAction));
        result.add(new JMenuItem(saveAction));

        return result;
    }

    @Override
    public void initialLoad() {
    }

    @Override
    public Collection<JMenuItem> createOptionItems() {
        JMenuItem autoAccept = new JCheckBoxMenuItem();
        autoAcceptController.add(autoAccept);
        processVMController.addComponent(autoAccept);

        return Collections.singletonList(autoAccept);
    }

    @Override
    public void activated() {
        super.activated();
        getRecordingsManager().loadPersonalVoicemails(RecordingsManager.LoadOption.FIRST_PART);
    }

    @Override
    protected AgentPanelBase getAgentPanel() {
        return panel;
    }

    @Override
    protected void updateActions() {
        super.updateActions();
        boolean active = isActive();
        VoicemailTask voicemailTask = voicemailTask();
        VoicemailState state = taskManager().voicemailState();
        AgentPermissions permissions = getCallback().getPermissions();
        int selectedCount = panel.getSelectedVoicemails().size();
        boolean hasSelectedRecordings = selectedCount > 0;
        VoicemailItem selectedVoicemail = panel.getSelectedVoicemail();
        boolean isSpecial = selectedVoicemail != null && selectedVoicemail.isSpecial();

        // The icon is the default one only while the voicemail state is idle; a pending, accepted
        // or processing skill voicemail shows the active icon.
        String newIcon = state.idle() ? DEFAULT_ICON : ACTIVE_ICON;
        if (!newIcon.equals(icon)) {
            icon = newIcon;
            getUICallback().changeIcon(this, CCImageCache.getSingleton().getIcon(icon));
        }

        // Whether the skill area has focus comes from the panel and later gates the accept action;
        // the recordings list is refreshed before any flags are set.
        boolean skillActive = panel.updateFocusDisplay();
        panel.updateRecordings();

        // Play, save and the embedded player need exactly one selected row and no running
        // download. For example, two selected rows or a download in flight disable all three.
        boolean mediaAvailable = active && selectedCount == 1 && !downloading;
        playAction.setEnabled(mediaAvailable);
        saveAction.setEnabled(mediaAvailable);
        panel.enablePlayer(mediaAvailable);

        boolean isOperable = selectedVoicemail != null && selectedVoicemail.isOperable();
        // Transfer needs at least one selection, but operability is checked only on the single
        // selected voicemail the panel reports.
        transferAction.setEnabled(active && hasSelectedRecordings && isOperable && permissions.canTransferVoicemail());

        // Short-circuit order keeps this sound: getNumber is reached only when exactly one
        // operable voicemail is selected, so selectedVoicemail is non-null there. Special
        // voicemails may be returned even when activity is banned.
        returnCallAction.setEnabled(
                active && selectedCount == 1 && isOperable
                        &&
                        // the agent must be allowed to call the address type of the voicemail's number
                        AgentModel.<Boolean>parseExtendedNumber(selectedVoicemail.getNumber(), canMakeCallToVisitor)
                        &&
                        (isSpecial || !getCallback().isActivityBanned()));

        // A non-special operable voicemail can always be deleted; a special one also needs the
        // delete voicemail session permission. For example, a special item without that permission
        // leaves remove disabled.
        removeAction.setEnabled(active && hasSelectedRecordings && isOperable && (permissions.canDeleteVoicemailSession() || !isSpecial));

        // Marking processed applies only to special voicemails.
        processedAction.setEnabled(active && hasSelectedRecordings && isSpecial && isOperable);

        // Choosing a CRM record makes sense only when the task has loaded more than one record;
        // with exactly one there is nothing to choose.
        selectCRMAction.setEnabled(isSpecial && isOperable && voicemailTask.getCRMLoader().getRecords().size() > 1);

        // Manual accept is offered only for a pending voicemail with the skill area focused, and
        // not while auto accept is on, since that path accepts delivered tasks itself.
        acceptAction.setEnabled(skillActive && state.pending() && !autoAcceptController.isSelected());

        // Fields become editable only while processing a non-internal voicemail, and only when the
        // agent may edit number fields or the CRM record's numbers are already valid for the
        // agent's phone format. Because of short-circuiting, the task is read only after
        // state.processing() is true.
        panel.setEditable(
                state.processing()
                        && !voicemailTask.getTaskInfo().isInternal()
                        && ((getCallback().getPermissions().canEditNumberCRMFields() ||
                        (Utils.areNumbersValid(voicemailTask.getCRMRecord(), getCallback().getPersonalInfo().getPhoneNumberFormat())))));

        // More voicemails stays enabled until the recordings manager reports that every personal
        // voicemail is loaded.
        moreVoicemailsAction.setEnabled(!getRecordingsManager().areAllPersonalVoicemailsLoaded());
    }

    /**
     * The badge count is the new personal voicemails plus one while a skill voicemail is accepted.
     * For example, 3 new plus an accepted task shows 4.
     */
    private void updateNumber() {
        int number = getRecordingsManager().getNewPersonalVoicemailCount();
        if (taskManager().voicemailState().accepted()) {
            ++number;
        }
        setNumber(number);
    }

    /**
     * Each action only delegates to a private method of this class, except select CRM, which
     * builds its window inline, and more voicemails, which asks the manager for the next part.
     */
    private void createActions() {
        playAction = new AbstractAction(UIConstants.MENUITEM_PLAY_VMAIL_STRING) {
            @Override
            public void actionPerformed(ActionEvent e) {
                play();
            }
        };
        saveAction = new AbstractAction(Strings.ACTION_SAVE_AS) {
            @Override
            public void actionPerformed(ActionEvent e) {
                save();
            }
        };
        returnCallAction = new AbstractAction(Strings.ACTION_RETURN_CALL) {
            @Override
            public void actionPerformed(ActionEvent e) {
                returnCall();
            }
        };
        transferAction = new AbstractAction(Strings.ACTION_TRANSFER) {
            @Override
            public void actionPerformed(ActionEvent e) {
                transfer();
            }
        };
        removeAction = new AbstractAction(Strings.ACTION_DELETE) {
            @Override
            public void actionPerformed(ActionEvent e) {
                remove();
            }
        };
        processedAction = new AbstractAction(Strings.ACTION_PROCESSED) {
            @Override
            public void actionPerformed(ActionEvent e) {
                processed();
            }
        };
        selectCRMAction = new AbstractAction(Strings.ACTION_SELECT_CRM_RECORD) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The task can be gone by the time the menu fires, so nothing opens without one.
                // The title shows the remote number localized to the agent's format.
                VoicemailTask voicemailTask = voicemailTask();
                if (voicemailTask != null) {
                    String titleComment = MessageFormat.format(Strings.TEXT_VOICEMAIL_NUMBER,
                            PhoneUtils.e164ToLocalizedTry(voicemailTask.getTaskInfo().getRemoteNumber(),
                                    getCallback().getPersonalInfo().getPhoneNumberFormat()));
                    SelectCRMRecordController controller = new SelectCRMRecordControllerImpl(getCallback(), voicemailTask, titleComment);
                    WindowSingletonManager.getInstance().show(SELECT_CRM_KEY,
                            new SelectCRMRecordHandler(controller, getCallback().getPersonalInfo().getPhoneNumberFormat()));
                }

            }
        };
        acceptAction = new AbstractAction(Strings.ACTION_ACCEPT) {
            @Override
            public void actionPerformed(ActionEvent e) {
                accept(VoicemailTask.AcceptMode.MANUAL);
            }
        };
        // Preferences are captured once, so the toggle listener writes to the same node that
        // supplied the saved value.
        final Preferences prefs = getCallback().getUserPreferences();
        autoAcceptController = new ToggleButtonsController(Strings.ACTION_AUTO_ACCEPT_VM, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The new value is persisted and the actions refreshed before an accept is
                // attempted, so the accept button is already disabled when auto accept takes over
                // a pending voicemail.
                prefs.putBoolean("vm.auto.accept", autoAcceptController.isSelected());
                updateActions();
                if (autoAcceptController.isSelected()) {
                    accept(VoicemailTask.AcceptMode.AUTO);
                }
            }
        });
        // Restores the saved toggle state; it defaults to off when the preference was never
        // stored.
        autoAcceptController.setSelected(prefs.getBoolean("vm.auto.accept", false));
        moreVoicemailsAction = new AbstractAction(Strings.ACTION_MORE) {
            @Override
            public void actionPerformed(ActionEvent e) {
                getRecordingsManager().loadPersonalVoicemails(RecordingsManager.LoadOption.MORE);
            }
        };
    }

    /**
     * Does nothing unless the selection is a single operable voicemail. The number and CRM id are
     * turned into an address through the objects cache, and the call is placed with the
     * voicemail's campaign id.
     */
    private void returnCall() {
        VoicemailItem voicemail = panel.getSelectedVoicemail();
        if (voicemail == null || !voicemail.isOperable()) {
            return;
        }

        Address address = AgentModel.extendedNumberToAddress(voicemail.getNumber(), voicemail.getCRMId(),
                getCallback().getObjectsCache());
        // Only special voicemails pass their call session id as a voicemail return reason; others
        // place an ordinary call.
        MakeCallReason makeCallReason = voicemail.isSpecial() ?
                MakeCallReason.vmReturn(voicemail.getCallSessionId()) :
                MakeCallReason.none();
        getCallback().makeCall(address, voicemail.getCampaignId(), makeCallReason);
    }

    /**
     * Opens the transfer dialog for every selected voicemail. The manager keys the window by the
     * handler class, and an empty selection opens nothing.
     */
    private void transfer() {
        LOG.entering("transfer");
        Collection<? extends VoicemailItem> voicemails = panel.getSelectedVoicemails();
        if (voicemails.isEmpty()) {
            return;
        }

        AgentCallback callback = getCallback();

        final WindowSingletonManager manager = WindowSingletonManager.getInstance();
        manager.show(TransferDialogHandler.class, new TransferDialogHandler(callback.getMainFrame(),
                callback.getPersonalInfo().getUserId(), callback.getObjectsCache(), voicemails));
    }

    /**
     * Unlike transfer, an empty selection shows a message instead of returning silently.
     */
    private void remove() {
        Collection<? extends VoicemailItem> recordings = panel.getSelectedVoicemails();
        Frame parent = getCallback().getMainFrame();

        if (recordings.isEmpty()) {
            Five9OptionPane.showMessageDialog(parent, MessageConstants.MSG_NO_RECORDING_TO_REMOVE_STRING);
            return;
        }

        // The dialog calls remove once per item it confirms. Each item sends its own request, and
        // only failures are reported, through finalizationError with the remove caption.
        new RemoveVoicemailsDialog(getCallback(), new RemoveTableItemsDialog.Removable<VoicemailItem>() {
            @Override
            public void remove(final VoicemailItem itemt) {
                itemt.remove(new RequestAdapter<Object>() {
                    @Override
                    public void failed(ErrorCause error, Throwable details) {
                        finalizationError(Strings.TEXT_REMOVE_VOICEMAIL, itemt, error, details);
                    }
                });
            }
        }, recordings);
    }

    /**
     * Accepting is attempted only while the current task is pending, so a repeated or late accept
     * is ignored.
     */
    private void accept(VoicemailTask.AcceptMode mode) {
        VoicemailTask vmTask = voicemailTask();
        if (vmTask != null && vmTask.voicemailState().pending()) {
            vmTask.accept(mode);
        }
    }

    private RecordingsManager getRecordingsManager() {
        return getCallback().getRecordingsManager();
    }

    private TaskManager taskManager() {
        return getCallback().getTaskManager();
    }

    private VoicemailTask voicemailTask() {
        return taskManager().getVoicemailTask();
    }

    /**
     * Works on the panel's task voicemail, not the list selection. Success stops the player.
     * Failure passes a null operation, so errors outside the special cases show no generic dialog.
     */
    private void processed() {
        final TaskVoicemailItem voicemail = panel.getTaskVoicemail();
        if (voicemail == null || !voicemail.isOperable()) {
            return;
        }
        voicemail.processed(new RequestAdapter<Object>() {
            @Override
            public void done(Object value) {
                panel.stop();
            }

            @Override
            public void failed(ErrorCause error, Throwable details) {
                finalizationError(null, voicemail, error, details);
            }
        });
    }

    /**
     * Without a selected recording a warning is shown instead of starting a download.
     */
    private void play() {
        RecordingItem recording = panel.getSelectedRecording();
        if (recording == null) {
            Five9OptionPane.showWarningDialog(getCallback().getMainFrame(), MessageConstants.MSG_NO_VMAIL_SEL_STRING);
        } else {
            playRecording(recording);
        }
    }

    /**
     * Same guard as play before the file chooser opens.
     */
    private void save() {
        RecordingItem recording = panel.getSelectedRecording();
        if (recording == null) {
            Five9OptionPane.showWarningDialog(getCallback().getMainFrame(), MessageConstants.MSG_NO_VMAIL_SEL_STRING);
        } else {
            saveRecording(recording);
        }
    }

    /**
     * Playing is a download with play set to true and no target file.
     */
    private void playRecording(RecordingItem recording) {
        downloadRecording(recording, true, null);
    }

    /**
     * The chooser lists directories and .wav files. When the chosen file does not exist and lacks
     * the extension, .wav is appended, so "msg" becomes "msg.wav", while an existing file keeps
     * its name.
     */
    private void saveRecording(RecordingItem recording) {
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileFilter(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                return pathname.isDirectory() || pathname.toString().toLowerCase().endsWith(".wav");
            }

            @Override
            public String getDescription() {
                return com.syratec.cc.ui.i18n.common.Strings.LABEL_WAV_AUDIO;
            }
        });
        fileChooser.setDialogTitle(Strings.TITLE_SAVE_VOICEMAIL);
        if (fileChooser.showSaveDialog(getPanel()) == JFileChooser.APPROVE_OPTION) {
            File f = fileChooser.getSelectedFile();
            if (!f.exists() && !f.getName().toLowerCase().endsWith(".wav")) {
                f = new File(f.getAbsolutePath() + ".wav");
            }
            downloadRecording(recording, false, f);
        }
    }

    /**
     * Shows an indeterminate progress monitor and marks the controller as downloading, so play and
     * save disable immediately. Both outcomes clear the flag and close the monitor.
     */
    private void downloadRecording(final RecordingItem recording, final boolean play, final File outfile) {
        final Five9ProgressMonitor pm = new Five9ProgressMonitor(getCallback().getMainFrame(), MessageConstants.MSG_DOWNLOAD_RECORDING_STRING,
                UserFormatConstants.EMPTY_STRING, 0, 100, UIConstants.BUTTON_HIDE_STRING);
        pm.setIndeterminate(true);

        downloading = true;
        updateActions();

        RequestListener<File> downloadListener = new RequestListener<File>() {
            @Override
            public void done(File file) {
                downloading = false;
                updateActions();

                pm.close();

                // When a target file was given, the downloaded file is copied there. A copy error
                // is shown, but the panel still receives the recording afterwards.
                if (outfile != null) {
                    try {
                        FileUtils.copyFile(file, outfile);
                    } catch (IOException e) {
                        UIUtils.displayError(panel.getContentPanel(), Strings.TEXT_SAVE_RECORDING, e, false);
                    }
                }
                // The panel gets the downloaded file in every success case; the play flag decides
                // whether playback starts or the file is only loaded.
                panel.play(recording, file, play);
            }

            @Override
            public void failed(ErrorCause error, Throwable details) {
                downloading = false;
                updateActions();
                pm.close();
            }
        };

        // If the player already holds this recording, its file is reused and the listener runs at
        // once with no request. The parent's new flag is then cleared here, since no download
        // takes place.
        if (recording.getId().equals(panel.getPlayerRecordingId())) {
            downloadListener.done(panel.playerFile());
            recording.clearParentVoicemailNewFlag();
        } else {
            recording.download(downloadListener);
        }
    }

    /**
     * Maps a failed request's cause to a dialog. CRM-related causes get dedicated dialogs; any
     * other cause shows a generic error only when an operation caption is given.
     */
    private void finalizationError(String operation, VoicemailItem item, ErrorCause error, Throwable details) {
        LOG.entering("finalizationError", operation, item, error, details);
        Frame parent = getCallback().getMainFrame();
        switch (error) {
            case OBSOLETE:
                AgentUtils.obsoleteCrmRecord(parent, item.getCRMId(), getCallback().getCRMManager());
                break;
            case DUPLICATE:
                VoicemailTask task = voicemailTask();
                if (task != null) {
                    // The DUPLICATE and SIMILAR_CRM_RECORD branches cast details to the exception
                    // carrying the conflicting records. Both are skipped when no voicemail task is
                    // current.
                    AgentUtils.duplicateCrmRecord(parent, task, ((CRMRecordDuplicateException) details).getCrmRecord());
                }
                break;
            case SIMILAR_CRM_RECORD:
                task = voicemailTask();
                if (task != null) {
                    AgentUtils.similarCrmRecord(parent, task, ((SimilarCRMRecordException) details).getRecords());
                }
                break;
            case INVALID_CRM_NUMBER:
                Five9OptionPane.showWarningDialog(parent, Messages.WARN_FIX_INVALID_NUMBER_IN_CRM_RECORD);
                break;
            case INVALID_DATA_FIELD:
                // For invalid data fields, the exception message itself becomes the warning text.
                Five9OptionPane.showWarningDialog(parent, details.getMessage());
                break;
            default:
                if (operation != null) {
                    UIUtils.displayError(parent, operation, details, false);
                }
                break;
        }
    }

    /**
     * Personal voicemail additions flash the tab and removals stop that flash, each keyed by the
     * voicemail id. A bulk change refreshes the count and the actions.
     */
    private class RecordingsListenerImpl implements RecordingsListener {
        @Override
        public void personalVoicemailAdded(VoicemailValue voicemail) {
            flash(true, FlashCause.personalVoicemail(voicemail.getId()));
        }

        @Override
        public void personalVoicemailsChanged() {
            updateNumber();
            updateActions();
        }

        @Override
        public void personalVoicemailRemoved(long voicemailId) {
            flash(false, FlashCause.personalVoicemail(voicemailId));
        }
    }

    /**
     * The panel's view of this controller: it returns the shared actions, delegates play and save,
     * reports the download flag, and refreshes actions on selection change.
     */
    private class RecordingsCallbackImpl implements RecordingsCallback {
        @Override
        public ProcessVMController getProcessVMController() {
            return processVMController;
        }

        @Override
        public Action getReturnCallAction() {
            return returnCallAction;
        }

        @Override
        public Action getTransferAction() {
            return transferAction;
        }

        @Override
        public Action getRemoveAction() {
            return removeAction;
        }

        /**
         * The panel's disposition control is backed by the processed action.
         */
        @Override
        public Action getDispositionAction() {
            return processedAction;
        }

        @Override
        public Action getSelectCRMAction() {
            return selectCRMAction;
        }

        @Override
        public Action getAcceptAction() {
            return acceptAction;
        }

        @Override
        public Action getMoreVoicemailsAction() {
            return moreVoicemailsAction;
        }

        @Override
        public void playRecording(RecordingItem recording) {
            RecordingsController.this.playRecording(recording);
        }

        @Override
        public void saveRecording(RecordingItem recording) {
            RecordingsController.this.saveRecording(recording);
        }

        @Override
        public boolean isDownloading() {
            return downloading;
        }

        @Override
        public void selectionChanged() {
            updateActions();
        }

        @Override
        public JComponent createVoicemailFieldsComponent(FocusListener focusListener) {
            // The focus listener is set before the component is created, so the new component is
            // built with it.
            voicemailFieldsController.setFocusListener(focusListener);
            return voicemailFieldsController.createComponent();
        }

        @Override
        public void activateFirstVoicemailField() {
            voicemailFieldsController.activateFirstField();
        }
    }

    /**
     * After a new connection, personal voicemails reload only if the tab is active, since
     * activation triggers the same load otherwise. Maintenance events only refresh the actions.
     */
    private class ConnectionStateListenerImpl extends ConnectionStateListenerAdapter {
        @Override
        public void onConnectionCreated(LoginType loginType) {
            if (isActive()) {
                getRecordingsManager().loadPersonalVoicemails(RecordingsManager.LoadOption.FIRST_PART);
            }
        }

        @Override
        public void onMaintenanceState(MaintenanceServerState state) {
            updateActions();
        }

        @Override
        public void onMaintenanceStarted() {
            updateActions();
        }
    }

    /**
     * Playback is paused whenever a call is being answered, initiated, dialed or rings, so a
     * voicemail does not keep playing over call audio.
     */
    private class CallTaskListenerImpl extends CallTaskListenerAdapter {
        @Override
        public void callAnswering(CallTask task) {
            pause();
        }

        @Override
        public void callInitiated(CallTask task, boolean autoAnswer) {
            pause();
        }

        @Override
        public void dialingStarted(CallTask task, Address address) {
            pause();
        }

        @Override
        public void incomingCallRingingStarted(CallTask task) {
            pause();
        }

        private void pause() {
            panel.pause();
        }
    }

    /**
     * Starting a preview also pauses playback.
     */
    private class PreviewTaskListenerImpl extends PreviewTaskListenerAdapter {
        @Override
        public void previewInitiated(PreviewTask task) {
            panel.pause();
        }
    }

    /**
     * Follows the skill voicemail task lifecycle: delivery, resume and auto accept start the
     * flash; postpone, end and manual accept stop it. State and record changes refresh the title,
     * count and actions.
     */
    private class VoicemailTaskListenerImpl extends VoicemailTaskListenerAdapter {
        @Override
        public void voicemailDelivered(VoicemailTask task) {
            LOG.entering("voicemailDelivered", task);
            flash(true, FlashCause.skillVoicemail(task));
            // With auto accept on, a delivered pending task is accepted right away before the
            // panel shows it.
            if (autoAcceptController.isSelected() && task.voicemailState().pending()) {
                task.accept(VoicemailTask.AcceptMode.AUTO);
            }
            panel.voicemailDelivered(task);
        }

        @Override
        public void voicemailCRMRecordChanged(VoicemailTask task) {
            LOG.entering("voicemailCRMRecordChanged", task);
            panel.updateSkillVoicemailTitle();
        }

        @Override
        public void voicemailAccepted(VoicemailTask task, VoicemailTask.AcceptMode mode) {
            LOG.entering("voicemailAccepted", task, mode);
            // Only an automatic accept keeps the tab flashing; a manual accept passes false.
            boolean flash = mode == VoicemailTask.AcceptMode.AUTO;
            flash(flash, FlashCause.skillVoicemail(task));
            panel.voicemailAccepted(task);

            RecordingItem recording = panel.getSelectedRecording();
            // After accepting, a selected recording that belongs to a special voicemail is
            // downloaded into the player without starting playback or saving.
            if (recording != null && recording.getParentVoicemailItem().isSpecial()) {
                downloadRecording(recording, false, null);
            }
        }

        @Override
        public void voicemailPostponed(VoicemailTask task) {
            LOG.entering("voicemailPostponed", task);
            flash(false, FlashCause.skillVoicemail(task));
        }

        @Override
        public void voicemailResumed(VoicemailTask task) {
            LOG.entering("voicemailResumed", task);
            flash(true, FlashCause.skillVoicemail(task));
        }

        @Override
        public void voicemailEnded(VoicemailTask task) {
            LOG.entering("voicemailEnded", task);
            flash(false, FlashCause.skillVoicemail(task));
            panel.voicemailEnded();
         }

        @Override
        public void voicemailStateChanged(VoicemailTask task) {
            LOG.entering("voicemailStateChanged", task);
            // The badge counts an accepted skill voicemail, so every state change recomputes it
            // before the actions are refreshed.
            updateNumber();

            updateActions();
        }

        @Override
        public void voicemailLoadedCRMRecordsChanged(VoicemailTask task) {
            LOG.entering("voicemailLoadedCRMRecordsChanged", task);
            panel.updateSkillVoicemailTitle();
            updateActions();
        }
    }

    /**
     * Creates the transfer dialog on demand for a fixed set of voicemails captured when transfer
     * was invoked.
     */
    @SuppressWarnings("unchecked")
    private class TransferDialogHandler extends BaseWindowHandler<SelectAddressDialog> {
        private final Frame parent;
        private final Long agentId;
        private final AgentObjectsCache cache;
        private final Collection<? extends VoicemailItem> items;

        public TransferDialogHandler(Frame parent, Long agentId, AgentObjectsCache cache, Collection<? extends VoicemailItem> items) {
            this.parent = parent;
            this.agentId = agentId;
            this.cache = cache;
            this.items = items;
        }

        @Override
        protected SelectAddressDialog doCreate() {
            EnumSet<SelectAddressOption> options = EnumSet.of(SelectAddressOption.AGENT,
                    SelectAddressOption.SKILLS, SelectAddressOption.NO_CAMPAIGN_SELECTION,
                    SelectAddressOption.SINGLE_SKILL);

            // When transfer special voicemail, let agent include himself
            if (items.size() == 1 && items.iterator().next().isSpecial()) {
                // Applies only when exactly one voicemail is transferred.
                options.add(SelectAddressOption.INCLUDE_THIS_AGENT);
            }

            SelectAddressListener listener = new SelectAddressAdapter() {
                @Override
                public boolean addressSelected(AddressEx addressEx) {
                    // Each item's request is independent, so one failed transfer does not stop the
                    // others.
                    for (final VoicemailItem fitem : items) {
                        fitem.transfer(addressEx.address, new RequestAdapter<Object>() {
                            @Override
                            public void failed(ErrorCause error, Throwable details) {
                                finalizationError(com.syratec.cc.ui.i18n.common.Strings.CAPTION_VOICEMAIL_TRANSFER,
                                        fitem, error, details);
                            }
                        });
                    }
                    return true;
                }
            };
            // Address choices are built from the objects cache passed in at construction.
            Items addressItems = SelectAddressItems.create(cache);
            SelectAddressController controller = new SelectAddressController(parent, TRANSFER_KEY, agentId,
                    addressItems, com.syratec.cc.ui.i18n.common.Strings.CAPTION_VOICEMAIL_TRANSFER, options,
                    listener, getCallback().getPersonalInfo().getPhoneNumberFormat());
            controller.setProcessButtonTitle(Strings.ACTION_TRANSFER);
            controller.show();
            return controller.getDialog();
        }

        @Override
        protected void doSetup(SelectAddressDialog window) {

        }
    }

    /**
     * Identifies why the tab flashes. Lombok generates equals and hashCode from type and id, so a
     * cause built when a voicemail is removed or ended equals the one built when it started
     * flashing.
     */
    @EqualsAndHashCode
    private static class FlashCause {
        private enum Type {
            PERSONAL_VOICEMAIL,
            SKILL_VOICEMAIL
        }

        private final Type type;
        private final Object id;

        private FlashCause(Type type, Object id) {
            this.type = type;
            this.id = id;
        }

        /**
         * A personal voicemail is identified by its voicemail id.
         */
        public static FlashCause personalVoicemail(Long voicemailId) {
            return new FlashCause(Type.PERSONAL_VOICEMAIL, voicemailId);
        }

        /**
         * A skill voicemail is identified by its task's call session id, so every event for the
         * same task yields equal causes.
         */
        public static FlashCause skillVoicemail(VoicemailTask task) {
            return new FlashCause(Type.SKILL_VOICEMAIL, task.getTaskInfo().getCallSessionId());
        }
    }
}
