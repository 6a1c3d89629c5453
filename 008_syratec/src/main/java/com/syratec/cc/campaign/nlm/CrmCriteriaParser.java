/*
 * Evaluates a campaign's CRM filter against one dialing record. Each condition's left-hand alias
 * is mapped to a comparator object that reads a value from the CRM record, from the campaign's
 * per-number state, or from a derived function, and compares it with the condition's constant. The
 * match checks turn each condition into a boolean and combine them through a boolean expression
 * parser built from the filter's expression. calcNextDialTime instead turns each condition into a
 * TimeScale of allowed times and combines those through a logic evaluator built from the same
 * expression. Comparator objects are created lazily on first use and cached in three maps shared
 * by later calls, and the two evaluating methods are synchronized around that.
 */
package com.syratec.cc.campaign.nlm;

import com.syratec.cc.campaign.interfaces.CampaignEnvironment;
import com.syratec.cc.campaign.interfaces.CrmFieldInfoProvider;
import com.syratec.cc.campaign.interfaces.DialingTimezoneCfg;
import com.syratec.cc.campaign.interfaces.StateTable;
import com.syratec.cc.campaign.nlm.criteria.DateBorderCalculator;
import com.syratec.cc.campaign.nlm.criteria.DateTimeBorderCalculator;
import com.syratec.cc.campaign.nlm.criteria.DateTimeEvaluator;
import com.syratec.cc.campaign.nlm.criteria.LogicExpressionEvaluator;
import com.syratec.cc.campaign.nlm.criteria.QueryTimePeriodBordersCalculator;
import com.syratec.cc.campaign.nlm.criteria.QueryTimePeriodEvaluator;
import com.syratec.cc.campaign.nlm.criteria.TimeScale;
import com.syratec.cc.campaign.tables.CampaignTables;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CrmCriteriaCondition;
import com.syratec.cc.interfaces.CrmFilter;
import com.syratec.cc.interfaces.QueryAlias;
import com.syratec.cc.interfaces.QueryBooleanConstAlias;
import com.syratec.cc.interfaces.QueryCampaignNumberStateFieldAlias;
import com.syratec.cc.interfaces.QueryCampaignStateFieldAlias;
import com.syratec.cc.interfaces.QueryConstant;
import com.syratec.cc.interfaces.QueryCrmFieldAlias;
import com.syratec.cc.interfaces.QueryDbAlias;
import com.syratec.cc.interfaces.QueryDbAliasVisitor;
import com.syratec.cc.interfaces.QueryDbFunctionAlias;
import com.syratec.cc.interfaces.QueryDispositionId;
import com.syratec.cc.interfaces.QueryLastNumberIndex;
import com.syratec.cc.interfaces.QueryMasterFieldAlias;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.crm.sql.TimeUnit;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMRecord;
import com.syratec.util.BooleanExpressionParser;
import com.syratec.util.CompareOperator;
import com.syratec.util.SqlLikeParser;
import com.syratec.util.StrUtils;
import com.google.common.base.Function;
import com.google.common.base.Verify;
import com.google.common.collect.Collections2;
import com.google.common.collect.ImmutableList;

