/*
 * Serves the User entity home: it finds, creates and removes users through Hibernate named or
 * inline queries scoped by domain id, and reads related roles, user groups and DNIS mappings.
 * Lookups return lightweight local objects built from a user id and the home's partition id. A
 * prefetch flag chooses between a query that loads whole User rows and one that selects only ids.
 * Value lookups instead turn loaded entities into UserValue objects, then fill in skill levels and
 * individual roles through fillUserValueWithLevelsAndRoles.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.cc.interfaces.UserGroupKeyValue;
import com.syratec.datamodel.entities.customer.PwdResetRequest;
import com.syratec.datamodel.entities.customer.User;
import com.syratec.datamodel.entities.customer.UserSkillLevel;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.SecureValue;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.RoleValue;
import com.syratec.inf.interfaces.UserKeyValue;
import com.syratec.inf.interfaces.UserLocal;
import com.syratec.inf.interfaces.UserLocalHome;
import com.syratec.inf.interfaces.UserMainLocal;
import com.syratec.inf.interfaces.UserValue;
import com.syratec.util.UserRoles;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class UserLocalHomeImpl extends EntityHomeObject<User, UserLocal, UserLocalImpl, Long> implements UserLocalHome {

    /**
     * Every local object returned here is built from just a primary key and this home's partition
     * id; no entity is handed out.
     */
    private UserLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(UserLocalImpl.class, getPartitionId(), primaryKey);
    }

    @Override
    public UserLocal create(Long partitionId, Long domainId, UserValue value, SecureValue password) {
        UserMainLocal userMainLocal;
        try {
            userMainLocal = LocalHomes.getUserMainHome(true).create(value.getName(), password.getValue(), partitionId, domainId);
        } catch (CreateException e) {
            throw new EJBException(e);
        }
        final User e = new User((Long) userMainLocal.getPrimaryKey(), value.getName());
        e.setDomainId(domainId);
        getCurrentSession().persist(e);
        e.setUserValue(getCurrentSession(), value);
        value.setId(e.getId());
        return createLocalObject(e.getId());
    }

    @Override
    public UserLocal findByName(String name, Long domainId, boolean prefetch) throws ObjectNotFoundException {
        if (prefetch) {
            User e = (User) getNamedQuery("User.findByDomainIdName")
                    .setParameter("domainId", domainId)
                    .setParameter("name", name)
                    .uniqueResult();
            if (e == null)
                throw new ObjectNotFoundException("Unable to find User by domainId " + domainId + " AND name '" + name + "'");
            return createLocalObject(e.getId());
        } else {
            Long id = (Long) getNamedQuery("User.findIdByDomainIdName")
                    .setParameter("domainId", domainId)
                    .setParameter("name", name)
                    .uniqueResult();
            if (id == null)
                throw new ObjectNotFoundException("Unable to find User by name '" + name + "'");
            return createLocalObject(id);
        }
    }

    @Override
    public UserLocal findByExtension(String extension, Long domainId, boolean prefetch) throws ObjectNotFoundException {
        String query;
        if (prefetch)
            query = "User.selectByDomainIdExtension";
        else
            query = "User.selectIdByDomainIdExtension";
        List<?> result = getNamedQuery(query)
            .setParameter("domainId", domainId)
            .setParameter("extension", extension)
            .list();
        if (result.isEmpty())
            throw new ObjectNotFoundException("Unable to find User by extension '" + extension + "' AND domainId " + domainId);

        return createLocalObject(prefetch ? ((User) result.get(0)).getId() : (Long) result.get(0));
    }

    @Override
    public Collection<UserLocal> findByDomainId(Long domainId, boolean prefetch) {
        if (prefetch) {
            List<?> result = getNamedQuery("User.findByDomainId")
                .setParameter("domainId", domainId)
                .list();
            List<UserLocal> locals = new ArrayList<UserLocal>(result.size());
            for (Object object : result) {
                User e = (User) object;
                locals.add(createLocalObject(e.getId()));
            }
            return Collections.unmodifiableCollection(locals);
        } else {
            List<?> result = getNamedQuery("User.findIdsByDomainId")
                .setParameter("domainId", domainId)
                .list();
            List<UserLocal> locals = new ArrayList<UserLocal>(result.size());
            for (Object object : result) {
                Long id = (Long) object;
                locals.add(createLocalObject(id));
            }
            return Collections.unmodifiableCollection(locals);
        }
    }

    @Override
    public Collection<UserLocal> findByDomainIdAndUserIds(Long domainId, Collection<Long> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<?> result = getCurrentSession()
            .createQuery("SELECT o.id FROM User o WHERE o.domainId = :domainId AND o.id IN (:ids)")
            .setParameter("domainId", domainId)
            .setParameterList("ids", userIds)
            .list();
        List<UserLocal> locals = new ArrayList<UserLocal>(result.size());
        for (Object object : result) {
            locals.add(createLocalObject((Long) object));
        }
        return Collections.unmodifiableCollection(locals);
    }

    @Override
    public UserLocal findById(Long id, Long domainId, boolean prefetch) throws ObjectNotFoundException {
        String query = prefetch ? "User.findByIdDomainId" : "User.findIdByIdDomainId";
        Object result = getNamedQuery(query)
                .setParameter("id", id)
                .setParameter("domainId", domainId)
                .uniqueResult();
        if (result == null)
            throw new ObjectNotFoundException("Unable to find User by Id " + id + " and domainId " + domainId);
        return createLocalObject(id);
    }

    @Override
    public UserLocal getByPasswordResetRequestHash(String hash, Long domainId) throws ObjectNotFoundException {
        PwdResetRequest pwdRR = (PwdResetRequest) getNamedQuery("PwdResetRequest.findByRequestHashDomainId")
            .setParameter("hash", hash)
            .setParameter("domainId", domainId)
            .uniqueResult();
        if (pwdRR == null)
            throw new ObjectNotFoundException("Unable to find pwdResetRequest by hash '" + hash + "' and domainId " + domainId);
        if (pwdRR.getExpirationTime() < System.currentTimeMillis())
            return null;//add not to throw exception if link expired
        return createLocalObject(pwdRR.getUser().getId());
    }

    @Override
    public Collection<UserValue> getValuesByDomainId(Long domainId) {
        Session session = getCurrentSession();
        Collection<?> result = session.getNamedQuery("User.findByDomainId").setParameter("domainId", domainId).list();
        Collection<UserValue> values = new ArrayList<UserValue>(result.size());
        for (Object object : result) {
            User e = (User) object;
            values.add(e.getUserValue());
        }
        fillUserValueWithLevelsAndRoles(session, values, false);
        return values;
    }

    @Override
    public Collection<UserValue> getValuesByDomainIdAndProfileId(Long domainId, Long profileId) {
        Session session = getCurrentSession();
        Collection<?> result = session.createQuery(
                "SELECT o FROM User o WHERE o.domainId = :domainId AND o.userProfile.id = :profileId")
                .setParameter("domainId", domainId).setParameter("profileId", profileId).list();
        return toValues(session, result);
    }

    @Override
    public Collection<UserValue> getValuesByDomainIdAndUserIds(Long domainId, Collection<Long> userIds) {
        if (userIds == null || userIds.isEmpty()) {
            return new ArrayList<UserValue>();
        }
        Session session = getCurrentSession();
        Collection<?> result = session.createQuery("SELECT o FROM User o WHERE o.domainId = :domainId AND o.id IN (:ids)")
                .setParameter("domainId", domainId).setParameterList("ids", userIds).list();
        return toValues(session, result);
    }

    /**
     * Shared conversion for the inline queries; every element must be a User.
     * fillUserValueWithLevelsAndRoles is called with false, which selects the user-main home it
     * uses.
     */
    private static Collection<UserValue> toValues(Session session, Collection<?> users) {
        Collection<UserValue> values = new ArrayList<UserValue>(users.size());
        for (Object object : users) {
            values.add(((User) object).getUserValue());
        }
        fillUserValueWithLevelsAndRoles(session, values, false);
        return values;
    }

    @Override
    public UserValue getValueById(Long id, Long domainId) throws ObjectNotFoundException {
        Session session = getCurrentSession();
        User e = (User) session.getNamedQuery("User.findByIdDomainId").setParameter("id", id).setParameter("domainId", domainId).uniqueResult();
        if (e == null)
            throw new ObjectNotFoundException("Unable to find User by Id " + id + " and domainId " + domainId);
        UserValue value = e.getUserValue();
        fillUserValueWithLevelsAndRoles(session, Collections.singleton(value), false);
        return value;
    }

    @Override
    public Collection<String> getExtensionsByDomainId(Long domainId) {
        // The raw list from the named query is returned unchecked as strings; its element type
        // depends on what the query selects.
        return getNamedQuery("User.selectExtensionsByDomainId").setParameter("domainId", domainId).list();
    }

    @Override
    public Collection<UserKeyValue> getValuesByExtension(Long domainId, String extension) {
        Collection<?> result = getNamedQuery("User.selectByDomainIdExtension").setParameter("domainId", domainId).setParameter("extension", extension).list();
        Collection<UserKeyValue> values = new ArrayList<UserKeyValue>(result.size());
        for (Object object : result) {
            User e = (User) object;
            values.add(e.getUserKeyValue());
        }
        return values;
    }

    @Override
    public Collection<Long> getUserIdsWithOutOfRangeExtension(Long domainId, int minExtLen, int maxExtLen) {
        return getNamedQuery("User.selectWithOutOfRangeExtension")
                .setParameter("domainId", domainId)
                .setParameter("min_ext_len", minExtLen)
                .setParameter("max_ext_len", maxExtLen)
                .list();
    }

    @Override
    public Collection<UserKeyValue> getOtherValuesByExtension(Long exceptUserId, Long domainId, String extension) {
        Collection<?> result = getNamedQuery("User.selectOthersByDomainIdExtension")
                .setParameter("exceptId", exceptUserId)
                .setParameter("domainId", domainId)
                .setParameter("extension", extension)
                .list();
        Collection<UserKeyValue> values = new ArrayList<UserKeyValue>(result.size());
        for (Object object : result) {
            User e = (User) object;
            values.add(e.getUserKeyValue());
        }
        return values;
    }

    @Override
    public int getTotalUsers(Long domainId) {
        return ((Number) getNamedQuery("User.countUsers").setParameter("domainId", domainId).uniqueResult()).intValue();
    }

    @Override
    public void removeByDomainId(Long domainId) {
        List<?> result = getNamedQuery("User.findByDomainId").setParameter("domainId", domainId).list();
        Session session = getCurrentSession();
        for (Object object : result) {
            User e = (User) object;
            session.delete(e);
        }
    }

    @Override
    public Collection<Long> getUserProfileRoleIds(Long id, Long domainId) throws ObjectNotFoundException {
        List<?> result = getNamedQuery("User.selectUserProfileIdByIdDomainId")
                .setParameter("id", id)
                .setParameter("domainId", domainId)
                .list();
        if (result.isEmpty())
            throw new ObjectNotFoundException("Unable to find User by Id " + id + " and domainId " + domainId);
        Long userProfileId = (Long) result.get(0);
        if (userProfileId != null)
            return getNamedQuery("UserProfile.selectRoleIdsByIdDomainId")
                    .setParameter("id", userProfileId)
                    .setParameter("domainId", domainId)
                    .list();
        else
            return null;
    }

    @Override
    public Collection<RoleValue> getUserProfileRoleValues(Long id, Long domainId) throws ObjectNotFoundException {
        List<Object[]> result = getNamedQuery("User.selectUserProfileIdAndRolesByIdDomainId")
                .setParameter("id", id)
                .setParameter("domainId", domainId)
                .list();
        if (result.isEmpty())
            throw new ObjectNotFoundException("Unable to find User by Id " + id + " and domainId " + domainId);
        Collection<RoleValue> values = new ArrayList<RoleValue>();
        Map<Long, String> userRoles = UserRoles.getInstance();
        for(Object[] row : result) {
            if (row[0] == null) {
                // if users profile id is not set then return null
                // that mean the user use individual roles
                return null;
            }

            Long roleId = (Long) row[1];
            if(roleId != null) {
                String roleName = userRoles.get(roleId);
                if(roleName != null) {
                    values.add(new RoleValue(roleId, roleName));
                }
            }
        }
        return values;
    }

    @Override
    public Collection<UserGroupKeyValue> getUserGroupValues(Long userId) throws ObjectNotFoundException {
        List<?> result = getNamedQuery("User.selectUserProfileIdById")
                .setParameter("id", userId)
                .list();
        if (result.isEmpty())
            throw new ObjectNotFoundException("Unable to find User by Id " + userId);
        Long userProfileId = (Long) result.get(0);

        String query;
        if(userProfileId != null) {
            // the user has profile - use UserProfile's setting for specify user groups
            query = "User.selectUserProfileUserGroupKeys";
        } else {
            // the user has personal settings for user groups
            query = "User.selectUserGroupKeys";
        }

        List<?> list = getNamedQuery(query)
                .setParameter("id", userId)
                .list();

        Collection<UserGroupKeyValue> ret = new ArrayList<UserGroupKeyValue>(list.size());
        for(Object o : list) {
            Object[] key = (Object[]) o;
            ret.add(new UserGroupKeyValue((Long) key[0], (String) key[1]));
        }
        return ret;
    }

    /**
     * Changes the given values in place. Skill levels come from the session first, then individual
     * roles come from the user-main home chosen by the flag. This is the same getUserMainHome
     * switch to which create passes true.
     */
    public static void fillUserValueWithLevelsAndRoles(Session session, Collection<UserValue> values, boolean useEjbReadWrite) {
        UserSkillLevel.fillUserValuesWithSkillLevels(session, values);

        LocalHomes.getUserMainHome(useEjbReadWrite).fillUserValuesWithIndividualRoles(values);
    }

    @Override
    public Map<Long, Long> getDNISIdToUserIdMap(Long domainId) {
        Map<Long, Long> map = new HashMap<Long, Long>();
        List<?> result = getNamedQuery("User.selectDnisIdUserIdByDomainId")
            .setParameter("domainId", domainId)
            .list();
        for (Object object : result) {
            Object[] row = (Object[]) object;
            map.put((Long) row[0], (Long) row[1]);
        }
        return map;
    }
}
