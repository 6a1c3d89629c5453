package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.GetDigitsModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Collects keys the caller presses into a variable, read by the module's format.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class GetDigits extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Static per class, so GetDigits names count from 1 apart from other module types, with no
   * number shared between concurrent constructors.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private GetDigitsModuleData data = new GetDigitsModuleData();

  public GetDigits() {
    // Default names run GetDigits1, GetDigits2 and so on within one JVM.
    moduleName = "GetDigits" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public GetDigitsModuleData getData() {
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(GetDigitsModuleData data) throws ModuleDataException {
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
    data = new GetDigitsModuleData(((GetDigits) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }

  /**
   * Whether the format fixes how many keys are pressed: a date or time format has one key per
   * character, while an amount format ("$...$") takes any number.
   */
  public static boolean hasFormatFixedLength(String format) {
    // A null or empty format counts as not fixed. Any format holding "...", e.g. "$...$", counts
    // as open length.
    return format != null && !format.isEmpty() && !format.contains("...");
  }
}
