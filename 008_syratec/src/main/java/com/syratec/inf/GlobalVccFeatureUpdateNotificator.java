package com.syratec.inf;

import com.syratec.cc.conf.interfaces.GlobalVccFeature;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.util.Arrays;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;

import org.apache.commons.lang.Validate;

/**
 * Updates notifications handler/consumer dealing with VCC feature from the business side.
 */
public class GlobalVccFeatureUpdateNotificator {

    private static final Logger LOG = new Logger(GlobalVccFeatureUpdateNotificator.class);

    //events can be fetched only using consume() function. Blocks instantiation of this class
    private GlobalVccFeatureUpdateNotificator() {}

    /**
     * Gives handy and convenience way to pass important parameters between caller.
     */
    @Value
    @Builder
    public static class Params {
        long domainId;
        @NonNull
        String configRootPath;
    }

    /**
     * Matches VCC update notification with one or more feature whose related property(s) got the update
     * and passes each matching feature to the provided listener function.
     *
     * @param msg the config message has been received by the server. Is expected to contain old and/or new values
     *      of a config entry.
     * @param params the params holder according to following definition:
     *      .domainId the current domain identifier
     *      .configRootPath the root property name prepended to the feature property names
     * @param listener the target global feature consumer to be fed with matching updates.
     */
    public static void consume(VccConfigChangedMessage msg, Params params, Consumer<GlobalVccFeature> listener) {
        Validate.notNull(msg, "msg");
        Validate.notNull(params, "context");
        Validate.notNull(listener, "listener");

        LOG.info("consume(): context=" + params + "; msg=" + msg);

        // Each matching feature goes to the listener once, even if both the old and new values
        // match it.
        getUpdatedVccFeatures(msg, params).forEach (listener::accept);
    }

    //---------------- PRIVATE SELF ---------------------------------------------------------------

    /**
     * Collects the features matching the old and new values of the update into a set, so that a feature
     * matched by both is reported only once.
     */
    private static Set<GlobalVccFeature> getUpdatedVccFeatures(VccConfigChangedMessage message, Params params) {
        VccConfigChangedMessage.VccConfigProperty oldValue = message.getOldValue();
        GlobalVccFeature oldFeatureMatch = null;
        if (oldValue != null) {
            // Only the first matching feature in enum order counts for each value.
            oldFeatureMatch = Arrays.stream(GlobalVccFeature.values())
                        .filter(feature -> isNameMatch(oldValue.getName(), feature, params))
                        .findFirst()
                        .orElse(null);
            }
        VccConfigChangedMessage.VccConfigProperty newValue = message.getNewValue();
        GlobalVccFeature newFeatureMatch = null;
        if (newValue != null) {
            newFeatureMatch = Arrays.stream(GlobalVccFeature.values())
                        .filter(feature -> isNameMatch(newValue.getName(), feature, params))
                        .findFirst()
                        .orElse(null);
            }
        // A message with neither value, or with no matching names, gives an empty set and the
        // listener is not called.
        return Stream.of(oldFeatureMatch, newFeatureMatch)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    private static boolean isNameMatch(String updatedPropertyFullName, GlobalVccFeature feature, Params params) {
        // The per-domain property name is tried first. The global name still matches even for
        // features that are supported per domain.
        if (feature.isSupportedPerDomain()) {
            String perDomainPropertyFullName = makeFullName(params.getConfigRootPath(),
                    feature.getPerDomainPropertyName(params.getDomainId()));
            if (Objects.equals(perDomainPropertyFullName, updatedPropertyFullName)) {
                return true;
            }
        }
        String globalPropertyFullName = makeFullName(params.getConfigRootPath(), feature.getPropertyName());
        return Objects.equals(globalPropertyFullName, updatedPropertyFullName);
    }

    /**
     * A blank root leaves the name unprefixed. For example, root "a.b" and property "x" give
     * "a.b.x".
     */
    private static String makeFullName(String rootPath, String propertyName) {
        if (StrUtils.isBlank(rootPath)) {
            return propertyName;
        }
        return rootPath + '.' + propertyName;
    }

}
