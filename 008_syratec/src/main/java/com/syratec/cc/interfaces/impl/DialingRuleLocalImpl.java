/*
 * Exposes one dialing rule entity through the DialingRuleLocal interface. Every property getter
 * and setter forwards to the entity returned by getEntity(). setDialingRuleValue additionally
 * passes the current Hibernate session into the entity's value copy.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.DialingRuleLocal;
import com.syratec.cc.interfaces.DialingRuleValue;
import com.syratec.datamodel.entities.customer.DialingRule;
import com.syratec.datamodel.impl.EntityLocalObject;

public class DialingRuleLocalImpl extends EntityLocalObject<DialingRule, DialingRuleLocal, Long>
    implements DialingRuleLocal
{

    @Override
    public Long getId() {
        return getEntity().getId();
    }

    /**
     * The id is written straight onto the entity. The primary key this object was created with is
     * not changed here.
     */
    @Override
    public void setId(Long id) {
        getEntity().setId(id);
    }

    @Override
    public String getName() {
        return getEntity().getName();
    }

    @Override
    public void setName(String name) {
        getEntity().setName(name);
    }

    @Override
    public Long getDomainId() {
        return getEntity().getDomainId();
    }

    /**
     * The domain id is writable here, unlike the home's operations, which only ever filter by it.
     */
    @Override
    public void setDomainId(Long domainId) {
        getEntity().setDomainId(domainId);
    }

    @Override
    public Long getType() {
        return getEntity().getType();
    }

    @Override
    public void setType(Long type) {
        getEntity().setType(type);
    }

    @Override
    public String getFieldValues() {
        return getEntity().getFieldValues();
    }

    @Override
    public void setFieldValues(String fieldValues) {
        getEntity().setFieldValues(fieldValues);
    }

    @Override
    public Long getStartDateTime() {
        return getEntity().getStartDateTime();
    }

    @Override
    public void setStartDateTime(Long startDateTime) {
        getEntity().setStartDateTime(startDateTime);
    }

    @Override
    public Long getEndDateTime() {
        return getEntity().getEndDateTime();
    }

    @Override
    public void setEndDateTime(Long endDateTime) {
        getEntity().setEndDateTime(endDateTime);
    }

    @Override
    public DialingRuleValue getDialingRuleValue() {
        return getEntity().getDialingRuleValue();
    }

    @Override
    public void setDialingRuleValue(DialingRuleValue value) {
        // The current session is passed in, matching DialingRuleLocalHomeImpl.update, which also
        // passes it.
        getEntity().setDialingRuleValue(getCurrentSession(), value);
    }

}
