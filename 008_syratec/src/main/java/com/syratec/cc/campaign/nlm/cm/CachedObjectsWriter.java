/*
 * Builds, for each chunk of changed cache items, an executor whose write call saves them or throws
 * WritingCachedObjectsException.
 */
package com.syratec.cc.campaign.nlm.cm;

import java.util.List;

public interface CachedObjectsWriter<T> {

	public Executor getExecutor(List<T> objToWrite);
	
	public interface Executor{
    	public void write() throws WritingCachedObjectsException;
    }    
}
