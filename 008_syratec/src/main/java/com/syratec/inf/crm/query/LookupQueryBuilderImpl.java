/*
 * Builds SQL text for CRM lookups in two shapes: a paged query that skips past the previous page
 * with a keyset condition, and a non-paged query that wraps the same select in an outer select
 * aliased wrapped_result_set_alias. Both shapes share one CrmCriteriaQueryBuilder made in the
 * constructor. Its joined fields decide whether Distinct is used, which data fields are read from
 * joins or from sub-queries, and which left joins are emitted. When the criteria carry a DNC
 * option, DNC columns, a DNC join and a DNC where condition are added throughout.
 */
package com.syratec.inf.crm.query;

import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.inf.crm.CrmCriteriaQueryBuilder;
import com.syratec.inf.crm.sql.CrmField;
import com.syratec.inf.crm.sql.SqlQueryParameter;
import com.syratec.inf.crm.sql.SqlQueryParameterFactory;
import com.syratec.inf.crm.structure.CrmFieldInfoImpl;
import com.syratec.util.StrUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jboss.logging.Logger;

public class LookupQueryBuilderImpl  implements LookupPageableQueryBuilder, LookupNonpageableQueryBuilder{
    private static final Logger    log = Logger.getLogger(LookupQueryBuilderImpl.class);

    private final CrmCriteriaQueryBuilder criteriaBuilder;
    private final CrmCriteriaExt crmCriteria;
    private final CrmQueryFragments queryFragments;
    /**
     * Handed to the criteria builder, which resolves field aliases into SQL parameters through it.
     */
    private LookupQuerySelectDataFactory queryFactory;

    /**
     * Turns field aliases into CrmField parameters and caches them, so repeated requests for one
     * field return the same instance.
     */
    static class LookupQuerySelectDataFactory implements SqlQueryParameterFactory {
        private Map<String,SqlQueryParameter>  sqlQueryParameters = new HashMap<String, SqlQueryParameter>();
        private CrmQueryFragments queryFragments = null;
        
        public LookupQuerySelectDataFactory(CrmQueryFragments queryFragments) {
            this.queryFragments = queryFragments;
        }
        
        @Override
        public SqlQueryParameter getParameter(QueryAlias value) {
            // Only QueryCrmFieldAlias is accepted; any other alias type throws.
            if (value instanceof QueryCrmFieldAlias){
                return getSqlQueryParameter((QueryCrmFieldAlias)value);
            }
            throw new IllegalArgumentException("unsupported value type: " + value);
        }

        public SqlQueryParameter getSqlQueryParameter(QueryCrmFieldAlias value) {
            CrmFieldInfoImpl fieldInfo = queryFragments.getFieldInfo(value.getFieldId());
            // The cache key is the field id joined with the field type, so one id with two types
            // gives two entries.
            String id = value.getFieldId() + "" + fieldInfo.getType();
            SqlQueryParameter sqlQueryParameter = sqlQueryParameters.get(id);
            if (sqlQueryParameter == null) {
                // The outer name is prefixed with wrapped_result_set_alias, so expressions built
                // from this parameter can refer to the columns of the wrapped query.
                sqlQueryParameter = new CrmField(value, fieldInfo, fieldInfo.getTableAlias(), "wrapped_result_set_alias." + fieldInfo.getFieldAlias(), true);
                sqlQueryParameters.put(id, sqlQueryParameter);
            }
            return sqlQueryParameter;

        }
        
    }
   
    LookupQueryBuilderImpl(CrmCriteriaExt crmCriteria, CrmQueryFragments queryFragments) {

        this.crmCriteria = crmCriteria;
        this.queryFragments = queryFragments;

        queryFactory = new LookupQuerySelectDataFactory(queryFragments);
        List<QueryCrmFieldAlias> additionalCrmDbFields = new LinkedList<QueryCrmFieldAlias>();
        // With a DNC option set, every field whose group is a number is handed to the criteria
        // builder as an extra field, in addition to the criteria's own fields.
        if (crmCriteria != null && crmCriteria.getDncOption() != null){
            for(CrmFieldInfoImpl fieldInfo:queryFragments.getAllFieldsInfo()){
                if (fieldInfo.getFieldGroup().isNumber()){
                    additionalCrmDbFields.add(new QueryCrmFieldAlias(fieldInfo.getId()));    
                }
            }
        }
        criteriaBuilder = new CrmCriteriaQueryBuilder(crmCriteria, additionalCrmDbFields, queryFactory, queryFragments.getMasterTableKey());
    }

