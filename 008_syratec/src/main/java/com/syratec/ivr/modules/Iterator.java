package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.IteratorModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Moves through the records another module found (a Query, System Info or Lookup CRM Record).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Iterator extends Module {

  /**
   * This class shares its simple name with java.util.Iterator, so a file using both must qualify
   * one of them.
   */
  private static final long serialVersionUID = 1L;

  /**
   * One counter per module class, so Iterator names count from 1 on their own, with distinct
   * numbers under concurrent construction.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private IteratorModuleData data = new IteratorModuleData();

  public Iterator() {
    // Default names run Iterator1, Iterator2 and so on within one JVM.
    moduleName = "Iterator" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public IteratorModuleData getData() {
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(IteratorModuleData data) throws ModuleDataException {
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
    // The cast throws ClassCastException when the source is a different module type.
    data = new IteratorModuleData(((Iterator) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }

  /**
   * Which record the iterator moves to.
   */
  public enum IteratorOperation {
    FIRST,
    LAST,
    NEXT,
    PREVIOUS,
    WITH_NUMBER_SPECIFIED,
  }
}
