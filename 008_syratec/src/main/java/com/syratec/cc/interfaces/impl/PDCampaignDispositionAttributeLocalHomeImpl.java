/*
 * Home object for campaign disposition attributes whose key combines a campaign id and a
 * disposition id. The base class is given the overridden getRealPrimaryKey, which turns that pair
 * into the embedded id the entity mapping uses. It does this by loading the referenced PDCampaign
 * and PDDisposition entities, so both must exist. A private helper builds local objects for a key
 * in this home's partition.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDCampaignDispositionAttributeLocal;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributeLocalHome;
import com.syratec.cc.interfaces.PDCampaignDispositionAttributePK;
import com.syratec.datamodel.entities.customer.PDCampaign;
import com.syratec.datamodel.entities.customer.PDCampaignDispositionAttribute;
import com.syratec.datamodel.entities.customer.PDCampaignDispositionAttributeEmbeddedId;
import com.syratec.datamodel.entities.customer.PDDisposition;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

import java.io.Serializable;

import javax.ejb.NoSuchEntityException;

public class PDCampaignDispositionAttributeLocalHomeImpl
	extends EntityHomeObject<PDCampaignDispositionAttribute, PDCampaignDispositionAttributeLocal, PDCampaignDispositionAttributeLocalImpl, PDCampaignDispositionAttributePK>
	implements PDCampaignDispositionAttributeLocalHome
{
	/**
	 * Converts the interface key into the mapped id: a key with campaign id 7 and id 3 becomes an
	 * embedded id holding campaign 7 and disposition 3. Either load may throw
	 * NoSuchEntityException when its row is missing.
	 */
	@Override
	protected Serializable getRealPrimaryKey( PDCampaignDispositionAttributePK id) throws NoSuchEntityException
	{
		PDCampaignDispositionAttributeEmbeddedId pk = new PDCampaignDispositionAttributeEmbeddedId(
			loadEntity( PDCampaign.class, id.getPDCampaignId()), 
			loadEntity( PDDisposition.class, id.getId()));

		return pk;
	}

	private PDCampaignDispositionAttributeLocal createLocalObject( PDCampaignDispositionAttributePK primaryKey)
	{
		return EntityLocalObject.createLocalObject( PDCampaignDispositionAttributeLocalImpl.class, getPartitionId(), primaryKey);
	}
}
