/*
 * Finds a reachable geo data service by asking each candidate host in turn, keeping no state
 * between calls. Host names come from the injected supplier. lookupGeoDataService probes each host
 * over JMX and also asks the service for the name of the currently active host. A host that names
 * itself as active is used at once; otherwise one more lookup is made on the host it names.
 * Failures are collected as exceptions, and the first one left is thrown when no service is
 * returned.
 */
package com.syratec.cc.geo.service;

import com.syratec.cc.geo.common.ServiceNotAvailableException;
import com.syratec.inf.interfaces.KnownException;
import com.syratec.jmx.MBeanUtils;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.jboss.logging.Logger;

/**
 * Service locator that doesn't remember the service for the next client request.
 * Simply looks up it every time.
 */
public class NonCachedGeoServiceLocator implements GeoServiceLocator {

    private static final Logger log = Logger.getLogger(NonCachedGeoServiceLocator.class);
    /**
     * A single shared exception instance, thrown only when lookupErrors is empty at the end of
     * getGeoDataService.
     */
    private static final ServiceNotAvailableException DEFAULT_ERROR = ServiceNotAvailableException.noConnection();

    private final Supplier<Collection<String>> hostNameSupplier;

    private NonCachedGeoServiceLocator(final Supplier<Collection<String>> hostNameSupplier) {
        this.hostNameSupplier = hostNameSupplier;
    }

    /**
     * Rejects a null supplier with NullPointerException; createWithDefaultHostProvider passes the
     * singleton that reads geo-importer host names.
     */
    public static NonCachedGeoServiceLocator create(final Supplier<Collection<String>> hostNameSupplier) {
        Preconditions.checkNotNull(hostNameSupplier);
        return new NonCachedGeoServiceLocator(hostNameSupplier);
    }

    public static NonCachedGeoServiceLocator createWithDefaultHostProvider() {
        return create(GeoServiceHostNameSupplier.INSTANCE);
    }

    @Override
    public GeoDataService getGeoDataService() throws KnownException {
        log.debug("getGeoDataService");
        final Collection<String> serviceHostNames;
        try {
            // A null collection is treated like an empty one. Any RuntimeException from the
            // supplier, such as the unchecked error thrown when the host finder fails, becomes
            // notConfigured, as does an empty list.
            serviceHostNames = MoreObjects.firstNonNull(hostNameSupplier.get(), Collections.<String>emptyList());
        } catch (RuntimeException error) {
            log.error("Failed to retrieve the list of service hosts", error);
            throw ServiceNotAvailableException.notConfigured();
        }
        if (serviceHostNames.isEmpty()) {
            log.debug("No hosts available for lookup");
            throw ServiceNotAvailableException.notConfigured();
        }
        log.debug("Perform geo data service lookup on hosts " + serviceHostNames);
        final Collection<KnownException> lookupErrors = Lists.newArrayList();
        for (final String hostName : serviceHostNames) {
            Optional<LookupResult> lookupResultOpt = lookupGeoDataService(hostName, lookupErrors);
            if (lookupResultOpt.isPresent()) {
                final GeoDataService geoDataService = lookupResultOpt.get().getGeoDataService();
                final String activeHostName = lookupResultOpt.get().getActiveHostName();
                // Example: hosts [a, b] where a reports active host b. The errors gathered so far
                // are cleared, b is looked up, and b's service is returned without checking what b
                // reports as active; if that lookup fails, the loop continues with the next listed
                // host.
                if (Objects.equals(hostName, activeHostName)) {
                    log.debug("Geo data service is found on hostName=" + hostName + "; activeHostName=" + activeHostName);
                    return geoDataService;
                } else {
                    // lookup must be performed on active host name
                    log.debug("Geo data service is not active on hostName=" + hostName + "; Lookup on activeHostName=" + activeHostName);
                    lookupErrors.clear();
                    lookupResultOpt = lookupGeoDataService(activeHostName, lookupErrors);
                    if (lookupResultOpt.isPresent()) {
                        return lookupResultOpt.get().getGeoDataService();
                    }
                }
            }
        }
        log.debug("Cannot get any working geo data service on hosts " + serviceHostNames);
        // Each failed probe adds exactly one error, so the thrown exception is the first failure
        // since the last redirect, or since the start if no redirect happened.
        throw Iterables.getFirst(lookupErrors, DEFAULT_ERROR);
    }

    /**
     * Returns a result only when the proxy answers with an active host name; every other outcome
     * adds exactly one exception to lookupErrors and returns absent. Remote failures map to
     * noConnection, other runtime failures to generic, and an absent or null Optional to
     * noActiveHostConfiguredOn.
     */
    private static Optional<LookupResult> lookupGeoDataService(final String hostName, final Collection<KnownException> lookupErrors) {
        try {
            final GeoDataService geoDataService = MBeanUtils.getInterface(hostName,
                    "five9.cc.geo:service=GeoDataService", GeoDataService.class);
            final Optional<String> activeHostNameOpt = MoreObjects.firstNonNull(geoDataService.getActiveHostName(), Optional.<String>absent());
            if (activeHostNameOpt.isPresent()) {
                final LookupResult lookupResult = new LookupResult(geoDataService, activeHostNameOpt.get());
                return Optional.of(lookupResult);
            } else {
                log.debug("No active host configured on " + hostName);
                lookupErrors.add(ServiceNotAvailableException.noActiveHostConfiguredOn(hostName));
            }
        } catch (RemoteException error) {
            log.error("Cannot locate geo data service on host " + hostName, error);
            lookupErrors.add(ServiceNotAvailableException.noConnection());
        } catch (RuntimeException error) {
            log.error("Cannot locate geo data service on host " + hostName, error);
            lookupErrors.add(ServiceNotAvailableException.generic(error));
        }
        return Optional.absent();
    }

    /**
     * Pairs the service proxy from one host with the active host name that proxy reported.
     */
    private static class LookupResult {
        private final GeoDataService geoDataService;
        private final String activeHostName;

        private LookupResult(final GeoDataService geoDataService, final String activeHostName) {
            this.geoDataService = geoDataService;
            this.activeHostName = activeHostName;
        }

        public GeoDataService getGeoDataService() {
            return geoDataService;
        }

        public String getActiveHostName() {
            return activeHostName;
        }
    }
}
