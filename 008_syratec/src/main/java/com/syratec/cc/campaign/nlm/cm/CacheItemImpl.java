package com.syratec.cc.campaign.nlm.cm;

import com.syratec.cc.campaign.nlm.Assert;

/**
 * Simple realization of the {@link CacheItem} stores references, changed flag.
 */
public abstract class CacheItemImpl<K> implements CacheItem<K> {

	// Used by CacheManager
	int references = 0;

	// to avoid multiple remove from cache.
	boolean removed = false;
	private CacheManager<K, CacheItemImpl<K>> cm = null;
	
	private boolean changed = false;

    protected void addToCache(CacheManager<K, ? extends CacheItemImpl<K>> cm) {
        this.cm = (CacheManager<K, CacheItemImpl<K>>)cm;
        cm.put(this);
    }

    /**
	 * Method to increase the number of the cache item references (+1)
	 */
	@Override
	public final void incRefs(){
		// Reviving a removed item would leave it outside the cache map, so this is asserted first.
		Assert.assertFalse(removed, "incRefs(): The cache item has been removed ", this);
		references++;
		if(cm == null)
		    return;
        // A referenced unchanged item needs no writing, so it leaves the purifier candidates;
        // changed items stay so their changes still get written.
        if(!isChanged())
		    cm.cachePurifier.remove(this);
	}

	/**
	 * Method to decrease the number of the cache item references (-1)
	 */
	@Override
	public final void decRefs(){
		// Checked before decrementing so a count of zero never goes negative.
		Assert.assertTrue(references > 0,"decRefs(): Incorrect references usage");
		Assert.assertFalse(removed,"decRefs(): The cache item has been removed");
		references--;
        if(cm == null)
            return;
		// Only the last release queues the item, delayed by deleteActivationDelay so a quick
		// re-reference can pull it back out first.
		if(references == 0)	{
			cm.cachePurifier.add(this, cm.deleteActivationDelay);
		}
	}

    public int getRefs() {
        return references;
    }

	/**
	 * Inform that Cache Item was changed by user and 
	 * writing is needed
	 */
	@Override
	public final void sync(){
		// Zero delay asks for an immediate write; unchanged or unmanaged items are ignored.
		if(isChanged() && cm != null)
			cm.cachePurifier.add(this, 0l);
	}

	public final boolean isChanged(){
		return changed;
	}

	@Override
	public final void setChanged() {
		// Previous value is kept so the purifier hears only real transitions.
		boolean prev = changed;
		changed = true;
		onChanged(prev, changed);
	}

	@Override
	public final void resetChanged() {
		boolean prev = changed;
		changed = false;
		onChanged(prev, changed);
	}

	/**
	 * Keeps CachePurifier.changedCandidates in step; setting an already set flag does not count
	 * twice.
	 */
	private void onChanged(boolean from, boolean to){
		if(from != to && cm != null)
			cm.cachePurifier.onChanged(this);
	}

	@Override
	public String toString() {
		return hashCode() + " key=" + getKey() + ", refs=" + references + ", removed=" + removed + ", isChanged="+changed;
	}
}
