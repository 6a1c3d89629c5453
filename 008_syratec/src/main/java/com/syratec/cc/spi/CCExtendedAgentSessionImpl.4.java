package com.syratec.cc.spi;

import com.syratec.aop.UIClientLogger;
import com.syratec.cc.interfaces.CCExtendedAgentSession;
import com.syratec.cc.interfaces.SpeedDialAdapter;
import com.syratec.cc.interfaces.SpeedDialLightValue;
import com.syratec.cc.interfaces.UserGroupFullValue;
import com.syratec.cc.interfaces.VCCServerRuntimeException;
import com.syratec.cc.interfaces.freedom.FdmUserGroupValue;
import com.syratec.cc.interfaces.freedom.FdmUserValue;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.Pair;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class CCExtendedAgentSessionImpl extends CCAgentSessionImpl implements CCExtendedAgentSession {

    /**
     * Logs the invocation before the body runs and the return after it. Only RuntimeException is
     * caught: it is logged at info level with the log prefix of this object, then rethrown as
     * VCCServerRuntimeException with the same message and the original as its cause, and logReturn
     * is not reached on that path. The other advice methods in this class follow the same pattern
     * for their own bodies.
     */
    private static final Object getCampaignAllDispositions_aroundBody1$advice(CCExtendedAgentSessionImpl ajc$this, long campaignId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getCampaignAllDispositions_aroundBody0(ajc$this, campaignId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            // Callers therefore see VCCServerRuntimeException for any runtime failure in the body,
            // including a NullPointerException from a lookup that found nothing.
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Session access is checked before the user cache is read.
     */
    private static final FdmUserValue getUserById_aroundBody2(CCExtendedAgentSessionImpl ajc$this, long id, JoinPoint joinPoint) {
        ajc$this.checkAccessSession();
        UserValue user = findById(ajc$this.ccs.getObjectsManager().getCache().getUsers(), id);
        return ajc$this.createFdmUserTransformer().transform(user);
    }

    private static final Object getUserById_aroundBody3$advice(CCExtendedAgentSessionImpl ajc$this, long id, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getUserById_aroundBody2(ajc$this, id, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Same as the lookup by id, but keyed by name; the result goes through the same transformer,
     * so both return the same shape.
     */
    private static final FdmUserValue getUserByName_aroundBody4(CCExtendedAgentSessionImpl ajc$this, String name, JoinPoint joinPoint) {
        ajc$this.checkAccessSession();
        UserValue user = findByName(ajc$this.ccs.getObjectsManager().getCache().getUsers(), name);
        return ajc$this.createFdmUserTransformer().transform(user);
    }

    private static final Object getUserByName_aroundBody5$advice(CCExtendedAgentSessionImpl ajc$this, String name, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getUserByName_aroundBody4(ajc$this, name, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * A missing speed dial surfaces as whatever getSpeedDialById throws; this method adds no
     * handling of its own.
     */
    private static final String getSpeedDialNumberById_aroundBody6(CCExtendedAgentSessionImpl ajc$this, long speedDialId, JoinPoint joinPoint) {
        return ajc$this.getSpeedDialById(speedDialId).getNumber();
    }

    private static final Object getSpeedDialNumberById_aroundBody7$advice(CCExtendedAgentSessionImpl ajc$this, long speedDialId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getSpeedDialNumberById_aroundBody6(ajc$this, speedDialId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * If the cache lookup yields null, value.getValue() throws NullPointerException, which the
     * advice converts. Only id, code, number and description are copied into the light value.
     */
    private static final SpeedDialLightValue getSpeedDialById_aroundBody8(CCExtendedAgentSessionImpl ajc$this, long speedDialId, JoinPoint joinPoint) {
        ajc$this.checkAccessSession();
        SpeedDialAdapter value = findById(ajc$this.ccs.getObjectsManager().getCache().getSpeedDials(), speedDialId);
        return new SpeedDialLightValue(value.getValue().getId(), value.getValue().getCode(), value.getValue().getNumber(), value.getValue().getDescription());
    }

    private static final Object getSpeedDialById_aroundBody9$advice(CCExtendedAgentSessionImpl ajc$this, long speedDialId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getSpeedDialById_aroundBody8(ajc$this, speedDialId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Lookups by id and by name use the same conversion, so both return the same value shape.
     */
    private static final FdmUserGroupValue getSkillById_aroundBody10(CCExtendedAgentSessionImpl ajc$this, long id, JoinPoint joinPoint) {
        ajc$this.checkAccessSession();
        return createFdmUserGroupValue(findById(ajc$this.ccs.getObjectsManager().getCache().getSkills(), id));
    }

    private static final Object getSkillById_aroundBody11$advice(CCExtendedAgentSessionImpl ajc$this, long id, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getSkillById_aroundBody10(ajc$this, id, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * The output keeps the order of ids, and a repeated id yields a repeated entry, since the list
     * is never de-duplicated.
     */
    private static final Collection getSkillsByIds_aroundBody12(CCExtendedAgentSessionImpl ajc$this, Collection ids, JoinPoint joinPoint) {
        ajc$this.checkAccessSession();
        Collection result = new ArrayList();
        // Each id is resolved through getSkillById on this object; if that throws for one id, the
        // whole call fails and no partial list is returned.
        for (Long id : (Collection<Long>) ids) {
            result.add(NamedIdObject.Factory.create(ajc$this.getSkillById(id)));
        }
        return result;
    }

    private static final Object getSkillsByIds_aroundBody13$advice(CCExtendedAgentSessionImpl ajc$this, Collection ids, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getSkillsByIds_aroundBody12(ajc$this, ids, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    private static final FdmUserGroupValue getSkillByName_aroundBody14(CCExtendedAgentSessionImpl ajc$this, String name, JoinPoint joinPoint) {
        ajc$this.checkAccessSession();
        return createFdmUserGroupValue(findByName(ajc$this.ccs.getObjectsManager().getCache().getSkills(), name));
    }

    private static final Object getSkillByName_aroundBody15$advice(CCExtendedAgentSessionImpl ajc$this, String name, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getSkillByName_aroundBody14(ajc$this, name, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * The agent-to-skill lookup is done by UserSessionUtil against the cache; each skill it yields
     * is converted with createFdmUserGroupValue.
     */
    private static final Collection getAgentSkills_aroundBody16(CCExtendedAgentSessionImpl ajc$this, long agentId, JoinPoint joinPoint) {
        ajc$this.checkAccessSession();
        return UserSessionUtil.getUserSkills(agentId, ajc$this.ccs.getObjectsManager().getCache(), skill -> {
            return createFdmUserGroupValue(skill);
        });
    }

    private static final Object getAgentSkills_aroundBody17$advice(CCExtendedAgentSessionImpl ajc$this, long agentId, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getAgentSkills_aroundBody16(ajc$this, agentId, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns every skill in the cache, in the storage's iteration order; an empty cache gives an
     * empty list.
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
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Ids with no skill in the cache are skipped, so the result can be shorter than ids. Its order
     * follows the iteration order of the given set.
     */
    private static final Collection getSkills_aroundBody20(CCExtendedAgentSessionImpl ajc$this, Set ids, JoinPoint joinPoint) {
        Collection result = new ArrayList();
        ObjectStorage<UserGroupFullValue> skills = ajc$this.ccs.getObjectsManager().getCache().getSkills();
        // A null element in ids throws NullPointerException at longValue(), which the advice
        // rethrows as VCCServerRuntimeException.
        for (Long id : (Set<Long>) ids) {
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
            result = getSkills_aroundBody20(ajc$this, ids, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Returns the ids of agents who hold the skills of exactly one side of a pair, pooled over all
     * pairs into one set. Example: if the skills in first cover agents {1, 2, 3} and those in
     * second cover {2, 4}, the pair adds 1, 3 and 4. An id produced by several pairs appears once,
     * and an empty pair collection gives an empty set.
     */
    private static final Set getSkillsUsersDisjoint_aroundBody22(CCExtendedAgentSessionImpl ajc$this, Collection skillsPairs, JoinPoint joinPoint) {
        Set result = new HashSet();
        ObjectStorage<UserGroupFullValue> skills = ajc$this.ccs.getObjectsManager().getCache().getSkills();
        // Each element must be a Pair whose first and second are sets of skill ids; any other
        // element fails the cast with ClassCastException.
        for (Object pair : (Collection) skillsPairs) {
            Set<Long> skills1 = (Set<Long>) ((Pair) pair).first;
            Set<Long> skills2 = (Set<Long>) ((Pair) pair).second;
            // Agent ids are collected into a set before comparing, so an agent linked to several
            // skills on the same side counts once.
            Set<Long> agents1 = skills.findByIds(skills1).stream().flatMap(s -> {
                return Arrays.stream(s.getUserKeys());
            }).map(u -> {
                return Long.valueOf(u.getId());
            }).collect(Collectors.toSet());
            Set<Long> agents2 = skills.findByIds(skills2).stream().flatMap(s -> {
                return Arrays.stream(s.getUserKeys());
            }).map(u -> {
                return Long.valueOf(u.getId());
            }).collect(Collectors.toSet());
            // Both directions are added, so each pair contributes the symmetric difference of its
            // two agent sets, not only the agents found on the first side.
            agents1.stream().filter(id -> {
                return !agents2.contains(id);
            }).forEach(result::add);
            agents2.stream().filter(id2 -> {
                return !agents1.contains(id2);
            }).forEach(result::add);
        }
        return result;
    }

    private static final Object getSkillsUsersDisjoint_aroundBody23$advice(CCExtendedAgentSessionImpl ajc$this, Collection skillsPairs, JoinPoint outerJoinPoint, UIClientLogger aspectInstance, AroundClosure aroundClosure, JoinPoint joinPoint) {
        Object result = null;
        try {
            UIClientLogger.logInvocation(joinPoint);
            AroundClosure aroundclosure = aroundClosure;
            result = getSkillsUsersDisjoint_aroundBody22(ajc$this, skillsPairs, outerJoinPoint);
            UIClientLogger.logReturn(joinPoint);
        } catch (RuntimeException e) {
            UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogger().info(new StringBuilder(String.valueOf(UIClientLogger.ajc$inlineAccessMethod$com_syratec_aop_UIClientLogger$com_syratec_aop_UIClientLogger$getLogIDPrefix(joinPoint.getThis()))).append("RuntimeException occured").toString(), e);
            throw new VCCServerRuntimeException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Copies only id, name, MotD and the ids of the skill's prompts; no other field of the skill
     * is carried into the result.
     */
    private static final FdmUserGroupValue createFdmUserGroupValue_aroundBody24(UserGroupFullValue value, JoinPoint joinPoint) {
        return new FdmUserGroupValue(value.getId(), value.getName(), value.getMotD(), getPromptIds(value.getPrompts()));
    }
}
