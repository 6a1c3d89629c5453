package com.syratec.cc.interfaces;

import com.syratec.cc.connectors.ConnectorExecutionResultInfo;
import com.syratec.cc.interfaces.agent.AgentCAVValue;
import com.syratec.cc.interfaces.agent.AgentCRMFieldInfoLight;
import com.syratec.cc.interfaces.agent.AgentCampaignProfileValue;
import com.syratec.cc.interfaces.agent.AgentConnectorValue;
import com.syratec.cc.interfaces.agent.AgentDispositionValue;
import com.syratec.cc.interfaces.agent.AgentGroupValue;
import com.syratec.cc.interfaces.agent.AgentIssueData;
import com.syratec.cc.interfaces.agent.AgentManualCallsConfig;
import com.syratec.cc.interfaces.agent.AgentPromptValue;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.interfaces.agent.AgentUserGroupValue;
import com.syratec.cc.interfaces.agent.AgentUserValue;
import com.syratec.cc.interfaces.agent.CampaignDispositionsInfo;
import com.syratec.cc.ui.common.CallSession;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VoicemailException;
import com.syratec.cc.vm.common.VoicemailField;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.cti.verint.SessionRecordingException;
import com.syratec.cti.verint.ris.ContentType;
import com.syratec.db.DatabaseException;
import com.syratec.inf.acct.interfaces.InsufficientFundsException;
import com.syratec.inf.acct.interfaces.PSTNBillRateNotFoundException;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.interfaces.CRMAmbiguityException;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMSessionLookupResult;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.inf.interfaces.CallExpiredException;
import com.syratec.inf.interfaces.CallLookupResult;
import com.syratec.inf.interfaces.CallNotFoundException;
import com.syratec.inf.interfaces.CallerDisconnectedException;
import com.syratec.inf.interfaces.ContactLookupCriteria;
import com.syratec.inf.interfaces.DNCNumberException;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.IllegalCallStateException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.LookupCRMSessionsOption;
import com.syratec.inf.interfaces.MultipleCRMLookupException;
import com.syratec.inf.interfaces.OutOfHardwareResources;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.SimilarCRMRecordException;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.util.Pair;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * Session interface for agent clients.
 * Combines agent functions and telephone (CTI) functions;
 * core session functions come from CCUserSession.
 */
public interface CCAgentSession extends CCUserSession {

	/**
	 * Interface fields are implicitly public static final, and this compile-time constant is
	 * copied into calling code, so clients must be recompiled after any change.
	 */
	int CONTACT_LOOKUP_LIMIT = 1000; // max number of records returned when looking up contact records
	
	
	
	// agent functions
	//
	
	/** returns user info */
	UserInfo getUserInfo() throws java.rmi.RemoteException;
	
	/** change ready state */
	StateUpdate changeReadyState(boolean readyState, boolean force, long reasonCodeId ) throws java.rmi.RemoteException;
	/**
	 * This takes the same arguments as changeReadyState and also returns a StateUpdate, so callers
	 * pick the timing by choosing the method rather than by passing a flag.
	 */
	StateUpdate changeReadyStateImmediately(boolean readyState, boolean force, long reasonCodeId ) throws java.rmi.RemoteException;
	/**
	 * This shares the readyState, force and reasonCodeId signature with the two methods above, so
	 * a change to one argument list should be made in all three.
	 */
	StateUpdate changeReadyStateAtEndOfCall(boolean readyState, boolean force, long reasonCodeId ) throws java.rmi.RemoteException;

	// set active skills
	Collection<Long> setActiveSkills(Collection<Long> skillIds) throws RemoteException; 
	
	// log jms failure
	void logBadJmsConnection() throws java.rmi.RemoteException;

	// trigger a test call
	void requestTestCall() throws java.rmi.RemoteException, Exception;
	
	
	
	// telephone management: primary agent operations
	//
	
	// task operations
	//
	
