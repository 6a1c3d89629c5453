package com.syratec.tts.elements;

import java.util.Locale;

/**
 * The values of the say-as attributes: interpret-as (how a text is read) and format (the order of
 * the parts of a date, time or duration). DATE_DEFAULT is the date order of the locale (month
 * first in the United States, day first elsewhere); DEFAULT is no value.
 */
public enum SayAsAttributeValue implements AttributeValue {
    /**
     * Order matters: interpretAs reads only the constants up to URI, and format picks by name
     * prefix.
     */
    DEFAULT(""),
    DATE("date"),
    TIME("time"),
    DURATION("duration"),
    CARDINAL("cardinal"),
    ORDINAL("ordinal"),
    CHARACTERS("characters"),
    TELEPHONE("telephone"),
    CURRENCY("currency"),
    NET("net"),
    URI("uri"),
    DATE_DEFAULT("date_default"),
    DATE_D("d"),
    DATE_DM("dm"),
    DATE_DMY("dmy"),
    DATE_M("m"),
    DATE_MD("md"),
    DATE_MY("my"),
    DATE_MDY("mdy"),
    DATE_Y("y"),
    DATE_YM("ym"),
    DATE_YMD("ymd"),
    TIME_H("h"),
    TIME_HM("hm"),
    TIME_HMS("hms"),
    /**
     * Duration texts repeat time texts; format tells them apart by the interpret-as value.
     */
    DURATION_H("h"),
    DURATION_HM("hm"),
    DURATION_HMS("hms"),
    DURATION_M("m"),
    DURATION_MS("ms"),
    DURATION_S("s");

    private final String value;

    SayAsAttributeValue(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getDOMValue(Locale locale) {
        if (this == DATE_DEFAULT) {
            // A null locale or one with no country gives dmy: Locale.US gives "mdy", Locale.UK
            // gives "dmy".
            return Locale.US.getCountry().equals(locale == null ? null : locale.getCountry())
                    ? DATE_MDY.value : DATE_DMY.value;
        }
        return value;
    }

    /** An interpret-as value of its text; DEFAULT for none or an unknown one. */
    public static SayAsAttributeValue interpretAs(String value) {
        for (SayAsAttributeValue v : values()) {
            // Only interpret-as values match, so a format text such as "dmy" gives DEFAULT; null
            // also gives DEFAULT.
            if (v.ordinal() <= URI.ordinal() && v.value.equals(value)) {
                return v;
            }
        }
        return DEFAULT;
    }

    /**
     * A format value of its text, read for the interpret-as value (the same text is a time or a
     * duration format); DEFAULT for none or an unknown one.
     */
    public static SayAsAttributeValue format(SayAsAttributeValue interpretAs, String value) {
        if (value == null || value.isEmpty()) {
            return DEFAULT;
        }
        // Any interpret-as but time or duration, DEFAULT included, reads date formats:
        // "date_default" gives DATE_DEFAULT.
        String prefix = interpretAs == TIME ? "TIME_" : interpretAs == DURATION ? "DURATION_" : "DATE_";
        for (SayAsAttributeValue v : values()) {
            if (v.name().startsWith(prefix) && v.value.equals(value)) {
                return v;
            }
        }
        return DEFAULT;
    }
}
