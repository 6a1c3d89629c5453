/*
 * Agent panel with two regions: the skill voicemail task currently delivered (read-only details,
 * voicemail fields and comments) above a table of personal voicemails, beside a column of action
 * buttons and an audio player with a recording chooser. Focus and mouse listeners installed on
 * every component of each region record which region the agent used last, and the selection
 * getters answer from that region: the task's voicemail when the task region is active, otherwise
 * the table's selected rows. Task events from outside fill and clear the detail fields, and edits
 * to the comments area are written straight into the current task. The player remembers which
 * recording it loaded, and a data-source listener resets it when that recording's voicemail leaves
 * the personal list.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.agent.model.AgentModel;
import com.syratec.cc.ui.agent.model.VoicemailTask;
import com.syratec.cc.ui.agent.model.VoicemailTaskInfo;
import com.syratec.cc.ui.agent.model.command.SimpleRequestListener;
import com.syratec.cc.ui.common.Layouter;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.cc.ui.tables.RecordingsTableBrowser;
import com.syratec.constants.client.UserFormatConstants;
import com.syratec.i18n.Translator;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.GettingKeySelectionManager;
import com.syratec.ui.HighlightableTitle;
import com.syratec.ui.AudioPlayerException;
import com.syratec.ui.Player;
import com.syratec.ui.SimpleDocumentAdapter;
import com.syratec.ui.TableModelAdapter;
import com.syratec.ui.TableRowDialog;
import com.syratec.ui.TableUtils;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.BaseStringListCellRenderer;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Getter;
import com.syratec.util.Logger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Swing view over the recordings data; most actions, playback and saving are delegated to the
 * recordings callback, while this class owns layout, focus tracking and selection.
 */
@SuppressWarnings("WeakerAccess")
public class RecordingsPanel extends AgentPanelBase {
    @SuppressWarnings("WeakerAccess")
    private static final Logger LOG = new Logger(RecordingsPanel.class);

    /**
     * Key under which WindowPersistence stores the edit dialog's window state, together with the
     * TableRowDialog class.
     */
    private static final String EDIT_VMAIL_ID = "edit_vmail";
    private JTable table;
    private JComboBox cbRecording;
    private Player player;
    /**
     * Supplies the button actions, the process-VM controller, playback, saving, the voicemail
     * fields component and the selection-changed notification.
     */
    private final RecordingsCallback recordingsCallback;

    private JTextField numberField;
    private JTextField lengthField;
    private JTextField filesField;
    private JTextField createdField;
    private JTextField campaignField;
    private JTextArea commentsArea;

    /**
     * Only a WeakReference to listener is registered with dataSource, so this final field is what
     * keeps the lambda reachable for as long as the panel exists.
     */
    private final RecordingsDataSource dataSource;
    private final Runnable listener;
    /**
     * Set only after player.load succeeds and cleared just before each load, so it never names a
     * recording the player failed to load.
     */
    private RecordingItem playerRecording;
    private File playerFile;
    private JSplitPane leftSplit;

    /**
     * One action applied to a chosen recording; the popup menu items run it for the recording they
     * were built for.
     */
    private interface RecordingOperation {
        void process(RecordingItem recording);
    }
    private JSplitPane buttonsSplit;
    /**
     * Null until the first focus, click or task event, and getFocusedTask treats null like
     * Personal, so the getters then use the table.
     */
    private RecordingsPanel.LastFocused lastFocused;
    private HighlightableTitle skillVoicemailTitle;
    private HighlightableTitle personalVoicemailTitle;
    private Container skillVM;
    private Container recordings;
    private JButton moreVoicemailsButton;
    /**
     * One listener per region built once in the constructor, so the same instance can be added to
     * every component of that region; each only calls setLastFocused with its own constant.
     */
    private final EnumMap<RecordingsPanel.LastFocused, FocusListener> focusListeners =
        new EnumMap<>(RecordingsPanel.LastFocused.class);
    private final EnumMap<RecordingsPanel.LastFocused, MouseListener> mouseListeners =
        new EnumMap<>(RecordingsPanel.LastFocused.class);
    /**
     * Set by voicemailDelivered and cleared by voicemailEnded; the comments document listener
     * writes only while it is non-null.
     */
    private VoicemailTask task;
    /**
     * Remembers the requested enable state so a player created later by createPlayerPane starts
     * with it.
     */
    private boolean isPlayerEnabled;

