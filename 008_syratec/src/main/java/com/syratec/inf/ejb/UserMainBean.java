/*
 * A persistent user record whose fields and relations are abstract accessors that the container
 * implements, with helper methods built on them. When the user has a partition, role lookup, the
 * customer-side user and password hashing go through the per-partition user home from
 * CustomerLocalHomes, keyed by the partition and its first domain. Without a partition they fall
 * back to individual roles and the local password hash. ejbCreate sets id, name, password and
 * logging level, and ejbPostCreate links partition and domain. Removal also deletes the
 * customer-side user and its callbacks.
 */
package com.syratec.inf.ejb;

import com.syratec.auth.AuthUtils;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.freedom.ClientLogLevel;
import com.syratec.inf.DBInfo;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.NoticeAcceptLocal;
import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.PwdMatchPreviousException;
import com.syratec.inf.interfaces.RoleLocal;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.SatPermissionLocal;
import com.syratec.inf.interfaces.SatSpecialPermissionLocal;
import com.syratec.inf.interfaces.UserLightValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserMainKeyValue;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserMainLocalHome;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.inf.interfaces.ValueObjectExtractor;
import com.syratec.sat.AdvancedSearch;
import com.syratec.sat.SATSpecialPermission;
import com.syratec.util.CustomerLocalHomes;
import com.syratec.util.UserRoles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * Abstract CMP entity: the concrete methods here read and write state only through the abstract
 * accessors supplied for the container.
 */
@AdvancedSearch.Name("User")
public abstract class UserMainBean implements EntityBean {

    private static final String RCSID =
            "$Id$";
    private static final Logger log = Logger.getLogger(UserMainBean.class);

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract String getName();

    public abstract void setName(String name);

    @AdvancedSearch.Ignore
    public abstract String getPasswordHash();

    public abstract void setPasswordHash(String passwordHash);

    public abstract Integer getClientLoggingLevel();

    public abstract void setClientLoggingLevel(Integer clientLoggingLevel);

    public abstract Collection<NoticeAcceptLocal> getNoticeAcceptances();

    public abstract void setNoticeAcceptances(Collection<NoticeAcceptLocal> noticeAcceptances);

    public abstract Collection<SatPermissionLocal> getSatPermissions();

    public abstract void setSatPermissions(Collection<SatPermissionLocal> satPermissions);

    /**
     * Used to link to sat_special_permissions. Not to be confused with
     * sat_permissions, which performs a similar function for normal
     * sat_permissions
     */
    public abstract Collection<SatSpecialPermissionLocal> getSatSpecialPermissions();

    public abstract void setSatSpecialPermissions(Collection<SatSpecialPermissionLocal> satSpecialPermissions);

    /**
     * Maps related special-permission entities to enum constants by id: the ids go into a set, and
     * each SATSpecialPermission constant is kept if its getId() is in that set. Ids that match no
     * constant are dropped. Because the result is an EnumSet, it iterates in declaration order.
     */
    public Set<SATSpecialPermission> getSatSpecialPermissionsSet() {
        Set<Long> permissions = new HashSet<Long>();
        for (SatSpecialPermissionLocal permission : this.getSatSpecialPermissions()) {
            permissions.add(permission.getId());
        }
        Set<SATSpecialPermission> result = EnumSet.noneOf(SATSpecialPermission.class);
        for (SATSpecialPermission permission : SATSpecialPermission.values()) {
            if (permissions.contains(permission.getId())) {
                result.add(permission);
            }
        }
        return result;
    }

    /**
     * individual roles
     */
    public abstract Collection<RoleLocal> getIndividualRoles();

    /**
     * individual roles
     */
    public abstract void setIndividualRoles(Collection<RoleLocal> individualRoles);

    /**
     * Replaces rather than merges: the relation is cleared first and then filled with the role
     * entities that the role home resolves from the given values, so roles absent from the
     * argument are removed.
     */
    public void setIndividualRolesValues(Collection<RoleValue> roles) {
        getIndividualRoles().clear();
        getIndividualRoles().addAll(LocalHomes.getRoleHome(true).getByValues(roles));
    }

    /**
     * Converts only the individual role entities; partition-profile roles are not included, unlike
     * getRoleValues.
     */
    public Collection<RoleValue> getIndividualRoleValues() {
        Collection<RoleValue> values = new ArrayList<RoleValue>();
        for (RoleLocal roleLocal : getIndividualRoles()) {
            values.add(roleLocal.getRoleValue());
        }
        return values;
    }

