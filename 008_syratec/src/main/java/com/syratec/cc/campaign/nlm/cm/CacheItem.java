package com.syratec.cc.campaign.nlm.cm;

/**
 * Item held by a CacheManager; references and the changed flag decide when it may be written and
 * dropped from the cache.
 */
public interface CacheItem<K>{

	/**
	 * Method to increase the number of the cache item references (+1) 
	 */
	public void incRefs();

	/**
	 * Method to decrease the number of the cache item references (-1) 
	 */
	public void decRefs();

	/**
	 * Key under which the item is stored; it must stay stable while the item is cached.
	 */
	public K getKey();

	/**
	 * Change to true state 'Is Changed'. 
	 */
	public void setChanged();

	/**
	 * Change to false state 'Is Changed'. 
	 * <br>Don't use it directly.
	 */
	public void resetChanged();

	/**
	 * Sync changes 
	 */
	public void sync();
}
