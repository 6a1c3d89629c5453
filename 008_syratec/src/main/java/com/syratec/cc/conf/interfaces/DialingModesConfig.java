/*
 * Decodes which dialing modes are enabled from a flags value at construction; all fields are
 * final, so the object never changes afterwards.
 */
package com.syratec.cc.conf.interfaces;

import com.syratec.util.FlagsUtil;

public final class DialingModesConfig {
        private final boolean predictiveModeEnabled;
        private final boolean powerModeEnabled;
        private final boolean progressiveModeEnabled;
        private final boolean previewModeEnabled;
        private final boolean limitedPreviewModeEnabled;

        public DialingModesConfig(long flags) {
            boolean outboundCampaignsEnabled = FlagsUtil.isSet(flags, 18);
            // When flag 18 is clear, every mode is false whatever flags 36 to 40 hold; for
            // example, flags with only 36 set still leave predictive false.
            if (!outboundCampaignsEnabled) {
                this.predictiveModeEnabled = false;
                this.powerModeEnabled = false;
                this.progressiveModeEnabled = false;
                this.previewModeEnabled = false;
                this.limitedPreviewModeEnabled = false;
            } else {
                this.predictiveModeEnabled = FlagsUtil.isSet(flags, 36);
                this.powerModeEnabled = FlagsUtil.isSet(flags, 37);
                this.progressiveModeEnabled = FlagsUtil.isSet(flags, 38);
                this.previewModeEnabled = FlagsUtil.isSet(flags, 39);
                // CampaignTypesConfig reads this same flag 40 to force autodial campaigns off, so
                // whenever limited preview is enabled here, autodial is disabled there.
                this.limitedPreviewModeEnabled = FlagsUtil.isSet(flags, 40);
            }
        }

        public boolean isPredictiveModeEnabled() {
            return predictiveModeEnabled;
        }

        public boolean isPowerModeEnabled() {
            return powerModeEnabled;
        }

        public boolean isProgressiveModeEnabled() {
            return progressiveModeEnabled;
        }

        public boolean isPreviewModeEnabled() {
            return previewModeEnabled;
        }

        public boolean isLimitedPreviewModeEnabled() {
            return limitedPreviewModeEnabled;
        }
    }