    /**
     * Collects role names from getRoleValues into a set, so two roles with the same name collapse
     * to one entry.
     */
    public Set<String> getUserRoles() {
        Set<String> names = new HashSet<String>();
        for (RoleValue role : getRoleValues()) {
            names.add(role.getName());
        }
        return names;
    }

    /**
     * Reads partition and domain inside a joinable transaction that is always ended in finally,
     * then does the customer lookup outside it. With a partition, roles come from the
     * customer-side profile for this user and domain. If there is no partition, or that call
     * returns null, individual roles are read in a second joinable transaction. For example, a
     * user with no partition and individual roles A and B yields the values of A and B.
     */
    public Collection<RoleValue> getRoleValues() {
        Collection<RoleValue> values = null;
        PartitionLocal partLocal = null;
        DomainLocal domainLocal = null;
        {
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            try {
                partLocal = this.getPartition();
                if (partLocal != null) {
                    domainLocal = this.getDomain();
                }
                tx.commit();
            } finally {
                tx.end();
            }
        }
        if (partLocal != null) {
            if (domainLocal == null) {
                // A partition with no linked domain is reported as an error rather than silently
                // falling back, because the customer lookup needs a domain id.
                throw new EJBException("User '" + getName() + "' (ID: " + getId() + ") has partition " + partLocal.getPrimaryKey() + " but does not have domain");
            }
            try {
                // A missing customer-side user is turned into an unchecked EJBException carrying
                // the user and partition ids.
                values = CustomerLocalHomes.getUserHome((Long) partLocal.getPrimaryKey()).getUserProfileRoleValues(
                        this.getId(), (Long) domainLocal.getPrimaryKey());
            } catch (ObjectNotFoundException e) {
                throw new EJBException("Unable to find customer part of user '" + getName() +
                        "' (ID: " + getId() +
                        ", Partition ID: " + partLocal.getPrimaryKey() + ")", e);
            }
        }
        if (values == null) {
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            try {
                values = new ArrayList<RoleValue>();
                for (RoleLocal roleLocal : getIndividualRoles()) {
                    values.add(roleLocal.getRoleValue());
                }
                tx.commit();
            } finally {
                tx.end();
            }
        }
        return values;
    }

    /**
     * Resolves the role by id, so a missing role raises FinderException to the caller and nothing
     * is added.
     */
    public void addIndividualRole(RoleValue roleVal) throws FinderException {
        RoleLocal roleLocal = LocalHomes.getRoleHome(true).findByPrimaryKey(roleVal.getId());
        getIndividualRoles().add(roleLocal);
    }

    /**
     * Unlike addIndividualRole, a missing role is wrapped in an unchecked EJBException.
     */
    public void removeIndividualRole(RoleValue roleVal) {
        RoleLocal roleLocal;
        try {
            roleLocal = LocalHomes.getRoleHome(true).findByPrimaryKey(roleVal.getId());
        } catch (FinderException e) {
            throw new EJBException(e);
        }
        getIndividualRoles().remove(roleLocal);
    }

    @AdvancedSearch.Name("Account")
    public abstract PartitionLocal getPartition();

    public abstract void setPartition(PartitionLocal partition);

    @Deprecated
    public abstract Collection<DomainLocal> getDomains();

    public abstract void setDomains(Collection<DomainLocal> domains);

    /**
     * Returns whichever domain the relation's iterator yields first, or null when the user has
     * none; getRoleValues and getUser rely on this single domain.
     */
    public DomainLocal getDomain() {
        Collection<DomainLocal> domains = getDomains();
        return domains.isEmpty() ? null : domains.iterator().next();
    }

    /**
     * Applies the extractor to every linked domain and returns one value per domain, in iteration
     * order.
     */
    public <TValueObject> Collection<TValueObject> getDomainValues(ValueObjectExtractor<DomainLocal, TValueObject> extractor) {
        Collection<TValueObject> result = new ArrayList<TValueObject>();
        for (DomainLocal domain : this.getDomains()) {
            result.add(extractor.getValueObject(domain));
        }
        return result;
    }

