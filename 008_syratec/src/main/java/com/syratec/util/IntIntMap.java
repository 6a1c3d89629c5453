package com.syratec.util;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Counters: a map from int keys to int values, kept in key order. As a {@code Map<Integer, Integer>}
 * its {@code get} gives null for a key not held; the primitive {@code get(int)} gives 0 there. Its
 * byte form (as stored in the database) is the entries one after the other, each the key
 * (4 bytes) and the value (4 bytes), big-endian.
 */
public class IntIntMap extends AbstractMap<Integer, Integer> implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final int ENTRY_BYTES = 4 + 4;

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

	private final TreeMap<Integer, Integer> map = new TreeMap<Integer, Integer>();

	public IntIntMap() {
	}

	public IntIntMap(IntIntMap other) {
		map.putAll(other.map);
	}

	public int get(int key) {
		Integer value = map.get(key);
		return value == null ? 0 : value;
	}

	public void put(int key, int value) {
		map.put(key, value);
	}

	@Override
	public Integer get(Object key) {
		return map.get(key);
	}

	@Override
	public Integer put(Integer key, Integer value) {
		return map.put(key, value);
	}

	/** Adds the amount to the key's value. */
	public void addValue(int key, int amount) {
		map.put(key, get(key) + amount);
	}

	/** Adds every value of the other map to this one's. */
	public void addValues(IntIntMap other) {
		for (Map.Entry<Integer, Integer> e : other.map.entrySet()) {
			addValue(e.getKey(), e.getValue());
		}
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	public boolean containsKey(int key) {
		return map.containsKey(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public Set<Map.Entry<Integer, Integer>> entrySet() {
		return map.entrySet();
	}

	/** A copy as a HashMap. */
	public java.util.HashMap<Integer, Integer> toHashMap() {
		return new java.util.HashMap<Integer, Integer>(map);
	}

	public Iterator iterator() {
		final java.util.Iterator<Map.Entry<Integer, Integer>> it = map.entrySet().iterator();
		return new Iterator() {
			@Override
			public boolean hasNext() {
				return it.hasNext();
			}

			@Override
			public Entry next() {
				Map.Entry<Integer, Integer> e = it.next();
				return new Entry(e.getKey(), e.getValue());
			}
		};
	}

	public byte[] toByteArray() {
		ByteBuffer buffer = ByteBuffer.allocate(map.size() * ENTRY_BYTES);
		for (Map.Entry<Integer, Integer> e : map.entrySet()) {
			buffer.putInt(e.getKey());
			buffer.putInt(e.getValue());
		}
		return buffer.array();
	}

	/** The map of the byte form; null for null. */
	public static IntIntMap fromByteArray(byte[] bytes) {
		if (bytes == null) {
			return null;
		}
		if (bytes.length % ENTRY_BYTES != 0) {
			throw new IllegalArgumentException("IntIntMap data of " + bytes.length + " bytes is not a whole number of entries");
		}
		IntIntMap result = new IntIntMap();
		ByteBuffer buffer = ByteBuffer.wrap(bytes);
		while (buffer.hasRemaining()) {
			int key = buffer.getInt();
			result.map.put(key, buffer.getInt());
		}
		return result;
	}
}
