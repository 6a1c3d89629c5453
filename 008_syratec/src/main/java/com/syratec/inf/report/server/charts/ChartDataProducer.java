/*
 * Shared base for chart data producers: a subclass resolves field aliases to column indexes in the
 * storage, aggregates rows in processRows into ChartSummaryItem objects, then getJSON turns them
 * into a JSON array. processRows must run before getJSON, since the JSON is built only from what
 * it collected. getSummaryItemResult is the common step that turns each accumulated item into the
 * number written out.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.server.RepDataStorage;
import com.syratec.inf.report.server.ReportDataSourceBase;
import com.syratec.inf.report.server.xml.ReportTemplate;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class ChartDataProducer {
  private static final Logger log = LoggerFactory.getLogger(ChartDataProducer.class);


  /**
   * Upper bound on grouping keys a producer's getJSON writes; keys past it are dropped.
   */
  protected static final int MAX_ATTRIBUTE_COUNT = 100;

  RepDataStorage storage;

  public ChartDataProducer(RepDataStorage storage) {
    this.storage = storage;
  }


  /**
   * Finds the counter column for a metric: the template's own counter, or the storage's first
   * RECORD_COUNTER field when the lookup fails or returns the stub.
   */
  protected int getRecordCounterIndex(int metricFieldIdx) throws SQLException {
    RepFieldDefImpl metricField = storage.getFieldDefs()[metricFieldIdx];
    RepFieldDefImpl counter;
    try {
      counter = ReportTemplate.getRecordCounterField(metricField, storage);
    } catch (ReportException e) {
      log.error("Failed to find record counter for {}. Using record counter", metricField.getAlias());
      counter = ReportDataSourceBase.findFieldByType(storage.getFieldDefs(), RepFieldType.RECORD_COUNTER).get(0);
    }
    if (counter.getName().equals("record_counter_stub")) { // a stub counter is replaced by the storage's record counter
      counter = ReportDataSourceBase.findFieldByType(storage.getFieldDefs(), RepFieldType.RECORD_COUNTER).get(0);
    }
    return getFieldIndex(counter.getAlias());
  }

  /**
   * Linear search of the storage fields by alias; null gives -1, and an alias that matches nothing
   * throws SQLException.
   */
  protected int getFieldIndex(String name) throws SQLException {
    if (name == null)
      return -1;

    for (int i = 0; i < storage.getFieldDefs().length; i++) {
      if (storage.getFieldDefs()[i].getAlias().equals(name)) {
        return i;
      }
    }

    throw new SQLException("Field " + name + " is not found in the storage");
  }

  protected int[] getMetricsIndexes(String... valuesFieldNames) throws SQLException {
    int[] valuesIndexes = new int[valuesFieldNames.length];
    for (int i = 0; i < valuesFieldNames.length; i++) {
      valuesIndexes[i] = getFieldIndex(valuesFieldNames[i]);
    }
    return valuesIndexes;
  }

  /**
   * Average aggregates divide the sum by the count, giving 0 when the count is 0; for example, sum
   * 10 and count 4 gives 2.5, and other aggregates use the sum. Durations become (value + 500) /
   * 1000, so 1499 gives 1 and 1500 gives 2. Other values round half-up to four decimals, so
   * 0.12345 gives 0.1235, and a null sum gives "-".
   */
  protected static Object getSummaryItemResult(RepFieldDefImpl rfield, ChartSummaryItem summaryItem) {
    int recordCounterValue = summaryItem.getRecordCount();
    Double result;
    if (rfield.getAggregate() == TotalRowFunction.AVG || rfield.getAggregate() == TotalRowFunction.DISTINCT_SUM_AVG) {
      if (recordCounterValue == 0)
        result = 0d;
      else
        result = summaryItem.getSum() / recordCounterValue;
    } else {
      result = summaryItem.getSum();
    }
    if (result == null) {
      return "-";
    } else if (rfield.getType() == RepFieldType.DURATION) {
      return (result.longValue() + 500L) / 1000L; //round
    } else {
      BigDecimal bd = new BigDecimal(result.toString());
      bd = bd.setScale(4, RoundingMode.HALF_UP);
      return bd.doubleValue();
    }
  }

  public abstract void processRows() throws SQLException;

  public abstract String getJSON();
}