    /**
     * Uses the same transactional read as getRoleValues, but a missing partition or domain yields
     * null instead of an exception. A partition and domain with no matching customer-side user
     * raises EJBException.
     */
    public UserLocal getUser() {
        UserLocal userLocal = null;
        PartitionLocal partLocal = null;
        DomainLocal domainLocal = null;
        {
            Transaction tx = TransactionUtils.beginJoinableTransaction();
            try {
                partLocal = this.getPartition();
                if (partLocal != null) {
                    domainLocal = this.getDomain();
                }
                tx.commit();
            } finally {
                tx.end();
            }
        }
        if (partLocal != null && domainLocal != null) {
            try {
                userLocal = CustomerLocalHomes.getUserHome((Long) partLocal.getPrimaryKey()).
                        findById(getId(), (Long) domainLocal.getPrimaryKey(), false);
            } catch (ObjectNotFoundException e) {
                throw new EJBException("Unable to find customer part of user '" + getName() +
                        "' (ID: " + getId() + ", DomainID: " + domainLocal.getPrimaryKey() +
                        ", PartitionID: " + partLocal.getPrimaryKey() + ")", e);
            }
        }
        return userLocal;
    }

    public void setPassword(String password) {
        setPasswordHash(AuthUtils.createPasswordHash(password));
    }

    /**
     * A customer-side user hashes its own password and may reject it with
     * PwdMatchPreviousException; a user without one just gets a new local hash through
     * setPassword.
     */
    public void hashAndSetPassword(String password) throws PwdMatchPreviousException {
        UserLocal userLocal = getUser();
        if (userLocal != null) {
            userLocal.hashAndSetPassword(password);
        } else {
            setPassword(password);
        }
    }

    /**
     * Loads the user by primary key through this bean's local home, so an unknown id raises
     * FinderException. The check goes through getUserRoles, so it uses partition-profile roles
     * when the user has a partition.
     */
    public boolean ejbHomeCheckUserRole(Long userId, String roleName) throws FinderException {
        UserMainLocal userLocal = ((UserMainLocalHome) context.getEJBLocalHome()).findByPrimaryKey(userId);
        return userLocal.getUserRoles().contains(roleName);
    }

    public abstract UserMainKeyValue getUserMainKeyValue();

    /**
     * Builds a system user value straight from this record: the full name repeats the name, the
     * flags array has 256 entries all false, and roles come only from individual roles.
     */
    public UserValue getSystemUserValue() {
        UserValue v = new UserValue();
        v.setId(this.getId());
        v.setName(this.getName());
        v.setFlags(new boolean[ 256]);
        v.setFullName(this.getName());
        Collection<RoleValue> values = new ArrayList<RoleValue>();
        for (RoleLocal role : this.getIndividualRoles()) {
            values.add(role.getRoleValue());
        }
        v.setRoles(values.toArray(new RoleValue[values.size()]));
        return v;
    }

    /**
     * Same as getSystemUserValue but with no roles.
     */
    public UserLightValue getSystemUserLightValue() {
        UserLightValue v = new UserLightValue();
        v.setId(this.getId());
        v.setName(this.getName());
        v.setFlags(new boolean[ 256]);
        v.setFullName(this.getName());
        return v;
    }

    public abstract Collection<Object> ejbSelectGeneric(String query, Object[] args) throws FinderException;

    public abstract Collection<Object> ejbSelectGenericSimple(String query, Object[] args) throws FinderException;

    /**
     * Runs the caller-supplied query through the generic selector and returns its raw results.
     */
    public Collection<Object> ejbHomeExecuteQL(String query, Object[] args) throws FinderException {
        return ejbSelectGeneric(query, args);
    }

    /**
     * gets dbInfo of corresponding Partition
     *
     * @return dbInfo of corresponding Partition
     */
    public DBInfo getDBInfo() {
        PartitionLocal partLocal = this.getPartition();
        // Null when the user has no partition.
        return partLocal != null ? partLocal.getDBInfo() : null;
    }

