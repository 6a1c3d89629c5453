package com.syratec.util;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Counters: a map from long keys to int values, kept in key order. As a {@code Map<Long, Integer>}
 * its {@code get} gives null for a key not held; the primitive {@code get(long)} gives 0 there. Its
 * byte form (as stored in the database) is the entries one after the other, each the key
 * (8 bytes) and the value (4 bytes), big-endian.
 */
public class LongIntMap extends IntValueMap<Long> {

	private static final long serialVersionUID = 1L;

	/** One key and its value. */
	public static final class Entry implements Serializable {

		private static final long serialVersionUID = 1L;

		private final long key;
		private final int value;

		Entry(long key, int value) {
			this.key = key;
			this.value = value;
		}

		public long getKey() {
			return key;
		}

		public int getValue() {
			return value;
		}

		@Override
		public String toString() {
			return key + "=" + value;
		}
	}

	/** Iterates over the entries in key order. */
	public interface Iterator extends java.util.Iterator<Entry> {
	}

	public LongIntMap() {
	}

	public LongIntMap(LongIntMap other) {
		map.putAll(other.map);
	}

	public int get(long key) {
		Integer value = map.get(key);
		// An absent key counts as 0, so addValue on a new key starts from 0.
		return value == null ? 0 : value;
	}

	public void put(long key, int value) {
		map.put(key, value);
	}

	/** Adds the amount to the key's value. */
	public void addValue(long key, int amount) {
		// int addition wraps on overflow: 2147483647 + 1 gives -2147483648.
		map.put(key, get(key) + amount);
	}

	/** Adds every value of the other map to this one's. */
	public void addValues(LongIntMap other) {
		// Keys found only in other are added with other's value; keys found only here keep theirs.
		for (Map.Entry<Long, Integer> e : other.map.entrySet()) {
			addValue(e.getKey(), e.getValue());
		}
	}

	public boolean containsKey(long key) {
		return map.containsKey(key);
	}

	public Iterator iterator() {
		final java.util.Iterator<Map.Entry<Long, Integer>> it = map.entrySet().iterator();
		return new Iterator() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Entry next() {
				Map.Entry<Long, Integer> e = it.next();
				// Each entry is a new immutable copy; changing the map does not alter entries
				// already returned.
				return new Entry(e.getKey(), e.getValue());
			}
		};
	}

	@Override
	protected int keyBytes() {
		// 8 bytes for the long key; with the 4-byte value, each entry takes 12 bytes, so 3 entries
		// take 36.
		return 8;
	}

	@Override
	protected void putKey(ByteBuffer buffer, Long key) {
		buffer.putLong(key);
	}

	@Override
	protected Long getKey(ByteBuffer buffer) {
		return buffer.getLong();
	}

	/** The map of the byte form; null for null. */
	public static LongIntMap fromByteArray(byte[] bytes) {
		// null in gives null out.
		if (bytes == null) {
			return null;
		}
		LongIntMap result = new LongIntMap();
		result.readEntries(bytes);
		return result;
	}
}
