/*
 * A band written as groupheader. The no-argument and name-only constructors set its height to 20
 * and its vertical alignment to middle, while the full constructor takes every value as given.
 */
package com.syratec.inf.report.server.xml;

import java.util.Vector;

public class GroupHeader extends Band {

	public GroupHeader() {
		super();
		this.name = "groupHeaderName";
		this.height = 20;
		this.verticalAlignment = "middle";
	}

	public GroupHeader(String name) {
		super(name);
		this.height = 20;
		this.verticalAlignment = "middle";
	}

	public GroupHeader(String name, Integer height, Font font, String verticalAlignment, Vector<BandItem> textFields) {
		super(name, height, font, verticalAlignment, textFields);
	}

	public String getElementName() {
		return "groupheader";
	}

}
