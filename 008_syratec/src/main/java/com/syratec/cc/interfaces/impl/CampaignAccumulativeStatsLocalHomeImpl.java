/*
 * Home for accumulative campaign statistics; lookups and lifecycle come from the generic entity
 * home keyed by Long ids.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CampaignAccumulativeStatsLocal;
import com.syratec.cc.interfaces.CampaignAccumulativeStatsLocalHome;
import com.syratec.datamodel.entities.customer.CampaignAccumulativeStats;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

public class CampaignAccumulativeStatsLocalHomeImpl extends EntityHomeObject<CampaignAccumulativeStats, CampaignAccumulativeStatsLocal, CampaignAccumulativeStatsLocalImpl, Long> implements CampaignAccumulativeStatsLocalHome {
    
    /**
     * Wraps an id as a statistics local object bound to this home's partition, so lookups stay
     * within it.
     */
    private CampaignAccumulativeStatsLocal createLocalObject(Long id) {
        return EntityLocalObject.createLocalObject(CampaignAccumulativeStatsLocalImpl.class,
                                                    getPartitionId(), id);
    }
}
