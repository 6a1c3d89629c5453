/*
 * Extends CrmCriteria with a readable and settable CrmLookupDncOption.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.CrmLookupDncOption;

public interface CrmCriteriaExt extends CrmCriteria {

	public void setDncOption( CrmLookupDncOption dncOption );

	public CrmLookupDncOption getDncOption();
}
