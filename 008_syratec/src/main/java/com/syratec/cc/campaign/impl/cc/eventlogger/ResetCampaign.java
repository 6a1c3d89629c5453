/*
 * Logs the outcome of a whole-campaign reset. The message puts the campaign name in place of %1$s,
 * and the details are fixed texts saying that all dispositions are reset. The success and fail
 * methods differ only in which pair of texts they log.
 */
package com.syratec.cc.campaign.impl.cc.eventlogger;

/**
 * Stores messages for campaign reset case.
 */
final class ResetCampaign {

    private static final String SUCCESS_MESSAGE = "Campaign %1$s was successfully reset";
    private static final String SUCCESS_DETAILS = "The campaign reset causes to reset " +
            "ALL campaign dispositions.";
    private static final String FAIL_MESSAGE = "Campaign %1$s was reset with some problems";
    private static final String FAIL_DETAILS = "Something unexpected happened while the campaign was reset. " +
            "The operation can be repeat to reset ALL campaign dispositions. " +
            "Contoso support team may be informed to investigate the reason of the operation failure.";

    private ResetCampaign() { }

    /**
     * The campaign name is the only format argument, so templates may refer to %1$s and nothing
     * beyond it.
     */
    private static String formatMessage(final String template, final BaseCampaignEventLogger eventLogger) {
        return String.format(template, eventLogger.getCampaignName());
    }

    static void success(final BaseCampaignEventLogger eventLogger) {
        eventLogger.logEvent(formatMessage(SUCCESS_MESSAGE, eventLogger), SUCCESS_DETAILS);
    }

    static void fail(final BaseCampaignEventLogger eventLogger) {
        eventLogger.logEvent(formatMessage(FAIL_MESSAGE, eventLogger), FAIL_DETAILS);
    }

}
