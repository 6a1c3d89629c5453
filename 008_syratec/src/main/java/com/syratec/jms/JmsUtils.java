/*
 * Resolves a JmsProvider for a host. If the host name matches this machine, it returns the locally
 * registered "JMS" service. Otherwise it returns a remote MBean proxy that is pinged before use.
 */
package com.syratec.jms;

import com.syratec.inf.interfaces.PropUtil;
import com.syratec.jmx.MBeanUtils;
import com.syratec.service.VccServiceUtils;

public class JmsUtils {

	public static JmsProvider getJmsProvider(String providerHostname) {
		// The -1 timeout is passed unchanged to the remote path when the host is not local.
		return getJmsProvider(providerHostname, -1);
	}
	
	// always goes through the remote MBean interface

	public static JmsProvider getJmsProviderRemote(String providerHostname, int responseTimeoutSecs) {
		JmsProvider prov = MBeanUtils.getInterface(providerHostname, "five9:service=JMS", JmsProvider.class, responseTimeoutSecs);
		prov.ping(); // MBeans return proxies regardless of availability - ping to make sure
		return prov;
	}

	public static JmsProvider getJmsProvider(String providerHostname, int responseTimeoutSecs) {
		String thisHostname = PropUtil.getThisHostNameEx();
		// The match ignores case, so "HostA" and "hosta" both take the local path.
		if (thisHostname.equalsIgnoreCase(providerHostname)) {
			return (JmsProvider) VccServiceUtils.getService("JMS");
		} else {
			return getJmsProviderRemote(providerHostname, responseTimeoutSecs);
		}
	}
}
