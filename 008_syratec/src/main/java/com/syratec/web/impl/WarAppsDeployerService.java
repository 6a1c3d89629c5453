/*
 * Deploys the web archive named by APP_NAME into the app server when the service starts, and
 * undeploys it when the service stops.
 */
package com.syratec.web.impl;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServerUtils;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = WarAppsDeployerService.SERVICE_NAME, roles = "web", dependsOn = "Audit")
@MBean(objectName = WarAppsDeployerService.OBJECT_NAME,
	description = "Deployer of " + WarAppsDeployerService.APP_NAME + ".")
public class WarAppsDeployerService {

	public static final String SERVICE_NAME = "WarAppsDeployer";
	public static final String OBJECT_NAME =
		"five9.deployers:service=" + SERVICE_NAME;
	static final String APP_NAME = "vcc-apps-five9-com.war";

	@Inject
	private Logger log;


	@PostConstruct
	private void initializeService() throws Exception {
		// A deployment failure is logged with the archive name and rethrown, so the post-construct
		// callback fails with the original exception instead of hiding it.
		try {
			AppServerUtils.getInstance().deployApplication(APP_NAME);
		} catch (Exception e) {
			log.error("Unable to deploy application '" + APP_NAME + "'", e);
			throw e;
		}
	}

	@PreDestroy
	private void destroyService() {
		// Undeploy errors are only logged, so shutdown continues.
		try {
			AppServerUtils.getInstance().undeployApplication(APP_NAME);
		} catch (Exception e) {
			log.warn("Unable to undeploy application '" + APP_NAME + "'", e);
		}
	}

}
