/*
 * Implements the extended agent session, a server-side object that serves a client. It looks up
 * users, skills, campaigns, speed dials and prompts in the shared object cache, manages callbacks,
 * voicemail, event sounds, user locks and user accounts, and adds or updates CRM records after
 * field-view validation. Each public method packs its arguments into a JoinPoint and calls a
 * matching $advice method, which logs through UIClientLogger and runs the aroundBody method that
 * holds the logic. Many bodies first call checkAccessSession, and the user-admin operations also
 * require the DomainAdmin role. Checked exceptions leave unchanged through rethrow$, while runtime
 * exceptions are logged and rewrapped as VCCServerRuntimeException.
 */
package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.audit.event.logger.ApplicationType;
import com.syratec.cc.CCSessionId;
import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
import com.syratec.cc.interfaces.CallbackValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.ServerLoginException;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.UserGroupPromptValue;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.interfaces.agent.CampaignAllDispositionsValue;
import com.syratec.cc.interfaces.agent.CampaignDispositionSetting;
import com.syratec.cc.interfaces.freedom.FdmUserGroupValue;
import com.syratec.cc.interfaces.freedom.FdmUserValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.vm.common.VoicemailNotFoundException;
import com.syratec.db.DatabaseException;
import com.syratec.inf.domain.LoginProperties;
import com.syratec.inf.interfaces.CallHistoryItemLookupResult;
import com.syratec.inf.interfaces.CallHistorySearchCriteria;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.PersonalCallCounters;
import com.syratec.util.Pair;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Set;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import com.syratec.cc.interfaces.AgentConfigTranslationValue;
import com.syratec.cc.interfaces.AgentEventSoundType;
import com.syratec.cc.interfaces.AgentSettings;
import com.syratec.cc.interfaces.CCUtils;
import com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException;
import com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException;
import com.syratec.cc.interfaces.CustomResourceValue;
import com.syratec.cc.interfaces.DNISAlreadyAssignedException;
import com.syratec.cc.interfaces.DNISNotFoundException;
import com.syratec.cc.interfaces.ExtensionAlreadyInUseException;
import com.syratec.cc.interfaces.ExtensionIncorrectFormatException;
import com.syratec.cc.interfaces.ExtensionLengthTooLargeException;
import com.syratec.cc.interfaces.ExtensionLengthTooSmallException;
import com.syratec.cc.interfaces.I18nAppName;
import com.syratec.cc.interfaces.IncorrectFlagsException;
import com.syratec.cc.interfaces.IsNotLockOwnerException;
import com.syratec.cc.interfaces.ObjectAlreadyLockedException;
import com.syratec.cc.interfaces.ProfileWasChangedException;
import com.syratec.cc.interfaces.UnifiedCommunication;
import com.syratec.cc.interfaces.UnifiedCommunicationField;
import com.syratec.cc.interfaces.UnifiedCommunicationFieldValue;
import com.syratec.cc.interfaces.UnknownResourceTypeException;
import com.syratec.cc.interfaces.UserCountLimitException;
import com.syratec.cc.interfaces.UserExtensionLimitException;
import com.syratec.cc.interfaces.UserNameAlreadyExistsException;
import com.syratec.cc.interfaces.agent.AgentPromptValue;
import com.syratec.cc.interfaces.freedom.AgentVoiceStateValue;
import com.syratec.cc.interfaces.freedom.agent.AgentUnifiedCommunication;
import com.syratec.cc.interfaces.freedom.agent.AgentUnifiedCommunicationField;
import com.syratec.i18n.ApplicationTranslationsGetException;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMRecordValidationException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.IllegalCallStateException;
import com.syratec.inf.interfaces.NameNotFoundException;
import com.syratec.inf.interfaces.NoValidNumberException;
import com.syratec.inf.interfaces.OutOfHardwareResources;
import com.syratec.inf.interfaces.PwdPolicyViolationException;
import com.syratec.inf.interfaces.SimilarCRMRecordException2;
import com.syratec.inf.interfaces.UploadFile;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.nice.NiceLicenseException;
import com.syratec.nice.NiceScreenWrongConfigException;
import com.syratec.util.GUIDGenerator;
import com.google.common.base.Predicate;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;
import javax.ejb.CreateException;
import org.apache.commons.collections15.Transformer;
import com.syratec.audit.event.logger.EventLogger;
import com.syratec.audit.event.logger.Source;
import com.syratec.audit.event.logger.User;
import com.syratec.cc.datatype.common.DataTypeUtils;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.cc.datatype.common.validator.exceptions.LongValueException;
import com.syratec.cc.datatype.common.validator.exceptions.ReadOnlyValueException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CampaignDoesNotExistException;
import com.syratec.cc.interfaces.ConferenceException;
import com.syratec.cc.interfaces.FieldViewFullValue;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RelatedField;
import com.syratec.cc.interfaces.RelatedFieldType;
import com.syratec.cc.interfaces.VideoEvent;
import com.syratec.cc.interfaces.freedom.DomainInfo;
import com.syratec.cc.ui.common.FieldViewsUtils;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMFieldValueCompositeException;
import com.syratec.inf.interfaces.CRMFieldValueTooLongException;
import com.syratec.inf.interfaces.CRMFieldsEmptyException;
import com.syratec.inf.interfaces.CRMRecordDoesNotExistException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CrmFieldValueExceptionVisitor;
import com.syratec.inf.interfaces.PwdMatchPreviousException;
import com.syratec.util.FlagsUtil;
import com.google.common.base.Objects;
import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import java.util.Arrays;
import java.util.HashSet;
import org.aspectj.runtime.internal.AroundClosure;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.objects.AgentObjectsConvertor;
import com.syratec.cc.conf.UnifiedCommunicationsManager;
import com.syratec.cc.interfaces.ConfigTranslationValue;
import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.util.CustomerLocalHomes;
import org.slf4j.Logger;
import com.syratec.audit.event.logger.EventLoggerHolder;
import com.syratec.cc.interfaces.AppTranslationValue;
import com.syratec.cc.interfaces.phoenix.PhoenixDomainConfigException;
import com.syratec.cc.objects.ObjectType;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import java.util.EnumSet;
import com.syratec.cc.interfaces.CCUtilsLight;
import com.syratec.cc.interfaces.DialProfileFieldViewMode;
import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.UserInfo;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;

/**
 * Session class for agent clients. It uses ccs, userId, sessionID, username, sessionType and log,
 * none of which are declared in this file, and it relies on checkAccessSession, userInRole and the
 * play and transformer helpers of the same kind.
 */
