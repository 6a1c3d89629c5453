package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.VoiceMailTransferModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Lets the caller leave a voicemail for an agent or a skill.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class VoiceMailTransfer extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Atomic and shared by all VoiceMailTransfer instances, so default names stay distinct across
   * threads.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  /**
   * Starts with defaults, so getData is non-null until replaced.
   */
  private VoiceMailTransferModuleData data = new VoiceMailTransferModuleData();

  public VoiceMailTransfer() {
    // Default names run VoiceMailTransfer1, VoiceMailTransfer2 and so on within one JVM.
    moduleName = "VoiceMailTransfer" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public VoiceMailTransferModuleData getData() {
    // The live object; edits through it are not validated.
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(VoiceMailTransferModuleData data) throws ModuleDataException {
    // A null argument throws NullPointerException here, leaving the current data in place.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // Throws ClassCastException unless the other module is a VoiceMailTransfer.
    data = new VoiceMailTransferModuleData(((VoiceMailTransfer) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }

  /**
   * Whose voicemail box takes the message.
   */
  public enum VoicemailBoxType {
    /**
     * PERSONAL is an agent's own box, SKILL the box of a skill.
     */
    PERSONAL,
    SKILL,
  }
}