	/** agent or supervisor accepts task */
	void taskAccepted(TaskId taskId, long time, boolean muteCapable, boolean treatment) throws java.rmi.RemoteException, CallExpiredException, CallerDisconnectedException;
	
	/** agent or supervisor rejects task */
	void taskRejected( TaskId taskId, long reasonCodeId ) throws java.rmi.RemoteException, CallExpiredException, CallerDisconnectedException;
	
	/** task was disconnected */
	void callDisconnected(String callId)throws java.rmi.RemoteException;
	
	
	// misc
	//
	
	/** set attached data */
	void setCallAttachedData(String callId, CallAttachedData callAttachedData)throws java.rmi.RemoteException;
	
	/** get comments */
	ArrayList<CommentsInfo> getComments(String callId) throws java.rmi.RemoteException;
	
	/** update call crm id */
	void setCallCRMId(String callId, Long crmId) throws RemoteException;
	
	/** update record state */
	void updateRecordState(String callId, long callListId, long recordStateId) throws RemoteException;
	
	/** disposition task */
	void taskDispositioned(TaskId taskId, long dispositionId, long disClassId) throws RemoteException;
	
	
	
	// task operations: events initiated by agent
	//
	
	/** extend call */
	void extendCall()throws java.rmi.RemoteException, Exception;
	
	/** cancel extend call */
	void cancelExtendCall(String callId, Long holdId, long overFlag)throws java.rmi.RemoteException, Exception;
	
	/** place call on hold */
	void placeCallOnHold(String callId)throws java.rmi.RemoteException, Exception;
	
	/** take call off hold */
	void takeCallOffHold(String callId)throws java.rmi.RemoteException, CallNotFoundException,Exception;
	
	/** park call */
	void parkCall(String callId)throws java.rmi.RemoteException, Exception;
	
	/** retrieve parked call */
	void retrieveCall(String callId)throws java.rmi.RemoteException, Exception;
	
	/** Agent wants to transfer */
	void transfer(TaskId taskId, Address number, int transferType, boolean isConsult, Long orgId, long timeout)throws java.rmi.RemoteException, Exception;
	
	/** Agent wants to transfer parked call */
	void transferParkedCall(TaskId taskId, Address number, int transferType, Long orgId, long timeout)throws java.rmi.RemoteException, Exception;
	
	/** transfer complete */
	void transferComplete(String callId)throws java.rmi.RemoteException, Exception;
	
	/** transfer cancel */
	void transferCancel(String callId) throws java.rmi.RemoteException, Exception;
	
	/** request to start recording active call */
	void startRecordingCall(String callId)throws java.rmi.RemoteException, RecordingException, MaxSimultaneousRecordingsReachedException;
	
	/** request to stop recording active call */
	void stopRecordingCall(String callId)throws java.rmi.RemoteException, Exception;
	
	/** request to pause verint recording */
	void pauseVerintCallRecording(String callId, ContentType contentType, String ruleId)throws java.rmi.RemoteException, SessionRecordingException;
	
	/** request to resume verint recording */
	void resumeVerintCallRecording(String callId, ContentType contentType, String ruleId)throws java.rmi.RemoteException, SessionRecordingException;
	
	/** Agent tries to conference in another party */
	CallInfo conferenceIn(String callId, Address conferenceNumber, boolean isConsult, boolean setTimeLimit)throws java.rmi.RemoteException, Exception;
	
	/** complete consult conference */
	void completeConference(String callId)throws java.rmi.RemoteException, Exception;
	
	/** Agent adds a call to the conference of the master call */
	void addCallToConference(String masterCallId, String callId)throws java.rmi.RemoteException, Exception;
	
	/** Agent removes a call (or all calls) from the conference */
	void removeCallFromConference(String callId, String conferencedId, boolean all)throws java.rmi.RemoteException, Exception;
	
	/** leave conference */
	void leaveConference(String callId, Long orgId, long timeLimit, String numberName)throws java.rmi.RemoteException, Exception;
	
	
	
	// misc operations
	//
	
