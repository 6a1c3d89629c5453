/*
 * Builds the AppAuxEntityLocalHome for one partition by passing the implementation class, its
 * interface and the partition id to EntityHomeObject.createHomeObject.
 */
package com.syratec.inf.interfaces;

import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.inf.interfaces.impl.AppAuxEntityLocalHomeImpl;

public class AppAuxEntityUtil {
	public static AppAuxEntityLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(AppAuxEntityLocalHomeImpl.class, AppAuxEntityLocalHome.class, partitionId);
	}
}
