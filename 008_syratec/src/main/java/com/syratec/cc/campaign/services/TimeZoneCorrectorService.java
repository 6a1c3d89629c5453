/*
 * Ties a TimeZoneCorrector to the container lifecycle and exposes it as a management operation.
 * @PostConstruct builds the corrector, which queues its own randomized start; the MBean operation
 * sync() forwards to it; @PreDestroy shuts it down and clears the reference.
 */
package com.syratec.cc.campaign.services;

import com.syratec.jmx.dynamic.annotations.MBean;
import com.syratec.jmx.dynamic.annotations.MBeanOperation;
import com.syratec.service.annotations.VccService;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.inject.Inject;

import org.jboss.logging.Logger;

@VccService(name = TimeZoneCorrectorService.SERVICE_NAME, roles = "tzcorrector", dependsOn = {"EJB"})
@MBean(objectName = TimeZoneCorrectorService.OBJECT_NAME, description = "Time zone GMT offset switcher.")
public class TimeZoneCorrectorService {

    public final static String SERVICE_NAME = "TimeZoneCorrector";
    public final static String OBJECT_NAME = "five9.cc.campaign:service=TimeZoneCorrector";

    @Inject
    private Logger logger;
    // Volatile so MBean threads calling sync() see both the instance set at start and the null set
    // on destroy.
    private volatile TimeZoneCorrector tzCorrector;

    @MBeanOperation(description = "Sync data from intl_bill_rate to phone_int_nanp_tz(_latin1), phone_int_e164_tz(latin_1)"
            + " tables, checks for the new time zones to insert, immediately schedules a time zone GMT offset update.",
            impactType = MBeanOperation.ImpactType.ACTION
    )
    @SuppressWarnings ("unused") // used by MBeans
    public String sync() {
        logger.info("Sync TimeZoneCorrectorService.");
        // Null before initialization and after destroy; then the call only reports that the
        // service is inactive.
        if (tzCorrector != null) {
            tzCorrector.sync();
            logger.info("Scheduled task for sync TimeZoneCorrectorService.");
            return "Scheduled task for sync TimeZoneCorrectorService.";
        } else {
            logger.info("Ignore sync TimeZoneCorrectorService. tzCorrector=" + tzCorrector);
            return "Ignore sync TimeZoneCorrectorService. The service is not active.";
        }
    }

    @SuppressWarnings ({"unused", "EjbPlatformInspection"})
    @PostConstruct
    protected void initializeService() {
        logger.info("Starting TimeZoneCorrectorService.");

        tzCorrector = TimeZoneCorrector.builder()
                .withLogger(logger)
                .build();
    }

    @SuppressWarnings ({"unused", "EjbPlatformInspection"})
    @PreDestroy
    protected void destroyService() {
        logger.info("Stopping TimeZoneCorrectorService.");
        tzCorrector.shutdown();
        // Clearing the field makes later sync() calls return the inactive message.
        tzCorrector = null;
    }
}
