package com.syratec.cc.spi;

import com.syratec.cc.ClientCommonVersion;
import com.syratec.cc.SupervisorVersion;
import com.syratec.cc.interfaces.InvalidVersionException;
import com.syratec.cc.interfaces.OutboundCampaignPrioritizationSettings;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserLockedOutException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.ui.LoginDialog;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.chat.IncomingMessage;
import com.syratec.cc.ui.chat.OutcomingMessage;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.i18n.xfiles.XStrings;
import com.syratec.cc.ui.login.LoginData;
import com.syratec.cc.ui.login.LoginException;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCacheManager;
import com.syratec.cc.ui.supervisor.gauge.OwnerKind;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.tables.InboxModelData;
import com.syratec.cc.ui.tables.InboxTableBrowser;
import com.syratec.cc.ui.tables.OutboxModelData;
import com.syratec.cc.ui.tables.OutboxTableBrowser;
import com.syratec.cc.ui.tables.SessionsModelData;
import com.syratec.cc.ui.tables.SessionsTableBrowser;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.constants.client.supervisor.LogConstants;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.inf.interfaces.JMSDisconnectedException;
import com.syratec.inf.interfaces.PwdExpairedException;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.messenger.supervisor.SuperMessageConsumer;
import com.syratec.messenger.supervisor.SuperMessenger;
import com.syratec.scc.browser.chromium.ChromiumBrowserFactory;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;
import java.awt.Color;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;
import javax.naming.NamingException;
import javax.swing.JTable;

public final class CCSupervisorSPIImpl extends CCSupervisor {
    /**
     * Shared logger
     */
    private static final Logger LOG = new Logger(CCSupervisorSPIImpl.class);

    /**
     * Spi specific cache mechanism
     */
    private final SupervisorObjectsCacheManager cacheManager;

    private class TableDataSourceImpl<T> implements TableDataSource<T>, UserFormatter {
        private final Collection<T> values;
        private WeakReference<Runnable> listener;

