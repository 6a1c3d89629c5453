package com.syratec.ql;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the WHERE condition of an EJB-QL query from conditions joined with AND, with the values
 * as positional input parameters ({@code ?1}, {@code ?2}...) in {@link #getParamsArray()}.
 */
public class QLBuilder {

	private final List<String> conditions = new ArrayList<>();
	private final List<Object> params = new ArrayList<>();

	private String param(Object value) {
		params.add(value);
		// Numbers follow the order values are added, from ?1, so ?n is index n - 1 of
		// getParamsArray.
		return "?" + params.size();
	}

	/** {@code path = value}; a null value gives {@code path IS NULL}. */
	public QLBuilder addEqualsCondition(String path, Object value) {
		// A comparison with = NULL matches no row, hence IS NULL, which binds no parameter.
		conditions.add(value == null ? path + " IS NULL" : path + " = " + param(value));
		return this;
	}

	/**
	 * The path starts with the text, letter case ignored: {@code LCASE(path) LIKE ?n ESCAPE '\'}
	 * with the lower-cased text, its LIKE wildcards escaped, followed by {@code %}. A null or empty
	 * text adds no condition.
	 */
	public QLBuilder addCaseInsensitiveLikeCondition(String path, String text) {
		if (text == null || text.isEmpty())
			return this;
		String pattern = escapeLike(text.toLowerCase()) + "%";
		// E.g. the text "Ab_" binds "ab\_%", which matches "ab_x" but not "abcx".
		conditions.add("LCASE(" + path + ") LIKE " + param(pattern) + " ESCAPE '\\'");
		return this;
	}

	/** The bit of the flags at the path is set (ON) or clear (OFF). */
	public QLBuilder addFlagCondition(String path, int bit, FlagsCriteria.FlagCriterion criterion) {
		conditions.add(FlagsCriteria.condition(path, bit, criterion));
		return this;
	}

	static String escapeLike(String s) {
		// Backslash goes first, so the backslashes added for % and _ are not doubled. E.g. "a_b%"
		// becomes "a\_b\%".
		return s.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
	}

	/** The conditions joined with AND; empty when there are none. */
	public String getQLCondition() {
		return String.join(" AND ", conditions);
	}

	public Object[] getParamsArray() {
		return params.toArray();
	}
}
