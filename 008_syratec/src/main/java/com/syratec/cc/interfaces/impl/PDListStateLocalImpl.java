/*
 * Local view of one list-state entity, which refers to both a campaign and a list. It resolves
 * those two related entities to their ids and passes flags, index, penetrated number and CRM data
 * straight to the entity. Priority, dialing priority and dialing ratio are read-only here. Both
 * value-object setters pass the current session to the entity along with the value.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDListStateExtValue;
import com.syratec.cc.interfaces.PDListStateLocal;
import com.syratec.cc.interfaces.PDListStateValue;
import com.syratec.datamodel.entities.customer.PDCampaign;
import com.syratec.datamodel.entities.customer.PDList;
import com.syratec.datamodel.entities.customer.PDListState;
import com.syratec.datamodel.impl.EntityLocalObject;

public class PDListStateLocalImpl extends EntityLocalObject<PDListState, PDListStateLocal, Long> implements PDListStateLocal {


	@Override
	public Long getCampaignId() {
		// Returns null when no campaign is attached instead of throwing, so callers must handle a
		// null id.
		PDCampaign c = getEntity().getCampaign();
		return c != null ? c.getId() : null ;
	}


	@Override
	public Long getPDListId() {
		// Same null handling as the campaign id: with no list attached, the result is null.
		PDList l = getEntity().getPDList();
		return l != null ? l.getId() : null ;
	}


	@Override
	public long getFlags() {
		return getEntity().getFlags();
	}


	@Override
	public void setFlags(long flags) {
		getEntity().setFlags(flags);
	}


	/**
	 * The boxed Byte lets null pass through in both directions, unlike the primitive int and long
	 * accessors.
	 */
	@Override
	public Byte getPenetratedNumber() {
		return getEntity().getPenetratedNumber();
	}


	@Override
	public void setPenetratedNumber(Byte penetratedNumber) {
		getEntity().setPenetratedNumber(penetratedNumber);
	}


	@Override
	public String getLastConsideredCRMData() {
		return getEntity().getLastConsideredCRMData();
	}


	@Override
	public void setLastConsideredCRMData(String lastConsideredCRMData) {
		getEntity().setLastConsideredCRMData(lastConsideredCRMData);
	}


	@Override
	public int getPriority() {
		return getEntity().getPriority();
	}


	@Override
	public int getDialingPriority() {
		return getEntity().getDialingPriority();
	}


	@Override
	public int getDialingRatio() {
		return getEntity().getDialingRatio();
	}


	@Override
	public int getIdx() {
		return getEntity().getIdx();
	}


	@Override
	public void setIdx(int idx) {
		getEntity().setIdx(idx);
	}


	@Override
	public PDListStateValue getPDListStateValue() {
		return getEntity().getPDListStateValue();
	}


	@Override
	public void setPDListStateValue(PDListStateValue value) {
		getEntity().setPDListStateValue(getCurrentSession(),value);
	}


	@Override
	public PDListStateExtValue getPDListStateExtValue() {
		return getEntity().getPDListStateExtValue();
	}


	@Override
	public void setPDListStateExtValue(PDListStateExtValue value) {
		getEntity().setPDListStateExtValue(getCurrentSession(),value);
		
	}

}
