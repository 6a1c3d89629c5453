package com.syratec.util;

/**
 * Gives the key under which a value is indexed (see {@link MultiIndexMap}). An extractor that
 * also implements {@link NonUniqueKey} makes an index where several values may share a key.
 */
public interface KeyExtractor<V, K> {

	/**
	 * Must give the same key while the value is indexed, because removal calls it again to find
	 * the bucket.
	 */
	K getKey(V value);
}
