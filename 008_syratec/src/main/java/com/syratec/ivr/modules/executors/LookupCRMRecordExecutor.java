/*
 * Runs a CRM lookup module in an IVR flow: it finds CRM records, stores them as an iterable list
 * under the module's name in the FSM's module data storage, and selects the first one into session
 * variables. processAsync checks for empty simple criteria and then dispatches by media type.
 * Voice plays the module prompt while doLookup runs; other media run doLookup directly, or in the
 * background when visual prompts exist. lookupCrm takes records from attached CRM data, from
 * equality criteria built from Contact variables, or from advanced module conditions, and some
 * "any number" advanced filters are split between the database and an in-memory predicate. The
 * ModuleDataSource methods read and move through the stored list, so a lookup must have run for
 * the module first.
 */
package com.syratec.ivr.modules.executors;

import com.syratec.cc.crm.LegacyCrmCriteriaImpl;
import com.syratec.cc.interfaces.LegacyCrmCriteria;
import com.syratec.cc.interfaces.LegacyCrmCriteriaCondition;
import com.syratec.expression.ConditionGrouping;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.inf.interfaces.FieldDoesNotExistException;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.SQLTimeoutException;
import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.CannotPlayWhileAMDetectingException;
import com.syratec.ivr.common.DbRequestTimedOutException;
import com.syratec.ivr.common.IvrExecutionException;
import com.syratec.ivr.common.IvrExecutor;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.IvrModuleSystemError;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.iterable.IvrIterableList;
import com.syratec.ivr.common.iterable.IvrIteratorDoesNotExistException;
import com.syratec.ivr.common.iterable.IvrIteratorException;
import com.syratec.ivr.common.iterable.IvrIteratorFieldDoesNotExistException;
import com.syratec.ivr.common.iterable.ModuleDataSource;
import com.syratec.ivr.common.media.CallMediaHelper;
import com.syratec.ivr.common.media.ModuleVariable;
import com.syratec.ivr.common.media.PlayerListener;
import com.syratec.ivr.common.util.VariableUtils;
import com.syratec.ivr.modules.Iterator;
import com.syratec.ivr.modules.LookupCRMRecord;
import com.syratec.ivr.modules.data.CrmLookupCriteriaCondition;
import com.syratec.ivr.modules.data.LookupCRMRecordModuleData;
import com.syratec.ivr.modules.executors.state.ExecutorVisitor;
import com.syratec.ivr.modules.executors.visual.VisualExecUtils;
import com.syratec.ivr.modules.executors.voice.VoiceExecUtils;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ivr.variables.VariableException;
import com.syratec.telecom.VoiceChannel;
import com.syratec.util.CompareOperator;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

/**
 * Holds no fields of its own; every lookup result lives in the FSM's module data storage, keyed by
 * module name, and the ModuleDataSource methods read it from there.
 */
public class LookupCRMRecordExecutor extends AbstractModuleExecutorBase implements ModuleDataSource<String, ModuleVariable> {

    /**
     * Matches "(1 OR 2 OR 3)" followed by one or more "AND n" terms with a single digit each, for
     * example "(1 OR 2 OR 3) AND 4 AND 5"; a match makes every extra condition required.
     */
    private static final Pattern ANY_NUMBER_PATTERN_AND = Pattern.compile("^\\s*\\(\\s*1\\s+OR\\s+2\\s+OR\\s+3\\s*\\)(\\s*AND\\s+\\d)+\\s*$");
    /**
     * Matches "(1 OR 2 OR 3) AND (n OR m ...)" with at least two single-digit terms in the second
     * group, for example "(1 OR 2 OR 3) AND (4 OR 5)"; "(1 OR 2 OR 3) AND (4)" does not match.
     */
    private static final Pattern ANY_NUMBER_PATTERN_OR = Pattern.compile("^\\s*\\(\\s*1\\s+OR\\s+2\\s+OR\\s+3\\s*\\)\\s*AND\\s*\\(\\s*\\d(\\s+OR\\s+\\d)+\\s*\\)\\s*$");
    /**
     * The only filter expression sent to the database on the optimized path, where the query holds
     * just the three number conditions.
     */
    private static final String ANY_NUMBER_FILTER = "1 OR 2 OR 3";

