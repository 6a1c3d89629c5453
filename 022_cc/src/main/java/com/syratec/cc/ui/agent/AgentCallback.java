/*
 * Contract between the agent UI parts and the central application: menu actions, call actions,
 * access to the data managers, listener registration and dialog helpers. In the shown code,
 * dialogs reach the callback manager and the main frame through it. The issue dialog calls
 * createIssueData on setup and calls logIssue on save with that same data.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CCUserSessionMatch;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.LivePersonAccountConfig;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.agent.AgentConnectorValue;
import com.syratec.cc.interfaces.agent.AgentIssueData;
import com.syratec.cc.ui.ApplicationCallback;
import com.syratec.cc.ui.agent.control.BrowserKeyStrokeListener;
import com.syratec.cc.ui.agent.control.SoftphoneController;
import com.syratec.cc.ui.agent.model.AgentData;
import com.syratec.cc.ui.agent.model.AgentInfo;
import com.syratec.cc.ui.agent.model.AgentPermissions;
import com.syratec.cc.ui.agent.model.AudioDeviceSelector;
import com.syratec.cc.ui.agent.model.AudioFileManager;
import com.syratec.cc.ui.agent.model.CRMManager;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.CallbackManager;
import com.syratec.cc.ui.agent.model.CampaignManager;
import com.syratec.cc.ui.agent.model.ErrorListener;
import com.syratec.cc.ui.agent.model.ParkedCallManager;
import com.syratec.cc.ui.agent.model.PreviewTask;
import com.syratec.cc.ui.agent.model.PreviewTaskInfo;
import com.syratec.cc.ui.agent.model.PreviewTimerManager;
import com.syratec.cc.ui.agent.model.RecordingsManager;
import com.syratec.cc.ui.agent.model.SkillManager;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.model.command.SimpleRequestListener;
import com.syratec.cc.ui.common.crmfieldtype.TypeSettings;
import com.syratec.cc.ui.model.SalesforceListener;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.station.StationInfo;

import java.awt.Component;
import java.awt.Frame;
import java.util.Collection;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * Extends ApplicationCallback parameterised with AgentInfo, so inherited methods work with
 * AgentInfo.
 */
public interface AgentCallback extends ApplicationCallback<AgentInfo> {

	AgentPermissions getPermissions();

	TypeSettings getTypeSettings();

	LivePersonAccountConfig getLivePersonAccountConfig();

	boolean restartingStation();

	void setRestartingStation(boolean restartingStation);

	// from menu
    public void showAbout();

    public void restartStation();

    public void makeEchoCall();

    public boolean isEchoCall();

    /**
     * The help result arrives through requestListener as a set of RoledId values, not as a return
     * value; issueForm and forSelf are passed as given.
     */
    public void requestHelp(RequestListener<Set<RoledId>> requestListener, CCUserSessionMatch httpSession, boolean issueForm,
        boolean forSelf);

    /**
     * Called when the issue dialog is set up; the returned data is kept and passed back to
     * logIssue together with the typed description.
     */
    AgentIssueData createIssueData();
    
    void logIssue(String comments, AgentIssueData issueData);

    public void helpContents();

    public void changePassword();

    public void requestTestCall();

    /**
     * Agent panels register their shortcuts here through AgentPanelBase.registerAccelerator.
     */
    public void registerAccelerator(KeyStroke keyStroke, Action action);

    // from call cards
    public void makeCall(Address phoneNumber, Long callerID, MakeCallReason makeCallReason);

    public void makePreviewCall(PreviewTask task, String accountNumber, String callerId);

    public void makeCallback(CallbackValue record);

    public boolean hasActiveVoiceTask();
    
    public boolean isOnWebChat();

    public String uncompletedEmailWarning();

    // from worker classes
    public boolean isRestartingStation();
    
    // getters
    public AgentData getAgentData();
    
    public TaskManager getTaskManager();
    
    public CRMManager getCRMManager();
    
    public RecordingsManager getRecordingsManager();

    public SkillManager getSkillManager();
    
    public CampaignManager getCampaignManager();

    public ParkedCallManager getParkedCallManager();

    public AudioFileManager getAudioFileManager();

    /**
     * AddCallbackDialog saves new callbacks through addCallback on this manager.
     */
    public CallbackManager getCallbackManager();

    public PreviewTimerManager getPreviewTimerManager();

    public AudioDeviceSelector getAudioDeviceSelector();

    public SoftphoneController getSoftphoneController();

    /**
     * Station listeners are plain Runnables, so they receive no event details.
     */
    public void addStationListener(Runnable listener);

    /**
     * Error listeners are added and removed in pairs, and Salesforce listeners follow the same
     * pairing.
     */
    public void addErrorListener(ErrorListener listener);

    public void removeErrorListener(ErrorListener listener);

    public void addSalesforceListener(SalesforceListener salesforceListener);

    public void removeSalesforceListener(SalesforceListener salesforceListener);

    public StationInfo getStationInfo(); 
    
    public void modifyCallbackDialog(CallbackValue callback); 
    
    public void addCallbackDialog(CallbackValue callbackValue, CRMRecordValue crmRecord, Collection<CRMRecordValue> agentCampaignCRMRecords);

	Preferences getUserPreferences();

	/**
	 * Used as the parent frame of the issue dialog.
	 */
	Frame getMainFrame();

	String getShownComments();

	/**
	 * Returns logged users through the listener as RoledId values, the same type that sendMessage
	 * and createChatSession take as recipients.
	 */
	void requestLoggedUsers(SimpleRequestListener<Collection<RoledId>> listener);

	void sendMessage(String message, RoledId[] recipientsArray);

	void createChatSession(RoledId newSession);

	void transferCurrentCall(Address address);

	/**
	 * Transfers the parked call with id parkedId to address; disposition, attempts and secs are
	 * passed along, and the outcome comes back through requestListener.
	 */
	void transferParkedCall(String parkedId, Address address, int disposition, long attempts, long secs, RequestListener<Object> requestListener);

	void addNumberToDnc(String phoneNumber);

	AgentObjectsCache getObjectsCache();

	void showIfVoiceEnabled(Component component);

	/**
	 * There is one overload for call tasks and one for preview tasks. The connector list comes
	 * back through the listener, and a connector from it can be passed to the
	 * processManualConnector overload for the same kind of task.
	 */
	void requestManualConnectors(CallTaskInfo taskInfo, RequestListener<Collection<AgentConnectorValue>> listener);

	void requestManualConnectors(PreviewTaskInfo taskInfo, RequestListener<Collection<AgentConnectorValue>> listener);

	void processManualConnector(AgentConnectorValue connectorValue, CallTask task);

	void processManualConnector(AgentConnectorValue connectorValue, PreviewTask task);

	BrowserKeyStrokeListener getBrowserKeyStrokeListener();

	void addBrowserAccelerator(KeyStroke keyStroke, JMenuItem execute);

	void doConnectivityTest();

}
