/*
 * Names the list table base and a block limit of 1000, and declares per-list record adding and
 * sizing, both allowed to throw any Exception.
 */
package com.syratec.cc.interfaces;

public interface PDListTable {

	public static final String TABLE_BASE = "pd_list";

	public static final int MAX_BLOCK_SIZE = 1000;

	boolean addRecord(Long listId)
		throws Exception;

	int getSize(Long listId)
		throws Exception;

}
