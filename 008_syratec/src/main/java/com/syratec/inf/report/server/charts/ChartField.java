/*
 * Immutable, serializable triple of a field's alias, display label and type, built by the
 * attributes-and-metrics providers and sorted by FieldsComparator.
 */
package com.syratec.inf.report.server.charts;

import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.util.StrUtils;

import java.io.Serializable;

public class ChartField implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String fieldname;
  private final String display;
  private final RepFieldType type;


  ChartField(String name, String display, RepFieldType type) {
    this.fieldname = name;
    this.display = display;
    this.type = type;
  }

  public String getFieldname() {
    return fieldname;
  }

  public String getDisplay() {
    return display;
  }

  public RepFieldType getType() {
    return type;
  }

  @Override
  public String toString() {
    // Renders as alias, display and type joined with slashes.
    return StrUtils.join(new String[]{fieldname, display, type.toString()}, "/");
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof ChartField))
      return false;
    ChartField cf = (ChartField) obj;
    // Equality and hashCode use the same concatenated string, so equal fields always hash alike.
    return (cf.fieldname + cf.display + cf.type).equals(fieldname + display + type);
  }

  @Override
  public int hashCode() {
    return (fieldname + display + type).hashCode();
  }
}
