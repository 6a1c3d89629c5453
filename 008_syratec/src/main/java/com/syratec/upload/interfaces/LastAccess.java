/*
 * Declares one method that returns a last-access value as a long.
 */
package com.syratec.upload.interfaces;

public interface LastAccess {
	long getLastAccess();
}
