/*
 * Caches CRM records by their Long key, loading a missing one through CRMTable.getRecord in the
 * getNewValue hook of the base holder, which is given a 30000 check period and a 2000-entry cap.
 * The add, overflow and remove hooks only write debug log lines. dropKeyIfStoredBefore runs under
 * this object's monitor and edits the holders map directly.
 */
package com.syratec.cc.crm;

import com.syratec.cc.utils.AbstractKeyValueHolder;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.CRMTable;

import org.jboss.logging.Logger;

final public class ContactsCachedReader extends AbstractKeyValueHolder<Long, CRMRecordValue> {
	private final CRMTable crmTable;

    private static final long CHECK_CACHE_NANO_TIME_PERIOD_MS = 30000;
    private static final int MAX_CACHE_SIZE = 2000;
    private final Logger log;

	ContactsCachedReader(CRMTable crmTable, Logger parentLog) 
    {
        super(CHECK_CACHE_NANO_TIME_PERIOD_MS,MAX_CACHE_SIZE);
		this.crmTable = crmTable;
		// The cache logs under a logger derived from the parent logger's name with a "Cache"
		// suffix, so its debug output is set apart from the parent's.
		this.log = Logger.getLogger(parentLog.getName(), "Cache");
	}
	
	// Any failure while reading the record yields null
	@Override
    protected CRMRecordValue getNewValue(Long crmFk) 
    {
	    CRMRecordValue result = null;
	    try 
	    {
	        result = crmTable.getRecord(crmFk);
	    } catch (Throwable e) 
	    {
	    }
	    return result;
    }

    public void shutdown()
    {
        // Sets the base holder's size to zero through setSize.
        this.setSize(0);
    }

	@SuppressWarnings("unused")
    @Override
	protected void onAdd(Long key)
    {
	    if(log.isDebugEnabled())
        {
            log.debug("New rec is added: " + key);
        }
	}
    @SuppressWarnings("unused")
    @Override
    protected void onOverflow(Long recId)
    {
        if(log.isDebugEnabled())
        {
            log.debug("Rec was created but not cached: " + recId);
        }
    }

	@Override
    protected void onRemove(Long key)
    {
	    if(log.isDebugEnabled())
        {
            log.debug("Rec was removed(expired): " + key);
        }
    }
	
	// Removes the cached entry if it was stored before the given nano time
	public final synchronized boolean dropKeyIfStoredBefore(final Long key,final long timeNano){
		final Holder holder = holders.get(key);
		boolean result = false;
		// A missing key returns false; an entry is dropped only when its holder reports a positive
		// time since init measured against timeNano.
		if(holder != null  && holder.getTimeSinceInitInNanos(timeNano) > 0) 
		{
			// This removes the entry straight from the map and not through onRemove, so it writes
			// its own "dropped" log line.
			holders.remove(key);
			 if(this.log.isDebugEnabled()) 
			 {
				 this.log.debug("Rec was removed(dropped): " + key);
		     }
			 result = true;
		}
		return result;
	}
}
