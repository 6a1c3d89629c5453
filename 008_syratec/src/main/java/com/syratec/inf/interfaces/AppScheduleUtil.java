/*
 * Gets the schedule home for a partition by passing the AppScheduleLocalHomeImpl class, the home
 * interface and the partition id to EntityHomeObject.createHomeObject.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.inf.interfaces.impl.AppScheduleLocalHomeImpl;

public class AppScheduleUtil extends Object {
    
	public AppScheduleUtil() {
        super();
    }
	
	public static AppScheduleLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(
				AppScheduleLocalHomeImpl.class, AppScheduleLocalHome.class, partitionId);
	}
	
}
