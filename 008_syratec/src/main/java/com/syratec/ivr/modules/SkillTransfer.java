package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.SkillTransferModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Queues the call for the agents of one or more skills.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class SkillTransfer extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Atomic and shared by all SkillTransfer instances, so each construction takes a distinct
   * number.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  /**
   * Starts with defaults, so getData is non-null unless replaced.
   */
  private SkillTransferModuleData data = new SkillTransferModuleData();

  public SkillTransfer() {
    // Default names run SkillTransfer1, SkillTransfer2 and so on within one JVM.
    moduleName = "SkillTransfer" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public SkillTransferModuleData getData() {
    // The live object; edits through it skip setData's check.
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(SkillTransferModuleData data) throws ModuleDataException {
    // A null argument throws NullPointerException here, leaving the data unchanged.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // Throws ClassCastException unless the other module is a SkillTransfer.
    data = new SkillTransferModuleData(((SkillTransfer) module).data);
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
    // maxQueueTime is in seconds, timeMs in milliseconds, and 1000L keeps the product a long so it
    // cannot overflow int. With 60, the limit is 60000 ms: 90000 gives true, 60000 gives false.
    return data.maxQueueTime * 1000L < timeMs;
  }
}
