/*
 * Carries a set of sort fields with their direction flags, a list of scalar values that lines up
 * with them, a version and a cycle time, all serialized through JAXB. setValues splits
 * CrmSortCondition objects into the fields list and the descend array, and getCrmSortConditions
 * builds them back, so index i of fields, descend and values refers to the same sort position.
 * copy takes the source's lists and array by reference.
 */
package com.syratec.cc.crm;

import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryDbFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.XmlSerializable;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType (XmlAccessType.FIELD)
public final class CrmSubValue extends XmlSerializable<CrmSubValue>
{
	@XmlElementRef
	private List<QueryDbFieldAlias> fields=null;
	
	@XmlElementRef
	private List<QueryScalar> values=null;

	private boolean[] descend=null;
	
	private long version;

	private long cycleTime;

	@Override
    protected void copy(CrmSubValue from) throws Exception
	{
		fields=from.fields;
		values=from.values;
		this.cycleTime=from.cycleTime;
		this.version=from.version;
		descend = from.descend;
	}

	
	public void setValues(List<CrmSortCondition> sortConditions, List<QueryScalar> values) 
			throws IllegalArgumentException
	{
		// A null list counts as size 0; a size mismatch throws before any field changes.
		final int fieldsSize  = sortConditions!=null ? sortConditions.size(): 0;
		final int valuesSize  = values != null ? values.size(): 0;
		if(fieldsSize != valuesSize)
		{
			throw new IllegalArgumentException("Number of fields(" + fieldsSize + ") should be the same number of values(" + valuesSize + ")");
		}
		this.values = values;
		if(fieldsSize == 0)
		{
			// With no sort fields, the fields and direction data are cleared, while values keeps
			// what was passed in (null or an empty list).
			fields=null;
			descend = null;
			return;
		}
		if(fields == null)
		{
			fields=new ArrayList<QueryDbFieldAlias>(sortConditions.size());
		}
		// The existing array is reused only when its length already matches.
		if(descend == null || descend.length != sortConditions.size())
		{
			descend=new boolean[sortConditions.size()];
		}
		fields.clear();
		int idx=0;
		for(CrmSortCondition crmCond: sortConditions)
		{
			this.fields.add(crmCond.sortValue);
			descend[idx++] = crmCond.descend;
		}
	}
	
	public List<CrmSortCondition> getCrmSortConditions(){
		if(fields == null)
		{
			// Returns null, not an empty list, when no fields are set.
			return null;
		}
		final List<CrmSortCondition> result = new ArrayList<CrmSortCondition>();
		int idx=0;
		for(QueryDbFieldAlias fieldAlias: this.fields)
		{
			CrmSortCondition cond = new CrmSortCondition();
			cond.sortValue=fieldAlias;
			// If descend is missing or shorter than fields, for example after deserialization, the
			// remaining conditions keep CrmSortCondition's default descend value.
			if(descend != null && descend.length>idx )
			{
				cond.descend=descend[idx];
			}
			result.add(cond);
			idx++;
		}
		return result;
	}

	public List<QueryScalar> getValues()
	{
		return this.values;
	}

	public long getCycleTime() {
		return cycleTime;
	}

	public void setCycleTime(long cycleTime) {
		this.cycleTime = cycleTime;
	}

	public long getVersion() {
		return version;
	}

	public void setVersion(long version) {
		this.version = version;
	}

}
