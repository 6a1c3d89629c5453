/*
 * Static helpers that read a PDCampaignValue: they collect its disposition settings, look up its
 * dial profile in a CCObjectsCache, check that a queue-timeout prompt is set where one is needed,
 * and validate its flags against a domain's allowed campaign types and dialing modes. Validation
 * runs the type check before the dialing-mode check, so a campaign failing both reports
 * CampaignTypeIsNotAllowed. None of the methods keeps state.
 */
package com.syratec.cc.conf.util;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.campaign.interfaces.CampaignHasProhibitedDialingModeException;
import com.syratec.cc.conf.interfaces.CampaignDialingConfig;
import com.syratec.cc.conf.interfaces.CampaignTypesConfig;
import com.syratec.cc.conf.interfaces.DialingModesConfig;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.CampaignTypeIsNotAllowed;
import com.syratec.cc.interfaces.DialProfileValue;
import com.syratec.cc.interfaces.MaxQueueTimePromptNotSpecifiedException;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.PDDispositionFullValue;
import com.syratec.cc.interfaces.agent.CampaignDispositionSetting;
import com.syratec.cc.interfaces.agent.CampaignDispositionsInfo;
import com.syratec.cc.spi.CCObjectsCache;
import com.syratec.util.FlagsUtil;

import java.util.ArrayList;
import java.util.Collection;

public class CampaignConfigUtils {

  /**
   * Disposition ids are filtered by the given flag, while the settings list takes every
   * disposition of the campaign unfiltered; both lists keep the campaign's iteration order.
   */
  public static CampaignDispositionsInfo getCampaignDispositionsInfo(
      PDCampaignValue campaign, int campaignDispositionFlag) {

    Collection<Long> dispositions = new ArrayList<Long>();
    Collection<CampaignDispositionSetting> dispositionsSettings = new ArrayList<CampaignDispositionSetting>();

    for (PDCampaignDispositionAttributeValue value : campaign.getPDCampaignDispositionAttributes()) {
      if (FlagsUtil.isSet(value.getFlags(), campaignDispositionFlag)) {
        dispositions.add(value.getId());
      }
    }

    for (PDDispositionFullValue value : campaign.getPDDispositions()) {
      dispositionsSettings.add(new CampaignDispositionSetting(value.getSystemResult(), value
          .getFlags(), value.getDescription(), value.getTimeout(), value
          .getNumberForTransfersAndConferences()));
    }

    return new CampaignDispositionsInfo(dispositions, dispositionsSettings);

  }

  /**
   * Returns null when the cache has no campaign for the id or when its mode is not 1; otherwise it
   * returns whatever the profile cache gives for the campaign's profile id.
   */
  public static DialProfileValue getProfile(Long campaignId, CCObjectsCache cache) {
    PDCampaignValue campaign = cache.getCampaigns().findById(campaignId);
    DialProfileValue dialProfile = null;
    if (campaign != null) {
      // only campaigns in mode 1 use a dial profile
      if (campaign.getMode() == 1) {
        dialProfile = (DialProfileValue) cache.getProfiles().findById(campaign.getProfileId());
      }
    }
    return dialProfile;
  }
  
  public static void checkDialingConfigAllowed(PDCampaignValue campaign, CampaignDialingConfig dialingConfig)
      throws CampaignHasProhibitedDialingModeException, CampaignTypeIsNotAllowed {
    ensureCampaignTypeAllowed(campaign.getFlags(), dialingConfig.getCampaignTypesConfig());
    ensureDialingModeAllowed(campaign.getFlags(), dialingConfig.getDialingModesConfig());
  }
  
  private static void ensureCampaignTypeAllowed(long campaignFlags, CampaignTypesConfig campaignTypesConfig)
      throws CampaignTypeIsNotAllowed {
    if (!isCampaignTypeAllowed(campaignFlags, campaignTypesConfig)) {
      throw new CampaignTypeIsNotAllowed(campaignFlags);
    }
  }
  
  /**
   * Requires a valid type, then tests outbound, autodial and inbound in that order, so the first
   * matching type decides which domain switch is read; an invalid type, or one matching none of
   * the three, is rejected.
   */
  private static boolean isCampaignTypeAllowed(long campaignFlags, CampaignTypesConfig campaignTypesConfig) {
    if (CampaignUtils.isValidCampaignType(campaignFlags)) {
      if (CampaignUtils.isOutbound(campaignFlags)) {
        return campaignTypesConfig.isOutboundCampaignsEnabled();
      } else if (CampaignUtils.isAutodial(campaignFlags)) {
        return campaignTypesConfig.isAutodialCampaignsEnabled();
      } else if (CampaignUtils.isInbound(campaignFlags)) {
        return campaignTypesConfig.isInboundCampaignsEnabled();
      }
    }
    return false;
  }

  /**
   * Only outbound campaigns are checked; other types return without any test.
   */
  private static void ensureDialingModeAllowed(long campaignFlags, DialingModesConfig dialingModesConfig)
      throws CampaignHasProhibitedDialingModeException {
    if (CampaignUtils.isOutbound(campaignFlags)) {
      final CampaignAttributes.DialingMode dialingMode = CampaignAttributes.DialingMode.getDialingMode(campaignFlags);
      if (dialingMode == CampaignAttributes.DialingMode.PREVIEW) {
        boolean previewOnly;

        // campaign flag bits 37, 48 and 35 decide whether the preview mode is preview-only
        if (FlagsUtil.isSet(campaignFlags, 37)) {
          previewOnly = true;
        } else {
          if (FlagsUtil.isSet(campaignFlags, 48)) {
            previewOnly = false;
          } else {
            if (FlagsUtil.isSet(campaignFlags, 35)) {
              previewOnly = false;
            } else {
              previewOnly = true;
            }
          }
        }

        // Preview mode uses the overload that also takes previewOnly, and the exception receives
        // its negation.
        if (!DomainConfigUtils.isDialingModeAllowed(dialingMode, dialingModesConfig, previewOnly)) {
          throw new CampaignHasProhibitedDialingModeException(dialingMode, !previewOnly);
        }
      } else if (!DomainConfigUtils.isDialingModeAllowed(dialingMode, dialingModesConfig)) {
        throw new CampaignHasProhibitedDialingModeException(dialingMode, true);
      }
    }
  }
 
  /**
   * Applies only to outbound campaigns in predictive, progressive or power mode; for them,
   * choosing PLAY_PROMPT as the queue-timeout action with no prompt set throws.
   */
  public static void checkPromptOnMaxQueueTime(PDCampaignValue campaign)
          throws MaxQueueTimePromptNotSpecifiedException {
    long flags = campaign.getFlags();
    if (!CampaignUtils.isOutbound(flags)) return;

    CampaignAttributes.DialingMode dm = CampaignAttributes.DialingMode.getDialingMode(flags);
    // equals is called on the constants, so a null mode from getDialingMode returns here rather
    // than failing.
    if (!(CampaignAttributes.DialingMode.PREDICTIVE.equals(dm)
            || CampaignAttributes.DialingMode.PROGRESSIVE.equals(dm)
            || CampaignAttributes.DialingMode.POWER.equals(dm))) return;

    if (CampaignAttributes.OnQueueTimeoutAction.getAction(flags) ==
            CampaignAttributes.OnQueueTimeoutAction.PLAY_PROMPT &&
            campaign.getPromptForQueueTimeout() == null)
      throw new MaxQueueTimePromptNotSpecifiedException();
  }

}
