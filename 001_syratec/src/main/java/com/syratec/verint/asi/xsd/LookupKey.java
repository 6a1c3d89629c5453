/*
 * JAXB binding for the LookupKey element, which holds a list of Key children written as Key
 * elements.
 */
package com.syratec.verint.asi.xsd;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * The keys an employee list is matched by (e.g. EmployeeNumber).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"key"})
@XmlRootElement(name = "LookupKey")
public class LookupKey {

	@XmlElement(name = "Key", required = true)
	protected List<Key> key;

	public List<Key> getKey() {
		// The list is made on first access, so callers add keys through the live list this getter
		// returns.
		if (key == null) {
			key = new ArrayList<Key>();
		}
		return this.key;
	}

}