    public LookupCRMRecordExecutor(LookupCRMRecord lookupCRMRecord, IvrExecutor owner) {
        super(lookupCRMRecord, owner);
    }

    @Override
    public LookupCRMRecord getModule() {
        return (LookupCRMRecord) module;
    }

    @Override
    public CompletableFuture<Branch> processAsync(IvrFSM fsm) throws Exception {
        // Runs before the media switch, so empty simple criteria fail for every media type before
        // any prompt is played.
        checkSimpleCriteria(fsm);

        switch (fsm.getSession().getMediaType()) {
            case VOICE:
                return CompletableFuture.completedFuture(processVoice(fsm));
            case VISUAL:
            case CHAT:
            case EMAIL:
            case SMS:
            case EMAIL_OFFLINE_THIRD_PARTY:
            case CHAT_ONLINE_THIRD_PARTY:
            case CASE:
                return processVisualAsync(fsm);
            default:
                // Media types not listed above end the module with an unchecked exception, not a
                // branch.
                throw new RuntimeException("Failed to handle media type " + fsm.getSession().getMediaType());
        }
    }

    /**
     * Fails only when all three hold: simple criteria, no criteria fields, and database lookup
     * mode; USE_ATTACHED mode with empty criteria passes. It clears __CRM_ID__ before throwing, as
     * doLookup does when nothing is found.
     */
    private void checkSimpleCriteria(IvrFSM fsm) throws VariableException, IvrExecutionException {
        LookupCRMRecordModuleData data = getModule().getData();
        if (data.criteriaType == LookupCRMRecord.CriteriaType.SIMPLE
                && data.lookupCriteria.isEmpty()
                && data.lookupMode == LookupCRMRecord.LookupMode.LOOKUP_IN_DB) {
            fsm.getVariables().setValue("__CRM_ID__", null);
            fsm.getLogger().error("Lookup CRM criteria is empty! Going to exceptional branch. ");
            throw new IvrExecutionException(IvrModuleSystemError.CRM_RECORD_NOT_FOUND);
        }
    }

    @VisibleForTesting
    void doLookup(IvrFSM fsm) throws Exception {
        LookupCRMRecordModuleData data = getModule().getData();
        int resultSize;
        try {
            resultSize = lookupCrm(fsm, getModule());
        } catch (DbRequestTimedOutException e) {
            fsm.getLogger().info("CRM lookup request failed due to DB request timeout: " + e);
            throw new IvrExecutionException(IvrModuleSystemError.DB_REQUEST_TIMEDOUT);
        } catch (VariableException e) {
            fsm.getLogger().info("Invalid search conditions are given to lookup CRM data", e);
            throw new IvrExecutionException(IvrModuleSystemError.DATA_RESTRICTION_VIOLATION, e.getMessage(), e);
        }
        // The count is saved before the zero check, so the variable holds 0 even when the module
        // then exits through CRM_RECORD_NOT_FOUND.
        if (data.saveNumberRecordsToVariable) {
            if (fsm.getLogger().isDebugEnabled()) {
                fsm.getLogger().debug("Saving number of records in variable: assigning " + resultSize + " to " + data.variableName);
            }
            fsm.getVariables().setValue(data.variableName, new IntegerValue(false, resultSize));
        }
        if (resultSize == 0) {
            fsm.getVariables().setValue("__CRM_ID__", null);
            fsm.getLogger().warn("No CRM records found. Going to exceptional exit");
            throw new IvrExecutionException(IvrModuleSystemError.CRM_RECORD_NOT_FOUND);
        }

        fsm.getLogger().debug("Selecting first of found records");
        try {
            // Index 0 with WITH_NUMBER_SPECIFIED selects the first record; selectNext also writes
            // __CRM_ID__ and the CRM variables for it.
            selectNext(fsm, Iterator.IteratorOperation.WITH_NUMBER_SPECIFIED, 0);
        } catch (IvrIteratorException e) {
            fsm.getLogger().error("Invalid occurence of exception! Going on exception exit", e);
            throw new IvrExecutionException(IvrModuleSystemError.CRM_RECORD_NOT_FOUND);
        }

        // In database mode the advanced fetch limit is 101, so 101 found records trips this check
        // and 100 passes.
        if (data.criteriaType == LookupCRMRecord.CriteriaType.ADVANCED && resultSize > 100) {
            fsm.getLogger().warn("Too many records found for this criterion. Advanced CRM criteria is too wide!");
            throw new IvrExecutionException(IvrModuleSystemError.CRM_ADVANCED_CRITERIA_TOO_WIDE);
        }
        // Checked last, so with both options set a too-wide advanced result reports
        // CRM_ADVANCED_CRITERIA_TOO_WIDE rather than CRM_NOT_UNIQUE.
        if (data.riseExceptionWhenManyRecordsFound && resultSize > 1) {
            fsm.getLogger().warn("More than one record found and option to raise exception is set. Going to exceptional exit");
            throw new IvrExecutionException(IvrModuleSystemError.CRM_NOT_UNIQUE);
        }
    }

