/*
 * Each method reads the campaign's dial profile from the objects-manager cache and cleans the
 * candidate number with Ani.filter. It returns the number only if Ani.isValid accepts it under the
 * configured number format. With no profile or an invalid number, the result is null.
 */
package com.syratec.cc.cm;

import com.syratec.cc.conf.util.CampaignConfigUtils;
import com.syratec.cc.interfaces.DialProfileAniSettingsForOutboundValue;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.spi.CallCenterService;

/**
 * Gets default ANIs from the campaign's dial profile: for transfers and conferences, and for outbound calls.
 */
class AniConfTrans  {

    private final CallCenterService ccs;

    AniConfTrans(CallCenterService ccs) {
        this.ccs = ccs;
    }

    /**
     * isConference picks the conference default; otherwise the transfer default is used.
     */
    String getAniConfTrans(Long campaignId, boolean isConference) {

        final DialProfileValue dialProfile = CampaignConfigUtils.getProfile(campaignId, ccs.getObjectsManager().getCache());

        if (dialProfile != null) {
            String ani;
            if (isConference) {
                ani = PhoneUtils.Ani.filter(dialProfile.getAnisForTransConf().getDefaultANIConferences(),
                        ccs.getConfigManager().getNumberFormat());
            } else {
                ani = PhoneUtils.Ani.filter(dialProfile.getAnisForTransConf().getDefaultANITransfers(),
                        ccs.getConfigManager().getNumberFormat());
            }
            if (PhoneUtils.Ani.isValid(ani, ccs.getConfigManager().getNumberFormat())) {
                return ani;
            }
        }

        return null;
    }

    /**
     * Same as getDialProfileANI without an agent DID.
     */
    String getDefaultOutboundAni(Long campaignId) {
        final DialProfileValue dialProfile = CampaignConfigUtils.getProfile(campaignId, ccs.getObjectsManager().getCache());
        if (dialProfile != null) {
            String ani = PhoneUtils.Ani.filter(dialProfile.getAnisForOutbound().getDefaultANI(),
                    ccs.getConfigManager().getNumberFormat());
            if (PhoneUtils.Ani.isValid(ani, ccs.getConfigManager().getNumberFormat())) {
                return ani;
            }
        }
        return null;
    }

    /**
     * The agent DID is used when one is given and the profile enables agent DIDs for outbound ANI;
     * otherwise the default ANI is used. Nothing falls back after validation: an invalid DID
     * returns null even if the default ANI is valid.
     */
    String getDialProfileANI(Long campaignId, String agentDID) {
        final DialProfileValue dialProfile = CampaignConfigUtils.getProfile(campaignId, ccs.getObjectsManager().getCache());
        if (dialProfile != null) {
            DialProfileAniSettingsForOutboundValue val = dialProfile.getAnisForOutbound();
            String ani = PhoneUtils.Ani.filter(((agentDID != null) && val.isUseAgentDIDNumberForOutbANI())
                    ? agentDID : val.getDefaultANI(), ccs.getConfigManager().getNumberFormat());
            if (PhoneUtils.Ani.isValid(ani, ccs.getConfigManager().getNumberFormat())) {
                return ani;
            }
        }
        return null;
    }

}
