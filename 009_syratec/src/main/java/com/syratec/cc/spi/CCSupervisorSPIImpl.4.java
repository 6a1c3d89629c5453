package com.syratec.cc.spi;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.interfaces.supervisor.SupervisorCampaignValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.rec.RecordingField;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.RecordingTable;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.common.CallbacksController;
import com.syratec.cc.ui.common.RecordingsController;
import com.syratec.cc.ui.common.RecordingsPanel;
import com.syratec.cc.ui.common.StorageImpl;
import com.syratec.cc.ui.common.UserItem;
import com.syratec.cc.ui.common.UserLevelTable;
import com.syratec.cc.ui.common.vm.UserVMPanel;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.tables.SimpleCallbacksModelData;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.db.DatabaseException;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UserFormat;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.ui.ActionablePanel2;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.TableBrowserAdapter;
import com.syratec.ui.UIAction;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Getter;
import com.syratec.util.Logger;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Transformer;

public final class CCSupervisorSPIImpl extends CCSupervisor {

    private static final Logger LOG = new Logger(CCSupervisorSPIImpl.class);

    /**
     * Exposes a caller-owned collection to a table model and formats values through the
     * supervisor's user format; the collection is returned as is, so edits to it show after
     * update().
     */
    private class TableDataSourceImpl<T> implements TableDataSource<T>, UserFormatter {
        private final Collection<T> values;

        private WeakReference<Runnable> listener;

        public TableDataSourceImpl(Collection<T> values) {
            this.values = values;
        }

        /**
         * Only one listener is kept; a second call replaces the first.
         */
        public void addListener(WeakReference<Runnable> listener) {
            this.listener = listener;
        }

        public UserFormatter getUserFormatter() {
            return this;
        }

        @Override
        public Collection<T> getValues() {
            return values;
        }

        @Override
        public String format(Object o, String fmt) {
            return uf.fmt(o, fmt);
        }

        public void update() {
            // The listener is held weakly, so the data source never keeps the table model alive; a
            // collected listener just skips the refresh.
            Runnable runner = listener != null ? listener.get() : null;
            if (runner != null) {
                runner.run();
            }
        }
    }

    /**
     * Wraps each supervisor user as a UserItem, usable both as a Getter and as a
     * commons-collections Transformer.
     */
    private static final class UserConvertor implements Getter<SupervisorUserValue, UserItem>, Transformer<SupervisorUserValue, UserItem> {
        @Override
        public UserItem get(SupervisorUserValue value) {
            return new UserItemImpl(value);
        }

        @Override
        public UserItem transform(SupervisorUserValue value) {
            return new UserItemImpl(value);
        }
    }

    /**
     * Read-only view that forwards name, id, active flag and agent role to the wrapped supervisor
     * user value.
     */
    private static final class UserItemImpl implements UserItem {
        private final SupervisorUserValue original;

        public UserItemImpl(SupervisorUserValue original) {
            this.original = original;
        }

        public String getName() {
            return original.getName();
        }

        @Override
        public Long getId() {
            return original.getId();
        }

        public boolean isActive() {
            return original.isActive();
        }

        public boolean hasAgentRole() {
            return original.hasAgentRole();
        }
    }


