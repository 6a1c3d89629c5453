/*
 * Holds the model classes that scheduler apps share: a named base object with an id and a modified
 * flag, an aux entity that adds an app type, and generic task and schedule types. A task holds an
 * aux entity, and a schedule holds both an aux entity and a task. Each subclass extends
 * getObjectFields, and toString, hashCode and equals are all computed from that one list, so a
 * field added there counts in all three. clone on tasks and schedules also clones the aux entity
 * and task they hold.
 */
package com.syratec.scheduler;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.GeneralMethodsHelper;

public abstract class BaseAppClasses {
	public static class BaseAppObject  extends NamedValue implements NamedIdObject<Long> {
		private static final long serialVersionUID = 1L;
		/**
		 * Set by setters that call modified() and cleared by loaded(). It is not part of
		 * getObjectFields, so it affects neither equality nor hashing.
		 */
		private boolean _modified = false;
		private Long id = null;
		private String name = null;

		protected GeneralMethodsHelper.NamedFieldsHolder getObjectFields() { return new GeneralMethodsHelper.NamedFieldsHolder().append("id", id).append("name", name); }

		protected void modified() { _modified = true; }
		protected void loaded()   { _modified = false; }
		/**
		 * A new object, one with a null id, counts as modified even right after loaded().
		 */
		public boolean isModified() { return _modified || isNew(); }
		public boolean isNew() { return getId() == null; }
		@Override
		public Long getId() {
			return id;
		}
		public void setId(Long id) {
			modified();
			this.id = id;
		}
		@Override
		public String getName() {
			return name;
		}
		@Override
		public void setName(String name) {
			modified();
			this.name = name;
		}
		/**
		 * A negative id is appended with no separator, while any other id gets a slash. With name
		 * "job", this gives "job-5" for id -5, "job/5" for id 5 and "job/null" when the id is
		 * null.
		 */
		public String debugName() { return id != null && id.longValue() < 0 ? name + id : name + "/" + id; }
		
		   @Override
		   public String toString() { return GeneralMethodsHelper.doToString(getObjectFields()); }
		   @Override
		   public int hashCode() { return GeneralMethodsHelper.doHashCode(getObjectFields()); }
		   @Override
		   public boolean equals(Object obj) {
				if (this == obj) return true;
				// The classes must match exactly, so a subclass instance never equals a base
				// instance with the same fields. NamedValue's equals must also return true.
				if (obj == null || getClass() != obj.getClass()) return false;
				return super.equals(obj) && GeneralMethodsHelper.doEquals(getObjectFields(), ((BaseAppObject)obj).getObjectFields());
		   }	
	}
	public static class BaseAppAuxEntity extends BaseAppObject {
		private static final long serialVersionUID = 1L;
		private AppType appType = null;

		@Override
		protected GeneralMethodsHelper.NamedFieldsHolder getObjectFields() { return super.getObjectFields().append("appType", appType); }

		public AppType getAppType() { return appType; }
		/**
		 * Unlike the task and schedule setters, this one marks the object modified.
		 */
		public void setAppType(AppType appType) { modified(); this.appType = appType; }
	}
	public static class BaseAppTask<AppAuxEntity extends BaseAppAuxEntity> extends BaseAppObject {
		private static final long serialVersionUID = 1L;
		private AppAuxEntity auxEntity = null;
		private Long scheduleId = null;
		private long status = 0;

		@Override
		protected GeneralMethodsHelper.NamedFieldsHolder getObjectFields() { return super.getObjectFields()
				.append("auxEntity", auxEntity)
				.append("scheduleId", scheduleId)
				.append("status", status)
				; }

		public AppAuxEntity getAuxEntity() {
			return auxEntity;
		}
		public void setAuxEntity(AppAuxEntity auxEntity) {
			this.auxEntity = auxEntity;
		}
		public Long getScheduleId() {
			return scheduleId;
		}
		public void setScheduleId(Long scheduleId) {
			this.scheduleId = scheduleId;
		}
		public long getStatus() {
			return status;
		}
		public void setStatus(long status) {
			this.status = status;
		}
		@Override
		public BaseAppTask<AppAuxEntity> clone() {
			@SuppressWarnings("unchecked")
			BaseAppTask<AppAuxEntity> result = (BaseAppTask<AppAuxEntity>)super.clone();
			result.auxEntity = auxEntity != null ? (AppAuxEntity)auxEntity.clone() : null;
			return result;
		}
	}
	public static class BaseAppSchedule<AppAuxEntity extends BaseAppAuxEntity, AppTask extends BaseAppTask<AppAuxEntity>> extends BaseAppObject {
		private static final long serialVersionUID = 1L;
		
		private AppType appType = null;
		private Boolean shared = null;
		private Long nextRunTime = null;
		private Long partitionId = null;
		private Long userId = null;
		/**
		 * processorId and status are primitives that start at 0, unlike the boxed fields, so an
		 * unsaved schedule reports processor 0 rather than null.
		 */
		private long processorId = 0;
		private long status = 0;
		private ScheduleType type = null;
		private AppAuxEntity auxEntity = null;
		private AppTask appTask = null;

		@Override
		protected GeneralMethodsHelper.NamedFieldsHolder getObjectFields() { return super.getObjectFields()
				.append("appType", appType)
				.append("shared", shared)
				.append("nextRunTime", nextRunTime)
				.append("partitionId", partitionId)
				.append("userId", userId)
				.append("processorId", processorId)
				.append("status", status)
				.append("type", type)
				.append("auxEntity", auxEntity)
				.append("appTask", appTask); }

		public AppTask getTask() { return appTask; }
		public void setTask(AppTask appTask) { this.appTask = appTask; }
		public AppType getAppType() { return appType; }
		public void setAppType(AppType appType) { this.appType = appType; }
		public AppAuxEntity getAuxEntity() { return auxEntity; }
		public void setAuxEntity(AppAuxEntity auxEntity) { this.auxEntity = auxEntity; }
		public Long getNextRunTime() {
			return nextRunTime;
		}
		public void setNextRunTime(Long nextRunTime) {
			this.nextRunTime = nextRunTime;
		}
		public Long getPartitionId() {
			return partitionId;
		}
		public void setPartitionId(Long partitionId) {
			this.partitionId = partitionId;
		}
		public Boolean getShared() {
			return shared;
		}
		public void setShared(Boolean shared) {
			this.shared = shared;
		}
		public long getStatus() {
			return status;
		}
		public void setStatus(long status) {
			this.status = status;
		}
		public ScheduleType getType() {
			return type;
		}
		public void setType(ScheduleType type) {
			this.type = type;
		}
		public Long getUserId() {
			return userId;
		}
		public void setUserId(Long userId) {
			this.userId = userId;
		}
		public long getProcessorId() {
			return processorId;
		}
		public void setProcessorId(long processorId) {
			this.processorId = processorId;
		}
		@Override
		public BaseAppSchedule<AppAuxEntity, AppTask> clone() {
			@SuppressWarnings("unchecked")
			BaseAppSchedule<AppAuxEntity, AppTask> result = (BaseAppSchedule<AppAuxEntity, AppTask>)super.clone();
			result.auxEntity = auxEntity != null ? (AppAuxEntity) auxEntity.clone() : null;
			result.appTask = appTask != null ? (AppTask) appTask.clone() : null;
			return result;
		}
	}
}
