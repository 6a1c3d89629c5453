/*
 * A checked exception signalling a core host response the code did not expect.
 */
package com.syratec.inf.provider;

final class UnexpectedCoreHostResponseException extends Exception {
  public UnexpectedCoreHostResponseException() {

  }
}
