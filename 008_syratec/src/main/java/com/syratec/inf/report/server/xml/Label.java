/*
 * Describes fixed text written as a label element, with the text as the element body.
 */
package com.syratec.inf.report.server.xml;

public class Label extends BandItem {

	public Label(String label, String name, String x, String y, String width, String height, String alignment,
			String verticalAlignment, Font font, Boolean dynamic) {
		super(name, x, y, width, height, alignment, verticalAlignment, font, dynamic, null);
		
		this.elementText = label;
		
		// Only the full constructor sets left and right padding to 4; the shorter ones leave
		// padding unset.
		this.setPaddingLeft(4);
		this.setPaddingRight(4);
	}

	public Label(String label) {
		this.elementText = label;
	}

	public Label() {
		
	}

	@Override
	public String getElementName() {
		return "label";
	}
}
