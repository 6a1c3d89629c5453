/*
 * Reads and replaces the single configuration value of a user settings entity, forwarding both
 * calls to the entity from getEntity().
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SccUserSettingsLocal;
import com.syratec.datamodel.entities.customer.SccUserSettings;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.SccUserConfigValue;

public class SccUserSettingsLocalImpl extends EntityLocalObject<SccUserSettings, SccUserSettingsLocal, Long> implements SccUserSettingsLocal
{
  public SccUserConfigValue getSccUserConfigValue()
  {
    return getEntity().getSccUserConfig();
  }

  public void setSccUserConfigValue(SccUserConfigValue value)
  {
    getEntity().setSccUserConfig(value);
  }
}
