/*
 * Keeps the graceful mode manager's per-campaign skill sets in step with campaign cache changes.
 * An update stores the user group ids of an outbound, non-preview campaign's skill groups, or an
 * empty set for other campaigns. Remove and clear drop the campaign. Each value is handled on its
 * own, so one failure is logged and the rest still run.
 */
package com.syratec.gast;

import com.syratec.cc.campaign.common.CampaignUtils;
import com.syratec.cc.interfaces.CampaignAttributes;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.SkillGroupValue;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;

/**
 * This adapter translates campaign events to GracefulModeManager.
 */
public class CampaignsCacheAdapter implements ObjectStorageChangeListener<PDCampaignValue> {
    private final GracefulModeManager gmManager;

    // logger
    private Logger logger = null;
    /**
     * Both log helpers skip a null logger, which the single-argument constructor always passes.
     */
    private void logDebug_(String message) {
        if (null != logger) {
            logger.debug(message);
        }
    }
    private void logError_(String message, Exception e) {
        if (null != logger) {
            logger.error(message, e);
        }
    }

    public CampaignsCacheAdapter(
            GracefulModeManager gmManager,
            Logger logger
    ) {
        this.gmManager = gmManager;

        this.logger = logger;
    }

    public CampaignsCacheAdapter(
            GracefulModeManager gmManager
    ) {
        this(gmManager, null);
    }

    @Override
    public void onObjectStorageChanged(ObjectStorageChangeEvent<PDCampaignValue> event) {
        // The event's action applies to every value in it, but a failure on one value is caught
        // inside the loop so later values are still processed.
        Collection<PDCampaignValue> values = event.getValues();
        for(PDCampaignValue value : values) {
            try {
                switch (event.getAction()) {
                    case UPDATE:
                        logDebug_("onObjectStorageChanged(UPDATE " + value + ")");
                        // Inbound or preview-mode campaigns leave this set empty, and
                        // setCampaignSkills is still called with it rather than skipped.
                        Set<String> skills = new HashSet<String>();

                        if (CampaignUtils.isOutbound(value) &&
                                CampaignAttributes.DialingMode.getDialingMode(value.getFlags()) != CampaignAttributes.DialingMode.PREVIEW) {
                            for (SkillGroupValue skillGroup : value.getSkillGroups()) {
                                // The skill key is the skill group's user group id as a string.
                                skills.add(skillGroup.getUserGroup().getId().toString());
                            }
                        }
                        gmManager.setCampaignSkills(value.getId().toString(), skills);
                        break;
                    case REMOVE:
                    // REMOVE and CLEAR share one path, removing each listed campaign by its id
                    // string.
                    case CLEAR:
                        logDebug_("onObjectStorageChanged(REMOVE|CLEAR " + value + ")");
                        gmManager.removeCampaign(value.getId().toString());
                        break;
                    default:
                        // Any other action is only logged at debug level; nothing changes.
                        logDebug_("onObjectStorageChanged(PDCampaignValue(default))");
                }
            } catch (Exception e) {
                logError_("message", e);
            }
        }
    }
}
