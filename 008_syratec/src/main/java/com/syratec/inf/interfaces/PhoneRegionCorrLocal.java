/*
 * Local view of a correction record tying a phone prefix, held as name, to a region and a
 * description; only the id has no setter.
 */
package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

public interface PhoneRegionCorrLocal
      extends javax.ejb.EJBLocalObject
      , NamedObject, IRegionCorrLocal {

  Long getId();

  /**
   * Phone prefix name
   */
  String getName();
  void setName(String val);

  String getRegion();
  void setRegion(String val);

  /**
   * Correction description
   */
  String getDescription();
  void setDescription(String val);
}
