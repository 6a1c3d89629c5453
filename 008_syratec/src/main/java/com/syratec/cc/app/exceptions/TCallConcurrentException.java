/*
 * Subclass of TCallException with no extra state, so a handler for TCallException also catches it.
 */
package com.syratec.cc.app.exceptions;

public class TCallConcurrentException extends TCallException {

   private static final long serialVersionUID = 1L;
}
