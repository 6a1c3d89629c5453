package com.syratec.cc.interfaces;

/**
 * A field of the campaign state of one number of the contact (e.g. 1002: last disposition time);
 * the number type is 1-based.
 */
public class QueryCampaignNumberStateFieldAlias extends QueryCampaignStateFieldAlias {
	private static final long serialVersionUID = 1L;

	private int numberType;

	protected QueryCampaignNumberStateFieldAlias() {
	}

	public QueryCampaignNumberStateFieldAlias(long fieldId, int numberType) {
		super(fieldId);
		this.numberType = numberType;
	}

	public int getNumberType() {
		return numberType;
	}

	@Override
	public boolean equals(Object o) {
		// super.equals already checks the exact class, so the cast is reached only for this class.
		return super.equals(o) && ((QueryCampaignNumberStateFieldAlias) o).numberType == numberType;
	}

	@Override
	public int hashCode() {
		// Adds numberType, so the same field for numbers 1 and 2 hashes apart.
		return 31 * super.hashCode() + numberType;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "(" + getFieldId() + ", " + numberType + ")";
	}
}
