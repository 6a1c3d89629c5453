/*
 * Supplies a RoutingConfiguration and a sync step that may throw.
 */
package com.syratec.inf.acct;

interface RoutingConfigurationReader{

	RoutingConfiguration getRoutingConfiguration();

	void sync() throws Exception;

}
