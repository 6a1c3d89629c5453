/*
 * Base for classes that list which storage fields a chart may use as attributes and as metrics.
 * Subclasses build the two lists from the shared storage, and the static checks decide which
 * fields qualify.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.server.RepDataStorage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ChartAttributesAndMetricsProvider {
  RepDataStorage storage;

  public ChartAttributesAndMetricsProvider(RepDataStorage storage) {
    this.storage = storage;
  }

  abstract List<ChartField> initAttributesFields();

  abstract List<ChartField> initMetricsFields();

  /**
   * True only when the field's allowed actions include ORDER or GROUP; a field with a null action
   * array is never an attribute.
   */
  public static boolean fieldCanBeAttribute(RepFieldDef field) {
    Set<FieldAction> allowedActions = field.getAllowedActions() == null ? null : new HashSet<>(Arrays.asList(field.getAllowedActions()));
    return allowedActions != null && (allowedActions.contains(FieldAction.ORDER) || allowedActions.contains(FieldAction.GROUP));
  }

  /**
   * Number types qualify, as do the flag, duration, record counter and percent types.
   */
  public static boolean fieldCanBeMetric(RepFieldType type) {
    return RepFieldDefImpl.isNumberType(type) ||
      ReportUtil.in(type, RepFieldType.FLAG, RepFieldType.DURATION, RepFieldType.RECORD_COUNTER, RepFieldType.PERCENT);
  }

}
