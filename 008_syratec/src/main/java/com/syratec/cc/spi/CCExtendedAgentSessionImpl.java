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

/**
 * Session for the extended agent API. Every public lookup here passes its arguments, as a
 * JoinPoint, through the UIClientLogger aspect's around advice, and any throwable is reported to
 * the aspect's after-throwing hook before it is rethrown unchanged.
 */
public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession {
    /**
     * Fixed so the serialized form stays compatible; changing it breaks reading back instances
     * serialized before the change.
     */
    private static final long serialVersionUID = 1L;
    // Join point descriptors used by the UIClientLogger aspect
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

    static {
        // Runs once at class load, before any constructor or static method can read the join point
        // descriptors, so every wrapper below sees them set.
        ajc$preClinit();
    }

    @Override
    protected ApplicationType getAuditApplicationType() {
        // Audit events from this session are recorded under FREEDOM_AGENT.
        return ApplicationType.FREEDOM_AGENT;
    }

    public CCExtendedAgentSessionImpl(CCSessionId sessionID, LoginProperties props, CallCenterService ccs) throws RemoteException, ServerLoginException {
        // Login failures from the parent constructor propagate, so no session object exists if
        // login fails.
        super(sessionID, props, ccs);
    }

    @Override
    public CampaignAllDispositionsValue getCampaignAllDispositions(long campaignId) throws ObjectNotFoundException {
        // The session is passed as both this and target. JoinPoint arguments are objects, so the
        // long id is boxed first.
        JoinPoint point = Factory.makeJP(ajc$tjp_0, (Object) this, (Object) this, (Object) Conversions.longObject(campaignId));
        try {
            return (CampaignAllDispositionsValue) getCampaignAllDispositions_aroundBody1$advice(this, campaignId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            // The logger sees every failure from the advice chain, checked or unchecked, before
            // the caller does.
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            // The same exception object is rethrown, so callers still get the declared
            // ObjectNotFoundException, FinderException, InfException and so on, not a wrapper.
            throw e;
        }
    }

    /**
     * Constructor arguments are positional; keep them in the order CampaignDispositionSetting
     * declares. A null value throws NullPointerException.
     */
    private static CampaignDispositionSetting dispositionFullValueToSetting(PDDispositionFullValue v) {
        return new CampaignDispositionSetting(v.getSystemResult(), v.getFlags(), v.getDescription(), v.getTimeout(), v.getNumberForTransfersAndConferences());
    }

    @Override
    public FdmUserValue getUserById(long id) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_1, (Object) this, (Object) this, (Object) Conversions.longObject(id));
        try {
            return (FdmUserValue) getUserById_aroundBody3$advice(this, id, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public FdmUserValue getUserByName(String name) throws ObjectNotFoundException {
        // Reference arguments go into the join point as they are, with no boxing; a null name is
        // recorded as null.
        JoinPoint point = Factory.makeJP(ajc$tjp_2, this, this, name);
        try {
            return (FdmUserValue) getUserByName_aroundBody5$advice(this, name, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public String getSpeedDialNumberById(long speedDialId) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_3, (Object) this, (Object) this, (Object) Conversions.longObject(speedDialId));
        try {
            return (String) getSpeedDialNumberById_aroundBody7$advice(this, speedDialId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public SpeedDialLightValue getSpeedDialById(long speedDialId) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_4, (Object) this, (Object) this, (Object) Conversions.longObject(speedDialId));
        try {
            return (SpeedDialLightValue) getSpeedDialById_aroundBody9$advice(this, speedDialId, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public FdmUserGroupValue getSkillById(long id) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_5, (Object) this, (Object) this, (Object) Conversions.longObject(id));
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
        // The collection itself is recorded as the single join point argument, not its elements.
        JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, ids);
        try {
            // The advice result is cast to a raw Collection, so its element type is not checked
            // here.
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
            return (FdmUserGroupValue) getSkillByName_aroundBody15$advice(this, name, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FdmUserGroupValue> getAgentSkills(long agentId) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_8, (Object) this, (Object) this, (Object) Conversions.longObject(agentId));
        try {
            return (Collection) getAgentSkills_aroundBody17$advice(this, agentId, point, UIClientLogger.aspectOf(), null,
                    point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FdmUserGroupValue> getSkills() {
        // The no-argument overload builds a join point with no arguments; keep it on its own
        // descriptor, separate from the Set overload below.
        JoinPoint point = Factory.makeJP(ajc$tjp_9, this, this);
        try {
            return (Collection) getSkills_aroundBody19$advice(this, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Collection<FdmUserGroupValue> getSkills(Set<Long> ids) {
        // Has its own descriptor, separate from the no-argument getSkills, so the logger can tell
        // the two overloads apart.
        JoinPoint point = Factory.makeJP(ajc$tjp_10, this, this, ids);
        try {
            return (Collection) getSkills_aroundBody21$advice(this, ids, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public Set<Long> getSkillsUsersDisjoint(Collection<Pair<Set<Long>, Set<Long>>> skillsPairs) {
        JoinPoint point = Factory.makeJP(ajc$tjp_11, this, this, skillsPairs);
        try {
            return (Set) getSkillsUsersDisjoint_aroundBody23$advice(this, skillsPairs, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    /**
     * The result has the same length and order as the input: element i holds the prompt id of
     * promptValues[i]. An empty array gives an empty array; a null array or a null element throws
     * NullPointerException.
     */
    private static long[] getPromptIds(UserGroupPromptValue[] promptValues) {
        long[] prompts = new long[promptValues.length];
        for (int i = 0; i < promptValues.length; i++) {
            prompts[i] = promptValues[i].getPromptId();
        }
        return prompts;
    }

    public static FdmUserGroupValue createFdmUserGroupValue(UserGroupFullValue value) {
        // Static method, so the join point has null for both this and target; only the value
        // argument is recorded.
        JoinPoint point = Factory.makeJP(ajc$tjp_12, null, null, value);
        try {
            return (FdmUserGroupValue) createFdmUserGroupValue_aroundBody25$advice(value, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentCampaignValue getCampaignById(long id) throws ObjectNotFoundException {
        JoinPoint point = Factory.makeJP(ajc$tjp_13, (Object) this, (Object) this, (Object) Conversions.longObject(id));
        try {
            return (AgentCampaignValue) getCampaignById_aroundBody27$advice(this, id, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public AgentCampaignValue getCampaignByName(String name) throws ObjectNotFoundException {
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
     * Copies the campaign fields positionally into the agent view. Swapping two arguments of the
     * same type would still compile, so keep the order of the AgentCampaignValue constructor. A
     * null value throws NullPointerException.
     */
    private static AgentCampaignValue createAgentCampaignValue(PDCampaignValue value) {
        return new AgentCampaignValue(value.getId(), value.getName(), value.getFlags(),
                value.getState(), value.getMode(), value.getProfileId(), value.getExtension(),
                value.getSmsDnisId(), value.getSmsDnisE164());
    }

    /**
     * Turns the storage's null result into ObjectNotFoundException naming the object type and id,
     * so callers never get null. For example, a miss on id 42 gives a message ending in "; id =
     * 42".
     */
    private static <T extends NamedIdObject<Long>> T findById(ObjectStorage<T> storage, long id) throws ObjectNotFoundException {
        T v = storage.findById(id);
        if (v == null)
            throw new ObjectNotFoundException("Object not found: type = " + storage.getObjectType() + "; id = " + id);
        return v;
    }

    /**
     * Same rule as findById, keyed by name. A null name is not rejected here; it is passed to the
     * storage and, on a miss, appears as "null" in the message.
     */
    private static <T extends NamedIdObject<Long>> T findByName(ObjectStorage<T> storage, String name) throws ObjectNotFoundException {
        T v = storage.findByName(name);
        if (v == null)
            throw new ObjectNotFoundException("Object not found: type = " + storage.getObjectType() + "; name = " + name);
        return v;
    }

    @Override
    public PersonalCallCounters getPersonalCallCounters(CallHistorySearchCriteria criteria) throws InfException {
        JoinPoint point = Factory.makeJP(ajc$tjp_15, this, this, criteria);
        try {
            return (PersonalCallCounters) getPersonalCallCounters_aroundBody31$advice(this, criteria, point,
                    UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CallHistoryItemLookupResult getCallHistory(CallHistorySearchCriteria criteria) throws InfException {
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
        // The session id is boxed like the other long ids before it goes into the join point.
        JoinPoint point = Factory.makeJP(ajc$tjp_17, (Object) this, (Object) this, (Object) Conversions.longObject(sessionId));
        try {
            return (CallHistoryItemLookupResult.CallHistoryItem) getCallSession_aroundBody35$advice(this, sessionId,
                    point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CallbackValue getCallback(long callbackId) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_18, (Object) this, (Object) this, (Object) Conversions.longObject(callbackId));
        try {
            return (CallbackValue) getCallback_aroundBody37$advice(this, callbackId, point, UIClientLogger.aspectOf(),
                    null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }

    @Override
    public CallbackValue removeCallback(long callbackId) throws FinderException {
        JoinPoint point = Factory.makeJP(ajc$tjp_19, (Object) this, (Object) this, (Object) Conversions.longObject(callbackId));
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
        // The id collection is passed through as one argument; what comes back is cast to a raw
        // Collection without checking its elements.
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
        // The callbacks collection is recorded as one join point argument, and the result is cast
        // without checking its element type.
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
        // With three arguments the join point takes them as one array, in parameter order: boxed
        // voicemail id, number, comment. Reordering the array changes what the logger records for
        // each position.
        Object[] args = new Object[3];
        args[0] = Conversions.longObject(voicemailId);
        args[1] = number;
        args[2] = comment;
        // The array built above becomes the join point's argument list; the advice call below
        // still receives the raw parameters.
        JoinPoint point = Factory.makeJP(ajc$tjp_22, this, this, args);
        try {
            return (VoicemailValue) updatePersonalVoicemailWithResult_aroundBody45$advice(this, voicemailId, number,
                    comment, point, UIClientLogger.aspectOf(), null, point);
        } catch (Throwable e) {
            UIClientLogger.aspectOf().ajc$afterThrowing$com_syratec_aop_UIClientLogger$2$a4361b93(e);
            throw e;
        }
    }
}
