package com.syratec.inf.maintenance;

/**
 * Unchecked exception that carries only a message, with no cause.
 */
public class NoDistributedService extends RuntimeException {
  private static final long serialVersionUID = 1L;

  public NoDistributedService(String message) {
    super(message);
  }
}
