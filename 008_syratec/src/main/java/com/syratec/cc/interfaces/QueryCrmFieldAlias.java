package com.syratec.cc.interfaces;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A field of the CRM (contact) table, by CRM field id.
 */
@XmlRootElement
public class QueryCrmFieldAlias extends QueryDbFieldAlias {
	private static final long serialVersionUID = 1L;

	protected QueryCrmFieldAlias() {
	}

	public QueryCrmFieldAlias(long fieldId) {
		super(fieldId);
	}

	@Override
	public void accept(QueryDbAliasVisitor visitor) {
		// Subclasses such as QueryCrmNumberFieldAlias inherit this and are visited as plain CRM
		// fields.
		visitor.visit(this);
	}
}
