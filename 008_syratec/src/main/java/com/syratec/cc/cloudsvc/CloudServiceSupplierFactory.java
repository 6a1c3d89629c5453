/*
 * Hands out suppliers of typed cloud service clients that rebuild their client when
 * CloudServicesConfiguration reports a newer CloudAccessConfig. Each supplier caches a
 * VersionedServiceClient pairing the config it was built from with the client, or an empty
 * Optional if the build failed. getServiceClient reads that pair without locking and only enters
 * buildActual when the config is newer; buildActual repeats the check under a per-supplier monitor
 * before building. An empty client surfaces as CloudServiceUnavailable.
 */
package com.syratec.cc.cloudsvc;

import com.syratec.cc.cloudsvc.conf.CloudAccessConfig;
import com.syratec.cc.cloudsvc.conf.CloudServicesConfiguration;
import com.syratec.helper.CheckedSupplier;

import java.util.Optional;

public class CloudServiceSupplierFactory {
    /**
     * Passed to ServiceFactory as the userId, which becomes the service name of the auth token
     * provider.
     */
    public static final String SELF_NAME = "VCC";

    private final CloudServicesConfiguration conf;

    public CloudServiceSupplierFactory(CloudServicesConfiguration cfg) {
        this.conf = cfg;
    }

    /**
     * Each call creates a separate supplier with its own cache, kept alive by the returned method
     * reference.
     */
    public <T> CheckedSupplier<T, CloudServiceUnavailable> createServiceClientSupplier(Class<T> clazz, String serviceApiPrefix) {
        return (new ServiceClientSupplier<T>(clazz, serviceApiPrefix))::getServiceClient;
    }

    private static class VersionedServiceClient<T> {
        private final CloudAccessConfig relatedCfg;
        private final Optional<T> serviceClient;

        public CloudAccessConfig getRelatedCfg() {
            return relatedCfg;
        }

        public Optional<T> getServiceClient() {
            return serviceClient;
        }

        public VersionedServiceClient(CloudAccessConfig relatedCfg, Optional<T> serviceClient) {
            this.relatedCfg = relatedCfg;
            this.serviceClient = serviceClient;
        }
    }

    private class ServiceClientSupplier<T> {
        private final Class<T> clazz;
        private final String serviceApiPrefix;
        private final Object monitor;
        /**
         * Volatile so the unlocked read in getServiceClient sees a pair published under the
         * monitor.
         */
        private volatile VersionedServiceClient<T> versionedServiceClient;

        protected ServiceClientSupplier(Class<T> clazz, String serviceApiPrefix) {
            this.clazz = clazz;
            this.serviceApiPrefix = serviceApiPrefix;
            this.monitor = new Object();
            // Starting from EMPTY with no client means the first call builds only if the actual
            // config is newer than EMPTY; otherwise it throws.
            this.versionedServiceClient = new VersionedServiceClient<>(
                    CloudAccessConfig.EMPTY,
                    Optional.empty());
        }

        private VersionedServiceClient<T> buildActual(CloudAccessConfig actualCfg) {
            synchronized (monitor) {
                VersionedServiceClient<T> currentServiceClient = this.versionedServiceClient;
                // Rechecked under the lock because another thread may have replaced the pair after
                // this caller's unlocked check.
                if (actualCfg.isNewerThan(currentServiceClient.getRelatedCfg())) {
                    Optional<T> newServiceClient = ServiceFactory.createServiceClient(clazz, serviceApiPrefix, actualCfg, SELF_NAME);
                    currentServiceClient = new VersionedServiceClient<>(actualCfg, newServiceClient);
                    this.versionedServiceClient = currentServiceClient;
                }
                return currentServiceClient;
            }
        }

        public T getServiceClient() throws CloudServiceUnavailable {
            VersionedServiceClient<T> currentVersionedServiceClient = this.versionedServiceClient;
            CloudAccessConfig actualCfg = conf.getCloudAccessConfig();
            if (actualCfg.isNewerThan(currentVersionedServiceClient.getRelatedCfg())) {
                currentVersionedServiceClient = buildActual(actualCfg);
            }
            // A failed build still stores actualCfg, so it is not retried until the config becomes
            // newer again; until then every call throws.
            return currentVersionedServiceClient.getServiceClient()
                    .orElseThrow(CloudServiceUnavailable::new);
        }
    }
}