    private Branch processVoice(IvrFSM fsm) throws Exception {
        LookupCRMRecordModuleData data = getModule().getData();

        CallMediaHelper callMediaHelper = null;
        PlayerListener.PlayerResult playResult = null;

        // No prompt is played when the module is entered on hangup; the lookup still runs.
        if (!fsm.isEnteredOnHangup()) {
            try {
                callMediaHelper = fsm.getCallMediaHelper();
                callMediaHelper.playAsync(data.prompt, -1, VoiceChannel.IGNORE_TERM_DIGITS, false);
            } catch (CannotPlayWhileAMDetectingException e) {
                // Playback refused during answering-machine detection is recorded so it can be
                // handled once the lookup is done.
                playResult = PlayerListener.PlayerResult.CANNOT_PLAY_WHILE_AM_DETECTING;
            }
        }

        try {
            doLookup(fsm);
        } finally {
            if (callMediaHelper != null) {
                callMediaHelper.stopAsyncOperation();
                playResult = callMediaHelper.getPlayAsyncResult();
            }
        }

        // The play result is handled only when one was set; a non-null branch from
        // handlePlayResult replaces the normal descendant branch.
        Branch errBr = playResult == null ? null : VoiceExecUtils.handlePlayResult(fsm, playResult, getModule(), null);
        return errBr == null ? new Branch(null, getModule().getDescendant()) : errBr;
    }

    public CompletableFuture<Branch> processVisualAsync(IvrFSM fsm) throws Exception {
        // With no visual prompts for this media type the lookup runs synchronously and the module
        // exits normally; otherwise doLookup is handed to the background helper as its task.
        if (!getModule().getData().hasAnyVisualIVRPrompts(fsm.getSession().getMediaType())) {
            doLookup(fsm);
            Branch branch = fsm.normalExit(getModule(), null);
            return CompletableFuture.completedFuture(branch);
        }
        return VisualExecUtils.processVisualModuleInBackgroundAsync(fsm, getModule(), () -> doLookup(fsm));
    }

    @Override
    public int getSelectedIndex(IvrFSM fsm) throws IvrIteratorDoesNotExistException {
        return getIvrIterableData(fsm).getCurrentIdx();
    }

