package com.syratec.cc.interfaces;

import java.util.Calendar;

/**
 * A time relative to now: {@code length} units of {@code type} ago.
 */
public class QueryTimePeriod extends QueryConstant {
	private static final long serialVersionUID = 1L;

	/**
	 * Unit of the period, with its {@link Calendar} field.
	 */
	public enum Type {
		YEARS(Calendar.YEAR),
		MONTHS(Calendar.MONTH),
		DAYS(Calendar.DAY_OF_MONTH),
		HOURS(Calendar.HOUR_OF_DAY),
		MINUTES(Calendar.MINUTE),
		SECONDS(Calendar.SECOND);

		/**
		 * A Calendar field constant, for use with Calendar.add and a negated length to go back.
		 */
		private final int gregorianType;

		Type(int gregorianType) {
			this.gregorianType = gregorianType;
		}

		public int getGregorianType() {
			return gregorianType;
		}
	}

	private int length;
	private Type type;

	protected QueryTimePeriod() {
	}

	public int getLength() {
		return length;
	}

	public Type getType() {
		return type;
	}

	@Override
	public void accept(QueryConstantVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String toString() {
		// E.g. length 3, type DAYS prints "3 DAYS ago".
		return length + " " + type + " ago";
	}
}
