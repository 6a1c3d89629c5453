/*
 * Page footer band: Band does all construction and XML output, and this class only supplies the
 * element name pagefooter.
 */
package com.syratec.inf.report.server.xml;

import java.util.Vector;

public class PageFooter extends Band {

	public PageFooter() {
		super();
	}

	public PageFooter(String name) {
		super(name);
	}

	public PageFooter(String name, Integer height, Font font, String verticalAlignment,
			Vector<BandItem> textFields) {

		super(name, height, font, verticalAlignment, textFields);
	}

	@Override
	public String getElementName() {
		return "pagefooter";
	}
}
