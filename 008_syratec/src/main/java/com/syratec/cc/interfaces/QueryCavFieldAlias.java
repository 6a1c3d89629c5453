package com.syratec.cc.interfaces;

/**
 * A call attached variable, by CAV id.
 */
public class QueryCavFieldAlias extends QueryDbFieldAlias {
	private static final long serialVersionUID = 1L;

	protected QueryCavFieldAlias() {
	}
}
