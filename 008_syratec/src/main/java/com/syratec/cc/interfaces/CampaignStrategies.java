/*
 * Wraps a list of campaign strategies as an XML root element bound field by field, so it can be
 * read from and written to XML through its XmlSerializable base. The list is held privately: the
 * setter copies entries into it and the getter hands back a fresh copy, so callers never alter it
 * directly.
 */
package com.syratec.cc.interfaces;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class CampaignStrategies extends XmlSerializable<CampaignStrategies> {
    private List<CampaignStrategy> strategies = new ArrayList<CampaignStrategy>();

    /**
     * Takes over another instance's strategies through the copying setter, so both end up with
     * separate lists holding the same entries.
     */
    protected void copy(CampaignStrategies from) throws Exception {
        this.setCampaignStrategies(from.strategies);
    }
    
    public List<CampaignStrategy> getCampaignStrategies() {
        return new ArrayList<CampaignStrategy>(strategies);
    }
    
    public void setCampaignStrategies(List<CampaignStrategy> strategies) {
        this.strategies.clear();
        this.strategies.addAll(strategies);
    }
    
    /**
     * Names this class plus the condition and query-value classes that can sit inside a strategy,
     * for use by the XmlSerializable base.
     */
    protected Class[] getClassList() {
        return new Class[] {getClass(), CrmCriteriaCondition.class, CrmSortCondition.class, 
                            QueryScalar.class, QueryTimePeriod.class, QueryCrmFieldAlias.class, QueryCrmNumberFieldAlias.class,
                            QueryDbFunctionAlias.class, QueryMasterFieldAlias.class, QueryDispositionId.class, QueryLastNumberIndex.class, QueryBooleanConstAlias.class};
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((strategies == null) ? 0 : strategies.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CampaignStrategies other = (CampaignStrategies) obj;
        if (strategies == null) {
            if (other.strategies != null)
                return false;
        } else if (!strategies.equals(other.strategies))
            return false;
        return true;
    }
    
    
}
