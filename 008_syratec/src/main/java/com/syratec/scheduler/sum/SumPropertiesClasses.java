/*
 * Defines the mode enums, flag-string codecs and typed property classes that let scheduler
 * settings be read from and written back to strings. Each enum's in() shares the generic isIn
 * check. StringFlagSet maps characters to booleans, and StringFlagOverSet maps character pairs to
 * three-state Booleans; WarningFlagsOverrides builds on the second. Each property subclass pairs
 * one value type with a string bi-convertor, either a TypeConvertors or EnumProperty convertor or
 * one of the static convertor fields at the end. Those fields turn captions, flag strings and
 * "key:value" lists into values and back.
 */
package com.syratec.scheduler.sum;

import com.syratec.util.ConversionUtils;
import com.syratec.util.StrUtils;
import com.syratec.util.SystemPropertiesOrganizer;
import com.syratec.util.TypeConvertors;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SumPropertiesClasses
{
	/**
	 * The caption, not the constant name, is the string form used by find() and by
	 * stringAndCleanupModeBiConvertor.
	 */
	public enum CleanupMode {
		ALWAYS("Always"),
		SUCCESS("Success"),
		EXCELLENT("Excellent"),
		NEVER("Never");

		private final String caption;

		CleanupMode(String caption) {
			this.caption = caption;
		}

		public boolean in(CleanupMode... list) {
			return isIn(this, list);
		}

		public String caption() {
			return caption;
		}

		/**
		 * Matching ignores case, so "always" finds ALWAYS; an unknown caption or null returns null
		 * rather than throwing, because equalsIgnoreCase(null) is false.
		 */
		public static CleanupMode find(String caption) {
			for (CleanupMode item : values()) {
				if (item.caption().equalsIgnoreCase(caption)) {
					return item;
				}
			}

			return null;
		}

		/**
		 * For example, isError false and isProblem true gives true for SUCCESS but false for
		 * EXCELLENT, which needs both flags false.
		 */
		public boolean shouldCleanup(boolean isError, boolean isProblem) {
			switch (this) {
				case ALWAYS:
					return true;
				case SUCCESS:
					return !isError;
				case EXCELLENT:
					return !(isError | isProblem);
				case NEVER:
					return false;
				default:
					return false;
			}
		}
	}

	/**
	 * Strings of length 0 or 1 cannot repeat a character, so only longer strings reach the set
	 * scan; null throws.
	 */
	private static boolean hasDuplicateChars(String string) {
		if (string == null) {
			throw new NullPointerException("string is null");
		}

		if (string.length() <= 1) {
			return false;
		}

		// The capacity is only an initial size: the set still grows past 128 for longer strings.
		final Set<Character> charSet = new HashSet<>(Math.min(string.length(), 128));
		for (int i = 0; i < string.length(); i++) {
			Character c = string.charAt(i);
			// Returns at the first repeat, e.g. "eEnNe" stops at its fifth character.
			if (charSet.contains(c)) {
				return true;
			}
			charSet.add(c);
		}

		return false;
	}

	/**
	 * Each character of flagChars names one boolean position: the character at index i stands for
	 * values[i], and its presence means true.
	 */
	public static class StringFlagSet {
		private final String flagChars;

		public StringFlagSet(String flagChars) {
			if (flagChars == null) {
				throw new NullPointerException("flagChars is null");
			}
			if (flagChars.length() == 0) {
				throw new IllegalArgumentException("flagChars is empty");
			}
			if (hasDuplicateChars(flagChars)) {
				throw new IllegalArgumentException("flagChars has duplicate characters");
			}
			this.flagChars = flagChars;
		}

		/**
		 * Order and repeats in the input do not matter, and characters outside flagChars are
		 * ignored. With flagChars "abc", "cax" gives [true, false, true]; null or "" gives all
		 * false.
		 */
		public boolean[] parse(String flagString) {
			final boolean[] result = new boolean[flagChars.length()];
			if (flagString != null) {
				for (int i = 0; i < flagString.length(); i++) {
					final int index = flagChars.indexOf(flagString.charAt(i));
					if (index >= 0) {
						result[index] = true;
					}
				}
			}
			return result;
		}

		/**
		 * Output follows flagChars order, so parse(construct(v)) returns v; an array of the wrong
		 * length throws.
		 */
		public String construct(boolean[] values) {
			if (values.length != flagChars.length()) {
				throw new IllegalArgumentException("Incorrect values count");
			}
			final StringBuilder result = new StringBuilder(values.length);
			for (int i = 0; i < values.length; i++) {
				if (values[i]) {
					result.append(flagChars.charAt(i));
				}
			}
			return result.toString();
		}
	}

	/**
	 * Characters come in pairs: the even-index character sets that slot to false, the odd-index
	 * one to true, and an absent pair leaves it null.
	 */
	public static class StringFlagOverSet {
		private final String flagChars;

		public StringFlagOverSet(String flagChars) {
			if (flagChars == null) {
				throw new NullPointerException("flagChars is null");
			}
			if (flagChars.length() == 0) {
				throw new IllegalArgumentException("flagChars is empty");
			}
			// An odd length would leave the last character without a partner.
			if (flagChars.length() % 2 == 1) {
				throw new IllegalArgumentException("flagChars length is odd");
			}
			if (hasDuplicateChars(flagChars)) {
				throw new IllegalArgumentException("flagChars has duplicate characters");
			}
			this.flagChars = flagChars;
		}

		public Boolean[] parse(String flagString) {
			final Boolean[] result = new Boolean[flagChars.length() / 2];
			if (flagString != null) {
				for (int i = 0; i < flagString.length(); i++) {
					final int index = flagChars.indexOf(flagString.charAt(i));
					if (index >= 0) {
						// With "eEnNmM", 'N' (index 3) sets slot 1 to true and 'n' (index 2) sets
						// it to false. When both letters of a pair appear, the later one wins, so
						// "nN" gives true.
						result[index / 2] = ((index % 2) != 0);
					}
				}
			}
			return result;
		}

		public String construct(Boolean[] values) {
			if (values.length != flagChars.length() / 2) {
				throw new IllegalArgumentException("Incorrect values count");
			}
			final StringBuilder result = new StringBuilder(values.length);
			for (int i = 0; i < values.length; i++) {
				// Null slots emit no character, so they parse back as null.
				if (values[i] != null) {
					result.append(values[i] ? flagChars.charAt(i * 2 + 1) : flagChars.charAt(i * 2));
				}
			}
			return result.toString();
		}
	}

	/**
	 * Holds three optional overrides, where null means neither letter of that slot appeared in the
	 * string.
	 */
	public static class WarningFlagsOverrides
	{
		public final Boolean overrideExists;
		public final Boolean overrideNotExists;
		public final Boolean overrideMultiMatch;

		/**
		 * Pairs e/E, n/N and m/M map to overrideExists, overrideNotExists and overrideMultiMatch,
		 * with lowercase meaning false and uppercase meaning true.
		 */
		private static final StringFlagOverSet flagSet = new StringFlagOverSet("eEnNmM");

		public WarningFlagsOverrides(Boolean overrideExists, Boolean overrideNotExists, Boolean overrideMultiMatch) {
			this.overrideExists = overrideExists;
			this.overrideNotExists = overrideNotExists;
			this.overrideMultiMatch = overrideMultiMatch;
		}

		/**
		 * For example, "Em" gives exists true, notExists null and multiMatch false; null or an
		 * empty string gives all three null.
		 */
		public WarningFlagsOverrides(String params) {
			final Boolean[] flags = flagSet.parse(params);
			overrideExists = flags[0];
			overrideNotExists = flags[1];
			overrideMultiMatch = flags[2];
		}

		@Override
		public String toString() {
			// Produces the canonical string, so (true, null, false) becomes "Em", which the String
			// constructor reads back to the same values.
			return flagSet.construct(new Boolean[] {overrideExists, overrideNotExists, overrideMultiMatch});
		}
	}

	/**
	 * EXCELLENT's caption is "AbortAny". find() follows the same case-insensitive, null-on-miss
	 * rule as CleanupMode.find.
	 */
	public enum InterruptMode {
		CANCEL("Cancel"),
		ABORT("Abort"),
		EXCELLENT("AbortAny");

		private final String caption;

		InterruptMode(String caption) {
			this.caption = caption;
		}

		public boolean in(InterruptMode... list) {
			return isIn(this, list);
		}

		public String caption() {
			return caption;
		}

		public static InterruptMode find(String caption) {
			for (InterruptMode item : values()) {
				if (item.caption().equalsIgnoreCase(caption)) {
					return item;
				}
			}

			return null;
		}
	}

	public enum LastResetTimeUpdateMode {
		IGNORE,
		NULL,
		ZERO,
		MINUS1,
		NOW;

		public boolean in(LastResetTimeUpdateMode... list) {
			return isIn(this, list);
		}
	}

	public enum ImportExecType {
		STANDARD,
		IMMEDIATE,
		FAST_DISP;

		public boolean in(ImportExecType... list) {
			return isIn(this, list);
		}
	}

	public enum CollectIntermediateStatsMode {
		NO,
		NECESSARY,
		FULL;

		public boolean in(CollectIntermediateStatsMode... list) {
			return isIn(this, list);
		}
	}

	public enum ChangedDatabaseHandlingMode {
		USE_OLD,
		USE_NEW,
		ABORT;

		public boolean in(ChangedDatabaseHandlingMode... list) {
			return isIn(this, list);
		}
	}

	public enum ImportReexecutionReason {
		SUSPENDED,
		PARALLEL_LIMIT,
		BATCH;

		public boolean in(ImportReexecutionReason... list) {
			return isIn(this, list);
		}

		public static boolean staticIn(ImportReexecutionReason value, ImportReexecutionReason... list) {
			return isIn(value, list);
		}
	}

	/**
	 * Identity comparison is enough because enum constants are singletons. An empty list gives
	 * false, and a null value matches only a null entry.
	 */
	@SafeVarargs
	public static <E extends Enum<E>> boolean isIn(E value, E... list) {
		for (E item : list) {
			if (value == item) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Both constructors share the caption-based convertor, so a string default is read as a
	 * caption, not as a constant name.
	 */
	public static class CleanupModeProperty extends SystemPropertiesOrganizer.Property<CleanupMode> {
		public CleanupModeProperty(String propName, CleanupMode defaultValue) {
			super(SumPropertiesClasses.stringAndCleanupModeBiConvertor, propName, defaultValue);
		}

		public CleanupModeProperty(String propName, String defaultValue) {
			super(SumPropertiesClasses.stringAndCleanupModeBiConvertor, propName, defaultValue);
		}
	}

	public static class WarningFlagsOverridesProperty extends SystemPropertiesOrganizer.Property<WarningFlagsOverrides> {
		public WarningFlagsOverridesProperty(String propName, WarningFlagsOverrides defaultValue) {
			super(SumPropertiesClasses.stringAndWarningFlagsOverridesBiConvertor, propName, defaultValue);
		}

		public WarningFlagsOverridesProperty(String propName, String defaultValue) {
			super(SumPropertiesClasses.stringAndWarningFlagsOverridesBiConvertor, propName, defaultValue);
		}
	}

	public static class InterruptModeProperty extends SystemPropertiesOrganizer.Property<InterruptMode> {
		/**
		 * Unlike CleanupModeProperty, this goes through the generic enum convertor from
		 * TypeConvertors instead of the caption convertor in this file.
		 */
		public static final ConversionUtils.TypeInformingBiConvertor<String, InterruptMode> CONVERTOR =
				new TypeConvertors.StringAndEnumBiConvertor<>(InterruptMode.class);

		public InterruptModeProperty(String propName, InterruptMode defaultValue) {
			super(CONVERTOR, propName, defaultValue);
		}

		public InterruptModeProperty(String propName, String defaultValue) {
			super(CONVERTOR, propName, defaultValue);
		}
	}

	public static class ImportTypeProperty extends SystemPropertiesOrganizer.Property<SumAppClasses.SumImportType> {
		public static final ConversionUtils.TypeInformingBiConvertor<String, SumAppClasses.SumImportType> CONVERTOR =
				new TypeConvertors.StringAndEnumBiConvertor<>(SumAppClasses.SumImportType.class);

		public ImportTypeProperty(String propName, SumAppClasses.SumImportType defaultValue) {
			super(CONVERTOR, propName, defaultValue);
		}

		public ImportTypeProperty(String propName, String defaultValue) {
			super(CONVERTOR, propName, defaultValue);
		}
	}

	/**
	 * The enum-backed properties below pass only the enum class, leaving conversion to
	 * SystemPropertiesOrganizer.EnumProperty.
	 */
	public static class LastResetTimeUpdateModeProperty extends SystemPropertiesOrganizer.EnumProperty<LastResetTimeUpdateMode> {
		public LastResetTimeUpdateModeProperty(String propName, LastResetTimeUpdateMode defaultValue) {
			super(LastResetTimeUpdateMode.class, propName, defaultValue);
		}

		public LastResetTimeUpdateModeProperty(String propName, String defaultValue) {
			super(LastResetTimeUpdateMode.class, propName, defaultValue);
		}
	}

	public static class ImportExecTypeProperty extends SystemPropertiesOrganizer.EnumProperty<ImportExecType> {
		public ImportExecTypeProperty(String propName, ImportExecType defaultValue) {
			super(ImportExecType.class, propName, defaultValue);
		}

		public ImportExecTypeProperty(String propName, String defaultValue) {
			super(ImportExecType.class, propName, defaultValue);
		}
	}

	public static class CollectIntermediateStatsModeProperty extends SystemPropertiesOrganizer.EnumProperty<CollectIntermediateStatsMode> {
		public CollectIntermediateStatsModeProperty(String propName, CollectIntermediateStatsMode defaultValue) {
			super(CollectIntermediateStatsMode.class, propName, defaultValue);
		}

		public CollectIntermediateStatsModeProperty(String propName, String defaultValue) {
			super(CollectIntermediateStatsMode.class, propName, defaultValue);
		}
	}

	public static class ChangedDatabaseHandlingModeProperty extends SystemPropertiesOrganizer.EnumProperty<ChangedDatabaseHandlingMode> {
		public ChangedDatabaseHandlingModeProperty(String propName, ChangedDatabaseHandlingMode defaultValue) {
			super(ChangedDatabaseHandlingMode.class, propName, defaultValue);
		}

		public ChangedDatabaseHandlingModeProperty(String propName, String defaultValue) {
			super(ChangedDatabaseHandlingMode.class, propName, defaultValue);
		}
	}

	public static class ImportReexecutionReasonsProperty extends SystemPropertiesOrganizer.Property<EnumSet<ImportReexecutionReason>> {
		/**
		 * The value is a set of reasons, built by the TypeConvertors EnumSet convertor with its
		 * flag set to true.
		 */
		public static final ConversionUtils.TypeInformingBiConvertor<String, EnumSet<ImportReexecutionReason>> CONVERTOR =
				new TypeConvertors.StringAndEnumSetBiConvertor<>(ImportReexecutionReason.class, true);

		public ImportReexecutionReasonsProperty(String propName, EnumSet<ImportReexecutionReason> defaultValue) {
			super(CONVERTOR, propName, defaultValue);
		}

		public ImportReexecutionReasonsProperty(String propName, String defaultValue) {
			super(CONVERTOR, propName, defaultValue);
		}
	}

	public static class IntegersProperty extends SystemPropertiesOrganizer.Property<List<Integer>> {
		public IntegersProperty(String propName, String defaultValue) {
			super(integersBiConvertor, propName, defaultValue);
		}

		public IntegersProperty(String propName, List<Integer> defaultValue) {
			super(integersBiConvertor, propName, defaultValue);
		}
	}

	public static class StringMapProperty extends SystemPropertiesOrganizer.Property<Map<String,String>> {
		public StringMapProperty(String propName, String defaultValue) {
			super(stringAndMapBiConvertor, propName, defaultValue);
		}

		public StringMapProperty(String propName, Map<String,String> defaultValue) {
			super(stringAndMapBiConvertor, propName, defaultValue);
		}
	}


	/*
	==== Constants ====
	 */

	public static final String MAP_ENTRIES_SEPARATOR  = ",";
	/**
	 * Both directions of stringAndMapBiConvertor use these, so "a:1,b:2" is the text form of a
	 * two-entry map.
	 */
	public static final String MAP_KEY_VALUE_SEPARATOR= ":";

	/*
	==== Bi-Convertors ====
	 */

	public static final ConversionUtils.TypeInformingBiConvertor<String, CleanupMode> stringAndCleanupModeBiConvertor =
			new ConversionUtils.SimpleTypeInformingBiConvertor<>(
					new ConversionUtils.TypeInformingConvertor<String, CleanupMode>() {
						@Override
						public CleanupMode convert(String value) throws ConversionUtils.TypeConvertException {
							// A null string is rejected with an exception, while a non-null
							// unknown caption passes through as null from find().
							if (value == null) {
								throw new ConversionUtils.TypeConvertException(getSourceType(), getDestType(), value);
							}
							return CleanupMode.find(value);
						}

						@Override
						public Class<String> getSourceType() {
							return String.class;
						}

						@Override
						public Class<CleanupMode> getDestType() {
							return CleanupMode.class;
						}
					},
					new ConversionUtils.TypeInformingConvertor<CleanupMode, String>() {
						@Override
						public String convert(CleanupMode value) throws ConversionUtils.TypeConvertException {
							// Null maps to null; otherwise the caption is written, which find()
							// accepts back.
							return value == null ? null : value.caption();
						}

						@Override
						public Class<CleanupMode> getSourceType() {
							return CleanupMode.class;
						}

						@Override
						public Class<String> getDestType() {
							return String.class;
						}
					}
			);

	public static final ConversionUtils.TypeInformingBiConvertor<String, WarningFlagsOverrides> stringAndWarningFlagsOverridesBiConvertor =
			new ConversionUtils.SimpleTypeInformingBiConvertor<>(
				new ConversionUtils.TypeInformingConvertor<String, WarningFlagsOverrides>() {
					@Override
					public WarningFlagsOverrides convert(String value) throws ConversionUtils.TypeConvertException
					{
						// Delegates to the String constructor, so a null value becomes an override
						// with all three fields null rather than a failure.
						return new WarningFlagsOverrides(value);
					}

					@Override
					public Class<String> getSourceType()
					{
						return String.class;
					}

					@Override
					public Class<WarningFlagsOverrides> getDestType()
					{
						return WarningFlagsOverrides.class;
					}
				},
				new ConversionUtils.TypeInformingConvertor<WarningFlagsOverrides, String>() {
					@Override
					public String convert(WarningFlagsOverrides value)
						throws ConversionUtils.TypeConvertException
					{
						return value == null ? null : value.toString();
					}

					@Override
					public Class<WarningFlagsOverrides> getSourceType()
					{
						return WarningFlagsOverrides.class;
					}

					@Override
					public Class<String> getDestType()
					{
						return String.class;
					}
				}
			);

	/**
	 * Wraps the integer convertor from TypeConvertors into a list convertor, passing true as its
	 * flag; IntegersProperty uses it.
	 */
	public static final TypeConvertors.StringAndListBiConvertor<Integer> integersBiConvertor =
			new TypeConvertors.StringAndListBiConvertor<>(TypeConvertors.stringAndIntegerBiConvertor, true);

	public static final ConversionUtils.TypeInformingBiConvertor<String, Map<String,String> > stringAndMapBiConvertor =
			new ConversionUtils.SimpleTypeInformingBiConvertor<>(
				new ConversionUtils.TypeInformingConvertor<String, Map<String, String> >() {
					@Override
					public Map<String, String> convert(String value) {
						// Blank input yields an empty map instead of a split error, and the empty
						// string that join gives for an empty map reads back the same way.
						if (StrUtils.isBlank(value)) {
							return Collections.emptyMap();
						}

						try {
							// Splits entries on "," and each entry on ":" with trimming, so "a: 1,
							// b:2" gives {a=1, b=2}. Guava throws IllegalArgumentException for an
							// entry without exactly one ":" or for a repeated key.
							return Splitter.on(MAP_ENTRIES_SEPARATOR).withKeyValueSeparator(Splitter.on(MAP_KEY_VALUE_SEPARATOR).trimResults()).split(value);
						}
						catch (IllegalArgumentException e) {
							// Rethrows the split failure as a conversion error that carries the
							// source text and the cause.
							throw new ConversionUtils.TypeConvertException(String.class, Map.class, value, e);
						}
					}

					@Override
					public Class<Map<String, String> > getDestType() {
						// Map<String,String>.class cannot be written, so the raw Map class is
						// returned through an unchecked generic cast.
						return genericClassCastWorkaround(Map.class);
					}

					@Override
					public Class<String> getSourceType() {
						return String.class;
					}
				},
				new ConversionUtils.TypeInformingConvertor<Map<String, String>, String>() {
					@Override
					public String convert(Map<String, String> value) {
						// Writes entries in the map's iteration order using the same separators
						// that the reading side splits on.
						return Joiner.on(MAP_ENTRIES_SEPARATOR).withKeyValueSeparator(MAP_KEY_VALUE_SEPARATOR).join(value);
					}

					@Override
					public Class<Map<String, String> > getSourceType() {
						return genericClassCastWorkaround(Map.class);
					}

					@Override
					public Class<String> getDestType() {
						return String.class;
					}
				}
			);

	/**
	 * Returns the raw Class under a caller-chosen generic type; the cast is unchecked and happens
	 * at compile time only.
	 */
	private static<X> Class<X> genericClassCastWorkaround(Class beanClass) {
		return beanClass;
	}

}
