package com.syratec.cc.spi;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.UserSkillLevelValue;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.ui.CCImageCache;
import com.syratec.cc.ui.CreateTestCallDialog;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.WindowPersistence;
import com.syratec.cc.ui.common.UserLevelTable;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.gauge.GaugesManager;
import com.syratec.cc.ui.supervisor.storage.GaugeUserSession;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.SwingExecutor;
import com.syratec.ui.UIUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;
import com.syratec.util.Reference;
import com.syratec.util.Request;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import javax.jms.Message;
import javax.jms.TopicPublisher;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import org.apache.log4j.Level;

public final class CCSupervisorSPIImpl extends CCSupervisor {

    private static final Logger LOG = new Logger(CCSupervisorSPIImpl.class);

    private TopicPublisher requestPublisher;

    private final Map<Long, RecordAgentCallsRequest> recordAgentCallsRequests = new HashMap<Long, RecordAgentCallsRequest>();

    private static final class UserLevelTableCallback implements UserLevelTable.Callback<UserSkillLevelValue> {
        private final SupervisorUserValue lwtUser;
        private final Map<Long, AgentStateValue> agentStateMap;

        public UserLevelTableCallback(SupervisorUserValue lwtUser, Map<Long, AgentStateValue> agentStateMap) {
            this.lwtUser = lwtUser;
            this.agentStateMap = agentStateMap;
        }

        @Override
        public String getItemName(UserSkillLevelValue item) {
            return item.getUserGroupName();
        }

        @Override
        public Long getLevel(UserSkillLevelValue item) {
            return item.getLevel();
        }

        /**
         * Sets the level on the item and then passes the same item to the user, so both hold the
         * new level.
         */
        @Override
        public void setLevel(UserSkillLevelValue item, Long level) {
            item.setLevel(level);
            lwtUser.updateUserSkillLevel(item);
        }

        /**
         * Shows whether the agent is logged in to this skill. Assumes agentStateMap holds an entry
         * for the user; a missing one throws NullPointerException.
         */
        @Override
        public String getCustomValue(UserSkillLevelValue item) {
            final AgentStateValue asv = agentStateMap.get(lwtUser.getId());
            return asv.getActiveSkills().contains(Long.valueOf(item.getUserGroupId())) ? Strings.TEXT_LOGGED_IN : Strings.TEXT_LOGGED_OUT;
        }

        public boolean showCustomColumn() {
            return true;
        }

        public String getCustomColumnName() {
            return com.syratec.cc.ui.i18n.common.Strings.TEXT_STATE;
        }
    }

    @Override
    protected void editAgentSkills() {
        new EditAgentSkills(getSelectedAgent().getId()).execute();
    }

    void displayComponent(final Component comp, final String frameTitle) {
        displayComponent(comp, frameTitle, true, UIUtils.createEmptyDialogBorder());
    }

    void displayComponent(final Component comp, final String frameTitle, final boolean scrollable, final Border border) {
        displayComponent(comp, frameTitle, scrollable, border, (WindowListener) null, null);
    }

    void displayComponent(final Component comp, final String frameTitle, final boolean scrollable, final Border border, final Dimension minDimension, final IPersistentItem<?> persistentItems) {
        displayComponent(comp, frameTitle, scrollable, border, (WindowListener) null, minDimension, persistentItems);
    }

    void displayComponent(final Component comp, final String frameTitle, final boolean scrollable, final Border border, final WindowListener windowListener) {
        displayComponent(comp, frameTitle, scrollable, border, windowListener, null, (IPersistentItem<?>[]) null);
    }

