/*
 * Unchecked error for a failed cluster lookup; the message formats the region, farm and domain
 * ids, printing null as "null".
 */
package com.syratec.mcl.config;

public class ClusterNotFoundException extends RuntimeException {
    private static final String MESSAGE = "For a region %s and farm %s on domain %s no cluster is found";
    public ClusterNotFoundException(Long regionId, Long farmId, Long domainId) {
        super(String.format(MESSAGE, regionId, farmId, domainId));
    }
}
