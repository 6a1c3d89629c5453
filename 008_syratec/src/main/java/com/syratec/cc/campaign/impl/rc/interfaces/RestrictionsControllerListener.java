package com.syratec.cc.campaign.impl.rc.interfaces;

/** @see RestrictionsController*/
//-------------------------------------------------------------------------------
public interface RestrictionsControllerListener<T> {

    /** onRestrictionsAdded
     * @param controller Restrictions Controller
     * */
    public void onRestrictionsAdded(RestrictionsController<T> controller);

    /** onRestrictionsRemoved
     * @param controller Restrictions Controller
     * */
    public void onRestrictionsRemoved(RestrictionsController<T> controller);
};
