/*
 * Static lookup from a cluster role to the set of roles it requires, kept in an EnumMap. A role
 * with no entry yields an empty set instead of null, and each set is built read-only.
 */
package com.syratec.inf.interfaces;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;

/**
 * Holds the cluster roles each cluster role depends on.
 */
final class ClusterRoleDependencies {

    private static final Map<ClusterRole, Set<ClusterRole>> REQUIRED_CLUSTERS = new EnumMap<>(ClusterRole.class);

    private ClusterRoleDependencies() {
    }

    static Set<ClusterRole> getRequiredClusterRoles(ClusterRole clusterRole) {
        return Optional.ofNullable(REQUIRED_CLUSTERS.get(clusterRole)).orElse(Collections.emptySet());
    }

    private static void registerDependentClusters(ClusterRole clusterRole, Set<ClusterRole> requiredClusterRoles) {
        REQUIRED_CLUSTERS.put(clusterRole, requiredClusterRoles);
    }

    private static Set<ClusterRole> requiredClusters(ClusterRole... requiredClusterRoles) {
        // EnumSet.copyOf throws IllegalArgumentException on an empty collection, so empty or null
        // varargs take the noneOf branch; calling with no roles returns an empty read-only set.
        return Collections.unmodifiableSet(ArrayUtils.isEmpty(requiredClusterRoles) ? EnumSet.noneOf(ClusterRole.class) : EnumSet.copyOf(Arrays.asList(requiredClusterRoles)));
    }


}
