/*
 * A JAXB-serializable filter and sort criteria: a list of conditions joined by a grouping mode,
 * which is ALL, CUSTOM with its own expression, or otherwise OR, plus a list of sort conditions.
 * setFilterParams checks a CUSTOM expression with ConditionParser before storing anything, and
 * getFilterExpression turns the grouping into an expression over 1-based condition numbers. copy
 * takes another instance's state, sending its conditions through setFilterParams so the custom
 * expression is checked again. equals compares custom text case-insensitively and treats null and
 * empty lists as equal.
 */
package com.syratec.cc.crm;

import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryBooleanConstAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryCrmNumberFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryDispositionId;
import com.syratec.cc.interfaces.QueryLastNumberIndex;
import com.syratec.cc.interfaces.QueryMasterFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.cc.interfaces.XmlSerializable;
import com.syratec.expression.ConditionGrouping;
import com.syratec.expression.ConditionParser;
import com.syratec.expression.ExpressionException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
public class CrmCriteriaImpl extends XmlSerializable<CrmCriteriaImpl> implements CrmCriteria
{

    // ALL is the default grouping, so a new instance joins its conditions with AND.
    private ConditionGrouping conditionGrouping = ConditionGrouping.ALL;

    private String customGrouping;

    @XmlElementWrapper
    private List<CrmCriteriaCondition> conditions = new ArrayList<>();

    @XmlElementWrapper
    private List<CrmSortCondition> sortConditions = new ArrayList<>();

    @SuppressWarnings ("unchecked")
	@Override
    protected Class[] getClassList()
    {
		// Alongside this class, this lists the condition, sort and query value types that can
		// appear inside the lists, for the XML binding.
		Class[] classes = {getClass(), 
				CrmCriteriaCondition.class, 
				CrmSortCondition.class,
				QueryScalar.class,
				QueryTimePeriod.class,
				QueryCrmFieldAlias.class,
				QueryCrmNumberFieldAlias.class,
				QueryDbFunctionAlias.class,
				QueryMasterFieldAlias.class,
				QueryDispositionId.class,
				QueryLastNumberIndex.class,
				QueryBooleanConstAlias.class
		};
	    return classes;
    }

    @Override
    protected void copy(CrmCriteriaImpl from)
            throws Exception
    {
        this.setFilterParams(from.conditions, from.conditionGrouping, from.customGrouping);
        // The sort list is shared by reference with the source, while the conditions are copied
        // into this instance's own list.
        this.sortConditions = from.sortConditions;
    }

    public void setSortConditions(List<CrmSortCondition> sortConditions)
    {
        // A null argument becomes an empty list, so this setter never stores null.
        if (sortConditions == null)
        {
            sortConditions = new ArrayList<>();
        }
        this.sortConditions = sortConditions;
    }

    @Override
    public ConditionGrouping getGroupingType()
    {
        return conditionGrouping;
    }

    @Override
    public List<CrmCriteriaCondition> getConditions()
    {
        return conditions;
    }

    @Override
    public List<CrmSortCondition> getSortConditions()
    {
        return sortConditions;
    }

    public void setFilterParams(List<CrmCriteriaCondition> conditions, ConditionGrouping conditionGrouping, String customGrouping)
            throws IllegalArgumentException
    {
        // Offset 0 means condition numbering is checked from the start.
        setFilterParams(conditions, conditionGrouping, customGrouping, 0);
    }

    public void setFilterParams(List<CrmCriteriaCondition> conditions, ConditionGrouping conditionGrouping, String customGrouping,
            int conditionIndexOffset)
            throws IllegalArgumentException
    {
        // conditionGrouping must not be null; for CUSTOM the conditions list must also be
        // non-null, since its size is read before the null check below.
        if (conditionGrouping.equals(ConditionGrouping.CUSTOM))
        {
            try
            {
                // The parser receives the condition count and index offset along with the
                // expression; any ExpressionException becomes an IllegalArgumentException, and no
                // field changes.
                ConditionParser.checkExpression(conditionGrouping, customGrouping, conditions.size(), conditionIndexOffset);
            }
            catch (ExpressionException e)
            {
                throw new IllegalArgumentException("Incorrect custom grouping expression", e);
            }
        }
        if (conditions != null)
        {
            if (this.conditions == null)
            {
                this.conditions = new ArrayList<>();
            }
            // The input is copied before the clear because the caller may pass this instance's own
            // list (for example from getConditions()); clearing first would empty the source and
            // lose every condition.
            List<CrmCriteriaCondition> source = new ArrayList<>(conditions);
            this.conditions.clear();
            this.conditions.addAll(source);
        }
        else
        {
            // A null input is stored as null and not as an empty list.
            this.conditions = null;
        }
        this.conditionGrouping = conditionGrouping;
        this.customGrouping = customGrouping;
    }

