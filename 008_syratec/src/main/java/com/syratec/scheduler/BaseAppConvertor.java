/*
 * Converts one application's schedule (a schedule, its single task and optional aux entities)
 * between in-memory objects and the persistent local entity beans, in both directions. Subclasses
 * bind it to one app type and supply factories plus string parsers and serializers for the
 * free-form data and params columns; the base class copies the common fields, checks the app type
 * and calls those hooks. Loading walks schedule, then its first task and that task's aux entity,
 * then the schedule's aux entity, and parses data and params last. Saving writes only modified
 * objects: a null id creates a new bean and any other id is looked up, and saving a schedule
 * deletes every task but the one being saved.
 */
package com.syratec.scheduler;

import com.syratec.inf.interfaces.AppAuxEntityLocal;
import com.syratec.inf.interfaces.AppAuxEntityUtil;
import com.syratec.inf.interfaces.AppScheduleLocal;
import com.syratec.inf.interfaces.AppScheduleUtil;
import com.syratec.inf.interfaces.AppScheduleValue;
import com.syratec.inf.interfaces.AppTaskLocal;
import com.syratec.inf.interfaces.AppTaskUtil;
import com.syratec.inf.interfaces.IdObject;
import com.syratec.util.ModifyDataException;
import com.syratec.util.ObtainDataException;

import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

import org.jboss.logging.Logger;

/**
 * 
 * convert (load/save) Application schedule into the AppSchedule(Local) or backwards
 *
 */
public abstract class BaseAppConvertor<AppAuxEntity extends BaseAppClasses.BaseAppAuxEntity, AppTask extends BaseAppClasses.BaseAppTask<AppAuxEntity>, AppSchedule extends BaseAppClasses.BaseAppSchedule<AppAuxEntity, AppTask>> {
	private static final Logger LOG = Logger.getLogger(BaseAppConvertor.class);
	
	/**
	 * The single app type handled: loads reject beans whose stored type number differs, and saves
	 * stamp this number onto the bean.
	 */
	private final AppType appType;

	protected BaseAppConvertor(AppType appType) {
		this.appType = appType;
	}
	
	public AppType getAppType() {
		return appType;
	}
	
	/**
	 * Factories used by the one-argument load overloads to get a fresh destination object.
	 */
	public abstract AppAuxEntity createAuxEntity();
	public abstract AppTask createTask();
	public abstract AppSchedule createSchedule();
	
	protected abstract void auxEntityDataFromString(String data, AppAuxEntity dest) throws ObtainDataException;
	/**
	 * Each ...ToString hook receives the string currently stored on the bean and returns the
	 * string to store in its place.
	 */
	protected abstract String auxEntityDataToString(String data, AppAuxEntity source) throws ModifyDataException;
	
	protected abstract void taskDataFromString(String data, AppTask dest) throws ObtainDataException;
	protected abstract String taskDataToString(String data, AppTask source) throws ModifyDataException;

	protected abstract void scheduleDataFromString(String data, AppSchedule dest) throws ObtainDataException;
	protected abstract String scheduleDataToString(String data, AppSchedule source) throws ModifyDataException;

	/**
	 * Params are a separate column from data, and each has its own pair of hooks.
	 */
	protected abstract void scheduleParamsFromString(String params, AppSchedule dest) throws ObtainDataException;
	protected abstract String scheduleParamsToString(String params, AppSchedule source) throws ModifyDataException;

	/**
	 * A null auxId creates a new bean in the partition; any other id must exist, because a failed
	 * lookup is wrapped as ModifyDataException rather than falling back to create.
	 */
	public final AppAuxEntityLocal auxEntityLocal(Long auxId, Long partitionId) throws ModifyDataException {
		try {
			if (auxId == null) {
				return AppAuxEntityUtil.getLocalHome(partitionId).create(partitionId);
			}
			else {
				return AppAuxEntityUtil.getLocalHome(partitionId).findByPrimaryKey(auxId);
			}
		}
		catch (CreateException e) {
			throw new ModifyDataException(e);
		}
		catch (FinderException e) {
			throw new ModifyDataException(e);
		}
	}

