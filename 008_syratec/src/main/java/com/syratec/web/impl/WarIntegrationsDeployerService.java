/*
 * Deploys and undeploys the integrations archive around the service lifecycle, unless the system
 * property vcc.integrations.disabled turns that off. The flag is read once in the constructor, so
 * both callbacks see the same value and a later property change has no effect.
 */
package com.syratec.web.impl;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanAttribute;
import com.syratec.service.annotations.VccService;
import com.syratec.settings.AppServerUtils;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = WarIntegrationsDeployerService.SERVICE_NAME, roles = "web")
@MBean(objectName = WarIntegrationsDeployerService.OBJECT_NAME,
	description = "Deployer of " + WarIntegrationsDeployerService.APP_NAME + ".")
public class WarIntegrationsDeployerService {

	public static final String SERVICE_NAME = "WarIntegrationsDeployer";
	public static final String OBJECT_NAME =
		"five9.deployers:service=" + SERVICE_NAME;
	static final String APP_NAME = "vcc-integrations.war";

	private final boolean disabled;

	@Inject
	private Logger log;

	public WarIntegrationsDeployerService() {
		// Boolean.getBoolean is true only when the property exists and equals true, ignoring case;
		// an absent property or any other value leaves integrations enabled.
		disabled = Boolean.getBoolean("vcc.integrations.disabled");
	}

	@MBeanAttribute(description =
		"Is integrations disabled by system property 'vcc.integrations.disabled'?")
	public boolean isDisabled() {
		return disabled;
	}

	@PostConstruct
	private void initializeService() throws Exception {
		if (!disabled) {
			try {
				AppServerUtils.getInstance().deployApplication(APP_NAME);
			} catch (Exception e) {
				log.error("Unable to deploy application '" + APP_NAME + "'", e);
				// Rethrown, so the post-construct callback fails instead of hiding the error.
				throw e;
			}
		}
	}

	@PreDestroy
	private void destroyService() {
		if (!disabled) {
			try {
				AppServerUtils.getInstance().undeployApplication(APP_NAME);
			} catch (Exception e) {
				log.warn("Unable to undeploy application '" + APP_NAME + "'", e);
			}
		}
	}

}
