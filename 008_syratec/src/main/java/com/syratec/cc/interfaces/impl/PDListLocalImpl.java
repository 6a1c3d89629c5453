/*
 * Local view of one list entity: getters and setters pass straight to the entity, and date fields
 * are converted to java.sql.Timestamp. The value-object setter also hands over the current
 * session.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDListLocal;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.datamodel.entities.customer.PDList;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.sql.Timestamp;
import java.util.Date;

public class PDListLocalImpl extends EntityLocalObject<PDList, PDListLocal,Long> implements PDListLocal {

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
	public int getSize() {
		return getEntity().getSize();
	}

	@Override
	public void setSize(int size) {
		getEntity().setSize(size);
	}

	@Override
	public byte getExternalFlags() {
		return getEntity().getExternalFlags();
	}

	@Override
	public Timestamp getCreated() {
		Date d = getEntity().getCreated();
		// A new Timestamp is built from the milliseconds on each call, so a stored Date of 1000 ms
		// becomes Timestamp(1000); a missing date returns null instead of failing.
		return d!=null ? new Timestamp(d.getTime()) : null; 
	}

	@Override
	public Timestamp getModified() {
		Date d = getEntity().getModified();
		return d!=null ? new Timestamp(d.getTime()) : null; 
	}

	@Override
	public PDListValue getPDListValue() {
		return getEntity().getPDListValue();
	}

	@Override
	public void setPDListValue(PDListValue value) {
		getEntity().setPDListValue(getCurrentSession(),value);
	}


}
