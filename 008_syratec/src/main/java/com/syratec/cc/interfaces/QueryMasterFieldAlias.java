package com.syratec.cc.interfaces;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A field of the contact master record (negative ids, e.g. -101 last modified, -102 created).
 */
@XmlRootElement
public class QueryMasterFieldAlias extends QueryDbFieldAlias {
	private static final long serialVersionUID = 1L;

	protected QueryMasterFieldAlias() {
	}

	public QueryMasterFieldAlias(long fieldId) {
		super(fieldId);
	}

	@Override
	public void accept(QueryDbAliasVisitor visitor) {
		// Master fields have their own visit method, apart from CRM fields of the same id.
		visitor.visit(this);
	}
}
