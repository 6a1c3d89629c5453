/*
 * Deploys the session-provider archive when the service starts and undeploys it when it stops; the
 * service is registered under the provider role.
 */
package com.syratec.web.impl;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServerUtils;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = WarSessionProviderDeployerService.SERVICE_NAME,
	roles = "provider", dependsOn = {"EJB", "Audit"})
@MBean(objectName = WarSessionProviderDeployerService.OBJECT_NAME,
	description = "Deployer of " + WarSessionProviderDeployerService.APP_NAME + ".")
public class WarSessionProviderDeployerService {

	public static final String SERVICE_NAME = "WarSessionProviderDeployer";
	public static final String OBJECT_NAME =
		"five9.deployers:service=" + SERVICE_NAME;
	static final String APP_NAME = "vcc-session-provider.war";

	@Inject
	private Logger log;

	@PostConstruct
	private void initializeService() throws Exception {
		try {
			// Deploy errors are logged with the archive name and rethrown, so start-up does not
			// continue silently.
			AppServerUtils.getInstance().deployApplication(APP_NAME);
		} catch (Exception e) {
			log.error("Unable to deploy application '" + APP_NAME + "'", e);
			throw e;
		}
	}

	@PreDestroy
	private void destroyService() {
		try {
			// Undeploy errors are logged as warnings and swallowed, so they do not interrupt the
			// service's shutdown.
			AppServerUtils.getInstance().undeployApplication(APP_NAME);
		} catch (Exception e) {
			log.warn("Unable to undeploy application '" + APP_NAME + "'", e);
		}
	}

}
