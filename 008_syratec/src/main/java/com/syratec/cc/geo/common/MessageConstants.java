/*
 * Holds message templates and builds readable texts for failures and exports. Private templates
 * are reached only through static helpers that fill their positional %n$ slots with String.format.
 * Public templates are formatted by callers, such as the exception factories in this package. The
 * helpers that take collections use singlePlural to pick a singular or plural template and join
 * ids with commas. The nested Export classes supply dated export titles and the tab, column and
 * cell labels.
 */
package com.syratec.cc.geo.common;

import com.google.common.base.Joiner;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.apache.commons.lang.math.IntRange;

public class MessageConstants {
	public static final String EQUAL_VERSION_DIFF = "Cannot create diff between equal data set versions";

	/**
	 * The singular and plural forms below are chosen by datasetsModifiedRightNow from the number
	 * of ids.
	 */
	private static final String DATA_SET_IS_MODIFIED_RIGHT_NOW = "Data set with id \"%1$s\" is being modified right now";

	private static final String DATA_SETS_ARE_MODIFIED_RIGHT_NOW = "Data sets with ids \"%1$s\" are being modified right now";

	private static final String EMPTY_PARAMETER = "\"%1$s\" must be specified";

	/**
	 * The singular and plural forms below are chosen by datasetWithIdsNotExist.
	 */
	private static final String DATA_SET_WITH_ID_DOES_NOT_EXIST = "Data set with id \"%1$s\" does not exist";

	private static final String DATA_SETS_WITH_IDS_DO_NOT_EXIST = "Data sets with ids \"%1$s\" do not exist";

	public static final String OPERATION_FAILED_IO = "Operation failed due to IO error: \"%1$s\"";

	public static final String OPERATION_FAILED_GENERIC = "Operation failed: \"%1$s\"";

	public static final String OPERATION_CANCELLED = "Operation cancelled";

	private static final String OPERATION_CANCELLED_WITH_REASON = "Operation cancelled: \"%1$s\"";

	/**
	 * The second slot takes the list of supported files; callers fill both slots.
	 */
	public static final String ZIP_CONTAINS_UNSUPPORTED_FILE = "Third party ZIP contains unsupported file \"%1$s\"; The following files are supported: \"%2$s\"";

	public static final String ZIP_CONTAINS_DIRECTORY = "Third party ZIP contains directory \"%1$s\"; The following files are supported: \"%2$s\"";

	public static final String NOT_A_ZIP_ARCHIVE = "Input stream is not zipped";

	public static final String UNKNOWN_REASON = "Unknown reason";

	/**
	 * Short column form, e.g. column "A" gives A=?.
	 */
	private static final String REQUIRED_COLUMN_MISSING = "%1$s=?";

	/**
	 * Column "A" gives A="", which marks a present but empty value.
	 */
	private static final String REQUIRED_COLUMN_EMPTY = "%1$s=\"\"";

	/**
	 * Prefix column P and value column V give P=>V (ambiguous).
	 */
	private static final String AMBIGUOUS_PREFIX = "%1$s=>%2$s (ambiguous)";

	/**
	 * The third slot is used twice, so the value column is named for both the expected and the
	 * actual value; e.g. P, 12, V, x, y gives P[12]=>V[x] but was V[y].
	 */
	private static final String PREFIX_TO_VALUE_NOT_EQ = "%1$s[%2$s]=>%3$s[%4$s] but was %3$s[%5$s]";

	/**
	 * The %d slots need integer arguments; prefixLengthOutOfRange passes the prefix length, so
	 * column P, prefix "123" and range 4..6 give P=len(3)<>[4-6].
	 */
	private static final String PREFIX_OUT_OF_RANGE = "%1$s=len(%2$d)<>[%3$d-%4$d]";

	/**
	 * Six slots: data set, column, prefix, the prefix length, then the lower and upper range
	 * bounds.
	 */
	private static final String DATASET_PREFIX_OUT_OF_RANGE = "Data set \"%1$s\" rejected %2$s \"%3$s\" because it has length %4$d that is out of allowed range [%5$d-%6$d]";

	public static final String COLUMN_VALIDATION_FAILED = "%1$s=%2$s";

	public static final String TIME_ZONE_NOT_PRESENT_IN_VCC = "NotInMainDB";

	public static final String TIME_ZONE_NOT_PRESENT_IN_JAVA = "NotInJava";

	public static final String UNKNOWN_COLUMN_VALUE = "UNKNOWN";

	public static final String BAD_CSV_RECORD = "BadCsvRecord";

	/**
	 * Marker that notMatches puts in front of a description.
	 */
	private static final String NOT = "!";

	/**
	 * The first slot is %d, so the row limit must be an integral number or String.format throws.
	 */
	public static final String IMPORT_TOO_BIG = "More than %1$d rows are written to the \"%2$s\" table from the \"%3$s\" data source";

