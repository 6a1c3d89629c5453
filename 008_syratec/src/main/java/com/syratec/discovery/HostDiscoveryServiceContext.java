/*
 * Gathers what host discovery needs from its surroundings: the local host name, per-host
 * DiscoveryHostInfo trackers, transactions and EJB homes, remoting server and client creation, SUM
 * host lookups per domain, and the clock. One implementation supplies all of them together.
 */
package com.syratec.discovery;

import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.ejb.LocalHomes;

import java.util.Collection;

import org.jboss.logging.Logger;
import org.jboss.remoting.transporter.TransporterServer;

public interface HostDiscoveryServiceContext {

  String getLocalHostName();

  DiscoveryHostInfo getDiscoveryHostInfo( Logger log, String hostname, Integer type, HostDiscoveryService hostDiscoveryService );

  TransactionUtils getTransactionUtils();

  LocalHomes getLocalHomes();
  
  void testRmiSubsystem();
  
  TransporterServer createTransporterServer(String name, Object proxy) throws Exception;

  String getRemotingLocator(String subsystem);

  HostDiscoveryServiceMBean getRemotingClient(String name) throws Exception;

  Collection<String> getSumsForDomain(Long domainId);

  long currentTimeMillis();
  
  
}
