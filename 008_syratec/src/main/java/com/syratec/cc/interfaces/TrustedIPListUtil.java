package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.TrustedIPListLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The class provide access to table's implementation via interface methods
 *
 */
public class TrustedIPListUtil {

    /**
     * Per-partition homes that take precedence over the table-backed implementation; entries are
     * never removed here.
     */
    private static final ConcurrentHashMap<Long, TrustedIPListLocalHome> overlay = new ConcurrentHashMap<>();

    /**
     * Add overlay home object
     * @param partitionId Partition ID
     * @param home home object
     */
    public static void addToOverlay(Long partitionId, TrustedIPListLocalHome home){
        // Replaces any earlier overlay for the partition; a null key or home throws, as
        // ConcurrentHashMap rejects nulls.
        overlay.put(partitionId, home);
    }

    /**
     * Create home object and return implementation
     * @param partitionId Partition ID
     * @return implementation
     */
    public static TrustedIPListLocalHome getLocalHome(Long partitionId) {
        // The containsKey then get pair is two separate reads, not one atomic lookup.
        if (overlay.containsKey(partitionId)) {
            return overlay.get(partitionId);
        }
        // No overlay registered for this partition, so build the table-backed home.
        return EntityHomeObject.createHomeObject(TrustedIPListLocalHomeImpl.class, TrustedIPListLocalHome.class, partitionId);
    }
}
