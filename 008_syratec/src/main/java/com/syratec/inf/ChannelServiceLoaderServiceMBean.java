/*
 * Management interface exposing one sync operation.
 */
package com.syratec.inf;

public interface ChannelServiceLoaderServiceMBean {

	public void sync();
}
