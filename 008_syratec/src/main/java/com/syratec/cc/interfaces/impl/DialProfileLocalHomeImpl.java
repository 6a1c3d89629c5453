/*
 * Data access for dial profiles within a domain, run through named Hibernate queries on the
 * current session. create persists a new entity and returns a handle keyed by its id, and the
 * by-name and by-id finders resolve an id within the domain, throwing ObjectNotFoundException when
 * none matches. The list finders return ids, id-name pairs, names or value objects. Several take
 * an optional maxNum that limits the number of rows only when it is non-null. removeByDomainId
 * loads each profile of a domain and then deletes it through the session.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.DialProfileFullValue;
import com.syratec.cc.interfaces.DialProfileLightValue;
import com.syratec.cc.interfaces.DialProfileLocal;
import com.syratec.cc.interfaces.DialProfileLocalHome;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.datamodel.entities.customer.DialProfile;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.NamedIdObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

import org.hibernate.Query;
import org.hibernate.Session;

public class DialProfileLocalHomeImpl extends EntityHomeObject<DialProfile, DialProfileLocal, DialProfileLocalImpl, Long> implements DialProfileLocalHome {

    private DialProfileLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(DialProfileLocalImpl.class, getPartitionId(), primaryKey);
    }

    @Override
    public DialProfileLocal create(Long domainId, DialProfileValue value) {
        DialProfile entity = new DialProfile();
        // The first argument is passed as null, and the profile fields are filled from the value
        // before the domain id is set.
        entity.setDialProfileValue(null, value);
        entity.setDomainId(domainId);
        getCurrentSession().persist(entity);
        // The handle is keyed by the id read right after persist, so the id must be assigned by
        // then.
        return createLocalObject(entity.getId());
    }

    @Override
    public Collection<NamedIdObject<Long>> findIdNameByDomainIdCAV(Long domainId, Long cavId) throws FinderException {
        List<?> results = getNamedQuery("DialProfile.findIdNameByDomainIdCAV")
                .setParameter("domainId", domainId)
                .setParameter("cavId", cavId)
                .list();
        Collection<NamedIdObject<Long>> values = new ArrayList<>();
        for (Object result : results) {
            // Each row is an Object[] with the Long id at index 0 and the String name at index 1;
            // changing the select order of the query would break these casts.
            Object objects[] = (Object[]) result;
            values.add(NamedIdObject.Factory.create((Long) objects[0], (String) objects[1]));
        }
        return values;
    }

    @Override
    public Collection<NamedIdObject<Long>> findIdNameByDomainIdCRMField(Long domainId, Long crmFieldId) throws FinderException {
        List<?> results = getNamedQuery("DialProfile.findIdNameByDomainIdCRMField")
                .setParameter("domainId", domainId)
                .setParameter("crmFieldId", crmFieldId)
                .list();
        Collection<NamedIdObject<Long>> values = new ArrayList<>();
        for (Object result : results) {
            Object objects[] = (Object[]) result;
            values.add(NamedIdObject.Factory.create((Long) objects[0], (String) objects[1]));
        }
        return values;
    }

    @Override
    public Collection<String> findNamesByDomainCRMMapping(Long domainId, Long crmFieldId, Integer maxNum) {
        // With maxNum null every matching name is returned; with maxNum 10 at most ten are.
        Query q = getNamedQuery("DialProfile.findNameByDomainIdCRMMapping")
                .setParameter("domainId", domainId)
                .setParameter("crmFieldId", crmFieldId);
        if (maxNum != null) {
            q.setMaxResults(maxNum);
        }
        // The raw query list is returned as is, so the query must select names only.
        return q.list();
    }

    @Override
    public Collection<DialProfileLightValue> findLightValuesByDomainId(Long domainId) {
        List<?> results = getNamedQuery("DialProfile.findIdNameCRMCriteriaByDomainId")
                .setParameter("domainId", domainId)
                .list();

        List<DialProfileLightValue> values = new ArrayList<>(results.size());
        for (Object result : results) {
            // Rows carry three columns: the Long id, the String name and a third String, which are
            // passed in that order to the light value.
            Object objects[] = (Object[]) result;
            values.add(new DialProfileLightValue((Long) objects[0], (String) objects[1], (String) objects[2]));
        }
        return values;
    }

    @Override
    public Collection<DialProfileFullValue> findValuesByDomainId(Long domainId) {
        List<?> results = getNamedQuery("DialProfile.findByDomainId")
                .setParameter("domainId", domainId)
                .list();

        List<DialProfileFullValue> values = new ArrayList<>(results.size());
        for (Object result : results) {
            DialProfile e = (DialProfile) result;
            // Each loaded entity is converted to its full value object; a domain with no profiles
            // yields an empty list.
            values.add(e.getDialProfileFullValue());
        }
        return values;
    }

    @Override
    public DialProfileLocal findByName(Long domainId, String name) throws FinderException {
        Long id = (Long) getNamedQuery("DialProfile.findIdByDomainIdName")
                .setParameter("domainId", domainId)
                .setParameter("name", name)
                .uniqueResult();

        if (id == null)
            throw new ObjectNotFoundException("Unable to find DialProfile by domainId " + domainId + " and name '" + name + '\'');
        return createLocalObject(id);
    }

    @Override
    public DialProfileLocal findById(Long domainId, Long dialProfileId) throws FinderException {
        // The id is matched together with the domain, so a profile id from another domain is
        // reported as not found.
        Long id = (Long) getNamedQuery("DialProfile.findIdByDomainIdId")
                .setParameter("domainId", domainId)
                .setParameter("id", dialProfileId)
                .uniqueResult();

        if (id == null)
            throw new ObjectNotFoundException("Unable to find DialProfile by domainId " + domainId + " and ID " + dialProfileId);
        return createLocalObject(id);
    }

    @Override
    public void removeByDomainId(Long domainId) {
        List<?> results = getNamedQuery("DialProfile.findByDomainId")
                .setParameter("domainId", domainId)
                .list();

        // Profiles are deleted one entity at a time through the session rather than by a bulk
        // statement; an empty result deletes nothing.
        Session session = getCurrentSession();
        for (Object result : results) {
            DialProfile e = (DialProfile) result;
            session.delete(e);
        }
    }

    @Override
    public Collection<Long> findIdsByAniGroup(Long domainId, Long groupId) {
        // Delegates with a null maxNum, so every matching id is returned.
        return findIdsByAniGroup(domainId, groupId, null);
    }

    @Override
    public Collection<Long> findIdsByAniGroup(Long domainId, Long groupId, Integer maxNum) {
        Query q = getNamedQuery("DialProfile.findIdByDomainIdAniGroup")
                .setParameter("domainId", domainId)
                .setParameter("aniGroupId", groupId);
        if (maxNum != null)
            q.setMaxResults(maxNum);
        return q.list();
    }

    @Override
    public Collection<Long> findIdsByTransConfAniGroup(Long domainId, Long groupId, Integer maxNum) {
        // Same shape as findIdsByAniGroup, but runs the findIdByTransConfIdAniGroup query with the
        // same domain and group parameters and the same optional limit.
        Query q = getNamedQuery("DialProfile.findIdByTransConfIdAniGroup")
                .setParameter("domainId", domainId)
                .setParameter("aniGroupId", groupId);
        if (maxNum != null)
            q.setMaxResults(maxNum);
        return q.list();
    }
}
