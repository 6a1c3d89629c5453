/*
 * Read-only settings for an asynchronous HTTP client: thread naming and count, select interval,
 * timeouts, pool limits and lifetime, entity size and lease timeout, plus the inherited
 * connection-eviction options.
 */
package com.syratec.ivr.modules.httpclient.api.factory;

import com.syratec.cc.auth.ConnectionEvictorOptions;

public interface AsyncHttpClientOptions extends ConnectionEvictorOptions {
	public String getThreadPrefix();	
	public int getIoThreadCount();
	public int getIoSelectInterval();
	public int getConnectionTimeout();
	public int getSocketTimeout();
	public int getRequestTimeout();
	public int getMaxTotalConnections();
	public int getMaxConnectionsPerHost();
	public int getConnectionPoolTimeToLive();
	public int getMaxEntitySize();
	public int getLeaseTimeout();

}
