/*
 * Checked exception for failures in creating a ReplicationSynchronizer. Its four constructors
 * mirror those of Exception, and ReplicationWaitressFactory uses it to wrap ReplicationException.
 */
package com.syratec.ha;

public class ReplicationSynchronizerException extends Exception {

  public ReplicationSynchronizerException() {
    super();
  }

  public ReplicationSynchronizerException(String message) {
    super(message);
  }

  public ReplicationSynchronizerException(Throwable cause) {
    super(cause);
  }

  public ReplicationSynchronizerException(String message, Throwable cause) {
    super(message,cause);
  }

  private static final String RCSID = "$Id$";
  private static final long serialVersionUID = -3890170120735449799L;
}
