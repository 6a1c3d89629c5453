package com.syratec.util;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The common part of {@link IntIntMap} and {@link LongIntMap}: counters kept in key order, and
 * their byte form (as stored in the database), the entries one after the other, each the key and
 * the value (4 bytes), big-endian. Subclasses say how a key is written and read.
 *
 * @param <K> the boxed key
 */
public abstract class IntValueMap<K extends Comparable<K>> extends AbstractMap<K, Integer> implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The TreeMap keeps keys sorted, so the same contents always give the same bytes.
	 */
	protected final TreeMap<K, Integer> map = new TreeMap<K, Integer>();

	/** The bytes of one key in the byte form. */
	protected abstract int keyBytes();

	protected abstract void putKey(ByteBuffer buffer, K key);

	protected abstract K getKey(ByteBuffer buffer);

	@Override
	public Integer get(Object key) {
		// TreeMap needs a key of the map's key type; a null key or one of another type throws.
		return map.get(key);
	}

	@Override
	public Integer put(K key, Integer value) {
		return map.put(key, value);
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public Set<Map.Entry<K, Integer>> entrySet() {
		return map.entrySet();
	}

	/** A copy as a HashMap. */
	public java.util.HashMap<K, Integer> toHashMap() {
		return new java.util.HashMap<K, Integer>(map);
	}

	public byte[] toByteArray() {
		// The buffer size is exact: entries times (key bytes + 4). ByteBuffer is big-endian by
		// default, so in an IntIntMap {1=5} becomes 00 00 00 01 00 00 00 05.
		ByteBuffer buffer = ByteBuffer.allocate(map.size() * (keyBytes() + 4));
		for (Map.Entry<K, Integer> e : map.entrySet()) {
			putKey(buffer, e.getKey());
			// Values must not be null, since unboxing null throws.
			buffer.putInt(e.getValue());
		}
		return buffer.array();
	}

	/** Puts the entries of the byte form into this map. */
	protected void readEntries(byte[] bytes) {
		int entryBytes = keyBytes() + 4;
		// The length must be a whole multiple of the entry size; for example, 12 bytes are
		// rejected for an IntIntMap.
		if (bytes.length % entryBytes != 0) {
			throw new IllegalArgumentException(getClass().getSimpleName() + " data of " + bytes.length + " bytes is not a whole number of entries");
		}
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		while (buffer.hasRemaining()) {
			K key = getKey(buffer);
			// Entries already held are kept, and a key repeated in the bytes ends with its last
			// value.
			map.put(key, buffer.getInt());
		}
	}
}
