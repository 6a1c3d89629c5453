package com.syratec.cc.interfaces;

/**
 * Visitor of the database operands of a criteria condition.
 */
public interface QueryDbAliasVisitor {

	void visit(QueryDbFunctionAlias function);

	/**
	 * Also receives QueryCrmNumberFieldAlias, which inherits the accept of its parent.
	 */
	void visit(QueryCrmFieldAlias field);

	void visit(QueryMasterFieldAlias field);
}
