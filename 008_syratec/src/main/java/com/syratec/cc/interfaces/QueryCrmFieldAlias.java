package com.syratec.cc.interfaces;

/**
 * A field of the CRM (contact) table, by CRM field id.
 */
public class QueryCrmFieldAlias extends QueryDbFieldAlias {
	private static final long serialVersionUID = 1L;

	protected QueryCrmFieldAlias() {
	}

	public QueryCrmFieldAlias(long fieldId) {
		super(fieldId);
	}

	@Override
	public void accept(QueryDbAliasVisitor visitor) {
		visitor.visit(this);
	}
}