import gnu.trove.map.hash.TLongObjectHashMap;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public final class CrmCriteriaParser {

    /**
     * Restriction types that send a CRM field to plain string comparison in getCrmComparable, even
     * when its data type is a date or a time.
     */
    private final EnumSet<CRMFieldRestrictionType> setRestrictions = EnumSet.of(CRMFieldRestrictionType.SET, CRMFieldRestrictionType.MULTISET);

    /**
     * Combines the per-condition booleans produced in matches; null when the filter has no
     * conditions.
     */
    private final BooleanExpressionParser boolParser;
    /**
     * Combines the per-condition TimeScale results produced in calcNextDialTime; built from the
     * same filter expression as boolParser, so both receive the conditions in the same positions.
     */
    private final LogicExpressionEvaluator<TimeScale> timeIntervalsEval;
    /**
     * Conditions in filter order; null is the marker isEmpty checks, and both evaluating methods
     * return before touching any other field when it is null.
     */
    private final List<CrmCriteriaCondition> crmConditions;
    private final CampaignEnvironment environment;

    /**
     * to encapsulate requested data from Crm and from Database
     */
    private static class ValueProvider{
        /**
         * One instance is built per evaluation call and handed to every comparable, which reads
         * these fields directly.
         */
        public final CRMRecord crmRecord;
        public final NlmRecord nlmRecord;
        /**
         * Reference "now" used by time-period comparisons.
         */
        public final long currentTimeInMillis;
        /**
         * Upper reference time for period comparisons: equal to currentTimeInMillis unless
         * matching on the future, and 0 in calcNextDialTime, where it is not read.
         */
        public final long futureTimeInMillis;
        /**
         * When checkNlmRecord is false, comparables based on NLM data return true, so their
         * condition does not narrow the result.
         */
        public final ShouldCheck shouldCheck;

        public ValueProvider(CRMRecord crmRecord, NlmRecord nlmRecord, long currentTimeInMillis, long futureTimeInMillis, ShouldCheck shouldCheck) {
            this.crmRecord = crmRecord;
            this.nlmRecord = nlmRecord;
            this.currentTimeInMillis = currentTimeInMillis;
            this.futureTimeInMillis = futureTimeInMillis;
            this.shouldCheck = shouldCheck;
        }
    }

    private static class Comparator {
        /**
         * Text comparison used for CRM fields. Each operator ignores case, otherValue is the
         * filter's constant and serves as the pattern for LIKE. IS_NULL and IS_NOT_NULL test for
         * the empty string because CrmField turns a missing field into "".
         */
        public static boolean compare(String oneValue, CompareOperator operator, String otherValue) {
            switch (operator) {
                case LIKE:
                    // For LIKE the constant is used as the pattern unchanged, so any wildcards in
                    // it take effect.
                    return SqlLikeParser.match(true, otherValue, oneValue);
                case EQUALS:
                    return oneValue.equalsIgnoreCase(otherValue);
                case NOT_EQUAL_TO:
                    return !oneValue.equalsIgnoreCase(otherValue);
                case LESS_THAN:
                    return oneValue.compareToIgnoreCase(otherValue) < 0;
                case GREATER_THAN:
                    return oneValue.compareToIgnoreCase(otherValue) > 0;
                case LESS_OR_EQUAL_THAN:
                    return oneValue.compareToIgnoreCase(otherValue) <= 0;
                case GREATER_OR_EQUAL_THAN:
                    return oneValue.compareToIgnoreCase(otherValue) >= 0;
                case STARTS_WITH:
                    // The constant goes through SqlUtil.escapeLikeSymbols and then gets a trailing
                    // %, turning a prefix test into a LIKE match; CONTAINS and ENDS_WITH build
                    // their patterns the same way with the % on the other sides.
                    return SqlLikeParser.match(true, SqlUtil.escapeLikeSymbols(otherValue) + "%", oneValue);
                case CONTAINS:
                    return SqlLikeParser.match(true, "%" + SqlUtil.escapeLikeSymbols(otherValue) + "%", oneValue);
                case ENDS_WITH:
                    return SqlLikeParser.match(true, "%" + SqlUtil.escapeLikeSymbols(otherValue), oneValue);
                case IS_NULL:
                    return oneValue.equals("");
                case IS_NOT_NULL:
                    return !oneValue.equals("");
                default:
                    throw new IllegalArgumentException("unsupported operator: " + operator);
            }
        }

        /**
         * Typed comparison for numeric values. Pattern operators are rejected, and IS_NULL and
         * IS_NOT_NULL fall to the default branch and also throw.
         */
        public static<T extends Comparable<T>> boolean compare(T oneValue, CompareOperator operator, T otherValue) {
            switch (operator) {
                case LIKE:
                case STARTS_WITH:
                case CONTAINS:
                case ENDS_WITH:
                    throw new IllegalArgumentException("this operator is not supported: " + operator);
                case EQUALS:
                    return otherValue.equals(oneValue);
                case NOT_EQUAL_TO:
                    return !otherValue.equals(oneValue);
                case LESS_THAN:
                    // Each branch calls otherValue.compareTo(oneValue), so the test is mirrored:
                    // for oneValue 3 LESS_THAN otherValue 5, 5.compareTo(3) > 0 is true, meaning 3
                    // < 5.
                    return otherValue.compareTo(oneValue) > 0;
                case GREATER_THAN:
                    return otherValue.compareTo(oneValue) < 0;
                case LESS_OR_EQUAL_THAN:
                    return otherValue.compareTo(oneValue) >= 0;
                case GREATER_OR_EQUAL_THAN:
                    return otherValue.compareTo(oneValue) <= 0;
                default:
                    throw new IllegalArgumentException("unknown operator: " + operator);
            }
        }
    }

    /**
     * Contract for every left-hand alias: compareTo answers a condition at one instant,
     * getNextDialTime answers it as the set of times at which it holds.
     */
    private interface CriteriaComparable {
        public boolean compareTo(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue);
        public TimeScale getNextDialTime(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue);
    }

    /**
     * For conditions that do not depend on time, the answer holds everywhere or nowhere: a true
     * comparison yields FULLED and a false one EMPTY.
     */
    private static abstract class BaseCriteriaComparable implements CriteriaComparable {

        @Override
        public TimeScale getNextDialTime(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            if (compareTo(valueProvider, operator, otherValue)) {
                return TimeScale.FULLED;
            }
            return TimeScale.EMPTY;
        }
    }

    /**
     * Shared logic for time-valued aliases. Subclasses supply where the value comes from, what
     * replaces a missing value and the reference times, and may replace the border calculator. It
     * is an inner class so it can reach environment for the domain time zone.
     */
    private abstract class DateTimeCriteriaComparable implements CriteriaComparable {

        private void validateCriterion(QueryConstant otherValue) {
            // Only a time period or a scalar can be compared with a time value; anything else
            // fails with IllegalArgumentException.
            if (!(otherValue instanceof QueryTimePeriod) && !(otherValue instanceof QueryScalar)) {
                throw new IllegalArgumentException("can not compare myself to: " + otherValue.getClass());
            }
        }

        @Override
        public final boolean compareTo(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            validateCriterion(otherValue);

            Long value = getValue(valueProvider);
            // A missing value is replaced by the subclass's empty value instead of failing, so
            // empty fields still take part in the comparison.
            long valueTimeMillis = (value == null) ? getEmptyValue() : value.longValue();

            if (otherValue instanceof QueryTimePeriod) {
                // Periods are relative, so both reference times go to the evaluator together with
                // the border calculator that aligns period borders.
                return QueryTimePeriodEvaluator.compareValues(valueTimeMillis, operator, (QueryTimePeriod) otherValue,
                        getBorderCalculator(),
                        getCurrentTime(valueProvider), getFutureTime(valueProvider));
            }

            QueryScalar scalar = (QueryScalar) otherValue;
            CRMFieldDataType type = scalar.getType();
            // Scalar constants are converted from their stored text into UTC milliseconds using
            // the domain time zone, with getEmptyValue() handed to the conversion as well.
            if (type == CRMFieldDataType.DATE_TIME || type == CRMFieldDataType.DATE || type == CRMFieldDataType.TIME) {
                final String dbValue = scalar.getValue();
                final long timeInMillis = TimeUnit.GetUtcTimeInMillis.calc(type, dbValue, environment.getDomainTz(), getEmptyValue());
                return DateTimeEvaluator.compareValues(valueTimeMillis, operator, timeInMillis);
            } else {
                // A numeric or text constant on a time-valued alias is a filter error.
                throw new IllegalArgumentException("Illegal type of QueryScalar, expected: DATE_TIME|DATE|TIME, actual: " + type);
            }
        }

        @Override
        public TimeScale getNextDialTime(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            validateCriterion(otherValue);

            Long value = getValue(valueProvider);
            long valueTimeMillis = (value == null) ? getEmptyValue() : value.longValue();

            if (otherValue instanceof QueryTimePeriod) {
                // For periods the evaluator returns the set of allowed times directly; the
                // reference times in the provider are not used here.
                return QueryTimePeriodEvaluator.calcAllowedTime(valueTimeMillis, operator, (QueryTimePeriod) otherValue,
                        getBorderCalculator());
            }

            QueryScalar scalar = (QueryScalar) otherValue;
            CRMFieldDataType type = scalar.getType();
            if (type == CRMFieldDataType.DATE_TIME || type == CRMFieldDataType.DATE || type == CRMFieldDataType.TIME) {
                final String dbValue = scalar.getValue();
                final long timeInMillis = TimeUnit.GetUtcTimeInMillis.calc(type, dbValue, environment.getDomainTz(), getEmptyValue());
                // A fixed scalar does not move with time, so the condition is true either for the
                // whole scale or not at all.
                if (DateTimeEvaluator.compareValues(valueTimeMillis, operator, timeInMillis)) {
                    return TimeScale.FULLED;
                }
                return TimeScale.EMPTY;
            } else {
                throw new IllegalArgumentException("Illegal type of QueryScalar, expected: DATE_TIME|DATE|TIME, actual: " + type);
            }
        }

        protected QueryTimePeriodBordersCalculator getBorderCalculator() {
            // A new calculator is built on each call, reading the domain time zone through a
            // method reference on environment.
            return new DateTimeBorderCalculator(environment::getDomainTz);
        }

        /**
         * Value used in place of a null from getValue.
         */
        abstract long getEmptyValue();

        abstract long getCurrentTime(ValueProvider provider);

        abstract long getFutureTime(ValueProvider provider);

        /**
         * Raw time in milliseconds; null means the alias has no value for this record.
         */
        abstract Long getValue(ValueProvider provider);
    }

    /**
     * Time-valued campaign state field read from the NLM record. The stored alias may be a
     * record-level alias or a per-number alias, and getValue tells them apart at runtime.
     */
    private final class CampaignStateDateTimeField extends DateTimeCriteriaComparable {
        private QueryCampaignStateFieldAlias alias;

        public CampaignStateDateTimeField(QueryCampaignStateFieldAlias alias) {
            this.alias = alias;
        }

        Long getValue(ValueProvider valueProvider, QueryCampaignStateFieldAlias alias) {
            // For the record-level alias only field id 1 is supported, returning the record's
            // create time; any other id throws.
            if (alias.getFieldId() == 1L) {
                return valueProvider.nlmRecord.getCreateTime();
            }
            throw new IllegalArgumentException("unknown parameter name " + alias.getFieldId());
        }

        Long getValue(ValueProvider valueProvider, QueryCampaignNumberStateFieldAlias alias) {
            if (alias.getFieldId() == 1002L) {
                // Per-number alias with field id 1002 returns that number's last disposition time.
                // Number types are one-based, so type 1 reads slot 0.
                return valueProvider.nlmRecord.getNumberStateData(alias.getNumberType() - 1).getLastDispositionTime();
            }
            throw new IllegalArgumentException("unknown number state field name: " + alias.getFieldId());
        }

        Long getValue(ValueProvider valueProvider) {
            // Dispatch is by runtime type: the field is declared as the base alias type, so
            // overload resolution on it alone would always pick the record-level variant.
            if (alias instanceof QueryCampaignNumberStateFieldAlias) {
                return getValue(valueProvider, (QueryCampaignNumberStateFieldAlias) alias);
            }
            return getValue(valueProvider, alias);
        }

        @Override
        long getCurrentTime(ValueProvider provider) {
            return provider.currentTimeInMillis;
        }

        @Override
        long getFutureTime(ValueProvider provider) {
            return provider.futureTimeInMillis;
        }

        @Override
        long getEmptyValue() {
            return com.syratec.inf.crm.sql.CampaignStateDateTimeField.EMPTY_VALUE;
        }
    }

    /**
     * Non-time campaign state field. Only per-number aliases are supported; a record-level alias
     * throws once the value is read.
     */
    private static final class CampaignStateField extends BaseCriteriaComparable {
        private QueryCampaignStateFieldAlias alias;

        public CampaignStateField(QueryCampaignStateFieldAlias alias) {
            this.alias = alias;
        }

        Object getValue(ValueProvider valueProvider, QueryCampaignNumberStateFieldAlias alias) {
            // Field id 1001 returns the number's last disposition and 1003 its dial attempt count,
            // both from slot numberType - 1.
            if (alias.getFieldId() == 1001L) {
                return valueProvider.nlmRecord.getNumberStateData(alias.getNumberType() - 1).getLastDisposition();
            }
            if (alias.getFieldId() == 1003L) {
                return valueProvider.nlmRecord.getNumberStateData(alias.getNumberType() - 1).getDialAttempt();
            }
            throw new IllegalArgumentException("unknown parameter name " + alias.getFieldId());
        }

        Object getValue(ValueProvider valueProvider){
            if (alias instanceof QueryCampaignNumberStateFieldAlias) {
                return getValue(valueProvider, (QueryCampaignNumberStateFieldAlias) alias);
            }
            throw new IllegalArgumentException("unknown alias: " + alias.getClass());
        }

        @Override
        public boolean compareTo(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            if (!(otherValue instanceof QueryScalar)) {
                throw new IllegalArgumentException("can not compare myself to: " + otherValue.getClass());
            }
            final QueryScalar other = (QueryScalar) otherValue;

            // When the caller does not ask for NLM data the condition counts as satisfied.
            if (!valueProvider.shouldCheck.checkNlmRecord())
                return true;

            Object value = getValue(valueProvider);
            // A number with no recorded value never matches, whatever the operator.
            if (value == null) {
                return false;
            }
            // The constant is parsed into the same numeric type as the stored value, and a
            // non-numeric constant throws NumberFormatException. Any other value type gives false.
            if (value instanceof Long) {
                return Comparator.compare((Long) value, operator, Long.parseLong(other.getValue()));
            }
            if (value instanceof Integer) {
                return Comparator.compare((Integer) value, operator, Integer.parseInt(other.getValue()));
            }
            return false;
        }

    }

    /**
     * Time-valued master field read from the CRM record: id -102 gives the creation time, -101 the
     * modification time, and any other id throws.
     */
    private final class MasterDateTimeField extends DateTimeCriteriaComparable {
        private QueryMasterFieldAlias alias;

        public MasterDateTimeField(QueryMasterFieldAlias alias) {
            this.alias = alias;
        }

        Long getValue(ValueProvider valueProvider) {
            if (alias.getFieldId() == -102L) {
                return valueProvider.crmRecord.getCreationTime();
            } else if (alias.getFieldId() == -101L) {
                return valueProvider.crmRecord.getModificationTime();
            }
            throw new IllegalArgumentException("unknown parameter name " + alias.getFieldId());
        }

        @Override
        long getCurrentTime(ValueProvider provider) {
            return provider.currentTimeInMillis;
        }

        @Override
        long getFutureTime(ValueProvider provider) {
            return provider.futureTimeInMillis;
        }

        @Override
        long getEmptyValue() {
            return com.syratec.inf.crm.sql.MasterDateTimeField.EMPTY_VALUE;
        }
    }

    /**
     * Plain text comparison for a CRM field: the field id is resolved to its name through the
     * environment, and the value is read from the CRM record by that name.
     */
    private class CrmField extends BaseCriteriaComparable {
        private QueryCrmFieldAlias alias;

        public CrmField(QueryCrmFieldAlias alias) {
            this.alias = alias;
        }

        protected String getValue(ValueProvider valueProvider) {
            CRMFieldInfo data = environment.getCRMFieldInfoById(alias.getFieldId());
            String value = valueProvider.crmRecord.getField(data.getName());
            // A missing field becomes "", which the string comparison treats as null for IS_NULL
            // and IS_NOT_NULL.
            return (value == null) ? "" : value;
        }

        @Override
        public boolean compareTo(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            if (!(otherValue instanceof QueryScalar)) {
                throw new IllegalArgumentException("can not compare myself to: " + otherValue.getClass());
            }
            final QueryScalar other = (QueryScalar) otherValue;

            String value = getValue(valueProvider);
            if (value == null) {
                return false;
            }
            // Every operator goes through the case-insensitive string comparison, so
            // numeric-looking text compares character by character, e.g. "10" LESS_THAN "9" is
            // true because '1' sorts before '9'.
            return Comparator.compare(value, operator, other.getValue());
        }
    }

    /**
     * CRM date, date-time or time field. Reading the stored text is inherited from CrmField, while
     * comparisons are delegated to a time-based helper chosen by data type.
     */
    private final class CrmDateTimeField extends CrmField {
        private CrmDateTimeCriteriaComparable helper;
        private CRMFieldDataType type;

        public CrmDateTimeField(final QueryCrmFieldAlias alias, CRMFieldDataType type) {
            super(alias);
            this.type = type;

            // DATE fields get the day-aligned helper; DATE_TIME and TIME fields share the
            // date-time helper.
            if (type == CRMFieldDataType.DATE) {
                helper = new CrmDateCriteriaComparable();
            } else {
                helper = new CrmDateTimeCriteriaComparable();
            }
        }

        @Override
        public boolean compareTo(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            // A TIME field holds no date, so relative periods cannot be applied to it; scalars are
            // still accepted.
            if (otherValue instanceof QueryTimePeriod && this.type == CRMFieldDataType.TIME) {
                throw new IllegalArgumentException("can not compare myself to: " + otherValue.getClass());
            }
            return helper.compareTo(valueProvider, operator, otherValue);
        }

        @Override
        public TimeScale getNextDialTime(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            if (otherValue instanceof QueryTimePeriod && this.type == CRMFieldDataType.TIME) {
                throw new IllegalArgumentException("can not compare myself to: " + otherValue.getClass());
            }
            return helper.getNextDialTime(valueProvider, operator, otherValue);
        }

        /**
         * Converts the CRM field's stored text to a time, using the formatter for the field's data
         * type and the domain time zone.
         */
        private class CrmDateTimeCriteriaComparable extends DateTimeCriteriaComparable {

            @Override
            Long getValue(ValueProvider valueProvider) {
                // Uses the outer CrmField reading, so a missing field arrives here as "".
                final String dbValue = CrmDateTimeField.this.getValue(valueProvider);

                @SuppressWarnings("unchecked")
                final Formatter<Date> formatter = (Formatter<Date>) FormatterFactory.create(CrmDateTimeField.this.type, Collections.emptyList(), environment.getDomainTz());
                Date time;
                try {
                    // A value the formatter rejects is logged with the record id and then ends the
                    // evaluation with IllegalStateException, rather than being treated as empty.
                    time = formatter.convertFromDB(dbValue);
                } catch (ValidateException e) {
                    environment.getLogger().error("Invalid data format: db=" + dbValue + ", crmId=" + valueProvider.crmRecord.getRecordID());
                    throw new IllegalStateException("CRM value can not be converted from DB format", e);
                }

                // A null conversion result stays null, and the base class then replaces it with
                // getEmptyValue().
                return (time == null) ? null : time.getTime();
            }

            @Override
            long getCurrentTime(ValueProvider provider) {
                return provider.currentTimeInMillis;
            }

            @Override
            long getFutureTime(ValueProvider provider) {
                return provider.futureTimeInMillis;
            }

            @Override
            long getEmptyValue() {
                // Value used for empty CRM date fields. It equals Long.MIN_VALUE + 1, so it lies
                // below any timestamp a field can hold.
                return -9223372036854775807L;
            }
        }

        /**
         * DATE fields compare at day precision: borders come from the date calculator, and both
         * reference times are cut to the start of their day.
         */
        private final class CrmDateCriteriaComparable extends CrmDateTimeCriteriaComparable {

            @Override
            protected QueryTimePeriodBordersCalculator getBorderCalculator() {
                return new DateBorderCalculator(environment::getDomainTz);
            }

            private long getTime(long timeInMillis) {
                // Truncates a time to midnight in the domain time zone. Year, month and day are
                // copied into a cleared calendar, so the hours, minutes, seconds and milliseconds
                // become zero; 15:30:12 on some day becomes 00:00:00 of that same day.
                GregorianCalendar gCalendar = new GregorianCalendar(environment.getDomainTz());
                gCalendar.setTimeInMillis(timeInMillis);

                GregorianCalendar resCalendar = new GregorianCalendar(environment.getDomainTz());
                resCalendar.clear();
                resCalendar.set(gCalendar.get(Calendar.YEAR), gCalendar.get(Calendar.MONTH), gCalendar.get(Calendar.DAY_OF_MONTH));
                return resCalendar.getTimeInMillis();
            }

            @Override
            long getCurrentTime(ValueProvider provider) {
                return getTime(provider.currentTimeInMillis);
            }

            @Override
            long getFutureTime(ValueProvider provider) {
                return getTime(provider.futureTimeInMillis);
            }
        }
    }

    /**
     * Compares the zero-based slot of the most recently dispositioned number, judged by last
     * disposition time, with a QueryLastNumberIndex constant.
     */
    private static final class GetLastAttemptedNumberIndex extends BaseCriteriaComparable {
        public GetLastAttemptedNumberIndex(QueryDbFunctionAlias function) {
        }

        Integer getValue(ValueProvider valueProvider) {
            int index = -1;
            long max = -1;
            // Scans the three number slots and skips slots with no time. Because the test is
            // strictly greater, the earlier slot wins a tie: times null, 500, 500 give index 1. If
            // no slot has a time the result is null.
            for (int i = 0; i < 3; i++) {
                Long thisTime = valueProvider.nlmRecord.getNumberStateData(i).getLastDispositionTime();
                if ((thisTime != null) && (thisTime > max)) {
                    max = thisTime;
                    index = i;
                }
            }
            return (index == -1) ? null : index;
        }

        @Override
        public boolean compareTo(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            if (!(otherValue instanceof QueryLastNumberIndex)) {
                throw new IllegalArgumentException("can not compare myself to: " + otherValue.getClass());
            }
            final QueryLastNumberIndex other = (QueryLastNumberIndex) otherValue;

            if (!valueProvider.shouldCheck.checkNlmRecord())
                return true;

            final Integer value = getValue(valueProvider);
            if (value == null) {
                // When no number has a disposition time only NOT_EQUAL_TO is true, so "last index
                // != 0" matches while "== 0" does not.
                return operator == CompareOperator.NOT_EQUAL_TO;
            }
            return Comparator.compare(value, operator, other.getIndex());
        }
    }

    /**
     * Compares the disposition of the most recently dispositioned number with a QueryDispositionId
     * constant.
     */
    private static final class GetLastDisposition extends BaseCriteriaComparable {

        public GetLastDisposition(QueryDbFunctionAlias function) {
        }

        Long getValue(ValueProvider valueProvider) {
            Long disposition = null;
            long max = -1;
            // Same scan as the last-attempted index: the slot with the greatest last disposition
            // time wins, the earlier slot wins ties, and its disposition is returned; null when no
            // slot has a time.
            for (int i = 0; i < 3; i++) {
                Long thisTime = valueProvider.nlmRecord.getNumberStateData(i).getLastDispositionTime();
                if ((thisTime != null) && (thisTime > max)) {
                    max = thisTime;
                    disposition = valueProvider.nlmRecord.getNumberStateData(i).getLastDisposition();
                }
            }
            return disposition;
        }

        @Override
        public boolean compareTo(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            if (!(otherValue instanceof QueryDispositionId)) {
                throw new IllegalArgumentException("can not compare myself to: " + otherValue.getClass());
            }
            final QueryDispositionId other = (QueryDispositionId) otherValue;

            if (!valueProvider.shouldCheck.checkNlmRecord())
                return true;

            return Comparator.compare(getValue(valueProvider), operator, other.getId());
        }
    }

    /**
     * Time-valued function giving the latest disposition time across the three number slots,
     * compared like any other time alias.
     */
    private final class GetLastDispositionTime extends DateTimeCriteriaComparable {
        public GetLastDispositionTime(QueryDbFunctionAlias function) {
        }

        Long getValue(ValueProvider valueProvider) {
            // The scan starts from getEmptyValue() and replaces it only with a larger time, so
            // when no slot has a time the empty value itself is returned.
            Long maxTime = getEmptyValue();
            for (int i = 0; i < 3; i++) {
                Long thisTime = valueProvider.nlmRecord.getNumberStateData(i).getLastDispositionTime();
                if ((thisTime != null) && ((maxTime == null) || (thisTime > maxTime))) {
                    maxTime = thisTime;
                }
            }
            return maxTime;
        }

        @Override
        long getCurrentTime(ValueProvider provider) {
            return provider.currentTimeInMillis;
        }

        @Override
        long getFutureTime(ValueProvider provider) {
            return provider.futureTimeInMillis;
        }

        @Override
        long getEmptyValue() {
            return com.syratec.inf.crm.sql.GetLastDispositionTime.EMPTY_VALUE;
        }
    }

    /**
     * Compares the sum of dial attempts across the three number slots with an integer constant.
     */
    private static final class GetNumberOfDialAttempts extends BaseCriteriaComparable {
        public GetNumberOfDialAttempts(QueryDbFunctionAlias function) {
        }

        Integer getValue(ValueProvider valueProvider) {
            // Each slot's count is added, e.g. attempts 2, 0 and 3 give 5, so a "> 4" condition
            // matches.
            int dialAttempts = 0;
            for (int i = 0; i < 3; i++) {
                int thisDialAttempts = valueProvider.nlmRecord.getNumberStateData(i).getDialAttempt();
                dialAttempts += thisDialAttempts;
            }
            return dialAttempts;
        }

        @Override
        public boolean compareTo(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            if (!(otherValue instanceof QueryScalar)) {
                throw new IllegalArgumentException("can not compare myself to: " + otherValue.getClass());
            }
            final QueryScalar other = (QueryScalar) otherValue;

            if (!valueProvider.shouldCheck.checkNlmRecord())
                return true;

            // The constant is parsed as an int; a non-numeric constant throws
            // NumberFormatException.
            return Comparator.compare(getValue(valueProvider), operator, Integer.parseInt(other.getValue()));
        }
    }

    /**
     * Computes the current offset, in hours, of the time zone tied to a phone number field, for
     * conditions on getTimeZoneGmtOffset. It is an inner class because it reads environment and
     * tzCfg.
     */
    private final class GetTimeZoneGmtOffset extends BaseCriteriaComparable {
        private QueryDbFunctionAlias function;

        public GetTimeZoneGmtOffset(QueryDbFunctionAlias function) {
            this.function = function;
        }

        private Double getValue(ValueProvider valueProvider) {
            boolean followDialingTz = false;
            QueryCrmFieldAlias numberAlias = null;

            // Accepted parameters are the number's CRM field alias (the last one wins if there are
            // several) and an optional boolean constant, which must be named followTzOfCampaign or
            // Guava's Verify throws VerifyException. Without that constant the record's own zone
            // for the field is used.
            for (QueryAlias param : function.getParameters()) {
                if (param instanceof QueryCrmFieldAlias) {
                    numberAlias = (QueryCrmFieldAlias) param;
                } else if (param instanceof QueryBooleanConstAlias) {
                    Verify.verify("followTzOfCampaign".equals(((QueryBooleanConstAlias) param).getName()));
                    followDialingTz = ((QueryBooleanConstAlias) param).getValue();
                }
            }

            // A call without a number field is malformed and fails with VerifyException.
            Verify.verify(numberAlias != null);

            CRMFieldInfo numberData = environment.getCRMFieldInfoById(numberAlias.getFieldId());
            // The field info's type is used as a one-based number position, so type 1 reads the
            // record's number at index 0.
            int index = numberData.getType() - 1;
            String number = valueProvider.crmRecord.getNumber(index);
            // A blank number yields null, which makes the condition false.
            if (StrUtils.isBlank(number)) {
                // no number in the CRM field
                return null;
            }
            // Zone data must be valid for the source in use: the record's zone info for this field
            // name, or the dialing zone info checked against the campaign's dialing timezone
            // configuration. Invalid data is logged and gives null.
            if (!followDialingTz && !valueProvider.nlmRecord.isTimeZoneInfoValid(ImmutableList.of(numberData.getName())) ||
                    followDialingTz && !valueProvider.nlmRecord.isDialingTimeZoneInfoValid(tzCfg)) {
                environment.getLogger().error("Invalid TimeZoneInfo: ", valueProvider.nlmRecord.dump());
                return null;
            }

            String tzId = followDialingTz ? valueProvider.nlmRecord.getDialingTimeZoneId(index) :
                    valueProvider.nlmRecord.getTimeZoneId(numberData.getName());

            TimeZone tz;
            if (tzId != null) {
                tz = environment.getTimeZone(tzId);
            } else { // fall back to the default timezone
                // A record with no zone id for this number uses the fixed zone id written here.
                tz = environment.getTimeZone("Etc/GMT+8");
            }

            Calendar now = new GregorianCalendar(tz);
            // The zone's offset is taken for today's date in that zone and converted from
            // milliseconds to hours, e.g. -18000000 ms gives -5.0.
            return tz.getOffset(now.get(Calendar.ERA), now.get(Calendar.YEAR),
                    now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH),
                    now.get(Calendar.DAY_OF_WEEK),
                    now.get(Calendar.MILLISECOND)) / 3600000.0;
        }

        @Override
        public boolean compareTo(ValueProvider valueProvider, CompareOperator operator, QueryConstant otherValue) {
            if (!(otherValue instanceof QueryScalar)) {
                throw new IllegalArgumentException("can not compare myself to: " + otherValue.getClass());
            }
            final QueryScalar other = (QueryScalar) otherValue;

            Double value = getValue(valueProvider);
            // A null offset makes the condition false for every operator, NOT_EQUAL_TO included.
            return (value != null) && Comparator.compare(value, operator, Double.parseDouble(other.getValue()));
        }
    }

    /**
     * Walks the left side of every condition during construction and records the names of the CRM
     * fields passed to getTimeZoneGmtOffset.
     */
    private static final class GetGMTOffsetFunctionVisitor implements QueryDbAliasVisitor {
        private final HashSet<String> numbers;
        private final CrmFieldInfoProvider provider;

        private GetGMTOffsetFunctionVisitor(CrmFieldInfoProvider provider, Iterable<CrmCriteriaCondition> conditions) {
            this.provider = provider;
            this.numbers = new HashSet<>();

            for (CrmCriteriaCondition condition : conditions) {
                // accept dispatches back to the visit method for the alias's type; only function
                // aliases add anything.
                condition.leftValue.accept(this);
            }
        }

        public Set<String> getAllNumbersUsedByGetGMTOffsetFunctions() {
            return numbers;
        }

        @Override
        public void visit(QueryCrmFieldAlias crmAlias) {
            // it doesn't interest us
        }

        @Override
        public void visit(QueryMasterFieldAlias crmAlias) {
            // it doesn't interest us
        }

        @Override
        public void visit(QueryDbFunctionAlias function) {
            if (function.getName().equals("getTimeZoneGmtOffset")) {
                // collect the names of the CRM fields passed to this function
                numbers.addAll(Collections2.transform(function.getUsedCrmFields(), new Function<QueryCrmFieldAlias, String>() {
                    @Override
                    public String apply(QueryCrmFieldAlias dbFieldAlias) {
                        return provider.getCRMFieldInfoById(dbFieldAlias.getFieldId()).getName();
                    }
                }));
            }
        }
    }

    /**
     * Cache of campaign state comparables, keyed by field id with the number type appended; see
     * getCampaignStateComparable.
     */
    private final Map<String, CriteriaComparable> stateFields = new HashMap<>();
    /**
     * Cache for both CRM field and master field comparables, keyed by field id in one shared map
     * and filled lazily while the synchronized evaluators run.
     */
    private final TLongObjectHashMap<CriteriaComparable> crmFields = new TLongObjectHashMap<>();//note! this map is not synchronized
    /**
     * Cache of function comparables, keyed by function alias.
     */
    private final Map<QueryDbFunctionAlias, CriteriaComparable> functions = new HashMap<>();
    /**
     * Computed once in the constructor: unmodifiable when conditions exist, empty otherwise.
     */
    private final Set<String> numbersUsedByGetGMTOffsetFunctions;
    /**
     * Dialing timezone configuration read once from the campaign settings; GetTimeZoneGmtOffset
     * checks the record's dialing zone info against it.
     */
    private final DialingTimezoneCfg tzCfg;

    /**
     * From a non-empty filter, builds both expression evaluators and the set of GMT-offset fields.
     * A null filter, null condition list or empty list leaves crmConditions null, which isEmpty
     * reports. Comparables are not created here but on first evaluation.
     */
    public CrmCriteriaParser(CrmFilter criteria, CampaignEnvironment environment) throws Exception {
        this.environment = environment;

        if (criteria == null || criteria.getConditions() == null || criteria.getConditions().size() <= 0) {
            crmConditions = null;
            boolParser = null;
            timeIntervalsEval = null;
            numbersUsedByGetGMTOffsetFunctions = Collections.emptySet();
            tzCfg = null;
        } else {
            crmConditions = criteria.getConditions();
            boolParser = new BooleanExpressionParser(criteria.getFilterExpression());
            timeIntervalsEval = new LogicExpressionEvaluator<>(criteria.getFilterExpression(), TimeScale.OPERATORS);
            numbersUsedByGetGMTOffsetFunctions = Collections.unmodifiableSet(
                    new GetGMTOffsetFunctionVisitor(environment, crmConditions).getAllNumbersUsedByGetGMTOffsetFunctions()
            );
            tzCfg = environment.getCampaignDialSettings().getDialingTimezoneCfg();
        }
    }

    /**
     * Creates a parser with no filter and no environment. isEmpty is true, so matches returns true
     * and calcNextDialTime returns its check time without touching environment.
     */
    public CrmCriteriaParser(){
        environment = null;

        crmConditions = null;
        boolParser = null;
        timeIntervalsEval = null;
        numbersUsedByGetGMTOffsetFunctions = Collections.emptySet();
        tzCfg = null;
    }

    /**
     * Routes an alias to the factory for its kind; any other alias type throws
     * IllegalArgumentException.
     */
    CriteriaComparable getComparable(QueryDbAlias queryAlias) {

        if (queryAlias instanceof QueryCrmFieldAlias) {
            return getCrmComparable((QueryCrmFieldAlias) queryAlias);
        } else if (queryAlias instanceof QueryCampaignStateFieldAlias) {
            return getCampaignStateComparable((QueryCampaignStateFieldAlias) queryAlias);
        } else if (queryAlias instanceof QueryDbFunctionAlias) {
            return getDbFunctionComparable((QueryDbFunctionAlias) queryAlias);
        } else if (queryAlias instanceof QueryMasterFieldAlias) {
            return getMasterComparable((QueryMasterFieldAlias) queryAlias);
        } else {
            throw new IllegalArgumentException("unsupported value type: " + queryAlias.getClass());
        }
    }

    /**
     * A master comparable is always time-valued and is cached in the same map as CRM field
     * comparables.
     */
    private CriteriaComparable getMasterComparable(QueryMasterFieldAlias masterFieldAlias) {
        CriteriaComparable comparable = crmFields.get(masterFieldAlias.getFieldId());
        if (comparable == null) {
            comparable = new MasterDateTimeField(masterFieldAlias);
            crmFields.put(masterFieldAlias.getFieldId(), comparable);
        }
        return comparable;
    }

    private CriteriaComparable getDbFunctionComparable(QueryDbFunctionAlias function) {

        CriteriaComparable comparable = functions.get(function);
        if (comparable == null) {
            String functionName = function.getName();
            // Only these five function names are supported; any other name throws.
            if (functionName.equals("getTimeZoneGmtOffset")) {
                comparable = new GetTimeZoneGmtOffset(function);
            } else if (functionName.equals("getLastDisposition")) {
                comparable = new GetLastDisposition(function);
            } else if (functionName.equals("getLastDispositionTime")) {
                comparable = new GetLastDispositionTime(function);
            } else if (functionName.equals("getLastAttemptedNumberIndex")) {
                comparable = new GetLastAttemptedNumberIndex(function);
            } else if (functionName.equals("getNumberOfDialAttempts")) {
                comparable = new GetNumberOfDialAttempts(function);
            } else {
                throw new IllegalArgumentException("unknown function: " + function.getName());
            }
            // The cache key is a new alias built from the function's name and parameters, not the
            // caller's instance.
            functions.put(new QueryDbFunctionAlias(function.getName(), function.getParameters()), comparable);
        }
        return comparable;
    }

    private CriteriaComparable getCampaignStateComparable(QueryCampaignStateFieldAlias campaignStateFieldAlias) {
        Long fieldId = campaignStateFieldAlias.getFieldId();
        // The key is the field id as text, with the number type appended for per-number aliases.
        // Field 1002 on number type 2 gives "10022", so each number slot gets its own comparable.
        String id = String.valueOf(fieldId);
        if (campaignStateFieldAlias instanceof QueryCampaignNumberStateFieldAlias) {
            id = id + ((QueryCampaignNumberStateFieldAlias) campaignStateFieldAlias).getNumberType();
        }

        CriteriaComparable comparable = stateFields.get(id);
        if (comparable == null) {
            StateTable.Field dbField = CampaignTables.getField(campaignStateFieldAlias.getFieldId());
            // Fields stored as epoch seconds get the time-valued comparator; all others get the
            // numeric one.
            if (dbField.getDataType() == StateTable.Type.EPOCHSECONDS) {
                comparable = new CampaignStateDateTimeField(campaignStateFieldAlias);
            } else {
                comparable = new CampaignStateField(campaignStateFieldAlias);
            }
            stateFields.put(id, comparable);
        }
        return comparable;
    }

    /**
     * Chooses the comparator from the field's metadata: a SET or MULTISET restriction comes first,
     * then the date and time types, and everything else compares as text.
     */
    private CriteriaComparable getCrmComparable(QueryCrmFieldAlias crmFieldAlias) {
        final CriteriaComparable comparable = crmFields.get(crmFieldAlias.getFieldId());
        if (comparable == null) {
            final CRMFieldInfo data = environment.getCRMFieldInfoById(crmFieldAlias.getFieldId());
            final CRMFieldDataType type = data.getDataType();

            final Collection<CRMFieldRestrictionValue> restrictions = data.getRestrictions();
            boolean isSetOrMultiSet = false;
            // Stops at the first SET or MULTISET restriction; such fields compare as text even
            // when typed as dates.
            for (CRMFieldRestrictionValue restrictionValue : restrictions) {
                if (setRestrictions.contains(restrictionValue.getRestrictionType())) {
                    isSetOrMultiSet = true;
                    break;
                }
            }

            final CriteriaComparable crmField;
            if (isSetOrMultiSet) {
                crmField = new CrmField(crmFieldAlias);
            } else if (type == CRMFieldDataType.DATE_TIME || type == CRMFieldDataType.DATE || type == CRMFieldDataType.TIME) {
                crmField = new CrmDateTimeField(crmFieldAlias, type);
            } else {
                crmField = new CrmField(crmFieldAlias);
            }

            crmFields.put(crmFieldAlias.getFieldId(), crmField);
            return crmField;
        }
        return comparable;
    }

    /**
     * Checks both CRM and NLM data, with time periods measured up to a far-future reference time
     * instead of checkTime.
     */
    public boolean matchesWithRegardsToFuture(NlmRecord nlmRecord, long checkTime) {
        return matches(nlmRecord, nlmRecord.getCrmRecord(), ShouldCheck.ALL, true, checkTime);
    }

    /**
     * Checks both CRM and NLM data, with both reference times set to checkTime.
     */
    public boolean matchesInCheckTime(NlmRecord nlmRecord, long checkTime) {
        return matches(nlmRecord, nlmRecord.getCrmRecord(), ShouldCheck.ALL, false, checkTime);
    }

    /**
     * NLM-based comparables consult checkNlmRecord and pass when it is false; checkCrmRecord is
     * used only by the null checks in the evaluators.
     */
    private enum ShouldCheck {
        ALL, NLM_RECORD, CRM_RECORD;

        boolean checkNlmRecord() {
            return (this == ALL || this == NLM_RECORD);
        }

        boolean checkCrmRecord() {
            return (this == ALL || this == CRM_RECORD);
        }
    };

    /**
     * Checks if the record meets the filter criteria.
     *
     * @param nlmRecord - NLM record instance to check.
     * @param crmRecord - CRM record instance to check.
     * @param shouldCheck - Flag of the source of the record (CRM or NLM)
     * @param matchOnFuture - whether time periods are matched against a far-future time.
     * @param checkTime - time to check
     * @return true in case of match or false if the record does not match the criteria.
     */
    private synchronized boolean matches(final NlmRecord nlmRecord, final CRMRecord crmRecord, final ShouldCheck shouldCheck, final boolean matchOnFuture, final long checkTime) {
        // An empty filter accepts every record.
        if (isEmpty()) {
            return true;
        }

        // A record needed by the chosen source must be present; the message names the NLM record
        // whenever that one is null.
        if ((nlmRecord == null && shouldCheck.checkNlmRecord()) || (crmRecord == null && shouldCheck.checkCrmRecord())) {
            throw new NullPointerException(nlmRecord == null ? "NlmRecord should not be null." : "CrmRecord should not be null");
        }

        final long currentTime = checkTime;
        // When matching on the future the upper reference time is Long.MAX_VALUE >>> 1, which is
        // 4611686018427387903 ms; otherwise both references are checkTime.
        final long futureTime = (matchOnFuture) ? Long.MAX_VALUE >>> 1 : currentTime;
        final ValueProvider valueProvider = new ValueProvider(crmRecord, nlmRecord, currentTime, futureTime, shouldCheck);

        // Element i holds the result of condition i, and the array is handed to the parser in that
        // order.
        boolean[] value = new boolean[crmConditions.size()];
        int idx = 0;
        for (CrmCriteriaCondition condition : crmConditions) {
            // Every condition is evaluated with no short-circuit, and comparables may be created
            // and cached here on first use.
            value[idx++] = getComparable(condition.leftValue).compareTo(valueProvider, condition.operator, condition.rightValue);
        }

        boolean result = true;
        // If the parser throws, the exception is dropped and the record counts as a match.
        try {
            result = boolParser.execute(value);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Calculates the earliest time at which a specified number can be dialed.
     *
     * @param nlmRecord       the NlmRecord the record about one full registered number
     * @param checkTime       the time in ms to start the search from
     * @return The earliest time available in ms or -1 if failure occurred.
     */
    public long calcNextDialTime(NlmRecord nlmRecord, long checkTime) {
        return calcNextDialTime(nlmRecord, nlmRecord.getCrmRecord(), ShouldCheck.ALL, checkTime);
    }

    /**
     * Same structure as matches, but each condition yields a TimeScale of allowed times and the
     * logic evaluator combines them.
     */
    private synchronized long calcNextDialTime(final NlmRecord nlmRecord, final CRMRecord crmRecord, final ShouldCheck shouldCheck, final long checkTime) {
        if (isEmpty()) {
            // An empty filter places no limit on time, so the check time itself is returned.
            return checkTime;
        }

        if ((nlmRecord == null && shouldCheck.checkNlmRecord()) || (crmRecord == null && shouldCheck.checkCrmRecord())) {
            throw new NullPointerException(nlmRecord == null ? "NlmRecord should not be null." : "CrmRecord should not be null");
        }

        // The future time is 0 because no getNextDialTime reads the reference times: periods go
        // through calcAllowedTime without them, and the other cases give FULLED or EMPTY.
        final ValueProvider valueProvider = new ValueProvider(crmRecord, nlmRecord, checkTime, 0, shouldCheck);

        TimeScale[] intervals = new TimeScale[crmConditions.size()];
        int idx = 0;
        for (CrmCriteriaCondition condition : crmConditions) {
            intervals[idx++] = getComparable(condition.leftValue).getNextDialTime(valueProvider, condition.operator, condition.rightValue);
        }

        long ndt = -1;
        try {
            // The combined scale is asked for the nearest allowed time from checkTime; an
            // exception in eval or in that search is logged and leaves the result at -1.
            final TimeScale result = timeIntervalsEval.eval(intervals);
            ndt = result.findNearInterval(checkTime);
        }
        catch(Exception e){
            environment.getLogger().error(e);
        }

        return ndt;
    }
    
    /**
     * True when the filter had no conditions or the no-argument constructor was used.
     */
    public boolean isEmpty() {
        return (crmConditions == null);
    }

    /**
     * Names of the CRM number fields that the filter passes to getTimeZoneGmtOffset; an empty set
     * for an empty filter.
     */
    public Set<String> getAllNumbersUsedByGetGMTOffsetFunctions() {
        return numbersUsedByGetGMTOffsetFunctions;
    }
}
