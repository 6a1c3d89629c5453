/*
 * Enumerates say-as interpretations for spoken text, each pairing a default format with the set of
 * formats it accepts. Constants built with only a default get an empty set and accept any format.
 * Date, Duration, Net and Time list their allowed formats and pass their default again, so the
 * default itself validates.
 */
package com.syratec.ws.admin.service;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public enum SayAs {
    Default(SayAsFormat.NoFormat),
    Words(SayAsFormat.NoFormat),
    Acronym(SayAsFormat.NoFormat),
    Address(SayAsFormat.NoFormat),
    Cardinal(SayAsFormat.NoFormat),
    Currency(SayAsFormat.NoFormat),
    Date(SayAsFormat.Date_YMD, SayAsFormat.Date_D, SayAsFormat.Date_DM,
            SayAsFormat.Date_DMY, SayAsFormat.Date_M, SayAsFormat.Date_MD,
            SayAsFormat.Date_MDY, SayAsFormat.Date_MY, SayAsFormat.Date_Y,
            SayAsFormat.Date_YM, SayAsFormat.Date_YMD),
    Decimal(SayAsFormat.NoFormat),
    Digits(SayAsFormat.NoFormat),
    Duration(SayAsFormat.Duration_HMS, SayAsFormat.Duration_H,
            SayAsFormat.Duration_HM, SayAsFormat.Duration_HMS,
            SayAsFormat.Duration_M, SayAsFormat.Duration_MS,
            SayAsFormat.Duration_S),
    Fraction(SayAsFormat.NoFormat),
    Letters(SayAsFormat.NoFormat),
    Measure(SayAsFormat.NoFormat),
    Name(SayAsFormat.NoFormat),
    Net(SayAsFormat.Net_URI, SayAsFormat.Net_EMAIL,
            SayAsFormat.Net_URI),
    Telephone(SayAsFormat.NoFormat),
    Ordinal(SayAsFormat.NoFormat),
    Spell(SayAsFormat.NoFormat),
    Time(SayAsFormat.Time_HMS, SayAsFormat.Time_H, SayAsFormat.Time_HM,
            SayAsFormat.Time_HMS);
    private final Set<SayAsFormat> formats;

    private final SayAsFormat defaultFormat;

    /**
     * A null or empty varargs array means no restriction; duplicate entries, such as Date_YMD
     * passed twice for Date, collapse in the HashSet.
     */
    SayAs(SayAsFormat defaultFormat, SayAsFormat... formats) {
        if (formats == null || formats.length == 0) {
            this.formats = Collections.emptySet();
        } else {
            this.formats = new HashSet<>(Arrays.asList(formats));
        }
        this.defaultFormat = defaultFormat;
    }

    public SayAsFormat getDefaultFormat() {
        return defaultFormat;
    }

    public boolean isValidFormat(SayAsFormat format) {
        // Unrestricted types accept everything; for example, Words.isValidFormat(Time_H) is true.
        if (formats.isEmpty()) {
            return true;
        }
        // Null and SayAsFormat.Default pass even for restricted types, so Time.isValidFormat(null)
        // is true.
        if (format == null || format == SayAsFormat.Default) {
            return true;
        }
        // Otherwise set membership decides: Net accepts Net_EMAIL but rejects Date_Y.
        return this.formats.contains(format);
    }
}