	public final AppTaskLocal taskLocal(AppScheduleLocal scheduleLocal, Long taskId) throws ModifyDataException {
		try {
			// The task's partition is always the schedule's, and a new task bean is created
			// already linked to the schedule.
			Long partitionId = scheduleLocal.getPartitionId();
			if (taskId == null) {
				return AppTaskUtil.getLocalHome(partitionId).create(partitionId, scheduleLocal);
			}
			else {
				return AppTaskUtil.getLocalHome(partitionId).findByPrimaryKey(taskId);
			}
		}
		catch (CreateException e) {
			throw new ModifyDataException(e);
		}
		catch (FinderException e) {
			throw new ModifyDataException(e);
		}
	}
	
	/**
	 * Same create-or-find rule as auxEntityLocal, for the schedule bean.
	 */
	public final AppScheduleLocal scheduleLocal(Long id, Long partitionId) throws ModifyDataException {
		try {
			if (id == null) {
				return AppScheduleUtil.getLocalHome(partitionId).create(partitionId);
			}
			else {
				return AppScheduleUtil.getLocalHome(partitionId).findByPrimaryKey(id);
			}
		}
		catch (CreateException e) {
			throw new ModifyDataException(e);
		}
		catch (FinderException e) {
			throw new ModifyDataException(e);
		}
	}
	
	public final AppAuxEntity loadAuxEntity(AppAuxEntityLocal src, AppAuxEntity dst)
			throws ObtainDataException {
		LOG.debug("loadAuxEntity type=" + src.getAppAuxEntityTypeId() + " id=" + src.getId() + " name=" + src.getName());
		
		// A type mismatch throws the unchecked IllegalArgumentException, not ObtainDataException,
		// so callers catching only the checked type will not see it.
		if (src.getAppAuxEntityTypeId() != appType.number()) {
			throw new IllegalArgumentException(String.format("Invalid DB AuxEntity's AppType: found %1$d, expected %2$d", src.getAppAuxEntityTypeId(), appType.number()));
		}
		
		dst.setId(src.getId());
		dst.setName(src.getName());
		dst.setAppType(appType);
		
		auxEntityDataFromString(src.getData(), dst);
		
		// loaded() is called only after the common fields and the subclass data are in place.
		dst.loaded();
		return dst;
	}
	
	public final AppAuxEntityLocal saveAuxEntity(AppAuxEntityLocal dst, AppAuxEntity src)
			throws ModifyDataException {
		LOG.debug("saveAuxEntity type=" + src.getAppType() + " id=" + src.getId() + " name=" + src.getName());

		// A null app type on the object is accepted; the bean still receives this convertor's type
		// number below.
		if (src.getAppType() != null && src.getAppType() != appType) {
			throw new IllegalArgumentException(String.format("Invalid AuxEntity's AppType specified: found %1$d, expected %2$d", src.getAppType().number(), appType.number()));
		}
		
		// An unmodified object leaves the bean untouched and is returned as is.
		if (src.isModified()) {
			dst.setName(src.getName());
			dst.setAppAuxEntityTypeId(appType.number());

			dst.setData(auxEntityDataToString(dst.getData(), src));
		}
		
		return dst;
	}
	
	public final AppAuxEntity loadAuxEntity(AppAuxEntityLocal src)
			throws ObtainDataException {
		return loadAuxEntity(src, createAuxEntity());
	}
	
	/**
	 * With a null id a new bean is created even when the object is unmodified; it then stays
	 * empty, because the write is skipped.
	 */
	public final AppAuxEntityLocal saveAuxEntity(AppAuxEntity src, Long partitionId)
			throws ModifyDataException {
		return saveAuxEntity(auxEntityLocal(src.getId(), partitionId), src);
	}
	
