/*
 * Base of the database field operands, which are identified by a numeric field id. Equality and
 * hashing combine the concrete class with the id, so a CRM field and a master field with the same
 * id stay distinct.
 */
package com.syratec.cc.interfaces;

import javax.xml.bind.annotation.XmlSeeAlso;

/**
 * A database field given by its id; two aliases of the same class and id are equal.
 */
@XmlSeeAlso({QueryCrmFieldAlias.class, QueryCavFieldAlias.class, QueryMasterFieldAlias.class, QueryCampaignStateFieldAlias.class})
public abstract class QueryDbFieldAlias extends QueryDbAlias {
	private static final long serialVersionUID = 1L;

	private long fieldId;

	protected QueryDbFieldAlias() {
	}

	protected QueryDbFieldAlias(long fieldId) {
		this.fieldId = fieldId;
	}

	public long getFieldId() {
		return fieldId;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The exact class must match, so a QueryCrmNumberFieldAlias never equals a
		// QueryCrmFieldAlias with the same id.
		return o != null && o.getClass() == getClass() && ((QueryDbFieldAlias) o).fieldId == fieldId;
	}

	@Override
	public int hashCode() {
		// The class name is mixed into the hash, so equal ids of different classes usually hash
		// differently.
		return 31 * getClass().getName().hashCode() + Long.hashCode(fieldId);
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + fieldId + ")";
	}
}
