/*
 * Adds a getter and setter for a CrmLookupDncOption to the criteria contract.
 */
package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.CrmLookupDncOption;

public interface LegacyCrmCriteriaExt extends LegacyCrmCriteria {
    public void setDncOption(CrmLookupDncOption dncOption);

    public CrmLookupDncOption getDncOption();
}
