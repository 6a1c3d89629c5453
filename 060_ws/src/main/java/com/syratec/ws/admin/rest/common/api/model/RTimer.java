package com.syratec.ws.admin.rest.common.api.model;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.concurrent.TimeUnit;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A length of time given in days, hours, minutes, seconds and milliseconds; parts left out count
 * as 0. The server keeps such times in milliseconds or seconds: {@link #fromMillis}, {@link
 * #fromSeconds}, {@link #toMillis()} and {@link #toSeconds()} convert.
 */
@Schema(name = "Timer", description = "A length of time; parts left out count as 0.")
@Getter
@Setter
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class RTimer implements RData {

    private static final long serialVersionUID = 1L;

    @JsonProperty("days")
    private Integer days;

    @JsonProperty("hours")
    private Integer hours;

    @JsonProperty("minutes")
    private Integer minutes;

    @JsonProperty("seconds")
    private Integer seconds;

    @JsonProperty("milliseconds")
    private Integer milliseconds;

    /** The timer of the given milliseconds, split into its parts, e.g. 90,061,001 ms gives 1 d 1 h 1 min 1 s 1 ms. */
    public static RTimer fromMillis(long millis) {
        long rest = millis;
        // Each step takes the whole units and subtracts them, so hours stay within 0–23, minutes
        // and seconds within 0–59 and milliseconds within 0–999. Negative input gives parts that
        // are all zero or negative, e.g. -1,500 ms gives -1 s -500 ms.
        int d = (int) TimeUnit.MILLISECONDS.toDays(rest);
        rest -= TimeUnit.DAYS.toMillis(d);
        int h = (int) TimeUnit.MILLISECONDS.toHours(rest);
        rest -= TimeUnit.HOURS.toMillis(h);
        int m = (int) TimeUnit.MILLISECONDS.toMinutes(rest);
        rest -= TimeUnit.MINUTES.toMillis(m);
        int s = (int) TimeUnit.MILLISECONDS.toSeconds(rest);
        rest -= TimeUnit.SECONDS.toMillis(s);
        return new RTimer(d, h, m, s, (int) rest);
    }

    public static RTimer fromSeconds(long seconds) {
        return fromMillis(TimeUnit.SECONDS.toMillis(seconds));
    }

    /** The whole length in milliseconds. */
    public Long toMillis() {
        // Parts may exceed their unit, e.g. 90 minutes adds 5,400,000 ms. Null parts count as 0.
        return TimeUnit.DAYS.toMillis(part(days))
                + TimeUnit.HOURS.toMillis(part(hours))
                + TimeUnit.MINUTES.toMillis(part(minutes))
                + TimeUnit.SECONDS.toMillis(part(seconds))
                + part(milliseconds);
    }

    /** The length of the timer in milliseconds; null for no timer. */
    public static Long toMillis(RTimer timer) {
        return timer == null ? null : timer.toMillis();
    }

    /** The whole length in seconds; milliseconds below a second are dropped. */
    public Long toSeconds() {
        // E.g. 1,999 ms gives 1.
        return TimeUnit.MILLISECONDS.toSeconds(toMillis());
    }

    /** The whole length in milliseconds. */
    @JsonIgnore
    public long get() {
        // Unboxing cannot fail, because toMillis() never returns null.
        return toMillis();
    }

    private static long part(Integer value) {
        return value == null ? 0L : value;
    }
}
