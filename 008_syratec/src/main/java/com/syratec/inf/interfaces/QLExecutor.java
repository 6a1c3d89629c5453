/*
 * Runs a raw query string with positional parameters and returns the matching results as a
 * collection.
 */
package com.syratec.inf.interfaces;

import java.util.Collection;

import javax.ejb.FinderException;

public interface QLExecutor {
	
	public Collection executeQL(String rawQL, Object[] params) throws FinderException;

}
