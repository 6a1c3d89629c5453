/*
 * Finds a campaign's accumulated statistics entity by its Long primary key.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

public interface CampaignAccumulativeStatsLocalHome extends EntityHome<Long> {
	CampaignAccumulativeStatsLocal findByPrimaryKey(Long key) throws FinderException;

}
