package com.syratec.cc.spi;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.interfaces.SkillAttributes;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserGroupValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.common.UserLevelTable;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCacheManager;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.SwingInvokerProxy;
import com.syratec.ui.UIAction;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.syratec.util.NamedThreadFactory;
import com.syratec.util.SerializableObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

public final class CCSupervisorSPIImpl extends CCSupervisor
{
    private final static Logger LOG = new Logger(CCSupervisorSPIImpl.class);

    private final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1,
            new NamedThreadFactory("AgentStateUpdater"));

    private final SupervisorObjectsCacheManager cacheManager;

    /**
     * Swing worker that locks an agent and opens the dialog for editing the agent's skills
     */
    private class EditAgentSkills extends SwingWorker<SupervisorUserValue, Void>
    {

        private final long agentId;
        private final SupervisorUserValue user;

        private UserLevelTable<UserSkillLevelValue> userLevelTable;
        private ScheduledFuture<?> scheduledDataUpdater;

        /**
         * Create swing worker
         *
         * @param agentId agent identifier
         */
        public EditAgentSkills(long agentId) {
            this.agentId = agentId;
            // Work on a serialized copy so that edits stay local until Save. Cache listeners then
            // merge server changes into this copy.
            user = SerializableObject.copy(getObjectsCache().getUsers().findById(agentId));
        }

        private void lockAgent()
                throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException
        {
            updateObjectLock(ObjectType.USER, agentId, true);
        }

        private void unlockAgent()
                throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException
        {
            updateObjectLock(ObjectType.USER, agentId, false);
        }

        @Override
        public SupervisorUserValue doInBackground() {

            // The lock is taken off the EDT. Returning the user tells done() to open the editor,
            // and returning null means the lock failed and no dialog is shown.
            try {
                lockAgent();
                return user;
            }
            catch (ObjectAlreadyLockedException e) {
                // Another session holds the lock. The warning names the lock owner and their role,
                // and no unlock is tried because this session never held the lock.
                Five9OptionPane.showWarningDialog(getClientFrame(),
                        MessageFormat.format(
                                com.syratec.cc.ui.i18n.supervisor.Messages.WARN_USER_ALREADY_LOCKED,
                                user.getName(),
                                getObjectsCache().getUsers()
                                        .getName(e.getLockOwner().getUserId()),
                                e.getLockOwner().getRole()));
            }
            catch (Exception e) {
                LOG.error("", e);
                Utils.displayError(getClientFrame(), "EditAgentSkills[" + user.getName() + "]", e,
                        false);
                // Release a lock that may have been taken before the failure. Errors from
                // unlocking are only logged.
                try {
                    unlockAgent();
                }
                catch (RuntimeException x) {
                    LOG.error("", e);
                }
                catch (Exception x) {
                    LOG.error("", e);
                }
            }
            return null;
        }

        private boolean isSkillVisibleForThisSupervisor(Long skillId) {
            Set<Long> supervisorSkills = getMySkillFilter();
            // A null filter means the supervisor may see every skill. Otherwise only skills in the
            // set are shown and can be added.
            if (supervisorSkills == null) {
                return true;
            }
            return supervisorSkills.contains(skillId);
        }

        private boolean checkIfOperationAllowed() {
            // Editing is refused only when the agent is the current user and the supervisor lacks
            // the see-all-skills flag. A supervisor with that flag may edit their own skills.
            boolean operationIsAllowed = getCanViewDataForAllSkillsFlag()
                    || agentId != getUserId();
            if (!operationIsAllowed) {
                Five9OptionPane.showWarningDialog(userLevelTable, Strings.TEXT_MODIFY_OWN_SKILL);
            }
            return operationIsAllowed;
        }

        Collection<UserSkillLevelValue> getUserSkillLevels() {
            return CollectionUtils.select(user.getUserSkillLevels(),
                    new Predicate<UserSkillLevelValue>()
                    {
                        public boolean evaluate(UserSkillLevelValue object) {
                            return isSkillVisibleForThisSupervisor(
                                    object.getUserGroupId());
                        }
                    });
        }

        @Override
        public void done() {
            try {
                final SupervisorUserValue agent = get();
                if (agent != null) {
                    userLevelTable = new UserLevelTable<UserSkillLevelValue>(
                            com.syratec.cc.ui.i18n.common.Strings.TEXT_SKILLS,
                            "resources/images/skill.png",
                            new UserLevelTableCallback(agent, agentStateMap));
                    // Move the last column to position 1. The periodic updater below refreshes the
                    // last column index as it stands after this move.
                    userLevelTable.moveColumn(userLevelTable.getColumnCount() - 1, 1);

                    // The refresher runs every 5 s, after a 5 s first delay, on the single
                    // AgentStateUpdater thread. The window-closed handler cancels it.
                    if (scheduledDataUpdater == null) {
                        scheduledDataUpdater = scheduler.scheduleAtFixedRate(new Runnable() {
                            public void run() {
                                userLevelTable
                                        .updateColumnData(userLevelTable.getColumnCount() - 1);
                            }
                        }, 5000, 5000, TimeUnit.MILLISECONDS);
                    }

                    UIAction actionAdd = new UIAction(
                            "cmdAdd",
                            com.syratec.constants.client.UIConstants.BUTTON_ADD) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!checkIfOperationAllowed()) {
                                return;
                            }
                            // Offer only skills that are visible to this supervisor and not
                            // already in the table.
                            Collection<SupervisorUserGroupValue> skillsToAdd = CollectionUtils
                                    .select(getObjectsCache().getSkills().getValues(),
                                            new Predicate<SupervisorUserGroupValue>()
                                            {
                                                public boolean evaluate(SupervisorUserGroupValue object) {
                                                    if (!isSkillVisibleForThisSupervisor(
                                                            object.getId())) {
                                                        return false;
                                                    }
                                                    for (UserSkillLevelValue userSkillLevel : userLevelTable
                                                            .getItems()) {
                                                        // getId() and getUserGroupId() are compared with ==.
                                                        // The result depends on whether they return
                                                        // primitives or boxed values.
                                                        if (userSkillLevel.getUserGroupId() == object.
                                                                getId()) {
                                                            return false;
                                                        }
                                                    }
                                                    return true;
                                                }
                                            });
                            if (skillsToAdd.isEmpty()) {
                                Five9OptionPane.showWarningDialog(
                                        userLevelTable,
                                        com.syratec.cc.ui.i18n.common.Strings.TEXT_NO_SKILLS_TO_ADD);
                                return;
                            }

                            JList listOfSkills = createItemList(skillsToAdd, CCImageCache
                                    .getSingleton().getIcon("resources/images/skill.png"));
                            Object[] msg = new Object[]{
                                    MessageFormat.format(
                                            com.syratec.cc.ui.i18n.common.Strings.TEXT_SELECT_SKILL_TO_ADD,
                                            agent.getName()),
                                    UIUtils.createScrollPane(listOfSkills)};

                            if (JOptionPane.showConfirmDialog(UIUtils
                                            .getWindowForComponent(userLevelTable), msg,
                                    com.syratec.cc.ui.i18n.common.Strings.CAPTION_SELECT_SKILL,
                                    JOptionPane.OK_CANCEL_OPTION) == JOptionPane.OK_OPTION) {

                                // New skills start at SkillAttributes.DEFAULT_LEVEL. They are
                                // added to the local agent copy only and are sent to the server on
                                // Save.
                                for (Object obj : listOfSkills.getSelectedValues()) {
                                    SupervisorUserGroupValue grp = (SupervisorUserGroupValue) obj;
                                    UserSkillLevelValue userSkillLevelValue = new UserSkillLevelValue(
                                            grp.getId(), grp.getName(), agentId,
                                            SkillAttributes.DEFAULT_LEVEL);
                                    agent.addUserSkillLevel(userSkillLevelValue);
                                    LOG.debug("adding skill: " + userSkillLevelValue);
                                }
                                userLevelTable.setData(getUserSkillLevels());
                            }
                        }
                    };

                    UIAction actionRemove = new UIAction(
                            "cmdRemove",
                            com.syratec.constants.client.UIConstants.BUTTON_REMOVE) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!checkIfOperationAllowed()) {
                                return;
                            }
                            Collection<UserSkillLevelValue> selectedSkills = userLevelTable
                                    .getSelectedItems();
                            if (selectedSkills.size() == 0) {
                                Five9OptionPane.showWarningDialog(
                                        UIUtils.getWindowForComponent(userLevelTable),
                                        com.syratec.cc.ui.i18n.common.Strings.TEXT_NO_SKILLS_SELECTED);
                                return;
                            }

                            // A supervisor who cannot see all skills must confirm before removing
                            // every visible skill. The count compares against the table items,
                            // which getUserSkillLevels has already filtered to skills this
                            // supervisor can see.
                            if (!getCanViewDataForAllSkillsFlag() &&
                                    selectedSkills.size() == userLevelTable.getItems().size()) {
                                Five9OptionPane.Button res = Five9OptionPane.showConfirmDialog(
                                        UIUtils.getWindowForComponent(userLevelTable),
                                        Strings.TEXT_REMOVE_LAST_SKILL,
                                        Five9OptionPane.Button.NO, Five9OptionPane.YES_NO);
                                if (res == Five9OptionPane.Button.NO) {
                                    return;
                                }
                            }

                            boolean yesToAll = false;
                            // With one selected skill only Yes/No is offered. Yes-to-all and
                            // Cancel only mean something when more skills follow.
                            Five9OptionPane.Button[] buttons = selectedSkills.size() == 1 ?
                                    Five9OptionPane.YES_NO :
                                    Five9OptionPane.YES_YESTOALL_NO_CANCEL;

                            for (UserSkillLevelValue userSkillLevel : selectedSkills) {
                                switch (yesToAll ? Five9OptionPane.Button.YES :
                                        Five9OptionPane.showConfirmDialog(
                                                UIUtils.getWindowForComponent(userLevelTable),
                                                MessageFormat.format(
                                                        com.syratec.cc.ui.i18n.common.Strings.TEXT_REMOVE_SKILL_FROM,
                                                        userSkillLevel.getUserGroupName(),
                                                        user.getName()),
                                                Five9OptionPane.Button.YES, buttons)) {
                                    // YES_TO_ALL sets yesToAll and then falls through to YES, so
                                    // this skill is removed too. Every later skill in the loop is
                                    // then removed without asking.
                                    case YES_TO_ALL:
                                        yesToAll = true;
                                        // fall down
                                    case YES:
                                        agent.removeUserSkillLevel(userSkillLevel);
                                        userLevelTable.setData(getUserSkillLevels());
                                        break;
                                    // CANCEL, or closing the prompt (NULL), stops the loop. Skills
                                    // already removed stay removed from the agent, and NO skips
                                    // only the current skill.
                                    case CANCEL:
                                    case NULL: // X
                                        return;
                                }
                            }
                        }
                    };

                    UIAction actionSave = new UIAction(
                            "cmdSave",
                            com.syratec.constants.client.UIConstants.BUTTON_SAVE_STRING) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            if (!checkIfOperationAllowed()) {
                                return;
                            }
                            // Disabling the button prevents a second save while the worker runs.
                            // The dialog is disposed in done(), so the action is never re-enabled.
                            setEnabled(false);
                            new SwingWorker<SupervisorUserValue, Void>() {

                                @Override
                                public SupervisorUserValue doInBackground() {
                                    try {
                                        saveAgent(agent);
                                    }
                                    catch (ProfileWasChangedException e) {
                                        LOG.info(
                                                "Exception during the save agent",
                                                e);
                                        String msg = MessageFormat.format(
                                                Strings.TEXT_USER_CHANGED_WARNING,
                                                agent.getName());
                                        Five9OptionPane.showWarningDialog(
                                                UIUtils.getWindowForComponent(userLevelTable), msg,
                                                true);
                                    }
                                    catch (Exception e) {
                                        LOG.error(
                                                "Exception during the save agent",
                                                e);
                                        return null;
                                    }
                                    return agent;
                                }

                                @Override
                                public void done() {
                                    // The dialog is disposed even when saving failed. Its
                                    // windowClosed handler then unlocks the agent.
                                    UIUtils.getWindowForComponent(userLevelTable).dispose();
                                }
                            }.execute();
                        }
                    };

                    // The listeners must be in place before the table is filled, so changes
                    // arriving while the dialog is open reach the local copy.
                    notificatorSubscription();

                    userLevelTable.setData(getUserSkillLevels());
                    boolean isInProfile = agent.isUserProfileSet();
                    JPanel c = new EditSkillsPanel(userLevelTable, actionAdd, actionRemove,
                            actionSave, isInProfile);

                    final int hgap = 7;
                    final int vgap = 7;
                    final String title = MessageFormat
                            .format(Strings.TEXT_SKILLS_WITH_PARAMETER, agent.getName());

                    // The dialog is built on the Swing thread. done() already runs there, and this
                    // call defers the building to a later event.
                    Utils.swingInvokeLater(new Runnable()
                    {
                        @Override
                        public void run() {
                            JDialog dlg = new JDialog(getClientFrame());
                            dlg.setTitle(title);
                            dlg.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

                            dlg.addWindowListener(new WindowAdapter()
                            {
                                @Override
                                public void windowClosed(WindowEvent e) {
                                    // Use a thread here because there is no reason
                                    // to wait for server call synchronously
                                    // and close dialog in UI thread before
                                    // the server call ends.
                                    new Thread()
                                    {
                                        @Override
                                        public void run() {
                                            // Stop the periodic column refresh before unlocking,
                                            // so no update runs against a table that has been
                                            // closed.
                                            if (scheduledDataUpdater != null) {
                                                scheduledDataUpdater.cancel(false);
                                                scheduledDataUpdater = null;
                                            }
                                            try {
                                                // Every way of closing ends up here: Cancel, Save,
                                                // or the window close button. So the lock is
                                                // released once per opened dialog.
                                                unlockAgent();
                                            }
                                            catch (Exception e) {
                                                LOG.error("", e);
                                            }
                                        }
                                    }.start();
                                }
                            });

                            JPanel panel = new JPanel(new BorderLayout());
                            panel.setBorder(new EmptyBorder(hgap, vgap, 2, vgap));
                            panel.add(c);

                            dlg.getContentPane().add(panel);
                            dlg.pack();
                            dlg.setLocationRelativeTo(getClientFrame());
                            dlg.setVisible(true);
                        }
                    });
                }
            }
            catch (Exception e) {
                LOG.error("", e);
            }
        }

        private void notificatorSubscription() {
            // The listeners are wrapped by SwingInvokerProxy, so the table is refreshed on the
            // Swing thread. They are added each time the dialog opens.
            cacheManager.getCache().getUsers().addChangeListener(
                    SwingInvokerProxy.createProxy(
                            new ObjectStorageChangeListener<SupervisorUserValue>()
                            {
                                @Override
                                public void onObjectStorageChanged(
                                        ObjectStorageChangeEvent<SupervisorUserValue> e) {
                                    if (e.getAction()
                                            == ObjectStorageChangeEvent.Action.UPDATE) {
                                        // Only updates for this agent refresh the edited copy.
                                        // copyUserSkillLevelsFrom pulls the cache's skill levels
                                        // into the local copy, and then the table is rebuilt.
                                        if (e.getIds().contains(user.getId())) {
                                            user.copyUserSkillLevelsFrom(cacheManager.getCache()
                                                    .getUsers().findById(user.getId()));
                                            userLevelTable.setData(getUserSkillLevels());
                                        }
                                    }
                                }
                            }));

            cacheManager.getCache().getSkills().addChangeListener(
                    SwingInvokerProxy.createProxy(new ObjectStorageChangeListener<NamedIdObject<Long>>()
                    {
                        @Override
                        public void onObjectStorageChanged(
                                ObjectStorageChangeEvent<NamedIdObject<Long>> event) {
                            switch (event.getAction()) {
                                case UPDATE:
                                    for (NamedIdObject<Long> o : event.getValues()) {
                                        Long id = o.getId();
                                        for (UserSkillLevelValue userSkillLevel : user
                                                .getUserSkillLevels()) {
                                            // Both operands here are Long objects, so == compares
                                            // references, not values. It only matches when both
                                            // sides hold the same boxed instance.
                                            if (userSkillLevel.getUserGroupId() == id) {
                                                SupervisorUserGroupValue ugfv = getObjectsCache()
                                                        .getSkills().findById(id);
                                                // A skill update removes the level only when the
                                                // agent is no longer in that group and the level was
                                                // not added locally in this dialog. This keeps
                                                // unsaved additions from being dropped by a server
                                                // refresh.
                                                if (!userIsInGroup(ugfv, user.getId())
                                                        && !user.getAddedUserSkillLevels()
                                                        .contains(userSkillLevel)) {
                                                    user.removeUserSkillLevel(userSkillLevel);
                                                    userLevelTable.setData(getUserSkillLevels());
                                                }
                                                // The method returns after the first skill level
                                                // that matches, so later updated skills in the same
                                                // event are never looked at.
                                                return;
                                            }
                                        }
                                    }
                                    break;
                                case REMOVE:
                                    for (NamedIdObject<Long> o : event.getValues()) {
                                        Long id = o.getId();
                                        for (UserSkillLevelValue userSkillLevel : user
                                                .getUserSkillLevels()) {
                                            if (userSkillLevel.getUserGroupId() == id) {
                                                user.removeUserSkillLevel(userSkillLevel);
                                                userLevelTable.setData(getUserSkillLevels());
                                                // The method returns after one removal, which also
                                                // ends the for-each over getUserSkillLevels.
                                                // Iterating further after removeUserSkillLevel could
                                                // hit a concurrent modification.
                                                return;
                                            }
                                        }
                                    }
                                    break;
                            }
                        }
                    }));
        }
    }

    /**
     * The panel holds the skill table, an optional profile notice, and the button row. All
     * components are stacked full width through REMAINDER.
     */
    static class EditSkillsPanel extends JPanel
    {
        /**
         * Create panel
         *
         * @param userLevelTable table of skills
         * @param actionAdd      add skill action
         * @param actionRemove   remove skill action
         * @param actionSave     save skills change action
         * @param isInProfile    true - user with profile set, false - otherwise
         */
        public EditSkillsPanel(final UserLevelTable<UserSkillLevelValue> userLevelTable,
                final Action actionAdd, final Action actionRemove, final Action actionSave,
                final boolean isInProfile) {
            super(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();

            c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.weightx = 1;
            c.weighty = 1;
            c.fill = GridBagConstraints.BOTH;
            JScrollPane scrollPane = new JScrollPane(userLevelTable);
            scrollPane.getViewport().setBackground(userLevelTable.getBackground());
            add(scrollPane, c);

            // A warning row is shown only for agents with a user profile set.
            if (isInProfile) {
                c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
                c.weightx = 1;
                c.weighty = 0;
                add(new JLabel(Strings.TEXT_USER_WITH_PROFILE_NOTICE, CCImageCache.getSingleton()
                        .getIcon("resources/images/warn.png"), SwingConstants.LEADING), c);
            }

            c.insets = com.syratec.ui.UIConstants.LAST_INSETS;
            c.weightx = 1;
            c.weighty = 0;
            JPanel buttons = new JPanel(new GridBagLayout());
            add(buttons, c);

            c.insets = com.syratec.ui.UIConstants.SMALL_INSETS;
            c.gridwidth = 1;
            c.weightx = 0;
            c.weighty = 0;

            JButton btnAdd = new JButton(actionAdd);
            JButton btnRemove = new JButton(actionRemove);
            buttons.add(btnAdd, c);
            buttons.add(btnRemove, c);
            c.weightx = 1;
            // This filler takes all extra width, so Add and Remove sit on the left and Save and
            // Cancel on the right.
            buttons.add(new JPanel(), c);
            c.weightx = 0;
            JButton btnSave = new JButton(actionSave);
            buttons.add(btnSave, c);
            JButton btnCancel = new JButton(
                    new AbstractAction(com.syratec.constants.client.UIConstants.BUTTON_CANCEL) {

                        @Override
                        public void actionPerformed(ActionEvent e) {
                            UIUtils.getWindowForComponent(EditSkillsPanel.this).dispose();
                        }
                    });
            buttons.add(btnCancel, c);
            UIUtils.justifyComponentsDimensions(new Component[]{btnAdd, btnRemove, btnSave,
                    btnCancel});

            // For agents with a profile, Add and Remove are disabled. Save and Cancel stay
            // enabled.
            if (isInProfile) {
                btnAdd.setEnabled(false);
                btnRemove.setEnabled(false);
            }

        }


    }
}
