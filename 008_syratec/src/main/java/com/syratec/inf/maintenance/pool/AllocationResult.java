/*
 * Holds the outcome of taking a value from a grouped pool, in one of three shapes. It is either a
 * value with the group it came from, BUSY (no value, allInUse true) or EMPTY (no value, allInUse
 * false). The two valueless shapes are shared singletons returned by busy() and empty(), cast to
 * the caller's type parameters.
 */
package com.syratec.inf.maintenance.pool;

import java.io.Serializable;

public class AllocationResult<TGroup, TValue> implements Serializable {

    private final static long serialVersionUID = 1L;

    /**
     * Not final, so same-package code can reassign it through setGroup after creation.
     */
    private TGroup group;
    private final TValue value;
    private final boolean allInUse;

    public TGroup getGroup() {
        return group;
    }

    void setGroup(TGroup group) {
        this.group = group;
    }

    public boolean hasValue(){
        return value != null;
    }

    public TValue getValue() {
        return value;
    }

    public boolean isAllInUse() {
        return allInUse;
    }

    private AllocationResult(TGroup group, TValue value) {
        this.setGroup(group);
        this.value = value;
        this.allInUse = false;
    }

    private final static AllocationResult BUSY = new AllocationResult(true);

    public static <TGroup, TValue> AllocationResult<TGroup, TValue> busy() {
        return BUSY;
    }

    private final static AllocationResult EMPTY = new AllocationResult(false);

    public static <TGroup, TValue> AllocationResult<TGroup, TValue> empty() {
        return EMPTY;
    }

    public static <TGroup, TValue> AllocationResult<TGroup, TValue> create(TGroup group, TValue value) {
        return new AllocationResult<>(group, value);
    }

    private AllocationResult(boolean busy) {
        this.value = null;
        this.group = null;
        this.allInUse = busy;
    }

    /**
     * Equality and hashing ignore group, so results with equal values from different groups
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof AllocationResult)) {
            return false;
        }

        AllocationResult<TGroup, TValue> res = (AllocationResult) obj;
        if (value == null ^ res.value == null) {
            return false;
        }
        // Reached only when both values are null or both are non-null; the identity check covers
        // the both-null case before equals is called.
        if (value != res.value && !value.equals(res.value)) {
            return false;
        }

        return allInUse == res.allInUse;
    }

    @Override
    public int hashCode() {
        int result = (value != null ? value.hashCode() : 0);
        result = 31 * result + (allInUse ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        if(value != null){
            return "[Result: " + value + "; group="+group+"]";
        }
        if(allInUse){
            return "[BUSY]";
        }
        return "[EMPTY]";
    }
}
