package com.syratec.cc.interfaces;

/**
 * A number of the contact, by its index in the number fields.
 */
public class QueryLastNumberIndex extends QueryConstant {
	private static final long serialVersionUID = 1L;

	private int index;

	/**
	 * Only constructor; index comes from XML or deserialization and is zero until set.
	 */
	protected QueryLastNumberIndex() {
	}

	public int getIndex() {
		return index;
	}

	@Override
	public void accept(QueryConstantVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String toString() {
		return "number " + index;
	}
}
