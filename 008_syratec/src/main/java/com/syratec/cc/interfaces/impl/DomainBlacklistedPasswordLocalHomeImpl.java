/*
 * Manages a domain's blacklisted password entries. Each entry is stored as a
 * DomainBlacklistedPassword entity carrying a pattern and a match type. Every method filters its
 * named query by domain id and turns the raw result into a typed list through entities().
 * Exact-match entries are checked against a candidate password in the database, while
 * regular-expression entries are only returned as patterns, so the caller must do the matching.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.DomainBlacklistedPasswordLocal;
import com.syratec.cc.interfaces.DomainBlacklistedPasswordLocalHome;
import com.syratec.datamodel.entities.customer.DomainBlacklistedPassword;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.BlacklistedPasswordMatchType;
import com.syratec.inf.interfaces.BlacklistedPasswordValue;

import java.util.List;
import java.util.stream.Collectors;

import org.hibernate.Query;

public class DomainBlacklistedPasswordLocalHomeImpl
    extends EntityHomeObject<DomainBlacklistedPassword, DomainBlacklistedPasswordLocal, DomainBlacklistedPasswordLocalImpl, Long>
    implements DomainBlacklistedPasswordLocalHome
{

    @Override
    public DomainBlacklistedPasswordLocal create(Long domainId, BlacklistedPasswordValue value) {
        DomainBlacklistedPassword entity = new DomainBlacklistedPassword();
        entity.setDomainId(domainId);
        // The whole value, pattern and match type together, is copied onto the entity before
        // persist.
        entity.setValue(value);
        getCurrentSession().persist(entity);
        return createLocalObject(entity.getId());
    }

    @Override
    public DomainBlacklistedPasswordLocal findByValue(Long domainId, BlacklistedPasswordValue value) {
        // The lookup filters on domain, pattern and match type byte. If several entities match,
        // findAny picks any one of them, and no match gives null rather than an exception.
        return entities(
                getNamedQuery("BlacklistedPassword.findByValue")
                    .setParameter("domainId", domainId)
                    .setString("pattern", value.getPattern())
                    .setByte("matchType", value.getMatchType().getId())
            ).stream()
                .findAny()
                .map(e -> createLocalObject(e.getId()))
                .orElse(null);
    }

    @Override
    public List<BlacklistedPasswordValue> findByDomainId(Long domainId) {
        return entities(
                getNamedQuery("BlacklistedPassword.findByDomainId")
                    .setParameter("domainId", domainId)
            ).stream()
                .map(DomainBlacklistedPassword::getValue)
                .collect(Collectors.toList());
    }

    /**
     * The named query's count comes back as a Long and is narrowed to int.
     */
    @Override
    public int countByMatchType(Long domainId, BlacklistedPasswordMatchType matchType) {
        return ((Long) getNamedQuery("BlacklistedPassword.countByMatchType")
            .setParameter("domainId", domainId)
            .setParameter("matchType", matchType.getId())
            .uniqueResult()).intValue();
    }

    @Override
    public void removeByDomainId(Long domainId) {
        // Entities are deleted one at a time through the session. An empty result deletes nothing.
        entities(
                getNamedQuery("BlacklistedPassword.findByDomainId")
                    .setParameter("domainId", domainId)
            ).forEach(entity -> getCurrentSession().delete(entity));
    }

    /**
     * Only REGEXP entries are selected, and just their pattern strings are returned.
     */
    @Override
    public List<String> getPatterns(Long domainId) {
        return entities(
                getNamedQuery("BlacklistedPassword.findByMatchType")
                    .setParameter("domainId", domainId)
                    .setByte("matchType", BlacklistedPasswordMatchType.REGEXP.getId())
            ).stream()
                .map(DomainBlacklistedPassword::getPattern)
                .collect(Collectors.toList());
    }

    /**
     * The findByValue query is reused with the candidate password as the pattern and the EXACT
     * match type. The result is true when at least one row matches.
     */
    @Override
    public boolean hasExactMatch(Long domainId, String password) {
        return !getNamedQuery("BlacklistedPassword.findByValue")
                .setParameter("domainId", domainId)
                .setString("pattern", password)
                .setByte("matchType", BlacklistedPasswordMatchType.EXACT.getId())
                .list()
                .isEmpty();
    }

    private DomainBlacklistedPasswordLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(DomainBlacklistedPasswordLocalImpl.class, getPartitionId(), primaryKey);
    }

    /**
     * Gives the raw Hibernate list the entity element type through an unchecked cast.
     */
    @SuppressWarnings("unchecked")
    private static List<DomainBlacklistedPassword> entities(Query query) {
        return query.list();
    }
}
