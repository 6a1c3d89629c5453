package com.syratec.inf.report.server;

import java.util.HashMap;

class EntityMapCache {
	static HashMap<Long,DomainEntityCache> domainMap = new HashMap<Long, DomainEntityCache>();
	/**
	 * @return the cache of the domain, created on first use
	 * 
	 * Entries are never removed from the cache
	 */
	public static DomainEntityCache get(long domainId, long partitionId) {
		DomainEntityCache domainCache = null;
		synchronized (domainMap) {
			domainCache = domainMap.get(domainId);
			if(domainCache == null) {
				domainCache = new DomainEntityCache(domainId, partitionId);
				domainMap.put(domainId, domainCache);
			}
		}
		return domainCache;
	}
}
