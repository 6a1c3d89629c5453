package com.syratec.util;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.SerializationUtils;

/**
 * A collection that also records how it changed since the last {@link #clearDiff()}: the items
 * added, removed and updated (items are matched by equals). Values cross the wire with their
 * diff, so the receiver can apply just the changes.
 */
public class DiffCollection<T> extends AbstractCollection<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	/** Sees each item. */
	public interface Visitor<T> {
		void visit(T item);
	}

	/** Gives the item to keep in place of the one seen; null deletes it. */
	public interface Patch<T> {
		T patch(T item);
	}

	private final List<T> values = new ArrayList<T>();
	private final List<T> added = new ArrayList<T>();
	private final List<T> removed = new ArrayList<T>();
	private final List<T> updated = new ArrayList<T>();

	public DiffCollection() {
	}

	/** A copy of the other collection, with its pending diff. */
	public DiffCollection(DiffCollection<T> other) {
		values.addAll(other.values);
		added.addAll(other.added);
		removed.addAll(other.removed);
		updated.addAll(other.updated);
	}

	/**
	 * A copy whose items are copies too (through serialization), with its pending diff; an item
	 * held in several change lists stays one object in the copy.
	 */
	public DiffCollection<T> deepCopy() {
		// The items must be serializable, or the clone fails. Items that are equal but separate
		// objects stay separate in the copy.
		return SerializationUtils.clone(this);
	}

	/**
	 * Puts the given object in place of the equal one held, so later reads see the newest object.
	 * Gives false when no item is equal.
	 */
	private static <T> boolean replace(List<T> list, T item) {
		int i = list.indexOf(item);
		if (i < 0) {
			return false;
		}
		list.set(i, item);
		return true;
	}

	/** Adds the item (an item already held is taken as updated). */
	@Override
	public boolean add(T item) {
		// An equal item is never held twice. The new object replaces the held one, and false is
		// returned as Collection.add does when nothing new is held.
		if (values.contains(item)) {
			update(item);
			return false;
		}
		values.add(item);
		// An item removed and then added again within one diff counts as updated, not as removed
		// plus added.
		if (removed.remove(item)) {
			updated.add(item);
		} else {
			added.add(item);
		}
		return true;
	}

	@Override
	public boolean remove(Object item) {
		int i = values.indexOf(item);
		if (i < 0) {
			return false;
		}
		T old = values.remove(i);
		// Dropped from updated so that no item is both updated and removed.
		updated.remove(item);
		// An item added since the last clearDiff just leaves the diff. Otherwise the held object,
		// not the argument, is recorded as removed.
		if (!added.remove(item)) {
			removed.add(old);
		}
		return true;
	}

	/** Puts the item in place of the equal one held and records it as updated (added when none is held). */
	public void update(T item) {
		if (!replace(values, item)) {
			add(item);
			return;
		}
		// An item still pending as added stays only in added, now as the newest object, so the
		// receiver sees one addition.
		if (replace(added, item)) {
			return;
		}
		// An item is recorded as updated once; a later update only swaps in the newer object.
		if (!replace(updated, item)) {
			updated.add(item);
		}
	}

	/**
	 * Makes the given items the contents: items no longer there are removed, new ones added, and
	 * the ones held before and given as other objects updated.
	 */
	public void set(Collection<? extends T> items) {
		// Iterates a copy because remove changes values.
		for (T old : new ArrayList<T>(values)) {
			if (!items.contains(old)) {
				remove(old);
			}
		}
		for (T item : items) {
			int i = values.indexOf(item);
			if (i < 0) {
				add(item);
			} else if (values.get(i) != item) {
				update(item);
			}
		}
	}

	/** Removes every item (recording the removals). */
	@Override
	public void clear() {
		// Removes one by one so each removal is recorded in the diff.
		for (T old : new ArrayList<T>(values)) {
			remove(old);
		}
	}

	/** Forgets the changes; the current items stay. */
	public void clearDiff() {
		added.clear();
		removed.clear();
		updated.clear();
	}

	public Collection<T> getValues() {
		return new ArrayList<T>(values);
	}

	/** The current items in their order. */
	public List<T> getValuesList() {
		return new ArrayList<T>(values);
	}

	public Collection<T> getAdded() {
		return new ArrayList<T>(added);
	}

	public Collection<T> getRemoved() {
		return new ArrayList<T>(removed);
	}

	public Collection<T> getUpdated() {
		return new ArrayList<T>(updated);
	}

	/** Visits the current items and then the removed ones. */
	public void visitAllIncludingDeleted(Visitor<? super T> visitor) {
		for (T item : new ArrayList<T>(values)) {
			visitor.visit(item);
		}
		for (T item : new ArrayList<T>(removed)) {
			visitor.visit(item);
		}
	}

	/**
	 * Patches the current items and the removed ones: each is replaced by what the patch returns,
	 * and deleted when it returns null (a current item is then recorded as removed, a removed one
	 * is forgotten).
	 */
	public void patchAllIncludingDeleted(Patch<T> patch) {
		// Snapshot taken first, so items the first loop deletes (which move to removed) are not
		// patched twice.
		List<T> removedBefore = new ArrayList<T>(removed);
		for (T item : new ArrayList<T>(values)) {
			T patched = patch.patch(item);
			if (patched == null) {
				remove(item);
			} else if (patched != item) {
				// The new object goes into every list holding the old one, so added and updated
				// keep the newest object too.
				values.set(values.indexOf(item), patched);
				replaceIn(added, item, patched);
				replaceIn(updated, item, patched);
			}
		}
		for (T item : removedBefore) {
			T patched = patch.patch(item);
			if (patched == null) {
				// A removed item that the patch deletes leaves the diff entirely.
				removed.remove(item);
			} else if (patched != item) {
				removed.set(removed.indexOf(item), patched);
			}
		}
	}

	private static <T> void replaceIn(List<T> list, T old, T item) {
		int i = list.indexOf(old);
		if (i >= 0) {
			list.set(i, item);
		}
	}

	@Override
	public Iterator<T> iterator() {
		// Iterates a snapshot, so a remove through the iterator (recorded like any removal) does
		// not disturb the iteration.
		final Iterator<T> it = new ArrayList<T>(values).iterator();
		return new Iterator<T>() {
			private T last;

			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public T next() {
				last = it.next();
				return last;
			}

			@Override
			public void remove() {
				DiffCollection.this.remove(last);
			}
		};
	}

	@Override
	public int size() {
		return values.size();
	}

	/** Equal when the items and the pending changes are equal. */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof DiffCollection)) {
			return false;
		}
		DiffCollection<?> other = (DiffCollection<?>) obj;
		return values.equals(other.values) && added.equals(other.added) && removed.equals(other.removed)
				&& updated.equals(other.updated);
	}

	@Override
	public int hashCode() {
		// Only the items are hashed. Objects that are equal have equal items, so this agrees with
		// equals.
		return values.hashCode();
	}

	@Override
	public String toString() {
		return "{values=" + values + ", added=" + added + ", removed=" + removed + ", updated=" + updated + "}";
	}
}
