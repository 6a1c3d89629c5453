/*
 * Turns a report band into a DOM element. Each subclass supplies the tag through getElementName,
 * and this class writes the shared attributes. It then appends child elements built from its
 * rectangles, lines, band items and subreports, in that order. Builders fill a band through the
 * add methods and setters, then call createElement once its content is complete. The getters
 * return the backing vectors themselves, so a caller that edits a returned list changes what is
 * serialized.
 */
package com.syratec.inf.report.server.xml;

import java.util.Collection;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class Band implements XMLElement {
	// band name
	protected String name;
	// band height
	protected Integer height;
	// band fonts
	protected Font font;
	protected String verticalAlignment;
	protected String color;
	protected String backgroundColor;
	// band text fields
	protected Vector<BandItem> bandItems = new Vector<BandItem>();
	protected Vector<Rectangle> rectangles = new Vector<Rectangle>();
	protected Vector<Line> lines = new Vector<Line>();
	protected Collection<SubReport> subreports = new Vector<SubReport>();

	public Band() {

	}

	public Band(String name) {
		this.name = name;
	}

	/**
	 * Keeps the given vector itself as the item list in place of the default empty one. A null
	 * argument leaves bandItems null, and createElement would then throw when it loops over it.
	 */
	public Band(String name, Integer height, Font font, String verticalAlignment, Vector<BandItem> textFields) {
		this.name = name;
		this.height = height;
		this.font = font;
		this.verticalAlignment = verticalAlignment;
		bandItems = textFields;
	}

	public Element createElement(Document doc) {
		// An attribute is written only when its field is non-null, so an unset property is missing
		// from the XML rather than written empty.
		Element element = doc.createElement(getElementName());

		if (name != null)
			element.setAttribute("name", name);
		if (height != null)
			element.setAttribute("height", height.toString());
		if (verticalAlignment != null)
			element.setAttribute("vertical-alignment", verticalAlignment);
		if (color != null)
			element.setAttribute("color", color);
		if (backgroundColor != null)
			element.setAttribute("background-color", backgroundColor);

		// A font adds four attributes: family name, size as decimal text, the style word from
		// Font.getFontStyle and the underline flag.
		if (font != null) {

			element.setAttribute("fontname", font.getName());
			element.setAttribute("fontsize", font.getFontSize());
			element.setAttribute("fontstyle", font.getFontStyle());
			element.setAttribute("fsunderline", font.isUnderlined().toString());

		}

		// Children go out in a fixed order (rectangles, lines, band items, subreports), so shapes
		// come before items in document order.
		for (Rectangle rect : rectangles) {
			element.appendChild(rect.createElement(doc));
		}

		for (Line line : lines) {
			element.appendChild(line.createElement(doc));
		}

		for (BandItem bandItem : bandItems) {
			element.appendChild(bandItem.createElement(doc));
		}
		// Only subreports is checked for null before the loop; the other three lists are iterated
		// directly.
		if (subreports != null && subreports.size() > 0) {
			for (SubReport subreport: subreports) {
				element.appendChild(subreport.createElement(doc));
			}
		}

		return element;
	}

	public String getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	// context shortcut:
	public void addBandItem(BandItem bandItem) {
		bandItems.add(bandItem);
	}

	public void addBandItem(Rectangle rect) {
		// Removing the first equal entry before adding means adding the same rectangle again moves
		// it to the end instead of listing it twice.
		rectangles.remove(rect);
		rectangles.add(rect);
	}

	public void addBandItem(Line line) {
		lines.add(line);
	}

	public Vector<BandItem> getBandItems() {
		return bandItems;
	}

	public Vector<Line> getLines() {
		return lines;
	}

	public Vector<Rectangle> getRectangles() {
		return rectangles;
	}

	/**
	 * Same effect as setBandItems: the vector passed in becomes the backing list.
	 */
	public void setTextFields(Vector<BandItem> banditems) {
		bandItems = banditems;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setBandItems(Vector<BandItem> bandItems) {
		this.bandItems = bandItems;
	}

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public String getVerticalAlignment() {
		return verticalAlignment;
	}

	public void setVerticalAlignment(String verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}

	public Collection<SubReport> getSubReports() {
		return subreports;
	}

	public void addSubReport(SubReport subreport) {
		this.subreports.add(subreport);
		// A band that gets a subreport while its height is 0 is raised to 1. A height of 25 stays
		// 25, and a null height stays null.
		if (height != null && height == 0) {
			height = 1;
		}
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}
}
