/*
 * Holds a campaign strategy's filter: a list of CRM criteria conditions and how they combine,
 * either AND under ALL, OR under the other fixed groupings, or a custom expression that refers to
 * conditions by number. getFilterExpression turns that state into grouping text. setFilterParams
 * is the one place that replaces the state, and it checks a custom expression through
 * ConditionParser before touching any field. equals and hashCode treat null and empty condition
 * lists alike and look at the custom text only under CUSTOM.
 */
package com.syratec.cc.interfaces;

import com.syratec.expression.ConditionGrouping;
import com.syratec.expression.ConditionParser;
import com.syratec.expression.ExpressionException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

@XmlAccessorType(XmlAccessType.FIELD)
public class CampaignStrategyFilter extends XmlSerializable<CampaignStrategyFilter> {

    /**
     * Defaults to ALL, so a new filter joins its conditions with AND.
     */
    private ConditionGrouping conditionGrouping = ConditionGrouping.ALL; 
    private String customGrouping;
    private List<CrmCriteriaCondition> conditions = new ArrayList<CrmCriteriaCondition>();

    /**
     * Copies through setFilterParams, so a custom grouping is checked again and an invalid one
     * throws IllegalArgumentException.
     */
    protected void copy(CampaignStrategyFilter from) throws Exception {
        this.setFilterParams(from.conditions, from.conditionGrouping, from.customGrouping);
    }

    /**
     * Returns the held list itself, not a copy; changes made by the caller alter this filter and
     * its equality.
     */
    public List<CrmCriteriaCondition> getConditions() {
        return conditions;
    }

    public ConditionGrouping getGroupingType() {
        return conditionGrouping;
    }
    
    public String getFilterExpression() {
        // Null or empty conditions give an empty expression whatever the grouping.
        if (conditions == null || conditions.size() == 0) {
            return "";
        }
        
        if (this.conditionGrouping.equals(ConditionGrouping.CUSTOM)) {
            return this.customGrouping;
        } else {
            // Numbers conditions from 1: with ALL and three conditions this builds "1 AND 2 AND
            // 3", any other non-custom grouping gives "1 OR 2 OR 3", and a single condition gives
            // just "1".
            String op = this.conditionGrouping.equals(ConditionGrouping.ALL) ? " AND " : " OR ";
            StringBuilder exp = new StringBuilder();
            exp.append("1");
            for (int idx = 2; idx <= this.conditions.size(); idx++) {
                exp.append(op).append(String.valueOf(idx));
            }
            return exp.toString();
        }
    }        
    
    /**
     * Same as the four-argument form with a condition index offset of 0.
     */
    public void setFilterParams(List<CrmCriteriaCondition> conditions, ConditionGrouping conditionGrouping, String customGrouping) throws IllegalArgumentException {
        setFilterParams(conditions, conditionGrouping, customGrouping, 0);
    }
    
    public void setFilterParams(List<CrmCriteriaCondition> conditions, ConditionGrouping conditionGrouping, String customGrouping, int conditionIndexOffset) throws IllegalArgumentException {
        // Custom text is checked against the condition count and offset before any field changes,
        // so a rejected expression leaves the filter as it was; the ExpressionException is kept as
        // the cause.
        if (conditionGrouping.equals(ConditionGrouping.CUSTOM)) {            
            try {
                ConditionParser.checkExpression(conditionGrouping, customGrouping, conditions.size(), conditionIndexOffset);
            } catch (ExpressionException e) {
                throw new IllegalArgumentException("Incorrect custom grouping expression", e);
            }
        }
    
        if (conditions != null) {
            if (this.conditions == null) {
                this.conditions = new ArrayList<CrmCriteriaCondition>();
            }
            // Skips the copy when the caller passes this filter's own list, since clearing it
            // first would also empty the source and lose every condition.
            if (this.conditions != conditions) {
                this.conditions.clear();
                this.conditions.addAll(conditions);
            }
        } else {
            // A null argument stores null rather than an empty list; getFilterExpression and
            // equals both accept that state.
            this.conditions = null;
        }
        
        // customGrouping is stored even when the grouping is not CUSTOM, but only CUSTOM reads it.
        this.conditionGrouping = conditionGrouping;
        this.customGrouping = customGrouping;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((conditionGrouping == null) ? 0 : conditionGrouping.hashCode());
        result = prime * result + ((conditions == null || conditions.isEmpty()) ? 0 : conditions.hashCode());
        // Only the length is used, since equality ignores case and unused custom text.
        result = prime * result + ((conditionGrouping != ConditionGrouping.CUSTOM || customGrouping == null) ? 0 : customGrouping.length());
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
        CampaignStrategyFilter other = (CampaignStrategyFilter) obj;

        // Equality ignores customGrouping unless the grouping is CUSTOM, and treats null and
        // empty condition lists as the same. hashCode follows the same rules.
        if (!isGroupingEquals(other)) {
            return false;
        }

        if (!isConditionsEquals(other)) {
            return false;
        }

        return true;
    }

    /**
     * Groupings must match; under CUSTOM the expressions are compared ignoring case, so "1 and 2"
     * equals "1 AND 2".
     */
    private boolean isGroupingEquals(CampaignStrategyFilter filter) {
        boolean isEqual = false;
        if (filter.conditionGrouping.equals(this.conditionGrouping)) {
            if (this.conditionGrouping.equals(ConditionGrouping.CUSTOM)) {
                if (filter.customGrouping.equalsIgnoreCase(this.customGrouping)) {
                    isEqual = true;
                }
            } else {
                isEqual = true;
            }
        }
        return isEqual;
    }
    
    private boolean isConditionsEquals(CampaignStrategyFilter filter) {
        boolean isEqual = false;
        // Null or empty lists on both sides count as equal. Otherwise the lists must hold equal
        // conditions in the same order, and a null list never matches a non-empty one.
        if (((filter.conditions == null || filter.conditions.isEmpty()) && (this.conditions == null || this.conditions.isEmpty())) == true) {
            isEqual = true;
        } else if (filter.conditions != null) {
            isEqual = filter.conditions.equals(this.conditions);
        }
        return isEqual;
    }
}
