/*
 * Caches one converter per ordered pair of input and output zones in a process-wide concurrent
 * map, so repeated requests share the same instance.
 */
package com.syratec.ivr.common;

import com.syratec.util.Pair;

import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class TimeZoneConverterFactory {
    private TimeZoneConverterFactory() {
    }

    private static final Map<Pair<TimeZone, TimeZone>, TimeValueConverter> CONVERTERS = new ConcurrentHashMap<Pair<TimeZone, TimeZone>, TimeValueConverter>();

    public static TimeValueConverter get(TimeZone inZone, TimeZone outZone) {
        Pair<TimeZone, TimeZone> key = Pair.make(inZone, outZone);
        TimeValueConverter converter = CONVERTERS.get(key);
        if (converter == null) {
            // putIfAbsent followed by a re-read gives every racing caller the one stored instance,
            // and any extra instance built is dropped.
            CONVERTERS.putIfAbsent(key, new TimeZoneConverterImpl(inZone, outZone));
            converter = CONVERTERS.get(key);
        }
        return converter;
    }
}
