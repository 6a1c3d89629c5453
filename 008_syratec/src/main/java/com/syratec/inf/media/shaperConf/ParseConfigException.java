/*
 * Unchecked error for malformed shaper configuration text, extending InputMismatchException.
 */
package com.syratec.inf.media.shaperConf;

import java.util.InputMismatchException;

public class ParseConfigException extends InputMismatchException {
  private static final long serialVersionUID = 3354632109047716615L;

  public ParseConfigException(String msg) {
	super(msg);
  }
}
