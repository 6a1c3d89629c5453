/*
 * Resolves a station's primary and secondary regions, plus an optional backup for the secondary.
 * Each region is taken from the station first, then its station group, then the partition, and
 * wrapped in a Region whose exists() tells whether one was found. When the secondary backup
 * setting is on, a primary exists and no secondary does, the caller's local region serves as the
 * backup. The SecondaryOrBackUp getters prefer that backup over the secondary.
 */
package com.syratec.mcl.config;

import com.syratec.inf.interfaces.PartitionLocal;
import com.syratec.inf.interfaces.RegionLocal;
import com.syratec.inf.interfaces.StationGroupLocal;
import com.syratec.inf.interfaces.StationLocal;
import com.syratec.util.VccConfigUtils;

import java.util.Optional;

public class RegionData {
    private final static PrimaryExtractor primary = new PrimaryExtractor();
    private final static SecondaryExtractor secondary = new SecondaryExtractor();
    /**
     * The flag below is read once when the class loads, with true as the default argument, so
     * later changes to the setting are not seen.
     */
    private final static String ENABLE_SECONDARY_BACKUP = "com.syratec.mcl.config.enableSecondaryBackup";
    private final static boolean IS_SECONDARY_BACKUP_ENABLED =
            VccConfigUtils.getBooleanValue(ENABLE_SECONDARY_BACKUP, true);

    private final Region prim;
    private final Region sec;
    /**
     * Null only for empty(), and no getter reads it then, because without a primary
     * hasBackUpSecondaryRegion returns false.
     */
    private final Region bsec;

    private RegionData(Region prim, Region sec, Region bsec) {
        this.prim = prim;
        this.sec = sec;
        this.bsec = bsec;
    }

    public static RegionData empty() {
        return new RegionData(Region.empty(), Region.empty(), null);
    }

    /**
     * station must not be null, but its group may be. The partition is queried even when the
     * station or group supplies the region, because orElse evaluates its argument eagerly, so
     * partition must not be null either.
     */
    public RegionData(StationLocal station, PartitionLocal partition, Region localRegion) {
        StationGroupLocal group = station.getStationGroup();
        RegionLocal primaryRegion = primary.from(station)
                .orElse(primary.from(group).orElse(primary.from(partition)));
        RegionLocal secondaryRegion = secondary.from(station)
                .orElse(secondary.from(group).orElse(secondary.from(partition)));
        this.prim = Region.fulfil(primaryRegion);
        this.sec = Region.fulfil(secondaryRegion);
        // This relies on prim and sec being assigned just above, so the line must stay after them.
        this.bsec = hasBackUpSecondaryRegion() ? localRegion : Region.empty();
    }


    public Long getPrimaryRegionId() {
        return prim.getRegId();
    }


    public String getPrimaryRegionName() {
        return prim.getRegName();
    }


    public Long getSecondaryRegionId() {
        return sec.getRegId();
    }


    public String getSecondaryRegionName() {
        return sec.getRegName();
    }

    public Long getBackUpSecondaryRegionId() {
        if (hasBackUpSecondaryRegion()) return bsec.getRegId();
        return null;
    }


    public String getBackUpSecondaryRegionName() {
        if (hasBackUpSecondaryRegion()) return bsec.getRegName();
        return null;
    }

    /**
     * Example: primary 5, no secondary, backup enabled and local region 9 gives 9. With secondary
     * 7 it gives 7, because the backup is not used.
     */
    public Long getSecondaryOrBackUpRegionId() {
        if (hasBackUpSecondaryRegion()) return bsec.getRegId();
        return getSecondaryRegionId();
    }


    public String getSecondaryOrBackUpRegionName() {
        if (hasBackUpSecondaryRegion()) return bsec.getRegName();
        return getSecondaryRegionName();
    }


    public boolean hasPrimary() {
        return prim.exists();
    }


    public boolean hasSecondary() {
        return sec.exists();
    }

    public boolean hasBackUpSecondaryRegion() {
        // The backup applies only when the feature is enabled, a primary exists and no secondary
        // does.
        return IS_SECONDARY_BACKUP_ENABLED && prim.exists() && !sec.exists();
    }

    private static class PrimaryExtractor implements RegionExtractor {
        @Override
        public Optional<RegionLocal> from(StationLocal station) {
            return Optional.ofNullable(station.getPrimaryRegion());
        }

        @Override
        public Optional<RegionLocal> from(StationGroupLocal group) {
            return group == null ? Optional.empty() : Optional.ofNullable(group.getPrimaryRegion());
        }

        /**
         * Returns the raw value, possibly null, as the last fallback, and Region.fulfil turns null
         * into an empty Region.
         */
        @Override
        public RegionLocal from(PartitionLocal partition) {
            return partition.getPrimaryRegion();
        }
    }

    private static class SecondaryExtractor implements RegionExtractor {
        @Override
        public Optional<RegionLocal> from(StationLocal station) {
            return Optional.ofNullable(station.getSecondaryRegion());
        }

        @Override
        public Optional<RegionLocal> from(StationGroupLocal group) {
            return group == null ? Optional.empty() : Optional.ofNullable(group.getSecondaryRegion());
        }

        @Override
        public RegionLocal from(PartitionLocal partition) {
            return partition.getSecondaryRegion();
        }
    }


    private interface RegionExtractor {
        Optional<RegionLocal> from(StationLocal station);

        Optional<RegionLocal> from(StationGroupLocal group);

        RegionLocal from(PartitionLocal partition);
    }

}
