package com.syratec.cc.interfaces;

/**
 * A constant a database operand is compared with.
 */
public abstract class QueryConstant extends QueryAlias {
	/**
	 * Each subclass needs a matching visit method in QueryConstantVisitor.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Calls the visit method of the visitor for this kind of constant.
	 */
	public abstract void accept(QueryConstantVisitor visitor);
}
