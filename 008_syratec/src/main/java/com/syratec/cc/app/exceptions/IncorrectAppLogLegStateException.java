/*
 * Checked exception for an application logical leg found in the wrong state, with an optional
 * cause.
 */
package com.syratec.cc.app.exceptions;

public class IncorrectAppLogLegStateException extends Exception {
   public IncorrectAppLogLegStateException(String msg) {
      super(msg);
   }
   public IncorrectAppLogLegStateException(String msg, Throwable t) {
      super(msg,t);
   }
}
