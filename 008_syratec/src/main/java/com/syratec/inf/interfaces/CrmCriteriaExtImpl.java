package com.syratec.inf.interfaces;

import com.syratec.cc.crm.CrmCriteriaImpl;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaExt;

/**
 * Contact lookup criteria that also tell whether (and how) the do-not-call status of the numbers
 * is looked up.
 */
public class CrmCriteriaExtImpl extends CrmCriteriaImpl implements CrmCriteriaExt {

    private CrmLookupDncOption dncOption;

    /**
     * The DNC option stays null until it is set.
     */
    public CrmCriteriaExtImpl() {
    }

    /**
     * Copies the filter and sort settings, and the DNC option when the source has one.
     */
    public CrmCriteriaExtImpl(CrmCriteria crmCriteria) {
        // Only the filter, sort and DNC settings of the source are taken over.
        setFilterParams(crmCriteria.getConditions(),
                crmCriteria.getGroupingType(),
                crmCriteria.getFilterExpression());

        setSortConditions(crmCriteria.getSortConditions());

        // A plain CrmCriteria has no DNC option, so the option then stays null.
        if (crmCriteria instanceof CrmCriteriaExt) {
            dncOption = ((CrmCriteriaExt) crmCriteria).getDncOption();
        }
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
