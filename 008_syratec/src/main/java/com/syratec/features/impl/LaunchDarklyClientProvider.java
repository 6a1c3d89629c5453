package com.syratec.features.impl;

import com.syratec.datamodel.Transaction;
import com.syratec.datamodel.TransactionUtils;
import com.syratec.inf.interfaces.ClusterLocal;
import com.syratec.inf.interfaces.ClusterPropertiesLocal;
import com.syratec.inf.interfaces.ClusterRole;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.launchdarkly.sdk.server.LDClient;
import com.launchdarkly.sdk.server.interfaces.LDClientInterface;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Class creates a connection client to the Launch Darkly service
 */
@Slf4j
public class LaunchDarklyClientProvider {
    public static final String LAUNCH_DARKLY_GROUP = "LAUNCH_DARKLY_GROUP";

    public static final String LAUNCH_DARKLY_SDK_KEY_PROPERTY = "launch_darkly.sdk_key";

    private final DomainLocal domainLocal;
    private final VccConfigLocalHome vccConfig;

    public LaunchDarklyClientProvider(@NotNull DomainLocal domainLocal, @NotNull VccConfigLocalHome vccConfig) {
        this.domainLocal = domainLocal;
        this.vccConfig = vccConfig;
    }

    /**
     * Returns id of the domain
     *
     * @return domain ID
     */
    public Long getDomainId() {
        return domainLocal.getId();
    }

    protected Transaction createEjbTransaction() {
        return TransactionUtils.beginJoinableTransaction();
    }

    /**
     * If domain local has a cluster of role API then tries to extract LD SDK key from the properties of that cluster.
     * Note: all Exceptions are logged at ERROR level but are not re-thrown. Return null if exception is thrown.
     *
     * @param domainLocal domain local
     * @return Launch Darkly SDK key if exists or null
     */
    private String getLdKeyFromClusterProperties(DomainLocal domainLocal) {
        // The transaction wraps every bean lookup and is closed by try-with-resources even when
        // the lookup throws.
        try (Transaction ignored = createEjbTransaction()) {
            // A null domain or farm, or a farm with no clusters, gives an empty collection, so the
            // result is null rather than an exception.
            Collection<ClusterLocal> clusters = Optional.ofNullable(domainLocal)
                    .map(DomainLocal::getFarm)
                    .map(FarmLocal::getClusters)
                    .orElse(Collections.emptyList());

            // With several API clusters, any one of them may be picked, so they should hold the
            // same key.
            Optional<ClusterLocal> clusterOptional = clusters.stream()
                    .filter(clusterLocal -> clusterLocal.getClusterRole().isOf(ClusterRole.API))
                    .findAny();

            if (clusterOptional.isPresent()) {
                ClusterLocal freedomApiCluster = clusterOptional.get();
                Collection<ClusterPropertiesLocal> propertiesLocalCollection = freedomApiCluster.getClusterProperties();

                // A cluster without properties means no key here, and the caller falls back to VCC
                // properties.
                if (propertiesLocalCollection == null) {
                    return null;
                }

                // Both group and name must match. A matching property whose value is null yields
                // null.
                return propertiesLocalCollection.stream()
                        .filter(cpl -> LAUNCH_DARKLY_GROUP.equals(cpl.getGroup()) && LAUNCH_DARKLY_SDK_KEY_PROPERTY.equals(cpl.getName()))
                        .findAny()
                        .map(ClusterPropertiesLocal::getValue)
                        .orElse(null);
            }
        } catch (Exception e) {
            // Any failure is treated as if no key was found, so a broken lookup never stops the
            // client from being created.
            log.error("Unexpected exception during LaunchDarkly SDK key lookup in cluster properties.", e);
        }

        return null;
    }
    /**
     * Creates new LaunchDarkly client connection
     *
     * @param sdkKey SDK key
     * @return new LaunchDarkly client connection
     */
    protected LDClientInterface createClient(@NotNull String sdkKey) {
        // Each call opens a new client connection. getClient calls this each time it finds a key,
        // so callers should hold on to the result.
        return new LDClient(sdkKey);
    }

    /**
     * Returns launch darkly client connection
     * Connection has been created based on LaunchDarkly SDK Key parameter
     * Firstly the implementation will try to find the key in cluster properties group
     * LAUNCH_DARKLY_GROUP.launch_darkly.sdk_key and if it has not been found there then will be used launch_darkly.sdk_key from configuration properties.
     *
     * @return LaunchDarkly Client connection
     */
    public LDClientInterface getClient() {
        // Cluster properties take priority. VCC configuration is read only when the cluster key is
        // null, empty or whitespace.
        String sdkKey = getLdKeyFromClusterProperties(domainLocal);

        if (StringUtils.isBlank(sdkKey)) {
            log.info("Launch Darkly SDK key property is not specified in cluster properties. Searching in VCC properties...");
            sdkKey = vccConfig.getPropertyValue(LAUNCH_DARKLY_SDK_KEY_PROPERTY);
        }

        if (StringUtils.isBlank(sdkKey)) {
            log.info("Launch Darkly SDK key property is not specified");
            // A null client means no flag service. LaunchDarklyFeatureManager then returns every
            // feature's default value.
            return null;
        }

        log.info("Launch Darkly SDK key is found. Creating client connection...");

        return createClient(sdkKey);
    }

}