    private String getStartString(){
        boolean containsMetaField = false;

        for(QueryCrmFieldAlias alias:criteriaBuilder.getJoinedCrmFields()){
            // -1000 is the id of the meta field
            if (alias.getFieldId() == -1000L){
                containsMetaField = true;
                break;
            }
        }

        // Returns "Select " followed by " Distinct " only when a joined field has that id.
        return "Select " + (containsMetaField?(" Distinct "):"");
    }

    /**
     * Writes the inner select for the wrapped query. Unlike the paged query, it adds no paging
     * condition and no order or limit; the caller appends those.
     */
    private void appendQuery(StringBuilder query){
        query.append(getStartString());
        query.append("\n");

        //fields list       
        appendFieldsList(query);
        query.append("\n");
        
        query.append(queryFragments.getFromFragment());

        appendLeftJoinFragment(query);
        
        String whereFragment = buildWhereCriteriaFragment();
        if (!StrUtils.isBlank(whereFragment)){
            query.append("\nWhere ");
            query.append(whereFragment);
        }
        
    }
    
    @Override
    public String buildQuery(boolean firstPage, int limit) {
        //select list. Put all fields in (it will be quick after all). Generate joins for complex fields.

        StringBuilder query = new StringBuilder(4096);
       
        query.append(getStartString());
        query.append("\n");

        //fields list       
        appendFieldsList(query);
        query.append("\n");

        //tables list
        query.append(queryFragments.getFromFragment());
        appendLeftJoinFragment(query);
        
        boolean isWhereAdded = false;

        String whereFragment = buildWhereCriteriaFragment();
        if (!StrUtils.isBlank(whereFragment)){
            query.append(" Where ");
            isWhereAdded = true;
            query.append(whereFragment);
        }

        // The sign of limit picks the direction: positive reads forward (ascending key), negative
        // reads backward.
        boolean straightOrder = limit > 0;
        //add offset query
        if (!firstPage){
            StringBuilder pagingWhereResult = new StringBuilder(512);

            {
                // The sort fragment is wrapped in parentheses so it can be joined with And to the
                // criteria condition. When there are no sort fields, the master key alone is
                // compared with one bound parameter.
                String pagingWhereSubResult = criteriaBuilder.getWhereSortFragment(straightOrder);
                if (pagingWhereSubResult.length() > 0){
                    pagingWhereResult.append(" ( ");
                    pagingWhereResult.append(pagingWhereSubResult);
                    pagingWhereResult.append(" ) ");
                }else{
                    pagingWhereResult.append(straightOrder?(queryFragments.getMasterTableKey() + " > ? "):(queryFragments.getMasterTableKey() + " <= ? "));
                }
            }
            
            if (!isWhereAdded){
                query.append(" Where ");
                isWhereAdded = true;
            }else{
                query.append(" And ");
            }            
            // This branch runs only when firstPage is false, so %select_all% always becomes 0 and
            // %no_reset% always becomes 1.
            query.append(pagingWhereResult.toString().replace("%select_all%", firstPage?"1":"0").replace("%no_reset%", firstPage?"0":"1"));
        }else{
            // A backward first page is read forward instead. For example, firstPage with limit -20
            // becomes limit 20, ascending.
            if(!straightOrder){
                limit  = - limit;
                straightOrder = true;
            }
        }

        //order by
        query.append("\nOrder by ");
        boolean isOrderByAdded = false;
       
        
        // The sort fields are followed by the master table key, so rows with equal sort values
        // still come in a fixed order.
        String orderByFragment = criteriaBuilder.getOrderByFragment(straightOrder);
        
        if (!StrUtils.isBlank(orderByFragment)){
            query.append(orderByFragment);
            isOrderByAdded = true;
        }
                
        if (isOrderByAdded){
            query.append(" , ");
        }
        isOrderByAdded = true;
        query.append(queryFragments.getMasterTableKey());
        query.append(straightOrder?" Asc ":" Desc ");
        // Limit is always printed positive. For a later page with limit -20, straightOrder is
        // false, the order is Desc and the limit is 20.
        query.append("\nLimit ").append(straightOrder?limit:(-limit));

        return query.toString();
        
    }

