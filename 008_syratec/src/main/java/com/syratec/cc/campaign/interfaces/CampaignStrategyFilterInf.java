/*
 * Serializable strategy filter: a list of CRM conditions, how they are grouped, and a filter
 * expression string.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.expression.ConditionGrouping;

import java.io.Serializable;
import java.util.List;

public interface CampaignStrategyFilterInf extends Serializable {
   List<CrmCriteriaCondition> getConditions();
   ConditionGrouping getGroupingType();
   String getFilterExpression();
}