	/** register callsession to handle events */
	void registerCallSession(CallSession callSession) throws RemoteException;
	
	/** get list of all phone booth names */
	String[] getNumberNames() throws RemoteException;
	
	
	
	// general info
	//
	
	/** get skills */
	Collection<AgentUserGroupValue> getAllSkills() throws RemoteException, FinderException;
	
	/** get campaigns */
	Collection<Long> getAvailableCampaigns() throws RemoteException, FinderException;
	
	/** get campaigns */
	Collection<AgentCampaignValue> getCampaigns() throws RemoteException;
	
	/** get users */
	Collection<AgentUserValue> getUsers() throws RemoteException, FinderException;
	
	/** get dispositions */
	Collection<AgentDispositionValue> getDispositions()throws RemoteException;
	
	/** get speed dials */
	Collection<SpeedDialLightValue> getSpeedDials()throws RemoteException;
	
	/** get connectors */
	Collection<AgentConnectorValue> getConnectors()throws RemoteException, FinderException;
	
	/** get reason codes */
	Collection<AgentReasonCodeValue> getReasonCodes()throws RemoteException;
	
	/** get prompts */
	Collection<AgentPromptValue> getPrompts()throws RemoteException;
	
	/** get cavs */
	Collection<AgentCAVValue> getCAVs() throws RemoteException;
	
	/** get agent groups */
	Collection<AgentGroupValue> getAgentGroups() throws RemoteException;
	
	
	
	// campaign specific information
	//
	
	/** return campaign script*/
	byte[] getScriptForCampaign(Long campaignId) throws java.rmi.RemoteException, javax.ejb.FinderException;
	
	/** return campaign dispositions*/
	CampaignDispositionsInfo getDispositionsForCampaign(Long campaignId, int callTypeFilter) throws java.rmi.RemoteException, javax.ejb.FinderException;
	
	/** return campaign worksheet*/
	Collection<PDQuestionValue> getWorksheetForCampaign(Long campaignId)throws java.rmi.RemoteException, javax.ejb.FinderException;
	
	/** Return list of connectors associated with this campaign */
	Collection<Long> getConnectorsForCampaign(Long campaignId) throws RemoteException, FinderException;
	
	
	
	// callback
	//
	
	/** get all callbacks for this agent */
	Collection<CallbackValue> getCallbacks()throws java.rmi.RemoteException, javax.ejb.FinderException;
	
	/** add a new callback */
	Long addCallback(CallbackValue callback)throws java.rmi.RemoteException, javax.ejb.FinderException, javax.ejb.CreateException;
	
	/** remove an existing callback */
	void removeCallback(CallbackValue callback)throws java.rmi.RemoteException, javax.ejb.FinderException, javax.ejb.RemoveException;
	
	/** update an existing callback */
	void updateCallback(CallbackValue callback)throws java.rmi.RemoteException, javax.ejb.FinderException;
	
	/** get callbacks inside defined period */
	Collection<CallbackValue> getCallbacks(long from, long till, boolean isActive)throws java.rmi.RemoteException, javax.ejb.FinderException;
	
	
	
	// outbound on-demand call methods
	//
	
	/** make outbound call */
	void makeCall(Address address, Long orgId, MakeCallReason reason)throws RemoteException, MakeCallException, StationConnectException, InsufficientFundsException, CallNotInTimeException, CRMAmbiguityException, DNCNumberException, javax.ejb.ObjectNotFoundException,MultipleCRMLookupException, PSTNBillRateNotFoundException;
	
	
	
	// voicemail functions
	//
	
	/** Returns list of personal voicemails */
	List<VoicemailValue> getPersonalVoicemails(Selector<VoicemailField> selector) throws RemoteException, DatabaseException;
	
	/** Returns number of new and total personal voicemails */
	Pair<Integer,Integer> getPersonalVoicemailCount() throws RemoteException, DatabaseException;
	
	/** remove personal voicemail */
	void removePersonalVoicemail(long voicemailId) throws RemoteException, VoicemailNotFoundException, DatabaseException;
	
