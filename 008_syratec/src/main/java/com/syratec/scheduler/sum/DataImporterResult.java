/*
 * Mutable result of a data import run: line, success, error and trim counters, the list of import
 * troubles, key field names, records keyed by integer, duplicate groups and any exception, plus an
 * availability flag. The copy constructor, clear() and toString each handle every field, so a
 * field added here must be handled in all three.
 */
package com.syratec.scheduler.sum;

import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.scheduler.sum.service.ImportTrouble;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public class DataImporterResult {

	public int linesCount = 0;
	public int successCount = 0;
	public int errorsCount = 0;
	public int trimCount = 0;

	public final List<ImportTrouble> errors = new ArrayList<ImportTrouble>();
	public final List<String> keyFields = new ArrayList<String>();
	/**
	 * TreeMap keeps records in ascending key order, which is also the order toString prints them
	 * in.
	 */
	public final Map<Integer, CRMRecordValue> fastRecords = new TreeMap<Integer, CRMRecordValue>();
	/**
	 * Keys are matched by List equality, so a key list must not change after it is stored.
	 */
	public final Map<List<String>, List<Integer>> fastDuplicates = new HashMap<List<String>, List<Integer>>();
	public Exception exception;
	public boolean available;

	public DataImporterResult(boolean available) {
		this.available = available;
	}

	public DataImporterResult(DataImporterResult instance) {
		this.available = instance.available;
		this.linesCount = instance.linesCount;
		this.successCount = instance.successCount;
		this.errorsCount = instance.errorsCount;
		this.trimCount = instance.trimCount;
		Optional.ofNullable(instance.errors).ifPresent(errors::addAll);
		Optional.ofNullable(instance.fastRecords).ifPresent(fastRecords::putAll);
		Optional.ofNullable(instance.keyFields).ifPresent(keyFields::addAll);
		// putAll copies map entries only, so the value lists stay shared with the source instance.
		Optional.ofNullable(instance.fastDuplicates).ifPresent(fastDuplicates::putAll);
		this.exception = instance.exception;
	}

	public void clear() {
		available = false;
		linesCount = 0;
		successCount = 0;
		errorsCount = 0;
		trimCount = 0;
		errors.clear();
		fastRecords.clear();
		keyFields.clear();
		fastDuplicates.clear();
		exception = null;
	}

	@Override
	public String toString() {
		return "DataImporterResult [available=" + available
				+ ", linesCount=" + linesCount
				+ ", successCount=" + successCount
				+ ", errorsCount=" + errorsCount
				+ ", trimCount=" + trimCount
				+ ", errors=" + errors
				+ ", keyFields=" + keyFields
				+ ", fastRecords=" + fastRecords
				+ ", fastDuplicates=" + fastDuplicates
				+ ", exception=" + exception
				+ "]";
	}
}
