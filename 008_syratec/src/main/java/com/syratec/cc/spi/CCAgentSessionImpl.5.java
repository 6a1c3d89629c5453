package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.cm.PlayerParams;
import com.syratec.cc.cm.PromptPlayerParams;
import com.syratec.cc.cm.RecordingPlayerParams;
import com.syratec.cc.interfaces.AgentConfig;
import com.syratec.cc.interfaces.CCAgentSession;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallLoggingSettings;
import com.syratec.cc.interfaces.CallSnapshotMessenger;
import com.syratec.cc.interfaces.CampaignNotRunningException;
import com.syratec.cc.interfaces.DontLogMyArgs;
import com.syratec.cc.interfaces.EndOfPreviewingOption;
import com.syratec.cc.interfaces.L360Settings;
import com.syratec.cc.interfaces.NonFilePromptTypeException;
import com.syratec.cc.interfaces.PromptLocal;
import com.syratec.cc.interfaces.PromptLocalHome;
import com.syratec.cc.interfaces.PromptUtil;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.agent.AgentCampaignProfileValue;
import com.syratec.cc.interfaces.agent.AgentManualCallsConfig;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMSessionLookupResult;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.inf.interfaces.ContactLookupCriteria;
import com.syratec.inf.interfaces.IllegalCallStateException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.LookupCRMSessionsOption;
import com.syratec.inf.interfaces.OutOfHardwareResources;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.util.FileUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.rmi.RemoteException;
import java.security.AccessControlException;
import java.util.Map;
import java.util.Set;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * The Class CCAgentSessionImpl.
 *
 * <p>Session bean for handling agent action.
 */
public class CCAgentSessionImpl extends CCUserSessionImpl implements CCAgentSession, CallSnapshotMessenger {

    private static JoinPoint.StaticPart ajc$tjp_80;
    private static JoinPoint.StaticPart ajc$tjp_81;
    private static JoinPoint.StaticPart ajc$tjp_82;
    private static JoinPoint.StaticPart ajc$tjp_83;
    private static JoinPoint.StaticPart ajc$tjp_84;
    private static JoinPoint.StaticPart ajc$tjp_85;
    private static JoinPoint.StaticPart ajc$tjp_86;
    private static JoinPoint.StaticPart ajc$tjp_87;
    private static JoinPoint.StaticPart ajc$tjp_88;
    private static JoinPoint.StaticPart ajc$tjp_89;
    private static JoinPoint.StaticPart ajc$tjp_90;
    private static JoinPoint.StaticPart ajc$tjp_91;
    private static JoinPoint.StaticPart ajc$tjp_92;
    private static JoinPoint.StaticPart ajc$tjp_93;
    private static JoinPoint.StaticPart ajc$tjp_94;
    private static JoinPoint.StaticPart ajc$tjp_95;
    private static JoinPoint.StaticPart ajc$tjp_96;
    private static JoinPoint.StaticPart ajc$tjp_97;
    private static JoinPoint.StaticPart ajc$tjp_98;
    private static JoinPoint.StaticPart ajc$tjp_99;
    private static JoinPoint.StaticPart ajc$tjp_100;
    private static JoinPoint.StaticPart ajc$tjp_101;
    private static JoinPoint.StaticPart ajc$tjp_102;
    private static JoinPoint.StaticPart ajc$tjp_103;
    private static JoinPoint.StaticPart ajc$tjp_104;
    private static JoinPoint.StaticPart ajc$tjp_105;
    private static JoinPoint.StaticPart ajc$tjp_106;

