/*
 * Extends the legacy CRM criteria with a dncOption. The copy constructor takes the filter
 * conditions, grouping type, filter expression and sort conditions from another criteria, while
 * dncOption stays null until setDncOption is called.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.crm.LegacyCrmCriteriaImpl;
import com.syratec.cc.interfaces.LegacyCrmCriteria;
import com.syratec.cc.interfaces.LegacyCrmCriteriaExt;

public class LegacyCrmCriteriaExtImpl extends LegacyCrmCriteriaImpl implements LegacyCrmCriteriaExt {

    private CrmLookupDncOption dncOption;

    public LegacyCrmCriteriaExtImpl() {
    }

    public LegacyCrmCriteriaExtImpl(LegacyCrmCriteria crmCriteria) {

        setFilterParams(crmCriteria.getConditions(),
                crmCriteria.getGroupingType(),
                crmCriteria.getFilterExpression());

        setSortConditions(crmCriteria.getSortConditions());
    }

    @Override
    public CrmLookupDncOption getDncOption() {
        return dncOption;
    }

    @Override
    public void setDncOption(CrmLookupDncOption dncOption) {
        this.dncOption = dncOption;
    }
}
