/*
 * Measures rendered text width and line height for layout calculations.
 */
package com.syratec.inf.report.server.layout;

public interface SizeCalculator {
	public float getStringWidth(String text, int fontSize, int fontStyle);

	public float getLineHeight();
}
