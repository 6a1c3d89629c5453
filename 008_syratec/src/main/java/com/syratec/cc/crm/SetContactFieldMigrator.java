/*
 * Rewrites a marshalled CRM criteria XML so that conditions on set-type contact fields use only
 * null, not-null, equals or not-equal comparisons. transform renames querySet elements to
 * queryScalar, unmarshals, and passes each condition with another operator to
 * replaceWrongCondition. That method turns the condition into an IS_NULL and IS_NOT_NULL pair and
 * rewrites the 1-based item numbers in the filter expression, using decrementExpressionItems to
 * close the gap when a condition is removed. Sort conditions on set fields are then dropped and
 * the criteria is marshalled again.
 */
package com.syratec.cc.crm;

import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.CompareOperator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.JAXBException;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.collections15.Predicate;

/**
 * Class is responsible for updating crm criteria queries related to set contact fields.
 */
public class SetContactFieldMigrator {
    /**
     * Operators still allowed on a set field; a set-field condition with any other operator gets
     * rewritten.
     */
    private static final List<CompareOperator> SET_OPS = Arrays.asList(CompareOperator.IS_NULL,
            CompareOperator.IS_NOT_NULL, CompareOperator.EQUALS, CompareOperator.NOT_EQUAL_TO);

    /**
     * Both predicates capture the set field ids given to the constructor.
     */
    private final Predicate<CrmCriteriaCondition> invalidCriteriaConditionPredicate;
    private final Predicate<CrmSortCondition> invalidSortConditionPredicate;

    /**
     * Matches item number {0} only where it is not part of a longer number, keeping the
     * neighbouring characters in groups 1 and 2 so REPLACE_STRING can put them back.
     */
    private static final String REGEX_STRING = "(^|\\D){0}(\\D|$)";

    private static final String REPLACE_STRING = "$1({0} AND {1})$2";

    public SetContactFieldMigrator(final Collection<Long> setFieldIds) {
        invalidCriteriaConditionPredicate = new Predicate<CrmCriteriaCondition>() {
            @Override
            public boolean evaluate(CrmCriteriaCondition condition) {
                if (condition.leftValue instanceof QueryCrmFieldAlias) {
                    QueryCrmFieldAlias alias = (QueryCrmFieldAlias) condition.leftValue;
                    return setFieldIds.contains(alias.getFieldId()) && !SET_OPS.contains(condition.operator);
                }
                return false;
            }
        };

        // CollectionUtils.filter keeps the elements that match, so true means keep: sort
        // conditions on set field aliases are dropped, and all others stay.
        invalidSortConditionPredicate = new Predicate<CrmSortCondition>() {
            @Override
            public boolean evaluate(final CrmSortCondition condition) {
                if (condition.sortValue instanceof QueryCrmFieldAlias) {
                    QueryCrmFieldAlias alias = (QueryCrmFieldAlias) condition.sortValue;
                    return !setFieldIds.contains(alias.getFieldId());
                }
                return true;
            }
        };
    }

    public String transform(String crmCriteriaXml) throws JAXBException{

        // 1. replacing all 'querySet's with 'queryScalar's
        crmCriteriaXml = crmCriteriaXml.replace("querySet", "queryScalar");

        CrmCriteriaImpl crmCriteria = new CrmCriteriaImpl();
        crmCriteria.unmarshall(crmCriteriaXml);
        // 2. selecting all invalid criteria conditions
        Collection<CrmCriteriaCondition> tempConditions = CollectionUtils.select(crmCriteria.getConditions(), 
                invalidCriteriaConditionPredicate);
        // With no invalid condition, the renamed XML is returned without re-marshalling, so sort
        // conditions are left untouched in that case.
        if(tempConditions.size() == 0) return crmCriteriaXml;

        // 4. replacing invalid criteria conditions
        for(CrmCriteriaCondition condition: tempConditions){
            // Each call looks the condition up again by indexOf, so positions shifted by an
            // earlier removal do not matter.
            replaceWrongCondition(condition, crmCriteria);
        }

        // 5. removing invalid sort conditions
        List<CrmSortCondition> sortConditions = crmCriteria.getSortConditions();
        CollectionUtils.filter(sortConditions, invalidSortConditionPredicate);

        // 6. marshalling the result
        String marshall = crmCriteria.marshall();

        return marshall;
    }

