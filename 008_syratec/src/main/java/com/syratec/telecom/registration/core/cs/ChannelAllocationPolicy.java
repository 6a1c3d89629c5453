/*
 * Contract for looking up a per-billing-group inbound reservation share, with a fallback default
 * and refresh.
 */
package com.syratec.telecom.registration.core.cs;

import java.util.Map;

public interface ChannelAllocationPolicy {

  public void update();

  public float getInboundReservationPercents(String billingGroupName);

  public void setDefaultValue(float value);

  public float getDefaultValue();

  public Map<String, Float> entries();

}
