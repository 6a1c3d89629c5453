/*
 * Exposes one AppSchedule entity through AppScheduleLocal and manages its AppTask children. Plain
 * getters and setters forward to the inherited getEntity(). The aux entity, the partition and the
 * tasks are returned as Local objects looked up again through their homes. Task changes go through
 * the entity's own add, update and remove methods together with the current session. Their
 * failures become RemoveException or FinderException naming the task id.
 */
package com.syratec.inf.interfaces.impl;

import com.syratec.datamodel.entities.customer.AppSchedule;
import com.syratec.datamodel.entities.customer.AppTask;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.AppAuxEntityLocal;
import com.syratec.inf.interfaces.AppAuxEntityUtil;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleValue;
import com.syratec.inf.interfaces.AppTaskLocal;
import com.syratec.inf.interfaces.AppTaskUtil;
import com.syratec.inf.interfaces.AppTaskValue;
import com.syratec.inf.interfaces.PartitionLocal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class AppScheduleLocalImpl extends EntityLocalObject<AppSchedule, AppScheduleLocal, Long> implements AppScheduleLocal {

	/**
	 * Links both sides before persist: the task points at this schedule, and the schedule's task
	 * collection gains the task, so that collection already holds it within this session. The
	 * returned wrapper uses this object's partition.
	 */
	public AppTaskLocal addAppTask() throws CreateException {
		AppTask relation = new AppTask();
		relation.setAppSchedule(getEntity());
		getEntity().getAppTasks().add(relation);

        getCurrentSession().persist(relation);

		return EntityLocalObject.createLocalObject(AppTaskLocalImpl.class, getPartitionId(), relation.getId());
	}
	
	public void addAppTask(AppTaskValue appTask) throws FinderException, CreateException {
		getEntity().addAppTask(getCurrentSession(), appTask);
	}

	public AppAuxEntityLocal getAppAuxEntity() {
		try {
			// A schedule with no aux entity yields null. Otherwise the aux entity is found again
			// by id through its home, and a missing one surfaces as the unchecked EJBException.
			return getEntity().getAppAuxEntity() != null
				? AppAuxEntityUtil.getLocalHome(getPartitionId()).findByPrimaryKey(getEntity().getAppAuxEntity().getId())
				: null;
		} catch (ObjectNotFoundException e) {
			throw new EJBException( e );
		}
	}
	
	public long getAppScheduleTypeId() {
		return getEntity().getAppScheduleTypeId();
	}
	
	public AppScheduleValue getAppScheduleValue() {
		return getEntity().getAppScheduleValue();
	}

	public Collection<AppTaskLocal> getAppTasks() {
		// Builds a fresh list on each call, and a null task collection gives an empty result
		// rather than null. Each task is looked up again by id, and the first one that cannot be
		// found aborts the whole call with EJBException. The result is read-only, so new tasks
		// must go through addAppTask.
		Collection<AppTaskLocal> res = new ArrayList<AppTaskLocal>();
		Collection<AppTask> appTasks = getEntity().getAppTasks();
		if( appTasks != null) {
			for (AppTask appTask : appTasks) {
				try {
					res.add(AppTaskUtil.getLocalHome(getPartitionId()).findByPrimaryKey(appTask.getId()));
				} catch (ObjectNotFoundException e) {
					throw new EJBException("Cannot find AppTask by id " + appTask.getId(), e);
				}			
			}
		}
		return Collections.unmodifiableCollection(res);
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
	
	public Long getNextRunTime() {
		return getEntity().getNextRunTime();
	}

	public String getParams() {
		return getEntity().getParams();
	}
	
	public PartitionLocal getPartition() throws FinderException {
		return LocalHomes.getPartitionHome(false).findById(getEntity().getPartitionId());
	}

	public Long getProcessorId() {
		return getEntity().getProcessorId();
	}
	
	public Boolean getShared() {
		return getEntity().getShared();
	}
	
	public long getStatus() {
		return getEntity().getStatus();
	}
	
	public Integer getType() {
		return getEntity().getType();
	}

	public Long getUserId() {
		return getEntity().getUserId();
	}

	/**
	 * Any exception from the entity becomes a RemoveException whose message names the task id.
	 */
	public void removeAppTask(AppTaskValue appTask) throws RemoveException {
		try {
			getEntity().removeAppTask(getCurrentSession(), appTask);
		} catch (Exception e) {
			throw new RemoveException("Cannot remove AppTask by id " + appTask.getId());
		}
	}

	public void removeAppTask(AppTaskLocal appTask) throws RemoveException {
		// key is declared outside the try so the message can still report it; if getId() itself
		// fails, the message shows null.
		Long key = null;
		try {
			key = appTask.getId();
			getEntity().removeAppTask(getCurrentSession(), key);
		} catch (Exception e) {
			throw new RemoveException("Cannot remove AppTask by id " + key);
		}		
	}
	
	public void setAppAuxEntity(AppAuxEntityLocal appAuxEntity) {
		// Stores only the id, and passing null clears the link.
		getEntity().setAppAuxEntityId(appAuxEntity != null ? appAuxEntity.getId() : null);
	}
	
	public void setAppScheduleTypeId(long name) {
		getEntity().setAppScheduleTypeId(name);
	}
	
	@SuppressWarnings("deprecation")
    public void setAppScheduleValue(AppScheduleValue appScheduleValue) {
		getEntity().setAppScheduleValue(getCurrentSession(), appScheduleValue);
	}
	
	public void setData(String data) {
		getEntity().setData(data);
	}
	
	public void setName(String name) {
		getEntity().setName(name);
	}
	
	public void setNextRunTime(Long nextRunTime) {
		getEntity().setNextRunTime(nextRunTime);
	}
	
	public void setParams(String params) {
		getEntity().setParams(params);
	}
	
	public void setPartitionId(Long partitionId) {
		getEntity().setPartitionId(partitionId);
	}
	
	public void setProcessorId(Long processorId) {
		getEntity().setProcessorId(processorId);
	}
	
	public void setShared(Boolean shared) {
		getEntity().setShared(shared);
	}
	
	public void setStatus(long status) {
		getEntity().setStatus(status);
	}
	
	public void setType(Integer type) {
		getEntity().setType(type);
	}

	public void setUserId(Long userId) {
		getEntity().setUserId(userId != null ? userId : null);
	}

	/**
	 * Any failure while updating is reported as a FinderException naming the task id, whatever the
	 * actual cause.
	 */
	public void updateAppTask(AppTaskValue appTask) throws FinderException {
		try {
			getEntity().updateAppTask(getCurrentSession(), appTask);
		} catch (Exception e) {
			throw new FinderException("Cannot find AppTask by id " + appTask.getId());
		}
	}
}
