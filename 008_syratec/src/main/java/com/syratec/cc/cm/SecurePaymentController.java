/*
 * Tracks which campaign ids of one domain are marked for secure payment and checks conference
 * joins against them. init registers a CAV change listener, then loads campaign names from the
 * secure_cfg value in the secure group and resolves each to an id through the objects cache. Later
 * CAV events reload the set on UPDATE and clear it on any other action.
 */
package com.syratec.cc.cm;

import com.syratec.cc.interfaces.CAVFullValue;
import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.interfaces.SecurePaymentException;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.spi.CCObjectsCache;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jboss.logging.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SecurePaymentController {
    private static final Logger LOG = Logger.getLogger(SecurePaymentController.class);

    static final String SECURE_GROUP = "__FIVE9__";
    static final String SECURE_CAV_CFG = "secure_cfg";
    static final String CAMPAIGNS = "campaigns";

    /**
     * Acts on the first event value named secure_cfg in the secure group and ignores the rest;
     * values in other groups are skipped.
     */
    private class CAVListener implements ObjectStorageChangeListener<CAVFullValue> {

        @Override
        public void onObjectStorageChanged(ObjectStorageChangeEvent<CAVFullValue> event) {
            for(CAVFullValue val :event.getValues()) {
                if (SECURE_GROUP.equals(val.getCavGroup().getName())
                        && SECURE_CAV_CFG.equals(val.getName())) {
                    if(event.getAction()!= ObjectStorageChangeEvent.Action.UPDATE){
                        LOG.debug("disable secure payment feature for domain=" + domainId);
                        secureCampaigns = new HashSet<>();
                    }else {
                        updateCampaigns(val);
                    }
                    break;
                }
            }
        }
    }

    private final long domainId;
    /**
     * Each change assigns a freshly built set, so the volatile write publishes it whole to reading
     * threads.
     */
    private volatile Set<Long> secureCampaigns = new HashSet<>();

    private final CCObjectsCache cache;

    public SecurePaymentController(long domainId, CCObjectsCache cache) {
        this.cache = cache;
        this.domainId = domainId;
    }

    /**
     * Expects the default value as JSON such as {"campaigns": ["Sales"]}. A malformed entry or a
     * name the campaign cache cannot resolve is logged and skipped, so other entries still load;
     * if the text itself cannot be parsed, the set becomes empty.
     */
    private void updateCampaigns(CAVFullValue val) {
        Set<Long> newSecureCampaigns = new HashSet<>();
        try {
            JSONArray campaigns = new JSONObject(new JSONTokener(val.getDefaultValue())).getJSONArray(CAMPAIGNS);
            String campaignName = null;
            for (int i = 0; i < campaigns.length(); i++) {
                try {
                    campaignName = campaigns.getString(i);
                    newSecureCampaigns.add(cache.getCampaigns().findByName(campaignName).getId());

                } catch (JSONException e) {
                    LOG.warn("Wrong campaign name format", e);
                } catch (Exception e) {
                    LOG.warn("Secure payment: could not find campaign " + campaignName, e);
                }
            }
        } catch (Exception e) {
            LOG.error("Error retrieving campaigns list from security CAV for domain " + domainId + " from " + val.getDefaultValue(), e);
            LOG.warn("disabling secure payment feature for domain=" + domainId);
            secureCampaigns = newSecureCampaigns;
            return;
        }
        secureCampaigns = newSecureCampaigns;
        LOG.debug("Update secure campaigns domain=" + domainId + " campaigns" + secureCampaigns);
    }

    /**
     * Registers the listener before reading the cache so a change arriving meanwhile is not lost;
     * leaves the set empty when the group or value is missing.
     */
    public void init() {
        cache.getCavs().addChangeListener(new CAVListener());

        if (cache.getCavGroups().findByName(SECURE_GROUP) == null) {
            return;
        }

        CAVFullValue cav = cache.getCavs().findByName(SECURE_CAV_CFG);

        if (cav == null) return;

        // The name lookup can return a same-named value from another group, so all values are
        // scanned for one whose group matches, ignoring case.
        if (!SECURE_GROUP.equals(cav.getCavGroup().getName())) {
            cav = null;
            for (CAVFullValue cv: cache.getCavs().getValues()) {
                if (SECURE_CAV_CFG.equals(cv.getName()) && SECURE_GROUP.equalsIgnoreCase(cv.getCavGroup().getName())) {
                    cav = cv;
                    break;
                }
            }
        }

        if (cav == null) {
            return;
        }

        updateCampaigns(cav);
    }

    public boolean isSecureCampaign(Long campaignId) {
        return campaignId != null ? secureCampaigns.contains(campaignId) : false;
    }

    /**
     * Returns true only for a secure campaign joining an empty, non-warm conference; a non-secure
     * campaign returns false unless the conference is already secure, which throws
     * NEW_PARTICIPANT.
     */
    public boolean validateOnAddToConference(Long campaignIdToAdd, boolean warm, int count, boolean isSecure) throws SecurePaymentException {
        // No campaign and no participants means nothing to check, even for a secure conference.
        if (campaignIdToAdd == null && count < 1) {
            return false;
        }
        // a secure conference accepts no new participants
        if (isSecure) {
            throw newParticipantException();
        }

        // checking the campaign being added
        if (!isSecureCampaign(campaignIdToAdd)) {
            return false;
        }
        // a secure campaign may only join a conference without other participants
        if (count > 0) {
            throw new SecurePaymentException(SecurePaymentException.SecurePaymentFailReason.TOO_MANY_PARTICIPANTS);
        }

        // Checked after count, so a warm join into a busy conference reports
        // TOO_MANY_PARTICIPANTS.
        if (warm) {
            throw new SecurePaymentException(SecurePaymentException.SecurePaymentFailReason.WARM_CONFERNCE);
        }

        return true;
    }

    public SecurePaymentException newParticipantException() {
        return new SecurePaymentException(SecurePaymentException.SecurePaymentFailReason.NEW_PARTICIPANT);
    }
}
