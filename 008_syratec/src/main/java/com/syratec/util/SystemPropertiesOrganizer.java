package com.syratec.util;

import com.syratec.util.ConversionUtils.TypeInformingBiConvertor;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Typed settings read from the system properties. Each {@link Property} has a name and a
 * default; its value is read anew at each {@link Property#get()}, so a property changed at run
 * time takes effect at once.
 */
public final class SystemPropertiesOrganizer {

	private static final Logger LOG = Logger.getLogger(SystemPropertiesOrganizer.class);

	private SystemPropertiesOrganizer() {
	}

	public static String getProperty(String name, String defaultValue) {
		return System.getProperty(name, defaultValue);
	}

	/** Sets the property; a null value removes it (so its default applies again). */
	public static void setProperty(String name, String value) {
		if (value == null) {
			// Clearing the property, rather than setting "", lets get() fall back to the default.
			System.clearProperty(name);
		} else {
			System.setProperty(name, value);
		}
	}

	/**
	 * The Property constants (static fields) that the class declares, and, when inherited is
	 * true, those of its superclasses too.
	 */
	public static Collection<Property<?>> collectAllProperties(Class<?> cls, boolean inherited) {
		Collection<Property<?>> result = new ArrayList<Property<?>>();
		// Climbs to the superclasses only when inherited is set. Object itself is never scanned.
		for (Class<?> c = cls; c != null && c != Object.class; c = inherited ? c.getSuperclass() : null) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && Property.class.isAssignableFrom(field.getType())) {
					try {
						// Lets private constants be read as well.
						field.setAccessible(true);
						Property<?> property = (Property<?>) field.get(null);
						// A field still null, e.g. when read during its class's own static
						// initialization, is skipped.
						if (property != null) {
							result.add(property);
						}
					} catch (IllegalAccessException e) {
						throw new IllegalStateException("cannot read property field " + field, e);
					}
				}
			}
		}
		return result;
	}

	/**
	 * A setting of type T kept in a system property as text.
	 */
	public static class Property<T> {

		private final TypeInformingBiConvertor<String, T> convertor;
		private final String name;
		private final T defaultValue;

		public Property(TypeInformingBiConvertor<String, T> convertor, String name, T defaultValue) {
			// The package-private constructor takes the name first so that StringProperty can call
			// it. With T as String, the (convertor, name, T) and (convertor, name, String)
			// constructors would be ambiguous.
			this(name, convertor, defaultValue);
		}

		Property(String name, TypeInformingBiConvertor<String, T> convertor, T defaultValue) {
			this.convertor = convertor;
			this.name = name;
			this.defaultValue = defaultValue;
		}

		/** A property whose default is given as text. */
		public Property(TypeInformingBiConvertor<String, T> convertor, String name, String defaultValue) {
			// A text default is converted once, here, so a bad default fails at construction
			// rather than in get().
			this(convertor, name, defaultValue == null ? null : convertor.getForward().convert(defaultValue));
		}

		public String getName() {
			return name;
		}

		/** The value set, or the default when none is set or the text set cannot be read. */
		public T get() {
			String text = System.getProperty(name);
			if (text == null) {
				return defaultValue;
			}
			try {
				T value = convertor.getForward().convert(text);
				// Only a converted value is passed to check. The default is returned as given and
				// is never clamped.
				return value == null ? defaultValue : check(value);
			} catch (RuntimeException e) {
				LOG.warn("Invalid value '" + text + "' of system property " + name + ", the default " + defaultValue + " is used: " + e.getMessage());
				return defaultValue;
			}
		}

		/** Hook for the bounded properties: the value to use for a value read. */
		protected T check(T value) {
			return value;
		}

		@Override
		public String toString() {
			// Calls get(), so it can log the same warning that get() does.
			return name + "=" + convertor.getBackward().convert(get()) + " (default " + convertor.getBackward().convert(defaultValue) + ")";
		}
	}

	/**
	 * A property whose value is kept within [min, max] (a null bound does not limit): a value
	 * outside is moved to the nearest bound.
	 */
	public static class BoundedProperty<T extends Comparable<T>> extends Property<T> {

		private final T min;
		private final T max;

		public BoundedProperty(TypeInformingBiConvertor<String, T> convertor, String name, T defaultValue, T min, T max) {
			super(convertor, name, defaultValue);
			this.min = min;
			this.max = max;
		}

		@Override
		protected T check(T value) {
			// E.g. an IntegerProperty bounded 1 to 100 gives 1 when "0" is set, and the default
			// when "abc" is set.
			if (min != null && value.compareTo(min) < 0) {
				LOG.warn("Value " + value + " of system property " + getName() + " is below " + min + ", " + min + " is used");
				return min;
			}
			if (max != null && value.compareTo(max) > 0) {
				LOG.warn("Value " + value + " of system property " + getName() + " is above " + max + ", " + max + " is used");
				return max;
			}
			return value;
		}
	}

	public static class IntegerProperty extends BoundedProperty<Integer> {

		public IntegerProperty(String name, Integer defaultValue) {
			this(name, defaultValue, null, null);
		}

		public IntegerProperty(String name, Integer defaultValue, Integer min, Integer max) {
			super(TypeConvertors.stringAndIntegerBiConvertor, name, defaultValue, min, max);
		}
	}

	public static class LongProperty extends BoundedProperty<Long> {

		public LongProperty(String name, Long defaultValue) {
			this(name, defaultValue, null, null);
		}

		public LongProperty(String name, Long defaultValue, Long min, Long max) {
			super(TypeConvertors.stringAndLongBiConvertor, name, defaultValue, min, max);
		}
	}

	public static class DoubleProperty extends BoundedProperty<Double> {

		public DoubleProperty(String name, Double defaultValue) {
			this(name, defaultValue, null, null);
		}

		public DoubleProperty(String name, Double defaultValue, Double min, Double max) {
			super(TypeConvertors.stringAndDoubleBiConvertor, name, defaultValue, min, max);
		}
	}

	public static class BooleanProperty extends Property<Boolean> {

		public BooleanProperty(String name, Boolean defaultValue) {
			super(TypeConvertors.stringAndBooleanBiConvertor, name, defaultValue);
		}
	}

	public static class StringProperty extends Property<String> {

		public StringProperty(String name, String defaultValue) {
			super(name, TypeConvertors.stringAndStringBiConvertor, defaultValue);
		}
	}

	public static class EnumProperty<E extends Enum<E>> extends Property<E> {

		public EnumProperty(Class<E> enumClass, String name, E defaultValue) {
			super(new TypeConvertors.StringAndEnumBiConvertor<E>(enumClass), name, defaultValue);
		}

		public EnumProperty(Class<E> enumClass, String name, String defaultValue) {
			super(new TypeConvertors.StringAndEnumBiConvertor<E>(enumClass), name, defaultValue);
		}
	}
}
