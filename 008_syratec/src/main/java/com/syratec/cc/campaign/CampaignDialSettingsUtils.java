/*
 * Builds indented, text-only descriptions of a campaign's dial settings: its CRM filter criteria,
 * its sort order, and its extended strategies with their schedules. Each builder returns a
 * fragment that starts with a newline and the caller's left margin, so fragments can be nested by
 * growing the margin. Strategy output reuses the filter builder for each strategy's filter.
 * Operator wording is chosen by a visitor over the condition's right-hand constant. Durations held
 * in milliseconds are shown as zero-padded clock fields.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.interfaces.CampaignListState;
import com.syratec.cc.campaign.interfaces.CampaignStrategyFilterAdapter;
import com.syratec.cc.interfaces.CampaignStrategies;
import com.syratec.cc.interfaces.CampaignStrategy;
import com.syratec.cc.interfaces.CampaignStrategyPeriod;
import com.syratec.cc.interfaces.CampaignStrategyUtil;
import com.syratec.cc.interfaces.CrmCriteria;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.cc.interfaces.CrmSortCondition;
import com.syratec.cc.interfaces.DispositionManager;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.QueryConstant;
import com.syratec.cc.interfaces.QueryConstantVisitor;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbAlias;
import com.syratec.cc.interfaces.QueryDispositionId;
import com.syratec.cc.interfaces.QueryLastNumberIndex;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMTable;
import com.syratec.util.CompareOperator;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.jboss.logging.Logger;

public class CampaignDialSettingsUtils {
	/**
	 * Keeps only the lists whose priority is non-zero, in their input order, in a new list. A null
	 * or empty input returns the shared immutable empty list, so callers must not add to the
	 * result.
	 */
	public static List<CampaignListState> getActiveDialedLists(List<CampaignListState> campaignLists)
	{
		if ( campaignLists == null || campaignLists.size() == 0 ) {
			return Collections.emptyList();
		}

		List<CampaignListState> resultList = new LinkedList<CampaignListState>();

		for (CampaignListState list : campaignLists) {
			if ( list.getListPriority() != 0 ) {
				resultList.add(list);
			}
		}

		return resultList;
	}

	/**
	 * A filter that is null, has null conditions or has no conditions yields a single "N/A"
	 * criteria line. Otherwise the output is the filter expression followed by one line per
	 * condition, numbered from 1.
	 */
	public static String buildCrmFilterInfo(CrmFilter crmFilter, CRMTable table, DispositionManager dispositionMgr, TimeZone timeZone, 
				PhoneUtils.NumberFormat numberFormat, String leftMargin, Logger log) 
	{
		final StringBuilder strCrmFilter = new StringBuilder(512);

		if ( crmFilter == null || crmFilter.getConditions() == null || crmFilter.getConditions().size() == 0 ) {
			strCrmFilter.append("\n").append(leftMargin).append("<i>Criteria:</i> N/A");
			return strCrmFilter.toString();
		}

		int cursor = 1;
		strCrmFilter.append("\n").append(leftMargin).append("<i>Expression:</i> ").append(crmFilter.getFilterExpression());
		for (CrmCriteriaCondition condition : crmFilter.getConditions()) {
			final QueryDbAlias field = condition.leftValue;
			// Field metadata exists only for CRM field aliases, so for other aliases a null info
			// goes to the constant formatter.
			final CRMFieldInfo info = (field instanceof QueryCrmFieldAlias) ? table.getFieldInfoById(((QueryCrmFieldAlias)field).getFieldId()) : null;
			strCrmFilter.append("\n").append(leftMargin).append("Criteria #")
				.append(cursor++).append(": ")
				.append(new QueryDbAliasNameGetter(table).getName(field))
				.append(" ")
				.append(new OperatorGetter(condition.operator).getDispayName(condition.rightValue))
				.append(" ")
				.append(new QueryConstantGetter(dispositionMgr, info, timeZone, numberFormat, log).getValue(condition.rightValue));
		}
		return strCrmFilter.toString();
	}

	/**
	 * The "Order By" header is always written. Ranks follow on their own lines, indented one tab
	 * deeper and numbered from 1 in list order.
	 */
	public static String buildCrmSortingInfo(CrmCriteria crmSorting, CRMTable table, String leftMargin) {
		final StringBuilder strCrmSorting = new StringBuilder(256);

		strCrmSorting.append("\n").append(leftMargin).append("<i>Order By: </i>");
		if ( crmSorting == null || crmSorting.getSortConditions() == null || crmSorting.getSortConditions().size() == 0 ) {
			strCrmSorting.append("N/A");
			return strCrmSorting.toString();
		}

		int cursor = 1;
		for (CrmSortCondition sort : crmSorting.getSortConditions()) {
			strCrmSorting.append("\n").append(leftMargin).append("\tRank ").append(cursor++).append(": ")
				.append(new QueryDbAliasNameGetter(table).getName(sort.sortValue))
				.append(": ")
				.append((sort.descend ? "descending" : "ascending"));
		}
		return strCrmSorting.toString();
	}

	/**
	 * Parses the strategies XML and describes each strategy in turn. Any exception, including a
	 * parse failure, is logged and yields an empty string, so output already built for earlier
	 * strategies is discarded.
	 */
	public static String buildExtendedStrategiesInfo(String strategiesXml, CRMTable table, DispositionManager dispositionMgr, TimeZone timeZone, 
		PhoneUtils.NumberFormat numberFormat, String leftMargin, Logger log) 
	{
		try {
			final StringBuilder strExtendedStrategies = new StringBuilder(1024);
			final CampaignStrategies campaignStrategies = CampaignStrategyUtil.unmarshallCampaignStrategies(strategiesXml);

			int count = 0;
			for (CampaignStrategy strategy : campaignStrategies.getCampaignStrategies()) {
				strExtendedStrategies.append("\n").append(leftMargin).append("Strategy #").append(++count).append(":");
				strExtendedStrategies.append("\n").append(leftMargin).append("\tEnabled: ");
				if ( strategy.isEnabled() ) strExtendedStrategies.append("On"); else strExtendedStrategies.append("Off");
				strExtendedStrategies.append("\n").append(leftMargin).append("\tName: ").append(strategy.getName());
				strExtendedStrategies.append("\n").append(leftMargin).append("\tDescription: ").append(strategy.getDescription());
				strExtendedStrategies.append("\n").append(leftMargin).append("\tStart After (HH:MM): ").append(formatMillisIntoHhMm(strategy.getStartAfterTime()));
				strExtendedStrategies.append("\n").append(leftMargin).append("\tSchedule: ");

				final Iterator<CampaignStrategyPeriod> periodsIterator = strategy.getSchedule().iterator();
				if ( !periodsIterator.hasNext() ) {
					strExtendedStrategies.append(" N/A");
				} else {
					// Start and stop days are left-justified and padded to five characters so the
					// tab-separated columns line up.
					final String periodInfoTemplate = 
						"\n" + leftMargin + "\t\t" +
						"Start From Day: " + "%1$-5s" +
						"\t" + "Stop After Day: " + "%2$-5s" +
						"\t" + "Redial Every (DD:HH:MM): " + "%3$s";
					// The loop walks periods in pairs: each period's stop day comes from the next
					// period's start, and the next period becomes the current one for the
					// following pass.
					CampaignStrategyPeriod period = periodsIterator.next();
					while ( period != null ) {
						// Start days are shown 1-based. A period starting at 0 ms is day 1, and
						// one starting at 3 days is day 4.
						final String startFromStr = String.valueOf(period.getStartTime() / DAY_IN_MILLIS + 1);
						final String redialEveryStr = formatMillisIntoDdHhMm(period.getTimeout());
						String stopAfterStr;
						if ( periodsIterator.hasNext() ) {
							period = periodsIterator.next();
							// The stop day is the next period's 0-based start day, which is the
							// last 1-based day of the current period. With periods at 0 and 3
							// days, the rows read 1–3 and 4–"-".
							stopAfterStr = String.valueOf(period.getStartTime() / DAY_IN_MILLIS);
						} else {
							// The last period has no successor, so it shows "-" as its stop day,
							// and the null period ends the loop.
							period = null;
							stopAfterStr = "-";
						}
						strExtendedStrategies.append(String.format(periodInfoTemplate, startFromStr, stopAfterStr, redialEveryStr));
					}
				}

				strExtendedStrategies.append("\n").append(leftMargin).append("\tFilter: ");
				// The strategy filter is adapted to the CRM filter shape and indented two tabs
				// deeper than the strategy fields.
				strExtendedStrategies.append( buildCrmFilterInfo(new CampaignStrategyFilterAdapter( strategy.getFilter() ), table, dispositionMgr, timeZone, numberFormat, leftMargin + "\t\t", log) );
			}

			return strExtendedStrategies.toString();
		} catch (Exception e) {
			log.error("Error while attempting to get log in buildExtendedStrategiesInfo()", e);
			return "";
		}
	}

	private static final long MIN_IN_MILLIS = 60 * 1000L;
	private static final long HOUR_IN_MILLIS = MIN_IN_MILLIS * 60L;
	private static final long DAY_IN_MILLIS = HOUR_IN_MILLIS * 24L;

	/**
	 * Hours are not wrapped at 24, and seconds are truncated. For example, 5,400,000 ms gives
	 * "01:30" and 90,000,000 ms gives "25:00".
	 */
	private static final String formatMillisIntoHhMm(long timeInMillis) {
		final long hours = timeInMillis / HOUR_IN_MILLIS;
		final long mins = timeInMillis % HOUR_IN_MILLIS / MIN_IN_MILLIS;
		return new StringBuilder()
			.append(String.format("%1$02d:%2$02d", hours, mins))
			.toString();
	}

	/**
	 * Splits the duration into whole days, then the hours and minutes left over, dropping seconds.
	 * For example, 93,780,000 ms is 1 day plus 7,380,000 ms, which is 2 h plus 180,000 ms, giving
	 * "01:02:03".
	 */
	private static final String formatMillisIntoDdHhMm(long timeInMillis) {
		final long days = timeInMillis / DAY_IN_MILLIS;
		final long hours = (timeInMillis % DAY_IN_MILLIS) / HOUR_IN_MILLIS;
		final long mins = (timeInMillis % DAY_IN_MILLIS % HOUR_IN_MILLIS ) / MIN_IN_MILLIS;
		return new StringBuilder()
			.append(String.format("%1$02d:%2$02d:%3$02d", days, hours, mins))
			.toString();
	}	

	/**
	 * Visitor that picks operator wording from the kind of constant it visits. The result is held
	 * in a field between accept and return, so each instance is used for a single lookup.
	 */
	private static class OperatorGetter implements QueryConstantVisitor {
		private final CompareOperator operator;
		private String operatorDisplayName;

		private OperatorGetter(CompareOperator operator) {
			this.operator = operator;
		}

		@Override
		public void visit(QueryScalar scalar) {
			// Date, time and date-time scalars use older/newer wording. All other scalar types use
			// the generic comparison wording.
			if ( scalar.getType() == CRMFieldDataType.TIME || scalar.getType() == CRMFieldDataType.DATE || 
					scalar.getType() == CRMFieldDataType.DATE_TIME ) 
			{
				operatorDisplayName = getDatetimeName(operator, false);
			} else {
				operatorDisplayName = getCommonName(operator);
			}
		}

		@Override
		public void visit(QueryTimePeriod period) {
			// Time periods use the date wording with " approximately" appended.
			operatorDisplayName = getDatetimeName(operator, true);
		}

		@Override
		public void visit(QueryDispositionId dispositionId) {
			operatorDisplayName = getCommonName(operator);
		}

		@Override
		public void visit(QueryLastNumberIndex index) {
			operatorDisplayName = getCommonName(operator);
		}

		public String getDispayName(QueryConstant queryConstant) {
			// accept dispatches to the matching visit overload, and that overload sets
			// operatorDisplayName before it is read.
			queryConstant.accept(this);
			return operatorDisplayName;
		}

		private static String getDatetimeName(CompareOperator op, boolean approximately) {
			if ( op.equals(CompareOperator.EQUALS) ) {
				return "is equal to" + ( approximately ? " approximately" : "");
			}
			if ( op.equals(CompareOperator.NOT_EQUAL_TO) ) {
				return "is not equal to" + ( approximately ? " approximately" : "");
			}
			if ( op.equals(CompareOperator.LESS_THAN) ) {
				return "is older than" + ( approximately ? " approximately" : "");
			}
			if ( op.equals(CompareOperator.LESS_OR_EQUAL_THAN) ) {
				return "is older than or equal to" + ( approximately ? " approximately" : "");
			}
			if ( op.equals(CompareOperator.GREATER_THAN) ) {
				return "is newer than" + ( approximately ? " approximately" : "");
			}
			if ( op.equals(CompareOperator.GREATER_OR_EQUAL_THAN) ) {
				return "is newer than or equal to" + ( approximately ? " approximately" : "");
			}
			// Operators with no date wording, such as LIKE or CONTAINS, fall back to the generic
			// names.
			return getCommonName(op);
		}

		private static String getCommonName(CompareOperator op) {
			if ( op.equals(CompareOperator.LIKE) ) {
				return "like";
			}
			if ( op.equals(CompareOperator.EQUALS) ) {
				return "equals";
			}
			if ( op.equals(CompareOperator.NOT_EQUAL_TO) ) {
				return "does not equal";
			}
			if ( op.equals(CompareOperator.LESS_THAN) ) {
				return "is less than";
			}
			if ( op.equals(CompareOperator.GREATER_THAN) ) {
				return "is greater than";
			}
			if ( op.equals(CompareOperator.LESS_OR_EQUAL_THAN) ) {
				return "is less than or eqaul to";
			}
			if ( op.equals(CompareOperator.GREATER_OR_EQUAL_THAN) ) {
				return "is greater than or equal to";
			}
			if ( op.equals(CompareOperator.STARTS_WITH) ) {
				return "starts with";
			}
			if ( op.equals(CompareOperator.CONTAINS) ) {
				return "contains";
			}
			if ( op.equals(CompareOperator.ENDS_WITH) ) {
				return "ends with";
			}
			if ( op.equals(CompareOperator.IS_NULL) ) {
				return "is empty";
			}
			if ( op.equals(CompareOperator.IS_NOT_NULL) ) {
				return "is not empty";
			}
			// An operator not listed here is shown as "?" followed by its string form, so new
			// operators still appear in the output.
			return "?" + op;
		}
	}
}
