/*
 * Supplies shared convertors between strings and integers, longs, doubles, booleans, enums, enum
 * sets and lists, each one reporting its source and destination class. Reading goes through
 * FromStringConvertor, which rejects null, trims the text, calls the subclass's parse and wraps
 * any runtime failure in a TypeConvertException. Writing goes through ToStringConvertor, which
 * maps null to null. Each bi-convertor pairs one reader with one writer. The list and enum-set
 * forms split the text with splitItems and resolve names with findConstant.
 */
package com.syratec.util;

import com.syratec.util.ConversionUtils.SimpleTypeInformingBiConvertor;
import com.syratec.util.ConversionUtils.TypeConvertException;
import com.syratec.util.ConversionUtils.TypeInformingBiConvertor;
import com.syratec.util.ConversionUtils.TypeInformingConvertor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Ready convertors between strings and the common value types.
 */
public final class TypeConvertors {

	/** Upper-case words read as true. */
	public static final Set<String> BOOL_TRUE_STRINGS = Collections.unmodifiableSet(new HashSet<String>(
			Arrays.asList("TRUE", "YES", "Y", "ON", "1")));
	/** Upper-case words read as false. */
	public static final Set<String> BOOL_FALSE_STRINGS = Collections.unmodifiableSet(new HashSet<String>(
			Arrays.asList("FALSE", "NO", "N", "OFF", "0")));

	/** Form in which dates are written as text. */
	public static final ThreadSafeSimpleDateFormat DATE_FORMATTER = new ThreadSafeSimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	/** Separator of list items written as one string. */
	public static final String LIST_SEPARATOR = ",";

	private TypeConvertors() {
	}

	/** Base of the convertors that read a trimmed string. */
	private abstract static class FromStringConvertor<D> implements TypeInformingConvertor<String, D> {
		private final Class<D> destType;

		FromStringConvertor(Class<D> destType) {
			this.destType = destType;
		}

		/**
		 * Null input fails at once, with null as the offending value. Other input is trimmed
		 * before parse sees it, so " 42 " reads as 42.
		 */
		@Override
		public D convert(String value) {
			if (value == null) {
				throw new TypeConvertException(String.class, destType, null);
			}
			// A runtime failure inside parse, such as the NumberFormatException from
			// Integer.valueOf("4.2"), is wrapped with the untrimmed input as the offending value.
			try {
				return parse(value.trim());
			} catch (TypeConvertException e) {
				// A TypeConvertException that parse already threw passes through unchanged, so it
				// is not wrapped a second time.
				throw e;
			} catch (RuntimeException e) {
				throw new TypeConvertException(String.class, destType, value, e);
			}
		}

		/**
		 * Receives trimmed, non-null text, and may throw any runtime exception to reject it.
		 */
		abstract D parse(String value);

		@Override
		public Class<String> getSourceType() {
			return String.class;
		}

		@Override
		public Class<D> getDestType() {
			return destType;
		}
	}

	/** Writes any value with its toString; null stays null. */
	private static class ToStringConvertor<S> implements TypeInformingConvertor<S, String> {
		private final Class<S> sourceType;

		ToStringConvertor(Class<S> sourceType) {
			this.sourceType = sourceType;
		}

		@Override
		public String convert(S value) {
			return value == null ? null : value.toString();
		}

		@Override
		public Class<S> getSourceType() {
			return sourceType;
		}

		@Override
		public Class<String> getDestType() {
			return String.class;
		}
	}

	public static final TypeInformingConvertor<String, Integer> stringToIntegerConvertor = new FromStringConvertor<Integer>(Integer.class) {
		@Override
		Integer parse(String value) {
			return Integer.valueOf(value);
		}
	};

	public static final TypeInformingConvertor<String, Long> stringToLongConvertor = new FromStringConvertor<Long>(Long.class) {
		@Override
		Long parse(String value) {
			return Long.valueOf(value);
		}
	};

