/*
 * Checked exception for sync failures that carries an int status; every constructor but the
 * three-argument one sets status to 0, so getStatus returns 0 unless a code was given.
 */
package com.syratec.verint;

public class VerintSyncException extends Exception {
  private static final long serialVersionUID = 1L;
  private final int status;

  public VerintSyncException() {
    status = 0;
  }

  public VerintSyncException(String message) {
    super(message);
    status = 0;
  }

  public VerintSyncException(String message, Throwable cause) {
    super(message, cause);
    status = 0;
  }

  public VerintSyncException(Throwable cause) {
    super(cause);
    status = 0;
  }

  public VerintSyncException(String message, Throwable cause, int status) {
    super(message, cause);
    this.status = status;
  }

  public int getStatus() {
    return status;
  }
}
