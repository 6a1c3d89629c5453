/*
 * Home for the links between CRM fields and their restrictions. It finds one link by key, returns
 * every restriction collection in a map keyed by Long, and reads, updates or removes the
 * restriction values of a single field.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityHome;

import java.util.Collection;
import java.util.Map;

import javax.ejb.FinderException;

public interface CRMRestrictionRelationLocalHome extends EntityHome<Long> {

	CRMRestrictionRelationLocal findByPrimaryKey(Long key) throws FinderException;

	Map<Long, Collection<CRMFieldRestrictionValue>> getFieldRestrictions();
	
	Collection<CRMFieldRestrictionValue> getFieldRestrictions(CRMFieldId fieldId);

	Collection<CRMFieldRestrictionValue> updateFieldRestrictions(CRMFieldId fieldId, Collection<CRMFieldRestrictionValue> values);

	void removeFieldRestrictions(CRMFieldId fieldId);

}
