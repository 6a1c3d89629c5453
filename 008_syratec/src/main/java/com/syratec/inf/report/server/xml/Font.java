/*
 * Extends the AWT font with an underline flag and gives style and size as strings for XML
 * attribute values.
 */
package com.syratec.inf.report.server.xml;

public class Font extends java.awt.Font {
	// underlined ?
	private boolean isUnderlined;

	public Font(String name, int style, int size) {
		super(name, style, size);
	}

	public Font(String name, int style, int size, boolean isUnderlined) {
		this(name, style, size);
		this.isUnderlined = isUnderlined;
	}

	public String getFontStyle() {
		// AWT style values are 0 plain, 1 bold, 2 italic and 3 both; any other value returns null.
		switch (getStyle() ) {
			case 0:
				return "plain";
			case 1:
				return "bold";
			case 2:
				return "italic";
			case 3:
				return "bolditalic";
		}
		return null;
	}

	public String getFontSize() {
		return Integer.toString(getSize());
	}

	public Boolean isUnderlined() {
		return isUnderlined;
	}

	public void setUnderlined(boolean isUnderlined) {
		this.isUnderlined = isUnderlined;
	}

}
