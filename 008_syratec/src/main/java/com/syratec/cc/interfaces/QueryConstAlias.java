package com.syratec.cc.interfaces;

/**
 * A named constant parameter of a function (e.g. "followTzOfCampaign").
 */
public abstract class QueryConstAlias extends QueryAlias {
	private static final long serialVersionUID = 1L;

	private String name;

	/**
	 * For JAXB; the name is then filled from XML by field.
	 */
	protected QueryConstAlias() {
	}

	protected QueryConstAlias(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
