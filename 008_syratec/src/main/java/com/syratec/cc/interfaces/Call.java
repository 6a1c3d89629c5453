package com.syratec.cc.interfaces;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.AppSessionPreliminaryDisposition;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.cm.PlayerParams;
import com.syratec.cc.cm.RecognizeParams;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.TTSParams;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.util.NASFile;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.Queue;
import java.util.function.Consumer;

/**
 * Interface for handling call operations. All methods are synchronous except
 * dial, play and getDigits (asynchronous operations) periods passed in
 * parameters or returned back in milliseconds
 */
public interface Call {

	/**
	 * Version-control keyword string, expanded by the repository tool.
	 */
	String RCSID
	
	= "$Id$";

	/**
	 * Dialing parameter to prevent voice detection.
	 */
	int DIAL_PARAM_NO_VOICE_DETECTION = -2;

	/**
	 * Passed as maxDigits so that the digit count never stops playback.
	 */
	int PLAY_PARAM_IGNORE_MAX_DIGITS = -1;

	int PLAY_RESULT_OK = 0;
	/**
	 * Negative means play failed; PLAY_RESULT_OK (0) means success.
	 */
	int PLAY_RESULT_ERROR = -1;

	/**
	 * Dummy terminating digit, used to achieve informing client side
	 * after particular wait interval
	 */
	char IGNORE_TERM_DIGIT = 'x';

	/**
	 * Negative value that marks a transfer wait with no time limit.
	 */
	int TRANS_PARAM_INFINITE_TIMEOUT = -1;

	String getCallSessionID();

	CallInfo getCallInfo();

	int getCallType();

	/**
	 * method returns the number, by which the call has been initiated
	 *
	 * @return
	 */
	String getNumber();

	String getSelfNumber();

	/**
	 * Sets up outgoing call asynchronously
	 *
	 * @param lsn
	 * @param params
	 * @return 0 if initiation was successful
	 */
	int dial(DialOperationListener lsn, DialParams params);

	void sayNumber(String s);

	/**
	 * returns the true if the call has not been properly initialized or reset
	 */
	boolean isInitializing();

	/**
	 * returns the true if the call is in connected state
	 */
	boolean isFarEndConnected();

	boolean isDroppedByFarEnd();

	boolean isDisconnected();

	/**
	 * Returns true if call flow have been reached 'end'. It means all call
	 * processing is finished.
	 *
	 * @return true if call is ended, and data should be accessible to be
	 * displayed.
	 */
	boolean isEnded();


	boolean isConference();

    boolean isConnected();

	/**
	 * returns the true if the call is in parked state
	 */
	boolean isParked();

	/**
	 * Reports whether transferToIvr may be used for this call.
	 */
	boolean isTransferableToIvr();

	/**
	 * initializes hangup and returns immediately
	 */
	void hangUp();
	
	/**
	 * Disconnects the third-party leg only, not the whole call.
	 */
	void disc3rdParty();

	/**
	 * causes call flow thread to terminate
	 */
	void end();

	/**
	 * returns the true if the call now recording voice mail
	 */
	boolean isVoiceMailRecording();

	/**
	 * sets call hold
	 *
	 * @return false if call have been already on hold
	 */
	boolean placeOnHold(Object param);

	/**
	 * returns the true if the call is on hold
	 */
	boolean isOnHold();

	/**
	 * gets call from hold
	 */
	void retrieveFromHold();

	void addCallListener(CallListener lsn);

	void removeCallListener(CallListener lsn);

	/**
	 * Asynchronously plays media, but sends result only after all media played.
	 * @param listener
	 * @param params
	 */
	void playMedia(MediaResultListener listener, Queue<MediaParams> params) throws TtsException, IncorrectCallStateException;
	
	/**
	 * Plays specified file
	 *
	 * @param fileName        file name to play
	 * @param maxDigits       maximum allowed number of digits the user to hit, players should
	 *                        stop when the collected digits = maximum size
	 * @param terminatingKeys set of DTMF buttons ('*', '1', ...) to stop prompt playing (can be null)
	 * @param bargeIn         allow to stop prompt playing by dtmf digit or voice
	 * @return true, if player was able to play prompt
	 * @throws IncorrectCallStateException if active state other than LISTEN
	 */
	boolean play(PlayOperationListener lsn, String fileName, int maxDigits, char[] terminatingKeys, boolean bargeIn)
			throws IncorrectCallStateException;

