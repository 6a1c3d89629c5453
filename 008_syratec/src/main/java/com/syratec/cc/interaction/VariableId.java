/*
 * Serializable variable name, optionally qualified by a module name. Lombok's @Data bases equals
 * and hashCode on both fields, so instances work as keys in variable maps.
 */
package com.syratec.cc.interaction;

import java.io.Serializable;

import lombok.Data;

@Data
public class VariableId implements Serializable {

  private final String moduleName;
  private final String varName;

  /**
   * Unqualified form: moduleName stays null.
   */
  public VariableId(final String theVarName) {
    this(null, theVarName);
  }

  public VariableId(final String theModuleName, final String theVarName) {
    moduleName = theModuleName;
    varName = theVarName;
  }

  public String getModuleName() {
    return moduleName;
  }

  public String getVarName() {
    return varName;
  }

  @Override
  public String toString() {
    return "moduleName:" + moduleName + ", varName: " + varName;
  }
}