    /**
     * Builds and shows the frame on the Swing thread. Persistent items may be null, in which case
     * an empty array is passed so WindowPersistence still stores the window state under
     * frameTitle.
     */
    void displayComponent(final Component comp,
            final String frameTitle,
            final boolean scrollable,
            final Border border,
            final WindowListener windowListener,
            final Dimension minDimension,
            final IPersistentItem<?>... persistentItems) {
        Utils.swingInvokeLater(new Runnable() {
            public void run() {
                JFrame f = new JFrame();
                f.setTitle(frameTitle);
                f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                f.setIconImage(CCImageCache.getSingleton().getImage("resources/images/domainSupervisor.png"));
                if (windowListener != null) {
                    f.addWindowListener(windowListener);
                }
                final JPanel panel = new JPanel(new BorderLayout());
                panel.setBorder(border);
                if (scrollable) {
                    // The scroll pane is sized to the component's preferred width.
                    JScrollPane scroll = UIUtils.adjustScrollPane(new JScrollPane(comp), comp.getPreferredSize().width);
                    panel.add(scroll);
                } else {
                    panel.add(comp);
                }
                f.getContentPane().add(panel);
                f.pack();
                f.setLocationRelativeTo(getClientFrame());
                if (persistentItems != null) {
                    new WindowPersistence(f, frameTitle, persistentItems);
                } else {
                    new WindowPersistence(f, frameTitle, new IPersistentItem[0]);
                }
                // The minimum size is set after pack(), so it does not change the packed size
                // itself.
                if (minDimension != null) {
                    f.setMinimumSize(minDimension);
                }
                f.setVisible(true);
            }
        });
    }

    void displayTableWithRefreshOption(final Component comp, final String frameTitle, final ActionListener actionListener) {
        displayTableWithRefreshOption(comp, frameTitle, actionListener, true, UIUtils.createEmptyDialogBorder());
    }

    /**
     * Same frame setup as displayComponent, plus a trailing Refresh button wired to
     * actionListener. No window persistence or minimum size is applied here.
     */
    void displayTableWithRefreshOption(final Component comp, final String frameTitle, final ActionListener actionListener, final boolean scrollable, final Border border) {
        Utils.swingInvokeLater(new Runnable() {
            public void run() {
                JFrame f = new JFrame();
                f.setTitle(frameTitle);
                f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
                f.setIconImage(CCImageCache.getSingleton().getImage("resources/images/domainSupervisor.png"));
                final JPanel panel = new JPanel(new BorderLayout());
                panel.setBorder(border);
                if (scrollable) {
                    JScrollPane scroll = UIUtils.adjustScrollPane(new JScrollPane(comp), comp.getPreferredSize().width);
                    panel.add(scroll);
                } else {
                    panel.add(comp);
                }
                JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
                JButton button = new JButton(Strings.ACTION_REFRESH);
                button.addActionListener(actionListener);
                buttonPanel.add(button);
                panel.add(buttonPanel, BorderLayout.SOUTH);
                f.getContentPane().add(panel);
                f.pack();
                f.setLocationRelativeTo(getClientFrame());
                f.setVisible(true);
            }
        });
    }

