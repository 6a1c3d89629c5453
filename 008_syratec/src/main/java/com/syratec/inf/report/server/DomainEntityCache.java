/*
 * Keeps one ItemCache per field type for one domain and partition, creating it on the first get
 * and rebuilding it whenever the requested locale differs from the cached one.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.DBInfo;
import com.syratec.inf.report.interfaces.RepFieldType;

import java.util.HashMap;

class DomainEntityCache {
	private final long domainId;
	private final long partitionId;
	
	public DomainEntityCache(long domainId,long partitionId) {
		super();
		this.domainId = domainId;
		this.partitionId = partitionId;
	}
	public synchronized ItemCache get(RepFieldType type,
				boolean isAdminFlag, DBInfo dbInfo, ReportLocalizer localizer,long localeId) {
		ItemCache cache = null;
		synchronized(typeMap) {
			cache = typeMap.get(type);
			// Only one locale is kept per type, so requests that alternate locales rebuild the
			// entry each time.
			if(cache == null || cache.getLocaleId()!= localeId) {
				cache = new ItemCache(domainId, partitionId,type,isAdminFlag,dbInfo,localizer,localeId);
				typeMap.put(type, cache);
			}
		}
		return cache;
	}

	/**
	 * @return the domainId
	 */
	public long getDomainId() {
		return domainId;
	}

	HashMap<RepFieldType,ItemCache> typeMap = new HashMap<RepFieldType, ItemCache>();
}
