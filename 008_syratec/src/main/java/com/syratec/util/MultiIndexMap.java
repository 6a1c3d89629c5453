package com.syratec.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A set of values indexed by several keys at once. Each index is made by a {@link KeyExtractor}
 * and is named by the extractor's class. An index is unique unless its extractor implements
 * {@link NonUniqueKey}: a unique index holds at most one value per key, and {@link #add} refuses
 * a value whose key is taken. Methods given only a key use the first index whose key type fits
 * the key. Not synchronized: callers lock it themselves.
 */
public class MultiIndexMap<V> implements Iterable<V> {

	/**
	 * One index: its keys mapped to the values holding them. A unique index's bucket never holds
	 * more than one value.
	 */
	private final class Index {
		final KeyExtractor<? super V, ?> extractor;
		final boolean unique;
		final Class<?> keyType;
		final Map<Object, Set<V>> map;

		Index(KeyExtractor<? super V, ?> extractor, int capacity) {
			this.extractor = extractor;
			// The NonUniqueKey marker on the extractor alone decides uniqueness.
			this.unique = !(extractor instanceof NonUniqueKey);
			// null when the class does not name K; indexForKey then never picks this index by
			// type.
			this.keyType = keyType(extractor.getClass());
			// At least 16, whatever capacity is asked.
			this.map = new HashMap<Object, Set<V>>(Math.max(capacity, 16));
		}

		Object key(V value) {
			return extractor.getKey(value);
		}

		Set<V> bucket(Object key) {
			Set<V> bucket = map.get(key);
			// A missing key gives a shared empty set; callers copy a bucket before changing the
			// map.
			return bucket == null ? Collections.<V>emptySet() : bucket;
		}

		void add(V value) {
			Object key = key(value);
			Set<V> bucket = map.get(key);
			if (bucket == null) {
				// LinkedHashSet keeps insertion order, so the "first" value of a key is the
				// earliest one added.
				bucket = new LinkedHashSet<V>();
				map.put(key, bucket);
			}
			bucket.add(value);
		}

		void remove(V value) {
			Object key = key(value);
			Set<V> bucket = map.get(key);
			if (bucket != null) {
				bucket.remove(value);
				// Empty buckets are dropped, so containsKey means some value holds the key.
				if (bucket.isEmpty()) {
					map.remove(key);
				}
			}
		}
	}

	private final List<Index> indexes = new ArrayList<Index>();
	/**
	 * Every value held, in insertion order; each is also in every index.
	 */
	private final Set<V> values = new LinkedHashSet<V>();

	@SafeVarargs
	public MultiIndexMap(KeyExtractor<? super V, ?>... extractors) {
		for (KeyExtractor<? super V, ?> extractor : extractors) {
			// Default capacity 16 for each index.
			indexes.add(new Index(extractor, 16));
		}
	}

	/** Indexes made by new instances of the extractor classes (which need a no-argument constructor). */
	public MultiIndexMap(int capacity, Class<?>... extractorClasses) {
		for (Class<?> cls : extractorClasses) {
			indexes.add(new Index(instantiate(cls), capacity));
		}
	}

	/** A map with the indexes and values of the other one. */
	public MultiIndexMap(MultiIndexMap<V> other) {
		for (Index index : other.indexes) {
			// The copy shares the extractor instances; each index is sized by the other's key
			// count.
			indexes.add(new Index(index.extractor, index.map.size()));
		}
		for (V value : other.values) {
			// No uniqueness checks here; the values already met them in the other map.
			addToIndexes(value);
		}
	}

	@SuppressWarnings("unchecked")
	private KeyExtractor<? super V, ?> instantiate(Class<?> cls) {
		try {
			Constructor<?> constructor = cls.getDeclaredConstructor();
			// setAccessible lets private constructors be used; any failure becomes
			// IllegalArgumentException.
			constructor.setAccessible(true);
			return (KeyExtractor<? super V, ?>) constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot create key extractor " + cls.getName(), e);
		}
	}

	/** The key type K the class gives to KeyExtractor&lt;V, K&gt;, or null when it cannot be told. */
	static Class<?> keyType(Class<?> cls) {
		// Walks up the superclasses but reads only their direct interfaces, so K declared through
		// a sub-interface gives null.
		for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Type type : c.getGenericInterfaces()) {
				if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == KeyExtractor.class) {
					// Argument 1 is K in KeyExtractor<V, K>.
					Type keyType = ((ParameterizedType) type).getActualTypeArguments()[1];
					if (keyType instanceof Class) {
						return (Class<?>) keyType;
					}
					if (keyType instanceof ParameterizedType) {
						// A parameterized key type gives its raw class, e.g. List<String> gives
						// List.
						return (Class<?>) ((ParameterizedType) keyType).getRawType();
					}
					// A type variable or wildcard: K cannot be told.
					return null;
				}
			}
		}
		return null;
	}

	private Index index(Class<?> extractorClass) {
		for (Index index : indexes) {
			// Exact class match; a subclass of an extractor class names no index.
			if (index.extractor.getClass() == extractorClass) {
				return index;
			}
		}
		throw new IllegalArgumentException("no index " + extractorClass.getName());
	}

	private Index indexForKey(Object key) {
		// A null key, or one no index's type fits, uses the first index; with no indexes, get(0)
		// throws IndexOutOfBoundsException.
		if (key != null) {
			for (Index index : indexes) {
				// Constructor order decides: a Long key matches an index keyed by Number before
				// one keyed by Long if the Number index comes first.
				if (index.keyType != null && index.keyType.isInstance(key)) {
					return index;
				}
			}
		}
		return indexes.get(0);
	}

	private void addToIndexes(V value) {
		// Sets ignore an equal value already held, so it stays held once.
		values.add(value);
		for (Index index : indexes) {
			index.add(value);
		}
	}

	/** Adds the value; false (and nothing added) when a unique index already holds its key. */
	public boolean add(V value) {
		// All unique indexes are checked before anything changes, so a refused value leaves every
		// index as it was.
		for (Index index : indexes) {
			if (index.unique && index.map.containsKey(index.key(value))) {
				return false;
			}
		}
		// With no unique index, true is returned even for a value equal to one already held.
		addToIndexes(value);
		return true;
	}

	/**
	 * Adds the value only when the index holds no value with its key (and no unique index holds
	 * any of its keys); true when it was added.
	 */
	public boolean addIfAbsentInKey(Class<?> extractorClass, V value) {
		Index index = index(extractorClass);
		// Checked even when this index is not unique.
		if (index.map.containsKey(index.key(value))) {
			return false;
		}
		return add(value);
	}

	/**
	 * Adds the value in place of the values that hold its keys in the unique indexes.
	 *
	 * @return the values replaced (empty when none clashed)
	 */
	public Collection<V> put(V value) {
		Collection<V> replaced = new ArrayList<V>();
		for (Index index : indexes) {
			if (index.unique) {
				// The bucket is copied because removeValue empties it. A value clashing in two
				// unique indexes is removed and listed once, since the second removeValue gives
				// false.
				for (V old : new ArrayList<V>(index.bucket(index.key(value)))) {
					if (removeValue(old)) {
						replaced.add(old);
					}
				}
			}
		}
		// No check needed: after the removals no unique index holds the value's keys.
		addToIndexes(value);
		return replaced;
	}

	/** The value of the key in the index (the first one when several share it), or null. */
	public V get(Class<?> extractorClass, Object key) {
		Iterator<V> it = index(extractorClass).bucket(key).iterator();
		return it.hasNext() ? it.next() : null;
	}

	public V get(Object key) {
		Iterator<V> it = indexForKey(key).bucket(key).iterator();
		return it.hasNext() ? it.next() : null;
	}

	/** The values of the key in the index (a copy). */
	public Collection<V> getCollection(Class<?> extractorClass, Object key) {
		return new ArrayList<V>(index(extractorClass).bucket(key));
	}

	public Collection<V> getCollection(Object key) {
		return new ArrayList<V>(indexForKey(key).bucket(key));
	}

	/** All values (a copy). */
	public Collection<V> getCollection() {
		return new ArrayList<V>(values);
	}

	/** The keys the index holds (a copy), typed by the key type of the extractor class. */
	@SuppressWarnings("unchecked")
	public <K> Collection<K> getKeys(Class<? extends KeyExtractor<?, K>> extractorClass) {
		// Unchecked cast: the keys are whatever the extractor returned.
		return new ArrayList<K>((Collection<K>) index(extractorClass).map.keySet());
	}

	/** Removes the values of the key in the index; returns the first of them, or null. */
	public V remove(Class<?> extractorClass, Object key) {
		// getCollection gives a copy, so removing does not disturb the loop.
		Collection<V> removed = getCollection(extractorClass, key);
		for (V value : removed) {
			removeValue(value);
		}
		// The first value in insertion order.
		return removed.isEmpty() ? null : removed.iterator().next();
	}

	/** Removes the values of the key; returns the first of them, or null. */
	public V remove(Object key) {
		Collection<V> removed = new ArrayList<V>(indexForKey(key).bucket(key));
		for (V value : removed) {
			removeValue(value);
		}
		return removed.isEmpty() ? null : removed.iterator().next();
	}

	/** Removes the value from every index; false when it was not held. */
	public boolean removeValue(V value) {
		if (!values.remove(value)) {
			return false;
		}
		for (Index index : indexes) {
			index.remove(value);
		}
		return true;
	}

	public int size() {
		return values.size();
	}

	public boolean isEmpty() {
		return values.isEmpty();
	}

	public void clear() {
		// The indexes and their extractors stay; only their contents go.
		values.clear();
		for (Index index : indexes) {
			index.map.clear();
		}
	}

	/** Iterates over a copy, so the map may be changed meanwhile. */
	@Override
	public Iterator<V> iterator() {
		// Unmodifiable: the iterator's remove throws UnsupportedOperationException; use
		// removeValue.
		return Collections.unmodifiableCollection(new ArrayList<V>(values)).iterator();
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
