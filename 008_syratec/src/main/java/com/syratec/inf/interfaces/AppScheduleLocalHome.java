/*
 * Home for schedule entities, typed on the AppSchedule entity class, the AppScheduleLocal
 * interface and Long keys. It adds three create overloads and a set of finders by type, partition,
 * status, time, user or domain. Most finders return collections. The user and domain-shared
 * lookups by name return one schedule.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.ExtendedEntityHome;
import com.syratec.datamodel.entities.customer.AppSchedule;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

public interface AppScheduleLocalHome extends ExtendedEntityHome<AppSchedule, AppScheduleLocal, Long> {
	public  AppScheduleLocal create () throws CreateException;
	/**
	 * Creates with an explicit id; the third overload also takes initial state as an
	 * AppScheduleValue.
	 */
	public  AppScheduleLocal create (Long Id) throws CreateException;
	public  AppScheduleLocal create (Long Id, AppScheduleValue value) throws CreateException;
   
   public Collection<AppScheduleLocal> findForType(Long appScheduleTypeId) throws FinderException;
   
   public Collection<AppScheduleLocal> findForPartitionAndType(Long partitionId, Long appScheduleTypeId) throws FinderException;
   
   public AppScheduleLocal findUserScheduleByPartitionAndName(String name, Long partitionId, Long userId) throws FinderException;
   
   public AppScheduleLocal findDomainSharedScheduleByNameAndPartition(String name, Long partitionId, Long domainId) throws FinderException;
   
   public Collection<AppScheduleLocal> findForStatus(Long partitionId, Long appScheduleStatusId) throws FinderException;
   
   public Collection<AppScheduleLocal> findRunning(Long partitionId) throws FinderException;
   
   public Collection<AppScheduleLocal> findProcessed(Long partitionId) throws FinderException;
   
   /**
    * currentTimeTS is a Long time value compared against schedules in the given partition; the
    * second variant also filters by status id.
    */
   public Collection<AppScheduleLocal> findForTime(Long partitionId, Long currentTimeTS) throws FinderException;
   
   public Collection<AppScheduleLocal> findForTimeAndStatus(Long partitionId, Long currentTimeTS, Long appScheduleStatusId) throws FinderException;   

	/**
	 * Declares no FinderException, unlike the finders above, and returns entity references rather
	 * than value objects.
	 */
	public Collection<AppScheduleLocal> getByPartitionType(Long partitionId, Long type);
	
	/**
	 * These two return AppScheduleValue copies rather than entity references; the second also
	 * narrows by user id.
	 */
	public Collection<AppScheduleValue> getSchedulesByPartitionAndType(Long partitionId, Long type) throws FinderException;
	
	public Collection<AppScheduleValue> getSchedulesByPartitionUserAndType(Long partitionId, Long userId, Long type) throws FinderException;
	
	public void removeSchedulesByPartitionAndUser(Long partitionId, Long userId);
	
}
