package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.PDCampaignLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

/**
 * Utility class PDCampaignUtil.
 */
public class PDCampaignUtil {

    /**
     * Retrieve the local home object for PDCampaign entity.
     *
     * @return Local home interface for PDCampaign.
     */
    public static PDCampaignLocalHome getLocalHome(final Long partitionId) {
        // Each call builds a home bound to the given partition, so the partition id sets the scope
        // of every lookup made through it.
        return EntityHomeObject.createHomeObject(PDCampaignLocalHomeImpl.class,PDCampaignLocalHome.class, partitionId);
    }

}
