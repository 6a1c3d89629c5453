package com.syratec.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Convertors between value types, and helpers that convert whole collections with them.
 */
public final class ConversionUtils {

	private ConversionUtils() {
	}

	/**
	 * A value could not be converted.
	 */
	public static class TypeConvertException extends IllegalArgumentException {

		private static final long serialVersionUID = 1L;

		public TypeConvertException(Class<?> sourceType, Class<?> destType, Object value) {
			super(message(sourceType, destType, value));
		}

		public TypeConvertException(Class<?> sourceType, Class<?> destType, Object value, Throwable cause) {
			super(message(sourceType, destType, value), cause);
		}

		private static String message(Class<?> sourceType, Class<?> destType, Object value) {
			// A null type shows as "?", and a null value as "null".
			return "cannot convert " + (sourceType == null ? "?" : sourceType.getSimpleName()) + " '" + value
					+ "' to " + (destType == null ? "?" : destType.getSimpleName());
		}
	}

	/**
	 * Converts a value of type S into one of type D.
	 */
	public interface TypeConvertor<S, D> {

		D convert(S value) throws TypeConvertException;

		/** The converted value, or the default when it cannot be converted or converts to null. */
		default D safeConvert(S value, D defaultValue) {
			try {
				D result = convert(value);
				// A null result also gives the default, so the default cannot be told apart from a
				// conversion to null.
				return result == null ? defaultValue : result;
			} catch (RuntimeException e) {
				return defaultValue;
			}
		}
	}

	/**
	 * A convertor that tells its source and destination types.
	 */
	public interface TypeInformingConvertor<S, D> extends TypeConvertor<S, D> {

		Class<S> getSourceType();

		Class<D> getDestType();
	}

	/**
	 * A pair of convertors, from A to B and back.
	 */
	public interface TypeBiConvertor<A, B> {

		TypeConvertor<A, B> getForward();

		TypeConvertor<B, A> getBackward();
	}

	public interface TypeInformingBiConvertor<A, B> extends TypeBiConvertor<A, B> {

		@Override
		TypeInformingConvertor<A, B> getForward();

		@Override
		TypeInformingConvertor<B, A> getBackward();
	}

	/**
	 * Nothing checks that the two convertors are inverses of each other.
	 */
	public static class SimpleTypeBiConvertor<A, B> implements TypeBiConvertor<A, B> {

		private final TypeConvertor<A, B> forward;
		private final TypeConvertor<B, A> backward;

		public SimpleTypeBiConvertor(TypeConvertor<A, B> forward, TypeConvertor<B, A> backward) {
			this.forward = forward;
			this.backward = backward;
		}

		@Override
		public TypeConvertor<A, B> getForward() {
			return forward;
		}

		@Override
		public TypeConvertor<B, A> getBackward() {
			return backward;
		}
	}

	public static class SimpleTypeInformingBiConvertor<A, B> implements TypeInformingBiConvertor<A, B> {

		private final TypeInformingConvertor<A, B> forward;
		private final TypeInformingConvertor<B, A> backward;

		public SimpleTypeInformingBiConvertor(TypeInformingConvertor<A, B> forward, TypeInformingConvertor<B, A> backward) {
			this.forward = forward;
			this.backward = backward;
		}

		@Override
		public TypeInformingConvertor<A, B> getForward() {
			return forward;
		}

		@Override
		public TypeInformingConvertor<B, A> getBackward() {
			return backward;
		}
	}

	/** Each element converted, in order; null for a null collection. */
	public static <S, D> ArrayList<D> convertCollection(Collection<? extends S> source, TypeConvertor<? super S, ? extends D> convertor) {
		// A new list of the source's size is made.
		return convertCollection(source, convertor, null);
	}

	/**
	 * Each element converted, in order, added to the given list (a new one when it is null);
	 * null for a null collection.
	 */
	public static <S, D> ArrayList<D> convertCollection(Collection<? extends S> source, TypeConvertor<? super S, ? extends D> convertor,
			ArrayList<D> result) {
		if (source == null) {
			return null;
		}
		// A given list is appended to after its existing elements and returned itself; the
		// capacity hint applies only to a new list.
		ArrayList<D> dest = result != null ? result : new ArrayList<D>(source.size());
		for (S item : source) {
			// A failing conversion throws and leaves a given list partly filled.
			dest.add(convertor.convert(item));
		}
		return dest;
	}

	public static <K1, V1, K2, V2> HashMap<K2, V2> convertMap(Map<? extends K1, ? extends V1> source,
			TypeConvertor<? super K1, ? extends K2> keyConvertor, TypeConvertor<? super V1, ? extends V2> valueConvertor) {
		if (source == null) {
			return null;
		}
		HashMap<K2, V2> dest = new HashMap<K2, V2>();
		for (Map.Entry<? extends K1, ? extends V1> e : source.entrySet()) {
			// Keys that convert to the same key overwrite each other, the later one in the
			// source's iteration order winning, so the result can be smaller than the source. The
			// order of the source is not kept.
			dest.put(keyConvertor.convert(e.getKey()), valueConvertor.convert(e.getValue()));
		}
		return dest;
	}

	public static <F1, S1, F2, S2> ArrayList<Pair<F2, S2>> convertPairs(List<? extends Pair<? extends F1, ? extends S1>> source,
			TypeConvertor<? super F1, ? extends F2> firstConvertor, TypeConvertor<? super S1, ? extends S2> secondConvertor) {
		if (source == null) {
			return null;
		}
		ArrayList<Pair<F2, S2>> dest = new ArrayList<Pair<F2, S2>>(source.size());
		for (Pair<? extends F1, ? extends S1> p : source) {
			// Each pair is converted into a new Pair; the source pairs are not changed.
			dest.add(new Pair<F2, S2>(firstConvertor.convert(p.first), secondConvertor.convert(p.second)));
		}
		return dest;
	}
}
