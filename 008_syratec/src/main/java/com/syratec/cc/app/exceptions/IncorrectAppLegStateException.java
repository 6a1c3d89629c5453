/*
 * Checked exception for an application leg found in the wrong state, with an optional cause.
 */
package com.syratec.cc.app.exceptions;

public class IncorrectAppLegStateException extends Exception {
   public IncorrectAppLegStateException(String msg) {
      super(msg);
   }
   public IncorrectAppLegStateException(String msg, Throwable t) {
      super(msg,t);
   }
}
