/*
 * Home for those entities; its only added lookup is findByPrimaryKey on the composite key, which
 * declares FinderException.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import javax.ejb.FinderException;

public interface PDCampaignDispositionAttributeLocalHome extends EntityHome<PDCampaignDispositionAttributePK> {
    PDCampaignDispositionAttributeLocal findByPrimaryKey(PDCampaignDispositionAttributePK key) throws FinderException;
}
