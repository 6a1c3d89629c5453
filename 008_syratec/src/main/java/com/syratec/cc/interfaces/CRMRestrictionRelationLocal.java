/*
 * Entity linking one CRM field id to one field restriction entity.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface CRMRestrictionRelationLocal extends EntityLocal<Long> {

	Long getId();

	CRMFieldId getCRMFieldId();

	CRMFieldRestrictionLocal getFieldRestriction();

}
