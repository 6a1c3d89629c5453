/*
 * Page header band: Band does the construction and XML output, and this class only supplies the
 * element name pageheader.
 */
package com.syratec.inf.report.server.xml;

import java.util.Vector;

public class PageHeader extends Band {

	public PageHeader() {
		super();
	}

	public PageHeader(String name) {
		super(name);
	}

	public PageHeader(String name, Integer height, Font font, String verticalAlignment,
			Vector<BandItem> textFields) {

		super(name, height, font, verticalAlignment, textFields);
	}

	@Override
	public String getElementName() {
		return "pageheader";
	}
}
