/*
 * Declares add and remove operations for switchover restrictions on the configuration, controller
 * and dialing controllers, and combined forms of both; each returns a boolean.
 */
package com.syratec.cc.campaign.impl.switchover;

/*
 * Helper adding allownance restrictions of all controllers.
 */
interface RestrictionControllersHelper {
    
    boolean addAllConfigurationRestrictions();
    boolean removeAllConfigurationRestrictions();
    
    boolean addAllControllerRestrictions();
    boolean removeAllControllerRestrictions();
    
    boolean addAllDialingControllerRestrictions();
    boolean removeAllDialingControllerRestrictions();
    
    boolean addAllRestrictions();
    boolean removeAllRestrictions();

}
