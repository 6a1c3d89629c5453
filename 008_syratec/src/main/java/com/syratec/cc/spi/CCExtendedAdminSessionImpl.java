package com.syratec.cc.spi;
import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.ApplicationType;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.CCExtendedAdminSession;
import com.syratec.cc.interfaces.FieldIsNotDefinedException;
import com.syratec.cc.interfaces.ObjectsNotFoundException;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.RemoteBlockFile;
import com.syratec.inf.interfaces.ReportNotFoundForUserException;
import com.syratec.inf.interfaces.UserValue;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession
{
	private static final long serialVersionUID = 20100415200000L;

    // Join point static parts, initialised by ajc$preClinit()
    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_9;
    private static JoinPoint.StaticPart ajc$tjp_10;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;
    private static JoinPoint.StaticPart ajc$tjp_27;
    private static JoinPoint.StaticPart ajc$tjp_28;
    private static JoinPoint.StaticPart ajc$tjp_29;
    private static JoinPoint.StaticPart ajc$tjp_30;
    private static JoinPoint.StaticPart ajc$tjp_31;
    private static JoinPoint.StaticPart ajc$tjp_32;
    private static JoinPoint.StaticPart ajc$tjp_33;
    private static JoinPoint.StaticPart ajc$tjp_34;
    private static JoinPoint.StaticPart ajc$tjp_35;
    private static JoinPoint.StaticPart ajc$tjp_36;
    private static JoinPoint.StaticPart ajc$tjp_37;
    private static JoinPoint.StaticPart ajc$tjp_38;
    private static JoinPoint.StaticPart ajc$tjp_39;
    private static JoinPoint.StaticPart ajc$tjp_40;
    private static JoinPoint.StaticPart ajc$tjp_41;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_43;
    private static JoinPoint.StaticPart ajc$tjp_44;
    private static JoinPoint.StaticPart ajc$tjp_45;
    private static JoinPoint.StaticPart ajc$tjp_46;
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

    static
    {
        ajc$preClinit();
    }

	public CCExtendedAdminSessionImpl(CCSessionId sessionId, LoginProperties credentials, CallCenterService callCenterService) throws RemoteException, ServerLoginException
    {
		super(sessionId, credentials, callCenterService);
    }

    @Override
    protected ApplicationType getAuditApplicationType()
    {
        return ApplicationType.WS_ADMIN;
    }

    private <ValueType extends NamedIdObject<Long>> ObjectStorage<ValueType> getStorage(final ObjectType objectType)
    {
        return (ObjectStorage<ValueType>) (ObjectStorage) ccs.getObjectsManager().getCache().getStorage(objectType);
    }

    private static <T extends NamedIdObject<Long>> T getObjectByName(final ObjectStorage<T> storage, final String objectName)
            throws NameNotFoundException
    {
        T object = storage.findByName(objectName);
        if (object == null)
        {
            throw new NameNotFoundException(objectName, storage.getObjectType());
        }

        return object;
    }

    private <T extends NamedIdObject<Long>> T getObjectByName(final ObjectType objectType, final String objectName)
            throws NameNotFoundException
    {
        T object = getStorage(objectType).findByName(objectName);
        if (object == null)
        {
            throw new NameNotFoundException(objectName, objectType);
        }

        return object;
    }

    private static <T extends NamedIdObject<Long>> T getObjectById(final ObjectStorage<T> storage, final Long id)
            throws ObjectNotFoundException
    {
        T object = storage.findById(id);

        if (object == null)
        {
            throw new ObjectNotFoundException("Object of type " + storage.getObjectType() + " with id = " + id + " doesn't exist");
        }

        return object;
    }

    private static Collection<NamedIdObject<Long>> getObjectsByIds(final ObjectStorage<? extends NamedIdObject<Long>> storage,
                                                                   final Collection<Long> ids) throws ObjectsNotFoundException
    {
        Collection<? extends NamedIdObject<Long>> collection = storage.findByIds(ids);
        if (collection.size() != ids.size())
        {
            Collection<Long> copy = new ArrayList<Long>(ids);
            collection.forEach(t -> copy.remove(t.getId()));

            throw new ObjectsNotFoundException(copy, "Objects of type " + storage.getObjectType() + " with ids = " + Arrays.toString(copy.toArray())
                    + " don't exist");
        }
        return new ArrayList<NamedIdObject<Long>>(collection);
    }

    private static Long getObjectIdByName(final ObjectStorage<?> storage, final String objectName) throws NameNotFoundException
    {
        Long id = storage.findIdByName(objectName);
        if (id == null)
        {
            throw new NameNotFoundException(objectName, storage.getObjectType());
        }

        return id;
    }

    private static LinkedHashMap<String, Long> getIdsByNames(final Collection<String> names,
            final ObjectStorage<? extends NamedIdObject<Long>> storage) throws NameNotFoundException
    {
        LinkedHashMap<String, Long> result = new LinkedHashMap<String, Long>(names == null ? 0 : names.size());

        if (names != null)
        {
            for (final String name : names)
            {
                final Long id = storage.findIdByName(name);
                if (id == null)
                {
                    throw new NameNotFoundException(name, storage.getObjectType());
                }

                result.put(name, id);
            }
        }

        return result;
    }

    private static LinkedHashMap<Long, String> getNamesByIds(final Collection<Long> ids,
            final ObjectStorage<? extends NamedIdObject<Long>> storage) throws ObjectNotFoundException
    {
        LinkedHashMap<Long, String> result = new LinkedHashMap<Long, String>(ids == null ? 0 : ids.size());

        if (ids != null)
        {
            for (final Long id : ids)
            {
                final NamedIdObject<Long> object = storage.findById(id);

                if (object == null)
                {
                    throw new ObjectNotFoundException("Object of type " + storage.getObjectType() + " with id " + id + " doesn't exist");
                }

                result.put(id, object.getName());
            }
        }
        else
        {
            for (final NamedIdObject<Long> object : storage.getValues())
            {
                result.put(object.getId(), object.getName());
            }
        }

        return result;
    }

    private static <ValueType extends NamedIdObject<Long>> Map<String, ValueType> getObjectsByName(final Collection<String> names,
                                                                                            final ObjectStorage<ValueType> storage) throws NameNotFoundException
    {

        Map<String, ValueType> result = new HashMap<String, ValueType>(names == null ? 0 : names.size());

        if (names != null)
        {
            for (final String name : names)
            {
                final ValueType object = storage.findByName(name);
                if (object == null)
                {
                    throw new NameNotFoundException(name, storage.getObjectType());
                }

                result.put(name, object);
            }
        }

        return result;
    }

    private static String getObjectName(final ObjectStorage<?> storage, final Long id) throws ObjectNotFoundException
    {
        final NamedIdObject<Long> object = storage.findById(id);
        if (object == null)
        {
            throw new ObjectNotFoundException("Object with id = " + id + " not found");
        }
        return object.getName();
    }

    @Override
    public Boolean checkObjectExists(ObjectType objectType, String objectName)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, objectType, objectName);
        try
        {
            return (Boolean) checkObjectExists_aroundBody1$advice(this, objectType, objectName, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void checkObjectExists(ObjectType objectType, Collection<Long> ids) throws RemoteException, ObjectsNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, objectType, ids);
        try
        {
            checkObjectExists_aroundBody3$advice(this, objectType, ids, point, UIClientLogger.aspectOf(), null, point);
            return;
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<Long> getObjectsIds(ObjectType objectType, Collection<String> names) throws NameNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, objectType, names);
        try
        {
            return (Collection) getObjectsIds_aroundBody5$advice(this, objectType, names, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<String, Long> getIdsByNames(final ObjectType objectType, final Collection<String> names)
            throws NameNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, objectType, names);
        try
        {
            return (Map) getIdsByNames_aroundBody7$advice(this, objectType, names, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<Long, String> getNamesByIds(final ObjectType objectType, final Collection<Long> ids)
            throws ObjectNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, objectType, ids);
        try
        {
            return (Map) getNamesByIds_aroundBody9$advice(this, objectType, ids, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserValue getUser(String userName) throws NameNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, userName);
        try
        {
            return (UserValue) getUser_aroundBody11$advice(this, userName, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserValue getUser(Long userId) throws ObjectNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, userId);
        try
        {
            return (UserValue) getUser_aroundBody13$advice(this, userId, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<UserValue> getUsers(String userNamePattern)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, userNamePattern);
        try
        {
            return (Collection) getUsers_aroundBody15$advice(this, userNamePattern, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<String, UserValue> getUsersByNames(Collection<String> userNames)
            throws NameNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, userNames);
        try
        {
            return (Map) getUsersByNames_aroundBody17$advice(this, userNames, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public RemoteBlockFile getUserGreeting(Long userId) throws FinderException, RemoteException, FieldIsNotDefinedException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this, userId);
        try
        {
            return (RemoteBlockFile) getUserGreeting_aroundBody19$advice(this, userId, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserGroupFullValue getSkill(String skillName) throws NameNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, skillName);
        try
        {
            return (UserGroupFullValue) getSkill_aroundBody21$advice(this, skillName, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }


    @Override
    public Collection<UserGroupFullValue> getSkills(String skillNamePattern)
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, skillNamePattern);
        try
        {
            return (Collection) getSkills_aroundBody23$advice(this, skillNamePattern, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<UserGroupFullValue> getSkills(Collection<Long> ids) throws RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_12, this, this, ids);
        try
        {
            return (Collection) getSkills_aroundBody25$advice(this, ids, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<UserGroupFullValue> getSkillsForUser(Long userId) throws RemoteException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, userId);
        try
        {
            return (Collection) getSkillsForUser_aroundBody27$advice(this, userId, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<String, UserGroupFullValue> getSkillsByNames(Collection<String> skillNames)
            throws NameNotFoundException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, skillNames);
        try
        {
            return (Map) getSkillsByNames_aroundBody29$advice(this, skillNames, point, UIClientLogger.aspectOf(), null, point);
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void removeCannedReport(Long userId, Long reportId) throws RemoteException, ReportNotFoundForUserException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this, userId, reportId);
        try
        {
            removeCannedReport_aroundBody31$advice(this, userId, reportId, point, UIClientLogger.aspectOf(), null, point);
            return;
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setCannedReportsForUser(Long userId, Collection<Long> reportIds) throws RemoteException, ReportNotFoundForUserException
    {
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, userId, reportIds);
        try
        {
            setCannedReportsForUser_aroundBody33$advice(this, userId, reportIds, point, UIClientLogger.aspectOf(), null, point);
            return;
        }
        catch (Throwable e)
        {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
}
