/*
 * Holds one volatile "used" flag that starts true and can be set or cleared from any thread.
 */
package com.syratec.discovery;

public class DiscoveryConfRecord {

  private static final String RCSID = "$Id$";
  private volatile boolean fUsed = true;

  public boolean isUsed() {
    return fUsed;
  }

  public void setUsed() {
    fUsed = true;
  }

  public void resetUsed() {
    fUsed = false;
  }

}