        public TableDataSourceImpl(final Collection<T> values) {
            this.values = values;
        }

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
            Runnable runner = listener != null ? listener.get() : null;
            if (runner != null) {
                runner.run();
            }
        }
    }

    /**
     * Entry point of program
     */
    public static void main(String[] args) {
        try {
            ChromiumBrowserFactory.initialization();
            CCSupervisorSPIImpl.getInstance().start();
        } catch (PwdExpairedException e) {
            UIUtils.displayErrorAndExit(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOGIN,
                    Messages.WARN_PWD_EXPAIRED);
        } catch (UserLockedOutException e) {
            UIUtils.displayErrorAndExit(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOGIN,
                    Messages.WARN_ACCOUNT_LOCKED_OUT);
        } catch (InvalidVersionException e) {
            LOG.error("Versions mismatch", e);
        } catch (ServerUnavailableException e) {
            String msg = UIUtils.getErrorString(e);
            UIUtils.displayErrorAndExit(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOGIN, !StrUtils.isBlank(msg) ? msg
                    : XStrings.ERR_SERVER_UNAVAILABLE);
        } catch (LoginException e) {
            if (e.getExceptionCause() == LoginException.Cause.SESSION_WITH_ACTIVE_CALL) {
                UIUtils.displayErrorAndExit(com.syratec.cc.ui.i18n.common.Strings.TEXT_LOGIN,
                        com.syratec.constants.client.MessageConstants.MSG_LOGOUT_FAILED);
            } else {
                System.exit(0);
            }
        } catch (Throwable e) {
            LOG.error("error during application startup", e);
            UIUtils.displayFatalErrorAndExit(Utils.getExceptionDescription(e));
        }
    }



    class SupervisorMessageListener implements MessageListener {
        @Override
        public void onMessage(final Message message) {
            LOG.entering("supervisor message listener");
            LOG.trace(message);
            try {
                int type = message.getIntProperty("type");
                Runnable task = null;
                switch (type) {
                case 0:
                    LOG.debug("SupervisorTopic.USER_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleUserMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 1:
                    LOG.debug("SupervisorTopic.CHAT_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleChatMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 2:
                    LOG.debug("SupervisorTopic.AGENT_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleAgentMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 3:
                    LOG.debug("SupervisorTopic.ACD_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleACDMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 4:
                    LOG.debug("SupervisorTopic.CAMPAIGN_ACTION");
                    task = new Runnable() {
                        public void run() {
                            handleCampaignMessage((ObjectMessage) message);
                        }
                    };
                    break;
                case 5:
                    LOG.debug("SupervisorTopic.POPUP_NOTIFICATION");
                    task = new Runnable() {
                        public void run() {
                            handlePopupNotificationMessage(message);
                        }
                    };
                    break;
                case 7:
                    LOG.debug("SupervisorTopic.CAMPAIGNS_SETTINGS_UPDATE");
                    task = new Runnable() {
                        public void run() {
                            try {
                                OutboundCampaignPrioritizationSettings newSettings = new OutboundCampaignPrioritizationSettings(
                                        message.getBooleanProperty("obcPrioritizationPriority"), message.getBooleanProperty("obcPrioritizationRatio"));

                                cachedOutboundCampaignPrioritizationSettings.set(newSettings);
                                campaignStateTableModel.dataChanged();

                                LOG.debug("CAMPAIGNS_SETTINGS_UPDATE: " + newSettings);
                            } catch (JMSException e) {
                                LOG.error ("", e);
                            }
                        }
                    };
                    break;
                case 1000: {
                    Messenger messenger = new Messenger();
                    SuperMessageConsumer.getInstance().consumeMessage(messenger, message);
                    task = messenger.getTask();
                    break;
                }
                default:
                    LOG.error(MessageFormat.format(LogConstants.LOG_CANNOT_HANDLE_MESSAGE, message));
                }
                if (task != null) {
                    jmsTaskRunner.execute(task);
                }
            } catch (Exception e) {
                LOG.warn("", e);
                Utils.displayError(getClientFrame(), MessageConstants.MSG_RECEIVE_MESSAGE, e, false);
            }
        }
    }


    private final class Messenger implements SuperMessenger {
        private Runnable task;

        public Runnable getTask() {
            return task;
        }

        private void setTask(Runnable task) {
            this.task = task;
        }

        public void objectRemoved(final Long domainId, final ObjectType objectType, final java.util.Set<Long> objectIds) {
            LOG.entering("objectRemoved", new Object[] { objectType, objectIds });

            setTask(new Runnable() {
                public void run() {
                    cacheManager.objectRemove(objectType, objectIds, null);
                }
            });
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void objectUpdated(final Long domainId, final ObjectType objectType, final Collection values) {
            LOG.entering("objectUpdated", new Object[] { objectType, values });

            setTask(new Runnable() {
                public void run() {
                    cacheManager.objectUpdate(objectType, values);
                }
            });
        }
    }


    class RequestMessageListener implements MessageListener {

        private <T> Collection<T> extractData(Message message, String warningMsg) throws JMSException {
            Collection<T> data = (Collection<T>) ((ObjectMessage) message).getObject();
            if (data.isEmpty()) {
                Five9OptionPane.showWarningDialog(getClientFrame(), warningMsg);
            }
            return data;
        }

        @SuppressWarnings({ "unchecked", "rawtypes" })
        @Override
        public void onMessage(final Message message) {
            LOG.entering("request message listener");
            LOG.trace(message);
            Runnable task = null;
            try {
                final long fromId = message.getLongProperty("from");
                final String from = getObjectsCache().getUsers().getName(fromId);
                switch (message.getIntProperty("reqtype")) {
                case 0:
                	LOG.debug("RequestTopic.SESSION_HISTORY");
                	String noDataMsg = MessageFormat.format(MessageConstants.MSG_NOT_TAKEN_ANY_CALLS, from);
                    // extractData() raises warning message when no data found!
					Collection<CallSession> srcSessionData = extractData(message, noDataMsg);
					final Collection<CallSession> sessionsData = new ArrayList<CallSession>(srcSessionData.size());
                    Set<Long> mySkills = getMySkillFilter();
                    for (CallSession session : srcSessionData) {
                        if ((mySkills == null) ||
                            mySkills.contains(session.getSkillId()) ||
                            ((session.getCampaign() != 0l) && isCampaignWithSelectedSkills(session.getCampaign(), mySkills))) {
                            sessionsData.add (session);
                        }
					}

					if (sessionsData.isEmpty()) {
						if (!srcSessionData.isEmpty()) {
							// Show warning message if there are no data for my skill
							Five9OptionPane.showWarningDialog(getClientFrame(), noDataMsg);
						}
						return;
					}

                    task = new Runnable() {
                        public void run() {
                            String title = MessageFormat.format(UIConstants.TITLE_SESSION_HISTORY, from);
                            JTable table = new Five9Table();
                            new SessionsModelData(new TableDataSourceImpl<CallSession>(sessionsData), getObjectsCache()
                                    .getCampaigns(), getObjectsCache().getDispositions(), table, getPersonalInfo().getPhoneNumberFormat());
                            SessionsTableBrowser sb = new SessionsTableBrowser(table, from);
                            sb.install();
                            displayComponent(table, title);
                        }
                    };
                    break;
                case 1:
                	LOG.debug("RequestTopic.SENT_MESSAGES");
                    final Collection<OutcomingMessage> data = (Collection<OutcomingMessage>) extractData(
                            message, MessageFormat
                            .format(MessageConstants.MSG_NOT_SENT_MESSAGES, from));
                    if (data.isEmpty()) {
                        return;
                    }

                    task = new Runnable() {
                        public void run() {
                            String title = MessageFormat.format(UIConstants.TITLE_SENT_MESSAGE_HISTORY, from);
                            JTable table = new Five9Table();
                            new OutboxModelData(new TableDataSourceImpl<OutcomingMessage>(data), table, getObjectsCache()
                                                .getUsers());
                            OutboxTableBrowser tb = new OutboxTableBrowser(table, from);
                            tb.install();
                            displayComponent(table, title);
                        }
                    };
                    break;
                case 2:
                	LOG.debug("RequestTopic.RECEIVED_MESSAGES");
                    Collection<IncomingMessage> data2 = extractData(message, MessageFormat.format(MessageConstants
                            .MSG_NOT_RECEIVED_MESSAGES, from));
                    if (data2.isEmpty()) {
                        return;
                    }
                    if (!getCanViewDataForAllSkillsFlag()) {
                        Set<Long> assignedSkills = Storage.getInstance().getUserAssignedSkills(getUserId());
                        List<IncomingMessage> filteredData = new ArrayList<IncomingMessage>();
                        for (IncomingMessage mes : data2) {
                            if (mes.getSkillIds() == null || mes.getSkillIds().size() == 0) {
                                // Include message with "non defined" skill always
                                filteredData.add(mes);
                            } else {
                                for (Long skillId : mes.getSkillIds()) {
                                    if (assignedSkills.contains(skillId)) {
                                        // Include message at least if it is associated with any my skill
                                        filteredData.add(mes);
                                        break;
                                    }
                                }
                            }
                        }
                        data2 = filteredData;
                    }
                    final List<IncomingMessage> filteredData = (List<IncomingMessage>) data2;
                    task = new Runnable() {
                        public void run() {
                            String title = MessageFormat.format(UIConstants.TITLE_RECEIVED_MESSAGE_HISTORY, from);
                            JTable table = new Five9Table();
                            new InboxModelData(new TableDataSourceImpl<IncomingMessage>(filteredData), table,
                                    getObjectsCache().getUsers());
                            InboxTableBrowser tb = new InboxTableBrowser(table, from);
                            tb.install();
                            displayComponent(table, title);
                        }
                    };
                    break;
                default:
                    LOG.error(MessageFormat.format(LogConstants.LOG_COULD_NOT_HANDLE_REQUEST_MESSAGE,
                            message));
                    return;
                }
                if (task != null) {
                    jmsTaskRunner.execute(task);
                }
            } catch (Exception e) {
                LOG.warn("", e);
                Utils.displayError(getClientFrame(), MessageConstants.MSG_HANDLE_REQUEST_MESSAGE, e, false);
            }
        }
    }

    private class ChatMonitorMessageListener implements MessageListener {

        private abstract class HandleParticipantListUpdateTask implements Runnable {
            protected String id;
            protected RoledId from;

            public HandleParticipantListUpdateTask(String id, RoledId from) {
                this.id = id;
                this.from = from;
            }
        }

        private abstract class HandleParticipantListTask implements Runnable {
            protected String id;
            protected Collection<RoledId> participants;

            public HandleParticipantListTask(String id, Collection<RoledId> participants) {
                this.id = id;
                this.participants = participants;
            }
        }

        @SuppressWarnings("unchecked")
        public void onMessage(final Message message) {
            LOG.entering("onMessage");
            try {
                int msgType = message.getIntProperty("type");
                String id = message.getStringProperty("id");
                Collection<RoledId> participants = null;
                RoledId from = null;
                Runnable task = null;
                switch (msgType) {
                case 12:
                    LOG.debug("ChatTopic.ARRIVED - " + id);
                    from = RoledId.fromString(message.getStringProperty("from"));
                    LOG.debug("received from " + from);
                    task = new HandleParticipantListUpdateTask(id, from) {
                        public void run() {
                            chatParticipantArrived(this.id, this.from);
                        }
                    };
                    break;
                case 13:
                    LOG.debug("ChatTopic.LEAVE - " + id);
                    from = RoledId.fromString(message.getStringProperty("from"));
                    LOG.debug("received from " + from);
                    task = new HandleParticipantListUpdateTask(id, from) {
                        public void run() {
                            chatParticipantLeft(this.id, this.from);
                        }
                    };
                    break;
                case 17:
                    LOG.debug("ChatTopic.PARTICIPANT_RESP - " + id);
                    participants = (Collection<RoledId>) ((ObjectMessage) message).getObject();
                    LOG.debug("participant list: " + String.valueOf(participants));
                    task = new HandleParticipantListTask(id, participants) {
                        public void run() {
                            chatParticipantUpdate(this.id, this.participants);
                        }
                    };
                    break;
                default:
                    LOG.error(MessageFormat.format("Could not handle chat monitor message", message));
                    return;
                }
                if (task != null) {
                    jmsTaskRunner.execute(task);
                }
            } catch (Exception e) {
                LOG.error("Could not handle chat monitor mesage.", e);
                Utils.displayError(getClientFrame(), MessageConstants.MSG_RECEIVE_CHAT_MESSAGE, e, false);
            }
        }
    }

    @Override
    protected LoginDialog getLoginDialog() {
        return new SPISupervisorLogin();
    }

    @Override
    protected String getLocalVersion() {
        return SupervisorVersion.getVersion() + "@" + ClientCommonVersion.getVersion();
    }

    @Override
    protected String getClientTitle() {
        return UIConstants.TITLE_DOMAIN_SUPERVISOR;
    }

    @Override
    public void createSubscriptions() throws JMSException, NamingException, RemoteException {
        LOG.entering("createSubscriptions");
        createChatSubscription();
        createSupervisorSubscription();
        createRequestSubscription();
    }

    @Override
    public void destroySubscriptions() {
        LOG.entering("destroySubscriptions");
        closeChatSubscription();
        closeStatsSession();
    }

    @Override
    protected synchronized void doCleanClient() {
        LOG.entering("doCleanClient");
        clearStatsHash();

        // Remove temporary data
        currentSettings = null;

        // Cached data
        for (OwnerKind ownerKind : OwnerKind.values()) {
            Storage.getInstance().clear(ownerKind);
        }
        cacheManager.clear();

        stopAgentsStateUpdate();
    }

    @Override
    protected void doCleanGui() {
        LOG.entering("doCleanGui");
        connectionStateChanged(false);
        UIUtils.clearPopups(getClientFrame());
        setStatus(Color.RED, Messages.RECONNECT_MSG);
    }

    @Override
    protected void doPrepareClient(LoginData loginData) {
        LOG.entering("doPrepareClient");
        loadObjectsCache();
        loadInitialData();
        initSCC();
        settingsChanged();
        startAgentsStateUpdate();
        try {
            createStatsSession(loginData);
            subscribeToStatistics(false);
        } catch (JMSDisconnectedException e) {
            LOG.warn("createStatsSession", e);
        } catch (RemoteException e) {
            LOG.warn("createStatsSession", e);
        }
    }
}
