/*
 * Describes a numeric band item for the report XML. It reuses the element that BandItem builds and
 * adds optional format and formula attributes, so it must be filled through the full constructor
 * or the setters before createElement is called.
 */
package com.syratec.inf.report.server.xml;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class NumberField extends BandItem {

	protected String format;
	protected String formula;
	
	/**
	 * Create a number field 
	 */
	public NumberField(String name, String x, String y, String width,
			String height, String textAlignment, String verticalAlignment,
			Font font, Boolean dynamic, String field, String format,
			String excelFormat, String formula) {
		
		super(name, x, y, width, height, textAlignment, verticalAlignment, font, 
				dynamic, field);
		
		this.format = format;
		// excelFormat is an inherited field; it is stored here, but this class's createElement
		// does not write it.
		this.excelFormat = excelFormat;
		this.formula = formula;
	}
	
	public NumberField() {
		super();
	}

	public NumberField(String name) {
		super(name);
	}

	@Override
	public Element createElement(Document doc) {
		
		Element element = super.createElement(doc);
		
		// Each attribute is added only when its value is non-null, so a field left unset produces
		// no attribute.
		if ( format != null ) 
			element.setAttribute("format", format);

		if ( formula != null ) 
			element.setAttribute("formula", formula);
		
		return element;
	}

	@Override
	public String getElementName() {
		return "number-field";
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}
}
