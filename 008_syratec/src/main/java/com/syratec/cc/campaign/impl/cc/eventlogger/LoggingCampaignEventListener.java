/*
 * Turns campaign lifecycle callbacks into event log entries, each a short message plus a details
 * text. All entries go through one logger, created in the constructor from the campaign manager.
 * The reset and disposition-reset callbacks hand their text building to ResetCampaign and
 * ResetCampaignDispositions. Disposition ids are first turned into names through the call center's
 * disposition manager and then joined into a comma-separated list.
 */
package com.syratec.cc.campaign.impl.cc.eventlogger;

import com.syratec.cc.campaign.common.CampaignEventListener;
import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.cc.interfaces.PDListValue;
import com.syratec.cc.objects.ObjectStorage;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.List;

/**
 * Campaign event logger - is responsible to log different (specified) campaign events
 * using EventLogger.
 * Logged output is always visible in a campaign events list.
 * There are two output components is which a message is displayed "a message" and "extended data" components.
 */
@SuppressWarnings("UnusedParameters")
public class LoggingCampaignEventListener implements CampaignEventListener {

    private final CampaignMgr campaign;
    private final BaseCampaignEventLogger eventLogger;
    /**
     * Maps a disposition id to its configured name. When the disposition manager returns null it
     * falls back to the id's own string, so an unknown id still appears in the list.
     */
    private class DispositionIdToName implements Function<Number, String> {

        @Override
        public String apply(Number dispId) {
            final DispositionInfo di = getDispositionInfo(dispId);
            return di != null ? di.getName() : dispId.toString();
        }

        /**
         * The lookup runs on every apply call, and longValue lets any Number subtype be used as
         * the key.
         */
        private DispositionInfo getDispositionInfo(final Number dispositionId) {
            return campaign.getCallCenterService()
                .getConfigManager()
                .getDispositionManager()
                .getDispositionInfo(dispositionId.longValue());
        }

    }
    private final Function<Number, String> dispositionIdToName = new DispositionIdToName();

    public LoggingCampaignEventListener(final CampaignMgr campaign) {
        // Fails with NullPointerException here, before the factory would dereference a null
        // manager.
        Preconditions.checkNotNull(campaign);
        this.campaign = campaign;
        this.eventLogger = EventLoggerFactory.create(campaign);
    }

    @Override
    public void onResetDialingPosition() {
        final List<PDListStateValue> listStates = campaign.getCampaignSettings().getPDListStates();
        final ObjectStorage<PDListValue> storage = campaign.getCallCenterService().getObjectsManager().getCache().getLists();
        // Each list name goes on its own tab-indented line, so two lists A and B give "Campaign
        // lists: \n\tA\n\tB". With no list states only the prefix is logged.
        final StringBuilder strLists = new StringBuilder(512);
        for (final PDListStateValue listState : listStates) {
            // get PD list name and append the name to the info into the 'extended data' box
            strLists.append("\n\t").append(storage.getName(listState.getPDListId()));
        }

        // set 'extended data' box value
        eventLogger.logEvent(
            "List position has been reset to top for " + campaign.getCampaignSettings().getName(),
            "Campaign lists: " + strLists.toString()
        );
    }

    @Override
    public void onOutOfNumbers() {
        final String text = "Campaign " + campaign.getCampaignName() + " is out of numbers";
        // The same sentence serves as both the message and the details.
        eventLogger.logEvent(text, text);
    }

    @Override
    public void onStopCampaign(final CampaignMgr.CampaignStopReason stopReason) {
        String detailsMsg;
        // describe the campaign stop reason
        if (stopReason == CampaignMgr.CampaignStopReason.DISPOSITION_CRITERIA_REACHED) {
            detailsMsg = "Disposition criteria has been reached";
        } else if (stopReason == CampaignMgr.CampaignStopReason.MAX_CHARGES_REACHED) {
            detailsMsg = "Maximum charges have been reached";
        } else if (stopReason == CampaignMgr.CampaignStopReason.BULKY_CONFIGURATION) {
            detailsMsg = "Significant configuration, there are no resources for processing that";
        } else {
            detailsMsg = "Campaign stopped unexpectedly";
        }

        eventLogger.logEvent(
            campaign.getCampaignSettings().getName() + " campaign has been stopped automatically",
            detailsMsg
        );
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onResetCallStats() {
        // No details text is logged for this event, only the message.
        eventLogger.logEvent(
            "Reset dialer drop call % for campaign " + campaign.getCampaignName(),
            ""
        );
    }

    @Override
    public void onResetCompleted() {
        ResetCampaign.success(eventLogger);

    }

    @Override
    public void onResetFailed() {
        ResetCampaign.fail(eventLogger);

    }

    @Override
    public void onResetDispositionCompleted(
        final Collection<? extends Number> dispositions,
        final long after,
        final long before
    ) {
        // For ids [3, 7], where 3 is named "Busy" and 7 is unknown, this yields "Busy, 7". The
        // after and before timestamps are passed on for the logged time interval.
        final String dispositionsStr = CollectionToString.format(dispositions, dispositionIdToName);
        ResetCampaignDispositions.success(eventLogger, dispositionsStr, after, before);
    }

    @Override
    public void onResetDispositionFailed(
        final Collection<? extends Number> dispositions,
        final long after,
        final long before
    ) {
        // Formats the disposition list in the same way as the success case, so both entries list
        // dispositions identically.
        final String dispositionsStr = CollectionToString.format(dispositions, dispositionIdToName);
        ResetCampaignDispositions.fail(eventLogger, dispositionsStr, after, before);

    }

}
