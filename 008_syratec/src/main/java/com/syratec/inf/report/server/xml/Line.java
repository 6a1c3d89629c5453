package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A line of a band from (x1, y1) to (x2, y2), in points or percent, with its stroke style, weight
 * and color. Each attribute is left out when its value is null.
 */
public class Line implements XMLElement {

	String name;
	String x1;
	String y1;
	String x2;
	String y2;
	String strokeStyle;
	String weight;
	String color;

	public Line(String name, String x1, String y1, String x2, String y2, String strokeStyle, String weight,
			String color) {
		this.name = name;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.strokeStyle = strokeStyle;
		this.weight = weight;
		this.color = color;
	}

	public Element createElement(Document doc) {
		Element element = doc.createElement(getElementName());
		// Values are written as given, without checking units or numbers; note the XML name
		// "stroke-style".
		if (name != null)
			element.setAttribute("name", name);
		if (x1 != null)
			element.setAttribute("x1", x1);
		if (y1 != null)
			element.setAttribute("y1", y1);
		if (x2 != null)
			element.setAttribute("x2", x2);
		if (y2 != null)
			element.setAttribute("y2", y2);
		if (strokeStyle != null)
			element.setAttribute("stroke-style", strokeStyle);
		if (weight != null)
			element.setAttribute("weight", weight);
		if (color != null)
			element.setAttribute("color", color);
		return element;
	}

	public String getElementName() {
		return "line";
	}

	public String getName() {
		return name;
	}

	public String getColor() {
		return color;
	}

	/**
	 * A changed color only shows in elements created after the change.
	 */
	public void setColor(String color) {
		this.color = color;
	}
}
