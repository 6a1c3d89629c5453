package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.PlayModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Plays a prompt.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Play extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Atomic and shared by all Play instances, so each construction takes a distinct number.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  /**
   * Starts with defaults, so getData is non-null unless the field is replaced.
   */
  private PlayModuleData data = new PlayModuleData();

  public Play() {
    // Default names run Play1, Play2 and so on within one JVM.
    moduleName = "Play" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public PlayModuleData getData() {
    // Returns the module's own object; edits through it are not validated.
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(PlayModuleData data) throws ModuleDataException {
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
    // The cast throws ClassCastException for any module that is not a Play.
    data = new PlayModuleData(((Play) module).data);
  }
}
