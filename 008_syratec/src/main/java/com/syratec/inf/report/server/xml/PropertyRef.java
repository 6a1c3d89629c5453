/*
 * A FunctionsProperty that differs only in its element name, property-ref.
 */
package com.syratec.inf.report.server.xml;

public class PropertyRef extends FunctionsProperty {

	public PropertyRef(String name) {
		super(name);
	}

	@Override
	public String getElementName() {
		return "property-ref";
	}
}
