/*
 * Holds the counters and per-row problems of one finished import and converts them into the
 * service-layer result types. Producers fill the public fields, the RowsTroubles lists and the
 * count maps. copyFrom and copyStatsFrom replicate them into another instance. convertImportResult
 * picks the list, CRM or dispositions conversion by objectType. Each conversion first runs
 * toBasicImportResult for the shared fields and then sets its own counters. Duplicate and warned
 * rows become ImportTrouble entries, merged with the parse errors and sorted by row, then by kind.
 */
package com.syratec.scheduler.sum;

import com.syratec.scheduler.sum.service.BasicImportResult;
import com.syratec.scheduler.sum.service.CrmImportResult;
import com.syratec.scheduler.sum.service.DispositionsImportResult;
import com.syratec.scheduler.sum.service.ImportTrouble;
import com.syratec.scheduler.sum.service.ImportTroubleKind;
import com.syratec.scheduler.sum.service.ListImportResult;
import com.syratec.scheduler.sum.service.RowImportResult;
import com.syratec.util.FieldAppender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
* Details of a completed import
*/
public class ImportResult implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * Outcome of the import. toBasicImportResult reports ALL_OK and HAS_PROBLEMS as success and
	 * ERROR and SKIPPED as failure.
	 */
	public enum ImportState
	{  
		ALL_OK            //Import was a success with no problems
		,HAS_PROBLEMS     //Import had some problems
		,ERROR            //Import failed
		,SKIPPED          //Import was skipped
	}
	
	public SumAppClasses.SumImportType objectType = null;
	public Long objectId = null;
	public String objectName = null;
	public ImportState state = ImportState.SKIPPED;
	public boolean javaHandling = false;
	public String message = "";

	
	/**
	 * Outcome of one processed row. The whole list of these is handed on through setImportedRows.
	 */
	public static class ImportedRow implements Serializable {
		private static final long serialVersionUID = 1L;
		/** line number. */
		public final int lineNumber;
		public final List<String> key;
		/** processing results for the row. */
		public final EnumSet<RowImportResult> result = EnumSet.noneOf(RowImportResult.class);
		
		public ImportedRow(int lineNumber, List<String> key) {
			super();
			this.lineNumber = lineNumber;
			this.key = key;
		}
		/**
		 * Called with no results, this ends up the same as the two-argument constructor.
		 */
		public ImportedRow(int lineNumber, List<String> key, RowImportResult ... results) {
			super();
			this.lineNumber = lineNumber;
			this.key = key;
			for (RowImportResult res : results) {
				result.add(res);
			}
		}
		@Override
		public String toString() {
			return String.format("%d%s:%s", lineNumber, key, result);
		}
	}
	
	
	/**
	 * One problem tied to a row. linesCount is how many input lines it stands for; for duplicates
	 * it feeds the "N input records with this key found" message.
	 */
	public static class RowTrouble implements Serializable {
		private static final long serialVersionUID = 1L;
		/** line number. */
		public final int lineNumber;
		public final List<String> key;
		public final RowTroubleKind kind;
		public final int linesCount;
		public RowTrouble(int lineNumber, List<String> key, RowTroubleKind warning) {
			// A trouble built without a count stands for exactly one line.
			this(lineNumber, key, warning, 1);
		}
		public RowTrouble(int lineNumber, List<String> key, RowTroubleKind warning, int linesCount) {
			super();
			this.lineNumber = lineNumber;
			this.key = key;
			this.kind = warning;
			this.linesCount = linesCount;
		}
		@Override
		public String toString() {
			return String.format("%d%s:%s*%d", lineNumber, key, kind, linesCount);
		}
	}
	
	
	/**
	 * List of row troubles with convenience adders, a line total and two in-place sort orders.
	 */
	public static class RowsTroubles extends ArrayList<RowTrouble> {
		private static final long serialVersionUID = 1L;
		/**
		 * Sums linesCount over all entries. Troubles with counts 1 and 3 give 4, and an empty list
		 * gives 0.
		 */
		public long linesCount() {
			long result = 0;
			for (RowTrouble item : this) {
				result += item.linesCount;
			}
			return result;
		}
		public boolean add(int lineNumber, List<String> key, RowTroubleKind warning) {
			return super.add(new RowTrouble(lineNumber, key, warning));
		}
		public boolean add(int lineNumber, List<String> key, RowTroubleKind warning, int linesCount) {
			return super.add(new RowTrouble(lineNumber, key, warning, linesCount));
		}
		public void sortByLine() {
			Collections.sort(this, BY_LINE_COMPARATOR);
		}
		public void sortByTrouble() {
			Collections.sort(this, BY_KIND_COMPARATOR);
		}
		/**
		 * Orders by line number, then by kind ordinal. (7, ordinal 2) sorts before (7, ordinal 3),
		 * which sorts before (9, ordinal 0).
		 */
		private static final Comparator<RowTrouble> BY_LINE_COMPARATOR = (t1, t2) -> {
			int result = t1.lineNumber - t2.lineNumber;
			if (result == 0) result = t1.kind.ordinal() - t2.kind.ordinal();
			return result;
		};
		/**
		 * Same two keys as the line order but reversed in priority, so all troubles of one kind
		 * come together in line order.
		 */
		private static final Comparator<RowTrouble> BY_KIND_COMPARATOR = (t1, t2) -> {
			int result = t1.kind.ordinal() - t2.kind.ordinal();
			if (result == 0) result = t1.lineNumber - t2.lineNumber;
			return result;
		};
	}
	
	
	/**
	 * Passed through unchanged to the converted result as its import identifier.
	 */
	public String importIdentifier;
	
	public boolean areNecessaryStatsCollected = false;
	public long totalRecords = 0;
	public long numInserts = 0;
	public long numUpdates = 0;
	public long numDeletes = 0;
	public long numCrmInserts = 0;
	public long numCrmUpdates = 0;
	public long numCrmDeletes = 0;
	public long numCallNowQueued = 0;
	public long numDispReset = 0;
	public long lastSuccessfullRecordNumber = 0;
	/**
	 * Final, so setters and copies replace its contents rather than the reference, and holders of
	 * the list see the new contents.
	 */
	public final ArrayList<String> lastSuccessfullRecordKey = new ArrayList<String>();
	public final ArrayList<String> keyNames = new ArrayList<String>();
	
	/**
	 * invalid rows counted in parseErrorsCount are collected into this list.
	 */
	public final List<ImportTrouble> parseErrors = new ArrayList<>();
	/**
	 * Reported as the upload errors count. parseErrors holds the matching entries.
	 */
	public long parseErrorsCount = 0;
	public final RowsTroubles duplicateRows = new RowsTroubles();
	public long duplicateKeysCount = 0;
	/**
	 * Reported as the upload duplicates count. duplicateRows supplies the per-key entries.
	 */
	public long duplicateLinesCount = 0;
	
	public final RowsTroubles warnedRows = new RowsTroubles();
	/**
	 * Warned line count per trouble kind. Kinds with no entry count as zero through
	 * getWarnedLinesCount.
	 */
	public final Map<RowTroubleKind, Integer> warnedLinesCount = new TreeMap<>(); 
	/**
	 * Display names used as the keys of the warnings map built during conversion.
	 */
	public final TreeMap<RowTroubleKind, String> warningNames = new TreeMap<>();
	public final TreeMap<String, Integer> invalidDispNames = new TreeMap<>();
	public long invalidDispNamesCount = 0;
	public long invalidDispNamesDistinctCount = 0;

	/**
	 * Not final. Conversion hands this same list object to the destination rather than a copy.
	 */
	public List<ImportedRow> javaImportedRows = new ArrayList<ImportedRow>();
	
	public void setLastSuccessfullRecordKey(Collection<String> lastSuccessfullRecordKey) {
		this.lastSuccessfullRecordKey.clear();
		this.lastSuccessfullRecordKey.addAll(lastSuccessfullRecordKey);
	}
	
	public void setKeyNames(Collection<String> keyNames) {
		this.keyNames.clear();
		this.keyNames.addAll(keyNames);
	}
	
	/**
	 * Adds up getWarnedLinesCount over every RowTroubleKind value, so kinds missing from the map
	 * add 0.
	 */
	public int getWarnedLinesTotalCount() {
		int result = 0;
		for (RowTroubleKind kind : RowTroubleKind.values()) {
			result += getWarnedLinesCount(kind);
		}
		return result;
	}
	
	/**
	 * Lookup that turns an absent kind into 0 instead of unboxing null.
	 */
	public int getWarnedLinesCount(RowTroubleKind kind) {
		Integer count = this.warnedLinesCount.get(kind);
		return count != null ? count.intValue() : 0;
	}
	
	/**
	 * Sets only the identity fields. All statistics keep their field initial values: zero counters
	 * and empty collections.
	 */
	public ImportResult(String importId, SumAppClasses.SumImportType objectType, Long objectId, String objectName, ImportState state, boolean javaHandling, String message) {
		super();
		this.importIdentifier = importId;
		this.objectType = objectType;
		this.objectId = objectId;
		this.objectName = objectName;
		this.state = state;
		this.javaHandling = javaHandling;
		this.message = message;
	}

	public ImportResult(ImportResult instance) {
		super();
		this.copyFrom( instance );
	}

	/**
	 * Copies the identity fields, then delegates all statistics to copyStatsFrom.
	 */
	public void copyFrom( ImportResult instance ) {
		this.objectType = instance.objectType;
		this.objectId = instance.objectId;
		this.objectName = instance.objectName;
		this.state = instance.state;
		this.javaHandling = instance.javaHandling;
		this.message = instance.message;
		this.importIdentifier = instance.importIdentifier;

		this.copyStatsFrom( instance );
	}
	
	/**
	 * Scalars are assigned directly. Each collection is cleared and refilled, so this instance
	 * keeps its own containers while the element objects are the same references as in the source.
	 */
	public void copyStatsFrom( ImportResult instance ) {
		
		this.areNecessaryStatsCollected = instance.areNecessaryStatsCollected;
		this.totalRecords = instance.totalRecords;
		
		this.numInserts = instance.numInserts;
		this.numUpdates = instance.numUpdates;
		this.numDeletes = instance.numDeletes;

		this.numCrmInserts = instance.numCrmInserts;
		this.numCrmUpdates = instance.numCrmUpdates;
		this.numCrmDeletes = instance.numCrmDeletes;

		this.numCallNowQueued = instance.numCallNowQueued;
		this.numDispReset = instance.numDispReset;
		
		this.lastSuccessfullRecordNumber = instance.lastSuccessfullRecordNumber;

		this.lastSuccessfullRecordKey.clear();
		this.lastSuccessfullRecordKey.addAll( instance.lastSuccessfullRecordKey );

		this.keyNames.clear();
		this.keyNames.addAll( instance.keyNames );

		this.parseErrors.clear();
		this.parseErrors.addAll( instance.parseErrors );
		this.parseErrorsCount = instance.parseErrorsCount;

		this.duplicateRows.clear();
		this.duplicateRows.addAll( instance.duplicateRows );
		this.duplicateKeysCount = instance.duplicateKeysCount;
		this.duplicateLinesCount = instance.duplicateLinesCount;

		this.warnedRows.clear();
		this.warnedRows.addAll( instance.warnedRows );
		this.warnedLinesCount.clear();
		this.warnedLinesCount.putAll( instance.warnedLinesCount );
		this.warningNames.clear();
		this.warningNames.putAll( instance.warningNames );

		this.invalidDispNames.clear();
		this.invalidDispNames.putAll( instance.invalidDispNames );
		this.invalidDispNamesCount = instance.invalidDispNamesCount;
		this.invalidDispNamesDistinctCount = instance.invalidDispNamesDistinctCount;

		this.javaImportedRows.clear();
		this.javaImportedRows.addAll( instance.javaImportedRows );
	}
	
	@Override
	public String toString() {
		return FieldAppender.objectToString( this );
	}

	/**
	 * Fills the fields shared by every result type and returns the same dest, so callers can go on
	 * to set type-specific counters.
	 */
	private static <XxxImportResult extends BasicImportResult>XxxImportResult toBasicImportResult(ImportResult source, XxxImportResult dest) {
		dest.setSuccess( source.state == ImportState.ALL_OK || source.state == ImportState.HAS_PROBLEMS );
		dest.setFailureMessage( source.message );
		dest.setUploadErrorsCount( source.parseErrorsCount );
		dest.setUploadDuplicatesCount( source.duplicateLinesCount );
		
		dest.setImportedRows( source.javaImportedRows );

		// Warnings keyed by display name. A kind with zero warned lines is left out of the map
		// entirely.
		Map<String, Long> warningsCount = new HashMap<String, Long>();
		for (RowTroubleKind kind : RowTroubleKind.values()) {
			long countForKind = source.getWarnedLinesCount(kind);
			if (countForKind > 0) warningsCount.put(source.warningNames.get(kind), countForKind);
		}
		dest.setWarningsCount(warningsCount);

		dest.setKeyFields(source.keyNames.toArray(new String[0]));
		// Builds the merged trouble list: parse errors as they are, one entry per duplicate row
		// with a count message, one entry per warned row with no message. The list is then sorted
		// by row number and kind.
		ArrayList<ImportTrouble> importTroubles = new ArrayList<>();
		importTroubles.addAll(source.parseErrors);
		for (ImportResult.RowTrouble duplicateTrouble : source.duplicateRows) {
			// A duplicate trouble with linesCount 3 gives the message "3 input records with this
			// key found".
			importTroubles.add( toImportTrouble(duplicateTrouble, duplicateTrouble.linesCount + " input records with this key found" ));
		}
		for (ImportResult.RowTrouble warnedRow : source.warnedRows) {
			importTroubles.add( toImportTrouble(warnedRow));
		}
		Collections.sort(importTroubles, IMPORT_TROUBLE_BY_LINE_COMPARATOR);
		dest.setImportTroubles( importTroubles);
		dest.setImportIdentifier(source.importIdentifier);
		
		return dest;
	}

	
	/**
	 * Row number first, then ImportTroubleKind ordinal, so several troubles on one row come in a
	 * fixed kind order.
	 */
	private static final Comparator<ImportTrouble> IMPORT_TROUBLE_BY_LINE_COMPARATOR = (t1, t2) -> {
		int result = t1.getRowNumber() - t2.getRowNumber();
		if (result == 0) result = t1.getKind().ordinal() - t2.getKind().ordinal();
		return result;
	};
	
	
	/**
	 * Turns the key list into a String array and maps the kind to its service-layer equivalent.
	 */
	private static ImportTrouble toImportTrouble(RowTrouble rowTrouble, String troubleMessage) {
		return new ImportTrouble(rowTrouble.lineNumber, rowTrouble.key.toArray(new String[0]), toImportTroubleKind(rowTrouble.kind), troubleMessage);
	}

	private static ImportTrouble toImportTrouble(RowTrouble rowTrouble) {
		return toImportTrouble(rowTrouble, null);
	}
	
	
	/**
	 * Maps row trouble kinds to service kinds. The plain CRM warnings and the to-update-list
	 * variants share one kind. ERR_NO_CRM_ID is reported as an internal error, and any other value
	 * throws IllegalArgumentException.
	 */
	private static ImportTroubleKind toImportTroubleKind(RowTroubleKind rowTroubleKind) {
		switch (rowTroubleKind) {
		case ALL_KEY_FIELDS_ARE_EMPTY: return ImportTroubleKind.AllKeyFieldsAreEmpty;
		case ERR_DUPLICATE: return ImportTroubleKind.DuplicateKey;
		case ERR_NO_CRM_ID: return ImportTroubleKind.InternalImportError;
		case ERR_PARSE: return ImportTroubleKind.ParseError;
		case WARN_0_MATCHES_FOUND_IN_CRM: return ImportTroubleKind.NoMatchesInContacts;
		case WARN_0_MATCHES_FOUND_IN_CRM_TO_UPDATE_LIST: return ImportTroubleKind.NoMatchesInContacts;
		case WARN_1_MATCH_FOUND_IN_CRM: return ImportTroubleKind.OneMatchInContacts;
		case WARN_1_MATCH_FOUND_IN_CRM_TO_UPDATE_LIST: return ImportTroubleKind.OneMatchInContacts;
		case WARN_MULTIPLE_MATCHES_FOUND_IN_CRM: return ImportTroubleKind.MultipleMatchesInContacts;
		case WARN_MULTIPLE_MATCHES_FOUND_IN_CRM_TO_UPDATE_LIST: return ImportTroubleKind.MultipleMatchesInContacts;
		default:
			throw new IllegalArgumentException("Unknown RowTroubleKind value " + rowTroubleKind);
		}
	}
	
	
	/**
	 * Convenience function for converting the special case of a list import.
	 * @throws NullPointerException if import result is null.
	 */
	public static ListImportResult toListImportResult(ImportResult source) {
		// Checked explicitly so the failure names the import result rather than occurring inside
		// the conversion.
		if (source == null) throw new NullPointerException("import result is null");
        // List-specific counters come on top of the shared fields, and the object name becomes the
        // list name.
        ListImportResult dest = toBasicImportResult(source, new ListImportResult());
        dest.setListName(source.objectName);
        dest.setListRecordsInserted(source.numInserts);
        dest.setListRecordsDeleted(source.numDeletes);
        dest.setCrmRecordsInserted(source.numCrmInserts);
        dest.setCrmRecordsUpdated(source.numCrmUpdates);
        dest.setCallNowQueued(source.numCallNowQueued);
        dest.setRecordDispositionsReset(source.numDispReset);
        
        return dest;
	}

	
	/**
	 * Same null rule as the list conversion. Adds the three CRM counters on top of the shared
	 * fields.
	 */
	public static CrmImportResult toCrmImportResult(ImportResult source) {
		if (source == null) throw new NullPointerException("import result is null");
		CrmImportResult dest = toBasicImportResult(source, new CrmImportResult());
	    dest.setCrmRecordsDeleted(source.numCrmDeletes);
	    dest.setCrmRecordsInserted(source.numCrmInserts);
	    dest.setCrmRecordsUpdated(source.numCrmUpdates);
		return dest;
	}

	
	/**
	 * Only numUpdates is added, reported as updated disposition records.
	 */
	public static DispositionsImportResult toDispositionsImportResult(ImportResult source) {
		if (source == null) throw new NullPointerException("import result is null");
		DispositionsImportResult dest = toBasicImportResult(source, new DispositionsImportResult());
		dest.setDispRecordsUpdated(source.numUpdates);
		return dest;
	}
	
	
	/**
	 * Convenience function for conversion method dispatch by import type.
	 * @param importResult source instance
	 * @return instance of <code>ListImportResult</code> if <code>importResult</code> is not null and import type is <code>CALL_LIST</code>,
	 * 	       instance of <code>CrmImportResult</code> if <code>importResult</code> is not null and import type is <code>CRM</code>,
	 * 	       instance of <code>DispositionsImportResult</code> if <code>importResult</code> is not null and import type is <code>DISPOSITIONS</code>,
	 * 	       <code>null</code> otherwise.
	 */
	public static BasicImportResult convertImportResult(ImportResult importResult){
	   // A null input, or an objectType other than the three handled, yields null rather than an
	   // exception.
	   if (importResult == null) return null;
	   switch (importResult.objectType){
	   case CRM: return toCrmImportResult(importResult);
	   case CALL_LIST: return toListImportResult(importResult);
	   case DISPOSITIONS: return toDispositionsImportResult(importResult);
	   default:
		   return null;
	   }
	}
	
}
