/*
 * Builds a paged SQL lookup whose filter is the criteria's first condition, applied to the meta
 * field's table. An inner derived table selects distinct master-field columns, then filters,
 * orders and limits them. The outer select reads data and number fields from it and, when a DNC
 * option is set, left-joins the number and DNC fragments. The sign of limit picks the paging
 * direction and reaches the WHERE, ORDER BY and LIMIT parts together, while per-field SQL text
 * comes from CrmQueryFragments templates.
 */
package com.syratec.inf.crm.query;

import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.inf.crm.query.CrmQueryFragments.TemplateId;
import com.syratec.inf.crm.sql.CrmField;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;

import java.util.ArrayList;
import java.util.List;

public class AnyNumberLookupQueryBuilderImpl implements LookupPageableQueryBuilder {

	private CrmFieldInfoImpl metaField;
	private CrmFieldInfoImpl masterKeyField;
	
	private final CrmCriteriaCondition condition;
	private final CrmQueryFragments queryFragments;
	private final CrmCriteriaExt crmCriteria;
	private final List<CrmSortCondition> sortConditions = new ArrayList<CrmSortCondition>();	
	

	/**
	 * Only the first condition is used, so the criteria must have at least one. The fragment
	 * methods dereference metaField and masterKeyField, so the field list must hold a meta-group
	 * field and a master-group field with id -100. The loop stops once both are found.
	 */
	AnyNumberLookupQueryBuilderImpl(CrmCriteriaExt crmCriteria, CrmQueryFragments queryFragments) {
		this.crmCriteria = crmCriteria;
		this.queryFragments = queryFragments;
		condition = crmCriteria.getConditions().get(0);

		//get metaField and master table key
		for (CrmFieldInfoImpl fieldInfo : queryFragments.getAllFieldsInfo()) {
			if (fieldInfo.getFieldGroup().isMetaField()) {
				metaField = fieldInfo;
			}
			if (fieldInfo.getFieldGroup().isMasterField() && fieldInfo.getId() == -100L) {
				masterKeyField = fieldInfo;
			}
			
			if (metaField!= null && masterKeyField != null) {
				break;
			}
		}
		
		//keep only sorts by field aliases
		if (crmCriteria.getSortConditions() != null) {
			// Sorts on other kinds of value are dropped, because both the sort joins and the ORDER
			// BY cast the sort value to QueryCrmFieldAlias to get the field id.
			for (CrmSortCondition sortCondition : crmCriteria.getSortConditions()) {
				if (sortCondition.sortValue instanceof QueryCrmFieldAlias) {
					sortConditions.add(sortCondition);	
				}
			}
		}
	}

	@Override
	public String buildQuery(boolean firstPage, int limit) {
		StringBuilder query = new StringBuilder(4096);
		query.append("Select \n");
		query.append(getFieldsQueryFragment());
		query.append("From \n");
		query.append(getSubQueryFragment(firstPage, limit));
		query.append(getJoinsQueryFragment());
		return query.toString();

	}

    private String getFieldsQueryFragment() {
        StringBuilder fieldsFragment = new StringBuilder(2048);
        //master data fields

		fieldsFragment.append(queryFragments.getMasterFieldsListFragment());

        for (CrmFieldInfoImpl fieldInfo : queryFragments.getAllFieldsInfo()) {
            if (fieldInfo.getFieldGroup().isDataField()) {
                // The comma is added only when something precedes it; for example, if the master
                // fields list is empty, the first data field starts the list.
                if (fieldsFragment.length() > 0) {
                    fieldsFragment.append(",\n");
                }
                fieldsFragment.append(queryFragments.getQueryFragment(fieldInfo.getId(),
						TemplateId.SELECT_FROM_SUB_QUERY));
            } else if (fieldInfo.getFieldGroup().isNumber()) {
            	if (fieldsFragment.length() > 0) {
                    fieldsFragment.append(",\n");
                }
            	// With a DNC option the number column uses the join template, matching the
            	// per-number LEFT_JOIN fragments that getJoinsQueryFragment adds in the same case.
            	if (this.crmCriteria.getDncOption() != null) {
	            	fieldsFragment.append(queryFragments.getQueryFragment(fieldInfo.getId(),
							TemplateId.SELECT_FROM_JOIN));
            	} else {
	            	fieldsFragment.append(queryFragments.getQueryFragment(fieldInfo.getId(),
							TemplateId.SELECT_FROM_SUB_QUERY));
            	}
            }
        }
        //dnc fields for each number
        if (this.crmCriteria.getDncOption() != null) {
        	fieldsFragment.append(",\n");
        	fieldsFragment.append(queryFragments.getDncFieldsListFragment());
        }
        
		fieldsFragment.append("\n");
        return fieldsFragment.toString();
    }

    private String getJoinsQueryFragment() {
		StringBuilder joins = new StringBuilder();
		// Joins are added only with a DNC option: one LEFT_JOIN per number field, then the DNC
		// join, matching the join-based and DNC columns in the select list.
		if (this.crmCriteria.getDncOption() != null) {
			for (CrmFieldInfoImpl fieldInfo : queryFragments.getAllFieldsInfo()) {
				if (fieldInfo.getFieldGroup().isNumber()) {
					joins.append(queryFragments.getQueryFragment(fieldInfo.getId(), TemplateId.LEFT_JOIN));		
				}
			}
			joins.append(queryFragments.getDncLeftJoinFragment());				
		}
		return joins.toString();
    }
    
