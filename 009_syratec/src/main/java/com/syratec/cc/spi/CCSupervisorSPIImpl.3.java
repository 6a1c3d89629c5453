package com.syratec.cc.spi;

import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.ChatSessionValue;
import com.syratec.cc.interfaces.ParkedCall;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.agent.sp.Softphone;
import com.syratec.cc.ui.common.CommonTranslator;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.i18n.supervisor.Strings;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.ChatMonitorDialog;
import com.syratec.cc.ui.supervisor.EchoCallInfoDialog;
import com.syratec.cc.ui.supervisor.ParkedCallsModelData;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.tables.TableDataSource;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.inf.interfaces.UserFormatter;
import com.syratec.ui.AbstractWindowHandler;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.WindowSingletonManager;
import com.syratec.ui.tables.Five9Table;
import com.syratec.util.Logger;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import javax.jms.Message;
import javax.jms.TopicPublisher;
import javax.jms.TopicSubscriber;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

@SuppressWarnings("serial")
public final class CCSupervisorSPIImpl extends CCSupervisor {

    /** Static logger instance. */
    private static final Logger LOG = new Logger(CCSupervisorSPIImpl.class);
    
    /** Publisher for chat session control messages. */
    private TopicPublisher chatSessionsPublisher;

    private static Softphone softPhone = null;
    
    private boolean softphoneEnabled;

    /**
     * One worker thread runs all chat publish and subscribe work, so those tasks run one at a time
     * in submit order and never on the Swing event thread.
     */
    private final ExecutorService chatSubscriptionExecutor = Executors.newSingleThreadExecutor();