    /**
     * Opens the test call dialog when the agent has valid campaigns. With none, or when the lookup
     * fails, the supervisor is asked whether to send the call without a number or campaign.
     */
    @Override
    protected void sendTestCall() {
        LOG.entering("sendTestCall");
        final AgentStateValue asv = getSelectedAgent();
        if ((asv == null) || !checkIfCanTakeCalls(asv)) {
            return;
        }
        final long userId = asv.getId();
        final String agentName = asv.getUsername();

        // Stays null when the lookup throws, so the failure falls through to the confirmation
        // branch below after the error is shown.
        Collection<?> campaigns = null;
        try {
            campaigns = getSupervisorSession().getValidCampaignsForAgent(userId);
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_GET_VALID_CAMPAIGNS_FOR_AGENT, agentName), e, false);
        }
        if ((campaigns != null) && !campaigns.isEmpty()) {
            // The collection is passed to the Swing runnable through a Reference because the local
            // variable is not final.
            final Reference<Collection<?>> campaignsRef = new Reference<Collection<?>>(campaigns);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    CreateTestCallDialog ctcd = new CreateTestCallDialog(getClientFrame(), campaignsRef.get(), getObjectsCache().getCampaigns()) {
                        protected void ok() {
                            String number = null;
                            final Long campaign;
                            // The number is read only from an editable field; if it cannot be
                            // converted to E.164 the dialog stays open and an error is shown.
                            if (numberField.isEditable()) {
                                number = PhoneUtils.localizedToE164(numberField.getText(), getPersonalInfo().getPhoneNumberFormat());
                                if (number == null) {
                                    UIUtils.showErrorMessage(this, numberField, Messages.WARN_PHONE_INVALID_GENERAL);
                                    return;
                                }
                            }
                            // dispose() is deferred to the event queue, so the field and list
                            // values below are read before the dialog is torn down.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    dispose();
                                }
                            });

                            if (listOfCampaigns.isEnabled()) {
                                campaign = (Long) listOfCampaigns.getSelectedValue();
                            } else {
                                campaign = null;
                            }
                            // The campaign id is turned into a name through the objects cache;
                            // null means no campaign was chosen.
                            sendTestCall(userId, number, (campaign == null) ? null : getObjectsCache().getCampaigns().getName(campaign));
                        }
                    };
                    ctcd.setTitle(MessageFormat.format(MessageConstants.MSG_SEND_TEST_CALL_TO, agentName));
                    ctcd.listOfCampaigns.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
                    ctcd.setVisible(true);
                }
            });
        } else {
            Object[] msg = {MessageFormat.format(MessageConstants.MSG_NOT_MEMBER_OF_SKILLS, agentName), MessageConstants.MSG_STILL_LIKE_SEND_TEST_CALL};
            if (JOptionPane.showConfirmDialog(getClientFrame(), msg, UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                sendTestCall(userId, null, null);
            }
        }
    }

    /**
     * An agent can take a test call only when state is 1 and ready for calls; otherwise a warning
     * is shown and false returned.
     */
    private boolean checkIfCanTakeCalls(AgentStateValue asv) {
        if (asv.getState() == 1 && asv.isReadyForCalls()) {
            return true;
        } else {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_NOT_READY_TAKE_CALL, asv.getUsername()));
            return false;
        }
    }

    /**
     * Agent state is checked again with the current map entry, because the agent may have changed
     * state while the dialog or confirmation was open.
     */
    private void sendTestCall(long userId, String number, String campaignName) {

        final AgentStateValue asv = agentStateMap.get(userId);
        if (asv == null || !checkIfCanTakeCalls(asv)) {
            return;
        }
        try {
            getSupervisorSession().sendTestCall(userId, number, campaignName);
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), MessageConstants.MSG_SEND_TEST_CALL, e, false);
            return;
        }
        final String msgText = MessageFormat.format(MessageConstants.MSG_TEST_CALL_SENT_TO, asv.getUsername());
        Five9OptionPane.showMessageDialog(getClientFrame(), msgText);
    }

    /**
     * Publishes a request to one user over the topic. The message is persistent and expires after
     * 60 * 60 * 1000 ms, that is 3,600,000 ms or one hour, so an undelivered request is dropped
     * after that.
     */
    private void sendRequestMessage(final int requestType, long userIdTo) throws Exception {
        Message msg = createTopicSessionMessage();
        msg.setIntProperty("msgtype", 0);
        msg.setIntProperty("reqtype", requestType);
        msg.setLongProperty("to", userIdTo);
        msg.setLongProperty("from", getUserId());
        requestPublisher.publish(msg, javax.jms.DeliveryMode.PERSISTENT, Message.DEFAULT_PRIORITY, 60 * 60 * 1000);
    }

    @Override
    protected void requestChatWithAgent() {
        LOG.entering("requestChatWithAgent");
        final AgentStateValue asv = getSelectedAgent();
        if (asv == null) {
            return;
        }
        if (!asv.isLoggedIn()) {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_CANNOT_CHAT_WITH_AGENT_NOT_LOGGED_IN, asv.getUsername()));
            return;
        }
        // Chat ids for agents are built with the "Agent" role.
        requestChatWithUser(Chat.makeChatUserId(asv.getId().longValue(), "Agent"));
    }

    @Override
    protected void sendMessageToAgent() {
        LOG.entering("sendMessageToAgent");
        final AgentStateValue asv = getSelectedAgent();
        if (asv == null) {
            return;
        }
        if (!asv.isLoggedIn()) {
            Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_CANNOT_SEND_MSG_TO_AGENT_NOT_LOGGED_IN, asv.getUsername()));
            return;
        }
        sendMessageToUser(Chat.makeChatUserId(asv.getId().longValue(), "Agent"));
    }

    // ------------------------------ MONITOR AGENT ------------------------------
    @Override
    protected void monitorAgent(final Long agentId, final MonitorType monitorType) throws Exception {
        getSupervisorSession().monitorAgent(agentId, monitorType);
        updateAgentMonitoring(agentId, monitorType);
    }

    @Override
    protected void stopMonitoringAgent(final Long agentId) throws Exception {
        getSupervisorSession().monitorAgent(agentId, MonitorType.OFF);
        updateAgentMonitoring(agentId, MonitorType.OFF);
    }

    /**
     * Updates the local monitoring state after the server call so the view refreshes without
     * waiting for the next update; a missing agent is only logged.
     */
    private void updateAgentMonitoring(final Long agentId, final MonitorType monitorType) {
        final AgentStateValue asv = agentStateMap.get(agentId);
        if (asv != null) {
            asv.updateAgentMonitoring(getUserId(), monitorType);
            agentStateUpdate(Collections.singleton(asv));
        } else {
            LOG.error("Failed to get AgentStateValue for " + agentId);
        }
    }

    // ------------------------------ SWITCH AGENT VM READY/NOT READY STATE ------------------------------
    @Override
    protected void switchAgentVMReadyNotReadyState() {
        final AgentStateValue asv = getSelectedAgent();
        if (asv == null) {
            return;
        }
        if (!asv.isLoggedIn()) {
            Five9OptionPane.showWarningDialog(getClientFrame(),
                    MessageFormat.format(com.syratec.cc.ui.i18n.supervisor.Messages.WARN_CANNOT_SWITCH_VM_STATE_AGENT_LOGGED_OUT, asv.getUsername()));
            return;
        }
        try {
            final SupervisorUserValue userValue = (SupervisorUserValue) getObjectsCache().getUsers().findById(asv.getId());
            final boolean[] flags = userValue.getFlags();
            // Voice counts as off when isVoiceEnabled() is null and isTextMediaEnabled() is true,
            // or when it is explicitly FALSE. Flag 37 not being set also blocks the switch.
            if (((userValue.isVoiceEnabled() == null) && isTextMediaEnabled()) || // inherits voice media but voice is not enabled
                    Boolean.FALSE.equals(userValue.isVoiceEnabled()) || // does not inherit voice media and voice is not enabled
                    FlagsUtil.isNotSet(flags, 37)) {// agent cannot be added to voicemail skill
                Five9OptionPane.showWarningDialog(getClientFrame(),
                        MessageFormat.format(com.syratec.cc.ui.i18n.supervisor.Messages.WARN_CANNOT_SWITCH_VM_STATE_AGENT_CANNOT_RECEIVE_SKILL_VM, asv.getUsername()));
            } else if (asv.getState() == 7) {
                Five9OptionPane.showWarningDialog(getClientFrame(),
                        MessageFormat.format(com.syratec.cc.ui.i18n.supervisor.Messages.WARN_CANNOT_SWITCH_VM_STATE_AGENT_PROCESSING_VM, asv.getUsername()));
            } else if (asv.getState() == 4) {
                return;
            } else {
                // Toggles the VM ready state to the opposite of the current one.
                getSupervisorSession().setAgentVMState(asv.getId(), !asv.isReadyForVMs());
            }
        } catch (Exception e) {
            LOG.warn("", e);
            Utils.displayError(getClientFrame(), Strings.ACTION_SWITCH_AGENT_VM_READY_VM_NOT_READY_STATE, e, false);
        }
    }

    // ------------------------------ RECORD AGENT CALLS ------------------------------
    @Override
    protected void setRecordAgentCallsEnabled(final AgentStateValue asv, final boolean enable) {
        LOG.entering("setRecordAgentCallsEnabled", enable);
        try {
            new RecordAgentCallsRequest(asv, enable).start();
        } catch (Exception e) {
            LOG.error("setRecordAgentCallsEnabled", e);
            Utils.displayError(getClientFrame(), Strings.ACTION_RECORD_CALLS_THIS_SESSION, e, false);
        }
    }

    /**
     * Tracks one record-calls toggle for one agent. The new state is applied to the local
     * AgentStateValue before the server confirms, and is rolled back if the call fails or no
     * confirming update arrives within TIMEOUT_FOR_RESPONSE (5000 ms).
     */
    private class RecordAgentCallsRequest extends Request<Object> {

        private final Long agentId;
        private final boolean enable;

        private static final long TIMEOUT_FOR_RESPONSE = 5000;

        public RecordAgentCallsRequest(AgentStateValue asv, boolean enable) {
            super(TIMEOUT_FOR_RESPONSE, SwingExecutor.getInstance());
            this.agentId = asv.getId();
            this.enable = enable;
        }

        /**
         * Called with incoming agent state updates. Updates for other agents are ignored. When the
         * session recording state already matches the requested one the request is done; otherwise
         * the requested state is written over the incoming value, so the optimistic state stays on
         * screen until confirmation.
         */
        public void update(AgentStateValue asv) {
            LOG.entering(Level.TRACE, "RecordAgentCallsRequest.update", asv);
            if (asv != null && asv.getId().equals(agentId)) {
                if (asv.getRecState(AgentStateValue.RecStateType.SESSION) == getRecState(enable)) {
                    done();
                } else {
                    setRecState(enable);
                }
            }
        }

        private AgentStateValue.RecState getRecState(boolean enable) {
            return (enable) ? AgentStateValue.RecState.RS_ON : AgentStateValue.RecState.RS_OFF;
        }

        private void setRecState(boolean enable) {
            LOG.entering(Level.TRACE, "RecordAgentCallsRequest.setRecState", enable);
            // agentStateMap is locked so the write does not race with other users of the map. The
            // lookup is not null-checked, so the agent must still be in the map when this runs.
            synchronized (agentStateMap) {
                final AgentStateValue asv = agentStateMap.get(agentId);
                asv.setRecState(AgentStateValue.RecStateType.SESSION, getRecState(enable));
            }
        }

        public Object construct() throws Exception {
            LOG.entering("RecordAgentCallsRequest.construct");

            // Order matters: the local state is set and the request registered before the server
            // call, so an update that arrives during or right after the call can already be
            // matched by update().
            setRecState(enable);
            recordAgentCallsRequests.put(agentId, this);
            getSupervisorSession().setAgentRecordingState(agentId, getRecState(enable));
            return null;
        }

        public void failed(Throwable t) {
            LOG.entering("RecordAgentCallsRequest.failed");
            // Rolls back to the state before the toggle, since the local value was changed in
            // construct() before the server answered.
            setRecState(!enable);
            recordAgentCallsRequests.remove(agentId);
            LOG.warn("", t);
            Utils.displayError(getClientFrame(), Strings.ACTION_RECORD_CALLS_THIS_SESSION, t, false);
        }

        public void finished() {
            LOG.entering("RecordAgentCallsRequest.finished");
            recordAgentCallsRequests.remove(agentId);
        }

        /**
         * No matching update arrived in time; the local state is reverted and the request
         * unregistered, as in failed().
         */
        public void timedout() {
            LOG.entering("RecordAgentCallsRequest.timedout");
            setRecState(!enable);
            recordAgentCallsRequests.remove(agentId);
            UIUtils.displayError(getClientFrame(), Strings.ACTION_RECORD_CALLS_THIS_SESSION, Strings.TEXT_RECORD_ALL_CALLS_OPERATION_TIMED_OUT);
        }
    }

    /**
     * Fetches only states changed since lastShortUpdate. On a fetch failure the timestamp is left
     * unchanged, so the next call asks for the same window again.
     */
    private void getUpdatedAgentStates() throws RemoteException {
        LOG.entering(Level.TRACE, "getUpdatedAgentStates");

        final Collection<AgentStateValue> c;
        try {
            c = getSupervisorSession().getUpdatedAgentState(lastShortUpdate);
        } catch (Exception e) {
            LOG.debug(e.getMessage());
            LOG.trace("CCSupervisorSPIImpl.getUpdatedAgentStates", e);
            return;
        }
        if (c != null) {
            agentStateUpdate(c);
        }
        // Taken from the server clock after applying the updates, so the next fetch window starts
        // at this point.
        lastShortUpdate = getSupervisorSession().getServerUtcTimeMillis();
    }

    private static class SessionData {

        private final String username;
        private final String sessionType;

        public SessionData(String username, String sessionType) {
            this.username = username;
            this.sessionType = sessionType;
        }

        public String getSessionType() {
            return sessionType;
        }

        public String getUsername() {
            return username;
        }

    }

    /**
     * Returns null when no session is selected. Values are read while holding the Storage lock, so
     * username and session type come from one consistent snapshot.
     */
    private SessionData getSelectedSessionData() {
        final Storage storage = Storage.getInstance();
        final GaugesManager gmanager = GaugesManager.getInstance();
        synchronized (storage) {
            final GaugeUserSession session = getSelectedUserSession();
            if (session == null) {
                return null;
            }
            final String selectedUsername =
                    (String) storage.getValue(session, gmanager
                            .getGauge("user_sessions/userName")).getValue();
            final String selectedSessionType =
                    (String) storage.getValue(session, gmanager
                            .getGauge("user_sessions/sessionType")).getValue();
            return new SessionData(selectedUsername, getRoleBySessionType(selectedSessionType));
        }
    }

}
