/*
 * Turns a report definition and the chosen criteria into the select, where, group-by and order-by
 * lists that a ReportDataSource needs. The constructor does all the work: it builds the
 * show-with-no-data table set, then takes either the summary branch (keep aggregate, ordered or
 * pivot columns and group by the rest) or the detail branch (turn aggregates into column totals
 * and merge duplicates), and finally builds the where conditions. prepare() must follow
 * construction to hand the lists to the data source, and checkNumberOfColumns() checks the data
 * source's result width against a limit.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.interfaces.FieldOrderInfo;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportDefinitionValue;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.ReportResultColumnLimitException;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.TimeCriteria;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.interfaces.WhereConditionType;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Collects select, where, group by and order by parameters of a report
 * and passes them to the report data source.
 */
public class DataSourceParams {
	private static final Logger LOG = Logger.getLogger(DataSourceParams.class);

	/**
	 * Read once when the class loads, from a system property that defaults to 500.
	 */
	private final static int MAX_NUMBER_OF_QUERY_FIELDS = PropUtil.getSystemPropertyInt("five9.reports.query.max_columns", 500, LOG);
	
	/**
	 * Working copies of the select columns; later steps look them up by name, so the first column
	 * with a given name is the one later steps use.
	 */
	ArrayList<SQLSelFieldInfo> selectedFields = new ArrayList<SQLSelFieldInfo>();
	ArrayList<WhereCondition> whereConditions = new ArrayList<WhereCondition>();
	ArrayList<WhereCondition> customFilterConditions = new ArrayList<WhereCondition>();
	String customFilterExpression = null;

	/**
	 * Order-by entries carry a trailing "-" for descending order, e.g. "agent-", while group-by
	 * entries are plain names.
	 */
	ArrayList<String> groupByFields = new ArrayList<String>();
	ArrayList<String> orderByFields = new ArrayList<String>();
	/**
	 * Lookup table aliases of criteria that have "show all items" set.
	 */
	Set<String> tableAliasesToShowItemsFromWithNoData = new HashSet<String>(); 
	String pivotFieldName = null;
	boolean pivotCalcRowTotal = false;

	final ReportContext context;
	final Integer rowsLimit;
	final String percentOfRowField;

	final Collection<ReportCriteria> criterias;
	final ReportDataSource ds;

