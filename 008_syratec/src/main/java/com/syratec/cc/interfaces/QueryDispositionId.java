/*
 * Constant operand that holds a disposition id. It hands itself to the visitor's disposition
 * method and prints as "disposition <id>".
 */
package com.syratec.cc.interfaces;

/**
 * A disposition, by id.
 */
public class QueryDispositionId extends QueryConstant {
	private static final long serialVersionUID = 1L;

	private long id;

	protected QueryDispositionId() {
	}

	public long getId() {
		return id;
	}

	@Override
	public void accept(QueryConstantVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String toString() {
		return "disposition " + id;
	}
}
