package com.syratec.ivr.modules;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.BranchedModule;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.AnswerMachineModuleData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Tells a live person from an answering machine on an outbound call, and goes on by the branch of what answered.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class AnswerMachine extends BranchedModule {

  private static final long serialVersionUID = 1L;

  /**
   * Static per class: AnswerMachine numbering is kept apart from other module types, and the
   * atomic increment keeps concurrent constructors from sharing a number.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private AnswerMachineModuleData data = new AnswerMachineModuleData();

  /**
   * LinkedHashMap keeps insertion order, so "Live Person" stays ahead of "Answ.Machine" when
   * branches are listed or marshalled.
   */
  @XmlElementWrapper
  private LinkedHashMap<String, Branch> branches = new LinkedHashMap<String, Branch>();

  public AnswerMachine() {
    // Default names run AnswerMachine1, AnswerMachine2 and so on within one JVM.
    moduleName = "AnswerMachine" + SERIAL_NUM.incrementAndGet();
    // These labels must match the strings in isRequiredBranch word for word, or the two default
    // branches stop counting as required.
    branches.put("Live Person", new Branch("Live Person", null));
    branches.put("Answ.Machine", new Branch("Answ.Machine", null));
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public AnswerMachineModuleData getData() {
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(AnswerMachineModuleData data) throws ModuleDataException {
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    data = new AnswerMachineModuleData(((AnswerMachine) module).data);
    // Branches are taken from the source as well as data; the cast throws ClassCastException for
    // any other module type.
    branches = copyBranches(((AnswerMachine) module).branches);
  }

  @Override
  protected Map<String, Branch> getBranches() {
    return branches;
  }

  @Override
  protected boolean isRequiredBranch(String branchName) {
    return "Live Person".equals(branchName) || "Answ.Machine".equals(branchName);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
