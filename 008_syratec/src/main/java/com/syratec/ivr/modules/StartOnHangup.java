package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.ModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The start of the flow run after the caller hangs up.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class StartOnHangup extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * One atomic counter for all StartOnHangup instances, so default names stay distinct.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  public StartOnHangup() {
    // Default names run StartOnHangup1, StartOnHangup2 and so on within one JVM.
    moduleName = "StartOnHangup" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * The module has no settings.
   */
  @Override
  public ModuleData getData() {
    // Returns null, not an empty object, so callers must allow for null. This class also defines
    // no setData or copyProperties.
    return null;
  }
}
