package com.syratec.csv.interfaces;

import com.syratec.csv.CSVException;

/** Puts one column's value into an imported item. */
public interface FieldValueSetter<T> {

	/** The caption of the column the value comes from. */
	String getCSVCaption();

	void setFieldValue(T item, String value) throws CSVException;
}
