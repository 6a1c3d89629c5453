package com.syratec.inf.report.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Writes a value of a criterion or a condition in XML: a single value as it is, a collection as
 * its items, and an SQL expression (held as a StringBuilder) as its text marked as an expression.
 * Read back, a collection is an ArrayList and an expression a StringBuilder.
 */
public class ValueAdapter extends XmlAdapter<ValueAdapter.Value, Object> {

	static final String LIST = "list";
	static final String EXPRESSION = "expression";

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Value {
		@XmlAttribute
		String kind;
		/**
		 * Typed Object, so the class of every value must be among the JAXB context's classes.
		 */
		Object value;
		@XmlElement(name = "item")
		List<Object> items;
	}

	@Override
	public Object unmarshal(Value v) {
		if (v == null) {
			return null;
		}
		if (LIST.equals(v.kind)) {
			// A list with no items reads back as an empty ArrayList, never null.
			return v.items == null ? new ArrayList<Object>() : new ArrayList<Object>(v.items);
		}
		if (EXPRESSION.equals(v.kind)) {
			// An expression without a value reads back as the text "null".
			return new StringBuilder(String.valueOf(v.value));
		}
		return v.value;
	}

	@Override
	public Value marshal(Object o) {
		if (o == null) {
			return null;
		}
		Value v = new Value();
		// Any collection, a set too, reads back as an ArrayList in its iteration order. Only a
		// StringBuilder is an expression; a String stays a plain value.
		if (o instanceof Collection) {
			v.kind = LIST;
			v.items = new ArrayList<Object>((Collection<?>) o);
		} else if (o instanceof StringBuilder) {
			v.kind = EXPRESSION;
			v.value = o.toString();
		} else {
			v.value = o;
		}
		return v;
	}
}
