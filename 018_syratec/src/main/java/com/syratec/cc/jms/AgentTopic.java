package com.syratec.cc.jms;

/**
 * Message type codes and property keys for the "agent" topic. The trailing comments give the
 * payload each type carries.
 */
public interface AgentTopic 
{
    static final String RCSID = "$Id: //releases/winter14/mainframe/zion/source/java/com/syratec/cc/jms/AgentTopic.java#1 $";

    static final String NAME                = "agent";

    // Message type
    final public static String MSG_TYPE    = "type";

    /**
     * The values skip 15-17, 23, 25 and 47-98; keep existing numbers fixed and pick unused ones
     * for new types, since receivers dispatch on the raw int.
     */
    final public static int CALLBACK_ADDED        = 0;    // CallbackDTO

    final public static int CALLBACK_REMOVED      = 1;    // CallbackDTO

    /**
     * Deprecated codes keep their numbers reserved; reusing 2, 3 or 13 would make older senders
     * and receivers disagree on meaning.
     */
    @Deprecated
    final public static int RECORDING_ADDED       = 2;    // RecordingDTO

    @Deprecated
    final public static int RECORDING_REMOVED     = 3;    // RecordingDTO

    final public static int USER_UPDATE           = 4;    // UserDTO
    final public static int INCOMING_TASK         = 5;    // CallSession
    final public static int PARKED_CALL_DISCONNECTED = 6; // none
    final public static int CALL_DISCONNECTED     = 7;    // CallSession
    final public static int CALL_REPARKED         = 8;    // CallSession
    final public static int CALL_DISCONNECTED_DURING_TRANSFER = 9;    // CallSession
    final public static int CALL_ENTERED_QUEUE    = 10;   // CallSession
    final public static int CALL_LEFT_QUEUE       = 11;   // CallSession
    final public static int AGENT_DISCONNECTED    = 12;   // CallSession
    @Deprecated
    final public static int CALL_OFFERED          = 13;   // CallSession

    final public static int PING                  = 14;   // Undocumented
    final public static int MAKE_CALL_RESULT      = 18;   // MakeCallResultDTO
    final public static int SKILLS_ADD            = 19;   // Agent???
    final public static int SKILLS_DELETE         = 20;   // Agent???
    final public static int CALL_PARK_LIST        = 21;   // CallParkList
    final public static int CALL_ACTIVE_INFO      = 22;   // CallActiveInfo
    final public static int CONSULT_CALL_DISCONNECTED = 24; // CallSession 
    final public static int WITHDRAW_VOICE_MAIL   = 26;   // Voicemail ID, Agent
    final public static int WITHDRAW_PREVIEW      = 27;   // Called Party, CampaignDTO, Agent
    final public static int NO_ANSWER_ON_TRANSFERRED_CALL = 28;    // CallSession
    final public static int READY_STATE_CHANGED   = 29;   // Ready: TRUE / false
    final public static int VM_ACTIVE_INFO        = 30;   // VmActiveInfo 
    final public static int CALL_INFO_UPDATE      = 31;   // CallSession
    /**
     * Both values travel as strings, so the receiver parses the session id back into a long.
     */
    final public static int CALL_QUALITY_UPDATE   = 32;   // callSessionId as String, CallQualityResult as String.
    final public static int PLAY_DONE             = 33;   // callSessionId as String
    final public static int PREVIEW_ACTIVE_INFO   = 34;   // PreviewActiveInfo
    final public static int CRM_SESSION_CHANGED   = 35;   // CrmSessionDTO
    final public static int CRM_RECORD_CHANGED    = 36;   // CrmSessionRecordDTO
    final public static int CONSULT_CALL_CONNECTED = 37;   // CallSession     
    final public static int CONFERENCE_CALL_CONNECTED = 38;   // CallSession
    final public static int DIALING_TASK          = 39;
    final public static int DIALING_TASK_CANCELED          = 40;
    final public static int NEW_VOICEMAIL         = 41;   // EligibleVoicemail
    final public static int VOICEMAIL_REVOKED         = 42; // voicemailId
    final public static int WITHDRAW_CALL         = 43;   // Called Party, CampaignDTO, Agent
    final public static int WITHDRAW_CALLBACK         =44;  // CallbackDTO
    final public static int AUTO_RECORDING_INFO = 45;  //  compressed CallRecordingDCTO
    final public static int NO_ANSWER_ON_CALL      = 46; //call_session_id
    final public static int MSG_AGENT_BROADCAST_MESSENGER = 99;
    final public static int CAMPAIGN_UPDATE       = 100;
    final public static int SOFTPHONE_DEFAULT_FLAGS_CHANGED = 110;

    /**
     * Property values are sent as strings: ids as Long.toString and flags as Boolean.toString, so
     * receivers must parse them back.
     */
    final public static String TO                = "to"; // abstracted phone number of calee
    final public static String FROM              = "from"; // abstracted phone number of caller
    final public static String CAMPAIGN_NAME     = "campaignName"; // campaign name
    final public static String CALL_SESSION_ID   = "callSessionId"; // (String) long, ToString()
    final public static String VOICEMAIL_ID      = "voicemailId"; // (String), long ToString()
    final public static String IS_CONFERENCED    = "isConferenced"; // (String), boolean ToString()
    final public static String IS_SYSTEM_DISPOSITIONED = "isSystemDispositioned"; // (String), boolean ToString()
    final public static String IS_DROPPED_ACTIVE_CALL = "isDroppedActiveCall"; // (String), boolean ToString()
    final public static String TX_ID            = "txId"; // (String), long ToString()
    final public static String NUMBER           = "number"; // (String), abstracted number
    final public static String IS_VOIEMAIL_NEW  = "isVoicemailNew"; // (String), boolean ToString()
    final public static String CRM_SESSION_CHANGE = "CRM_SESSION_CHANGE"; //(String), enum CRM_SESSION_CHANGE_TYPE
    final public static String CALL_REPARK_REASON = "ReparkReason"; //(String)
    final public static String OFFER_ID       = "offerId";

    final public static String WITHDRAW_REASON = "withdrawReason";
    /**
     * Values for the WITHDRAW_REASON property.
     */
    final public static int WITHDRAW_REASON_BY_DEFAULT          = 0;
    final public static int WITHDRAW_REASON_BY_SWITCH_NOT_READY = 1;

    final public static String APP_TYPE = "ApplicationType";

    /**
     * Value of the CRM_SESSION_CHANGE property, sent as the enum constant name.
     */
    enum CRM_SESSION_CHANGE_TYPE {
        ADD,
        UPDATE
    }      
    
}
