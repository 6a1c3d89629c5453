/*
 * Provides the discovery context from live sources. The host name and provider id are read once at
 * construction. It also creates a DiscoveryHostInfo tracker per host, builds JBoss Remoting
 * servers and clients, and finds a domain's SUM hosts through the local EJB homes. The injected
 * constructor reads its values from PropUtil, EJBUtils and LocalHomes; the package-private one
 * takes them directly.
 */
package com.syratec.discovery;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainHostLocal;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.net.Five9RemoteObject;
import com.syratec.util.CollectionDecorator;

import java.util.Collection;
import java.util.Collections;

import javax.ejb.FinderException;
import javax.inject.Inject;

import org.jboss.remoting.InvokerLocator;
import org.jboss.remoting.InvokerRegistry;
import org.jboss.remoting.transporter.TransporterClient;
import org.jboss.remoting.transporter.TransporterServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HostDiscoveryServiceContextImpl implements HostDiscoveryServiceContext {
  private static final Logger LOG = LoggerFactory.getLogger(HostDiscoveryServiceContextImpl.class.getName());

  private final String localHostName;
  private final Long thisProviderid;
  private final LocalHomes localHomes;

  @Inject
  public HostDiscoveryServiceContextImpl() {
    // Host name, provider id and LocalHomes are read once here, and later calls return these
    // stored values.
    this(PropUtil.getThisHostNameEx(), EJBUtils.getThisProviderId(), LocalHomes.get());
  }

  HostDiscoveryServiceContextImpl(String localHostName, Long thisProviderid, LocalHomes localHomes) {
    this.localHostName = localHostName;
    this.thisProviderid = thisProviderid;
    this.localHomes = localHomes;
  }

  @Override
  public String getLocalHostName() {
    return localHostName;
  }

  @Override
  public DiscoveryHostInfo getDiscoveryHostInfo(org.jboss.logging.Logger log, String hostname, Integer type, HostDiscoveryService hostDiscoveryService) {
    // Passes a null executor, so each host tracker builds its own single-thread notification
    // executor.
    return new DiscoveryHostInfo(log, hostname, type, hostDiscoveryService, null, localHostName);
  }

  protected Transaction getTransaction() {
    return TransactionUtils.beginJoinableTransaction();
  }
  
  @Override
  public void testRmiSubsystem() {
    Five9RemoteObject.testPorts();
  }

  @Override
  public TransporterServer createTransporterServer(String locator, Object target) throws Exception {
    return TransporterServer.createTransporterServer(locator, target);
  }

  @Override
  public String getRemotingLocator(String subsystem) {
    // Find the registered server locator whose path contains the subsystem
    for (InvokerLocator l : InvokerRegistry.getRegisteredServerLocators()) {
      if (l.getPath().contains(subsystem)) {
        String remotingLocator = l.getLocatorURI();
        LOG.info("Started HostDiscoveryService remoting server on " + remotingLocator);
        return remotingLocator;
      }
    }
    return null;
  }

  @Override
  public HostDiscoveryServiceMBean getRemotingClient(String remotingLocator) throws Exception {
    // The cast holds only if TransporterClient returns a proxy that implements the requested
    // interface.
    return (HostDiscoveryServiceMBean) TransporterClient.createTransporterClient(remotingLocator, HostDiscoveryServiceMBean.class);
  }

  @Override
  public Collection<String> getSumsForDomain(Long domainId) {
    // Get SUM host names for a given domain
    try {
      // Example: if the primary domain host belongs to another provider and the backup belongs to
      // this one, the backup's SUM hosts are returned; if neither belongs here, an empty list is
      // returned.
      DomainLocal domainLocal = localHomes.getDomainHomeThis(false).findById(domainId);
      DomainHostLocal primDomainHost = domainLocal.getDomainHost();

      DomainHostLocal domainHost = null;
      // Prefer the primary replica, fall back to the backup one, both in this provider
      if (isDomainHostInThisProvider(primDomainHost)) {
        domainHost = primDomainHost;
      }
      if (domainHost == null) {
        DomainHostLocal backDomainHost = domainLocal.getBackupDCDomainHost();
        if (isDomainHostInThisProvider(backDomainHost)) {
          domainHost = backDomainHost;
        }
      }
      if (domainHost == null) {
        LOG.error("Can not get sums for domain");
        return Collections.emptyList();
      }
      return CollectionDecorator.genericsCast(domainHost.getSumHosts());
    } catch (FinderException | RuntimeException e) {
      LOG.error("Can not get sums for domain", e);
      return Collections.emptyList();
    }
  }
  
  private boolean isDomainHostInThisProvider(DomainHostLocal domainHost) {
    // A null host, provider or id further down the chain throws NullPointerException, which
    // getSumsForDomain turns into an empty list. equals is called on the looked-up id, so a null
    // thisProviderid simply never matches.
    return domainHost != null && domainHost.getHost().getProvider().getId().equals(thisProviderid);
  }

  @Override
  public TransactionUtils getTransactionUtils() {
    return TransactionUtils.get();
  }

  @Override
  public LocalHomes getLocalHomes() {
    return localHomes;
  }
  
  @Override
  public long currentTimeMillis() {
    return System.currentTimeMillis();
  }
}
