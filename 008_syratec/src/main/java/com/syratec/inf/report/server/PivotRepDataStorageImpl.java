/*
 * Turns a grouped query result with one pivot column into a cross-tab. Rows arrive through
 * onRowData. Consecutive rows that share the same group values are merged into one output row, and
 * each distinct pivot value becomes its own block of summary columns, next to a block of row
 * totals. While writing, a row is stored as [group][row totals][pivot blocks in first-seen order],
 * and rows grow wider as new pivot values appear. endWriting flushes the last group, then
 * makePivotResultFields sorts the pivot values and builds fieldMap, through which getRow reorders
 * each stored row into [group][sorted pivot blocks][totals]; getRow therefore needs endWriting to
 * have run first.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportResultSizeLimitException;
import com.syratec.inf.report.interfaces.TotalRowFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

/**
 * PIVOT-doku
 * Reporting: совмещение GROUP BY с PIVOT (пивотище по X или Y)
 *
 * При обычном текущем SQL-запросе, результат должен быть в стиле результата UNION ALL,
 * то есть со структурой полей:
 *   [<SQL group columns>] [<pivot column>] [1..<summary fields count>]
 *
 * Всего записи с одной группировкой:
 * у нас есть SQL поля, которые является группирующими.
 * Например:  Branch, Date
 * там так и будут идти по порядку все ветки и даты, за исключением того, что
 * pivot-колонночные значения как бы сворачиваются в строку (строку из значений),
 * и получается типа такого :
 *
 * Branch | Date | MONO  | TDM | RT
 * b0	  | d0   | 1000  | 5   | 22
 * b1	  | d1   | 2000  | 55  | 44
 * ...
 *
 * При этом и при пивотировании по X, и при пивотировании по Y сортировка
 * результата должна идти группировками!
 *
 *
 */

public class PivotRepDataStorageImpl extends RepDataStorageImpl {
	
    private final static Logger log = Logger.getLogger(PivotRepDataStorageImpl.class);
    
	/**
	 * Returns the stored row rearranged into result-field order through fieldMap. The last answer
	 * is cached by index, so repeated reads of one row skip the copy and return the same array
	 * object. Rows stored before later pivot values appeared are shorter than the full width, so
	 * mapped indexes past their end stay null; for example, a group that only had the first-seen
	 * pivot value leaves every later pivot block empty.
	 */
	@Override
	public Object[] getRow(int rowIndex) throws SQLException {
		
		if(lastReturnedRowIndex == rowIndex) {
			return lastReturnedRow;
		}
		
		Object[] srcRow = super.getRow(rowIndex);

		if(srcRow == null) {
			return null;
		}

		Object[] result = new Object[resultFields.length];
		for(int i = 0 ; i < result.length; i++) {
			int origFieldIndex = fieldMap[i];
            if(origFieldIndex < srcRow.length)
                result[i] = srcRow[origFieldIndex];
		}

		lastReturnedRowIndex = rowIndex;
		lastReturnedRow = result;

		return result;
	}