    /**
     * Wraps a fixed collection for a table model. The listener is held weakly, so update() does
     * nothing once the listener has been collected. Formatting is delegated to the enclosing uf.
     */
    private class TableDataSourceImpl<T> implements
            TableDataSource<T>, UserFormatter{

        private final Collection<T> values;
        private WeakReference<Runnable> listener;

        public TableDataSourceImpl(Collection<T> values) {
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

        /**
         * Runs the listener on the calling thread; there is no hop to the event thread.
         */
        public void update() {
            Runnable runner = listener != null ? listener.get() : null;
            if (runner != null) {
                runner.run();
            }
        }
    }

    @Override
	protected String makeEchoCall() {
    	LOG.entering("makeEchoCall", new Object[]{});
    	
		if (isMonitoringAgent()) {
			return MessageConstants.MSG_CANT_MAKE_ECHO_CALL_MONITORING_IS_PERFORMED;
		} else if(softphoneEnabled && !softPhone.isCallConnected()) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					updateUIforMakeEchoCall(true);
				}
			});
			return Messages.ERR_CANT_MAKE_ECHO_CALL_STATION_NOT_CONNECTED;
		}

		final EchoCallInfoDialog ecid = new EchoCallInfoDialog(getClientFrame(),
				new EchoCallInfoDialog.EchoCallInfoDialogCallback() {

					@Override
					public void cancelEchoCall() {
						updateUI();
						// The remote cancel runs on a new thread so the event thread, which called
						// this callback, is not blocked by RMI.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									getSession().cancelEchoCall();
								} catch (RemoteException e) {
									LOG.error("Remote exception when invoking session method", e);
								}
							}
						}).start();
					}

                    private void updateUI() {
                        updateUIforMakeEchoCall(true);
                    }
				});
		try {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ecid.setVisible(true);
				}
			});
			// This call blocks the calling thread until the server returns. Meanwhile the dialog
			// shows on the event thread, and it stays open until the finally block queues its
			// disposal.
			int result = getSession().makeEchoCall();
			return CommonTranslator.echoCallError(result);
		} catch (RemoteException re){
			LOG.error("Remote exception when invoking session method", re);
		} finally {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					ecid.dispose();
				}
			});
		}
		// Reached only after a RemoteException; null means no error text is returned.
		return null;
	}

	/**
	 * Returns true if this supervisor is currently monitoring any agent.
	 *
	 * @return true if any agent is being monitored by this user.
	 */
	private boolean isMonitoringAgent() {
		LOG.entering("isMonitoringAgent", new Object[]{});
		// Scans every known agent; true as soon as any one is monitored by this user.
		for (final AgentStateValue check : agentStateMap.values()) {
			if (check.isBeingMonitored(getUserId())) {
				return true;
			}
		}

		return false;
	}

    @Override
    protected void endChatSession() {
    	LOG.entering("endChatSession", new Object[]{});
        // The selection and confirm dialog are read under the Storage lock. The dialog is modal,
        // so that lock is held until the user answers.
        synchronized (Storage.getInstance()) {
            final ChatSessionValue csv = getSelectedChatSession();
            if (csv == null) {
                return;
            }

            Object[] obj = {
                    MessageConstants.MSG_REALLY_END_CHAT_SESSION,
                    MessageFormat.format(MessageConstants.MSG_ID_COLON_SPACE, csv.getChatId())
            };

            if (JOptionPane.showConfirmDialog(getClientFrame(), obj,
                    UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) ==
                    JOptionPane.YES_OPTION) {
                // The publish and chatDestroyed run off the event thread. Because they share the
                // single executor, a monitor request queued later waits until this work ends.
                chatSubscriptionExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // The publisher field is read once into a local, so the whole task
                            // uses one publisher even if the field is reassigned meanwhile.
                            final TopicPublisher pub = chatSessionsPublisher;

                            Message msg = createTopicSessionMessage();
                            msg.setIntProperty("type", 15);
                            msg.setStringProperty("id", csv.getChatId());
                            msg.setStringProperty("from",
                                    new RoledId(getUserId(), getRole()).toString());
                            // Publishes with delivery mode 2, priority 4 and a time-to-live of
                            // 3600000 ms, which is one hour. In JMS, delivery mode 2 is
                            // persistent.
                            pub.publish(msg, 2, 4, 3600000L);
                        } catch (Exception e) {
                            LOG.warn("", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_END_CHAT_SESSION, e, false);
                            // chatDestroyed is reported only after the end-of-session message was
                            // published; if publishing throws, the session is not told.
                            return;
                        }

                        try {
                            getSupervisorSession().chatDestroyed(csv.getChatId());
                        } catch (Exception e) {
                            LOG.warn("", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_CHAT_DESTROYED, e, false);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void monitorChatSession() {
    	LOG.entering("monitorChatSession", new Object[]{});
        synchronized (Storage.getInstance()) {
            final ChatSessionValue csv = getSelectedChatSession();
            if (csv == null) {
                return;
            }

            // The chat id is the window key, so only one monitor window opens per chat; create()
            // runs only when no window is shown for that id.
            WindowSingletonManager.getInstance().show(csv.getChatId(), new AbstractWindowHandler() {
                public Window create() {
                    Object[] obj = {
                            MessageConstants.MSG_REALLY_MONITOR_CHAT_SESSION,
                            MessageFormat.format(MessageConstants.MSG_ID_COLON_SPACE, csv.getChatId())
                    };

                    if (JOptionPane.showConfirmDialog(getClientFrame(), obj,
                            UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION) ==
                            JOptionPane.YES_OPTION) {
                        // The subscriber is created on the single chat executor, so it is ordered
                        // after any end-session publish queued earlier from endChatSession.
                        Future<TopicSubscriber> f = chatSubscriptionExecutor.submit(new Callable<TopicSubscriber>() {
                            @Override
                            public TopicSubscriber call() {
                                try {
                                    TopicSubscriber sub = createTopicSubscriber(chat.getTopic());
                                    return sub;
                                } catch (Exception e) {
                                    LOG.error("Failed to monitor chat session", e);
                                    Utils.displayError(getClientFrame(),
                                            MessageConstants.MSG_MONITOR_CHAT_SESSION, e, false);
                                    return null;
                                }
                            }
                        });

                        try {
                            // Waits at most 32768 ms (about 33 s) for the subscriber; on timeout
                            // the window is not created and create() returns null. The subscriber
                            // may still be created later on the executor and is then left unused.
                            TopicSubscriber sub = f.get(32768, TimeUnit.MILLISECONDS);
                            // sub is null if creating the subscriber failed; the error has already
                            // been shown, but the dialog is still built with it.
                            ChatMonitorDialog cmd = new ChatMonitorDialog(getClientFrame(), chat, csv.getChatId(),
                                    Chat.makeChatUserId(getUserId(), getRole()), csv.getLeader(),
                                    getTopicSession(), chatSessionsPublisher,
                                    sub,
                                    csv.getParticipants(), getObjectsCache().getUsers());

                            return cmd;
                        } catch (InterruptedException e) {
                            LOG.error("Failed to monitor chat session", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_MONITOR_CHAT_SESSION, e, false);
                        } catch (ExecutionException e) {
                            LOG.error("Failed to monitor chat session", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_MONITOR_CHAT_SESSION, e, false);
                        } catch (TimeoutException e) {
                            LOG.error("Failed to monitor chat session", e);
                            Utils.displayError(getClientFrame(),
                                    MessageConstants.MSG_MONITOR_CHAT_SESSION, e, false);
                        }
                    }

                    return null;
                }
            });
        }
    }
    
    @Override
    protected void viewMessagesSent() {
    	LOG.entering("viewMessagesSent", new Object[]{});
    	AgentStateValue asv = getSelectedAgent();
		if (asv == null) {
			return;
		}

		// Locks the agent state while its state is checked and the request is sent, so the check
		// and the request use the same snapshot.
		synchronized (asv) {
			// State 0 is treated as having no active agent session; the request is skipped and a
			// warning is shown.
			if (asv.getState() == 0) {
                Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
                        MessageConstants.MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_MSG_SENT,
                        asv.getUsername()));
                return;
			}

			try {
				// Request type 1 asks for messages sent. Type 2 is messages received and type 0 is
				// session history.
				sendRequestMessage(1, asv.getId());
			} catch (Exception e) {
				LOG.warn("", e);
				Utils.displayError(getClientFrame(),
						MessageConstants.MSG_REQUEST_MESSAGES_SENT, e, false);
			}
		}
    }
    
    @Override
    protected void viewMessagesReceived() {
    	LOG.entering("viewMessagesReceived", new Object[]{});
    	AgentStateValue asv = getSelectedAgent();
		if (asv == null) {
			return;
		}

		synchronized (asv) {
			if (asv.getState() == 0) {
                Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
                        MessageConstants.MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_MSG_RECEIVED,
                        asv.getUsername()));
                return;
			}

			try {
				sendRequestMessage(2, asv.getId());
			} catch (Exception e) {
				LOG.warn("", e);
				Utils.displayError(getClientFrame(),
						MessageConstants.MSG_REQUEST_MESSAGES_RECEIVED, e, false);
			}
		}
    }
    
    @Override
    protected void viewSessionHistory() {
    	LOG.entering("viewSessionHistory", new Object[]{});
    	AgentStateValue asv = getSelectedAgent();
		if (asv == null) {
			return;
		}

		synchronized (asv) {
			if (asv.getState() == 0) {
                Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
                        MessageConstants.MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_SESSION_HISTORY,
                        asv.getUsername()));
                return;
			}

			try {
				sendRequestMessage(0, asv.getId());
			} catch (Exception e) {
				LOG.warn("", e);
				Utils.displayError(getClientFrame(),
						MessageConstants.MSG_REQUEST_SESSION_HISTORY, e, false);
			}
		}
    }

	// Returns null when the user may see data for all skills (no filtering).
	private Set<Long> getMySkillFilter() {
		if (getCanViewDataForAllSkillsFlag()) {
			return null;
		}
		return Storage.getInstance().getUserAssignedSkills(getUserId());
	}

    @Override
    protected void viewParkedCalls() {
    	LOG.entering("viewParkedCalls", new Object[]{});
    	AgentStateValue asv = getSelectedAgent();
		if (asv == null) {
			return;
		}

		synchronized (asv) {
			if (asv.getState() == 0) {
                Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
                        com.syratec.cc.ui.i18n.supervisor.Messages.MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_PARKED_CALLS,
                        asv.getUsername()));
                return;
			}

			try {
				final Long agentId = asv.getId();
				final Collection<ParkedCall> unfilteredParkedCalls = getSupervisorSession().getParkedCallsList(
						agentId);
				// A call is kept if its own skill is one of the user's skills, or its campaign
				// uses one of them.
				final Set<Long> mySkills = getMySkillFilter();
				final Collection<ParkedCall> parkedCalls = new ArrayList<>();
				if (mySkills == null) {
					parkedCalls.addAll(unfilteredParkedCalls);
				} else {
					for (final ParkedCall call : unfilteredParkedCalls) {
						if (mySkills.contains(call.getSkillId()) || isCampaignWithSelectedSkills(call.getCampaignId(), mySkills)) {
							parkedCalls.add(call);
						}
					}
				}
				// The agent is read again from the selection for the title, so it can differ from
				// asv if the selection changed during the remote call.
				final String username = getSelectedAgent().getUsername();
				// When no calls are left after filtering, a warning is shown and no table opens.
				if (parkedCalls.size() == 0) {
					Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(
							com.syratec.cc.ui.i18n.supervisor.Messages.MSG_DOES_NOT_HAVE_PARKED_CALLS, username));
					return;
				}
				String title = MessageFormat.format(Strings.CAPTION_PARKED_CALLS, username);
				final JTable table = new Five9Table();

				final ParkedCallsModelData parkedCallsModel = new ParkedCallsModelData(
						new TableDataSourceImpl<>(parkedCalls),
						table, getObjectsCache(), getPersonalInfo().getPhoneNumberFormat());
				// Refresh fetches the list again and applies the same skill filter. Here the
				// permission flag is checked on each refresh, and the assigned skills are read
				// every time.
				displayTableWithRefreshOption(table, title, new ActionListener() {
					@Override
					public void actionPerformed(final ActionEvent event) {
						try {
							final Collection<ParkedCall> unfilteredParkedCalls = getSupervisorSession().getParkedCallsList(
									agentId);
							final Set<Long> mySkills = Storage.getInstance().getUserAssignedSkills(getUserId());
							final Collection<ParkedCall> update = new ArrayList<>();
							if (getCanViewDataForAllSkillsFlag()) {
								update.addAll(unfilteredParkedCalls);
							} else {
								for (final ParkedCall call : unfilteredParkedCalls) {
									if (mySkills.contains(call.getSkillId()) || isCampaignWithSelectedSkills(call.getCampaignId(), mySkills)) {
										update.add(call);
									}
								}
							}
							parkedCallsModel.updateValues(update);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				LOG.warn("", e);
				Utils.displayError(getClientFrame(),
						com.syratec.cc.ui.i18n.supervisor.Messages.MSG_REQUEST_PARKED_CALLS, e, false);
			}
		}
    }

	@Override
	public void resetCampaignDropCallStats(final CampaignStateValue csv)
			throws RemoteException, CampaignException,
			CanNotCreateCampaignMgrInstanceException,
			CampaignDoesNotExistException {
		LOG.entering("resetCampaignDropCallStats", new Object[]{csv});
		getSupervisorSession().resetCampaignDropCallStats(csv.getCampaignId());
	}


}
