package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.SystemUpdateData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Changes a field of a record another module read (a user's PIN, a voicemail's state).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SystemUpdate extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * One atomic counter for all SystemUpdate instances, so each construction takes a distinct
   * number.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  /**
   * Starts with defaults, so getData is non-null until the field is replaced.
   */
  private SystemUpdateData data = new SystemUpdateData();

  public SystemUpdate() {
    // Default names run SystemUpdate1, SystemUpdate2 and so on within one JVM.
    moduleName = "SystemUpdate" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public SystemUpdateData getData() {
    // The live object, not a copy; edits through it bypass validation.
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(SystemUpdateData data) throws ModuleDataException {
    // Validation runs first, so a null argument throws NullPointerException and the old data
    // stays.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // Throws ClassCastException unless the other module is a SystemUpdate.
    data = new SystemUpdateData(((SystemUpdate) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
