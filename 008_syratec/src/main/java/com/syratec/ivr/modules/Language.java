package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.LanguageModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Sets the language of the call, given or chosen by the caller.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Language extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * One counter for all Language instances; incrementAndGet is atomic, so instances built on
   * different threads never get the same number.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  /**
   * Every instance starts with default settings, so getData does not return null until something
   * replaces the field.
   */
  private LanguageModuleData data = new LanguageModuleData();

  public Language() {
    // Default names run Language1, Language2 and so on within one JVM.
    moduleName = "Language" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public LanguageModuleData getData() {
    // Returns the live object, not a copy, so changes made through it skip the check in setData.
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(LanguageModuleData data) throws ModuleDataException {
    // A null argument fails here with a NullPointerException, before the field changes.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // The cast throws ClassCastException if the other module is not a Language.
    data = new LanguageModuleData(((Language) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
