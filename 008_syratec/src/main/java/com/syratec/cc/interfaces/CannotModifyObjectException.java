/*
 * Checked error with no message or cause of its own.
 */
package com.syratec.cc.interfaces;

public class CannotModifyObjectException extends Exception {
}
