/*
 * Keeps one time zone holder per partition id, created on first request and discarded an hour
 * after creation.
 */
package com.syratec.cc.utils;

import javax.ejb.FinderException;

public final class DefaultDomainTimeZonesMap extends AbstractKeyValueHolder<Long, DefaultDomainTimeZoneHolder>{
	private static final long KEEP_ALIVE_DOMAIN_HOLDER = 60*60*1000; // 1h

	public DefaultDomainTimeZonesMap() {
		super(KEEP_ALIVE_DOMAIN_HOLDER);
	}

	@Override
	protected DefaultDomainTimeZoneHolder getNewValue(Long key) {
		try {
			return new DefaultDomainTimeZoneHolder(key);
		} catch (FinderException e) {
			// Wrapped unchecked; the parent leaves the holder uninitialized and retries on the
			// next request.
			throw new RuntimeException("Could not find domain by provided partitionId="+key, e);
		}
	}
}
