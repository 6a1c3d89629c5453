/*
 * Local entity view of an auto rule keyed by Long within a domain. It holds a name, description,
 * long flags, and conditions and actions as strings, along with a getter and setter for the whole
 * value.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface AutoRuleLocal extends EntityLocal<Long> {

    public Long getId();

    public Long getDomainId();

    public String getName();

    public void setName(String name);

    public String getDescription();

    public void setDescription(String description);

    public long getFlags();

    public void setFlags(long flags);

    public String getConditions();

    public void setConditions(String conditions);

    public String getActions();

    public void setActions(String actions);

    public AutoRuleValue getAutoRuleValue();

    public void setAutoRuleValue(AutoRuleValue value);

}
