/*
 * Turns a VCC configuration-change message into listener calls for the watched properties it
 * touches. consume looks up both the old and the new property of the message. For each it finds
 * the first watched item whose per-domain or global name, prefixed with the config root path,
 * equals the property's full name. It then calls the listener once for each distinct match, and
 * callers describe what to watch and how to name it in a Params instance.
 */
package com.syratec.inf;

import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.val;

import org.apache.commons.lang.Validate;

public class VccConfigUpdateNotificator {
    private static final Logger LOG = new Logger(VccConfigUpdateNotificator.class);

    private VccConfigUpdateNotificator() {
    }

    @Value
    @Builder
    public static class Params<T> {
        @NonNull
        String configRootPath;

        @NonNull
        Function<T, String> propertyNameProvider;

        @NonNull
        Function<T, String> perDomainPropertyNameProvider;

        @NonNull
        Set<T> propertiesToCheckUpdatesFor;

        @NonNull
        Consumer<T> onUpdateListener;
    }

    public static <T> void consume(VccConfigChangedMessage msg, Params<T> params) {
        Validate.notNull(msg, "msg");
        Validate.notNull(params, "params");

        LOG.info("consume(): params=" + params + "; msg=" + msg);

        val updatedProperties = getUpdatedVccFeatures(msg, params);
        // Collecting into a set first means that when old and new both match the same watched
        // property, it is notified once.
        updatedProperties.forEach(params.onUpdateListener::accept);
    }

    private static <T> Set<T> getUpdatedVccFeatures(VccConfigChangedMessage message, Params<T> params) {
        VccConfigChangedMessage.VccConfigProperty oldValue = message.getOldValue();
        T oldFeatureMatch = null;
        // A null old or new value contributes no match.
        if (oldValue != null) {
            oldFeatureMatch = getFeatureMatchFor(oldValue, params);
        }
        
        VccConfigChangedMessage.VccConfigProperty newValue = message.getNewValue();
        T newFeatureMatch = null;
        if (newValue != null) {
           newFeatureMatch = getFeatureMatchFor(newValue, params);
        }
        
        return Stream.of(oldFeatureMatch, newFeatureMatch)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());
    }

    private static <T> T getFeatureMatchFor(VccConfigChangedMessage.VccConfigProperty value, Params<T> params) {
        // If several watched items match the same name, only one is returned, and which one
        // follows the set's iteration order.
        return params.propertiesToCheckUpdatesFor.stream()
                .filter(feature -> isNameMatch(value.getName(), feature, params))
                .findFirst()
                .orElse(null);
    }

    private static <T> boolean isNameMatch(String updatedPropertyFullName, T feature, Params<T> params) {
        return tryMatchPerDomainFeatureName(updatedPropertyFullName, feature, params)
                || tryMatchGlobalFeatureName(updatedPropertyFullName, feature, params);
    }

    private static <T> boolean tryMatchPerDomainFeatureName(String updatedPropertyFullName, T feature, Params<T> params) {
        return tryMatchName(updatedPropertyFullName, params.perDomainPropertyNameProvider.apply(feature), params.configRootPath);
    }

    private static <T> boolean tryMatchGlobalFeatureName(String updatedPropertyFullName, T feature, Params<T> params) {
        return tryMatchName(updatedPropertyFullName, params.propertyNameProvider.apply(feature), params.configRootPath);
    }

    private static boolean tryMatchName(String updatedPropertyFullName, String featureNameToMatch, String configRootPath) {
        // A provider returning null makes that kind of name never match, leaving only the other
        // kind.
        if (featureNameToMatch != null) {
            String fullFeatureName = makeFullName(configRootPath, featureNameToMatch);
            return Objects.equals(fullFeatureName, updatedPropertyFullName);
        }
        return false;
    }

    private static String makeFullName(String rootPath, String propertyName) {
        // With root "vcc" the name "feature.x" becomes "vcc.feature.x"; a blank root leaves the
        // name as is.
        if (StrUtils.isBlank(rootPath)) {
            return propertyName;
        }
        return rootPath + "." + propertyName;
    }
}
