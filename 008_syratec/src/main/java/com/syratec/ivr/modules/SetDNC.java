/*
 * Holds the settings of one script step in a SetDNCModuleData and gives each new instance a
 * numbered default name. Visitors dispatch on its type, copying builds a new data object, and
 * replacing the data validates it first.
 */
package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.SetDNCModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SetDNC extends Module {

  /**
   * Shared by all instances in the JVM, so names keep counting up: the first construction yields
   * SetDNC1 and the second SetDNC2.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private SetDNCModuleData data = new SetDNCModuleData();

  public SetDNC() {
    moduleName = "SetDNC" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public SetDNCModuleData getData() {
    return data;
  }

  public void setData(SetDNCModuleData data) throws ModuleDataException {
    // Validation runs before assignment, so a ModuleDataException leaves the previous data in
    // place; no owning script is passed to it.
    data.validate(null);
    this.data = data;
  }

  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // The argument must be a SetDNC or the cast throws ClassCastException; a new data object is
    // built from its data rather than sharing the reference.
    data = new SetDNCModuleData(((SetDNC) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
