/*
 * Runs the chat agent session behind the agent UI: login, lookup of available agents, chat ready
 * state, taking the next chat and logout. Every request that touches lpAgentSession is queued on
 * one background thread, so the requests run one at a time in the order they were submitted. Login
 * creates the session and subscribes this controller to session events and to call and preview
 * task events; logout and forced logout unsubscribe, clear the session and fire onLogout. While
 * chats are open, the voice ready state on the TaskManager is lowered, and it is restored when the
 * last chat ends. Starting or ending a call or preview sets the chat availability to AWAY, or back
 * to the state saved before the call.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

import com.syratec.cc.interfaces.LivePersonAccountConfig;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.AgentAvailability;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.AgentInfo;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonAgentSession;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonAgentSessionListener;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChat;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatAdapter;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonChatStateEvent;
import com.syratec.cc.ui.agent.liveperson.agentapi.api.LivePersonException;
import com.syratec.cc.ui.agent.liveperson.agentapi.impl.LivePersonAccount;
import com.syratec.cc.ui.agent.liveperson.agentapi.impl.LivePersonAgentSessionFactory;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.SimpleTaskSubscriber;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.TaskSubscriber;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.model.ConnectionStateListener;
import com.syratec.cc.ui.model.ConnectionStateListenerAdapter;
import com.syratec.helper.Supplier;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.LateredListenersProxy;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JOptionPane;

public class WebChatControllerImpl implements WebChatController, LivePersonAgentSessionListener {

	static final Logger LOG = new Logger(WebChatControllerImpl.class);
	
	/**
	 * onLogin and onLogout are fired through laterProxy() rather than called directly on each
	 * listener.
	 */
	private final LateredListenersProxy<WebChatControllerListener> listeners;
	private final AgentCallback agentCallback;
	private final WebChatModelImpl model;
    /**
     * Has one thread, so a request submitted later never runs before or alongside an earlier one,
     * and lpAgentSession is read and replaced only by tasks on that thread.
     */
    private final ExecutorService agentSessionExecutor;
    private final TaskSubscriber[] taskSubscribers;
    /**
     * A null value means logged out: execute() drops requests while it is null. Login sets it; a
     * failed login, logout or forced logout clears it.
     */
    private LivePersonAgentSession lpAgentSession;
    /**
     * Read by getChatCount whenever a session exists, so it must be set before a login completes.
     */
    private Supplier<Integer> chatCountSupplier;
	/**
	 * Voice ready state captured when the first open chat is taken, restored when the last one
	 * ends or is transferred.
	 */
	private com.syratec.cc.ui.agent.model.ReadyState beforeChatReadyState;
	/**
	 * The lowered state this controller set when a chat was taken. The saved state is restored
	 * only if the visible state still equals it. It is assigned only when the state before the
	 * chat was CALLS_VM_READY or CALLS_READY; otherwise it keeps its previous value.
	 */
	private com.syratec.cc.ui.agent.model.ReadyState duringChatReadyState;
	/**
	 * Chats taken since beforeChatReadyState was captured and not yet ended; the state is restored
	 * when the last of them ends.
	 */
	private int openChatsCount;

	public WebChatControllerImpl(AgentCallback agentCallback, WebChatModelImpl model) {
		// Registering for connection events here means a broken connection forces a logout even
		// while logged out, where execute() drops the request. The task subscribers built below
		// are only added to the TaskManager by subscribe() after a successful login.
		listeners = LateredListenersProxy.create(WebChatControllerListener.class, LOG.getImpl());
        agentSessionExecutor = Executors.newSingleThreadExecutor();
		this.agentCallback = agentCallback;
		this.model = model;
		agentCallback.addConnectionStateListener(getConnectionStateListener());
		
		// Call and preview changes both lead to the same check, because either one counts as being
		// on a call in isOnCall().
		SimpleTaskSubscriber callTaskSubscriber = new SimpleTaskSubscriber(new CallTaskListenerAdapter() {
			@Override
			public void callStateChanged(CallTask task) {callOrPreviewStateChanged();}
		});
		
		SimpleTaskSubscriber previewTaskSubscriber = new SimpleTaskSubscriber(new PreviewTaskListenerAdapter() {
			@Override
			public void previewStateChanged(PreviewTask task) {callOrPreviewStateChanged();}
		});
		
		taskSubscribers = new TaskSubscriber[] {callTaskSubscriber, previewTaskSubscriber};
	}
	
	@Override
	public void addListener(WebChatControllerListener listener) {
		listeners.addListener(listener);
	}

	@Override
	public void removeListener(WebChatControllerListener listener) {
		listeners.removeListener(listener);
	}

    @Override
    public int getChatCount() {
        // Returns 0 without asking the supplier when logged out; logout relies on this to skip its
        // confirmation.
        return lpAgentSession == null? 0:
            chatCountSupplier.get();
    }
	
	@Override
	public void setChatCountSupplier(Supplier<Integer> chatCountSupplier) {
		this.chatCountSupplier = chatCountSupplier;
	}
	
	@Override
	public AgentCallback getAgentCallback() {
		return agentCallback;
	}

    @Override
	public void login(final String userName, final String password, final WebChatRequestCallback<Void> callback) {
		LOG.entering("login", new Object[]{userName, "***"});
		// Submitted to the executor directly, because execute() drops tasks while lpAgentSession
		// is null, which is always the case before the first login.
		agentSessionExecutor.execute(createLoginRequest(userName, password, callback));
	}
	
    @Override
    public void getAvailableAgents(final Collection<String> skills, final WebChatRequestCallback<Collection<AgentInfo>> callback) {
    	LOG.entering("getAvailableAgents", new Object[]{skills});
    	Runnable request = LivePersonTaskRequest.create(new LivePersonTask<Collection<AgentInfo>>() {
    		@Override
    		public Collection<AgentInfo> execute() throws LivePersonException {
    			// A logout queued before this task may have cleared the session by the time it
    			// runs, so an empty list is returned instead.
    			if (lpAgentSession == null) {
    				return Collections.emptyList();
    			}
    			ArrayList<AgentInfo> result = new ArrayList<AgentInfo>();
    			// Results are concatenated per skill without removing duplicates, so an agent
    			// available for two skills appears twice; an empty skills collection gives an
    			// empty list.
    			for (String skill : skills) {
    				result.addAll(lpAgentSession.getAvailableAgents(null, skill));
    			}
    			return result;
    		}
    	}, callback);
    	execute(request);
    }
    
    @Override
    public void setReadyState(final boolean isReady, final WebChatRequestCallback<Void> callback) {
    	LOG.entering("setReadyState", new Object[]{isReady});
    	Runnable request = LivePersonTaskRequest.create(new LivePersonTask<Void>() {
    		@Override
    		public Void execute() throws LivePersonException {
    			// The session is updated first, so if it throws, the model keeps its old state and
    			// the error goes to the callback.
    			lpAgentSession.setAgentAvailability(isReady? AgentAvailability.ONLINE: AgentAvailability.AWAY);
    			model.setReadyState(isReady? ReadyState.READY: ReadyState.NOT_READY);
    			return null;
    		}
    	}, callback);
    	execute(request);
    }
    
    @Override
    public void takeNextChat(final WebChatRequestCallback<Void> callback) {
    	LOG.entering("takeNextChat", new Object[0]);
    	Runnable request = LivePersonTaskRequest.create(new LivePersonTask<Void>() {
    		@Override
    		public Void execute() throws LivePersonException {
    			// The voice state is lowered before accepting. A failed accept is balanced by
    			// restoreAgentReadyState, so openChatsCount stays matched with the chats that are
    			// actually open.
    			changeAgentReadyState();
    			final LivePersonChat newChat;
    			try {
    				newChat = lpAgentSession.acceptNextAvailableChat();
    			} catch (LivePersonException e) {
    				restoreAgentReadyState();
    				throw e;
    			}
    			model.addChat(newChat);
    			// Each chat brings about exactly one restore: the listener removes itself on the
    			// first ENDED or TRANSFERED event, so a later event cannot count the chat down
    			// twice.
    			newChat.addListener(new LivePersonChatAdapter() {
    				@Override
					public void onIncomingChatStateEvent(LivePersonChatStateEvent chatStateEvent) {
    					switch (chatStateEvent.getState()) {
						case ENDED:
						case TRANSFERED: {
							restoreAgentReadyState();
							newChat.removeListener(this);
							
							break;
						}
						default: {
							break;
						}
    					}
					}
				});
    			return null;
    		}
    	}, callback);
    	execute(request);
    }

    @Override
    public void logout(final WebChatRequestCallback<Void> callback) {
    	int chatToClose = getChatCount();
    	// A confirmation is shown only when chats are open. Any answer other than YES, including
    	// closing the dialog, reports success without logging out.
    	int logout = chatToClose == 0? JOptionPane.YES_OPTION : Five9OptionPane.showOptionDialog(agentCallback.getMainFrame(),
					MessageFormat.format(Messages.QUEST_LP_LOGOUT, chatToClose), Strings.CAPTION_LP_LOGOUT, JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, null, null, true, false);
    	if (logout != JOptionPane.YES_OPTION) {
    		callback.onSuccess(null);
    	} else {
	    	Runnable request = LivePersonTaskRequest.create(new LivePersonTask<Void>() {
	    		@Override
	    		public Void execute() throws LivePersonException {
	        		// The session is cleared before onLogout fires, so listeners that call
	        		// getChatCount see 0.
	        		lpAgentSession.gracefulLogout();
	        		unsubscribe();
	        		lpAgentSession = null;
	        		listeners.laterProxy().onLogout(null);
	    			return null;
	    		}
	    	}, callback);
	    	execute(request);
    	}
    }
    
    private ConnectionStateListener getConnectionStateListener() {
		return new ConnectionStateListenerAdapter() {
			@Override
			public void onConnectionBroken() {
				LOG.entering("onConnectionBroken", new Object[0]);
				forceLogout();
			}
		};
	}
    
    public void forceLogout() {
    	LOG.entering("forceLogout", new Object[0]);
    	// If no session exists, execute() drops the task, so a broken connection while logged out
    	// does nothing.
    	execute(new Runnable() {
    		@Override
    		public void run() {
        		lpAgentSession.forcedLogout();
        		unsubscribe();
        		lpAgentSession = null;
        		listeners.laterProxy().onLogout(null);
    		}
    	});
    }
    
    private void execute(Runnable task) {
        if (lpAgentSession != null) {
        	agentSessionExecutor.execute(task);
        }
    }

	@Override
	public void onRingingCountChanged(int ringingCount) {
		model.setRingingCount(ringingCount);
	}

    @Override
    public void onSessionClosed() {
        LOG.entering("onSessionClosed", new Object[0]);
        forceLogout();
        // The warning is shown at once; the logout itself is only queued and may not have run yet.
        Five9OptionPane.showWarningDialog(agentCallback.getMainFrame(), Messages.INFO_LP_FORCE_LOGOUT);
    }
    
    @Override
    public void onUnreadMessagesChanged() {
        model.onUnreadMessagesChanged();
    }
    
    /**
     * Example: with CALLS_READY and reason codes enabled, the state becomes TASK_COMPLETION and
     * openChatsCount becomes 1. A second chat taken while the state is still TASK_COMPLETION only
     * raises the count to 2. If the agent has changed the state between chats, the count restarts
     * at 1 and the new current state is saved as the original. States other than CALLS_VM_READY
     * and CALLS_READY are saved but not changed.
     */
    protected void changeAgentReadyState()
    {
    	com.syratec.cc.ui.agent.model.ReadyState currentReadyState = getTaskManager().getReadyState();
    	// A state this controller already lowered for an open chat is not taken as the original.
    	if (openChatsCount > 0 && currentReadyState == duringChatReadyState) {
    		openChatsCount++;
    		return;
    	}
    	openChatsCount = 1;
    	beforeChatReadyState = currentReadyState;
    			
    	if ( beforeChatReadyState == com.syratec.cc.ui.agent.model.ReadyState.CALLS_VM_READY ) {
    		this.duringChatReadyState = com.syratec.cc.ui.agent.model.ReadyState.VM_READY;
    		getTaskManager().setReadyState(this.duringChatReadyState);
    	} else if (beforeChatReadyState == com.syratec.cc.ui.agent.model.ReadyState.CALLS_READY) {
    		boolean showReasonCodes = agentCallback.getPermissions().getReasonCodesEnabled();
    		this.duringChatReadyState = showReasonCodes?
    				com.syratec.cc.ui.agent.model.ReadyState.TASK_COMPLETION : com.syratec.cc.ui.agent.model.ReadyState.NOT_READY;
    		getTaskManager().setReadyState(this.duringChatReadyState);
    	}
    }
    
    /**
     * Counts down one open chat. Only the last one changes anything, and only if the visible state
     * is still the lowered one; a state the agent picked during the chat is left alone.
     */
    protected void restoreAgentReadyState()
    {
    	LOG.entering("restoreAgentReadyState", new Object[0]);
    	LOG.debug("duringChatReadyState: " + duringChatReadyState + "; beforeChatReadyState: " + beforeChatReadyState + "; taskManager.readyState: " + getTaskManager().getReadyState());
    	// The state stays lowered while another chat taken with it is still open.
    	if (openChatsCount > 1) {
    		openChatsCount--;
    		return;
    	}
    	openChatsCount = 0;
    	if ( getTaskManager().getVisibleReadyState() != duringChatReadyState )
    		return;
    	
    	// Example: the state was CALLS_VM_READY before the chat and the allowed voice states are
    	// now CALLS_READY and VM_READY, so CALLS_READY is set. If none of the candidates is
    	// allowed, the lowered state stays.
    	final Collection<com.syratec.cc.ui.agent.model.ReadyState> readyStates = getTaskManager().getVoiceReadyStates();
    	LOG.debug("available ready states: " + readyStates);
		if (readyStates.contains(beforeChatReadyState)) {
			getTaskManager().setReadyState(beforeChatReadyState);
		} else if (beforeChatReadyState == com.syratec.cc.ui.agent.model.ReadyState.CALLS_VM_READY && 
				readyStates.contains(com.syratec.cc.ui.agent.model.ReadyState.CALLS_READY)) {
			getTaskManager().setReadyState(com.syratec.cc.ui.agent.model.ReadyState.CALLS_READY);
		} else if (beforeChatReadyState == com.syratec.cc.ui.agent.model.ReadyState.CALLS_VM_READY
				&& readyStates.contains(com.syratec.cc.ui.agent.model.ReadyState.VM_READY)) {
			getTaskManager().setReadyState(com.syratec.cc.ui.agent.model.ReadyState.VM_READY);
		}
    }

	/**
	 * An existing session is reused; otherwise an account read from the environment or system
	 * properties takes precedence over the configured account, which uses API version "1". If
	 * login or the AWAY call throws, the session is discarded so the next attempt builds a new
	 * one. The model starts as ON_CALL when a call or preview is active and NOT_READY otherwise,
	 * and the subscriptions are made before onLogin fires.
	 */
	private Runnable createLoginRequest(final String userName, final String password, final WebChatRequestCallback<Void> callback) {
		LivePersonTask<Void> task = new LivePersonTask<Void>() {
    		@Override
    		public Void execute() throws LivePersonException {
    			if (lpAgentSession == null) {
    				LivePersonAccount account = readAccountFromSystemProperties();
    				if (account == null) {
    					LivePersonAccountConfig accountConfig = agentCallback.getLivePersonAccountConfig();
        				account = new LivePersonAccount(
        					accountConfig.getAccountId(),
        					"1",
        					accountConfig.getAppKey(),
        					accountConfig.getAppSecret(),
        					accountConfig.getAccessToken(),
        					accountConfig.getAccessTokenSecret());
    				}
    				lpAgentSession = LivePersonAgentSessionFactory.create(account);
    			}
    			try {
    				lpAgentSession.login(userName, password);
    				lpAgentSession.setAgentAvailability(AgentAvailability.AWAY);
    			} catch (LivePersonException e) {
    				lpAgentSession = null;
    				throw e;
    			}
    			model.initialize(isOnCall()? ReadyState.ON_CALL: ReadyState.NOT_READY);
    			subscribe();
	    		    listeners.laterProxy().onLogin(null);
    			return null;
    		}
    	};
    	return LivePersonTaskRequest.create(task, callback);
	}

	/**
	 * Acts only when the model disagrees with the call state. Example: the model is READY and a
	 * call starts, so availability becomes AWAY and the model ON_CALL. When the call ends, the
	 * state saved before the call comes back, with ONLINE only if that state was READY. Session
	 * errors are only logged, and then the model is left unchanged.
	 */
	private void callOrPreviewStateChanged() {
		LOG.entering("callOrPreviewStateChanged", new Object[0]);
		execute(new Runnable() {
			@Override
			public void run() {
        		boolean isOnCall = isOnCall();
        		ReadyState readyState = model.getReadyState();
        		if (isOnCall && readyState == ReadyState.ON_CALL ||
        				!isOnCall && readyState != ReadyState.ON_CALL) {
        			return;
        		}
        		try {
	        		if (isOnCall) {
	        			lpAgentSession.setAgentAvailability(AgentAvailability.AWAY);
	        			model.setReadyState(ReadyState.ON_CALL);
	        		} else {
	        			ReadyState beforeCallReadyState = model.getBeforeCallReadyState();
						lpAgentSession.setAgentAvailability(beforeCallReadyState == ReadyState.READY? AgentAvailability.ONLINE: AgentAvailability.AWAY);
	        			model.setReadyState(beforeCallReadyState);
	        		}
        		} catch (LivePersonException e) {
        			LOG.error(e);
        		}
			}
		});
	}

	private boolean isOnCall() {
		// A started call or a preview being processed both count as being on a call.
		return getTaskManager().callState().callStarted() || getTaskManager().previewState().processing();
	}

	/**
	 * Requires a non-null lpAgentSession. unsubscribe must run against the same session before it
	 * is replaced, or this controller stays registered on it.
	 */
	protected void subscribe() {
		lpAgentSession.addListener(this);
		for (TaskSubscriber taskSubscriber : taskSubscribers) {
			getTaskManager().addTaskSubscriber(taskSubscriber);
		}
	}
	
	protected void unsubscribe() {
		lpAgentSession.removeListener(this);
		for (TaskSubscriber taskSubscriber : taskSubscribers) {
			getTaskManager().removeTaskSubscriber(taskSubscriber);
		}
	}

	private TaskManager getTaskManager() {
		return agentCallback.getTaskManager();
	}
	
	/**
	 * Returns null when no account id is set, and login then falls back to the configured account.
	 * Once an id is present, every other value is required, and a missing one throws a
	 * RuntimeException out of the login task.
	 */
	private static LivePersonAccount readAccountFromSystemProperties() {
		LOG.entering("readAccountFromSystemProperties", new Object[0]);
		String accountId = getSysProperty("five9.lp.account.id", false);
		if (StrUtils.isBlank(accountId)) {
			return null;
		}
		String apiVersion = getSysProperty("five9.lp.account.apiVersion", true);
		String appKey = getSysProperty("five9.lp.account.appKey", true);
		String appSecret = getSysProperty("five9.lp.account.appSecret", true);
		String token = getSysProperty("five9.lp.account.token", true);
		String tokenSecret = getSysProperty("five9.lp.account.tokenSecret", true);
		
		return LOG.exitAndReturn("readAccountFromSystemProperties",
				new LivePersonAccount(accountId, apiVersion, appKey, appSecret, token, tokenSecret));
	}
	
	/**
	 * An environment variable wins. The system property is read only when the variable is blank,
	 * and the required check applies only to that fallback. A property that is not required and is
	 * missing yields whatever System.getProperty returned.
	 */
	private static String getSysProperty(String name, boolean required) {
		LOG.entering("getSysProperty", new Object[]{name, required});
		String value = System.getenv(name);
		if (StrUtils.isBlank(value)) {
			value = System.getProperty(name);
			if (required && StrUtils.isBlank(value)) {
				throw new RuntimeException("Required system property "+name+" is undefined");
			}
		}
		// values may be secrets, so only a mask is traced
		LOG.exitAndReturn("getSysProperty", "***");
		return value;
	}
	
}