	public final AppTask loadTask(AppTaskLocal src, AppTask dst)
			throws ObtainDataException {
		LOG.debug("loadTask id=" + src.getId() + " name=" + src.getName());
		
		dst.setId(src.getId());
		dst.setName(src.getName());
		dst.setStatus(src.getAppScheduleStatusId());
		AppScheduleLocal scheduleLocal = src.getAppSchedule();
		// Only the schedule's id is kept, so loading a task never loads its schedule; the aux
		// entity, in contrast, is fully loaded, and its type check applies.
		dst.setScheduleId(scheduleLocal == null ? null : scheduleLocal.getId());
		AppAuxEntityLocal auxEntityLocal = src.getAppAuxEntity();
		dst.setAuxEntity(auxEntityLocal == null ? null : loadAuxEntity(auxEntityLocal));

		taskDataFromString(src.getData(), dst);
		
		dst.loaded();
		return dst;
	}
	
	public AppTaskLocal saveTask(AppTaskLocal dst, AppTask src)
			throws ModifyDataException {
		LOG.debug("saveTask id=" + src.getId() + " name=" + src.getName());
		
		if (src.isModified()) {
			dst.setName(src.getName());
			dst.setAppScheduleStatusId(src.getStatus());
			AppAuxEntity appEn = src.getAuxEntity();
			// The aux entity is saved in the partition of the task's schedule, so dst must already
			// be linked to a schedule before this point.
			dst.setAppAuxEntity(appEn == null ? null : saveAuxEntity(appEn, dst.getAppSchedule().getPartitionId()));

			dst.setData(taskDataToString(dst.getData(), src));
		}

		return dst;
	}
	
	public final AppTask loadTask(AppTaskLocal src)
			throws ObtainDataException {
		return loadTask(src, createTask());
	}
	
	public final AppTaskLocal saveTask(AppScheduleLocal scheduleLocal, AppTask src)
			throws ModifyDataException {
		AppTaskLocal taskLocal = taskLocal(scheduleLocal, src.getId());
		// Linking first is required because saveTask reads the partition through getAppSchedule().
		taskLocal.setAppSchedule(scheduleLocal);
		return saveTask(taskLocal, src);
	}

	public AppSchedule loadSchedule(AppScheduleLocal src, AppSchedule dst)
			throws ObtainDataException {
		LOG.debug("loadSchedule type=" + src.getAppScheduleTypeId() + " id=" + src.getId() + " name=" + src.getName());
		
		// Same type check as for aux entities; a mismatch throws IllegalArgumentException.
		if (src.getAppScheduleTypeId() != appType.number()) {
			throw new IllegalArgumentException(String.format("Invalid DB Schedule's AppType: found %1$d, expected %2$d", src.getAppScheduleTypeId(), appType.number()));
		}
		
		AppScheduleValue value = src.getAppScheduleValue();
		LOG.debug("loaded schedule value=" + value);

		dst.setId(value.getId());
		dst.setName(value.getName());
		dst.setAppType(appType);
		dst.setStatus(value.getStatus());
		dst.setShared(value.getShared());
		dst.setNextRunTime(value.getNextRunTime());
		dst.setPartitionId(value.getPartitionId());
		dst.setUserId(objectId(value.getUser()));
		// A null processor id loads as 0.
		dst.setProcessorId(notNull(src.getProcessorId(), 0l));
		dst.setType(ScheduleType.intToType(src.getType()));

		Iterator<AppTaskLocal> taskIterator = src.getAppTasks().iterator();
		// A schedule needs at least one task; with several, the first in the collection's
		// iteration order is used and the rest are only reported.
		if (!taskIterator.hasNext()) {
			String errorMessage = String.format("Schedule %s doesn't have any task", dst.debugName());
			LOG.error(errorMessage);
			throw new ObtainDataException(errorMessage);
		}
		
		dst.setTask(loadTask(taskIterator.next()));
		if (taskIterator.hasNext()) {
			String warnMessage = String.format("Schedule %s has multiple tasks while only one is supported. Using the first one.", dst.debugName());
			LOG.warn(warnMessage);
		}
		
		AppAuxEntityLocal auxEntityLocal = src.getAppAuxEntity();
		dst.setAuxEntity(auxEntityLocal == null ? null : loadAuxEntity(auxEntityLocal));
		
		// Data and params are parsed last, so the subclass parsers already see the task and aux
		// entity on dst.
		scheduleDataFromString(src.getData(), dst);
		scheduleParamsFromString(src.getParams(), dst);
		dst.loaded();
		return dst;
	}
	
