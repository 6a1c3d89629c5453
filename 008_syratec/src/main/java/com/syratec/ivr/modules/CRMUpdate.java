package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.CRMUpdateModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Creates or updates the contact record of the call from script variables.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class CRMUpdate extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Static per class, so CRMUpdate numbering runs apart from other module types; incrementAndGet
   * makes the first name end in 1 and keeps concurrent constructors apart.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private CRMUpdateModuleData data = new CRMUpdateModuleData();

  public CRMUpdate() {
    // Default names run CRMUpdate1, CRMUpdate2 and so on within one JVM.
    moduleName = "CRMUpdate" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public CRMUpdateModuleData getData() {
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(CRMUpdateModuleData data) throws ModuleDataException {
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
    // The cast throws ClassCastException when the source is not a CRMUpdate.
    data = new CRMUpdateModuleData(((CRMUpdate) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
