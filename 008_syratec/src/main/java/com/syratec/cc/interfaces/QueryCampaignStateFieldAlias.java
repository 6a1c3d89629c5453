package com.syratec.cc.interfaces;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A field of the state of the contact in the campaign (e.g. 1: time the record was added).
 */
@XmlRootElement
public class QueryCampaignStateFieldAlias extends QueryDbFieldAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * For JAXB, which creates the alias before filling fieldId from XML.
	 */
	protected QueryCampaignStateFieldAlias() {
	}

	public QueryCampaignStateFieldAlias(long fieldId) {
		super(fieldId);
	}
}
