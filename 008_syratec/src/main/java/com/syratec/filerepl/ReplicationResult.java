/*
 * Collects a set of destination NAS ids, so adding the same id twice keeps one entry. add is
 * package-private, and getTargetBDCNASes returns an immutable copy, so later adds do not show in a
 * copy already handed out.
 */
package com.syratec.filerepl;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import java.util.Set;

public class ReplicationResult {

    private final Set<Long> bdcDestNASes = Sets.newHashSet();

    void add(long id) {
        bdcDestNASes.add(id);
    }

    public Set<Long> getTargetBDCNASes() {
        return ImmutableSet.copyOf(bdcDestNASes);
    }

    @Override
    public String toString() {
        return "ReplicationResult{" +
                "bdcDestNASes=" + bdcDestNASes +
                '}';
    }
}