    static void replaceWrongCondition(CrmCriteriaCondition condition, CrmCriteriaImpl crmCriteria){

        List<CrmCriteriaCondition> conditions = crmCriteria.getConditions();
        int index = conditions.indexOf(condition);
        if(index == - 1) return;
        String filterExpression = crmCriteria.getFilterExpression();

        // Filter expression items are 1-based, so list index 1 is item 2.
        int condNum = index + 1;
        int firstNum = condNum;

        // 2. making and adding wrapper conditions
        CrmCriteriaCondition tmpCondition = new CrmCriteriaCondition(condition.leftValue, CompareOperator.IS_NULL, 
                new QueryScalar(CRMFieldDataType.STRING));

        // If an IS_NULL condition for the same field already exists, it is reused and the invalid
        // condition is removed later. Otherwise the invalid condition becomes the IS_NULL one in
        // place and keeps its number.
        if(conditions.contains(tmpCondition)) {
            firstNum = conditions.indexOf(tmpCondition) + 1;
        } else {
            condition.operator = CompareOperator.IS_NULL;
            condition.rightValue = new QueryScalar(CRMFieldDataType.STRING);
        }

        tmpCondition = new CrmCriteriaCondition(tmpCondition.leftValue, CompareOperator.IS_NOT_NULL, 
                new QueryScalar(CRMFieldDataType.STRING));

        int secNum;
        if(conditions.contains(tmpCondition)) {
            secNum = conditions.indexOf(tmpCondition) + 1;
        } else {
            // An appended condition takes the next item number, which equals the new list size.
            conditions.add(tmpCondition);
            secNum = conditions.size();
        }

        // 3. fixing the filter expression
        String replaceFrom = MessageFormat.format(REGEX_STRING, condNum);
        String replaceTo = MessageFormat.format(REPLACE_STRING, firstNum, secNum);
        // For example, with expression "1 OR 2", condition 2 rewritten in place and IS_NOT_NULL
        // appended as 3, this gives "1 OR (2 AND 3)".
        filterExpression = filterExpression.replaceAll(replaceFrom, replaceTo);

        // 4. removing the incorrect "querySet" condition and recalculation of filter expression
        if(condNum != firstNum) {
            conditions.remove(condition);
            // Items above the removed one shift down by one, including firstNum or secNum when
            // they were higher.
            filterExpression = decrementExpressionItems(filterExpression, condNum + 1);
        }

        // 5. setting the calculated values of the filterExpression to the crm criteria object
        crmCriteria.setFilterParams(new ArrayList<>(conditions), ConditionGrouping.CUSTOM, filterExpression.trim());
    }

    static String decrementExpressionItems(String expression, int itemNum){

        // Unlike REGEX_STRING, a number counts here only when bounded by the start or end, a
        // parenthesis or whitespace.
        String regex_string = "(^|\\(|\\s){0}(\\s|\\)|$)";
        String replace_string = "$1{0}$2";

        // Empty pieces, such as the leading one when the expression starts with "(", fail to parse
        // and are skipped; the largest number found bounds the loop below.
        String[] split = expression.split("\\D+");

        int max = 0;
        for(String num: split) {
            try {
                Integer value = Integer.valueOf(num);
                if(max < value) {
                    max = value;
                }
            } catch(NumberFormatException ignored){}
        }

        // Ascending order avoids collisions, since i becomes i - 1 only after i - 1 itself was
        // moved. For example, "(1 AND 4) OR 3" with itemNum 3 becomes "(1 AND 3) OR 2".
        for(int i = itemNum; i <= max; i++){
            String replaceFrom = MessageFormat.format(regex_string, i);
            String replaceTo = MessageFormat.format(replace_string, i - 1);
            expression = expression.replaceAll(replaceFrom, replaceTo);
        }
        return expression;
    }


}
