/*
 * Immutable, serializable key that pairs a module id string with a numeric IVR id. Two keys are
 * equal only when both parts match, so it can serve as a map or set key.
 */
package com.syratec.cc.interaction;

import java.io.Serializable;

public final class ModuleId implements Serializable {

  private final String moduleId;
  private final long   ivrId;

  public ModuleId(final String theModuleId, final long theIvrId) {
    moduleId = theModuleId;
    ivrId = theIvrId;
  }

  public String getModuleId() {
    return moduleId;
  }

  public long getIvrId() {
    return ivrId;
  }

  @Override
  public String toString() {
    return "moduleId:" + moduleId + ", ivrId:" + ivrId;
  }

  @Override
  public boolean equals(final Object theOther) {
    if (theOther == null) {
      return false;
    }

    if (!(theOther instanceof ModuleId)) {
      return false;
    }

    return (moduleId.equals(((ModuleId) theOther).moduleId) && (ivrId == ((ModuleId) theOther).ivrId));
  }

  @Override
  public int hashCode() {
    // The long is folded by XORing its high and low halves, as Long.hashCode does. For ivrId 5
    // this adds 5 to 31 * (31 + moduleId.hashCode()).
    return 31 * (31 + moduleId.hashCode()) + (int) (ivrId ^ (ivrId >>> 32));
  }
}
