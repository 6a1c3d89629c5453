/*
 * Local entity view, keyed by Long, that reads or replaces a user's whole SccUserConfigValue at
 * once.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;
import com.syratec.inf.interfaces.SccUserConfigValue;

public interface SccUserSettingsLocal
        extends EntityLocal<Long>
{
    SccUserConfigValue getSccUserConfigValue();

    void setSccUserConfigValue(SccUserConfigValue value);
}
