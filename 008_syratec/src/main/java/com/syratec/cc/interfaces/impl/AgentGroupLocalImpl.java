package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.AgentGroupFullValue;
import com.syratec.cc.interfaces.AgentGroupLocal;
import com.syratec.datamodel.entities.customer.AgentGroup;
import com.syratec.datamodel.impl.EntityLocalObject;

/**
 * Handle for one agent group; full-value updates get the current session so that the members can
 * be loaded.
 */
public class AgentGroupLocalImpl extends
		EntityLocalObject<AgentGroup, AgentGroupLocal, Long> implements AgentGroupLocal {
	@Override
	public Long getId() {
		return getEntity().getId();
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
	public AgentGroupFullValue getAgentGroupFullValue() {
		// The full value is read from the entity without a session, but writing it passes
		// getCurrentSession() along with the value.
		return getEntity().getAgentGroupFullValue();
	}

	@Override
	public void setAgentGroupFullValue(AgentGroupFullValue value) {
		getEntity().setAgentGroupFullValue(getCurrentSession(), value);
	}
}
