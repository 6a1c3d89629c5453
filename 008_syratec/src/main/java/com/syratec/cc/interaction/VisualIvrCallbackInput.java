/*
 * A VisualIvrInput that also carries a callback number. isCallback is overridden to return true,
 * and toString adds the number after the parent's text.
 */
package com.syratec.cc.interaction;

import java.util.Map;

public class VisualIvrCallbackInput extends VisualIvrInput {

  public static final String TMP_VAR_NAME_TCPA_CONSENT = "$TCPA_COMPLIANCE_CHECK";

  private final String       callback;

  /**
   * The three-argument superclass call goes to the deprecated String-id constructor, so the choice
   * index is null, the back flag is false and the error code is SUCCESS.
   */
  public VisualIvrCallbackInput(final String moduleId, final String branchId,
      final Map<VariableId, String> cavs, final String theCallbackNumber) {
    super(moduleId, branchId, cavs);
    callback = theCallbackNumber;
  }

  /**
   * Number-only form: the module id, branch id and variable map all go to the parent as null.
   */
  public VisualIvrCallbackInput(final String theCallbackNumber) {
    super(null, null, null);
    callback = theCallbackNumber;
  }

  public VisualIvrCallbackInput(final ModuleId theModuleId, final String theBranchId,
      final Map<VariableId, String> theClickedVariableMap, final String theCallbackNumber,
      final int thePageIdx) {
    // The trailing null fills the parent's choice index.
    super(theModuleId, theBranchId, theClickedVariableMap, thePageIdx, null);
    callback = theCallbackNumber;
  }

  @Override
  public boolean isCallback() {
    return true;
  }

  public String getCallbackNumber() {
    return callback;
  }

  @Override
  public String toString() {
    final StringBuffer result = new StringBuffer(super.toString());
    result.append("\ncallback = ").append(callback);
    return result.toString();
  }
}
