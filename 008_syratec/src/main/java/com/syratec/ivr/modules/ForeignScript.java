package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.ForeignScriptModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Runs another IVR script, passing it variables and taking back its return values.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ForeignScript extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Each module class has its own counter, so ForeignScript numbering starts at 1 on its own and
   * concurrent constructors get distinct numbers.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private ForeignScriptModuleData data = new ForeignScriptModuleData();

  public ForeignScript() {
    // Default names run ForeignScript1, ForeignScript2 and so on within one JVM.
    moduleName = "ForeignScript" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public ForeignScriptModuleData getData() {
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(ForeignScriptModuleData data) throws ModuleDataException {
    // A null argument throws NullPointerException here, before the field is touched.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // The cast throws ClassCastException when the source is not a ForeignScript.
    data = new ForeignScriptModuleData(((ForeignScript) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
