package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.IvaTransferModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Hands the conversation over to an intelligent virtual agent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IvaTransfer extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Static per class, so IvaTransfer numbering starts at 1 apart from other module types;
   * incrementAndGet keeps concurrent constructors from sharing a number.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private IvaTransferModuleData data = new IvaTransferModuleData();

  public IvaTransfer() {
    // Default names run IvaTransfer1, IvaTransfer2 and so on within one JVM.
    moduleName = "IvaTransfer" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public IvaTransferModuleData getData() {
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(IvaTransferModuleData data) throws ModuleDataException {
    // Null data fails here with NullPointerException and leaves the field as it was.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // The cast throws ClassCastException when the source is not an IvaTransfer.
    data = new IvaTransferModuleData(((IvaTransfer) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
