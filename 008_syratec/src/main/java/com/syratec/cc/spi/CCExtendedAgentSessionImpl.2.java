package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.AgentConfigTranslationValue;
import com.syratec.cc.interfaces.AgentEventSoundType;
import com.syratec.cc.interfaces.AgentSettings;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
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
import com.syratec.cc.interfaces.freedom.FdmUserValue;
import com.syratec.cc.interfaces.freedom.agent.AgentUnifiedCommunication;
import com.syratec.cc.interfaces.freedom.agent.AgentUnifiedCommunicationField;
import com.syratec.i18n.ApplicationTranslationsGetException;
import com.syratec.inf.interfaces.CRMFieldValueIncorrectException;
import com.syratec.inf.interfaces.CRMRecordValidationException;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.IllegalCallStateException;
import com.syratec.inf.interfaces.InfException;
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
import java.util.Collection;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.apache.commons.collections15.Transformer;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Implements {@link CCExtendedAgentSession}.
 */
public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession {
    // Join point descriptors for the UIClientLogger advice woven around the public methods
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

    /**
     * Wraps a UserValue as FdmUserValue and sets its time zone ID. The zone comes from
     * getUserTimeZone, given the user and the domain zone.
     */
    private final class FdmUserTransformer implements CCAgentSessionImpl.UserTransformer<FdmUserValue> {
        @Override
        public FdmUserValue transform(UserValue user, TimeZone domainTimeZone) {
            FdmUserValue fdmUser;

            fdmUser = new FdmUserValue(user);
            fdmUser.setTimeZoneID(getUserTimeZone(user, domainTimeZone));

            return fdmUser;
        }
    }

    @Override
    public Collection<AgentPromptValue> getPrompts(Collection<Long> promptIds)
            throws ObjectNotFoundException {
        // The join point carries this object and the call arguments, so the logger advice can
        // record them. Each public method uses its own ajc$tjp descriptor, and that pairing must
        // be kept when a method is added or moved.
        JoinPoint point = Factory.makeJP(ajc$tjp_23, this, this, promptIds);
        try {
            // The advice runs around the body and returns Object, so the result is cast back to
            // the declared type.
            return (Collection<AgentPromptValue>) getPrompts_aroundBody47$advice(this, promptIds, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            // Any failure is first handed to the logger's after-throwing advice. It is then
            // rethrown unchanged, so callers see the original exception.
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void resumePlaying(String callId) {
        JoinPoint point = Factory.makeJP(ajc$tjp_24, this, this, callId);
        try {
            resumePlaying_aroundBody49$advice(this, callId, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public long playPromptWithDuration(String callId, long promptId)
            throws FileNotFoundException, IllegalCallStateException, OutOfHardwareResources {
        // Join point arguments are Objects, so the primitive ID is boxed before it is recorded.
        JoinPoint point = Factory.makeJP(ajc$tjp_25, this, this, callId, Conversions.longObject(promptId));
        try {
            // The advice returns a boxed value. Conversions.longValue unboxes it to the declared
            // long result.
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
        // Same pattern as playPromptWithDuration: the recording ID is boxed for the join point and
        // the result is unboxed.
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
     * Adapts FdmUserTransformer to the commons-collections Transformer used by the paging loop.
     */
    private Transformer<UserValue, FdmUserValue> createFdmUserTransformer() {
        return createUserTransformer(new FdmUserTransformer());
    }

    @Override
    public Collection<FdmUserValue> getActiveAgents(int from, int limit) {
        // Both paging ints are boxed so that from and limit appear among the recorded arguments.
        JoinPoint point = Factory.makeJP(ajc$tjp_27, this, this, Conversions.intObject(from),
                Conversions.intObject(limit));
        try {
            return (Collection<FdmUserValue>) getActiveAgents_aroundBody55$advice(this, from, limit, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Builds a resource name of the form eventType, "_sound_", user ID, "_", new GUID. For user 42
     * this gives <eventType>_sound_42_<guid>. The GUID keeps repeated uploads for the same event
     * and user from sharing a name.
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
        // Both the event type and the file name are recorded, so a failing call can be traced to
        // the file that was offered.
        JoinPoint point = Factory.makeJP(ajc$tjp_28, this, this, eventType, filename);
        try {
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
        JoinPoint point = Factory.makeJP(ajc$tjp_29, this, this, resource);
        try {
            return (UploadFile) uploadEventSound_aroundBody59$advice(this, resource, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void setSoundForEvent(AgentEventSoundType eventType, long resourceId) throws InfException {
        // The resource ID is boxed so that the logged arguments show which resource was assigned
        // to the event.
        JoinPoint point = Factory.makeJP(ajc$tjp_30, this, this, eventType, Conversions.longObject(resourceId));
        try {
            setSoundForEvent_aroundBody61$advice(this, eventType, resourceId, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentSettings getAgentSettings() {
        // A call with no arguments still gets a join point, so every public call is logged the
        // same way.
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
     * Returns active users with the Agent role that also pass the filter, as FdmUserValue. From
     * skips that many matches and limit caps how many are returned. With from 2 and limit 3,
     * matches 3 to 5 are returned. Result order follows the iteration order of the user cache.
     */
    protected Collection<FdmUserValue> getActiveAgents(int from, int limit, Predicate<? super UserValue> filter) {
        Transformer<UserValue, FdmUserValue> transformer = createFdmUserTransformer();

        // A limit of zero or less means no cap. Integer.MAX_VALUE stands in for that.
        limit = limit > 0 ? limit : Integer.MAX_VALUE;

        Collection<FdmUserValue> users = new ArrayList<FdmUserValue>();
        // Reads the cached user set rather than querying, so the result reflects whatever the
        // cache holds at this moment.
        for (UserValue user : ccs.getObjectsManager().getCache().getUsers().getValues()) {
            // The checks short-circuit, so the filter only ever sees active users with the Agent
            // role. It is never consulted for the rest.
            if (CCUtils.isUserActive(user) && CCUtils.userHasAnyRole(user, "Agent") && filter.apply(user)) {
                // Skipped matches still pass every check. Paging counts only matching users. A
                // negative from behaves like zero.
                if (from > 0) {
                    from--;
                } else {
                    users.add(transformer.transform(user));
                    limit--;
                    // Stops as soon as the cap is reached, so the rest of the cache is not
                    // scanned.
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
     * Maps each field ID of the communication to its meta name. Only values whose field ID is
     * among those fields are kept, in the order of values. Two fields with the same ID make toMap
     * throw IllegalStateException.
     */
    private static AgentUnifiedCommunication convert(UnifiedCommunication uc, Collection<UnifiedCommunicationFieldValue> values) {
        Map<Long, String> fieldsMap = uc.getFields().stream()
                .collect(Collectors.toMap(UnifiedCommunicationField::getId, UnifiedCommunicationField::getMetaName));
        Collection<AgentUnifiedCommunicationField> fields = values.stream()
                .filter(v -> fieldsMap.containsKey(v.getUnifiedCommunicationFieldId()))
                .map(v -> convert(v, fieldsMap))
                .collect(Collectors.toList());
        return new AgentUnifiedCommunication(uc.getMetaName(), fields);
    }

    private static AgentUnifiedCommunicationField convert(UnifiedCommunicationFieldValue value, Map<Long, String> fieldsMap) {
        // The field ID is always present in the map here, because the caller has already filtered
        // out unknown IDs.
        return new AgentUnifiedCommunicationField(fieldsMap.get(value.getUnifiedCommunicationFieldId()), value.getValue());
    }

    @Override
    public Collection<AgentConfigTranslationValue> getConfigurationBundle(long localeId)
            throws ObjectNotFoundException {
        // The explicit Object casts only choose the makeJP overload. They do not change which
        // values are recorded.
        JoinPoint point = Factory.makeJP(ajc$tjp_36, (Object) this, (Object) this,
                (Object) Conversions.longObject(localeId));
        try {
            return (Collection<AgentConfigTranslationValue>) getConfigurationBundle_aroundBody73$advice(this, localeId,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Map<String, String> getApplicationTranslations(I18nAppName app, long localeId) throws ApplicationTranslationsGetException, ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_37, this, this, app, Conversions.longObject(localeId));
        try {
            return (Map<String, String>) getApplicationTranslations_aroundBody75$advice(this, app, localeId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void lockUser(long id) throws NameNotFoundException, ObjectAlreadyLockedException, IsNotLockOwnerException {
        // The ID is boxed for the join point. Lock exceptions pass through the logger before
        // reaching the caller.
        JoinPoint point = Factory.makeJP(ajc$tjp_38, (Object) this, (Object) this, (Object) Conversions.longObject(id));
        try {
            lockUser_aroundBody77$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public void unlockUser(long id) throws IsNotLockOwnerException, ObjectAlreadyLockedException {
        JoinPoint point = Factory.makeJP(ajc$tjp_39, (Object) this, (Object) this, (Object) Conversions.longObject(id));
        try {
            unlockUser_aroundBody79$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * Throws an unchecked exception, so callers need not declare anything when the current user
     * lacks the role.
     */
    private void checkHasRole(String role) throws RuntimeException {
        if (!userInRole(role)) {
            throw new RuntimeException("You are not authorized to perform this operation");
        }
    }

    @Override
    public UserValue createUser(String username)
            throws FinderException, CreateException, UserCountLimitException, UserExtensionLimitException {
        // The user name is recorded as given, before any creation step runs.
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
        JoinPoint point = Factory.makeJP(ajc$tjp_41, (Object) this, (Object) this, (Object) Conversions.longObject(id));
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
        // The whole UserValue is passed to the join point, so the logger sees the object exactly
        // as the caller supplied it.
        JoinPoint point = Factory.makeJP(ajc$tjp_43, this, this, user);
        try {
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
        // The flag is boxed with Conversions.booleanObject to match the other primitive arguments.
        JoinPoint point = Factory.makeJP(ajc$tjp_44, this, this, crmV, Conversions.booleanObject(useDefaultFieldViews));
        try {
            return (CRMRecordValue) addCRMRecord2_aroundBody89$advice(this, crmV, useDefaultFieldViews, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
}
