package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.NameNotFoundException;
import java.util.Collection;
import java.util.LinkedList;
import javax.ejb.ObjectNotFoundException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;

/**
 * Session implementation handling call variables, call variable groups, user profiles and
 * contact fields: lookups by name or id, removals, and the logging advice wrapped around each
 * of them.
 */
public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {

    private static final Object getAgentGroup_aroundBody137$advice(CCExtendedAdminSessionImpl session, Long groupId,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getAgentGroup_aroundBody136(session, groupId, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CAVGroupValue getCallVariableGroup_aroundBody142(CCExtendedAdminSessionImpl session,
            String name, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return getObjectByName(session.ccs.getObjectsManager().getCache().getCavGroups(), name);
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    private static final Object getCallVariableGroup_aroundBody143$advice(CCExtendedAdminSessionImpl session,
            String name, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getCallVariableGroup_aroundBody142(session, name, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getCallVariablesFromGroup_aroundBody144(CCExtendedAdminSessionImpl session,
            String groupName, JoinPoint point) {
        
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();

            Long groupId = groupName != null ? getObjectIdByName(session.ccs.getObjectsManager().getCache()
                    .getCavGroups(), groupName) : null;
            return session.getCallVariablesFromGroup(groupId);
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    private static final Object getCallVariablesFromGroup_aroundBody145$advice(CCExtendedAdminSessionImpl session,
            String groupName, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getCallVariablesFromGroup_aroundBody144(session, groupName, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getCallVariablesFromGroup_aroundBody146(CCExtendedAdminSessionImpl session,
            Long groupId, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();

            Collection cavList = new LinkedList();

            // a null group id selects the variables of all groups
            for (CAVFullValue variable : session.getCAVs()) {
                if (groupId != null && !variable.getCavGroup().getId().equals(groupId)) {
                    continue;
                }
                cavList.add(variable);
            }
            return cavList;
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    private static final Object getCallVariablesFromGroup_aroundBody147$advice(CCExtendedAdminSessionImpl session,
            Long groupId, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getCallVariablesFromGroup_aroundBody146(session, groupId, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeCallVariableGroup_aroundBody148(CCExtendedAdminSessionImpl session,
            String groupName, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();

            Long id = getObjectIdByName(session.ccs.getObjectsManager().getCache().getCavGroups(), groupName);
            try {
                session.removeCAVGroup(id);
            } catch (ObjectNotFoundException ex) {
                throw new NameNotFoundException(groupName);
            }
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    private static final Object removeCallVariableGroup_aroundBody149$advice(CCExtendedAdminSessionImpl session,
            String groupName, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeCallVariableGroup_aroundBody148(session, groupName, joinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeCallVariableGroup_aroundBody150(CCExtendedAdminSessionImpl session,
            Long groupId, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();

            session.removeCAVGroup(groupId);
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    private static final Object removeCallVariableGroup_aroundBody151$advice(CCExtendedAdminSessionImpl session,
            Long groupId, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeCallVariableGroup_aroundBody150(session, groupId, joinPoint);
            o = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CAVFullValue getCallVariable_aroundBody152(CCExtendedAdminSessionImpl session,
            String variableName, String groupName, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();

            for (CAVFullValue value : session.getCAVs()) {
                if (value.getName().equals(variableName)
                        && value.getCavGroup().getName().equals(groupName)) {
                    return value;
                }
            }
            throw new NameNotFoundException(variableName);
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    private static final Object getCallVariable_aroundBody153$advice(CCExtendedAdminSessionImpl session,
            String variableName, String groupName, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getCallVariable_aroundBody152(session, variableName, groupName, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserProfileFullValue getUserProfile_aroundBody138(CCExtendedAdminSessionImpl session,
            String userProfileName, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return getObjectByName(session.ccs.getObjectsManager().getCache().getUserProfiles(), userProfileName);
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    private static final Object getUserProfile_aroundBody139$advice(CCExtendedAdminSessionImpl session,
            String userProfileName, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getUserProfile_aroundBody138(session, userProfileName, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Long getUserProfileId_aroundBody140(CCExtendedAdminSessionImpl session,
            String userProfileName, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return getObjectIdByName(session.ccs.getObjectsManager().getCache().getUserProfiles(), userProfileName);
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    private static final Object getUserProfileId_aroundBody141$advice(CCExtendedAdminSessionImpl session,
            String userProfileName, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getUserProfileId_aroundBody140(session, userProfileName, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMFieldInfoLight getContactField_aroundBody154(CCExtendedAdminSessionImpl session,
            String fieldName, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return getObjectByName(session.ccs.getObjectsManager().getCache().getCRMFields(), fieldName);
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    private static final Object getContactField_aroundBody155$advice(CCExtendedAdminSessionImpl session,
            String fieldName, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getContactField_aroundBody154(session, fieldName, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMFieldInfoLight getContactField_aroundBody156(CCExtendedAdminSessionImpl session, Long id,
            JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            CRMFieldInfoLight infoLight = (CRMFieldInfoLight) session.ccs.getObjectsManager().getCache()
                    .getCRMFields().findById(id);
            if (infoLight == null) {
                throw new ObjectNotFoundException("Object of type " + ObjectType.CRM_FIELD + " with id = " + id + " doesn't exist");
            }
            return infoLight;
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }
}
