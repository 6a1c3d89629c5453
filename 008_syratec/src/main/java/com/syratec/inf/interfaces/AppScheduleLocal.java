/*
 * Local interface of a schedule entity with a Long id. It exposes each stored column, plus links
 * to a partition, a user, a processor, an auxiliary entity and a collection of task entities. The
 * whole state can move in one step through AppScheduleValue. Tasks can be changed either from
 * AppTaskValue objects or as AppTaskLocal references.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.EntityLocal;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public interface AppScheduleLocal extends EntityLocal<Long>
{
   	public  Long getId();
	public  String getName();
	public  void setName(String val);
	
	/**
	 * Unlike the plain id accessor below it, this resolves the partition as an entity, so it can
	 * fail with FinderException.
	 */
	public  PartitionLocal getPartition() throws FinderException;
	
	public  Long getPartitionId();
	public  void setPartitionId(Long Id);
	
	public  Long getUserId();
	public  void setUserId(Long Id);
	
	public  long getAppScheduleTypeId();
	public  void setAppScheduleTypeId(long val);
	
	public  long getStatus();
	public  void setStatus(long val);
	
	public  Integer getType();
	public  void setType(Integer val);
	
	public  String getParams();
	public  void setParams(String val);
	
	public  Boolean getShared();
	public  void setShared(Boolean val);
	
	public  String getData();
	public  void setData(String val);
	
	public  Long getNextRunTime();
	public  void setNextRunTime(Long val);
	
	public  Long getProcessorId();
	public  void setProcessorId(Long Id);
	
	public  AppAuxEntityLocal getAppAuxEntity();
	public  void setAppAuxEntity(AppAuxEntityLocal val);
	
	public  Collection<AppTaskLocal> getAppTasks();
	
	/**
	 * Reads or replaces the entity's state as a single AppScheduleValue.
	 */
	public AppScheduleValue getAppScheduleValue();
	public void setAppScheduleValue(AppScheduleValue value);

	/**
	 * Task changes given as AppTaskValue objects: add may throw FinderException or
	 * CreateException, remove throws RemoveException and update throws FinderException.
	 */
	public void addAppTask(AppTaskValue value) throws FinderException, CreateException;
	public void removeAppTask(AppTaskValue value) throws RemoveException;
	public void updateAppTask(AppTaskValue value) throws FinderException;

	/**
	 * Overloads that work on task entities directly; the no-argument add returns the created
	 * AppTaskLocal.
	 */
	public AppTaskLocal addAppTask() throws CreateException;
	public void removeAppTask(AppTaskLocal appTask) throws RemoveException;

}