	/** update personal voicemail */
	VoicemailValue updatePersonalVoicemail(long voicemailId, String title, String notes) throws RemoteException, VoicemailNotFoundException, DatabaseException;
	
	/** Removes new flag from personal voicemail */
	VoicemailValue clearPersonalVoicemailNewFlag(long voicemailId) throws RemoteException, VoicemailNotFoundException, DatabaseException;
	
	/** Transfers personal voicemail to the given destination */
	void transferPersonalVoicemail(long voicemailId, Address destination) throws RemoteException, VoicemailNotFoundException, DatabaseException, VoicemailException;
	
	/** Transfers skill voicemail to the given destination */
	void transferSkillVoicemail(String udi, Long fromCallbackListId, Address destination) throws RemoteException, VoicemailNotFoundException, DatabaseException, VoicemailException;
	
	
	
	// recording methods
	//
	
	/** Returns specified recording */
	RemoteBlockFile getRecording(Long recordingId) throws java.rmi.RemoteException, javax.ejb.FinderException, FileNotFoundException, DatabaseException;
	
	
	
	// crm methods
	//
	
	/** Get CRM records for the given ids */
	CRMRecordValue[] getCRMRecords(long[] crmIds) throws RemoteException, InfException;

	
	/**
	 * Adds CRM record
	 */
	@Deprecated
	CRMRecordValue addCRMRecord(CRMRecordValue record) throws RemoteException, CRMRecordDuplicateException, CRMFieldValueIncorrectException, SimilarCRMRecordException, InfException;
	
	/**
	 * Updates CRM record
	 */
	@Deprecated
	CRMRecordValue updateCRMRecord(CRMRecordValue record) throws RemoteException, CRMFieldValueIncorrectException, CRMRecordObsoleteException, CRMRecordDoesNotExistException, CRMRecordDuplicateException, InfException;
	

	
	/**
	 * Get metadata for CRM fields.
	 * @return list of crm field information objects
	 * @throws RemoteException
	 */
	List<AgentCRMFieldInfoLight> getAgentCRMFieldInfos() throws RemoteException;
	
	/** Lookup customer */
	CRMRecordValue lookupCustomer(Long customerId)throws java.rmi.RemoteException, InfException;
	

	/** Lookup customers by given query */
	CRMLookupResult lookupCustomers(String query, CRMCursor cursor, int limit) throws RemoteException, FieldDoesNotExistException, InfException;
	
	/** Lookup customers by given criteria */
	CRMLookupResult lookupCustomersByCriteria(Map<Object, Map<String, String>> criteria, CRMCursor cursor, int limit) throws RemoteException, FieldDoesNotExistException, InfException;
	
	/** Removes customer with provided id */
	void removeCustomer(Long customerId) throws RemoteException, Exception;
	
	/**
	 * Returns recent calls in the given time range.
	 */
	CallLookupResult lookupRecentCalls(long startTime, long endTime, CRMCursor cursor, int limit) throws RemoteException, InfException;
	
	/** Returns list of prior crm sessions for given user record. */
	CRMSessionLookupResult lookupCRMSessions(long crmId, CRMCursor cursor, int limit, Set<LookupCRMSessionsOption> options) throws RemoteException, InfException;
	
	/** Returns list of crm sessions matching the provided criteria. */
	CRMSessionLookupResult lookupCRMSessions(ContactLookupCriteria criteria) throws RemoteException, InfException;
	
	/** Returns crm session worksheet for interaction */
	Map<Long, String> getSessionWorksheet(Long sessionId) throws RemoteException, InfException;
	
	
	// crm session operations: triggered by agent
	
	/** Adds crm session */
	CRMSessionValue addCRMSession( Long sessionId, Long crmId, String externalCallId) throws RemoteException, Exception;
	
	/** Persists crm session */
	void updateCRMSession( Long sessionId, String disclaimer) throws RemoteException, Exception;
	

	
	/** Adds number to DNC list */
	void addNumberToDnc(String number) throws RemoteException, Exception;
	
	
	
