/*
 * Accumulates each value passed to onRead in arrival order; getValues returns the live list
 * itself.
 */
package com.syratec.cc.campaign.nlm.db;

import java.util.LinkedList;
import java.util.List;

public class DbScalarReceiver<T> implements DbResultReceiver {

	private final List<T> values = new LinkedList<>();

	public void onRead( T v ) {
		values.add(v);
	}

	public List<T> getValues() {
		return values;
	}


}
