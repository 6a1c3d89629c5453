package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.vm.common.Selector;
import com.syratec.cc.vm.common.VMStatus;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.util.Pair;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import javax.ejb.FinderException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements
        CCAdminSession {

    private static final Object getCallbacks_aroundBody85$advice(CCAdminSessionImpl session, Long userId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getCallbacks_aroundBody84(session, userId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final long getCallbacksCount_aroundBody86(CCAdminSessionImpl session, Long userId, JoinPoint point) {
        session.checkAccessSession();
        try {
            return session.ccs.getConfigManager().getCallbackManager().getCallbacksCount(session.sessionID, userId);
        } catch (FinderException e) {
            throw new RuntimeException(e);
        }
    }

    private static final Object getCallbacksCount_aroundBody87$advice(CCAdminSessionImpl session, Long userId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = Conversions.longObject(getCallbacksCount_aroundBody86(session, userId, outerJoinPoint));
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void moveCallback_aroundBody88(CCAdminSessionImpl session, CallbackValue callback, Long userIdFrom, Long userIdTo, JoinPoint point) {
        MgrSwitchoverAdminRestrictions.aspectOf()
                .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
        session.checkAccessSession();
        session.ccs.getConfigManager().getCallbackManager().moveCallback(session.sessionID, callback, userIdFrom,
                userIdTo);
    }

    private static final Object moveCallback_aroundBody89$advice(CCAdminSessionImpl session, CallbackValue callback, Long userIdFrom, Long userIdTo, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            moveCallback_aroundBody88(session, callback, userIdFrom, userIdTo, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void removeCallback_aroundBody90(CCAdminSessionImpl session, CallbackValue callback, Long userId, JoinPoint point) {
        MgrSwitchoverAdminRestrictions.aspectOf()
                .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
        session.checkAccessSession();
        session.ccs.getConfigManager().getCallbackManager().removeCallback(session.sessionID, callback, userId);
    }

    private static final Object removeCallback_aroundBody91$advice(CCAdminSessionImpl session, CallbackValue callback, Long userId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            removeCallback_aroundBody90(session, callback, userId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final List getCallRecordings_aroundBody92(CCAdminSessionImpl session, Address address, Selector selector, boolean showUploaded, JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getRecordingManager().getCallRecordings(address, selector, !showUploaded, null);
    }

    private static final Object getCallRecordings_aroundBody93$advice(CCAdminSessionImpl session, Address address, Selector selector, boolean showUploaded, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getCallRecordings_aroundBody92(session, address, selector, showUploaded, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final long getCallRecordingCount_aroundBody94(CCAdminSessionImpl session, Address address, boolean showUploaded, JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getRecordingManager().getCallRecordingCount(address, !showUploaded, null);
    }

    private static final Object getCallRecordingCount_aroundBody95$advice(CCAdminSessionImpl session, Address address, boolean showUploaded, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = Conversions.longObject(getCallRecordingCount_aroundBody94(session, address, showUploaded, outerJoinPoint));
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final RemoteBlockFile getRecording_aroundBody96(CCAdminSessionImpl session, Long recId, JoinPoint point) {
        try {
            session.checkAccessSession();
            return session.ccs.getMediaFileService().getRecordingFile(recId, session.ccs.getPartitionId(),
                    session.ccs.getSocketType());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getRecording_aroundBody97$advice(CCAdminSessionImpl session, Long recId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getRecording_aroundBody96(session, recId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void removeCallRecording_aroundBody98(CCAdminSessionImpl session, long recordingId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            session.ccs.getRecordingManager().removeCallRecording(recordingId);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removeCallRecording_aroundBody99$advice(CCAdminSessionImpl session, long recordingId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            removeCallRecording_aroundBody98(session, recordingId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final List getVoicemails_aroundBody100(CCAdminSessionImpl session, Address recipient, EnumSet states, Selector selector, JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getVoicemailManager().getVoicemails(recipient, states, selector);
    }

    private static final Object getVoicemails_aroundBody101$advice(CCAdminSessionImpl session, Address recipient, EnumSet states, Selector selector, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getVoicemails_aroundBody100(session, recipient, states, selector, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final Pair getVoicemailCount_aroundBody102(CCAdminSessionImpl session, Address recipient, EnumSet states, JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getVoicemailManager().getVoicemailCount(recipient, states);
    }

    private static final Object getVoicemailCount_aroundBody103$advice(CCAdminSessionImpl session, Address recipient, EnumSet states, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = getVoicemailCount_aroundBody102(session, recipient, states, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final boolean changeSkillVoicemailState_aroundBody104(CCAdminSessionImpl session, long skillId, Map skillVoicemailIds, VMStatus newState, JoinPoint point) {
        MgrSwitchoverAdminRestrictions.aspectOf()
                .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
        session.checkAccessSession();
        return session.ccs.getVoicemailManager().bulkStateChange(skillId, skillVoicemailIds, newState,
                session.userId);
    }

    private static final Object changeSkillVoicemailState_aroundBody105$advice(CCAdminSessionImpl session, long skillId, Map skillVoicemailIds, VMStatus newState, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            o = Conversions.booleanObject(changeSkillVoicemailState_aroundBody104(session, skillId, skillVoicemailIds, newState, outerJoinPoint));
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void transferVoicemail_aroundBody106(CCAdminSessionImpl session, long voicemailId, Long fromSkillId, Long fromUserId, Address recipient, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            session.ccs.getVoicemailManager().transfer(voicemailId, fromSkillId, fromUserId, recipient, null,
                    session.userId, false);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object transferVoicemail_aroundBody107$advice(CCAdminSessionImpl session, long voicemailId, Long fromSkillId, Long fromUserId, Address recipient, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            transferVoicemail_aroundBody106(session, voicemailId, fromSkillId, fromUserId, recipient, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }

    private static final void removePersonalVoicemail_aroundBody108(CCAdminSessionImpl session, long voicemailId, long originatorId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            session.ccs.getVoicemailManager().removePersonalVoicemail(voicemailId, false);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object removePersonalVoicemail_aroundBody109$advice(CCAdminSessionImpl session, long voicemailId, long originatorId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            removePersonalVoicemail_aroundBody108(session, voicemailId, originatorId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (final RuntimeException e) {
            final Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            final String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return o;
    }
}
