/*
 * Pairs a list of components with a numbered button; the constructor sets both final fields once
 * and shares the caller's list rather than copying it.
 */
package com.syratec.cc.ui.agent;

import com.syratec.cc.ui.controls.NumberedButton;

import java.awt.Component;
import java.util.ArrayList;

class ControllerData {

  public final ArrayList<Component> components;

  public final NumberedButton button;

  /**
   * Constructor
   * 
   * @param comps
   * @param btn
   */
  public ControllerData(final ArrayList<Component> comps, final NumberedButton btn) {
    components = comps;
    button = btn;
  }

}
