package com.syratec.cc.spi;

import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.DialResult;

public final class CallUtils {

    private CallUtils() {}

    /**
     * Returns corresponding result enum.
     *
     * @param dialEvent - dial event
     * @return dial result
     */
    public static DialResult getResultByDialEvent(int dialEvent) {
        return DialResult.getDialResultByDialEvent(dialEvent);
    }

    /**
     * Returns true if call is internal.
     */
    public static boolean isInternal(Call call) {
        return call.getCallType() == 6;
    }

    /**
     * Returns true if call is test.
     */
    public static boolean isTest(Call call) {
        return call.getCallType() == 3;
    }

    /**
     * Returns true if call belongs to a campaign.
     */
    public static boolean isCampaignCall(Call call) {
        // A campaign id of 0 means the call has no campaign.
        return call.getCDRSession().getCampaignId() != 0L;
    }

    /**
     * Returns true if the preview bit is set in the call type.
     */
    public static boolean isPreview(Call call) {
        // 0x200 equals 512, so this is true exactly when bit 9 is set.
        return (call.getCallType() & 0x200) == 512;
    }
}
