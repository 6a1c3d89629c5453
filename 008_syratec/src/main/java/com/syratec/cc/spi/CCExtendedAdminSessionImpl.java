/*
 * Serves an extended administration session that reads and changes contact-center configuration
 * (users, skills, campaigns, lists, dispositions, prompts, IVR scripts, call variables, schedules,
 * auth profiles), mostly from the object cache reached through ccs. Most public operations build a
 * JoinPoint from a static part that ajc$preClinit sets when the class loads, then call a matching
 * $advice helper. That helper logs the call and its return through UIClientLogger, turns any
 * RuntimeException into VCCServerRuntimeException, and runs the _aroundBody method. The body
 * applies MgrSwitchoverAdminRestrictions on create, update, remove, reset and import operations,
 * then the auto-ping check, then checkAccessSession, and only then does the work. Checked
 * exceptions leave the bodies undeclared through rethrow$, and the public method passes every
 * throwable to UIClientLogger's after-throwing handler before rethrowing it.
 */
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
import com.syratec.cc.interfaces.AccessDeniedException;
import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.ImportCancelledException;
import com.syratec.cc.interfaces.IncorrectImportDataException;
import com.syratec.cc.interfaces.InternalImportException;
import com.syratec.cc.interfaces.IvrScriptIconValue;
import com.syratec.cc.interfaces.IvrScriptLightValue;
import com.syratec.cc.interfaces.IvrScriptValue;
import com.syratec.cc.interfaces.LocaleValue;
import com.syratec.cc.interfaces.ObjectOwnershipValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.scheduler.sum.ImportResult;
import com.syratec.scheduler.sum.SumAppClasses;
import com.syratec.util.Pair;
import java.util.Date;
import java.util.regex.PatternSyntaxException;
import org.aspectj.runtime.internal.Conversions;
import com.syratec.aop.AutoPingExtendedAdminSessionAspect;
import com.syratec.cc.conf.auth.AuthProfileValue;
import com.syratec.cc.conf.auth.validation.error.AuthProfileDoesNotExistException;
import com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.LanguagePromptLightValue;
import com.syratec.cc.interfaces.NonFilePromptTypeException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.PromptValue;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.helper.SerializableFunction;
import com.syratec.inf.interfaces.CRMCursor;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.ReasonCodeType;
import com.syratec.inf.interfaces.StationGroupValue;
import com.syratec.ivr.common.ScriptException;
import java.io.FileNotFoundException;
import javax.ejb.CreateException;
import com.syratec.audit.event.logger.EventLogger;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.interfaces.ANIGroupValue;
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
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.DomainDetailsDto;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.SessionDetailsDto;
import com.syratec.inf.interfaces.UserDetailsDto;
import com.syratec.inf.interfaces.UserLaunchException;
import com.syratec.ivr.scheduler.domain.DomainScheduleException;
import com.syratec.ivr.scheduler.domain.DomainScheduleValue;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import java.io.ObjectStreamException;
import java.util.Set;
import javax.ejb.RemoveException;
import org.aspectj.runtime.internal.AroundClosure;
import org.slf4j.Logger;
import com.syratec.aop.MgrSwitchoverAdminRestrictions;
import com.syratec.inf.report.interfaces.ReportValue;
import com.syratec.util.FlagsUtil;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import java.util.Iterator;
import com.syratec.cc.interfaces.EntityId;
import com.google.common.collect.Sets;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.util.CastUtils;
import com.google.common.collect.ImmutableList;
import java.util.Comparator;
import com.syratec.util.UnexpectedException;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.inf.UserSessionContext;
import com.syratec.cc.conf.CCConfigurationManager;
import com.syratec.inf.UserLaunchUtils;
import com.syratec.inf.interfaces.RegularUserDetailsDto;
import com.syratec.inf.interfaces.SystemUserDetailsDto;
import java.security.AccessControlException;

public class CCExtendedAdminSessionImpl extends CCAdminSessionImpl implements CCExtendedAdminSession
{
	/**
	 * A fixed serialVersionUID keeps the stream class version stable; writeReplace below swaps the
	 * session for its remote stub, so this class's own fields are not what a stream receives.
	 */
	private static final long serialVersionUID = 20100415200000L;

    // Join point static parts, initialised by ajc$preClinit()
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Each public operation hands its own static part to Factory.makeJP, so the field index used
     * in a method must match the signature that ajc$preClinit stores in it; pairing a method with
     * another method's part would log and report the wrong signature.
     */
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

    /**
     * Runs once at class initialisation, before any constructor or static call, so every ajc$tjp
     * field that ajc$preClinit assigns is set before a public method builds a JoinPoint from it.
     */
    static
    {
        ajc$preClinit();
    }

	/**
	 * Only forwards to CCAdminSessionImpl; the session id, credentials and the CallCenterService
	 * held as ccs are what every lookup below reads through ccs.getObjectsManager(),
	 * getConfigManager() and the other managers.
	 */
	public CCExtendedAdminSessionImpl(CCSessionId sessionId, LoginProperties credentials, CallCenterService callCenterService) throws RemoteException, ServerLoginException
    {
		super(sessionId, credentials, callCenterService);
    }

    /**
     * Overrides the audit tag: saveUser, createUser and removeUser pass this value to
     * Source.create, so audit events raised from this session carry WS_ADMIN as their application
     * type.
     */
    @Override
    protected ApplicationType getAuditApplicationType()
    {
        return ApplicationType.WS_ADMIN;
    }

    /**
     * Fetches the cache storage for objectType and reinterprets it for the caller's value type;
     * the cast through the raw ObjectStorage is unchecked, so a ValueType that does not match the
     * storage only fails with ClassCastException when a returned value is used.
     */
    private <ValueType extends NamedIdObject<Long>> ObjectStorage<ValueType> getStorage(final ObjectType objectType)
    {
        return (ObjectStorage<ValueType>) (ObjectStorage) ccs.getObjectsManager().getCache().getStorage(objectType);
    }

    /**
     * Turns a null result of findByName into NameNotFoundException carrying the looked-up name and
     * the storage's own object type, so callers never see null for an unknown name.
     */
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

    /**
     * Same null-to-exception rule as the storage overload, but resolves the storage from
     * objectType through getStorage first; checkObjectExists relies on the exception to answer
     * FALSE.
     */
    private <T extends NamedIdObject<Long>> T getObjectByName(final ObjectType objectType, final String objectName)
            throws NameNotFoundException
    {
        T object = this.<T>getStorage(objectType).findByName(objectName);
        if (object == null)
        {
            throw new NameNotFoundException(objectName, objectType);
        }

        return object;
    }

    /**
     * findById returns null for an unknown id; this helper raises ObjectNotFoundException instead,
     * with a message such as "Object of type X with id = 7 doesn't exist", so callers can return
     * the object directly.
     */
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

    /**
     * Checks completeness by count only: if findByIds returns fewer objects than ids were asked
     * for, the found ids are struck from a copy of the request and the rest are reported. Example:
     * ids [1,2,3], found objects 1 and 3, copy becomes [2] and ObjectsNotFoundException names id
     * 2.
     */
    private static Collection<NamedIdObject<Long>> getObjectsByIds(final ObjectStorage<? extends NamedIdObject<Long>> storage,
                                                                   final Collection<Long> ids) throws ObjectsNotFoundException
    {
        Collection<? extends NamedIdObject<Long>> collection = storage.findByIds(ids);
        if (collection.size() != ids.size())
        {
            Collection<Long> copy = new ArrayList<Long>(ids);
            // getId returns Long, so copy.remove takes the Object overload and drops the first
            // equal id, not the element at that index.
            collection.forEach(t -> copy.remove(t.getId()));

            throw new ObjectsNotFoundException(copy, "Objects of type " + storage.getObjectType() + " with ids = " + Arrays.toString(copy.toArray())
                    + " don't exist");
        }
        // The result is a fresh ArrayList, so the caller gets its own list rather than the
        // collection findByIds produced.
        return new ArrayList<NamedIdObject<Long>>(collection);
    }

    /**
     * Uses findIdByName, so only the id is read; a null id means the name is unknown and becomes
     * NameNotFoundException with the storage's type.
     */
    private static Long getObjectIdByName(final ObjectStorage<?> storage, final String objectName) throws NameNotFoundException
    {
        Long id = storage.findIdByName(objectName);
        if (id == null)
        {
            throw new NameNotFoundException(objectName, storage.getObjectType());
        }

        return id;
    }

    /**
     * Maps each name to its id in the order the names were given, since LinkedHashMap keeps
     * insertion order. A null collection gives an empty map; a repeated name keeps one entry; the
     * first unknown name throws and no partial map is returned. Example: ["b","a"] with ids 5 and
     * 2 gives {b=5, a=2}.
     */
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

