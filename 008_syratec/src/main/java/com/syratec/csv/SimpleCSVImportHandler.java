package com.syratec.csv;

import com.syratec.csv.interfaces.CSVImportHandler;
import com.syratec.csv.interfaces.FieldValueSetter;
import com.syratec.csv.interfaces.ImportedItemProcessor;
import com.syratec.csv.interfaces.ItemCreator;

import java.io.BufferedReader;
import java.util.List;

/**
 * Imports each record into a new item: the setters fill it from the columns named by their
 * captions, then the processor takes it. Several setters may read the same column.
 */
public class SimpleCSVImportHandler<T> implements CSVImportHandler {

	private final BufferedReader in;
	private final FieldValueSetter<T>[] setters;
	private final ItemCreator<T> creator;
	private final ImportedItemProcessor<T> processor;
	private int[] columnOfSetter;
	private boolean strict;

	public SimpleCSVImportHandler(BufferedReader in, FieldValueSetter<T>[] setters, ItemCreator<T> creator,
			ImportedItemProcessor<T> processor) {
		this.in = in;
		this.setters = setters.clone();
		this.creator = creator;
		this.processor = processor;
	}

	@Override
	public BufferedReader getReader() {
		return in;
	}

	/** @throws CSVParsingException when a setter's column is not among the columns */
	@Override
	public void startImport(List<String> columns, boolean strict) throws CSVException {
		this.strict = strict;
		columnOfSetter = new int[setters.length];
		for (int s = 0; s < setters.length; s++) {
			String caption = setters[s].getCSVCaption();
			int index = -1;
			for (int c = 0; c < columns.size(); c++) {
				String column = columns.get(c);
				if (column != null && column.trim().equals(caption)) {
					index = c;
					break;
				}
			}
			if (index < 0)
				throw new CSVParsingException("Column '" + caption + "' not found among " + columns, 1);
			columnOfSetter[s] = index;
		}
	}

	/**
	 * A record shorter than a setter's column leaves that setter out, unless the import is strict,
	 * where it fails.
	 */
	@Override
	public void importRecord(List<String> values, int line) throws CSVException {
		if (columnOfSetter == null)
			throw new IllegalStateException("startImport was not called");
		T item = creator.createItem();
		for (int s = 0; s < setters.length; s++) {
			int column = columnOfSetter[s];
			if (column < values.size()) {
				setters[s].setFieldValue(item, values.get(column));
			} else if (strict) {
				throw new CSVParsingException("Record has " + values.size() + " fields, column " + (column + 1)
						+ " ('" + setters[s].getCSVCaption() + "') missing", line);
			}
		}
		processor.processImportedItem(item);
	}
}