    public RecordingsPanel(AgentCallback callback, RecordingsCallback recordingsCallback) {
        super(callback);
        LOG.entering("<init>",new Object[] {callback, recordingsCallback});

        this.recordingsCallback = recordingsCallback;
        dataSource = new RecordingsDataSource(callback);
        // Runs on each data-source notification: it ignores the case with no loaded recording or a
        // special parent voicemail, and otherwise searches the current values for the parent's id.
        // For example, with a recording of voicemail 42 loaded and a refresh that no longer lists
        // 42, the search fails and the player is reset and forgotten.
        listener = () -> {
            if (playerRecording == null || playerRecording.getParentVoicemailItem().isSpecial()) {
                return;
            }
            // ensure player recording exists in the dataSource values
            boolean found = false;
            for (final VoicemailItem voicemailItem : dataSource.getValues()) {
                if (voicemailItem.getId().equals(playerRecording.getParentVoicemailItem().getId())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                playerRecording = null;
                player.reset();
            }
        };

        // Each anonymous listener captures its own loop constant, so Task and Personal listeners
        // differ only in the region they report.
        for (final RecordingsPanel.LastFocused focused : RecordingsPanel.LastFocused.values()) {
            focusListeners.put(focused, new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    setLastFocused(focused);
                }
            });

            mouseListeners.put(focused, new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    setLastFocused(focused);
                }
            });
        }

        // Registering after the listener map is built is harmless either way; the weak reference
        // depends on the listener field above staying set.
        dataSource.addListener(new WeakReference<>(listener));
    }

    /**
     * With the task region active this yields the task's voicemail only once it is accepted, and
     * an empty collection before that; otherwise it returns every selected table row.
     */
    public Collection<? extends VoicemailItem> getSelectedVoicemails() {
        final VoicemailTask task = getFocusedTask();
        if (task != null) {
            return task.voicemailState().accepted() ?
                    Collections.singleton(new TaskVoicemailItem(task, callback.getRecordingsManager())) : Collections.emptyList();
        }
        return getSelectedPersonalVoicemails();
    }

    

    /**
     * Unlike getSelectedVoicemails, this wraps the focused task whether or not it has been
     * accepted; a new wrapper is built on each call.
     */
    public VoicemailItem getSelectedVoicemail() {
        final VoicemailTask task = getFocusedTask();
        return task != null ? new TaskVoicemailItem(task, callback.getRecordingsManager()) : getSelectedPersonalVoicemail();
    }

    /**
     * Null whenever the personal region is active, even if a voicemail task exists.
     */
    public TaskVoicemailItem getTaskVoicemail() {
        final VoicemailTask task = getFocusedTask();
        return task != null ? new TaskVoicemailItem(task, callback.getRecordingsManager()) : null;
    }

    public Collection<PersonalVoicemailItem> getSelectedPersonalVoicemails() {
        // Rows are read from the table's selection and cast to PersonalVoicemailItem, which relies
        // on the rows being personal voicemail items.
        return TableUtils.<PersonalVoicemailItem> getSelectedRows(table);
    }

    public PersonalVoicemailItem getSelectedPersonalVoicemail() {
        return TableUtils.<PersonalVoicemailItem> getSelectedRow(table);
    }

    public RecordingItem getSelectedRecording() {
        // The combo box holds RecordingItem values put there by updateRecordings, so this cast
        // matches its model.
        return (RecordingItem) cbRecording.getSelectedItem();
    }

    /**
     * If load throws, playerRecording stays null and playerFile keeps its previous value; replay
     * then sees a different id and asks the callback to play again.
     */
    public void play(RecordingItem recording, File file, boolean play) {
        try {
            playerRecording = null;
            player.load(file, play);
            playerRecording = recording;
            playerFile = file;
        } catch (AudioPlayerException e) {
            // The player (part 014) wraps its load failures (no player, bad URL, I/O) in one exception.
            LOG.error("Failed to load file in player: ", e);
            UIUtils.displayError(callback.getMainFrame(), Messages.ERR_FAILED_TO_PLAY_RECORDING, e, false);
        }
    }

    /**
     * Compared by the player's replay hook with the chooser's selection to decide between
     * replaying and loading anew.
     */
    public Long getPlayerRecordingId() {
        return playerRecording != null ? playerRecording.getId() : null;
    }

    public File playerFile() {
        return playerFile;
    }

    /**
     * The player exists only once the content panel is built, so pause and stop do nothing before
     * that.
     */
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Takes the title from the task manager's current voicemail task rather than the task field,
     * so it is also correct before voicemailDelivered runs.
     */
    public void updateSkillVoicemailTitle() {
        LOG.entering("updateSkillVoicemailTitle",new Object[] {});

        if (skillVoicemailTitle != null) {
            skillVoicemailTitle.setTitle(CRMUtils.getSelectedTitle(Strings.CAPTION_SKILL_VOICEMAIL, callback.getTaskManager().getVoicemailTask()));
        }
    }

    /**
     * Switching the active region may move keyboard focus into the task region and fires
     * selectionChanged, as setLastFocused does on any change.
     */
    public void voicemailAccepted(VoicemailTask task) {
        LOG.entering("voicemailAccepted",new Object[] {task});
        setLastFocused(RecordingsPanel.LastFocused.Task);
    }

    public void voicemailDelivered(VoicemailTask task) {
        LOG.entering("voicemailDelivered",new Object[] {task});

        // The detail fields are assigned only while the content panel is built, so the panel is
        // requested first to make sure they exist before their text is set.
        getContentPanel();
        final VoicemailTaskInfo taskInfo = task.getTaskInfo();
        final VoicemailValue voicemail = taskInfo.getVoicemail();

        // The remote number is shown in the agent's own phone number format; the length and
        // created time use the user format settings.
        numberField.setText(PhoneUtils.e164ToLocalizedTry(taskInfo.getRemoteNumber(), callback.getPersonalInfo().getPhoneNumberFormat()));
        lengthField.setText(callback.getUserFormat().fmt(voicemail.getLength(), UserFormatConstants.CALL_LENGTH_STRING));
        // The files count is the number of recordings in the voicemail.
        filesField.setText(String.valueOf(voicemail.getRecordings().size()));
        createdField.setText(callback.getUserFormat().fmt(voicemail.getCreated(), UserFormatConstants.MED_TIME_STRING));
        campaignField.setText(callback.getObjectsCache().getCampaigns().getName(taskInfo.getCampaignId()));
        // Comments are loaded before this.task is assigned, so the document events from this
        // setText are not written back into the new task.
        commentsArea.setText(task.getComments());

        setLastFocused(RecordingsPanel.LastFocused.Task);
        this.task = task;
        updateSkillVoicemailTitle();
    }

    /**
     * task is cleared before disableFields empties the comments area, so the emptied text is not
     * written into the task that just ended.
     */
    public void voicemailEnded() {
        LOG.entering("voicemailEnded",new Object[] {});
        task = null;
        disableFields();
        numberField.setText(null);
        lengthField.setText(null);
        filesField.setText(null);
        createdField.setText(null);
        campaignField.setText(null);
        updateSkillVoicemailTitle();
    }

    /**
     * Stores the flag even when the player is not yet built, so createPlayerPane can apply it
     * later.
     */
    public void enablePlayer(final boolean enabled) {
        isPlayerEnabled = enabled;
        if (player != null) {
            player.setEnabled(enabled);
        }
    }

    /**
     * Returns true when the task region is active; both titles are created together in
     * createLeftPane, so checking one for null covers both.
     */
    public boolean updateFocusDisplay() {
        final boolean skillVoicemailFocused = getFocusedTask() != null;
        if (skillVoicemailTitle != null) {
            skillVoicemailTitle.highlight(skillVoicemailFocused);
            personalVoicemailTitle.highlight(!skillVoicemailFocused);
        }
        return skillVoicemailFocused;
    }

    /**
     * Rebuilds the chooser model only when the selected recording is missing or belongs to another
     * voicemail, so switching between recordings of the same voicemail keeps the user's choice.
     * With no selected voicemail but a leftover recording the model is emptied. The chooser is
     * enabled only for an operable voicemail with more than one recording: three recordings enable
     * it, one disables it.
     */
    public void updateRecordings() {
        if (cbRecording == null) {
            return;
        }

        final VoicemailItem voicemail = getSelectedVoicemail();
        final RecordingItem recording = getSelectedRecording();

        if (voicemail != null) {
            if (recording == null || !recording.getParentVoicemailItem().getId().equals(voicemail.getId())) {
                cbRecording.setModel(new DefaultComboBoxModel<>(voicemail.getRecordingItems().toArray()));
            }
        } else if (recording != null) {
            cbRecording.setModel(new DefaultComboBoxModel<>());
        }

        cbRecording.setEnabled(voicemail != null && voicemail.isOperable() && cbRecording.getItemCount() > 1);
    }

    public String getComments() {
        return commentsArea.getText();
    }

    /**
     * Safe to call before the content panel exists; the comments area is then simply not touched.
     */
    public void setEditable(final boolean value) {
        if (commentsArea != null) {
            commentsArea.setEditable(value);
        }
    }

    /**
     * Resize weight 1.0 gives all extra width to the left pane, so the buttons column keeps its
     * preferred width.
     */
    @Override
    protected Component createContentPanel() {
        final JSplitPane mainSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, createLeftPane(), createButtonsPane());
        mainSplit.setResizeWeight(1.0);

        recordingsCallback.getProcessVMController().addListener(new Runnable() {
            @Override
            public void run() {
                // Whenever the process-VM controller notifies, each split's top component is set
                // again to the component it already holds.
                leftSplit.setTopComponent(leftSplit.getTopComponent());
                buttonsSplit.setTopComponent(buttonsSplit.getTopComponent());
            }
        });

        // Initial refresh of the title, highlight and chooser once all components exist.
        updateSkillVoicemailTitle();
        updateFocusDisplay();
        updateRecordings();
        return mainSplit;
    }

    /**
     * The voicemail task comes from the task manager and may still be null even when the task
     * region is active.
     */
    private VoicemailTask getFocusedTask() {
        return lastFocused == RecordingsPanel.LastFocused.Task ? callback.getTaskManager().getVoicemailTask() : null;
    }

    private void disableFields() {
        commentsArea.setText(null);
        commentsArea.setEditable(false);
    }

    /**
     * Visits every descendant of root depth-first in child order, each before its own children;
     * root itself is not passed to the listener.
     */
    private static void forEachComponent(Container root, SimpleRequestListener<Component> listener) {
        for (int i = 0; i < root.getComponentCount(); i++) {
            final Component c = root.getComponent(i);
            listener.done(c);
            if (c instanceof Container) {
                forEachComponent((Container) c, listener);
            }
        }
    }

    private static void installFocusListener(Container root, final FocusListener listener) {
        forEachComponent(root, new SimpleRequestListener<Component>() {
            @Override
            public void done(Component value) {
                value.addFocusListener(listener);
            }
        });
    }

    private static void installMouseListener(Container root, final MouseListener listener) {
        forEachComponent(root, new SimpleRequestListener<Component>() {
            @Override
            public void done(Component value) {
                value.addMouseListener(listener);
            }
        });
    }

    private enum LastFocused {
        Task,
        Personal
    }

    /**
     * Listeners reach only the components present at this moment; anything added to either region
     * later will not report focus or clicks. The upper task region gets 75 percent of extra
     * height.
     */
    private Component createLeftPane() {
        skillVM = createSkillVoicemailPane();
        installFocusListener(skillVM, focusListeners.get(RecordingsPanel.LastFocused.Task));
        installMouseListener(skillVM, mouseListeners.get(RecordingsPanel.LastFocused.Task));
        // The task region is handed to the process-VM controller, like the select-CRM and accept
        // buttons in createActionsPane.
        recordingsCallback.getProcessVMController().addComponent(skillVM);

        recordings = createRecordingsPane();
        installFocusListener(recordings, focusListeners.get(RecordingsPanel.LastFocused.Personal));
        installMouseListener(recordings, mouseListeners.get(RecordingsPanel.LastFocused.Personal));

        leftSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, skillVM, recordings);
        leftSplit.setResizeWeight(0.75);
        return leftSplit;
    }

    private Container createRecordingsPane() {
        final JPanel panel = new JPanel(new BorderLayout());

        panel.setBorder(UIUtils.createContentBorder());
        // Created here together with skillVoicemailTitle in the same createLeftPane pass, which
        // updateFocusDisplay relies on.
        personalVoicemailTitle = new HighlightableTitle(Strings.CAPTION_PERSONAL_VOICEMAILS);
        panel.add(personalVoicemailTitle.getComponent(), BorderLayout.NORTH);

        panel.add(createRecordingsTable());

        panel.add(createRecordingsButtonPane(), BorderLayout.SOUTH);
        return panel;
    }

    private JComponent createRecordingsButtonPane() {
        final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        // The button takes its text, icon and enablement from the callback's action.
        moreVoicemailsButton = new JButton(recordingsCallback.getMoreVoicemailsAction());
        panel.add(moreVoicemailsButton);

        return panel;
    }

    /**
     * Does nothing when the region is unchanged. lastFocused is updated before focus is requested,
     * so the focus event that request causes calls back in with the same value and stops at the
     * equality check.
     */
    private void setLastFocused(final RecordingsPanel.LastFocused value) {
        LOG.entering("setLastFocused",new Object[] {value});

        LOG.trace("lastFocused = " + lastFocused);
        if (lastFocused != value) {
            lastFocused = value;
            final Container root = lastFocused == RecordingsPanel.LastFocused.Task ? skillVM : recordings;
            // A one-element array because the anonymous listener cannot assign a local variable;
            // it becomes true if any component of the new region already owns focus.
            final boolean[] focused = new boolean[1];
            forEachComponent(root, new SimpleRequestListener<Component>() {
                @Override
                public void done(Component value) {
                    if (value.isFocusOwner()) {
                        LOG.trace("Already in focus. Focus owner: " + value);
                        focused[0] = true;
                    }
                }
            });

            // Focus is moved only when the new region does not already hold it, for example after
            // a mouse click on a non-focusable part of the region.
            if (!focused[0]) {
                if (lastFocused == RecordingsPanel.LastFocused.Task) {
                    recordingsCallback.activateFirstVoicemailField();
                } else {
                    table.requestFocusInWindow();
                }
            }

            // Fired on every change of region, after focus handling, so the callback sees the new
            // lastFocused.
            recordingsCallback.selectionChanged();
        }
    }

    /**
     * Four rows in one GridBag column: title and details take no extra height, while the voicemail
     * fields and comments share it.
     */
    private Container createSkillVoicemailPane() {
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.BOTH;

        skillVoicemailTitle = new HighlightableTitle();
        c.weighty = 0;
        mainPanel.add(skillVoicemailTitle.getComponent(), c);
        c.gridy++;

        c.weighty = 0;
        mainPanel.add(createSkillVoicemailDetailsPane(), c);
        c.gridy++;

        c.weighty = 1.0;
        mainPanel.add(recordingsCallback.createVoicemailFieldsComponent(focusListeners.get(RecordingsPanel.LastFocused.Task)), c);
        c.gridy++;

        final JPanel commentsPanel = new JPanel(new BorderLayout());
        commentsPanel.setBorder(UIUtils.createTitle(UIConstants.TITLE_COMMENTS));
        commentsArea = UIUtils.createLimitedTextArea(commentsPanel, 250);
        // Every edit, including programmatic setText, is copied into the current task while one is
        // set.
        commentsArea.getDocument().addDocumentListener(new SimpleDocumentAdapter() {
            @Override
            protected void update(DocumentEvent e) {
                if (task != null) {
                    LOG.entering("update comments: ", new Object[] {task, commentsArea.getText()});
                    task.setComments(commentsArea.getText());
                }
            }
        });
        commentsArea.setEditable(false);
        c.weighty = 1.0;
        commentsPanel.add(new JScrollPane(commentsArea));
        mainPanel.add(commentsPanel, c);

        // Comments start empty and read-only; setEditable opens them for a task.
        disableFields();

        // Passing commentsPanel to the split moves it out of mainPanel, since a Swing component
        // has a single parent, so the comments end up in the split's lower half.
        final JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, mainPanel, commentsPanel);
        split.setBorder(UIUtils.createContentBorder());
        split.setResizeWeight(0.5);
        return split;
    }

    /**
     * Five label and field pairs on one GridBag row; gridx is left at its default so each add goes
     * to the right of the previous one, and the last field ends the row with REMAINDER.
     */
    private Component createSkillVoicemailDetailsPane() {
        final JPanel result = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();

        // The shared inset constants are cloned before their top and bottom are changed to 7, so
        // other layouts using them are not affected.
        final Insets labelInsets = (Insets) Layouter.LABEL_INSETS.clone();
        labelInsets.bottom = 7;
        labelInsets.top = 7;
        final Insets fieldInsets = (Insets) Layouter.COMPONENT_INSETS.clone();
        fieldInsets.bottom = 7;
        fieldInsets.top = 7;

        c.fill = GridBagConstraints.BOTH;
        // Labels get no extra width; the fields split it 0.3, 0.2, 0.1, 0.2 and 0.3, so number and
        // campaign grow most and the files count least.
        c.weightx = 0;
        c.insets = labelInsets;

        result.add(new JLabel(Translator.label(com.syratec.constants.client.UIConstants.COLUMN_NUMBER)), c);
        c.weightx = .3;
        c.insets = fieldInsets;
        numberField = new JTextField();
        numberField.setEditable(false);
        result.add(numberField, c);

        c.weightx = 0;
        c.insets = labelInsets;
        result.add(new JLabel(Translator.label(com.syratec.constants.client.UIConstants.COLUMN_LENGTH)), c);
        c.weightx = .2;
        c.insets = fieldInsets;
        lengthField = new JTextField();
        lengthField.setEditable(false);
        result.add(lengthField, c);

        c.weightx = 0;
        c.insets = labelInsets;
        result.add(new JLabel(Translator.label(Strings.TEXT_FILES_NUMBER)), c);
        c.weightx = .1;
        c.insets = fieldInsets;
        filesField = new JTextField();
        filesField.setEditable(false);
        result.add(filesField, c);

        c.weightx = 0;
        c.insets = labelInsets;
        result.add(new JLabel(Translator.label(com.syratec.constants.client.UIConstants.COLUMN_CREATED)), c);
        c.weightx = .2;
        c.insets = fieldInsets;
        createdField = new JTextField();
        createdField.setEditable(false);
        result.add(createdField, c);

        c.weightx = 0;
        c.insets = labelInsets;
        result.add(new JLabel(Translator.label(com.syratec.constants.client.UIConstants.COLUMN_CAMPAIGN)), c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = .3;
        c.insets = fieldInsets;
        campaignField = new JTextField();
        campaignField.setEditable(false);
        result.add(campaignField, c);
        return result;
    }

    private Component createButtonsPane() {
        // Actions above, player below; the field is kept so the controller listener can re-set its
        // top component.
        buttonsSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, createActionsPane(), createPlayerPane());
        return buttonsSplit;
    }

    /**
     * Buttons are stacked in a column with 7-pixel gaps above each one and 7-pixel margins left
     * and right.
     */
    private Component createActionsPane() {
        final JPanel result = new JPanel();
        result.setLayout(new BoxLayout(result, BoxLayout.X_AXIS));

        final JPanel inner = new JPanel();
        inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
        inner.add(Box.createVerticalStrut(7));

        createActionButton(inner, recordingsCallback.getReturnCallAction());
        createActionButton(inner, recordingsCallback.getTransferAction());
        createActionButton(inner, recordingsCallback.getRemoveAction());
        createActionButton(inner, recordingsCallback.getDispositionAction());
        // Only the select-CRM and accept buttons are registered with the process-VM controller,
        // unlike the four buttons above them.
        recordingsCallback.getProcessVMController().addComponent(createActionButton(inner, recordingsCallback.getSelectCRMAction()));
        recordingsCallback.getProcessVMController().addComponent(createActionButton(inner, recordingsCallback.getAcceptAction()));

        result.add(Box.createHorizontalStrut(7));
        result.add(inner);
        result.add(Box.createHorizontalStrut(7));
        return result;
    }

    private Component createPlayerPane() {
        final JPanel result = new JPanel(new BorderLayout());

        cbRecording = new JComboBox<>();
        // The list shows each recording's name with its duration, while typing in the closed box
        // matches names only.
        cbRecording.setRenderer(new BaseStringListCellRenderer(new Getter<RecordingItem, String>() {
            @Override
            public String get(RecordingItem recording) throws RuntimeException {
                return Utils.audioFileNameAndDuration(recording.getName(), recording.getLength());
            }
        }));
        cbRecording.setKeySelectionManager(new GettingKeySelectionManager(new Getter<RecordingItem, String>() {
            @Override
            public String get(RecordingItem recording) throws RuntimeException {
                return recording.getName();
            }
        }));
        // Any action on the chooser, including programmatic model changes from updateRecordings,
        // notifies the callback.
        cbRecording.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsCallback.selectionChanged();
            }
        });

        final JPanel inner = new JPanel(new BorderLayout());
        inner.setBorder(UIUtils.createEmptyBorder());
        inner.add(cbRecording);
        result.add(inner, BorderLayout.NORTH);

        // The replay hook returns false when nothing is chosen, and also when the chosen recording
        // differs from the loaded one, after asking the callback to play the chosen one. Only when
        // they match does it clear the parent voicemail's new flag and return true.
        player = new Player(true) {
            @Override
            protected boolean replay() {
                final RecordingItem recording = getSelectedRecording();
                if (recording == null) {
                    return false;
                }
                if (!recording.getId().equals(getPlayerRecordingId())) {
                    recordingsCallback.playRecording(recording);
                    return false;
                }
                recording.clearParentVoicemailNewFlag();
                return true;
            }
        };
        // Applies a state set through enablePlayer before the player existed.
        player.setEnabled(isPlayerEnabled);
        result.add(player);
        return result;
    }

    /**
     * Built anew on each right-click, so item enablement reflects the selection at that moment;
     * edit needs exactly one selected voicemail.
     */
    private JPopupMenu createRecordingPopup() {
        final JPopupMenu result = new JPopupMenu(UIConstants.MENU_VMAIL_STRING);
        result.add(createSelectedRecordingsMenuItem(UIConstants.MENUITEM_PLAY_VMAIL_STRING, new RecordingOperation() {
            @Override
            public void process(RecordingItem recording) {
                recordingsCallback.playRecording(recording);
            }
        }));
        result.add(createSelectedRecordingsMenuItem(Strings.ACTION_SAVE_AS, new RecordingOperation() {
            @Override
            public void process(RecordingItem recording) {
                recordingsCallback.saveRecording(recording);
            }
        }));
        result.add(new JMenuItem(recordingsCallback.getRemoveAction()));
        result.addSeparator();
        final JMenuItem editItem = new JMenuItem(UIConstants.MENUITEM_EDIT_VMAIL_STRING);
        editItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                editRecording();
            }
        });
        editItem.setEnabled(getSelectedPersonalVoicemails().size() == 1);
        result.add(editItem);
        return result;
    }

    /**
     * With exactly one selected voicemail and no download running, a voicemail with one recording
     * gets a plain item and one with several gets a submenu of recording names; with two
     * recordings, Save as opens a submenu of two entries. Any other case yields a disabled item.
     */
    private JMenuItem createSelectedRecordingsMenuItem(String text, RecordingsPanel.RecordingOperation operation) {
        final Collection<PersonalVoicemailItem> voicemailItems = getSelectedPersonalVoicemails();
        if (voicemailItems.size() == 1 && !recordingsCallback.isDownloading()) {
            final Collection<RecordingItem> recordingItems = voicemailItems.iterator().next().getRecordingItems();
            if (recordingItems.size() == 1) {
                return createRecordingMenuItem(text, operation, recordingItems.iterator().next());
            } else {
                final JMenuItem menu = new JMenu(text);
                for (final RecordingItem recordingItem : recordingItems) {
                    menu.add(createRecordingMenuItem(recordingItem.getName(), operation, recordingItem));
                }
                return menu;
            }
        }
        final JMenuItem item = new JMenuItem(text);
        item.setEnabled(false);
        return item;
    }

    private JScrollPane createRecordingsTable() {
        table = new Five9Table();
        // The model object is not stored; it is built from the data source, the objects cache and
        // the agent's phone number format against this table.
        new RecordingsModelData(dataSource, callback.getObjectsCache(), table, getCallback().getPersonalInfo()
                    .getPhoneNumberFormat());
        new RecordingsTableBrowser(table, callback.getPersonalInfo().getUserName()).install();
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A right-click on a row outside the current selection selects only that row,
                // while one inside a multi-row selection keeps it; a click below the last row (-1)
                // shows no menu.
                if (e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e)) {
                    final int row = table.rowAtPoint(e.getPoint());
                    if (row != -1) {
                        if (!table.isRowSelected(row)) {
                            table.setRowSelectionInterval(row, row);
                        }
                        createRecordingPopup().show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        });
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                recordingsCallback.selectionChanged();
            }
        });

        // Clicking or tabbing into the table makes the personal region active even before any
        // mouse listener runs.
        table.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                setLastFocused(RecordingsPanel.LastFocused.Personal);
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });

        return UIUtils.createScrollPane(table);
    }

    /**
     * Opens a modal edit dialog for the selected row; Save validates and stores the new number and
     * description, and closes only on success.
     */
    private void editRecording() {
        final PersonalVoicemailItem voicemail = getSelectedPersonalVoicemail();
        if (voicemail == null) {
            // Without a selected personal voicemail only a message is shown and no dialog is
            // built.
            Five9OptionPane.showMessageDialog(callback.getMainFrame(), MessageConstants.MSG_NO_VMAIL_SEL_EDIT_STRING);
            return;
        }

        final String title = MessageFormat.format(MessageConstants.MSG_EDIT_VMAIL_STRING,
                PhoneUtils.e164ToLocalizedTry(voicemail.getNumber(), getCallback().getPersonalInfo().getPhoneNumberFormat()));
        final ImageIcon icon = CCImageCache.getSingleton().getIcon("resources/images/recordings.png");
        final TableRowDialog trd = new TableRowDialog(callback.getMainFrame(),
                                                      new TableModelAdapter(table), title,
                                                      5, icon, null, null) {
            @Override
            protected Component createButtonPanel() {
                final JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
                defaultButton = new JButton(com.syratec.constants.client.UIConstants.BUTTON_SAVE_STRING);
                defaultButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        JTextComponent tc = (JTextComponent) textComponentHash.get(UIConstants.TEXT_DESCRIPTION_STRING);
                        final String description = tc.getText();
                        tc = (JTextComponent) textComponentHash.get(com.syratec.constants.client.UIConstants.TEXT_NUMBER_STRING);
                        // The typed number is converted from the agent's format to E.164 before it
                        // is validated and saved.
                        final String number =
                                PhoneUtils.localizedToE164Try(tc.getText(),
                                getCallback().getPersonalInfo().getPhoneNumberFormat());

                        // An invalid number shows a warning and leaves the dialog open for
                        // correction.
                        if (!validateNumber(number, voicemail)) {
                            Five9OptionPane.showWarningDialog(callback.getMainFrame(),
                                                          MessageFormat.format(
                                                             com.syratec.constants.client.MessageConstants.MSG_INVALID_NUMBER,
                                                             number));
                            return;
                        }

                        // A failing update shows the error and keeps the dialog open, so the edit
                        // is not lost.
                        try {
                            voicemail.update(number, description);
                        } catch (Exception exc) {
                            UIUtils.displayError(callback.getMainFrame(), MessageConstants.MSG_EDIT_REC_STRING, exc, false);
                            return;
                        }

                        dispose();
                    }

                    // An unchanged number is accepted without any lookup. Otherwise the number is
                    // resolved to an address: an external address must also pass the DNIS check in
                    // the agent's format, an agent address is accepted, and any other type or an
                    // unresolved number is rejected.
                    private boolean validateNumber(String number, VoicemailItem recordingItem) {
                        if (recordingItem.getNumber().equals(number)) {
                            return true;
                        }
                        final Address address =
                                AgentModel.extendedNumberToAddress(number, recordingItem.getCRMId(),
                                                             getCallback().getObjectsCache());
                        if (address == null) {
                            return false;
                        }
                        switch (address.getType()) {
                            case EXTERNAL:
                                return PhoneUtils.Dnis.isValid(number,
                                                              getCallback().getPersonalInfo()
                                                                  .getPhoneNumberFormat());
                            case AGENT:
                                return true;
                            default:
                                return false;
                        }
                    }
                });
                panel.add(defaultButton);
                final JButton button = new JButton(com.syratec.constants.client.UIConstants.BUTTON_CANCEL);
                button.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        dispose();
                    }
                });
                panel.add(button);
                return panel;
            }
        };
        // getSelectedRow returns the lowest selected index; the popup enables Edit only for a
        // single selection, so that is the voicemail being edited.
        trd.loadRow(table.getSelectedRow());
        // Both description and number become editable with the same 250 limit passed to the
        // dialog.
        trd.setFieldEditable(UIConstants.TEXT_DESCRIPTION_STRING, true, 250);
        trd.setFieldEditable(com.syratec.constants.client.UIConstants.TEXT_NUMBER_STRING, true, 250);
        trd.pack();
        trd.setLocationRelativeTo(callback.getMainFrame());
        // The packed size becomes the minimum, so the dialog cannot be shrunk below its layout.
        trd.setMinimumSize(trd.getPreferredSize());
        // Restores and saves the dialog's window state under EDIT_VMAIL_ID.
        new WindowPersistence(trd, TableRowDialog.class, EDIT_VMAIL_ID, new IPersistentItem[0]);
        trd.setVisible(true);
    }

    /**
     * Builds a button from the action through the translator, then lays it out with addButton.
     */
    private static AbstractButton createActionButton(JPanel inner, Action action) {
        return addButton(inner, Translator.applyActionEx(new JButton(), action));
    }

    /**
     * An unbounded maximum width with the preferred height lets the vertical BoxLayout stretch
     * every button to the column's width without growing its height.
     */
    private static AbstractButton addButton(JPanel inner, AbstractButton button) {
        button.setAlignmentX(Component.CENTER_ALIGNMENT);
        button.setMaximumSize(new Dimension(Integer.MAX_VALUE, button.getPreferredSize().height));
        
        inner.add(button);
        inner.add(Box.createVerticalStrut(7));
        return button;
    }

    /**
     * Each item keeps the recording it was built for, so choosing it later runs the operation on
     * that recording even if the selection has since changed.
     */
    private static JMenuItem createRecordingMenuItem(String text, final RecordingsPanel.RecordingOperation operation,
                                                     final RecordingItem recordingItem) {
        final JMenuItem item = new JMenuItem(text);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                operation.process(recordingItem);
            }
        });
        return item;
    }
}
