/*
 * Exposes one AppTask entity through AppTaskLocal. Scalar getters and setters forward to the
 * inherited getEntity(). The linked schedule and aux entity are set by id and read back as
 * wrappers, looked up by id through the AppScheduleUtil and AppAuxEntityUtil homes for this
 * object's partition.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.datamodel.entities.customer.AppTask;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.AppAuxEntityLocal;
import com.syratec.inf.interfaces.AppAuxEntityUtil;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleUtil;
import com.syratec.inf.interfaces.AppTaskLocal;
import com.syratec.inf.interfaces.AppTaskValue;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class AppTaskLocalImpl extends EntityLocalObject<AppTask, AppTaskLocal, Long> implements AppTaskLocal {
	
	/**
	 * Returns null when no aux entity is linked. A failed lookup is rethrown as the unchecked
	 * EJBException, since this method declares no checked exception.
	 */
	public AppAuxEntityLocal getAppAuxEntity () {
		if (getEntity().getAppAuxEntity() == null) return null;
		Long key = getEntity().getAppAuxEntity().getId();
		try {
			return AppAuxEntityUtil.getLocalHome(getPartitionId()).findByPrimaryKey(key);
		} catch (FinderException e) {
			throw new EJBException(e);
		}
	}
	
	/**
	 * Follows the same pattern as getAppAuxEntity: it returns null when no schedule is linked and
	 * throws EJBException when the id cannot be found.
	 */
	public AppScheduleLocal getAppSchedule () {
		if (getEntity().getAppSchedule() == null) return null;
		Long key = getEntity().getAppSchedule().getId();
		try {
			return AppScheduleUtil.getLocalHome(getPartitionId()).findByPrimaryKey(key);
		} catch (FinderException e) {
			throw new EJBException(e);
		}
	}
	
	public long getAppScheduleStatusId() {
		return getEntity().getAppScheduleStatusId();
	}
		
	public AppTaskValue getAppTaskValue() {
		return getEntity().getAppTaskValue();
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
	
	public void setAppAuxEntity(AppAuxEntityLocal appAuxEntity) {
		getEntity().setAppAuxEntityId(appAuxEntity != null ? appAuxEntity.getId() : null);
	}
	
	/**
	 * Null clears the link; otherwise only the schedule's id is stored on the task.
	 */
	public void setAppSchedule(AppScheduleLocal appSchedule) {
		getEntity().setAppScheduleId(appSchedule != null ? appSchedule.getId() : null);
	}
	
	public void setAppScheduleStatusId(long appScheduleStatusId) {
		getEntity().setAppScheduleStatusId( appScheduleStatusId);
	}
	
	public void setAppTaskValue(AppTaskValue appTaskValue) {
		getEntity().setAppTaskValue(appTaskValue);
	}
	
	public void setData(String data) {
		getEntity().setData(data);
	}
	
	public void setName(String name) {
		getEntity().setName(name);
	}

}
