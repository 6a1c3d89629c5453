/*
 * Stores report result rows in a swap-backed collection and builds per-column totals while the
 * rows arrive. The factory chooses between this simple storage and the pivot subclass. For the
 * simple case, the constructor replaces one worksheet column with its expand fields. Each row
 * comes in through onRowData, which enforces the cell and column limits, appends the row and feeds
 * RepFieldSummary, which keeps one SummaryItem per column for sum, min, max, counts and distinct
 * values. endWriting then compacts that state, copies the totals into every result field and swaps
 * the collection. After that, readers walk the rows through getRow and next, which share one
 * cursor.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.interfaces.RepDefConst;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportResultColumnLimitException;
import com.syratec.inf.report.interfaces.ReportResultSizeLimitException;
import com.syratec.inf.report.interfaces.TotalRowFunction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.logging.Logger;

public class RepDataStorageImpl implements RepDataStorage, RowDataHandler {
    private static final Logger log = Logger.getLogger(RepDataStorageImpl.class);

    /**
     * The column layout is held in three arrays: rawSourceFields is the caller's array,
     * sourceFields is that array with the worksheet column expanded, and resultFields is what
     * lookups and summaries use. resultFields starts as the same array as sourceFields.
     */
    protected final ReportContext context;
    protected RepFieldDefImpl[] resultFields;
    protected final RepFieldDefImpl[] rawSourceFields;
	/**
	 * rawFieldMap and worksheetFieldMap are only built when a worksheet column exists, and stay
	 * null otherwise.
	 */
	protected int[] rawFieldMap;
	protected HashMap<String,Integer> worksheetFieldMap;
	protected final RepFieldDefImpl[] sourceFields;
	protected final SwapCollection<Object[]> results;
	/**
	 * One cursor is shared by getRow and next, so a random read also moves the sequential
	 * position.
	 */
	protected int rowIndex;
	protected int wsFieldIndex = -1;
    /**
     * Per-column totals, indexed like resultFields; filled by onRowData and read back in
     * endWriting.
     */
    RepFieldSummary summary = new RepFieldSummary();
    public static int MAX_PIVOT_COLUMNS = 255;
    
    /**
     * A value of zero or below turns off the matching check in addResultRow.
     */
    int dataSizeLimit = -1;
    int columnsLimit = -1;
    
    // Config params
    final static String propReportsStorageBlockSize = "five9.reports.storage.block.size";
    final static String propReportsStorageCompress = "five9.reports.storage.compress";

	/**
	 * A null or empty pivot name gives the simple storage. Only that branch calls
	 * updateSummaryFields here; the pivot branch is left to its own constructor.
	 */
	public static RepDataStorageImpl createDataStorage(RepFieldDefImpl[] fields, String pivotFieldName, boolean pivotCalcRowTotals, RepFieldDefImpl[] expandFields, ReportContext context, int dataSizeLimit, int columnsLimit) throws ReportException {
        RepDataStorageImpl res = null;
        if (pivotFieldName == null || "".equals(pivotFieldName)) {
            log.debug("Creating simple data storage");
            res = new RepDataStorageImpl(fields, expandFields, context, dataSizeLimit, columnsLimit);
            res.updateSummaryFields();
        } else {
            log.debug("Creating Pivot data storage (pivot field name='"+ pivotFieldName + "')");
            res = new PivotRepDataStorageImpl(fields, expandFields, pivotFieldName, pivotCalcRowTotals, context, dataSizeLimit, columnsLimit);
        }
        return res;
    }

    /**
     * Can be called again with a longer array: setFields only appends items for positions past
     * those it already has.
     */
    public void updateSummaryFields() {
        summary.setFields(sourceFields);
    }

    RepDataStorageImpl(RepFieldDefImpl[] fields, RepFieldDefImpl[] expandFields, ReportContext context, int dataSizeLimit, int columnsLimit) throws ReportException {
        this.dataSizeLimit = dataSizeLimit;
        this.columnsLimit = columnsLimit;
        this.context = context;
        this.results = getStorageCollection();

        // The loop keeps overwriting wsFieldIndex, so the last non-aggregated worksheet field is
        // the one expanded.
        for (int i=0; i < fields.length; i++){
            if (fields[i].getType() == RepFieldType.WORKSHEET && !fields[i].hasAggregate()) {
                wsFieldIndex = i;
            }
        }

        rawSourceFields = fields;
        if(wsFieldIndex >= 0){
	        int eflen = (expandFields != null)? expandFields.length: 0;
	        // Minus one because the worksheet column itself is replaced. Example: with 5 fields,
	        // the worksheet at index 2 and 3 expand fields, newSize is 7. Positions 0 and 1 map to
	        // raw 0 and 1, positions 2 to 4 take the expand fields and map to raw 2, and positions
	        // 5 and 6 map to raw 3 and 4. With no expand fields, the worksheet column is simply
	        // dropped.
	        int newSize = fields.length + eflen - 1;

            rawFieldMap = new int[newSize];
            sourceFields = new RepFieldDefImpl[newSize];
            this.worksheetFieldMap = new HashMap<String, Integer>(eflen*2);
            for (int i = 0; i < newSize; i++) {
                if (i < wsFieldIndex) {
                    sourceFields[i] = rawSourceFields[i];
                    rawFieldMap[i] = i;
                } else if (i < wsFieldIndex + eflen) {
                    sourceFields[i] = expandFields[i - wsFieldIndex];
                    // Every expanded column points back to the single raw worksheet column it came
                    // from.
                    rawFieldMap[i] = wsFieldIndex;
                    // Keyed by display text, so two expand fields with the same display keep only
                    // the later index.
                    this.worksheetFieldMap.put(expandFields[i - wsFieldIndex].getDisplay(), i);
                }else {
                    sourceFields[i] = rawSourceFields[i - eflen + 1];
                    rawFieldMap[i] = i - eflen + 1;
                }
            }
        } else {
            sourceFields = fields;
        }
        this.resultFields = this.sourceFields;
        rowIndex = 0;
    }

    private SwapCollection<Object[]> getStorageCollection() {
        // Rows per block defaults to 10000 when the system property is not set.
        int swapThresholdValue = PropUtil.getSystemPropertyInt(propReportsStorageBlockSize, Integer.valueOf(10000), log);
        // parseBoolean yields false for a missing property, so compression is on by default, and
        // setting this property to true turns it off.
        boolean isCompressionDisabled =
                Boolean.parseBoolean(System.getProperty(propReportsStorageCompress));
        return new SwapCollection<Object[]>
                (swapThresholdValue, !isCompressionDisabled, 1, "report_data_storage_");
    }
 
	@Override
	public RepFieldDefImpl[] getFieldDefs() {
		return resultFields;
	}

	/**
	 * Searches resultFields and throws instead of returning null when the alias is absent.
	 */
	@Override
	public RepFieldDefImpl findFieldByAlias(String alias) throws SQLException {
		for(RepFieldDefImpl field: resultFields){
			if(field.getAlias().equals(alias))
				return field;
		}
		throw new SQLException("Field with alias "+ alias +" not found in data storage!");
	}

	@Override
	public RepFieldDefImpl findFieldByName(String fieldName) throws SQLException {
		for (RepFieldDefImpl field : resultFields) {
			if (field.getName().equals(fieldName))
				return field;
		}
		throw new SQLException("Field " + fieldName + " not found in data storage!");
	}

	/**
	 * Unlike the find methods, this searches rawSourceFields, so the index is a position in the
	 * unexpanded layout.
	 */
	@Override
	public int getFieldIndex(String groupingField) throws SQLException {
		for (int i=0; i< rawSourceFields.length; i++) {
            RepFieldDefImpl field = rawSourceFields[i];
			if (field.getAlias().equals(groupingField))
				return i;
		}
		throw new SQLException("Field with alias "+ groupingField +" not found in data storage!");
	}
	
	public RepFieldDefImpl[] getSourceFields() {
		return sourceFields;
	}

	/**
	 * Sets the cursor to index, so a following next() returns this same row again. Out-of-range
	 * indexes return null and leave the cursor unchanged.
	 */
	@Override
	public Object[] getRow(int index) throws SQLException {
		if(index >= 0 && index < results.size()){
			rowIndex = index;
            return results.get(index);
        }else
			return null;
	}

	@Override
	public int getRowCount() throws SQLException {
		return results.size();
	}

	@Override
	public int getRowIndex() throws SQLException {
		return rowIndex;
	}

	/**
	 * Returns the row at the cursor and then advances it. Returns null once every row has been
	 * read.
	 */
	@Override
	public Object[] next() throws SQLException {
		if(rowIndex >= results.size())
			return null;
        return results.get(rowIndex++);
	}

	@Override
	public void close() throws SQLException {
		results.clear();
	}
	
	/**
	 * The cell check multiplies the rows already stored by the new row's width before adding it.
	 * With a limit of 100 and rows of 10 cells, it passes at 10 stored rows (100 is not greater
	 * than 100) and throws at 11 (110).
	 */
	protected void addResultRow(Object[] row) throws ReportResultSizeLimitException {
		if(dataSizeLimit > 0 && results.size() * row.length > dataSizeLimit)
			throw new ReportResultSizeLimitException("Exceeded the maximum report data size limit ("+ dataSizeLimit +" cells) for specified format.", dataSizeLimit);
		if(columnsLimit > 0 && row.length > columnsLimit)
			throw new ReportResultColumnLimitException("Exceeded the maximum report columns limit of "+ columnsLimit, columnsLimit);
		
		results.add(row);
	}

	@Override
	public void swap() {
        results.swap();
	}

    @Override
    public void clearCache() {
        results.clearCache();
    }

    /**
     * True when the field asks for a distinct count either as its aggregate or as its summary.
     */
    protected static boolean isSummaryDistinctCountNeeded(RepFieldDefImpl field) {
        return field.hasAggregatesOrSummary(TotalRowFunction.DISTINCT_COUNT);
    }

    /**
     * A field that carries its own aggregate never takes the distinct-sum path. A percent relation
     * only does so when its denominator uses a distinct sum or belongs to the state statistics
     * group.
     */
    protected static boolean isSummaryDistinctSumNeeded(RepFieldDefImpl field) {
        if (field.hasAggregate()) return false;
        if (field.hasAggregatesOrSummary(TotalRowFunction.DISTINCT_SUM,
                                         TotalRowFunction.DISTINCT_SUM_AVG,
                                         TotalRowFunction.DISTINCT_SUM_COUNT)) return true;
        if (field.hasAggregatesOrSummary(TotalRowFunction.PERCENT_COLUMNS_RELATION)) {
            RepFieldDefImpl denominator = field.getPercentColumnRelationFieldDef();
            if (denominator != null && (denominator.hasAggregatesOrSummary(TotalRowFunction.DISTINCT_SUM)
                    || denominator.getUIBatch() == RepFieldGroup.STATE_STATISTICS)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The row is stored before it is summarized, so a limit exception leaves the summary without
     * that row.
     */
    @Override
    public void onRowData(Object[] row) throws ReportException {
        addResultRow(row);
        summary.addRow(row);
    }

    /**
     * Compacting comes first so distinct counts are frozen before initSummary reads them. Indexes
     * beyond the summary's list receive null or 0 from the summary getters.
     */
    @Override
    public void endWriting() throws ReportException {
        summary.compact();
        for (int i = 0; i < resultFields.length; i++) {
            resultFields[i].initSummary(
                    summary.getSum(i),
                    summary.getMax(i),
                    summary.getMin(i),
                    summary.getCntItem(i),
                    summary.getCntEntity(i),
                    summary.getDsntCnt(i));
            resultFields[i].compact();
        }
        swap();
    }

    @Override
    public ReportContext getContext() {
        return context;
    }

    /**
     * Holds the running totals for one column. add is called once per row, and compact is called
     * once after the last row.
     */
    public static class SummaryItem {
        private final String fieldName;

        private double sum;
        /**
         * Gets incremented only on the distinct-sum path, and only the first time a key is seen.
         */
        private int sumCnt; // used for distinct sum, defaults to object's cntItem (e.g., non-distinct sum)
        private double min = Double.POSITIVE_INFINITY;
        private double max = Double.NEGATIVE_INFINITY;
        private int cntItem;
        private int cntEntity;
        private boolean needDistinctCount;
        private Set<Object> distinctCnt;
        private boolean needDistinctSum;
        private boolean needWeightedAvg;
        private Set<Object> distinctSumIds;
        private int distinctCount;
        /**
         * Set for agent, campaign, skill and reason types. For these types, the NULL marker text
         * is left out of the item counts and distinct counts.
         */
        private final boolean usesNullEmulatorValue;

        public SummaryItem(RepFieldDefImpl field) {
            usesNullEmulatorValue = field.typeIs(RepFieldType.AGENT) ||
                    field.typeIs(RepFieldType.CAMPAIGN) ||
                    field.typeIs(RepFieldType.CAMPAIGN_AUTODIAL) ||
                    field.typeIs(RepFieldType.CAMPAIGN_AUTODIAL_INBOUND) ||
                    field.typeIs(RepFieldType.CAMPAIGN_AUTODIAL_OUTBOUND) ||
                    field.typeIs(RepFieldType.CAMPAIGN_INBOUND) ||
                    field.typeIs(RepFieldType.CAMPAIGN_OUTBOUND) ||
                    field.typeIs(RepFieldType.SKILL) ||
                    field.typeIs(RepFieldType.BREAK_REASON) ||
                    field.typeIs(RepFieldType.LOGOUT_REASON);

            needDistinctCount = isSummaryDistinctCountNeeded(field);
            needDistinctSum = isSummaryDistinctSumNeeded(field);
            needWeightedAvg = field.hasAggregate() && (
                    field.hasAggregatesOrSummary(TotalRowFunction.AVG)
                 || field.hasAggregatesOrSummary(TotalRowFunction.DISTINCT_SUM_AVG));

            if (needDistinctSum)
                distinctSumIds = new HashSet<Object>();

            fieldName = field.getName();
            log.debug("SummaryItem("+ fieldName + ", needDistinctCount=" + needDistinctCount +")");
        }

        /**
         * Keeps only the size of the distinct set and drops both sets to free memory.
         * getDistinctCount falls back to the stored size afterwards.
         */
        void compact() {
            if (distinctCnt != null) {
                distinctCount = distinctCnt.size();
                distinctCnt.clear();
                distinctCnt = null;
            }
            distinctSumIds = null;
        }

        /**
         * A null counter ignores the row entirely. A null value still adds to cntEntity but to
         * nothing else, so cntEntity counts records while cntItem counts non-null values.
         */
        public void add(final Object value, final Object distinctSumFieldValue, Number recordCounter) {
            if (recordCounter == null) return;

            // The long is narrowed back to int by the compound assignment.
            cntEntity += recordCounter.longValue();

            if (value == null) {
                return;
            }

            if (value instanceof Number) {
                final double number = ((Number) value).doubleValue();

                // sum
                if (needDistinctSum) {
                    // Each key is summed once. Example: with counter 1, the pairs (5, A), (5, A),
                    // (7, B) give sum 12 and sumCnt 2.
                    if (! distinctSumIds.contains(distinctSumFieldValue)) {
                        sum += number;
                        sumCnt += recordCounter.longValue();
                    }
                    distinctSumIds.add(distinctSumFieldValue);
                } else if (needWeightedAvg) {
                    // Weights each value by its record count. Averages of 4.0 over 3 records and
                    // 2.0 over 1 record give sum 14 and cntItem 4, so sum divided by count is 3.5.
                    sum += number * recordCounter.longValue();
                } else {
                    sum += number;
                }

                // min
                if (min > number) {
                    min = number;
                }
                // max
                if (max < number) {
                    max = number;
                }
            }

			// Numeric values have already gone into sum, min and max at this point; only the
			// counts below are skipped for the marker.
			if (usesNullEmulatorValue && value.toString().equals(RepDefConst.NULL.of(String.class))) {
				// skip cntItem calculation
				return;
			}
				
            cntItem += recordCounter.longValue();

            // distinct count
            if (needDistinctCount) {
                if (distinctCnt == null) {
                    distinctCnt = new HashSet<Object>();
                }
                if (value instanceof String) {
                    // Strings are lowercased so that "Ab" and "ab" count as one distinct value.
                    distinctCnt.add(((String)value).toLowerCase()); // case insensitive strings comparison
                } else {
                    distinctCnt.add(value);
                }
            }
        }

        /**
         * Null when no value was counted, including a column that held only nulls or the NULL
         * marker. This keeps the infinite min and max starting values from leaking out.
         */
        public Double getSum() {
            if (cntItem == 0) {
                return null;
            }
            return sum;
        }

        public Double getMin() {
            if (cntItem == 0) {
                return null;
            }
            return min;
        }
        public Double getMax() {
            if (cntItem == 0) {
                return null;
            }
            return max;
        }
        /**
         * On the distinct-sum path, the count of distinct keys replaces the plain item count, so a
         * distinct average divides by unique contributors.
         */
        public int getCntItem() {
            if (sumCnt != 0 && needDistinctSum) {
                return sumCnt;
            }
            return cntItem;
        }
        public int getCntEntity() {
            return cntEntity;
        }
        public int getDistinctCount() {
            return distinctCnt != null ? distinctCnt.size() : distinctCount;
        }

        @Override
        public String toString() {
            return "SummaryItem [fieldName=" + fieldName + ", sum=" + sum + ", sumCnt=" + sumCnt + ", min=" + min
                + ", max=" + max + ", cntItem=" + cntItem + ", cntEntity=" + cntEntity
                + ", needDistinctCount=" + needDistinctCount + ", distinctCnt=" + distinctCnt
                + ", needDistinctSum=" + needDistinctSum + ", needWeightedAvg=" + needWeightedAvg
                + ", distinctSumIds=" + distinctSumIds + ", distinctCount=" + distinctCount
                + ", usesNullEmulatorValue=" + usesNullEmulatorValue + "]";
        }
    }

    /**
     * Inner class, so addAvgCounterIndex can read the outer resultFields.
     */
    class RepFieldSummary
    {
        private List<SummaryItem> list = new ArrayList<SummaryItem>();
        /**
         * Both maps go from a column position to another column position in the same row; compact
         * sets them to null.
         */
        private Map<Integer, Integer> distinctSumIndex = new HashMap<Integer, Integer>();
        private boolean isSummary;
        private Map<Integer, Integer> avgCounterIndex = new HashMap<Integer, Integer>();


        public void compact() {
            for (SummaryItem item : list) {
                item.compact();
            }
            distinctSumIndex = null;
            avgCounterIndex = null;
        }

        public int getFieldCount() {
            return list.size();
        }

        public void setFields(RepFieldDefImpl[] fields) {
            // In aggregated mode, the last cell of every row is read as that row's record count,
            // and distinct-sum keys are not mapped.
            isSummary = ReportDataSourceBase.hasAggregates(fields);
            for (int i=list.size(); i<fields.length; i++) {
                list.add(new SummaryItem(fields[i]));

                initDistinctSumIndex(fields, i);
                addAvgCounterIndex(fields, i);
            }
        }

        /**
         * Links an AVG column to its COUNT column, and a DISTINCT_SUM_AVG column to its
         * DISTINCT_SUM_COUNT column, so the row's count becomes that average's weight.
         */
        protected void addAvgCounterIndex(RepFieldDefImpl[] fields, int i) {
            if (fields[i].getAggregate() == TotalRowFunction.AVG) {
                addAvgCounterIndex(fields, i, TotalRowFunction.COUNT);
            } else if (fields[i].getAggregate() == TotalRowFunction.DISTINCT_SUM_AVG) {
                addAvgCounterIndex(fields, i, TotalRowFunction.DISTINCT_SUM_COUNT);
            }
        }

        protected void addAvgCounterIndex(RepFieldDefImpl[] fields, int i, TotalRowFunction countFunction) {
            // A counter is recorded only when the count field is found in resultFields and again
            // in fields under the same name and function.
            RepFieldDefImpl result = ReportDataSourceBase.findField(Arrays.asList(resultFields), fields[i].getName(), countFunction);
            if (result != null) {
                int index = getFieldIndex(result.getName(), fields, countFunction);
                if (index != -1) {
                    avgCounterIndex.put(i, index);
                }
            }
        }

        protected void initDistinctSumIndex(RepFieldDefImpl[] fields, int i) {
            String distinctSumFieldName = fields[i].getDistinctSumField();
            if (!isSummary && distinctSumFieldName != null) {
                distinctSumIndex.put(i, getFieldIndex(distinctSumFieldName, fields));
            }
        }

        /**
         * Stops at the shorter of the row and the item list, so a trailing counter cell gets no
         * item. Average columns use their own count cell as the counter, and a null cell there
         * makes the item skip the row.
         */
        public void addRow(Object[] row, Number recordCounter) {
            for (int i = 0; i < row.length && i < list.size(); i++) {
                SummaryItem item = list.get(i);
                Number counter = recordCounter;
                if (avgCounterIndex.containsKey(i)) {
                    counter = (Number) row[avgCounterIndex.get(i)];
                }
                item.add(row[i], getDistinctSumFieldValue(row, i), counter);
            }
        }

        public void addRow(Object[] row) {
            // The +1 allows for the trailing record-count cell of aggregated rows.
            if (row.length > list.size() + 1) {
                log.warn("RepFieldSummary.addRow(): row size "+ row.length +" is longer than current field count " + list.size());
            }
            Number recordCounter = isSummary
                    ? (Number) row[row.length - 1]
                    : Long.valueOf(1);

            this.addRow(row, recordCounter);
        }


        /**
         * Returns null when the column has no distinct-sum key mapping.
         */
        Object getDistinctSumFieldValue(Object[] row, Integer fieldIdx) {
            if (distinctSumIndex.get(fieldIdx) != null) {
                int distinctSumFieldIdx = distinctSumIndex.get(fieldIdx);
                return row[distinctSumFieldIdx];
            }
            return null;
        }

        private int getFieldIndex(String name, RepFieldDefImpl[] fields) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals(name)) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Unlike the two-argument overload, the aggregate function must match too, which tells the
         * count column apart from others of the same name.
         */
        private int getFieldIndex(String name, RepFieldDefImpl[] fields, TotalRowFunction function) {
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getName().equals(name) && fields[i].getAggregate() == function) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Out-of-range indexes return null here and 0 from the int getters below, so endWriting
         * can ask for any result-field position.
         */
        public Double getSum(int index) {
            if (index >=0 && index < list.size()) {
                return list.get(index).getSum();
            }
            return null;
        }
        public Double getMax(int index) {
            if (index >=0 && index< list.size()) {
                return list.get(index).getMax();
            }
            return null;
        }
        public Double getMin(int index) {
            if (index >=0 && index < list.size()) {
                return list.get(index).getMin();
            }
            return null;
        }
        public int getCntItem(int index) {
            if (index >=0 && index < list.size()) {
                return list.get(index).getCntItem();
            }
            return 0;

        }
        public int getCntEntity(int index) {
            if (index >=0 && index < list.size()) {
                return list.get(index).getCntEntity();
            }
            return 0;
        }
        public int getDsntCnt(int index) {
            if (index >=0 && index < list.size()) {
                return list.get(index).getDistinctCount();
            }
            return 0;
        }
    }

}
