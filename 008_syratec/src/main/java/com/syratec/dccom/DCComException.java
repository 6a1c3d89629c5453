/*
 * Checked exception for DCCom operations, with a message and an optional cause.
 */
package com.syratec.dccom;

public class DCComException extends Exception {

  public DCComException(String message) {
    super(message);
  }

  public DCComException(String message, Throwable cause) {
    super(message, cause);
  }

}
