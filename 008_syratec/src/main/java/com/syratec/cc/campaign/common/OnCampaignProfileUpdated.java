/*
 * Callback receiving a changed dial profile; implementations may reject it with CampaignException.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.DialProfileFullValue;

interface OnCampaignProfileUpdated {
    void update(DialProfileFullValue dialProfile) throws CampaignException;
}
