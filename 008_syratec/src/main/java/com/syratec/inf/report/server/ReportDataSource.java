/*
 * Contract for a report data source. An implementation describes its fields and groups through its
 * definition and takes a query's parts: select fields, where conditions, pivot field, grouping and
 * ordering. It runs that query into a RepDataStorage or into a list update.
 * ReportDataSourceFactory creates implementations by name and, for a parsed query, calls prepare
 * with the parsed parts.
 */
package com.syratec.inf.report.server;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.ListUpdateParameters;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.WhereCondition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ReportDataSource
{
    DataSourceGroup[] getGroups();

    public RepDataSourceDefImpl getDef();

    public String getName();

    public String getDisplay();

    public String getDescription(); 

    public RepFieldDef[] getAllFields();

    public RepFieldDefImpl[] getResultFields();

    /**
     * Declared to throw SQLException, so an implementation may reject names it cannot resolve.
     */
    public void setSelectFields(final ArrayList<SQLSelFieldInfo> selectFieldNames) throws SQLException;  

    public ArrayList<SQLSelFieldInfo> getSelectFields();

    public ArrayList<SQLSelFieldInfo> getIntervalFieldList();

    public String getPivotFieldName();

    public void setPivotFieldName(String pivotFieldName);

    public boolean getPivotCalcRowTotal();

    public void setPivotCalcRowTotal(boolean pivotCalcRowTotal);

    public ArrayList<String> getOrderByFields();

    public void setOrderByFields(ArrayList<String> orderByFields) throws SQLException;

    public ArrayList<String> getGroupByFields() throws SQLException;

    public void setGroupByFields(final ArrayList<String> groupByFields) throws SQLException;

    public ArrayList<WhereCondition> getWhereConditions() throws SQLException;

    public void setWhereConditions(final ArrayList<WhereCondition> conditionFields) throws SQLException;

    /**
     * Takes every query part in one call. ReportDataSourceFactory.createDataSourceByQuery passes
     * null advanced conditions, pivot field and second-level sort field, and false for descending.
     * ReportException is declared in addition to SQLException.
     */
    public void prepare(final ArrayList<SQLSelFieldInfo> selectFieldNames,
                                         final ArrayList<WhereCondition> conditionFields,
                                         final ArrayList<WhereCondition> advancedConditionFields,
                                         final String pivotFieldName,
                                         final ArrayList<String> groupByFields,
                                         final ArrayList<String> orderByFields,
                                         final String secondLevelSortField,
                                         final boolean secondLevelSortDesc) throws SQLException, ReportException;

    /**
     * Results come back as a RepDataStorage. ReportExecutionContext holds one such storage and
     * closes it when it is finalized.
     */
    public RepDataStorage execute(long userContactsListId, int orderBySS, int range) throws SQLException, ReportException;

    public void cancelQuery(long userContactsListId);

    /**
     * Uses the same list id parameter as execute and cancelQuery, with customer info and update
     * parameters, and returns a ListUpdater.
     */
    public ListUpdater executeListUpdate(long userContactsListId, CustomerInfo cust, ListUpdateParameters listUpdateParameters) throws SQLException, ReportException;

    public abstract RepFieldDefImpl findFieldByName(String name) throws SQLException;

    public String getItemName();

    public List<ReportCriteria> getAvailableCriteria();

    /**
     * Matching fields are added to the caller's outFields list, and an int is also returned.
     */
    public abstract int getWildcardFields(String pattern, ArrayList<RepFieldDefImpl> outFields);

    public boolean isTimeZoneCriteriaRequired();

    /**
     * Declared to throw ReportException for the given criteria collection.
     */
    public void ensureCriteriaItemsExist(final Collection<ReportCriteria> localCriteria) throws ReportException;

    public void setFieldsToShowWithNoData(Set<String> fieldNames);

    public void setRowsLimit( int limit ) ;

    public Set<String> getFieldsToShowWithNoData();

    public ArrayList<ReportCriteria> getDefaultCriteriaList();

    public void setPercentOfRowField(String percentOfRowField);

    public String getStartTimeStampQuery();

    public boolean isSummary();

    void cleanupAfterExecution();

    ReportContext getContext();

    public void customizeColumns();

}
