/*
 * Turns a report's chosen fields, grouping, sort order and filter conditions into SQL clause
 * strings, working from an array of field definitions (fieldDefs) that subclasses supply.
 * setSelectFields, setOrderByFields, setGroupByFields and the where-condition setters resolve
 * names against fieldDefs and clone the definitions. As a side effect they register lookup,
 * translation and alternate joins in the shared joinList. The make*List methods call those setters
 * and then render the comma-separated clauses. makeWhereList also turns advanced-filter input from
 * the UI into typed conditions, combines them through a boolean expression, and routes each
 * condition either to WHERE or to the extra condition of a right join. setSelectFields clears
 * joinList and setGroupByFields reads resultFields, so select fields must be set first.
 */
package com.syratec.inf.report.server;

import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.ejb.Release;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.customization.ReportColumnDataType;
import com.syratec.inf.report.interfaces.RepDefConst;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.interfaces.WhereConditionType;
import com.syratec.util.BooleanExpressionParser;
import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.jboss.logging.Logger;

public abstract class ReportDataSourceBase implements ReportDataSource {
	private static final Logger log = Logger.getLogger(ReportDataSourceBase.class);
	
	/**
	 * Only the first element of a list is checked, so [5L, "x"] counts as a list of longs while an
	 * empty list does not. The advanced filter uses this to decide whether a condition value holds
	 * ids that can be compared with the raw key column.
	 */
	public static boolean isLongOrListOfLongs(Object value) {
		return value instanceof Long ||
			(value instanceof List && !((List)value).isEmpty() && ((List)value).get(0) instanceof Long);
	}

	/**
	 * Every field the data source can offer. Name lookups (findFieldByName, findFieldByType,
	 * wildcard expansion) search this array, and overrideDynamicFields may replace its entries in
	 * place.
	 */
	protected RepFieldDefImpl[] fieldDefs;

	/**
	 * Cloned, access-filtered definitions chosen by setSelectFields, including the hidden helper
	 * columns it appends; null until that method has run.
	 */
	protected RepFieldDefImpl[] resultFields;

	/**
	 * Select-field descriptors that isSummary and findSelectFieldByName read; the constructor
	 * leaves this null, so it must be assigned before either method is called.
	 */
	protected ArrayList<SQLSelFieldInfo> fieldList; // result fields

	/**
	 * After setGroupByFields this holds, for each grouped field, either its name (when it is also
	 * a select field) or its raw DB expression.
	 */
	protected ArrayList<String> groupByFields;

	/**
	 * Entries keep the trailing "-" that marks descending order; readers strip it before looking
	 * the field up.
	 */
	protected ArrayList<String> orderByFields;

	protected CriteriaList criteriaList;
	protected ArrayList<WhereCondition> whereConditions;
	protected ArrayList<WhereCondition> customConditions;
	protected String customConditionsExpression;

	/**
	 * Collects the join clauses required by every field touched by select, order, group and where
	 * processing; setSelectFields clears it at the start of each build.
	 */
	protected JoinConditionList joinList;
	protected Set<String> joinAdditionalConditionList;

	protected ReportContext context;

	protected String sql;
	protected String pivotFieldName;
	protected String percentOfRowField;
	protected boolean pivotCalcRowTotal;

	/**
	 * Names of fields that must be rendered with their alternate SQL and alternate join (see
	 * checkForAltSQL).
	 */
	Set<String> fieldsToUseJoin;
	/**
	 * Lookup-table aliases whose items must appear even with no data; a field whose lookup alias
	 * is in this set is joined with a right join.
	 */
	Set<String> tablesAliasesToShowItemsFromWithNoData;

	protected int rowsLimit;
	protected long timeInterval;
	protected String timeIntervalRelatedField;
	protected ReportKinds kind;
	/**
	 * Passed through to getDBField and the join helpers; it stays null unless setSecondDbField is
	 * called.
	 */
	protected Boolean useSecondDbField;

    public static long getEndTimeStamp(Long endTs) {
        // The end time is rounded to the minute through integer division. For example, 125500
        // becomes (125500 + 999) / 60000 * 60000 = 2 * 60000 = 120000. A null end yields 0.
        if (endTs != null) {
            // round up to whole seconds, then down to the minute
            return (endTs + 1000 - 1) / 60000 * 60000;
        }
        return 0;
    }

	/**
	 * Collections that setters append to are created empty here, while fieldDefs, resultFields and
	 * fieldList stay null until a subclass or setSelectFields fills them.
	 */
	public ReportDataSourceBase() {
		criteriaList = new CriteriaList();
		joinList = new JoinConditionList();
		joinAdditionalConditionList = new HashSet<String>();
		fieldDefs = null;
		resultFields = null;
		fieldList = null;
		pivotCalcRowTotal = false;
		context = null;
		sql = null;
		fieldsToUseJoin = new HashSet<String>();
		tablesAliasesToShowItemsFromWithNoData = new HashSet<String>();
		whereConditions = new ArrayList<WhereCondition>();
		customConditions = new ArrayList<WhereCondition>();
        timeIntervalRelatedField = null;
        useSecondDbField = null;
	}

	// override in derived class where necessary
	public void produceFieldList(Collection<ReportCriteria> designCriteria) {
	}

	/**
	 * Base default; getDef passes this flag into the data source definition sent to the designer.
	 */
	@Override
	public boolean isTimeZoneCriteriaRequired() {
		return true;
	}
	
	@Override
	public String getPivotFieldName() {
		return pivotFieldName;
	}

	@Override
	public void setPivotFieldName(String pivotFieldName) {
		this.pivotFieldName = pivotFieldName;
	}
	
	@Override
	public boolean getPivotCalcRowTotal() {
		return pivotCalcRowTotal;
	}
	
	@Override
	public void setPivotCalcRowTotal(boolean pivotCalcRowTotal) {
		this.pivotCalcRowTotal = pivotCalcRowTotal;
	}
	
	/**
	 * Builds the designer-facing description: only fields the current user may access are listed,
	 * and design-only criteria are attached, or null when there are none.
	 */
	@Override
	public RepDataSourceDefImpl getDef() {
		RepDataSourceDefImpl res = new RepDataSourceDefImpl(getName(), getDisplay(), getDescription(),
			getFilteredFieldDefs(), getGroups(), isTimeZoneCriteriaRequired());
		res.setRelease(getRelease());
		res.setDesignerCriteriaList(getDesignOnlyCriteria());
		return res;
	}

	/**
	 * Drops fields rejected by isUserAccessForField, such as RECORDING fields when the user flag
	 * is not set.
	 */
	private RepFieldDefImpl[] getFilteredFieldDefs() {
		List<RepFieldDefImpl> filteredFields = new ArrayList<RepFieldDefImpl>();
		for (RepFieldDefImpl field : fieldDefs) {
			if (isUserAccessForField(field)) {
				filteredFields.add(field);
			}
		}
		return filteredFields.toArray(new RepFieldDefImpl[0]);
	}

    public Release getRelease() {
        return Release.MAX;
    }
    
	/**
	 * Returns null rather than an empty list when no criterion is design-mode only. Each returned
	 * item is the localized copy the context's localizer produces.
	 */
	public ArrayList<ReportCriteria> getDesignOnlyCriteria() {
		ArrayList<ReportCriteria> list = new ArrayList<ReportCriteria>();
		for (ReportCriteria item : getAvailableCriteria()) {
			if (item.isDesignModeOnly()) {
			    list.add(context.getLocalizer().getLocalizedReportCriteria(getName(), item));
            }
		}
		if (list.size() == 0) {
			return null;
		}
		return list;
	}

    /**
     * Mirror of getDesignOnlyCriteria for the remaining criteria; it also returns null when the
     * list would be empty.
     */
    public ArrayList<ReportCriteria> getRuntimeOnlyCriteria() {
        ArrayList<ReportCriteria> list = new ArrayList<ReportCriteria>();
        for (ReportCriteria item: getAvailableCriteria()) {
            if (!item.isDesignModeOnly()) {
                list.add(context.getLocalizer().getLocalizedReportCriteria(getName(), item));
            }
        }
        if (list.size() == 0) {
            return null;
        }
        return list;
    }
    
	@Override
	public List<ReportCriteria> getAvailableCriteria() {
		return criteriaList;
	}

	@Override
	public RepFieldDefImpl[] getResultFields() {
		return resultFields;
	}

	@Override
	public ArrayList<SQLSelFieldInfo> getSelectFields() {
		ArrayList<SQLSelFieldInfo> fields = new ArrayList<SQLSelFieldInfo>();
		for (RepFieldDefImpl field : resultFields) {
			SQLSelFieldInfo item = new SQLSelFieldInfo(field.getName());
			item.aggregate = field.getAggregate();
			item.alias = field.getAlias();
			fields.add(item);
		}
		return fields;
	}
	
	@Override
	public ArrayList<SQLSelFieldInfo> getIntervalFieldList() {
		ArrayList<SQLSelFieldInfo> fields = new ArrayList<SQLSelFieldInfo>();
		for (RepFieldDefImpl field : fieldDefs) {
			if (field.isEnableTimeInterval()) {
				SQLSelFieldInfo item = new SQLSelFieldInfo(field.getName());
				item.aggregate = field.getAggregate();
				item.alias = field.getAlias();
				fields.add(item);
			}
		}
		return fields;
	}

	@Override
	public int getWildcardFields(String mask, ArrayList<RepFieldDefImpl> list) {
		// The mask's last character is dropped and the rest is treated as a group name. For
		// example, a mask of "agent*" collects every field for which isInGroup("agent") is true.
		// An empty mask throws StringIndexOutOfBoundsException.
		String prefix = mask.substring(0, mask.length()-1);
		int foundFieldCount = 0;

		for (RepFieldDefImpl def : fieldDefs) {
			if (def.isInGroup(prefix)) {
				list.add(def);
				foundFieldCount++;
			}
		}
		return foundFieldCount;
	}
    
	/**
	 * Base default is false; subclasses may override it to mark fields whose sums need distinct
	 * handling.
	 */
	public boolean isDistinctSumField(RepFieldDefImpl field) {
		// override if need
		return false;
	}

	@Override
	public void setSelectFields(ArrayList<SQLSelFieldInfo> fields) throws SQLException {
		// Joins are rebuilt from scratch for every select list. Joins added earlier by order,
		// group or where processing are lost, so those must be set after this call.
		joinList.clear();
		ArrayList<RepFieldDefImpl> selFields = new ArrayList<RepFieldDefImpl>();
		for (SQLSelFieldInfo item : fields) {

			ArrayList<RepFieldDefImpl> foundFields = new ArrayList<RepFieldDefImpl>();

			// Throws SQLException for a name that is not defined; a selection is never silently
			// skipped at this point.
			RepFieldDefImpl foundField = findFieldByName(item.name);
			
			foundField.setColumnTotalFunctions(item.columnTotalFunctions);
			if (foundField.isWildcard()) {
				// For a wildcard field its DB field holds the mask passed to getWildcardFields,
				// and an empty match is an error rather than an empty selection.
				int foundFieldCount = getWildcardFields(foundField.getDBField(useSecondDbField), foundFields);
				if (foundFieldCount == 0) {
					throw new SQLException("No fields found using wildcard "+item.name);
				}
			}
			else {
				foundFields.add(foundField);
			}

			for (RepFieldDefImpl field : foundFields) {
				// Each definition is cloned so per-report settings (aggregate, pivot group,
				// percent divisor) do not change the shared entries in fieldDefs.
				field = (RepFieldDefImpl)field.clone();
				updateJoinsFor(field);
				
				if (item.hasAggregate()) {
					field.setAggregate(item.aggregate);
					field.setPivotGroupValue(pivotFieldName);
					// With a percent-of-row field set, a PERCENT_COLUMNS_RELATION column gets that
					// field, with any formula expanded, as its divisor.
					if ((percentOfRowField != null) && (item.aggregate == TotalRowFunction.PERCENT_COLUMNS_RELATION)) {
						field.setPercentColumnRelationFieldDef(applyFormula(findFieldByName(percentOfRowField)));
					}
				}
				// Duplicate detection relies on RepFieldDefImpl.equals on the clone; selecting the
				// same field twice, even through a wildcard, fails the whole request.
				if (selFields.contains(field)) {
					throw new SQLException("field "+field.getAlias()+" is selected twice!");
				}
				// Fields the user may not access are dropped silently here rather than raising an
				// error.
				if (isUserAccessForField(field)) {
					selFields.add(field);
				}
			}
		}
		
		// Must run before the divisor lookup below, because it may append the hidden
		// percent-of-row field that the lookup searches for.
		addPercentOfRowColumn(selFields);
		
		// In a detail (non-summary) report, the divisor is taken from the selected or hidden copy
		// of the percent-of-row field, and every column requesting PERCENT_COLUMNS_RELATION as a
		// column total is linked to it.
		if ((percentOfRowField != null) && !isSummary())
		{
			RepFieldDefImpl perOfRowField = findField(selFields, percentOfRowField);
			
			if (perOfRowField != null) {
				for (SQLSelFieldInfo item : fields) {
					if (item.columnTotalFunctions.contains(TotalRowFunction.PERCENT_COLUMNS_RELATION)) {
						RepFieldDefImpl def = findField(selFields, item.name);
						if (def != null) {
							def.setPercentColumnRelationFieldDef(applyFormula(perOfRowField));
						}
					}
				}
			}
		}
        setDisplayLabels(selFields);
		
		// Hidden and required columns are appended after labels are localized, so they keep their
		// own display text and come after the user's columns.
		addHiddenColumns(selFields);
		addRequiredColumns(selFields);

		resultFields = selFields.toArray(new RepFieldDefImpl[0]);
	}
	
