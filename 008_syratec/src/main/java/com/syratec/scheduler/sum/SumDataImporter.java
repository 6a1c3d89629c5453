/*
 * Runs one scheduled or real-time import of delimited text through a CRMImporter and collects
 * counts, errors and, in one mode, the parsed records. The constructor works out which synthetic
 * disposition, call-now and call-time fields the task needs and builds a callback that supplies
 * the source, delimiter and column mapping. It then picks one of two listeners. The Java listener
 * keeps the records and duplicate keys in memory. The database listener splits each record into a
 * wide common row and narrow numbers/data rows, and batches them into three temporary upload
 * tables through DbUpdater. perform() must be called once after construction: it blocks until the
 * importer finishes, then returns the listener's result or throws its stored exception.
 */
package com.syratec.scheduler.sum;

import static com.syratec.util.ExceptionUtils.unknownEnumValue;

import com.syratec.cc.dataimport.CRMImporter;
import com.syratec.cc.dataimport.CRMImporter.Callback;
import com.syratec.cc.dataimport.CRMImporter.Listener;
import com.syratec.cc.dataimport.CRMRecordValidateException;
import com.syratec.cc.dataimport.DataTypeErrorProcessing;
import com.syratec.cc.dataimport.MappingItem;
import com.syratec.cc.dataimport.SourceField;
import com.syratec.csv.CSVException;
import com.syratec.csv.CSVInterruptedImportException;
import com.syratec.db.CSVParser.LineMode;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.CRMFieldInfoLight;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.scheduler.sum.SumAppClasses.CallNowFilter;
import com.syratec.scheduler.sum.SumAppClasses.SumDataTypeErrorProcessing;
import com.syratec.scheduler.sum.SumAppClasses.SumImportType;
import com.syratec.scheduler.sum.SumAppClasses.SumMappingField;
import com.syratec.scheduler.sum.SumAppClasses.SumTask;
import com.syratec.scheduler.sum.SumImportUtils.ColumnInfo;
import com.syratec.scheduler.sum.SumImportUtils.TempTableKind;
import com.syratec.scheduler.sum.service.ImportTrouble;
import com.syratec.scheduler.sum.service.ImportTroubleKind;
import com.syratec.util.ExceptionUtils;
import com.syratec.util.FieldAppender;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class SumDataImporter {
	/**
	 * Carries the user dispositions and the CRM field descriptions this importer reads; the
	 * dispositions seed the accepted-disposition set and the field infos are indexed by name in
	 * the callback.
	 */
	public static class DbData {
		public final Set<String> userDispositions;
		public final List<CRMFieldInfoLight> crmFieldInfos;

		public DbData(Set<String> userDispositions, List<CRMFieldInfoLight> crmFieldInfos) {
			this.userDispositions = userDispositions;
			this.crmFieldInfos = crmFieldInfos;
		}
	}

	private static final String DISP_NO_DISPOSITION = "No Disposition";
	private static final String DISP_RESET_DISPOSITION = "";
	
	private static final String DISPOSITION_COLUMN_NAME = "disposition_name";
	private static final String CALLNOW_COLUMN_NAME = "call_now";
	private static final String CALLTIME_COLUMN_NAME = "call_time";

	/**
	 * Synthetic CRM field names used as mapping keys, so that the disposition, call-now and
	 * call-time source columns pass through the same mapping as ordinary CRM fields; they are
	 * added to the mapping only when the matching use*Field check holds.
	 */
	public static final String FAKE_DISPOSITION_FIELD_NAME = "@DISPOSITION@" + StringUtils.repeat("$", 64) + "@";
	public static final String FAKE_CALLNOW_FIELD_NAME = "@CALLNOW@" + StringUtils.repeat("$", 64) + "@";
	public static final String FAKE_CALLTIME_FIELD_NAME = "@CALLTIME@" + StringUtils.repeat("$", 64) + "@";

	/**
	 * Call-now data is mapped only for call-list tasks that have a call-now filter other than NONE
	 * and a configured call-now column.
	 */
	private static boolean useCallNowField(SumTask task) {
		return (task.getType() == SumImportType.CALL_LIST
				&& task.getCallNowFilter() != CallNowFilter.NONE
				&& task.getAuxEntity().getCallNowColumn() != null);
	}

	/**
	 * A disposition column is mapped only for disposition imports that do not use user
	 * dispositions.
	 */
	private static boolean useDispositionField(SumTask task) {
		return task.getType() == SumImportType.DISPOSITIONS
				&& !task.getAuxEntity().getUseUserDisp();
	}

	private static boolean useCallTimeField(SumTask task) {
		return (SumImportType.CALL_LIST.equals(task.getType())
				&& task.getAuxEntity().getCallTimeColumn() != null);
	}

	private final CRMImporter crmImporter;
	private final SumImportListener importListener;

	public SumDataImporter(ScheduleInfo info, DbData dbData, List<ColumnInfo> columns,
			DBInfo dbInfo, TimeZone timeZone, String tableId, boolean javaImport) {

		final SumTask task = info.task;
		// The accepted set is copied so that adding the two built-in values does not change the
		// caller's DbData set.
		final Set<String> allDispositions = new HashSet<>(dbData.userDispositions);
		allDispositions.add(DISP_NO_DISPOSITION);
		allDispositions.add(DISP_RESET_DISPOSITION);

		final boolean useDispositionField = useDispositionField(task);
		final boolean useCallNowField = useCallNowField(task);
		final boolean useCallTimeField = useCallTimeField(task);

		// A null field name tells the CRMImporter that the feature is off for this task.
		final String dispositionField = (useDispositionField ? FAKE_DISPOSITION_FIELD_NAME : null);
		final String callNowField = (useCallNowField ? FAKE_CALLNOW_FIELD_NAME : null);
		final String callTimeField = (useCallTimeField ? FAKE_CALLTIME_FIELD_NAME : null);

		// Scheduled schedule types use the FTP line limit and fail flag; every other type uses the
		// real-time ones.
		boolean isFtpImport = info.schedule.getType().isScheduled();
		int importLinesLimit = (isFtpImport)
				? SumProperties.maxFtpLinesCount.get()
				: SumProperties.maxRealtimeLinesCount.get();
		int importErrorsLimit = SumProperties.importErrorsLimit.get();
		boolean failIfTooManyLines = (isFtpImport)
				? SumProperties.failIfTooManyFtpLines.get()
				: SumProperties.failIfTooManyRealtimeLines.get();

		// Insertion order is kept, so key lists and arrays built later line up with the column
		// order and with result.keyFields.
		LinkedHashSet<String> keyFields = new LinkedHashSet<String>();
		for (ColumnInfo colInfo: columns) {
			if (colInfo.isCustomKey) {
				keyFields.add(colInfo.crmFieldName);
			}
		}

		if (javaImport) {
			importListener = new SumJavaImportListener(keyFields,
					importLinesLimit, importErrorsLimit, failIfTooManyLines);
		} else {
			// Create mapping
			Map<String, DbFieldInfo> crm2DbMapping = new HashMap<String, DbFieldInfo>(columns.size());
			// Counts columns per temporary table, indexed by enum ordinal; the common count sizes
			// the default common row and the other counts scale the batch sizes of the narrow
			// tables.
			int[] tableFieldsCount = new int[TempTableKind.values().length];
			for (ColumnInfo col: columns) {
				++tableFieldsCount[col.columnOwner.ordinal()];
			}
			// A common table is required, because each narrow row copies its launch value from the
			// default common record.
			if (tableFieldsCount[TempTableKind.COMMON.ordinal()] == 0) {
				throw new IllegalStateException("No columns for common table found");
			}
			String[] defaultCommonRecord = new String[tableFieldsCount[TempTableKind.COMMON.ordinal()]];
			int commonTableFieldIndex = 0;
			// commonTableFieldIndex advances only for COMMON columns, so it is each common
			// column's position in the common row. For columns [launch COMMON, id COMMON, phone
			// NUMBERS, name COMMON], name gets index 2, phone is stored with index -1, and the
			// default record has length 3.
			for (ColumnInfo col: columns) {
				if (col.crmFieldName != null) {
					crm2DbMapping.put(col.crmFieldName, new DbFieldInfo(
							commonTableFieldIndex, col.crmFieldType, col.columnOwner));
				} else if (useDispositionField && DISPOSITION_COLUMN_NAME.equals(col.dbColumnName)) {
					crm2DbMapping.put(FAKE_DISPOSITION_FIELD_NAME, new DbFieldInfo(commonTableFieldIndex));
				} else if (useCallNowField && CALLNOW_COLUMN_NAME.equals(col.dbColumnName)) {
					crm2DbMapping.put(FAKE_CALLNOW_FIELD_NAME, new DbFieldInfo(commonTableFieldIndex));
				} else if (useCallTimeField && CALLTIME_COLUMN_NAME.equals(col.dbColumnName)) {
					crm2DbMapping.put(FAKE_CALLTIME_FIELD_NAME, new DbFieldInfo(commonTableFieldIndex));
				}
				if (col.columnOwner == TempTableKind.COMMON) {
					defaultCommonRecord[commonTableFieldIndex] = col.dbDefault;
					++commonTableFieldIndex;
				}
			}
			SumUtils.debug("import crm2DbMapping: " + crm2DbMapping);
			SumUtils.debug("import default common record: " + Arrays.asList(defaultCommonRecord));

			int importChunkSize = SumProperties.importChunkSize.get();

			// Create listener
			DbUpdater dbCommonUpdater = new DbUpdater(dbInfo,
					SumImportUtils.constructUploadTableName(TempTableKind.COMMON, tableId),
					importChunkSize);
			// Narrow tables receive one row per non-blank mapped value, so their batch size is the
			// chunk size times the column count clamped to 1..10. With a chunk of 500 and 3 number
			// columns the batch is 1500; 0 columns gives 500 and 25 columns gives 5000.
			DbUpdater dbNumbersUpdater = new DbUpdater(dbInfo,
					SumImportUtils.constructUploadTableName(TempTableKind.NUMBERS, tableId),
					importChunkSize * Math.min(10, Math.max(1, tableFieldsCount[TempTableKind.NUMBERS.ordinal()])));
			DbUpdater dbDataUpdater = new DbUpdater(dbInfo,
					SumImportUtils.constructUploadTableName(TempTableKind.DATA, tableId),
					importChunkSize * Math.min(10, Math.max(1, tableFieldsCount[TempTableKind.DATA.ordinal()])));

			importListener = new SumDbImportListener(keyFields, crm2DbMapping,
					dbCommonUpdater, dbNumbersUpdater, dbDataUpdater, defaultCommonRecord,
					importLinesLimit, importErrorsLimit, failIfTooManyLines);

		}

		// Both listeners and the callback share the same keyFields set: the callback uses it to
		// pick error handling and the listeners use it to build record keys.
		SumImportCallback importCallback = new SumImportCallback(info, dbData, keyFields);

		crmImporter = new CRMImporter(dispositionField, allDispositions,
				callNowField, callTimeField, importCallback, importListener, timeZone,
				info.getNumberFormat());
	}

	/**
	 * Blocks until the importer ends. A failure, a cancellation or a failed final flush is
	 * recorded in the result and rethrown here rather than returned.
	 */
	public DataImporterResult perform() throws Exception {
		crmImporter.startAndWait();
		DataImporterResult result = importListener.getImportResult();
		if (result.exception != null) {
			throw result.exception;
		}
		return result;
	}


	//========================================================================

	private static final class SumImportCallback implements Callback {
		private static final String DEFAULT_DELIMITER = ",";

		private final String delimiter;
		private final String fileName;
		private final String csvData;
		private final Map<String, CRMFieldInfoLight> crmFieldInfos;
		private final Collection<MappingItem> mapping;
		private final Set<String> keyFields;
		private final int skipLines;
		private final boolean emptyNumberAllowed;
		private final DataTypeErrorProcessing errorProcessingMode;

		public SumImportCallback(ScheduleInfo info, DbData dbData, Set<String> keyFields) {
			SumTask task = info.task;

			// An empty or null task separator falls back to a comma.
			this.delimiter = (!StringUtils.isEmpty(task.getSeparator())
					? task.getSeparator() : DEFAULT_DELIMITER);

			this.csvData = info.fastImportData;
			this.fileName = info.localFileName;

			this.keyFields = keyFields;

			this.crmFieldInfos = new HashMap<String, CRMFieldInfoLight>(dbData.crmFieldInfos.size());
			for (CRMFieldInfoLight crmFieldInfo: dbData.crmFieldInfos) {
				// skip null entries
				if (crmFieldInfo != null) {
					crmFieldInfos.put(crmFieldInfo.getName(), crmFieldInfo);
				}
			}

			Collection<SumMappingField> fieldsList = task.getAuxEntity().getFieldsList();
			// The extra capacity of three covers the synthetic disposition, call-now and call-time
			// items that may be appended after the task's own fields.
			mapping = new ArrayList<MappingItem>(fieldsList.size() + 3);
			for (SumMappingField field: fieldsList) {
				mapping.add(new MappingItemImpl(field));
			}
			if (useDispositionField(task)) {
				mapping.add(new MappingItemImpl(FAKE_DISPOSITION_FIELD_NAME, task.getAuxEntity().getDispColumn()));
			}
			if (useCallNowField(task)) {
				mapping.add(new MappingItemImpl(FAKE_CALLNOW_FIELD_NAME, task.getAuxEntity().getCallNowColumn()));
			}
			if (useCallTimeField(task)) {
				mapping.add(new MappingItemImpl(FAKE_CALLTIME_FIELD_NAME, task.getAuxEntity().getCallTimeColumn()));
			}
			SumUtils.debug("import crmFieldInfos: " + crmFieldInfos);
			SumUtils.debug("import mapping: " + mapping);

			this.skipLines = task.getSkipLines();
			// Rows without a phone number are accepted when the property allows it or when the
			// task deletes records.
			this.emptyNumberAllowed = (SumProperties.importAllowNoNumbersInCrm.get() || info.taskDeletesRecords());
			// Only REPORT_AS_ERROR is carried over; any other task setting becomes TREAT_AS_BLANK.
			this.errorProcessingMode = (task.getDataTypeErrorProcessing()
					== SumDataTypeErrorProcessing.REPORT_AS_ERROR
					? DataTypeErrorProcessing.REPORT_AS_ERROR
					: DataTypeErrorProcessing.TREAT_AS_BLANK);
		}

		@Override
		public String getDelimiter() {
			return delimiter;
		}

		@Override
		public LineMode getLineMode() {
			return LineMode.MULTILINE;
		}

		/**
		 * Inline fast-import data takes priority; otherwise the local file is opened and decoded
		 * as UTF-8. A missing file surfaces as FileNotFoundException to the importer.
		 */
		@Override
		public Reader getSourceReader() throws FileNotFoundException {
			if (csvData != null) {
				return new StringReader(csvData);
			}
			return new InputStreamReader(new FileInputStream(fileName), StandardCharsets.UTF_8);
		}

		@Override
		public Collection<? extends MappingItem> getMapping() {
			return mapping;
		}

		/**
		 * No header row is ever declared; leading lines are dropped only through linesToSkip.
		 */
		@Override
		public boolean hasHeader() {
			return false;
		}

		@Override
		public int linesToSkip() {
			return skipLines;
		}

		@Override
		public boolean areEmptyNumbersAllowed() {
			return emptyNumberAllowed;
		}

		/**
		 * Key fields always report type errors, whatever the task setting, so a bad key value
		 * fails the record instead of being blanked.
		 */
		@Override
		public DataTypeErrorProcessing getDataTypeErrorProcessing(String fieldName) {
			if (keyFields.contains(fieldName)) {
				return DataTypeErrorProcessing.REPORT_AS_ERROR;
			}
			return errorProcessingMode;
		}

		@Override
		public CRMFieldInfoLight getCrmField(String fieldName) {
			return crmFieldInfos.get(fieldName);
		}

	}

	//========================================================================

	public static class DbUpdater {
		/**
		 * SQL error code that flush reports with the message about character encoding or length.
		 */
		static final int CHAR_TRUNC_ERROR = 1366;

		private final DBInfo dbInfo;
		private final String tableName;
		private final int cacheMaxSize;
		private int totalRecords = 0;
		private final List<String[]> recordsCache;
		private final String insertQueryBeginning;

		public DbUpdater(DBInfo dbInfo, String tableName, int cacheMaxSize) {
			this.dbInfo = dbInfo;
			this.tableName = tableName;
			this.cacheMaxSize = cacheMaxSize;
			this.recordsCache = new ArrayList<String[]>(cacheMaxSize);
			this.insertQueryBeginning = String.format("INSERT INTO %s VALUES ", tableName);
		}

		/**
		 * totalRecords counts rows handed over, not rows confirmed by the database.
		 */
		public void addRecord(String[] record) throws CSVDbUpdateFailedException {
			++totalRecords;
			recordsCache.add(record);
			if (recordsCache.size() >= cacheMaxSize) {
				flush();
			}
		}

		/**
		 * Builds INSERT INTO t VALUES (a,b), (c,d) from the buffered rows, joining items as given,
		 * so each item must already be a SQL literal such as an escaped string or NULL. The buffer
		 * is cleared only after a successful execute; on an SQLException the rows stay buffered
		 * and a CSVDbUpdateFailedException is thrown.
		 */
		public void flush() throws CSVDbUpdateFailedException {
			int cacheSize = recordsCache.size();
			SumUtils.trace("DbUpdater.flush(\"%s\", %d)", tableName, cacheSize);
			if (cacheSize == 0) {
				return;
			}
			// Capacity is a rough estimate of 64 characters per item, sized from the first row's
			// width.
			StringBuilder query = new StringBuilder(cacheMaxSize * (recordsCache.get(0).length + 1) * 64);
			query.append(insertQueryBeginning);
			boolean firstRecord = true;
			for (String[] record: recordsCache) {
				if (firstRecord) {
					firstRecord = false;
					query.append("(");
				} else {
					query.append("), (");
				}
				boolean firstItem = true;
				for (String item: record) {
					if (firstItem) {
						firstItem = false;
					} else {
						query.append(",");
					}
					query.append(item);
				}
			}
			query.append(")");
			String description = (!SumUtils.isTrace() ? null :
				insertQueryBeginning + "{" + cacheSize + "}");
			try {
				int sqlResult = SumUtils.executeUpdateSQL(dbInfo, query.toString(), description);
				// A row-count mismatch is only logged; the batch is still treated as written.
				if (sqlResult != cacheSize) {
					SumUtils.warn("DbUpdater.flush(\"" + tableName + "\"): records"
							+ " insertion result (" + sqlResult + ") differs from records"
							+ " count (" + cacheSize + "): " + query);
				}
			} catch (SQLException e) {
				SumUtils.error("DbUpdater.flush(\"" + tableName + "\"): error inserting"
						+ " records to temporary table: " + query, e);
				if (e.getErrorCode() == CHAR_TRUNC_ERROR) {
					throw new CSVDbUpdateFailedException("Incorrect character encoding or length encountered");
				} else {
					throw new CSVDbUpdateFailedException();
				}
			}
			recordsCache.clear();
		}

		public int getTotalRecords() {
			return totalRecords;
		}
	}

	//========================================================================

	private static abstract class SumImportListener implements Listener {

		protected final Set<String> keyFields;
		protected final int linesLimit;
		protected final int errorsLimit;
		protected final boolean failIfTooManyLines;
		protected final DataImporterResult result;

		public SumImportListener(Set<String> keyFields,
				int linesLimit, int errorsLimit, boolean failIfTooManyLines) {
			this.keyFields = keyFields;
			this.linesLimit = linesLimit;
			this.errorsLimit = errorsLimit;
			this.failIfTooManyLines = failIfTooManyLines;
			// The result starts with the key field names, so callers can read key values in the
			// same order as getRecordKey produces them.
			this.result = new DataImporterResult(true);
			this.result.keyFields.addAll(keyFields);
		}

		public DataImporterResult getImportResult() {
			return result;
		}

		//-- Listener impl ----------------------------------------------

		@Override
		public void completed() {
			SumUtils.debug(getClass().getSimpleName() + ".completed");
		}

		/**
		 * The error is wrapped and stored, not thrown; perform rethrows it after the importer
		 * returns.
		 */
		@Override
		public void failed(Throwable error) {
			SumUtils.debug(getClass().getSimpleName() + ".failed: %s", error.toString());
			result.exception = ExceptionUtils.wrap(error);
		}

		@Override
		public void cancelled() {
			SumUtils.debug(getClass().getSimpleName() + ".cancelled");
			result.exception = new CSVInterruptedImportException();
		}

		@Override
		public void recordProcessed(CRMRecordValue record, int lineNumber)
				throws CSVException {

			if (SumUtils.isTrace()) {
				SumUtils.trace(getClass().getSimpleName() + ".recordProcessed");
			}
			++result.linesCount;
			if (exceedsLimit()) {
				++result.trimCount;
			} else {
				++result.successCount;
			}
		}

		@Override
		public void recordFailed(CRMRecordValue record, int lineNumber,
				CRMRecordValidateException e) throws CSVRecordsLimitException {

			if (SumUtils.isTrace()) {
				SumUtils.trace(getClass().getSimpleName()
						+ ".recordFailed: " + e);
			}
			++result.linesCount;
			if (exceedsLimit()) {
				++result.trimCount;
			} else {
				++result.errorsCount;
				if (result.errors.size() < errorsLimit) {
					result.errors.add(new ImportTrouble(e.getLineNumber(),
							getRecordKeyArray(record),
							ImportTroubleKind.ParseError, e.getMessage()));
				}
			}
		}

		protected boolean exceedsLimit() throws CSVRecordsLimitException {
			if (result.linesCount > linesLimit) {
				if (failIfTooManyLines) {
					throw new CSVRecordsLimitException(linesLimit);
				}
				return true;
			}
			return false;
		}

		/**
		 * Missing attributes become the string "null" through String.valueOf, so records lacking a
		 * key value still yield comparable keys.
		 */
		protected List<String> getRecordKey(CRMRecordValue record) {
			ArrayList<String> key = new ArrayList<String>(keyFields.size());
			for (String field: keyFields) {
				key.add(String.valueOf(record.getAttribute(field)));
			}
			return key;
		}

		protected String[] getRecordKeyArray(CRMRecordValue record) {
			String[] key = new String[keyFields.size()];
			int i = 0;
			for (String field: keyFields) {
				key[i++] = String.valueOf(record.getAttribute(field));
			}
			return key;
		}

	}

	//========================================================================

	private static final class SumDbImportListener extends SumImportListener {
		/**
		 * Narrow rows have four columns: launch, row id, CRM data type and value.
		 */
		private static final int NARROW_TABLE_FIELDS_COUNT = 4;
		private static final int TMP_TABLE_LAUNCH_FIELD_INDEX = 0;
		private static final int TMP_TABLE_ID_FIELD_INDEX = 1;

		private final DbUpdater dbCommonUpdater;
		private final DbUpdater dbNumbersUpdater;
		private final DbUpdater dbDataUpdater;
		private final Map<String, DbFieldInfo> crm2DbMapping;
		private final String[] defaultCommonRecord;

		public SumDbImportListener(Set<String> keyFields,
				Map<String, DbFieldInfo> crm2DbMapping, DbUpdater dbCommonUpdater,
				DbUpdater dbNumbersUpdater, DbUpdater dbDataUpdater,
				String[] defaultCommonRecord, int linesLimit, int errorsLimit,
				boolean failIfTooManyLines) {

			super(keyFields, linesLimit, errorsLimit, failIfTooManyLines);
			this.crm2DbMapping = crm2DbMapping;
			this.dbCommonUpdater = dbCommonUpdater;
			this.dbNumbersUpdater = dbNumbersUpdater;
			this.dbDataUpdater = dbDataUpdater;
			this.defaultCommonRecord = defaultCommonRecord;
		}

		//-- Listener impl ----------------------------------------------

		@Override
		public void completed() {
			try {
				dbCommonUpdater.flush();
				dbNumbersUpdater.flush();
				dbDataUpdater.flush();
			} catch (Exception e) {
				result.exception = e;
			}
			SumUtils.info("Temporary tables records count: common: %d,"
					+ " numbers: %d, data: %d",
					dbCommonUpdater.getTotalRecords(),
					dbNumbersUpdater.getTotalRecords(),
					dbDataUpdater.getTotalRecords());
			super.completed();
		}

		/**
		 * Returns a fresh copy so the shared defaults stay untouched. The row id is the current
		 * linesCount, which super.recordProcessed has already incremented, so ids start at 1 and
		 * count failed lines too.
		 */
		private String[] getDefaultCommonRecord() {
			String[] dest = new String[defaultCommonRecord.length];
			System.arraycopy(defaultCommonRecord, 0, dest, 0, defaultCommonRecord.length);
			dest[TMP_TABLE_ID_FIELD_INDEX] = String.valueOf(result.linesCount);
			return dest;
		}

		/**
		 * Uses the same row id as the common row being built, which links each narrow row to its
		 * common row.
		 */
		private String[] getDefaultNarrowRecord() {
			String[] dest = new String[NARROW_TABLE_FIELDS_COUNT];
			dest[TMP_TABLE_LAUNCH_FIELD_INDEX] = defaultCommonRecord[TMP_TABLE_LAUNCH_FIELD_INDEX];
			dest[TMP_TABLE_ID_FIELD_INDEX] = String.valueOf(result.linesCount);
			return dest;
		}
		
		private static Set<? extends Entry<Object, Object>> recordItems(CRMRecordValue record) {
			return record.getAttributes().entrySet();
		}

		@Override
		public void recordProcessed(CRMRecordValue record, int lineNumber)
				throws CSVException {

			super.recordProcessed(record, lineNumber);

			String[] commonRecord = getDefaultCommonRecord();

			// Attributes with no mapping entry are logged and skipped; the record is still
			// written.
			for (Entry<Object, Object> entry: recordItems(record)) {
				DbFieldInfo fieldInfo = crm2DbMapping.get(entry.getKey());
				if (fieldInfo == null) {
					SumUtils.error("recordProcessed(%d): Unknown"
							+ " field name '%s'", lineNumber, entry.getKey());
				} else {
					Object value = entry.getValue();
					switch (fieldInfo.fieldOwner) {
					case COMMON:
						// Common values are escaped but not trimmed, and each overwrites the
						// default at its column position.
						commonRecord[fieldInfo.tableFieldIndex] = SqlUtil.escapeQuoteSQL(value);
						break;
					case NUMBERS:
					case DATA:
						// Blank or null values produce no narrow row at all, rather than an empty
						// one.
						String trimValue = trimValue(value);
						if (trimValue != null) {
							String[] narrowRecord = getDefaultNarrowRecord();
							narrowRecord[2] = String.valueOf(fieldInfo.crmDataType);
							narrowRecord[3] = SqlUtil.escapeQuoteSQL(trimValue);
							(fieldInfo.fieldOwner == TempTableKind.NUMBERS
							? dbNumbersUpdater : dbDataUpdater).addRecord(narrowRecord);
						}
						break;
					default:
						throw unknownEnumValue(fieldInfo.fieldOwner);
					}
				}
			}
			// The common row is added after the narrow rows of the same record, so it may be
			// flushed later than they are.
			dbCommonUpdater.addRecord(commonRecord);

		}

	}

	//========================================================================

	private static final class SumJavaImportListener extends SumImportListener {
		/**
		 * Maps each record key to the first line number seen with it.
		 */
		private final Map<List<String>, Integer> lineKeys = new HashMap<List<String>, Integer>();

		public SumJavaImportListener(Set<String> keyFields,
				int linesLimit, int errorsLimit, boolean failIfTooManyLines) {

			super(keyFields, linesLimit, errorsLimit, failIfTooManyLines);
		}

		//-- Listener impl ----------------------------------------------

		@Override
		public void recordProcessed(CRMRecordValue record, int lineNumber)
				throws CSVException {

			super.recordProcessed(record, lineNumber);

			List<String> recordKey = getRecordKey(record);
			Integer prevLineNumber = lineKeys.get(recordKey);
			if (prevLineNumber == null) {
				lineKeys.put(recordKey, lineNumber);
				result.fastRecords.put(lineNumber, record);
			} else {
				List<Integer> duplicateLines = result.fastDuplicates.get(recordKey);
				if (duplicateLines != null) {
					duplicateLines.add(lineNumber);
				} else {
					duplicateLines = new ArrayList<Integer>();
					duplicateLines.add(prevLineNumber);
					duplicateLines.add(lineNumber);
					result.fastDuplicates.put(recordKey, duplicateLines);
				}
			}
		}

	}

	//========================================================================

	public static final class CSVRecordsLimitException extends CSVException {
		public final int limit;

		CSVRecordsLimitException(int limit) {
			this.limit = limit;
		}
	}

	//========================================================================

	public static final class CSVDbUpdateFailedException extends CSVException {
		CSVDbUpdateFailedException() {
		}

		CSVDbUpdateFailedException(String message) {
			super(message);
		}
	}

	//========================================================================

	private static class DbFieldInfo {
		final int tableFieldIndex;
		final String crmDataType;
		final TempTableKind fieldOwner;

		/**
		 * Used for the synthetic fields, which always live in the common table and have no CRM
		 * data type.
		 */
		public DbFieldInfo(int tableFieldIndex) {
			this(tableFieldIndex, -1, TempTableKind.COMMON);
		}

		public DbFieldInfo(int tableFieldIndex, int crmDataType, TempTableKind fieldOwner) {
			// Non-common fields are stored with index -1, because their values go into separate
			// narrow rows instead of a column of the common row.
			this.tableFieldIndex = (fieldOwner == TempTableKind.COMMON ? tableFieldIndex : -1);
			// only non-common fields carry a CRM data type; common fields get a NULL placeholder
			this.crmDataType = (fieldOwner == TempTableKind.COMMON ? "NULL" : String.valueOf(crmDataType));
			this.fieldOwner = fieldOwner;
		}

		@Override
		public String toString() {
			return fieldOwner + "/" + tableFieldIndex + "/" + crmDataType;
		}
	}

	//========================================================================

	private static class MappingItemImpl implements MappingItem {

		private final String crmFieldName;
		private SourceField sourceField;

		public MappingItemImpl(String crmFieldName, int index) {
			this.crmFieldName = crmFieldName;
			this.sourceField = new SourceField(index);
		}

		public MappingItemImpl(SumMappingField item) {
			this(item.getFieldName(), item.getColumn());
		}

		@Override
		public String getCrmFieldName() {
			return crmFieldName;
		}

		@Override
		public SourceField getSourceField() {
			return sourceField;
		}

		@Override
		public void setSourceField(SourceField sourceField) {
			this.sourceField = sourceField;
		}

		@Override
		public String toString() {
			return FieldAppender.objectToString(this);
		}

	}

	//========================================================================

	static final String trimValue(Object value) {
		if (value == null) {
			return null;
		}
		String str = value.toString().trim();
		return (str.length() == 0 ? null : str);
	}

}