	/**
	 * Finds the pivot column by name, taking the first match only, and rejects it if it is
	 * aggregated. It also fails when a pivot name is given but no field matches, or when there is
	 * a pivot but no aggregated field. With pivotColumnName null, none of the pivot index arrays
	 * are built.
	 */
	PivotRepDataStorageImpl(RepFieldDefImpl[] fields, RepFieldDefImpl[] expandFields, String pivotColumnName, boolean showRowTotals, ReportContext context, int maxDataSize, int maxPivotColumns) throws ReportException {
		super(fields, expandFields, context, maxDataSize, maxPivotColumns);

		pivotShowRowTotals = showRowTotals;

		boolean hasSummary = false;
		int fieldIndex = 0;
		for(RepFieldDefImpl field : fields) {
			if(field.hasAggregate()) {
				hasSummary = true;
			}
			if(pivotColumnName != null && pivotFieldIndex == -1 && field.getName().equals(pivotColumnName)) {
				if(field.hasAggregate()) {
					throw new ReportException("Pivot field cannot be aggregated", context.getLocalizer().getValue(ReportKeys.ERROR_PIVOT_FIELD_CANNOT_BE_AGGREGATED));
				} else {
					pivotFieldIndex = fieldIndex;
					pivotFieldDef = field;
				}
			}
			fieldIndex++;
		}

		boolean hasPivot = pivotFieldIndex != -1;

		if(pivotColumnName != null && !hasPivot) {
			throw new ReportException("Pivot field not found!", context.getLocalizer().getValue(ReportKeys.ERROR_PIVOT_FIELD_NOT_FOUND));
		}

		if(hasPivot && !hasSummary) {
			throw new ReportException("Pivot report should have summary fields!", context.getLocalizer().getValue(ReportKeys.ERROR_PIVOT_REPORT_SHOULD_HAVE_SUMMARY_FIELDS));
		}


		// Both lists keep source column order. For example, fields [Branch, Date, Skill, SUM(x),
		// COUNT(y)] pivoted on Skill give group fields {0,1} and summary fields {3,4}.
		if(hasPivot) {
			ArrayList<Integer> sumFields = new ArrayList<Integer>();
			ArrayList<Integer> grpFields = new ArrayList<Integer>();

			int i;
			for(i = 0; i < fields.length; i++) {
				RepFieldDefImpl field = fields[i];
				if(field.hasAggregate()) {
					sumFields.add(i);
				} else if(i != pivotFieldIndex) {
					grpFields.add(i);
				}
			}

			// массив соответствия суммарных полей и исходных полей source resultset
			pivotSrcSummaryFields = new int[sumFields.size()];
			for(i = 0; i < sumFields.size(); i++) {
				pivotSrcSummaryFields[i] = sumFields.get(i);
				// Stores the position inside the summary list, not the source column, because
				// submitPivotDestinationRow walks the row in steps of the summary width.
				if(fields[sumFields.get(i)].getAggregate() == TotalRowFunction.PERCENT_COUNT) {
					percentOfRecordFieldIndex.add(i);
				}
			}

			// массив соответствия группирующих полей и исходных полей source resultset
			pivotSrcGroupFields = new int[grpFields.size()];
			for(i = 0; i < grpFields.size(); i++) {
				pivotSrcGroupFields[i] = grpFields.get(i);
			}
		}

	}

	/**
	 * Left empty: summary figures are fed row by row in addResultRow and attached to the result
	 * fields in makePivotResultFields.
	 */
	@Override
	public void updateSummaryFields() { }
    
	/**
	 * Holds each incoming row back by one: a row is merged only when the next row arrives, and
	 * endWriting merges the last row held.
	 */
	@Override
	public void onRowData(Object[] row) throws ReportException {
		if(lastRow != null) {
			addSummarizedRow(lastRow);
		}
		lastRow = row;
	}

	/**
	 * A change in group values first closes the previous output row. Source rows of one group must
	 * therefore arrive consecutively, or that group is split into several output rows.
	 */
	protected void addSummarizedRow(Object[] row) throws ReportException {
		if(checkPivotRowChanged(row)) {
			newPivotRow(row);
		}
		addPivotData(row);
	}

	/**
	 * Order matters. The held row and the open group are submitted before summary.compact.
	 * makePivotResultFields then reads the finished summary statistics and the complete
	 * pivotColumnMap before storage switches to reading.
	 */
	@Override
	public void endWriting() throws ReportException {
		if(lastRow != null) {
			addSummarizedRow(lastRow);
		}
		submitPivotDestinationRow();

		summary.compact();
		makePivotResultFields();
		swap(); // swap to read mode
	}

