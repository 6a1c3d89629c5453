package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.RecordingData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Records a message from the caller.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Recording extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * One atomic counter for all Recording instances, so default names stay distinct across threads.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  /**
   * Starts with defaults, so getData is non-null until the field is replaced.
   */
  private RecordingData data = new RecordingData();

  public Recording() {
    // Default names run Recording1, Recording2 and so on within one JVM.
    moduleName = "Recording" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public RecordingData getData() {
    // The module's own object, not a copy; edits through it skip validation.
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(RecordingData data) throws ModuleDataException {
    // A null argument throws NullPointerException here and the data stays unchanged.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // Throws ClassCastException unless the other module is a Recording.
    data = new RecordingData(((Recording) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