    @Override
    public CRMSessionLookupResult lookupCRMSessions(long crmRecordId, CRMCursor cursor, int limit,
            Set<LookupCRMSessionsOption> option) throws InfException {
        // The args array order must match the method's parameter order, because the join point
        // exposes them by position. Primitives are boxed through Conversions since join point
        // arguments are Objects.
        Object[] args = new Object[4];
        args[0] = Conversions.longObject(crmRecordId);
        args[1] = cursor;
        args[2] = Conversions.intObject(limit);
        args[3] = option;
        // Each public method uses its own static join point part, so ajc$tjp_80 through
        // ajc$tjp_106 must not be shared or swapped between methods.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_80, this, this, args);
        try {
            return (CRMSessionLookupResult) lookupCRMSessions_aroundBody161$advice(this, crmRecordId, cursor, limit,
                    option, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            // The logger aspect is told about the failure first, then the same throwable is
            // rethrown unchanged. The caller sees exactly what the body threw.
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMSessionLookupResult lookupCRMSessions(ContactLookupCriteria criteria) throws InfException {
        // Same logging pattern as the paged lookup. Here the criteria object is the only join
        // point argument.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_81, this, this, criteria);
        try {
            return (CRMSessionLookupResult) lookupCRMSessions_aroundBody163$advice(this, criteria, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<Long, String> getSessionWorksheet(Long sessionId) throws InfException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_82, this, this, sessionId);
        try {
            // The advice result is an Object, so it is cast back to the declared Map type here.
            return (Map) getSessionWorksheet_aroundBody165$advice(this, sessionId, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMSessionValue addCRMSession(Long crmRecordId, Long cdrSessionId, String comments) throws Exception {
        // The three nullable ids and comments are placed in the args array in parameter order,
        // with no boxing needed.
        Object[] args = new Object[3];
        args[0] = crmRecordId;
        args[1] = cdrSessionId;
        args[2] = comments;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_83, this, this, args);
        try {
            return (CRMSessionValue) addCRMSession_aroundBody167$advice(this, crmRecordId, cdrSessionId, comments,
                    joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateCRMSession(Long crmSessionId, String comments) throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_84, this, this, crmSessionId, comments);
        try {
            updateCRMSession_aroundBody169$advice(this, crmSessionId, comments, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void addNumberToDnc(String number) throws Exception {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_85, this, this, number);
        try {
            addNumberToDnc_aroundBody171$advice(this, number, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentConfig getAgentConfig() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_86, this, this);
        try {
            return (AgentConfig) getAgentConfig_aroundBody173$advice(this, joinPoint, UIClientLogger.aspectOf(),
                    null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentManualCallsConfig getManualCallsConfig() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_87, this, this);
        try {
            return (AgentManualCallsConfig) getManualCallsConfig_aroundBody175$advice(this, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public L360Settings getL360Settings() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_88, this, this);
        try {
            return (L360Settings) getL360Settings_aroundBody177$advice(this, joinPoint, UIClientLogger.aspectOf(),
                    null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CallLoggingSettings getCallLoggingSettings() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_89, this, this);
        try {
            return (CallLoggingSettings) getCallLoggingSettings_aroundBody179$advice(this, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentCampaignProfileValue getCampaignProfile(long profileId) throws ObjectNotFoundException {
        // The profile id is boxed for the join point. The unboxed long is still passed to the
        // body.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_90, this, this, Conversions.longObject(profileId));
        try {
            return (AgentCampaignProfileValue) getCampaignProfile_aroundBody181$advice(this, profileId, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @DontLogMyArgs
    public void storeUISettings(String settings) throws FinderException, AccessControlException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_91, this, this, settings);
        try {
            storeUISettings_aroundBody183$advice(this, settings, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String loadUISettings() throws FinderException, AccessControlException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_92, this, this);
        try {
            return (String) loadUISettings_aroundBody185$advice(this, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    protected String getRoleName() {
        // The role name this session reports to the shared user-session logic in the parent class.
        return "Agent";
    }

    @Override
    public boolean hasGreeting() throws FinderException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_93, this, this);
        try {
            // The advice returns a boxed result, and Conversions.booleanValue turns it back into
            // the primitive the interface declares.
            return Conversions.booleanValue(hasGreeting_aroundBody187$advice(this, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resetGreeting() throws FinderException, IOException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_94, this, this);
        try {
            resetGreeting_aroundBody189$advice(this, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UploadFile uploadGreeting(String fileExtension) throws RemoteException, FinderException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_95, this, this, fileExtension);
        try {
            return (UploadFile) uploadGreeting_aroundBody191$advice(this, fileExtension, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void endOfPreviewing(String previewSessionId, long campaignId, EndOfPreviewingOption option) {
        // The preview session id, the boxed campaign id and the option are passed in this order.
        Object[] args = new Object[3];
        args[0] = previewSessionId;
        args[1] = Conversions.longObject(campaignId);
        args[2] = option;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_96, this, this, args);
        try {
            endOfPreviewing_aroundBody193$advice(this, previewSessionId, campaignId, option, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void previewRenewed(String previewSessionId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_97, this, this, previewSessionId);
        try {
            previewRenewed_aroundBody195$advice(this, previewSessionId, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordDialingRestriction getRecordRestriction(String callSessionId, long campaignId, long crmId,
            long crmModificationTime) throws IllegalArgumentException, CampaignNotRunningException {
        // All three long ids are boxed in declaration order after the call session id.
        Object[] args = new Object[4];
        args[0] = callSessionId;
        args[1] = Conversions.longObject(campaignId);
        args[2] = Conversions.longObject(crmId);
        args[3] = Conversions.longObject(crmModificationTime);
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_98, this, this, args);
        try {
            return (CRMRecordDialingRestriction) getRecordRestriction_aroundBody197$advice(this, callSessionId,
                    campaignId, crmId, crmModificationTime, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // Pause timeout is configured in seconds and converted to milliseconds here.
    private static PlayerParams createPromptPlayerParams(CallCenterService ccs, Long dbID)
            throws FileNotFoundException {
        try {
            PromptLocalHome home = PromptUtil.getLocalHome(ccs.getPartitionId());
            PromptLocal local = home.findByPrimaryKey(dbID);
            // Example: a configured wait of 5 gives a pause timeout of 5000 ms. The resource
            // threshold is passed through unchanged from the same extents.
            long pauseTimeout = 1000 * ccs.getExtentsLocal().getPlayPauseConferenceWait();
            float resThreshold = ccs.getExtentsLocal().getMaxPlayConferenceResourceUsage();
            String filename = FileUtils.getNasFileUtil()
                    .getFullPath(ccs.getPromptManager().getNasId(), local.getFilename()).toString();
            return new PromptPlayerParams(dbID, filename, local.getDuration(), pauseTimeout, resThreshold);
        } catch (FinderException ex) {
            throw new FileNotFoundException("Could not find a file to play prompt");
        }
    }

    private static PlayerParams createRecordingPlayerParams(CallCenterService ccs, Long dbID)
            throws FileNotFoundException {
        try {
            RecordingValue recValue = ccs.getCustomerInfo().getRecordingTable().findById(dbID);
            // Uses the same seconds-to-milliseconds conversion as the prompt factory. Keep the two
            // in step so prompts and recordings pause for the same length of time.
            long pauseTimeout = 1000 * ccs.getExtentsLocal().getPlayPauseConferenceWait();
            float resThreshold = ccs.getExtentsLocal().getMaxPlayConferenceResourceUsage();
            return new RecordingPlayerParams(dbID, recValue.getNasFile().toString(), recValue.getLength(),
                    pauseTimeout, resThreshold);
        } catch (FinderException ex) {
            throw new FileNotFoundException("Could not find a file to play recording");
        }
    }

    @Override
    public void pausePlaying(String callId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_99, this, this, callId);
        try {
            pausePlaying_aroundBody199$advice(this, callId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void playPrompt(String callId, Long promptId)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        // The call id and prompt id go to the join point as two separate arguments, not as an
        // array.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_100, this, this, callId, promptId);
        try {
            playPrompt_aroundBody201$advice(this, callId, promptId, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void playRecording(String callID, Long recordingID)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        // Same two-argument form as playPrompt, with the recording id in second place.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_101, this, this, callID, recordingID);
        try {
            playRecording_aroundBody203$advice(this, callID, recordingID, joinPoint, UIClientLogger.aspectOf(), null,
                    joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void playRingbackTone() {
        // Ringback start and stop take no arguments, so their join points carry only this.
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_102, this, this);
        try {
            playRingbackTone_aroundBody205$advice(this, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void stopPlayRingbackTone() {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_103, this, this);
        try {
            stopPlayRingbackTone_aroundBody207$advice(this, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Shared by the play paths. It checks access, then finds the active call leg, then starts
     * playback, and returns the same params object it was given.
     */
    private PlayerParams playEx(PlayerParams params)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        // Runs first so a caller without access fails before any call lookup or playback starts.
        checkAccessSession();
        Call callLeg = getActiveCallLeg();
        // With no active call leg nothing can be played, so this is reported as a call-state
        // problem rather than a missing file.
        if (callLeg == null) {
            log.error("Can't find call for id ");
            throw new IllegalCallStateException("have no active call to play");
        }
        try {
            callLeg.playPrompt(params);
        } catch (RuntimeException ex) {
            log.error("Unexpected error", ex);
            throw new OutOfHardwareResources("Sorry, can't play");
        }

        return params;
    }

    @Override
    public void stopPlaying(String callId) {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_104, this, this, callId);
        try {
            stopPlaying_aroundBody209$advice(this, callId, joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getPrompt(Long promptId)
            throws RemoteException, FileNotFoundException, NonFilePromptTypeException {
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_105, this, this, promptId);
        try {
            return (RemoteBlockFile) getPrompt_aroundBody211$advice(this, promptId, joinPoint,
                    UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getPluginVersion(String providerHosts, String pluginName, String componentName) throws Exception {
        // The provider hosts, plugin name and component name are kept in parameter order for the
        // logger.
        Object[] args = new Object[3];
        args[0] = providerHosts;
        args[1] = pluginName;
        args[2] = componentName;
        JoinPoint joinPoint = Factory.makeJP(ajc$tjp_106, this, this, args);
        try {
            return (String) getPluginVersion_aroundBody213$advice(this, providerHosts, pluginName, componentName,
                    joinPoint, UIClientLogger.aspectOf(), null, joinPoint);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    @Deprecated
    protected void checkAccess() {
        // This only delegates to the parent check. It is kept as an override so the deprecation
        // marker applies to this class.
        super.checkAccess();
    }

    /**
     * Blocks work while the call center is migrating. The caller gets a plain Exception and the
     * agent must log in again afterwards.
     */
    private void checkLimitations() throws Exception {
        if (ccs.isMigrating()) {
            throw new Exception("Maintenance migration is active. Please wait for relogin.");
        }
    }
}
