/*
 * Describes a date item written as a date-field element. The base class writes the shared
 * attributes, and this class adds format when one is set. The full constructor also assigns the
 * inherited excelFormat, which the base createElement writes as excel-format.
 */
package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class DateField extends BandItem {

	protected String format;

	public DateField(String name, 
					 String x, 
					 String y, 
					 String width, 
					 String height, 
					 String alignment,
					 String verticalAlignment,
					 Font font, 
					 Boolean dynamic, 
					 String format,
					 String excelFormat,
					 String fieldName) {
		super(name,
				x, 
				y, 
				width, 
				height, 
				alignment, 
				verticalAlignment,
				font, 
				dynamic, 
				fieldName);
		
		this.format = format;
		this.excelFormat = excelFormat;
	}

	public DateField() {}

	public DateField(String name) {
		super(name);
	}

	@Override
	public Element createElement(Document doc) {
		// The base attributes come first, and format is added to that same element.
		Element element = super.createElement(doc);

		
		if (format != null) {
			element.setAttribute("format", format);
			
		}

		return element;
	}

	@Override
	public String getElementName() {
		return "date-field";
	}
	
	


	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

}
