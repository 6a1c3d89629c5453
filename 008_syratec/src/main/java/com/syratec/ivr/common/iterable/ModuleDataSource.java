/*
 * Lets a module step through rows and read their fields, with an IvrFSM passed to each call.
 * selectNext moves the selection. The getters return one field of the selected row, its index, one
 * field from every row, or maps keyed by the requested fields.
 */
package com.syratec.ivr.common.iterable;

import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.modules.Iterator;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface ModuleDataSource <T, T2> {


	void selectNext(IvrFSM fsm, Iterator.IteratorOperation operation, int idxToSelect) throws IvrIteratorException;

	T getSelectedValue(IvrFSM fsm, String fieldName) throws IvrIteratorException;

	int getSelectedIndex(IvrFSM fsm) throws IvrIteratorException;

	List<T> getAllValues(IvrFSM fsm, String fieldName) throws IvrIteratorException;

	List<Map<T2, T>> getAllValues(IvrFSM fsm, Set<T2> fields) throws IvrIteratorException;
}