	public static final String ZERO_ROWS_WRITTEN_TO_SINK = "Zero rows are written to the \"%1$s\" table from the \"%2$s\" data source";

	public static final String PROVIDER_SUPPORTED_BUT_NOT_CONFIGURED = "Provider for \"%1$s\" is supported but is not configured";

	public static final String DATA_COMPRESSION_ERROR = "Data in the original data source can’t be looked up in the compressed result for \"%1$s\" (%2$s)";

	public static final String SERVICE_SHUTDOWN = "The service is shutdown";
	public static final String SERVICE_NOT_CONFIGURED = "The service is not configured";

	public static final String IMPORT_IS_FAILED = "The import is failed";

	public static final String MISSED_TIME_ZONES = "There are some missed time zones: \"%1$s\"";

	public static final String WAS_EXPORTED_AT = "The %1$s was exported %2$s";

	private static final String INVALID_ROW = "Invalid row={%1$s}, caused by \"%2$s\"";

	public static final String INITIAL_DATASET_DESCRIPTION = "This data set was created by the migration procedure. There is no ZIP and Region information";

	public static final String GEO_DATA_SERVICE_NOT_AVAILABLE = "Geo Data Service is unavailable due to \"%1$s\"";

	public static final String NO_CONNECTION_TO_SERVICE = "Cannot setup a connection to the service";

	private static final String CANNOT_FIND_HOSTS_WITH_ROLE = "Cannot find hosts with role \"%1$s\"";

	private static final String NO_ACTIVE_HOST_CONFIGURED_ON = "No active host configured on \"%1$s\" host";

	public static final String INTERNAL_DATASET_EQUAL_TO_NEW = "Internal Dataset id equals to the new one";

	/**
	 * The %d slot takes the long id passed by internalDatasetRemoved.
	 */
	public static final String INTERNAL_DATASET_REMOVED = "Internal Dataset with id \"%1$d\" removed while import was in progress";

	public static final String UNKNOWN_NAME = "?";

	/**
	 * Prepends "!" to the specified description.
	 */
	public static String notMatches(String description) {
		// A null description yields "!null" through string concatenation.
		return NOT + description;
	}

	public static String emptyParameter(String name) {
		return String.format(EMPTY_PARAMETER, name);
	}

	public static String requiredColumnEmpty(String columnName) {
		return String.format(REQUIRED_COLUMN_EMPTY, columnName);
	}

	/**
	 * Only exactly one id selects the singular template; e.g. ids [3, 7] give: Data sets with ids
	 * "3,7" do not exist.
	 */
	public static String datasetWithIdsNotExist(Collection<Long> ids) {
		final String format = singlePlural(ids.size(), DATA_SET_WITH_ID_DOES_NOT_EXIST,
				DATA_SETS_WITH_IDS_DO_NOT_EXIST);
		return String.format(format, Joiner.on(',').join(ids));
	}

	public static String requiredColumnMissing(String columnName) {
		return String.format(REQUIRED_COLUMN_MISSING, columnName);
	}

	public static String geoServiceNotAvailable(String reason) {
		return String.format(GEO_DATA_SERVICE_NOT_AVAILABLE, reason);
	}

	/**
	 * Reports the prefix length, not the prefix itself, against the integer bounds of the range.
	 */
	public static String prefixLengthOutOfRange(String columnName, String prefix, IntRange range) {
		return String.format(PREFIX_OUT_OF_RANGE, columnName, prefix.length(), range.getMinimumInteger(),
				range.getMaximumInteger());
	}

	/**
	 * Unlike prefixLengthOutOfRange, this also names the data set and shows the prefix next to its
	 * length.
	 */
	public static String datasetPrefixLengthOutOfRange(String datasetName, String columnName, String prefix,
													   IntRange rowLengthRange) {
		return String.format(DATASET_PREFIX_OUT_OF_RANGE, datasetName, columnName, prefix, prefix.length(),
				rowLengthRange.getMinimumInteger(),
				rowLengthRange.getMaximumInteger());
	}

	public static String ambiguousPrefix(String prefixColumn, String valueColumn) {
		return String.format(AMBIGUOUS_PREFIX, prefixColumn, valueColumn);
	}

	/**
	 * Reuses PREFIX_TO_VALUE_NOT_EQ with the literal NULL as the actual value, so the text ends
	 * with "but was V[NULL]".
	 */
	public static String prefixToValueIsNull(String prefixColumnName, String prefix, String valueColumnName,
			String expectedValue) {
		return String.format(PREFIX_TO_VALUE_NOT_EQ, prefixColumnName, prefix, valueColumnName, expectedValue, "NULL");
	}

