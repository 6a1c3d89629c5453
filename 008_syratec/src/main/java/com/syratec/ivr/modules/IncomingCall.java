package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.ModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The start of the main flow of a script.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class IncomingCall extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Each module class has its own counter, so IncomingCall names count from 1 on their own.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  /**
   * There is no setter, so this object is changed only through the instance getData returns.
   */
  private IncomingCallModuleData data = new IncomingCallModuleData();

  public IncomingCall() {
    // Default names run IncomingCall1, IncomingCall2 and so on within one JVM.
    moduleName = "IncomingCall" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  /**
   * Only the settings every module has; a visual session shows them as its start page.
   */
  @Override
  public ModuleData getData() {
    return data;
  }

  /**
   * Static, so JAXB and serialization can create it without an enclosing IncomingCall; it adds no
   * fields.
   */
  public static class IncomingCallModuleData extends ModuleData {
    private static final long serialVersionUID = 1L;
  }
}
