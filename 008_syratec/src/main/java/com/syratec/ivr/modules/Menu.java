package com.syratec.ivr.modules;

import com.syratec.ivr.common.Branch;
import com.syratec.ivr.common.BranchedModule;
import com.syratec.ivr.common.Module;
import com.syratec.ivr.common.ModuleDataException;
import com.syratec.ivr.common.ModuleVisitor;
import com.syratec.ivr.modules.data.MenuModuleData;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Offers the caller choices by voice or keypad and goes on by the branch of the choice.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class Menu extends BranchedModule {

  private static final long serialVersionUID = 1L;

  /**
   * One atomic counter for all Menu instances, so default names stay distinct across threads.
   */
  private static final AtomicInteger SERIAL_NUM = new AtomicInteger(0);

  private MenuModuleData data = new MenuModuleData();

  public Menu() {
    // Default names run Menu1, Menu2 and so on within one JVM.
    moduleName = "Menu" + SERIAL_NUM.incrementAndGet();
  }

  @Override
  public void accept(ModuleVisitor visitor) {
    // Double dispatch: the visitor's Menu overload runs.
    visitor.visit(this);
  }

  @Override
  public MenuModuleData getData() {
    // The live data, branches included; edits through it bypass validation.
    return data;
  }

  /**
   * The new data is validated, without an owner script, before it replaces the current data, so
   * a ModuleDataException leaves the module unchanged.
   */
  public void setData(MenuModuleData data) throws ModuleDataException {
    // A null argument throws NullPointerException here and leaves the data unchanged.
    data.validate(null);
    this.data = data;
  }

  /**
   * Gives this module its own copy of the other module's data.
   */
  @Override
  public void copyProperties(Module module) {
    super.copyProperties(module);
    // Throws ClassCastException if the other module is not a Menu.
    data = new MenuModuleData(((Menu) module).data);
  }

  @Override
  protected Map<String, Branch> getBranches() {
    // The branches live inside the data, so after setData or copyProperties they are those of the
    // new data.
    return data.branches;
  }

  @Override
  public boolean canHaveExceptionalBranch() {
    return true;
  }
}
