package com.syratec.cc.interfaces;

/**
 * A CRM field that holds a phone number of the contact.
 */
public class QueryCrmNumberFieldAlias extends QueryCrmFieldAlias {
	private static final long serialVersionUID = 1L;

	protected QueryCrmNumberFieldAlias() {
	}

	/**
	 * Never equal to a plain CRM alias of the same id, as the classes differ.
	 */
	public QueryCrmNumberFieldAlias(long fieldId) {
		super(fieldId);
	}
}