	public static final TypeInformingConvertor<String, Double> stringToDoubleConvertor = new FromStringConvertor<Double>(Double.class) {
		@Override
		Double parse(String value) {
			return Double.valueOf(value);
		}
	};

	/** Reads the words of {@link #BOOL_TRUE_STRINGS} and {@link #BOOL_FALSE_STRINGS}, in any case. */
	public static final TypeInformingConvertor<String, Boolean> stringToBooleanConvertor = new FromStringConvertor<Boolean>(Boolean.class) {
		@Override
		Boolean parse(String value) {
			// Upper-casing makes the match ignore case, so "yes", "Yes" and "YES" all read as
			// true. The word sets hold upper-case entries only.
			String upper = value.toUpperCase();
			if (BOOL_TRUE_STRINGS.contains(upper)) {
				return Boolean.TRUE;
			}
			if (BOOL_FALSE_STRINGS.contains(upper)) {
				return Boolean.FALSE;
			}
			// A word in neither set, such as "maybe", is rejected here. Blank input ends up here
			// too, because it trims to "".
			throw new TypeConvertException(String.class, Boolean.class, value);
		}
	};

	/**
	 * An identity convertor, so unlike the readers above it neither trims nor rejects null.
	 */
	public static final TypeInformingConvertor<String, String> stringToStringConvertor = fictiveInformingConvertor(String.class);

	public static final TypeInformingBiConvertor<String, Integer> stringAndIntegerBiConvertor =
			new SimpleTypeInformingBiConvertor<String, Integer>(stringToIntegerConvertor, new ToStringConvertor<Integer>(Integer.class));

	public static final TypeInformingBiConvertor<String, Long> stringAndLongBiConvertor =
			new SimpleTypeInformingBiConvertor<String, Long>(stringToLongConvertor, new ToStringConvertor<Long>(Long.class));

	public static final TypeInformingBiConvertor<String, Double> stringAndDoubleBiConvertor =
			new SimpleTypeInformingBiConvertor<String, Double>(stringToDoubleConvertor, new ToStringConvertor<Double>(Double.class));

	public static final TypeInformingBiConvertor<String, Boolean> stringAndBooleanBiConvertor =
			new SimpleTypeInformingBiConvertor<String, Boolean>(stringToBooleanConvertor, new ToStringConvertor<Boolean>(Boolean.class));

	/**
	 * Both directions hand the string back unchanged.
	 */
	public static final TypeInformingBiConvertor<String, String> stringAndStringBiConvertor =
			new SimpleTypeInformingBiConvertor<String, String>(stringToStringConvertor, stringToStringConvertor);

	/** A convertor that hands the value back unchanged. */
	public static <T> TypeInformingConvertor<T, T> fictiveInformingConvertor(final Class<T> type) {
		// Source and destination report the same class, and convert returns its argument itself.
		return new TypeInformingConvertor<T, T>() {
			@Override
			public T convert(T value) {
				return value;
			}

			@Override
			public Class<T> getSourceType() {
				return type;
			}

			@Override
			public Class<T> getDestType() {
				return type;
			}
		};
	}

	/** Enum constants by name (case ignored, blanks trimmed) and back. */
	public static class StringAndEnumBiConvertor<E extends Enum<E>> extends SimpleTypeInformingBiConvertor<String, E> {

		public StringAndEnumBiConvertor(final Class<E> enumClass) {
			// Reads by constant name, not by toString, and writes name() back, so a constant whose
			// toString is overridden still round-trips.
			super(new FromStringConvertor<E>(enumClass) {
				@Override
				E parse(String value) {
					return findConstant(enumClass, value);
				}
			}, new ToStringConvertor<E>(enumClass) {
				@Override
				public String convert(E value) {
					return value == null ? null : value.name();
				}
			});
		}
	}

	/**
	 * Scans the constants in declaration order and returns the first whose name equals the text,
	 * ignoring case. For example, "red" finds RED. No match throws a TypeConvertException.
	 */
	static <E extends Enum<E>> E findConstant(Class<E> enumClass, String name) {
		for (E e : enumClass.getEnumConstants()) {
			if (e.name().equalsIgnoreCase(name)) {
				return e;
			}
		}
		throw new TypeConvertException(String.class, enumClass, name);
	}

