/*
 * An older form of CRM criteria that stores sorting as a list of field names and a matching
 * descend array instead of sort condition objects. Its filter rules match the newer criteria: a
 * CUSTOM expression is checked on setFilterParams, and getFilterExpression joins the 1-based
 * condition numbers with AND or OR. setSortConditions splits sort conditions into the two parallel
 * structures, and getSortConditions rebuilds fresh condition objects from them. equals compares
 * grouping, conditions in order, and the rebuilt sort conditions.
 */
package com.syratec.cc.crm;

import com.syratec.cc.interfaces.LegacyCrmCriteria;
import com.syratec.cc.interfaces.LegacyCrmCriteriaCondition;
import com.syratec.cc.interfaces.LegacyCrmSortCondition;
import com.syratec.cc.interfaces.XmlSerializable;
import com.syratec.expression.ConditionGrouping;
import com.syratec.expression.ConditionParser;
import com.syratec.expression.ExpressionException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB would give CrmCriteriaImpl this same default root name, so both classes read and write the
 * same XML element name.
 */
@XmlRootElement(name="crmCriteriaImpl")
@XmlAccessorType (XmlAccessType.FIELD)
public class LegacyCrmCriteriaImpl  extends XmlSerializable<LegacyCrmCriteriaImpl> implements LegacyCrmCriteria
{

	private ConditionGrouping conditionGrouping = ConditionGrouping.ALL;
	
	private String customGrouping;
	
	private List<LegacyCrmCriteriaCondition> conditions = new ArrayList<LegacyCrmCriteriaCondition>();	
	
	private List<String> sortOrder = new ArrayList<String>();
	
	private boolean [] descend = new boolean[0];

	@Override
    protected void copy(LegacyCrmCriteriaImpl from) throws Exception
	{
		// sortOrder and descend are shared by reference with the source instance.
		this.setFilterParams(from.conditions, from.conditionGrouping, from.customGrouping);
		sortOrder = from.sortOrder;
		descend = from.descend;
	}

	public void setSortConditions(List<LegacyCrmSortCondition> sortConditions)
	{
		// A null or empty input resets both structures to fresh empty values.
		if(sortConditions == null || sortConditions.size() < 1)
		{
			this.sortOrder = new ArrayList<String>();
			this.descend = new boolean[0];
			return;
		}
		if(descend.length !=sortConditions.size())
		{
			// The array is reallocated only when the count changes; otherwise its slots are
			// overwritten in place.
			descend=new boolean[sortConditions.size()];
		}
		this.sortOrder.clear();
		int idx=0;
		for(LegacyCrmSortCondition crmCond: sortConditions)
		{
			this.sortOrder.add(crmCond.crmField);
			this.descend[idx++] = crmCond.descend;
		}
	}
	@Override
	public ConditionGrouping getGroupingType()
	{
		return conditionGrouping;
	}
	@Override 
	public List<LegacyCrmCriteriaCondition> getConditions()
	{
		return conditions;
	}
	@Override 
	public List<LegacyCrmSortCondition> getSortConditions()
	{
		// Builds new condition objects on every call; a field with no matching descend slot keeps
		// the default direction.
		List<LegacyCrmSortCondition> result = new ArrayList<LegacyCrmSortCondition>();
		int idx=0;
		for(String fieldName:this.sortOrder){
			LegacyCrmSortCondition cond = new LegacyCrmSortCondition();
			cond.crmField=fieldName;
			if(descend.length>idx )
			{
				cond.descend=descend[idx];
			}
			result.add(cond);
			idx++;
		}
		return result;
	}
	public void setFilterParams(List<LegacyCrmCriteriaCondition> conditions, ConditionGrouping conditionGrouping, String customGrouping) 
			throws IllegalArgumentException
	{
		if(conditionGrouping.equals(ConditionGrouping.CUSTOM))
		{
			try
			{
				// There is no index offset here; the conditions list must not be null when
				// grouping is CUSTOM.
				ConditionParser.checkExpression(conditionGrouping, customGrouping, conditions.size());
			}
			catch(ExpressionException e)
			{
				throw new IllegalArgumentException("Incorrect custom grouping expression", e);
			}
		}
		// Always a new list, so the caller's list and the previous list are never changed, and a
		// null input leaves an empty list.
		this.conditions = new ArrayList<LegacyCrmCriteriaCondition>();
		if(conditions!=null)
		{
			this.conditions.clear();
			this.conditions.addAll(conditions);
		}
		this.conditionGrouping = conditionGrouping;
		this.customGrouping=customGrouping;
	}
	