	// if row of X- and Y-groups is changed
	protected boolean checkPivotRowChanged(Object[] sourceRow) {
		if(pivotCurrentRowGroupValues == null) {
			return true;
		} else {
			for(int i = 0; i < pivotSrcGroupFields.length; i++) {
				if(!ReportUtil.eq(pivotCurrentRowGroupValues[i], sourceRow[pivotSrcGroupFields[i]])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Submits the group built so far, then starts a new one. It copies the new group values, nulls
	 * the existing pivot cells without shrinking the array, and resets the totals, the record
	 * count and pivotMaxSummaryIndex to -1.
	 */
	protected void newPivotRow(Object[] sourceRow) throws ReportResultSizeLimitException {
		// завершить запись данных в строку-результат с предыдущей X-группой
		submitPivotDestinationRow();

		if(pivotCurrentRowGroupValues == null) {
			pivotCurrentRowGroupValues = new Object[pivotSrcGroupFields.length];
		}

		for(int i = 0; i < pivotSrcGroupFields.length; i++) {
			pivotCurrentRowGroupValues[i] = sourceRow[pivotSrcGroupFields[i]];
		}

		if(pivotSummaryData != null) {
			for(int i = 0; i < pivotSummaryData.length; i++) {
				pivotSummaryData[i] = null;
			}
		}

		pivotRowTotalData = new Object[pivotSrcSummaryFields.length];
		pivotRowTotalCount = 0;

		pivotMaxSummaryIndex = -1;
	}

	/**
	 * width is a count of cells, compared with MAX_PIVOT_COLUMNS.
	 */
	protected void checkPivotWidth(int width) throws ReportResultSizeLimitException {
		if(width > MAX_PIVOT_COLUMNS) {
			throw new ReportResultSizeLimitException("Maximum number of X-Axis (Pivot) columns exceeded (" + MAX_PIVOT_COLUMNS + ")", MAX_PIVOT_COLUMNS);
		}
	}

	/**
	 * Stores one source row's summary values in the block of its pivot value and folds them into
	 * the row totals. A pivot value seen for the first time gets the next free index. That index
	 * is shared by all groups, so a value's block sits at the same position in every stored row.
	 */
	protected void addPivotData(Object sourceRow[]) throws ReportException {
		Object pivotColumnValue = sourceRow[pivotFieldIndex];
		Integer pivotIndex = pivotColumnMap.get(pivotColumnValue);

		if (pivotIndex == null) {
			pivotIndex = pivotColumnMap.size();

			int len = pivotSrcSummaryFields != null ? pivotSrcSummaryFields.length : 0;

			// Checked against the cell count before the new block. For example, a fourth pivot
			// value (index 3) with 2 summary fields checks 6.
			checkPivotWidth(pivotIndex * len);
			pivotColumnMap.put(pivotColumnValue, pivotColumnMap.size());
		}

		// нет данных?
		// или если был резайз (многосуммарность=многоколоноч. пивот)
		// и нам нужно увеличить размер массива

		if(pivotSummaryData == null || pivotSummaryData.length <= pivotIndex * pivotSrcSummaryFields.length) {
			Object[] newData = new Object[(pivotIndex + 1) * pivotSrcSummaryFields.length];
			if(pivotSummaryData != null) {
				for (int i = 0; i < pivotSummaryData.length; i++)
					newData[i] = pivotSummaryData[i];
			}
			pivotSummaryData = newData;
		}

		// The last source column is read as the number of records behind this row and must be a
		// Number.
		long newCount = ((Number) sourceRow[sourceRow.length - 1]).longValue();
        
		// копируем summary в позицию, соответствующую pivot pivotIndex
		for(int i = 0; i < pivotSrcSummaryFields.length; i++) {
			Object item = sourceRow[pivotSrcSummaryFields[i]];
			pivotSummaryData[pivotIndex * pivotSrcSummaryFields.length + i] = item;

			// The field definition aggregates from the running total, the new value and both
			// record counts. That is why the count is added only after this loop.
			pivotRowTotalData[i] = sourceFields[pivotSrcSummaryFields[i]].doAggregation(pivotRowTotalData[i], item, pivotRowTotalCount, newCount);
		}

		pivotRowTotalCount += newCount;

		// The highest block filled in this group decides how wide the submitted row is.
		if(pivotMaxSummaryIndex < pivotIndex) {
			pivotMaxSummaryIndex = pivotIndex;
		}
	}
    
	/**
	 * Writes the current group as one stored row laid out [group][row totals][blocks
	 * 0..pivotMaxSummaryIndex]. For example, 2 group fields, 2 summary fields and highest block 2
	 * give 2+2+6=10 cells: group 0-1, totals 2-3, blocks 4-9. Nothing is written before the first
	 * data arrives or right after a reset to -1.
	 */
	protected void submitPivotDestinationRow() throws ReportResultSizeLimitException {
		if(pivotSummaryData == null || pivotMaxSummaryIndex < 0) return; // nothing to submit
			
		int oldSummaryFieldCount = summary.getFieldCount();
		int destFieldCount = (pivotMaxSummaryIndex + 1) * pivotSrcSummaryFields.length +
			pivotSrcGroupFields.length + pivotSrcSummaryFields.length;

		// The field list in summary is replaced only when the width differs from the previously
		// submitted row.
		boolean needFieldListUpdate = oldSummaryFieldCount != destFieldCount;

		Object[] row = new Object[destFieldCount];  // делаем вывод
		
		RepFieldDefImpl[] fields = new RepFieldDefImpl[destFieldCount];

		int i;
		
		// копируем группирующие поля
		for(i = 0; i < pivotSrcGroupFields.length; i++) {
			row[i] = pivotCurrentRowGroupValues[i];

			fields[i] = sourceFields[pivotSrcGroupFields[i]];
		}
		

		int base = pivotSrcGroupFields.length;

		// число самериз полей под все pivot-ы, отсчитывая от первого
		int summaryFieldsCount = pivotMaxSummaryIndex * pivotSrcSummaryFields.length + pivotSrcSummaryFields.length;


		// копируем суммарные поля для общего итога по строке
		for(i = 0; i < pivotSrcSummaryFields.length; i++) {
			row[i + base] = pivotRowTotalData[i];

			fields[i + base] = sourceFields[pivotSrcSummaryFields[i]];
		}
		// копируем все остальные суммарные поля, относящиеся к разным pivot-колонкам
		base += pivotSrcSummaryFields.length;
		// Blocks past pivotMaxSummaryIndex are not copied, and blocks this group never filled stay
		// null.
		for(i = 0;i < summaryFieldsCount; i++) {
			row[i + base] = pivotSummaryData[i];

			if(pivotSrcSummaryFields.length > 0) {
				fields[i + base] = sourceFields[pivotSrcSummaryFields[i % pivotSrcSummaryFields.length]];
			}
		}

		// special processing for percent of total records fields
		for(Integer percentOfRowIndex : percentOfRecordFieldIndex) {
			// loop through percentOfAllFieldIndex individual pivot value data elements
			for(i = percentOfRowIndex + pivotSrcGroupFields.length; i < row.length; i += pivotSrcSummaryFields.length) {
				// The loop starts at p plus the group width and steps by the summary width. This
				// visits the row-total cell and then the same summary position in every pivot
				// block; for example, p=1 with 2 group and 2 summary fields visits 3, 5, 7, 9.
				// Each non-null value is divided by the group's record count.
				Object pivotGroupValue = row[i];
				if(pivotGroupValue != null) {
					long denominator = pivotRowTotalCount; // default denominator
					// special processing for FLAG fields:

					if(fields[i].getPlainType() == RepFieldType.FLAG) {
						// find corresponding FLAG_COUNT field
						RepFieldDefImpl dField = ReportDataSourceBase.findField(Arrays.asList(fields), fields[i].getName(), TotalRowFunction.FLAG_COUNT);

                		// For a FLAG field, the denominator is the value in the cell of the
                		// same-named FLAG_COUNT field, taken from the first cell whose definition
                		// matches. Without such a field, the record count is kept.
                		if(dField != null) {
                			int denominatorIndex = Arrays.asList(fields).indexOf(dField);
							if(denominatorIndex >= 0 && denominatorIndex < row.length)
								denominator = ((Number) row[denominatorIndex]).longValue();
                		}
					}
					// The value is parsed through its string form and divided as a double, so a
					// zero denominator gives Infinity or NaN instead of an exception.
					row[i] = (Double.valueOf(pivotGroupValue.toString())) / denominator;
				}
			}
		}

		if(needFieldListUpdate) {
			summary.setFields(fields);
		}

		addResultRow(row);
	}

	/**
	 * Every stored row is width-checked and also fed to summary together with the group's record
	 * count.
	 */
	@Override
	protected void addResultRow(Object[] row) throws ReportResultSizeLimitException {
		checkPivotWidth(row.length);
		super.addResultRow(row);
		summary.addRow(row, pivotRowTotalCount);
	}

	// генерим resultFields в нужном порядке с учетом пивота
	protected void makePivotResultFields() {
		if (log.isDebugEnabled()) log.debug("makePivotResultFields() : " + pivotSrcGroupFields.length + " group fields, " + pivotSrcSummaryFields.length + " summary fields, " + pivotColumnMap.size() + " pivot column groups");

		ArrayList<RepFieldDefImpl> fields = new ArrayList<RepFieldDefImpl>();

		int i;
		// переносим группирующие поля
		for(i = 0; i < pivotSrcGroupFields.length; i++) {
			fields.add(sourceFields[pivotSrcGroupFields[i]]);
		}
		

		class PivotDataEntry {
			public int index;
			public Object value;

			public PivotDataEntry(int index, Object value) {
				this.index = index;
                this.value = value;
            }
		};

		// Array position equals the first-seen index, so after sorting each entry still carries
		// the block index it was stored under.
		PivotDataEntry dataIndex[] = new PivotDataEntry[pivotColumnMap.size()];

		for(Iterator iterator = pivotColumnMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<Object,Integer> entry = (Map.Entry<Object,Integer>) iterator.next();
			int index = entry.getValue();
			dataIndex[index] = new PivotDataEntry(index, entry.getKey());
		}

		// sort pivot columns by pivot field value
		ArrayList<PivotDataEntry> s = new ArrayList<PivotDataEntry>();
		Collections.addAll(s, dataIndex);

		class PivotDataEntryComparator implements Comparator<PivotDataEntry> {

			RepFieldDefImpl fieldDef;

			public PivotDataEntryComparator(RepFieldDefImpl fieldDef) {
				this.fieldDef = fieldDef;
            }

			public int compare(PivotDataEntry v1, PivotDataEntry v2) {
				return fieldDef.compare(v1.value, v2.value);
            }

			public boolean equals(PivotDataEntry v1, PivotDataEntry v2) {
				return v1.value == v2.value;
            }
		}

		// Sorted with the pivot field definition's own compare, not the natural order of the
		// values.
		Collections.sort(s, new PivotDataEntryComparator(sourceFields[pivotFieldIndex]));

		for (i = 0; i < dataIndex.length; i++)
			dataIndex[i] = s.get(i);


		if (log.isDebugEnabled()) {
			String index = "";
            for (PivotDataEntry item : dataIndex)
				index += item.index + "='" + (item.value == null ? context.getLocalizer().getValue(ReportKeys.NONE) : item.value.toString())+ "'  ";

            log.debug("Result pivot groups : " + index);
		}

		// This local clone hides the pivotFieldDef field. It is attached to every per-value column
		// when there are several summary fields.
		RepFieldDefImpl pivotFieldDef = (RepFieldDefImpl) sourceFields[pivotFieldIndex].clone();

		for(i = 0; i < dataIndex.length; i++) {

			for(int j = 0; j < pivotSrcSummaryFields.length; j++) {
				RepFieldDefImpl def = (RepFieldDefImpl) sourceFields[pivotSrcSummaryFields[j]].clone();



				// With several summary fields, each column keeps its own display and carries the
				// pivot value and pivot field as a group label. With one summary field, the
				// column's display becomes the formatted pivot value. A null pivot value shows the
				// localized NONE text.
				if(pivotSrcSummaryFields.length > 1) {
					def.setPivotGroupValue(dataIndex[i].value == null ? context.getLocalizer().getValue(ReportKeys.NONE) : dataIndex[i].value);
					def.setPivotFieldDef(pivotFieldDef);
				} else {
					def.setDisplay(dataIndex[i].value == null ? context.getLocalizer().getValue(ReportKeys.NONE) : getContext().getLocalizer().formatCellValue(dataIndex[i].value, pivotFieldDef, "-"));
				}

				// The suffix is the sorted position, e.g. amount_0, so clones of one summary field
				// get distinct names.
				def.setName(def.getName() + "_" + i);
				fields.add(def);
			}
		}

		// A separate clone is labelled with the total text, so the per-value columns keep their
		// own definition.
		pivotFieldDef = (RepFieldDefImpl) pivotFieldDef.clone();
		String totalName = context == null ? "TOTAL" : getContext().getLocalizer().getValue(ReportKeys.TOTAL);
		pivotFieldDef.setDisplay(totalName);

		// суммарные поля для общего итога по строке
		for(i = 0; i < pivotSrcSummaryFields.length; i++) {
			RepFieldDefImpl orig = sourceFields[pivotSrcSummaryFields[i]];
			// Total columns are visible only when row totals were requested and the source field
			// itself is visible.
			RepFieldDefImpl def = ((RepFieldDefImpl) orig.clone()).setVisible(pivotShowRowTotals && orig.isVisible());

			if(pivotSrcSummaryFields.length > 1) {
				def.setPivotGroupValue(totalName);
				def.setPivotFieldDef(pivotFieldDef);
			} else {
				def.setDisplay(totalName);
			}
			def.setName(def.getName() + "_total");
			fields.add(def);
		}

		this.resultFields = fields.toArray(new RepFieldDefImpl[0]);

		fieldMap = new int[resultFields.length];

		for(i = 0; i < resultFields.length; i++)
			fieldMap[i] = i;
            
		// Totals come last in the result but sit right after the group fields in storage.
		int totalBase = fieldMap.length - pivotSrcSummaryFields.length;

		for(int j = 0; j < pivotSrcSummaryFields.length; j++)
			fieldMap[totalBase + j] = j + pivotSrcGroupFields.length;

		for(i = 0; i < dataIndex.length; i++) {

			int dstIndex = pivotSrcGroupFields.length + i * pivotSrcSummaryFields.length;
			// The stored block index is shifted by one extra summary width, to skip the totals
			// block that precedes the pivot blocks in storage.
			int srcIndex = pivotSrcGroupFields.length + (dataIndex[i].index) * pivotSrcSummaryFields.length + pivotSrcSummaryFields.length;


			for(int j = 0; j < pivotSrcSummaryFields.length; j++) {
				fieldMap[dstIndex + j] = srcIndex + j;
			}
		}

		for(i = 0; i < resultFields.length; i++) {
			int index = fieldMap[i];

			// Statistics are looked up by stored index, so each result column gets the figures of
			// the cells it shows.
			resultFields[i].initSummary(summary.getSum(index), summary.getMax(index), summary.getMin(index), summary.getCntItem(index), summary.getCntEntity(index), summary.getDsntCnt(index));
		}

	}
    
	public int[] getPivotSrcGroupFields() {
		return pivotSrcGroupFields;
	}

	public RepFieldDefImpl getPivotFieldDef() {
		return pivotFieldDef;
	}

	/**
	 * Maps each result column index to its stored row index; null until makePivotResultFields
	 * runs.
	 */
	protected int[] fieldMap = null;
	/**
	 * Maps each pivot value to its first-seen block index, shared by all groups. A HashMap also
	 * accepts a null pivot value as a key.
	 */
	protected HashMap<Object,Integer> pivotColumnMap = new HashMap<Object, Integer>();
	/**
	 * Positions in the summary field list whose aggregate is PERCENT_COUNT.
	 */
	protected List<Integer> percentOfRecordFieldIndex = new ArrayList<Integer>();

	protected int pivotFieldIndex = -1;
	protected RepFieldDefImpl pivotFieldDef;

	/**
	 * Flat cells of the current group, n per block. The array grows but never shrinks.
	 */
	protected Object[] pivotSummaryData = null;
	protected Object[] pivotRowTotalData = null;
	
	/**
	 * Records counted into the current group. Used as the percent denominator and passed to
	 * summary with each row.
	 */
	protected long pivotRowTotalCount = 0;
	
	/**
	 * Highest block index filled in the current group; -1 after a reset means there is nothing to
	 * submit.
	 */
	protected int pivotMaxSummaryIndex;

	protected int[] pivotSrcSummaryFields = null;

	protected int[] pivotSrcGroupFields = null;
	/**
	 * Group values of the output row being built; null until the first row arrives.
	 */
	protected Object[] pivotCurrentRowGroupValues = null;

	protected boolean pivotShowRowTotals = false;
	/**
	 * Cache of getRow's last result and the index it was read for.
	 */
	protected Object[] lastReturnedRow = null;
	protected int lastReturnedRowIndex = -1;

	/**
	 * Source row held back until the next row arrives or writing ends.
	 */
	protected Object[] lastRow = null;
}
