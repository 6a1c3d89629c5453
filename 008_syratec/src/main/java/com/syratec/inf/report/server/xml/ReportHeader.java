/*
 * Report header band: Band supplies construction and XML output, and this class only sets the
 * element name reportheader; Report may hold several of them.
 */
package com.syratec.inf.report.server.xml;

import java.util.Vector;

public class ReportHeader extends Band {

	public ReportHeader() {
		super();
	}

	public ReportHeader(String name) {
		super(name);
	}

	public ReportHeader(String name, Integer height, Font font, String verticalAlignment,
			Vector<BandItem> textFields) {

		super(name, height, font, verticalAlignment, textFields);
	}

	@Override
	public String getElementName() {
		return "reportheader";
	}
}
