/*
 * Deploys two web applications when the service starts and undeploys them when it stops, fetching
 * the app server from the supplier on each call. Startup stops at the first failure, while
 * shutdown tries every application.
 */
package com.syratec.web.impl;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServer;
import com.syratec.settings.AppServerUtils;
import com.google.common.collect.Sets;

import java.util.Set;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = WarSatApiDeployerService.SERVICE_NAME, roles = "web-sat-api", dependsOn = {"EJB", "DCComRmq", "Audit"})
@MBean(objectName = WarSatApiDeployerService.OBJECT_NAME, description = "Deployer of vcc-sat-rest.war, vcc-sat-swagger.war")
public class WarSatApiDeployerService {
	public static final String SERVICE_NAME = "WarSatApiDeployer";
	public static final String OBJECT_NAME = "five9.deployers:service=" + SERVICE_NAME;

	// HashSet iteration order need not match the listed order, so deploy and undeploy order is
	// unspecified.
	static final Set<String> APP_NAMES = Sets.newHashSet(
			"vcc-sat-rest.war", "vcc-sat-swagger.war");
	private Supplier<AppServer> appSupplier = AppServerUtils::getInstance;

	@Inject
	private Logger log;

	@PostConstruct
	void initializeService() throws Exception {
		for (String appName: APP_NAMES) {
			try {
				appSupplier.get().deployApplication(appName);
			} catch (Exception ex) {
				log.error("Unable to deploy application '" + appName + "'", ex);
				// Rethrowing fails startup and skips the remaining applications; any already
				// deployed stay deployed.
				throw ex;
			}
		}
	}

	@PreDestroy
	void destroyService(){
		for (String appName: APP_NAMES) {
			try {
				appSupplier.get().undeployApplication(appName);
			} catch (Exception ex) {
				// Logging without rethrowing lets each remaining application still get an undeploy
				// attempt.
				log.warn("Unable to undeploy application '" + appName + "'", ex);
			}
		}
	}

}
