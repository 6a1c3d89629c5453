/*
 * Ties deployment of APP_NAME to the service lifecycle: it is deployed when the service starts and
 * undeployed when it stops, and the same actions are offered as management operations. Start-up
 * failures are logged and rethrown, while stop and management failures are only logged.
 */
package com.syratec.verint;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServerUtils;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(
        name = VerintProxyDeployerService.SERVICE_NAME,
        roles = "verint-proxy",
        dependsOn = { "EJB", "VerintSyncService" })
@MBean(
        objectName = VerintProxyDeployerService.OBJECT_NAME,
        description = "vcc-verint-proxy.war deployer")
public class VerintProxyDeployerService {

    public final static String SERVICE_NAME = "VerintProxyDeployer";
    public final static String OBJECT_NAME = "five9.deployers:service=" + SERVICE_NAME;
    private final static String APP_NAME = "vcc-verint-proxy.war";

    // Set by injection, which the container completes before the lifecycle callbacks below run.
    @Inject
    private Logger LOG;

    @PostConstruct
    private void initializeService() throws Exception {
        try {
            AppServerUtils.getInstance().deployApplication(APP_NAME);
        } catch (Exception e) {
            LOG.error("Unable to deploy '" + APP_NAME + "'", e);
            // Rethrowing after logging makes a failed deploy fail service initialization, rather
            // than leaving the service up without the application.
            throw e;
        }
    }

    @PreDestroy
    private void destroyService() {
        try {
            AppServerUtils.getInstance().undeployApplication(APP_NAME);
        } catch (Exception e) {
            // Only logged, so a failed undeploy does not interrupt service shutdown.
            LOG.warn("Unable to undeploy '" + APP_NAME + "'", e);
        }
    }

    // An empty string signals success to the management caller; a failure returns e.toString(), so
    // callers must check for non-empty text instead of catching an exception.
    @MBeanOperation(description = "deploy vcc-verint-proxy.war", impactType = MBeanOperation.ImpactType.ACTION)
    public String deploy() {
        try {
            AppServerUtils.getInstance().deployApplication(APP_NAME);
            return "";
        } catch (Exception e) {
            LOG.warn("Unable to deploy application '" + APP_NAME + "'", e);
            return e.toString();
        }
    }

    @MBeanOperation(description = "redeploy vcc-verint-proxy.war", impactType = MBeanOperation.ImpactType.ACTION)
    public String redeploy() {
        try {
            // Undeploy runs first; if it throws, deploy is not attempted and the error text is
            // returned.
            AppServerUtils.getInstance().undeployApplication(APP_NAME);
            AppServerUtils.getInstance().deployApplication(APP_NAME);
            return "";
        } catch (Exception e) {
            LOG.warn("Unable to redeploy application '" + APP_NAME + "'", e);
            return e.toString();
        }
    }

    @MBeanOperation(description = "undeploy vcc-verint-proxy.war", impactType = MBeanOperation.ImpactType.ACTION)
    public String undeploy() {
        try {
            AppServerUtils.getInstance().undeployApplication(APP_NAME);
            return "";
        } catch (Exception e) {
            LOG.warn("Unable to undeploy application '" + APP_NAME + "'", e);
            return e.toString();
        }
    }
}
