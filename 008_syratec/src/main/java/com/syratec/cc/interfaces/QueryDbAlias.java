package com.syratec.cc.interfaces;

/**
 * An operand taken from the database: a field or a function of fields.
 */
public abstract class QueryDbAlias extends QueryAlias {
	/**
	 * Subclasses without their own accept, e.g. CAV, campaign state or recording fields, are
	 * skipped by visitors.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Calls the visit method of the visitor for this kind of operand; kinds the visitor has no
	 * method for are not visited.
	 */
	public void accept(QueryDbAliasVisitor visitor) {
	}
}
