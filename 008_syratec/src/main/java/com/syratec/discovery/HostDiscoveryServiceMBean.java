/*
 * Remote discovery operations: get a remoting client, sync, and report a start time.
 */
package com.syratec.discovery;

public interface HostDiscoveryServiceMBean {

  HostDiscoveryServiceMBean getRemotingClient();

  String sync();
  
  long getStartTime(String hostname);

}
