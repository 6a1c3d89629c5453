package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.CopyException;
import com.syratec.cc.interfaces.FieldIsNotDefinedException;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.SkillAlreadyHasGreetingException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupLocal;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.UserSessionContext;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.util.FileUtils;
import com.syratec.util.NASFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

    private static final Collection getSkills_aroundBody174(CCAdminSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        return new ArrayList<>(session.ccs.getObjectsManager().getCache().getSkills().getValues());
    }

    // Logs the call and its return; runtime failures are logged and wrapped for the client.
    private static final Object getSkills_aroundBody175$advice(CCAdminSessionImpl session, JoinPoint thisJoinPoint,
            UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getSkills_aroundBody174(session, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeSkill_aroundBody176(CCAdminSessionImpl session, String skillNameToRemove,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            String customerIp = session.getCustomerIp();
            UserSessionContext.Guard guard = session.setUpSessionContext();
            Throwable e = null;
            try {
                Long userGroupId = session.ccs.getSkillManager()
                        .removeSkill(skillNameToRemove, session.getRoledUserId());
                EventLoggerHolder.log(eventLogger -> session._lambda$removeSkill$12(userGroupId, skillNameToRemove,
                        customerIp, (com.syratec.audit.event.logger.EventLogger) eventLogger));
            } catch (Throwable failure) {
                e = failure;
                throw failure;
            } finally {
                if (guard != null) {
                    if (e != null) {
                        try {
                            guard.close();
                        } catch (Throwable closeFailure) {
                            e.addSuppressed(closeFailure);
                        }
                    } else {
                        guard.close();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeSkill_aroundBody177$advice(CCAdminSessionImpl session, String skillNameToRemove,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeSkill_aroundBody176(session, skillNameToRemove, thisJoinPoint);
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

    private static final void saveSkill_aroundBody178(CCAdminSessionImpl session, UserGroupFullValue skill,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            session.checkAccessSession();
            String customerIp = session.getCustomerIp();
            UserSessionContext.Guard guard = session.setUpSessionContext();
            Throwable e = null;
            try {
                session.ccs.getSkillManager().saveSkill(skill);
                EventLoggerHolder.log(eventLogger -> session._lambda$saveSkill$13(skill, customerIp,
                        (com.syratec.audit.event.logger.EventLogger) eventLogger));
            } catch (Throwable failure) {
                e = failure;
                throw failure;
            } finally {
                if (guard != null) {
                    if (e != null) {
                        try {
                            guard.close();
                        } catch (Throwable closeFailure) {
                            e.addSuppressed(closeFailure);
                        }
                    } else {
                        guard.close();
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object saveSkill_aroundBody179$advice(CCAdminSessionImpl session, UserGroupFullValue skill,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            saveSkill_aroundBody178(session, skill, thisJoinPoint);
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

    private static final UserGroupFullValue getSkillAttributes_aroundBody180(CCAdminSessionImpl session, Long id,
            JoinPoint point) {
        session.checkAccessSession();
        return session.ccs.getSkillManager().getSkillAttributes(session.sessionID, id);
    }

    private static final Object getSkillAttributes_aroundBody181$advice(CCAdminSessionImpl session, Long id,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getSkillAttributes_aroundBody180(session, id, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UploadFile uploadSkillGreeting_aroundBody182(CCAdminSessionImpl session, String skillName,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            UserGroupLocal ugl = session.checkAccessAndGetSkill(skillName);
            return session.ccs.getGreetingManager().getSkillGreetingUploadInterface(ugl);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object uploadSkillGreeting_aroundBody183$advice(CCAdminSessionImpl session, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = uploadSkillGreeting_aroundBody182(session, skillName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final RemoteBlockFile getSkillGreeting_aroundBody184(CCAdminSessionImpl session, String skillName,
            JoinPoint point) {
        try {
            UserGroupLocal ugl = session.checkAccessAndGetSkill(skillName);
            String greetingPath = ugl.getGreeting();
            if (greetingPath != null && greetingPath.length() != 0) {
                return session.ccs.getMediaFileService()
                        .getFile(new NASFile(session.ccs.getGreetingManager().getNasId(), greetingPath), (byte) 0,
                        session.ccs.getPartitionId(), session.ccs.getSocketType());
            }
            session.log.warn("greeting file for skill '" + skillName + "' is absent. But it has been requested");
            throw new FieldIsNotDefinedException("greeting isn't set");
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getSkillGreeting_aroundBody185$advice(CCAdminSessionImpl session, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getSkillGreeting_aroundBody184(session, skillName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final boolean skillHasGreeting_aroundBody186(CCAdminSessionImpl session, String skillName,
            JoinPoint point) {
        try {
            UserGroupLocal ugl = session.checkAccessAndGetSkill(skillName);
            String greetingPath = ugl.getGreeting();
            if (greetingPath != null && greetingPath.length() != 0) {
                File greetingFile = FileUtils.getNasFileUtil()
                        .getFullPath(session.ccs.getGreetingManager().getNasId(), greetingPath);
                return greetingFile.length() > 0L;
            }
            return false;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object skillHasGreeting_aroundBody187$advice(CCAdminSessionImpl session, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = Conversions.booleanObject(skillHasGreeting_aroundBody186(session, skillName, thisJoinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void resetSkillGreeting_aroundBody188(CCAdminSessionImpl session, String skillName,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            UserGroupLocal ugl = session.checkAccessAndGetSkill(skillName);
            String greetingPath = ugl.getGreeting();
            if (greetingPath != null && greetingPath.length() > 0) {
                ugl.setGreeting(null);
                String reason = "admin '" + session.getUsername() + "' invoke reset greeting for skill '" + skillName
                        + "'";
                try {
                    session.ccs.getMediaFileService()
                            .removeFile(FileUtils.getNasFileUtil()
                            .getFullPath(session.ccs.getGreetingManager().getNasId(), greetingPath).toString(), reason);
                } catch (FileNotFoundException e) {
                    session.log.warn("failed to delete greeting file for skill '" + skillName + "'", e);
                }
                return;
            }
            String message = "admin '" + session.getUsername() + "' tried to reset absent skill greeting for skill '"
                    + skillName + "'";
            session.log.warn(message);
            throw new FileNotFoundException(message);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object resetSkillGreeting_aroundBody189$advice(CCAdminSessionImpl session, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            resetSkillGreeting_aroundBody188(session, skillName, thisJoinPoint);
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

    private static final void copySkillGreeting_aroundBody190(CCAdminSessionImpl session, String skillFrom,
            String skillTo, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            String srcGreetingName;
            UserGroupLocal dstUserGroupLocal;
            String dstGreetingName;
            try {
                srcGreetingName = session.checkAccessAndGetSkill(skillFrom).getGreeting();
                dstUserGroupLocal = session.checkAccessAndGetSkill(skillTo);
                dstGreetingName = dstUserGroupLocal.getGreeting();
                tx.commit();
            } finally {
                tx.end();
            }
            if (dstGreetingName != null && dstGreetingName.length() > 0) {
                session.log.error("unable to copy greeting: destination skill " + skillTo + " already has greeting "
                        + dstGreetingName);
                throw new SkillAlreadyHasGreetingException(skillTo);
            }
            if (srcGreetingName != null && srcGreetingName.length() != 0) {
                try {
                    session.ccs.getGreetingManager().copySkillGreeting(srcGreetingName, dstUserGroupLocal);
                    return;
                } catch (FileNotFoundException e) {
                    throw e;
                } catch (IOException e) {
                    throw new CopyException("An IO error when copying greeting from skill \"" + skillFrom + "\" to \""
                            + skillTo + "\"");
                }
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object copySkillGreeting_aroundBody191$advice(CCAdminSessionImpl session, String skillFrom,
            String skillTo, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            copySkillGreeting_aroundBody190(session, skillFrom, skillTo, thisJoinPoint);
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

    private static final PDDispositionFullValue createDisposition_aroundBody192(CCAdminSessionImpl session,
            String dispositionName, JoinPoint point) {
        MgrSwitchoverAdminRestrictions.aspectOf()
                .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
        session.checkAccessSession();
        return session.ccs.getConfigManager()
                .createDisposition(dispositionName, session.getUsername(), session.getRoledUserId().getRole());
    }

    private static final Object createDisposition_aroundBody193$advice(CCAdminSessionImpl session,
            String dispositionName, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = createDisposition_aroundBody192(session, dispositionName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getDispositions_aroundBody194(CCAdminSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        return new ArrayList<>(session.ccs.getObjectsManager().getCache().getDispositions().getValues());
    }
}