    @Override
    public String getFilterExpression()
    {
        // With no conditions the expression is empty, whatever the grouping.
        if (conditions.size() == 0)
            return "";
        if (conditionGrouping.equals(ConditionGrouping.CUSTOM))
        {
            return customGrouping;
        }
        else
        {
            // Any grouping other than ALL or CUSTOM joins the conditions with OR.
            String op = conditionGrouping.equals(ConditionGrouping.ALL) ? " AND " : " OR ";
            StringBuilder exp = new StringBuilder();
            exp.append("1");
            // Conditions are numbered from 1; for example, 3 conditions under ALL give "1 AND 2
            // AND 3", and one condition gives just "1".
            for (int idx = 2; idx <= conditions.size(); idx++)
            {
                exp.append(op).append(String.valueOf(idx));
            }
            return exp.toString();
        }
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((conditionGrouping == null) ? 0 : conditionGrouping.hashCode());
        result = prime * result + ((conditions == null) ? 0 : conditions.hashCode());
        result = prime * result + ((customGrouping == null) ? 0 : customGrouping.hashCode());
        result = prime * result + ((sortConditions == null) ? 0 : sortConditions.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // instanceof lets a subclass instance compare equal to this class.
        if (!(obj instanceof CrmCriteriaImpl))
            return false;

        CrmCriteriaImpl other = (CrmCriteriaImpl) obj;

        if (!isGroupingEquals(other))
        {
            return false;
        }
        if (!isConditionsEquals(other))
        {
            return false;
        }
        if (!isSordOrderEquals(other))
        {
            return false;
        }
        return true;
    }

    private boolean isGroupingEquals(CrmCriteriaImpl anCrmCriteria)
    {
        boolean isEqual = false;
        // The other side's grouping is read first; customGrouping matters only under CUSTOM and is
        // compared ignoring case, so "1 and 2" equals "1 AND 2".
        if (anCrmCriteria.conditionGrouping.equals(this.conditionGrouping))
        {
            if (this.conditionGrouping.equals(ConditionGrouping.CUSTOM))
            {
                if (anCrmCriteria.customGrouping.equalsIgnoreCase(this.customGrouping))
                {
                    isEqual = true;
                }
            }
            else
            {
                isEqual = true;
            }
        }
        return isEqual;
    }

    private boolean isConditionsEquals(CrmCriteriaImpl anCrmCriteria)
    {
        return areListsEqual(anCrmCriteria.conditions, this.conditions);
    }

    private boolean isSordOrderEquals(CrmCriteriaImpl anCrmCriteria)
    {
        return areListsEqual(anCrmCriteria.sortConditions, this.sortConditions);
    }

    // Null and empty lists are treated as equal
    private boolean areListsEqual(List<?> list1, List<?> list2)
    {
        boolean isEqual = false;
        // For example, null against [] is equal, [] against [a] is not, and two non-empty lists
        // fall through to List.equals, which compares element by element in order.
        if ((list1 == null || list1.isEmpty()) && (list2 == null || list2.isEmpty()))
        {
            isEqual = true;
        }
        else if (list1 != null)
        {
            isEqual = list1.equals(list2);
        }
        return isEqual;
    }

    @Override
    public String toString()
    {
    	// A CUSTOM grouping is shown as its quoted expression; any other grouping is shown as the
    	// enum value.
    	return "{" + (conditionGrouping.equals(ConditionGrouping.CUSTOM) ? "\""+ customGrouping + "\"" : conditionGrouping) + 
    			", conditions list:" + conditions + 
    			", sort by list:" + sortConditions + 
    			"}";
    }


}
