/*
 * Evaluates feature flags through a LaunchDarkly client obtained once, at construction, from the
 * provider, and returns each feature's default whenever no client was created. Each call builds a
 * user keyed "vcc" that carries the request attributes plus the domain id, and the runtime type of
 * the default value picks a boolean or string variation.
 */
package com.syratec.features.impl;

import com.syratec.features.Feature;
import com.syratec.features.FeatureManager;
import com.launchdarkly.sdk.LDUser;
import com.launchdarkly.sdk.server.interfaces.LDClientInterface;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.jetbrains.annotations.NotNull;

@Slf4j
public class LaunchDarklyFeatureManager implements FeatureManager {
    public static final String VCC_USER_ID = "vcc";
    public static final String DOMAIN_ID = "domainId";

    private final Long domainId;
    private final LDClientInterface launchDarklyClient;

    public LaunchDarklyFeatureManager(@NotNull LaunchDarklyClientProvider clientProvider) {
        this.domainId = clientProvider.getDomainId();
        // The provider returns null when no SDK key is found, which isInitialized later detects.
        this.launchDarklyClient = clientProvider.getClient();
    }

    @Override
    public <T> T getValue(@NotNull Feature<T> feature, @NotNull Map<String, String> requestAttributes) {
        T defaultVal = feature.getDefaultValue();

        if (!isInitialized()) {
            log.debug("Launch Darkly client is not initialized. Return default value {} for feature {}", feature.getDefaultValue(), feature.getFeatureName());
            return feature.getDefaultValue();
        }

        LDUser user = buildUser(requestAttributes);

        // For example, ALLOW_ACTIVE_SKILLS_UPDATE has default false, so it goes to boolVariation,
        // which yields false if the flag cannot be evaluated.
        if (defaultVal instanceof Boolean) {
            boolean val = launchDarklyClient.boolVariation(feature.getFeatureName(), user, (Boolean) defaultVal);
            return (T) Boolean.valueOf(val);
        } else if (defaultVal instanceof String) {
            return (T) launchDarklyClient.stringVariation(feature.getFeatureName(), user, (String) defaultVal);
        }

        log.debug("Launch Darkly client. Unsupported feature value class. Return default value {} for feature {}", feature.getDefaultValue(), feature.getFeatureName());
        return defaultVal;
    }

    protected boolean isInitialized() {
        return launchDarklyClient != null;
    }

    private LDUser buildUser(@NotNull Map<String, String> requestAttributes) {
        LDUser.Builder builder = new LDUser.Builder(VCC_USER_ID);
        requestAttributes.forEach(builder::custom);
        // The domain id is set last, so it takes the place of any request attribute of the same
        // name.
        builder.custom(DOMAIN_ID, domainId.longValue());
        return builder.build();
    }
}
