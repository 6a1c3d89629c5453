/*
 * Creates and finds user settings records and returns each as a SccUserSettingsLocalImpl bound to
 * this home's partition. Creation persists a new entity holding the given config value and reads
 * its id only afterwards.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.SccUserSettingsLocal;
import com.syratec.cc.interfaces.SccUserSettingsLocalHome;
import com.syratec.datamodel.entities.customer.SccUserSettings;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;
import com.syratec.inf.interfaces.SccUserConfigValue;

import javax.ejb.ObjectNotFoundException;

public class SccUserSettingsLocalHomeImpl extends EntityHomeObject<SccUserSettings, SccUserSettingsLocal, SccUserSettingsLocalImpl, Long> implements SccUserSettingsLocalHome
{
  private SccUserSettingsLocal createLocalObject(Long primaryKey)
	{
    return EntityLocalObject.createLocalObject(SccUserSettingsLocalImpl.class, getPartitionId(), primaryKey);
  }

  public SccUserSettingsLocal create(SccUserConfigValue value)
  {
    SccUserSettings entity = new SccUserSettings();
    entity.setSccUserConfig(value);
    getCurrentSession().persist(entity);
    return createLocalObject(entity.getId());
  }

  /**
   * Loads the whole entity with a named query and throws ObjectNotFoundException when it is
   * absent. The wrapper is built from the loaded entity's id.
   */
  public SccUserSettingsLocal findById(Long id) throws ObjectNotFoundException
  {
    SccUserSettings e = (SccUserSettings)getNamedQuery("SccUserSettings.findById")
                        .setParameter("id", id).uniqueResult();
    if (e == null) {
      throw new ObjectNotFoundException("Unable to find SccUserSettings by ID " + id);
    }

    return createLocalObject(e.getId());
  }
}
