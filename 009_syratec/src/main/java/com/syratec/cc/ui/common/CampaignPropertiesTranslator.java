package com.syratec.cc.ui.common;

import com.syratec.cc.interfaces.CampaignStateValue;
import com.syratec.cc.interfaces.CurrentAction;
import com.syratec.cc.ui.i18n.common.Strings;
import com.syratec.constants.client.MessageConstants;

/** The texts of a campaign's current action, state and type, as the desktop shows them. */
public final class CampaignPropertiesTranslator {

    /** The client texts have no entry for these two states (the server's statistics name them so too). */
    private static final String MSG_STARTING = "Starting";
    private static final String MSG_RESETTING = "Resetting";

    private CampaignPropertiesTranslator() {
    }

    /** The text of the action; empty for none (or no action). */
    public static String translateCurrentAction(CurrentAction action) {
        // Null and the default case both give empty text, so an action missing from the switch
        // shows nothing.
        if (action == null) {
            return "";
        }
        switch (action) {
            case DIALING:
                return Strings.TEXT_CAMPAIGN_ACTION_DIALING;
            case WAITING_FOR_NUMBERS:
                return Strings.TEXT_CAMPAIGN_ACTION_WAITING_FOR_NUMBERS;
            case WAITING_FOR_RESOURCES:
                return Strings.TEXT_CAMPAIGN_ACTION_WAITING_FOR_RESOURCES;
            case WAITING_FOR_AGENTS:
                return Strings.TEXT_CAMPAIGN_ACTION_WAITING_FOR_AGENTS;
            case NOT_IN_CALLS_ALLOWED_INTERVAL:
                return Strings.TEXT_CAMPAIGN_ACTION_NOT_IN_CALLS_ALLOWED_INTERVAL;
            case OUT_OF_NUMBERS:
                return Strings.TEXT_CAMPAIGN_ACTION_OUT_OF_NUMBERS;
            default:
                return "";
        }
    }

    /** The text of the campaign state (0 not running, 1 running, 2 stopping, 3 starting, 4 resetting). */
    public static String translateState(int state) {
        // Any number outside 0 to 4 shows the unknown text.
        switch (state) {
            case 0:
                return MessageConstants.MSG_NOT_RUNNING;
            case 1:
                return MessageConstants.MSG_RUNNING;
            case 2:
                return MessageConstants.MSG_STOPPING;
            case 3:
                return MSG_STARTING;
            case 4:
                return MSG_RESETTING;
            default:
                return MessageConstants.MSG_UNKNOWN;
        }
    }

    /** The text of the campaign type; an inbound campaign is inbound whatever else it is flagged. */
    public static String translateType(CampaignStateValue csv) {
        // The order matters: inbound wins over every other flag, and autodial wins over outbound.
        // A campaign flagged only as outbound shows outbound. csv must not be null.
        if (csv.isInbound()) {
            return MessageConstants.MSG_INBOUND;
        } else if (csv.isAutodial()) {
            return MessageConstants.MSG_AUTODIAL;
        } else if (csv.isOutbound()) {
            return MessageConstants.MSG_OUTBOUND;
        }
        return MessageConstants.MSG_UNKNOWN;
    }
}
