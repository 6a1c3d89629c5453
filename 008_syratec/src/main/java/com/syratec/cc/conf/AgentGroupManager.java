/*
 * Creates, updates and removes agent groups of the service's domain through the agent group local
 * home. Each change runs under a lock from the dependency manager, so validation and persistence
 * happen as one step. Create and update both run validate first, which rejects a name already used
 * by another group and any newly added user who lacks an allowed role. After each stored change,
 * the same value is pushed to or removed from the objects manager so its cached view matches
 * storage. Declared not-found, name and role exceptions pass through unchanged; other failures are
 * wrapped in EJBException.
 */
package com.syratec.cc.conf;

import com.syratec.cc.di.ObjectType;
import com.syratec.cc.di.Releasable;
import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AgentGroupLocal;
import com.syratec.cc.interfaces.AgentGroupLocalHome;
import com.syratec.cc.interfaces.AgentGroupUtil;
import com.syratec.cc.interfaces.NameUniquenessException;
import com.syratec.cc.interfaces.RoledId;
import com.syratec.cc.interfaces.UserHasNoRequiredRoleException;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserValue;
import com.google.common.annotations.VisibleForTesting;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

public class AgentGroupManager {
    private static final Logger LOG = Logger.getLogger(AgentGroupManager.class);
    private final CallCenterService ccs;

    public AgentGroupManager(CallCenterService ccs) {
        this.ccs = ccs;
    }