	// agent configuration and information
	//
	
	/** Returns configuration settings that are relevant to agents */
	AgentConfig getAgentConfig() throws RemoteException;
	
	/** Return manual calls config info */
	AgentManualCallsConfig getManualCallsConfig() throws RemoteException;
	
	/** return L360 settings */
	L360Settings getL360Settings() throws RemoteException;
	
	/** return call logging settings */
	CallLoggingSettings getCallLoggingSettings() throws RemoteException;

	
	/** returns campaign profile */
	AgentCampaignProfileValue getCampaignProfile(long campaignId) throws java.rmi.RemoteException, javax.ejb.ObjectNotFoundException;
	
	
	/** Storing UI settings */
	void storeUISettings(String UISettingsName) throws RemoteException, FinderException,  AccessControlException;
	
	/** Loading UI settings */
	String loadUISettings() throws RemoteException, FinderException,  AccessControlException;
	
	/**
	 * Returns a handle to the remote file for uploading the agent greeting.
	 */
	UploadFile uploadGreeting(String filename) throws RemoteException, FinderException;
	
	/** Tests whether the agent has a greeting */
	boolean hasGreeting() throws RemoteException, FinderException;
	
	/** Resets agent greeting */
	void resetGreeting() throws RemoteException, FinderException, IOException;
	
	
	
	// call progress events
	
	/**
	 * Ends previewing of the given call.
	 */
	void endOfPreviewing(String externalCallId, long callerActionType, EndOfPreviewingOption tabOption) throws RemoteException;
	
	/**
	 * Renews the preview of the given call.
	 */
	void previewRenewed(String externalCallId) throws RemoteException;
	
	
	
	// manual calls
	//
	
	/** check CRM restriction on outgoing call */
	CRMRecordDialingRestriction getRecordRestriction(String number, long recordId, long resctrictionId, long userId) throws java.rmi.RemoteException, IllegalArgumentException, CampaignNotRunningException ; 
	
	
	
	// call controller (prompt and recordings)
	
	/** play prompt request */
	void playPrompt(String callId, Long promptId) throws RemoteException, FileNotFoundException, IllegalCallStateException, OutOfHardwareResources;
	
	/** play recording request */
	void playRecording(String callId, Long recordingId) throws RemoteException, FileNotFoundException, IllegalCallStateException, OutOfHardwareResources;
	
	/** stop playing request */
	void stopPlaying(String callId) throws RemoteException;
	
	/** pause playing request */
	void pausePlaying(String callId) throws RemoteException;  
	
	/** returns the prompt file */
	RemoteBlockFile getPrompt(Long promptId) throws RemoteException, FileNotFoundException, NonFilePromptTypeException;
	
	
	
	// misc agent info
	//
	
	
	/**
	 * Returns the version of the given plugin.
	 */
	String getPluginVersion(String name, String platform, String locale) throws Exception, RemoteException;
	
	/** process connector execution result */
	void processConnectorExecutionResult(ConnectorExecutionResultInfo result) throws RemoteException;
	
	
	/** return agent states */
	Map<Long, Integer> getAgentStates() throws java.rmi.RemoteException;
	
	/** return agent state values */
	Collection<AgentStateValue> getAgentStateValues() throws java.rmi.RemoteException;
	
	/**
	 * Agent reports an issue.
	 */	
	void logIssue( String chosen, AgentIssueData issue ) throws java.rmi.RemoteException;


	/** start playing ring back tone */
	void playRingbackTone() throws java.rmi.RemoteException;

	/** stop playing ring back tone */
	void stopPlayRingbackTone() throws java.rmi.RemoteException;



	/** returns web agent URL */
	String getWebAgentURL() throws RemoteException;
	
	/** whether graceful mode allows manual calls */
	boolean doesGracefulModeAllowManualCalls() throws RemoteException;
	
	/** returns connectivity test URL */
	String getConnectivityTestURL() throws RemoteException;
	
}
