package com.syratec.inf.crm.query;

import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmCriteriaExt;
import com.syratec.cc.interfaces.QueryCrmNumberFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.interfaces.CrmCriteriaExtImpl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jboss.logging.Logger;

public class AnyNumberOptimizer {
	
	private static final String OPERATOR = "OR";
	private static final String NUMBERS = "$numbers";
	private static final String ANY_NUMBER = "$any_number";
	
	private static final String PART_WITH_BRACES = "\\s*\\(\\s*("+NUMBERS+")\\s*\\)\\s*";
	private static final String PART_SIMPLE = "\\s*(?<!\\d)("+NUMBERS+")(?!\\d)\\s*";
	private static final List<String> PATTERNS = new ArrayList<String>();
	private static final Logger log = Logger.getLogger(AnyNumberOptimizer.class);
	
	static {
		StringBuilder patternSimple = new StringBuilder();
		StringBuilder patternWithBraces = new StringBuilder();
		
		for (int i = 0; i < 3; i++) {
			if (i != 0) {
				patternSimple.append(OPERATOR);
				patternWithBraces.append(OPERATOR);
			}
			patternSimple.append(PART_SIMPLE);
			patternWithBraces.append(PART_WITH_BRACES);
		}
		PATTERNS.add(patternSimple.toString());
		PATTERNS.add(patternWithBraces.toString());
    }
	
	/**
	 * Rewrites a criteria whose three number conditions share operator and value and are OR-joined
	 * in the filter expression into one any-number condition with id -1000. Any other shape, or
	 * any error, returns the input unchanged.
	 */
	public static CrmCriteriaExt checkForAnyPhoneNumberStrategy(CrmCriteriaExt crmCriteria) {
		try {
			// Grouping ALL is returned unchanged.
			if (ConditionGrouping.ALL.equals(crmCriteria.getGroupingType())) {
				return crmCriteria;
			}
			
			List<CrmCriteriaCondition> conditions = new ArrayList<CrmCriteriaCondition>(crmCriteria.getConditions());
	        List<CrmCriteriaCondition> numberCriteria = new ArrayList<CrmCriteriaCondition>();
	        List<Integer> numberCriteriaIds = new ArrayList<Integer>();
	        
	        //find all number conditions and record their ids
	        for (int i = 0; i < conditions.size(); i++) {
	        	CrmCriteriaCondition condition = conditions.get(i);
	            if (condition.leftValue instanceof QueryCrmNumberFieldAlias) {
	                numberCriteria.add(condition);
	                numberCriteriaIds.add(i);
	            }
	        }
	        
	        //check if we have exactly 3 number conditions
	        if (numberCriteria.size() != 3) {
	        	return crmCriteria;
	        }

			//check that all 3 number conditions have the same operator and value
	        Iterator<CrmCriteriaCondition> numberCriteriaIt = numberCriteria.iterator();
	        CrmCriteriaCondition etalonCondition = numberCriteriaIt.next();
	        while (numberCriteriaIt.hasNext()) {
	        	CrmCriteriaCondition currentNumberCondition = numberCriteriaIt.next();
	        	if (etalonCondition.operator.equals(currentNumberCondition.operator)
	        			&& etalonCondition.rightValue.equals(currentNumberCondition.rightValue)) {
	        		continue;
	        	}
	        	return crmCriteria;
	        }
	        
	        //skip if the compared value is an empty string
	        if (((QueryScalar) etalonCondition.rightValue).getValue().equals("")) {
	        	return crmCriteria;
	        }
	        
	        //create the string representation of number ids to use in regexp patterns
	        StringBuilder idsSB = new StringBuilder();

	        for (int i = 0; i < numberCriteriaIds.size(); i++) {
	        	if (i != 0) {
	        		idsSB.append("|");
	        	}
	        	// Expression ids are 1-based, so list index 0 becomes id 1.
	        	idsSB.append(numberCriteriaIds.get(i)+1);
	        }

	        String idsString = idsSB.toString();
	        String expression = crmCriteria.getFilterExpression();
	        
	        //find the part of Filter Expression which represents
	        //3 number conditions joined with OR
	        boolean found = false;
	        for (String patternString : PATTERNS) {
	            // The id alternation replaces $numbers in each slot, so the three ids may appear
	            // in any order.
	            Pattern pattern = Pattern.compile(patternString.replace(NUMBERS, idsString));
	            Matcher m = pattern.matcher(expression);
	            if (m.find()) {
	            	expression = expression.replace(m.group(), ANY_NUMBER);
	            	found = true;
	            	break;
	            }
	        }
	        
	        if (!found) {
	        	return crmCriteria;
	        }
	        
	        //replace filter expression ids
	        List<CrmCriteriaCondition> newConditions = new ArrayList<CrmCriteriaCondition>();
	        for (int i = 0; i < conditions.size(); i++) {
	        	CrmCriteriaCondition condition = conditions.get(i);
	            if (!numberCriteria.contains(condition)) {
	            	newConditions.add(condition);
	            	// Remaining conditions are renumbered one by one in the expression as they
	            	// shift down, e.g. condition 5 becomes 2 when two conditions before it are
	            	// kept. Only whole ids are replaced, never digits inside longer ids.
	            	expression = expression.replaceAll("(?<!\\d)" + (i + 1) + "(?!\\d)", String.valueOf(newConditions.size()));
	            }
	        }
	        
	        //create new search condition for any number
	        CrmCriteriaExtImpl newCrmCriteria = new CrmCriteriaExtImpl(crmCriteria);
	        CrmCriteriaCondition anyNumber = new CrmCriteriaCondition(new QueryCrmNumberFieldAlias(-1000L),
	                etalonCondition.operator,etalonCondition.rightValue);
	        // The any-number condition always takes the last id, in brackets, in place of the
	        // matched part.
	        newConditions.add(anyNumber);
	    
	        //insert new condition into the filter expression
	        expression = expression.replace(ANY_NUMBER, "(" + newConditions.size() + ")");
	        
	        newCrmCriteria.setFilterParams(newConditions, crmCriteria.getGroupingType(), expression);
	        newCrmCriteria.setSortConditions(crmCriteria.getSortConditions());
	        newCrmCriteria.setDncOption(crmCriteria.getDncOption());
	        
	        if (log.isDebugEnabled()) {
	        	log.debug("Source : " + crmCriteria + ", Result : " + newCrmCriteria);
	        }

	        return newCrmCriteria;
		} catch (Throwable th) {
			log.error("Can't process " + crmCriteria, th);
			return crmCriteria;
		}
    }
}
