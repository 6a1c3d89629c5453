/*
 * Exposes one speed-dial entity through the local interface by forwarding each getter and setter
 * to the entity returned by getEntity, so setters change that entity directly.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SpeedDialLocal;
import com.syratec.cc.interfaces.SpeedDialValue;
import com.syratec.datamodel.entities.customer.SpeedDial;
import com.syratec.datamodel.impl.EntityLocalObject;

public class SpeedDialLocalImpl extends EntityLocalObject<SpeedDial, SpeedDialLocal, Long> implements SpeedDialLocal {

	public Long getId() {
		return getEntity().getId();
	}

	public String getCode() {
		return getEntity().getCode();
	}

	public void setCode(String code) {
		getEntity().setCode(code);
	}

	public String getNumber() {
		return getEntity().getNumber();
	}

	public void setNumber(String number) {
		getEntity().setNumber(number);
	}

	public String getDescription() {
		return getEntity().getDescription();
	}

	public Long getDomainId() {
		return getEntity().getDomainId();
	}

	public SpeedDialValue getSpeedDialValue() {
		return getEntity().getSpeedDialValue();
	}

	/**
	 * Passes the current session along with the value, as the home's update does, rather than the
	 * null used at creation.
	 */
	public void setSpeedDialValue(SpeedDialValue value) {
		getEntity().setSpeedDialValue(getCurrentSession(), value);
	}

}
