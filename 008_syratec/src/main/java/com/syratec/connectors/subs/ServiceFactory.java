/*
 * Builds subscription service instances for a domain, each backed by a client supplier that the
 * given cloud supplier factory creates for one service name. That name is resolved once, at class
 * load, from an environment variable or a fixed default, and is shared by every instance created
 * afterwards.
 */
package com.syratec.connectors.subs;

import com.syratec.cc.cloudsvc.CloudServiceSupplierFactory;
import com.syratec.connectors.subs.impl.SubscriptionServiceClient;
import com.syratec.connectors.subs.impl.SubscriptionServiceImpl;

public abstract class ServiceFactory {

    public static final String EVENTS_SUBS_SVC_NAME_ENV_VAR = "EVENTS_SUBS_SVC_NAME";

    private static final String EVENTS_SUBS_SVC_NAME_DEF = "events-subscription";

    private static final String EVENTS_SUBS_SVC_NAME;


    static {
        String svcName = System.getenv(EVENTS_SUBS_SVC_NAME_ENV_VAR);
        // Only an unset variable falls back to the default; a changed value takes effect only
        // after a restart, since this runs once.
        EVENTS_SUBS_SVC_NAME = svcName != null ? svcName : EVENTS_SUBS_SVC_NAME_DEF;
    }

    private ServiceFactory() {
    }

    /**
     * Each call builds a new service; the supplier factory must be non-null or this throws
     * NullPointerException.
     */
    public static SubscriptionService createInstance(Long domainId, CloudServiceSupplierFactory cloudServiceSupplierFactory) {
        return SubscriptionServiceImpl.builder()
                .clientSupplier(cloudServiceSupplierFactory.createServiceClientSupplier(SubscriptionServiceClient.class, EVENTS_SUBS_SVC_NAME))
                .domainId(domainId)
                .build();
    }

}