    /**
     * Resolves ids to names in request order. A null ids collection means every object in the
     * storage, keyed by its id; otherwise the first unknown id throws ObjectNotFoundException and
     * nothing is returned.
     */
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
            // With no ids given, every cached value is listed in the order storage.getValues
            // yields them.
            for (final NamedIdObject<Long> object : storage.getValues())
            {
                result.put(object.getId(), object.getName());
            }
        }

        return result;
    }

    /**
     * Collects whole objects by name into a HashMap, so the result has no defined order; null
     * names give an empty map and the first unknown name throws NameNotFoundException.
     */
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

    /**
     * Returns only the name of the object with the given id; the exception message here names the
     * id but not the object type.
     */
    private static String getObjectName(final ObjectStorage<?> storage, final Long id) throws ObjectNotFoundException
    {
        final NamedIdObject<Long> object = storage.findById(id);
        if (object == null)
        {
            throw new ObjectNotFoundException("Object with id = " + id + " not found");
        }
        return object.getName();
    }

    /**
     * Answers TRUE when an object of that type and name is in the cache and FALSE when the name
     * lookup throws NameNotFoundException; the name lookup is the only failure turned into a
     * value. Any throwable that still escapes is reported to UIClientLogger's after-throwing
     * handler and rethrown unchanged.
     */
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

    /**
     * Returns normally only if every id exists; the body calls the public getObjectsByIds and
     * discards the objects, so a missing id surfaces as ObjectsNotFoundException listing the
     * missing ids.
     */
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

    /**
     * Returns the ids for the given names as a list in the same order as the names, built from
     * getIdsByNames, so a repeated name yields a single id and an unknown name throws
     * NameNotFoundException.
     */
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

    /**
     * Public form of the name-to-id lookup; the map keeps the order of the names passed in, and a
     * null collection returns an empty map.
     */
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

    /**
     * Public form of the id-to-name lookup; passing null ids lists every object of the type
     * instead of none.
     */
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

    /**
     * Finds a user in the cache by exact name; the body logs at info level before and after the
     * lookup, and an unknown name becomes NameNotFoundException.
     */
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

    /**
     * Finds a user by id in the user cache; an unknown id becomes ObjectNotFoundException rather
     * than a null result.
     */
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

    /**
     * Returns the users whose names match the pattern, which the body logs as a regular
     * expression, as a new ArrayList together with an info line giving the count.
     */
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

    /**
     * Resolves several user names to their values in one call; the whole call fails with
     * NameNotFoundException on the first unknown name.
     */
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

    /**
     * Resolves the user by id through the public getUser(Long), which does its own access check
     * and logging, then asks the name-based getUserGreeting overload for the greeting file.
     */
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

    /**
     * Looks up one skill by exact name in the skills cache; an unknown name becomes
     * NameNotFoundException.
     */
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


    /**
     * Returns skills whose names match the pattern, copied into a new list.
     */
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

    /**
     * Returns the skills found for the given ids as a new list; unlike checkObjectExists there is
     * no count check, so the result holds whatever findByIds returns.
     */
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

    /**
     * Builds the list of skills whose user id set contains userId by scanning every skill from
     * getSkills(); a user in no skill gives an empty list.
     */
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

    /**
     * Resolves skill names to full skill values; the first unknown name fails the whole call.
     */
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

    /**
     * Removes one canned report from a user's set: the body finds the report by id in the user's
     * current canned reports, and if absent throws ReportNotFoundForUserException naming that
     * single id.
     */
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

    /**
     * Replaces a user's canned reports with the given report ids; every id must be among the
     * available canned reports, otherwise ReportNotFoundForUserException lists all ids not found
     * and nothing is saved.
     */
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

	/**
	 * Resolves a campaign name to its id from the campaign cache without loading the campaign
	 * value.
	 */
	@Override
	public Long getCampaignId(String campaignName) throws NameNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, campaignName);
		try {
			return (Long) getCampaignId_aroundBody35$advice(this, campaignName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the name of the campaign with the given id, or ObjectNotFoundException if the cache
	 * holds no such id.
	 */
	@Override
	public String getCampaignName(Long id) throws ObjectNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, id);
		try {
			return (String) getCampaignName_aroundBody37$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the full cached campaign value for a name; getCampaignLists,
	 * resetCampaignDispositions and getCampaignState reach this method too, so it logs once per
	 * nested call.
	 */
	@Override
	public PDCampaignValue getCampaign(String campaignName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this, campaignName);
		try {
			return (PDCampaignValue) getCampaign_aroundBody39$advice(this, campaignName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns campaigns whose names match the pattern, optionally narrowed to those with the bit
	 * campaignBit set in their flags; a null pattern means every campaign.
	 */
	@Override
	public Collection<PDCampaignValue> getCampaigns(String campaignNamePattern, Integer campaignBit)
			throws RemoteException, PatternSyntaxException {
		JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, campaignNamePattern, campaignBit);
		try {
			return (Collection) getCampaigns_aroundBody41$advice(this, campaignNamePattern, campaignBit, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns pairs of list value and list state value for the specified campaign name.
	 */
	@Override
	public Collection<Pair<PDListValue, PDListStateValue>> getCampaignLists(String campaignName) throws RemoteException,
			NameNotFoundException {
		// The body walks the campaign's list states and pairs each with its cached list; a list
		// state whose list is not cached fails the whole call with RemoteException.
		JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this, campaignName);
		try {
			return (Collection) getCampaignLists_aroundBody43$advice(this, campaignName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Resets the named dispositions of the named campaign for the period between after and before;
	 * all disposition names are resolved to ids before any reset, so one unknown name changes
	 * nothing.
	 */
	@Override
	public void resetCampaignDispositions(String campaignName, Collection<String> dispositions, Date after, Date before)
			throws RemoteException, NameNotFoundException, CampaignException, FinderException,
			CanNotCreateCampaignMgrInstanceException, IllegalCampaignStateException {
		// Four arguments exceed the overloads of Factory.makeJP used elsewhere, so they are passed
		// as an Object array.
		JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, new Object[] {campaignName, dispositions, after, before});
		try {
			resetCampaignDispositions_aroundBody45$advice(this, campaignName, dispositions, after, before, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * The advice returns the state boxed as Integer; Conversions.intValue unboxes it back to the
	 * declared int.
	 */
	@Override
	public int getCampaignState(String campaignName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, campaignName);
		try {
			return Conversions.intValue(getCampaignState_aroundBody47$advice(this, campaignName, point, UIClientLogger.aspectOf(), null, point));
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Looks up a SUM schedule by exact name in the cache; an unknown name becomes
	 * NameNotFoundException.
	 */
	@Override
	public SumAppClasses.SumSchedule getSumSchedule(String scheduleName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, scheduleName);
		try {
			return (SumAppClasses.SumSchedule) getSumSchedule_aroundBody49$advice(this, scheduleName, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Asks the SUM manager whether the schedule with this identifier is running and returns its
	 * answer unchanged.
	 */
	@Override
	public Boolean wsIsScheduleRunning(String identifier) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, identifier);
		try {
			return (Boolean) wsIsScheduleRunning_aroundBody51$advice(this, identifier, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the SUM manager's ImportResult for the identifier, passed through without checks.
	 */
	@Override
	public ImportResult wsGetScheduleResult(String identifier) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, identifier);
		try {
			return (ImportResult) wsGetScheduleResult_aroundBody53$advice(this, identifier, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Runs an import task synchronously through the SUM manager under this session's user id; a
	 * null result becomes InternalImportException, and a call-list import also refreshes the
	 * cached list before the result is returned.
	 */
	@Override
	public ImportResult executeImmediateTask(SumAppClasses.SumTask task, String[][] importData) throws RemoteException,
			IncorrectImportDataException, InternalImportException, ImportCancelledException {
		JoinPoint point = Factory.makeJP(ajc$tjp_27, this, this, task, importData);
		try {
			return (ImportResult) executeImmediateTask_aroundBody55$advice(this, task, importData, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

    /**
     * Keeps the list cache in step after a synchronous import: only CALL_LIST results are handled,
     * the list is reloaded from the configuration manager by res.objectId and put into the cache;
     * other import types change nothing here.
     */
    private void postImmediateTaskCacheUpdate(ImportResult res) {
        if (SumAppClasses.SumImportType.CALL_LIST.equals(res.objectType))
        {
            Long id = res.objectId;
            // A FinderException while reloading is only logged, so the import result still reaches
            // the caller even when the cache could not be refreshed.
            try
            {
                PDListValue list = ccs.getConfigManager().getList(sessionID, id);
                ccs.getObjectsManager().getCache().getLists().update(list);
            }
            catch (FinderException e)
            {
                log.error("Failed to update list #" + id, e);
            }
        }
    }

	/**
	 * Starts the import through the SUM manager without waiting and returns the String it
	 * produces; unlike executeImmediateTask, no list cache refresh follows.
	 */
	@Override
	public String executeAsyncImmediateTask(SumAppClasses.SumTask task, String[][] importData) throws RemoteException,
			IncorrectImportDataException, InternalImportException {
		JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this, task, importData);
		try {
			return (String) executeAsyncImmediateTask_aroundBody57$advice(this, task, importData, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the full cached disposition for an exact name.
	 */
	@Override
	public PDDispositionFullValue getDisposition(String dispositionName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this, dispositionName);
		try {
			return (PDDispositionFullValue) getDisposition_aroundBody59$advice(this, dispositionName, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns only the id of the named disposition from the dispositions cache.
	 */
	@Override
	public Long getDispositionId(String dispositionName) throws RemoteException, NameNotFoundException {
		JoinPoint point = Factory.makeJP(ajc$tjp_30, this, this, dispositionName);
		try {
			return (Long) getDispositionId_aroundBody61$advice(this, dispositionName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Resolves a list name to its id from the list cache.
	 */
	@Override
	public Long getListId(String listName) throws NameNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_31, this, this, listName);
		try {
			return (Long) getListId_aroundBody63$advice(this, listName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the name of the list with this id; the body loads the list value by id and reads its
	 * name.
	 */
	@Override
	public String getListName(Long id) throws ObjectNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_32, this, this, id);
		try {
			return (String) getListName_aroundBody65$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the cached list value; the declared FinderException covers the
	 * ObjectNotFoundException raised for an unknown id, since that class extends FinderException.
	 */
	@Override
	public PDListValue getList(Long id) throws FinderException {
		JoinPoint point = Factory.makeJP(ajc$tjp_33, this, this, id);
		try {
			return (PDListValue) getList_aroundBody67$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Finds a locale by id among the domain locales from the configuration manager by a linear
	 * scan; no match becomes ObjectNotFoundException.
	 */
	@Override
	public LocaleValue getLocale(Long localeId) throws ObjectNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_34, this, this, localeId);
		try {
			return (LocaleValue) getLocale_aroundBody69$advice(this, localeId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Finds a domain locale by exact name; no match becomes NameNotFoundException tagged with
	 * ObjectType.LOCALE.
	 */
	@Override
	public LocaleValue getLocale(String localeName) throws NameNotFoundException, RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_35, this, this, localeName);
		try {
			return (LocaleValue) getLocale_aroundBody71$advice(this, localeName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the domain locale whose id equals the configuration manager's locale id, or null
	 * when no domain locale has that id.
	 */
	@Override
	public LocaleValue getDomainLocale() throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_36, this, this);
		try {
			return (LocaleValue) getDomainLocale_aroundBody73$advice(this, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

    /**
     * Looks up a dial profile by name in the profiles cache and returns the full value.
     */
    @Override
    public DialProfileFullValue getDialProfile(String profileName) throws RemoteException, NameNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this, profileName);
        try {
            return (DialProfileFullValue) getDialProfile_aroundBody75$advice(this, profileName, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns the cached dial profile with the given id, or ObjectNotFoundException; the
     * NameNotFoundException in the throws clause is not raised by the body.
     */
    @Override
    public DialProfileValue getDialProfile(Long profileId) throws RemoteException, ObjectNotFoundException,
            NameNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_38, this, this, profileId);
        try {
            return (DialProfileValue) getDialProfile_aroundBody77$advice(this, profileId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Resolves a dial profile name to its id.
     */
    @Override
    public Long getDialProfileId(String profileName) throws NameNotFoundException, RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_39, this, this, profileName);
        try {
            return (Long) getDialProfileId_aroundBody79$advice(this, profileName, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Returns all cached dial profiles as a new ArrayList.
     */
    @Override
    public Collection<DialProfileFullValue> getDialProfiles() throws RemoteException {
        JoinPoint point = Factory.makeJP(ajc$tjp_40, this, this);
        try {
            return (Collection) getDialProfiles_aroundBody81$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
	}

	/**
	 * Loads the IVR script by name first and then checks that the session may read it in full, so
	 * an unknown name fails with NameNotFoundException before any permission check.
	 */
	@Override
	public IvrScriptValue getIvrScript(String ivrScriptName) throws RemoteException, NameNotFoundException,
			AccessDeniedException {
		JoinPoint point = Factory.makeJP(ajc$tjp_41, this, this, ivrScriptName);
		try {
			return (IvrScriptValue) getIvrScript_aroundBody83$advice(this, ivrScriptName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * The id form checks read permission before the lookup, the reverse order of the name form: a
	 * forbidden id fails on access even when it does not exist.
	 */
	@Override
	public IvrScriptValue getIvrScript(Long ivrScriptId) throws RemoteException, ObjectNotFoundException,
			AccessDeniedException {
		JoinPoint point = Factory.makeJP(ajc$tjp_42, this, this, ivrScriptId);
		try {
			return (IvrScriptValue) getIvrScript_aroundBody85$advice(this, ivrScriptId, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns light values of the IVR scripts whose whole name matches the regular expression
	 * patternName.
	 */
	@Override
	public Collection<IvrScriptLightValue> getLightIvrScripts(String patternName) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_43, this, this, patternName);
		try {
			return (Collection) getLightIvrScripts_aroundBody87$advice(this, patternName, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Reads the script attributes from the configuration manager, not the cache, and returns their
	 * light value.
	 */
	@Override
	public IvrScriptLightValue getLightIvrScript(Long ivrScriptId) throws RemoteException, FinderException {
		JoinPoint point = Factory.makeJP(ajc$tjp_44, this, this, ivrScriptId);
		try {
			return (IvrScriptLightValue) getLightIvrScript_aroundBody89$advice(this, ivrScriptId, point,
					UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns the ownership records of IVR entities keyed by entity id, limited to scriptIds
	 * unless scriptIds is null.
	 */
	@Override
	public Map<Long, ObjectOwnershipValue> getIvrScriptOwnerships(Collection<Long> scriptIds) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_45, this, this, scriptIds);
		try {
			return (Map) getIvrScriptOwnerships_aroundBody91$advice(this, scriptIds, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

	/**
	 * Returns cached IVR script icons keyed by their id, limited to scriptIds unless scriptIds is
	 * null.
	 */
	@Override
	public Map<Long, IvrScriptIconValue> getIvrScriptIconsMap(Collection<Long> scriptIds) throws RemoteException {
		JoinPoint point = Factory.makeJP(ajc$tjp_46, this, this, scriptIds);
		try {
			return (Map) getIvrScriptIconsMap_aroundBody93$advice(this, scriptIds, point, UIClientLogger.aspectOf(), null, point);
		} catch (Throwable e) {
			UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
			throw e;
		}
	}

    /**
     * Creates an IVR script through the configuration manager; the body sets the id of the passed
     * value to -1 before the call, so the caller's object is changed too.
     */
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

    /**
     * Returns the cached prompt value for an exact prompt name.
     */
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

    /**
     * Returns light views of prompts whose names match the pattern, each with the prompt's
     * description and the set of its languages.
     */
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

    /**
     * Returns the prompt's file through the prompt manager; a FinderException becomes
     * FileNotFoundException and NonFilePromptTypeException is logged and rethrown.
     */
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


    /**
     * Returns station groups straight from the configuration manager for this session id.
     */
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
        // Creates an authorization profile through the auth profile manager and returns its new
        // id; the advice boxes the long and Conversions.longValue unboxes it.
        JoinPoint point = Factory.makeJP(ajc$tjp_52, this, this, authProfileValue);
        try {
            return Conversions.longValue(createAuthProfile_aroundBody105$advice(this, authProfileValue, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Updates an authorization profile through the auth profile manager; validation and
     * missing-profile failures arrive as their checked exceptions.
     */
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

    /**
     * Removes an authorization profile, passing this session's roled user id along with the
     * profile id.
     */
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

    /**
     * Applies a caller-supplied function to this session, so the function can call any operation
     * of the interface on it. This method has no UIClientLogger wrapper: the auto-ping check and
     * checkAccessSession run inline, and any exception from the function passes out unchanged.
     */
    @Override
    public <T> T queryDataSource(SerializableFunction<CCExtendedAdminSession, T> dataSource) throws RemoteException {
        // Run the auto-ping advice unless already inside its control flow
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(Factory.makeJP(ajc$tjp_55,
                    this, this, dataSource));
        }
        // The access check runs before the function so that a closed or invalid session does not
        // reach dataSource.apply.
        checkAccessSession();
        if (log.isInfoEnabled()) {
            log.info("Attempting to query data source");
        }
        // Each call the function makes on this session goes through that method's own logging and
        // checks.
        return dataSource.apply(this);
    }

    /**
     * Generic lookup by type and id: the body fetches the storage from the objects manager, raises
     * ObjectNotFoundException when there is no storage for the type, and then applies the id
     * lookup.
     */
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

    /**
     * Generic lookup of many ids of one type; all must exist or ObjectsNotFoundException lists the
     * missing ones.
     */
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

    /**
     * Returns objects of the type whose names match the pattern; a type without storage gives
     * ObjectNotFoundException.
     */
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

    /**
     * Returns one page of objects of a type sorted by id: offset objects are skipped and at most
     * limit returned, and a limit of zero or less gives an empty list.
     */
    @Override
    public Collection<NamedIdObject<Long>> getObjects(
            ObjectType  objectType,
            long  offset,
            int  limit
    ) throws RemoteException,
            ObjectNotFoundException {
        // offset and limit are primitives, so they are boxed with Conversions into the argument
        // array that the JoinPoint records.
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

	/**
	 * Picks the first reason code from getReasonCodes whose name equals reasonCodeName and, when
	 * type is not null, whose type equals type; a null type matches any type. No match throws
	 * NameNotFoundException with the name and type.
	 */
	public ReasonCodeLightValue getReasonCode(String reasonCodeName, ReasonCodeType type) throws NameNotFoundException {
		checkAccessSession();
		ReasonCodeLightValue resultCode = null;
		for (ReasonCodeLightValue reasonCode : getReasonCodes()) {
			if (reasonCode.getName().equals(reasonCodeName) && (type == null || reasonCode.getType().equals(type))) {
				resultCode = reasonCode;
				break;
			}
		}
		if (resultCode == null) {
			throw new NameNotFoundException(reasonCodeName, type);
		}
		return resultCode;
	}

	/**
	 * Passes the criteria, cursor and limit to the CRM manager's optimized lookup after the access
	 * check; the result and its cursor come back unchanged.
	 */
	public CRMLookupResult getCRMRecordsByCriteria(CrmCriteriaExt criteria, CRMCursor crmCursor, int limit)
			throws RemoteException, FieldDoesNotExistException, InfException {
		checkAccessSession();
		return this.ccs.getCRMManager().lookupRecordsOptimized(criteria, crmCursor, limit, true);
	}

    /**
     * Locks a named object: the body resolves the name to its id, uses the id's text as the lock
     * reference, asks updateObjectLock to lock it, and returns that reference for later unlocking.
     */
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

    /**
     * Locks by id: the id's text is the lock reference, and updateObjectLock decides whether the
     * lock is granted or raises ObjectAlreadyLockedException or IsNotLockOwnerException.
     */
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

	/**
	 * Releases a lock taken by lockObject using the returned lockRef; ObjectAlreadyLockedException
	 * does not belong to an unlock, so it is logged and rethrown as UnexpectedException.
	 */
	public void unlockObject(String lockRef, ObjectType objectType) throws RemoteException, IsNotLockOwnerException {
		try {
			updateObjectLock(objectType, lockRef, false);
		} catch (ObjectAlreadyLockedException ex) {
			this.log.error("ObjectAlreadyLockedException while unloking object \"" + objectType + "\", lockRef " + lockRef);
			throw new UnexpectedException(ex);
		}
	}

	/**
	 * Locks several objects of one type in one call to the object lock service, under this
	 * session's roled user id, with each id turned into its decimal text.
	 */
	public void lockObjects(ObjectType objectType, Collection<Long> objectIds) throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException {
		checkAccessSession();
		// The text form matches the lock references lockObject returns, for example id 42 becomes
		// "42".
		Collection<String> stringIds = (Collection<String>) (objectIds.stream().map(id -> id.toString())).collect(Collectors.toList());
		this.ccs.getObjectLock().updateObjectLock(getRoledUserId(), objectType, stringIds, true);
	}

	/**
	 * Releases several locks in one call; the same id-to-text mapping as lockObjects is used, so
	 * the references agree.
	 */
	public void unlockObjects(ObjectType objectType, Collection<Long> objectIds)
			throws RemoteException, ObjectAlreadyLockedException, IsNotLockOwnerException {
		checkAccessSession();
		Collection<String> stringIds = (Collection<String>) (objectIds.stream().map(id -> id.toString())).collect(Collectors.toList());
		this.ccs.getObjectLock().updateObjectLock(getRoledUserId(), objectType, stringIds, false);
	}

	/**
	 * Returns the cached agent group with this exact name, or NameNotFoundException; no
	 * UIClientLogger wrapper is used here.
	 */
	public AgentGroupFullValue getAgentGroup(String groupName) throws NameNotFoundException {
		checkAccessSession();
		return getObjectByName(this.ccs.getObjectsManager().getCache().getAgentGroups(), groupName);
	}

	/**
	 * Returns only the id of the named agent group.
	 */
	public Long getAgentGroupId(String groupName) throws NameNotFoundException {
		checkAccessSession();
		return getObjectIdByName(this.ccs.getObjectsManager().getCache().getAgentGroups(), groupName);
	}

	/**
	 * Returns the cached agent group with this id, or ObjectNotFoundException.
	 */
	public AgentGroupFullValue getAgentGroup(Long groupId) throws ObjectNotFoundException {
		checkAccessSession();
		return getObjectById(this.ccs.getObjectsManager().getCache().getAgentGroups(), groupId);
	}

    /**
     * Returns the full cached user profile for an exact name.
     */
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

    /**
     * Resolves a user profile name to its id.
     */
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

    /**
     * Returns the call variable group with this exact name from the CAV group cache.
     */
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

    /**
     * Resolves the group name to an id and returns that group's call variables through the id
     * overload; a null name yields a null id, which means the variables of every group.
     */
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

    /**
     * Returns call variables whose group id equals groupId, or every variable when groupId is
     * null, as a LinkedList.
     */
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

    /**
     * Removes a call variable group found by name; if the removal reports ObjectNotFoundException
     * the caller gets NameNotFoundException for the name instead.
     */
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

    /**
     * Removes a call variable group by id; a group still in use gives
     * RemovingObjectIsInUseException.
     */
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

    /**
     * Finds a call variable by its name together with its group's name; a variable of the same
     * name in another group does not match.
     */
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

    /**
     * Returns the CRM contact field with this exact name from the cache.
     */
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

    /**
     * Returns the cached CRM contact field with this id, or ObjectNotFoundException tagged
     * CRM_FIELD.
     */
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

    /**
     * Returns the classic connector with this name from the connectors service, or
     * NameNotFoundException tagged CONNECTOR.
     */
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

    /**
     * Returns the set of full names of all call variables; the set removes repeated names.
     */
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

    /**
     * Builds the prefix used in log lines for this session, for example "Extended Admin: jdoe
     * 12345" from the username and session id.
     */
    @Override
    public String getLogId() {
        return "Extended Admin: " + username + " " + sessionID.getID();
    }

    /**
     * Returns the flags of the session's user when getUser() yields one, otherwise the userFlags
     * field.
     */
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
        // Java serialization calls writeReplace and writes the returned object in place of this
        // one, so readers get the remote stub and not a copy of the session.
        return getRemoteStub();
    }

    /**
     * Saves a user through the user manager inside a user session context that is closed
     * afterwards; the many checked exceptions come from the manager's validation and pass through
     * unchanged.
     */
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

    /**
     * Creates a user through the user manager, records a user-created audit event, and returns the
     * new user value.
     */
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

    /**
     * Removes a user by name through the user manager and records a user-removed audit event with
     * the removed id.
     */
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

    /**
     * Creates a domain schedule through the domain schedule manager and returns what the manager
     * returns.
     */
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

    /**
     * Updates a domain schedule through the domain schedule manager.
     */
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

    /**
     * Removes the domain schedule with this id and returns the value the manager returns for it.
     */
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

    /**
     * Passes the userId argument to the schedule manager's getScheduleById and returns its result.
     */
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

    /**
     * Returns the current user's details, built as a system-user or regular-user DTO depending on
     * isSystemUser.
     */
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

    /**
     * Returns a DTO of this session's id, user, domain, unicode setting and phone number format.
     */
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

   /**
    * Returns the domain details held by the objects manager.
    */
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

    /**
     * Returns the ANI group from the ANI group configuration manager.
     */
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

    /**
     * Returns the unified communication with this id from the unified communications manager.
     */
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

    /**
     * Returns the field and its value for one unified communication as a pair from the unified
     * communications manager.
     */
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

    /**
     * Creates a reconnect ticket for the user with this id; only a session that can log in to any
     * domain may do so, and an unknown user id gives ObjectNotFoundException.
     */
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

    /**
     * Body of the removeUser audit callback: reports the removal with this domain's id, the acting
     * source and the removed user.
     */
    private void _lambda$removeUser$15(Source source, User user, EventLogger logger) {
        // ccs.getDomainId is read when the logger runs the callback, not when removeUser builds
        // it.
        logger.onUserRemoved(ccs.getDomainId(), source, user);
    }

    /**
     * Body of the createUser audit callback; the audit user is built from the new user's id and
     * the name that was requested, not from user.getName().
     */
    private void _lambda$createUser$14(Source source, UserValue user, String username, EventLogger logger) {
        logger.onUserCreated(ccs.getDomainId(), source, User.create(user.getId(), username));
    }

    /**
     * Existence test body: any NameNotFoundException from the lookup becomes FALSE and a found
     * object becomes TRUE, so the caller never sees that exception.
     */
    private static final Boolean checkObjectExists_aroundBody0(CCExtendedAdminSessionImpl ajc$this,
            ObjectType objectType, String objectName, JoinPoint point) {
        // The auto-ping before-advice runs when the cflow counter is not valid, that is, when this
        // call is not already inside its pointcut's control flow.
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        // The access check comes before the lookup so a closed session fails rather than answering
        // FALSE.
        ajc$this.checkAccessSession();
        try {
            ajc$this.getObjectByName(objectType, objectName);
        } catch (NameNotFoundException ex) {
            return Boolean.FALSE;
        }
        return Boolean.TRUE;
    }

    /**
     * Logs the call through UIClientLogger, runs the body and logs the return; the unused closure
     * local is never read.
     */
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
            // Callers of the session see VCCServerRuntimeException carrying the original message
            // and cause instead of the raw RuntimeException.
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Calls the public getObjectsByIds only for its side effect: the returned objects are dropped,
     * and a missing id raises ObjectsNotFoundException, which rethrow$ passes on undeclared.
     */
    private static final void checkObjectExists_aroundBody2(CCExtendedAdminSessionImpl ajc$this, ObjectType objectType,
            Collection ids, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            // Going through the public method means that lookup also logs and checks access again.
            ajc$this.getObjectsByIds(objectType, ids);
        } catch (Throwable thrown) {
            // rethrow$ lets the checked ObjectsNotFoundException leave this method although its
            // signature declares none.
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns just the ids, as an ArrayList in name order, from the ordered name-to-id map.
     */
    private static final Collection getObjectsIds_aroundBody4(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection names, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            return new ArrayList(getIdsByNames(names, a_this.getStorage(objectType)).values());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Returns the LinkedHashMap itself, so callers can rely on name order.
     */
    private static final Map getIdsByNames_aroundBody6(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection names, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            return getIdsByNames(names, a_this.getStorage(objectType));
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Passes a null ids collection through, which getNamesByIds treats as every object of the
     * type.
     */
    private static final Map getNamesByIds_aroundBody8(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection ids, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            return getNamesByIds(ids, a_this.getStorage(objectType));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * The two info lines bracket the lookup, so a missing user shows the "Attempting" line without
     * the "Found" line.
     */
    private static final UserValue getUser_aroundBody10(CCExtendedAdminSessionImpl a_this, String userName, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            if (a_this.log.isInfoEnabled()) a_this.log.info("Attempting to getUser - username: " + userName);
            // An unknown name makes getObjectByName throw NameNotFoundException, a checked
            // exception carried out by rethrow$.
            UserValue user = getObjectByName(a_this.ccs.getObjectsManager().getCache().getUsers(), userName);
            if (a_this.log.isInfoEnabled()) a_this.log.info("Found user with name " + userName);
            return user;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Same pattern as the name lookup but by id, so a missing user gives ObjectNotFoundException.
     */
    private static final UserValue getUser_aroundBody12(CCExtendedAdminSessionImpl a_this, Long userId, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            if (a_this.log.isInfoEnabled()) a_this.log.info("Attempting to getUser - userId: " + userId);
            UserValue user = getObjectById(a_this.ccs.getObjectsManager().getCache().getUsers(), userId);
            if (a_this.log.isInfoEnabled()) a_this.log.info("Found user with id " + userId);
            return user;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * This body has no rethrow$ wrapper; nothing in it throws a checked exception.
     */
    private static final Collection getUsers_aroundBody14(CCExtendedAdminSessionImpl a_this, String userNamePattern, JoinPoint thisJoinPoint) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
        }
        a_this.checkAccessSession();
        if (a_this.log.isInfoEnabled()) a_this.log.info("Attempting to getUsers with name matching regexp '" + userNamePattern + "'");
        // The matches are copied into a new ArrayList before they are counted and returned.
        Collection users = new ArrayList(a_this.ccs.getObjectsManager().getCache().getUsers().findByNamePattern(userNamePattern));
        if (a_this.log.isInfoEnabled()) a_this.log.info("Got " + users.size() + " user(s)");
        return users;
    }

    /**
     * Delegates to getObjectsByName, so the returned map is a HashMap keyed by the requested
     * names.
     */
    private static final Map getUsersByNames_aroundBody16(CCExtendedAdminSessionImpl a_this, Collection userNames, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            return getObjectsByName(userNames, a_this.ccs.getObjectsManager().getCache().getUsers());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * There is no direct checkAccessSession call here; the access check happens inside
     * getUser(userId).
     */
    private static final RemoteBlockFile getUserGreeting_aroundBody18(CCExtendedAdminSessionImpl a_this, Long userId, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            UserValue user = a_this.getUser(userId);
            // The user's name, not the id, is what the greeting overload takes.
            return a_this.getUserGreeting(user.getName());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Exact name lookup in the skills storage; an unknown name is reported with that storage's
     * object type.
     */
    private static final UserGroupFullValue getSkill_aroundBody20(CCExtendedAdminSessionImpl a_this, String skillName, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            a_this.checkAccessSession();
            return getObjectByName(a_this.ccs.getObjectsManager().getCache().getSkills(), skillName);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Pattern lookup, copied into a fresh list so the caller does not hold the storage's own
     * collection.
     */
    private static final Collection getSkills_aroundBody22(CCExtendedAdminSessionImpl a_this, String skillNamePattern, JoinPoint thisJoinPoint) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
        }
        a_this.checkAccessSession();
        return new ArrayList(a_this.ccs.getObjectsManager().getCache().getSkills().findByNamePattern(skillNamePattern));
    }

    // Logging around advice: logs invocation and return, wraps runtime exceptions into VCCServerRuntimeException
    private static final Object checkObjectExists_aroundBody3$advice(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection ids, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        // A void body has no value, so the helper returns null and the public checkObjectExists
        // ignores it.
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            checkObjectExists_aroundBody2(a_this, objectType, ids, thisJoinPoint);
            returnValue = null;
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Wraps the id list body: logs the call, runs getObjectsIds_aroundBody4, logs the return, and
     * converts runtime failures.
     */
    private static final Object getObjectsIds_aroundBody5$advice(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection names, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getObjectsIds_aroundBody4(a_this, objectType, names, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Same logging wrapper around the name-to-id map body; checked NameNotFoundException passes
     * through since only RuntimeException is caught.
     */
    private static final Object getIdsByNames_aroundBody7$advice(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection names, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getIdsByNames_aroundBody6(a_this, objectType, names, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Logging wrapper around the id-to-name body; ObjectNotFoundException is checked, so it
     * bypasses the catch and reaches the caller as is.
     */
    private static final Object getNamesByIds_aroundBody9$advice(CCExtendedAdminSessionImpl a_this, ObjectType objectType, Collection ids, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getNamesByIds_aroundBody8(a_this, objectType, ids, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Logging wrapper for getUser by name; the caught block only sees RuntimeException, never the
     * checked NameNotFoundException.
     */
    private static final Object getUser_aroundBody11$advice(CCExtendedAdminSessionImpl a_this, String userName, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUser_aroundBody10(a_this, userName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Logging wrapper for getUser by id.
     */
    private static final Object getUser_aroundBody13$advice(CCExtendedAdminSessionImpl a_this, Long userId, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUser_aroundBody12(a_this, userId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Logging wrapper for the user pattern search.
     */
    private static final Object getUsers_aroundBody15$advice(CCExtendedAdminSessionImpl a_this, String userNamePattern, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUsers_aroundBody14(a_this, userNamePattern, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Logging wrapper for the bulk user name lookup.
     */
    private static final Object getUsersByNames_aroundBody17$advice(CCExtendedAdminSessionImpl a_this, Collection userNames, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUsersByNames_aroundBody16(a_this, userNames, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Logging wrapper for the greeting lookup; the nested getUser call inside the body logs its
     * own invocation too.
     */
    private static final Object getUserGreeting_aroundBody19$advice(CCExtendedAdminSessionImpl a_this, Long userId, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getUserGreeting_aroundBody18(a_this, userId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Logging wrapper for the single skill lookup.
     */
    private static final Object getSkill_aroundBody21$advice(CCExtendedAdminSessionImpl a_this, String skillName, JoinPoint thisJoinPoint, UIClientLogger a_clientLogger, AroundClosure a_work, JoinPoint thisJoinPoint_) {
        Object returnValue = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint_);
            returnValue = getSkill_aroundBody20(a_this, skillName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint_);
            return returnValue;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint_.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }
	private static final Object getSkills_aroundBody23$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			String namePattern, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		// Logging wrapper for the skill pattern search; the parameter named UIClientLogger shadows
		// the class, but the calls on it are static calls on the class.
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			returnValue = getSkills_aroundBody22(objectCCAdminSessionImpl, namePattern, thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

	/**
	 * Body of getSkills by ids: returns a new list of whatever the skills storage finds for those
	 * ids.
	 */
	private static final Collection getSkills_aroundBody24(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, Collection requestedSkillsIds,
			JoinPoint thisJoinPoint) {
		// Two nested tests of the same counter here act like the or-form used elsewhere: the ping
		// runs only when the counter is not valid.
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
					.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
								thisJoinPoint);
			}
		objectCCAdminSessionImpl.checkAccessSession();
		return new ArrayList<>(objectCCAdminSessionImpl.ccs
				.getObjectsManager().getCache().getSkills()
				.findByIds(requestedSkillsIds));
	}

	/**
	 * Logging wrapper for getSkills by ids.
	 */
	private static final Object getSkills_aroundBody25$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, Collection requestedSkillsIds,
			JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			returnValue = getSkills_aroundBody24(objectCCAdminSessionImpl, requestedSkillsIds,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

	/**
	 * Scans all skills and keeps those whose user set holds userId; the body has no
	 * checkAccessSession call of its own.
	 */
	private static final Collection getSkillsForUser_aroundBody26(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, JoinPoint thisJoinPoint) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
					.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
								thisJoinPoint);
			}

		Collection allSkills = objectCCAdminSessionImpl.getSkills();
		Collection result = new ArrayList();
		for (UserGroupFullValue skill : (Collection<UserGroupFullValue>) allSkills) {
			// contains relies on equals of Long, so a user id compares by value, not identity.
			if (skill.getUsers().contains(userId)) {
				result.add(skill);
			}
		}
		return result;
	}

	/**
	 * Logging wrapper for getSkillsForUser.
	 */
	private static final Object getSkillsForUser_aroundBody27$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			returnValue = getSkillsForUser_aroundBody26(objectCCAdminSessionImpl, userId,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

	/**
	 * Delegates to getObjectsByName over the skills storage; an unknown skill name fails the whole
	 * call.
	 */
	private static final Map getSkillsByNames_aroundBody28(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Collection skillNames, JoinPoint thisJoinPoint) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}
			objectCCAdminSessionImpl.checkAccessSession();
			return getObjectsByName(skillNames, objectCCAdminSessionImpl.ccs
					.getObjectsManager().getCache().getSkills());
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Logging wrapper for the bulk skill lookup.
	 */
	private static final Object getSkillsByNames_aroundBody29$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Collection skillNames, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			returnValue = getSkillsByNames_aroundBody28(objectCCAdminSessionImpl, skillNames,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

	/**
	 * Removes one canned report from the user's current set and saves the rest; an id not in the
	 * set is an error rather than a no-op.
	 */
	private static final void removeCannedReport_aroundBody30(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, Long cannedReportId, JoinPoint thisJoinPoint) {
		try {
			// The switchover restriction runs first, before the ping and the access check, because
			// this call changes data.
			MgrSwitchoverAdminRestrictions
					.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
							thisJoinPoint);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}

			objectCCAdminSessionImpl.checkAccessSession();

			Collection<ReportValue> currentCannedReports = objectCCAdminSessionImpl.getCannedReportsByUserId(userId);

			// Finds the first report whose id equals cannedReportId; with no match the result is
			// null.
			ReportValue reportToRemove = currentCannedReports.stream()
					.filter(r -> r.getId().equals(cannedReportId))
					.findFirst()
					.orElse(null);
			if (reportToRemove != null) {
				currentCannedReports.remove(reportToRemove);
				// userId.longValue() makes the call resolve to the overload taking a primitive
				// long and a report collection, not this class's Long overload that validates
				// report ids.
				objectCCAdminSessionImpl.setCannedReportsForUser(userId.longValue(), currentCannedReports);
			} else {
				// The exception lists the single id that was asked for, as a one-element set.
				throw new ReportNotFoundForUserException(userId, Collections.singleton(cannedReportId));
			}
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Logging wrapper for removeCannedReport; the void body leaves the result null.
	 */
	private static final Object removeCannedReport_aroundBody31$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, Long cannedReportId, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			removeCannedReport_aroundBody30(objectCCAdminSessionImpl, userId,
					cannedReportId, thisJoinPoint);
			returnValue = null;
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

	/**
	 * Validates requested report ids against all available canned reports, then saves them.
	 * Example: available groups {A:[r1,r2], B:[r3]} give ids 1,2,3; a request [1,4] collects r1,
	 * records 4 as missing, throws naming {4}, and saves nothing.
	 */
	private static final void setCannedReportsForUser_aroundBody32(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, Collection cannedReportId, JoinPoint thisJoinPoint) {
		try {
			MgrSwitchoverAdminRestrictions
					.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
							thisJoinPoint);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}

			objectCCAdminSessionImpl.checkAccessSession();

			// The available reports come grouped; they are flattened into one id-to-report map so
			// each requested id is a single lookup.
			Map<?, Collection<ReportValue>> availableCannedReports = objectCCAdminSessionImpl.getAvailableCannedReports();
			Map<Long, ReportValue> allAvailableValues = new HashMap<>();
			availableCannedReports.values().forEach(
					collection -> collection.forEach(
							item -> allAvailableValues.put(item.getId(), item)
					)
			);

			// A HashSet, so an id requested twice adds its report once.
			Collection<ReportValue> reportsToSet = new HashSet<>();
			// list of requested reports Ids missing in available collection
			Set<Long> notFoundReportIds = new HashSet<>();
			for (Long id : (Collection<Long>) cannedReportId) {
				ReportValue report = allAvailableValues.get(id);
				if (report == null) {
					notFoundReportIds.add(id);
				} else {
					reportsToSet.add(report);
				}
			}
			// All ids are checked before the exception, so the caller learns every missing id at
			// once, not only the first.
			if (!notFoundReportIds.isEmpty()) {
				throw new ReportNotFoundForUserException(userId, notFoundReportIds);
			}
			// Calls the long-and-reports overload, the same one removeCannedReport uses, with the
			// resolved report values.
			objectCCAdminSessionImpl.setCannedReportsForUser(userId.longValue(), reportsToSet);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Logging wrapper for setCannedReportsForUser; returns null as the body is void.
	 */
	private static final Object setCannedReportsForUser_aroundBody33$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl,
			Long userId, Collection cannedReportId, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			setCannedReportsForUser_aroundBody32(objectCCAdminSessionImpl, userId,
					cannedReportId, thisJoinPoint);
			returnValue = null;
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

	/**
	 * Resolves the campaign name to an id via the campaign storage without loading the value.
	 */
	private static final Long getCampaignId_aroundBody34(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String campaignName,
			JoinPoint thisJoinPoint) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}
			objectCCAdminSessionImpl.checkAccessSession();
			return getObjectIdByName(objectCCAdminSessionImpl.ccs
					.getObjectsManager().getCache().getCampaigns(), campaignName);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Logging wrapper for getCampaignId.
	 */
	private static final Object getCampaignId_aroundBody35$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String campaignName,
			JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			returnValue = getCampaignId_aroundBody34(objectCCAdminSessionImpl, campaignName,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

	/**
	 * Uses getObjectName, whose not-found message gives the id but not the object type.
	 */
	private static final String getCampaignName_aroundBody36(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, Long campaignId,
			JoinPoint thisJoinPoint) {
        try {
    		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
    			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
    					.isValid()) {
    				AutoPingExtendedAdminSessionAspect.aspectOf()
    						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
    								thisJoinPoint);
    			}
    		objectCCAdminSessionImpl.checkAccessSession();
    		return getObjectName(objectCCAdminSessionImpl.ccs
    				.getObjectsManager().getCache().getCampaigns(), campaignId);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	/**
	 * Logging wrapper for getCampaignName.
	 */
	private static final Object getCampaignName_aroundBody37$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, Long campaignId,
			JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			returnValue = getCampaignName_aroundBody36(objectCCAdminSessionImpl, campaignId,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

	/**
	 * Returns the campaign value from the campaign storage by exact name.
	 */
	private static final PDCampaignValue getCampaign_aroundBody38(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String campaignName,
			JoinPoint thisJoinPoint) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
				if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
						.isValid()) {
					AutoPingExtendedAdminSessionAspect.aspectOf()
							.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
									thisJoinPoint);
				}
			objectCCAdminSessionImpl.checkAccessSession();
			return getObjectByName(objectCCAdminSessionImpl.ccs
					.getObjectsManager().getCache().getCampaigns(), campaignName);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Logging wrapper for getCampaign.
	 */
	private static final Object getCampaign_aroundBody39$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String campaignName,
			JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			returnValue = getCampaign_aroundBody38(objectCCAdminSessionImpl, campaignName,
					thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

	/**
	 * Pattern search with an optional flag filter. Example: campaignType 3 keeps only campaigns
	 * whose flags have that bit set according to FlagsUtil.isSet; a null campaignType returns the
	 * pattern matches unfiltered.
	 */
	private static final Collection getCampaigns_aroundBody40(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String namePattern,
			Integer campaignType, JoinPoint thisJoinPoint) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0
					.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
								thisJoinPoint);
			}
		objectCCAdminSessionImpl.checkAccessSession();
		// A null pattern becomes ".*", which matches every campaign name.
		if (namePattern == null) {
			namePattern = ".*";
		}
		Collection campaigns = objectCCAdminSessionImpl.ccs
				.getObjectsManager().getCache().getCampaigns()
				.findByNamePattern(namePattern);
		if (campaignType != null) {
			// Matches are copied to a new LinkedList only when filtering, so the unfiltered path
			// returns findByNamePattern's own collection.
			Collection requestedCampaigns = new LinkedList();
			for (PDCampaignValue campaign : (Collection<PDCampaignValue>) campaigns) {
				long campaignFlags = campaign.getFlags();
				// campaignType.intValue() is the bit to test, not a bit mask.
				if (FlagsUtil.isSet(campaignFlags, campaignType.intValue())) {
					requestedCampaigns.add(campaign);
				}
			}
			return requestedCampaigns;
		}
		return campaigns;
	}

	/**
	 * Logging wrapper for getCampaigns.
	 */
	private static final Object getCampaigns_aroundBody41$advice(
			CCExtendedAdminSessionImpl objectCCAdminSessionImpl, String namePattern,
			Integer campaignType, JoinPoint thisJoinPoint,
			UIClientLogger UIClientLogger, AroundClosure ajc$aroundClosure,
			JoinPoint ajc$thisJoinPoint) {
		Object returnValue = null;
		try {
			UIClientLogger.logInvocation(ajc$thisJoinPoint);
			returnValue = getCampaigns_aroundBody40(objectCCAdminSessionImpl, namePattern,
					campaignType, thisJoinPoint);
			UIClientLogger.logReturn(ajc$thisJoinPoint);
			return returnValue;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger()
					.info(
							UIClientLogger
									.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(
											ajc$thisJoinPoint.getThis())
									+ "RuntimeException occured",
							e);
			throw new VCCServerRuntimeException(e.getMessage(),
					e);
		}

	}

    /**
     * Pairs each list state of the campaign with its cached list: first is the list, second the
     * state, in the campaign's list-state order.
     */
    @SuppressWarnings("unchecked")
    private static final Collection getCampaignLists_aroundBody42( CCExtendedAdminSessionImpl session, String campaignName, JoinPoint point ) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            Collection result = new LinkedList();
            // The public getCampaign is used, so an unknown campaign fails with
            // NameNotFoundException before any list is read.
            PDCampaignValue campaignValue = session.getCampaign(campaignName);
            PDListStateValue[] listStateValues = campaignValue.getPDListStates();
            for (PDListStateValue v : listStateValues) {
                Pair p = new Pair();
                p.first = session.ccs.getObjectsManager().getCache().getLists().findById(v.getPDListId());
                p.second = v;
                // A list state whose list is not in the cache stops the whole call; the id is
                // logged only when info logging is on.
                if (p.first == null) {
                    if (session.log.isInfoEnabled()) {
                        session.log.info(String.format("List with id %d has not been found", v.getPDListId()));
                    }
                    // RemoteException is checked and leaves through rethrow$, so the advice's
                    // RuntimeException catch does not wrap it.
                    throw new RemoteException("List has not been found by id");
                }
                result.add(p);
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for getCampaignLists; the result is returned after the try, with the same
     * effect as returning inside it.
     */
    private static final Object getCampaignLists_aroundBody43$advice( CCExtendedAdminSessionImpl session, final String campaignName, final JoinPoint thisJoinPoint,
                                            UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                            final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = getCampaignLists_aroundBody42( session, campaignName, thisJoinPoint );
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    /**
     * Resolves every disposition name to its id first, then asks the parent's reset for the
     * campaign id and the time range in milliseconds.
     */
    private static final void resetCampaignDispositions_aroundBody44( CCExtendedAdminSessionImpl session, String campaignName, Collection dispositionNames, Date startDate, Date endDate, JoinPoint point ) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            PDCampaignValue campaignValue = session.getCampaign(campaignName);
            // get disposition ids by disposition names
            Collection dispositionIds = new LinkedList<Long>();
            // The loop body is empty: the update clause adds the id of each name as the iterator
            // advances, and an unknown name throws before the reset starts.
            for ( Iterator dispositionNamesIterator = dispositionNames.iterator(); dispositionNamesIterator.hasNext(); dispositionIds.add( getObjectIdByName( session.ccs.getObjectsManager().getCache().getDispositions(), (java.lang.String)dispositionNamesIterator.next() ) ) ) {}
            try
            {
                // Date.getTime gives milliseconds since the epoch; the two trailing nulls fill the
                // reset's last two parameters.
                session.resetCampaignDispositions( campaignValue.getId(), dispositionIds, startDate.getTime(), endDate.getTime(), null, null );
            }
            catch ( CampaignDoesNotExistException e )
            {
                // A campaign that disappeared between lookup and reset is reported as an unknown
                // campaign name.
                throw new NameNotFoundException( campaignName );
            }
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for resetCampaignDispositions; the result local stays null for this void
     * operation.
     */
    private static final Object resetCampaignDispositions_aroundBody45$advice( CCExtendedAdminSessionImpl session, final String campaignName, final Collection dispositionNames, final Date startDate, final Date endDate, final JoinPoint thisJoinPoint,
                                            UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                            final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            resetCampaignDispositions_aroundBody44(session, campaignName, dispositionNames, startDate, endDate, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    /**
     * Returns the state int stored on the cached campaign value.
     */
    private static final int getCampaignState_aroundBody46( CCExtendedAdminSessionImpl session, String campaignName, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            PDCampaignValue campaignValue = session.getCampaign(campaignName);
            return campaignValue.getState();
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Boxes the int state as Integer because the advice returns Object; the public method unboxes
     * it again.
     */
    private static final Object getCampaignState_aroundBody47$advice( CCExtendedAdminSessionImpl session, final String campaignName, final JoinPoint thisJoinPoint,
                                            UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                            final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            // Integer.valueOf may return cached Integer instances for small values; only the value
            // matters here.
            result = Integer.valueOf(getCampaignState_aroundBody46(session, campaignName, thisJoinPoint));
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    /**
     * Reads SUM schedules from their own cache storage by exact name.
     */
    private static final SumAppClasses.SumSchedule getSumSchedule_aroundBody48( CCExtendedAdminSessionImpl session, String scheduleName, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return getObjectByName(session.ccs.getObjectsManager().getCache().getSumSchedules(), scheduleName);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for getSumSchedule.
     */
    private static final Object getSumSchedule_aroundBody49$advice( CCExtendedAdminSessionImpl session, final String scheduleName, final JoinPoint thisJoinPoint,
                                            UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                            final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = getSumSchedule_aroundBody48(session, scheduleName, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    /**
     * Pure delegation to the SUM manager after the usual checks.
     */
    private static final Boolean wsIsScheduleRunning_aroundBody50( CCExtendedAdminSessionImpl session, String identifier, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return session.ccs.getSumManager().wsIsScheduleRunning(identifier);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for wsIsScheduleRunning.
     */
    private static final Object wsIsScheduleRunning_aroundBody51$advice( CCExtendedAdminSessionImpl session, final String identifier, final JoinPoint thisJoinPoint,
                                          UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                          final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = wsIsScheduleRunning_aroundBody50(session, identifier, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    /**
     * Pure delegation to the SUM manager after the usual checks.
     */
    private static final ImportResult wsGetScheduleResult_aroundBody52( CCExtendedAdminSessionImpl session, String identifier, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return session.ccs.getSumManager().wsGetScheduleResult(identifier);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for wsGetScheduleResult.
     */
    private static final Object wsGetScheduleResult_aroundBody53$advice( CCExtendedAdminSessionImpl session, final String identifier, final JoinPoint thisJoinPoint,
                                               UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                               final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = wsGetScheduleResult_aroundBody52(session, identifier, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    /**
     * Runs the import synchronously for this session's user and guarantees a non-null result to
     * the caller.
     */
    private static final ImportResult executeImmediateTask_aroundBody54( CCExtendedAdminSessionImpl session, SumAppClasses.SumTask immediateTask, String[][] importData, JoinPoint point ) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            ImportResult importResult = session.ccs.getSumManager().executeImmediateTask( session.getUserId(), immediateTask, importData );
            // A null result from the manager becomes InternalImportException, which is checked and
            // passes through rethrow$.
            if ( importResult == null )
            {
                throw new InternalImportException( "Failed to get import result" );
            }
            // The cache refresh runs only after a non-null result, so a failed import leaves the
            // list cache untouched.
            session.postImmediateTaskCacheUpdate( importResult );
            return importResult;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for executeImmediateTask.
     */
    private static final Object executeImmediateTask_aroundBody55$advice( CCExtendedAdminSessionImpl session, final SumAppClasses.SumTask immediateTask, final String[][] importData, final JoinPoint thisJoinPoint,
                                                UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                                final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = executeImmediateTask_aroundBody54( session, immediateTask, importData, thisJoinPoint );
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    /**
     * Starts the import asynchronously for this session's user and returns the manager's String
     * result as is.
     */
    private static final String executeAsyncImmediateTask_aroundBody56( CCExtendedAdminSessionImpl session, SumAppClasses.SumTask immediateTask, String[][] importData, JoinPoint point ) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return session.ccs.getSumManager().executeAsyncImmediateTask( session.getUserId(), immediateTask, importData );
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for executeAsyncImmediateTask.
     */
    private static final Object executeAsyncImmediateTask_aroundBody57$advice( CCExtendedAdminSessionImpl session, final SumAppClasses.SumTask immediateTask, final String[][] importData, final JoinPoint thisJoinPoint,
                                                     UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                                     final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = executeAsyncImmediateTask_aroundBody56( session, immediateTask, importData, thisJoinPoint );
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    /**
     * Reads the disposition by exact name from the dispositions storage.
     */
    private static final PDDispositionFullValue getDisposition_aroundBody58( CCExtendedAdminSessionImpl session, String name, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return getObjectByName(session.ccs.getObjectsManager().getCache().getDispositions(), name);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for getDisposition.
     */
    private static final Object getDisposition_aroundBody59$advice( CCExtendedAdminSessionImpl session, final String name, final JoinPoint thisJoinPoint,
                                      UIClientLogger tUIExceptor, final AroundClosure thisEnclosingJoinPointStaticPartWrapper,
                                      final JoinPoint thisEnclosingJoinPointStaticPart ) {
        Object result = null;
        try {
            UIClientLogger.logInvocation( thisEnclosingJoinPointStaticPart );
            result = getDisposition_aroundBody58(session, name, thisJoinPoint);
            UIClientLogger.logReturn( thisEnclosingJoinPointStaticPart );
        }
        catch (RuntimeException exce) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisEnclosingJoinPointStaticPart.getThis()) + "RuntimeException occured", exce);
            throw new VCCServerRuntimeException(exce.getMessage(), exce);
        }
        return result;
    }

    /**
     * Resolves the disposition name to its id from the dispositions storage.
     */
    private static final Long getDispositionId_aroundBody60( CCExtendedAdminSessionImpl session, String name, JoinPoint point )
    {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            return getObjectIdByName(session.ccs.getObjectsManager().getCache().getDispositions(), name);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Order here is lookup, then permission check on the found script's id, then return.
     */
    private static final IvrScriptValue getIvrScript_aroundBody82(CCExtendedAdminSessionImpl ajc$this,
            String ivrScriptName, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            IvrScriptValue value = getObjectByName(ajc$this.ccs.getObjectsManager().getCache().getIvrScripts(),
                    ivrScriptName);
            // A user without full read rights gets AccessDeniedException, though the script was
            // found.
            ajc$this.checkUserCanReadFullIvrScript(value.getId());
            return value;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Logging wrapper for getIvrScript by name.
     */
    private static final Object getIvrScript_aroundBody83$advice(CCExtendedAdminSessionImpl ajc$this,
            String ivrScriptName, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getIvrScript_aroundBody82(ajc$this, ivrScriptName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Order here is permission check on the given id, then lookup.
     */
    private static final IvrScriptValue getIvrScript_aroundBody84(CCExtendedAdminSessionImpl ajc$this, Long ivrScriptId,
            JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            ajc$this.checkUserCanReadFullIvrScript(ivrScriptId);
            return getObjectById(ajc$this.ccs.getObjectsManager().getCache().getIvrScripts(), ivrScriptId);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Logging wrapper for getIvrScript by id.
     */
    private static final Object getIvrScript_aroundBody85$advice(CCExtendedAdminSessionImpl ajc$this, Long ivrScriptId,
            JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getIvrScript_aroundBody84(ajc$this, ivrScriptId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Keeps scripts whose whole name matches the regular expression; Matcher.matches needs the
     * entire name to match, so "ab" does not match a script named "abc".
     */
    private static final Collection<IvrScriptLightValue> getLightIvrScripts_aroundBody86(CCExtendedAdminSessionImpl ajc$this,
            String patternName, JoinPoint point) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        // The pattern is compiled once per script value inside the filter, not once per call.
        return ajc$this.ccs.getObjectsManager().getCache().getIvrScripts().getValues()
                .stream()
                .filter(ivrScriptValue -> Pattern.compile(patternName).matcher(ivrScriptValue.getName()).matches())
                .map(IvrScriptValue::toLightValue)
                .collect(Collectors.toList());
    }

    /**
     * Logging wrapper for getLightIvrScripts.
     */
    private static final Object getLightIvrScripts_aroundBody87$advice(CCExtendedAdminSessionImpl ajc$this,
            String patternName, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getLightIvrScripts_aroundBody86(ajc$this, patternName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Reads attributes from the configuration manager by session and id, so the result reflects
     * the stored script, not the cache.
     */
    private static final IvrScriptLightValue getLightIvrScript_aroundBody88(CCExtendedAdminSessionImpl ajc$this,
            Long ivrScriptId, JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            return ajc$this.ccs.getConfigManager().getIvrScriptAttributes(ajc$this.sessionID, ivrScriptId).toLightValue();
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Logging wrapper for getLightIvrScript.
     */
    private static final Object getLightIvrScript_aroundBody89$advice(CCExtendedAdminSessionImpl ajc$this,
            Long ivrScriptId, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getLightIvrScript_aroundBody88(ajc$this, ivrScriptId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * NOTE: only IVR Script Ownerships could be retrieved for now
     */
    private static final Map<Long, ObjectOwnershipValue> getIvrScriptOwnerships_aroundBody90(CCExtendedAdminSessionImpl ajc$this,
            Collection<Long> scriptIds, JoinPoint point) {
        // Keeps only ownerships whose entity type is IVR and, when scriptIds is given, whose
        // entity id is in it; the map key is the entity id.
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        Collection<ObjectOwnershipValue> objectOwnerships = ajc$this.ccs.getObjectOwnershipManager().getOwnerships();
        return objectOwnerships.stream()
                .filter(ownershipValue -> {
                    // Non-IVR ownerships are dropped first, so scriptIds is never tested against
                    // ids of other entity types.
                    if (!ownershipValue.getEntityId().getType().equals(EntityId.EntityType.IVR)) return false;
                    return scriptIds == null || scriptIds.contains(ownershipValue.getEntityId().getId());
                })
                .collect(Collectors.toMap(ownershipValue -> ownershipValue.getEntityId().getId(), ownershipValue -> ownershipValue));
    }

    /**
     * Logging wrapper for getIvrScriptOwnerships.
     */
    private static final Object getIvrScriptOwnerships_aroundBody91$advice(CCExtendedAdminSessionImpl ajc$this,
            Collection<Long> scriptIds, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getIvrScriptOwnerships_aroundBody90(ajc$this, scriptIds, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Keys icons by their own id, the same id tested against scriptIds; a null scriptIds keeps
     * every cached icon.
     */
    private static final Map<Long, IvrScriptIconValue> getIvrScriptIconsMap_aroundBody92(CCExtendedAdminSessionImpl ajc$this,
            Collection<Long> scriptIds, JoinPoint point) {
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        // Collectors.toMap throws IllegalStateException if two icons share an id, so the cache
        // must hold one icon per id.
        Collection<IvrScriptIconValue> icons = ajc$this.ccs.getObjectsManager().getCache().getIvrScriptIcons().getValues();
        return icons.stream()
                .filter(iconValue -> scriptIds == null || scriptIds.contains(iconValue.getId()))
                .collect(Collectors.toMap(IvrScriptIconValue::getId, iconValue -> iconValue));
    }

    /**
     * Logging wrapper for getIvrScriptIconsMap.
     */
    private static final Object getIvrScriptIconsMap_aroundBody93$advice(CCExtendedAdminSessionImpl ajc$this,
            Collection<Long> scriptIds, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getIvrScriptIconsMap_aroundBody92(ajc$this, scriptIds, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Create path: the switchover restriction and checks run before the value is touched.
     */
    private static final IvrScriptValue createIvrScript_aroundBody94(CCExtendedAdminSessionImpl ajc$this,
            IvrScriptValue value, JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf()
                    .ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            // The id is reset to -1 on the caller's value before creation, whatever id it carried.
            value.setId(-1L);
            // The second argument is passed as true; the configuration manager returns the created
            // script.
            return ajc$this.ccs.getConfigManager().createIvrScript(value, true);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Logging wrapper for createIvrScript.
     */
    private static final Object createIvrScript_aroundBody95$advice(CCExtendedAdminSessionImpl ajc$this,
            IvrScriptValue value, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = createIvrScript_aroundBody94(ajc$this, value, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    //===================================================================
    //==================== PROMPT TYPES =================================
    //===================================================================

    private static final PromptValue getPromptValue_aroundBody96(CCExtendedAdminSessionImpl ajc$this, String promptName,
            JoinPoint point) {
        // Exact name lookup in the prompt storage.
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            return getObjectByName(ajc$this.ccs.getObjectsManager().getCache().getPrompts(), promptName);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Logging wrapper for getPromptValue.
     */
    private static final Object getPromptValue_aroundBody97$advice(CCExtendedAdminSessionImpl ajc$this,
            String promptName, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
            AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getPromptValue_aroundBody96(ajc$this, promptName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Finds the prompts whose names match the given pattern and returns them as light values
     * together with their description and languages.
     */
    private static final Collection<LanguagePromptLightValue> getPromptsByNamePattern_aroundBody98(CCExtendedAdminSessionImpl ajc$this,
            String name, JoinPoint point) {
        // Each match is turned into one LanguagePromptLightValue; the languages are the keys of
        // the prompt's language map copied into a new HashSet.
        if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
            AutoPingExtendedAdminSessionAspect.aspectOf()
                    .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
        }
        ajc$this.checkAccessSession();
        // Logging is guarded so the message is only built when info is enabled.
        if (ajc$this.log.isInfoEnabled()) {
            ajc$this.log.info("Attempting to getPromptsByNamePattern '" + name + "'");
        }
        Collection<LanguagePromptLightValue> promptValues = ajc$this.ccs.getObjectsManager().getCache().getPrompts().findByNamePattern(name).stream()
                .map(promptValue -> LanguagePromptLightValue.builder()
                        .description(promptValue.getDescription())
                        .languages(Sets.newHashSet(promptValue.getLanguagePrompts().keySet()))
                        .promptLightValue(promptValue.toLightValue())
                        .build())
                .collect(Collectors.toList());
        if (ajc$this.log.isInfoEnabled()) {
            ajc$this.log.info("Got " + promptValues.size() + " prompt(s)");
        }
        return promptValues;
    }

    /**
     * Logging wrapper for getPromptsByNamePattern.
     */
    private static final Object getPromptsByNamePattern_aroundBody99$advice(CCExtendedAdminSessionImpl ajc$this,
            String pattern, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
            JoinPoint thisJoinPoint1) {
        Object o = null;
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            AroundClosure closure = ajc$aroundClosure;
            o = getPromptsByNamePattern_aroundBody98(ajc$this, pattern, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return o;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
            log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Fetches the prompt file through the prompt manager and translates its failures into the
     * exceptions this operation declares.
     */
    private static final RemoteBlockFile getPromptFile_aroundBody100(CCExtendedAdminSessionImpl ajc$this, Long promptId,
            JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            ajc$this.checkAccessSession();
            if (ajc$this.log.isDebugEnabled()) {
                ajc$this.log.debug("Attemping to getPrompt " + promptId);
            }
            try {
                // The session id is passed so the prompt manager reads under this session.
                return ajc$this.ccs.getPromptManager().getPromptFile(ajc$this.sessionID, promptId);
            } catch (FinderException e) {
                ajc$this.log.error("can't get prompt. EJB exception", e);
                // The FinderException is logged with its stack and replaced, so the caller sees
                // only FileNotFoundException and a fixed message.
                throw new FileNotFoundException("Can't find prompt data");
            } catch (NonFilePromptTypeException e) {
                ajc$this.log.error("can't obtain file from prompt of non-file type", e);
                // The non-file case is logged here and rethrown as the same exception.
                throw e;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Logging wrapper for getPromptFile.
     */
    private final static Object getPromptFile_aroundBody101$advice(final CCExtendedAdminSessionImpl _this,
            final Long promptId, final JoinPoint joinPoint, final UIClientLogger uiClientLoggerAspect,
            final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getPromptFile_aroundBody100(_this, promptId, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    /**
     * Delegates to the configuration manager for the station groups of this session.
     */
    private final static Collection getStationGroups_aroundBody102(final CCExtendedAdminSessionImpl _this,
            final JoinPoint point) {
        try {
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            return _this.ccs.getConfigManager().getStationGroups(_this.sessionID);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Logging wrapper for getStationGroups.
     */
    private final static Object getStationGroups_aroundBody103$advice(final CCExtendedAdminSessionImpl _this,
            final JoinPoint joinPoint, final UIClientLogger uiClientLoggerAspect,
            final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getStationGroups_aroundBody102(_this, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    /**
     * Logs the profile name at info level, then lets the auth profile manager create the profile
     * and return its id.
     */
    private final static long createAuthProfile_aroundBody104(final CCExtendedAdminSessionImpl _this,
            final AuthProfileValue authProfileValue, final JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
                    point);
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to createAuthProfile" + '('
                        + "name=" + authProfileValue.getName() + ')');
            }
            // Validation failures arrive as AuthProfileValidationException, a checked exception
            // that rethrow$ passes on.
            return _this.ccs.getConfigManager().getAuthProfileManager()
                    .createAuthProfile(authProfileValue);
        } catch (Throwable undeclared) {
            // checked exceptions pass through undeclared
            throw rethrow$(undeclared);
        }
    }

    /**
     * Boxes the created id with Conversions.longObject because the advice returns Object.
     */
    private final static Object createAuthProfile_aroundBody105$advice(final CCExtendedAdminSessionImpl _this,
            final AuthProfileValue authProfileValue, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = Conversions
                    .longObject(createAuthProfile_aroundBody104(_this, authProfileValue, joinPoint));
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    /**
     * Logs the profile id and lets the auth profile manager apply the update.
     */
    private final static void updateAuthProfile_aroundBody106(final CCExtendedAdminSessionImpl _this,
            final AuthProfileValue authProfileValue, final JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
                    point);
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to updateAuthProfile" + '('
                        + "profileId=" + authProfileValue.getId() + ')');
            }
            _this.ccs.getConfigManager().getAuthProfileManager()
                    .updateAuthProfile(authProfileValue);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for updateAuthProfile; returns the null result.
     */
    private final static Object updateAuthProfile_aroundBody107$advice(final CCExtendedAdminSessionImpl _this,
            final AuthProfileValue authProfileValue, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            updateAuthProfile_aroundBody106(_this, authProfileValue, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    /**
     * The roled user id goes with the profile id so the manager knows who removes the profile.
     */
    private final static void removeAuthProfile_aroundBody108(final CCExtendedAdminSessionImpl _this,
            final Long profileId, final JoinPoint point) {
        try {
            MgrSwitchoverAdminRestrictions.aspectOf().ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(
                    point);
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to removeAuthProfile" + '('
                        + "profileId=" + profileId + ')');
            }
            _this.ccs.getConfigManager().getAuthProfileManager()
                    .removeAuthProfile(profileId, _this.getRoledUserId());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for removeAuthProfile.
     */
    private final static Object removeAuthProfile_aroundBody109$advice(final CCExtendedAdminSessionImpl _this,
            final Long profileId, final JoinPoint joinPoint, final UIClientLogger uiClientLoggerAspect,
            final AroundClosure aroundClosure, final JoinPoint enclosingJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            removeAuthProfile_aroundBody108(_this, profileId, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    /**
     * Unlike getStorage, this lookup asks the objects manager itself for the storage and checks
     * for null before using it.
     */
    private final static NamedIdObject getObjectById_aroundBody110(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final Long id, final JoinPoint point) {
        try {
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to getObjectById" + '('
                        + "objectType=" + objectType + ", id=" + id + ')');
            }
            ObjectStorage<? extends NamedIdObject<Long>> storage = _this.ccs.getObjectsManager()
                    .getStorage(objectType);
            // A type with no storage is reported as ObjectNotFoundException naming the type.
            if (storage == null) {
                throw new ObjectNotFoundException("Cannot find storage of type="
                        + objectType);
            }
            return getObjectById(storage, id);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for getObjectById.
     */
    private final static Object getObjectById_aroundBody111$advice(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final Long id, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getObjectById_aroundBody110(_this, objectType, id, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    /**
     * Same storage lookup as getObjectById, with the bulk id check afterwards.
     */
    private final static Collection getObjectsByIds_aroundBody112(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final Collection ids, final JoinPoint point) {
        try {
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to getObjectsByIds" + '('
                        + "objectType=" + objectType + ", ids=" + ids + ')');
            }
            ObjectStorage<? extends NamedIdObject<Long>> storage = _this.ccs.getObjectsManager()
                    .getStorage(objectType);
            // Here a missing storage is a RuntimeException, so the advice turns it into
            // VCCServerRuntimeException instead of a checked not-found exception.
            if (storage == null) {
                throw new RuntimeException("Cannot find storage of type="
                        + objectType);
            }
            return getObjectsByIds(storage, ids);
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for getObjectsByIds.
     */
    private final static Object getObjectsByIds_aroundBody113$advice(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final Collection ids, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getObjectsByIds_aroundBody112(_this, objectType, ids, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    /**
     * Pattern search over any type's storage, with each match cast to NamedIdObject through
     * CastUtils.
     */
    private final static Collection getObjectsByNamePattern_aroundBody114(
            final CCExtendedAdminSessionImpl _this, final ObjectType objectType,
            final String namePattern, final JoinPoint point) {
        try {
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to getObjectsByNamePattern" + '('
                        + "objectType=" + objectType + ", namePattern="
                        + namePattern + ')');
            }
            ObjectStorage<? extends NamedIdObject<Long>> storage = _this.ccs.getObjectsManager()
                    .getStorage(objectType);
            if (storage == null) {
                throw new ObjectNotFoundException("Cannot find storage of type="
                        + objectType);
            }
            // The result is a new list built by the stream.
            return (Collection) storage.findByNamePattern(namePattern).stream()
                    .map(object -> (NamedIdObject<Long>) CastUtils.cast(object))
                    .collect(Collectors.<NamedIdObject<Long>>toList());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for getObjectsByNamePattern.
     */
    private final static Object getObjectsByNamePattern_aroundBody115$advice(
            final CCExtendedAdminSessionImpl _this, final ObjectType objectType,
            final String namePattern, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getObjectsByNamePattern_aroundBody114(_this, objectType, namePattern, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    /**
     * Paging body: a missing storage is checked before the limit, so an unknown type fails even
     * when limit is zero.
     */
    private final static Collection getObjects_aroundBody116(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final long offset, final int limit,
            final JoinPoint point) {
        try {
            if (!(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())
                    || !(AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid())) {
                AutoPingExtendedAdminSessionAspect
                        .aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(
                                point);
            }
            _this.checkAccessSession();
            if (_this.log.isInfoEnabled()) {
                _this.log.info("Attempting to getObjects. [" + "objectType="
                        + objectType + ", offset=" + offset + ", limit=" + limit
                        + ']');
            }
            ObjectStorage<? extends NamedIdObject<Long>> storage = _this.ccs.getObjectsManager()
                    .getStorage(objectType);
            if (storage == null) {
                throw new ObjectNotFoundException("Cannot find storage of type="
                        + objectType);
            }
            // A limit of zero or less returns an empty immutable list without reading the storage.
            if (limit <= 0) {
                return (Collection) ImmutableList.of();
            }
            // page through the values ordered by id
            return (Collection) storage.getValues().stream()
                    .sorted(Comparator.comparing(IdObject::getId,
                            Comparator.nullsFirst(Comparator.<Long>naturalOrder())))
                    .skip(offset).limit(limit)
                    .collect(Collectors.toList());
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    /**
     * Logging wrapper for getObjects; offset and limit are passed as primitives.
     */
    private final static Object getObjects_aroundBody117$advice(final CCExtendedAdminSessionImpl _this,
            final ObjectType objectType, final long offset, final int limit, final JoinPoint joinPoint,
            final UIClientLogger uiClientLoggerAspect, final AroundClosure aroundClosure,
            final JoinPoint enclosingJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(enclosingJoinPoint);
            result = getObjects_aroundBody116(_this, objectType, offset, limit, joinPoint);
            UIClientLogger.logReturn(enclosingJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String idPrefix = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(enclosingJoinPoint.getThis());
            log.info(idPrefix + "RuntimeException occured", (Throwable) e);
            throw new VCCServerRuntimeException(e.getMessage(), (Exception) e);
        }
    }

    /**
     * Logging wrapper that runs getAgentGroup_aroundBody136, which calls the public
     * getAgentGroup(Long) directly.
     */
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

    /**
     * Exact name lookup in the CAV group storage.
     */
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

    /**
     * Logging wrapper for getCallVariableGroup.
     */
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

    /**
     * Turns the group name into an id and hands it to the public id overload, which scans the
     * variables again under its own logging.
     */
    private static final Collection getCallVariablesFromGroup_aroundBody144(CCExtendedAdminSessionImpl session,
            String groupName, JoinPoint point) {
        
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();

            // An unknown name throws NameNotFoundException here, before any variables are read;
            // only a null name gives a null id.
            Long groupId = groupName != null ? getObjectIdByName(session.ccs.getObjectsManager().getCache()
                    .getCavGroups(), groupName) : null;
            return session.getCallVariablesFromGroup(groupId);
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    /**
     * Logging wrapper for getCallVariablesFromGroup by name.
     */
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

    /**
     * Collects call variables from getCAVs into a LinkedList, keeping those in the requested
     * group.
     */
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
                // Group ids are compared with equals, so values compare by number, not identity.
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

    /**
     * Logging wrapper for getCallVariablesFromGroup by id.
     */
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

    /**
     * Resolves the group name to an id first, so an unknown name fails before removal is tried.
     */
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
                // An ObjectNotFoundException from the removal is reported by name, matching this
                // overload's declared exceptions.
                throw new NameNotFoundException(groupName);
            }
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    /**
     * Logging wrapper for removeCallVariableGroup by name.
     */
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

    /**
     * Removes by id with no name lookup; ObjectNotFoundException from removeCAVGroup reaches the
     * caller as is.
     */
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

    /**
     * Logging wrapper for removeCallVariableGroup by id.
     */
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

    /**
     * Returns the first call variable whose name and group name both equal the arguments.
     */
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
            // The exception names only the variable, not the group that was searched.
            throw new NameNotFoundException(variableName);
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

    /**
     * Logging wrapper for getCallVariable.
     */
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

    /**
     * Exact name lookup in the user profile storage.
     */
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

    /**
     * Logging wrapper for getUserProfile.
     */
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

    /**
     * Resolves a user profile name to its id.
     */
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

    /**
     * Logging wrapper for getUserProfileId.
     */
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

    /**
     * Exact name lookup in the CRM field storage.
     */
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

    /**
     * Logging wrapper for getContactField by name.
     */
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

    /**
     * Looks the field up by id directly and builds the same not-found message that getObjectById
     * would, with CRM_FIELD as the type.
     */
    private static final CRMFieldInfoLight getContactField_aroundBody156(CCExtendedAdminSessionImpl session, Long id,
            JoinPoint point) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
            }
            session.checkAccessSession();
            CRMFieldInfoLight infoLight = session.ccs.getObjectsManager().getCache()
                    .getCRMFields().findById(id);
            if (infoLight == null) {
                throw new ObjectNotFoundException("Object of type " + ObjectType.CRM_FIELD + " with id = " + id + " doesn't exist");
            }
            return infoLight;
        } catch (Throwable failure) {
            throw rethrow$(failure);
        }
    }

	// UIClientLogger around advice: logs the call and wraps runtime failures.
	private static final Object getContactField_aroundBody157$advice(CCExtendedAdminSessionImpl ajc$this, Long id,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		// The closure local is never used; the body is called directly with the inner join point.
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = getContactField_aroundBody156(ajc$this, id, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * The connectors service returns null for an unknown name, which becomes NameNotFoundException
	 * tagged CONNECTOR.
	 */
	private static final ConnectorValue getClassicConnector_aroundBody158(CCExtendedAdminSessionImpl ajc$this,
			String name, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			ConnectorValue connectorValue = ajc$this.ccs.getConnectors().getClassicConnectorByName(name);
			if (connectorValue == null) {
				throw new NameNotFoundException(name, ObjectType.CONNECTOR);
			}
			return connectorValue;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for getClassicConnector.
	 */
	private static final Object getClassicConnector_aroundBody159$advice(CCExtendedAdminSessionImpl ajc$this,
			String name, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = getClassicConnector_aroundBody158(ajc$this, name, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Builds the set of call variable full names that the body offers as valid connector field
	 * names.
	 */
	private static final Set getValidConnetorFieldNames_aroundBody160(CCExtendedAdminSessionImpl ajc$this,
			JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			Set<String> fieldNames = new HashSet<>();
			for (CAVFullValue cav : ajc$this.getCAVs()) {
				fieldNames.add(cav.getFullName());
			}
			return fieldNames;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for getValidConnetorFieldNames.
	 */
	private static final Object getValidConnetorFieldNames_aroundBody161$advice(CCExtendedAdminSessionImpl ajc$this,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = getValidConnetorFieldNames_aroundBody160(ajc$this, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * The repeated counter tests all read the same counter, so the ping runs exactly when it is
	 * not valid, as in the shorter form.
	 */
	private static final boolean[] getFlags_aroundBody162(CCExtendedAdminSessionImpl ajc$this, JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		ajc$this.checkAccessSession();
		// getUser() is called twice; the flags come from the user it returns, or from userFlags
		// when it returns null.
		return ajc$this.getUser() != null ? ajc$this.getUser().getFlags() : ajc$this.userFlags;
	}

	/**
	 * Logging wrapper for getFlags.
	 */
	private static final Object getFlags_aroundBody163$advice(CCExtendedAdminSessionImpl ajc$this,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = getFlags_aroundBody162(ajc$this, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Saves the user inside a session context that is always closed, and logs before and after the
	 * save.
	 */
	private static final void saveUser_aroundBody164(CCExtendedAdminSessionImpl ajc$this, UserValue user,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			// This info line is written without an isInfoEnabled guard, unlike most logging here.
			ajc$this.log.info("Attempting to saveUser - username: " + user.getName());
			// The guard from setUpSessionContext must be closed whether the save succeeds or
			// fails.
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable failure = null;
			try {
				// The audit source records who acts: this session's user id, name, WS_ADMIN type
				// and client IP.
				Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(),
						ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
				// The manager gets the user plus this session's id, session type and system-user
				// flag.
				ajc$this.ccs.getUserManager()
						.saveUser(user, ajc$this.userId, ajc$this.sessionType, ajc$this.isSystemUser(), source);
			} catch (Throwable t) {
				failure = t;
				throw t;
			} finally {
				// Mirrors try-with-resources: on failure a close error is added as suppressed to
				// the original failure; on success a close error propagates itself.
				if (guard != null) {
					if (failure != null) {
						try {
							guard.close();
						} catch (Throwable closeFailure) {
							failure.addSuppressed(closeFailure);
						}
					} else {
						guard.close();
					}
				}
			}
			// Only reached after the save and the guard close both succeeded.
			ajc$this.log.info("Saved user: " + user);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for saveUser; returns null as the body is void.
	 */
	private static final Object saveUser_aroundBody165$advice(CCExtendedAdminSessionImpl ajc$this, UserValue user,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			saveUser_aroundBody164(ajc$this, user, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Creates the user inside a closed-after session context and queues a user-created audit event
	 * before returning.
	 */
	private static final UserValue createUser_aroundBody166(CCExtendedAdminSessionImpl ajc$this, String username,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			if (ajc$this.log.isInfoEnabled()) {
				ajc$this.log.info("Attempting to createUser - username: " + username);
			}
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable failure = null;
			try {
				Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(),
						ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
				// The user manager assigns the new user's id and extension, which the info line
				// then prints.
				UserValue user = ajc$this.ccs.getUserManager().createUser(username);
				// EventLoggerHolder.log receives a callback; the effectively final source, user
				// and username are captured for when it runs.
				EventLoggerHolder.log(eventLogger -> ajc$this._lambda$createUser$14(source, user, username,
						eventLogger));

				if (ajc$this.log.isInfoEnabled()) {
					ajc$this.log.info("Created user - username: " + user.getName() + ", extension: "
							+ user.getExtension() + ", id: " + user.getId());
				}
				return user;
			} catch (Throwable t) {
				failure = t;
				throw t;
			} finally {
				// Same suppressed-exception handling as in saveUser, so a close failure never
				// hides the original error.
				if (guard != null) {
					if (failure != null) {
						try {
							guard.close();
						} catch (Throwable closeFailure) {
							failure.addSuppressed(closeFailure);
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

	/**
	 * Logging wrapper for createUser.
	 */
	private static final Object createUser_aroundBody167$advice(CCExtendedAdminSessionImpl ajc$this, String username,
			JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure,
			JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = createUser_aroundBody166(ajc$this, username, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Removes the user under a session context and queues a user-removed audit event using the id
	 * the manager returns.
	 */
	private static final void removeUser_aroundBody168(CCExtendedAdminSessionImpl ajc$this, String userNameToRemove,
			JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			if (ajc$this.log.isInfoEnabled()) {
				ajc$this.log.info("Attempting to removeUser - username: " + userNameToRemove);
			}
			UserSessionContext.Guard guard = ajc$this.setUpSessionContext();
			Throwable failure = null;
			try {
				Source source = Source.create(ajc$this.getUserId(), ajc$this.getUsername_NR(),
						ajc$this.getAuditApplicationType(), ajc$this.getCustomerIp());
				Long removedUserId = ajc$this.ccs.getUserManager()
						.removeUser(userNameToRemove, ajc$this.getRoledUserId(), source);
				// The audit user pairs the removed id with the name that was requested.
				User user = User.create(removedUserId, userNameToRemove);
				EventLoggerHolder.log(eventLogger -> ajc$this._lambda$removeUser$15(source, user,
						eventLogger));
			} catch (Throwable t) {
				failure = t;
				throw t;
			} finally {
				// Same close-and-suppress handling as in saveUser and createUser.
				if (guard != null) {
					if (failure != null) {
						try {
							guard.close();
						} catch (Throwable closeFailure) {
							failure.addSuppressed(closeFailure);
						}
					} else {
						guard.close();
					}
				}
			}
			if (ajc$this.log.isInfoEnabled()) {
				ajc$this.log.info("Removed user - username: " + userNameToRemove);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for removeUser.
	 */
	private static final Object removeUser_aroundBody169$advice(CCExtendedAdminSessionImpl ajc$this,
			String userNameToRemove, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
			AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			removeUser_aroundBody168(ajc$this, userNameToRemove, thisJoinPoint);
			result = null;
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Delegates schedule creation to the domain schedule manager after the restriction and checks.
	 */
	private static final DomainScheduleValue createDomainSchedule_aroundBody170(CCExtendedAdminSessionImpl ajc$this,
			DomainScheduleValue value, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			return ajc$this.ccs.getDomainScheduleManager().createSchedule(value);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for createDomainSchedule.
	 */
	private static final Object createDomainSchedule_aroundBody171$advice(CCExtendedAdminSessionImpl ajc$this,
			DomainScheduleValue value, JoinPoint thisJoinPoint, UIClientLogger ajc$aspectInstance,
			AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(thisJoinPoint1);
			AroundClosure closure = ajc$aroundClosure;
			result = createDomainSchedule_aroundBody170(ajc$this, value, thisJoinPoint);
			UIClientLogger.logReturn(thisJoinPoint1);
			return result;
		} catch (RuntimeException e) {
			Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis());
			logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Delegates schedule update to the domain schedule manager.
	 */
	private static final DomainScheduleValue updateDomainSchedule_aroundBody172(CCExtendedAdminSessionImpl ajc$this,
			DomainScheduleValue value, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			ajc$this.checkAccessSession();
			return ajc$this.ccs.getDomainScheduleManager().updateSchedule(value);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}    

	/*
	 * Logging advice around updateDomainSchedule: logs invocation and return,
	 * and wraps runtime failures into VCCServerRuntimeException.
	 */
	private static final Object updateDomainSchedule_aroundBody173$advice(CCExtendedAdminSessionImpl session,
			DomainScheduleValue value, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		// The closure local is never used; the body is called directly.
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = updateDomainSchedule_aroundBody172(session, value, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Delegates removal to the domain schedule manager and returns its result.
	 */
	private static final DomainScheduleValue removeDomainSchedule_aroundBody174(CCExtendedAdminSessionImpl session,
			long scheduleId, JoinPoint point) {
		try {
			MgrSwitchoverAdminRestrictions.aspectOf()
					.ajc$before$com_syratec_aop_MgrSwitchoverAdminRestrictions$1$45671e39(point);
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
			return session.ccs.getDomainScheduleManager().removeSchedule(scheduleId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for removeDomainSchedule.
	 */
	private static final Object removeDomainSchedule_aroundBody175$advice(CCExtendedAdminSessionImpl session,
			long scheduleId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = removeDomainSchedule_aroundBody174(session, scheduleId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Passes the userId argument to getScheduleById unchanged.
	 */
	private static final DomainScheduleValue getDomainSchedule_aroundBody176(CCExtendedAdminSessionImpl session,
			long userId, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
			return session.ccs.getDomainScheduleManager().getScheduleById(userId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for getDomainSchedule.
	 */
	private static final Object getDomainSchedule_aroundBody177$advice(CCExtendedAdminSessionImpl session, long userId,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getDomainSchedule_aroundBody176(session, userId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Reads cached details for this session's user; system and regular users have different detail
	 * types and DTOs.
	 */
	private static final UserDetailsDto getUserDetails_aroundBody178(CCExtendedAdminSessionImpl session,
			JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		session.checkAccessSession();
		// A system user's DTO carries special permissions; a regular user's carries permissions;
		// both carry domain id, name, id, password hash and roles.
		if (session.isSystemUser()) {
			CCObjectsCacheManager.SystemUserCachedDetails systemUserCachedDetails = session.ccs.getObjectsManager()
					.getSystemUserDetails(session.getUserId());
			return SystemUserDetailsDto.builder()
					.domainId(session.domainId)
					.userName(systemUserCachedDetails.getUserName())
					.userId(systemUserCachedDetails.getUserId())
					.passwordHash(systemUserCachedDetails.getPasswordHash())
					.roles(systemUserCachedDetails.getRoles())
					.specialPermissions(systemUserCachedDetails.getSpecialPermissions())
					.build();	
		}
		CCObjectsCacheManager.RegularUserCachedDetails regularUserCachedDetails = session.ccs.getObjectsManager()
				.getRegularUserDetails(session.getUserId());
		return RegularUserDetailsDto.builder()
				.domainId(session.domainId)
				.userName(regularUserCachedDetails.getUserName())
				.userId(regularUserCachedDetails.getUserId())
				.passwordHash(regularUserCachedDetails.getPasswordHash())
				.permissions(regularUserCachedDetails.getPermissions())
				.roles(regularUserCachedDetails.getRoles())
				.build();
	}

	/**
	 * Logging wrapper for getUserDetails.
	 */
	private static final Object getUserDetails_aroundBody179$advice(CCExtendedAdminSessionImpl session,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getUserDetails_aroundBody178(session, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Combines session fields with two configuration manager settings into one DTO.
	 */
	private static final SessionDetailsDto getSessionDetails_aroundBody180(CCExtendedAdminSessionImpl session,
			JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		session.checkAccessSession();
		CCConfigurationManager configManager = session.ccs.getConfigManager();
		return SessionDetailsDto.builder()
				.sessionId(session.getSessionId())
				.userId(session.getUserId())
				.userName(session.getUsername())
				.domainId(session.getDomainId())
				.domainName(session.getDomainName())
				.isUnicode(configManager.isUnicodeAllowed())
				.phoneNumberFormat(configManager.getNumberFormat())
				.build();
	}

	/**
	 * Logging wrapper for getSessionDetails.
	 */
	private static final Object getSessionDetails_aroundBody181$advice(CCExtendedAdminSessionImpl session,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getSessionDetails_aroundBody180(session, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Returns the objects manager's domain details unchanged.
	 */
	private static final DomainDetailsDto getDomainDetails_aroundBody182(CCExtendedAdminSessionImpl session,
			JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		session.checkAccessSession();
		return session.ccs.getObjectsManager().getDomainDetails();
	}

	/**
	 * Logging wrapper for getDomainDetails.
	 */
	private static final Object getDomainDetails_aroundBody183$advice(CCExtendedAdminSessionImpl session,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getDomainDetails_aroundBody182(session, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Delegates to the ANI group configuration manager with no checked exceptions to pass on.
	 */
	private static final ANIGroupValue getAniGroup_aroundBody184(CCExtendedAdminSessionImpl session, Long aniGroupId,
			JoinPoint point) {
		if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
				|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
			AutoPingExtendedAdminSessionAspect.aspectOf()
					.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
		}
		session.checkAccessSession();
		return session.ccs.getAniGroupConfManager().getAniGroup(aniGroupId);
	}

	/**
	 * Logging wrapper for getAniGroup.
	 */
	private static final Object getAniGroup_aroundBody185$advice(CCExtendedAdminSessionImpl session, Long aniGroupId,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getAniGroup_aroundBody184(session, aniGroupId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Delegates to the unified communications manager from the configuration manager.
	 */
	private static final UnifiedCommunication getUnifiedCommunication_aroundBody186(CCExtendedAdminSessionImpl session,
			Long uniComId, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
			return session.ccs.getConfigManager().getUnifiedCommunicationsManager().getUnifiedCommunication(uniComId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for getUnifiedCommunication.
	 */
	private static final Object getUnifiedCommunication_aroundBody187$advice(CCExtendedAdminSessionImpl session,
			Long uniComId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getUnifiedCommunication_aroundBody186(session, uniComId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Delegates to the unified communications manager for one field and its value.
	 */
	private static final Pair getUnifiedCommunicationsFieldValue_aroundBody188(CCExtendedAdminSessionImpl session,
			Long uniComId, Long fieldId, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
			return session.ccs.getConfigManager().getUnifiedCommunicationsManager().getUnifiedCommunicationsFieldValue(uniComId, fieldId);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for getUnifiedCommunicationsFieldValue.
	 */
	private static final Object getUnifiedCommunicationsFieldValue_aroundBody189$advice(CCExtendedAdminSessionImpl session,
			Long uniComId, Long fieldId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = getUnifiedCommunicationsFieldValue_aroundBody188(session, uniComId, fieldId, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Checks the session may log in to any domain, resolves the user by id, then asks
	 * UserLaunchUtils for a Reconnect ticket for that user's name.
	 */
	private static final String createUserSessionTicket_aroundBody190(CCExtendedAdminSessionImpl session, long userId,
			String softwareName, JoinPoint point) {
		try {
			if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
					|| !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
				AutoPingExtendedAdminSessionAspect.aspectOf()
						.ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(point);
			}
			session.checkAccessSession();
 
			// AccessControlException is a RuntimeException, so the advice turns the "Unauthorized"
			// failure into VCCServerRuntimeException.
			if (!session.canLoginToAnyDomain()) {
				throw new AccessControlException("Unauthorized");
			}
		
			session.log.infof("Attempting to createUserSessionTicket - userId: %d", Long.valueOf(userId));
		
			// An unknown id raises ObjectNotFoundException before any ticket is made.
			UserValue user = getObjectById(session.ccs.getObjectsManager().getCache().getUsers(), Long.valueOf(userId));
			session.log.infof("Found user with id=%d: '%s'", Long.valueOf(userId), user.getName());
			return UserLaunchUtils.createTicket(user.getName(), null, softwareName, UserLaunchUtils.Type.Reconnect, true);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	/**
	 * Logging wrapper for createUserSessionTicket.
	 */
	private static final Object createUserSessionTicket_aroundBody191$advice(CCExtendedAdminSessionImpl session,
			long userId, String softwareName, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			o = createUserSessionTicket_aroundBody190(session, userId, softwareName, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

    // ---- Woven helpers: the method bodies and their UIClientLogger around-advice ----

    private static final Object getDispositionId_aroundBody61$advice(CCExtendedAdminSessionImpl ajc$this, String dispositionName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        // Logging wrapper for getDispositionId; returns the body's Long as Object.
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDispositionId_aroundBody60(ajc$this, dispositionName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Resolves a list name to its id from the list storage.
     */
    private static final Long getListId_aroundBody62(CCExtendedAdminSessionImpl ajc$this, String listName, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            return getObjectIdByName(ajc$this.ccs.getObjectsManager().getCache().getLists(), listName);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getListId.
     */
    private static final Object getListId_aroundBody63$advice(CCExtendedAdminSessionImpl ajc$this, String listName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getListId_aroundBody62(ajc$this, listName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Loads the list by id and returns only its name; unknown ids give ObjectNotFoundException.
     */
    private static final String getListName_aroundBody64(CCExtendedAdminSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            return getObjectById(ajc$this.ccs.getObjectsManager().getCache().getLists(), id).getName();
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getListName.
     */
    private static final Object getListName_aroundBody65$advice(CCExtendedAdminSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getListName_aroundBody64(ajc$this, id, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns the cached list value by id.
     */
    private static final PDListValue getList_aroundBody66(CCExtendedAdminSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            return getObjectById(ajc$this.ccs.getObjectsManager().getCache().getLists(), id);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getList.
     */
    private static final Object getList_aroundBody67$advice(CCExtendedAdminSessionImpl ajc$this, Long id, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getList_aroundBody66(ajc$this, id, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Linear scan of the domain locales, returning the first with a matching id.
     */
    private static final LocaleValue getLocale_aroundBody68(CCExtendedAdminSessionImpl ajc$this, Long localeId, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            for (LocaleValue locale : ajc$this.ccs.getConfigManager().getDomainLocales()) {
                if (localeId.equals(locale.getId())) {
                    return locale;
                }
            }
            throw new ObjectNotFoundException("Locale with id = " + localeId + " doesn't exist");
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getLocale by id.
     */
    private static final Object getLocale_aroundBody69$advice(CCExtendedAdminSessionImpl ajc$this, Long localeId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getLocale_aroundBody68(ajc$this, localeId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Linear scan of the domain locales by exact name.
     */
    private static final LocaleValue getLocale_aroundBody70(CCExtendedAdminSessionImpl ajc$this, String localeName, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            for (LocaleValue locale : ajc$this.ccs.getConfigManager().getDomainLocales()) {
                if (localeName.equals(locale.getName())) {
                    return locale;
                }
            }
            throw new NameNotFoundException(localeName, ObjectType.LOCALE);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getLocale by name.
     */
    private static final Object getLocale_aroundBody71$advice(CCExtendedAdminSessionImpl ajc$this, String localeName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getLocale_aroundBody70(ajc$this, localeName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Returns the locale matching the configured locale id, or null when none matches.
     */
    private static final LocaleValue getDomainLocale_aroundBody72(CCExtendedAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            Long localeId = ajc$this.ccs.getConfigManager().getLocaleId();
            for (LocaleValue locale : ajc$this.ccs.getConfigManager().getDomainLocales()) {
                if (locale.getId().equals(localeId)) {
                    return locale;
                }
            }
            return null;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getDomainLocale; a null result is logged as a normal return.
     */
    private static final Object getDomainLocale_aroundBody73$advice(CCExtendedAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDomainLocale_aroundBody72(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Exact name lookup in the dial profiles storage.
     */
    private static final DialProfileFullValue getDialProfile_aroundBody74(CCExtendedAdminSessionImpl ajc$this, String profileName, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            return getObjectByName(ajc$this.ccs.getObjectsManager().getCache().getProfiles(), profileName);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getDialProfile by name.
     */
    private static final Object getDialProfile_aroundBody75$advice(CCExtendedAdminSessionImpl ajc$this, String profileName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDialProfile_aroundBody74(ajc$this, profileName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Id lookup in the dial profiles storage.
     */
    private static final DialProfileValue getDialProfile_aroundBody76(CCExtendedAdminSessionImpl ajc$this, Long profileId, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            return getObjectById(ajc$this.ccs.getObjectsManager().getCache().getProfiles(), profileId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getDialProfile by id.
     */
    private static final Object getDialProfile_aroundBody77$advice(CCExtendedAdminSessionImpl ajc$this, Long profileId, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDialProfile_aroundBody76(ajc$this, profileId, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Resolves a dial profile name to its id.
     */
    private static final Long getDialProfileId_aroundBody78(CCExtendedAdminSessionImpl ajc$this, String profileName, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            return getObjectIdByName(ajc$this.ccs.getObjectsManager().getCache().getProfiles(), profileName);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getDialProfileId.
     */
    private static final Object getDialProfileId_aroundBody79$advice(CCExtendedAdminSessionImpl ajc$this, String profileName, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDialProfileId_aroundBody78(ajc$this, profileName, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Copies all cached dial profiles into a new list.
     */
    private static final Collection<DialProfileFullValue> getDialProfiles_aroundBody80(CCExtendedAdminSessionImpl ajc$this, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            return new ArrayList<>(ajc$this.ccs.getObjectsManager().getCache().getProfiles().getValues());
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for getDialProfiles.
     */
    private static final Object getDialProfiles_aroundBody81$advice(CCExtendedAdminSessionImpl ajc$this, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = getDialProfiles_aroundBody80(ajc$this, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * The lock reference is the decimal text of the object's id, so the same object locked by name
     * or by id yields the same reference.
     */
    private static final String lockObject_aroundBody122(CCExtendedAdminSessionImpl ajc$this, String objectName, ObjectType objectType, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            String lockRef = getObjectIdByName(ajc$this.getStorage(objectType), objectName).toString();
            // updateObjectLock with true takes the lock; it raises ObjectAlreadyLockedException or
            // IsNotLockOwnerException when it cannot.
            ajc$this.updateObjectLock(objectType, lockRef, true);
            return lockRef;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for lockObject by name.
     */
    private static final Object lockObject_aroundBody123$advice(CCExtendedAdminSessionImpl ajc$this, String objectName, ObjectType objectType, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = lockObject_aroundBody122(ajc$this, objectName, objectType, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Uses the id's text as the lock reference and locks it.
     */
    private static final String lockObject_aroundBody124(CCExtendedAdminSessionImpl ajc$this, Long objectId, ObjectType objectType, JoinPoint thisJoinPoint) {
        try {
            if (!AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()
                    || !AutoPingExtendedAdminSessionAspect.ajc$cflowCounter$0.isValid()) {
                AutoPingExtendedAdminSessionAspect.aspectOf()
                        .ajc$before$com_syratec_aop_AutoPingExtendedAdminSessionAspect$1$dbcdf25f(thisJoinPoint);
            }
            ajc$this.checkAccessSession();
            String lockRef = objectId.toString();
            ajc$this.updateObjectLock(objectType, lockRef, true);
            return lockRef;
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    /**
     * Logging wrapper for lockObject by id.
     */
    private static final Object lockObject_aroundBody125$advice(CCExtendedAdminSessionImpl ajc$this, Long objectId, ObjectType objectType, JoinPoint thisJoinPoint,
            UIClientLogger ajc$aspectInstance, AroundClosure ajc$aroundClosure, JoinPoint thisJoinPoint1) {
        try {
            UIClientLogger.logInvocation(thisJoinPoint1);
            Object ajc$ret = lockObject_aroundBody124(ajc$this, objectId, objectType, thisJoinPoint);
            UIClientLogger.logReturn(thisJoinPoint1);
            return ajc$ret;
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(
                    UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(thisJoinPoint1.getThis()) + "RuntimeException occured", e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    // Body of the around-advice helper left from the woven getAgentGroup(Long): the plain method.
    private static final AgentGroupFullValue getAgentGroup_aroundBody136(CCExtendedAdminSessionImpl ajc$this,
            Long groupId, JoinPoint thisJoinPoint) {
        try {
            // Calls the public getAgentGroup(Long), which does the access check and the cached id
            // lookup.
            return ajc$this.getAgentGroup(groupId);
        } catch (Throwable ajc$thrown) {
            throw rethrow$(ajc$thrown);
        }
    }

    // Builds the static join point descriptors of the woven methods.
    private static void ajc$preClinit() {
        // The Factory records the source file name and class for every static part made below.
        Factory factory = new Factory("CCExtendedAdminSessionImpl.java", CCExtendedAdminSessionImpl.class);
        // In each signature "1" is the public modifier flag, parameter types and names are
        // colon-separated lists, the next field lists declared exceptions, and the last string is
        // the return type, with "[[Ljava.lang.String;" meaning String[][] and "[Z" meaning
        // boolean[].
        ajc$tjp_0 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkObjectExists", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.lang.String", "objectType:objectName", "", "java.lang.Boolean"), 418);
        ajc$tjp_1 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "checkObjectExists", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.util.Collection", "objectType:ids", "java.rmi.RemoteException:com.syratec.cc.interfaces.ObjectsNotFoundException", "void"), 433);
        ajc$tjp_2 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectsIds", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.util.Collection", "objectType:names", "com.syratec.inf.interfaces.NameNotFoundException", "java.util.Collection"), 449);
        ajc$tjp_3 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIdsByNames", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.util.Collection", "objectType:names", "com.syratec.inf.interfaces.NameNotFoundException", "java.util.Map"), 464);
        ajc$tjp_4 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getNamesByIds", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.util.Collection", "objectType:ids", "javax.ejb.ObjectNotFoundException", "java.util.Map"), 480);
        ajc$tjp_5 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUser", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "userName", "com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.inf.interfaces.UserValue"), 496);
        ajc$tjp_6 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUser", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "userId", "javax.ejb.ObjectNotFoundException", "com.syratec.inf.interfaces.UserValue"), 511);
        ajc$tjp_7 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsers", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "userNamePattern", "", "java.util.Collection"), 526);
        ajc$tjp_8 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUsersByNames", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.util.Collection", "userNames", "com.syratec.inf.interfaces.NameNotFoundException", "java.util.Map"), 541);
        ajc$tjp_9 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserGreeting", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "userId", "javax.ejb.FinderException:java.rmi.RemoteException:com.syratec.cc.interfaces.FieldIsNotDefinedException", "com.syratec.inf.interfaces.RemoteBlockFile"), 557);
        ajc$tjp_10 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSkill", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "skillName", "com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.cc.interfaces.UserGroupFullValue"), 572);
        ajc$tjp_11 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSkills", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "skillNamePattern", "", "java.util.Collection"), 587);
        ajc$tjp_12 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSkills", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.util.Collection", "ids", "java.rmi.RemoteException", "java.util.Collection"), 603);
        ajc$tjp_13 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSkillsForUser", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "userId", "java.rmi.RemoteException", "java.util.Collection"), 618);
        ajc$tjp_14 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSkillsByNames", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.util.Collection", "skillNames", "com.syratec.inf.interfaces.NameNotFoundException", "java.util.Map"), 633);
        ajc$tjp_15 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCannedReport", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long:java.lang.Long", "userId:reportId", "java.rmi.RemoteException:com.syratec.inf.interfaces.ReportNotFoundForUserException", "void"), 649);
        ajc$tjp_16 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "setCannedReportsForUser", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long:java.util.Collection", "userId:reportIds", "java.rmi.RemoteException:com.syratec.inf.interfaces.ReportNotFoundForUserException", "void"), 665);
        ajc$tjp_17 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignId", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "campaignName", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException", "java.lang.Long"), 681);
        ajc$tjp_18 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignName", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.ObjectNotFoundException:java.rmi.RemoteException", "java.lang.String"), 692);
        ajc$tjp_19 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaign", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "campaignName", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.cc.interfaces.PDCampaignValue"), 703);
        ajc$tjp_20 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaigns", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String:java.lang.Integer", "campaignNamePattern:campaignBit", "java.rmi.RemoteException:java.util.regex.PatternSyntaxException", "java.util.Collection"), 714);
        ajc$tjp_21 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignLists", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "campaignName", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException", "java.util.Collection"), 727);
        ajc$tjp_22 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "resetCampaignDispositions", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String:java.util.Collection:java.util.Date:java.util.Date", "campaignName:dispositions:after:before", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException:com.syratec.cc.interfaces.CampaignException:javax.ejb.FinderException:com.syratec.cc.interfaces.CanNotCreateCampaignMgrInstanceException:com.syratec.cc.interfaces.IllegalCampaignStateException", "void"), 742);
        ajc$tjp_23 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCampaignState", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "campaignName", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException", "int"), 756);
        ajc$tjp_24 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSumSchedule", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "scheduleName", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.scheduler.sum.SumAppClasses$SumSchedule"), 767);
        ajc$tjp_25 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "wsIsScheduleRunning", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "identifier", "java.rmi.RemoteException", "java.lang.Boolean"), 779);
        ajc$tjp_26 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "wsGetScheduleResult", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "identifier", "java.rmi.RemoteException", "com.syratec.scheduler.sum.ImportResult"), 790);
        ajc$tjp_27 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "executeImmediateTask", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.scheduler.sum.SumAppClasses$SumTask:[[Ljava.lang.String;", "task:importData", "java.rmi.RemoteException:com.syratec.cc.interfaces.IncorrectImportDataException:com.syratec.cc.interfaces.InternalImportException:com.syratec.cc.interfaces.ImportCancelledException", "com.syratec.scheduler.sum.ImportResult"), 801);
        ajc$tjp_28 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "executeAsyncImmediateTask", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.scheduler.sum.SumAppClasses$SumTask:[[Ljava.lang.String;", "task:importData", "java.rmi.RemoteException:com.syratec.cc.interfaces.IncorrectImportDataException:com.syratec.cc.interfaces.InternalImportException", "java.lang.String"), 830);
        ajc$tjp_29 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDisposition", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "dispositionName", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.cc.interfaces.PDDispositionFullValue"), 843);
        ajc$tjp_30 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDispositionId", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "dispositionName", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException", "java.lang.Long"), 855);
        ajc$tjp_31 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getListId", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "listName", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException", "java.lang.Long"), 866);
        ajc$tjp_32 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getListName", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.ObjectNotFoundException:java.rmi.RemoteException", "java.lang.String"), 877);
        ajc$tjp_33 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getList", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.FinderException", "com.syratec.cc.interfaces.PDListValue"), 888);
        ajc$tjp_34 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLocale", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "localeId", "javax.ejb.ObjectNotFoundException:java.rmi.RemoteException", "com.syratec.cc.interfaces.LocaleValue"), 899);
        ajc$tjp_35 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLocale", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "localeName", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException", "com.syratec.cc.interfaces.LocaleValue"), 910);
        ajc$tjp_36 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainLocale", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.cc.interfaces.LocaleValue"), 921);
        ajc$tjp_37 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDialProfile", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "profileName", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.cc.interfaces.DialProfileFullValue"), 932);
        ajc$tjp_38 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDialProfile", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "profileId", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException:com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.cc.interfaces.DialProfileValue"), 944);
        ajc$tjp_39 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDialProfileId", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "profileName", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException", "java.lang.Long"), 957);
        ajc$tjp_40 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDialProfiles", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Collection"), 968);
        ajc$tjp_41 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrScript", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "ivrScriptName", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException:com.syratec.cc.interfaces.AccessDeniedException", "com.syratec.cc.interfaces.IvrScriptValue"), 979);
        ajc$tjp_42 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrScript", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "ivrScriptId", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException:com.syratec.cc.interfaces.AccessDeniedException", "com.syratec.cc.interfaces.IvrScriptValue"), 991);
        ajc$tjp_43 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLightIvrScripts", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "patternName", "java.rmi.RemoteException", "java.util.Collection"), 1003);
        ajc$tjp_44 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getLightIvrScript", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "ivrScriptId", "java.rmi.RemoteException:javax.ejb.FinderException", "com.syratec.cc.interfaces.IvrScriptLightValue"), 1014);
        ajc$tjp_45 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrScriptOwnerships", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.util.Collection", "scriptIds", "java.rmi.RemoteException", "java.util.Map"), 1026);
        ajc$tjp_46 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getIvrScriptIconsMap", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.util.Collection", "scriptIds", "java.rmi.RemoteException", "java.util.Map"), 1037);
        ajc$tjp_47 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createIvrScript", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.interfaces.IvrScriptValue", "value", "javax.ejb.CreateException:com.syratec.ivr.common.ScriptException:java.rmi.RemoteException", "com.syratec.cc.interfaces.IvrScriptValue"), 1048);
        ajc$tjp_48 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPromptValue", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "promptName", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.cc.interfaces.PromptValue"), 1066);
        ajc$tjp_49 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPromptsByNamePattern", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "pattern", "", "java.util.Collection"), 1082);
        ajc$tjp_50 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getPromptFile", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "promptId", "java.rmi.RemoteException:java.io.FileNotFoundException:com.syratec.cc.interfaces.NonFilePromptTypeException", "com.syratec.inf.interfaces.RemoteBlockFile"), 1096);
        ajc$tjp_51 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getStationGroups", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "", "", "java.rmi.RemoteException:javax.ejb.FinderException", "java.util.Collection"), 1114);
        ajc$tjp_52 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createAuthProfile", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.conf.auth.AuthProfileValue", "authProfileValue", "java.rmi.RemoteException:com.syratec.cc.interfaces.ServerUnavailableException:com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException", "long"), 1127);
        ajc$tjp_53 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateAuthProfile", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.conf.auth.AuthProfileValue", "authProfileValue", "java.rmi.RemoteException:com.syratec.cc.interfaces.ServerUnavailableException:com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException:com.syratec.cc.conf.auth.validation.error.AuthProfileDoesNotExistException", "void"), 1140);
        ajc$tjp_54 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeAuthProfile", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "profileId", "java.rmi.RemoteException:com.syratec.cc.interfaces.ServerUnavailableException:com.syratec.cc.conf.auth.validation.error.AuthProfileValidationException:com.syratec.cc.conf.auth.validation.error.AuthProfileDoesNotExistException", "void"), 1153);
        ajc$tjp_55 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "queryDataSource", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.helper.SerializableFunction", "dataSource", "java.rmi.RemoteException", "T"), 1165);
        ajc$tjp_56 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectById", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.lang.Long", "objectType:id", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException", "com.syratec.inf.interfaces.NamedIdObject"), 1181);
        ajc$tjp_57 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectsByIds", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.util.Collection", "objectType:ids", "java.rmi.RemoteException:com.syratec.cc.interfaces.ObjectsNotFoundException", "java.util.Collection"), 1196);
        ajc$tjp_58 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjectsByNamePattern", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.objects.ObjectType:java.lang.String", "objectType:namePattern", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException", "java.util.Collection"), 1212);
        ajc$tjp_59 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getObjects", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.cc.objects.ObjectType:long:int", "objectType:offset:limit", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException", "java.util.Collection"), 1228);
        ajc$tjp_62 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lockObject", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String:com.syratec.cc.objects.ObjectType", "objectName:objectType", "java.rmi.RemoteException:com.syratec.inf.interfaces.NameNotFoundException:com.syratec.cc.interfaces.ObjectAlreadyLockedException:com.syratec.cc.interfaces.IsNotLockOwnerException", "java.lang.String"), 1269);
        ajc$tjp_63 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "lockObject", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long:com.syratec.cc.objects.ObjectType", "objectId:objectType", "java.rmi.RemoteException:com.syratec.cc.interfaces.ObjectAlreadyLockedException:com.syratec.cc.interfaces.IsNotLockOwnerException", "java.lang.String"), 1286);
        ajc$tjp_70 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserProfile", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "userProfileName", "com.syratec.inf.interfaces.NameNotFoundException", "com.syratec.cc.interfaces.UserProfileFullValue"), 1338);
        ajc$tjp_71 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserProfileId", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "userProfileName", "com.syratec.inf.interfaces.NameNotFoundException", "java.lang.Long"), 1350);
        ajc$tjp_72 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallVariableGroup", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "name", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException", "com.syratec.cc.interfaces.CAVGroupValue"), 1362);
        ajc$tjp_73 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallVariablesFromGroup", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "groupName", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException", "java.util.Collection"), 1374);
        ajc$tjp_74 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallVariablesFromGroup", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "groupId", "java.rmi.RemoteException", "java.util.Collection"), 1386);
        ajc$tjp_75 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCallVariableGroup", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "groupName", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException:com.syratec.cc.interfaces.RemovingObjectIsInUseException", "void"), 1398);
        ajc$tjp_76 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeCallVariableGroup", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "groupId", "java.rmi.RemoteException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.ObjectNotFoundException", "void"), 1411);
        ajc$tjp_77 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getCallVariable", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String:java.lang.String", "variableName:groupName", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException", "com.syratec.cc.interfaces.CAVFullValue"), 1424);
        ajc$tjp_78 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getContactField", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "fieldName", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException", "com.syratec.inf.interfaces.CRMFieldInfoLight"), 1437);
        ajc$tjp_79 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getContactField", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "id", "javax.ejb.ObjectNotFoundException:java.rmi.RemoteException", "com.syratec.inf.interfaces.CRMFieldInfoLight"), 1449);
        ajc$tjp_80 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getClassicConnector", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "name", "com.syratec.inf.interfaces.NameNotFoundException:java.rmi.RemoteException", "com.syratec.cc.interfaces.ConnectorValue"), 1461);
        ajc$tjp_81 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getValidConnetorFieldNames", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "", "", "java.rmi.RemoteException", "java.util.Set"), 1473);
        ajc$tjp_82 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getFlags", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "", "", "", "[Z"), 1490);
        ajc$tjp_83 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "saveUser", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.inf.interfaces.UserValue", "user", "java.rmi.RemoteException:javax.ejb.FinderException:com.syratec.cc.interfaces.ExtensionAlreadyInUseByCampaignException:com.syratec.cc.interfaces.ExtensionAlreadyInUseByUserException:com.syratec.cc.interfaces.ExtensionLengthTooSmallException:com.syratec.cc.interfaces.ExtensionLengthTooLargeException:com.syratec.cc.interfaces.ExtensionIncorrectFormatException:com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException:com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException:com.syratec.cc.interfaces.UserNameAlreadyExistsException:com.syratec.nice.NiceLicenseException:com.syratec.nice.NiceScreenWrongConfigException:com.syratec.cc.interfaces.ProfileWasChangedException:com.syratec.inf.interfaces.PwdPolicyViolationException:com.syratec.cc.interfaces.DNISAlreadyAssignedException:com.syratec.cc.interfaces.DNISNotFoundException:com.syratec.cc.interfaces.IncorrectFlagsException:com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException", "void"), 1506);
        ajc$tjp_84 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createUser", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "username", "javax.ejb.FinderException:javax.ejb.CreateException:com.syratec.cc.interfaces.UserCountLimitException:com.syratec.cc.interfaces.UserExtensionLimitException:java.rmi.RemoteException", "com.syratec.inf.interfaces.UserValue"), 1535);
        ajc$tjp_85 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeUser", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.String", "userNameToRemove", "javax.ejb.FinderException:com.syratec.cc.interfaces.RemovingObjectIsInUseException:javax.ejb.RemoveException:com.syratec.cc.interfaces.RemovingObjectIsInUseByCampaignDispositionException:java.rmi.RemoteException", "void"), 1547);
        ajc$tjp_86 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createDomainSchedule", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.ivr.scheduler.domain.DomainScheduleValue", "value", "java.rmi.RemoteException:com.syratec.ivr.scheduler.domain.DomainScheduleException", "com.syratec.ivr.scheduler.domain.DomainScheduleValue"), 1559);
        ajc$tjp_87 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "updateDomainSchedule", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "com.syratec.ivr.scheduler.domain.DomainScheduleValue", "value", "java.rmi.RemoteException:com.syratec.ivr.scheduler.domain.DomainScheduleException", "com.syratec.ivr.scheduler.domain.DomainScheduleValue"), 1571);
        ajc$tjp_88 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "removeDomainSchedule", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "long", "scheduleId", "java.rmi.RemoteException:com.syratec.ivr.scheduler.domain.DomainScheduleException", "com.syratec.ivr.scheduler.domain.DomainScheduleValue"), 1583);
        ajc$tjp_89 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainSchedule", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "long", "userId", "java.rmi.RemoteException:com.syratec.ivr.scheduler.domain.DomainScheduleException", "com.syratec.ivr.scheduler.domain.DomainScheduleValue"), 1595);
        ajc$tjp_90 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUserDetails", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.inf.interfaces.UserDetailsDto"), 1607);
        ajc$tjp_91 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getSessionDetails", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.inf.interfaces.SessionDetailsDto"), 1619);
        ajc$tjp_92 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getDomainDetails", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "", "", "java.rmi.RemoteException", "com.syratec.inf.interfaces.DomainDetailsDto"), 1631);
        ajc$tjp_93 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getAniGroup", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "aniGroupId", "java.rmi.RemoteException", "com.syratec.cc.interfaces.ANIGroupValue"), 1643);
        ajc$tjp_94 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUnifiedCommunication", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long", "uniComId", "java.rmi.RemoteException:com.syratec.cc.interfaces.UniComException", "com.syratec.cc.interfaces.UnifiedCommunication"), 1655);
        ajc$tjp_95 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "getUnifiedCommunicationsFieldValue", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "java.lang.Long:java.lang.Long", "uniComId:fieldId", "java.rmi.RemoteException:com.syratec.cc.interfaces.UniComException", "com.syratec.util.Pair"), 1667);
        ajc$tjp_96 = factory.makeSJP("method-execution", factory.makeMethodSig("1", "createUserSessionTicket", "com.syratec.cc.spi.CCExtendedAdminSessionImpl", "long:java.lang.String", "userId:softwareName", "java.rmi.RemoteException:javax.ejb.ObjectNotFoundException:com.syratec.inf.interfaces.UserLaunchException", "java.lang.String"), 1680);
    }

    /**
     * Throws any throwable without declaring it: the cast to T is erased, so checked exceptions
     * pass out unchanged, and the RuntimeException return type lets callers write throw
     * rethrow$(x) to end a path.
     */
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