	@Override
	public String getFilterExpression()
	{
		if(this.conditions.size()==0) return "";
		if(this.conditionGrouping.equals(ConditionGrouping.CUSTOM))
		{
			return this.customGrouping;
		}
		else
		{
			String op=this.conditionGrouping.equals(ConditionGrouping.ALL) ? " AND " : " OR ";
			String exp="1";
			// For example, 3 conditions under a grouping other than ALL give "1 OR 2 OR 3".
			for(int idx=2;idx<=this.conditions.size();idx++)
			{
				exp+=op+String.valueOf(idx);
			}
			return exp;
		}
	}

	// hashCode uses only fields whose equality equals also requires.
	@Override
	public int hashCode()
	{
		int result = Objects.hashCode(this.conditionGrouping);
		result = 31 * result + this.conditions.size();
		result = 31 * result + this.sortOrder.size();
		return result;
	}

	@Override
	public boolean equals(Object obj)
    {
		// There is no identity shortcut, so an instance passes the same checks against itself.
		if (obj == null || !(obj instanceof LegacyCrmCriteriaImpl)) {
	           return false;
	    }

	    LegacyCrmCriteriaImpl anCrmCriteria = (LegacyCrmCriteriaImpl) obj;

	    if(!isGroupingEquals(anCrmCriteria))
	    {
	    	return false;
	    }
	    if(!isConditionsEquals(anCrmCriteria))
	    {
	    	return false;
	    }
	    if(!isSordOrderEquals(anCrmCriteria))
	    {
	    	return false;
	    }
	    return true;
	}
	
	
	
	private boolean isGroupingEquals(LegacyCrmCriteriaImpl anCrmCriteria)
    {
		boolean isEqual = false;
		if(anCrmCriteria.conditionGrouping.equals(this.conditionGrouping))
		{
			if(this.conditionGrouping.equals(ConditionGrouping.CUSTOM))
			{
				if(anCrmCriteria.customGrouping.equalsIgnoreCase(this.customGrouping))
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
    
    
	private boolean isConditionsEquals(LegacyCrmCriteriaImpl otherCriteria)
    {
    	List<LegacyCrmCriteriaCondition> otherConditions = otherCriteria.conditions;
		// Conditions must match one by one in the same order; [a, b] is not equal to [b, a].
		if(otherConditions.size() == this.conditions.size())
		{
			for(int i=0; i < this.conditions.size(); i++)
			{
				if(!this.conditions.get(i).equals(otherConditions.get(i)))
				{
					return false;
				}
				
			}
			return true;
		}
		else
		{
			return false;
		}
    }
  
    
	private boolean isSordOrderEquals(LegacyCrmCriteriaImpl otherCrmCriteria)
    {
		// Both sides are rebuilt through getSortConditions, so field names and directions are
		// compared pairwise, in order.
		List<LegacyCrmSortCondition> otherSortConditions = otherCrmCriteria.getSortConditions();
		List<LegacyCrmSortCondition> crmSortConditions = getSortConditions();
    	if(otherSortConditions.size() == crmSortConditions.size())
		{
			for(int i = 0; i < crmSortConditions.size(); i++)
			{
				if(!crmSortConditions.get(i).equals(otherSortConditions.get(i)))
				{
					return false;
				}
				
			}
			return true;
		}
		else
		{
			return false;
		}
    }
    
    
	@Override
    public String toString()
    {
    	// Only the sort field names are printed; sort directions are left out.
    	return "{" + (this.conditionGrouping.equals(ConditionGrouping.CUSTOM) ? "\""+ this.customGrouping + "\"" : this.conditionGrouping) + 
    			", conditions list:" + this.conditions + 
    			", sort by list:" + this.sortOrder + 
    			"}";
    }
	

}