    protected void addHiddenColumns(ArrayList<RepFieldDefImpl> selFields)
            throws SQLException {
        addRecordCounterField(selFields);
        addCrmIdField(selFields);
        addCountersForAverages(selFields);
        addWorksheetQuestionFields(selFields);
    }

	/**
	 * Hook with an empty body; subclasses append columns their SQL always needs.
	 */
	protected void addRequiredColumns(List<RepFieldDefImpl> selFields) throws SQLException {
	};

	public boolean isUserAccessForField(RepFieldDefImpl field) {
		// RECORDING fields are visible only when the context has user flag 87 set; every other
		// type is always allowed.
		if (field.getType() == RepFieldType.RECORDING) {
			return context.isSetUserFlag(87);
		} else {
			return true;
		}
	}

    /**
     * Two passes: the first replaces each field with its localized copy; the second adjusts
     * aggregate columns. A COUNT column gets a SUM total row and is flagged as a summary count.
     * The display text is renamed only when the field allows it, while the total function is
     * always updated when it differs.
     */
    private void setDisplayLabels(ArrayList<RepFieldDefImpl> selFields) {
        for (int i = 0; i < selFields.size(); i++) {
            selFields.set(i, context.localizeDisplayField(getName(), selFields.get(i)));
        }
        for (int i = 0; i < selFields.size(); i++) {
            RepFieldDefImpl field = selFields.get(i);
            if (field.hasAggregate()) {
                TotalRowFunction total = field.getDefaultTotalFunction();
                String display = context.getColumnDisplayLabel(getName(), field);

                if (field.getAggregate() == TotalRowFunction.COUNT) {
                    total = TotalRowFunction.SUM;
                    field.setSummaryCount(true);
                }
                if ((!display.equals(field.getDisplay()))
                        || (total != field.getDefaultTotalFunction())) {

                    if (field.isDisplayRenamingForAggregatesEnabled()) {
                        field.setDisplay(display);
                    }
                    field.setTotalRowFunction(total);
                    selFields.set(i, field);
                }
            }
        }
    }
	
	private void addRecordCounterField(List<RepFieldDefImpl> fields) throws SQLException {
		// A record counter column is appended as a hidden helper unless the user already selected
		// one in a detail report; in a summary report it is always appended.
		boolean userRequestedRecordCounterField = findFieldByType(fields.toArray(new RepFieldDefImpl[0]),
			RepFieldType.RECORD_COUNTER).size() != 0;

		if (userRequestedRecordCounterField && !isSummary()) {
			return;
		}

		List<RepFieldDefImpl> rcFields = findFieldByType(fieldDefs, RepFieldType.RECORD_COUNTER);
		// Exactly one RECORD_COUNTER definition is required; zero or several both raise an error.
		if (rcFields.size() != 1) {
			throw new SQLException("There should be 1 RECORD_COUNTER field for datasource.(Not "+rcFields.size() + ")");
		}
		RepFieldDefImpl rcField = ((RepFieldDefImpl)(rcFields.iterator().next()).clone()).setVisible(false);
		// In a summary query the hidden counter is summed and marked as a summary count, so each
		// group row carries its record count.
		if (hasAggregates(fields.toArray(new RepFieldDefImpl[0]))) {
			rcField.setAggregate(TotalRowFunction.SUM);
			rcField.setSummaryCount(true);
		}
		fields.add(rcField);
	}

	protected List<Long> getCampaignsCriteriaForWorksheet() throws SQLException {
		// Reads the where condition of the first CAMPAIGN-typed field; get(0) throws
		// IndexOutOfBoundsException when fieldDefs has no CAMPAIGN field. Returns null when no
		// condition exists on that field.
		WhereCondition campaignCondition = findWhereConditionByFieldName(findFieldByType(fieldDefs, RepFieldType.CAMPAIGN).get(0).getName());
		return (campaignCondition == null) ? null : (List) campaignCondition.getList();
	}

    private void addWorksheetQuestionFields(List<RepFieldDefImpl> fields) throws SQLException {
    	// A ListIterator is used so each WORKSHEET placeholder can be removed and its question
    	// fields inserted at the same position while iterating. The data source named "TextDS"
    	// asks for text worksheets; all others ask for voice.
    	ListIterator<RepFieldDefImpl> i = fields.listIterator();
    	while (i.hasNext()) {
			if (i.next().typeIs(RepFieldType.WORKSHEET)) {
				WorksheetData mode = getName().equals("TextDS") ? WorksheetData.TEXT : WorksheetData.VOICE;
				i.remove();
				for (RepFieldDefImpl w : context.getWorksheetQuestionFields(getCampaignsCriteriaForWorksheet(), mode)) {
					i.add(w);
				}
			}
		}
    }
    
    private void addPercentOfRowColumn(List<RepFieldDefImpl> fields) throws SQLException {
    	// Only detail reports with a percent-of-row field need the divisor as an extra column;
    	// summary reports and reports that already select the field return early.
    	if ((percentOfRowField == null) || hasAggregates(fields.toArray(new RepFieldDefImpl[0])))
    	{
    		return;
    	}
    	
    	for (RepFieldDefImpl field : fields) {
    		if (field.getName().equals(percentOfRowField)) {
    			return;
    		}
    	}
    	
		// The divisor is a hidden clone whose column total is SUM, so the total row has the sum to
		// divide by.
		RepFieldDefImpl divisor = ((RepFieldDefImpl)findFieldByName(percentOfRowField).clone()).setVisible(false);
		List<TotalRowFunction> functions = new ArrayList<TotalRowFunction>(1);
		functions.add(TotalRowFunction.SUM);
		divisor.setColumnTotalFunctions(functions);
		fields.add(divisor);
	}

	private void addCrmIdField(List<RepFieldDefImpl> fields) throws SQLException {
		// Unlike the record counter, a missing CRM_ID definition is allowed: the column is added
		// only when the data source defines exactly one and the user did not select it.
		boolean userRequestedCrmIdField = findFieldByType(fields.toArray(new RepFieldDefImpl[0]),
			RepFieldType.CRM_ID).size() != 0;

		if (userRequestedCrmIdField) {
			return;
		}

		List<RepFieldDefImpl> crmFields = findFieldByType(fieldDefs, RepFieldType.CRM_ID);
		if (crmFields.size() > 1) {
			throw new SQLException("There should be 1 CRM_ID field for a datasource.(Not "+crmFields.size() + ")");
		}
		if (crmFields.size() == 0) {
			return;
		}
		RepFieldDefImpl crmField = ((RepFieldDefImpl)(crmFields.iterator().next()).clone()).setVisible(false);
		// When the query aggregates, the hidden CRM id becomes a COUNT so it fits the GROUP BY.
		if (hasAggregates(fields)) {
			crmField.setAggregate(TotalRowFunction.COUNT);
		}
		fields.add(crmField);
	}


	/**
	 * AVG and PERCENT_COUNT columns get a hidden COUNT twin unless one already exists in fields or
	 * in the pending list. Flags with PERCENT_COUNT also get a FLAG_COUNT twin. Twins are
	 * collected in toAdd and appended after the loop, because adding to fields while iterating it
	 * would throw ConcurrentModificationException.
	 */
	void addCountersForAverages(List<RepFieldDefImpl> fields) {
		if (hasAggregates(fields.toArray(new RepFieldDefImpl[0])) == false) {
			return;
		}

		List<RepFieldDefImpl> toAdd = new ArrayList<RepFieldDefImpl>();
		for (RepFieldDefImpl field : fields) {
			if (ReportUtil.in(
					field.getAggregate(), new TotalRowFunction[] { TotalRowFunction.AVG, TotalRowFunction.PERCENT_COUNT })
					&& (findField(fields, field.getName(), TotalRowFunction.COUNT) == null)
					&& (findField(toAdd, field.getName(), TotalRowFunction.COUNT) == null)) {
				RepFieldDefImpl tmpField = (RepFieldDefImpl)field.clone();
				toAdd.add(tmpField.setVisible(false).setAggregate(TotalRowFunction.COUNT));
			}

			if (field.getPlainType() == RepFieldType.FLAG && field.getAggregate() == TotalRowFunction.PERCENT_COUNT) {
				RepFieldDefImpl tmpField = (RepFieldDefImpl)field.clone();
				toAdd.add(tmpField.setVisible(false).setAggregate(TotalRowFunction.FLAG_COUNT));				
			}
		}

		fields.addAll(toAdd);
	}

	/**
	 * Collects the text between each '[' and the following ']'. For example, "[a]+[b]/2" yields
	 * ["a", "b"]. A ']' with no earlier '[' takes the text from index 0.
	 */
	static List<String> extractColumnNamesFromFormula(String formula) {
		List<String> res = new ArrayList<String> ();
		int b = 0;
		for (int i = 0; i < formula.length(); i++) {
			if (formula.charAt(i) == '[') {
				b = i + 1;
			}
			if (formula.charAt(i) == ']') {
				res.add(formula.substring(b, i));
			}
		}
		return res;
	}