    @Override
    public String buildQuery(int limit){
        StringBuilder result = new StringBuilder();

        result.append("Select ");
        // The outer select lists every field through the wrapped-query field list, with DNC
        // columns only when a DNC option is set.
        result.append(queryFragments.getAllFieldListForWrappedQuery());

        if (crmCriteria != null && crmCriteria.getDncOption() != null){
            result.append(", ");
            result.append(queryFragments.getDncFieldsListForWrapperQueryFragment());
        }
        result.append(" From (");
        appendQuery(result);
        // The criteria builder keeps the first order-by it builds, so the outer one (by select
        // alias) is built first; the inner query orders by the same aliases without the prefix.
        String orderByFragment = criteriaBuilder.getOrderByFragment(true, true);
        result.append("\nOrder by ");
        if (!StrUtils.isBlank(orderByFragment)){
            // Inside the subquery the wrapped alias does not exist yet, so its prefix is removed
            // from the order-by fragment.
            result.append(orderByFragment.replace(CrmQueryFragments.WRAPPED_RESULT_SET_ALIAS + ".", "")).append(" , ");
        }
        // The inner query always sorts by the key ascending and ignores the sign of limit.
        result.append(queryFragments.getMasterTableKey()).append(" Asc ");
        // One row more than requested is fetched: limit 20 and limit -20 both give Limit 21.
        result.append(" Limit ").append(limit>0?(limit+1):(-limit+1));
        result.append(" ) As wrapped_result_set_alias");

        // The outer order-by keeps the wrapped alias prefix and is added only when there are sort
        // fields.
        if (!StrUtils.isBlank(orderByFragment)){
            result.append("\n Order By ");
            result.append(orderByFragment);
        }

        return result.toString();
    }
    
    /**
     * Master fields come first, then the extra and static data fields, then the DNC fields when a
     * DNC option is set.
     */
    private void appendFieldsList(StringBuilder result) {
        result.append(queryFragments.getMasterFieldsListFragment());
        result.append(",\n");
        appendDataFieldsList(result);

        if (crmCriteria != null && crmCriteria.getDncOption() != null){
            result.append(",\n");
            result.append(queryFragments.getDncFieldsListFragment());
        }
        
    }
    private void appendDataFieldsList(StringBuilder fieldList) {
        // Fields that the criteria builder has joined are selected from their join. Every other
        // field is selected through a sub-query template.
        Set<Long> joinedFieldIds = criteriaBuilder.getJoinedCrmFieldIds();

        boolean firstItem = true;
        for(CrmFieldInfoImpl fieldInfo:queryFragments.getAllFieldsInfo()) {
            // Only extra and static field groups appear in the data list; all other groups are
            // skipped.
            if (! (fieldInfo.getFieldGroup().isExtraField() || fieldInfo.getFieldGroup().isStaticField())){
                continue;
            }
            // The firstItem flag puts a comma before every item except the first.
            if (firstItem){
                firstItem = false;
            }else{
                fieldList.append(",\n");
            }

            if (joinedFieldIds.contains(fieldInfo.getId())){
                fieldList.append(queryFragments.getQueryFragment(fieldInfo.getId(), CrmQueryFragments.TemplateId.SELECT_FROM_JOIN));
            }else{
                fieldList.append(queryFragments.getQueryFragment(fieldInfo.getId(), CrmQueryFragments.TemplateId.SELECT_FROM_SUB_QUERY));
            }
        }
    }

   private void appendLeftJoinFragment(StringBuilder leftJoinFragment) {
        Set<QueryCrmFieldAlias> joinedFields = criteriaBuilder.getJoinedCrmFields();
        // A null joined set adds no joins. Otherwise one LEFT_JOIN fragment is added for each
        // joined field, in the set's order.
        if (joinedFields != null){
            for(QueryCrmFieldAlias joinedField:joinedFields){
                leftJoinFragment.append(queryFragments.getQueryFragment(joinedField.getFieldId(), CrmQueryFragments.TemplateId.LEFT_JOIN));
            }
        }

       // The DNC join comes after the field joins and only when a DNC option is set.
       if (crmCriteria != null && crmCriteria.getDncOption() != null){
            leftJoinFragment.append("\n");
            leftJoinFragment.append(queryFragments.getDncLeftJoinFragment());
       }
    }

   /**
    * Returns the criteria condition, the DNC condition joined by And when both are non-blank,
    * either one alone, or an empty string; callers add Where only for a non-blank result.
    */
   private String buildWhereCriteriaFragment(){
       
       StringBuilder whereCriteriaFragment = new StringBuilder();

       whereCriteriaFragment.append(criteriaBuilder.getWhereCriteriaFragment());

       if (crmCriteria != null && crmCriteria.getDncOption() != null){
           String dncWhereFragment = queryFragments.getDncWhereFragment(crmCriteria.getDncOption());
           if (!StrUtils.isBlank(dncWhereFragment)){
               if (!StrUtils.isBlank(whereCriteriaFragment.toString())){
                   whereCriteriaFragment.append(" And ");
               }
               whereCriteriaFragment.append(dncWhereFragment);
           }
       }

       return whereCriteriaFragment.toString();
   }
    
}
