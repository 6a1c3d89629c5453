package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.EventLogger;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.interfaces.ANIGroupValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException;
import com.syratec.cc.interfaces.ConnectorValue;
import com.syratec.cc.interfaces.DNISAlreadyAssignedException;
import com.syratec.cc.interfaces.DNISNotFoundException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByCampaignException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseByUserException;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.IncorrectFlagsException;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException;
import com.syratec.cc.interfaces.RemovingObjectIsInUseException;
import com.syratec.cc.interfaces.UniComException;
import com.syratec.cc.interfaces.UnifiedCommunication;
import com.syratec.cc.interfaces.UnifiedCommunicationField;
import com.syratec.cc.interfaces.UnifiedCommunicationFieldValue;
import com.syratec.cc.interfaces.UserCountLimitException;
import com.syratec.cc.interfaces.UserExtensionLimitException;
import com.syratec.cc.interfaces.UserNameAlreadyExistsException;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.DomainDetailsDto;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.SessionDetailsDto;
import com.syratec.inf.interfaces.UserDetailsDto;
import com.syratec.inf.interfaces.UserLaunchException;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import com.syratec.util.Pair;
import java.io.ObjectStreamException;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;

public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {
    private static JoinPoint.StaticPart ajc$tjp_75;
    private static JoinPoint.StaticPart ajc$tjp_76;
    private static JoinPoint.StaticPart ajc$tjp_77;
    private static JoinPoint.StaticPart ajc$tjp_78;
    private static JoinPoint.StaticPart ajc$tjp_79;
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

    @Override
    public void removeCallVariableGroup(final String groupName) throws NameNotFoundException, RemoteException,
            RemovingObjectIsInUseException {
        JoinPoint point = Factory.makeJP(ajc$tjp_75, this, this, groupName);
        try {
            removeCallVariableGroup_aroundBody149$advice(this, groupName, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeCallVariableGroup(final Long groupId) throws RemoteException, RemovingObjectIsInUseException,
            ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_76, this, this, groupId);
        try {
            removeCallVariableGroup_aroundBody151$advice(this, groupId, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CAVFullValue getCallVariable(final String variableName, final String groupName) throws NameNotFoundException,
            RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_77, this, this, variableName, groupName);
        try {
            return (CAVFullValue) getCallVariable_aroundBody153$advice(this, variableName, groupName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMFieldInfoLight getContactField(final String fieldName) throws NameNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_78, this, this, fieldName);
        try {
            return (CRMFieldInfoLight) getContactField_aroundBody155$advice(this, fieldName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMFieldInfoLight getContactField(final Long id) throws ObjectNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_79, this, this, id);
        try {
            return (CRMFieldInfoLight) getContactField_aroundBody157$advice(this, id, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public ConnectorValue getClassicConnector(final String name) throws NameNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_80, this, this, name);
        try {
            return (ConnectorValue) getClassicConnector_aroundBody159$advice(this, name, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Set<String> getValidConnetorFieldNames() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_81, this, this);
        try {
            return (Set) getValidConnetorFieldNames_aroundBody161$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getLogId() {
        return "Extended Admin: " + username + " " + sessionID.getID();
    }

    @Override
    public boolean[] getFlags() {
        JoinPoint point = Factory.makeJP(ajc$tjp_82, this, this);
        try {
            return (boolean[]) getFlags_aroundBody163$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // Serializes the session as its remote stub.
    private Object writeReplace() throws ObjectStreamException {
        return getRemoteStub();
    }

    @Override
    public void saveUser(final UserValue user) throws RemoteException,
            FinderException,
            ExtensionAlreadyInUseByCampaignException,
            ExtensionAlreadyInUseByUserException,
            ExtensionLengthTooSmallException,
            ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException,
            CannotChangeAgentActivityStatusUsedInIvrException,
            CannotRemoveUserRoleUsedInAgentGroupException,
            UserNameAlreadyExistsException,
            NiceLicenseException,
            NiceScreenWrongConfigException,
            ProfileWasChangedException,
            PwdPolicyViolationException,
            DNISAlreadyAssignedException,
            DNISNotFoundException,
            IncorrectFlagsException,
            PhoenixDomainConfigException {
        JoinPoint point = Factory.makeJP(ajc$tjp_83, this, this, user);
        try {
            saveUser_aroundBody165$advice(this, user, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserValue createUser(final String username) throws FinderException, CreateException, UserCountLimitException, UserExtensionLimitException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_84, this, this, username);
        try {
            return (UserValue) createUser_aroundBody167$advice(this, username, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeUser(final String userNameToRemove) throws FinderException, RemovingObjectIsInUseException, RemoveException, RemovingObjectIsInUseByCampaignDispositionException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_85, this, this, userNameToRemove);
        try {
            removeUser_aroundBody169$advice(this, userNameToRemove, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainScheduleValue createDomainSchedule(final DomainScheduleValue value) throws RemoteException, DomainScheduleException {
        JoinPoint point = Factory.makeJP(ajc$tjp_86, this, this, value);
        try {
            return (DomainScheduleValue) createDomainSchedule_aroundBody171$advice(this, value, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainScheduleValue updateDomainSchedule(final DomainScheduleValue value) throws RemoteException, DomainScheduleException {
        JoinPoint point = Factory.makeJP(ajc$tjp_87, this, this, value);
        try {
            return (DomainScheduleValue) updateDomainSchedule_aroundBody173$advice(this, value, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainScheduleValue removeDomainSchedule(final long scheduleId) throws RemoteException, DomainScheduleException {
        JoinPoint point = Factory.makeJP(ajc$tjp_88, this, this, Conversions.longObject(scheduleId));
        try {
            return (DomainScheduleValue) removeDomainSchedule_aroundBody175$advice(this, scheduleId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public DomainScheduleValue getDomainSchedule(final long userId) throws RemoteException, DomainScheduleException {
        JoinPoint point = Factory.makeJP(ajc$tjp_89, this, this, Conversions.longObject(userId));
        try {
            return (DomainScheduleValue) getDomainSchedule_aroundBody177$advice(this, userId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserDetailsDto getUserDetails() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_90, this, this);
        try {
            return (UserDetailsDto) getUserDetails_aroundBody179$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public SessionDetailsDto getSessionDetails() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_91, this, this);
        try {
            return (SessionDetailsDto) getSessionDetails_aroundBody181$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

   @Override
    public DomainDetailsDto getDomainDetails() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_92, this, this);
        try {
            return (DomainDetailsDto) getDomainDetails_aroundBody183$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public ANIGroupValue getAniGroup(final Long aniGroupId) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_93, this, this, aniGroupId);
        try {
            return (ANIGroupValue) getAniGroup_aroundBody185$advice(this, aniGroupId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UnifiedCommunication getUnifiedCommunication(final Long uniComId) throws RemoteException, UniComException {
        JoinPoint point = Factory.makeJP(ajc$tjp_94, this, this, uniComId);
        try {
            return (UnifiedCommunication) getUnifiedCommunication_aroundBody187$advice(this, uniComId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Pair<UnifiedCommunicationField, UnifiedCommunicationFieldValue> getUnifiedCommunicationsFieldValue(final Long uniComId,
                                                                                                             final Long fieldId) throws RemoteException, UniComException {
        JoinPoint point = Factory.makeJP(ajc$tjp_95, this, this, uniComId, fieldId);
        try {
            return (Pair) getUnifiedCommunicationsFieldValue_aroundBody189$advice(this, uniComId, fieldId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String createUserSessionTicket(final long userId, final String softwareName) throws RemoteException, ObjectNotFoundException, UserLaunchException {
        JoinPoint point = Factory.makeJP(ajc$tjp_96, this, this, Conversions.longObject(userId), softwareName);
        try {
            return (String) createUserSessionTicket_aroundBody191$advice(this, userId, softwareName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private void _lambda$removeUser$15(Source source, User user, EventLogger logger) {
        logger.onUserRemoved(ccs.getDomainId(), source, user);
    }

    private void _lambda$createUser$14(Source source, UserValue user, String username, EventLogger logger) {
        logger.onUserCreated(ccs.getDomainId(), source, User.create(user.getId(), username));
    }

    private static final Boolean checkObjectExists_aroundBody0(CCExtendedAdminSessionImpl ajc$this,
            ObjectType objectType, String objectName, JoinPoint point) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        try {
            ajc$this.getObjectByName(objectType, objectName);
        } catch (NameNotFoundException ex) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    private static final Object checkObjectExists_aroundBody1$advice(CCExtendedAdminSessionImpl ajc$this,
            ObjectType objectType, String objectName, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            result = checkObjectExists_aroundBody0(ajc$this, objectType, objectName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(sessionId + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void checkObjectExists_aroundBody2(CCExtendedAdminSessionImpl ajc$this, ObjectType objectType,
            Collection ids, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            ajc$this.getObjectsByIds(objectType, ids);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }
}
