package com.syratec.cc.interfaces;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * A call attached variable, by CAV id.
 */
@XmlRootElement
public class QueryCavFieldAlias extends QueryDbFieldAlias {
	private static final long serialVersionUID = 1L;

	/**
	 * Only constructor, so CAV aliases come only from XML or deserialization.
	 */
	protected QueryCavFieldAlias() {
	}
}