public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession {
    private static final long serialVersionUID = 1L;
    // Join point descriptors used by the UIClientLogger aspect
    private static JoinPoint.StaticPart ajc$tjp_0;
    /**
     * Each static part is assigned exactly once in ajc$preClinit with the name, parameters,
     * exceptions and return type of the method it describes, and one public method passes it to
     * Factory.makeJP on every call.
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

    static {
        // Runs during class initialization, so every ajc$tjp field is set before any public method
        // hands one to Factory.makeJP.
        ajc$preClinit();
    }

    /**
     * Audit events from this session are tagged as the agent application. updateUserAttributes
     * uses this value for its audit Source, while both createUser bodies pass USER_SYNC explicitly
     * instead.
     */
    @Override
    protected ApplicationType getAuditApplicationType() {
        return ApplicationType.FREEDOM_AGENT;
    }

    /**
     * All setup is left to the base constructor, which can reject the login with
     * ServerLoginException or fail remotely with RemoteException.
     */
    public CCExtendedAgentSessionImpl(CCSessionId sessionID, LoginProperties props, CallCenterService ccs) throws RemoteException, ServerLoginException {
        super(sessionID, props, ccs);
    }

    @Override
    public CampaignAllDispositionsValue getCampaignAllDispositions(long campaignId) throws ObjectNotFoundException {
        // The primitive id is boxed with Conversions.longObject because a JoinPoint carries its
        // arguments as Objects for the logger to print.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, Conversions.longObject(campaignId));
        try {
            // The advice returns Object, so the result is cast back. An unknown campaign or
            // disposition id arrives here as the checked ObjectNotFoundException, not wrapped,
            // because rethrow$ passed it through the advice.
            return (CampaignAllDispositionsValue) getCampaignAllDispositions_aroundBody1$advice(this, campaignId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            // Any failure, whether it is a rewrapped runtime error or a checked exception passed
            // through by rethrow$, is first reported to the aspect's after-throwing method and
            // then rethrown as the same object, so the caller sees the declared exception type.
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Copies the five per-disposition fields (system result, flags, description, timeout and the
     * number for transfers and conferences) into the setting sent to the agent. It is used both
     * for campaign-specific dispositions and for the domain-wide fallbacks.
     */
    private static CampaignDispositionSetting dispositionFullValueToSetting(PDDispositionFullValue v) {
        return new CampaignDispositionSetting(v.getSystemResult(), v.getFlags(), v.getDescription(), v.getTimeout(), v.getNumberForTransfersAndConferences());
    }

    @Override
    public FdmUserValue getUserById(long id) throws ObjectNotFoundException {
        // Only the id is recorded on the join point. The lookup goes through the users cache and
        // the Fdm transformer in getUserById_aroundBody2.
        JoinPoint point = Factory.makeJP(ajc$tjp_1, this, this, Conversions.longObject(id));
        try {
            // A missing user id comes back as ObjectNotFoundException from findById, with the
            // object type and the id in its message.
            return (FdmUserValue) getUserById_aroundBody3$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public FdmUserValue getUserByName(String name) throws ObjectNotFoundException {
        // A String argument goes into the JoinPoint as it is. Only primitive arguments need
        // Conversions boxing.
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, name);
        try {
            // The lookup is by exact name through findByName on the users cache. An unknown name
            // raises ObjectNotFoundException with the name in its message.
            return (FdmUserValue) getUserByName_aroundBody5$advice(this, name, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getSpeedDialNumberById(long speedDialId) throws ObjectNotFoundException {
        // Returns only the number of the speed dial, and the number is taken from the full light
        // value.
        JoinPoint point = Factory.makeJP(ajc$tjp_3, this, this, Conversions.longObject(speedDialId));
        try {
            // The body calls the public getSpeedDialById, so one request produces two nested
            // logged invocations, and a runtime failure inside is wrapped once by each advice
            // layer.
            return (String) getSpeedDialNumberById_aroundBody7$advice(this, speedDialId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public SpeedDialLightValue getSpeedDialById(long speedDialId) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, Conversions.longObject(speedDialId));
        try {
            // The cache stores SpeedDialAdapter objects, and this returns a reduced light copy of
            // the wrapped value.
            return (SpeedDialLightValue) getSpeedDialById_aroundBody9$advice(this, speedDialId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public FdmUserGroupValue getSkillById(long id) throws ObjectNotFoundException {
        // The skill id is boxed for the join point. The body converts the cached group into an
        // FdmUserGroupValue through createFdmUserGroupValue.
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, Conversions.longObject(id));
        try {
            return (FdmUserGroupValue) getSkillById_aroundBody11$advice(this, id, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<NamedIdObject<Long>> getSkillsByIds(Collection<Long> ids) throws ObjectNotFoundException {
        // The whole collection is logged as a single argument, not element by element.
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, ids);
        try {
            // The raw Collection cast is needed because the advice returns Object. One unknown id
            // in the input fails the whole call with ObjectNotFoundException, and no partial
            // result is returned.
            return (Collection) getSkillsByIds_aroundBody13$advice(this, ids, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public FdmUserGroupValue getSkillByName(String name) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_7, this, this, name);
        try {
            // The skill is looked up by exact name in the skills storage. An unknown name raises
            // ObjectNotFoundException.
            return (FdmUserGroupValue) getSkillByName_aroundBody15$advice(this, name, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FdmUserGroupValue> getAgentSkills(long agentId) throws ObjectNotFoundException {
        // agentId can be any user, not only the session's own user. The body passes it on to
        // UserSessionUtil.getUserSkills.
        JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, Conversions.longObject(agentId));
        try {
            // Each skill found for the agent is converted with createFdmUserGroupValue before it
            // is returned.
            return (Collection) getAgentSkills_aroundBody17$advice(this, agentId, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FdmUserGroupValue> getSkills() {
        // With no arguments, makeJP gets only the static part, the this object and the target.
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
        try {
            // Returns every skill in the cache, converted for the client.
            return (Collection) getSkills_aroundBody19$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FdmUserGroupValue> getSkills(Set<Long> ids) {
        // The Set of ids is logged as one argument.
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, ids);
        try {
            // Unlike getSkillsByIds, ids that are missing from the cache are skipped silently, so
            // the result can be shorter than the input and is never an error.
            return (Collection) getSkills_aroundBody21$advice(this, ids, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Set<Long> getSkillsUsersDisjoint(Collection<Pair<Set<Long>, Set<Long>>> skillsPairs) {
        // Each pair holds two sets of skill ids. The result is built in
        // getSkillsUsersDisjoint_aroundBody22.
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, skillsPairs);
        try {
            // Returns the ids of users that belong to exactly one side of some pair, gathered over
            // all pairs.
            return (Set) getSkillsUsersDisjoint_aroundBody23$advice(this, skillsPairs, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Builds a parallel array of prompt ids in the same order as the prompt values. An empty input
     * gives an empty array, and a null array throws NullPointerException when its length is read.
     */
    private static long[] getPromptIds(UserGroupPromptValue[] promptValues) {
        long[] prompts = new long[promptValues.length];
        for (int i = 0; i < promptValues.length; i++) {
            prompts[i] = promptValues[i].getPromptId();
        }
        return prompts;
    }

    /**
     * This method is public and static, so it is logged like the instance methods but has no
     * session.
     */
    public static FdmUserGroupValue createFdmUserGroupValue(UserGroupFullValue value) {
        // Both this and target are null here, so the advice's log prefix is built from a null this
        // object.
        JoinPoint point = Factory.makeJP(ajc$tjp_12, null, null, value);
        try {
            // Every skill conversion in this class goes through this logged entry point, so
            // listing all skills logs one invocation per skill.
            return (FdmUserGroupValue) createFdmUserGroupValue_aroundBody25$advice(value, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentCampaignValue getCampaignById(long id) throws ObjectNotFoundException {
        // The campaign is looked up by id in the campaigns cache and reduced to an
        // AgentCampaignValue.
        JoinPoint point = Factory.makeJP(ajc$tjp_13, this, this, Conversions.longObject(id));
        try {
            // An unknown id raises ObjectNotFoundException from findById.
            return (AgentCampaignValue) getCampaignById_aroundBody27$advice(this, id, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentCampaignValue getCampaignByName(String name) throws ObjectNotFoundException {
        // The campaign is looked up by exact name. The same projection to AgentCampaignValue
        // applies as for lookups by id.
        JoinPoint point = Factory.makeJP(ajc$tjp_14, this, this, name);
        try {
            return (AgentCampaignValue) getCampaignByName_aroundBody29$advice(this, name, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Projects the campaign onto the fields an agent client receives: id, name, flags, state,
     * mode, profile id, extension, and the SMS DNIS id and E.164 number.
     */
    private static AgentCampaignValue createAgentCampaignValue(PDCampaignValue value) {
        return new AgentCampaignValue(value.getId(), value.getName(), value.getFlags(),
                value.getState(), value.getMode(), value.getProfileId(), value.getExtension(),
                value.getSmsDnisId(), value.getSmsDnisE164());
    }

    /**
     * Turns a null from the storage into ObjectNotFoundException, with a message such as "Object
     * not found: type = <type>; id = 42". Callers therefore never receive null from this helper.
     */
    private static <T extends NamedIdObject<Long>> T findById(ObjectStorage<T> storage, long id) throws ObjectNotFoundException {
        T v = storage.findById(id);
        if (v == null)
            throw new ObjectNotFoundException("Object not found: type = " + storage.getObjectType() + "; id = " + id);
        return v;
    }

    /**
     * The name counterpart of findById. A miss yields ObjectNotFoundException naming the storage
     * type and the requested name, and a match is returned unchanged.
     */
    private static <T extends NamedIdObject<Long>> T findByName(ObjectStorage<T> storage, String name) throws ObjectNotFoundException {
        T v = storage.findByName(name);
        if (v == null)
            throw new ObjectNotFoundException("Object not found: type = " + storage.getObjectType() + "; name = " + name);
        return v;
    }

    @Override
    public PersonalCallCounters getPersonalCallCounters(CallHistorySearchCriteria criteria) throws InfException {
        // The search criteria are logged as one argument. The counters are computed for the
        // session's own user id.
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this, criteria);
        try {
            // InfException from the CRM manager passes through unchanged. Runtime failures become
            // VCCServerRuntimeException.
            return (PersonalCallCounters) getPersonalCallCounters_aroundBody31$advice(this, criteria, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CallHistoryItemLookupResult getCallHistory(CallHistorySearchCriteria criteria) throws InfException {
        // The call history is fetched with the same criteria type as the counters, and always for
        // this session's user.
        JoinPoint point = Factory.makeJP(ajc$tjp_16, this, this, criteria);
        try {
            return (CallHistoryItemLookupResult) getCallHistory_aroundBody33$advice(this, criteria, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CallHistoryItemLookupResult.CallHistoryItem getCallSession(long sessionId) throws InfException {
        // The session id refers to a call session, which is unrelated to the agent session's own
        // sessionID.
        JoinPoint point = Factory.makeJP(ajc$tjp_17, this, this, Conversions.longObject(sessionId));
        try {
            // Returns one history item, looked up by the CRM manager for this session's user and
            // the given call session id.
            return (CallHistoryItemLookupResult.CallHistoryItem) getCallSession_aroundBody35$advice(this, sessionId,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CallbackValue getCallback(long callbackId) throws FinderException {
        // The callback manager receives the session id, the user id and the callback id. It
        // decides which callbacks this user may read.
        JoinPoint point = Factory.makeJP(ajc$tjp_18, this, this, Conversions.longObject(callbackId));
        try {
            // A missing callback is reported as the FinderException that the interface declares.
            return (CallbackValue) getCallback_aroundBody37$advice(this, callbackId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CallbackValue removeCallback(long callbackId) throws FinderException {
        // Removes one callback and returns its last value as given back by the callback manager.
        JoinPoint point = Factory.makeJP(ajc$tjp_19, this, this, Conversions.longObject(callbackId));
        try {
            return (CallbackValue) removeCallback_aroundBody39$advice(this, callbackId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<Long> removeCallbacks(Collection<Long> callbackIds) {
        // This is a bulk removal with no checked exceptions. It returns the collection of ids that
        // the callback manager reports.
        JoinPoint point = Factory.makeJP(ajc$tjp_20, this, this, callbackIds);
        try {
            return (Collection) removeCallbacks_aroundBody41$advice(this, callbackIds, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<CallbackValue> updateCallbacks(Collection<CallbackValue> callbacks) {
        // Each callback in the collection is updated in one call to the manager, and the session's
        // username is passed along.
        JoinPoint point = Factory.makeJP(ajc$tjp_21, this, this, callbacks);
        try {
            return (Collection) updateCallbacks_aroundBody43$advice(this, callbacks, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public VoicemailValue updatePersonalVoicemailWithResult(long voicemailId, String number, String comment)
            throws VoicemailNotFoundException, DatabaseException {
        // Three arguments do not fit the short makeJP overloads used elsewhere, so they are packed
        // into an array in the declared order: voicemailId, number, comment.
        Object[] args = new Object[3];
        args[0] = Conversions.longObject(voicemailId);
        args[1] = number;
        args[2] = comment;
        JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, args);
        try {
            // Returns the updated voicemail. VoicemailNotFoundException and DatabaseException from
            // the voicemail manager reach the caller unwrapped.
            return (VoicemailValue) updatePersonalVoicemailWithResult_aroundBody45$advice(this, voicemailId, number,
                    comment, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * This is an inner, non-static class because transform calls the session's getUserTimeZone. It
     * converts one cached UserValue into the FdmUserValue sent to the client.
     */
    private final class FdmUserTransformer implements CCAgentSessionImpl.UserTransformer<FdmUserValue> {
        @Override
        public FdmUserValue transform(UserValue user, TimeZone domainTimeZone) {
            FdmUserValue fdmUser;

            // The client value is built from the full UserValue. The only field set afterwards is
            // the time zone.
            fdmUser = new FdmUserValue(user);
            // The time zone id is chosen by getUserTimeZone, from the user and the domain time
            // zone passed in by the caller of transform.
            fdmUser.setTimeZoneID(getUserTimeZone(user, domainTimeZone));

            return fdmUser;
        }
    }

    @Override
    public Collection<AgentPromptValue> getPrompts(Collection<Long> promptIds)
            throws ObjectNotFoundException {
        // The collection of prompt ids is logged as a single argument.
        JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, promptIds);
        try {
            // Prompts come back in the iteration order of promptIds. The first id missing from the
            // prompt cache aborts the call with ObjectNotFoundException.
            return (Collection<AgentPromptValue>) getPrompts_aroundBody47$advice(this, promptIds, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resumePlaying(String callId) {
        // This is a void method. The advice returns null for it, and that value is ignored here.
        JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, callId);
        try {
            // An unknown call id is only logged by the body and does not raise an error to the
            // client.
            resumePlaying_aroundBody49$advice(this, callId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long playPromptWithDuration(String callId, long promptId)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        // Both callId and the boxed promptId are recorded on the join point.
        JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, callId, Conversions.longObject(promptId));
        try {
            // The advice boxes the duration into a Long, and Conversions.longValue unboxes it for
            // the primitive return value.
            return Conversions.longValue(playPromptWithDuration_aroundBody51$advice(this, callId, promptId, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long playRecordingWithDuration(String callID, long recordingID)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        // Same shape as playPromptWithDuration, but the duration comes from playRecordingImpl.
        JoinPoint point = Factory.makeJP(ajc$tjp_26, this, this, callID, Conversions.longObject(recordingID));
        try {
            return Conversions.longValue(playRecordingWithDuration_aroundBody53$advice(this, callID, recordingID, point,
                    UIClientLogger.aspectOf(), null, point));
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Adapts the two-argument FdmUserTransformer into a one-argument Transformer through the
     * inherited createUserTransformer, which supplies the domain time zone argument.
     */
    private Transformer<UserValue, FdmUserValue> createFdmUserTransformer() {
        return createUserTransformer(new FdmUserTransformer());
    }

    @Override
    public Collection<FdmUserValue> getActiveAgents(int from, int limit) {
        // from and limit are boxed with Conversions.intObject for the join point.
        JoinPoint point = Factory.makeJP(ajc$tjp_27, this, this, Conversions.intObject(from),
                Conversions.intObject(limit));
        try {
            // Returns active agents without any further filter. from skips matching agents and a
            // limit of zero or less means no limit, as in the protected overload.
            return (Collection<FdmUserValue>) getActiveAgents_aroundBody55$advice(this, from, limit, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Builds names of the form <eventType>_sound_<userId>_<GUID>, using the string form of the
     * event type. The fresh GUID makes two uploads for the same agent and event type get different
     * names.
     */
    private String createEventSoundResourceName(AgentEventSoundType eventType) {
        StringBuffer name = new StringBuffer();
        name.append(eventType)
                .append("_sound_")
                .append(getUserId())
                .append('_')
                .append(GUIDGenerator.newGUID());
        return name.toString();
    }

    @Override
    public CustomResourceValue createEventSoundResource(AgentEventSoundType eventType, String filename) throws CreateException {
        // Both the event type and the client filename are logged.
        JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this, eventType, filename);
        try {
            // The returned resource is the one that the custom resources manager created. The
            // client can pass it to uploadEventSound, and its id to setSoundForEvent.
            return (CustomResourceValue) createEventSoundResource_aroundBody57$advice(this, eventType, filename, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UploadFile uploadEventSound(CustomResourceValue resource)
            throws UnknownResourceTypeException {
        // Only the resource value is logged. The upload handle is produced by the custom resources
        // manager.
        JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this, resource);
        try {
            // UnknownResourceTypeException from the manager reaches the caller unwrapped.
            return (UploadFile) uploadEventSound_aroundBody59$advice(this, resource, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setSoundForEvent(AgentEventSoundType eventType, long resourceId) throws InfException {
        // The event type and the boxed resource id are logged.
        JoinPoint point = Factory.makeJP(ajc$tjp_30, this, this, eventType, Conversions.longObject(resourceId));
        try {
            // Assigns the sound to the session user's entity and removes the resource that was
            // assigned before.
            setSoundForEvent_aroundBody61$advice(this, eventType, resourceId, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentSettings getAgentSettings() {
        // The settings are read fresh from the cache and the configuration manager on every call.
        JoinPoint point = Factory.makeJP(ajc$tjp_31, this, this);
        try {
            return (AgentSettings) getAgentSettings_aroundBody63$advice(this, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<Long, AgentVoiceStateValue> getActiveAgentsState() {
        // The result is built by AgentVoiceStateUtil from the session's agent state values and the
        // cached users.
        JoinPoint point = Factory.makeJP(ajc$tjp_32, this, this);
        try {
            return (Map<Long, AgentVoiceStateValue>) getActiveAgentsState_aroundBody65$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FdmUserValue> getTransferableAgents(int from, int limit) {
        // Pages over active agents that can receive a transfer, always leaving out the caller.
        JoinPoint point = Factory.makeJP(ajc$tjp_33, this, this, Conversions.intObject(from),
                Conversions.intObject(limit));
        try {
            return (Collection<FdmUserValue>) getTransferableAgents_aroundBody67$advice(this, from, limit, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FdmUserValue> getConfereeAgents(int from, int limit) {
        // Pages over active agents other than the caller.
        JoinPoint point = Factory.makeJP(ajc$tjp_34, this, this, Conversions.intObject(from),
                Conversions.intObject(limit));
        try {
            return (Collection<FdmUserValue>) getConfereeAgents_aroundBody69$advice(this, from, limit, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Pages through cached users that are active, hold the Agent role and pass the filter. from
     * counts matching users to skip and limit caps how many are returned. Example: with matches A,
     * B, C, D, E, from=1 and limit=2 skip A and return B and C.
     */
    protected Collection<FdmUserValue> getActiveAgents(int from, int limit, Predicate<? super UserValue> filter) {
        Transformer<UserValue, FdmUserValue> transformer = createFdmUserTransformer();

        // A non-positive limit becomes Integer.MAX_VALUE, so the countdown below does not stop the
        // scan for any realistic user count.
        limit = limit > 0 ? limit : Integer.MAX_VALUE;

        Collection<FdmUserValue> users = new ArrayList<FdmUserValue>();
        // Results come out in the order that getValues of the users cache yields them.
        for (UserValue user : ccs.getObjectsManager().getCache().getUsers().getValues()) {
            if (CCUtils.isUserActive(user) && CCUtils.userHasAnyRole(user, "Agent") && filter.apply(user)) {
                // Only users that passed all three checks are skipped, so from counts matching
                // agents and not raw cache entries.
                if (from > 0) {
                    from--;
                } else {
                    users.add(transformer.transform(user));
                    // limit counts down after each added user, and reaching zero ends the scan
                    // early without visiting the rest of the cache.
                    limit--;
                    if (limit == 0) {
                        break;
                    }
                }
            }
        }
        log.info("Got " + users.size() + " agents(s)");
        return users;
    }

    @Override
    public Collection<AgentUnifiedCommunication> getUnifiedCommunications() {
        // Only enabled unified communications are returned, each with its own field values.
        JoinPoint point = Factory.makeJP(ajc$tjp_35, this, this);
        try {
            return (Collection<AgentUnifiedCommunication>) getUnifiedCommunications_aroundBody71$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Builds a map from field id to meta name for this communication, keeps only the values whose
     * field id belongs to it, and labels each kept value with its field's meta name. Values of
     * other communications' fields are dropped, so the caller can pass one list that holds every
     * value.
     */
    private static AgentUnifiedCommunication convert(UnifiedCommunication uc, Collection<UnifiedCommunicationFieldValue> values) {
        // Collectors.toMap throws IllegalStateException if two fields of one communication share
        // an id.
        Map<Long, String> fieldsMap = uc.getFields().stream()
                .collect(Collectors.toMap(UnifiedCommunicationField::getId, UnifiedCommunicationField::getMetaName));
        Collection<AgentUnifiedCommunicationField> fields = values.stream()
                .filter(v -> fieldsMap.containsKey(v.getUnifiedCommunicationFieldId()))
                .map(v -> convert(v, fieldsMap))
                .collect(Collectors.toList());
        return new AgentUnifiedCommunication(uc.getMetaName(), fields);
    }

    /**
     * fieldsMap.get always finds an entry here, because the only caller filters the values on
     * containsKey first.
     */
    private static AgentUnifiedCommunicationField convert(UnifiedCommunicationFieldValue value, Map<Long, String> fieldsMap) {
        return new AgentUnifiedCommunicationField(fieldsMap.get(value.getUnifiedCommunicationFieldId()), value.getValue());
    }

    @Override
    public Collection<AgentConfigTranslationValue> getConfigurationBundle(long localeId)
            throws ObjectNotFoundException {
        // The locale id is boxed for the join point.
        JoinPoint point = Factory.makeJP(ajc$tjp_36, this, this,
                Conversions.longObject(localeId));
        try {
            // Returns the agent-facing translation of every configuration object of the agent
            // types for the locale. ObjectNotFoundException passes through unwrapped.
            return (Collection<AgentConfigTranslationValue>) getConfigurationBundle_aroundBody73$advice(this, localeId,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<String, String> getApplicationTranslations(I18nAppName app, long localeId) throws ApplicationTranslationsGetException, ObjectNotFoundException {
        // Both the application and the boxed locale id are logged.
        JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this, app, Conversions.longObject(localeId));
        try {
            // Returns translation keys mapped to their values. ApplicationTranslationsGetException
            // and ObjectNotFoundException pass through unwrapped.
            return (Map<String, String>) getApplicationTranslations_aroundBody75$advice(this, app, localeId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void lockUser(long id) throws NameNotFoundException, ObjectAlreadyLockedException, IsNotLockOwnerException {
        // The user id is boxed for the join point. The body requires the DomainAdmin role before
        // it locks anything.
        JoinPoint point = Factory.makeJP(ajc$tjp_38, this, this, Conversions.longObject(id));
        try {
            // Lock conflicts from the object lock service, ObjectAlreadyLockedException and
            // IsNotLockOwnerException, reach the caller unwrapped.
            lockUser_aroundBody77$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void unlockUser(long id) throws IsNotLockOwnerException, ObjectAlreadyLockedException {
        // This is the unlock counterpart. It has the same role check and the same lock call with
        // the flag set to false.
        JoinPoint point = Factory.makeJP(ajc$tjp_39, this, this, Conversions.longObject(id));
        try {
            unlockUser_aroundBody79$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Throws a plain RuntimeException when the session user lacks the role. Inside a body that
     * runs under advice, it is caught and rewrapped as VCCServerRuntimeException with the same
     * message.
     */
    private void checkHasRole(String role) throws RuntimeException {
        if (!userInRole(role)) {
            throw new RuntimeException("You are not authorized to perform this operation");
        }
    }

    @Override
    public UserValue createUser(String username)
            throws FinderException, CreateException, UserCountLimitException, UserExtensionLimitException {
        // Only the username is logged. The body checks the DomainAdmin role and records an audit
        // event after the user is created.
        JoinPoint point = Factory.makeJP(ajc$tjp_40, this, this, username);
        try {
            return (UserValue) createUser_aroundBody81$advice(this, username, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public UserValue getUserAttributes(long id) throws FinderException {
        // The single-user read requires the DomainAdmin role and is answered by the user manager.
        JoinPoint point = Factory.makeJP(ajc$tjp_41, this, this, Conversions.longObject(id));
        try {
            return (UserValue) getUserAttributes_aroundBody83$advice(this, id, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<UserValue> getUserAttributes() {
        // Returns a copy of all cached users, and only to DomainAdmin callers.
        JoinPoint point = Factory.makeJP(ajc$tjp_42, this, this);
        try {
            return (Collection<UserValue>) getUserAttributes_aroundBody85$advice(this, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void updateUserAttributes(UserValue user)
            throws CannotChangeAgentActivityStatusUsedInIvrException,
            CannotRemoveUserRoleUsedInAgentGroupException,
            NiceLicenseException, FinderException, ExtensionAlreadyInUseException,
            ExtensionLengthTooSmallException, ExtensionLengthTooLargeException,
            ExtensionIncorrectFormatException, UserNameAlreadyExistsException,
            NiceScreenWrongConfigException, ProfileWasChangedException,
            PwdPolicyViolationException, DNISAlreadyAssignedException,
            DNISNotFoundException, IncorrectFlagsException {
        // The whole UserValue is logged as one argument. The body saves it through the user
        // manager with an audit source.
        JoinPoint point = Factory.makeJP(ajc$tjp_43, this, this, user);
        try {
            // Each of the many declared checked exceptions from saveUser reaches the caller
            // unchanged through rethrow$.
            updateUserAttributes_aroundBody87$advice(this, user, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordValue addCRMRecord2(CRMRecordValue crmV, boolean useDefaultFieldViews)
            throws CRMFieldValueIncorrectException, SimilarCRMRecordException2,
            NoValidNumberException, CRMRecordValidationException, InfException {
        // The flag is boxed with Conversions.booleanObject. true validates against default field
        // views and false against the agent's own views.
        JoinPoint point = Factory.makeJP(ajc$tjp_44, this, this, crmV, Conversions.booleanObject(useDefaultFieldViews));
        try {
            // The record is stored only if validation passes. Validation and uniqueness failures
            // arrive as the declared checked exceptions.
            return (CRMRecordValue) addCRMRecord2_aroundBody89$advice(this, crmV, useDefaultFieldViews, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Decides whether a read-only CRM field may still be filled with the given value.
     */
    private interface CRMFieldChecker {
        /**
         * Called only for a field whose view is not editable and whose name is present in the
         * record. Returning true lets the value through without the unchanged-value check, though
         * it is still validated against its type and restrictions.
         */
        boolean canFillReadOnly(CRMFieldInfoLight fieldInfo, String value);
    }

    @Override
    public CRMRecordValue addCRMRecord2(CRMRecordValue crmRecord, Long campaignId, String localizedNumber)
            throws CRMFieldValueIncorrectException,
            SimilarCRMRecordException2,
            NoValidNumberException,
            CRMRecordValidationException,
            CampaignDoesNotExistException,
            InfException {
        // Three arguments are passed as an explicit Object array. campaignId is already a boxed
        // Long and may be null.
        JoinPoint point = Factory.makeJP(ajc$tjp_45, this, this,
                new Object[] {crmRecord, campaignId, localizedNumber});
        try {
            // Validates against the campaign's field views, or the agent's views when campaignId
            // is null, and allows a read-only number1 to take the remote number.
            return (CRMRecordValue) addCRMRecord2_aroundBody91$advice(this, crmRecord, campaignId, localizedNumber,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CRMRecordValue updateCRMRecord2(CRMRecordValue crmRecord, Long campaignId) throws CRMFieldValueIncorrectException,
            CRMRecordObsoleteException, CRMRecordDoesNotExistException, SimilarCRMRecordException2,
            NoValidNumberException, CRMRecordValidationException, CampaignDoesNotExistException, InfException {
        // campaignId is already boxed and may be null. In that case the agent's own field views
        // are used for validation.
        JoinPoint point = Factory.makeJP(ajc$tjp_46, this, this, crmRecord, campaignId);
        try {
            // Validates with UpdateCRMFieldChecker, so no read-only field may change, and then
            // updates through the CRM manager.
            return (CRMRecordValue) updateCRMRecord2_aroundBody93$advice(this, crmRecord, campaignId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Runs two validations and reports them together: the admin rules from the field views, then
     * the CRM manager's own field checks. A failure of the admin rules is caught so the CRM
     * manager still runs. A NoValidNumberException from the admin rules is not caught and ends the
     * method before the CRM manager is asked.
     */
    private void validateCrmRecord(CRMRecordValue crmRecord, Collection<FieldViewFullValue> fieldViews, CRMFieldChecker fieldChecker)
            throws NoValidNumberException, CRMRecordValidationException, InfException {
        // Starts from an empty exception, so the merge step has a map to add the CRM manager's
        // errors to even when the admin rules pass.
        CRMRecordValidationException adminErrors = new CRMRecordValidationException();
        try {
            checkCrmRecordByAdminRules(crmRecord, fieldViews, fieldChecker);
        } catch (CRMRecordValidationException e) {
            // Keeps the admin rules' per-field errors so they can be combined with the CRM
            // manager's errors instead of being thrown at once.
            adminErrors = e;
        }
        CRMFieldValueCompositeException.ErrorCollector crmManagerErrors = CRMFieldValueCompositeException.errorCollector();
        // The CRM manager records its findings in the collector instead of throwing, which lets
        // both sets of errors be reported together.
        ccs.getCRMManager().validateCrmFields(crmRecord, crmManagerErrors);


        // The merge can itself throw NoValidNumberException when the CRM manager reports empty
        // fields. Its return value is ignored because it is the same adminErrors object.
        mergeCrmValidationErrors(adminErrors, crmManagerErrors);

        // Thrown only if either source produced at least one field error. Otherwise the method
        // returns normally and the caller goes on to store the record.
        if (!adminErrors.getValidationExceptions().isEmpty()) {
            throw adminErrors;
        }
    }

    /**
     * Adds the CRM manager's errors to the map of the admin exception, keyed by field id, and
     * returns that same exception. Length errors are merged into the map, and empty-field errors
     * become one NoValidNumberException.
     */
    static CRMRecordValidationException mergeCrmValidationErrors(CRMRecordValidationException adminErrors,
                                                                 CRMFieldValueCompositeException.ErrorCollector crmManagerErrors)
            throws NoValidNumberException {
        // All merged entries are put into the map obtained from adminErrors, so the caller's later
        // isEmpty check looks at the map that was filled here.
        Map<Long, ValidateException> exceptions = adminErrors.getValidationExceptions();
        // When the collector is empty, adminErrors is returned without any change.
        if (crmManagerErrors.hasErrors()) {
            // The visitor is an anonymous class inside a lambda, and captured locals must be
            // effectively final, so a mutable AtomicBoolean carries the empty-field signal out of
            // it.
            AtomicBoolean noValidNumberException = new AtomicBoolean(false);
            crmManagerErrors.getErrors().forEach(error ->
                    error.accept(new CrmFieldValueExceptionVisitor.Adapter() {
                        @Override
                        public void visit(CRMFieldValueTooLongException e) {
                            // The smaller of the two length limits is kept. Example: the manager
                            // allows 50 and the admin LongValueException says 30, so 30 is
                            // reported; with an admin limit of 80, 50 is reported.
                            int maxAllowedLength = e.getMaxAllowedLength();
                            ValidateException fieldException = exceptions.get(e.getId());
                            if (fieldException instanceof LongValueException) {
                                int maxAdminAllowedLength = ((LongValueException)fieldException).getMaxAllowedLength();
                                if (maxAllowedLength > maxAdminAllowedLength) {
                                    maxAllowedLength = maxAdminAllowedLength;
                                }
                            }
                            // Replaces whatever admin error was recorded for this field, such as a
                            // ReadOnlyValueException, with a single length error that carries the
                            // merged limit.
                            exceptions.put(e.getId(),
                                    new LongValueException("unaccessible", maxAllowedLength));
                        }

                        @Override
                        public void visit(CRMFieldsEmptyException e) {
                            // Empty CRM fields are not recorded per field. They only set the flag
                            // that turns the whole call into NoValidNumberException.
                            noValidNumberException.set(true);
                        }
                    })
            );
            // Checked after every error has been visited. Length errors are therefore already in
            // the admin map when NoValidNumberException is thrown, but they travel only with
            // adminErrors and not with the thrown exception.
            if (noValidNumberException.get())
                throw new NoValidNumberException();
        }
        // The same exception that was passed in, now holding the merged length errors.
        return adminErrors;
    }

    /**
     * Converts a localized number to E.164 with this session's number format. It is used both to
     * store number fields and to compare a read-only number1 with the remote number.
     */
    private String normalizeNumber(String localizedNumber) {
        return PhoneUtils.localizedToE164(localizedNumber, getNumberFormat());
    }

    /**
     * A null campaign id means there is no campaign context, so the agent's own field views apply.
     * Otherwise the campaign's views are used, which can throw CampaignDoesNotExistException.
     */
    private Collection<FieldViewFullValue> getFieldViewsFor(Long campaignId)
            throws CampaignDoesNotExistException, InfException {
        return campaignId == null
                ? getFieldViews()
                : getCampaignFieldViews(campaignId);
    }

    /**
     * Applies the admin field-view rules to the record. It normalizes number fields in place,
     * rejects changes to read-only fields, validates every other CRM field against its data type
     * and restrictions, and finally requires at least one usable number.
     */
    private void checkCrmRecordByAdminRules(CRMRecordValue newRecord,
                                            Collection<FieldViewFullValue> fieldViews, CRMFieldChecker fieldChecker)
            throws NoValidNumberException, CRMRecordValidationException, InfException {
        log.trace("checkCrmRecordByAdminRules");

        // A record without an id is new, so there is no stored version to compare read-only values
        // with and oldRecord stays null.
        CRMRecordValue oldRecord = newRecord.getRecordID() == null ? null :
                ccs.getCRMManager().readCrmRecord(newRecord.getRecordID());

        // canUpdateRecord on the CRM table runs before any field check, and only when a stored
        // record was found for the id.
        if (newRecord.getRecordID() != null && oldRecord != null) {
            ccs.getCRMManager().getCRMTable().canUpdateRecord(oldRecord, newRecord);
        }

        // Becomes true once any number field converts to a non-empty E.164 string. Without one the
        // record is rejected at the end.
        boolean hasValidNumber = false;

        Map<Long, ValidateException> validationExceptions = new HashMap<>();
        // Only field views tied to CRM fields are checked. Views of any other related-field type
        // are ignored.
        for (FieldViewFullValue fieldView : fieldViews) {
            RelatedField relatedField = fieldView.getRelatedField();
            if (relatedField.getType() != RelatedFieldType.CRM)
                continue;

            CRMFieldInfoLight fieldInfo;

            try {
                // A view that points to a CRM field no longer in the cache is skipped, so a stale
                // view does not block the whole record.
                fieldInfo = findById(ccs.getObjectsManager().getCache().getCRMFields(), relatedField.getId());
            } catch (ObjectNotFoundException e) {
                continue; // skip field
            }

            if (fieldInfo == null)
                continue;

            // value keeps the client's original text. Number fields are overwritten in the record
            // below, but the read-only and type checks that follow still use this original value.
            String value = newRecord.getField(fieldInfo.getName());

            // A number field is normalized in place. A number that converts is stored in E.164
            // form, and one that does not is stored as an empty string, so no unconvertible number
            // reaches the CRM manager.
            if (ArrayUtils.contains(CRMRecordValue.NUMBER_FIELDS, fieldInfo.getName())) {
                String number = normalizeNumber(value);
                if (StringUtils.isNotEmpty(number)) {
                    hasValidNumber = true;
                    newRecord.setField(fieldInfo.getName(), number);
                } else {
                    newRecord.setField(fieldInfo.getName(), "");
                }
            }


            // Read-only rule: a non-editable field that is present in the record must keep its
            // stored value unless the checker allows filling it. A field absent from the record is
            // not checked here.
            if (!fieldView.getEditable()
                    && newRecord.getFields().contains(fieldInfo.getName())
                    && !fieldChecker.canFillReadOnly(fieldInfo, value)) {
                // A new record has no stored value, so any non-blank value in a read-only field
                // fails.
                String oldValue = oldRecord == null ? null : oldRecord.getField(fieldInfo.getName());
                // Since && binds tighter than ||, this reads as (both blank) or (equal). Example:
                // stored null and new empty string pass, stored "A" and new "A" pass, stored "A"
                // and new "B" fail.
                if (StringUtils.isBlank(oldValue) && StringUtils.isBlank(value) || Objects.equal(value, oldValue)) {
                    // unchanged read-only value, nothing to validate
                    continue;
                }
                // The rejected value is recorded for this field id, and the type validation is
                // skipped for the field.
                validationExceptions.put(fieldInfo.getId(), new ReadOnlyValueException(value));
                continue;
            }
            try {
                if (StringUtils.isBlank(value)) {
                    // Blank input is validated as null, so the validator sees whitespace-only text
                    // the same as a missing value.
                    value = null;
                }
                // A validator is built for each field from its data type, its restrictions and the
                // session number format. A failure is recorded for this field, and the loop goes
                // on.
                ValidatorFactory.create(fieldInfo.getDataType(), fieldInfo.getRestrictions(), getNumberFormat())
                        .validate(value);
            } catch (ValidateException e) {
                validationExceptions.put(fieldInfo.getId(), e);
            }
        }
        // Every field error is collected before anything is thrown, so the client learns about all
        // failing fields at once.
        if (!validationExceptions.isEmpty()) {
            throw new CRMRecordValidationException(validationExceptions);
        }

        // Reached only when no field error was found. A record whose fields are all valid but that
        // has no convertible number is still rejected.
        if (!hasValidNumber)
            throw new NoValidNumberException();
    }

    @Override
    public Collection<FieldViewFullValue> getFieldViews() {
        // Returns the agent profile's field views when the profile turns them on, and the default
        // views otherwise.
        JoinPoint point = Factory.makeJP(ajc$tjp_47, this, this);
        try {
            return (Collection<FieldViewFullValue>) getFieldViews_aroundBody95$advice(this, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FieldViewFullValue> getCampaignFieldViews(long campaignId) throws CampaignDoesNotExistException, InfException {
        // The campaign id is boxed for the join point. The body picks the views by the field-view
        // mode of the campaign's dial profile.
        JoinPoint point = Factory.makeJP(ajc$tjp_48, this, this, Conversions.longObject(campaignId));
        try {
            return (Collection<FieldViewFullValue>) getCampaignFieldViews_aroundBody97$advice(this, campaignId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Includes fields that carry the REQUIRED restriction. getFieldViews and getCampaignFieldViews
     * use this version.
     */
    private Collection<FieldViewFullValue> getDefaultFieldViews() {
        return getDefaultFieldViews(true);
    }

    /**
     * Builds the generic field views from all CRM fields and gives each the negated CRM field id,
     * so field id 12 becomes view id -12. When includeRequiredFields is false, views for REQUIRED
     * fields are removed.
     */
    private Collection<FieldViewFullValue> getDefaultFieldViews(boolean includeRequiredFields) {
        List<CRMFieldInfoLight> crmFieldInfos = getCRMFieldInfos();

        // Maps each CRM field name to its negated id. The map is presized to the number of fields.
        Map<String, Long> crmNameIdMap = new HashMap<String, Long>(crmFieldInfos.size());
        for (CRMFieldInfoLight crmField : crmFieldInfos) {
            // Leaving a REQUIRED field out of the map is what later removes its view.
            if (!includeRequiredFields && isRestrictedField(crmField))
                continue;
            crmNameIdMap.put(crmField.getName(), -crmField.getId());
        }

        Collection<FieldViewFullValue> result = FieldViewsUtils.createDefaultFieldViews(crmFieldInfos);
        // The iterator is used directly so that views can be removed safely during the loop.
        for (final Iterator<FieldViewFullValue> iterator = result.iterator(); iterator.hasNext(); ) {
            final FieldViewFullValue next = iterator.next();
            Long id = crmNameIdMap.get(next.getName());
            if (null != id) {
                // Overwrites whatever id FieldViewsUtils assigned with the negated CRM field id.
                next.setId(id);
            } else {
                // Views with no map entry are dropped, such as REQUIRED fields left out above.
                iterator.remove();
            }
        }

        return result;
    }

    /**
     * Only the REQUIRED restriction type is tested. Other restrictions on the field do not count.
     */
    private static boolean isRestrictedField(CRMFieldInfoLight crmField) {
        return DataTypeUtils.hasRestrictionValue(crmField.getRestrictions(), CRMFieldRestrictionType.REQUIRED);
    }

    @Override
    public DomainInfo getDomainInfo() throws InfException {
        // Returns a fresh DomainInfo on each call, filled from the call center service.
        JoinPoint point = Factory.makeJP(ajc$tjp_49, this, this);
        try {
            return (DomainInfo) getDomainInfo_aroundBody99$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void logVideoEvent(String callSessionId, VideoEvent videoEvent, long eventTime) {
        // Three arguments are packed into an array, with the event time boxed last.
        JoinPoint point = Factory.makeJP(ajc$tjp_50, this, this,
                new Object[] {callSessionId, videoEvent, Conversions.longObject(eventTime)});
        try {
            // A call id that is not found is logged as a warning in the body, and the client
            // receives no error.
            logVideoEvent_aroundBody101$advice(this, callSessionId, videoEvent, eventTime, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void changePassword(SecureValue passwordS, String sourceInetAddresses) throws RemoteException,
            PwdMatchPreviousException, PwdPolicyViolationException {
        // Both the secure password value and the source addresses string are recorded on the join
        // point.
        JoinPoint point = Factory.makeJP(ajc$tjp_51, this, this, passwordS, sourceInetAddresses);
        try {
            // Password rule violations reach the caller as PwdMatchPreviousException or
            // PwdPolicyViolationException.
            changePassword_aroundBody103$advice(this, passwordS, sourceInetAddresses, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Java serialization calls writeReplace before writing this object, so the stream receives the
     * result of getRemoteStub in place of the session.
     */
    private Object writeReplace() throws ObjectStreamException {
        return this.getRemoteStub();
    }

    @Override
    public VoicemailValue getPersonalVoicemail(long id) throws VoicemailNotFoundException, DatabaseException {
        // The voicemail is read for this session's user only, because the body passes
        // session.userId.
        JoinPoint point = Factory.makeJP(ajc$tjp_52, this, this, Conversions.longObject(id));
        try {
            return (VoicemailValue) getPersonalVoicemail_aroundBody105$advice(this, id, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }


    @Override
    public UserValue createUser(String username, String sourceInetAddresses) throws FinderException, CreateException, UserCountLimitException, UserExtensionLimitException {
        // Like the one-argument createUser, but the audit source uses the caller-supplied
        // addresses.
        JoinPoint point = Factory.makeJP(ajc$tjp_53, this, this, username, sourceInetAddresses);
        try {
            return (UserValue) createUser_aroundBody107$advice(this, username, sourceInetAddresses, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void leaveConference(String callID, long dispositionID, long dispTimeout) throws RemoteException, ConferenceException {
        // Three arguments are packed into an array. The two longs are boxed in parameter order.
        JoinPoint point = Factory.makeJP(ajc$tjp_54, this, this,
                new Object[] {callID, Conversions.longObject(dispositionID), Conversions.longObject(dispTimeout)});
        try {
            // Any failure of the leave operation arrives as ConferenceException from the body.
            leaveConference_aroundBody109$advice(this, callID, dispositionID, dispTimeout, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void transferConference(String callID, String transferToCallID) throws RemoteException, ConferenceException {
        // Both call ids are logged. The body reuses the leave operation with a transfer target.
        JoinPoint point = Factory.makeJP(ajc$tjp_55, this, this, callID, transferToCallID);
        try {
            transferConference_aroundBody111$advice(this, callID, transferToCallID, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    private void _lambda$createUser$15(Source source, UserValue user, String username, EventLogger logger) {
        // Audit callback for the two-argument createUser. It records the new user's id and the
        // requested username under this domain, with the given source.
        logger.onUserCreated(ccs.getDomainId(), source, User.create(user.getId(), username));
    }

    private void _lambda$createUser$13(Source source, UserValue user, String username, EventLogger logger) {
        // Audit callback for the one-argument createUser. It does the same as the other callback
        // and uses the source built from the session's client address.
        logger.onUserCreated(ccs.getDomainId(), source, User.create(user.getId(), username));
    }

    private boolean _lambda$getConfereeAgents$9(UserValue user) {
        // Keeps every agent except the session's own user.
        return !userId.equals(user.getId());
    }

    private boolean _lambda$getTransferableAgents$8(UserValue user) {
        // flag bit 19 marks agents that may receive transfers
        boolean canReceiveTransfer = FlagsUtil.isSet(user.getFlags(), 19);
        // Both conditions must hold: the flag allows transfers and the user is not the caller.
        return canReceiveTransfer && !userId.equals(user.getId());
    }

    private static boolean _lambda$getActiveAgents$7(UserValue user) {
        // Accepts every user, so only the active-user and Agent-role checks in getActiveAgents
        // apply.
        return true;
    }

    /**
     * Collects a campaign's disposition lists and settings. Campaign-customized dispositions are
     * stored first, then each disposition attribute adds its id to lists by flag, and dispositions
     * without a custom setting get the domain-wide one.
     */
    private static final CampaignAllDispositionsValue getCampaignAllDispositions_aroundBody0(CCExtendedAgentSessionImpl session,
            long campaignId, JoinPoint point) {
        try {
            session.checkAccessSession();
            CampaignAllDispositionsValue dispositionsInfo = new CampaignAllDispositionsValue();
            // Keyed by system result for the campaign's custom dispositions, and by attribute id
            // for the domain fallbacks added below.
            Map dispositionSettings = new HashMap<>();
            // An unknown campaign id fails here, before any list is built.
            PDCampaignValue campaign = findById(session.ccs.getObjectsManager().getCache().getCampaigns(), campaignId);
            // The campaign's custom dispositions go in first, so they win over the domain setting
            // for the same key.
            for (PDDispositionFullValue customDisposition : campaign.getPDDispositions()) {
                dispositionSettings.put(customDisposition.getSystemResult(),
                        dispositionFullValueToSetting(customDisposition));
            }
            // The flags of each attribute place its id in any of three lists: bit 1 for preview,
            // bit 0 for regular and bit 2 for skip-preview. An attribute with bits 0 and 1 both
            // set appears in the regular list and the preview list.
            for (PDCampaignDispositionAttributeValue attributeValue : campaign.getPDCampaignDispositionAttributes()) {
                if (FlagsUtil.isSet(attributeValue.getFlags(), 1)) {
                    dispositionsInfo.getPreviewCallDispositions().add(attributeValue.getId());
                }
                if (FlagsUtil.isSet(attributeValue.getFlags(), 0)) {
                    dispositionsInfo.getRegularCallDispositions().add(attributeValue.getId());
                }
                if (FlagsUtil.isSet(attributeValue.getFlags(), 2)) {
                    dispositionsInfo.getSkipPreviewDispositions().add(attributeValue.getId());
                }
                // dispositions not customized by the campaign fall back to the domain-wide setting
                if (!dispositionSettings.containsKey(attributeValue.getId())) {
                    // A disposition id missing from the domain cache fails the whole call with
                    // ObjectNotFoundException.
                    PDDispositionFullValue disposition = findById(session.ccs.getObjectsManager().getCache()
                            .getDispositions(), attributeValue.getId());
                    dispositionSettings.put(attributeValue.getId(), dispositionFullValueToSetting(disposition));
                }
            }
            // The raw map goes into the result only after every attribute has been processed.
            dispositionsInfo.setDispositionsSettings(dispositionSettings);
            return dispositionsInfo;
        } catch (Throwable undeclared) {
            // rethrow$ lets the checked ObjectNotFoundException leave this method, which declares
            // no exceptions, so the advice's RuntimeException catch leaves it alone.
            throw rethrow$(undeclared);
        }
    }

    /**
     * outerJoinPoint and joinPoint are the same object here, because the public method passes
     * point in both positions.
     */
    private static final Object getCampaignAllDispositions_aroundBody1$advice(CCExtendedAgentSessionImpl ajc$this, long campaignId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            // logInvocation runs before the body. logReturn runs only after a normal return, so a
            // failed call logs the invocation and the caught exception but no return.
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getCampaignAllDispositions_aroundBody0(ajc$this, campaignId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            // The wrapper copies the message and keeps the original exception as its cause.
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        // Reached only on success. Checked exceptions from the body skip this because the catch
        // takes only RuntimeException.
        return result;
    }

    private static final FdmUserValue getUserById_aroundBody2(CCExtendedAgentSessionImpl ajc$this, long id, JoinPoint joinPoint) {
        try {
            ajc$this.checkAccessSession();
            // findById raises ObjectNotFoundException instead of returning null, so transform
            // always receives a user.
            UserValue user = findById(ajc$this.ccs.getObjectsManager().getCache().getUsers(), id);
            // A new transformer is created on every call. It attaches the user's time zone to the
            // client value.
            return ajc$this.createFdmUserTransformer().transform(user);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getUserById_aroundBody3$advice(CCExtendedAgentSessionImpl ajc$this, long id, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the lookup body between the invocation and return log entries.
            result = getUserById_aroundBody2(ajc$this, id, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final FdmUserValue getUserByName_aroundBody4(CCExtendedAgentSessionImpl ajc$this, String name, JoinPoint joinPoint) {
        try {
            ajc$this.checkAccessSession();
            // The user is found by name in the same users cache as lookups by id.
            UserValue user = findByName(ajc$this.ccs.getObjectsManager().getCache().getUsers(), name);
            return ajc$this.createFdmUserTransformer().transform(user);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getUserByName_aroundBody5$advice(CCExtendedAgentSessionImpl ajc$this, String name, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the lookup by name between the two log entries.
            result = getUserByName_aroundBody4(ajc$this, name, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final String getSpeedDialNumberById_aroundBody6(CCExtendedAgentSessionImpl ajc$this, long speedDialId, JoinPoint joinPoint) {
        try {
            // The access check happens inside getSpeedDialById, which is reached through its
            // public logged entry point.
            return ajc$this.getSpeedDialById(speedDialId).getNumber();
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getSpeedDialNumberById_aroundBody7$advice(CCExtendedAgentSessionImpl ajc$this, long speedDialId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the number lookup. It enters a second, nested advice through getSpeedDialById.
            result = getSpeedDialNumberById_aroundBody6(ajc$this, speedDialId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final SpeedDialLightValue getSpeedDialById_aroundBody8(CCExtendedAgentSessionImpl ajc$this, long speedDialId, JoinPoint joinPoint) {
        try {
            ajc$this.checkAccessSession();
            // The cache holds SpeedDialAdapter entries. The fields sent to the client are read
            // from the value each entry wraps.
            SpeedDialAdapter value = findById(ajc$this.ccs.getObjectsManager().getCache().getSpeedDials(), speedDialId);
            // Only the id, code, number and description of the speed dial reach the client.
            return new SpeedDialLightValue(value.getValue().getId(), value.getValue().getCode(), value.getValue().getNumber(), value.getValue().getDescription());
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getSpeedDialById_aroundBody9$advice(CCExtendedAgentSessionImpl ajc$this, long speedDialId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the speed-dial lookup between the two log entries.
            result = getSpeedDialById_aroundBody8(ajc$this, speedDialId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final FdmUserGroupValue getSkillById_aroundBody10(CCExtendedAgentSessionImpl ajc$this, long id, JoinPoint joinPoint) {
        try {
            ajc$this.checkAccessSession();
            // The skill must exist. findById throws ObjectNotFoundException for a missing id, and
            // the conversion goes through the logged createFdmUserGroupValue.
            return createFdmUserGroupValue(findById(ajc$this.ccs.getObjectsManager().getCache().getSkills(), id));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getSkillById_aroundBody11$advice(CCExtendedAgentSessionImpl ajc$this, long id, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the skill lookup by id between the two log entries.
            result = getSkillById_aroundBody10(ajc$this, id, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final Collection getSkillsByIds_aroundBody12(CCExtendedAgentSessionImpl ajc$this, Collection ids, JoinPoint joinPoint) {
        try {
            ajc$this.checkAccessSession();
            // Raw list that is filled in the iteration order of ids.
            Collection result = new ArrayList();
            for (Long id : (Collection<Long>) ids) {
                // Each id goes through the public getSkillById, so every lookup is access-checked
                // and logged again. NamedIdObject.Factory.create then reduces the skill to its id
                // and name.
                result.add(NamedIdObject.Factory.create(ajc$this.getSkillById(id)));
            }
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    private static final Object getSkillsByIds_aroundBody13$advice(CCExtendedAgentSessionImpl ajc$this, Collection ids, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the batch skill lookup. Each element adds its own nested log entries.
            result = getSkillsByIds_aroundBody12(ajc$this, ids, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final FdmUserGroupValue getSkillByName_aroundBody14(CCExtendedAgentSessionImpl ajc$this, String name, JoinPoint joinPoint) {
        try {
            ajc$this.checkAccessSession();
            // Same conversion as the lookup by id, but the skill is found by name.
            return createFdmUserGroupValue(findByName(ajc$this.ccs.getObjectsManager().getCache().getSkills(), name));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getSkillByName_aroundBody15$advice(CCExtendedAgentSessionImpl ajc$this, String name, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the skill lookup by name between the two log entries.
            result = getSkillByName_aroundBody14(ajc$this, name, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final Collection getAgentSkills_aroundBody16(CCExtendedAgentSessionImpl ajc$this, long agentId, JoinPoint joinPoint) {
        try {
            ajc$this.checkAccessSession();
            // UserSessionUtil finds the agent's skills in the cache and applies this converter to
            // each skill it returns.
            return UserSessionUtil.getUserSkills(agentId, ajc$this.ccs.getObjectsManager().getCache(), skill -> {
                return createFdmUserGroupValue(skill);
            });
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getAgentSkills_aroundBody17$advice(CCExtendedAgentSessionImpl ajc$this, long agentId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the lookup of an agent's skills between the two log entries.
            result = getAgentSkills_aroundBody16(ajc$this, agentId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Converts every cached skill, in the iteration order of getValues.
     */
    private static final Collection getSkills_aroundBody18(CCExtendedAgentSessionImpl ajc$this, JoinPoint joinPoint) {
        Collection result = new ArrayList();
        for (UserGroupFullValue skill : ajc$this.ccs.getObjectsManager().getCache().getSkills().getValues()) {
            result.add(createFdmUserGroupValue(skill));
        }
        return result;
    }

    private static final Object getSkills_aroundBody19$advice(CCExtendedAgentSessionImpl ajc$this, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getSkills_aroundBody18(ajc$this, outerJoinPoint);
            // Runs the full skill listing between the two log entries.
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final Collection getSkills_aroundBody20(CCExtendedAgentSessionImpl ajc$this, Set ids, JoinPoint joinPoint) {
        Collection result = new ArrayList();
        ObjectStorage<UserGroupFullValue> skills = ajc$this.ccs.getObjectsManager().getCache().getSkills();
        for (Long id : (Set<Long>) ids) {
            // findById on the storage returns null for an unknown id, which is why the result is
            // checked before it is converted.
            UserGroupFullValue skill = skills.findById(id.longValue());
            if (skill != null) {
                result.add(createFdmUserGroupValue(skill));
            }
        }
        return result;
    }

    private static final Object getSkills_aroundBody21$advice(CCExtendedAgentSessionImpl ajc$this, Set ids, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the listing by id set between the two log entries.
            result = getSkills_aroundBody20(ajc$this, ids, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * For each pair of skill-id sets, collects the users that belong to either side but not both,
     * and unions these across all pairs. Example: skills {1} hold users {10, 11} and skills {2}
     * hold users {11, 12}, so this pair adds {10, 12}.
     */
    private static final Set getSkillsUsersDisjoint_aroundBody22(CCExtendedAgentSessionImpl ajc$this, Collection skillsPairs, JoinPoint joinPoint) {
        Set result = new HashSet();
        ObjectStorage<UserGroupFullValue> skills = ajc$this.ccs.getObjectsManager().getCache().getSkills();
        for (Object pair : skillsPairs) {
            Set<Long> skills1 = (Set<Long>) ((Pair) pair).first;
            Set<Long> skills2 = (Set<Long>) ((Pair) pair).second;
            // The user keys of every skill found for the first set are flattened into one set of
            // user ids, so duplicates across skills collapse.
            Set<Long> agents1 = skills.findByIds(skills1).stream().flatMap(s -> {
                return Arrays.stream(s.getUserKeys());
            }).map(u -> {
                return Long.valueOf(u.getId());
            }).collect(Collectors.toSet());
            // Builds the same kind of user-id set for the second side of the pair.
            Set<Long> agents2 = skills.findByIds(skills2).stream().flatMap(s -> {
                return Arrays.stream(s.getUserKeys());
            }).map(u -> {
                return Long.valueOf(u.getId());
            }).collect(Collectors.toSet());
            // Users only on the first side are added to the result.
            agents1.stream().filter(id -> {
                return !agents2.contains(id);
            }).forEach(result::add);
            // Users only on the second side are added. Together the two steps form the symmetric
            // difference of the pair.
            agents2.stream().filter(id2 -> {
                return !agents1.contains(id2);
            }).forEach(result::add);
        }
        // Union over all pairs. An empty collection of pairs gives an empty set.
        return result;
    }

    private static final Object getSkillsUsersDisjoint_aroundBody23$advice(CCExtendedAgentSessionImpl ajc$this, Collection skillsPairs, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            // Runs the disjoint computation between the two log entries.
            result = getSkillsUsersDisjoint_aroundBody22(ajc$this, skillsPairs, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final FdmUserGroupValue createFdmUserGroupValue_aroundBody24(UserGroupFullValue value, JoinPoint joinPoint) {
        // Keeps the id, the name, the getMotD value and the list of prompt ids built by
        // getPromptIds.
        return new FdmUserGroupValue(value.getId(), value.getName(), value.getMotD(), getPromptIds(value.getPrompts()));
    }

	private static final Object createFdmUserGroupValue_aroundBody25$advice(UserGroupFullValue userGroupFullValue, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Unlike the instance advice methods, there is no session here. The body gets the
			// skill value directly.
			Object value = createFdmUserGroupValue_aroundBody24(userGroupFullValue, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final AgentCampaignValue getCampaignById_aroundBody26(CCExtendedAgentSessionImpl session, long id, JoinPoint joinPoint) {
        try {
    		session.checkAccessSession();
    		// The campaign must exist in the cache. It is then projected by
    		// createAgentCampaignValue.
    		return createAgentCampaignValue(findById(session.ccs.getObjectsManager().getCache().getCampaigns(), id));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	private static final Object getCampaignById_aroundBody27$advice(CCExtendedAgentSessionImpl session, long id, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the campaign lookup by id between the two log entries.
			Object value = getCampaignById_aroundBody26(session, id, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final AgentCampaignValue getCampaignByName_aroundBody28(CCExtendedAgentSessionImpl session, String name, JoinPoint joinPoint) {
        try {
    		session.checkAccessSession();
    		// Same projection as the lookup by id, for a campaign found by name.
    		return createAgentCampaignValue(findByName(session.ccs.getObjectsManager().getCache().getCampaigns(), name));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	private static final Object getCampaignByName_aroundBody29$advice(CCExtendedAgentSessionImpl session, String name, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the campaign lookup by name between the two log entries.
			Object value = getCampaignByName_aroundBody28(session, name, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final PersonalCallCounters getPersonalCallCounters_aroundBody30(CCExtendedAgentSessionImpl session, CallHistorySearchCriteria criteria, JoinPoint joinPoint) {
		try {
			session.checkAccessSession();
			// The user id comes from the session, so this method returns counters only for the
			// logged-in user.
			return session.ccs.getCRMManager().getPersonalCallCounters(session.userId, criteria);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object getPersonalCallCounters_aroundBody31$advice(CCExtendedAgentSessionImpl session, CallHistorySearchCriteria criteria, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the counters body. InfException passes through this advice untouched.
			Object value = getPersonalCallCounters_aroundBody30(session, criteria, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CallHistoryItemLookupResult getCallHistory_aroundBody32(CCExtendedAgentSessionImpl session, CallHistorySearchCriteria criteria, JoinPoint joinPoint) {
		try {
			session.checkAccessSession();
			// Call history is also scoped to the session's own user id.
			return session.ccs.getCRMManager().getCallHistory(session.userId, criteria);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object getCallHistory_aroundBody33$advice(CCExtendedAgentSessionImpl session, CallHistorySearchCriteria criteria, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the history body between the two log entries.
			Object value = getCallHistory_aroundBody32(session, criteria, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CallHistoryItemLookupResult.CallHistoryItem getCallSession_aroundBody34(CCExtendedAgentSessionImpl session, long sessionId, JoinPoint joinPoint) {
		try {
			session.checkAccessSession();
			// The call session is looked up together with the session's user id.
			return session.ccs.getCRMManager().getCallSession(session.userId, sessionId);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object getCallSession_aroundBody35$advice(CCExtendedAgentSessionImpl session, long sessionId, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the call-session body between the two log entries.
			Object value = getCallSession_aroundBody34(session, sessionId, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CallbackValue getCallback_aroundBody36(CCExtendedAgentSessionImpl session, long callbackId, JoinPoint joinPoint) {
        try {
    		session.checkAccessSession();
    		// Passes the session id and the user id with the callback id. The callback manager
    		// decides visibility and reports a miss as FinderException.
    		return session.ccs.getConfigManager().getCallbackManager().getCallback(
    				session.sessionID, session.userId, callbackId);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	private static final Object getCallback_aroundBody37$advice(CCExtendedAgentSessionImpl session, long callbackId, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the callback read between the two log entries.
			Object value = getCallback_aroundBody36(session, callbackId, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CallbackValue removeCallback_aroundBody38(CCExtendedAgentSessionImpl session, long callbackId, JoinPoint joinPoint) {
        try {
    		session.checkAccessSession();
    		// The id is boxed with Long.valueOf to match the removeCallback parameter type of the
    		// callback manager.
    		return session.ccs.getConfigManager().getCallbackManager().removeCallback(
    				session.sessionID, session.userId, Long.valueOf(callbackId));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	private static final Object removeCallback_aroundBody39$advice(CCExtendedAgentSessionImpl session, long callbackId, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the single removal between the two log entries.
			Object value = removeCallback_aroundBody38(session, callbackId, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * No rethrow$ wrapper is needed here, because the method declares no checked exceptions.
	 */
	private static final Collection removeCallbacks_aroundBody40(CCExtendedAgentSessionImpl session, Collection callbackIds, JoinPoint joinPoint) {
		session.checkAccessSession();
		// Bulk removal scoped by session id and user id. The ids returned are those that the
		// callback manager reports.
		return session.ccs.getConfigManager().getCallbackManager().removeCallbacks(
				session.sessionID, session.userId, callbackIds);
	}

	private static final Object removeCallbacks_aroundBody41$advice(CCExtendedAgentSessionImpl session, Collection callbackIds, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the bulk removal between the two log entries.
			Object value = removeCallbacks_aroundBody40(session, callbackIds, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection updateCallbacks_aroundBody42(CCExtendedAgentSessionImpl session, Collection callbacks, JoinPoint joinPoint) {
		session.checkAccessSession();
		// Updates are attributed by the session's username and not by the user id.
		return session.ccs.getConfigManager().getCallbackManager().updateCallbacks(
				session.sessionID, callbacks, session.username);
	}

	private static final Object updateCallbacks_aroundBody43$advice(CCExtendedAgentSessionImpl session, Collection callbacks, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the bulk update between the two log entries.
			Object value = updateCallbacks_aroundBody42(session, callbacks, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final VoicemailValue updatePersonalVoicemailWithResult_aroundBody44(CCExtendedAgentSessionImpl session, long voicemailId, String number, String comment, JoinPoint joinPoint) {
		try {
			session.checkAccessSession();
			// The voicemail manager receives the session user id, so only this user's own
			// voicemail is updated.
			return session.ccs.getVoicemailManager().updatePersonalVoicemail(voicemailId, session.userId, number, comment);
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	private static final Object updatePersonalVoicemailWithResult_aroundBody45$advice(CCExtendedAgentSessionImpl session, long voicemailId, String number, String comment, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the voicemail update between the two log entries.
			Object value = updatePersonalVoicemailWithResult_aroundBody44(session, voicemailId, number, comment, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getPrompts_aroundBody46(CCExtendedAgentSessionImpl session, Collection promptIds, JoinPoint joinPoint) {
        try {
    		session.checkAccessSession();

    		// Presized to the number of ids. The result keeps the order of promptIds.
    		ArrayList result = new ArrayList(promptIds.size());

    		Iterator iterator = promptIds.iterator();
    		while (iterator.hasNext()) {
    			Long promptId = (Long) iterator.next();
    			// AgentObjectsConvertor turns each cached prompt into the agent-facing
    			// AgentPromptValue.
    			result.add(AgentObjectsConvertor.convert(findById(session.ccs.getObjectsManager().getCache().getPrompts(),
    					promptId.longValue())));
    		}
    		return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	private static final Object getPrompts_aroundBody47$advice(CCExtendedAgentSessionImpl session, Collection promptIds, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// Runs the prompt lookups between the two log entries.
			Object value = getPrompts_aroundBody46(session, promptIds, joinPoint);
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final void resumePlaying_aroundBody48(CCExtendedAgentSessionImpl session, String callId, JoinPoint joinPoint) {
		session.checkAccessSession();

		Call call = session.ccs.getCallManager().getCallByID(callId);
		// An unknown call id is logged as an error and the method returns without throwing.
		if (call == null) {
			session.log.error("Can't find call for id " + callId);
			return;
		}
		// Resumes playback on the call object that the call manager returned.
		call.resumePromptPlaying();
	}

	private static final Object resumePlaying_aroundBody49$advice(CCExtendedAgentSessionImpl session, String callId, JoinPoint joinPoint, UIClientLogger aspect, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object result = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			// The body is void, so the advice records a null result.
			resumePlaying_aroundBody48(session, callId, joinPoint);
			Object value = null;
			result = value;
			UIClientLogger.logReturn(adviceJoinPoint);
			return result;
		} catch (RuntimeException e) {
			UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final long playPromptWithDuration_aroundBody50(CCExtendedAgentSessionImpl self, String callId,
			long promptId, JoinPoint point) {
		try {
			self.checkAccessSession();
			// The duration comes from the object returned by playPromptImpl, which receives the
			// prompt id.
			return self.playPromptImpl(promptId).getDuration();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// Each *$advice method logs the call and its return, and wraps runtime failures for the UI client.
	private static final Object playPromptWithDuration_aroundBody51$advice(CCExtendedAgentSessionImpl self,
			String callId, long promptId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// The primitive duration is boxed because the advice's return type is Object.
			o = Conversions.longObject(playPromptWithDuration_aroundBody50(self, callId, promptId, thisJoinPoint));
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final long playRecordingWithDuration_aroundBody52(CCExtendedAgentSessionImpl self, String callID,
			long recordingID, JoinPoint point) {
		try {
			self.checkAccessSession();
			// The duration comes from the object returned by playRecordingImpl for the recording
			// id.
			return self.playRecordingImpl(recordingID).getDuration();
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object playRecordingWithDuration_aroundBody53$advice(CCExtendedAgentSessionImpl self,
			String callID, long recordingID, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// Boxes the recording duration for the Object return type of the advice.
			o = Conversions.longObject(playRecordingWithDuration_aroundBody52(self, callID, recordingID,
					thisJoinPoint));
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getActiveAgents_aroundBody54(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint point) {
		self.checkAccessSession();
		// Logs the paging arguments at info level before the scan.
		self.log.info("Attempting to getActiveAgents: " + from + ", " + limit);
		// Delegates to the filtered overload with a filter that accepts every user.
		return self.getActiveAgents(from, limit, user -> _lambda$getActiveAgents$7(user));
	}

	private static final Object getActiveAgents_aroundBody55$advice(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// Runs the agent listing between the two log entries.
			o = getActiveAgents_aroundBody54(self, from, limit, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final CustomResourceValue createEventSoundResource_aroundBody56(CCExtendedAgentSessionImpl self,
			AgentEventSoundType eventType, String filename, JoinPoint point) {
        try {
    		self.checkAccessSession();
    		// Fills a new EVENT_SOUND resource with the generated unique name and the client's
    		// filename. The custom resources manager then creates it, and a failure surfaces as
    		// CreateException.
    		CustomResourceValue resource = new CustomResourceValue();
    		resource.setName(self.createEventSoundResourceName(eventType));
    		resource.setFilename(filename);
    		resource.setType(CustomResourceValue.Type.EVENT_SOUND);
    		return self.ccs.getCustomResourcesManager().createCustomResource(resource);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

	private static final Object createEventSoundResource_aroundBody57$advice(CCExtendedAgentSessionImpl self,
			AgentEventSoundType eventType, String filename, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// Runs the resource creation between the two log entries.
			o = createEventSoundResource_aroundBody56(self, eventType, filename, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final UploadFile uploadEventSound_aroundBody58(CCExtendedAgentSessionImpl self,
			CustomResourceValue resource, JoinPoint point) {
		try {
			self.checkAccessSession();
			// Returns the UploadFile that uploadCustomResource gives for the resource, with false
			// passed as its second argument.
			return self.ccs.getCustomResourcesManager().uploadCustomResource(resource, false);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object uploadEventSound_aroundBody59$advice(CCExtendedAgentSessionImpl self,
			CustomResourceValue resource, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// Runs the upload body between the two log entries.
			o = uploadEventSound_aroundBody58(self, resource, thisJoinPoint);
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
	 * Assigns a sound resource to one event of the session user. It loads the user entity, reads
	 * the resource currently set for the event, removes that resource if one is set, and stores
	 * the new id in the same slot.
	 */
	private static final void setSoundForEvent_aroundBody60(CCExtendedAgentSessionImpl self,
			AgentEventSoundType eventType, long resourceId, JoinPoint point) {
		try {
			self.checkAccessSession();

			UserLocal userLocal;
			try {
				// The user entity is loaded from the partition's user home by the session user id
				// and domain id.
				userLocal = CustomerLocalHomes.getUserHome(self.ccs.getPartitionId())
						.findById(self.userId, self.ccs.getDomainId(), false);
			} catch (ObjectNotFoundException e) {
				// A missing entity becomes InfException, the checked type this method declares.
				throw new InfException("User with id " + self.userId + " has  gone");
			}

			Long existingEventSound;
			// Reads the current resource id for the event. An unknown event type fails here,
			// before anything is removed.
			switch (eventType) {
			case INCOMING_CALL:
				existingEventSound = userLocal.getIncomingCallAudioFile();
				break;
			case INCOMING_VM:
				existingEventSound = userLocal.getIncomingVmAudioFile();
				break;
			case REMINDER:
				existingEventSound = userLocal.getReminderAudioFile();
				break;
			default:
				throw new InfException("Unknown event type " + eventType);
			}

			// the previously assigned sound resource is replaced, so it is removed first
			if (existingEventSound != null && existingEventSound > 0L) {
				try {
					// Removal errors are logged and ignored, so the new sound is still assigned
					// even if the old resource stays behind.
					self.ccs.getCustomResourcesManager().removeCustomResource(existingEventSound, true);
				} catch (Exception e) {
					self.log.error("Failed to remove existing audio file resource for event type " + eventType, e);
				}
			}

			// The second switch writes the new id into the same per-event slot that the first
			// switch read.
			switch (eventType) {
			case INCOMING_CALL:
				userLocal.setIncomingCallAudioFile(resourceId);
				break;
			case INCOMING_VM:
				userLocal.setIncomingVmAudioFile(resourceId);
				break;
			case REMINDER:
				userLocal.setReminderAudioFile(resourceId);
				break;
			default:
				throw new InfException("Unknown event type " + eventType);
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final Object setSoundForEvent_aroundBody61$advice(CCExtendedAgentSessionImpl self,
			AgentEventSoundType eventType, long resourceId, JoinPoint thisJoinPoint, UIClientLogger aspectInstance,
			AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// The body returns nothing, so the advice records null.
			setSoundForEvent_aroundBody60(self, eventType, resourceId, thisJoinPoint);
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

	private static final AgentSettings getAgentSettings_aroundBody62(CCExtendedAgentSessionImpl self,
			JoinPoint point) {
		self.checkAccessSession();
		// The session user is read from the users cache with findById on the storage, which can
		// return null.
		UserValue user = self.ccs.getObjectsManager().getCache().getUsers().findById(self.getUserId());
		Set availableLocales = self.ccs.getConfigManager().getDomainLocales();
		// Combines the user's locale, the domain's default locale, the locales the domain offers
		// and whether graceful agent state transitions are enabled.
		return new AgentSettings(user.getLocaleId(), self.ccs.getDomainSettingsLocal().getLocaleId(),
				availableLocales, self.ccs.getConfigManager().getGracefulAgentStateTransitionSettings().isEnabled());
	}

	private static final Object getAgentSettings_aroundBody63$advice(CCExtendedAgentSessionImpl self,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// Runs the settings body between the two log entries.
			o = getAgentSettings_aroundBody62(self, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Map getActiveAgentsState_aroundBody64(CCExtendedAgentSessionImpl self, JoinPoint point) {
		// AgentVoiceStateUtil builds the state map from the session's agent state values and the
		// cached users.
		return AgentVoiceStateUtil.getActiveAgentsState(self.getAgentStateValues(),
				self.ccs.getObjectsManager().getCache().getUsers());
	}

	private static final Object getActiveAgentsState_aroundBody65$advice(CCExtendedAgentSessionImpl self,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// Runs the agent-state body between the two log entries.
			o = getActiveAgentsState_aroundBody64(self, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getTransferableAgents_aroundBody66(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint point) {
		// Uses the transfer filter, which needs the transfer flag and a user other than the
		// caller.
		return self.getActiveAgents(from, limit, user -> self._lambda$getTransferableAgents$8(user));
	}

	private static final Object getTransferableAgents_aroundBody67$advice(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// Runs the transferable-agent listing between the two log entries.
			o = getTransferableAgents_aroundBody66(self, from, limit, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getConfereeAgents_aroundBody68(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint point) {
		// Uses the filter that excludes the caller.
		return self.getActiveAgents(from, limit, user -> self._lambda$getConfereeAgents$9(user));
	}

	private static final Object getConfereeAgents_aroundBody69$advice(CCExtendedAgentSessionImpl self, int from,
			int limit, JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// Runs the conferee listing between the two log entries.
			o = getConfereeAgents_aroundBody68(self, from, limit, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getUnifiedCommunications_aroundBody70(CCExtendedAgentSessionImpl self,
			JoinPoint point) {
		self.checkAccessSession();

		UnifiedCommunicationsManager manager = self.ccs.getConfigManager().getUnifiedCommunicationsManager();

		// All field values are fetched once. Each enabled communication then filters them down to
		// its own fields in convert.
		Collection values = manager.getUnifiedCommunicationsFieldsValues();
		// Disabled communications are left out before conversion, so their fields never reach the
		// client.
		return manager.getUnifiedCommunications().stream()
				.filter(UnifiedCommunication::isEnabled)
				.map(uc -> convert(uc, values))
				.collect(Collectors.toList());
	}

	private static final Object getUnifiedCommunications_aroundBody71$advice(CCExtendedAgentSessionImpl self,
			JoinPoint thisJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
			JoinPoint adviceJoinPoint) {
		Object o = null;
		try {
			UIClientLogger.logInvocation(adviceJoinPoint);
			AroundClosure closure = aroundClosure;
			// Runs the unified-communication body between the two log entries.
			o = getUnifiedCommunications_aroundBody70(self, thisJoinPoint);
			UIClientLogger.logReturn(adviceJoinPoint);
			return o;
		} catch (RuntimeException e) {
			Logger log = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
			String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
			log.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
			throw new VCCServerRuntimeException(e.getMessage(), e);
		}
	}

	private static final Collection getConfigurationBundle_aroundBody72(CCExtendedAgentSessionImpl self,
			long localeId, JoinPoint point) {
        try {
    		self.checkAccessSession();
    		Collection result = new ArrayList<>();
    		// Requests translations only for the object types listed by
    		// I18nObjectType.forAgentsObjectType.
    		for (ConfigTranslationValue value : self.ccs.getLocalizationManager().getConfigurationTranslations(localeId,
    				I18nObjectType.forAgentsObjectType())) {
    			// Each configuration translation is turned into its agent form with toAgentValue.
    			result.add(value.toAgentValue());
    		}
    		return result;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
	}

    private static final Object getConfigurationBundle_aroundBody73$advice(CCExtendedAgentSessionImpl session,
            long localeId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // Runs the translation bundle body between the two log entries.
            result = getConfigurationBundle_aroundBody72(session, localeId, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    /**
     * Gets the application translations for the given application and locale
     * as a map of property keys to translated values.
     */
    private static final Map getApplicationTranslations_aroundBody74(CCExtendedAgentSessionImpl session,
            I18nAppName app, long localeId, JoinPoint point) {
        try {
            session.checkAccessSession();
            Map<String, String> localPropertiesVals = new HashMap<>();
            Collection<AppTranslationValue> values = session.ccs.getLocalizationManager().getApplicationTranslations(app, localeId);
            for (AppTranslationValue value : values) {
                // A later entry with the same key overwrites an earlier one in the map.
                localPropertiesVals.put(value.getKey(), value.getValue());
            }
            return localPropertiesVals;
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object getApplicationTranslations_aroundBody75$advice(CCExtendedAgentSessionImpl session,
            I18nAppName app, long localeId, JoinPoint joinPoint, UIClientLogger aspectInstance,
            AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // Runs the application translation body between the two log entries.
            result = getApplicationTranslations_aroundBody74(session, app, localeId, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void lockUser_aroundBody76(CCExtendedAgentSessionImpl session, long id, JoinPoint point) {
        try {
            session.checkAccessSession();
            // The role check comes after the access check, so a closed session fails before its
            // role is tested.
            session.checkHasRole("DomainAdmin");
            // Records the lock with the roled user id as owner, for object type USER, keyed by the
            // id in decimal string form. The true flag locks.
            session.ccs.getObjectLock()
                    .updateObjectLock(session.getRoledUserId(), ObjectType.USER, String.valueOf(id), true);
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object lockUser_aroundBody77$advice(CCExtendedAgentSessionImpl session, long id,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // The lock body is void, so the advice records null.
            lockUser_aroundBody76(session, id, joinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void unlockUser_aroundBody78(CCExtendedAgentSessionImpl session, long id, JoinPoint point) {
        try {
            session.checkAccessSession();
            session.checkHasRole("DomainAdmin");
            // Same call as lockUser with the flag set to false, which releases the lock held by
            // the roled user.
            session.ccs.getObjectLock()
                    .updateObjectLock(session.getRoledUserId(), ObjectType.USER, String.valueOf(id), false);
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object unlockUser_aroundBody79$advice(CCExtendedAgentSessionImpl session, long id,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // The unlock body is void, so the advice records null.
            unlockUser_aroundBody78(session, id, joinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserValue createUser_aroundBody80(CCExtendedAgentSessionImpl session, String username,
            JoinPoint point) {
        try {
            session.checkAccessSession();
            session.checkHasRole("DomainAdmin");

            // The audit source names the caller's id and username, the USER_SYNC application type
            // and the client address held by the session.
            Source source = Source.create(session.getUserId(), session.getUsername_NR(), ApplicationType.USER_SYNC, session.getClientIp());
            // The user is created first and the audit event is logged only afterwards with the new
            // id, so a failed creation logs no event.
            UserValue userValue = session.ccs.getUserManager().createUser(username);

            EventLoggerHolder.log(eventLog -> session._lambda$createUser$13(source, userValue, username, eventLog));

            return userValue;
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object createUser_aroundBody81$advice(CCExtendedAgentSessionImpl session, String username,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // Runs the user creation between the two log entries.
            result = createUser_aroundBody80(session, username, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final UserValue getUserAttributes_aroundBody82(CCExtendedAgentSessionImpl session, long id,
            JoinPoint point) {
        try {
            session.checkAccessSession();
            session.checkHasRole("DomainAdmin");
            // After both checks pass, the user manager reads the attributes by id, and a miss is
            // reported as FinderException.
            return session.ccs.getUserManager().getUserAttributes(id);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    private static final Object getUserAttributes_aroundBody83$advice(CCExtendedAgentSessionImpl session, long id,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // Runs the attribute read between the two log entries.
            result = getUserAttributes_aroundBody82(session, id, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final Collection getUserAttributes_aroundBody84(CCExtendedAgentSessionImpl session, JoinPoint point) {
        session.checkAccessSession();
        session.checkHasRole("DomainAdmin");
        // Returns a new ArrayList copy, so the caller's list is separate from the cache's value
        // collection.
        return new ArrayList<>(session.ccs.getObjectsManager().getCache().getUsers().getValues());
    }

    private static final Object getUserAttributes_aroundBody85$advice(CCExtendedAgentSessionImpl session,
            JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // Runs the listing of all users between the two log entries.
            result = getUserAttributes_aroundBody84(session, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final void updateUserAttributes_aroundBody86(CCExtendedAgentSessionImpl session, UserValue user,
            JoinPoint point) {
        try {
            session.checkAccessSession();
            session.checkHasRole("DomainAdmin");

            // The audit source is tagged with this session's own application type and the client
            // address.
            Source source = Source.create(session.userId, session.getUsername_NR(), session.getAuditApplicationType(), session.getClientIp());

            try {
                // The save is attributed to the session user and session type, with the audit
                // source built above.
                session.ccs.getUserManager().saveUser(user, session.userId, session.sessionType, source);
            } catch (PhoenixDomainConfigException ex) {
                // A PhoenixDomainConfigException is logged and turned into a RuntimeException,
                // which the advice then rewraps as VCCServerRuntimeException.
                session.log.warn("", ex);
                throw new RuntimeException(ex);
            }
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object updateUserAttributes_aroundBody87$advice(CCExtendedAgentSessionImpl session,
            UserValue user, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure,
            JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // The update body is void, so the advice records null.
            updateUserAttributes_aroundBody86(session, user, joinPoint);
            result = null;
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMRecordValue addCRMRecord2_aroundBody88(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, boolean useDefaultFields, JoinPoint point) {
        try {
            session.checkAccessSession();

            try {
                // validate crmRecord against the default field views
                // or the field views of the current user
                Collection fieldViews
                        = useDefaultFields
                        ? session.getDefaultFieldViews(crmV.getRecordID() != null)
                        : session.getFieldViews();

                // Validation runs before anything is written. A failure throws, and the CRM
                // manager is not called.
                validateCrmRecordWithDefaults(session, crmV, fieldViews);
                // The options ask the CRM manager to check the record for uniqueness and to ignore
                // fields unknown to the CRM table.
                return session.ccs.getCRMManager().addCRMRecord2(crmV,
                        EnumSet.of(
                        CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (FieldDoesNotExistException ex) {
                // unexpected exception
                session.log.error("unexpected exception: ", ex);
                // A FieldDoesNotExistException is logged and rethrown as InfException, which this
                // method declares.
                throw new InfException(ex.getMessage(), ex);
            }

        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * Validates with DefaultCRMFieldChecker, which never allows a read-only field to be filled.
     */
    private static void validateCrmRecordWithDefaults(CCExtendedAgentSessionImpl session, CRMRecordValue crmV,
            Collection fieldViews) throws Throwable {
        session.validateCrmRecord(crmV, fieldViews, new DefaultCRMFieldChecker());
    }

    private static final Object addCRMRecord2_aroundBody89$advice(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, boolean useDefaultFields, JoinPoint joinPoint,
            UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // Runs the add body between the two log entries.
            result = addCRMRecord2_aroundBody88(session, crmV, useDefaultFields, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMRecordValue addCRMRecord2_aroundBody90(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, Long campaignId, String remoteNumber, JoinPoint point) {
        try {
            session.checkAccessSession();

            try {
                // validate crmRecord against the field views of the campaign;
                // number1 may be filled when it matches the remote number
                Collection fieldViews
                        = session.getFieldViewsFor(campaignId);
                // AddCRMFieldChecker is an inner class, so it is created through this session to
                // reach normalizeNumber with this session's number format.
                session.validateCrmRecord(crmV, fieldViews,
                        session.new AddCRMFieldChecker(remoteNumber));

                // The add is stored with the same uniqueness and unknown-field options as the
                // other add variant.
                return session.ccs.getCRMManager().addCRMRecord2(crmV,
                        EnumSet.of(
                        CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (FieldDoesNotExistException ex) {
                // unexpected exception
                session.log.error("unexpected exception: ", ex);
                // A field that does not exist is treated as an internal error and reported as
                // InfException.
                throw new InfException(ex.getMessage(), ex);
            }

        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    private static final Object addCRMRecord2_aroundBody91$advice(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, Long campaignId, String remoteNumber, JoinPoint joinPoint,
            UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(adviceJoinPoint);
            // Runs the campaign-aware add between the two log entries.
            result = addCRMRecord2_aroundBody90(session, crmV, campaignId, remoteNumber, joinPoint);
            UIClientLogger.logReturn(adviceJoinPoint);
            return result;
        } catch (RuntimeException e) {
            Logger logger = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger();
            String sessionId = UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis());
            logger.info(new StringBuilder(String.valueOf(sessionId)).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
    }

    private static final CRMRecordValue updateCRMRecord2_aroundBody92(CCExtendedAgentSessionImpl session,
            CRMRecordValue crmV, Long campaignId, JoinPoint point) {
        try {
            session.checkAccessSession();

            try {
                // validate crmRecord against the field views of the campaign
                Collection fieldViews
                        = session.getFieldViewsFor(campaignId);
                // UpdateCRMFieldChecker never allows filling, so a changed non-editable field
                // fails with ReadOnlyValueException.
                session.validateCrmRecord(crmV, fieldViews, new UpdateCRMFieldChecker());

                // Updates with uniqueness checking, and fields unknown to the CRM table are
                // ignored.
                return session.ccs.getCRMManager().updateCRMRecord2(crmV,
                        EnumSet.of(
                        CRMTable.UpdateOptions.CHECK_UNIQUENESS_FOR_RECORD,
                        CRMTable.UpdateOptions.IGNORE_UNKNOWN_FIELDS));
            } catch (FieldDoesNotExistException ex) {
                // unexpected exception
                session.log.error("unexpected exception: ", ex);
                // A field that does not exist is reported as InfException, as in the add variants.
                throw new InfException(ex.getMessage(), ex);
            }

        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    /**
     * Used by updateCRMRecord2. A read-only field passes only when its new value matches the
     * stored one or both are blank.
     */
    private static class UpdateCRMFieldChecker implements CRMFieldChecker {

        @Override
        public boolean canFillReadOnly(CRMFieldInfoLight field, String val) {
            return false; // all read only fields cannot be updated
        }
    }

    /**
     * Used by the boolean addCRMRecord2 through validateCrmRecordWithDefaults. For a record
     * without an id there is no stored value, so any non-editable field present must be blank to
     * pass.
     */
    private static class DefaultCRMFieldChecker implements CRMFieldChecker {

        @Override
        public boolean canFillReadOnly(CRMFieldInfoLight field, String val) {
            return false; // no read only field may be filled in the default case
        }
    }

    /**
     * Used by the three-argument addCRMRecord2. It keeps the remote number given by the client for
     * comparison.
     */
    private class AddCRMFieldChecker implements CRMFieldChecker {

        private String remoteNumber;

        public AddCRMFieldChecker(String remoteNumber) {
            this.remoteNumber = remoteNumber;
        }

        /**
         * Both sides are normalized before comparing. Two spellings that convert to the same E.164
         * string match, and any other read-only field is refused.
         */
        @Override
        public boolean canFillReadOnly(CRMFieldInfoLight field, String val) {
            // number1 may be filled only with the remote number
            return "number1".equals(field.getName()) &&
                   StringUtils.equals(normalizeNumber(remoteNumber), normalizeNumber(val));
        }
    }

   // Advice wrappers log the invocation and its return, and turn runtime failures into VCCServerRuntimeException.
   private static final Object updateCRMRecord2_aroundBody93$advice(CCExtendedAgentSessionImpl session, CRMRecordValue crmV, Long campaignId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // Runs the update body between the two log entries. Checked CRM exceptions pass through.
         ret = updateCRMRecord2_aroundBody92(session, crmV, campaignId, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final Collection getFieldViews_aroundBody94(final CCExtendedAgentSessionImpl session, JoinPoint joinPoint) {
      session.checkAccessSession();
      UserInfo.UserProfile userProfile = session.getUserInfo().getUserProfile();
      // The profile's field views are used, in the order given by CCUtilsLight, when the profile
      // exists and turns them on. Otherwise the default views, including REQUIRED fields, are
      // used.
      return userProfile != null && userProfile.getUseFieldViews()?CCUtilsLight.getOrderedFieldViews(userProfile.getFieldViews()):session.getDefaultFieldViews();
   }

   private static final Object getFieldViews_aroundBody95$advice(CCExtendedAgentSessionImpl session, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // Runs the field-view body between the two log entries.
         ret = getFieldViews_aroundBody94(session, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final Collection getCampaignFieldViews_aroundBody96(final CCExtendedAgentSessionImpl session, final long campaignId, JoinPoint joinPoint) {
      try {
         session.checkAccessSession();

         PDCampaignValue campaign;
         try {
            campaign = findById(session.ccs.getObjectsManager().getCache().getCampaigns(), campaignId);
         } catch (ObjectNotFoundException e) {
            // A cache miss is reported as CampaignDoesNotExistException carrying the requested id.
            throw new CampaignDoesNotExistException(campaignId);
         }

         DialProfileFullValue campaignProfile;
         try {
            // A campaign without a profile id has no profile. A profile id missing from the cache
            // is treated as a configuration error and reported as InfException.
            campaignProfile = campaign.getProfileId() == null?null:findById(session.ccs.getObjectsManager().getCache().getProfiles(), campaign.getProfileId().longValue());
         } catch (ObjectNotFoundException e) {
            throw new InfException("Campaign profileId value points to non-existing profile");
         }

         // without a campaign profile the agent's own configuration applies
         DialProfileFieldViewMode fieldViewMode = campaignProfile == null?DialProfileFieldViewMode.AGENT_CONFIG:campaignProfile.getDialProfileFieldViewMode();
         // AGENT_CONFIG uses the agent's own views through the public logged getFieldViews, and
         // DIAL_PROFILE_CONFIG uses the profile's ordered views. Any other mode uses the default
         // views.
         switch (fieldViewMode) {
            case AGENT_CONFIG:
               return session.getFieldViews();
            case DIAL_PROFILE_CONFIG:
               return CCUtilsLight.getOrderedFieldViews(campaignProfile.getFieldViews());
            default:
               return session.getDefaultFieldViews();
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object getCampaignFieldViews_aroundBody97$advice(CCExtendedAgentSessionImpl session, long campaignId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // Runs the campaign field-view body between the two log entries.
         ret = getCampaignFieldViews_aroundBody96(session, campaignId, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final DomainInfo getDomainInfo_aroundBody98(final CCExtendedAgentSessionImpl session, JoinPoint joinPoint) {
      session.checkAccessSession();
      DomainInfo domainInfo = new DomainInfo();
      // Copies the core host id, domain id, domain name and JMS host from the call center service.
      domainInfo.setCoreHostId(session.ccs.getCoreHostId());
      domainInfo.setDomainId(session.ccs.getDomainId());
      domainInfo.setDomainName(session.ccs.getDomainName());
      domainInfo.setJmsHost(session.ccs.getJmsHost());
      return domainInfo;
   }

   private static final Object getDomainInfo_aroundBody99$advice(CCExtendedAgentSessionImpl session, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // Runs the domain-info body between the two log entries.
         ret = getDomainInfo_aroundBody98(session, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final void logVideoEvent_aroundBody100(final CCExtendedAgentSessionImpl session, final String callSessionId, final VideoEvent event, final long timestamp, JoinPoint joinPoint) {
      session.checkAccessSession();
      Call call = session.ccs.getCallManager().getCallByID(callSessionId);
      if(call == null) {
         // An unknown call is logged as a warning only, and nothing is recorded.
         session.log.warn("Call " + callSessionId + " not found to logVideoEvent");
      } else {
         CDRSession cdrSession = call.getCDRSession();
         CDRParticipant p1 = call.getCDRParticipant();
         CDRParticipant p2 = call.getPairedCDRParticipant();
         // The event is written to the call's CDR session with the call's participant and its
         // paired participant, at the timestamp supplied by the client.
         cdrSession.logVideoEvent(p1, p2, timestamp, event.getSegmentEvent());
      }
   }

   private static final Object logVideoEvent_aroundBody101$advice(CCExtendedAgentSessionImpl session, String callSessionId, VideoEvent event, long timestamp, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // The video logging body is void, so the advice records null.
         logVideoEvent_aroundBody100(session, callSessionId, event, timestamp, joinPoint);
         ret = null;
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final void changePassword_aroundBody102(final CCExtendedAgentSessionImpl session, final SecureValue newPassword, final String sourceIpAddresses, JoinPoint joinPoint) {
      try {
         // changePasswordImpl performs the change. Password policy exceptions pass through
         // rethrow$ unchanged.
         session.changePasswordImpl(newPassword, sourceIpAddresses);
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object changePassword_aroundBody103$advice(CCExtendedAgentSessionImpl session, SecureValue newPassword, String sourceIpAddresses, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // The password body is void, so the advice records null.
         changePassword_aroundBody102(session, newPassword, sourceIpAddresses, joinPoint);
         ret = null;
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final VoicemailValue getPersonalVoicemail_aroundBody104(CCExtendedAgentSessionImpl session, long voicemailId, JoinPoint joinPoint) {
      try {
         session.checkAccessSession();
         // The voicemail is read for the session's own user id only.
         return session.ccs.getVoicemailManager().getPersonalVoicemail(voicemailId, session.userId);
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object getPersonalVoicemail_aroundBody105$advice(CCExtendedAgentSessionImpl session, long voicemailId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // Runs the voicemail read between the two log entries.
         ret = getPersonalVoicemail_aroundBody104(session, voicemailId, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final UserValue createUser_aroundBody106(final CCExtendedAgentSessionImpl session, final String username, final String sourceInetAddresses, JoinPoint joinPoint) {
      try {
        session.checkAccessSession();
        // The info logs are guarded, so the strings are built only when info logging is enabled.
        if (session.log.isInfoEnabled()) {
            session.log.info("Attempting to createUser - username: " + username);
        }

        // Unlike the one-argument variant, the audit source takes the addresses supplied by the
        // caller rather than the session's client address.
        final Source source = Source.create(session.getUserId(), session.getUsername_NR(), ApplicationType.USER_SYNC, sourceInetAddresses);
        final UserValue user = session.ccs.getUserManager().createUser(username);

        // The audit event is logged only after creation succeeds, with the id of the new user.
        EventLoggerHolder.log(eventLogger -> session._lambda$createUser$15(source, user, username, eventLogger));

        if (session.log.isInfoEnabled()) {
            session.log.info("Created user - username: " + user.getName() + ", extension: " + user.getExtension() + ", id: " + user.getId());
        }

        return user;
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
    }

   private static final Object createUser_aroundBody107$advice(CCExtendedAgentSessionImpl session, String username, String sourceInetAddresses, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // Runs the creation body between the two log entries.
         ret = createUser_aroundBody106(session, username, sourceInetAddresses, joinPoint);
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final void leaveConference_aroundBody108(final CCExtendedAgentSessionImpl session, final String callID, final long dispositionId, final long dispTimeout, JoinPoint joinPoint) {
      try {
         try {
            // Passes null as the last argument, where transferConference passes the target call
            // id.
            session.leaveConference_NR(callID, dispositionId, dispTimeout, null);
         } catch (final Exception e) {
            // Any exception from the leave, checked or not, is logged and replaced by a single
            // internal-error ConferenceException, so the original type does not reach the client.
            session.log.warn(e.getMessage(), e);
            throw ConferenceException.cannotLeaveConferenceInternalError();
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object leaveConference_aroundBody109$advice(CCExtendedAgentSessionImpl session, String callID, long dispositionId, long dispTimeout, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // The leave body is void, so the advice records null.
         leaveConference_aroundBody108(session, callID, dispositionId, dispTimeout, joinPoint);
         ret = null;
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

   private static final void transferConference_aroundBody110(final CCExtendedAgentSessionImpl session, final String callID, final String transferToCallId, JoinPoint joinPoint) {
      try {
         try {
            // The disposition is null and its timeout 0. The last argument names the call to
            // transfer to.
            session.leaveConference_NR(callID, null, 0L, transferToCallId);
         } catch (final Exception e) {
            session.log.warn(e.getMessage(), e);
            // Failures are reported with the same internal-error ConferenceException as a plain
            // leave.
            throw ConferenceException.cannotLeaveConferenceInternalError();
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   private static final Object transferConference_aroundBody111$advice(CCExtendedAgentSessionImpl session, String callID, String transferToCallId, JoinPoint joinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint) {
      Object ret = null;

      try {
         UIClientLogger.logInvocation(adviceJoinPoint);
         // The transfer body is void, so the advice records null.
         transferConference_aroundBody110(session, callID, transferToCallId, joinPoint);
         ret = null;
         UIClientLogger.logReturn(adviceJoinPoint);
      } catch (RuntimeException e) {
         UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(adviceJoinPoint.getThis()) + "RuntimeException occured", e);
         throw new VCCServerRuntimeException(e.getMessage(), e);
      }

      return ret;
   }

    /**
     * Creates one static part per advised method. Each signature records the modifiers, method
     * name, declaring class, parameter types and names, declared exceptions and return type, and
     * the logger reads these from each JoinPoint.
     */
    private static void ajc$preClinit()
    {
        // The Factory is bound to this class and its source file name, which then appear in every
        // join-point signature.
        final Factory fac = new Factory("CCExtendedAgentSessionImpl.java", CCExtendedAgentSessionImpl.class);
        /*180*/ ajc$tjp_0 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCampaignAllDispositions", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "campaignId", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.agent.CampaignAllDispositionsValue"), 180);
        /*229*/ ajc$tjp_1 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUserById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.freedom.FdmUserValue"), 229);
        /*237*/ ajc$tjp_2 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUserByName", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "name", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.freedom.FdmUserValue"), 237);
        /*245*/ ajc$tjp_3 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSpeedDialNumberById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "speedDialId", "javax.ejb.ObjectNotFoundException", "java.lang.String"), 245);
        /*251*/ ajc$tjp_4 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSpeedDialById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "speedDialId", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.SpeedDialLightValue"), 251);
        /*260*/ ajc$tjp_5 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkillById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.freedom.FdmUserGroupValue"), 260);
        /*267*/ ajc$tjp_6 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkillsByIds", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "ids", "javax.ejb.ObjectNotFoundException", "java.util.Collection"), 267);
        /*278*/ ajc$tjp_7 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkillByName", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "name", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.freedom.FdmUserGroupValue"), 278);
        /*285*/ ajc$tjp_8 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getAgentSkills", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "agentId", "javax.ejb.ObjectNotFoundException", "java.util.Collection"), 285);
        /*293*/ ajc$tjp_9 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkills", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Collection"), 293);
        /*303*/ ajc$tjp_10 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkills", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Set", "ids", "", "java.util.Collection"), 303);
        /*317*/ ajc$tjp_11 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getSkillsUsersDisjoint", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "skillsPairs", "", "java.util.Set"), 317);
        /*343*/ ajc$tjp_12 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("9", "createFdmUserGroupValue", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.UserGroupFullValue", "value", "", "com.syratec.cc.interfaces.freedom.FdmUserGroupValue"), 343);
        /*349*/ ajc$tjp_13 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCampaignById", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.AgentCampaignValue"), 349);
        /*357*/ ajc$tjp_14 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCampaignByName", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "name", "javax.ejb.ObjectNotFoundException", "com.syratec.cc.interfaces.AgentCampaignValue"), 357);
        /*393*/ ajc$tjp_15 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getPersonalCallCounters", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CallHistorySearchCriteria", "criteria", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.PersonalCallCounters"), 393);
        /*400*/ ajc$tjp_16 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCallHistory", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CallHistorySearchCriteria", "criteria", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CallHistoryItemLookupResult"), 400);
        /*407*/ ajc$tjp_17 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCallSession", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "sessionId", "com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CallHistoryItemLookupResult$CallHistoryItem"), 407);
        /*414*/ ajc$tjp_18 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCallback", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "callbackId", "javax.ejb.FinderException", "com.syratec.cc.interfaces.CallbackValue"), 414);
        /*421*/ ajc$tjp_19 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "removeCallback", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "callbackId", "javax.ejb.FinderException", "com.syratec.cc.interfaces.CallbackValue"), 421);
        /*428*/ ajc$tjp_20 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "removeCallbacks", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "callbackIds", "", "java.util.Collection"), 428);
        /*435*/ ajc$tjp_21 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "updateCallbacks", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "callbacks", "", "java.util.Collection"), 435);
        /*443*/ ajc$tjp_22 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "updatePersonalVoicemailWithResult", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long:java.lang.String:java.lang.String", "voicemailId:number:comment", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException", "com.syratec.cc.interfaces.VoicemailValue"), 443);
        /*450*/ ajc$tjp_23 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getPrompts", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.util.Collection", "promptIds", "javax.ejb.ObjectNotFoundException", "java.util.Collection"), 450);
        /*462*/ ajc$tjp_24 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "resumePlaying", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "callId", "", "void"), 462);
        /*475*/ ajc$tjp_25 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "playPromptWithDuration", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:long", "callId:promptId", "java.io.FileNotFoundException:com.syratec.inf.interfaces.IllegalCallStateException:com.syratec.inf.interfaces.OutOfHardwareResources", "long"), 475);
        /*483*/ ajc$tjp_26 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "playRecordingWithDuration", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:long", "callID:recordingID", "java.io.FileNotFoundException:com.syratec.inf.interfaces.IllegalCallStateException:com.syratec.inf.interfaces.OutOfHardwareResources", "long"), 483);
        /*507*/ ajc$tjp_27 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getActiveAgents", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "int:int", "from:limit", "", "java.util.Collection"), 507);
        /*524*/ ajc$tjp_28 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "createEventSoundResource", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.AgentEventSoundType:java.lang.String", "eventType:filename", "javax.ejb.CreateException", "com.syratec.cc.interfaces.CustomResourceValue"), 524);
        /*536*/ ajc$tjp_29 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "uploadEventSound", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.CustomResourceValue", "resource", "com.syratec.cc.interfaces.UnknownResourceTypeException", "com.syratec.inf.interfaces.UploadFile"), 536);
        /*543*/ ajc$tjp_30 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "setSoundForEvent", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.AgentEventSoundType:long", "eventType:resourceId", "com.syratec.inf.interfaces.InfException", "void"), 543);
        /*593*/ ajc$tjp_31 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getAgentSettings", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "com.syratec.cc.interfaces.AgentSettings"), 593);
        /*605*/ ajc$tjp_32 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getActiveAgentsState", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Map"), 605);
        /*612*/ ajc$tjp_33 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getTransferableAgents", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "int:int", "from:limit", "", "java.util.Collection"), 612);
        /*621*/ ajc$tjp_34 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getConfereeAgents", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "int:int", "from:limit", "", "java.util.Collection"), 621);
        /*651*/ ajc$tjp_35 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUnifiedCommunications", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Collection"), 651);
        /*680*/ ajc$tjp_36 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getConfigurationBundle", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "localeId", "javax.ejb.ObjectNotFoundException", "java.util.Collection"), 680);
        /*693*/ ajc$tjp_37 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getApplicationTranslations", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.cc.interfaces.I18nAppName:long", "app:localeId", "com.syratec.i18n.ApplicationTranslationsGetException:javax.ejb.ObjectNotFoundException", "java.util.Map"), 693);
        /*711*/ ajc$tjp_38 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "lockUser", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "com.syratec.inf.interfaces.NameNotFoundException:com.syratec.cc.interfaces.ObjectAlreadyLockedException:com.syratec.cc.interfaces.IsNotLockOwnerException", "void"), 711);
        /*719*/ ajc$tjp_39 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "unlockUser", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "com.syratec.cc.interfaces.IsNotLockOwnerException:com.syratec.cc.interfaces.ObjectAlreadyLockedException", "void"), 719);
        /*735*/ ajc$tjp_40 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "createUser", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String", "username", "javax.ejb.FinderException:javax.ejb.CreateException:com.syratec.cc.interfaces.UserCountLimitException:com.syratec.cc.interfaces.UserExtensionLimitException", "com.syratec.inf.interfaces.UserValue"), 735);
        /*746*/ ajc$tjp_41 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUserAttributes", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "id", "javax.ejb.FinderException", "com.syratec.inf.interfaces.UserValue"), 746);
        /*754*/ ajc$tjp_42 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getUserAttributes", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Collection"), 754);
        /*767*/ ajc$tjp_43 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "updateUserAttributes", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.UserValue", "user", "com.syratec.cc.interfaces.CannotChangeAgentActivityStatusUsedInIvrException:com.syratec.cc.interfaces.CannotRemoveUserRoleUsedInAgentGroupException:com.syratec.nice.NiceLicenseException:javax.ejb.FinderException:com.syratec.cc.interfaces.ExtensionAlreadyInUseException:com.syratec.cc.interfaces.ExtensionLengthTooSmallException:com.syratec.cc.interfaces.ExtensionLengthTooLargeException:com.syratec.cc.interfaces.ExtensionIncorrectFormatException:com.syratec.cc.interfaces.UserNameAlreadyExistsException:com.syratec.nice.NiceScreenWrongConfigException:com.syratec.cc.interfaces.ProfileWasChangedException:com.syratec.inf.interfaces.PwdPolicyViolationException:com.syratec.cc.interfaces.DNISAlreadyAssignedException:com.syratec.cc.interfaces.DNISNotFoundException:com.syratec.cc.interfaces.IncorrectFlagsException", "void"), 767);
        /*783*/ ajc$tjp_44 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "addCRMRecord2", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue:boolean", "crmV:useDefaultFieldViews", "com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.SimilarCRMRecordException2:com.syratec.inf.interfaces.NoValidNumberException:com.syratec.inf.interfaces.CRMRecordValidationException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 783);
        /*804*/ ajc$tjp_45 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "addCRMRecord2", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue:java.lang.Long:java.lang.String", "crmV:campaignId:remoteNumber", "com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.SimilarCRMRecordException2:com.syratec.inf.interfaces.NoValidNumberException:com.syratec.inf.interfaces.CRMRecordValidationException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 804);
        /*825*/ ajc$tjp_46 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "updateCRMRecord2", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.interfaces.CRMRecordValue:java.lang.Long", "crmV:campaignId", "com.syratec.inf.interfaces.CRMFieldValueIncorrectException:com.syratec.inf.interfaces.CRMRecordObsoleteException:com.syratec.inf.interfaces.CRMRecordDoesNotExistException:com.syratec.inf.interfaces.SimilarCRMRecordException2:com.syratec.inf.interfaces.NoValidNumberException:com.syratec.inf.interfaces.CRMRecordValidationException:com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.inf.interfaces.InfException", "com.syratec.inf.interfaces.CRMRecordValue"), 825);
        /*1045*/ ajc$tjp_47 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getFieldViews", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "", "java.util.Collection"), 1045);
        /*1058*/ ajc$tjp_48 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getCampaignFieldViews", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "campaignId", "com.syratec.cc.interfaces.CampaignDoesNotExistException:com.syratec.inf.interfaces.InfException", "java.util.Collection"), 1058);
        /*1127*/ ajc$tjp_49 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getDomainInfo", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "", "", "com.syratec.inf.interfaces.InfException", "com.syratec.cc.interfaces.freedom.DomainInfo"), 1127);
        /*1139*/ ajc$tjp_50 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "logVideoEvent", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:com.syratec.cc.interfaces.VideoEvent:long", "callSessionId:event:timestamp", "", "void"), 1139);
        /*1162*/ ajc$tjp_51 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "changePassword", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "com.syratec.inf.SecureValue:java.lang.String", "newPassword:sourceIpAddresses", "java.rmi.RemoteException:com.syratec.inf.interfaces.PwdMatchPreviousException:com.syratec.inf.interfaces.PwdPolicyViolationException", "void"), 1162);
        /*1179*/ ajc$tjp_52 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "getPersonalVoicemail", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "long", "voicemailId", "com.syratec.cc.vm.common.VoicemailNotFoundException:com.syratec.db.DatabaseException", "com.syratec.cc.interfaces.VoicemailValue"), 1179);
        /*1186*/ ajc$tjp_53 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "createUser", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:java.lang.String", "username:sourceInetAddresses", "javax.ejb.FinderException:javax.ejb.CreateException:com.syratec.cc.interfaces.UserCountLimitException:com.syratec.cc.interfaces.UserExtensionLimitException", "com.syratec.inf.interfaces.UserValue"), 1186);
        /*1209*/ ajc$tjp_54 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "leaveConference", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:long:long", "callID:dispositionId:dispTimeout", "java.rmi.RemoteException:com.syratec.cc.interfaces.ConferenceException", "void"), 1209);
        /*1220*/ ajc$tjp_55 = fac.makeSJP(JoinPoint.METHOD_EXECUTION, fac.makeMethodSig("1", "transferConference", "com.syratec.cc.spi.CCExtendedAgentSessionImpl", "java.lang.String:java.lang.String", "callID:transferToCallId", "java.rmi.RemoteException:com.syratec.cc.interfaces.ConferenceException", "void"), 1220);
    }

  // Throws any throwable, checked ones included, without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so nothing is checked at runtime. The
    // RuntimeException return type lets callers write throw rethrow$(e), and the method never
    // returns normally.
    throw (T) thrown;
  }
}
