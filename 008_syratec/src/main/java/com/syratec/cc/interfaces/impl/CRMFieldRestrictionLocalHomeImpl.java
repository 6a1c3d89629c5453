/*
 * Home for CRM field restriction entities; the generic entity home, keyed by Long ids, supplies
 * all its behaviour beyond wrapping ids.
 */
package com.syratec.cc.interfaces.impl;

import com.syratec.cc.interfaces.CRMFieldRestrictionLocal;
import com.syratec.cc.interfaces.CRMFieldRestrictionLocalHome;
import com.syratec.datamodel.entities.customer.CRMFieldRestriction;
import com.syratec.datamodel.impl.EntityHomeObject;
import com.syratec.datamodel.impl.EntityLocalObject;

public class CRMFieldRestrictionLocalHomeImpl
    extends EntityHomeObject<CRMFieldRestriction, CRMFieldRestrictionLocal, CRMFieldRestrictionLocalImpl, Long>
    implements CRMFieldRestrictionLocalHome {

	/**
	 * Binds the id to this home's partition, so the local object resolves the entity within that
	 * partition.
	 */
	private CRMFieldRestrictionLocal createLocalObject (Long id) {
		return EntityLocalObject.createLocalObject (CRMFieldRestrictionLocalImpl.class, getPartitionId (), id);
	}
}
