/*
 * Gives callers the relation home for one partition, built by the generic entity home factory from
 * the implementation class and the home interface.
 */
package com.syratec.cc.interfaces;

import com.syratec.cc.interfaces.impl.CRMRestrictionRelationLocalHomeImpl;
import com.syratec.datamodel.impl.EntityHomeObject;

public class CRMRestrictionRelationUtil {

	public static CRMRestrictionRelationLocalHome getLocalHome(Long partitionId) {
		return EntityHomeObject.createHomeObject(CRMRestrictionRelationLocalHomeImpl.class,
				CRMRestrictionRelationLocalHome.class, partitionId);
	}

}
