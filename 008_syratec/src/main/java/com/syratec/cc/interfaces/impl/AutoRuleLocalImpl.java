/*
 * Gives access to one stored auto rule by delegating each getter and setter to the entity behind
 * this handle, so the single-field setters change the persistent entity directly. Only
 * setAutoRuleValue passes the current session, along with the whole value.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.AutoRuleLocal;
import com.syratec.cc.interfaces.AutoRuleValue;
import com.syratec.datamodel.entities.customer.AutoRule;
import com.syratec.datamodel.impl.EntityLocalObject;

public class AutoRuleLocalImpl extends EntityLocalObject<AutoRule, AutoRuleLocal, Long>
	implements AutoRuleLocal
{

	@Override
	public Long getId() {
		return getEntity().getId();
	}

	@Override
	public Long getDomainId() {
		return getEntity().getDomainId();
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
	public String getDescription() {
		return getEntity().getDescription();
	}

	@Override
	public void setDescription(String description) {
		getEntity().setDescription(description);
	}
	
	@Override
	public long getFlags() {
		return getEntity().getFlags();
	}

	@Override
	public void setFlags(long flags) {
		getEntity().setFlags(flags);
	}

	@Override
	public String getConditions() {
		return getEntity().getConditions();
	}

	@Override
	public void setConditions(String conditionsXml) {
		// Conditions and actions are held as plain strings and passed through unchanged; no
		// parsing happens here.
		getEntity().setConditions(conditionsXml);
	}

	@Override
	public String getActions() {
		return getEntity().getActions();
	}

	@Override
	public void setActions(String actionsXml) {
		getEntity().setActions(actionsXml);
	}

	@Override
	public AutoRuleValue getAutoRuleValue() {
		return getEntity().getAutoRuleValue();
	}

	@Override
	public void setAutoRuleValue(AutoRuleValue value) {
		// Applies the whole value at once with the current session, unlike the single-field
		// setters above.
		getEntity().setAutoRuleValue(getCurrentSession(), value);
	}

}
