/*
 * Base for workflow actions bound to one campaign by id, serialized as an XML attribute;
 * isObjectInUse reports whether a given campaign value is the one referenced.
 */
package com.syratec.cc.workflow.actions;

import com.syratec.cc.interfaces.PDCampaignValue;
import com.syratec.cc.workflow.Action;
import com.syratec.inf.interfaces.NamedValue;
import com.syratec.util.FieldAppender;

import javax.ejb.RemoveException;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class CampaignAction extends Action {
	public static final long NOT_SELECTED_CAMPAIGN = -1;

	@XmlAttribute
	protected long campaignId = -1;

	public CampaignAction() {
	}

	public CampaignAction(long campaignId) {
		this.campaignId = campaignId;
	}

	public long getCampaignId() {
		return campaignId;
	}

	public void setCampaignId(long campaignId) {
		this.campaignId = campaignId;
	}

	public String toString() {
		return FieldAppender.objectToString(this);
	}

	/**
	 * True only for a PDCampaignValue whose id equals campaignId; any other type, or null, gives
	 * false.
	 */
	public boolean isObjectInUse(NamedValue object) throws RemoveException {
		if (object instanceof PDCampaignValue) {
			PDCampaignValue campaign = (PDCampaignValue) object;
			if (campaign.getId() == campaignId) {
				return true;
			}
		}
		return false;
	}

}
