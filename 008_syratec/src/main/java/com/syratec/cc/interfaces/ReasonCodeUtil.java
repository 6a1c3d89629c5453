/*
 * Builds the reason code home for one partition from its implementation class.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.ReasonCodeLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class ReasonCodeUtil {

	public static ReasonCodeLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(ReasonCodeLocalHomeImpl.class, ReasonCodeLocalHome.class, partitionId);
	}

}
