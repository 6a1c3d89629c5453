package com.syratec.cc.interfaces;

/**
 * Visitor of the constants of a criteria condition.
 */
public interface QueryConstantVisitor {

	/**
	 * A new constant kind needs a method here that every visitor must implement.
	 */
	void visit(QueryScalar scalar);

	void visit(QueryTimePeriod period);

	void visit(QueryDispositionId dispositionId);

	void visit(QueryLastNumberIndex index);
}
