package com.syratec.inf.report.interfaces;

import java.util.Arrays;
import java.util.List;

/**
 * Aggregates of report columns: as SQL aggregates of a summary report and as total rows under a
 * column. The SQL template takes the field expression as its first argument; DISTINCT_SUM and
 * its kin take the id column as their second, so that a value repeated by a join is counted
 * once per id.
 */
public enum TotalRowFunction {

	/**
	 * Templates use String.format positions: %1$s is the field expression and %2$s the id column.
	 */
	NO_FUNCTION("", "", "", "%1$s"),
	SUM("sum_", "Sum", "Sum", "sum(%1$s)"),
	COUNT("cnt_", "Count", "Count", "count(%1$s)"),
	AVG("avg_", "Avg", "Avg", "avg(%1$s)"),
	MIN("min_", "Min", "Min", "min(%1$s)"),
	MAX("max_", "Max", "Max", "max(%1$s)"),
	DISTINCT_COUNT("dcnt_", "Distinct Count", "Count", "count(distinct %1$s)"),
	PERCENT_COUNT("pcnt_", "Percent Count", "Percent", "sum(%1$s)"),
	PERCENT_GROUP("pgrp_", "Percent of Group", "Percent", "sum(%1$s)"),
	PERCENT_REPORT("prep_", "Percent of Report", "Percent", "sum(%1$s)"),
	PERCENT_COLUMNS_RELATION("prel_", "Percent Columns Relation", "Percent", "sum(%1$s)"),
	/**
	 * This counts by summing, so the field must be 1 for a counted row and 0 otherwise.
	 */
	FLAG_COUNT("fcnt_", "Flag Count", "Count", "sum(%1$s)"),
	/**
	 * DISTINCT_SUM_SQL is a compile-time constant, so it can be used here before its declaration.
	 * Built any other way, it would read as null.
	 */
	DISTINCT_SUM("dsum_", "Sum", "Sum", TotalRowFunction.DISTINCT_SUM_SQL),
	/**
	 * Example: rows (id 3, 5), (3, 5) and (4, 2) give the distinct numbers 3e18+5 and 4e18+2, so
	 * 7e18+7 minus 7e18 is 7; divided by the two ids, that is 3.5. ifnull makes a missing value
	 * count as 0.
	 */
	DISTINCT_SUM_AVG("davg_", "Avg", "Avg", "(" + TotalRowFunction.DISTINCT_SUM_SQL + "/count(distinct %2$s))"),
	DISTINCT_SUM_COUNT("dscnt_", "Count", "Count", "count(distinct %2$s)");

	/**
	 * Sum of the values over distinct ids: each (id, value) pair is shifted by the id into a
	 * number of its own, summed once, and the ids' share is taken off again.
	 */
	private static final String DISTINCT_SUM_SQL = "(sum(distinct cast(%2$s as decimal(65,30))*1e18+cast(ifnull(%1$s,0) as decimal(65,30)))"
			+ "-sum(distinct cast(%2$s as decimal(65,30)))*1e18)";

	private final String prefix;
	private final String display;
	private final String shortDisplay;
	private final String sql;

	private TotalRowFunction(String prefix, String display, String shortDisplay, String sql) {
		this.prefix = prefix;
		this.display = display;
		this.shortDisplay = shortDisplay;
		this.sql = sql;
	}

	/** Prefix of the column alias, so one field aggregated two ways gets two aliases. */
	public String getPrefix() {
		return prefix;
	}

	public String getDisplay() {
		return display;
	}

	public String getShortDisplay() {
		return shortDisplay;
	}

	/** The aggregate over the given SQL expression(s). */
	public String getSQL(Object... params) {
		// The DISTINCT_SUM kinds need two parameters; passing only one makes String.format throw.
		return String.format(sql, params);
	}

	public static List<TotalRowFunction> valuesList() {
		return Arrays.asList(values());
	}

	/**
	 * The aggregate of an SQL function name (sum, count, avg, min, max), or null when the name
	 * is no aggregate.
	 */
	public static TotalRowFunction fromSQL(String name) {
		if (name == null)
			return null;
		// Case and surrounding spaces are ignored; "count distinct" and any other text give null.
		String n = name.trim().toLowerCase();
		if (n.equals("sum"))
			return SUM;
		if (n.equals("count"))
			return COUNT;
		if (n.equals("avg"))
			return AVG;
		if (n.equals("min"))
			return MIN;
		if (n.equals("max"))
			return MAX;
		return null;
	}
}
