/*
 * Describes a chart item named "chart", written as drawable-field, with position, size and data
 * binding but no font or alignment.
 */
package com.syratec.inf.report.server.xml;

public class Drawable extends BandItem {

	public Drawable(String x, String y, String width, String height, String fieldname, boolean dynamic) {
		super("chart", 
				x, 
				y, 
				width, 
				height, 
				null,
				null,
				null,
				dynamic, 
				fieldname);
	}

	@Override
	public String getElementName() {
		return "drawable-field";
	}

}
