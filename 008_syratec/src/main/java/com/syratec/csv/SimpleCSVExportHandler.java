package com.syratec.csv;

import com.syratec.csv.interfaces.CSVExportHandler;
import com.syratec.csv.interfaces.FieldValueGetter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Exports the items of an iterator, one column per getter. */
public class SimpleCSVExportHandler<T> implements CSVExportHandler<T> {

	private final Iterator<T> items;
	private final FieldValueGetter<T>[] getters;
	private final PrintWriter writer;

	public SimpleCSVExportHandler(Iterator<T> items, FieldValueGetter<T>[] getters, PrintWriter writer) {
		this.items = items;
		this.getters = getters.clone();
		this.writer = writer;
	}

	@Override
	public PrintWriter getWriter() {
		return writer;
	}

	@Override
	public List<String> getCaptions() {
		List<String> captions = new ArrayList<>(getters.length);
		for (FieldValueGetter<T> g : getters)
			captions.add(g.getCSVCaption());
		return captions;
	}

	@Override
	public boolean hasNextRow() {
		return items.hasNext();
	}

	@Override
	public List<String> nextRow() throws CSVGetValueException {
		T item = items.next();
		List<String> row = new ArrayList<>(getters.length);
		for (FieldValueGetter<T> g : getters)
			row.add(g.getFieldValue(item));
		return row;
	}
}
