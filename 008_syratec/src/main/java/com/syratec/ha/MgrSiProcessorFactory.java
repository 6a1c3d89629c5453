/*
 * Builds a new MgrSiProcessor for the given context, domain and service unit on every call.
 */
package com.syratec.ha;

class MgrSiProcessorFactory implements MgrServiceInstanceFactory {

	@Override
	public MgrServiceInstance create(HaContext context, Long domainId, String serviceUnit) {
		return new MgrSiProcessor(context, domainId, serviceUnit);
	}
	
}
