package com.syratec.cc.interfaces;

/**
 * A field of the state of the contact in the campaign (e.g. 1: time the record was added).
 */
public class QueryCampaignStateFieldAlias extends QueryDbFieldAlias {
	private static final long serialVersionUID = 1L;

	protected QueryCampaignStateFieldAlias() {
	}

	public QueryCampaignStateFieldAlias(long fieldId) {
		super(fieldId);
	}
}
