/*
 * Collects groups in insertion order and writes them as children of a groups element. The element
 * built by createElement is stored and returned by getElement, which gives null before the first
 * call.
 */
package com.syratec.inf.report.server.xml;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Groups implements XMLElement {

	/**
	 * Starts with capacity 1 and grows as groups are added.
	 */
	protected Vector<Group> groupList = new Vector<Group>(1);

	protected Element element;

	public Element createElement(Document doc) {
		element = doc.createElement(getElementName());

		for (Group group : this.groupList) {
			element.appendChild(group.createElement(doc));
		}

		return element;
	}

	public String getElementName() {
		return "groups";
	}

	// context shortcut:
	public void addGroup(Group group) {
		groupList.add(group);
	}

	public Vector<Group> getGroupList() {
		return groupList;
	}

	public void setGroupList(Vector<Group> groupList) {
		this.groupList = groupList;
	}

	public Element getElement() {
		return element;
	}

}
