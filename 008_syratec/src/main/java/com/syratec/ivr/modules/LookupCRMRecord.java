package com.syratec.ivr.modules;

import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.LookupCRMRecordModuleData;

import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Finds contact records by criteria and attaches the first one to the call.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class LookupCRMRecord extends Module {

  private static final long serialVersionUID = 1L;

  /**
   * Shared by every LookupCRMRecord, and atomic, so concurrent construction still gives distinct
   * numbers.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  /**
   * A fresh default instance, so getData returns non-null until the field is replaced.
   */
  private LookupCRMRecordModuleData data = new LookupCRMRecordModuleData();

  public LookupCRMRecord() {
    // Default names run LookupCRMRecord1, LookupCRMRecord2 and so on within one JVM.
    moduleName = "LookupCRMRecord" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public LookupCRMRecordModuleData getData() {
    // The returned object is the module's own, so edits through it are not validated.
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(LookupCRMRecordModuleData data) throws ModuleDataException {
    // Validation runs first, so a null argument throws NullPointerException and the old data
    // stays.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // Throws ClassCastException unless the other module is a LookupCRMRecord.
    data = new LookupCRMRecordModuleData(((LookupCRMRecord) module).data);
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }

  /**
   * Whether the records are found by a list of field criteria or by an expression over numbered
   * conditions.
   */
  public enum CriteriaType {
    /**
     * SIMPLE uses a list of field criteria, ADVANCED an expression over numbered conditions.
     */
    SIMPLE,
    ADVANCED,
  }

  /**
   * Whether the records are looked up in the database or the record attached to the call is used.
   */
  public enum LookupMode {
    LOOKUP_IN_DB,
    USE_ATTACHED,
  }
}
