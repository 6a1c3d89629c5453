/*
 * Represents a named database function over a list of operands, which may be fields, constants or
 * nested functions. getUsedCrmFields walks this tree recursively, and equality compares the name
 * and the parameter lists element by element.
 */
package com.syratec.cc.interfaces;

import java.util.ArrayList;
import java.util.List;

/**
 * A database function (e.g. getTimeZoneGmtOffset) of its parameters.
 */
public class QueryDbFunctionAlias extends QueryDbAlias {
	private static final long serialVersionUID = 1L;

	private String name;
	private List<QueryAlias> parameters;

	protected QueryDbFunctionAlias() {
	}

	public QueryDbFunctionAlias(String name, List<QueryAlias> parameters) {
		this.name = name;
		// The list is stored as given, not copied, so later changes the caller makes to it show
		// through here.
		this.parameters = parameters;
	}

	public String getName() {
		return name;
	}

	public List<QueryAlias> getParameters() {
		return parameters;
	}

	/**
	 * The CRM fields among the parameters, those of nested functions included, in parameter order.
	 */
	public List<QueryCrmFieldAlias> getUsedCrmFields() {
		List<QueryCrmFieldAlias> fields = new ArrayList<QueryCrmFieldAlias>();
		// A null parameter list, as the no-argument constructor leaves it, yields an empty result
		// instead of failing.
		if (parameters != null) {
			for (QueryAlias parameter : parameters) {
				if (parameter instanceof QueryCrmFieldAlias) {
					fields.add((QueryCrmFieldAlias) parameter);
				} else if (parameter instanceof QueryDbFunctionAlias) {
					// Nested functions are flattened depth-first, so f(a, g(b), c) gives [a, b,
					// c]. CRM number fields are included because they extend QueryCrmFieldAlias.
					fields.addAll(((QueryDbFunctionAlias) parameter).getUsedCrmFields());
				}
			}
		}
		return fields;
	}

	@Override
	public void accept(QueryDbAliasVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof admits subclasses here, unlike the exact class check of the field aliases.
		if (!(o instanceof QueryDbFunctionAlias)) {
			return false;
		}
		QueryDbFunctionAlias other = (QueryDbFunctionAlias) o;
		return (name == null ? other.name == null : name.equals(other.name))
				&& (parameters == null ? other.parameters == null : parameters.equals(other.parameters));
	}

	@Override
	public int hashCode() {
		return 31 * (name != null ? name.hashCode() : 0) + (parameters != null ? parameters.hashCode() : 0);
	}

	@Override
	public String toString() {
		return name + parameters;
	}
}
