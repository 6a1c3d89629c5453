/*
 * Base checked exception with no message or cause, extended by TCallConcurrentException.
 */
package com.syratec.cc.app.exceptions;

@SuppressWarnings("serial")
public class TCallException extends Exception {
}
