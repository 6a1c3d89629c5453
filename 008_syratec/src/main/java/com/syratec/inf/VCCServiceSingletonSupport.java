/*
 * Keeps a subclass's service running on only one host at a time. A host in the allowed list
 * registers an HA manager callback that reports the coordinator host. The service is activated
 * when that host is this one and deactivated otherwise, both on one single-thread executor so they
 * run in order off the callback thread. Other hosts stay passive and follow DCCom coordinator
 * messages only to know the expected host. Both paths share the synchronized holder of the
 * coordinator host and active flag.
 */
package com.syratec.inf;

import com.syratec.concurrent.F9ThreadFactoryFactory;
import com.syratec.dccom.DCComMessageListener;
import com.syratec.dccom.DCComProvider;
import com.syratec.ha.HaManagerService;
import com.syratec.ha.coordinator.HaCoordinatorDbTask;
import com.syratec.ha.coordinator.HaCoordinatorMsg;

import java.util.Collection;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.jboss.logging.Logger;

/**
 * Provides support for creating a service that is running only at one of several hosts
 * (must be enabled and registered with coordinator name returns as a role).
 * If host go down it is moved to another host nad started.
 */
public abstract class VCCServiceSingletonSupport extends VccServiceSupport {

  private static final Logger LOG = Logger.getLogger(VCCServiceSingletonSupport.class);

  @Inject
  DCComProvider dccomProvider;

  @Inject
  HaManagerService haMgr;

  /**
   * One worker thread, named after the concrete class, so an activation and a following
   * deactivation never overlap or reorder.
   */
  ExecutorService executor = Executors.newSingleThreadExecutor(
    F9ThreadFactoryFactory.newThreadFactory(getClass().getSimpleName()));

  /**
   * Read and written from the HA callback, the DCCom listener and getExpectedActiveOnHost, hence
   * the synchronized accessors; each accessor locks on its own, so a read followed by a write is
   * not atomic.
   */
  private final Data data = new Data();
  private boolean passive = true;

  private static class Data {
    private String coordinator = null;
    private boolean isActive = false;

    synchronized void setCoordinator(String c) {
      this.coordinator = c;
    }

    synchronized void setActive(boolean active) {
      this.isActive = active;
    }

    synchronized public String getCoordinator() {
      return coordinator;
    }

    synchronized boolean isActive() {
      return isActive;
    }
  }

  DCComMessageListener dcListener = (dataCenterName, hostname, message) -> {
    if (message instanceof HaCoordinatorMsg) {
      HaCoordinatorMsg msg = (HaCoordinatorMsg)message;
      if (msg.getCoordinatorName().equals(getCoordinatorName())) {
        // A differing host is reported to onExpectedHostChanged before it is stored, so the hook
        // receives the old value; this includes the first host seen, when the old value is still
        // null.
        if (!msg.getHostName().equals(data.getCoordinator())) {
          onExpectedHostChanged(data.getCoordinator(), msg.getHostName());
          data.setCoordinator(msg.getHostName());
        }
      }
    }
  };

  private String logStr(String str) {
    return getClass().getName() + " " + data.getCoordinator() + "/" + data.isActive() + " " + str;
  }

  @PostConstruct
  void startService() throws Exception {
    Collection<String> hosts = getListOfAllowedHostsForActivating();
    LOG.info(logStr("start:" + hosts + " " + haMgr.getContext().thisHostRoles));
    // With the default allowed list, a host lacking the VCC coordinator role gets an empty list
    // and so becomes passive.
    passive = !hosts.contains(haMgr.getContext().thisHostName);
    if (!passive) {
      haMgr.registerVccCoordinator(
        getCoordinatorName(),
        host -> {
          LOG.info(logStr("coordinatorChanged " + host));
          if (!host.equals(data.getCoordinator())) {
            onExpectedHostChanged(data.getCoordinator(), host);
          }
          data.setCoordinator(host);
          if (haMgr.getContext().thisHostName.equals(host)) {
            if (!data.isActive()) {
              // The flag is set before queueing, so further callbacks naming this host do not
              // queue a second activation while the first is pending.
              data.setActive(true);
              executor.execute(() -> {
                try {
                  activateService();
                } catch (Exception e) {
                  // A failed activation is logged and the active flag is cleared, so a later
                  // callback for this host retries activation.
                  LOG.error(logStr("error"), e);
                  data.setActive(false);
                }
              });
            }
          } else {
            if (data.isActive()) {
              data.setActive(false);
              executor.execute(this::deactivateService);
            }
          }
        }
      );
    } else {
      dccomProvider.addListener(dcListener);
    }
  }

  /**
   * Host name where the service shall attach.
   *
   * @return service expected host
   */
  public String getExpectedActiveOnHost() {
    // A passive instance that has not yet heard a DCCom message looks the coordinator up through
    // HaCoordinatorDbTask and caches it; a null result is not cached, so the next call queries
    // again.
    if (passive && data.getCoordinator() == null) {
      String c = HaCoordinatorDbTask.getCoordinator(getCoordinatorName());
      data.setCoordinator(c);
      return c;
    }
    return data.getCoordinator();
  }

  protected abstract void activateService() throws Exception;

  protected abstract void deactivateService();

  String getCoordinatorName() {
    // Coordinators are told apart by host role and provider id, so a subclass overriding
    // getHostRole gets a separate coordinator.
    return getHostRole() + "/" + haMgr.getContext().thisProviderId;
  }

  protected HostRole getHostRole() {
    return HostRole.VCC_COORDINATOR;
  }

  protected Collection<String> getListOfAllowedHostsForActivating() {
    return haMgr.getContext().thisHostRoles.contains(HostRole.VCC_COORDINATOR) ?
      Collections.singleton(haMgr.getContext().thisHostName) : Collections.emptyList();
  }

  protected void onExpectedHostChanged(String oldHostName, String newHostName) {
    // to override
  }

}
