/*
 * Signals that a campaign's dialing mode is not allowed, keeping the mode and whether the
 * configuration is autodial; a null mode together with an autodial configuration means the whole
 * autodial campaign is suppressed.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.CampaignAttributes.DialingMode;
import com.syratec.cc.interfaces.CampaignException;

public class CampaignHasProhibitedDialingModeException extends CampaignException {

   private final DialingMode dialingMode;
   private final boolean isAutoDialConfiguration;

   public CampaignHasProhibitedDialingModeException(DialingMode dialingMode, boolean isAutoDialConfiguration) {
      // The message comes from a static helper because no instance code can run before super is
      // called.
      super(buildMessage(dialingMode, isAutoDialConfiguration));
      this.dialingMode = dialingMode;
      this.isAutoDialConfiguration = isAutoDialConfiguration;
   }

   public DialingMode getProhibitedDialingMode() {
      return dialingMode;
   }
   
   public boolean isAutoDialConfiguration() {
      return isAutoDialConfiguration;
   }
   
   public boolean isAutodialCampaignSuppressed() {
      return isAutodialCampaignSuppressed(dialingMode, isAutoDialConfiguration);
   }

   private static boolean isAutodialCampaignSuppressed(DialingMode dialingMode, boolean isAutoDialConfiguration) {
      return dialingMode == null && isAutoDialConfiguration;
   }

   /**
    * A null dialingMode is allowed only when isAutoDialConfiguration is true; any other null
    * reaches name() and throws NullPointerException. Example: (null, true) gives "Autodial
    * campaign is prohibited".
    */
   private static String buildMessage(DialingMode dialingMode, boolean isAutoDialConfiguration) {
      String msg;
      if (isAutodialCampaignSuppressed(dialingMode, isAutoDialConfiguration)) {
         msg = "Autodial campaign is prohibited";
      } else {
         msg = "Dialing mode '" + dialingMode.name() + "' is prohibited, isAutoDialCfg = " + isAutoDialConfiguration;
      }
      return msg;
   }
}
