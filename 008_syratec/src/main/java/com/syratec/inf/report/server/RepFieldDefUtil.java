/*
 * Builds the SQL fragments used to query report fields and formats their summary rows. It writes
 * the join clauses for a field's lookup, text-key and translation tables and the ORDER BY
 * expression. getFieldSQLNoAlias builds the select expression in three steps: early returns for
 * special SQL and ID-like aggregates, then wrapping by field type for time zones and none/deleted
 * labels, then the outer aggregate function. The summary methods turn a field's collected sums,
 * extremes and item counts into display strings through the localizer.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.TotalRowFunction;

public final class RepFieldDefUtil
{
	private RepFieldDefUtil()
	{
	}

	public static String getJoinString(RepFieldDefImpl def, ReportContext cx, boolean showAllItems, Boolean useSecondDbField)
	{
		// A field with its own join SQL bypasses the lookup join built below.
		if (def.isUseAltSQL())
			return def.getAltJoinSQL();

		String condition = def.getDBField(useSecondDbField) + "=" + def.getLookupTableAlias() + "."
				+ def.getLookupKey();
		// A right join keeps every lookup row, for example agents with no data, while a left join
		// keeps data rows whose key has no match.
		String joinType = showAllItems ? " right join " : " left join ";
		return joinType + def.getLookupTableSQL() + " on " + condition;
	}

	public static String getJoinTextKeyString(RepFieldDefImpl def, ReportContext cx, boolean showAllItems, Boolean useSecondDbField)
	{
		// The subquery keeps only NAME text keys of this field's i18n type in the context domain,
		// so the join yields at most the name key per object id.
		return " left join (select id, object_id from " + def.getTextKeyTable() + " as text_key_xxx "
				+ "where text_key_xxx.object_field='"
				+ "NAME"
				+ "' AND text_key_xxx.object_type='"
				+ def.getI18nType()
				+ "' AND text_key_xxx.domain_settings_fk=" + cx.getDomainId() + ") as "
				+ def.getLookupTextKeyTableAlias()
				+ " on " + def.getDBField(useSecondDbField) + "=" + def.getLookupTextKeyTableAlias() + ".object_id";
	}

	public static String getJoinTranslationString(RepFieldDefImpl def, ReportContext cx, boolean showAllItems, Boolean useSecondDbField)
	{
		StringBuilder condition = new StringBuilder();
		// Matches translations to the text key found by getJoinTextKeyString and to the context
		// locale, so that join must appear earlier in the query.
		condition.append(def.getLookupTranslationTableAlias() + ".text_key_fk=" + def.getLookupTextKeyTableAlias() + ".id");
		condition.append(" AND " + def.getLookupTranslationTableAlias() + ".lang_fk=" + cx.getLocaleId());
		String joinType = " left join ";
		return joinType + def.getLookupTranslationTableSQL() + " on " + condition.toString();
	}

	public static String getAdditionalJoinCondition(RepFieldDefImpl def, ReportContext cx)
	{
		if (def.isUseAltSQL())
			return null;
		return cx.getAdditionalJoinCondition(def.getLookupTable(), def.getLookupTableAlias(), def.getLookupKey());
	}

	public static String getOrderBy(RepFieldDefImpl def, ReportContext context)
	{
		switch (def.getPlainType())
		{
		case DAY_OF_WEEK:
			// Sorts by the weekday number of the millisecond timestamp in the report time zone
			// rather than by the displayed name.
			return "dayofweek("+ convert_tz(from_unixTime(def.getDBFieldWithLookup(context.isEnUSLocale())), context.getCalendar().getTimeZone().getID()) + ")";
		case MONTH_OF_YEAR:
			return "month("+ convert_tz(from_unixTime(def.getDBFieldWithLookup(context.isEnUSLocale())), context.getCalendar().getTimeZone().getID()) +")";
		case DATETIME:
		case DATETIME_MS:
			return def.getDBFieldWithLookup(context.isEnUSLocale());
		case AGENT:
		case AGENT_GROUP:
		case CAMPAIGN:
		case CAMPAIGN_TYPE:
		case DISPOSITION:
		case TEXT_DISPOSITION:
		case SKILL:
		case REASON:
		case BREAK_REASON:
		case LOGOUT_REASON:
		case STRING:
		case RECORDING_STATUS:
			boolean isCollateUtf = context.mustForceUtf(def.getName(), def.getLookupTable(), false);
			// The collation comes from context.mustForceUtf, so text sorts case-insensitively in
			// the chosen character set.
			return def.getAlias() + " COLLATE " + (isCollateUtf ? "utf8_unicode_ci " : "latin1_general_ci ");
		default:
			return def.getAlias();
		}
	}

	public static String getFieldSQL(RepFieldDefImpl def, ReportContext context, boolean isRightJoined, Boolean useSecondDbField)
	{
		return getFieldSQLNoAlias(def, context, isRightJoined, useSecondDbField) + " as " + def.getAlias();
	}

	public static String getFieldSQLNoAlias(RepFieldDefImpl def, ReportContext context, boolean isRightJoined)
	{
		return getFieldSQLNoAlias(def, context, isRightJoined,  false);
	}

	/* useSecondDbField : null - don't care about second database field, false, true */
	public static String getFieldSQLNoAlias(RepFieldDefImpl def, ReportContext context, boolean isRightJoined, Boolean useSecondDbField)
	{
		String deleted = context.getLocalizer().getValue(ReportKeys.DELETED);
		String none = context.getLocalizer().getValue(ReportKeys.NONE);
		String dbfWithLookup = def.getDBFieldWithLookup(context.isEnUSLocale(), useSecondDbField);

		// Fields that supply their own aggregate or non-aggregate SQL skip all wrapping below.
		if (def.isUseAggregateSql())
		{
			return def.getDBField();
		}
		else if (def.isUseNoAggregateSql())
		{
			return dbfWithLookup;
		}
		
		if(useSecondDbField!=null && def.getAggregate()==TotalRowFunction.AVG)
		{
			// When a second DB field is in play, AVG is emitted as a SUM of the looked-up value.
			return TotalRowFunction.SUM.getSQL(new Object[] {dbfWithLookup});
		}
		
		if (def.getAggregate() != null)
		{
			String pureDbField = def.getDBField(useSecondDbField);
			switch (def.getPlainType())
			{
			case AGENT:
			case AGENT_GROUP:
			case CAMPAIGN:
			case USER:
				// For ID fields, 0 means no entity, so COUNT sums 1 for each nonzero id. For
				// example, ids 4, 0 and 9 give a count of 2.
				String dbf2 = "IF(" + pureDbField + "!=0,1,0)";
				switch (def.getAggregate())
				{
				case COUNT:
					return TotalRowFunction.SUM.getSQL(new Object[] { dbf2 });
				case DISTINCT_COUNT:
					// nullif turns id 0 into NULL, which COUNT(DISTINCT) ignores.
					String dbf3 = "nullif(" + pureDbField + ",0)";
					return TotalRowFunction.DISTINCT_COUNT.getSQL(new Object[] { dbf3 });
				case PERCENT_COUNT:
					return def.getPercentCountSQL(dbf2);
				default:
				}
				break;
			case CAMPAIGN_TYPE:
			case SKILL:
			case REASON:
			case BREAK_REASON:
			case LOGOUT_REASON:
			case RECORDING_STATUS:
				switch (def.getAggregate())
				{
				case COUNT:
				case DISTINCT_COUNT:
					return def.getAggregate().getSQL(new Object[] { pureDbField });
				case PERCENT_COUNT:
					return def.getPercentCountSQL(pureDbField);
				default:
				}
				break;
			case FLAG:
				switch (def.getAggregate())
				{
				case COUNT:
					return TotalRowFunction.SUM.getSQL(new Object[] { dbfWithLookup });
				case PERCENT_COUNT:
					return def.getPercentCountSQL(dbfWithLookup);
				default:
				}
				break;
			default:
			}
		}

		String dbfield = def.getDBField(useSecondDbField);
		// Right-joined rows have no base-table value, so the lookup's own key is tested instead.
		String dbfJoined = isRightJoined ? def.getJoinedKey() : dbfield;

		switch (def.getPlainType())
		{
		// date/time fields are converted to the report time zone by the field's own SQL expression
		case DAY_OF_WEEK:
		case MONTH_OF_YEAR:
		case DATETIME:
		case DATETIME_MS:
		case DATE_HOUR:
		case DATE_HALF_HOUR:
        case DATE_QUARTER_HOUR:
		case HOUR:
		case DATE:
		case TIME:
		case HOUR_OF_DAY:
		case DAY_OF_MONTH:
		case YEAR:
		case WEEK:
			// Date and time types go through the field's own SQL expression, which shifts them
			// into the report time zone.
			dbfWithLookup = def.getDateFieldSQLExpression(context.getCalendar().getTimeZone(), dbfWithLookup, def.getPlainType(), false);
			break;
		case AGENT:
			// A NULL or 0 id shows the "none" text. An id whose lookup row is gone, for example
			// agent 7 after deletion, gives a NULL lookup, which COALESCE replaces with the
			// "deleted" text.
			dbfWithLookup = "IF(" + dbfJoined + " IS NULL, '" + none + "', IF(" + dbfJoined + "=0, '" + none
					+ "', COALESCE(" + dbfWithLookup + ",'" + deleted + "')))";
			break;
		case CAMPAIGN:
			dbfWithLookup = "IF(" + dbfJoined + " IS NULL OR " + dbfJoined + " = 0, '" + none
					+ "', COALESCE(" + dbfWithLookup + ",'" + deleted + "'))";
			break;
		case DISPOSITION:
		case TEXT_DISPOSITION:
		case NOTICE:
		case DOMAIN:
		case ROLE:
		case DOMAIN_HOST:
			// Here a missing key stays SQL NULL instead of showing the "none" text.
			dbfWithLookup = "IF(" + dbfJoined + " IS NULL, null, COALESCE(" + dbfWithLookup + ",'" + deleted + "'))";
			break;
		case SKILL:
		case USER:
			dbfWithLookup = "IF(" + dbfJoined + " IS NULL, '" + none + "', COALESCE(" + dbfWithLookup + ",'" + deleted + "'))";
			break;
		case DURATION:
			// Durations use the raw field, rounded to the field's precision, not the lookup
			// expression.
			dbfWithLookup = RepFieldDefImpl.getRoundedTimeStamp(dbfield, def.getPrecision());
			break;
		}

		if (def.getAggregate() != null)
		{
			switch (def.getAggregate())
			{
			case PERCENT_COUNT:
				dbfWithLookup = def.getPercentCountSQL(dbfWithLookup);
				break;
			case NO_FUNCTION:
				break;
			case PERCENT_COLUMNS_RELATION:

				String dbfAggr = "sum(%1$s)";
				String percColumnAggr = "sum(%1$s)";
				if(def.isFormula())
				{
					// Formula fields are used as they are in parentheses instead of being wrapped
					// in sum, and the divisor field gets the same treatment.
					dbfAggr = "(%1$s)";
				}
				if(def.getPercentColumnRelationFieldDef().isFormula())
				{
					percColumnAggr = "(%1$s)";
				}
				// Builds the divisor by recursing with the related field definition, so its type
				// wrapping and aggregates apply to it as well.
				dbfWithLookup = String.format(dbfAggr, dbfWithLookup)+"/"+String.format(percColumnAggr, getFieldSQLNoAlias(def.getPercentColumnRelationFieldDef(), context, isRightJoined, useSecondDbField));
				
				break;
			default:
				if (!def.isFormula())
				{
					// Formula fields are not wrapped, so only plain fields get the aggregate
					// function. The distinct-sum field is passed to it as a second argument.
					dbfWithLookup = def.getAggregate().getSQL(new Object[] { dbfWithLookup, def.getDistinctSumField() });
				}
			}
		}
		return dbfWithLookup;
	}

	public static String getSummarySum(RepFieldDefImpl def, ReportLocalizer localizer)
	{
		Object sum = def.getSum();
		if (def.typeIs(RepFieldType.INTEGER) || def.typeIs(RepFieldType.FLAG) || def.typeIs(RepFieldType.LONG)
				|| def.typeIs(RepFieldType.RECORD_COUNTER) || def.isSummaryCount())
			sum = ((Double) sum).longValue();
		return localizer.formatCellValue(sum, def, "-");
	}

	public static String getSummaryMax(RepFieldDefImpl def, ReportLocalizer localizer)
	{
		Object max = def.getSummaryMax();
		if (max != null
				&& (def.typeIs(RepFieldType.INTEGER) || def.typeIs(RepFieldType.FLAG) || def
						.typeIs(RepFieldType.LONG)))
			max = ((Double) max).longValue();
		return localizer.formatCellValue(max, def, "-");
	}

	public static String getSummaryMin(RepFieldDefImpl def, ReportLocalizer localizer)
	{
		Object min = def.getSummaryMin();
		if (min != null
				&& (def.typeIs(RepFieldType.INTEGER) || def.typeIs(RepFieldType.FLAG) || def
						.typeIs(RepFieldType.LONG)))
			min = ((Double) min).longValue();
		return localizer.formatCellValue(min, def, "-");
	}

	public static String getSummaryAvg(RepFieldDefImpl def, ReportLocalizer localizer, String forceFormat)
	{
		Double average = null;
		if (def.getItemCount() != 0)
			average = def.getSummarySum() / def.getItemCount();
		return localizer.formatCellValue(average, def, "-", forceFormat);
	}

	private static String from_unixTime(String tsField){
		// Millisecond timestamps become seconds by integer division, so 1500 ms turns into 1
		// second before from_unixtime.
		return "from_unixtime((" + tsField + ") div 1000)";
	}

	private static String convert_tz(String ts, String tz){
		return "convert_tz(" + ts + ", 'System', '" + tz + "')"; //from the database server's system time zone
	}

	private static String fromUnixTimeMs(String tsField){

		return "cast(from_unixtime(" + tsField + "/1000, '%Y-%m-%d %H:%i:%s.%f') as CHAR(23))";
	}	


}
