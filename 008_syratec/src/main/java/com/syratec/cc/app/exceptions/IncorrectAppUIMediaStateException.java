/*
 * Checked exception for UI media found in the wrong state, with an optional cause.
 */
package com.syratec.cc.app.exceptions;

public class IncorrectAppUIMediaStateException extends Exception {
   public IncorrectAppUIMediaStateException(String msg) {
      super(msg);
   }
   public IncorrectAppUIMediaStateException(String msg, Throwable t) {
      super(msg,t);
   }
}
