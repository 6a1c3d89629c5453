/*
 * Deploys three web archives at start-up and undeploys the same three at shutdown, each through
 * the app server returned by appSupplier.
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

@VccService(name = WarSatDeployerService.SERVICE_NAME, roles = "web-sat",
	dependsOn = {"EJB", "DCComRmq", "Audit"})
@MBean(objectName = WarSatDeployerService.OBJECT_NAME,
	description = "Deployer of vcc-sat.war, vcc-sat-rest.war, vcc-sat-swagger.war")
public class WarSatDeployerService {

	public static final String SERVICE_NAME = "WarSatDeployer";
	public static final String OBJECT_NAME =
		"five9.deployers:service=" + SERVICE_NAME;
	// A HashSet gives no fixed iteration order, so the archives deploy in an unspecified order.
	static final Set<String> APP_NAMES = Sets.newHashSet("vcc-sat.war",
			"vcc-sat-rest.war", "vcc-sat-swagger.war");

	// Indirection over AppServerUtils.getInstance, fetched anew for every archive.
	private Supplier<AppServer> appSupplier = AppServerUtils::getInstance;

	@Inject
	private Logger log;


	@PostConstruct
	void initializeService() throws Exception {
		for (String appName : APP_NAMES) {
			try {
				appSupplier.get().deployApplication(appName);
			} catch (Exception e) {
				log.error("Unable to deploy application '" + appName + "'", e);
				// The first failure stops the loop; archives already deployed stay deployed, and
				// the rest are not attempted.
				throw e;
			}
		}
	}

	@PreDestroy
	void destroyService() {
		for (String appName : APP_NAMES) {
			try {
				appSupplier.get().undeployApplication(appName);
			} catch (Exception e) {
				// Failures are logged and the loop moves on, so each archive gets an undeploy
				// attempt.
				log.warn("Unable to undeploy application '" + appName + "'", e);
			}
		}
	}

}
