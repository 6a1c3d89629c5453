/*
 * Creates, looks up, lists and deletes UserProfile entities through the current Hibernate session
 * and named queries. Apart from findValuesByDomainId, callers get lightweight local objects built
 * from this home's partition ID and the profile's ID, not the entities themselves. The two finders
 * and getByUserGroupId query only for IDs and wrap them. create needs two steps: the entity is
 * persisted first, and only then is the full value applied, using the session.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.UserProfileFullValue;
import com.syratec.cc.interfaces.UserProfileLocal;
import com.syratec.cc.interfaces.UserProfileLocalHome;
import com.syratec.datamodel.entities.customer.UserProfile;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.ejb.ObjectNotFoundException;

import org.hibernate.Session;

public class UserProfileLocalHomeImpl extends
        EntityHomeObject<UserProfile, UserProfileLocal, UserProfileLocalImpl, Long> implements
        UserProfileLocalHome {


    /**
     * Only wraps the ID; nothing here checks that a profile with that ID exists.
     */
    private UserProfileLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(UserProfileLocalImpl.class, getPartitionId(), primaryKey);
    }

    @Override
    public UserProfileLocal create(Long domainId, UserProfileFullValue value) {
        UserProfile entity = new UserProfile();
        entity.setUserProfileValue(value);
        entity.setDomainId(domainId);
        Session session = getCurrentSession();
        session.persist(entity); // to set ID!
        // The basic value is set before persist and the full value after it, so the full setter
        // runs on an entity that already has its ID and gets the session to work with.
        entity.setUserProfileFullValue(session, value);
        return createLocalObject(entity.getId());
    }

    @Override
    public UserProfileLocal findByNameDomainId(String name, Long domainId) throws ObjectNotFoundException {
        // uniqueResult gives null when no profile matches, and that becomes
        // ObjectNotFoundException; Hibernate throws if more than one row matches.
        Long id = (Long) getNamedQuery("UserProfile.findIdByDomainIdName").setParameter("domainId", domainId)
                .setParameter("name", name).uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find UserProfile by domainId " + domainId + " and name '"
                    + name + "'");
        }
        return createLocalObject(id);
    }

    @Override
    public UserProfileLocal findByIdDomainId(Long userProfileId, Long domainId) throws ObjectNotFoundException {
        // Both the ID and the domain must match, so an existing ID that belongs to another domain
        // is still reported as not found.
        Long id = (Long) getNamedQuery("UserProfile.findIdByIdDomainId").setParameter("domainId", domainId)
                .setParameter("id", userProfileId).uniqueResult();
        if (id == null) {
            throw new ObjectNotFoundException("Unable to find UserProfile by domainId " + domainId + " and ID "
                    + userProfileId);
        }
        return createLocalObject(id);
    }

    @Override
    public Collection<UserProfileFullValue> findValuesByDomainId(Long domainId) {
        // Returns full values instead of local objects; a domain without profiles yields an empty
        // list. The loop variable called name holds each UserProfile entity.
        List<?> results = getNamedQuery("UserProfile.findByDomainId").setParameter("domainId", domainId).list();
        List<UserProfileFullValue> values = new ArrayList<>(results.size());
        for (Object name : results) {
            UserProfile e = (UserProfile) name;
            values.add(e.getUserProfileFullValue());
        }
        return values;
    }

    @Override
    public void removeByDomainId(Long domainId) {
        // Loads every profile of the domain and deletes them one by one through the session; an
        // empty result deletes nothing.
        List<?> results = getNamedQuery("UserProfile.findByDomainId").setParameter("domainId", domainId).list();
        Session session = getCurrentSession();
        for (Object name : results) {
            UserProfile e = (UserProfile) name;
            session.delete(e);
        }
    }

    @Override
    public Collection<UserProfileLocal> getByUserGroupId(long userGroupId) {
        // This query returns IDs, not entities. Each one is cast to Long and unboxed, so a null ID
        // would throw NullPointerException. The caller gets a read-only view.
        List<?> results = getNamedQuery("UserProfile.selectByUserGroupId").setParameter("user_group_id", userGroupId).list();
        Collection<UserProfileLocal> locals = new ArrayList<>(results.size());
        for (Object o : results) {
            long id = (Long) o;
            locals.add(EntityLocalObject.createLocalObject(UserProfileLocalImpl.class, getPartitionId(), Long.valueOf(id)));
        }
        return Collections.unmodifiableCollection(locals);
    }
}
