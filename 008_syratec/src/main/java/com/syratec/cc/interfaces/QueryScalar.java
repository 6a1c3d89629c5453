package com.syratec.cc.interfaces;

import com.syratec.inf.interfaces.CRMFieldDataType;

import java.util.Collection;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A constant value of a CRM data type, held in its database text form.
 */
@XmlRootElement
public class QueryScalar extends QueryConstant {
	private static final long serialVersionUID = 1L;

	private CRMFieldDataType type;
	private String value;

	/**
	 * Restrictions of the field the value is compared with; set by the caller, not kept in XML.
	 */
	@XmlTransient
	private Collection<CRMFieldRestrictionValue> restrictions;

	protected QueryScalar() {
	}

	/**
	 * A scalar of the type without a value yet.
	 */
	public QueryScalar(CRMFieldDataType type) {
		// getValue returns null until a value is filled.
		this.type = type;
	}

	public QueryScalar(CRMFieldDataType type, String value) {
		this.type = type;
		this.value = value;
	}

	public CRMFieldDataType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setRestrictions(Collection<CRMFieldRestrictionValue> restrictions) {
		this.restrictions = restrictions;
	}

	/**
	 * Whether the field the value belongs to takes one or several items of a set, by the
	 * restrictions set last.
	 */
	public FieldSetType getFieldSetType() {
		// Uses the restrictions set last on this instance; after reading XML they are null until
		// set again.
		return FieldSetType.getFieldSetType(restrictions);
	}

	/**
	 * Compares the values as text, ignoring case.
	 */
	public int compareToIgnoreCase(QueryScalar other) {
		// Both values must be set: a null value, as from the type-only constructor, throws
		// NullPointerException.
		return value.compareToIgnoreCase(other.value);
	}

	@Override
	public void accept(QueryConstantVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof QueryScalar)) {
			return false;
		}
		QueryScalar other = (QueryScalar) o;
		// Restrictions are left out, so scalars differing only in them are equal.
		return type == other.type && (value == null ? other.value == null : value.equals(other.value));
	}

	@Override
	public int hashCode() {
		return 31 * (type != null ? type.hashCode() : 0) + (value != null ? value.hashCode() : 0);
	}

	@Override
	public String toString() {
		return type + ":" + value;
	}
}
