/*
 * Deploys the health-check archive only on hosts without the WEB role, and at shutdown undeploys
 * it only if this instance deployed it. needDeploy records the role decision and is exposed
 * read-only over JMX; deployed tracks whether the deployment actually succeeded.
 */
package com.syratec.web.impl;

import com.syratec.inf.HostRole;
import com.syratec.inf.HostRoleService;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanFieldAttribute;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServerUtils;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = WarHealthCheckDeployerService.SERVICE_NAME,
	dependsOn = {"EJB", "HostRole"})
@MBean(objectName = WarHealthCheckDeployerService.OBJECT_NAME,
	description = "Deployer of " + WarHealthCheckDeployerService.APP_NAME + ".")
public class WarHealthCheckDeployerService {

	public static final String SERVICE_NAME = "WarHealthCheckDeployer";
	public static final String OBJECT_NAME =
		"five9.deployers:service=WarHealthCheckDeployerDeployer";
	static final String APP_NAME = "vcc-health-check.war";

	@Inject
	private Logger log;

	@Inject
	private HostRoleService hostRoleService;

	@MBeanFieldAttribute(writable = false)
	private boolean needDeploy;

	// Set true only after deployApplication returns; it keeps destroyService from undeploying an
	// archive this service never deployed.
	private boolean deployed;


	@PostConstruct
	private void initializeService() throws Exception {
		// Reset first, so a failed or skipped deployment leaves it false.
		deployed = false;
		needDeploy = !hostRoleService.hasRole(HostRole.WEB);
		if (needDeploy) {
			try {
				AppServerUtils.getInstance().deployApplication(APP_NAME);
				deployed = true;
			} catch (Exception e) {
				log.error("Unable to deploy application '" + APP_NAME + "'", e);
				throw e;
			}
		}
	}

	@PreDestroy
	private void destroyService() {
		if (deployed) {
			// Cleared before undeploying, so a repeated destroy call does nothing even if the
			// undeploy throws.
			deployed = false;
			try {
				AppServerUtils.getInstance().undeployApplication(APP_NAME);
			} catch (Exception e) {
				log.warn("Unable to undeploy application '" + APP_NAME + "'", e);
			}
		}
	}

}
