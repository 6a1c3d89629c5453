/*
 * Models a report group and writes it as a group element that holds its header band, its footer
 * band and a fields element listing each field. The constructor names the bands after the group:
 * "Order" gives "Order Header" and "Order Footer". It also gives each band the font passed in.
 * createElement stores its result for getElement.
 */
package com.syratec.inf.report.server.xml;

import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Group implements XMLElement {
	protected Element element;

	// group name
	private String name;
	// group header
	protected GroupHeader groupHeader = null;
	// group footer
	protected GroupFooter groupFooter = null;
	// fields
	protected List<Field> fields = new Vector<Field>();

	public Group(String name, Font groupHeaderFont, Font groupFooterFont) {
		this.name = name;

		this.groupHeader = new GroupHeader(name + " Header");
		this.groupFooter = new GroupFooter(name + " Footer");

		groupHeader.setFont(groupHeaderFont);
		groupFooter.setFont(groupFooterFont);
	}

	public Element createElement(Document doc) {
		element = doc.createElement(getElementName());

		if (name != null)
			element.setAttribute("name", name);
		if (groupHeader != null)
			element.appendChild(groupHeader.createElement(doc));
		if (groupFooter != null)
			element.appendChild(groupFooter.createElement(doc));

		// The fields wrapper is written whenever the list is non-null, even when it is empty,
		// unlike the properties wrapper in Function.
		if (this.fields != null) {
			Element fields = doc.createElement("fields");
			for (Field field : this.fields) {
				fields.appendChild(field.createElement(doc));
			}
			element.appendChild(fields);
		}

		return element;
	}

	public String getElementName() {
		return "group";
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GroupFooter getGroupFooter() {
		return groupFooter;
	}

	public void setGroupFooter(GroupFooter groupFooter) {
		this.groupFooter = groupFooter;
	}

	public GroupHeader getGroupHeader() {
		return groupHeader;
	}

	public void setGroupHeader(GroupHeader groupHeader) {
		this.groupHeader = groupHeader;
	}

	public List<Field> getFields() {
		return fields;
	}

	public void setFields(List<Field> fields) {
		this.fields = fields;
	}

	// context shortcut:
	public void addField(Field field) {
		fields.add(field);
	}

	
	public Element getElement() {
		return element;
	}

	@Override
	public String toString() {
		// The name followed by the list's own string form, such as Order[...]; a null name puts
		// the text null in front.
		String result = name;
		if (fields != null ) {
			result += fields.toString();
		}
		return result;
	}

}
