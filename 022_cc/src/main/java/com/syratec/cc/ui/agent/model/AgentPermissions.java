/*
 * Declares the questions the desktop asks about what the agent may do, plus a listener
 * registration so that views can read the answers again when they change. Most methods give a yes
 * or no answer. A few take an address type, a media type or a media category to ask about one kind
 * of party or media. One returns a packed set of softphone flags.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.inf.interfaces.MediaType;

/** What the agent is allowed to do; the server may change it during the session. */
public interface AgentPermissions {

    /**
     * An added listener is given this same object in permissionsChanged and should read the
     * answers it needs again.
     */
    void addListener(AgentPermissionsListener listener);

    void removeListener(AgentPermissionsListener listener);

    boolean canChangePassword();

    boolean canMakeCalls();

    boolean canMakeCallsTo(AddressType type);

    boolean canMakeTestCalls();

    boolean canMakeRecordings();

    boolean canPickSalesforceObjectForCallLog();

    boolean canUseSalesforceEmails();

    boolean canUseLivePersonChats();

    boolean canCreateConference();

    boolean canCreateConferenceWith(AddressType type);

    boolean canTransfer();

    boolean canTransferTo(AddressType type);

    boolean canSendMessages();

    boolean canCreateChat();

    boolean canRemoveCRMData();

    boolean canEditCRMSessions();

    boolean canProcessVoicemail();

    boolean canTransferVoicemail();

    boolean canDeleteVoicemailSession();

    boolean canAddDNC();

    boolean canCreateCallbacks();

    boolean canDialDNC();

    boolean canUseConnectors();

    boolean canPlayAudioFilesToCaller();

    boolean canWrapupCall();

    boolean canPlaceCallOnHold();

    boolean canParkCall();

    boolean canSkipNumbersInPreview();

    boolean canManageSkillAvailability();

    boolean getReasonCodesEnabled();

    boolean getShowDialAttempts();

    boolean getDialpadBeforeConnection();

    boolean canSurfTheWeb();

    boolean canEditNumberCRMFields();

    boolean canChangePreviewPrefs();

    boolean canRejectCalls();

    boolean canConfigureAutoAnswer();

    boolean canSelectSysRecycleDisposition();

    /**
     * Two overloads: one asks about a single media type, the other about a whole media category.
     */
    boolean isMediaEnabled(MediaType type);

    boolean isMediaEnabled(MediaCategory category);

    boolean isVoiceEnabled();

    boolean isTextEnabled();

    boolean isMediaInAcdMode(MediaType type);

    /**
     * The flags are read bit by bit. In the audio device selector, bit 0 says the domain imposes
     * the microphone settings, bit 1 holds the imposed gain control value and bit 2 the imposed
     * echo cancellation value.
     */
    long getSoftphoneDefaultFlags();

    boolean isTcpaMode();

    boolean isTcpaClickToCall();

    boolean isTcpaCutAndPaste();

    boolean isUtf8Allowed();

    boolean canSmsOptInOut();

    boolean canSendMsgAttachments();
}