	private String getSubQueryFragment(boolean firstPage, int limit) {
		StringBuilder subQuery = new StringBuilder(2048);
		subQuery.append("( Select distinct\n");
		subQuery.append(getFieldsSubQueryFragment());
		subQuery.append(getFromSubQueryFragment());
		subQuery.append(getJoinsSubQueryFragment());
		// A positive limit means ascending key order and rows after the bound, and any other value
		// means descending order and rows up to it. For limit -20 the subquery gets Desc, <= ? and
		// Limit 20, and zero takes the descending branch with Limit 0.
		subQuery.append(getWhereSubQueryFragment(firstPage, limit > 0));
		subQuery.append(getOrderSubQueryFragment(limit > 0));
		subQuery.append(" Limit ");
		subQuery.append(limit > 0 ? limit : -limit);
		subQuery.append("\n");
		subQuery.append(" ) as ");
		// The derived table takes the master key table's alias, so column references qualified
		// with that alias resolve against it.
		subQuery.append(masterKeyField.getTableAlias());
		subQuery.append("\n");
		return subQuery.toString();
	}
	
	private String getFieldsSubQueryFragment() {
		StringBuilder fields = new StringBuilder(128);
		for (CrmFieldInfoImpl fieldInfo : queryFragments.getAllFieldsInfo()) {
			if (fieldInfo.getFieldGroup().isMasterField()) {
				if (fields.length() > 0) {
					fields.append(",\n");
				}
				fields.append(" ").append(fieldInfo.getTableAlias()).append(".").append(fieldInfo.getTableFieldName());
			}
		}
		if (fields.length() > 0) {
			fields.append("\n");
		}
		return fields.toString();
		
	}
	
	private String getFromSubQueryFragment() {
		StringBuilder from = new StringBuilder();
		from.append(" From ").append(metaField.getTableName()).append(" as ").append(metaField.getTableAlias()).append("\n");
		return from.toString();
	}
	
	private String getJoinsSubQueryFragment() {
		StringBuilder joins = new StringBuilder(512);

		// Meta table rows are tied to their record by crm_fk being equal to the master key
		// expression.
		joins.append(" Inner Join ").append(masterKeyField.getTableName()).append(" as ").append(masterKeyField.getTableAlias())
			.append(" on ").append(metaField.getTableAlias())
			.append(".crm_fk = ").append(queryFragments.getMasterTableKey()).append("\n");

		//sorts
		for (CrmSortCondition sortCondition : sortConditions) {
			QueryCrmFieldAlias alias =(QueryCrmFieldAlias) sortCondition.sortValue;
			// Each kept sort field gets its LEFT_JOIN inside the subquery, so ORDER BY can use it
			// before LIMIT applies.
			joins.append(queryFragments.getQueryFragment(alias.getFieldId(), TemplateId.LEFT_JOIN));
			joins.append("\n");
		}
		
		return joins.toString();
	}
	
	private String getWhereSubQueryFragment(boolean firstPage, boolean straightOrder) {
		StringBuilder where = new StringBuilder();
		where.append(" Where ");
		SqlQueryParameter sqlQueryParameter = new CrmField((QueryCrmFieldAlias) this.condition.leftValue,
				this.metaField, this.metaField.getTableAlias(), null, true);
		where.append(sqlQueryParameter.getSqlCompareString(this.condition.operator, this.condition.rightValue));
		// On later pages a positional ? is compared with the master key, and the caller must bind
		// it. The comparison flips with the direction: > ? for ascending, <= ? for descending.
		if (!firstPage) {
			where.append(" AND ").append(queryFragments.getMasterTableKey()).append(straightOrder ? " > ? " : " <= ? ");
		}
		where.append("\n");
		return where.toString();
	}

	private String getOrderSubQueryFragment(boolean straightOrder) {
		StringBuilder orderBy = new StringBuilder();
		for (CrmSortCondition sortCondition : sortConditions) {
			QueryCrmFieldAlias alias =(QueryCrmFieldAlias) sortCondition.sortValue;
			CrmFieldInfoImpl fieldInfo = queryFragments.getFieldInfo(alias.getFieldId());
			SqlQueryParameter queryField = new CrmField(alias, fieldInfo, fieldInfo.getTableAlias(), null, true);
			if (orderBy.length() > 0) {
				orderBy.append(", ");
			}
			orderBy.append(queryField.getSelectAlias());
			if (sortCondition.descend) {
				orderBy.append(" DESC ");
			}
		}

		if (orderBy.length() > 0) {
			orderBy.append(", ");
		}
		//crm_pk
		orderBy.append(queryFragments.getMasterTableKey());
		orderBy.append(straightOrder ? " Asc " : " Desc ");
		orderBy.append("\n");

		return " Order By " + orderBy.toString();
	}

}
