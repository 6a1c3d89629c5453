/*
 * Adapts one AppAuxEntity to the AppAuxEntityLocal interface. Every getter and setter forwards to
 * the entity returned by the inherited getEntity(), so changes land on that entity directly. The
 * partition is held only as an id and is resolved to a PartitionLocal through the partition home
 * when it is asked for.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.datamodel.entities.customer.AppAuxEntity;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AppAuxEntityLocal;
import com.syratec.inf.interfaces.AppAuxEntityValue;
import com.syratec.inf.interfaces.PartitionLocal;

import javax.ejb.FinderException;

public class AppAuxEntityLocalImpl extends
		EntityLocalObject<AppAuxEntity, AppAuxEntityLocal, Long> implements AppAuxEntityLocal {

	public long getAppAuxEntityTypeId() {
		return getEntity().getAppAuxEntityTypeId();
	}

	public AppAuxEntityValue getAppAuxEntityValue() {
		return getEntity().getAppAuxEntityValue();
	}

	public String getData() {
		return getEntity().getData();
	}

	public Long getId() {
		return getEntity().getId();
	}

	public String getName() {
		return getEntity().getName();
	}

	public PartitionLocal getPartition() throws FinderException {
		return LocalHomes.getPartitionHome(false).findById(getEntity().getPartitionId());
	}

	public void setAppAuxEntityTypeId(long appScheduleTypeId) {
		getEntity().setAppAuxEntityTypeId(appScheduleTypeId);
	}

	public void setAppAuxEntityValue(AppAuxEntityValue value) {
		getEntity().setAppAuxEntityValue(value);
	}

	public void setData(String data) {
		getEntity().setData(data);
	}

	public void setName(String name) {
		getEntity().setName(name);
	}

	public void setPartition(PartitionLocal partition) {
		// Only the partition's id is kept; a null partition throws NullPointerException here.
		getEntity().setPartitionId(partition.getId());
	}

}