    @Override
    protected void viewRecordings() {
        LOG.entering("viewRecordings");

        final AgentStateValue asv = getSelectedAgent();
        // Nothing is selected, so there is nothing to show.
        if (asv == null) {
            return;
        }

        final long userId = asv.getId();
        final String username = asv.getUsername();
        final Set<Long> skillFilter = getMySkillFilter();

        // Call recordings and voicemails counted together
        long count = 0;
        try {
            // The agent address is built from the selected agent's id, and the count passes true
            // for uploaded recordings so it covers everything the recordings tab can show.
            count = getSupervisorSession().getCallRecordingCount(new Address(new Address.Agent(userId, true)), true, skillFilter);
            // The voicemail count covers every VMStatus, matching what the voicemail tab lists, so
            // the dialog opens when either source has entries.
            count += (Integer) getSupervisorSession().getVoicemailCount(new Address(new Address.Agent(userId, true)), EnumSet.allOf(VMStatus.class)).first;
        } catch (RemoteException e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.TEXT_GET_RECORDINGS, e, false);
            return;
        } catch (DatabaseException e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.TEXT_GET_RECORDINGS, e, false);
            return;
        }

        // A zero total warns and returns before any window is built, so an agent with neither
        // recordings nor voicemail never gets an empty two-tab dialog.
        if (count == 0) {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(Messages.WARN_AGENT_DOESNT_HAVE_RECORDINGS, username));
            return;
        }

        // The panels are built later on the event dispatch thread, after the counts above have
        // already been read from the session.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String title = MessageFormat.format(com.syratec.cc.ui.i18n.common.Strings.CAPTION_VOICEMAIL_RECORDINGS, username);

                RecordingTable table = new RecordingTable(username, uf, getObjectsCache().getCampaigns(), getPersonalInfo().getPhoneNumberFormat());
                final RecordingsController<SupervisorUserValue> recordingsController = new RecordingsController<SupervisorUserValue>(table, new RecordingsController.RecordingsProcessor<SupervisorUserValue>() {
                    @Override
                    public SupervisorUserValue getCurrentUser() {
                        ObjectStorage<SupervisorUserValue> users = getObjectsCache().getUsers();
                        // Looks the user up again by name each time, so the current user follows
                        // the object cache instead of a value taken when the window opened.
                        return users.findById(users.findIdByName(username));
                    }

                    public Collection<SupervisorUserValue> getUsers() {
                        return getObjectsCache().getUsers().getValues();
                    }

                    public RemoteBlockFile getRecording(Long recordingId) throws RemoteException, FinderException {
                        // Missing files and database errors come back as FinderException with the
                        // original cause attached, because the processor method declares only
                        // RemoteException and FinderException.
                        try {
                            return getSupervisorSession().getRecording(recordingId);
                        } catch (java.io.FileNotFoundException e) {
                            FinderException fe = new FinderException();
                            fe.initCause(e);
                            throw fe;
                        } catch (DatabaseException e) {
                            FinderException fe = new FinderException();
                            fe.initCause(e);
                            throw fe;
                        }
                    }

                    public void removeRecording(Long recordingId) throws Exception {
                        getSupervisorSession().removeCallRecording(recordingId);
                    }
                });

                RecordingsPanel recPanel = new RecordingsPanel(
                        table, recordingsController, new RecordingsPanel.Callback() {
                    public List<RecordingValue> getCallRecordings(Selector<RecordingField> selector, boolean showUploaded) throws DatabaseException, IllegalArgumentException, RemoteException {
                        // The skill filter is read again on every fetch, so later changes to the
                        // supervisor's filter apply when the list refreshes.
                        return getSupervisorSession().getCallRecordings(new Address(new Address.Agent(userId, true)), selector, showUploaded, getMySkillFilter());
                    }

                    public long getCallRecordingsCount(boolean showUploaded) throws RemoteException, ObjectNotFoundException, DatabaseException {
                        return getSupervisorSession().getCallRecordingCount(new Address(new Address.Agent(userId, true)), showUploaded, getMySkillFilter());
                    }
                }, "com.syratec.cc.ui.supervisor");

                UserVMPanel userVMPanel = new UserVMPanel(
                        new UserVMPanel.Callback() {
                            public UserItem getCurrentUser() {
                                return new UserItemImpl(getObjectsCache().getUsers().findById(userId));
                            }

                            public ObjectStorage<?> getCampaigns() {
                                return getObjectsCache().getCampaigns();
                            }

                            public UserFormat getUserFormat() {
                                return uf;
                            }

                            public Collection<UserItem> getUsers() {
                                return CollectionUtils.collect(getObjectsCache().getUsers().getValues(), new UserConvertor());
                            }

                            public RemoteBlockFile getVoicemailRecording(Long recordingId) throws RemoteException, FinderException {
                                try {
                                    return getSupervisorSession().getRecording(recordingId);
                                } catch (java.io.FileNotFoundException e) {
                                    FinderException fe = new FinderException();
                                    fe.initCause(e);
                                    throw fe;
                                } catch (DatabaseException e) {
                                    FinderException fe = new FinderException();
                                    fe.initCause(e);
                                    throw fe;
                                }
                            }

                            public void removeVoicemail(long voicemailId) throws RemoteException, VoicemailNotFoundException, DatabaseException {
                                getSupervisorSession().removePersonalVoicemail(voicemailId, getUserId());
                            }

                            public void transferVoicemail(long voicemailId, Long userId, Address recipient) throws RemoteException, VoicemailException, VoicemailNotFoundException, DatabaseException {
                                // The null argument is passed as is, and the target user and
                                // recipient come from the caller.
                                getSupervisorSession().transferVoicemail(voicemailId, null, userId, recipient);
                            }

                            public List<VoicemailValue> getVoicemail(Selector<VoicemailField> selector) throws DatabaseException, RemoteException {
                                return getSupervisorSession().getVoicemails(new Address(new Address.Agent(userId, true)), EnumSet.allOf(VMStatus.class), selector);
                            }

                            public int getVoicemailCount() throws RemoteException, DatabaseException {
                                return (Integer) getSupervisorSession().getVoicemailCount(new Address(new Address.Agent(userId, true)), EnumSet.allOf(VMStatus.class)).first;
                            }

                            // Pin reset is not offered here; the two resetPin methods throw if
                            // called anyway.
                            public boolean getAllowResetPin() {
                                return false;
                            }

                            public void resetPin(String pin) {
                                throw new UnsupportedOperationException();
                            }

                            public void resetPin() {
                                throw new UnsupportedOperationException();
                            }

                            public PhoneUtils.NumberFormat getNumberFormat() {
                                return getPersonalInfo().getPhoneNumberFormat();
                            }
                        }, "com.syratec.cc.ui.supervisor");

                userVMPanel.setBorder(new EmptyBorder(com.syratec.ui.UIConstants.INSETS));

                int hgap = 7;
                int vgap = 7;

                JPanel panel = new JPanel(new GridBagLayout());


                GridBagConstraints c = new GridBagConstraints();
                // The tabbed pane takes the whole row and all extra space; the close button added
                // after it reuses these constraints with fill and weighty cleared.
                c.gridwidth = GridBagConstraints.REMAINDER;
                c.weightx = 1;
                c.weighty = 1;
                c.fill = GridBagConstraints.BOTH;

                JTabbedPane tabbedPane = new JTabbedPane();

                tabbedPane.addTab(com.syratec.cc.ui.i18n.common.Strings.CAPTION_USER_VOICEMAIL_TAB, userVMPanel);
                tabbedPane.addTab(com.syratec.cc.ui.i18n.common.Strings.CAPTION_USER_RECORDINGS_TAB, recPanel);

                panel.add(tabbedPane, c);

                c.fill = GridBagConstraints.NONE;
                c.anchor = GridBagConstraints.EAST;
                c.weighty = 0;
                c.insets = new Insets(vgap, 0, 0, hgap);

                final JButton btnClose = new JButton(com.syratec.cc.ui.i18n.common.Strings.ACTION_CLOSE);
                btnClose.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        UIUtils.getWindowForComponent(btnClose).dispose();
                    }
                });

                panel.add(btnClose, c);

                // The width adds three look-and-feel dependent gaps to 650; the height is fixed at
                // 500.
                Dimension dim = new Dimension(650 + UIUtils.LAF_DEPENDENT_WIDTH_GAP * 3, 500);
                panel.setPreferredSize(dim);

                // The chosen tab is saved under this key, so the window reopens on the tab that
                // was last used.
                final IPersistentItem<JTabbedPane> tabPI = Persistency.createPersistentItem(tabbedPane, "voicemail_recordings_tab_pane");

                displayComponent(panel, title, false, new EmptyBorder(vgap, hgap, vgap, hgap), dim, tabPI);

                // Both panels load their data only after the window is shown.
                recPanel.refresh();
                userVMPanel.refresh();
            }
        });
    }

    /**
     * True only when the campaign exists in the cache and at least one of its skills is in the
     * accepted set; a null id or a campaign missing from the cache gives false.
     */
    private boolean isCampaignWithSelectedSkills(final Long campaignId, final Set<Long> acceptableSkills) {
        SupervisorCampaignValue campaign = campaignId == null ? null : getObjectsCache().getCampaigns().findById(campaignId);
        if (campaign != null) {
            for (long skillId : campaign.getSkills()) {
                if (acceptableSkills.contains(skillId)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    protected void viewCallbacks() {
        LOG.entering("viewCallbacks");

        final AgentStateValue asv = getSelectedAgent();
        if (asv == null) {
            return;
        }

        final String username = asv.getUsername();
        final Long userId = asv.getId();

        Collection<CallbackValue> unfilteredCallbacksData;
        try {
            unfilteredCallbacksData = getSupervisorSession().getCallbacks(userId);
        } catch (RemoteException e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.TEXT_GET_AGENT_CALLBACKS, e, false);
            return;
        } catch (FinderException e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), com.syratec.cc.ui.i18n.common.Strings.TEXT_GET_AGENT_CALLBACKS, e, false);
            return;
        }

        // Keep only callbacks whose campaign or skill passes the supervisor's skill filter
        final Collection<CallbackValue> callbacksData = new ArrayList<CallbackValue>();
        final Set<Long> skillFilter = getMySkillFilter();
        for (CallbackValue v : unfilteredCallbacksData) {
            // A null skill filter means no filtering, so every callback is kept; otherwise a
            // callback passes if its campaign has an accepted skill or its call user group id is
            // itself in the filter.
            if (skillFilter == null || isCampaignWithSelectedSkills(v.getCampaignId(), skillFilter) ||
                    (v.getCallUserGroup() != null && skillFilter.contains(v.getCallUserGroup()))) {
                callbacksData.add(v);
            }
        }

        // The warning fires when filtering leaves nothing, even if the agent has callbacks outside
        // the supervisor's skills.
        if (callbacksData.isEmpty()) {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_DOES_NOT_HAVE_CALLBACKS, username));
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {

                String title = MessageFormat.format(com.syratec.cc.ui.i18n.common.Strings.CAPTION_CALLBACKS, username);

                final JTable table = new Five9Table();

                final TableDataSourceImpl<CallbackValue> callbacksDataSource = new TableDataSourceImpl<CallbackValue>(callbacksData);
                new SimpleCallbacksModelData(
                        callbacksDataSource,
                        getObjectsCache().getUsers(),
                        getObjectsCache().getSkills(),
                        getObjectsCache().getCampaigns(),
                        table, getPersonalInfo().getPhoneNumberFormat());

                new TableBrowserAdapter(title, table, title,
                        1,
                        CCImageCache.getSingleton().getIcon("resources/images/callback.png"),
                        new Object[]{com.syratec.constants.client.UIConstants.COLUMN_COMMENTS},
                        null).install();

                final CallbacksController callbacksController = new CallbacksController(table, new CallbacksController.CallbacksProcessor() {
                    // Built once per window from the cache's users at that moment, so current user
                    // and move targets come from this snapshot.
                    private final com.syratec.cc.ui.common.Storage<UserItem> localUsersStorage = StorageImpl.create(getObjectsCache().getUsers(), new UserConvertor());


                    public UserItem getCurrentUser() {
                        return localUsersStorage.findById(userId);
                    }

                    public com.syratec.cc.ui.common.Storage<UserItem> getUsers() {
                        return localUsersStorage;
                    }

                    public ObjectStorage<?> getSkills() {
                        return getObjectsCache().getSkills();
                    }

                    public ObjectStorage<?> getCampaigns() {
                        return getObjectsCache().getCampaigns();
                    }

                    public void moveCallback(CallbackValue callback, Long userIdTo) throws Exception {
                        getSupervisorSession().moveCallback(callback, userId, userIdTo);
                        // The moved callback is dropped from the shared list only after the server
                        // move returns without throwing, so a failed move leaves the table
                        // unchanged.
                        callbacksData.remove(callback);
                        // Refreshes the table through the weakly held listener; if nothing
                        // registered or the listener was collected, this does nothing.
                        callbacksDataSource.update();
                    }

                    // Removal does nothing here, so no callback is deleted through this window.
                    public void removeCallback(CallbackValue callback) throws Exception {
                    }

                    public ObjectStorage<?> getUsersOriginal() {
                        return getObjectsCache().getUsers();
                    }

                    public PhoneUtils.NumberFormat getNumberFormat() {
                        return getPersonalInfo().getPhoneNumberFormat();
                    }
                });

                final UIAction moveAction = new UIAction("move", com.syratec.cc.ui.i18n.common.Strings.ACTION_MOVE_CALLBACKS) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        callbacksController.move();
                    }
                };

                final UIAction exportAction = new UIAction("export", com.syratec.cc.ui.i18n.common.Strings.ACTION_EXPORT_CALLBACKS) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        callbacksController.export();
                    }
                };

                UIAction closeAction = new UIAction("close", com.syratec.cc.ui.i18n.common.Strings.ACTION_CLOSE) {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        UIUtils.getWindowForComponent(table).dispose();
                    }
                };

                // Move and export act on selected rows, so they start disabled and follow the
                // selection count below.
                moveAction.setEnabled(false);
                exportAction.setEnabled(false);

                table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                    public void valueChanged(ListSelectionEvent e) {
                        boolean enable = table.getSelectedRowCount() > 0;
                        exportAction.setEnabled(enable);
                        moveAction.setEnabled(enable);
                    }
                });

                ActionablePanel2 actionablePanel =
                        new ActionablePanel2(null, table, false, new Action[]{moveAction, exportAction, closeAction});
                actionablePanel.setBorder(new EmptyBorder(com.syratec.ui.UIConstants.INSETS));
                actionablePanel.getButtonsPanel().setBorder(new EmptyBorder(2, 0, 0, 0));
                actionablePanel.setPreferredSize(new Dimension(600, 500));
                UIUtils.justifyComponentsDimensions(
                        new Component[]{
                                actionablePanel.getButton(moveAction),
                                actionablePanel.getButton(exportAction),
                                actionablePanel.getButton(closeAction)});

                int hgap = 7;
                int vgap = 7;

                displayComponent(actionablePanel, title, false, new EmptyBorder(vgap, hgap, 2, hgap));
            }
        });
    }

    // Edit User Skills Action

    private class EditAgentSkills extends SwingWorker<SupervisorUserValue, Void> {
        private final long STATES_UPDATE_INTERVAL = 5000;
        private final long agentId;
        private final SupervisorUserValue user;
        private UserLevelTable<UserSkillLevelValue> userLevelTable;
    }
}
