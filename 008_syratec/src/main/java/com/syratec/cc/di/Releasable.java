package com.syratec.cc.di;

/** 
 * Result for lock() call of DependMGR. Should be released after 
 * operations between locks are completed - in finally block or similar.
 */
public interface Releasable {
	
	/**
	 * Unlocks all were locked
	 */
	public void release();
	
	/**
	 * Resource state
	 * 
	 * @return true if resource is released
	 */
	public boolean isReleased();
}
