package com.syratec.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A map of values loaded on first use: {@link #lookup} returns the cached value or loads it with
 * {@link #getValue} and keeps it. Null values are not kept, so they are loaded again next time.
 * <p>
 * Subclasses may choose the map (e.g. an LRU LinkedHashMap) and the lock; both are made while
 * this constructor runs. The map is guarded by {@link #readLock} / {@link #writeLock}, which
 * subclasses also hold around their own compound work on {@link #cache}.
 *
 * @param <K> key
 * @param <V> value
 * @param <A> extra argument passed to the loader
 */
public abstract class AbstractCache<K, V, A> {

	protected final Map<K, V> cache;
	protected final Lock readLock;
	protected final Lock writeLock;

	/**
	 * createCacheMap and createReadWriteLock run here, before subclass fields are set, so
	 * overrides must not use those fields.
	 */
	protected AbstractCache() {
		cache = createCacheMap();
		ReadWriteLock rwl = createReadWriteLock();
		readLock = rwl.readLock();
		writeLock = rwl.writeLock();
	}

	/** The map holding the values; a HashMap by default. */
	protected Map<K, V> createCacheMap() {
		return new HashMap<>();
	}

	/** The lock guarding the map; a ReentrantReadWriteLock by default. */
	protected ReadWriteLock createReadWriteLock() {
		return new ReentrantReadWriteLock();
	}

	/** Loads the value of the key; null when there is none. */
	protected abstract V getValue(K key, A argument);

	public V lookup(K key) {
		return lookup(key, null);
	}

	/** The cached value, or the value loaded through {@link #forceUpdate}. */
	public V lookup(K key, A argument) {
		V value = getFromCache(key);
		// Between the read and the load another thread may load the same key; the loader then runs
		// twice, one after the other.
		return value != null ? value : forceUpdate(key, argument);
	}

	/** Loads the value anew and caches it (a null value removes the entry). */
	protected V forceUpdate(K key, A argument) {
		writeLock.lock();
		try {
			// The loader runs under the write lock, so every lookup and load waits while it runs.
			V value = getValue(key, argument);
			// Null removes the entry, so a value that no longer loads is not returned later.
			if (value != null)
				cache.put(key, value);
			else
				cache.remove(key);
			return value;
		} finally {
			writeLock.unlock();
		}
	}

	/** The cached value, without loading. */
	protected V getFromCache(K key) {
		readLock.lock();
		try {
			return cache.get(key);
		} finally {
			readLock.unlock();
		}
	}

	/** @return the value that was cached, or null */
	public V remove(K key) {
		writeLock.lock();
		try {
			return cache.remove(key);
		} finally {
			writeLock.unlock();
		}
	}

	public void clearCache() {
		writeLock.lock();
		try {
			cache.clear();
		} finally {
			writeLock.unlock();
		}
	}

	public boolean isEmpty() {
		readLock.lock();
		try {
			return cache.isEmpty();
		} finally {
			readLock.unlock();
		}
	}

	public int size() {
		readLock.lock();
		try {
			return cache.size();
		} finally {
			readLock.unlock();
		}
	}
}
