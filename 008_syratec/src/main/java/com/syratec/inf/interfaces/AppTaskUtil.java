/*
 * Gets the task home for a partition by passing AppTaskLocalHomeImpl, the home interface and the
 * partition id to EntityHomeObject.createHomeObject.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.inf.interfaces.impl.AppTaskLocalHomeImpl;

public class AppTaskUtil extends Object {
    
	public AppTaskUtil() {
        super();
    }
	
	public static AppTaskLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(
				AppTaskLocalHomeImpl.class, AppTaskLocalHome.class, partitionId);
	}
	
}
