package com.syratec.inf.report.interfaces;

import com.syratec.inf.report.util.ValueAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * A filter condition of a report: a field, a comparison and its value(s). value1 holds one value
 * or a collection of values (for IN and NOT_IN); value2 is the upper bound of BETWEEN. A value
 * held as a StringBuilder is an SQL expression and is written as it is; strings are written as
 * quoted SQL literals, numbers as they are. The "&lt;Not Defined&gt;" marker
 * (RepDefConst.NULL) and the localized "none" string stand for "no value" and give IS NULL tests.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class WhereCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Code may set value1 directly, which skips the collection copy the constructors make.
	 */
	public String field;
	public WhereConditionType type;
	@XmlJavaTypeAdapter(ValueAdapter.class)
	public Object value1;
	@XmlJavaTypeAdapter(ValueAdapter.class)
	public Object value2;
	/** value1 holds ids, compared with the key column rather than with the looked-up name. */
	public boolean isValue1Id;

	/** For XML reading. */
	private WhereCondition() {
	}

	public WhereCondition(String field) {
		this.field = field;
		this.type = WhereConditionType.EQ;
	}

	public WhereCondition(WhereCondition other) {
		this.field = other.field;
		this.type = other.type;
		// The value list is copied, so addInOption on the copy leaves the original alone; value2
		// and single values are shared.
		this.value1 = other.value1 instanceof Collection ? new ArrayList<Object>((Collection<?>) other.value1) : other.value1;
		this.value2 = other.value2;
		this.isValue1Id = other.isValue1Id;
	}

	/** The field is one of the given values. */
	public WhereCondition(String field, Collection<?> values) {
		this(field, WhereConditionType.IN, values);
	}

	public WhereCondition(String field, WhereConditionType type, Object value) {
		this.field = field;
		this.type = type;
		// A given collection is copied into an ArrayList, so later addInOption calls never change
		// the caller's collection.
		this.value1 = value instanceof Collection ? new ArrayList<Object>((Collection<?>) value) : value;
	}

	/** A time range: the field lies between start and end (milliseconds). */
	public WhereCondition(String field, Long start, Long end) {
		this.field = field;
		this.type = WhereConditionType.BETWEEN;
		this.value1 = start;
		this.value2 = end;
	}

	public static ArrayList<WhereCondition> cloneCollection(ArrayList<WhereCondition> conditions) {
		// A null list stays null; each condition is copied as by the copy constructor.
		if (conditions == null) {
			return null;
		}
		ArrayList<WhereCondition> result = new ArrayList<WhereCondition>(conditions.size());
		for (WhereCondition c : conditions) {
			result.add(new WhereCondition(c));
		}
		return result;
	}

	/** Adds a value to the value list, turning a single value into a list first. */
	@SuppressWarnings("unchecked")
	public void addInOption(Object value) {
		// A single value becomes the first list item; a null value1 starts an empty list.
		if (!(value1 instanceof Collection)) {
			List<Object> list = new ArrayList<Object>();
			if (value1 != null) {
				list.add(value1);
			}
			value1 = list;
		}
		((Collection<Object>) value1).add(value);
	}

	/** The values of value1, a single one as a list of one; empty when there is none. */
	@SuppressWarnings("unchecked")
	public Collection<Object> getInOptions() {
		if (value1 == null) {
			return Collections.emptyList();
		}
		if (value1 instanceof Collection) {
			// This is the live collection, not a copy, so changes through it change value1.
			// getList returns a copy.
			return (Collection<Object>) value1;
		}
		return Collections.singletonList(value1);
	}

	public List<Object> getList() {
		return new ArrayList<Object>(getInOptions());
	}

	public boolean isEmpty() {
		return getInOptions().isEmpty();
	}

	/** value1 is, or holds, the "&lt;Not Defined&gt;" marker. */
	public boolean isNullInValue1() {
		for (Object o : getInOptions()) {
			if (isNullMarker(o, null)) {
				return true;
			}
		}
		return false;
	}

	public String getValue1SQL() {
		return valueToSQL(value1);
	}

	public String getValue2SQL() {
		return valueToSQL(value2);
	}

	/** The comparison to append to a field expression, e.g. " IN (1,2)" or " = 'abc'". */
	public String getSQL() {
		switch (type) {
		case IN:
		case NOT_IN:
			// Example: IN with the values 1 and 2 gives " IN (1,2)".
			return " " + type.getSqlOperator() + " (" + listToSQL(getInOptions()) + ")";
		case BETWEEN:
			return " BETWEEN " + getValue1SQL() + " AND " + getValue2SQL();
		default:
			return " " + type.getSqlOperator() + " " + getValue1SQL();
		}
	}

	/** The whole condition on dbField; "no value" items of value1 test dbField for NULL. */
	public String getSQL(String dbField, String noneString) {
		return getSQL(dbField, false, noneString);
	}

	/**
	 * The whole condition on dbField. For object ids (isObject) "no value" also matches the id 0,
	 * the key of no object.
	 */
	public String getSQL(String dbField, boolean isObject, String noneString) {
		List<Object> values = new ArrayList<Object>();
		boolean hasNull = false;
		for (Object o : getInOptions()) {
			if (isNullMarker(o, noneString)) {
				hasNull = true;
			} else {
				values.add(o);
			}
		}
		// BETWEEN ignores no-value markers and is built as it stands.
		if (!hasNull || type == WhereConditionType.BETWEEN) {
			return dbField + getSQL();
		}
		boolean negative = type == WhereConditionType.NE || type == WhereConditionType.NOT_IN
				|| type == WhereConditionType.NOT_LIKE;
		// Negative comparisons require the field to have a value; positive ones also accept a
		// missing one.
		String nullTest = isObject
				? (negative ? "(" + dbField + " IS NOT NULL AND " + dbField + "<>0)" : "(" + dbField + " IS NULL OR " + dbField + "=0)")
				: dbField + (negative ? " IS NOT NULL" : " IS NULL");
		if (values.isEmpty()) {
			return nullTest;
		}
		// Works on a copy, so this condition keeps its markers. Example: IN {1, <Not Defined>} on
		// f gives "(f IN (1) OR f IS NULL)", and a lone marker with NE gives "f IS NOT NULL".
		WhereCondition rest = new WhereCondition(this);
		rest.value1 = values.size() == 1 && !(value1 instanceof Collection) ? values.get(0) : values;
		return "(" + dbField + rest.getSQL() + (negative ? " AND " : " OR ") + nullTest + ")";
	}

	/**
	 * LIKE (or NOT LIKE) of the field against each pattern of value1; several patterns are joined
	 * with OR (AND for NOT LIKE). mustUtf8Literal marks the patterns as utf8 literals.
	 */
	public String getLikeSQL(String fieldSql, String collateSql, boolean mustUtf8Literal) {
		String op = type == WhereConditionType.NOT_LIKE ? " NOT LIKE " : " LIKE ";
		String joiner = type == WhereConditionType.NOT_LIKE ? " AND " : " OR ";
		StringBuilder buf = new StringBuilder("(");
		for (Object o : getInOptions()) {
			// buf starts as "(", so a length above 1 means an item is already written.
			if (buf.length() > 1) {
				buf.append(joiner);
			}
			buf.append(fieldSql).append(op).append(mustUtf8Literal ? "_utf8" : "").append(valueToSQL(o)).append(collateSql);
		}
		return buf.append(")").toString();
	}

	/**
	 * Tests bits of a bit mask field: each value of value1 is a mask, "(field op mask)" must be
	 * non-zero (zero for NE and NOT_IN); the tests are joined with the given SQL operator.
	 */
	public String getBitCheckSQL(String dbField, String bitOperator, String joiner) {
		boolean negative = type == WhereConditionType.NE || type == WhereConditionType.NOT_IN;
		StringBuilder buf = new StringBuilder("(");
		for (Object o : getInOptions()) {
			if (buf.length() > 1) {
				buf.append(' ').append(joiner).append(' ');
			}
			// Example: field f, operator & and mask 4 give "(f&4)<>0"; with NE the test is
			// "(f&4)=0".
			buf.append("(").append(dbField).append(bitOperator).append(valueToSQL(o)).append(")")
					.append(negative ? "=0" : "<>0");
		}
		// With no masks the result is "true", so the test drops out of a conjunction.
		if (buf.length() == 1) {
			return "true";
		}
		return buf.append(")").toString();
	}

	private static boolean isNullMarker(Object o, String noneString) {
		if (o == null) {
			// null is a plain SQL NULL, not the no-value marker.
			return false;
		}
		if (o instanceof Long || o instanceof Integer) {
			// Integer and Long values are both compared with the marker's numeric form, so either
			// type matches.
			return ((Number) o).longValue() == RepDefConst.NULL.of(Long.class).longValue();
		}
		String s = o.toString();
		// noneString is optional; without it, only the marker's text matches.
		return s.equals(RepDefConst.NULL.of(String.class)) || (noneString != null && s.equals(noneString));
	}

	private static String listToSQL(Collection<?> values) {
		StringBuilder buf = new StringBuilder();
		for (Object o : values) {
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(valueToSQL(o));
		}
		return buf.toString();
	}

	/** An SQL literal of the value; a StringBuilder is an SQL expression already. */
	static String valueToSQL(Object value) {
		if (value == null) {
			return "NULL";
		}
		// Checked first, so an expression goes in without quotes.
		if (value instanceof StringBuilder) {
			return value.toString();
		}
		if (value instanceof Collection) {
			return "(" + listToSQL((Collection<?>) value) + ")";
		}
		if (value instanceof Boolean) {
			// Booleans become 1 and 0.
			return ((Boolean) value) ? "1" : "0";
		}
		if (value instanceof Number) {
			return value.toString();
		}
		// Example: O'Neil gives 'O''Neil', and a\b gives 'a\\b'.
		return "'" + value.toString().replace("\\", "\\\\").replace("'", "''") + "'";
	}

	@Override
	public String toString() {
		return field + getSQL();
	}
}