	public static String prefixToValueNotEqual(String prefixColumnName, String prefix, String valueColumnName,
			String expectedValue, String actualValue) {
		return String.format(PREFIX_TO_VALUE_NOT_EQ, prefixColumnName, prefix, valueColumnName, expectedValue,
				actualValue);
	}

	public static String invalidRow(final String rowDescription, final String causedBy) {
		return String.format(INVALID_ROW, rowDescription, causedBy);
	}

	public static String dataCompressionError(final String name, final String causedBy) {
		return String.format(DATA_COMPRESSION_ERROR, name, causedBy);
	}

	public static String cannotFindHostsWithRole(final String serviceRole) {
		return String.format(CANNOT_FIND_HOSTS_WITH_ROLE, serviceRole);
	}

	public static String noActiveHostConfiguredOn(final String currentHost) {
		return String.format(NO_ACTIVE_HOST_CONFIGURED_ON, currentHost);
	}

	public static String columnValidationFailed(String column, String causedBy) {
		return String.format(COLUMN_VALIDATION_FAILED, column, causedBy);
	}

	/**
	 * An empty collection gets the plural template with an empty id list, because Joiner returns
	 * "" for no elements.
	 */
	public static String datasetsModifiedRightNow(Collection<Long> inProgressDatasets) {
		final String format = singlePlural(inProgressDatasets.size(), DATA_SET_IS_MODIFIED_RIGHT_NOW,
				DATA_SETS_ARE_MODIFIED_RIGHT_NOW);
		return String.format(format, Joiner.on(',').join(inProgressDatasets));
	}

	public static String internalDatasetRemoved(long internalDatasetId) {
		return String.format(INTERNAL_DATASET_REMOVED, internalDatasetId);
	}

	public static String operationCancelled(String reason) {
		return String.format(OPERATION_CANCELLED_WITH_REASON, reason);
	}

	/**
	 * Only a count of exactly 1 is singular; zero and negative counts pick the plural.
	 */
	private static String singlePlural(int count, String singular, String plural) {
		return count == 1 ? singular : plural;
	}

	/**
	 * Cannot be instantiated; its nested classes group export titles, tab names, column headers
	 * and cell values.
	 */
	public static final class Export {
		private Export() {
		}

		public static final class Title {
			private static final String DIFF = "diff";
			private static final String DATASET = "data set";
			private static final String CORR_TABLE = "correction table";

			private Title() {
			}

			/**
			 * A new SimpleDateFormat on each call avoids sharing that class, which is not
			 * thread-safe. With no zone set, the date is rendered in the JVM default time zone and
			 * locale.
			 */
			public static String wasExportedAt(final long timeInMillis, final String entity) {
				final Date date = new Date(timeInMillis);
				final DateFormat formatter = new SimpleDateFormat("MM/dd/yyyy");
				final String dateFormatted = formatter.format(date);
				return String.format(WAS_EXPORTED_AT, entity, dateFormatted);
			}

			public static String diffWasExportedAt(final long timeInMillis) {
				return wasExportedAt(timeInMillis, DIFF);
			}

			/**
			 * The entity becomes the name plus " data set", e.g. "Main" gives "The Main data set
			 * was exported " followed by the date.
			 */
			public static String datasetWasExportedAt(final long timeInMillis, final String datasetName) {
				return wasExportedAt(timeInMillis, datasetName + ' ' + DATASET);
			}

			public static String correctionWasExportedAt(final long timeInMillis) {
				return wasExportedAt(timeInMillis, CORR_TABLE);
			}
		}

		/**
		 * Tab labels for exports, each joining two entities such as phone and time zone.
		 */
		public static final class Tab {
			public static final String PHONE_TZ = "Phone_TZ";
			public static final String PHONE_REGION = "Phone_Region";
			public static final String REGION_TZ = "Region_Tz";
			public static final String POSTCODE_REGION = "Postcode_Region";
			public static final String POSTCODE_TZ = "Postcode_Tz";

			private Tab() {
			}
		}

		public static final class Column {
			public static final String TIME_ZONE = "Time Zone";
			public static final String PHONE = "Phone";
			public static final String REGION = "Region";
			public static final String POSTCODE = "Postcode";

			private Column() {
			}
		}

		/**
		 * Cell texts for exports; TZ_NOT_IN_DB builds on NONE and gives "None (Not in DB)".
		 */
		public static final class Value {
			public static final String NONE = "None";

			public static final String TZ_NOT_IN_DB = NONE + " (Not in DB)";
			public static final String TZ_NOT_IN_JAVA = "%1$s (Not in Java)";

			private Value() {
			}

			/**
			 * Appends the marker to the zone text, e.g. "X" gives "X (Not in Java)".
			 */
			public static String tzNotInJava(String timeZone) {
				return String.format(TZ_NOT_IN_JAVA, timeZone);
			}
		}
	}
}
