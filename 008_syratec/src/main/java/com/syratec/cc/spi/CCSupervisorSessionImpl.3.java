package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CCSupervisorSession;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.util.Pair;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CCSupervisorSessionImpl extends CCUserSessionImpl implements CCSupervisorSession
{

    // Each *$advice method wraps its body with the UIClientLogger invocation/return logging and
    // converts runtime failures into VCCServerRuntimeException.
    private static final Object resetDialingListsPosition_aroundBody57$advice(CCSupervisorSessionImpl this_, Long campaignId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        // Stays null unless the body completes. It is only returned on the normal path, because
        // every failure path throws.
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            resetDialingListsPosition_aroundBody56(this_, campaignId, call);
            // The wrapped body is void, so the advice always reports null as its result.
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            // Only RuntimeException is caught. Errors and checked exceptions leave this method
            // without this log line and without being converted. logReturn is skipped on any
            // failure, so a logged invocation without a matching return marks a failed call.
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            // The original exception is kept as the cause, and its message is copied, so clients
            // see the same text under the VCCServerRuntimeException type.
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final void resetCampaignDropCallStats_aroundBody58(CCSupervisorSessionImpl this_, Long campaignId, JoinPoint thisJoinPoint)
    {
        // checked exceptions of the campaign controller are passed through unchanged
        try
        {
            // The session check comes before any debug output or controller call. A rejected
            // session therefore leaves the campaign stats untouched and logs no attempt.
            this_.checkAccessSession();
            // Guarded so the message string is only built when debug logging is on.
            if(this_.log.isDebugEnabled())
                this_.log.debug("Attempting to resetCampaignDropCallStats for " + campaignId);
            this_.ccs.getCampaignController().resetCampaignDropCallStats(campaignId);
            if(this_.log.isDebugEnabled())
                this_.log.debug("resetCampaignDropCallStats done");
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object resetCampaignDropCallStats_aroundBody59$advice(CCSupervisorSessionImpl this_, Long campaignId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            resetCampaignDropCallStats_aroundBody58(this_, campaignId, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * Unlike the methods with a try block, this body has no catch for Throwable. Only unchecked
     * exceptions can leave it, and the matching advice converts them.
     */
    private static final Collection getCallbacks_aroundBody60(CCSupervisorSessionImpl this_, Long userId, JoinPoint thisJoinPoint)
    {
        // The session is checked before the callback manager is reached. A failed check means no
        // callback data is read.
        this_.checkAccessSession();
        // Both the session ID of this supervisor and the target userId go to the callback manager.
        // The userId picks whose callbacks are listed, and the session identifies who asks.
        return this_.ccs.getConfigManager().getCallbackManager().getCallbacks(this_.sessionID, userId);
    }

    private static final Object getCallbacks_aroundBody61$advice(CCSupervisorSessionImpl this_, Long userId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getCallbacks_aroundBody60(this_, userId, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final void moveCallback_aroundBody62(CCSupervisorSessionImpl this_, CallbackValue cbv, Long userIdFrom, Long userIdTo, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // The callback value is moved from userIdFrom to userIdTo under this session's ID. The
        // check on the previous line must stay first so that no move happens for a session that
        // fails it.
        this_.ccs.getConfigManager().getCallbackManager().moveCallback(this_.sessionID, cbv, userIdFrom, userIdTo);
    }

    private static final Object moveCallback_aroundBody63$advice(CCSupervisorSessionImpl this_, CallbackValue cbv, Long userIdFrom, Long userIdTo, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            moveCallback_aroundBody62(this_, cbv, userIdFrom, userIdTo, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * The raw Set and List types leave element types unchecked here. Whatever the recording
     * manager returns is passed to the client as is.
     */
    private static final List getCallRecordings_aroundBody64(CCSupervisorSessionImpl this_, Address address, Selector selector, boolean showUploaded, Set skillFilter, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // The manager receives the inverse of showUploaded. A true flag from the client becomes
        // false at the recording manager, and the reverse. The count method applies the same
        // inversion, so any change to the meaning of this flag must be made in both places to keep
        // the list and its count in agreement.
        return this_.ccs.getRecordingManager().getCallRecordings(address, selector, !showUploaded, skillFilter);
    }

    private static final Object getCallRecordings_aroundBody65$advice(CCSupervisorSessionImpl this_, Address address, Selector selector, boolean showUploaded, Set skillFilter, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getCallRecordings_aroundBody64(this_, address, selector, showUploaded, skillFilter, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final long getCallRecordingCount_aroundBody66(CCSupervisorSessionImpl this_, Address address, boolean showUploaded, Set skillFilter, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // Same inversion as in getCallRecordings. If only one of the two is changed, a paged view
        // will show a total that does not match the rows it can fetch.
        return this_.ccs.getRecordingManager().getCallRecordingCount(address, !showUploaded, skillFilter);
    }

    /**
     * The result travels as Object through the advice. The boxing on the call line below is what
     * lets a primitive count use the same wrapper shape as the other methods.
     */
    private static final Object getCallRecordingCount_aroundBody67$advice(CCSupervisorSessionImpl this_, Address address, boolean showUploaded, Set skillFilter, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            // The body returns a primitive long but the advice returns Object, so the count is
            // boxed here. Callers unwrapping the result must expect a Long, never a bare long.
            ajc$aroundClosureResult = Conversions.longObject(getCallRecordingCount_aroundBody66(this_, address, showUploaded, skillFilter, call));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final RemoteBlockFile getRecording_aroundBody68(CCSupervisorSessionImpl this_, Long callRecordingId, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // The partition and socket type come from the server-side ccs object, not from the
            // caller. A client can only name the recording by its ID.
            return this_.ccs.getMediaFileService().getRecordingFile(callRecordingId, this_.ccs.getPartitionId(), this_.ccs.getSocketType());
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    /**
     * The returned RemoteBlockFile is passed to the caller without being opened or closed here.
     * Its lifetime is the caller's concern.
     */
    private static final Object getRecording_aroundBody69$advice(CCSupervisorSessionImpl this_, Long callRecordingId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getRecording_aroundBody68(this_, callRecordingId, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final void removeCallRecording_aroundBody70(CCSupervisorSessionImpl this_, long id, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // Removal takes a primitive long ID, so a null ID cannot reach the recording manager
            // from this path.
            this_.ccs.getRecordingManager().removeCallRecording(id);
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removeCallRecording_aroundBody71$advice(CCSupervisorSessionImpl this_, long id, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            removeCallRecording_aroundBody70(this_, id, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * The raw EnumSet is passed through without a check on its element type.
     */
    private static final List getVoicemails_aroundBody72(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, Selector selector, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // The states set and selector are handed on as given. Their filtering and paging are
        // applied by the voicemail manager.
        return this_.ccs.getVoicemailManager().getVoicemails(recipient, states, selector);
    }

    private static final Object getVoicemails_aroundBody73$advice(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, Selector selector, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getVoicemails_aroundBody72(this_, recipient, states, selector, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    private static final Pair getVoicemailCount_aroundBody74(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // Returns the manager's Pair unchanged. This wrapper does not interpret its two values.
        return this_.ccs.getVoicemailManager().getVoicemailCount(recipient, states);
    }

    private static final Object getVoicemailCount_aroundBody75$advice(CCSupervisorSessionImpl this_, Address recipient, EnumSet states, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            ajc$aroundClosureResult = getVoicemailCount_aroundBody74(this_, recipient, states, call);
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * The voicemails map is passed whole to a single bulk call, so any partial-failure handling
     * belongs to the voicemail manager. The boolean result is returned unchanged.
     */
    private static final boolean changeSkillVoicemailState_aroundBody76(CCSupervisorSessionImpl this_, long skillId, Map voicemails, VMStatus newState, JoinPoint thisJoinPoint)
    {
        this_.checkAccessSession();
        // The acting user passed to the bulk change is this session's own userId. The caller
        // cannot choose it, so the state change is attributed to the logged-in supervisor.
        return this_.ccs.getVoicemailManager().bulkStateChange(skillId, voicemails, newState, this_.userId);
    }

    private static final Object changeSkillVoicemailState_aroundBody77$advice(CCSupervisorSessionImpl this_, long skillId, Map voicemails, VMStatus newState, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            // The boolean result from the bulk state change is boxed to Boolean for the Object
            // return of the advice.
            ajc$aroundClosureResult = Conversions.booleanObject(changeSkillVoicemailState_aroundBody76(this_, skillId, voicemails, newState, call));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * fromSkillId and fromUserId are boxed Longs and may be null. They are forwarded without a
     * check.
     */
    private static final void transferVoicemail_aroundBody78(CCSupervisorSessionImpl this_, long id, Long fromSkillId, Long fromUserId, Address toAgent, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // The session's userId is passed as the acting user for the transfer. The null and
            // false arguments are fixed here for every supervisor transfer, whatever the caller
            // sends.
            this_.ccs.getVoicemailManager().transfer(id, fromSkillId, fromUserId, toAgent, null, this_.userId, false);
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object transferVoicemail_aroundBody79$advice(CCSupervisorSessionImpl this_, long id, Long fromSkillId, Long fromUserId, Address toAgent, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            transferVoicemail_aroundBody78(this_, id, fromSkillId, fromUserId, toAgent, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

    /**
     * The session is checked first. Removal then takes only the ID, so the originatorId parameter
     * does not affect which voicemail is removed.
     */
    private static final void removePersonalVoicemail_aroundBody80(CCSupervisorSessionImpl this_, long id, long originatorId, JoinPoint thisJoinPoint)
    {
        try
        {
            this_.checkAccessSession();
            // The call is made with only the voicemail ID and a fixed false flag.
            this_.ccs.getVoicemailManager().removePersonalVoicemail(id, false);
        }
        catch(Throwable undeclared)
        {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removePersonalVoicemail_aroundBody81$advice(CCSupervisorSessionImpl this_, long id, long originatorId, JoinPoint call, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinpoint)
    {
        Object ajc$aroundClosureResult = null;
        try
        {
            UIClientLogger.logInvocation(joinpoint);
            removePersonalVoicemail_aroundBody80(this_, id, originatorId, call);
            ajc$aroundClosureResult = ((null));
            UIClientLogger.logReturn(joinpoint);
        }
        catch(RuntimeException aspectRE)
        {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info((new StringBuilder()).append(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinpoint.getThis())).append("RuntimeException occured").toString(), aspectRE);
            throw new VCCServerRuntimeException(aspectRE.getMessage(), aspectRE);
        }
        return ajc$aroundClosureResult;
    }

}
