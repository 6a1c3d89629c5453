package com.syratec.inf.report.server.layout;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;

/**
 * Measures text in a font with Java2D (no screen needed): the width of the characters from the
 * start to the end position of a text, and the height of a line.
 */
public class DefaultSizeCalculator implements SizeCalculator {

	/**
	 * The null transform is the identity, and fractional metrics leave widths unrounded, so
	 * measurements depend on the font only, not on a display.
	 */
	private static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, true, true);

	private final Font font;
	/** The line height includes the leading between lines. */
	private final boolean maxLineHeightUsed;

	public DefaultSizeCalculator(Font font, boolean maxLineHeightUsed) {
		this.font = font;
		this.maxLineHeightUsed = maxLineHeightUsed;
	}

	/** The width of text from position start up to (not including) end; 0 for an empty range. */
	public float getStringWidth(String text, int start, int end) {
		// An empty or reversed range gives 0 without asking the font.
		if (text == null || end <= start) {
			return 0;
		}
		return (float) font.getStringBounds(text, start, end, RENDER_CONTEXT).getWidth();
	}

	public float getLineHeight() {
		// The sample holds a tall capital and a descender letter.
		LineMetrics metrics = font.getLineMetrics("Xg", RENDER_CONTEXT);
		// The full height adds the leading to ascent plus descent.
		return maxLineHeightUsed ? metrics.getHeight() : metrics.getAscent() + metrics.getDescent();
	}
}
