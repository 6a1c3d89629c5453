/*
 * Unchecked exception for invalid DBValue field access and failed value reads.
 */
package com.syratec.inf.cdr.db;

public class DBValueException extends RuntimeException
{

	public DBValueException(String name) {
		super(name);
	}

	public DBValueException(String name, Throwable cause) {
		super(name, cause);
	}
}
