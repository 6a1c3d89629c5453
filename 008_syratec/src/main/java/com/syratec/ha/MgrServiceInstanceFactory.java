/*
 * Builds a MgrServiceInstance for one domain id and service unit name.
 */
package com.syratec.ha;

interface MgrServiceInstanceFactory {
	MgrServiceInstance create(HaContext haContext, Long domainId, String suName);
}
