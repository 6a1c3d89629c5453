package com.syratec.cc.spi;

import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.aop.UIClientLogger;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.auth.validation.error.AuthProfileDoesNotExistException;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.LanguagePromptLightValue;
import com.syratec.cc.interfaces.NonFilePromptTypeException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ObjectsNotFoundException;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.objects.ObjectType;
import com.syratec.helper.SerializableFunction;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.ReasonCodeType;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.ivr.common.ScriptException;

import java.io.FileNotFoundException;
import java.rmi.RemoteException;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession {
    private static JoinPoint.StaticPart ajc$tjp_47;
    private static JoinPoint.StaticPart ajc$tjp_48;
    private static JoinPoint.StaticPart ajc$tjp_49;
    private static JoinPoint.StaticPart ajc$tjp_50;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;
    private static JoinPoint.StaticPart ajc$tjp_53;
    private static JoinPoint.StaticPart ajc$tjp_54;
    private static JoinPoint.StaticPart ajc$tjp_55;
    private static JoinPoint.StaticPart ajc$tjp_56;
    private static JoinPoint.StaticPart ajc$tjp_57;
    private static JoinPoint.StaticPart ajc$tjp_58;
    private static JoinPoint.StaticPart ajc$tjp_59;
    private static JoinPoint.StaticPart ajc$tjp_60;
    private static JoinPoint.StaticPart ajc$tjp_61;
    private static JoinPoint.StaticPart ajc$tjp_62;
    private static JoinPoint.StaticPart ajc$tjp_63;
    private static JoinPoint.StaticPart ajc$tjp_64;
    private static JoinPoint.StaticPart ajc$tjp_65;
    private static JoinPoint.StaticPart ajc$tjp_66;
    private static JoinPoint.StaticPart ajc$tjp_67;
    private static JoinPoint.StaticPart ajc$tjp_68;
    private static JoinPoint.StaticPart ajc$tjp_69;
    private static JoinPoint.StaticPart ajc$tjp_70;
    private static JoinPoint.StaticPart ajc$tjp_71;
    private static JoinPoint.StaticPart ajc$tjp_72;
    private static JoinPoint.StaticPart ajc$tjp_73;
    private static JoinPoint.StaticPart ajc$tjp_74;

    @Override
    public IvrScriptValue createIvrScript(
            IvrScriptValue  value
    ) throws
            CreateException,
            ScriptException,
            RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_47, this, this, value);
        try {
            return (IvrScriptValue) createIvrScript_aroundBody95$advice(this, value, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public PromptValue getPromptValue(
            String  promptName
    ) throws RemoteException,
            NameNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_48, this, this, promptName);
        try {
            return (PromptValue) getPromptValue_aroundBody97$advice(this, promptName, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<LanguagePromptLightValue> getPromptsByNamePattern(
            String  pattern
    ) {
        JoinPoint point = Factory.makeJP(ajc$tjp_49, this, this, pattern);
        try {
            return (Collection) getPromptsByNamePattern_aroundBody99$advice(this, pattern, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getPromptFile(
            Long  promptId
    ) throws
            RemoteException,
            FileNotFoundException,
            NonFilePromptTypeException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_50, this, this, promptId);
        try {
            return (RemoteBlockFile) getPromptFile_aroundBody101$advice(this, promptId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }


    @Override
    public Collection<StationGroupValue> getStationGroups() throws RemoteException, FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_51, this, this);
        try {
            return (Collection) getStationGroups_aroundBody103$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    // Authorization profile API methods
    @Override
    public long createAuthProfile(AuthProfileValue  authProfileValue) throws RemoteException, ServerUnavailableException, AuthProfileValidationException {
        JoinPoint point = Factory.makeJP(ajc$tjp_52, this, this, authProfileValue);
        try {
            return Conversions.longValue(createAuthProfile_aroundBody105$advice(this, authProfileValue, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateAuthProfile(AuthProfileValue  authProfileValue) throws RemoteException, ServerUnavailableException, AuthProfileValidationException, AuthProfileDoesNotExistException {
        JoinPoint point = Factory.makeJP(ajc$tjp_53, this, this, authProfileValue);
        try {
            updateAuthProfile_aroundBody107$advice(this, authProfileValue, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeAuthProfile(Long  profileId) throws RemoteException, ServerUnavailableException, AuthProfileValidationException, AuthProfileDoesNotExistException {
        JoinPoint point = Factory.makeJP(ajc$tjp_54, this, this, profileId);
        try {
            removeAuthProfile_aroundBody109$advice(this, profileId, point, UIClientLogger.aspectOf(), null, point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public <T> T queryDataSource(SerializableFunction<CCExtendedAdminSession, T> dataSource) throws RemoteException {
        // Run the auto-ping advice unless already inside its control flow
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(Factory.makeJP(ajc$tjp_55,
                    this, this, dataSource));
        }
        checkAccessSession();
        if (log.isInfoEnabled()) {
            log.info("Attempting to query data source");
        }
        return (T) dataSource.apply(this);
    }

    @Override
    public NamedIdObject<Long> getObjectById(
            ObjectType  objectType,
            Long  id) throws RemoteException,
            ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_56, this, this, objectType, id);
        try {
            return (NamedIdObject) getObjectById_aroundBody111$advice(this, objectType, id, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<NamedIdObject<Long>> getObjectsByIds(
            ObjectType  objectType,
            Collection<Long>  ids) throws
            RemoteException,
            ObjectsNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_57, this, this, objectType, ids);
        try {
            return (Collection) getObjectsByIds_aroundBody113$advice(this, objectType, ids, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<NamedIdObject<Long>> getObjectsByNamePattern(
            ObjectType  objectType,
            String  namePattern
    ) throws RemoteException,
            ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_58, this, this, objectType, namePattern);
        try {
            return (Collection) getObjectsByNamePattern_aroundBody115$advice(this, objectType, namePattern, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<NamedIdObject<Long>> getObjects(
            ObjectType  objectType,
            long  offset,
            int  limit
    ) throws RemoteException,
            ObjectNotFoundException {
        Object[] args = new Object[3];
        args[0] = objectType;
        args[1] = Conversions.longObject(offset);
        args[2] = Conversions.intObject(limit);
        JoinPoint point = Factory.makeJP(ajc$tjp_59, this, this, args);
        try {
            return (Collection) getObjects_aroundBody117$advice(this, objectType, offset, limit, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public ReasonCodeLightValue getReasonCode(
            String  reasonCodeName,
            ReasonCodeType  type
    ) throws RemoteException,
            NameNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_60, this, this, reasonCodeName, type);
        try {
            return (ReasonCodeLightValue) getReasonCode_aroundBody119$advice(this, reasonCodeName, type, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMLookupResult getCRMRecordsByCriteria(
            CrmCriteriaExt  criteria,
            CRMCursor  crmCursor,
            int limit
    ) throws FieldDoesNotExistException, InfException {
        Object[] args = new Object[3];
        args[0] = criteria;
        args[1] = crmCursor;
        args[2] = Conversions.intObject(limit);
        JoinPoint point = Factory.makeJP(ajc$tjp_61, this, this, args);
        try {
            return (CRMLookupResult) getCRMRecordsByCriteria_aroundBody121$advice(this, criteria, crmCursor, limit,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String lockObject(
            String  objectName,
            ObjectType  objectType
    ) throws RemoteException,
            NameNotFoundException, ObjectAlreadyLockedException,
            IsNotLockOwnerException {
        JoinPoint point = Factory.makeJP(ajc$tjp_62, this, this, objectName, objectType);
        try {
            return (String) lockObject_aroundBody123$advice(this, objectName, objectType, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String lockObject(
            Long  objectId,
            ObjectType  objectType
    ) throws RemoteException,
            ObjectAlreadyLockedException, IsNotLockOwnerException {
        JoinPoint point = Factory.makeJP(ajc$tjp_63, this, this, objectId, objectType);
        try {
            return (String) lockObject_aroundBody125$advice(this, objectId, objectType, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void unlockObject(String  lockRef, ObjectType objectType) throws RemoteException,
            IsNotLockOwnerException {
        JoinPoint point = Factory.makeJP(ajc$tjp_64, this, this, lockRef, objectType);
        try {
            unlockObject_aroundBody127$advice(this, lockRef, objectType, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void lockObjects(
            ObjectType  objectType,
            Collection<Long>  objectIds
    ) throws ObjectAlreadyLockedException, IsNotLockOwnerException {
        JoinPoint point = Factory.makeJP(ajc$tjp_65, this, this, objectType, objectIds);
        try {
            lockObjects_aroundBody129$advice(this, objectType, objectIds, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void unlockObjects(
            ObjectType  objectType,
            Collection<Long>  objectIds
    ) throws ObjectAlreadyLockedException, IsNotLockOwnerException {
        JoinPoint point = Factory.makeJP(ajc$tjp_66, this, this, objectType, objectIds);
        try {
            unlockObjects_aroundBody131$advice(this, objectType, objectIds, point, UIClientLogger.aspectOf(), null,
                    point);
            return;
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentGroupFullValue getAgentGroup(String  groupName) throws RemoteException, NameNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_67, this, this, groupName);
        try {
            return (AgentGroupFullValue) getAgentGroup_aroundBody133$advice(this, groupName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Long getAgentGroupId(String  groupName) throws RemoteException, NameNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_68, this, this, groupName);
        try {
            return (Long) getAgentGroupId_aroundBody135$advice(this, groupName, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentGroupFullValue getAgentGroup(Long  groupId) throws RemoteException, ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_69, this, this, groupId);
        try {
            return (AgentGroupFullValue) getAgentGroup_aroundBody137$advice(this, groupId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserProfileFullValue getUserProfile(String  userProfileName) throws NameNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_70, this, this, userProfileName);
        try {
            return (UserProfileFullValue) getUserProfile_aroundBody139$advice(this, userProfileName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Long getUserProfileId(String  userProfileName) throws NameNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_71, this, this, userProfileName);
        try {
            return (Long) getUserProfileId_aroundBody141$advice(this, userProfileName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CAVGroupValue getCallVariableGroup(String name) throws NameNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_72, this, this, name);
        try {
            return (CAVGroupValue) getCallVariableGroup_aroundBody143$advice(this, name, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<CAVFullValue> getCallVariablesFromGroup(String groupName) throws NameNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_73, this, this, groupName);
        try {
            return (Collection) getCallVariablesFromGroup_aroundBody145$advice(this, groupName, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<CAVFullValue> getCallVariablesFromGroup(Long groupId) throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_74, this, this, groupId);
        try {
            return (Collection) getCallVariablesFromGroup_aroundBody147$advice(this, groupId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

}