	public AppScheduleLocal saveSchedule(AppScheduleLocal dst, AppSchedule src)
			throws ModifyDataException {
		LOG.debug("saveSchedule type=" + src.getStatus() + " id=" + src.getId() + " name=" + src.getName());
		
		if (src.getAppType() != null && src.getAppType() != appType) {
			throw new IllegalArgumentException(String.format("Invalid Schedule's AppType specified: found %1$d, expected %2$d", src.getAppType().number(), appType.number()));
		}

		// This check runs even for unmodified objects, so every save needs a schedule type.
		if (src.getType() == null) {
			throw new IllegalArgumentException(String.format("Schedule %s doesn't have any task", src.debugName()));
		}
		
		if (src.isModified()) {
			if (src.getTask() == null) {
				throw new IllegalArgumentException("Schedule's task i");
			}
			
			dst.setName(src.getName());
			dst.setAppScheduleTypeId(appType.number());
			dst.setStatus(src.getStatus());
			// A null shared flag is stored as true.
			dst.setShared(src.getShared() != null ? src.getShared() : true);
			dst.setNextRunTime(src.getNextRunTime());
			dst.setPartitionId(src.getPartitionId());
			dst.setUserId(src.getUserId());
			dst.setProcessorId(src.getProcessorId());
			dst.setType(src.getType().value);
			AppAuxEntity appEn = src.getAuxEntity();
			// The partition is set above first, so the aux entity is saved in the schedule's new
			// partition.
			dst.setAppAuxEntity(appEn == null ? null : saveAuxEntity(appEn, dst.getPartitionId()));
			
			// Delete extra tasks
			Long taskId = src.getTask().getId();
			// Every task whose id differs from the one being saved is removed; if that task is new
			// (null id), all existing tasks go, and saveTask then creates one. Removal failures
			// are swallowed.
			for (AppTaskLocal taskLocal : dst.getAppTasks()) {
				if (!equals(taskId, taskLocal.getId())) {
					try {
						taskLocal.remove();
					}
					catch (RemoveException e) {
						// ignore that, we'll have only one task in anyway
					}
				}
			}
			
			saveTask(dst, src.getTask());
			
			dst.setData(scheduleDataToString(dst.getData(), src));
			dst.setParams(scheduleParamsToString(dst.getParams(), src));
		}
		
		return dst;
	}

	public final AppSchedule loadSchedule(AppScheduleLocal src)
			throws ObtainDataException {
		return loadSchedule(src, createSchedule());
	}

	public final AppScheduleLocal saveSchedule(AppSchedule src)
			throws ModifyDataException {
		// A null id creates a new schedule bean in the object's partition.
		return saveSchedule(scheduleLocal(src.getId(), src.getPartitionId()), src);
	}
	
	/**
	 * Null-safe id lookup: a missing user loads as a null user id.
	 */
	private static <TKey> TKey objectId(IdObject<TKey> object) {
		return object != null ? object.getId() : null;
	}
	
	private static <T> T notNull(T obj, T defValue) {
		return obj != null ? obj : defValue;
	}
	
	/**
	 * Null equals only null; otherwise the first argument's equals decides, as used for matching
	 * task ids.
	 */
	public static <T> boolean equals(T obj1, T obj2) {
		return obj1 == null ? obj2 == null : obj1.equals(obj2);
	}
}