	public DataSourceParams(ReportDataSource ds, ReportDefinitionValue def, ReportContext context,
							Collection<ReportCriteria> criterias, boolean isCSVFormat) throws SQLException, ReportException {

		this.ds = ds;
		this.context = context;
		this.criterias = criterias;
		rowsLimit = def.getRowsLimit();
		percentOfRowField = def.getPercentOfRowField();
		
		// These replace the empty lists given at declaration, so they hold whatever the definition
		// returns, including null.
		customFilterConditions = def.getCustomFilterConditions();
		customFilterExpression = def.getCustomFilterExpression();
				
		// report "pivot by ..." field 
		if (def.getKind() == ReportKinds.PIVOT) {
			pivotFieldName = def.getPivotFieldName();
			pivotCalcRowTotal = def.getPivotCalcRowTotal();
		}

		// build list of tables to show items from even if they have no data 
		if (def.getCriteria() != null) {
			for (ReportCriteria criteria : def.getCriteria()) {
				if (criteria.isShowAllItems()) {
					if (LOG.isDebugEnabled())
						LOG.debug("ShowItemsWithNoData is selected for " + criteria.getName());

					// Condition-only fields are skipped; for any other field the field definition
					// is looked up by name and its lookup table alias is added to the set.
					if (!((ReportDataSourceBase) ds).isFakeConditionOnlyField(criteria.getFieldName())) {
						RepFieldDefImpl field = ds.findFieldByName(criteria.getFieldName());
						tableAliasesToShowItemsFromWithNoData.add(field.getLookupTableAlias());
					}
				}
			}
		}

		if (LOG.isDebugEnabled() && !tableAliasesToShowItemsFromWithNoData.isEmpty())
			LOG.debug("typesToShowItemsWithNoData: " + tableAliasesToShowItemsFromWithNoData); 
				
		List<SQLSelFieldInfo> srcSelFields = def.getSelectFields();			
		
		// Summary mode: only aggregate columns, columns the report orders by and the pivot column
		// survive, and every non-aggregate survivor becomes part of GROUP BY.
		if (def.isSummary()) {
			boolean isPercentGroupIgnored = false;

			// copy all aggregate columns or columns to order by
			for (SQLSelFieldInfo f: srcSelFields) {
				// PERCENT_GROUP columns are dropped in CSV output, and the flag is kept so that a
				// later "no columns" error can give this as the reason.
				if (isCSVFormat && f.aggregate == TotalRowFunction.PERCENT_GROUP) {
					LOG.warn("Column '" + f.name + "' was removed from selected fields because it has PERCENT GROUP summarize option that is not supported in CSV format");
					isPercentGroupIgnored = true;
					continue;
				}
				
				SQLSelFieldInfo field = new SQLSelFieldInfo(f);
				// Starts an empty totals list, so the column totals set below are the only ones on
				// the new field.
				field.columnTotalFunctions = new ArrayList<TotalRowFunction>();
				
				if (field.aggregate != null && field.aggregate != TotalRowFunction.NO_FUNCTION) {
					// Chooses the column total from the aggregate: COUNT and DISTINCT_SUM_COUNT
					// totals become SUM of the per-group values, DISTINCT_COUNT and
					// PERCENT_COLUMNS_RELATION get no total, any other aggregate totals with
					// itself.
					switch (field.aggregate) {
					case COUNT:
					case DISTINCT_SUM_COUNT: // replace COUNT and DISTINCT SUM(COUNT) -> SUM 
						field.columnTotalFunctions.add(TotalRowFunction.SUM);
						break;
					case DISTINCT_COUNT:
					case PERCENT_COLUMNS_RELATION:
						break; // replace DISTINCT COUNT and % columns relation aggregate -> none
					default:
						field.columnTotalFunctions.add(field.aggregate);
					}
					
				} else if (f.columnTotalFunctions != null) {
					field.columnTotalFunctions.addAll(f.columnTotalFunctions);
				}

				// A column also counts as ordered when the order list names its base grouping
				// field, e.g. an order by "date" keeps a "date_hour" column whose base grouping
				// field is "date".
				boolean foundInGroup = false;
				String baseGroupField = ds.findFieldByName(field.name).getBaseGroupingFieldName();
				for(FieldOrderInfo f2: def.getOrderByFields()) {
					if (f2.getFieldName().equals(field.name) || f2.getFieldName().equals(baseGroupField)) {
						foundInGroup = true;
						break;
					}
				}
				
				if (field.name.equals(pivotFieldName)) {
					foundInGroup = true;
				}
				
				// Non-aggregate columns that are neither ordered nor the pivot are dropped here
				// rather than rejected.
				if (foundInGroup || isSummaryAggregateAllowed(field.aggregate)) {
					selectedFields.add(field);
				}
			}

			int aggrFieldsCount = 0;
			for (SQLSelFieldInfo selField: selectedFields) {
				if (selField.hasAggregate()) {
					aggrFieldsCount++;
				}
			}
			
			// Compound definitions may have no aggregate column; any other summary report with
			// none is rejected, with a message naming the CSV case when a PERCENT_GROUP column was
			// removed.
			if (aggrFieldsCount == 0 && !def.isCompound()) {
				String errorMsg = "No columns selected to show. In summary report with Hide Details option only fields with summary function set and fields to group by can be shown!";
				String localizedMsg = context.getLocalizer().getValue(ReportKeys.ERROR_NO_COLUMNS_SELECTED_TO_SHOW_SUMMARY);
				if (isPercentGroupIgnored) {
					errorMsg = "No columns selected to show. PERCENT GROUP was ignored because it is not supported in CSV";
					localizedMsg = context.getLocalizer().getValue(ReportKeys.ERROR_PERCENT_COUNT_WAS_IGNORED);
				}
				throw new ReportException(errorMsg, localizedMsg);
			}

			// build GROUP BY into separate list
			for (FieldOrderInfo field: def.getOrderByFields()) {
				SQLSelFieldInfo existing = null;
				for (SQLSelFieldInfo f2: selectedFields) {
					if (f2.name.equals(field.getFieldName())) {
						existing = f2;
						break;
					}
				}
				
				if (existing == null) {
					throw new ReportException(
							"Cannot group by field " + field.getFieldName() + ", it's not included into selected field list", 
							MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_GROUP_BY_FIELD), field.getFieldName()));
				}

				if (existing.aggregate != null && existing.aggregate != TotalRowFunction.NO_FUNCTION) {
					throw new ReportException(
							"Cannot group by summary field " + field.getFieldName(),
							MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_GROUP_BY_SUMMARY_FIELD), field.getFieldName()));
				}
				
				groupByFields.add(field.getFieldName());
				orderByFields.add(field.getFieldName() + (field.isSortDescending() ? "-" : ""));
			}

			// The pivot field is grouped and sorted after the user's order fields.
			if (pivotFieldName != null && pivotFieldName.length() > 0) {
				groupByFields.add(pivotFieldName);
				orderByFields.add(pivotFieldName);
			}
			
			// group by all other columns
			selectedFields.stream().forEach(k -> {
                                String param = k.alias == null ? k.name : k.alias; 
                                if ((k.aggregate == null || k.aggregate == TotalRowFunction.NO_FUNCTION) && !groupByFields.contains(param)) {
					groupByFields.add(param);
				}
			} );
		} else {
			// copy all columns from select list
			for (SQLSelFieldInfo f: srcSelFields) {
				// Percent-of-group columns are detected by the field type from the data source,
				// not by the column's aggregate as in the summary branch.
				if (isCSVFormat && ds.findFieldByName(f.name).getType() == RepFieldType.PERCENT_OF_GROUP) {
					continue; // skip percent field if CSV format selected
				}
				
				SQLSelFieldInfo field = new SQLSelFieldInfo(f);
				field.columnTotalFunctions = new ArrayList<TotalRowFunction>();
				
				if (field.aggregate != null && field.aggregate != TotalRowFunction.NO_FUNCTION) {
					field.columnTotalFunctions.add(field.aggregate);
					field.aggregate = null;
				} else if (f.columnTotalFunctions != null) {
					field.columnTotalFunctions.addAll(f.columnTotalFunctions);
				}

				SQLSelFieldInfo existing = null;
				for (SQLSelFieldInfo f2: selectedFields) {
					if (f2.name.equals(field.name)) {
						existing = f2;
						break;
					}
				}
				
				// Duplicate names merge into the first column; e.g. "calls" selected with SUM and
				// again with AVG yields one column with totals [SUM, AVG].
				if (existing != null) {
					existing.columnTotalFunctions.addAll(field.columnTotalFunctions);
				} else {
					selectedFields.add(field);
				}
			}

			if (selectedFields.isEmpty()) {
				throw new ReportException("No columns selected to show.", context.getLocalizer().getValue(ReportKeys.ERROR_NO_COLUMNS_SELECTED_TO_SHOW));
			}

			// build ORDER BY separate list
			for (FieldOrderInfo field: def.getOrderByFields()) {
				SQLSelFieldInfo existing = null;
				for (SQLSelFieldInfo f2: selectedFields) {
					if (f2.name.equals(field.getFieldName())) {
						existing = f2;
						break;
					}	
				}
				if (existing == null) {
					throw new ReportException("Cannot order by field " + field.getFieldName() + ", it's not included into selected field list", 
							MessageFormat.format(context.getLocalizer().getValue(ReportKeys.ERROR_CANNOT_ORDER_BY_FIELD), field.getFieldName()));
				}

				orderByFields.add(field.getFieldName() + (field.isSortDescending() ? "-" : ""));
			}
		}

		// Built last, from the supplied criteria rather than those in the definition.
		whereConditions = getWhereConditions(def);
	}

	/**
	 * Protected so a subclass can change which aggregates keep a column in summary mode; by
	 * default any aggregate other than NO_FUNCTION does.
	 */
	protected boolean isSummaryAggregateAllowed(TotalRowFunction aggregate) {
		return (aggregate != null && aggregate != TotalRowFunction.NO_FUNCTION);
	}

	/**
	 * Builds one condition per criterion that has a usable value; a null criteria collection gives
	 * an empty list, and criterion types without a case add nothing.
	 */
	private ArrayList<WhereCondition> getWhereConditions(ReportDefinitionValue def) {
		ArrayList<WhereCondition> wc = new ArrayList<WhereCondition>();
		if (criterias == null)
			return wc;
		for (ReportCriteria criteria : criterias) {
			if (LOG.isDebugEnabled())
				LOG.debug("Current criteria:"+criteria.getName());
			String fName=criteria.getFieldName();
			// When the definition has no def, a criterion whose field name is not among the
			// definition's criteria takes the field name of the definition criterion with the same
			// type, group and name; if several match, the last one wins.
			if(def.getDef()==null){
				boolean found=false;
				for (ReportCriteria c : def.getCriteria()) {
					if(fName.equals(c.getFieldName())){
						found=true;
					}
				}
				if(!found){
					for (ReportCriteria c : def.getCriteria()) {
						if(c.getType().equals(criteria.getType())&&c.getGroup().equals(criteria.getGroup())&&c.getName().equals(criteria.getName())){
							fName=c.getFieldName();
						}
					}
				}
			}

			switch (criteria.getType()) {
			case TIME_PERIOD:

				TimeCriteria timeCriteria = (TimeCriteria) criteria.getCurrentValue();
				if (timeCriteria != null) {
					// The range is recomputed against the context calendar before its start and
					// end become the condition bounds.
					timeCriteria.updateRange(context.createCalendar());
					wc.add(new WhereCondition(fName, timeCriteria.getStart(), timeCriteria.getEnd()));
				}
				break;
			case VALUE_LIST:
				// A null or empty value list adds no condition, so that criterion does not filter.
				if(criteria.getCurrentValue() == null)
					continue;
				Collection <String> co = (Collection<String>)criteria.getCurrentValue();
				if(co.isEmpty()) {
					LOG.debug("empty criteria list");
					continue;
				}
				wc.add(new WhereCondition(fName, co));
				break;
			case STRING:
				// Strings filter by equality only when non-empty; booleans filter on any non-null
				// value, including false.
				if(criteria.getCurrentValue()!=null && !StringUtils.isEmpty(criteria.getCurrentValue().toString())) {
					wc.add(new WhereCondition(fName, WhereConditionType.EQ, criteria.getCurrentValue()));
				}
				break;
			case BOOLEAN:
				if(criteria.getCurrentValue()!=null) {
					wc.add(new WhereCondition(fName, WhereConditionType.EQ, criteria.getCurrentValue()));
				}
				break;
			}
							
		}
		return wc;
	}
	
	/**
	 * Pushes the collected state into the data source: the three setters first, then every list in
	 * a single prepare call.
	 */
	public void prepare() throws SQLException, ReportException {
		ds.setFieldsToShowWithNoData(tableAliasesToShowItemsFromWithNoData);
		ds.setRowsLimit(rowsLimit);
		ds.setPercentOfRowField(percentOfRowField);
		ds.prepare(selectedFields, whereConditions, customFilterConditions, customFilterExpression, groupByFields, orderByFields, pivotFieldName, pivotCalcRowTotal);
	}

	void checkNumberOfColumns() throws ReportResultColumnLimitException {
		// Passes at the limit and fails above it: with the default, 500 result fields pass and 501
		// throw.
		if (ds.getResultFields().length > MAX_NUMBER_OF_QUERY_FIELDS) {
			LOG.warn("Report is too wide, contains " + ds.getResultFields().length + " columns. Current limit is " + MAX_NUMBER_OF_QUERY_FIELDS + " and can be changed via 'five9.reports.query.max_columns' environment variable");
			throw new ReportResultColumnLimitException("Too many columns selected for display. Please choose appropriate filters to reduce the number of display columns.", MAX_NUMBER_OF_QUERY_FIELDS);
		}
	}
}
