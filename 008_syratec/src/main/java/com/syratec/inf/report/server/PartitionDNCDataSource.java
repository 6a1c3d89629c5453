/*
 * Defines a report data source over the partition's DNC table, aliased as t, with a start
 * timestamp taken from the earliest modified value. The field list is built per instance in the
 * constructor because the number expression depends on the context. The filter criteria are built
 * once in a static initializer and shared by all instances. The timestamp field name links the
 * time criterion, the first field and getTimestampFieldName.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.TotalRowFunction;

import java.util.ArrayList;
import java.util.List;

/**
 * Partition specific DNC report data source.
 */
public class PartitionDNCDataSource extends SimpleQueryReportDataSource {
  
  /**
   * Returned by getName as this data source's identifier.
   */
  public static final String NAME = "dnc";
  /**
   * The same name is used for the time criterion, the first time field and getTimestampFieldName,
   * so all three refer to one field.
   */
  private static final String MODIFIED_TIMESTAMP_FIELDNAME = "modified_timestamp";
  private static final String NUMBER_FIELDNAME = "number";
  
  /**
   * Built once by the static initializer; getAvailableCriteria and getDefCriteriaList return this
   * same list object to every caller.
   */
  private static ArrayList<ReportCriteria> staticCriteriaList;
  
  /**
   * Builds a temporary instance only to obtain its definition.
   */
  public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
    PartitionDNCDataSource ds = new PartitionDNCDataSource(context);
    return ds.getDef();
  }

  @Override
  public String getMainTableName() { 
    // The alias t matches the "t.modified" and "t.number" expressions in makeFieldList; the
    // trailing space separates it from whatever the query appends next.
    return context.getDNCTableName() + " t ";  
  }

  @Override
  public String getStartTimeStampQuery() {
      // Earliest modified value across the whole DNC table, read without the alias.
      return "select min(modified) from " + context.getDNCTableName();
  }

  public PartitionDNCDataSource(ReportContext context) {
    this.context = context;
    // The field list is built per instance because the number field's expression comes from this
    // context.
    fieldDefs = makeFieldList();
  }

  @Override
  public RepFieldDef[] getAllFields() { return fieldDefs.clone(); }

  @Override
  public String getDescription() {
    return "Do not call numbers";
  }

  @Override
  public String getDisplay() {
    return "DNC - OLD";
  }

  @Override
  public String getName() { return NAME; }

  @Override
  public DataSourceGroup[] getGroups() {
    return new DataSourceGroup[] { DataSourceGroup.DNC };
  }

  @Override
  public String getItemName() {
    return "number(s)";
  }
  
  @Override
  public ArrayList<ReportCriteria> getAvailableCriteria() {
    return staticCriteriaList;
  }
  
  static {
    ArrayList<ReportCriteria> criteriaList = new ArrayList<ReportCriteria>();
    // Time-period criterion over the modified timestamp field.
    criteriaList.add( new ReportCriteria( 
            ReportCriteriaGroup.TIME,
            "Time period",
            CriteriaType.TIME_PERIOD,
            RepFieldType.DATETIME,
            MODIFIED_TIMESTAMP_FIELDNAME,
            "Please specify time interval",
            null,
            null,
            true,
            false));
    // Free-text filter on the phone-number field; the prompt states that an empty value matches
    // any number.
    criteriaList.add(new ReportCriteria(
        ReportCriteriaGroup.DNC,
        "Number",
        CriteriaType.STRING,
        RepFieldType.PHONE_NUMBER,
        NUMBER_FIELDNAME,
        "Please specify number to filter, leave empty to show records with any numbers",
        null,
        null,
        false,
        false));
    
    staticCriteriaList = criteriaList;
  }
  
  static ArrayList<ReportCriteria> getDefCriteriaList() { return staticCriteriaList; }
  
  
  protected RepFieldDefImpl[] makeFieldList() {
    
    List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
    // Every time field reads the same column t.modified; only the RepFieldType differs, and that
    // decides how the value is bucketed.
    list.add(new RepFieldDefImpl(
        RepFieldGroup.TIME, 
        MODIFIED_TIMESTAMP_FIELDNAME,
        "t.modified",
        RepFieldType.DATETIME,
        "TIMESTAMP",
        "Date and time when number was modified"));
        
    list.add(new RepFieldDefImpl( 
            RepFieldGroup.TIME, 
            "modified_date",
            "t.modified",
            RepFieldType.DATE,
            "DATE",
            "Day when number was modified"));
    list.add(new RepFieldDefImpl( 
            RepFieldGroup.TIME, 
            "modified_month",
            "t.modified",
            RepFieldType.MONTH_OF_YEAR,
            "MONTH",
            "Month when number was modified"));
      
    list.add(new RepFieldDefImpl( 
            RepFieldGroup.TIME, 
            "modified_day_of_week",
            "t.modified",
            RepFieldType.DAY_OF_WEEK,
            "DAY OF WEEK",
            "Day of week when number was modified"));
    list.add(new RepFieldDefImpl(
            RepFieldGroup.TIME, 
            "modified_day_of_month",
            "t.modified",
            RepFieldType.DAY_OF_MONTH,
            "DAY OF MONTH",
            "Day of month when number was modified"));
    
    list.add(new RepFieldDefImpl(
            RepFieldGroup.TIME, 
            "modified_time",
            "t.modified",
            RepFieldType.TIME,
            "TIME",
            "Time when number was modified"));
    list.add(new RepFieldDefImpl(
            RepFieldGroup.TIME, 
            "modified_hour",
            "t.modified",
            RepFieldType.DATE_HOUR,
            "DATE AND HOUR",
            "Hour aligned timestamp when number was modified"));
    list.add(new RepFieldDefImpl(
            RepFieldGroup.TIME, 
            "modified_hour_of_day",
            "t.modified",
            RepFieldType.HOUR_OF_DAY,
            "HOUR OF DAY",
            "Hour of day when number was modified"));
    // Same column and description as modified_hour_of_day, but uses the HOUR type instead of
    // HOUR_OF_DAY.
    list.add(new RepFieldDefImpl(
            RepFieldGroup.TIME, 
            "modified_hour_of_day00",
            "t.modified",
            RepFieldType.HOUR,
            "HOUR",
            "Hour of day when number was modified"));
    
    list.add(new RepFieldDefImpl(
        RepFieldGroup.TIME, 
        "modified_year",
        "t.modified",
        RepFieldType.YEAR,
        "YEAR",
        "Year when number was modified"));
    
    // The number column goes through context.localizePhoneNumber, so its select expression depends
    // on the context.
    list.add(new RepFieldDefImpl(
        RepFieldGroup.DNC, 
        NUMBER_FIELDNAME,
        context.localizePhoneNumber( "t.number" ),
        RepFieldType.PHONE_NUMBER,
        "NUMBER",
        "Number"));
    
    // Each row contributes the constant 1 and the total row sums it, so a report with 3 rows shows
    // 3 in the total.
    list.add(new RepFieldDefImpl(
            RepFieldGroup.DNC, 
            "record_counter", 
            "1", 
            RepFieldType.RECORD_COUNTER, 
            "RECORD COUNTER", 
            "Record counter")
        .setTotalRowFunction(TotalRowFunction.SUM));
    
    return list.toArray( new RepFieldDefImpl[ list.size() ] );
  }

  @Override
  public String getTimestampFieldName() {
    return MODIFIED_TIMESTAMP_FIELDNAME;
  }
}