	/**
	 * Asynchronously collects digits
	 * NOTE: If you need to clear the buffer of stored digits use WaitDigits instead!
	 *
	 * @param lsn
	 * @param minDigits       minimum allowed number of digits the user to hit
	 * @param maxDigits       maximum allowed number of digits the user to hit, players should
	 *                        stop when the collected digits = maximum size
	 * @param timeout         milliseconds to wait for the first DTMF
	 * @param terminatingKeys set of DTMF buttons ('*', '1', ...) to stop prompt playing (can be null)
	 * @param clearBuffer     if true then reset digits collected before this call
	 * @param interruptible   needs to be interrupted by digit press event
	 * @return true if the call had correct state for digit collecting
	 * @throws IncorrectCallStateException if active state other than LISTEN
	 */
	boolean getDigits(DigitOperationListener lsn, int minDigits, int maxDigits, int timeout, char[] terminatingKeys,
					  boolean clearBuffer, boolean interruptible) throws IncorrectCallStateException;

	/**
	 * Asynchronously waits digits only after after digit collector buffer is cleaned
	 *
	 * @param lsn
	 * @param minDigits       minimum allowed number of digits the user to hit
	 * @param maxDigits       maximum allowed number of digits the user to hit, players should
	 *                        stop when the collected digits = maximum size
	 * @param timeout         milliseconds to wait for the first DTMF
	 * @param terminatingKeys set of DTMF buttons ('*', '1', ...) to stop prompt playing (can be null)
	 * @param clearBuffer     if true then reset digits collected before this call
	 * @return true if the call had correct state for digit collecting
	 * @throws IncorrectCallStateException if active state other than LISTEN
	 */
	boolean waitDigits(DigitOperationListener lsn, int minDigits, int maxDigits, int timeout, char[] terminatingKeys,
					   boolean clearBuffer) throws IncorrectCallStateException;

	/**
	 * Stops playing menu, tts, record etc channel opertions
	 */
	void stopChannelOperations();
    
	/**
	 * Transfer call via SS7 or SIP
	 *
	 * @param transferListener
	 * @param transferParams
	 */
	void transferCall(Consumer<TransferResult> transferListener, TransferParams transferParams) throws Exception;


	/**
	 * Transfer call via SS7 or SIP
	 *
	 * @param transferParams
	 * @return {@link com.syratec.cc.acd.TransferResult}
	 */
	TransferResult transferCall(TransferParams transferParams) throws Exception;

	/**
	 * Send a call to IVR
	 *
	 */
	void transferToIvr(long ivrId, long timeoutMillis);

	/**
	 * Asynchronous form; the result goes to the listener instead of being returned.
	 */
	void transferTo3rdParty(Consumer<ThirdPartyTransferResult> transferResultListener,
							ThirdPartyTransferParams params);

	/**
	 * Blocking form of the third-party transfer that returns its result directly.
	 */
	ThirdPartyTransferResult transferTo3rdParty(
			ThirdPartyTransferParams params) ;

	/**
	 * Plays hold music
	 */
	void playHoldMusic(Object param);

	/**
	 * Asynchronous transfer to an AI endpoint; the outcome goes to the consumer.
	 */
	void transferToAi(Consumer<AiTransferResult> transferResultListener, AiTransferParams transferParams);

	/**
	 * Open TTS for asynchronous call.
	 *
	 * @return true if tts is enabled for call.
	 * @throws TtsException
	 */
	boolean openTTS() throws IncorrectCallStateException, TtsException;

	/**
	 * Pairs with openTTS and releases the TTS channel that it opened.
	 */
	void closeTTS() throws IncorrectCallStateException, TtsException;

	/**
	 * Speak text on the channel asynchronously
	 *
	 * @return
	 * @throws IncorrectCallStateException
	 * @throws TtsException
	 */
	boolean speakTTS(TTSCallListener listener, TTSParams params) throws IncorrectCallStateException, TtsException;

	/**
	 * Stop TTS speaking.
	 *
	 * @return true if TTS was speaking.
	 * @throws IncorrectCallStateException
	 */
	boolean stopTTS() throws IncorrectCallStateException;

