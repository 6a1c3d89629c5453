package com.syratec.cc.spi;

import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.CCAdminSession;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.VerintPackagesException;
import com.syratec.inf.UserSessionContext;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;

public class CCAdminSessionImpl extends CCUserSessionImpl implements CCAdminSession {

    // Logs the call and its return; runtime failures are logged and rethrown as VCCServerRuntimeException.
    private static final Object getUserProfiles_aroundBody155$advice(CCAdminSessionImpl self,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getUserProfiles_aroundBody154(self, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserProfileFullValue getUserProfileAttributes_aroundBody156(CCAdminSessionImpl self,
            long userProfileId, JoinPoint point) {
        self.checkAccessSession();
        UserProfileFullValue attr = self.ccs.getUserProfileManager().getUserProfileAttributes(userProfileId);

        if (attr.getVerintPackages() == null) {
            try {
                attr.setVerintPackages(self.getUserProfileVerintPackages(userProfileId));
            } catch (RemoteException | VerintPackagesException e) {
                self.log.error("Unable to update VerintPackages for user profile", e);
            }
        }
        return attr;
    }

    private static final Object getUserProfileAttributes_aroundBody157$advice(CCAdminSessionImpl self,
            long userProfileId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getUserProfileAttributes_aroundBody156(self, userProfileId, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createUserProfile_aroundBody158(CCAdminSessionImpl self,
            UserProfileFullValue userProfile, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            try (UserSessionContext.Guard guard = self.setUpSessionContext()) {
                String customerIp = self.getCustomerIp();
                Source source = Source.create(self.getUserId(), self.getUsername_NR(),
                        self.getAuditApplicationType(), customerIp);
                long profileId = self.ccs.getUserProfileManager().create(userProfile, source);
                EventLoggerHolder.log(logger -> self._lambda$createUserProfile$5(profileId, userProfile, customerIp,
                        logger));
                return profileId;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object createUserProfile_aroundBody159$advice(CCAdminSessionImpl self,
            UserProfileFullValue userProfile, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = Conversions.longObject(createUserProfile_aroundBody158(self, userProfile, thisJoinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeUserProfile_aroundBody160(CCAdminSessionImpl self, long userProfileId,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            try (UserSessionContext.Guard guard = self.setUpSessionContext()) {
                String customerIp = self.getCustomerIp();
                Source source = Source.create(self.getUserId(), self.getUsername_NR(),
                        self.getAuditApplicationType(), customerIp);
                // name is read before removal so it can still be audited
                UserProfileFullValue userProfile = (UserProfileFullValue) self.ccs.getObjectsManager().getCache()
                        .getUserProfiles().findById(userProfileId);
                String userProfileName = userProfile.getName();
                self.ccs.getUserProfileManager().remove(userProfileId, self.getRoledUserId(), source);
                EventLoggerHolder.log(logger -> self._lambda$removeUserProfile$6(userProfileId, userProfileName,
                        customerIp, logger));
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeUserProfile_aroundBody161$advice(CCAdminSessionImpl self, long userProfileId,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeUserProfile_aroundBody160(self, userProfileId, thisJoinPoint);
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

    private static final void saveUserProfile_aroundBody162(CCAdminSessionImpl self,
            UserProfileFullValue userProfile, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            try (UserSessionContext.Guard guard = self.setUpSessionContext()) {
                String customerIp = self.getCustomerIp();
                Source source = Source.create(self.getUserId(), self.getUsername_NR(),
                        self.getAuditApplicationType(), customerIp);
                self.ccs.getUserProfileManager().update(userProfile, source);
                EventLoggerHolder.log(logger -> self._lambda$saveUserProfile$7(userProfile, customerIp, logger));
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object saveUserProfile_aroundBody163$advice(CCAdminSessionImpl self,
            UserProfileFullValue userProfile, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            saveUserProfile_aroundBody162(self, userProfile, thisJoinPoint);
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

    private static final Collection getAgentGroups_aroundBody164(CCAdminSessionImpl self, JoinPoint point) {
        self.checkAccessSession();
        return new ArrayList<>(self.ccs.getObjectsManager().getCache().getAgentGroups().getValues());
    }

    private static final Object getAgentGroups_aroundBody165$advice(CCAdminSessionImpl self,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = getAgentGroups_aroundBody164(self, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final long createAgentGroup_aroundBody166(CCAdminSessionImpl self,
            AgentGroupFullValue agentGroup, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            String customerIp = self.getCustomerIp();
            User user = User.create(self.getUserId(), self.getUsername_NR());
            long agentGroupId = self.ccs.getConfigManager().getAgentGroupManager().create(agentGroup);
            EventLoggerHolder.log(logger -> self._lambda$createAgentGroup$8(user, customerIp, agentGroupId,
                    agentGroup, logger));
            return agentGroupId;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object createAgentGroup_aroundBody167$advice(CCAdminSessionImpl self,
            AgentGroupFullValue agentGroup, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = Conversions.longObject(createAgentGroup_aroundBody166(self, agentGroup, thisJoinPoint));
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void removeAgentGroup_aroundBody168(CCAdminSessionImpl self, long agentGroupId,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            String customerIp = self.getCustomerIp();
            User user = User.create(self.getUserId(), self.getUsername_NR());
            // full value before
            AgentGroupFullValue oldValueFull = self.ccs.getConfigManager().getAgentGroupManager()
                    .remove(agentGroupId, self.getRoledUserId());
            com.syratec.audit.event.AgentGroupFullValue oldValue = self.fulfillAgentGroupFullValue(oldValueFull)
                    .build();
            EventLoggerHolder.log(logger -> self._lambda$removeAgentGroup$9(user, customerIp, oldValue, logger));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object removeAgentGroup_aroundBody169$advice(CCAdminSessionImpl self, long agentGroupId,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            removeAgentGroup_aroundBody168(self, agentGroupId, thisJoinPoint);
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

    private static final void saveAgentGroup_aroundBody170(CCAdminSessionImpl self, AgentGroupFullValue agentGroup,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();
            String clientIp = self.getCustomerIp();
            User user = User.create(self.getUserId(), self.getUsername_NR());

            self.ccs.getConfigManager().getAgentGroupManager().update(agentGroup);

            com.syratec.audit.event.AgentGroupFullValue newValue = self.fulfillAgentGroupFullValue(agentGroup)
                    .build();
            EventLoggerHolder.log(logger -> self._lambda$saveAgentGroup$10(user, clientIp, newValue, logger));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object saveAgentGroup_aroundBody171$advice(CCAdminSessionImpl self,
            AgentGroupFullValue agentGroup, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            saveAgentGroup_aroundBody170(self, agentGroup, thisJoinPoint);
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

    private static final UserGroupFullValue createSkill_aroundBody172(CCAdminSessionImpl self, String skillName,
            JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            self.checkAccessSession();

            String customerIp = self.getCustomerIp();

            try (UserSessionContext.Guard ucGuard = self.setUpSessionContext()) {

                UserGroupFullValue skill = self.ccs.getSkillManager().createSkill(skillName);

                EventLoggerHolder.log(logger -> self._lambda$createSkill$11(skill, customerIp, logger));

                return skill;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object createSkill_aroundBody173$advice(CCAdminSessionImpl self, String skillName,
            JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            AroundClosure closure = aroundClosure;
            o = createSkill_aroundBody172(self, skillName, thisJoinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

}
