/*
 * Local entity view of a locale keyed by Long, exposing its String locale id.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface LocaleLocal extends EntityLocal<Long> {
    public String getLocaleId();
}
