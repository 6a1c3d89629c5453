/*
 * Logs the outcome of a manual reset of selected campaign dispositions. The message carries the
 * campaign name. The details carry the already-joined disposition list and a time interval built
 * from two millisecond timestamps by DateFormatter. Both success and fail build the details first,
 * then the message, and write the pair in one logEvent call.
 */
package com.syratec.cc.campaign.impl.cc.eventlogger;

/**
 * Stores messages for dispositions reset case.
 */
final class ResetCampaignDispositions {

    private static final String SUCCESS_MESSAGE = "Dispositions for %1$s have been reset manually";
    private static final String SUCCESS_DETAILS = "List of reset dispositions:\n\t%1$s\n" +
        "Time interval:\n\t(%2$s) - (%3$s)";
    private static final String FAIL_MESSAGE = "Dispositions for %1$s have been reset manually" +
        " with some problems";
    private static final String FAIL_DETAILS = "Something unexpected happened " +
        "while the campaign dispositions were reset. " +
        "Contoso support team may be informed to investigate the reason of the operation failure.\n" +
        "List of reset dispositions:\n\t%1$s\n" +
        "Time interval:\n\t(%2$s) - (%3$s)";

    private ResetCampaignDispositions() { }

    private static String formatMessage(final String template, final BaseCampaignEventLogger eventLogger) {
        return String.format(template, eventLogger.getCampaignName());
    }

    /**
     * after fills %2$s and before fills %3$s, so the interval reads "(after) - (before)", each
     * shown as yyyy-MM-dd HH:mm in GMT. For example, the list "Busy, 7" gives details "List of
     * reset dispositions:\n\tBusy, 7\nTime interval:\n\t(...) - (...)". The same three arguments
     * fit both detail templates.
     */
    private static String formatDetails(
        final String template,
        final String dispositionsStr,
        final long after,
        final long before
    ) {
        final String afterStr = DateFormatter.format(after);
        final String beforeStr = DateFormatter.format(before);
        return String.format(template, dispositionsStr, afterStr, beforeStr);
    }

    static void success(
        final BaseCampaignEventLogger eventLogger,
        final String dispositionsStr,
        final long after,
        final long before
    ) {
        final String details = formatDetails(SUCCESS_DETAILS, dispositionsStr, after, before);
        final String message = formatMessage(SUCCESS_MESSAGE, eventLogger);
        eventLogger.logEvent(message, details);
    }

    static void fail(
        final BaseCampaignEventLogger eventLogger,
        final String dispositionsStr,
        final long after,
        final long before
    ) {
        final String details = formatDetails(FAIL_DETAILS, dispositionsStr, after, before);
        final String message = formatMessage(FAIL_MESSAGE, eventLogger);
        eventLogger.logEvent(message, details);
    }
}