    @Override
    public String getSelectedValue(IvrFSM fsm, String fieldName) throws IvrIteratorException {
        // Unlike getAllValues, a null field value is returned as it is rather than raising an
        // exception.
        IvrIterableList<CRMRecordValue> data = getIvrIterableData(fsm);
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Performing getSelectedValue for module " + getModule().getModuleLogName() + ", data: " + data);
        }
        return data.getCurrentItem().getField(fieldName);
    }

    @Override
    public List<String> getAllValues(IvrFSM fsm, String fieldName) throws IvrIteratorException {
        List<CRMRecordValue> data = getIvrIterableData(fsm).getAllItems();
        List<String> result = new ArrayList<>(data.size());
        for (CRMRecordValue value : data) {
            String fieldValue = value.getField(fieldName);
            if (fieldValue == null) {
                throw new IvrIteratorFieldDoesNotExistException("Field " + fieldName + " does not exist");
            }
            result.add(fieldValue);
        }
        return result;
    }

    @Override
    public List<Map<ModuleVariable, String>> getAllValues(IvrFSM fsm, Set<ModuleVariable> fieldNames)
            throws IvrIteratorException {
        List<CRMRecordValue> data = getIvrIterableData(fsm).getAllItems();
        List<Map<ModuleVariable, String>> valueForSomeVariables = new ArrayList<>();
        for (CRMRecordValue value : data) {
            Map<ModuleVariable, String> map = new HashMap<>();
            for (ModuleVariable fieldName : fieldNames) {
                String fieldValue = value.getField(fieldName.getVariableName());
                if (fieldValue == null) {
                    fsm.getLogger().debug("Field " + fieldName + " does not exist");
                    fieldValue = "";
                }
                map.put(fieldName, fieldValue);
            }
            valueForSomeVariables.add(map);
        }
        return valueForSomeVariables;
    }

    @Override
    public void selectNext(IvrFSM fsm, Iterator.IteratorOperation operation, int idxToSelect) throws IvrIteratorException {
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Performing selectNext for module " + getModule().getModuleLogName()
                    + ", operation=" + operation + ", idxToSelect=" + idxToSelect);
        }
        IvrIterableList<CRMRecordValue> iData = getIvrIterableData(fsm);
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Data before selectNext: " + iData);
        }
        iData.selectNextItem(operation, idxToSelect);
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Data after selectNext: " + iData);
        }
        CRMRecordValue rec = iData.getCurrentItem();
        // A variable error is only logged; the cursor has already moved, so the selection stays
        // changed even if some variables were not updated.
        try {
            fsm.getVariables().setValue("__CRM_ID__", new IntegerValue(false, rec.getRecordID()));
            ExecUtils.updateCRMVariables(fsm, rec);
        } catch (VariableException e) {
            fsm.getLogger().error("Variable error occured while updating CRM data", e);
        }
    }

    /**
     * The list is put here by lookupAttachedCrmRecord or lookupCRMAdvanced under the module name;
     * until one of them runs the storage holds nothing and this throws.
     */
    private IvrIterableList<CRMRecordValue> getIvrIterableData(IvrFSM fsm) throws IvrIteratorDoesNotExistException {
        IvrIterableList<CRMRecordValue> data =
                (IvrIterableList<CRMRecordValue>) fsm.getModulesDataStorage().getTyped(getModule().getModuleName());
        if (data == null) {
            throw new IvrIteratorDoesNotExistException("Cannot get iterable data for this module " + getModule().getModuleLogName());
        }

        return data;
    }

    /**
     * Attached records are taken without any criteria or limit and copied into a new list,
     * replacing whatever this module stored before.
     */
    private int lookupAttachedCrmRecord(IvrFSM fsm, Module requestor) {
        fsm.getLogger().debug("Obtaining CRM info from attached CRM record(s)");
        CRMLookupResult lookupResult = ExecUtils.lookupAttachedCrm(fsm);
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("CRM lookup successfully completed. "
                    + lookupResult.getRecords().size() + " records obtained");
        }
        List<CRMRecordValue> result = new ArrayList<>(lookupResult.getRecords());
        fsm.getModulesDataStorage().put(requestor.getModuleName(), new IvrIterableList<>(result));

        return result.size();
    }

    /**
     * Each module condition is copied and given a resolved value. Text-matching operators
     * (contains, not contains, starts, ends, like) use the variable value as a plain string, while
     * every other operator formats the value into the CRM database format for its field.
     */
    static LegacyCrmCriteria getAdvancedCrmCriteria(IvrFSM fsm, LookupCRMRecordModuleData data) throws VariableException, FieldDoesNotExistException {
        LegacyCrmCriteriaImpl result = new LegacyCrmCriteriaImpl();
        ConditionGrouping grouping = ConditionGrouping.valueOf(data.groupingType.name());
        List<LegacyCrmCriteriaCondition> conditions = new ArrayList<>();
        for (CrmLookupCriteriaCondition clcc : data.conditions) {
            // The value is set on the copy, so the module data's own condition object is not given
            // a resolved value.
            CrmLookupCriteriaCondition modified = new CrmLookupCriteriaCondition(clcc);
            if (clcc.operator == CompareOperator.CONTAINS ||
                    clcc.operator == CompareOperator.DONT_CONTAINS ||
                    clcc.operator == CompareOperator.ENDS_WITH ||
                    clcc.operator == CompareOperator.LIKE ||
                    clcc.operator == CompareOperator.STARTS_WITH) {
                modified.value = VariableUtils.getValueFromHolderAsString(fsm.getVariables(), clcc.getValueHolder());
            } else {
                modified.value = ExecUtils.formatValueToCrmDbFormat(fsm, clcc.crmField,
                        VariableUtils.getValueFromHolder(fsm.getVariables(), clcc.getValueHolder()));
            }

            conditions.add(modified);
        }
        // The grouping is mapped by enum name, and the filter expression is passed through as is;
        // anyNumberWithCondition later tests it against the any-number patterns.
        result.setFilterParams(conditions, grouping, data.filterExpression);
        result.setSortConditions(data.sortConditions);

        return result;
    }

    /**
     * Builds equality criteria from the field names in lookupCriteria: for a field name "number1",
     * the condition is number1 EQUALS the formatted value of the variable "Contact.number1". All
     * conditions must hold, and there is no filter expression or sort.
     */
    private LegacyCrmCriteria getAdvancedCrmCriteriaForSimple(IvrFSM fsm, LookupCRMRecordModuleData data) throws VariableException, FieldDoesNotExistException {
        LegacyCrmCriteriaImpl result = new LegacyCrmCriteriaImpl();

        List<LegacyCrmCriteriaCondition> conditions = new ArrayList<>(data.lookupCriteria.size());

        for (String fieldName : data.lookupCriteria) {
            Value value = fsm.getVariables().getValue("Contact." + fieldName);
            LegacyCrmCriteriaCondition cond = new LegacyCrmCriteriaCondition(fieldName, CompareOperator.EQUALS, ExecUtils.formatValueToCrmDbFormat(fsm, fieldName, value));
            conditions.add(cond);
        }
        result.setFilterParams(conditions, ConditionGrouping.ALL, null);
        result.setSortConditions(null);

        return result;
    }

    public int lookupCrm(IvrFSM fsm, LookupCRMRecord requestor) throws InfException, VariableException, DbRequestTimedOutException {
        int resultSize;
        // USE_ATTACHED mode is checked first, so criteria type and fetch timeout are ignored in
        // that mode.
        if (requestor.getData().lookupMode == LookupCRMRecord.LookupMode.USE_ATTACHED) {
            resultSize = lookupAttachedCrmRecord(fsm, requestor);
        } else if (requestor.getData().criteriaType == LookupCRMRecord.CriteriaType.SIMPLE) {
            // Simple criteria request at most 100 records. Advanced criteria request one more, so
            // doLookup can tell when more than 100 records match.
            resultSize = lookupCRMAdvanced(fsm, requestor, getAdvancedCrmCriteriaForSimple(fsm, requestor.getData()),
                    100, requestor.getData().fetchTimeout);
        } else {
            LegacyCrmCriteria criteria = getAdvancedCrmCriteria(fsm, requestor.getData());
            resultSize = lookupCRMAdvanced(fsm, requestor, criteria, 101, requestor.getData().fetchTimeout);
        }

        return resultSize;
    }

    /**
     * Both query paths store the result list under the module name and return its size. If the
     * query throws, nothing is stored, and any list this module stored earlier stays in place.
     */
    private int lookupCRMAdvanced(IvrFSM fsm, Module requestor, LegacyCrmCriteria criteria, int limit, int timeoutSec)
            throws InfException, DbRequestTimedOutException {
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("Attempting to advanced CRM lookup. Criteria "
                    + criteria + " requested from module: " + requestor);
        }
        List<CRMRecordValue> result = new ArrayList<>();
        try {
            if (anyNumberWithCondition(criteria)) {
                result.addAll(getCRMRecordValueUsingOptimazation(fsm, criteria, limit, timeoutSec));
            } else {
                List<CRMRecordValue> records =
                        fsm.getIvrExecutor().getCRMTable().lookupRecords(criteria, limit, timeoutSec);
                if (fsm.getLogger().isDebugEnabled()) {
                    fsm.getLogger().debug("CRM lookup successfully completed. "
                            + records.size() + " records obtained");
                }
                result.addAll(records);
            }
        } catch (InfException e) {
            // Only SQLTimeoutException is translated into DbRequestTimedOutException; every other
            // InfException is rethrown unchanged.
            if (e instanceof SQLTimeoutException) {
                throw new DbRequestTimedOutException(e.getMessage());
            }
            throw e;
        }

        fsm.getModulesDataStorage().put(requestor.getModuleName(), new IvrIterableList<>(result));
        return result.size();
    }

    // True when the first three conditions match the same value against number1..number3 ("any number")
    // and the remaining conditions can be evaluated in memory on the returned records.
    private static boolean anyNumberWithCondition(LegacyCrmCriteria criteria) {
        // At least four conditions are needed: the three number conditions plus at least one that
        // is applied in memory.
        if (criteria.getConditions().size() < 4) {
            return false;
        }

        // The filter expression only defines the logic under CUSTOM grouping, so any other
        // grouping takes the plain query path.
        if (ConditionGrouping.CUSTOM != criteria.getGroupingType()) {
            return false;
        }

        if (!ANY_NUMBER_PATTERN_AND.matcher(criteria.getFilterExpression()).matches() &&
                !ANY_NUMBER_PATTERN_OR.matcher(criteria.getFilterExpression()).matches()) {
            return false;
        }

        // Example: number1, number2 and number3 each EQUALS "A", then city EQUALS "B", under "(1
        // OR 2 OR 3) AND 4", returns true. The conditions must come in exactly this order and use
        // EQUALS.
        LegacyCrmCriteriaCondition condition1 = criteria.getConditions().get(0);
        if (CompareOperator.EQUALS == condition1.operator && "number1".equals(condition1.crmField)) {
            LegacyCrmCriteriaCondition condition2 = criteria.getConditions().get(1);
            if (CompareOperator.EQUALS == condition2.operator && "number2".equals(condition2.crmField)) {
                LegacyCrmCriteriaCondition condition3 = criteria.getConditions().get(2);
                if (CompareOperator.EQUALS == condition3.operator && "number3".equals(condition3.crmField)) {
                    // A null value on the first condition disqualifies the optimization; the three
                    // values must otherwise be equal strings.
                    return null != condition1.value &&
                            condition1.value.equals(condition2.value) &&
                            condition1.value.equals(condition3.value);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Queries only the three number conditions with the original sort and limit, then filters in
     * memory. The limit is applied before filtering, so fewer records than the limit can come back
     * even when more would match the full criteria.
     */
    private static Collection<CRMRecordValue> getCRMRecordValueUsingOptimazation(IvrFSM fsm, LegacyCrmCriteria criteria, int limit, int timeoutSec) throws InfException {
        fsm.getLogger().info("Going to lookup CRM using optimization");

        LegacyCrmCriteriaImpl anyNumber = new LegacyCrmCriteriaImpl();
        anyNumber.setSortConditions(criteria.getSortConditions());
        anyNumber.setFilterParams(getAnyNumberConditions(criteria),
                ConditionGrouping.CUSTOM,
                ANY_NUMBER_FILTER);

        List<CRMRecordValue> records =
                fsm.getIvrExecutor().getCRMTable().lookupRecords(anyNumber, limit, timeoutSec);
        if (fsm.getLogger().isDebugEnabled()) {
            fsm.getLogger().debug("CRM lookup successfully completed. "
                    + records.size() + " records obtained");
        }

        if (records.isEmpty()) {
            return records;
        } else {
            // The AND pattern means every extra condition must hold; otherwise the OR pattern
            // matched in anyNumberWithCondition, and any one extra condition is enough.
            boolean andOperations = ANY_NUMBER_PATTERN_AND.matcher(criteria.getFilterExpression()).matches();
            return filterRecords(records, andOperations, criteria);
        }
    }

    /**
     * Indices 0 to 2 are the number1, number2 and number3 conditions that anyNumberWithCondition
     * has already checked.
     */
    private static List<LegacyCrmCriteriaCondition> getAnyNumberConditions(LegacyCrmCriteria criteria) {
        ArrayList<LegacyCrmCriteriaCondition> conditions = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            conditions.add(criteria.getConditions().get(i));
        }
        return conditions;
    }

    /**
     * Guava's Collections2.filter returns a filtered view of the list, not a copy;
     * lookupCRMAdvanced copies it through addAll.
     */
    private static Collection<CRMRecordValue> filterRecords(List<CRMRecordValue> records, final boolean andOperation, final LegacyCrmCriteria criteria) {
        return Collections2.filter(
                records,
                new AdditionalCriteriaPredicate(criteria, andOperation));
    }

    /**
     * Applies every condition after the three number conditions to a record, joining them with AND
     * or OR.
     */
    private static final class AdditionalCriteriaPredicate implements Predicate<CRMRecordValue> {

        private final LegacyCrmCriteria criteria;
        private final boolean andOperation;

        private AdditionalCriteriaPredicate(LegacyCrmCriteria criteria, boolean andOperation) {
            this.criteria = criteria;
            this.andOperation = andOperation;
        }

        @Override
        public boolean apply(CRMRecordValue input) {
            // Starting from true for AND and false for OR makes the result "all hold" or "any
            // holds". Every condition from index 3 on is applied, whichever indices the filter
            // expression names.
            boolean result = andOperation;
            for (int i = 3; i < criteria.getConditions().size(); i++) {
                LegacyCrmCriteriaCondition cond = criteria.getConditions().get(i);
                String recordFieldValue = input.getField(cond.crmField);
                boolean condEvalution = evalute(cond.operator, recordFieldValue, cond.value);
                if (andOperation) {
                    result &= condEvalution;
                } else {
                    result |= condEvalution;
                }
            }
            return result;
        }

        /**
         * Compares a record field with a condition value as strings, handling null checks first.
         */
        private static boolean evalute(final CompareOperator operator, final String recordFieldValue, final String value) {
            // A missing or null field satisfies only IS_NULL; a present field fails IS_NULL and
            // always satisfies IS_NOT_NULL.
            if (null == recordFieldValue) {
                return CompareOperator.IS_NULL == operator;
            } else {
                if (CompareOperator.IS_NULL == operator) {
                    return false;
                } else if (CompareOperator.IS_NOT_NULL == operator) {
                    return true;
                }
            }

            if (CompareOperator.CONTAINS == operator) {
                return recordFieldValue.contains(value);
            } else if (CompareOperator.DONT_CONTAINS == operator) {
                return !recordFieldValue.contains(value);
            } else if (CompareOperator.ENDS_WITH == operator) {
                return recordFieldValue.endsWith(value);
            } else if (CompareOperator.EQUALS == operator) {
                return recordFieldValue.equals(value);
            } else if (CompareOperator.GREATER_OR_EQUAL_THAN == operator) {
                return recordFieldValue.equals(value) || recordFieldValue.compareTo(value) > 0;
            } else if (CompareOperator.GREATER_THAN == operator) {
                return recordFieldValue.compareTo(value) > 0;
            } else if (CompareOperator.LESS_OR_EQUAL_THAN == operator) {
                return recordFieldValue.equals(value) || recordFieldValue.compareTo(value) < 0;
            } else if (CompareOperator.LESS_THAN == operator) {
                return recordFieldValue.compareTo(value) < 0;
            } else if (CompareOperator.LIKE == operator) {
                return recordFieldValue.contains(value);
            } else if (CompareOperator.NOT_EQUAL_TO == operator) {
                return !recordFieldValue.equals(value);
            } else if (CompareOperator.STARTS_WITH == operator) {
                return recordFieldValue.startsWith(value);
            }

            // Operators not listed above accept every record.
            return true;
        }
    }

    @Override
    public void accept(ExecutorVisitor visitor) {
        visitor.visit(this);
    }
}
