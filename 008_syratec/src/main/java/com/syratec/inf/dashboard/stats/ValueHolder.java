package com.syratec.inf.dashboard.stats;

/**
 * Flags an entity as changed on creation, on every setValue and on deletion, until clearChangeFlag
 * is called.
 */
public abstract class ValueHolder<T> {
	boolean changed;
	boolean deleted;
	T value;

	public ValueHolder(T val) {
		value = val;
		changed = true;
	}

	public void setValue(T value) {
		this.value = value;
		changed = true;
	}

	public void clearChangeFlag() {
		changed = false;
	}

	public boolean changed() {
		return changed;
	}

	public boolean deleted() {
		return deleted;
	}

	public void deleted(boolean d) {
		this.deleted = d;
		// a newly deleted entity counts as changed until the flags are cleared
		changed = true;
	}

	public T value() {
		return value;
	}

	public abstract long getId();
}
