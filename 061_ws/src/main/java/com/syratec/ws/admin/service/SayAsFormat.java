package com.syratec.ws.admin.service;

/**
 * Formats of a {@link SayAs} speech kind: the order of date parts (year, month, day), the parts of
 * a duration or a time (hours, minutes, seconds), the form of a net address; {@code Default} takes
 * the kind's default, {@code NoFormat} has none.
 */
public enum SayAsFormat {
    Default,
    NoFormat,
    /**
     * The letters after the prefix list the parts in order: Date_DMY is day, month, year, and
     * Time_HM is hours, minutes.
     */
    Date_D,
    Date_DM,
    Date_DMY,
    Date_M,
    Date_MD,
    Date_MDY,
    Date_MY,
    Date_Y,
    Date_YM,
    Date_YMD,
    Duration_H,
    Duration_HM,
    Duration_HMS,
    Duration_M,
    Duration_MS,
    Duration_S,
    Net_EMAIL,
    Net_URI,
    Time_H,
    Time_HM,
    Time_HMS
}
