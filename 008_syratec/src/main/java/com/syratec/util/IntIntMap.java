package com.syratec.util;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * Counters: a map from int keys to int values, kept in key order. As a {@code Map<Integer, Integer>}
 * its {@code get} gives null for a key not held; the primitive {@code get(int)} gives 0 there. Its
 * byte form (as stored in the database) is the entries one after the other, each the key
 * (4 bytes) and the value (4 bytes), big-endian.
 */
public class IntIntMap extends IntValueMap<Integer> {

	private static final long serialVersionUID = 1L;

	/** One key and its value. */
	public static final class Entry implements Serializable {

		private static final long serialVersionUID = 1L;

		private final int key;
		private final int value;

		Entry(int key, int value) {
			this.key = key;
			this.value = value;
		}

		public int getKey() {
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

	public IntIntMap() {
	}

	public IntIntMap(IntIntMap other) {
		// Integer keys and values are immutable, so the copy changes independently of the
		// original.
		map.putAll(other.map);
	}

	public int get(int key) {
		Integer value = map.get(key);
		// Giving 0 for a missing key lets counters be added without a check first.
		return value == null ? 0 : value;
	}

	public void put(int key, int value) {
		map.put(key, value);
	}

	/** Adds the amount to the key's value. */
	public void addValue(int key, int amount) {
		// A missing key starts from 0. Overflow wraps, as int arithmetic does: Integer.MAX_VALUE +
		// 1 gives Integer.MIN_VALUE.
		map.put(key, get(key) + amount);
	}

	/** Adds every value of the other map to this one's. */
	public void addValues(IntIntMap other) {
		for (Map.Entry<Integer, Integer> e : other.map.entrySet()) {
			// Keys held only by the other map are created; keys held only here stay unchanged.
			addValue(e.getKey(), e.getValue());
		}
	}

	public boolean containsKey(int key) {
		return map.containsKey(key);
	}

	public Iterator iterator() {
		final java.util.Iterator<Map.Entry<Integer, Integer>> it = map.entrySet().iterator();
		// There is no remove here, so the interface's default remove throws
		// UnsupportedOperationException.
		return new Iterator() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Entry next() {
				Map.Entry<Integer, Integer> e = it.next();
				// The Entry is a snapshot; later puts do not change it.
				return new Entry(e.getKey(), e.getValue());
			}
		};
	}

	@Override
	protected int keyBytes() {
		// With 4-byte values, each entry takes 8 bytes; 3 entries make 24.
		return 4;
	}

	@Override
	protected void putKey(ByteBuffer buffer, Integer key) {
		buffer.putInt(key);
	}

	@Override
	protected Integer getKey(ByteBuffer buffer) {
		return buffer.getInt();
	}

	/** The map of the byte form; null for null. */
	public static IntIntMap fromByteArray(byte[] bytes) {
		// null gives null; an empty array gives an empty map.
		if (bytes == null) {
			return null;
		}
		IntIntMap result = new IntIntMap();
		result.readEntries(bytes);
		return result;
	}
}
