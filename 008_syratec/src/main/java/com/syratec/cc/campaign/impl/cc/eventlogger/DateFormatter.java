package com.syratec.cc.campaign.impl.cc.eventlogger;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

/**
 *      Important remark: {@link SimpleDateFormat} is not a thread safe class - that means access to a single
 * {@link SimpleDateFormat} instance should be sequential, not parallel - otherwise the results are undefined!
 */
final class DateFormatter {

    /**
     * The pattern gives minute precision with a zone suffix, e.g. "2020-01-01 13:05 GMT".
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm zzz");

    static {
        // The zone is fixed to GMT so logged times do not depend on the server's default zone.
        DATE_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    static String format(final long timestamp) {
        // The formatter is shared, so calls are serialized on it.
        synchronized (DATE_FORMATTER) {
            return DATE_FORMATTER.format(timestamp);
        }
    }

}
