/*
 * Immutable pair of region id and name. fulfil copies one from a RegionLocal, and a null source or
 * empty() gives a region whose exists() is false.
 */
package com.syratec.mcl.config;

import com.syratec.inf.interfaces.RegionLocal;

import lombok.Data;

@Data
public class Region {
    private final Long regId;
    private final String regName;

    public static Region fulfil(RegionLocal region) {
        if (region == null) return Region.empty();
        return new Region(region.getId(), region.getName());
    }

    public static Region empty() {
        return new Region(null, null);
    }

    public boolean exists() {
        return regId != null;
    }
}
