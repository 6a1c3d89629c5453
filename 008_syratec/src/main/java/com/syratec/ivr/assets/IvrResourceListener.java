/*
 * Callbacks that receive a light value on update, or an id and RoledId on removal.
 */
package com.syratec.ivr.assets;

import com.syratec.cc.interfaces.IvrResourceLightValue;
import com.syratec.cc.interfaces.RoledId;

public interface IvrResourceListener {
    void onUpdate(IvrResourceLightValue value);
    void onRemove(long ivrResourceId, RoledId roledId);
}
