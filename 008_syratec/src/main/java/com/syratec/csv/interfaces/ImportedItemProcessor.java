package com.syratec.csv.interfaces;

import com.syratec.csv.CSVException;

/** Takes each item once its record is imported; an exception ends the import. */
public interface ImportedItemProcessor<T> {

	void processImportedItem(T item) throws CSVException;
}
