/*
 * Registers a managed service for the telephony and telephony-asterisk roles, declared as
 * depending on EJB. On construction it checks whether this host has the core role. A core host
 * goes through createCoreManager and returns, while any other host only logs a warning. A failure
 * in the host lookup or the role check is rethrown as RuntimeInfException, which fails
 * construction.
 */
package com.syratec.inf.maintenance.jmx;

import com.syratec.inf.HostRole;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.inf.interfaces.RuntimeInfException;
import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = MaintenanceTSService.SERVICE_NAME, roles = {"telephony", "telephony-asterisk"}, dependsOn = "EJB")
@MBean(objectName = MaintenanceTSService.OBJECT_NAME, description = "Maintenance TS Service.")
public class MaintenanceTSService {

    public static final String SERVICE_NAME = "MaintenanceTS";
    public static final String OBJECT_NAME = "five9.inf:service=MaintenanceTSService";

    @Inject
    private Logger log;

    private void createCoreManager() {
    }

    @PostConstruct
    private void initializeService() throws Exception {

        try {
            if (EJBUtils.getThisHost(false).hasRole(HostRole.CORE)) {
                createCoreManager();
                return;
            }
        } catch (Exception e) {
            throw new RuntimeInfException("Can't create MBean.", e);
        }
        // Reached only when the lookup succeeded and the host lacks the core role.
        log.warn("\n\n -=== MAINTENANCE MIGRATION WITH STANDALONE TS IS NOT IMPLEMENTED  ===- \n\n");
    }

    @PreDestroy
    protected void destroyMBean()  {
    }
}
