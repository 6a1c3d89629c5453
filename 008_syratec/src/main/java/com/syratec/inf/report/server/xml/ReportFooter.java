/*
 * Report footer band that Band serialises under the element name reportfooter.
 */
package com.syratec.inf.report.server.xml;

import java.util.Vector;

public class ReportFooter extends Band {
	public ReportFooter() {
		super();
	}

	public ReportFooter(String name) {
		super(name);
	}

	public ReportFooter(String name, Integer height, Font font, String bgColor,
			String color, Vector<BandItem> textFields) {

		// Vertical alignment is passed as null; background and text colour are set after the Band
		// constructor instead.
		super(name, height, font, null, textFields);
		setBackgroundColor(bgColor);
		setColor(color);
	}

	@Override
	public String getElementName() {
		return "reportfooter";
	}
}
