/*
 * Holds report criteria in order, plus the field names of criteria added with DO_NOT_USE_IN_WHERE,
 * which doNotUseInWhere then reports.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.ReportCriteria;

import java.util.ArrayList;
import java.util.List;

/**
 * class to store report criterias with some flags
 *
 */
public class CriteriaList extends ArrayList<ReportCriteria>
{
	public enum CriteriaFlags
	{
		DO_NOT_USE_IN_WHERE
	};
	
	private final List<String> fakeFields = new ArrayList<String>();
	
	public CriteriaList()
	{
	}
	
	/**
	 * Copies both the criteria and the flagged names, so the copy answers doNotUseInWhere the same
	 * way.
	 */
	public CriteriaList(CriteriaList src)
	{
		this.addAll(src);
		fakeFields.addAll(src.fakeFields);
	}

	public boolean add(ReportCriteria criteria, CriteriaFlags flags)
	{
		if (flags == CriteriaFlags.DO_NOT_USE_IN_WHERE)
		{
			fakeFields.add(criteria.getFieldName());
		}
		return this.add(criteria);
	}
	
	public boolean doNotUseInWhere(String fieldName)
	{
		return fakeFields.contains(fieldName);
	}
}
