package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

/**
 * Entity bean local interface
 */
public interface DialingRuleLocal 
    extends EntityLocal<Long>
{
    /**
     * Get the id value.
     */
    public Long getId();

    /**
     * Set the id value.
     */
    public void setId(Long id);

    /**
     * Get the name value.
     */
    public String getName();

    /**
     * Set the name value.
     */
    public void setName(String name);

    /**
     * Get the domainId value.
     */
    public Long getDomainId();

    /**
     * Set the domainId value.
     */
    public void setDomainId(Long domainId);

    /**
     * Get the type value.
     */
    public Long getType();

    /**
     * Set the type value.
     */
    public void setType(Long type);

    /**
     * Get the fieldValues value.
     */
    public String getFieldValues();

    /**
     * Set the fieldValues value.
     */
    public void setFieldValues(String fieldValues);

    /**
     * Get the startDateTime value.
     */
    public Long getStartDateTime();

    /**
     * Set the startDateTime value.
     */
    public void setStartDateTime(Long startDateTime);

    /**
     * Get the endDateTime value.
     */
    public Long getEndDateTime();

    /**
     * Set the endDateTime value.
     */
    public void setEndDateTime(Long endDateTime);

    /**
     * Get the value object.
     */
    public DialingRuleValue getDialingRuleValue();

    /**
     * Set the value object.
     */
    public void setDialingRuleValue(DialingRuleValue dialingRuleValue);
}
