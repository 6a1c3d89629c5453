package com.syratec.cc.spi;
import com.syratec.cc.interfaces.AutodialCampaignSuppressedException;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CampaignListStatsValue;
import com.syratec.cc.interfaces.CampaignPerformanceStatsValue;
import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CampaignStatsValue;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.DialProfileInfo;
import com.syratec.cc.interfaces.ForceLogoutException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.MaintenanceModeStartedException;
import com.syratec.cc.interfaces.MaxRunningCampaignsException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ProhibitedDialingModeException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.supervisor.SupervisorUserValue;
import com.syratec.cc.jms.Chat;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.cc.ui.CreateTestCallDialog2;
import com.syratec.cc.ui.RoledUserNameGetter;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.cc.ui.supervisor.CCSupervisor;
import com.syratec.cc.ui.supervisor.SkillGroupDetailsFrame;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCache;
import com.syratec.cc.ui.supervisor.SupervisorObjectsCacheManager;
import com.syratec.cc.ui.supervisor.storage.GaugeSkillGroup;
import com.syratec.cc.ui.supervisor.storage.Storage;
import com.syratec.cc.ui.supervisor.storage.StorageUpdater;
import com.syratec.constants.client.nt.GenericConstants;
import com.syratec.constants.client.supervisor.LogConstants;
import com.syratec.constants.client.supervisor.MessageConstants;
import com.syratec.constants.client.supervisor.UIConstants;
import com.syratec.inf.interfaces.DetailedSkillGroupSnapshotValue;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;
import com.syratec.util.Reference;
import java.rmi.RemoteException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.jms.ObjectMessage;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class CCSupervisorSPIImpl extends CCSupervisor 
{
	private static final Logger LOG = new Logger(CCSupervisorSPIImpl.class);
	
	/**
	 * Campaign stats keyed by campaign id, held until that campaign's state update arrives.
	 */
	private final Map<Long,CampaignStatsValue> tempCampaignStats = new HashMap<Long,CampaignStatsValue>(); 

	private final SupervisorObjectsCacheManager cacheManager;
	
	private static class SessionData
	{
		private final String username;
		private final String sessionType;
		public SessionData(String username, String sessionType)
		{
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
	 * Maps a displayed role label to its role name; any unknown label gives the bracketed "none"
	 * text.
	 */
	private String getRoleBySessionType(String sessionType)
	{
		if (com.syratec.cc.ui.i18n.common.Strings.INFO_ROLE_ADMIN.equals(sessionType))
		{
			return "DomainAdmin";
		}
		else if (com.syratec.cc.ui.i18n.common.Strings.INFO_ROLE_SUPER.equals(sessionType))
		{
			return "DomainSupervisor";
		}
		else if (com.syratec.cc.ui.i18n.common.Strings.INFO_ROLE_AGENT.equals(sessionType))
		{
			return "Agent";
		}
		else
		{
			return com.syratec.i18n.Translator.bracket(com.syratec.cc.ui.i18n.common.Strings.TEXT_NONE);
		}
	}

	@Override
	protected void logoutUser()
	{
		LOG.entering("logoutUser");
		SessionData data = getSelectedSessionData();
		if (data == null)
		{
			return;
		}
		// A supervisor may not act on their own supervisor session; the same user in another role
		// is allowed.
		if (data.getUsername().equals(getPersonalInfo().getUserName()) 
				&& data.getSessionType().equals("DomainSupervisor"))
		{
			Five9OptionPane.showWarningDialog(getClientFrame(), MessageConstants.MSG_CANNOT_LOG_YOURSELF_OUT);
			return;
		}
		
		// The confirmation is shown on the Swing thread and its answer carried back through a
		// holder because this method may run off that thread.
		final Reference<Boolean> confirmed = new Reference<Boolean>(false);
		final String message = MessageFormat.format(MessageConstants.MSG_LOGOUT_FROM_SESSION, 
				data.getUsername(), 
				RoledUserNameGetter.translateRole(data.getSessionType()));
		UIUtils.swingInvokeAndWait(new Runnable()
		{
			@Override
			public void run()
			{
				confirmed.set(JOptionPane.showConfirmDialog(getClientFrame(), message, UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION);
			}
		});
		if (confirmed.get())
		{
			String error = "";
			try
			{
				getSupervisorSession().forcibleLogout(data.getUsername(), data.getSessionType());
				// Returning here skips the error dialog below, which is reached only after a
				// failed logout.
				return;
			}
			catch (ForceLogoutException e)
			{
				// Reason 0 means the session was not found and 1 means server errors; any other
				// reason falls back to the exception's text.
				switch (e.getReason())
				{
				case 0:
					error = com.syratec.cc.ui.i18n.supervisor.Messages.ERR_FORCESTOP_SESSION_NOT_FOUND;
					break;
				case 1:
					error = com.syratec.cc.ui.i18n.supervisor.Messages.ERR_FORCESTOP_SERVER_ERRORS;
					break;
				default:
					error = Utils.getExceptionDescription(e);
				}
			}
			catch (Exception e)
			{
				error = Utils.getExceptionDescription(e);
			}
			UIUtils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_LOGOUT_USER, data.getUsername()), error);
		}
	}

	@Override
	protected void requestChatWithUser()
	{
	    SessionData data = getSelectedSessionData();
	    if (data == null)
	    {
	        return;
	    }
		if (data.getUsername().equals(getPersonalInfo().getUserName()) 
				&& data.getSessionType().equals("DomainSupervisor"))
		{
			Five9OptionPane.showWarningDialog(getClientFrame(), MessageConstants.MSG_CANNOT_CHAT_WITH_YOURSELF);
			return;
		}
        RoledId userToChatWith = Chat.makeChatUserId(getObjectsCache().getUsers().findIdByName(data.getUsername()), data.getSessionType()); 
        requestChatWithUser( userToChatWith );
	}	    
		
	private void requestChatWithUser( final RoledId userToChatWith )
	{
        if (JOptionPane.showConfirmDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_REQUEST_CHAT_WITH, chat.getChatUserName(userToChatWith)), UIConstants.TITLE_CONFIRM, JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
        {
        	try
        	{
				createChatSession(userToChatWith);
			} 
        	catch (Exception e)
			{
				LOG.warn("", e);
				Utils.displayError(getClientFrame(), MessageFormat.format(MessageConstants.MSG_REQUEST_CHAT, userToChatWith), e, false);
			}
        }
	}

	@Override
	protected void sendMessageToUser()
	{
	    SessionData data = getSelectedSessionData();
	    if (data == null)
	    {
	        return;
	    }
		if (data.getUsername().equals(getPersonalInfo().getUserName()) 
				&& data.getSessionType().equals("DomainSupervisor"))
		{
			Five9OptionPane.showWarningDialog(getClientFrame(), Messages.INFO_CANNOT_SEND_MESSAGE_TO_YOURSELF);
			return;
		}
        RoledId userToSendTo = Chat.makeChatUserId(getObjectsCache().getUsers().findIdByName(data.getUsername()), data.getSessionType()); 
        sendMessageToUser( userToSendTo );
	}
	
    private void sendMessageToUser(final RoledId userToSendTo)
	{
		// The message input pane is built and shown later on the Swing thread.
		UIUtils.swingInvokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				final JTextArea text = UIUtils.createTextArea();
				if (UIUtils.showTextInputPane(getClientFrame(), 
						UIConstants.TITLE_SEND_MESSAGE,
						MessageFormat.format(MessageConstants.MSG_PLS_ENTER_MSG_TO_SEND_TO, 
								RoledUserNameGetter.get(userToSendTo, getObjectsCache().getUsers())), 
						text))
				{
					sendMessage(text.getText(), new RoledId[]{userToSendTo});
				}
			}
		});
	}

	@Override
	protected void saveAgent(SupervisorUserValue agent) throws Exception
	{
		getSupervisorSession().saveUser(agent);
	}
		
	@Override
	protected void sendTestCallToSkills()
	{
		LOG.entering("sendTestCallToSkills");
		List<Long> skills = getSelectedSkillGroups();
		// At least one skill group must be selected before the dialog opens.
		if (skills.size() == 0)
		{
			Five9OptionPane.showWarningDialog(getClientFrame(), MessageConstants.MSG_MUST_SELECT_AT_LEAST_ONE_SKILL);
			return;
		}
		CreateTestCallDialog2 ctcd = new CreateTestCallDialog2(getClientFrame(), skills, 
				uf, getObjectsCache().getCampaigns(), getObjectsCache().getSkills())
		{
			@Override
			protected void ok()
			{
				try
				{
		          int callsToSend = (Integer)numberOfCallsModel.getValue();
		          int timeout     = (Integer)callTimeoutModel.getValue();
	              int priority    = (Integer)priorityModel.getValue();
		          Long campaignId = null;
		          // A campaign is passed only when the campaign list is enabled; otherwise the
		          // test calls go out with a null campaign id.
		          if (listOfCampaigns.isEnabled())
		          {
		              campaignId = (Long)listOfCampaigns.getSelectedValue();
		          }
		          @SuppressWarnings("unchecked")
				  ArrayList<Long> skills = new ArrayList(Arrays.asList(((DefaultListModel)listOfSkills.getModel()).toArray()));
		          getSupervisorSession().sendTestCallsToSkills(skills, campaignId, callsToSend, priority, timeout);
		          Five9OptionPane.showMessageDialog(this, MessageFormat.format(MessageConstants.MSG_SENT_TEST_CALLS, Integer.toString(callsToSend)));
				}
				catch (Exception e)
				{
					CCSupervisorSPIImpl.LOG.warn("", e);
					Utils.displayError(getClientFrame(), MessageConstants.MSG_SENT_TEST_CALL_TO_SKILLS, e, false);
				}
			}
		};
		ctcd.setVisible(true);
	}

	@Override
	protected void getDetailedACDSnapshot()
	{
		LOG.entering("getDetailedACDSnapshot");
	    GaugeSkillGroup skill = getSelectedSkillGroup();
	    if (skill == null)
	    {
	    	return;
	    }
		final Long skillId = skill.getId();
		try 
		{
			DetailedSkillGroupSnapshotValue snapshot = getSupervisorSession().getDetailedACDSnapshot(skillId);
			if (snapshot == null)
			{
				Five9OptionPane.showWarningDialog(getClientFrame(), MessageFormat.format(MessageConstants.MSG_COULD_NOT_GET_DETAILED_SNAPSHOT, getObjectsCache().getSkills().getName(skillId)));
				return;
			}
			
			LOG.info(MessageFormat.format(LogConstants.LOG_DETAIL_SNAPSHOT_ID_AGENT_TASK_QSIZE, snapshot.getSkillId(), Integer.toString(snapshot.getReadyForCallAgentCount()),Integer.toString(snapshot.getInQueueCallCount())));
			final SkillGroupDetailsFrame sgdf = new SkillGroupDetailsFrame(snapshot, this);
			// Background poller: fetches a fresh snapshot for this skill group, pushes it into
			// shared storage and refreshes the details frame until the frame is hidden or a fetch
			// fails.
			Thread thread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					while (true)
					{
                        DetailedSkillGroupSnapshotValue snap = null;
                        try
						{
							snap = getSupervisorSession().getDetailedACDSnapshot(skillId);
                            // Put latest snapshot into storage
                            StorageUpdater updater = new StorageUpdater(Storage.getInstance());
                            updater.updateSkillGroup(snap.getSnapshot());
                            updater.flush();
                            LOG.info(String.format("Detailed Snapshot Thread %1$d::%2$d::%3$d", snap.getSkillId(), snap.getReadyForCallAgentCount(),snap.getInQueueCallCount()));
						}
						catch (Exception e)
						{
							// Any failure, including a null snapshot from the session, ends the
							// polling thread; the frame then keeps showing the last snapshot and
							// gets no further updates.
							LOG.error(MessageFormat.format(LogConstants.LOG_ERR_SNAPSHOT_THREAD, skillId, e.toString()), e);
							break;
						}

						if (!sgdf.isVisible())
						{
							break;
						}
						// The snapshot is handed to the Swing thread through a holder so the view
						// update runs on the event dispatch thread while this thread goes on
						// polling.
						final Reference<DetailedSkillGroupSnapshotValue> snapRef = new Reference<DetailedSkillGroupSnapshotValue>(snap);
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								sgdf.updateView(snapRef.get(), uf, getObjectsCache());
							}
						});
						
						// refresh interval
						try
						{
							// Fixed 10000 ms refresh interval; an interrupt ends the polling
							// thread rather than being swallowed.
							Thread.sleep(10000);
						}
						catch (InterruptedException e)
						{
							break;
						}
						if (!sgdf.isVisible())
						{
							break;
						}
					}
				}
			});
			thread.setName(MessageFormat.format("SkillGroupSnapshotThread[{0}]", snapshot.getSkillId()));
			// Daemon so an open details frame never keeps the JVM alive on exit.
			thread.setDaemon(true);
			// The frame is made visible before the thread starts, so the poller's first visibility
			// check does not end the loop at once.
			sgdf.setVisible(true);
			thread.start();
            // Put latest snapshot into storage
            StorageUpdater updater = new StorageUpdater(Storage.getInstance());
            updater.updateSkillGroup(snapshot.getSnapshot());
            updater.flush();
        } 
		catch (Exception e)
		{
			LOG.warn("", e);
			Utils.displayError(getClientFrame(), MessageConstants.MSG_GET_DETAILED_ACD_SNAPSHOT, e, false);
		}
	}

	@Override
	public DialProfileInfo getDialProfileInfo(Long profileId) 
    throws RemoteException, ObjectNotFoundException
    {
		return getSupervisorSession().getDialProfileInfo(profileId);
    }

    @Override
    protected void refreshCampaignRuntimeStatistic( List<Long> campaignIds ) throws Exception
    {
    	getSupervisorSession().refreshCampaignRuntimeStatistic(campaignIds);
    }

    @Override
	public Map<String,Collection<String>> checkCampaignQueueTime(CampaignStateValue csv, int lessThanTimeMs)
    throws CampaignException, RemoteException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException
    {
    	return getSupervisorSession().checkCampaignQueueTime(csv.getCampaignId(), lessThanTimeMs);
    }

    @Override
	public void startCampaign(CampaignStateValue csv)
    throws RemoteException, FinderException, CampaignException, IllegalCampaignStateException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, MaintenanceModeStartedException, MaxRunningCampaignsException, ProhibitedDialingModeException, AutodialCampaignSuppressedException
    {
    	getSupervisorSession().startCampaign(csv.getCampaignId());
    }
    
    @Override
	public void stopCampaign(CampaignStateValue csv)
    throws RemoteException, CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException, MaintenanceModeStartedException
    {
    	getSupervisorSession().stopCampaign(csv.getCampaignId());
    }
    
    @Override
	public void forceStopCampaign(CampaignStateValue csv)
    throws RemoteException, FinderException, CampaignException, CampaignDoesNotExistException, CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException
    {
    	getSupervisorSession().forceStopCampaign(csv.getCampaignId());
    }
    
    @Override
	public void resetCampaign(CampaignStateValue csv)
    throws RemoteException, FinderException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException
    {
    	getSupervisorSession().resetCampaign(csv.getCampaignId());
    }
    		
	@Override
	public void resetCampaignDispositions(CampaignStateValue csv,
			Collection<Long> dispositions, Long after, Long before)
	throws RemoteException, FinderException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException, IllegalCampaignStateException
	{
		getSupervisorSession().resetCampaignDispositions(csv.getCampaignId(), dispositions, after, before, getPersonalInfo().getUserName(), getPersonalInfo().getRoledId().getRole());
	}
	
	
	@Override
	public void resetDialingListsPosition(CampaignStateValue csv)
	throws RemoteException, CampaignException, CanNotCreateCampaignMgrInstanceException, CampaignDoesNotExistException
	{
		getSupervisorSession().resetDialingListsPosition(csv.getCampaignId());
	}

    @Override
    public void updateObjectLock(final ObjectType objectType, final Long objectId, final boolean lock)
            throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException 
    {
        // A null object id is sent as an empty string because the session takes the id as text.
        getSupervisorSession().updateObjectLock(objectType, objectId != null ? objectId.toString() : "", lock);
    }
    
    @Override
    public SupervisorObjectsCache getObjectsCache() {
        return cacheManager.getCache();
    }

    public ObjectStorage<?> getUserStorage() {
        return cacheManager.getCache().getUsers();
    }    
    
    @Override
    public void sendEmail(String from, String replyTo, String to, String subject, String body) throws RemoteException {
    	getSupervisorSession().sendEmail(from, replyTo, to, subject, body);
    }
    
    @Override
    public List<CampaignListStatsValue> getCampaignListStats(long campaignId, int step, int maxSteps, boolean allowAllLists, boolean allowIndividualLists) throws RemoteException {
    	return getSupervisorSession().getCampaignListStats(campaignId, step, maxSteps, allowAllLists, allowIndividualLists);
    }
	
	private void handleCampaignMessage( final ObjectMessage message ) 
    {
		try
		{
			// The "campaigntype" property picks the action: 0 and 2 carry a CampaignStateValue, 1
			// and 5 a campaign id to remove, and 6 is ignored; any other value is logged only.
			final int cpgActionType = message.getIntProperty("campaigntype");
			switch (cpgActionType)
			{
				case 0:
					campaignStateUpdate((CampaignStateValue)message.getObject());
					break;
				case 1:
                    removeCampaignValue((Long)message.getObject());
                    break;
				case 2:
					campaignStateUpdate((CampaignStateValue)message.getObject());
					break;
				case 5:
					removeCampaignValue((Long)message.getObject());
					break;
                case 6:
                    break;
				default:
					LOG.error("Cannot handle supervisor message: " + message);
					break;
			}
		}
		catch (Exception e)
		{
			LOG.error("", e);
			Utils.displayError(getClientFrame(), MessageConstants.MSG_HANDLE_CAMPAIGN_MESSAGE, e, false);
		}
	}

	private void campaignStateUpdate(CampaignStateValue value)
	{
		campaignStateUpdate(Collections.singleton(value));
	}
	
	private void campaignStateUpdate(Collection<CampaignStateValue> values)
	{
		Storage storage = Storage.getInstance();
		
        // Locking the shared storage keeps the cached campaign states and storage updates for a
        // batch consistent for other threads that also lock it.
        synchronized (storage) 
        {
			StorageUpdater updater = new StorageUpdater(Storage.getInstance());
			for (CampaignStateValue value : values)
			{
				// The previous state is read before the put so a state change can be detected
				// below.
				CampaignStateValue oldCsv = cpgStateHash.get(value.getCampaignId());	

		        cpgStateHash.put(value.getCampaignId(), value);
	
				updater.updateCampaign( value );
				
		        removeFromCampaignsWaitingForStateUpdate(value.getCampaignId());

		        if (!value.isOutbound()) {
		            CampaignPerformanceStatsValue cpsv = saveCampaignDropCallStatsNA(value.getCampaignId());
		            if (cpsv != null) {
		                updater.updateCampaign(cpsv);
		            }
		        }

				
		        // temp stats
		        {
		            // Stats that arrived before the campaign's state are held here and applied
		            // once, then dropped, when the state shows up.
		            CampaignStatsValue csv = tempCampaignStats.remove(value.getCampaignId());
		            if (csv != null)
		            {
		                updater.updateCampaign(csv, value.getType());
		            }
		        }

				
				// Popups and the agent pool update run only on the first state seen for a campaign
				// or on a real state change, not on every refresh.
				if (oldCsv == null || oldCsv.getState() != value.getState())
				{
					String message = MessageFormat.format(GenericConstants.CON_PARAM_COLON_PARAM, value.getCampaignName(), value.getSysMsg());
		             
					if (canViewPopupForCampaign(value.getCampaignId()))
					{
						switch (value.getState())
						{
						case 0:
						case 2:
						case 3:
							// For states 0, 2 and 3 a message is shown only when a previous state
							// exists and this system message is newer than the last one; a missing
							// previous message time counts as older.
							if (value.getSysMsg() != null && oldCsv != null && (oldCsv.getSysMsgTime() == null || value.getSysMsgTime() > oldCsv.getSysMsgTime()))
							{
								if (!value.getSysMsg().equals(GenericConstants.CON_EMPTY))
								{
									UIUtils.showScrollableMessage(getClientFrame(), message);
								}
							}
							break;
						case 1:
							// State 1 shows any non-empty system message once a previous state is
							// known, without the timestamp check.
							if (oldCsv != null && value.getSysMsg() != null && value.getSysMsg().length()!=0)
							{
								UIUtils.showScrollableMessage(getClientFrame(), message);
							}
							break;
						default:
							break;
						}
					}	            		
	            
					randomMonitor.updateAgentPool(value);
				}
			}
            
            // Collected updates are written to storage in one flush after the whole batch.
            updater.flush();
        }
	}	
}
