/*
 * Produces a selectable list of Windows time zones sorted by raw UTC offset. The zone map and the
 * Java TimeZone lookup are passed in as functions, so tests can replace both through the
 * package-private constructor.
 */
package com.syratec.sat;

import com.syratec.inf.interfaces.NamedIdObject;
import com.syratec.inf.report.ReportUtil;

import java.io.Serializable;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class WinTimeZonesSupplier implements Supplier<List<NamedIdObject>>
{

    private final Supplier<HashMap<String, String>> windowsTimeZonesSource;
    private final Function<String, TimeZone> javaTimeZonesSource;

    public WinTimeZonesSupplier()
    {
        this
                (
                        ReportUtil::getWindowsTimeZones,
                        TimeZone::getTimeZone
                );
    }

    WinTimeZonesSupplier(Supplier<HashMap<String, String>> windowsTimeZonesSource, Function<String, TimeZone> javaTimeZonesSource)
    {
        this.windowsTimeZonesSource = windowsTimeZonesSource;
        this.javaTimeZonesSource = javaTimeZonesSource;
    }

    @Override public List<NamedIdObject> get()
    {
        // Keeps only entries whose key the lookup resolves to that exact id; the standard
        // TimeZone.getTimeZone falls back to GMT for unknown ids, so unrecognised keys are
        // dropped. HashMap order is unspecified, so zones with equal offsets come out in no fixed
        // order.
        return windowsTimeZonesSource.get()
                                     .entrySet()
                                     .stream()
                                     .filter(e -> javaTimeZonesSource.apply(e.getKey()).getID().equals(e.getKey()))
                                     .map(e -> NamedIdObject.Factory.create(e.getKey(), e.getValue()))
                                     .sorted(new WinTimeZoneComparator())
                                     .collect(Collectors.toList());
    }

    private static final class WinTimeZoneComparator implements Serializable, Comparator<NamedIdObject<String>> {

        /**
         * Compares raw offsets and ignores daylight saving, so America/New_York (-18,000,000 ms)
         * sorts before Europe/London (0); the difference of two real offsets stays far inside int
         * range.
         */
        @Override public int compare(NamedIdObject<String> o1, NamedIdObject<String> o2)
        {
            TimeZone tz1 = TimeZone.getTimeZone(o1.getId());
            TimeZone tz2 = TimeZone.getTimeZone(o2.getId());
            return tz1.getRawOffset() - tz2.getRawOffset();
        }
    }
}