	/**
	 * A set of enum constants written as their names separated by commas. When empty items are
	 * allowed, blank items are skipped; otherwise they fail the conversion.
	 */
	public static class StringAndEnumSetBiConvertor<E extends Enum<E>> extends SimpleTypeInformingBiConvertor<String, EnumSet<E>> {

		public StringAndEnumSetBiConvertor(final Class<E> enumClass, final boolean allowEmptyItems) {
			// Both directions report the raw EnumSet class as their type, since a class literal
			// cannot carry the type parameter.
			super(new FromStringConvertor<EnumSet<E>>(castClass(EnumSet.class)) {
				@Override
				EnumSet<E> parse(String value) {
					// Names that differ only in case resolve to the same constant, so "A,a" gives
					// a set holding A once.
					EnumSet<E> result = EnumSet.noneOf(enumClass);
					for (String item : splitItems(value, allowEmptyItems, enumClass)) {
						result.add(findConstant(enumClass, item));
					}
					return result;
				}
			}, new ToStringConvertor<EnumSet<E>>(castClass(EnumSet.class)) {
				@Override
				public String convert(EnumSet<E> value) {
					if (value == null) {
						return null;
					}
					List<String> names = new ArrayList<String>();
					// An EnumSet iterates in declaration order, so the written text lists the
					// names in that order, whatever order they were read in.
					for (E e : value) {
						names.add(e.name());
					}
					return StrUtils.join(names, LIST_SEPARATOR);
				}
			});
		}
	}

	/**
	 * A list written as its items separated by commas, each item through the given convertor.
	 * When empty items are allowed, blank items are skipped; otherwise they fail the conversion.
	 */
	public static class StringAndListBiConvertor<T> extends SimpleTypeInformingBiConvertor<String, List<T>> {

		public StringAndListBiConvertor(final TypeInformingBiConvertor<String, T> itemConvertor, final boolean allowEmptyItems) {
			super(new FromStringConvertor<List<T>>(castClass(List.class)) {
				@Override
				List<T> parse(String value) {
					List<T> result = new ArrayList<T>();
					// The item type is passed only so that a rejected blank item can name it in
					// the exception. Each remaining item is trimmed before the item convertor sees
					// it.
					for (String item : splitItems(value, allowEmptyItems, itemConvertor.getForward().getDestType())) {
						result.add(itemConvertor.getForward().convert(item));
					}
					return result;
				}
			}, new ToStringConvertor<List<T>>(castClass(List.class)) {
				@Override
				public String convert(List<T> value) {
					if (value == null) {
						return null;
					}
					List<String> items = new ArrayList<String>();
					for (T item : value) {
						// Reading the text back gives the same list only when no item's text
						// contains the separator or is blank.
						items.add(itemConvertor.getBackward().convert(item));
					}
					return StrUtils.join(items, LIST_SEPARATOR);
				}
			});
		}
	}

	/**
	 * Blank or whitespace-only input gives an empty list, whatever allowEmptyItems says. Otherwise
	 * each item is trimmed. For example, " a, ,b " gives [a, b] when empty items are allowed and
	 * throws a TypeConvertException when they are not.
	 */
	static List<String> splitItems(String value, boolean allowEmptyItems, Class<?> itemType) {
		List<String> items = new ArrayList<String>();
		if (value.trim().isEmpty()) {
			return items;
		}
		// The limit of -1 keeps trailing empty items, so "a," still yields an empty last item.
		// That item then fails the conversion unless empty items are allowed.
		for (String item : value.split(LIST_SEPARATOR, -1)) {
			String trimmed = item.trim();
			if (trimmed.isEmpty()) {
				if (allowEmptyItems) {
					continue;
				}
				throw new TypeConvertException(String.class, itemType, value);
			}
			items.add(trimmed);
		}
		return items;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static <X> Class<X> castClass(Class cls) {
		return cls;
	}
}