    /**
     * Adds individual roles to many user values with one query instead of one per user. Only
     * values whose user profile key is null take part; their ids form the IN list, and the map
     * finds the value for each returned user. Roles whose id has no name in UserRoles are skipped.
     * For example, ids 7 (no key), 8 (keyed) and 9 (no key) give the list (7,9), and 8 is left
     * untouched.
     */
    public void ejbHomeFillUserValuesWithIndividualRoles(Collection<UserValue> values) {
        if (!values.isEmpty()) {
            // Joining over individualRoles means a user with no individual role is not returned,
            // so that value stays unchanged.
            StringBuilder query = new StringBuilder("SELECT DISTINCT OBJECT(u) FROM UserMain u, IN (u.individualRoles) AS r WHERE u.id IN (");
            String delim = "";
            // A capacity of size / 0.75 + 1 keeps the map under the default load factor, so
            // filling it never rehashes; 3 values give a capacity of 5.
            Map<Long, UserValue> map = new HashMap<Long, UserValue>((int) (values.size() / 0.75f + 1));
            for (UserValue value : values) {
                // only values without a user profile key are filled here
                if (value.getUserProfileKey() == null) {
                    query.append(delim).append(value.getId());
                    delim = ",";
                    map.put(value.getId(), value);
                }
            }
            query.append(')');

            // Skips the query when no value qualified, which would otherwise run with an empty IN
            // () list.
            if (!map.isEmpty()) {
                Map<Long, String> userRoles = UserRoles.getInstance();
                Collection<Object> result;
                try {
                    result = this.ejbSelectGenericSimple(query.toString(), new Object[0]);
                } catch (FinderException e) {
                    throw new EJBException(e);
                }
                for (Object u : result) {
                    UserMainLocal userMainLocal = ((UserMainLocal) u);
                    Long userId = (Long) userMainLocal.getPrimaryKey();
                    UserValue value = map.get(userId);
                    if (value != null) {
                        Collection<RoleLocal> roles = userMainLocal.getIndividualRoles();
                        for (RoleLocal roleLocal : roles) {
                            Long roleId = (Long) roleLocal.getPrimaryKey();
                            String roleName = userRoles.get(roleId);
                            if (roleName != null) {
                                value.addRoleInternal(new RoleValue(roleId, roleName));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Creates a user with no partition or domain; the matching post-create hook links nothing.
     */
    public Long ejbCreateSatUser(String name) throws CreateException {
        setId(IdFactory.getIdFor("User"));
        setName(name);
        // A SAT user's initial password is a random value that must be set explicitly before use.
        setPassword(UUID.randomUUID().toString());
        setClientLoggingLevel(ClientLogLevel.DISABLED.getDbId());
        return getId();
    }

    /**
     * partitionId and domainId are not used here because relationships can only be set once the
     * entity exists, which happens in ejbPostCreate.
     */
    public Long ejbCreate(String name, String password, Long partitionId, Long domainId) throws CreateException {
        setId(IdFactory.getIdFor("User"));
        setName(name);
        setPassword(password);
        setClientLoggingLevel(ClientLogLevel.DISABLED.getDbId());
        return getId();
    }

    public void ejbPostCreate(String name, String password, Long partitionId, Long domainId) throws CreateException {
        try {
            this.setPartition(LocalHomes.getPartitionHome(true).findById(partitionId));
            this.getDomains().add(LocalHomes.getDomainHome(true).findById(domainId));
        } catch (FinderException e) {
            // A missing partition or domain fails creation with a CreateException whose cause is
            // the original finder error.
            CreateException ce = new CreateException(e.getMessage());
            ce.initCause(e);
            throw ce;
        }
    }

    /**
     * Cleanup runs only when the user has a partition whose customer database exists. The
     * customer-side user is removed first, and a missing one is ignored. Callbacks for the user id
     * are removed next, and any failure there is only logged at debug level, so removal of this
     * record still goes ahead.
     */
    public void ejbRemove() throws RemoveException {
        PartitionLocal partLocal = getPartition();
        if (partLocal != null && partLocal.isCustomerDBCreated()) {
            Long id = getId();
            CustomerInfo custInfo = partLocal.getCustomerInfo();
            Long partitionId = custInfo.getPartitionId();
            try {
                CustomerLocalHomes.getUserHome(partitionId).findByPrimaryKey(id).remove();
            } catch (FinderException e) {
                // Ignore
            }
            if (log.isDebugEnabled()) {
                log.debug("going to remove Callbacks related to user with id = " + id);
            }
            try {
                custInfo.getCallbackTable().removeByUserId(id);
            } catch (Exception e) {
                if (log.isDebugEnabled()) {
                    log.debug("unable to remove callbacks for user with id " + id, e);
                }
            }
        }
    }

    /**
     * Set by the container through setEntityContext and cleared in unsetEntityContext;
     * ejbHomeCheckUserRole uses it to reach the local home.
     */
    private EntityContext context;

    public void setEntityContext(EntityContext context) {
        this.context = context;
    }

    public void unsetEntityContext() {
        this.context = null;
    }
}
