/*
 * Holds the ordered assignment pairs of a set-variable step, each either a constant or value
 * source, or a function call with argument holders. Validation rejects empty lists and unresolved
 * script functions, then checks every used variable against the owning script when one is given.
 * The variable and function queries let callers find which steps depend on a name or function.
 */
package com.syratec.ivr.modules.data;

import com.syratec.ivr.common.AssignmentPair;
import com.syratec.ivr.common.IVRScript;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.variables.ValueHolder;
import com.syratec.ivr.variables.functions.JSSignature;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SetVariableModuleData extends ModuleData {

  public List<AssignmentPair> expressions = new ArrayList<AssignmentPair>();

  public SetVariableModuleData() {
  }

  /**
   * Each pair is deep-copied, so edits to the copy's pairs do not reach the source.
   */
  public SetVariableModuleData(SetVariableModuleData other) {
    super(other);
    expressions = new ArrayList<AssignmentPair>(other.expressions.size());
    for (AssignmentPair ap : other.expressions) {
      expressions.add(ap.getDeepCopy());
    }
  }

  @Override
  public String toString() {
    return "expressions=" + expressions;
  }

  @Override
  public void validate(IVRScript owner) throws ModuleDataException {
    // A null list is treated like an empty one and rejected the same way.
    if (expressions == null || expressions.isEmpty()) {
      throw new SetVariableListIsEmptyException();
    }

    // every JS function call must refer to a resolved function
    for (AssignmentPair ap : expressions) {
      // Only script-signature calls need a resolved function; other function kinds pass this
      // check.
      if (ap.isFunction && ap.function instanceof JSSignature && ap.jsFunction == null) {
        throw new UnknownJSFunctionException(((JSSignature) ap.function).getStringName());
      }
    }

    // With a null owner the existence check is skipped, so only list contents are validated.
    if (owner != null) {
      for (String varName : getVariablesInUse()) {
        if (!owner.hasVariable(varName)) {
          throw new VariableDoesNotExistException(varName);
        }
      }
    }
  }

  /**
   * Collects target names plus variable-sourced function arguments or constant values; the set
   * drops duplicates, so x = x + y yields {x, y}.
   */
  @Override
  public Collection<String> getVariablesInUse() {
    Set<String> result = new HashSet<String>();
    for (AssignmentPair ap : expressions) {
      if (ap.variableName != null) result.add(ap.variableName);
      if (ap.isFunction) {
        for (ValueHolder vh : ap.functionArgs) {
          if (vh.isVariableSelected() && vh.getVariableName() != null) result.add(vh.getVariableName());
        }
      } else {
        if (ap.constant != null && ap.constant.isVariableSelected() && ap.constant.getVariableName() != null) {
          result.add(ap.constant.getVariableName());
        }
      }
    }
    return result;
  }

  @Override
  public boolean isFunctionInUse(String functionId) {
    // Matches by the resolved function's id, so pairs whose function is unresolved never count as
    // uses.
    for (AssignmentPair ap : expressions) {
      if (ap.jsFunction != null && ap.jsFunction.getId().equals(functionId)) {
        return true;
      }
    }
    return false;
  }

  public static class SetVariableListIsEmptyException extends ModuleDataException {
  }

  public static class UnknownJSFunctionException extends ModuleDataException {
    final String functionName;

    public UnknownJSFunctionException(String functionName) {
      this.functionName = functionName;
    }

    public String getFunctionName() {
      return functionName;
    }
  }
}
