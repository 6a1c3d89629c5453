/*
 * Diff failure whose message always says that equal data set versions cannot be diffed.
 */
package com.syratec.cc.geo.common;

public class EqualVersionDiffException extends DiffException {
	private static final long serialVersionUID = 272483275276798097L;

	public EqualVersionDiffException() {
		super("Cannot create diff between equal data set versions");
	}
}
