/*
 * Splits a report's row storage into an ordered list of row ranges, each given as a first row and
 * a row count, and serves each range as a Swing table model over the same storage. The static
 * factories fill the ranges in one of three ways: one range for the whole storage, fixed-size
 * pages, or pages built from consecutive runs of equal values in the first grouping field. In the
 * grouped case only a run longer than the page limit is cut across pages. getTableModel then wraps
 * the requested range and computes its column widths. Ranges keep insertion order, so model index
 * i is the i-th range added.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.ReportUtil;
import com.syratec.util.Pair;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

public class TableModelBuilder {
	private static final Logger log = Logger.getLogger(TableModelBuilder.class);
	/**
	 * Row source shared by every model this builder creates; all ranges index into it.
	 */
	private final RepDataStorage _storage; 
	/**
	 * Each pair is (first storage row, row count), and its list position is the index passed to
	 * getTableModel. A count of WHOLE_STORAGE means the full storage.
	 */
	private final List<Pair<Integer, Integer>> _indexes = new ArrayList<Pair<Integer,Integer>>();
	/**
	 * Read only for the whole-storage model, where it selects a FormattedTableModel instead of a
	 * plain wrapper.
	 */
	private boolean formatted = false;
	
	private static final int WHOLE_STORAGE = -1;
	
	public TableModelBuilder(RepDataStorage storage) {
		_storage = storage;
	}
	
	protected void addTableModel(int firstIndex, int size) {
		_indexes.add(new Pair<Integer, Integer>(firstIndex, size));
	}
	
	public TableModelWrapper getTableModel(int index) {
		// Matches only the single (0, WHOLE_STORAGE) pair that buildOneModel stores. Every other
		// range, including the (0, 0) empty one, goes to the sliced branch.
		if (getNumberOfTableModels() == 1 && index == 0 && _indexes.get(0).first == 0 && _indexes.get(0).second == WHOLE_STORAGE) {
			// The formatted model skips width calculation and shows null cells as empty text.
			if (formatted) {
				FormattedTableModel result = new FormattedTableModel(_storage);
				result.setNullValueString("");
				return result;
			}
			TableModelWrapper result = new TableModelWrapper(_storage);
			result.calcPrefferedColumnWidthes();
			return result;
		} else {
			// A bad index is logged and answered with null rather than an exception, so callers
			// must check the result.
			if (index < 0 || index >= _indexes.size()) {
				log.error("Incorrect index specifed when retreiving table model: " + index + ". Correct values: >=0 and <" + _indexes.size());
				return null;				
			}
			TableModelWrapper result = new TableModelWrapper(_storage, _indexes.get(index).first, _indexes.get(index).second);
			result.calcPrefferedColumnWidthes();
			return result;
		}
	}
	
	public static TableModelBuilder buildOneModel(RepDataStorage storage, boolean format) {
		TableModelBuilder tmBuilder = new TableModelBuilder(storage);
		tmBuilder.formatted = format;
		tmBuilder._indexes.add(new Pair<Integer, Integer>(0, WHOLE_STORAGE));
		return tmBuilder;
	}
	
	/**
	 * Cuts the storage into consecutive pages of reportPartSize rows, with the last page holding
	 * the remainder. For example, 25 rows with size 10 give (0,10), (10,10) and (20,5). A failing
	 * row count is logged and treated as zero, which yields the single empty range.
	 */
	public static TableModelBuilder buildEqualTableModels(RepDataStorage storage, int reportPartSize) {
		TableModelBuilder tmBuilder = new TableModelBuilder(storage);
		int storageSize = 0;
			try {
				storageSize = storage.getRowCount();
			} catch (SQLException e) {
				log.error("Exception occured", e);
			}
			if (log.isDebugEnabled()) {
				log.debug("Storage size=" + storageSize);
			}
			if (storageSize==0) {
				return buildEmptyTableModel(tmBuilder);
			} 
			for (int firstIndex=0; firstIndex<storageSize; firstIndex+=reportPartSize) {
				int tableModelSize = (storageSize - firstIndex) < reportPartSize ? (storageSize - firstIndex) : reportPartSize;
				tmBuilder.addTableModel(firstIndex, tableModelSize);
			}
			return tmBuilder;
	}

	/**
	 * Adds a (0, 0) range so that an empty storage still yields exactly one model, with no rows.
	 */
	public static TableModelBuilder buildEmptyTableModel(TableModelBuilder tmBuilder) {
		tmBuilder.addTableModel(0, 0);
		return tmBuilder;
	}
	
	/**
	 * With no grouping fields this falls back to equal pages. Otherwise whole runs of the first
	 * grouping field are packed into pages of at most pageRowsLimit rows. Example with limit 10
	 * and runs of 4, 5, 3 and 25 rows: runs 4 and 5 share page (0,9). The run of 3 opens (9,3).
	 * The run of 25 flushes that page and is cut into (12,10) and (22,10), and its leftover
	 * becomes the last page (32,5).
	 */
	public static TableModelBuilder buildTableModels(RepDataStorage storage, int pageRowsLimit, List<GroupInfo> groupingFields) {
		try {
			if ( groupingFields.size() == 0 ) {
				return buildEqualTableModels(storage, pageRowsLimit);
			}
			String groupingField = groupingFields.get(0).name;
			TableModelBuilder tmBuilder = new TableModelBuilder(storage);
			try {
				int storageSize = storage.getRowCount();
				if (log.isDebugEnabled()) {
					log.debug("Storage size=" + storageSize);
				}
				if (storageSize==0) {
					return buildEmptyTableModel(tmBuilder);
				} 
				int groupingColumnIndex = storage.getFieldIndex(groupingField);
				// pageFirstIndex and pageSize describe the page being filled, and groupFirstRow is
				// the start of the run under inspection.
				int groupFirstRow = 0, pageSize = 0, pageFirstIndex = 0;
				//process storage group by group
				int groupBottomIndex = -1;
				// Each pass consumes one run. The loop ends once a run's exclusive end equals the
				// row count.
				while (groupBottomIndex != storageSize) {
					Object groupingFieldValue = storage.getRow(groupFirstRow)[groupingColumnIndex];
					// Runs are consecutive rows only, so a value that reappears after a different
					// one starts a separate group.
					groupBottomIndex = getGroupBottomBoundIndex(storage, groupingFieldValue, groupFirstRow, groupingColumnIndex);
					//found end of group
					int groupSize = groupBottomIndex - groupFirstRow;
					if (pageSize + groupSize <= pageRowsLimit) {
						//add group to current page
						if (log.isTraceEnabled()) {
							log.trace("Adding group \"" + groupingFieldValue + "\" to current page");
						}
						pageSize += groupSize;
					} else {
						//create new page for group
						if (log.isTraceEnabled()) {
							log.trace("Group \"" + groupingFieldValue + "\" doesn't fit to current page");
						}
						// Flush the partly filled page so that the group starts on a fresh one.
						// The new start equals groupFirstRow.
						if (pageSize > 0) {
							//add current page
							tmBuilder.addTableModel(pageFirstIndex, pageSize);
							//set firstIndex and zero size of page
							pageFirstIndex += pageSize;
							pageSize = 0;
						}
						
						if (groupSize >= pageRowsLimit) {
							if (log.isTraceEnabled()) {
								log.trace("Group \"" + groupingFieldValue + "\" doesn't fit to new page");
							}
							// Emits full limit-sized pages from the group and advances both the
							// group start and the page start past each one. A group exactly as
							// long as the limit leaves nothing behind.
							while (groupSize >= pageRowsLimit) {
								tmBuilder.addTableModel(groupFirstRow, pageRowsLimit);
								pageFirstIndex = groupFirstRow += pageRowsLimit;
								pageSize = groupSize -= pageRowsLimit;
							}
						}
						// The group's remainder, or the whole group when it is shorter than the
						// limit, opens the new page at pageFirstIndex.
						pageSize = groupSize;
					}
					// next group
					groupFirstRow = groupBottomIndex;
				}
				//add last page (if current page size > 0 )
				if (log.isTraceEnabled()) {
					log.trace("Adding last page, size=" + pageSize);
				}
				// The page still being filled is only added when non-empty, for example after a
				// group that was an exact multiple of the limit.
				if (pageSize > 0) {
					tmBuilder.addTableModel(pageFirstIndex, pageSize);
				}
				return tmBuilder;
			} catch (Exception e) {
				// Any failure while dividing, runtime ones included, is logged here. The ranges
				// added so far are still returned.
				log.error("Exception occured during storage division", e);
			}
			return tmBuilder;
		} catch(RuntimeException e) {
			log.error("RuntimeException at getPivotGroupValue()", e);
			throw e;
		}
	}

	/**
	 * Returns the exclusive end of the run of rows starting at curRow whose grouping column equals
	 * currentFieldValue under ReportUtil.eq. curRow at the row count returns unchanged, and any
	 * exception is logged and gives -1.
	 */
	static int getGroupBottomBoundIndex(RepDataStorage storage, Object currentFieldValue, int curRow, int groupingColumnIndex) {
		try {
			if (curRow == storage.getRowCount()) {
				if (log.isTraceEnabled()) {
					log.trace("end of storage reached, index=" + curRow);
				}
				return curRow;
			}
			while (curRow < storage.getRowCount() && ReportUtil.eq(storage.getRow(curRow)[groupingColumnIndex], currentFieldValue)) {
				curRow++;
			}
		} catch (Exception e) {
			log.error("Unexpected exception", e);
			return -1;
		}
		if (log.isTraceEnabled()) {
			log.trace("found group bottom bound, index=" + curRow);
		}
		return curRow;
	}

	public int getNumberOfTableModels() {
		return _indexes.size();
	}

	public boolean isFormatted() {
		return formatted;
	}

	public void setFormatted(boolean formatted) {
		this.formatted = formatted;
	}
	
}
