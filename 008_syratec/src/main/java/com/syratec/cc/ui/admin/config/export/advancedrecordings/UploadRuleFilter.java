/*
 * Holds a filter made of CRM criteria conditions plus a rule for how they combine, and turns that
 * rule into an expression string over 1-based condition numbers. All, any and custom grouping are
 * set together through setFilterParams, which validates a custom expression before storing
 * anything, and copy reuses that same path. getFilterExpression derives "1 AND 2 ..." or "1 OR 2
 * ..." from the list size unless a custom expression was given. getClassList supplies the
 * XmlSerializable base with every class that can appear inside the condition tree.
 */
package com.syratec.cc.ui.admin.config.export.advancedrecordings;

import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryBooleanConstAlias;
import com.syratec.cc.interfaces.QueryCavFieldAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryCrmNumberFieldAlias;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryDispositionId;
import com.syratec.cc.interfaces.QueryLastNumberIndex;
import com.syratec.cc.interfaces.QueryMasterFieldAlias;
import com.syratec.cc.interfaces.QueryRecordingFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.cc.interfaces.XmlSerializable;
import com.syratec.expression.ConditionGrouping;
import com.syratec.expression.ConditionParser;
import com.syratec.expression.ExpressionException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@NoArgsConstructor
@EqualsAndHashCode
public final class UploadRuleFilter extends XmlSerializable<UploadRuleFilter> implements Serializable
{
	private static final long serialVersionUID = -4229396500223799890L;

	/**
	 * New filters combine their conditions with AND until setFilterParams says otherwise.
	 */
	private ConditionGrouping conditionGrouping = ConditionGrouping.ALL;
	/**
	 * Stored upper-cased, and only used by getFilterExpression when the grouping is CUSTOM.
	 */
	private String customGrouping;
	private List<CrmCriteriaCondition> conditions = new ArrayList<CrmCriteriaCondition>();

	@Override
	protected void copy(UploadRuleFilter from) throws Exception
	{
		setFilterParams(from.conditions, from.conditionGrouping, from.customGrouping);
	}

	/**
	 * Returns the live list, so changes made by callers alter this filter directly.
	 */
	public List<CrmCriteriaCondition> getConditions()
	{
		return this.conditions;
	}

	public ConditionGrouping getGroupingType()
	{
		return this.conditionGrouping;
	}

	/**
	 * An empty condition list gives "" for every grouping, including CUSTOM.
	 */
	public String getFilterExpression()
	{
		if (this.conditions.isEmpty()) {
			return "";
		}
		if (this.conditionGrouping == ConditionGrouping.CUSTOM) {
			return this.customGrouping;
		}

		// Any grouping other than ALL or CUSTOM is joined with OR.
		String op = this.conditionGrouping == ConditionGrouping.ALL ? " AND " : " OR ";
		StringBuilder exp = new StringBuilder();
		exp.append("1");
		// Numbers start at 1, so three conditions under ALL give "1 AND 2 AND 3", and a single
		// condition gives just "1".
		for (int idx = 2; idx <= this.conditions.size(); idx++) {
			exp.append(op).append(String.valueOf(idx));
		}
		return exp.toString();
	}

	public void setFilterParams(List<CrmCriteriaCondition> conditions, ConditionGrouping conditionGrouping, String customGrouping)
	{
		setFilterParams(conditions, conditionGrouping, customGrouping, 0);
	}

	/**
	 * The offset is handed to the expression check so custom numbering can start past 1; the
	 * three-argument overload passes 0.
	 */
	public void setFilterParams(List<CrmCriteriaCondition> conditions, ConditionGrouping conditionGrouping, String customGrouping, int conditionIndexOffset)
	{
		if (conditionGrouping == ConditionGrouping.CUSTOM)
		{
			try {
				// The check runs before any field is written, so a bad expression leaves the
				// filter as it was and surfaces as IllegalArgumentException.
				ConditionParser.checkExpression(conditionGrouping, customGrouping, conditions.size(), conditionIndexOffset);
			}
			catch (ExpressionException e) {
				throw new IllegalArgumentException("Incorrect custom grouping expression", e);
			}
		}

		if (conditions != null) {
			if (this.conditions == null) {
				this.conditions = new ArrayList<CrmCriteriaCondition>();
			}
			// Copying first keeps the data when the caller passes this filter's own list, as
			// getConditions or copy from itself would; clearing before adding would empty it.
			List<CrmCriteriaCondition> copied = new ArrayList<CrmCriteriaCondition>(conditions);
			this.conditions.clear();
			this.conditions.addAll(copied);
		}
		else {
			this.conditions = null;
		}

		this.conditionGrouping = conditionGrouping;
		// Upper-casing with a fixed English locale gives the same text whatever the default
		// locale, so "1 and 2" is stored as "1 AND 2".
		this.customGrouping = customGrouping == null ? null : customGrouping.toUpperCase(Locale.ENGLISH);
	}

	@Override
	protected Class[] getClassList() {
		return new Class[] { getClass(), CrmCriteriaCondition.class, CrmSortCondition.class, QueryScalar.class, QueryTimePeriod.class,
				QueryCrmFieldAlias.class, QueryCrmNumberFieldAlias.class, QueryDbFunctionAlias.class, QueryMasterFieldAlias.class,
				QueryDispositionId.class, QueryLastNumberIndex.class, QueryBooleanConstAlias.class, QueryCavFieldAlias.class, QueryRecordingFieldAlias.class };
	}
}
