/*
 * Keeps a private copy of a list together with a cursor index. selectNextItem moves the cursor
 * according to an operation, and getCurrentItem reads the item under it. The selected flag marks
 * whether any selection has succeeded yet.
 */
package com.syratec.ivr.common.iterable;

import com.syratec.ivr.modules.Iterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IvrIterableList<T> {

	private final List<T> data;
	/**
	 * Starts at 0, so on a non-empty list getCurrentItem returns the first item even before
	 * anything has been selected.
	 */
	private int currentIdx;
	private boolean selected;
	
	public IvrIterableList(List<T> data) {
		// Copy list, because list should not be modified.
		this.data = new ArrayList<>(data.size());
		this.data.addAll(data);
	}
	
	public int getCurrentIdx() {
		return this.currentIdx;
	}

	public int getItemsCount() {
		return this.data.size();
	}

	public T getCurrentItem() throws IvrIteratorOutOfRangeException {		
		// On an empty list this check always fails, whatever the index.
		if (this.currentIdx >= data.size() || currentIdx < 0 ) {
			throw new IvrIteratorOutOfRangeException(
					"Cannot get item by index " + this.currentIdx + ", total " +
					"" + "count is: " + data.size());
		}
		return data.get(currentIdx);
	}
	
	public List<T> getAllItems() {
		// A read-only view, so callers cannot change the internal copy through it.
		return Collections.unmodifiableList(this.data);
	}
	
	public T selectNextItem(Iterator.IteratorOperation operation, int idxToSelect)
			throws IvrIteratorOutOfRangeException, IvrIteratorDataEmptyException {

		// Checked before any operation, so an empty list throws the same exception whatever
		// operation is requested.
		if (this.data.size() == 0 ) {
		    throw new IvrIteratorDataEmptyException("There are no records to iteratate, " +
		    									    "so cannot select any record");
		}
		
		switch (operation)
		{
		case FIRST:
				this.currentIdx = 0;
			break;
		case LAST:
			this.currentIdx = this.data.size() - 1;
			break;
		case NEXT:
			// Before the first selection NEXT starts from -1 and returns item 0. With 3 items,
			// NEXT returns indexes 0, 1 and 2, then throws because 2+1 >= 3.
			if (! selected) this.currentIdx = -1;
			if (this.currentIdx + 1 >= this.data.size()) {
				throw new IvrIteratorOutOfRangeException("Cannot perform NEXT opertion. Total " +
														  "number of items: " + this.data.size() +
														  ", current index is: " + this.currentIdx);
			}
			this.currentIdx++;
			break;
		case PREVIOUS:
			// Before the first selection PREVIOUS starts past the end and returns the last item.
			// Once index 0 is reached, it throws.
			if (! selected) this.currentIdx = this.data.size();
			if (this.currentIdx < 1) {
				throw new IvrIteratorOutOfRangeException("Cannot perform PREVIOUS operation. " +
														 "Current index is 0");
			}
			this.currentIdx--;
			break;
		case WITH_NUMBER_SPECIFIED:
			// idxToSelect is read only by this operation and ignored by all the others.
			if (idxToSelect < 0 || idxToSelect >= this.data.size()) {
				throw new IvrIteratorOutOfRangeException("Cannot perform WITH_NUMBER_SPECIFIED " +
														   "opertion. Total number of itmes: " +
														   this.data.size() + ", index to select:" +
														   " " + idxToSelect);
			}
			this.currentIdx = idxToSelect;
			break;
		}
		// Every exception above is thrown before currentIdx changes, so a failed call leaves both
		// the index and this flag as they were.
		this.selected = true;
		return this.data.get(this.currentIdx);
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getSimpleName()).append(": {");
		sb.append("data length=").append(this.data.size());
		sb.append(", currentIdx=").append(this.currentIdx);
		sb.append(", selected=").append(this.selected);
		if (this.data.size() > 0 && this.selected
			&& currentIdx >= 0 && currentIdx < data.size()) { // Only log the selected item when the index is in range.
			sb.append(", currently selected item=")
									 .append(this.data.get(this.currentIdx));
		}
		sb.append('}');
		return sb.toString();
	}
}
