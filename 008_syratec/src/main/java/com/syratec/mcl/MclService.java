/*
 * Deploys the MCL web application as a managed service and exposes management operations,
 * delegating nearly all work to one MclServiceImpl instance. At startup the injected DCCom
 * provider and media cache are handed to the implementation before the application is deployed; at
 * shutdown the application is undeployed before the implementation is destroyed. The MBean
 * operations and the public accessors forward straight to the implementation, so other components
 * reach it through this service object.
 */
package com.syratec.mcl;

import com.syratec.dccom.DCComProvider;
import com.syratec.ha.HaOperationListener;
import com.syratec.inf.maintenance.SwitchoverManager;
import com.syratec.inf.media.MediaFileServiceMBean;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.jmx.dynamic.annotations.MBeanParameter;
import com.syratec.mcl.api.MclListener;
import com.syratec.mcl.config.MclConfigManager;
import com.syratec.service.VccServiceUtils;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServerUtils;
import com.syratec.telecom.media.MediaFileInfoCache;

import java.util.concurrent.ExecutorService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.ejb.FinderException;
import javax.inject.Inject;

import org.slf4j.Logger;

@VccService(
    name = MclService.SERVICE_NAME,
    roles = "core",
    dependsOn = {"EJB", "MediaFileInfoCache", "MaintenanceSwitchover", "ChannelServiceLoader"}
)
@MBean(
    objectName = MclService.OBJECT_NAME,
    description = "Deployer of vcc-mcl-service.war."
)
public class MclService {

  @Inject
  private Logger log;

  @Inject
  private DCComProvider dccomProvider;

  @Inject
  private MediaFileInfoCache mediaCache;

  public static final String MCL_URL_PATTERN = "/";
  protected static final String MCL_IFACE_NAME = "com.syratec.mcl#MclResourceManager";

  public static final String SERVICE_NAME = "MclService";

  public static final String OBJECT_NAME = "five9.deployers:service=MclService";

  private static final String APP_NAME = "vcc-mcl-service.war";

  // Created along with the service object, so it exists before initializeService runs; it receives
  // its providers through initialize rather than by injection.
  final MclServiceImpl srv = new MclServiceImpl();

  @PostConstruct
  private void initializeService() throws Exception {
    try {
      // Initialization comes before deployment so the implementation already has its providers
      // when the deployed application starts; any failure is logged and rethrown, so startup of
      // this service fails.
      srv.initialize(dccomProvider, mediaCache);
      AppServerUtils.getInstance().deployApplication(APP_NAME);
    } catch (Exception e) {
      log.error("Unable to deploy application '{}'", APP_NAME, e);
      throw e;
    }
  }

  @PreDestroy
  private void destroyService() {
    // Undeploy and destroy sit in separate try blocks, so a failed undeploy still lets the
    // implementation be destroyed; failures here are only logged.
    try {
      AppServerUtils.getInstance().undeployApplication(APP_NAME);
    } catch (Exception e) {
      log.warn("Unable to undeploy application '{}'", APP_NAME, e);
    }
    try {
      srv.destroy();
    } catch (Exception e) {
      log.warn("Unable to destroy service '{}'", SERVICE_NAME, e);
    }
  }

  @MBeanOperation(description = "Clean listeners",
      impactType = MBeanOperation.ImpactType.ACTION
  )
  public void cleanListeners() {
    srv.cleanListeners();
  }

  @MBeanOperation(description = "Get MCL client connection statistics",
      impactType = MBeanOperation.ImpactType.ACTION
  )
  public String clientStats() {
    return srv.clientStats();
  }

  @MBeanOperation(description = "Revert send station password",
      impactType = MBeanOperation.ImpactType.ACTION
  )
  public String revertSendStationPassword() {
    // Prefixes whatever value the config manager returns with "new value:".
    return "new value:" + srv.getConfigMgr().revertSendStationPassword();
  }

  @MBeanOperation(description = "Show Mcl listeners",
      impactType = MBeanOperation.ImpactType.ACTION
  )
  public String showListeners() {
    return srv.showListeners();
  }

  @MBeanOperation(description = "Sync config with db",
      impactType = MBeanOperation.ImpactType.ACTION
  )
  public void syncConfigWithDb() {
    srv.syncConfigWithDb();
  }

  /**
   * Passes a request to the MCL service implementation.
   *
   * @param url - request url
   * @param data - content of request
   */
  @MBeanOperation(description = "Clears current event handlers of the specified DNIS.")
  public String handleRequest(
      @MBeanParameter(name = "url", description = "request url") String url,
      @MBeanParameter(name = "data", description = "content of request") String data) {
    // Returns the implementation's response for the given URL and request body unchanged.
    return srv.handleRequest(url, data);
  }

  public ExecutorService getExecutor() {
    return srv.getExecutor();
  }

  public MclSipProvider getProviderInfo(String providerName) {
    return srv.getProviderInfo(providerName);
  }

  public MclConfigManager getConfigMgr() {
    return srv.getConfigMgr();
  }

  public SwitchoverManager getMaintenanceManager() {
    return srv.getMaintenanceManager();
  }

  public SwitchoverManager getMgrSwitchoverManager(long domainID) {
    return srv.getMgrSwitchoverManager(domainID);
  }

  public void addPermanentMclListener(String subsystem, MclListener listener) {
    srv.addPermanentMclListener(subsystem, listener);
  }

  public MediaFileInfoCache getMediaCache() {
    return srv.getMediaCache();
  }

  public MclClient getMclClient() {
    return srv.getMclClient();
  }

  public void addMclListener(String subsystem, MclListener listener) {
    srv.addMclListener(subsystem, listener);
  }

  public void removeMclListener(String subsystem) {
    srv.removeMclListener(subsystem);
  }

  public void addHaOpListener(Long domainId, HaOperationListener listener) {
    srv.addHaOpListener(domainId, listener);
  }

  public void removeHaOpListener(Long domainId) {
    srv.removeHaOpListener(domainId);
  }

  // Looks up the service registered under "MediaFile" and casts it; any exception from the lookup
  // or the cast becomes a FinderException that carries only the original message, not the original
  // exception.
  public MediaFileServiceMBean getMediaFileService() throws FinderException {
    MediaFileServiceMBean resultService = null;
    try {
      resultService = (MediaFileServiceMBean) VccServiceUtils
          .getService("MediaFile");
    } catch (Exception e) {
      throw new FinderException("can't find MediaFileService: " + e.getMessage());
    }
    return resultService;
  }
}
