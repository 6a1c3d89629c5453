/*
 * Creates, updates, lists and deletes dialing rules, always scoped to a domain id. Every lookup
 * goes through the named queries DialingRule.findByIdDomainId or DialingRule.findByDomainId. As a
 * result, a rule whose id exists under another domain is treated as missing by removeById and
 * update.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.DialingRuleLocal;
import com.syratec.cc.interfaces.DialingRuleLocalHome;
import com.syratec.cc.interfaces.DialingRuleValue;
import com.syratec.datamodel.entities.customer.DialingRule;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

import org.hibernate.Session;

public class DialingRuleLocalHomeImpl extends EntityHomeObject<DialingRule, DialingRuleLocal, DialingRuleLocalImpl, Long>
    implements DialingRuleLocalHome
{

    /**
     * Wraps a primary key in a DialingRuleLocalImpl tied to this home's partition.
     */
    private DialingRuleLocal createLocalObject(Long primaryKey) {
        return EntityLocalObject.createLocalObject(DialingRuleLocalImpl.class, getPartitionId(), primaryKey);
    }

    @Override
    public DialingRuleLocal create(Long domainId, DialingRuleValue value) {
        DialingRule entity = new DialingRule();
        // A null session is passed here, while update passes the current session.
        entity.setDialingRuleValue(null, value);
        // The domain id is set after the value is copied, so the argument replaces whatever
        // setDialingRuleValue left in that field.
        entity.setDomainId(domainId);
        getCurrentSession().persist(entity);
        // The id is read only after persist, and the local object is built from that id.
        return createLocalObject(entity.getId());
    }

    @Override
    public void removeById(Long domainId, Long id) throws RemoveException {
        // uniqueResult returns null when no row matches. It throws if the id and domain pair
        // matches more than one row.
        DialingRule entity = (DialingRule) getNamedQuery("DialingRule.findByIdDomainId")
                .setParameter("id", id)
                .setParameter("domainId", domainId)
                .uniqueResult();
        // A missing rule and a rule belonging to a different domain both end up here.
        if (entity == null) {
            throw new RemoveException("Unable to remove (not exist) DialingRule by domainId " + domainId + " and ID " + id);
        }
        getCurrentSession().delete(entity);
    }

    @Override
    public Collection<DialingRuleValue> findValuesByDomainId(Long domainId) {
        List<?> results = getNamedQuery("DialingRule.findByDomainId")
                .setParameter("domainId", domainId)
                .list();
        // The list is sized to the result count. Each entity becomes a value object in query
        // order.
        List<DialingRuleValue> values = new ArrayList<DialingRuleValue>(results.size());
        for (Iterator<?> it = results.iterator(); it.hasNext();) {
            DialingRule e = (DialingRule) it.next();
            values.add(e.getDialingRuleValue());
        }
        return values;
    }

    @Override
    public void update(Long domainId, DialingRuleValue value) throws FinderException {
        DialingRule entity = (DialingRule) getNamedQuery("DialingRule.findByIdDomainId")
                .setParameter("id", value.getId())
                .setParameter("domainId", domainId)
                .uniqueResult();
        if (entity == null) {
            // ObjectNotFoundException is a FinderException, which is what the signature declares.
            throw new ObjectNotFoundException("Unable to find DialingRule by domainId " + domainId + " and ID " + value.getId());
        }
        // The current session is passed through so the entity can apply the value against it.
        entity.setDialingRuleValue(getCurrentSession(), value);
    }

    @Override
    public void removeByDomainId(Long domainId) {
        // Rules are loaded and deleted one at a time through the session. A domain with no rules
        // causes no deletes and no exception.
        List<?> results = getNamedQuery("DialingRule.findByDomainId").setParameter("domainId", domainId).list();
        Session session = getCurrentSession();
        for (Iterator<?> it = results.iterator(); it.hasNext();) {
            DialingRule e = (DialingRule) it.next();
            session.delete(e);
        }
    }

}
