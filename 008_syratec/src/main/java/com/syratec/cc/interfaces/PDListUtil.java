/*
 * Builds the list home for one partition by handing the implementation class, the home interface
 * and the partition id to EntityHomeObject.createHomeObject.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.PDListLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class PDListUtil {

	public static PDListLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(
			PDListLocalHomeImpl.class, PDListLocalHome.class, partitionId
		);
	}
}
