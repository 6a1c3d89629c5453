/*
 * Holds how a Lookup CRM Record module finds records, orders them and handles their count, and
 * checks that these settings agree. Criteria are checked only for LOOKUP_IN_DB: SIMPLE needs field
 * names in lookupCriteria, ADVANCED needs conditions, and CUSTOM grouping also needs
 * filterExpression accepted by BooleanExpressionParser for the number of conditions.
 * getVariablesInUse follows the same branches, turning each SIMPLE field into a contact variable
 * name and taking the variable values of ADVANCED conditions, so validate's final loop checks
 * exactly those names plus the count variable when it is saved.
 */
package com.syratec.ivr.modules.data;

import com.syratec.cc.interfaces.LegacyCrmSortCondition;
import com.syratec.expression.ConditionGrouping;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.modules.LookupCRMRecord;
import com.syratec.util.BooleanExpressionParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Settings of a Lookup CRM Record module: where the records come from (the database or the record
 * attached to the call), how they are found (the contact fields whose variables must match, or
 * conditions joined by all, any or an expression), their order, and what is done with the count.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class LookupCRMRecordModuleData extends ModuleData {

    private static final long serialVersionUID = 1L;

    /**
     * Default number of seconds for fetchTimeout.
     */
    public static final int DEF_FETCH_TIMEOUT = 30;

    public LookupCRMRecord.LookupMode lookupMode = LookupCRMRecord.LookupMode.LOOKUP_IN_DB;

    public LookupCRMRecord.CriteriaType criteriaType = LookupCRMRecord.CriteriaType.SIMPLE;

    /**
     * Field names for SIMPLE criteria; each becomes a variable name formed from
     * IVRScript.CRM_VARIABLE_PREFIX_WITH_DOT followed by the field.
     */
    public List<String> lookupCriteria = new ArrayList<String>();

    /**
     * Conditions for ADVANCED criteria; a CUSTOM filterExpression is checked against the size of
     * this list.
     */
    public List<CrmLookupCriteriaCondition> conditions = new ArrayList<CrmLookupCriteriaCondition>();

    public ConditionGrouping groupingType = ConditionGrouping.ALL;

    public String filterExpression;

    public List<LegacyCrmSortCondition> sortConditions = new ArrayList<LegacyCrmSortCondition>();

    /**
     * When true, validate requires variableName and getVariablesInUse reports it.
     */
    public boolean saveNumberRecordsToVariable;

    public String variableName;

    public boolean riseExceptionWhenManyRecordsFound;

    /** Seconds the database lookup may take. */
    public int fetchTimeout = DEF_FETCH_TIMEOUT;

    public LookupCRMRecordModuleData() {
    }

    public LookupCRMRecordModuleData(LookupCRMRecordModuleData other) {
        super(other);
        this.lookupMode = other.lookupMode;
        this.criteriaType = other.criteriaType;
        // lookupCriteria and sortConditions get new lists; the sort condition objects inside are
        // the source's.
        this.lookupCriteria = new ArrayList<String>(other.lookupCriteria);
        this.conditions = new ArrayList<CrmLookupCriteriaCondition>();
        // Each condition is rebuilt through its copy constructor, though each rebuilt condition
        // still holds the source condition's ValueHolder.
        for (CrmLookupCriteriaCondition c : other.conditions) {
            this.conditions.add(new CrmLookupCriteriaCondition(c));
        }
        this.groupingType = other.groupingType;
        this.filterExpression = other.filterExpression;
        this.sortConditions = new ArrayList<LegacyCrmSortCondition>(other.sortConditions);
        this.saveNumberRecordsToVariable = other.saveNumberRecordsToVariable;
        this.variableName = other.variableName;
        this.riseExceptionWhenManyRecordsFound = other.riseExceptionWhenManyRecordsFound;
        this.fetchTimeout = other.fetchTimeout;
    }

    @Override
    public void validate(IVRScript owner) throws ModuleDataException {
        super.validate(owner);
        // For any other mode the criteria are not checked, so empty lists pass.
        if (lookupMode == LookupCRMRecord.LookupMode.LOOKUP_IN_DB) {
            // SIMPLE is rejected only when the field list is empty; conditions are ignored in this
            // mode.
            if (criteriaType == LookupCRMRecord.CriteriaType.SIMPLE && lookupCriteria.isEmpty()) {
                throw new NoCriteriaException();
            }
            if (criteriaType == LookupCRMRecord.CriteriaType.ADVANCED) {
                if (conditions.isEmpty()) {
                    throw new NoCriteriaException();
                }
                if (groupingType == ConditionGrouping.CUSTOM) {
                    try {
                        // A null expression fails without reaching the parser; with three
                        // conditions the parser is asked to check the expression's numbers against
                        // 3.
                        if (filterExpression == null
                                || !new BooleanExpressionParser(filterExpression).checkPlaceHolders(conditions.size())) {
                            throw new InvalidFilterExpressionException(filterExpression);
                        }
                    } catch (IllegalArgumentException e) {
                        // A parse failure reported as IllegalArgumentException becomes the same
                        // module exception as a rejected expression.
                        throw new InvalidFilterExpressionException(filterExpression);
                    }
                }
            }
        }
        // Only the flag being on requires a variable; a name left set while the flag is off is
        // neither required nor checked.
        if (saveNumberRecordsToVariable && variableName == null) {
            throw new NumberRecordsVariableNotSpecifiedException();
        }
        if (owner != null) {
            for (String varName : getVariablesInUse()) {
                if (!owner.hasVariable(varName)) {
                    throw new VariableDoesNotExistException(varName);
                }
            }
        }
    }

    @Override
    public Collection<String> getVariablesInUse() {
        Collection<String> result = new ArrayList<String>(getVariablesInPrompts());
        // The else branch below covers any criteria type other than SIMPLE.
        if (lookupMode == LookupCRMRecord.LookupMode.LOOKUP_IN_DB) {
            if (criteriaType == LookupCRMRecord.CriteriaType.SIMPLE) {
                for (String field : lookupCriteria) {
                    // The name is the prefix constant followed directly by the field, so each
                    // SIMPLE field demands a matching contact variable in the owning script.
                    result.add(IVRScript.CRM_VARIABLE_PREFIX_WITH_DOT + field);
                }
            } else {
                for (CrmLookupCriteriaCondition c : conditions) {
                    // Only conditions whose value is a selected, named variable add a name;
                    // constant values add nothing.
                    if (c.getValueHolder() != null && c.getValueHolder().isVariableSelected()
                            && c.getValueHolder().getVariableName() != null) {
                        result.add(c.getValueHolder().getVariableName());
                    }
                }
            }
        }
        // Same condition as in validate, so the count variable is looked up only when it will be
        // written.
        if (saveNumberRecordsToVariable && variableName != null) {
            result.add(variableName);
        }
        return result;
    }

    public static class NoCriteriaException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    public static class InvalidFilterExpressionException extends ModuleDataException {
        private static final long serialVersionUID = 1L;

        /**
         * The message carries the rejected expression, which may be null.
         */
        public InvalidFilterExpressionException(String expression) {
            super("Invalid filter expression: " + expression);
        }
    }

    public static class NumberRecordsVariableNotSpecifiedException extends ModuleDataException {
        private static final long serialVersionUID = 1L;
    }

    @Override
    public String toString() {
        return "lookupMode=" + lookupMode + " criteriaType=" + criteriaType + " lookupCriteria=" + lookupCriteria
                + " conditions=" + conditions + " grouping=" + groupingType + " filterExpression=" + filterExpression;
    }
}
