/*
 * Local object for one campaign disposition attribute, keyed by a pair of a campaign id and a
 * disposition id. It adds nothing to the base class except the same key conversion as its home. It
 * overrides getRealPrimaryKey to build the embedded id from the two loaded entities.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDCampaignDispositionAttributeLocal;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributePK;
import com.syratec.datamodel.entities.customer.PDCampaign;
import com.syratec.datamodel.entities.customer.PDCampaignDispositionAttribute;
import com.syratec.datamodel.entities.customer.PDCampaignDispositionAttributeEmbeddedId;
import com.syratec.datamodel.entities.customer.PDDisposition;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.io.Serializable;

import javax.ejb.NoSuchEntityException;

public class PDCampaignDispositionAttributeLocalImpl
	extends EntityLocalObject<PDCampaignDispositionAttribute, PDCampaignDispositionAttributeLocal, PDCampaignDispositionAttributePK>
	implements PDCampaignDispositionAttributeLocal
{
	/**
	 * Builds the entity's embedded id from the loaded campaign and disposition; a missing campaign
	 * or disposition surfaces as NoSuchEntityException rather than as an id pointing at nothing.
	 */
	@Override
	protected Serializable getRealPrimaryKey( PDCampaignDispositionAttributePK id) throws NoSuchEntityException
	{
		PDCampaignDispositionAttributeEmbeddedId pk = new PDCampaignDispositionAttributeEmbeddedId(
			loadEntity( PDCampaign.class, id.getPDCampaignId()), 
			loadEntity( PDDisposition.class, id.getId()));

		return pk;
	}
}
