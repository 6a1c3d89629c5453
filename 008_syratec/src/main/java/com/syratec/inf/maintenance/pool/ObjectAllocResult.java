package com.syratec.inf.maintenance.pool;

import java.io.Serializable;

/**
 * Represents allocation result. result may contain allocated group id and allocated object.
 * @param <TValue> type of the allocated object
 */
public class ObjectAllocResult<TValue> implements Serializable {
	/**
	 * Value and in-use flag are final; only the group name may be set after construction.
	 */
	private static final long serialVersionUID = 1L;
	
	private final TValue value;
	private final boolean allInUse;
	private String group;
	public String getGroup() {
		return group;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public boolean hasValue() {
		return value != null;
	}
	public TValue getValue() {
		return value;
	}
	public boolean isAllInUse() {
		return allInUse;
	}

	public ObjectAllocResult(TValue object) {
		this(object, null);
	}

	public ObjectAllocResult(TValue value, String group) {
		this.value = value;
		// A result that carries a value is never marked as all in use.
		this.allInUse = false;
		this.group = group;
	}

	@SuppressWarnings("rawtypes")
    private static final ObjectAllocResult BUSY = new ObjectAllocResult<Object>(true);
	@SuppressWarnings("rawtypes")
    private static final ObjectAllocResult EMTPY = new ObjectAllocResult<Object>(false);

    /**
	 * @return Result representing that the object is busy and cannot be allocated now
	 * @param <TValue> generic type definition
	 */
	@SuppressWarnings("unchecked")
    public static <TValue> ObjectAllocResult<TValue> busy() {
		return (ObjectAllocResult<TValue>) BUSY;
	}

    /**
     * @return Result representing that storage is empty
	 * @param <TValue> generic type definition
     */
    @SuppressWarnings("unchecked")
    public static <TValue> ObjectAllocResult<TValue> empty() {
        return (ObjectAllocResult<TValue>) EMTPY;
    }

	/**
	 * Private constructor
	 *
	 * @param hasInUse
	 *            has object in use (not available)
	 */
	private ObjectAllocResult(boolean hasInUse) {
		this.value = null;
		this.group = null;
		this.allInUse = hasInUse;
	}

	@SuppressWarnings("unchecked")
    @Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (!(obj instanceof ObjectAllocResult)) {
			return false;
		}
		ObjectAllocResult<TValue> res = (ObjectAllocResult<TValue>) obj;

		//different results
		if ((value == null) ^ (res.value == null)) {
			return false;
		}

		// The group is ignored, so results for the same value from different groups are equal;
		// hashCode() matches this.
		return (value == res.value || value.equals(res.value)) && allInUse == res.allInUse;
	}

	@Override
	public int hashCode() {
		int result = (value != null ? value.hashCode() : 0);
		result = 31 * result + (allInUse ? 1 : 0);
		return result;
	}

	@Override
	public String toString() {
		if (value != null) {
			return "[Result: " + value + "; group=" + group + "]";
		} else if (allInUse) {
			return "[BUSY]";
		} else {
			return "[EMPTY]";
		}
	}
}
