package com.syratec.ivr.modules;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.BranchedModule;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.CaseModuleData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Goes on by the first branch whose conditions hold, or by "No Match".
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Case extends BranchedModule {

  private static final long serialVersionUID = 1L;

  /** The branch taken when no condition holds. */
  public static final String NO_MATCH = "No Match";

  /**
   * Static per class, so Case numbering is kept apart from other module types; incrementAndGet
   * keeps concurrent constructors from sharing a number.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private CaseModuleData data = new CaseModuleData();

  @XmlElementWrapper
  private LinkedHashMap<String, Branch> branches = new LinkedHashMap<String, Branch>();

  public Case() {
    // Default names run Case1, Case2 and so on within one JVM.
    moduleName = "Case" + SERIAL_NUM.incrementAndGet();
    // Every Case starts with this branch, so it exists even before any condition is set.
    branches.put(NO_MATCH, new Branch(NO_MATCH, null));
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public CaseModuleData getData() {
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(CaseModuleData data) throws ModuleDataException {
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    data = new CaseModuleData(((Case) module).data);
    // Branches come from the source as well as data; the cast throws ClassCastException for any
    // other module type.
    branches = copyBranches(((Case) module).branches);
  }

  @Override
  protected Map<String, Branch> getBranches() {
    return branches;
  }

  @Override
  protected boolean isRequiredBranch(String branchName) {
    return NO_MATCH.equals(branchName);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
