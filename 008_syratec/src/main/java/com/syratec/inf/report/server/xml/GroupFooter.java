/*
 * A band written as groupfooter. The no-argument and name-only constructors set its height to 10
 * and its vertical alignment to top, while the full constructor takes every value as given.
 */
package com.syratec.inf.report.server.xml;

import java.util.Vector;

public class GroupFooter extends Band {

	public GroupFooter() {
		super();
		this.name = "groupFooterName";
		this.height = 10;
		this.verticalAlignment = "top";
	}

	public GroupFooter(String name) {
		super(name);
		this.height = 10;
		this.verticalAlignment = "top";
	}

	public GroupFooter(String name, Integer height, Font font, String verticalAlignment, Vector<BandItem> textFields) {
		super(name, height, font, verticalAlignment, textFields);
	}

	public String getElementName() {
		return "groupfooter";
	}

}