	public static RepFieldDefImpl findField(List<RepFieldDefImpl> fields, String name) {
		return findField(fields, name, null);
	}
	/**
	 * With a null function the first field with a matching name is returned; otherwise the name
	 * and the aggregate must both match, so "talk_time" with AVG and with COUNT can be told apart.
	 */
	public static RepFieldDefImpl findField(List<RepFieldDefImpl> fields, String name, TotalRowFunction function) {
		for (RepFieldDefImpl field : fields) {

			if (field.getName().equals(name)) {
				if (function == null) {
					return field;
				}
				if (field.getAggregate().equals(function)) {
					return field;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the first field whose own type is RECORD_COUNTER, or null.
	 */
	public static RepFieldDefImpl findRecordCounterField(List<RepFieldDefImpl> fields) {
		for (RepFieldDefImpl field : fields) {
			if (field.getType() == RepFieldType.RECORD_COUNTER) {
				return field;
			}
		}
		return null;
	}
	@Override
	public ArrayList<String> getOrderByFields()
	{
		return orderByFields;
	}
	
	/**
	 * Matches against fieldList by name only; setGroupByFields uses it to decide whether a grouped
	 * field can be referred to by name.
	 */
	public boolean findSelectFieldByName(String name) {
		for (SQLSelFieldInfo def : fieldList) {
			if (def.name.equals(name)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public RepFieldDefImpl findFieldByName(String name) throws SQLException {
		for (RepFieldDefImpl def : fieldDefs) {
			if (def.getName().equals(name)) {
				return def;
			}
		}
		throw new SQLException("Unknown field "+name);
	}
	
	/**
	 * Uses typeIs rather than comparing getType, so matching follows RepFieldDefImpl's own type
	 * test.
	 */
	public static List<RepFieldDefImpl> findFieldByType(RepFieldDefImpl[] fields, RepFieldType type) {
		List<RepFieldDefImpl> result = new ArrayList<RepFieldDefImpl>();
		for (RepFieldDefImpl field : fields) {
			if (field.typeIs(type)) {
				result.add(field);
			}
		}

		return result;
	}

	/**
	 * Looks up by alias in resultFields and returns null when nothing matches; it requires
	 * resultFields to be set.
	 */
	protected RepFieldDefImpl findResultField(String name) {
		for (RepFieldDefImpl item : resultFields) {
			if (item.getAlias().equals(name)) {
				return item;
			}
		}
		return null;
	}

    /**
     * Selected fields are matched by alias first, so a renamed output column wins; otherwise the
     * full definition list is searched by name, which throws for unknown names.
     */
    public RepFieldDefImpl findFieldByAlias(String name) throws SQLException {
    	for (RepFieldDefImpl def : resultFields) {
    		if (def.getAlias().equals(name)) {
    			return def;
    		}
    	}
    	return findFieldByName(name);
    }
	
	@Override
	public void setOrderByFields(ArrayList<String> fields) throws SQLException
	{
		// The "-" suffix for descending order is stripped only for the lookup; the stored entry
		// keeps it so makeOrderByList can emit DESC.
		orderByFields = new ArrayList<String>();
		for (String item : fields) {
			String fn = item;
			if (item.endsWith("-")) {
				fn = item.substring(0, item.length() - 1);
			}
			RepFieldDefImpl field = findFieldByAlias(fn);
			updateJoinsFor(field);
			orderByFields.add(item);
		}
	}

	@Override
	public ArrayList<String> getGroupByFields() throws SQLException {
		// Returns a shallow copy, so callers can reorder the list without touching internal state,
		// but the strings are shared.
		return (ArrayList<String>) groupByFields.clone();
	}
	protected static boolean hasAggregates(RepFieldDefImpl... fields) {
		return hasAggregates(Arrays.asList(fields));
	}
	/**
	 * True as soon as any field has an aggregate; an empty collection yields false.
	 */
	protected static boolean hasAggregates(Collection<RepFieldDefImpl> fields) {
		for (RepFieldDefImpl resField : fields) {
			if (resField.hasAggregate()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isSummary() {
		boolean result = false;
		for (SQLSelFieldInfo f : fieldList) {
			if (f.hasAggregate()) {
				result = true;
				break;
			}
		}
		return result;
	}
	
	protected void updateJoinsFor(RepFieldDefImpl field) {
		// process joins for translated values
		if ((field.getI18nType() != null) && !context.isEnUSLocale()) {
			String joinTextKeyStr = RepFieldDefUtil.getJoinTextKeyString(field, context, false, useSecondDbField);
			String joinStr = RepFieldDefUtil.getJoinTranslationString(field, context, false, useSecondDbField);
			joinList.add(joinTextKeyStr);
			joinList.add(joinStr);
		}

		// now process joins with lookup tables
		if (field.getLookupTable() != null) {
			// A lookup table listed in tablesAliasesToShowItemsFromWithNoData is joined with a
			// right join, and its optional extra condition is added to the join with AND.
			boolean showAllItems = isRightJoinForTable(field.getLookupTableAlias());

			String joinStr = RepFieldDefUtil.getJoinString(field, context, showAllItems, useSecondDbField);
			if (joinStr != null) {
				if (showAllItems) {
					String addJoinStr = RepFieldDefUtil.getAdditionalJoinCondition(field, context);
					if (addJoinStr != null) {
						joinStr += " AND " + addJoinStr;
					}
				}
				joinList.add(joinStr);
			}
		}
	}
	
	@Override
	public void setGroupByFields(ArrayList<String> fields) throws SQLException
	{
		// Each grouped name must exist, must not be selected with an aggregate, and may appear
		// only once; each one also registers its joins.
		groupByFields = new ArrayList<String>();

		for (String item : fields) {
			RepFieldDefImpl field = findFieldByName(item);

			RepFieldDefImpl resField = findResultField(item);
			if ((resField != null) && (resField.hasAggregate())) {
			 	throw new SQLException("can't group by "+item+" because aggergate function "+resField.getAggregate()+" is defined in select field list");
			}
			updateJoinsFor(field);

			if (groupByFields.contains(item)) {
				throw new SQLException("Duplicate field " + item + " in GROUP BY list");
			}
			groupByFields.add(item);
		}

		// If there are fields in summary report without aggregates, they must match grouped fields.
		if (hasAggregates(resultFields)) {
		    StringBuilder notListedFields = new StringBuilder();
    		for (RepFieldDefImpl resField : resultFields) {
    		    if (!resField.hasAggregate()) {
    		        boolean foundGroup = false;
    		        for(String groupByField:groupByFields) {
    		            if (groupByField.equals(resField.getName()) || groupByField.equals(resField.getBaseGroupingFieldName())) {
    		                foundGroup = true;
    		                break;
    		            }
    		        }
    		        if (!foundGroup) {
    		            if (notListedFields.length() > 0)
    		                notListedFields.append(",");
    		            notListedFields.append(resField.getName());
    			    
    			    }
                }
            }
    		if (notListedFields.length() > 0) {
    		    throw new SQLException("Following fields absent in GROUP BY list: "+notListedFields.toString());
    		}            
		}
		// If grouping field exists in field list we should group by alias,
		// if it is referenced in other clauses by normal name.
		ArrayList<String> groupsFields = new ArrayList<String>();
		// Names that are also select fields are kept as names; the others are replaced by their DB
		// field expression, since they have no select alias to refer to.
		for (String item : groupByFields) {
			if (findSelectFieldByName(item) == true) {
				groupsFields.add(item);
			} else {
				groupsFields.add(findFieldByName(item).getDBField(useSecondDbField));
			}
		}
		groupByFields = groupsFields;
	}

	@Override
	public ArrayList<WhereCondition> getWhereConditions() throws SQLException
	{
		// Shallow copy, so the conditions themselves are shared with the caller.
		return (ArrayList<WhereCondition>) whereConditions.clone();
	}
	
	protected boolean isFakeConditionOnlyField(String fieldName) {
		// Criteria marked not to be used in WHERE still reach the data source but are skipped when
		// building joins, order and group clauses.
		return criteriaList.doNotUseInWhere(fieldName);
	}

	private void setWhereConditions(List<WhereCondition> container, List<WhereCondition> conditions) throws SQLException
	{
		container = new ArrayList<WhereCondition>();
		
		// For each condition that is not condition-only, every comma-separated field name is
		// resolved, which throws for unknown names, and registers its joins and alternate SQL.
		for (WhereCondition condition : conditions) {
			if (!isFakeConditionOnlyField(condition.field)) { 
				String [] fields = condition.field.split(",");
				for (String fname : fields) {
					RepFieldDefImpl field = findFieldByName(fname);
					updateJoinsFor(field);
					checkForAltSQL(field);
				}
			}
			container.add(new WhereCondition(condition));
		}
	}
	
	protected void checkForAltSQL(RepFieldDefImpl field) {
		// For fields listed in fieldsToUseJoin, the definition is switched to its alternate SQL
		// and its alternate join, if any, is registered.
		if (fieldsToUseJoin.contains(field.getName()))
		{
			field.setUseAltSQL(true);
			String joinStr = field.getAltJoinSQL();
			if ( joinStr != null ) {
				joinList.add(joinStr);
			}
		}
	}

	@Override
	public void setWhereConditions(ArrayList<WhereCondition> conditions) throws SQLException
	{
		setWhereConditions(whereConditions, conditions);
	}

	protected void overrideDynamicFields() throws SQLException{
        // Each definition passes through the getRepFieldDef hook. The time_interval field is first
        // rebuilt from the related field, so the hook sees the rebuilt version.
        for (int i = 0; i < fieldDefs.length; i++) {
        	if (fieldDefs[i].getName().equals("time_interval")) {
        		fieldDefs[i] = getRepFieldDefForTimeInterval(fieldDefs[i]);
        	}
        	fieldDefs[i] = getRepFieldDef(fieldDefs[i]);        
        }
    }
	
    private RepFieldDefImpl getRepFieldDefForTimeInterval(RepFieldDefImpl item)
			throws SQLException {
    	// Without a related field, or when that name is unknown (logged), the time_interval
    	// definition is left unchanged.
    	if (timeIntervalRelatedField == null) {
    		return item;
    	}
        RepFieldDefImpl relatedField;
        try {
        	relatedField = findFieldByName(timeIntervalRelatedField);
        } catch (SQLException e) {
        	log.error("Failed to find related field for time interval grouping: " + timeIntervalRelatedField);
            return item;
        }
            
        // Builds a bucket expression. Negative values become NULL via GREATEST and NULLIF, and the
        // rest are floored to a multiple of the interval. For example, with an interval of 900000
        // and a value of 1000000: 1000000 DIV 900000 = 1, times 900000 = 900000.
        RepFieldDefImpl repFieldDef = dBFieldOverride(item, 
        		"(nullif(GREATEST("+ getRepFieldDef(relatedField).getDBField() +",-1),-1) DIV " + getTimeInterval() + ")*" + getTimeInterval());

        repFieldDef.setDisplay(relatedField.getDisplay() + " (Interval)");
        return repFieldDef;
	}

	protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item)
			throws SQLException {
		return item;
	};
	
	protected static RepFieldDefImpl dBFieldOverride(RepFieldDefImpl item,
			String dBField) {
		// Works on a clone, so the shared definition keeps its original DB field.
		RepFieldDefImpl repFieldDef = (RepFieldDefImpl) item.clone();
		repFieldDef.setDBField(dBField);
		return repFieldDef;
	}

	protected String getFieldSQL(RepFieldDefImpl field) 
	{
		// The right-join flag changes which column RepFieldDefUtil renders, so a field is rendered
		// from its joined lookup when its table is shown with no data.
		boolean isRightJoin = isRightJoinForTable(field.getLookupTableAlias());

		return RepFieldDefUtil.getFieldSQL(field, context, isRightJoin, useSecondDbField);
	}

	protected String getFieldSQLNoAlias(RepFieldDefImpl field) 
	{
		boolean isRightJoin = isRightJoinForTable(field.getLookupTableAlias());

		return RepFieldDefUtil.getFieldSQLNoAlias(field, context, isRightJoin);
	}

	protected String makeFieldList(ArrayList<SQLSelFieldInfo> fields) throws SQLException
	{
		// A null list yields an empty string without touching joins or resultFields.
		if (fields == null) {
			return "";
		}
		// setSelectFields rebuilds resultFields and the joins; the loop then renders each result
		// column with formulas expanded and alternate SQL applied.
		setSelectFields(fields);
		StringBuilder buf = new StringBuilder();

		for (RepFieldDefImpl item : resultFields) {
			if (buf.length() > 0) {
				buf.append(", ");
			}
			checkForAltSQL(item);
			buf.append(getFieldSQL(applyFormula(item)));
		}
	    // Summary queries always end with an extra count(*) column after the named columns.
	    if (hasAggregates(resultFields)) {
	        buf.append(", count(*)");
	    }

		return buf.toString();
	}

	/**
	 * replaces formula field name with DB field expression
	 * @param item
	 * @return
	 * @throws SQLException
	 */
	protected RepFieldDefImpl applyFormula(RepFieldDefImpl item) throws SQLException {
		// Expands each [name] in the formula into that field's SQL without alias, then uses the
		// expanded text as the DB field. The item is changed in place, so a second call finds no
		// brackets and leaves it as is. For example, "[a]/[b]" becomes "<a sql>/<b sql>".
		if (item.isFormula()) {
			List<String> requiredColumns = extractColumnNamesFromFormula(item.getFormula());
			for (String name: requiredColumns) {
				RepFieldDefImpl fArg = findFieldByName(name);
				checkForAltSQL(fArg);
				item.setFormula(item.getFormula().replaceAll("\\["+name+"\\]", getFieldSQLNoAlias(fArg)));
			}
			item.setDBField(item.getFormula());
		}
		return item;
	}
	
	protected String makeOrderByList(ArrayList<String> fields, ArrayList<SQLSelFieldInfo> selFields) throws SQLException
	{
		return makeOrderByList(fields, selFields, false);
	}
	
	protected String makeOrderByList(ArrayList<String> fields, ArrayList<SQLSelFieldInfo> selFields, boolean getAliasName) throws SQLException
	{
		// A null list yields an empty string and leaves orderByFields unchanged.
		if (fields == null) {
			return "";
		}
		setOrderByFields(fields);
		StringBuilder buf = new StringBuilder();
		
		for (String item : orderByFields) {
			boolean desc = false;
			if (item.endsWith("-")) {
				item = item.substring(0, item.length() - 1);
				desc = true;
			}
			
			// Fields that are skipped do not add a separator, because the comma is appended only
			// after these checks.
			if (item.equals(pivotFieldName)) {
				// order by pivot field is meaningless
				continue;
			}
			
            if (isFakeConditionOnlyField(item)) {
            	// condition-only fields are not ordered by
                continue;
            }
			
			if (buf.length() > 0) {
				buf.append(", ");
			}
			RepFieldDefImpl field = findFieldByAlias(item);
			if (getAliasName) {
				buf.append(field.getAlias());
			} else {
				buf.append(RepFieldDefUtil.getOrderBy(field, context));
			}
			
			if (desc) {
				buf.append(" DESC ");
			}
			// Subclasses can append extra sort keys after each field through
			// getAdditionalSortForField.
			buf.append(getAdditionalSortForField(item, orderByFields, selFields, desc));
		}

		// In a summary query every non-aggregated select field not already ordered is appended by
		// alias, so the row order is fully determined by the grouped columns.
		boolean isSummary = false;
		for (SQLSelFieldInfo f : selFields) {
			if (f.hasAggregate()) {
				isSummary = true;
				break;
			}
		}

		if (isSummary) {
			for (SQLSelFieldInfo f : selFields) {
				if (f.name.equals(pivotFieldName)) {
					// order by pivot field is meaningless
					continue;
				}
				
				if (isFakeConditionOnlyField(f.name)) {
					// condition-only fields are not ordered by
					continue;
				}

				if (f.hasAggregate()) {
					continue;
				}
				boolean found = false;
				for (String item : orderByFields) {
					if (item.endsWith("-")) {
						item = item.substring(0, item.length() - 1);
					}
					if (item.equals(f.name)) {
						found = true;
						break;
					}
				}
				if (!found) {
					if (buf.length() > 0) {
						buf.append(", ");
					}
					buf.append(findFieldByAlias(f.name).getAlias());
				}
			}
		}
		
		// The pivot field, unless it is condition-only, always sorts last, after all other keys.
		if (pivotFieldName != null && !"".equals(pivotFieldName)) {
			if (isFakeConditionOnlyField(pivotFieldName) == false) { 
				if (buf.length() > 0) {
					buf.append(", ");
				}
				buf.append(findFieldByName(pivotFieldName).getAlias());
			}
		}

		return buf.toString();
	}

	protected String makeGroupByList(ArrayList<String> fields) throws SQLException
	{
		// A null list yields an empty string and leaves groupByFields unchanged.
		if (fields == null) {
			return "";
		}
		setGroupByFields(fields);
		StringBuilder buf = new StringBuilder();

		// Entries come from the list setGroupByFields rebuilt; each is looked up by name and its
		// alias is written out.
		for (String item : groupByFields) {
			if (isFakeConditionOnlyField(item)) {
				continue;
			}

			if (buf.length() > 0) {
				buf.append(", ");
			}
			
			buf.append(findFieldByName(item).getAlias());
		}

		return buf.toString();
	}
    
    protected String getHardcodedConditionsSQL()
    {
        // Hook for conditions a subclass always applies; makeWhereList places it first in the
        // combined clause.
        return "";
    }

	// hook method for tuning up sort order
	protected String getAdditionalSortForField(String field, ArrayList<String> orderByFields, ArrayList<SQLSelFieldInfo> selFields, boolean desc) {
		// Returns the SQL appended after a sort key; the base version adds nothing.
		return "";
	}
	
    /**
     * Common method for report condition collections, templatized by tuning
     * method for single condition value.
     */
    static abstract class ProcessConditionCollection {
        /**
         * Converts one value given as a string into the form stored back on the condition.
         */
        abstract Object tune(String input);
        
        /** 
         * Process condition. It will tune all single values or all the values 
         * from the collection (both come as strings) using tune method and
         * return value of the same type back to the condition value. 
         * 
         * @param condition
         */
        void process(WhereCondition condition) {
            // A collection is copied into a new ArrayList before its elements are tuned, so the
            // original collection is left as it was. Null elements are kept, and a single value is
            // tuned through its toString. A null value1 is left alone.
            if (condition.value1 != null) {
                if (condition.value1 instanceof Collection) {
                    ArrayList<Object> list = new ArrayList<Object>((Collection<?>)condition.value1);
                    for (int i = 0; i < list.size(); i++) {
                        Object item = list.get(i);
                        if (item != null) {
                            list.set(i, tune(item.toString()));
                        }
                    }
                    condition.value1 = list;
                }
                else {
                    condition.value1 = (tune(condition.value1.toString()));
                }
            }
        }
    };
    
	public String getSQLCondition(final WhereCondition condition, final String dbField, final RepFieldDefImpl field, final ReportContext context)
	{
	    RepFieldType type = field.getType();

	    // The field type picks how the condition value and the column are rewritten before
	    // WhereCondition renders them; types not listed fall through to the plain form.
	    switch (type)
        {
        case PHONE_NUMBER:
        case DNIS:
            // Phone values are filtered with ReportUtil.filterPhoneNumber before comparison, so
            // both single values and lists are normalized the same way.
            new ProcessConditionCollection() {
                @Override
                Object tune(String input) {
                    return ReportUtil.filterPhoneNumber(input);
                }                
            }.process(condition);
            return condition.getSQL(dbField, getContext().getLocalizer().getValue(ReportKeys.NONE));
        case PHONE_PREFIX:
            // Phone prefixes use the condition's own SQL appended straight after the column, with
            // no NONE handling.
            return dbField + condition.getSQL();
        case HOUR_OF_DAY:
        case HOUR:
        case YEAR:
            return condition.getSQL(field.getDateFieldSQLExpression(
                    context.getCalendar().getTimeZone(), dbField, type, true), getContext().getLocalizer().getValue(ReportKeys.NONE));
        case DATETIME:
        case DATETIME_MS:
        case DATE_HOUR:
        case DATE:
        case TIME:
        case DAY_OF_MONTH:
        case DAY_OF_WEEK:
        case MONTH_OF_YEAR:
        case WEEK:
        {
            // Date-like values become date SQL expressions in the context time zone, matching the
            // expression applied to the column. The localized NONE value is kept as is so it can
            // still map to NULL.
            new ProcessConditionCollection() {
                @Override
                Object tune(String input) {
                    if (input.equals(context.getLocalizer().getValue(ReportKeys.NONE))) {
                        return input;
                    }
                    return new StringBuilder(RepFieldDefImpl.getDateFieldSQLExpressionStatic(context.getCalendar().getTimeZone(), input, type, true));
                }
            }.process(condition);
            return condition.getSQL(field.getDateFieldSQLExpression(
                    context.getCalendar().getTimeZone(), dbField, type, true), getContext().getLocalizer().getValue(ReportKeys.NONE));
        }
        case DURATION:
            // Durations compare against the column rounded to the field's precision.
            return condition.getSQL(RepFieldDefImpl.getRoundedTimeStamp(dbField, field.getPrecision()), getContext().getLocalizer().getValue(ReportKeys.NONE));
        default:
            return getSQLCondition(condition, dbField, type);
        }	    
	}

	public String getSQLCondition(final WhereCondition condition, final String dbField, RepFieldType type)
	{
		// Object-typed fields other than SKILL are rendered in the object form that
		// WhereCondition.getSQL provides.
		return condition.getSQL(
		        dbField, RepFieldDefImpl.isObjectType(type) && !type.equals(RepFieldType.SKILL), getContext().getLocalizer().getValue(ReportKeys.NONE));
	}
	
	protected String getTimeCriteriaConditionSQL(WhereCondition condition) throws SQLException {
		RepFieldDefImpl field = findFieldByName(condition.field);
		return getTimeCriteriaConditionSQL(field.getDBFieldWithLookup(context.isEnUSLocale(), useSecondDbField), field.getType(), condition);
	}
	
	protected String getTimeCriteriaConditionSQL(String dbField, RepFieldType fieldType, WhereCondition condition) throws SQLException
	{
		// A quoted NULL marker bypasses the timestamp arithmetic and is rendered as a plain
		// condition.
		if (condition.getValue1SQL().toString().equals('\'' + RepDefConst.NULL.of(String.class) + '\'')) {
			return condition.getSQL(dbField, getContext().getLocalizer().getValue(ReportKeys.NONE));
		}

		// The start is truncated to whole seconds, and the end is rounded to the minute by
		// getEndTimeStamp. For example, BETWEEN 90500 and 125500 becomes "BETWEEN 90000 AND
		// 120000".
		long start = Long.valueOf(condition.getValue1SQL());
        start = (start/1000)*1000;

        long end = getEndTimeStamp((Long) condition.value2); 
		if (condition.type == WhereConditionType.BETWEEN) {
			return dbField + " BETWEEN " + start + " AND " + end;
		}

		// For a start of 90000, startMinute is 60000 and startMinuteEnd is 119999. EQ becomes
		// "BETWEEN 60000 AND 119999", LT and GE compare against 60000, and GT and LE compare
		// against 119999.
		long startMinute = (start / (60*1000)) * (60*1000);
		long startMinuteEnd = startMinute + 60*1000 - 1;
		
		// compare against the whole minute containing the start time
		switch (condition.type) {
			case LT:
			case GE:
				return dbField + " " + condition.type.getSqlOperator() + startMinute + " ";
			case GT:
			case LE:
				return dbField + " " + condition.type.getSqlOperator() + startMinuteEnd + " ";
			case EQ:
				return dbField + " BETWEEN " + startMinute + " AND " + startMinuteEnd + " ";
			case NE:
				return dbField + " NOT BETWEEN " + startMinute + " AND " + startMinuteEnd + " ";
		}
		// Other condition types (IN, LIKE and so on) are rendered through a temporary TIME-group
		// field definition of the given type.
		return getSQLCondition(condition, dbField, new RepFieldDefImpl(RepFieldGroup.TIME, "dummy", dbField, fieldType, "", ""), context);
	}
	
	protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
	    // CRM-typed fields take the CRM branch; all others take the generic field branch.
	    RepFieldDefImpl field = findFieldByName(condition.field);
	    if (field instanceof RepFieldDefForCRMType) {
	    	RepFieldDefForCRMType crmField = (RepFieldDefForCRMType)field;
	    	return getConditionSQL(condition, crmField, isCustom);
	    } else {
	    	return getConditionSQL(condition, isCustom, field);
	    }
	}
	
	protected String getConditionSQL(WhereCondition condition, RepFieldDefForCRMType field, boolean isCustom) throws SQLException {
	    // CRM boolean fields compare with literal true or false: the value "1" means true, and
	    // anything else means false.
	    if (field.getCRMFieldDataType() == CRMFieldDataType.BOOLEAN) {
	        return RepFieldDefUtil.getFieldSQLNoAlias(field, context, false) + " " +
	            condition.type.getSqlOperator() + (condition.getValue1SQL().equals("1") ? " true " : " false ");
	    }

	    // date and time columns are compared through a date expression
        String dbField = null;
        if (field.getCRMFieldDataType() == CRMFieldDataType.DATE || 
    		field.getCRMFieldDataType() == CRMFieldDataType.DATE_TIME || 
    		field.getCRMFieldDataType() == CRMFieldDataType.TIME) {
	        // The CRM field's custom criteria type selects the date expression used for the
	        // column.
	        dbField = field.getDateFieldSQLExpression(context.getCalendar().getTimeZone(), field.getDBField(useSecondDbField), field.getCustomCriteriaType(), isCustom);
        }
        if (dbField != null) {
            // The value is converted into the same date expression unless it is the NULL marker,
            // and NE adds OR IS NULL so rows with no value still match.
            if (!condition.isNullInValue1()) {
                condition.value1 = new StringBuilder(RepFieldDefImpl.getDateFieldSQLExpressionStatic(
                        context.getCalendar().getTimeZone(), condition.getValue1SQL(), 
                        field.getType(), true));
            }
            String result = condition.getSQL(dbField, getContext().getLocalizer().getValue(ReportKeys.NONE));
            if (condition.type == WhereConditionType.NE && !condition.isNullInValue1()) {
                result = " (" + result + " OR " + dbField + " IS NULL) ";
            }
            return result;
        }

	    // If we've reached here, this is some sort of string/numeric column -- delegate to our field based function
	    return getConditionSQL(condition, true, field);
	}

	/**
	 * Builds a test against campaign flag bits. With flags 0 and 2 the mask is 5. IN or EQ then
	 * renders "(select flags&5 from pd_campaign where id=fk)>0", and other types render "=0".
	 * Selecting the NULL marker adds OR "fk IS NULL" (IS NOT NULL for other types). With no flags
	 * at all the result is "()".
	 */
	protected static String getCampaignTypeConditionSQL(WhereCondition condition, String campaignFK) {
		// prepare campaign flags 
		Collection<Long> flags = new ArrayList<Long>();
		if (condition.value1 instanceof Collection) {
			flags.addAll((Collection<Long>)condition.value1);
		} else {
			flags.add((Long)condition.value1);
		}
		Long res = 0L;
		for (Long flag : flags) {
			if (flag != RepDefConst.NULL.of(Long.class)) {
				res |= (1 << flag);
			}
		}

		// if user selected at least one campaign type from filter
		String condSQL = "";
		if (res > 0L) {
			condSQL = "(select flags&" + res + " from pd_campaign where id=" + campaignFK + ")" + (
					(condition.type == WhereConditionType.IN || condition.type == WhereConditionType.EQ) ? ">" : "="
					) + "0";
		}

		// if the <Not Defined> value is selected, check the campaign FK for NULL
		// (IS NULL for IN/EQ, IS NOT NULL otherwise)
		if (flags.contains(RepDefConst.NULL.of(Long.class))) {
			if (condSQL.length() > 0) {
				condSQL += " OR ";
			}
			condSQL += campaignFK + " IS " + ((condition.type == WhereConditionType.IN || 
				  	   condition.type == WhereConditionType.EQ) ? "" : "NOT ") + "NULL";
		}
	
		return "(" + condSQL + ")";
	}
	
	protected String getConditionSQL(WhereCondition condition, boolean isCustom, RepFieldDefImpl field) throws SQLException {
		String[] fields = condition.field.split(",");
		// A comma-separated field name such as "ani,dnis" is rendered as an OR across the fields.
		if (fields.length > 1) {
			return getConditionSQL(fields, condition);
		}

		String result = null;
		String fieldSql = null;
		
		boolean isRightJoin = isRightJoinForTable(field.getLookupTableAlias());
		
		// DATETIME fields always use the minute-based timestamp logic, for standard and custom
		// conditions alike.
		if (field.getType() == RepFieldType.DATETIME) {
			result = getTimeCriteriaConditionSQL(condition);
		} else if (isCustom) { // advanced filter on summary report
			// When entity names must be compared, the lookup column is matched by name with a
			// collation: utf8_unicode_ci when the context forces UTF-8, and latin1_general_ci
			// otherwise. LIKE and NOT LIKE also decide whether the literal is sent as UTF-8.
			if (isIdToNameSubstitutionRequried(field.getType(), condition.type)) {
				String coll = "latin1_general_ci";
				if ( context.mustForceUtf(field.getName(), field.getLookupTable(), false) ) {
					coll = "utf8_unicode_ci";
				}
				String collateSql = " COLLATE " + coll + " ";
				if (ReportUtil.in(condition.type, 
						new WhereConditionType [] {WhereConditionType.LIKE, WhereConditionType.NOT_LIKE})) {
					boolean mustUtf8Literal = context.mustForceUtf(field.getName(), field.getLookupTable(), true);
					result = condition.getLikeSQL(RepFieldDefUtil.getFieldSQLNoAlias(field, context, isRightJoin, useSecondDbField), collateSql, mustUtf8Literal);
				} else {
					result = RepFieldDefUtil.getFieldSQLNoAlias(field, context, isRightJoin, useSecondDbField)
							+ condition.getSQL() + collateSql;
				}
				fieldSql = RepFieldDefUtil.getFieldSQLNoAlias(field, context, isRightJoin, useSecondDbField);
			} else {
				String dbExpression = null;
				// Values resolved to ids compare with the raw key column; names compare with the
				// lookup column.
				if (condition.isValue1Id && (isLongOrListOfLongs(condition.value1))) {
					dbExpression = field.getDBField(useSecondDbField);
				} else {
					dbExpression = field.getDBFieldWithLookup(context.isEnUSLocale(), useSecondDbField);
				}
				result = getSQLCondition(condition, dbExpression, field, context);
				fieldSql = field.getDBField(useSecondDbField);
			}
		}

		// Standard (non-custom) conditions and any remaining case land here. String-like types
		// compare with the rendered field SQL; other types compare with the joined key under a
		// right join, or with the DB field otherwise.
		if (result == null) {
			if (ReportUtil.in(field.getType(), new RepFieldType[] { RepFieldType.STRING, RepFieldType.SEGMENT_TYPE })) {
				result = getSQLCondition(condition, RepFieldDefUtil.getFieldSQLNoAlias(field, context, isRightJoin, useSecondDbField), field, context);
				fieldSql = RepFieldDefUtil.getFieldSQLNoAlias(field, context, isRightJoin, useSecondDbField);
			} else {
				String dbExpression;
				if (isRightJoin) {
					dbExpression = field.getJoinedKey();
				} else {
					dbExpression = field.getDBField(useSecondDbField);
				}
				result = getSQLCondition(condition, dbExpression, field, context);
				fieldSql = field.getDBField(useSecondDbField);
			}
		}
		
		// for not equal conditions (NOT IN and NOT EQUAL) we need to return users without set value
		if (isCustom && (condition.type == WhereConditionType.NOT_IN || 
			condition.type == WhereConditionType.NE) && 
			(!condition.isNullInValue1()) && fieldSql != null) {
			result = " (" + result + " OR " + fieldSql + " IS NULL) ";
		}
		
		return result;
	}

	protected String getConditionSQL(String [] fields, WhereCondition condition) throws SQLException {
		StringBuilder buf = new StringBuilder("(");
		for (String field:fields) {
			String dbfield = findFieldByName(field).getDBField(useSecondDbField);
			// The buffer starts with "(", so length greater than 1 means a term is already present
			// and OR is needed. For example, fields a and b give "(dbA<op> OR dbB<op>)".
			if (buf.length() > 1) {
				buf.append(" OR ");
			}
			buf.append(dbfield);
			buf.append(condition.getSQL());
		}

		buf.append(")");
		return buf.toString();
	}
	

	public  SimpleDateFormat getDateFormat(RepFieldType type, Locale locale) {
        SimpleDateFormat df;
        // Each date-like type gets a pattern in the context time zone. DAY_OF_WEEK also uses the
        // given locale for day names. Types with no pattern yield null.
        switch (type) {
            case HOUR_OF_DAY:
            case HOUR:
                df = new SimpleDateFormat("HH");
                df.setTimeZone(context.getTimeZone());
                break;
            case YEAR:
                df = new SimpleDateFormat("yyyy");
                df.setTimeZone(context.getTimeZone());
                break;
            case DATETIME:
                df = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                df.setTimeZone(context.getTimeZone());
                break;
            case DATETIME_MS:
                df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
                df.setTimeZone(context.getTimeZone());
                break;
            case DATE_HOUR:
                df = new SimpleDateFormat("yyyy/MM/dd HH");
                df.setTimeZone(context.getTimeZone());
                break;
            case DATE:
                df = new SimpleDateFormat(UserFormatConstants.REPORT_DATE_FORMAT);
                df.setTimeZone(context.getTimeZone());
                break;
            case TIME:
                df = new SimpleDateFormat("HH:mm:ss");
                df.setTimeZone(context.getTimeZone());
                break;
            case DAY_OF_MONTH:
                df = new SimpleDateFormat("dd");
                df.setTimeZone(context.getTimeZone());
                break;
            case DAY_OF_WEEK:
                df = new SimpleDateFormat("EEE", locale);
                df.setTimeZone(context.getTimeZone());
                break;
            case MONTH_OF_YEAR:
                df = new SimpleDateFormat("MM");
                df.setTimeZone(context.getTimeZone());
                break;
            case WEEK:
                df = new SimpleDateFormat("w");
                df.setTimeZone(context.getTimeZone());
                break;
            case DURATION:
                // Durations use a zero-offset zone so "HH:mm:ss" parses to elapsed milliseconds;
                // for example, "01:00:00" gives 3600000.
                df = new SimpleDateFormat("HH:mm:ss");
                df.setTimeZone(new SimpleTimeZone(0, "JustForDuration"));
                break;
            default:
                df = null;
        }
        return df;
    }
    
	boolean isIdToNameSubstitutionRequried(RepFieldType fieldType, WhereConditionType conditionType)
	{
		// LIKE and NOT LIKE always need name matching. For the listed entity types, range
		// operators (GT, GE, LT, LE) also compare by name; anything else compares by id.
		if ((conditionType == WhereConditionType.LIKE) || (conditionType == WhereConditionType.NOT_LIKE)) {
			return true;
		} else {

		switch (fieldType) {
			case AGENT:
			case AGENT_GROUP:
			case CAMPAIGN_TYPE:
			case CAMPAIGN_TYPE_AUTODIAL_INBOUND_CRITERIA:
			case CAMPAIGN_TYPE_AUTODIAL_OUTBOUND_CRITERIA:
			case SKILL:
			case REASON:
			case MEDIA_AVAILABILITY:
			case BREAK_REASON:
			case LOGOUT_REASON:
			case CAMPAIGN:
			case AUDIT_EVENT_TYPE_7X:
			case AUDIT_EVENT_TYPE:
			case MULTI_CHANNEL_AUDIT_EVENT_TYPE:
			case CALLTYPE_7X:
			case CALLTYPE:
			case MEDIATYPE:
			case IVRMEDIATYPE:
			case CDR_CALL_TYPE:
			case PARTICIPANT_TYPE:
			case CARRIER:
			case DISPOSITION:
			case TEXT_DISPOSITION:
			case IVR_MODULE_TYPE:
			case IVR_SCRIPT:
			case INTERACTION_TYPE:
			case WORK_ITEM_STATUS:
			case OUTREACH_IND:
			case MEDIA_SUBTYPE:
			case MEDIA_SOURCE:
			case MEDIA_VENDOR:
			case DOMAIN:
			case DOMAIN_HOST:
			case NOTICE:
			case ROLE:
			case RECORDING_STATUS:
				if ( (conditionType == WhereConditionType.GT) || (conditionType == WhereConditionType.GE) || 
				(conditionType == WhereConditionType.LT) || (conditionType == WhereConditionType.LE)) {
					return true;
				}
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Returns WhereConditionType type for filter on advanced filter dialog
	 * @param customConditionFromUI condition type specified on UI by user
	 * @param isLikeOperatorRequired 
	 * @param valuesListSize number of values specified in field
	 * @return
	 */
	static WhereConditionType getAdvancerFilterConditionType(WhereConditionType customConditionFromUI,
			boolean isLikeOperatorRequired, int valuesListSize) {
		// For example, EQ with "Ann%" gives LIKE, EQ with "Ann, Bob" gives IN, and NE with two
		// values gives NOT IN. A wildcard wins over a list, and every other type is returned
		// unchanged.
		WhereConditionType result = customConditionFromUI;
		// for EQ relation: if single value with wildcard then LIKE
		// if single value w/o wildcard then EQ
		// if two or more then IN
		if (customConditionFromUI == WhereConditionType.EQ) {
			if (isLikeOperatorRequired) {
				result = WhereConditionType.LIKE;
			} else if (valuesListSize > 1) {
				result = WhereConditionType.IN;
			}
		}

		// for NE relation: if single value with wildcard then NOT LIKE
		// if single value w/o wildcard then NE
		// if two or more then NOT IN
		if (customConditionFromUI == WhereConditionType.NE) {
			if (isLikeOperatorRequired) {
				result = WhereConditionType.NOT_LIKE;
			} else if (valuesListSize > 1) {
				result = WhereConditionType.NOT_IN;
			}
		}
		return result;
	}
	
	List<WhereCondition> getAdvancedFilterConditions(List<WhereCondition> customConditionsFromUI) throws SQLException, ReportException {
		// The UI conditions first register their fields' joins.
		setWhereConditions(customConditions, customConditionsFromUI);
		List<WhereCondition> conditions = new ArrayList<WhereCondition>(customConditionsFromUI.size());
		for (WhereCondition customConditionFromUI : customConditionsFromUI) {
			RepFieldType fieldType = findFieldByName(customConditionFromUI.field).getType();

			// a wildcard in the value turns EQ / NE into LIKE / NOT LIKE
			boolean isWildcardPresent = customConditionFromUI.value1.toString().contains("%");
			// The MySQL "_" wildcard is escaped to "\_" so only "%" acts as a wildcard when the
			// value is used in LIKE.
			if (isWildcardPresent) {
				//escape predefined for mysql "_" 
				customConditionFromUI.value1 = customConditionFromUI.value1.toString().replaceAll("_", "\\\\_");
			}
			// Values are split on commas or semicolons with optional spaces. For example, "Ann,
			// Bob;Joe" gives three values, which turns EQ into IN.
			Collection<Object> values = Arrays.asList((Object[]) customConditionFromUI.value1.toString().split(",\\s*|;\\s*"));
			customConditionFromUI.type = getAdvancerFilterConditionType(customConditionFromUI.type, isWildcardPresent, values.size());

			WhereCondition conditionToAdd = prepareAdvancedFilterCondition(customConditionFromUI, fieldType, values);
			
			// A condition that cannot be prepared, because its values are unparseable or its type
			// is unsupported, is logged and dropped instead of failing the report.
			if (conditionToAdd != null) {
				conditions.add(conditionToAdd);
			} else {
				log.warn("NULL where condition - probably bad custom filter");
			}
		}
		return conditions;
	}

	private WhereCondition prepareAdvancedFilterCondition(WhereCondition customConditionFromUI, RepFieldType fieldType, Collection<Object> values)
		throws ReportException {
		WhereCondition conditionToAdd = null;
		// An empty value collection yields null. Each type converts its values before
		// getWhereConditionForCollection picks the final condition shape.
		if (values.size() > 0) {
			switch (fieldType) {
				case PHONE_NUMBER:
				case DNIS:
				case PHONE_PREFIX:
				case STRING:
				case PHONE_NUMBER_COUNTRY:
				case PHONE_NUMBER_STATE:
				case EMAIL:
				case SEGMENT_TYPE:
					conditionToAdd = getWhereConditionForCollection(customConditionFromUI, values);
					break;
				case HOUR_OF_DAY:
				case HOUR:
				case YEAR:
				case RECORD_COUNTER:
					{
				        Collection<Object> longValues = new ArrayList<Object>(values.size());
				        for (Object num : values) {
				            // Integer-like types parse with Long.parseLong, so a non-numeric entry
				            // throws NumberFormatException out of this method.
				            longValues.add(Long.parseLong(num.toString()));
				        }
				        conditionToAdd = getWhereConditionForCollection(customConditionFromUI, longValues);
					}
				    break;
				case DATETIME:
				case DATETIME_MS:
				case DATE_HOUR:
				case DATE:
				case TIME:
				case DAY_OF_MONTH:
				case DAY_OF_WEEK:
				case MONTH_OF_YEAR:
				case WEEK:
				case DURATION:
					{
						// Each value is parsed with the type's pattern into epoch milliseconds,
						// and an offset is added for TIME and DAY_OF_WEEK. NULL markers pass
						// through, and a ParseException is logged so the method returns null.
						SimpleDateFormat df = getDateFormat(fieldType, context.getLocalizer().getLocale());
						Collection<Object> msValues = new ArrayList<Object>(values.size());
						// one week / one day in milliseconds
						final long additionalWeekMS = fieldType == RepFieldType.DAY_OF_WEEK ? 
								604800000L : 0;
						final long additionalDayMS = fieldType == RepFieldType.TIME ? 86400000L : 0;
						try {
							for (Object o : values) {
								if (o.toString().equals(RepDefConst.NULL.of(String.class))) {
									msValues.add(o);
								} else {
									msValues.add(df.parse(o.toString()).getTime() + additionalDayMS + additionalWeekMS);
								}
							}
							conditionToAdd = getWhereConditionForCollection(customConditionFromUI, msValues);
						} catch (ParseException e) {
							log.error("Failed to parse " + fieldType + " string, only " + df.toPattern() + " notation allowed." + e.getMessage());
						}
					}
				    break;
				case AGENT:
				case AGENT_GROUP:
				case CAMPAIGN_TYPE:
				case SKILL:
				case REASON:
				case MEDIA_AVAILABILITY:
				case BREAK_REASON:
				case LOGOUT_REASON:
				case CAMPAIGN:
				case AUDIT_EVENT_TYPE_7X:
				case AUDIT_EVENT_TYPE:
				case MULTI_CHANNEL_AUDIT_EVENT_TYPE:
				case CALLTYPE_7X:
				case CALLTYPE:
				case MEDIATYPE:
				case IVRMEDIATYPE:
				case DISPOSITION:
				case TEXT_DISPOSITION:
				case IVR_MODULE_TYPE:
				case IVR_SCRIPT:
				case INTERACTION_TYPE:
				case WORK_ITEM_STATUS:
				case OUTREACH_IND:
				case MEDIA_SUBTYPE:
				case MEDIA_SOURCE:
				case MEDIA_VENDOR:
				case DOMAIN:
				case DOMAIN_HOST:
				case NOTICE:
				case ROLE:
				case RECORDING_STATUS: //"like" operator support here
				case LIST:
					// A single value under name matching becomes a name comparison. Multiple
					// values under LIKE or NOT LIKE keep the name list. Otherwise names are mapped
					// to ids, and the condition is marked as holding ids.
					if (values.size() == 1 && isIdToNameSubstitutionRequried(fieldType, customConditionFromUI.type)) {
						// single value compared by name
						conditionToAdd = new WhereCondition(customConditionFromUI.field, customConditionFromUI.type, customConditionFromUI.value1.toString());						
					} else {
						if (isIdToNameSubstitutionRequried(fieldType, customConditionFromUI.type) 
							&& (customConditionFromUI.type == WhereConditionType.LIKE || customConditionFromUI.type == WhereConditionType.NOT_LIKE)) {
							conditionToAdd = new WhereCondition(customConditionFromUI.field, customConditionFromUI.type, values);
						} else {
							// map name to id and set condition with IDs
							Collection<Object> ids = fieldType.equals(RepFieldType.ROLE) ? values : findKeys((fieldType == RepFieldType.DISPOSITION) ?
									context.getDispositionIdToNameMap() : context.getEntityIdToNameMap(fieldType), values);
							if (!ids.isEmpty()) {
								conditionToAdd = getWhereConditionForCollection(customConditionFromUI, ids);
								conditionToAdd.isValue1Id = true;
							} else {
								// all values not found? use as variable and set condition where field = value(s)
								conditionToAdd = new WhereCondition(customConditionFromUI.field, customConditionFromUI.type, values);
							}
						}
					}
					break;

				case RECORDING:
				case TRANSCRIPT:
				case LONG:
				case DOUBLE:
				case CRM_ID:
					conditionToAdd = getWhereConditionForCollection(customConditionFromUI, values);
				    break;

				case INTEGER:
					{
	                    Collection<Object> intValues = new ArrayList<Object>(values.size());
				        for (Object num : values) {
				        	if (num.toString().equals(RepDefConst.NULL.of(String.class))) {
				        		intValues.add(num);
				        	} else {
				        		intValues.add(Integer.parseInt(num.toString()));
				        	}
	                    }
	                    conditionToAdd = getWhereConditionForCollection(customConditionFromUI, intValues);
	                }
					break;

				case FLAG:
					{
		                Collection<Object> flagValues = new ArrayList<Object>(values.size());
				        for (Object num : values) {
				        	if (num.toString().equals(RepDefConst.NULL.of(String.class))) {
				        		flagValues.add(num);
				        	} else {
				        		flagValues.add(Long.parseLong(num.toString()));
				        	}
	                    }
				        conditionToAdd = getWhereConditionForCollection(customConditionFromUI, flagValues);
					}
					break;

				case PERCENT:
					{
	                    Collection<Object> doubleValues = new ArrayList<Object>(values.size());
				        for (Object num : values) {
				        	if (num.toString().equals(RepDefConst.NULL.of(String.class))) {
				        		doubleValues.add(num);
				        	} else {
				        		//value is entered in percents %, use it as it is, convert to factual value 
				        		doubleValues.add(Double.parseDouble(num.toString()) / 100);
				        	}
	                    }
	                    conditionToAdd = getWhereConditionForCollection(customConditionFromUI, doubleValues);
					}
					break;
				case WORKSHEET:
					log.warn("WORKSHEET in custom criteria filter");
					break;
	            default:
	                log.warn("Not able to handle condition of type=" + fieldType);
	            	break;
			}
		}
		return conditionToAdd;
	}
	
	public static <T> String mergeValuesWithSeparator(String separator, boolean needParentheses, T...values) {
		return mergeValues(separator, needParentheses, false, values);
	}
	
	/**
	 * Skips null and empty values and joins the rest with the separator, optionally quoting each
	 * value and wrapping it in parentheses. For example, (" AND ", true, false, "", "a=1", "b=2")
	 * gives "(a=1) AND (b=2)".
	 */
	public static <T> String mergeValues(String separator, boolean needParentheses, boolean needQuotes, T...values) {
		StringBuilder buf = new StringBuilder();
		String quote = needQuotes ? "\'" : "";
		for (T value: values) {
			if ((value != null) && !"".equals(value.toString())) {
				if (buf.length() > 0) {
					buf.append(separator);
				}
				String v = quote + value.toString() + quote;
				if (needParentheses) {
					buf.append("(").append(v).append(")");
				} else {
					buf.append(v);
				}
			}
		}
		return buf.toString();
	}

	public static <T> String createInSql(String valueSql, T...values) {
		// For example, createInSql("x", 1, 2) gives "(x IN (1,2))"; with no values it gives "(x IN
		// ())".
		return "(" + valueSql + " IN ("  + mergeValuesWithSeparator(",", false, values) + "))";
	}

	public static <T> String createNotInSql(String valueSql, T...values) {
		return "(" + valueSql + " NOT IN ("  + mergeValuesWithSeparator(",", false, values) + "))";
	}

	/**
	 * Builds the IF(cond, a, b) function form used by the report SQL.
	 */
	public static String createIfSql(String cond, String valueForTrue, String valueForFalse) {
		return "IF(" + cond + "," + valueForTrue + "," + valueForFalse + ")";

	}

	public static String createNullIfLE0Sql(String expr) {
		// Keeps positive values and turns zero or negatives into null; for example, "n" gives
		// "IF(n>0,n,null)".
		return "IF(" + expr + ">0," + expr + ",null)";
	}

	public static String createOrSql(String value1, String value2) {
		return "((" + value1 + ") OR (" + value2 + "))";
	}

	public static <T> String createGreatestSql(T...values) {
		return "greatest(" + mergeValuesWithSeparator(",", false, (Object[])values) + ")";
	}

	public static String createBoolToIntSql(String expr) {
		return "IF(" + expr + ",1,0)";
	}

	public static String createFlagValueSql(String flagsExpr, long value) {
		return "IF((" + flagsExpr + "&" + value + ")," + 1 + "," + 0 + ")";
	}

	public static String createFlagValueVVSql(String flagsExpr, long value) {
		// The result is inverted: 0 when any bit of the value is set and 1 when none is.
		return "IF((" + flagsExpr + "&" + value + ")>0," + 0 + "," + 1 + ")";
	}

	public static String createFlagSql(String flagsExpr, int bit) {
		// The bit number becomes a long mask; for example, bit 3 gives "((f&8)>0)".
		return "((" + flagsExpr + "&" + (1L << bit) + ")>0)";
	}

	public static String createFlagNotSetSql(String flagsExpr, int bit) {
		return "((" + flagsExpr + "&" + (1L << bit) + ")=0)";
	}

	public static String createFlagIntSql(String flagsExpr, int bit) {
		return "IF((" + flagsExpr + "&" + (1L << bit) + ")>0,1,0)";
	}

    public static String createFlagLongSql(String flagsExpr, long bit) {
        // The bit is shifted as a long, so bits up to 63 produce the right mask.
        return "IF((" + flagsExpr + "&" + ((long)1 << bit) + ")>0,1,0)";
    }

	public static String createFlagNotSetIntSql(String flagsExpr, int bit) {
		return "IF((" + flagsExpr + "&" + (1L << bit) + ")=0,1,0)";
	}

	public static String createCoalesceSql(String value1, String value2) {
		return "coalesce(" + value1 + ", " + value2 + ")";
	}
	
	protected static boolean isRightJoinExpression(String sql) {
		// Matches text that starts with "right join", ignoring case and surrounding spaces.
		return sql.trim().toLowerCase().startsWith("right join");
	}
	
	/**
	 * Hook run by makeWhereList after the conditions are processed, so a subclass can add joins
	 * before the join list is sorted.
	 */
	protected void updateJoins() {}
	
	protected String makeWhereList(ArrayList<WhereCondition> conditions,
								   ArrayList<WhereCondition> customConditionsFromUI,
								   String expression)
		throws SQLException, ReportException
	{
		// Returns "" only when both lists are null; otherwise hardcoded conditions still apply.
		if ((conditions == null) && (customConditionsFromUI == null)) {
			return "";
		}

		if (conditions != null) {
			setWhereConditions(conditions);
		}

		updateJoins();
		
		// Joins are sorted once all conditions have registered theirs.
		joinList.sort();
		String hardcodedConditions = getHardcodedConditionsSQL();

		if (isListNullOrEmpty(conditions) && isListNullOrEmpty(customConditionsFromUI)) {
			return hardcodedConditions;
		}

		StringBuilder whereCriteriaBuf = new StringBuilder();
		StringBuilder rightJoinCriteriaBuf = new StringBuilder();

		if (conditions != null) {
			for (WhereCondition condition : conditions) {
				String condSql = getConditionSQL(condition, false);
				if (condSql != null) {
					RepFieldDefImpl field = null;
					if (!isFakeConditionOnlyField(condition.field)) {
						field = findFieldByName(condition.field);
					}
					// A condition goes to the right-join buffer when its field's lookup table is
					// not allowed in WHERE; condition-only fields and all others go to WHERE.
					StringBuilder destinationBuf = field != null && 
							!joinList.shouldConditionBePlacedInWhere(field.getLookupTableAlias()) ? 
							rightJoinCriteriaBuf : whereCriteriaBuf;
					if (destinationBuf.length() > 0) {
						destinationBuf.append(" AND ");
					}
					destinationBuf.append(condSql);
				}
			}
		}

		String whereCriteriaString = whereCriteriaBuf.toString();
		String rightJoinCriteriaString = rightJoinCriteriaBuf.toString();
		String customConditionString = "";
		
		// Custom conditions are rendered in order, and their SQL strings become the numbered
		// placeholders of the expression. Without a non-blank expression they do not reach the
		// returned SQL.
		List<WhereCondition> customConditionsUpdated = customConditionsFromUI == null ? new ArrayList<WhereCondition>()
				: getAdvancedFilterConditions(customConditionsFromUI);
		List<String> queries = new ArrayList<String>(customConditionsUpdated.size());
		boolean hasWhereDestinationCustomCondition = hasWhereDestinationCustomCondition(customConditionsUpdated, queries);
		
		if (customConditionsFromUI != null && !customConditionsFromUI.isEmpty() && StringUtils.isNotBlank(expression)) {
			customConditionString = buildCustomConditionSql(queries, expression);
		}				

		// With a right join, the hardcoded and right-join conditions become the join's extra
		// condition. Custom conditions join them only if none of their fields belongs in WHERE;
		// otherwise they stay in the returned WHERE text.
		if (joinList.getFirstRightJoin() != null) {
			String rightJoinSql, conditionSql;
			if (hasWhereDestinationCustomCondition) {
				rightJoinSql = mergeValuesWithSeparator(" AND ", true, new String[]{hardcodedConditions, rightJoinCriteriaString});
				conditionSql = mergeValuesWithSeparator(" AND ", true, new String[]{whereCriteriaString, customConditionString});
			} else {
				rightJoinSql = mergeValuesWithSeparator(" AND ", true, new String[]{hardcodedConditions, rightJoinCriteriaString, customConditionString});
				conditionSql = whereCriteriaString;
			}
			joinList.setAdditionalConditionsForRightJoin(rightJoinSql);
			return conditionSql;
		}
		// Without a right join everything is ANDed, each part in parentheses, and empty parts are
		// dropped.
		return mergeValuesWithSeparator(" AND ", true, new String[]{hardcodedConditions, whereCriteriaString, customConditionString});
	}

	private static boolean isListNullOrEmpty(List<?> m) {
		return m == null || m.isEmpty();
	}
	
	/**
	 * Returns true if there is filter condition which is placed to WHERE section.
	 * Complete query strings are added to queries list.
	 * @param customConditions
	 * @param queries
	 * @return
	 * @throws SQLException
	 * @throws ReportException
	 */
	private boolean hasWhereDestinationCustomCondition(List<WhereCondition> customConditions, List<String> queries) throws SQLException, ReportException {
		// Every non-null SQL is added to queries in order, even after the result is known, because
		// the expression's placeholders index this list. A null SQL is logged and shifts the
		// following positions.
		boolean result = false;
		for (WhereCondition condition : customConditions) {
			String conditionSQL = getConditionSQL(condition, true);
			if (conditionSQL != null) {
				queries.add(conditionSQL);
				if (!result) {
					 RepFieldDefImpl field = null;
					 if (!isFakeConditionOnlyField(condition.field)) {
						 field = findFieldByName(condition.field);
					 }
					 if ((field != null) && joinList.shouldConditionBePlacedInWhere(field.getLookupTableAlias())) {
						 result = true;
					 }
				}
			} else {
				log.error("null query for condition " + condition);
			}
		}
		return result;
	}

	private String buildCustomConditionSql(List<String> queries, String expression) throws SQLException, ReportException {
		try {
			BooleanExpressionParser evaluator = new BooleanExpressionParser(expression);

			// The expression must reference placeholders that fit the number of rendered queries;
			// otherwise a localized ReportException is raised.
			if (!evaluator.checkPlaceHolders(queries.size())) {
				log.error("Incorrect expression for advanced filter specified: " + expression);
				throw new ReportException(
					"Incorrect advanced filter expression.", 
					context.getLocalizer().getValue(ReportKeys.ERROR_INCORRECT_FILTER_EXPRESSION)
				);
			}

			return evaluator.build(queries.toArray(new String[queries.size()]));
		} catch (ReportException e) {
			throw e;
		} catch (Exception e) {
			log.error("Failed to build sql for user filter " + expression + ", exception=" + e.getMessage() + ", queries len=" + queries.size());
			throw new SQLException("Failed to build sql for advanced filter: " + expression);
		}
	}

	WhereCondition getWhereConditionForCollection(WhereCondition customCondition, Collection<Object> collection) throws ReportException {
		WhereCondition result = null;
		// An empty collection yields null. Comparison operators accept exactly one value, LIKE
		// keeps a single value or the whole list, IN and NOT IN keep the list, and BETWEEN is
		// rejected.
		if (!collection.isEmpty()) {
			switch (customCondition.type) {
				case NE:
				case EQ:
				case GT:
				case LE:
				case LT:
				case GE:
					if (collection.size() > 1) {
						throw new ReportException(
							"List of values is not available for conditions < > <= >= = <>",
							context.getLocalizer().getValue(ReportKeys.ERROR_LIST_OF_VALUES_IS_NOT_AVAILABLE_FOR)
						);
					}
					result = new WhereCondition(customCondition.field, customCondition.type, collection.iterator().next());
					break;

				case LIKE:
				case NOT_LIKE:
					// LIKE with one value uses the single value, otherwise the whole list
					if (collection.size() == 1) {
						result = new WhereCondition(customCondition.field, customCondition.type, collection.iterator().next());
					} else {
						result = new WhereCondition(customCondition.field, customCondition.type, collection);
					}
					break;

				case IN:
				case NOT_IN:
					result = new WhereCondition(customCondition.field, customCondition.type, collection);
					break;

				case BETWEEN:
					throw new ReportException(
						"BETWEEN relation is not implemented for custom conditions.",
						context.getLocalizer().getValue(ReportKeys.ERROR_BETWEEN_IS_NOT_IMPLEMENTED_FOR)
					);
			}
		}
		return result;
	}

    protected static Collection<Object> findKeys(Map<Long, String> map, Collection<Object> values) {
		ArrayList<Object> result = new ArrayList<Object>();
		// Reverse lookup by scanning the map's entries. For example, map {1:"Sales", 2:"Support"}
		// and values ["Support"] give [2]. Every id whose name matches is returned, so duplicate
		// names yield several ids.
		for (Long key : map.keySet()) {
			if (values.contains(map.get(key))) {
				if (log.isDebugEnabled()) {
					log.debug("Found value: " + map.get(key) + ", key=" + key);
				}
				result.add(key);
			}
		}
		return result;
    }
    
	protected WhereCondition findWhereConditionByFieldName(String fieldName) {
		// Returns the first stored condition whose field name matches exactly, or null.
		for (WhereCondition cond : whereConditions) {
			if (cond.field.equals(fieldName)) {
				return cond;
			}
		}
		return null;
	}

	protected Long findSingleSelectionWhereConditionValue(String fieldName) {
		WhereCondition cond = findWhereConditionByFieldName(fieldName);
		if (cond == null) {
			return null;
		}
		// A value is returned only for an IN condition holding an ArrayList with exactly one Long;
		// anything else gives null.
		if (cond.type == WhereConditionType.IN && cond.value1 instanceof ArrayList) {
			ArrayList<Object> list = (ArrayList<Object>) cond.value1;
			if ((list != null) && (list.size() == 1) && (list.get(0) instanceof Long)) {
				return (Long) list.get(0);
			}
		}
		return null;
	}

	protected static ArrayList<Long> getLongIdList(Object cv) throws ReportException {		
		ArrayList<Long> lists = new ArrayList<Long>();
		if (cv != null) {
			// Numbers are widened to long and other element types are skipped, so [3, "x", 4L]
			// gives [3, 4].
			if (cv instanceof Collection) {
				for (Object v : (Collection<Object>)cv) {
					if (v instanceof Number) {
						lists.add(((Number)v).longValue());
					}
				}
			} else if (cv instanceof Number) {
				lists.add(((Number)cv).longValue());
			}
		}
		return lists;
	}

	@Override
	public void ensureCriteriaItemsExist(Collection<ReportCriteria> criteria) throws ReportException {
		if (criteria == null) {
			return;
		}
		for (ReportCriteria item : criteria) {
			Object cv = item.getCurrentValue();
			if (cv == null) {
				continue;
			}
			switch (item.getFieldType()) {
				case CAMPAIGN:
				case LIST:
					// A mandatory CAMPAIGN or LIST criterion whose value has no numeric id is
					// reported as based on a deleted item.
					if (getLongIdList(cv).isEmpty() && item.isMandatory()) {
						throw new ReportException("Report is based on a " + item.getFieldType().getDisplay() + " that was deleted.");
					}
					break;
				default:
					break;
			}
		}
	}

	protected boolean isRightJoinForTable(String lookupAlias) {
		return tablesAliasesToShowItemsFromWithNoData.contains(lookupAlias);
	}
	
	@Override
	public void setFieldsToShowWithNoData(
			Set<String> typesToShowItemsWithNoData) {
		tablesAliasesToShowItemsFromWithNoData = typesToShowItemsWithNoData;
	}
	
	@Override
	public Set<String> getFieldsToShowWithNoData() {
		return tablesAliasesToShowItemsFromWithNoData;
	}

    protected String getSQLForNumberAddDate(String crmFK) {
        
        WhereCondition condition = findWhereConditionByFieldName("list");
        
        // Expects the "list" condition's value to be a List of numbers. Ids 3 and 5 give
        // "COALESCE((select time_added from pd_list_3 where crm_fk=X),(select time_added from
        // pd_list_5 where crm_fk=X))"; no condition or an empty list gives "NULL".
        if (condition != null && ((List) condition.value1).size() != 0){
            
            StringBuilder buf = new StringBuilder("COALESCE(");
            String delimeter = "";
            for (Object obj : (List) condition.value1 ) {
                buf.append(delimeter);
                buf.append("(select time_added from pd_list_").append(
                    ((Number) obj).longValue()).append(" where crm_fk=").append(crmFK).append(")");
                delimeter = ",";
            }
            buf.append(")");
            return buf.toString();            
        }
        else {
            return "NULL";
        }        
    }
    
    @Override
    public ArrayList<ReportCriteria> getDefaultCriteriaList() {
		return getDefaultCriteriaList(getAvailableCriteria());
	}
    
	public ArrayList<ReportCriteria> getDefaultCriteriaList(List<ReportCriteria> criteriaToFilter) {
		ArrayList<ReportCriteria> list = new ArrayList<ReportCriteria>();
		for (ReportCriteria item : criteriaToFilter) {
			if (item.isUseByDefault()) {
			    list.add(new ReportCriteria(context.getLocalizer().getLocalizedReportCriteria(getName(), item)));
            }
		}
		return list;
	}
	
	@Override
	public void setRowsLimit(int rowsLimit) {
		this.rowsLimit = rowsLimit;
	}
	
	protected String getServiceLevelSQL(String sqlTemplate, String minimumTimeCriteriaName, String speedOfAnswerCriteriaName,
    		String useGlobalSkillThresholdsCriteriaName) {
		// Both thresholds come back in milliseconds from getConditionParameter.
		Integer mt = getConditionParameter(context.getMinimumTime(), minimumTimeCriteriaName);
		Integer soa = getConditionParameter(context.getSLTimeFrame(), speedOfAnswerCriteriaName);

		WhereCondition globalSkillThresholds = findWhereConditionByFieldName(useGlobalSkillThresholdsCriteriaName);
		boolean isGlobalSkillThresholds = globalSkillThresholds != null && Boolean.TRUE.equals(globalSkillThresholds.value1);

        // StrSubstitutor replaces ${soa_minimum_time} and ${sl_threshold} in the template. With
        // global thresholds they become plain numbers (for example 20000); otherwise they become
        // per-row coalesce expressions over sl_ug that fall back to these numbers.
        Map<String, String> param = ImmutableMap.of(
        			"soa_minimum_time", 
        			(isGlobalSkillThresholds) ? String.valueOf(mt) : "coalesce(sl_ug.minimum_time, " + mt + ")",
                    
        			"sl_threshold",
                    (isGlobalSkillThresholds) ? String.valueOf(soa) : "coalesce(sl_ug.speed_of_answer, " + soa + ")");
        StrSubstitutor substitutor = new StrSubstitutor(param);
        return substitutor.replace(sqlTemplate);
	}
	
	protected String getSoaMinThresholdSQL(String sqlTemplate, String minimumTimeCriteriaName, String speedOfAnswerCriteriaName,
    	String useGlobalSkillThresholdsCriteriaName ) {
		Integer mt = getConditionParameter(context.getMinimumTime(), minimumTimeCriteriaName);
		Integer soa = getConditionParameter(context.getSLTimeFrame(), speedOfAnswerCriteriaName);

		WhereCondition globalSkillThresholds = findWhereConditionByFieldName(useGlobalSkillThresholdsCriteriaName);
		boolean isGlobalSkillThresholds = globalSkillThresholds != null && Boolean.TRUE.equals(globalSkillThresholds.value1);
		if (isGlobalSkillThresholds) {
            // Milliseconds are shown in seconds; for example, mt 20000 and soa 30000 give the
            // quoted literal "20/30".
            return "\"" + String.valueOf(mt / 1000) + "/" + String.valueOf(soa / 1000) + "\"";
		} else {
			return "concat((coalesce(sl_ug.minimum_time, " + mt + ") div 1000),'/',(coalesce(sl_ug.speed_of_answer, " + soa + ") div 1000))";
		}
    }
    
    protected String getAbandonedSQL(String sqlTemplate, String minimumTimeCriteriaName,
            String useGlobalSkillThresholdsCriteriaName) {
        Integer mt = getConditionParameter(context.getMinimumTime(), minimumTimeCriteriaName);

		WhereCondition globalSkillThresholds = findWhereConditionByFieldName(useGlobalSkillThresholdsCriteriaName);
		boolean isGlobalSkillThresholds = globalSkillThresholds != null && Boolean.TRUE.equals(globalSkillThresholds.value1);

        // Only ${soa_minimum_time} is substituted; other placeholders in the template are left
        // untouched.
        Map<String, String> param = ImmutableMap.of(
        			"soa_minimum_time", 
        			(isGlobalSkillThresholds) ? String.valueOf(mt) : "coalesce(sl_ug.minimum_time, " + mt + ")");
        StrSubstitutor substitutor = new StrSubstitutor(param);
        return substitutor.replace(sqlTemplate);
	}
    
    protected Integer getConditionParameter(Integer defaultValue, String conditionName) {
		// The condition's value, parsed as an integer, overrides the default; a parse failure is
		// logged and keeps the default. The result is scaled by 1000, so "20" gives 20000.
		Integer param = defaultValue;
		WhereCondition paramCondition = findWhereConditionByFieldName(conditionName);
		if (paramCondition != null) {
            try {
            	param = Integer.valueOf(paramCondition.value1.toString());
            } catch (NumberFormatException ex) {
            	log.error("failed to parse numeric value: " + paramCondition.value1.toString());
            }
		}
        return 1000 * param;
	}

	protected static void addTimeIntervalField(List<RepFieldDefImpl> list) {
		// The definition is named "time_interval", which is the name overrideDynamicFields looks
		// for when rebuilding it from the related field.
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_interval", RepFieldType.TIME_INTERVAL, "TIME INTERVAL", "Time interval"));
	}
	
	/**
	 * The data source name is the key for the localized name and also the fallback when no text
	 * exists.
	 */
	@Override
	public String getDisplay() {
		// localized display name
		return context.getLocalizer().getValue(ReportKeys.getReportNameKey(getName()), getName());
	}

	@Override
	public String getDescription() {
        // localized description
        return context.getLocalizer().getValue(ReportKeys.getReportDescKey(getName()), getName());
    }

	@Override
	public ReportContext getContext() {
		return context;
	}

	public String getPercentOfRowField() {
		return percentOfRowField;
	}

	@Override
	public void setPercentOfRowField(String percentOfRowField) {
		this.percentOfRowField = percentOfRowField;
	}
	
	public long getTimeInterval() {
		return timeInterval;
	}

	public void setTimeInterval(long timeInterval) {
		this.timeInterval = timeInterval;
	}

	public void setTimeIntervalRelatedField(String timeIntervalRelatedField) {
		this.timeIntervalRelatedField = timeIntervalRelatedField;
	}

    public ReportKinds getKind() {
        return kind;
    }

    public void setKind(ReportKinds kind) {
        this.kind = kind;
    }
	
    public boolean isGroupedByField(String fieldName) {
    	boolean res = false;
    	// Matching ignores case. The list holds names or DB expressions as setGroupByFields left
    	// them.
    	for (String s: groupByFields) {
    		if (s.equalsIgnoreCase(fieldName)) {
    			res = true;
    			break;
    		}
    	}
    	if (!res) {
    		// For kinds other than NORMAL, a field in the sort list, ascending or with the "-"
    		// suffix, also counts as grouped.
    		if (kind != ReportKinds.NORMAL) {
    	    	for (String s: orderByFields) {
    	    		if (s.equalsIgnoreCase(fieldName) || s.equalsIgnoreCase(fieldName + "-")) {
    	    			res = true;
    	    			break;
    	    		}
    	    	}
    		}
    	}

    	return res;
    }

	private boolean equalsUIBatch(WhereCondition condition, RepFieldGroup uiBatch) {
		try {
			// An unknown field counts as a match (logged), so group checks err toward treating the
			// group as used.
			if (!findFieldByName(condition.field).getUIBatch().equals(uiBatch)) {
				return false;
			}
		} catch (SQLException e) {
			log.error("Return TRUE value because couldn't find field by name", e);
			return true;
		}
		return true;
	}

	/**
	 * Checks that data source has fields from specified group.
	 * @param group
	 * @return true if at least one field is found
	 */
	public boolean isGroupUsed(RepFieldGroup group) {
		// first check result fields
		for (RepFieldDefImpl def : resultFields) {
			// A group is in use if any result column, a percent column's divisor, or the field
			// behind a time interval belongs to it, or if any standard (non-condition-only) or
			// custom condition's field does.
			if (def.getUIBatch().equals(group)) {
				return true;
			}
			// check percent columns relation
			if (def.getAggregate() == TotalRowFunction.PERCENT_COLUMNS_RELATION) {
				if (def.getPercentColumnRelationFieldDef().getUIBatch().equals(group)) {
					return true;
				}
			}

			if (def.typeIs(RepFieldType.TIME_INTERVAL)) {
				RepFieldDefImpl field = null;
				try {
					field = findFieldByName(timeIntervalRelatedField);
				} catch (SQLException e) {
					log.error("Cannot find time interval field " + timeIntervalRelatedField, e);
				}
				if (field != null && field.getUIBatch().equals(group)) {
					return true;
				}
			}
		}
		// check conditions for standard
		for (WhereCondition cond : whereConditions) {
			if (!isFakeConditionOnlyField(cond.field) && equalsUIBatch(cond, group)) {
				return true;
			}
		}
		// check conditions for custom (no check for "NULL" or empty lists)
		for (WhereCondition cond : customConditions) {
			if (equalsUIBatch(cond, group)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if data source uses specified fields.
	 * @param fieldsName
	 * @return true if at least one field found.
	 */
	public boolean isFieldUsed(String... fieldsName) {
		// convert for easier search
		List<String> fields = Arrays.asList(fieldsName);
		// first check result fields
		for (RepFieldDefImpl def : resultFields) {
			// Name matches cover result columns, percent divisors, the field behind a time
			// interval, and the field names of standard and custom conditions.
			if (fields.contains(def.getName()) ||
				def.getAggregate() == TotalRowFunction.PERCENT_COLUMNS_RELATION &&
				fields.contains(def.getPercentColumnRelationFieldDef().getName())) {
				return true;
			}
			if (def.typeIs(RepFieldType.TIME_INTERVAL)) {
				RepFieldDefImpl field = null;
				try {
					field = findFieldByName(timeIntervalRelatedField);
				} catch (SQLException e) {
					log.error("Cannot find time interval field " + timeIntervalRelatedField, e);
				}
				if (field != null && fields.contains(field.getName())) {
					return true;
				}
			}
		}
		// check conditions for standard report (no check for "NULL" or empty lists)
		for (WhereCondition cond : whereConditions) {
			if (!isFakeConditionOnlyField(cond.field) && fields.contains(cond.field)) {
				return true;
			}
		}
		// check conditions for custom report (no check for "NULL" or empty lists)
		for (WhereCondition cond : customConditions) {
			if (fields.contains(cond.field)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns true if values meets necessary condition
	 * @param cond
	 * @param value
	 * @return
	 */
	protected static boolean valueMeetsCondition(WhereCondition cond, Object value) {
		// Values are compared by their toString form. A null value1 gives false. A type other than
		// EQ, NE, IN or NOT_IN, a missing list, or a null value throws inside the try, and is
		// logged and treated as no match.
		boolean matches = false;
		try {
			if (cond.value1 == null) {
				return matches;
			}
			switch (cond.type) {
				case NE:
					matches = !(cond.value1.toString().equals(value.toString()));
					break;
				case EQ:
					matches = cond.value1.toString().equals(value.toString());
					break;
				case IN:
					Collection<Object> inList = cond.getList();
					if (inList != null) {
						for (Object obj : inList) {
							if (value.toString().equals(obj.toString())) {
								matches = true;
								break;
							}
						}
					} else {
						throw new Exception("IN condition is used, but no list has been found!");
					}
					break;
				case NOT_IN:
					Collection<Object> ninList = cond.getList();
					if (ninList != null) {
						matches = true;
						for (Object obj : ninList) {
							if (value.toString().equals(obj.toString())) {
								matches = false;
								break;
							}
						}
					} else {
						throw new Exception("NOT IN condition is used, but no list has been found!");
					}
					break;
				default:
					throw new IllegalArgumentException(
						"Unsupported condition type encountered (" + cond.type.getDisplayName() + ")"
					);
			}
		} catch (Exception e) {
			log.error("Cannot check condition " + cond.toString() + ": " + e.getMessage());
		}
		return matches;
	}
	
	protected void setSecondDbField(Boolean b) {
		useSecondDbField = b;
	}
	
	protected Boolean isSecondDbField() {
		return useSecondDbField;
	}

	protected boolean checkColumnsLimit(int columnsLimitCount) {
		// A limit of zero or less means no limit; otherwise the visible columns must not exceed
		// it, so a limit of 5 with 6 visible columns returns false.
		if (columnsLimitCount > 0 && getVisibleColumnsCount() > columnsLimitCount) {
			return false;
		} else {
			return true;
		}
	}

	private int getVisibleColumnsCount() {
		// Hidden helper columns added by setSelectFields are not counted.
		int i = 0;
		for (RepFieldDefImpl field : resultFields) {
			if (field.isVisible()) {
				i++;
			}
		}
		return i;
	}

	@Override
	public void cleanupAfterExecution() {
	}

	public String getTimestampFieldName() {
        return "";
    }

    @Override
	public void customizeColumns() {
		// Localizes every definition and applies the configured column format to types that carry
		// format restrictions. Result fields are localized too once they exist.
		for (RepFieldDefImpl field : fieldDefs) {
			context.localizeDisplayField(getName(), field);
	        if (ReportColumnDataType.hasRestriction(field.getType())) {
	            field.setFormat(context.getColumnFormat(getName(), field.getName()));
	        }
		}
		if (resultFields != null) {
			for (RepFieldDefImpl field : resultFields) {
				context.localizeDisplayField(getName(), field);
			}
		}
	}

	public boolean isCSVFormat() {
		return isCSVFormat;
	}

	public void setCSVFormat(boolean isCSVFormat) {
		this.isCSVFormat = isCSVFormat;
	}

	protected boolean isCSVFormat = false;
}
