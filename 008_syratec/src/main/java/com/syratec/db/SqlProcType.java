/*
 * Tells whether a routine is invoked as a callable procedure or selected as a value-returning
 * function.
 */
package com.syratec.db;

public enum SqlProcType {
	PROCEDURE,
	FUNCTION
}
