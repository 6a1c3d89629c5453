package com.syratec.csv.interfaces;

import com.syratec.csv.CSVGetValueException;

/** Takes one column's value from an exported item. */
public interface FieldValueGetter<T> {

	String getFieldValue(T item) throws CSVGetValueException;

	/** The column caption. */
	String getCSVCaption();
}