	/**
	 * Throws FileNotFoundException when the prompt file is missing.
	 */
	void playPrompt(PlayerParams playerParams) throws FileNotFoundException, IncorrectCallStateException;

	void stopPromptPlaying();

	void pausePromptPlaying();

	void resumePromptPlaying();

	void recognize(RecognizerListener recognizerListener, RecognizeParams recognizeParams)
		throws TtsException;

	/**
	 * Saves whether dialing was allowed and whether the call was answered, for later connect
	 * reporting.
	 */
	void saveConnectInfo(boolean dialAllowed, boolean callAnswered);

	/**
	 * The index argument chooses the destination entry used for the transfer.
	 */
	void blindTransfer(AppAddr destinationAppAddr, TransferSetting transferSetting, int index, LegTransferListener legTransferListener) throws Exception;

	void consultTransfer(AppAddr destinationAppAddr, CallType callType, TransferSetting transferSetting, int index) throws Exception;	

	/**
	 * Finishes a consult transfer that consultTransfer started.
	 */
	public void transferComplete();

	/**
	 * Cancels a consult transfer that consultTransfer started.
	 */
	public void consultCancel();

	void parkCall();

	/**
	 * Transfers call to another agent.
	 *
	 * @throws IncorrectCallStateException
	 */
	void transferToCall(Call callId, long timeout, long limitValue) throws IncorrectCallStateException;

	/**
	 * Sets call listener, which get informed when new callLeg
	 * is connected/disconnected.
	 */
	void setConferenceListener(ConferenceListener lsn);

	/**
	 * Remove the previously set conference listener from the object
	 */
	void removeConferenceListener();

	/**
	 * The two flags choose whether the returned info uses the resulting call's id and call info.
	 */
	CallInfo conferenceIn(AppAddr destinationAppAddr, CallType callType, boolean useResultCallId, boolean useResultCallInfo) throws Exception;

	/**
	 * To be used after conferenceIn().
	 */
	void completeConference();

	void removeFromConference(String participant, boolean endCall);

	/**
	 * Joins the given near-side call into this call's conference.
	 */
	void conferenceIn(Call nearSideCall);

	int getConferenceParticipantsCount();

	void leaveConference(Long userId, long partitionId, String userName);

	void removeAllFromConference();

	/**
	 * Record call or its part according to defined parameters
	 *
	 * @param recordOperationListener
	 * @param recordingParams
	 * @return
	 */
	boolean record(RecordOperationListener recordOperationListener, RecordingParams recordingParams)
	    throws IncorrectCallStateException;

	/**
	 * Set call recording listener and start call recording
	 *
	 * @param callRecordingListener
	 */
	void recordCallStart(CallRecordingListener callRecordingListener);

	/**
	 * Remove call recording listener and stop call recording
	 * Make sense only in case CallRecordingListener is set
	 */
	void recordCallStop();

	
	/**
	 * @param userId
	 * @return true if call connected to agent with userId
	 */
	boolean isAgent(Long userId);

	/**
	 * When stop is true the monitoring request ends; otherwise monitoring of the given type
	 * starts.
	 */
	boolean monitorReq(Long userId, MonitorType monitorType, boolean stop) throws IncorrectCallStateException;

	public CCSessionId getCCSessionId();
	
	public void updateCCSessionId(CCSessionId ccSessionId);

	public boolean isSweepable();
	
	public void suspendCall();
	
	public void setCrmId(Long crmId);
	
	public CDRSession getCDRSession();
	
	public CDRParticipant getCDRParticipant();
	
	public CDRParticipant getPairedCDRParticipant();

	/**
	 * All times here are in milliseconds, as stated in the interface comment.
	 */
	public long getCreateTime();
	
	public long getEndTime();
	
	public long getDurationTime();
	
	public long getParkedTime();
	
	public Long getDispositionedCampaignID();

    void onTransferCompleted(TransferResult transferResult);

    boolean isDispositionSet();

    NASFile getNasFileForRecording(String scriptName, Long partitionId);

    Collection<CDRParticipant> getPairedCDRParticipants();

    boolean isUpdatePreliminaryDisposition();

    /**
     * The parameter is named conectInfo, but it carries the preliminary disposition.
     */
    void setPreliminaryDisposition(AppSessionPreliminaryDisposition conectInfo);
}
