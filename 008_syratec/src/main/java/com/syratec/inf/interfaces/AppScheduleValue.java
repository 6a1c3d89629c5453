/*
 * Holds a schedule's fields, its partition, its user, its auxiliary entity and a list of
 * AppTaskValue tasks. The add, remove and update task methods change that list and also keep four
 * change lists: added, once-added, removed and updated. A caller can read these lists to apply
 * task changes, then reset them with cleanAppTask. Equality needs a non-null id on both sides,
 * matching ids, and equal values in every field compared by isIdentical, the task order included.
 */
package com.syratec.inf.interfaces;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

/** value object AppScheduleValue
*/

public class AppScheduleValue extends NamedValue implements NamedIdObject<Long>{
	private Long id;
	private String name;
	private long appScheduleTypeId;
	private long status;
	private Integer type;
	private String params;
	private Boolean shared;
	private String  data;
	private Long nextRunTime;
		
	private Long partitionId;
	private UserKeyValue user; 
	private AppAuxEntityValue appAuxEntity;
	
	/**
	 * Current tasks of the schedule; the change-tracking lists below record how this list was
	 * altered.
	 */
	private Collection<AppTaskValue> appTasks = new ArrayList<AppTaskValue>();
	
	public AppScheduleValue() {
		
	}

	/**
	 * Leaves type, partitionId, user and appAuxEntity null and starts with an empty task list.
	 */
	public AppScheduleValue(Long id, String name, long appScheduleTypeId,
			long status, String params, Boolean shared, 
			 String data, Long nextRunTime) {
		
		this.id = id;
		this.name = name;
		this.appScheduleTypeId = appScheduleTypeId;
		this.status = status;
		this.params = params;
		this.shared = shared;
		this.data = data;
		this.nextRunTime = nextRunTime;	
	}
	/**
	 * Copies field values, but the task list is shared rather than copied, so adding a task
	 * through one object shows in the other. The four change lists start empty here.
	 */
	public AppScheduleValue(AppScheduleValue otherValue) {
		id = otherValue.id;
		name = otherValue.name;	
		appScheduleTypeId = otherValue.appScheduleTypeId;
		status = otherValue.status;
		type = otherValue.type;
		params = otherValue.params;
		shared = otherValue.shared;
		data = otherValue.data;
		nextRunTime = otherValue.nextRunTime;
		
		partitionId = otherValue.partitionId;
		user = otherValue.user;
		appAuxEntity = otherValue.appAuxEntity;
		appTasks = otherValue.appTasks;
	}
	
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public long getAppScheduleTypeId() {
		return appScheduleTypeId;
	}
	public void setAppScheduleTypeId(long appScheduleTypeId) {
		this.appScheduleTypeId = appScheduleTypeId;
	}
	public long getStatus() {
		return status;
	}
	public void setStatus(long status) {
		this.status = status;
	}
	public Integer getType() {
		return type;
	}
	public void setType(Integer type) {
		this.type = type;
	}
	public String getParams() {
		return params;
	}
	public void setParams(String params) {
		this.params = params;
	}	
	public Boolean getShared() {
		return shared;
	}
	public void setShared(Boolean shared) {
		this.shared = shared;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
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
	public UserKeyValue getUser() {
		return user;
	}
	/**
	 * Returns null when no user is set, and otherwise the id of the UserKeyValue.
	 */
	public Long getUserId() {
		return (user != null) ? user.getId() : null;
	}
	public void setUser(UserKeyValue user) {
		this.user = user;
	}
	public AppAuxEntityValue getAppAuxEntity() {
		return appAuxEntity;
	}
	public void setAppAuxEntity(AppAuxEntityValue appAuxEntity) {
		this.appAuxEntity = appAuxEntity;
	}
	/**
	 * Pending task changes. The added list holds tasks added since the last clean and not removed
	 * again. The once-added list remembers every task added since the last clean, even if removed
	 * later. The removed list holds tasks dropped that were not pending adds. The updated list
	 * holds tasks changed or re-added.
	 */
	protected Collection<AppTaskValue> addedAppTasks = new ArrayList<AppTaskValue>();
	protected Collection<AppTaskValue> onceAddedAppTasks = new ArrayList<AppTaskValue>();
	protected Collection<AppTaskValue> removedAppTasks = new ArrayList<AppTaskValue>();
	protected Collection<AppTaskValue> updatedAppTasks = new ArrayList<AppTaskValue>();
	public Collection<AppTaskValue> getAddedAppTasks() {
		return addedAppTasks;
	}
	
	public Collection<AppTaskValue> getOnceAddedAppTasks() {
		return onceAddedAppTasks;
	}
	public Collection<AppTaskValue> getRemovedAppTasks() {
		return removedAppTasks;
	}
	public Collection<AppTaskValue> getUpdatedAppTasks() {
		return updatedAppTasks;
	}
	/**
	 * Each setter clears its own list and then copies in the given elements, so the list object
	 * returned by the getter stays the same.
	 */
	public void setAddedAppTasks(Collection<AppTaskValue> addedAppTasks) {
		this.addedAppTasks.clear();
		this.addedAppTasks.addAll(addedAppTasks);
	}
	public void setOnceAddedAppTasks(Collection<AppTaskValue> onceAddedAppTasks) {
		this.onceAddedAppTasks.clear();
		this.onceAddedAppTasks.addAll(onceAddedAppTasks);
	}
	public void setRemovedAppTasks(Collection<AppTaskValue> removedAppTasks) {
		this.removedAppTasks.clear();
		this.removedAppTasks.addAll(removedAppTasks);
	}
	public void setUpdatedAppTasks(Collection<AppTaskValue> updatedAppTasks) {
		this.updatedAppTasks.clear();
		this.updatedAppTasks.addAll(updatedAppTasks);
	}
	
	/**
	 * Builds a new array on each call, in list order.
	 */
	public AppTaskValue[] getAppTasks() {
		return appTasks.toArray(new AppTaskValue [appTasks.size()]);
	}
	/**
	 * Replaces the contents of the current list in place, so a list shared through the copy
	 * constructor or copyAppTasksFrom sees the change; a null array throws NullPointerException.
	 */
	public void setAppTasks(AppTaskValue[] appTasks) {
		this.appTasks.clear();
		for (int i = 0; i < appTasks.length; i++) {
			this.appTasks.add(appTasks[i]);
		}
	}
	
	/**
	 * Empties the task list without touching the change lists.
	 */
	public void clearAppTasks() {
		appTasks.clear();
	}
	
	/**
	 * Membership checks use the tasks' equals. Take task X that was added and then removed: it is
	 * in once-added and removed, so re-adding it takes it out of removed and puts it back in
	 * added. A task that was never added here but was removed goes to updated instead. A task not
	 * in removed goes to both once-added and added, with no duplicates.
	 */
	public void addAppTask(AppTaskValue added) {
		appTasks.add(added);
		if (removedAppTasks.contains(added)) {
			removedAppTasks.remove(added); 
			if (onceAddedAppTasks.contains(added)) {
				if (!addedAppTasks.contains(added)) {
					addedAppTasks.add(added);
				}	
			} else if (!updatedAppTasks.contains(added)) {
				updatedAppTasks.add(added);
			}
		} else {
			if (!onceAddedAppTasks.contains(added)) {
				onceAddedAppTasks.add(added);
			}
			if (!addedAppTasks.contains(added)) {
				addedAppTasks.add(added);
			}
		}
	}
	
	/**
	 * A pending add is just dropped from added, so it never shows as removed. Any other task is
	 * recorded in removed once. Either way it leaves updated, while once-added keeps it so a
	 * re-add can restore it as added.
	 */
	public void removeAppTask(AppTaskValue removed) {
		appTasks.remove(removed);
		if (addedAppTasks.contains(removed)) {
			addedAppTasks.remove(removed);
		} else if (!removedAppTasks.contains(removed)) {
			removedAppTasks.add(removed);
		}
		if (updatedAppTasks.contains(removed)) {
			updatedAppTasks.remove(removed);
		}
	}
	
	/**
	 * A pending add is not also marked updated. An update also cancels a pending removal, but this
	 * method does not put the task back into the task list.
	 */
	public void updateAppTask(AppTaskValue updated) {
		if (!updatedAppTasks.contains(updated) && !addedAppTasks.contains(updated)) {
			updatedAppTasks.add(updated);
		}
		if (removedAppTasks.contains(updated)) {
			removedAppTasks.remove(updated);
		}
	}
	
	/**
	 * Assigns new lists instead of clearing them, so collections a caller got earlier from the
	 * getters keep their contents.
	 */
	public void cleanAppTask() {
		addedAppTasks = new ArrayList<AppTaskValue>();
		onceAddedAppTasks = new ArrayList<AppTaskValue>();
		removedAppTasks = new ArrayList<AppTaskValue>();
		updatedAppTasks = new ArrayList<AppTaskValue>();
	}
	
	/**
	 * Shares the source's task list object instead of copying it, and leaves the change lists
	 * unchanged.
	 */
	public void copyAppTasksFrom(AppScheduleValue from) {
		appTasks = from.appTasks;
	}
 
	/*
	 * Returns the object as a formatted string.
	 */
	public String toString() {
		StringBuilder out = new StringBuilder(256);
		out.append("{id=").append(getId());
		out.append(" name=").append(getName());
		out.append(" appScheduleTypeId=").append(getAppScheduleTypeId());
		out.append(" status=").append(getStatus());
		out.append(" params=").append(getParams());
		out.append(" shared=").append(getShared());
		out.append(" data=").append(getData());
		out.append(" nextRunTime=").append(getNextRunTime());
		// Prints the task collection through its own toString.
		out.append(" tasks=").append(appTasks);
		out.append('}');
		return out.toString();
	}

	/*
	 * Indicate whether the object has an identity
	 */
	protected boolean hasIdentity() {
		// Only a non-null id counts as identity, so two objects without an id are equal only when
		// they are the same reference.
		return id != null;
	}

	/*
	 * Equal when both have an identity, the ids match and all fields are identical.
	 */
	public boolean equals(Object other) {
		if (this == other) {
			return true;
		}
		if (!hasIdentity()) {
			return false;
		}
		if (other instanceof AppScheduleValue) {
			AppScheduleValue that = (AppScheduleValue) other;
			if (!that.hasIdentity()) {
				return false;
			}
			boolean lEquals = true;
			if (this.id == null) {
				lEquals = lEquals && that.id == null;
			} else {
				lEquals = lEquals && this.id.equals(that.id);
			}
			lEquals = lEquals && this.isIdentical(that);
			return lEquals;
		} else {
			return false;
		}
	}

	/*
	 * Compare all fields except the id.
	 */
	public boolean isIdentical(Object other) {
		if (other instanceof AppScheduleValue) {
			AppScheduleValue that = (AppScheduleValue) other;
			boolean lEquals = true;
			if (this.name == null) {
				lEquals = lEquals && that.name == null;
			} else {
				lEquals = lEquals && this.name.equals(that.name);
			}
			
			lEquals = lEquals && this.appScheduleTypeId == that.appScheduleTypeId;
			lEquals = lEquals && this.status == that.status;
			if (this.params == null) {
				lEquals = lEquals && that.params == null;
			} else {
				lEquals = lEquals && this.params.equals(that.params);
			}
			if (this.shared == null) {
				lEquals = lEquals && that.shared == null;
			} else {
				lEquals = lEquals && this.shared.equals(that.shared);
			}
			if (this.data == null) {
				lEquals = lEquals && that.data == null;
			} else {
				lEquals = lEquals && this.data.equals(that.data);
			}
			if (this.nextRunTime == null) {
				lEquals = lEquals && that.nextRunTime == null;
			} else {
				lEquals = lEquals && this.nextRunTime.equals(that.nextRunTime);
			}
			if (this.partitionId == null) {
				lEquals = lEquals && that.partitionId == null;
			} else {
				lEquals = lEquals && this.partitionId.equals(that.partitionId);
			}
			
			if (this.user == null) {
				lEquals = lEquals && that.user == null;
			} else {
				lEquals = lEquals && this.user.equals(that.user);
			}
			if (this.appAuxEntity == null) {
				lEquals = lEquals && that.appAuxEntity == null;
			} else {
				lEquals = lEquals && this.appAuxEntity.equals(that.appAuxEntity);
			}
			
			if (this.getAppTasks() == null) {
				lEquals = lEquals && that.getAppTasks() == null;
			} else {
				lEquals = lEquals && Arrays.equals(this.getAppTasks(), that.getAppTasks());
			}

			return lEquals;
		} else {
			return false;
		}
	}

	/*
	 * Compute hash from all fields.
	 */
	public int hashCode() {
		int result = 17;
		result = 37 * result + (this.id != null ? this.id.hashCode() : 0);
		result = 37 * result + (this.name != null ? this.name.hashCode() : 0);
		// Folds the 64-bit value into 32 bits by xor of its high and low halves: 4294967297
		// shifted right by 32 is 1, 4294967297 xor 1 is 4294967296, and the int cast gives 0.
		result = 37 * result + (int) (this.appScheduleTypeId ^ (this.appScheduleTypeId >>> 32));
		result = 37 * result + (int) (this.status ^ (this.status >>> 32));
		result = 37 * result + (this.params != null ? this.params.hashCode() : 0);
		result = 37 * result + (this.shared != null ? this.shared.hashCode() : 0);
		result = 37 * result + (this.data != null ? this.data.hashCode() : 0);
		result = 37 * result + (this.nextRunTime != null ? this.nextRunTime.hashCode() : 0);
		result = 37 * result + (this.partitionId != null ? this.partitionId.hashCode() : 0);
		result = 37 * result + (this.user != null ? this.user.hashCode() : 0);
		result = 37 * result + (this.appAuxEntity != null ? this.appAuxEntity.hashCode() : 0);
		// Uses the same array-based task hash as isIdentical, so order matters here too.
		result = 37 * result + (this.getAppTasks() != null ? Arrays.hashCode(this.getAppTasks()) : 0);
		return result;
	}
}
