/*
 * Creates wrappers by id with or without an argument, releases them with an in-use flag, and
 * describes a storage snapshot status map.
 */
package com.syratec.telecom;

import com.syratec.inf.maintenance.pool.StorageSnapshotElement;

import java.util.Map;

public interface WrapperFactory<TWrap, TArg> {
	public TWrap createWrapper(Long id, TArg arg);
	public TWrap createWrapper(Long id);
	public void release(TWrap element, boolean inUse);
	String getShapshotDescription(Map<String, StorageSnapshotElement> status);
}
