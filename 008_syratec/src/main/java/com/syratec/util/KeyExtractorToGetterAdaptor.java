package com.syratec.util;

/**
 * A {@link Getter} that gets the key of a value through a {@link KeyExtractor}.
 */
public class KeyExtractorToGetterAdaptor<K, V> implements Getter<V, K> {

	private final KeyExtractor<V, K> extractor;

	/**
	 * The class's type parameters are key then value, the reverse of KeyExtractor's order.
	 */
	public KeyExtractorToGetterAdaptor(KeyExtractor<V, K> extractor) {
		this.extractor = extractor;
	}

	@Override
	public K get(V obj) {
		return extractor.getKey(obj);
	}
}