    public long create(AgentGroupFullValue agentGroup) throws
            ObjectNotFoundException,
            NameUniquenessException,
            UserHasNoRequiredRoleException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to create agent group: " + agentGroup);
        }
        LOG.trace("acquire for lock");
        // The lock is taken before validation so the name check and the insert cannot interleave
        // with another agent group change; the finally block releases it on every path, including
        // failures.
        Releasable lock = ccs.getDependManager().lock(
                ObjectType.AGENT_GROUP, 14);
        try {
            LOG.trace("lock is obtained");
            validate(agentGroup);
            // The value cached and returned is the one read back from the created local, so it
            // carries the id assigned at creation rather than the input's id.
            agentGroup = getAgentGroupLocalHome().create(ccs.getDomainId(), agentGroup)
                    .getAgentGroupFullValue();
            ccs.getObjectsManager().update(
                    com.syratec.cc.objects.ObjectType.AGENT_GROUP, agentGroup);
            if (LOG.isDebugEnabled()) {
                LOG.debug("created agent group: " + agentGroup);
            }
            return agentGroup.getId();
        } catch (ObjectNotFoundException | NameUniquenessException | UserHasNoRequiredRoleException e) {
            throw e;
        } catch (Exception e) {
            throw new EJBException(e);
        } finally {
            lock.release();
        }
    }

    @VisibleForTesting
    AgentGroupLocalHome getAgentGroupLocalHome() {
        return AgentGroupUtil.getLocalHome(ccs.getPartitionId());
    }

    public void update(AgentGroupFullValue agentGroup) throws
            ObjectNotFoundException,
            NameUniquenessException,
            UserHasNoRequiredRoleException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to update agent group: " + agentGroup);
        }
        LOG.trace("acquire for lock");
        Releasable lock = ccs.getDependManager().lock(
                ObjectType.AGENT_GROUP, 14);
        try {
            LOG.trace("lock is obtained");
            // Looking the group up before validating means an unknown id fails with
            // ObjectNotFoundException before the name and role checks run.
            AgentGroupLocal local = getAgentGroupLocalHome().findByIdDomainId(
                    agentGroup.getId(), ccs.getDomainId());
            validate(agentGroup);
            local.setAgentGroupFullValue(agentGroup);
            // The cache is fed the value read back from the local after the set, not the caller's
            // input.
            ccs.getObjectsManager().update(
                    com.syratec.cc.objects.ObjectType.AGENT_GROUP, local.getAgentGroupFullValue());
        } catch (ObjectNotFoundException e) {
            throw e;
        } catch (FinderException e) {
            throw new EJBException(e);
        } finally {
            lock.release();
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("updated agent group: " + agentGroup);
        }
    }

    public AgentGroupFullValue remove(Long agentGroupId,
                                      RoledId roledId) throws ObjectNotFoundException {
        if (LOG.isDebugEnabled()) {
            LOG.debug("going to remove agent group: id = " + agentGroupId
                    + "; roledId = " + roledId);
        }
        LOG.trace("acquire for lock");
        Releasable lock =
                ccs.getDependManager().lock(ObjectType.AGENT_GROUP, 10);
        AgentGroupFullValue oldValueFull;
        try {
            LOG.trace("lock is obtained");

            try {
                AgentGroupLocal group =
                        getAgentGroupLocalHome().findByIdDomainId(agentGroupId,
                                ccs.getDomainId());

                // The full value is read before remove() because it is the method's return value
                // and must be captured while the entity still exists.
                oldValueFull = group.getAgentGroupFullValue();

                group.remove();

                // The objects manager entry is dropped only after the storage removal succeeded;
                // the roledId is passed along to it unchanged.
                ccs.getObjectsManager().remove(com.syratec.cc.objects.ObjectType.AGENT_GROUP,
                        agentGroupId, roledId);
            } catch (ObjectNotFoundException e) {
                throw e;
            } catch (FinderException e) {
                throw new EJBException(e);
            } catch (RemoveException e) {
                throw new EJBException(e);
            }
        } finally {
            lock.release();
        }
        LOG.debug("removed agent group: id=" + agentGroupId);
        return oldValueFull;
    }

    @VisibleForTesting
    void validate(AgentGroupFullValue agentGroup)
            throws NameUniquenessException,
            ObjectNotFoundException,
            UserHasNoRequiredRoleException {
        LOG.trace("validate()");
        validateNameUniqueness(agentGroup);
        // Only users in the added part of the user set are role-checked; users already in the
        // group or being removed are not.
        validateRoles(agentGroup.getUsers().getAdded());
    }

    private void validateNameUniqueness(AgentGroupFullValue agentGroup) throws NameUniquenessException {
        LOG.trace("validateNameUniqueness()");
        try {
            // A finder that throws ObjectNotFoundException means the name is free. An existing
            // group with the name is a conflict unless it is the same group: updating group 7
            // without renaming it passes, while a new group with a null id fails because
            // local.getId().equals(null) is false.
            AgentGroupLocal local = getAgentGroupLocalHome().findByNameDomainId(
                    agentGroup.getName(), ccs.getDomainId());
            if (!local.getId().equals(agentGroup.getId())) {
                throw new NameUniquenessException(NamedIdObject.Factory.create(
                        local.getId(), agentGroup.getName()), "Agent Group");
            }
        } catch (ObjectNotFoundException e) {
            // nothing to do
        } catch (FinderException e) {
            throw new EJBException(e);
        }
    }

    private void validateRoles(Collection<Long> usersIds) throws ObjectNotFoundException, UserHasNoRequiredRoleException {
        LOG.trace("validateRoles()");
        // Users come from the objects manager cache, not storage. An absent user fails with
        // ObjectNotFoundException; a present one fails unless some role name is Agent or
        // DomainSupervisor, e.g. roles {Admin} fail while {Admin, Agent} pass. The first failing
        // user stops the loop.
        final Set<String> ALLOWED_ROLES = new HashSet<>(Arrays.asList("Agent", "DomainSupervisor"));
        ObjectStorage<UserValue> users = ccs.getObjectsManager().getCache().getUsers();
        for (Long userId : usersIds) {
            UserValue user = users.findById(userId);
            if (user == null) {
                LOG.info("user not found by ID " + userId);
                throw new ObjectNotFoundException("There is no user with ID " + userId);
            }
            if (!hasAnyRole(user, ALLOWED_ROLES)) {
                throw new UserHasNoRequiredRoleException(user, ALLOWED_ROLES);
            }
        }
    }

    private static boolean hasAnyRole(UserValue user, Set<String> roles) {
        // Role names are matched exactly and case-sensitively by the set lookup; a user with no
        // roles gets false.
        for (RoleValue role : user.getRoles()) {
            if (roles.contains(role.getName())) {
                return true;
            }
        }
        return false;
    }
}
