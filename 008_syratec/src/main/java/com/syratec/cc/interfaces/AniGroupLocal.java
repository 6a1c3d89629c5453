/*
 * Local entity view of an ANI group keyed by Long; replacing its value can fail when the group
 * holds too many ANIs.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface AniGroupLocal extends EntityLocal<Long> {

    public Long getId();

    public String getName();

    public String getDescription();

    public ANIGroupValue getANIGroupValue();

    public void setANIGroupValue(ANIGroupValue value) throws TooManyAnisInAGroupException;

}
