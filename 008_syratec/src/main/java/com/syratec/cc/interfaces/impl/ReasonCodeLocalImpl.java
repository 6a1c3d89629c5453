/*
 * Presents one reason code entity through ReasonCodeLocal, forwarding each property to the entity
 * from getEntity(). The light-value setter passes the current session so the entity can apply the
 * value, and the campaign getter turns related campaign entities into local wrappers.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.PDCampaignLocal;
import com.syratec.cc.interfaces.ReasonCodeLightValue;
import com.syratec.cc.interfaces.ReasonCodeLocal;
import com.syratec.datamodel.entities.customer.PDCampaign;
import com.syratec.datamodel.entities.customer.ReasonCode;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.ReasonCodeType;

import java.util.HashSet;
import java.util.Set;

public class ReasonCodeLocalImpl extends EntityLocalObject<ReasonCode, ReasonCodeLocal, Long> implements ReasonCodeLocal
{
	public Long getId()
	{
		return getEntity().getId();
	}

	public String getName()
	{
		return getEntity().getName();
	}

	public void setName(String name)
	{
		getEntity().setName(name);
	}

  public ReasonCodeType getType()
  {
    return getEntity().getType();
  }

  public void setType(ReasonCodeType type)
  {
    getEntity().setType(type);
  }

  public Character getShortcut()
  {
    return getEntity().getShortcut();
  }

  public void setShortcut(Character shortcut)
  {
    getEntity().setShortcut(shortcut);
  }

  public boolean getEnabled()
  {
    return getEntity().getEnabled();
  }

  public void setEnabled(boolean enabled)
  {
    getEntity().setEnabled(enabled);
  }

  public boolean getPaidTime()
  {
    return getEntity().getPaidTime();
  }

  public void setPaidTime(boolean paidTime)
  {
    getEntity().setPaidTime(paidTime);
  }

  public Long getDomainId()
  {
    return getEntity().getDomainId();
  }

  public ReasonCodeLightValue getReasonCodeLightValue()
  {
    return getEntity().getReasonCodeLightValue();
  }

  /**
   * The current session travels with the value, and the entity performs the update.
   */
  public void setReasonCodeLightValue(ReasonCodeLightValue value)
  {
    getEntity().setReasonCodeLightValue(getCurrentSession(),value);
  }

  /**
   * Builds a new HashSet on each call, holding one PDCampaignLocalImpl per related campaign, keyed
   * by campaign id in this object's partition. Adding to or removing from it does not change the
   * entity's relation.
   */
  @Override
  public Set<PDCampaignLocal> getPDCampaigns()
  {
    Set<PDCampaign> campaigns = getEntity().getPDCampaigns();
    Set<PDCampaignLocal> result = new HashSet<PDCampaignLocal>();
    for (PDCampaign campaign : campaigns) {
      result.add(createLocalObject(PDCampaignLocalImpl.class, getPartitionId(), campaign.getId()));
    }
    return result;
  }
}
