/*
 * A band with no defaults of its own, written as an items element; all of its attributes and
 * children come from Band.
 */
package com.syratec.inf.report.server.xml;

import java.util.Vector;

public class Items extends Band {
	
	public Items() {
		super();
	}

	public Items(String name) {
		super(name);
	}

	public Items(String name, Integer height, Font font, String verticalAlignment, Vector<BandItem> textFields) {
		super(name, height, font, verticalAlignment, textFields);
	}

	public String getElementName() {
		return "items";
	}

}
