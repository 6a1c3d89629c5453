/*
 * Gives access to one stored CAV group in full or plain value form by delegating to the entity
 * behind this handle.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CAVGroupFullValue;
import com.syratec.cc.interfaces.CAVGroupLocal;
import com.syratec.cc.interfaces.CAVGroupValue;
import com.syratec.datamodel.entities.customer.CAVGroup;
import com.syratec.datamodel.impl.EntityLocalObject;

public class CAVGroupLocalImpl extends
		EntityLocalObject<CAVGroup, CAVGroupLocal, Long> implements CAVGroupLocal {
	@Override
	public Long getId() {
		return getEntity().getId();
	}
	
	@Override
	public CAVGroupFullValue getCAVGroupFullValue() {
		return getEntity().getCAVGroupFullValue();
	}

	@Override
	public void setCAVGroupFullValue(CAVGroupFullValue value) {
		// The full value is applied with the current session, while setCAVGroupValue below passes
		// none.
		getEntity().setCAVGroupFullValue(getCurrentSession(), value);
	}

	@Override
	public CAVGroupValue getCAVGroupValue() {
		return getEntity().getCAVGroupValue();
	}

	@Override
	public void setCAVGroupValue(CAVGroupValue value) {
		getEntity().setCAVGroupValue(value);
	}
}
