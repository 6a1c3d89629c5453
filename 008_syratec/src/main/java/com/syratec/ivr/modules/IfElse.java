package com.syratec.ivr.modules;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.BranchedModule;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.IfElseModuleData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Goes on by "IF" when its conditions hold, by "ELSE" otherwise.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IfElse extends BranchedModule {

  private static final long serialVersionUID = 1L;

  /**
   * Static per class, so IfElse names count from 1 apart from other module types; incrementAndGet
   * gives concurrent constructors distinct numbers.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private IfElseModuleData data = new IfElseModuleData();

  /**
   * LinkedHashMap keeps insertion order, so "IF" stays ahead of "ELSE" when branches are listed or
   * marshalled.
   */
  @XmlElementWrapper
  private LinkedHashMap<String, Branch> branches = new LinkedHashMap<String, Branch>();

  public IfElse() {
    // Default names run IfElse1, IfElse2 and so on within one JVM.
    moduleName = "IfElse" + SERIAL_NUM.incrementAndGet();
    // These labels must match the strings in isRequiredBranch exactly, or the two default branches
    // stop counting as required.
    branches.put("IF", new Branch("IF", null));
    branches.put("ELSE", new Branch("ELSE", null));
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public IfElseModuleData getData() {
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(IfElseModuleData data) throws ModuleDataException {
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    data = new IfElseModuleData(((IfElse) module).data);
    // Branches come from the source as well as data; the cast throws ClassCastException for any
    // other module type.
    branches = copyBranches(((IfElse) module).branches);
  }

  @Override
  protected Map<String, Branch> getBranches() {
    return branches;
  }

  @Override
  protected boolean isRequiredBranch(String branchName) {
    return "IF".equals(branchName) || "ELSE".equals(branchName);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
