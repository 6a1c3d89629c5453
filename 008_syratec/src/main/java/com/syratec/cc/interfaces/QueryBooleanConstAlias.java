/*
 * Named boolean operand with a read-only value; toString gives name=value, e.g.
 * followTzOfCampaign=true.
 */
package com.syratec.cc.interfaces;

/**
 * A named boolean parameter of a function.
 */
public class QueryBooleanConstAlias extends QueryConstAlias {
	private static final long serialVersionUID = 1L;

	private boolean value;

	protected QueryBooleanConstAlias() {
	}

	public boolean getValue() {
		return value;
	}

	@Override
	public String toString() {
		return getName() + "=" + value;
	}
}
