package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.AgentTransferModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Transfers the caller to one agent: a given agent, the agent of an extension or variable, or any agent available.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class AgentTransfer extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * One counter per module class, so AgentTransfer names are numbered apart from other module
   * types; incrementAndGet starts at 1 and never hands two concurrent constructors the same
   * number.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private AgentTransferModuleData data = new AgentTransferModuleData();

  public AgentTransfer() {
    // Default names run AgentTransfer1, AgentTransfer2 and so on within one JVM.
    moduleName = "AgentTransfer" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public AgentTransferModuleData getData() {
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(AgentTransferModuleData data) throws ModuleDataException {
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // The cast throws ClassCastException when the source is a different module type.
    data = new AgentTransferModuleData(((AgentTransfer) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }

  /**
   * Whether the caller may wait in the queue for less than the given time.
   */
  @Override
  public boolean isQueueTimeLessThan(int timeMs) {
    // The long multiply keeps a large maxQueueTime from overflowing int. E.g. 30 seconds gives
    // 30000 ms, so a limit of 60000 gives true; equal values give false.
    return data.maxQueueTime * 1000L < timeMs;
  }
}
