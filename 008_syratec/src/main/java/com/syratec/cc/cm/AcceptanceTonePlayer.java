/*
 * Picks and plays the tone an agent hears on accepting a call. A non-campaign call gets a beep
 * built from this instance's DTMF parameters, and a campaign call gets the wav file for its type.
 * A named file or the preview tone goes straight to a wav player. Every play method builds a
 * player through a newInstance overload and calls playAndRelease on it, so channel setup and
 * release stay in the player base class. Only the beep path reads instance state, which is why the
 * file and preview methods can be static.
 */
package com.syratec.cc.cm;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.spi.CallUtils;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.AudioConstants;

/**
 * This class plays the acceptance audio into the agent's IVR channel when establishing a call with the agent. <br>
 * The agent will hear a beep tone if the call is not a campaign call, and a campaign-specific wav file if the call is a campaign call.
 */
public final class AcceptanceTonePlayer {

    private static final String ACCEPTANCE_TONE_DIR = AudioConstants.SYS_ROOT.getAbsolutePath();
    private static final String OUTBOUND_CMP_ACCEPTANCE_TONE_PATH = ACCEPTANCE_TONE_DIR + "/outbound_rt.wav";
    private static final String INBOUND_CMP_ACCEPTANCE_TONE_PATH = ACCEPTANCE_TONE_DIR + "/inbound_rt.wav";
    private static final String AUTODIAL_CMP_ACCEPTANCE_TONE_PATH = ACCEPTANCE_TONE_DIR + "/autodial_rt.wav";
    private static final String PREVIEW_ACCEPTANCE_TONE_PATH = ACCEPTANCE_TONE_DIR + "/preview_rt.wav";

    // legacy call type ids: 1 and 7 outbound, 2 inbound, 5 autodial
    private static String getCampaignTonePath(CallType callType) throws AcceptanceToneException {
        switch (callType.getLegacyTypeId()) {
            case 1:
            case 7:
                return OUTBOUND_CMP_ACCEPTANCE_TONE_PATH;
            case 2:
                return INBOUND_CMP_ACCEPTANCE_TONE_PATH;

            case 5:
                return AUTODIAL_CMP_ACCEPTANCE_TONE_PATH;

            default:
                throw new AcceptanceToneException("Invalid type of campaign call: " + callType);
        }
    }

    /**
     * Uses the same mapping as the CallType overload, but keyed on the raw int from
     * Call.getCallType, so a call of type 7 gets outbound_rt.wav. Any unlisted type throws rather
     * than falling back to a beep.
     */
    private static String getCampaignTonePath(Call call) throws AcceptanceToneException {
        switch (call.getCallType()) {
            case 1:
            case 7:
                return OUTBOUND_CMP_ACCEPTANCE_TONE_PATH;

            case 2:
                return INBOUND_CMP_ACCEPTANCE_TONE_PATH;

            case 5:
                return AUTODIAL_CMP_ACCEPTANCE_TONE_PATH;

            default:
                throw new AcceptanceToneException("Invalid type of campaign call: " + call.getCallType());
        }
    }


    /**
     * These beep parameters are used for non-campaign calls only; a value passed to
     * setCallToneParams is used by players built after that call.
     */
    private DTMFParams callDtmfData = new DTMFParams(500, 0, 400);

    public void setCallToneParams(DTMFParams dtmfData) {
        callDtmfData = dtmfData;
    }

    public DTMFParams getCallToneParams() {
        return callDtmfData;
    }

    public void play(CallType callType, AppTCall playTo) throws AcceptanceToneException {
        AcceptanceTonePlayerBase player = newInstance(playTo, callType);
        player.playAndRelease();
    }

    public static void play(String filename, AppTCall playTo) throws AcceptanceToneException {
        AcceptanceTonePlayerBase player = newInstance(playTo, filename);
        player.playAndRelease();
    }

    void play(Call call, AppTCall playTo) throws AcceptanceToneException {
        AcceptanceTonePlayerBase player = newInstance(playTo, call);
        player.playAndRelease();
    }

    /**
     * Only preview passes a user id, so the base class asks the call for that agent's IVR channel;
     * the other paths pass null.
     */
    public static void playPreview(AppTCall playTo, Long userId) throws AcceptanceToneException {
        new WavTonePlayer(playTo, PREVIEW_ACCEPTANCE_TONE_PATH, userId).playAndRelease();
    }

    /**
     * The tone path is resolved before WavTonePlayer is built, so an unknown campaign type throws
     * before any IVR channel is taken from the call.
     */
    private AcceptanceTonePlayerBase newInstance(AppTCall tCall, CallType callType) throws AcceptanceToneException {

        if (!callType.isCampaign())
            return new BeepTonePlayer(tCall, callDtmfData);
        else
            return new WavTonePlayer(tCall, getCampaignTonePath(callType), null);
    }

    private static AcceptanceTonePlayerBase newInstance(AppTCall tCall, String filename) throws AcceptanceToneException {
        return new WavTonePlayer(tCall, filename, null);
    }

    /**
     * Campaign status here comes from CallUtils.isCampaignCall, not from a flag on a CallType.
     */
    private AcceptanceTonePlayerBase newInstance(AppTCall tCall, Call call) throws AcceptanceToneException {

        if (!CallUtils.isCampaignCall(call))
            return new BeepTonePlayer(tCall, callDtmfData);
        else
            return new WavTonePlayer(tCall, getCampaignTonePath(call), null);
    }

}
