/*
 * JAXB binding for the Skill element, written as Name and then Description in propOrder order.
 * Callers fill it only through the setters, and JAXB reads and writes the fields directly.
 */
package com.syratec.verint.asi.xsd;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * A skill of the ASI sync file: its name and description.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"name", "description"})
@XmlRootElement(name = "Skill")
public class Skill {

	@XmlElement(name = "Name", required = true)
	protected String name;
	@XmlElement(name = "Description")
	protected String description;

	public void setName(String value) {
		this.name = value;
	}

	public void setDescription(String value) {
		this.description = value;
	}

}
