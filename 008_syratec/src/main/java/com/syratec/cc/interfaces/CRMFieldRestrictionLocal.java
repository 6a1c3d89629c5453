/*
 * Entity for one CRM field restriction, whose data is read and set whole as a value object.
 */
package com.syratec.cc.interfaces;

import com.syratec.datamodel.EntityLocal;

public interface CRMFieldRestrictionLocal extends EntityLocal<Long> {

	Long getId();

	CRMFieldRestrictionValue getCRMFieldRestrictionValue();

	void setCRMFieldRestrictionValue(CRMFieldRestrictionValue crmFieldRestrictionValue);

}
