/*
 * Holds a list of criteria conditions with a grouping mode and an optional custom grouping
 * expression; only the two grouping fields are bound to XML. State changes go through
 * setFilterParams, which checks a CUSTOM expression before storing anything. getFilterExpression
 * builds an expression over the numbered conditions. equals and hashCode ignore case in the custom
 * expression and treat a null condition list the same as an empty one.
 */
package com.syratec.cc.interfaces;

import com.syratec.expression.ConditionGrouping;
import com.syratec.expression.ConditionParser;
import com.syratec.expression.ExpressionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class CrmFilterImpl implements CrmFilter {

    @XmlElement
    private ConditionGrouping conditionGrouping = ConditionGrouping.ALL;

    @XmlElement
    private String customGrouping;

    private List<CrmCriteriaCondition> conditions = new ArrayList<CrmCriteriaCondition>();

    
    /**
     * Copies the conditions and grouping of the given filter into this one.
     */
    protected void copy(CrmFilterImpl dst) throws Exception {
        // Going through setFilterParams means the source's CUSTOM expression is checked again, and
        // this filter gets its own copy of the list.
        setFilterParams(dst.conditions, dst.conditionGrouping, dst.customGrouping);
    }
    
    @Override
    public ConditionGrouping getGroupingType() {
        return conditionGrouping;
    }

    @Override
    public String getFilterExpression() {
        if (conditions != null && !conditions.isEmpty()) {
            if (conditionGrouping.equals(ConditionGrouping.CUSTOM)) {
                return customGrouping;
            } else {
                // Any grouping other than ALL or CUSTOM joins the conditions with OR.
                String op=conditionGrouping.equals(ConditionGrouping.ALL)?" AND ":" OR ";
                StringBuilder exp=new StringBuilder();
                exp.append("1");
                // Indices start at 1 and count up to the list size, so three conditions under ALL
                // give "1 AND 2 AND 3". One condition gives just "1".
                for(int idx=2;idx<=conditions.size();idx++)
                    exp.append(op).append(String.valueOf(idx));
                
                return exp.toString();
            }
            
        } else {
            // A null or empty list yields an empty string for every grouping, CUSTOM included.
            return "";
        }
    }

    @Override
    public List<CrmCriteriaCondition> getConditions() {
        return conditions;
    }

    public void setFilterParams(List<CrmCriteriaCondition> conditions, ConditionGrouping conditionGroping,
            String customGrouping) throws IllegalArgumentException {
    	setFilterParams(conditions, conditionGroping, customGrouping, 0);
    }

    public void setFilterParams(List<CrmCriteriaCondition> conditions, ConditionGrouping conditionGroping,
            String customGrouping, int conditionIndexOffset) throws IllegalArgumentException {
        // A null grouping falls back to ALL, the same default as the field.
        if (conditionGroping == null) {
            conditionGroping = ConditionGrouping.ALL;
        }
        // The check runs before any field is assigned, so a rejected expression leaves the filter
        // unchanged.
        if (conditionGroping.equals(ConditionGrouping.CUSTOM)) {
            try {
                ConditionParser.checkExpression(conditionGroping, customGrouping, conditions.size(), conditionIndexOffset);
            } catch (ExpressionException e) {
                throw new IllegalArgumentException("Incorrect custom grouping expression", e);
            }
        }
        if (conditions != null) {
            // Copying the list stops later changes to the caller's list from changing this filter.
            this.conditions = new ArrayList<CrmCriteriaCondition>(conditions);
        } else {
            this.conditions = null;
        }
        this.conditionGrouping = conditionGroping;
        // The custom expression is stored even when grouping is not CUSTOM, and it still counts in
        // equals and hashCode.
        this.customGrouping = customGrouping;
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((conditionGrouping == null) ? 0 : conditionGrouping.hashCode());
        // null and empty condition lists are equal, so they must hash alike
        result = prime * result + ((conditions == null || conditions.isEmpty()) ? 0 : conditions.hashCode());
        // The expression is upper-cased so that strings differing only in case, which
        // isGroupingEquals treats as equal, give the same hash.
        result = prime * result + ((customGrouping == null) ? 0 : customGrouping.toUpperCase().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof CrmFilterImpl))
            return false;

        CrmFilterImpl other = (CrmFilterImpl)obj;
        // Conditions are compared only after the grouping fields match.
        return isGroupingEquals(other) ? 
        		isConditionsEquals(other) : false;
    }

    private boolean isGroupingEquals(CrmFilterImpl filter) {
    	boolean isEqual = false;
    	// The == test covers the case where both expressions are null.
    	if (Objects.equals(conditionGrouping, filter.conditionGrouping) &&
    			(customGrouping == filter.customGrouping ||
    			 customGrouping != null && customGrouping.equalsIgnoreCase(filter.customGrouping))) {
    		isEqual = true;
    	}
    	return isEqual;
    }

    private boolean isConditionsEquals(CrmFilterImpl filter) {
    	boolean isEqual = false;
    	
    	// A null list and an empty list count as equal here.
    	if ((filter.conditions == null || filter.conditions.isEmpty()) &&
    			(conditions == null || conditions.isEmpty())) {
    		isEqual = true;
    	} else if (filter.conditions != null) {
    		// Otherwise the lists must hold equal conditions in the same order.
    		isEqual = filter.conditions.equals(conditions);
    	}
    	
    	return isEqual;
    }

}
