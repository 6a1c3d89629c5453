package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.ThirdPartyTransferModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Transfers or conferences the call to an outside number.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class ThirdPartyTransfer extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Shared by all ThirdPartyTransfer instances; atomic, so concurrent construction yields distinct
   * numbers.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  /**
   * A default instance, so getData is non-null from the start.
   */
  private ThirdPartyTransferModuleData data = new ThirdPartyTransferModuleData();

  public ThirdPartyTransfer() {
    // Default names run ThirdPartyTransfer1, ThirdPartyTransfer2 and so on within one JVM.
    moduleName = "ThirdPartyTransfer" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public ThirdPartyTransferModuleData getData() {
    // Returns the module's own object; edits through it skip setData's check.
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(ThirdPartyTransferModuleData data) throws ModuleDataException {
    // A null argument fails here with NullPointerException; the data stays unchanged.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // The cast throws ClassCastException if the other module is not a ThirdPartyTransfer.
    data = new ThirdPartyTransferModuleData(((ThirdPartyTransfer) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
