/*
 * Presents a window of rows from a report storage, numberOfRows rows starting at
 * firstStorageIndex, as a read-only Swing table model whose columns are the storage's field
 * definitions. Row reads go through a one-row cache, so reading cells row by row fetches each
 * storage row once. calcPrefferedColumnWidthes must be called after construction; it measures
 * headers, total-row labels and formatted cell texts with font-based size calculators and writes
 * the resulting widths onto the field definitions. Localizer, locale and fonts come from the
 * storage's context, or from defaults when it has none.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.server.layout.DefaultSizeCalculator;
import com.syratec.inf.report.server.layout.SizeCalculator;
import com.syratec.inf.report.server.xml.ReportStyle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.swing.table.AbstractTableModel;

import org.jboss.logging.Logger;

public class TableModelWrapper extends AbstractTableModel {

	private static final Logger log = Logger.getLogger(TableModelWrapper.class);

    protected final RepDataStorage storage; 

    /**
     * One definition per column. Width calculations store their results on these objects, not on
     * the model.
     */
    protected final RepFieldDefImpl[] fieldDefs;
    /**
     * Index of the row held in currentRow, relative to this window. -1 means nothing is cached
     * yet, so the first read always fetches.
     */
    protected int currentRowIndex = -1;
    protected Object[] currentRow = null;
    /**
     * Alias to column index. With duplicate aliases the later column wins, because put overwrites.
     */
    private HashMap<String, Integer> columnMap = new HashMap<String, Integer>();
    /**
     * Falls back to Object for any field whose class name cannot be loaded.
     */
    private Class<?>[] fieldClasses;
    /**
     * Storage row that table row 0 maps to. It stays 0 for the whole-storage constructor.
     */
    private int firstStorageIndex;
    private int numberOfRows;

    /**
     * Fixed padding in pixels added to every measured text width. The percentage part is zero, so
     * it adds nothing.
     */
    static final int borderConstant = 20;
    static final int borderVariablePercent = 0;
    static final Comparator<String> stringComparator = new StringComparator();

	/**
	 * Headers and total rows share the column header font; items and pivot group labels use their
	 * own fonts from the report style.
	 */
	public SizeCalculator headersSizeCalculator;
	public SizeCalculator itemsSizeCalculator;
	public SizeCalculator totalRowSizeCalculator;
	public SizeCalculator pivotNameSizeCalculator;
    
    protected final ReportLocalizer localizer;
    protected final Locale locale;

    /**
     * Covers the whole storage. If the row count fails, the error is logged and the model reports
     * zero rows.
     */
    protected TableModelWrapper(RepDataStorage storage) {
    	try {
	        this.storage = storage;
	        this.fieldDefs = storage.getFieldDefs();
	    	ReportStyle reportStyle;
	    	if (storage.getContext() == null) {
				localizer = new ReportLocalizer();
				reportStyle = ReportStyle.create();
	    	} else {
	    		localizer = storage.getContext().getLocalizer();
	    		reportStyle = storage.getContext().getReportStyle();
	    	}
	    	locale = localizer.getLocale();
	        initColumns();
	        initClasses();

	    	headersSizeCalculator = new DefaultSizeCalculator(reportStyle.getColumnHeaderFont(), false);
	    	itemsSizeCalculator = new DefaultSizeCalculator(reportStyle.getItemsFont(), false);
	    	totalRowSizeCalculator = new DefaultSizeCalculator(reportStyle.getColumnHeaderFont(), false);
	    	pivotNameSizeCalculator = new DefaultSizeCalculator(reportStyle.getPivotNameFont(), false);

	        try {
	        	numberOfRows = storage.getRowCount();
			} catch (Exception e) {
				log.error("Exception while getting row count", e);
			}
    	} catch (RuntimeException e) {
    		log.error("RuntimeException while creating TableModelWrapper", e);
    		throw e;
    	}
    }
    
    /**
     * Delegates first, so the full row count is still queried, and then narrows the window to size
     * rows from firstIndex.
     */
    protected TableModelWrapper(RepDataStorage storage, int firstIndex, int size) {
		this(storage);
    	try {
    		if (log.isDebugEnabled()) {
    			log.debug("Creating table model, firstIndex=" + firstIndex + ", size=" + size);
    		}
	    	firstStorageIndex = firstIndex;
	    	numberOfRows = size;
		} catch (RuntimeException e) {
			log.error("RuntimeException while creating TableModelWrapper", e);
			throw e;
		}
	}

	private void initColumns() {
        for (int i=0; i<fieldDefs.length; i++) {
            columnMap.put(fieldDefs[i].getAlias(), i);
        }
    }

    private void initClasses() {
        fieldClasses = new Class[fieldDefs.length];
        for (int i=0; i<fieldDefs.length; i++) {
            try {
                fieldClasses[i] = Class.forName(fieldDefs[i].getClassName());
            } catch (ClassNotFoundException ex) {
                fieldClasses[i] = Object.class;
            }
        }
    }
    
    /**
     * Order matters: header widths overwrite the stored width, while footer and item widths only
     * raise it, and pivot spreading reads the resulting preferred widths last.
     */
    public void calcPrefferedColumnWidthes() {
    	try {
			calcPreferredWidthForHeaders(headersSizeCalculator);
			calcPrefferedWidthForFooter(totalRowSizeCalculator);
	    	calcPreferredWidthForItems(itemsSizeCalculator);
	    	calcPivotColumnsWidth(fieldDefs);
		} catch (RuntimeException e) {
			log.error("RuntimeException at calcPrefferedColumnWidthes()", e);
			throw e;
		}
    }
    
    /**
     * Collections.max throws on an empty collection, so an empty input is measured as a single
     * space instead.
     */
    static String max(Collection<? extends String> coll, Comparator<? super String> comp) {
    	if (coll.size() == 0) {
    		return " ";
    	}
    	return Collections.max(coll, comp);
    }
    
    private void calcPreferredWidthForHeaders(SizeCalculator calc) {
    	// calculate maximum width for all header items
        for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
        	// Only the widest word of the display text counts, since headers may wrap between
        	// words.
        	List<String> words = Arrays.asList(fieldDefs[columnIndex].getDisplay().split("\\s"));
        	String maxWord = max(words, stringComparator);
        	fieldDefs[columnIndex].setCalculatedWidth(getStringWidth(calc, maxWord));
        }
    }
    
    private void calcPreferredWidthForItems(SizeCalculator calc) {
    	// calculate maximum width for all items
        String cellMaxString = null;
        // Rows are the outer loop so that each column of a row hits the cached row.
        for (int rowIndex = 0; rowIndex < getRowCount(); rowIndex++) {
            for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
            	Object cellValue = getValueAt(rowIndex, columnIndex);
            	if (cellValue == null) {
            		continue;
            	}
            	String formattedValue = localizer.formatCellValue(cellValue, fieldDefs[columnIndex], "-");
            	// With word wrap allowed only the longest word of the formatted text is measured;
            	// otherwise the whole text is measured.
            	cellMaxString = getCellMaxString(formattedValue, fieldDefs[columnIndex].isWordWrapAllowed() );
            	// if field is duration and not rounded duration -> calculate estimated width for '.000' 
            	if (fieldDefs[columnIndex].getType() == RepFieldType.DURATION
            			&& (!fieldDefs[columnIndex].needToRoundDuration())
            			&& !(fieldDefs[columnIndex] instanceof RepFieldDefForCRMType) ) {
            		// Unrounded durations get room reserved for a fractional part, except CRM
            		// field types.
            		cellMaxString += ".000";
            	}
            	
            	int newValueOfCellWidth = getStringWidth(calc, cellMaxString);
            	// The longest string is recorded only together with a width increase, so it
            	// matches the stored width.
            	if (newValueOfCellWidth > fieldDefs[columnIndex].getCalculatedWidth()) {
            		fieldDefs[columnIndex].setCalculatedWidth(newValueOfCellWidth);
            		fieldDefs[columnIndex].setFieldMaxString(cellMaxString);
            	}
            }
        }

    }

    private void calcPrefferedWidthForFooter(SizeCalculator calc) {
    	// calculate maximum width for all footer items
    
        for (int columnIndex = 0; columnIndex < getColumnCount(); columnIndex++) {
        	if(!fieldDefs[columnIndex].getColumnTotalFunctions().isEmpty()){
                for (TotalRowFunction f : fieldDefs[columnIndex].getColumnTotalFunctions()) {
                	if(f == TotalRowFunction.NO_FUNCTION) {
                		continue;
                	}
                	// Each total function is measured with a fixed time-shaped placeholder after
                	// its short label.
                	String trFuncStr = f.getShortDisplay() + ": NN:NN:NN";
                	int newValueOfColumnWidth = getStringWidth(calc, trFuncStr);
                	if ( newValueOfColumnWidth > fieldDefs[columnIndex].getCalculatedWidth()){
	            		fieldDefs[columnIndex].setCalculatedWidth(newValueOfColumnWidth);
	            	}
                }
        	}
        }

    }
    
    private void calcPivotColumnsWidth(RepFieldDefImpl[] fields) {
    	for (int index=0; index<fields.length; index++) {
    		RepFieldDefImpl field = fields[index];
    		// For a pivot field, find the visible fields sharing its group label and widen them if
    		// the label is wider than their sum.
    		if (field.getPivotFieldDef() != null) {
    			if (log.isDebugEnabled()) {
    				log.debug("Pivot field found");
    			}
    			String pivotGroupValue = localizer.getPivotGroupValue(field, localizer.getValue(ReportKeys.NONE));
    			List<RepFieldDefImpl> childrenFields = getFieldsForPivotGroup(pivotGroupValue, fields);
    			if (childrenFields.size() == 0) {
    				continue;
    			} 

    			//calculate width of cell with group name
    			int groupLabelWidth = 0, childrenWidth = 0;
    			for (RepFieldDefImpl f : childrenFields) {
    				childrenWidth += f.getPrefferedWidth();
				}
    			groupLabelWidth = getStringWidth(pivotNameSizeCalculator, pivotGroupValue);
				if (log.isDebugEnabled()) {
					log.debug("Pivot group cell width is " + groupLabelWidth);
				}
				if (log.isDebugEnabled()) {
					log.debug("Pivot group cell underlying cells width is " + childrenWidth);
				}

    			if (groupLabelWidth > childrenWidth) {
    				// The excess is spread evenly, and the first remainder children get one pixel
    				// more. For example, label 107 over children of 30, 30 and 30 gives excess 17,
    				// delta 5 and remainder 2, so the new widths are 36, 36 and 35.
    				int delta = (groupLabelWidth - childrenWidth) / childrenFields.size();
    				int remainder = (groupLabelWidth - childrenWidth) % childrenFields.size();
    				if (log.isDebugEnabled()) {
    					log.debug("delta=" + delta);
    				}
    				if (log.isDebugEnabled()) {
    					log.debug("remainder=" + remainder);
    				}
    				for (int i=0; i<childrenFields.size(); i++) {
    					RepFieldDefImpl child = childrenFields.get(i);
    					int w = delta + ((remainder-- > 0) ? 1 : 0);
    					child.setCalculatedWidth(child.getPrefferedWidth() + w);
    				}
    			} 
    			// Skips the rest of the group's columns, counting them as the fields that follow
    			// this one.
    			index += (childrenFields.size() - 1);
    		}
    	}
    }

	/**
	 * Scans every field, not just neighbours, and keeps visible ones whose group label (with "-"
	 * as fallback) equals the given label.
	 */
	List<RepFieldDefImpl> getFieldsForPivotGroup(String pivotGroupField, RepFieldDefImpl[] fields) {
		List<RepFieldDefImpl> result = new ArrayList<RepFieldDefImpl>();
    	for (RepFieldDefImpl field : fields) {
			if (localizer.getPivotGroupValue(field, "-").equals(pivotGroupField) && field.isVisible()) {
				result.add(field);
			}
		}
		return result;
	}

	private static String getCellMaxString(String formattedValue, boolean isWordWrapAllowed) {
        if (isWordWrapAllowed) {
        	return max(Arrays.asList(formattedValue.split("\\s")), stringComparator);
	    } else {
	        return formattedValue; 
	    }
	}

	/**
	 * Adds the border padding and truncates. For example, a text measured at 57.6 becomes 77.
	 */
	public static int getStringWidth(SizeCalculator calc, String string) {
		float width = calc.getStringWidth(string, 0, string.length());
		return (int)(width + borderConstant + width * borderVariablePercent / 100);
	}
    
    @Override
    public int getColumnCount() {
        return fieldDefs.length;
    }
    
    @Override
    public int getRowCount() {
    	return numberOfRows;
    }
    
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
    	if (log.isTraceEnabled()) {
    		log.trace("get value at row=" + rowIndex + ", column=" + columnIndex);
    	}
    	try {
	        // Only a different row triggers a fetch. An empty array means the row could not be
	        // read, and the cell is null.
	        if (currentRowIndex != rowIndex) {
	            Object[] row = getRow(rowIndex);
	            if (row.length == 0) {
	            	return null;
	            }
	        }
	        // An out-of-range column gives null instead of an exception.
	        if (columnIndex < 0 || columnIndex >= currentRow.length) {
	            return null;
	        }
	        return currentRow[columnIndex];
    	} catch (RuntimeException e) {
    		log.error("RuntimeException at getValueAt " + rowIndex + ", " + columnIndex, e);
    		throw e;
    	}
    }
    
    /**
     * rowIndex is relative to this window and is offset by firstStorageIndex. A null storage row
     * returns an empty array and leaves the cache unchanged.
     */
    public Object[] getRow(int rowIndex) {
    	if (log.isTraceEnabled()) {
    		log.trace("get row=" + rowIndex);
    	}
    	try {
			try {
				if (currentRowIndex != rowIndex) {
					Object[] row = storage.getRow(firstStorageIndex + rowIndex);
					if (row == null) {
						return new Object[0];
					}
					currentRow = row;
					currentRowIndex = rowIndex;
				}
			} catch (RuntimeException e) {
				log.error("RuntimeException at getRow " + rowIndex, e);
				throw e;
			} 
		} catch (Exception e) {
			if (log.isDebugEnabled()) {
				Writer stringWriter = new StringWriter();
				e.printStackTrace(new PrintWriter(stringWriter));
				log.debug("Exception occured: " + stringWriter.toString());
			}
			log.error("Exception occured: " + e.getMessage());
			return new Object[0];
		}
			// Returns the cached array itself, so the next fetch replaces what callers see only if
			// they read currentRow again.
			return currentRow;
    }
    /**
     * Looks up by alias, not display text, and returns -1 for unknown names.
     */
    @Override
	public int findColumn(String columnName) {
        try {
        	Integer index = columnMap.get(columnName);
            if (index == null) {
                return -1;
            } else {
                return index;
            }
        } catch (RuntimeException e) {
			log.error("RuntimeException at findColumn " + columnName, e);
			throw e;
		} 
    }

	@Override
    public Class<?> getColumnClass(int columnIndex) {
        try {
        	return fieldClasses[columnIndex];
        } catch (RuntimeException e) {
			log.error("RuntimeException at getColumnClass " + columnIndex, e);
			throw e;
		} 
    }
    
	/**
	 * Column names are field aliases, matching the keys findColumn accepts.
	 */
	@Override
    public String getColumnName(int columnIndex) {
		try {
			return fieldDefs[columnIndex].getAlias();
		} catch (RuntimeException e) {
			log.error("RuntimeException at getColumnName " + columnIndex, e);
			throw e;
		} 
    }
    
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
}
