/*
 * Home for SccUserSettingsLocal entities: create builds one from a config value, and findById
 * looks one up by Long key, throwing ObjectNotFoundException when absent.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;
import com.syratec.inf.interfaces.SccUserConfigValue;

import javax.ejb.ObjectNotFoundException;

public interface SccUserSettingsLocalHome
        extends EntityHome<Long>
{
    SccUserSettingsLocal create(SccUserConfigValue configValue);

    SccUserSettingsLocal findById(Long key)
            throws ObjectNotFoundException;
}
