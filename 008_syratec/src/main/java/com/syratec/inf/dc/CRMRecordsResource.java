/*
 * Describes a batch of CRM record changes as a CRM_RECORDS resource whose id is always -1. Each
 * UpdateNotification carries one record's change status, an optional list change with its list id,
 * call scheduling values, the acting user, and a local nanosecond timestamp. ChangedResources
 * holds a collection of notifications. The static construct methods build that collection and pass
 * it, with the type and id, to ResourceFactory.construct. The resource itself wraps one
 * ChangedResources, exposes it through getData, and uses it for toString and hashCode.
 */
package com.syratec.inf.dc;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public class CRMRecordsResource extends AbstractResource implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum CrmChangeStatus{
		NOT_TOUCHED,UPDATED,REMOVED
	}
	public enum ListChangeStatus{
		NOT_TOUCHED,ADDED,UPDATED,REMOVED
	}

	/**
	 * One change to one CRM record. All fields are final except the user name and IP, which only
	 * the eight-argument constructor sets, and the transient timestamp.
	 */
	public static class UpdateNotification implements Serializable {
		private static final long serialVersionUID = 1L;
		private final long recordId; 
		private final boolean callAsap;
		private final long scheduledTime;
        private final long listId;
        private final CrmChangeStatus crmChangeStatus;
        private final ListChangeStatus listChangesStatus;
        /**
         * Holds System.nanoTime at creation in this JVM. It is not serialized, so it is only
         * meaningful for ordering within the JVM that holds the object.
         */
        private transient long notificationNanoTime = System.nanoTime();
        private String userName;
        private String userIp;

        /**
         * Record-only change, used by the construct methods. The list id is 0, the list status is
         * NOT_TOUCHED, callAsap is false and scheduledTime is 0, so no list or call data is
         * implied.
         */
        private UpdateNotification(CrmChangeStatus crmChangeStatus,long recordId) {
            this.recordId = recordId;
            this.crmChangeStatus = crmChangeStatus;
            this.scheduledTime = 0;
            this.callAsap = false;
            this.listId = 0;
            this.listChangesStatus = ListChangeStatus.NOT_TOUCHED;
        }

        /**
         * The user name and IP stay null here; use the eight-argument constructor to record who
         * made the change.
         */
        public UpdateNotification(CrmChangeStatus crmChangeStatus,long recordId, ListChangeStatus listChangeStatus, long listId, boolean callAsap, long scheduledTime) {
            this.recordId = recordId;
            this.crmChangeStatus = crmChangeStatus;
            this.listChangesStatus = listChangeStatus;
            this.scheduledTime = scheduledTime;
            this.callAsap = callAsap;
            this.listId = listId;
        }

        public UpdateNotification(CrmChangeStatus crmChangeStatus,long recordId, ListChangeStatus listChangeStatus, long listId, boolean callAsap, long scheduledTime, String userName, String userIp) {
            this(crmChangeStatus, recordId, listChangeStatus, listId, callAsap, scheduledTime);
            this.userName = userName;
            this.userIp = userIp;
        }

        public long getCrmRecordId() {
            return recordId;
        }

        public boolean isCallAsap() {
            return callAsap;
        }

		public long getScheduledTime() {
			return scheduledTime;
		}

        public CrmChangeStatus getCrmChangeStatus() {
            return crmChangeStatus;
        }

        public ListChangeStatus getListChangeStatus() {
            return listChangesStatus;
        }

        public long getListId() {
            return listId;
        }

        /**
         * returns update timestamp in nanos
         */
        public long getNanoTime() {
            return notificationNanoTime;
        }

        public String getUserName() {
            return userName;
        }

        public String getUserIp() {
            return userIp;
        }

        private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {

            in.defaultReadObject();
            // After deserialization the timestamp is reset to the receiving JVM's clock, so
            // getNanoTime gives the arrival time, not the sender's creation time.
            notificationNanoTime = System.nanoTime();
        }

        @Override
		public String toString() {
			return "{crmChangeStatus=" + crmChangeStatus +
                    ", listChangeStatus=" + listChangesStatus +
                    ", crmFk="+recordId+", listId=" + listId +", callAsap=" +callAsap+", scheduledTime="+scheduledTime +
                    ", userName=" + userName + ", userIp=" + userIp + " }";
		}

        /**
         * Uses the fields equals compares, and so leaves out notificationNanoTime.
         */
        public int hashCode() {
            int result = 17;
            // Each long is folded to 32 bits by XOR-ing its high and low halves, so listId 5
            // contributes 5 and a value above 2^32 still mixes in its upper bits.
            result = 37 * result + (int) (this.listId ^ (this.listId >>> 32));
            result = 37 * result + (int) (this.recordId ^ (this.recordId >>> 32));
            result = 37 * result + (this.crmChangeStatus != null ? this.crmChangeStatus.hashCode() : 0);
            result = 37 * result + (this.listChangesStatus != null ? this.listChangesStatus.hashCode() : 0);
            result = 37 * result + (int) (this.scheduledTime ^ (this.scheduledTime >>> 32));
            // True maps to 0 and false to 1. Either mapping works, since equals compares the flag
            // directly.
            result = 37 * result + (this.callAsap ? 0 : 1);
            result = 37 * result + (this.userName != null ? this.userName.hashCode() : 0);
            result = 37 * result + (this.userIp != null ? this.userIp.hashCode() : 0);
            return result;
        }

        public boolean equals(Object anotherObject) {
            if(this == anotherObject)
                return true;

            if (anotherObject == null) {
                return false;
            }

            // Requires the exact same class, so a subclass instance never equals an
            // UpdateNotification. Enums are compared by identity and the strings with the
            // null-safe Objects.equals.
            if (getClass().equals(anotherObject.getClass())) {
                UpdateNotification anotherData = (UpdateNotification) anotherObject;
                return anotherData.listId == this.listId && anotherData.recordId == this.recordId &&
                        anotherData.crmChangeStatus == this.crmChangeStatus &&
                        anotherData.listChangesStatus == this.listChangesStatus &&
                        anotherData.scheduledTime == this.scheduledTime && anotherData.callAsap == this.callAsap &&
                        Objects.equals(anotherData.userName, this.userName) && Objects.equals(anotherData.userIp, this.userIp);
            }

            return false;
        }
    }

	/**
	 * Wrapper for a notification collection that is serialized as the data of a CRM_RECORDS
	 * resource. The constructor stores the given collection reference as it is.
	 */
	public static class ChangedResources implements Serializable {
		private static final long serialVersionUID = 1L;
		private final Collection<UpdateNotification> notifications;

        private ChangedResources(Collection<UpdateNotification> notifications) {
            this.notifications = notifications;
        }

        public Collection<UpdateNotification> getNotifications() {
            return notifications;
        }

        public String toString() {
        	StringBuilder str = new StringBuilder();
        	str.append("Change the following resources: ");
        	// Each notification is followed by "; ", so the text ends with a trailing separator;
        	// an empty collection prints only the prefix.
        	for (UpdateNotification item : notifications)
        		str.append(item).append("; ");
        	return str.toString();
        }

        public int hashCode() {
            int result = 17;
            result = 37*result + (notifications != null ? notifications.hashCode() : 0);
            return result;
        }

        public boolean equals(Object anotherObject) {
            if(this == anotherObject)
                return true;

            if (anotherObject == null) {
                return false;
            }

            if (getClass().equals(anotherObject.getClass())) {
                ChangedResources anotherResources = (ChangedResources) anotherObject;
                // The size check comes first, so containsAll only needs to run one way. For
                // example, [a, b] and [b, a] are equal, while [a] and [a, b] fail at this check.
                if(notifications.size() != anotherResources.notifications.size())
                    return false;

                return notifications == anotherResources.notifications ||
                   notifications.containsAll(anotherResources.notifications);
            }

            return false;
        }
    }

    /**
     * Wraps caller-built notifications, which may include list, scheduling and user data, under
     * the fixed id -1.
     */
    public static Resource construct(Collection<UpdateNotification> notifications) {
        return ResourceFactory.construct(
            ResourceType.CRM_RECORDS, -1L, new CRMRecordsResource.ChangedResources(notifications)
            );
    }

	public static Resource construct(Long[] recordIds, CrmChangeStatus crmChangeStatus) {
		Collection<UpdateNotification> notifications = new ArrayList<UpdateNotification>(recordIds.length);

		// Each element is unboxed when passed to the constructor, so a null id throws
		// NullPointerException. An empty array gives an empty notification list.
		for (Long id : recordIds) {
			notifications.add(new UpdateNotification(crmChangeStatus, id));
		}
		
		return ResourceFactory.construct(
	                ResourceType.CRM_RECORDS,-1L, new ChangedResources(notifications));
	}

	/**
	 * Single-record form of the array version; the list has capacity 1 to match.
	 */
	public static Resource construct(long recordId, CrmChangeStatus crmChangeStatus) {
		Collection<UpdateNotification> notifications = new ArrayList<UpdateNotification>(1);
		notifications.add(new UpdateNotification(crmChangeStatus, recordId));

		return ResourceFactory.construct(
                ResourceType.CRM_RECORDS,-1L, new ChangedResources(notifications));
	}

	private final ChangedResources resources;

    public CRMRecordsResource(Object resources) {
    	// Anything other than ChangedResources is rejected with an exception naming its class. A
    	// null argument fails earlier, at getClass, with NullPointerException.
    	if(!(resources instanceof ChangedResources))
    		throw new IllegalArgumentException("Unknown parameter type " + resources.getClass().getSimpleName());
        this.resources = (ChangedResources)resources;
    }

	@Override
	public Object getData() {
		return resources;
	}

	@Override
	public Long getId() {
		// Always -1, matching the id given to ResourceFactory.construct above, so all CRM_RECORDS
		// resources share one id.
		return -1L;
	}

	@Override
	public ResourceType getType() {
		return ResourceType.CRM_RECORDS;
	}

	public String toString() {
        return getType() + "{ " + resources.toString() + " }";
    }

	/**
	 * Delegates to the wrapped notifications.
	 */
	public int hashCode() {
		return resources.hashCode();
	}
}
