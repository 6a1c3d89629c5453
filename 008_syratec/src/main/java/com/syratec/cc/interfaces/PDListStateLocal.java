/*
 * Declares the local entity view of one list's state: campaign and list ids, dialing fields,
 * setters for flags, penetrated number, CRM data and index only, plus transfer through both value
 * forms.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface PDListStateLocal extends EntityLocal<Long> {

	Long getCampaignId();

	Long getPDListId();

	long getFlags();

	void setFlags(long flags);

	Byte getPenetratedNumber();

	void setPenetratedNumber(Byte penetratedNumber);

	String getLastConsideredCRMData();

	void setLastConsideredCRMData(String lastConsideredCRMData);

	int getPriority();

	int getDialingPriority();

	int getDialingRatio();

	int getIdx();

	void setIdx(int idx);

	PDListStateValue getPDListStateValue();

	void setPDListStateValue(PDListStateValue value);

	PDListStateExtValue getPDListStateExtValue();

	void setPDListStateExtValue(PDListStateExtValue value);

}
