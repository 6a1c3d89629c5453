/*
 * Turns a validation failure into a warning string for the user. translate tests the exception
 * against each known subtype in turn and the first match wins, so if one subtype extends another,
 * the earlier branch decides. Most branches feed the exception's limit or offending value into a
 * localized pattern with MessageFormat. A few return a fixed message, and an unrecognized subtype
 * is logged and falls back to the exception's own message.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.TimePeriodFormatter;
import com.syratec.cc.datatype.common.validator.exceptions.DateAfterException;
import com.syratec.cc.datatype.common.validator.exceptions.DateBeforeException;
import com.syratec.cc.datatype.common.validator.exceptions.DateTimeAfterException;
import com.syratec.cc.datatype.common.validator.exceptions.DateTimeBeforeException;
import com.syratec.cc.datatype.common.validator.exceptions.EmailFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.EmptyValueException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidBooleanException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidDateException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidDateTimeException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidNumberException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidTimeException;
import com.syratec.cc.datatype.common.validator.exceptions.InvalidTimePeriodException;
import com.syratec.cc.datatype.common.validator.exceptions.LongValueException;
import com.syratec.cc.datatype.common.validator.exceptions.NotFromSetException;
import com.syratec.cc.datatype.common.validator.exceptions.NumberDigitsAfterException;
import com.syratec.cc.datatype.common.validator.exceptions.NumberDigitsBeforeException;
import com.syratec.cc.datatype.common.validator.exceptions.NumberMaxException;
import com.syratec.cc.datatype.common.validator.exceptions.NumberMinException;
import com.syratec.cc.datatype.common.validator.exceptions.PhoneFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.RegexpException;
import com.syratec.cc.datatype.common.validator.exceptions.SingleSelectionException;
import com.syratec.cc.datatype.common.validator.exceptions.StringMaxException;
import com.syratec.cc.datatype.common.validator.exceptions.StringMinException;
import com.syratec.cc.datatype.common.validator.exceptions.TimePeriodIncorrectFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.TimePeriodMaxException;
import com.syratec.cc.datatype.common.validator.exceptions.TimePeriodMinException;
import com.syratec.cc.datatype.common.validator.exceptions.TimePeriodTooBigException;
import com.syratec.cc.datatype.common.validator.exceptions.TimeRangeException;
import com.syratec.cc.datatype.common.validator.exceptions.URLFormatException;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.datatype.common.validator.exceptions.YearInvalidException;
import com.syratec.cc.ui.i18n.common.Messages;
import com.syratec.util.Logger;

import java.text.MessageFormat;

public class TypeExceptionTranslator {
	private static final Logger LOG = new Logger(TypeExceptionTranslator.class);

	/**
	 * Returns the text for the matched subtype; each branch assigns result exactly once, so adding
	 * a subtype means adding one else-if before the final else.
	 */
	public static final String translate(ValidateException e) {
		String result;
		if (e instanceof DateAfterException) {
			result = MessageFormat.format(Messages.WARN_DATE_AFTER, ((DateAfterException) e).getDate());
		}
		else if (e instanceof DateBeforeException) {
			result = MessageFormat.format(Messages.WARN_DATE_BEFORE, ((DateBeforeException) e).getDate());
		}
		else if (e instanceof DateTimeAfterException) {
			result = MessageFormat.format(Messages.WARN_DATE_TIME_AFTER, ((DateTimeAfterException) e).getDate());
		}
		else if (e instanceof DateTimeBeforeException) {
			result = MessageFormat.format(Messages.WARN_DATE_TIME_BEFORE, ((DateTimeBeforeException) e).getDate());
		}
		else if (e instanceof TimePeriodMaxException) {
			// Period limits are passed through TimePeriodFormatter first, so the message shows a
			// formatted period rather than the raw value.
			result = MessageFormat.format(Messages.WARN_TIME_PERIOD_GREATER, TimePeriodFormatter.format(((TimePeriodMaxException) e).getMax()));
		}
		else if (e instanceof TimePeriodMinException) {
			result = MessageFormat.format(Messages.WARN_TIME_PERIOD_LESS, TimePeriodFormatter.format(((TimePeriodMinException) e).getMin()));
		}
		else if (e instanceof EmailFormatException) {
			result = Messages.WARN_EMAIL_FORMAT_WRONG;
		}
		else if (e instanceof EmptyValueException) {
			result = Messages.WARN_EMPTY_VALUE;
		}
		else if (e instanceof InvalidTimeException) {
			// A time exception may or may not carry the expected format, and the message wording
			// depends on which.
			String format = ((InvalidTimeException) e).getFormat();
			result = format == null ?
					Messages.WARN_TIME_INVALID :
					MessageFormat.format(Messages.WARN_TIME_FMT_INVALID, format);
		}
		else if (e instanceof InvalidDateException) {
			// Unlike the other cases, an invalid date is also logged at info level with its stack
			// trace before the fixed message is returned.
			LOG.info("", e);
			result = Messages.WARN_DATE_INVALID;
		}
		else if (e instanceof InvalidDateTimeException) {
			String dateFormat = ((InvalidDateTimeException) e).getDateFormat();
			String timeFormat = ((InvalidDateTimeException) e).getTimeFormat();
			// The specific message needs both formats; if either one is null, the generic invalid
			// date-time text is used instead.
			result =
					(timeFormat == null || dateFormat == null) ?
							Messages.WARN_DATE_TIME_INVALID :
							MessageFormat.format(Messages.WARN_DATE_TIME_FMT_INVALID, dateFormat, timeFormat);
		}
		else if (e instanceof InvalidNumberException) {
			result = Messages.WARN_NOT_NUMBER;
		}
		else if (e instanceof InvalidTimePeriodException) {
			result = Messages.WAR_TIME_PERIOD_INVALID;
		}
		else if (e instanceof LongValueException) {
			// The length shown comes from a fixed argument here, not from the exception.
			result = MessageFormat.format(Messages.WARN_VAULE_TOO_LONG, 250);
		}
		else if (e instanceof NotFromSetException) {
			result = MessageFormat.format(Messages.WARN_NOT_FROM_LIST, ((NotFromSetException) e).getValues());
		}
		else if (e instanceof NumberMaxException) {
			result = MessageFormat.format(Messages.WARN_MAX_NUMBER, ((NumberMaxException) e).getMax());
		}
		else if (e instanceof NumberMinException) {
			result = MessageFormat.format(Messages.WARN_MIN_NUMBER, ((NumberMinException) e).getMin());
		}
		else if (e instanceof NumberDigitsBeforeException) {
			result = MessageFormat.format(Messages.WARN_BEFORE_LIMIT, ((NumberDigitsBeforeException) e).getDigitsBefore());
		}
		else if (e instanceof NumberDigitsAfterException) {
			result = MessageFormat.format(Messages.WARN_AFTER_LIMIT, ((NumberDigitsAfterException) e).getDigitsAfter());
		}
		else if (e instanceof PhoneFormatException) {
			// The number format carried by the exception chooses the wording: E.164 gets the
			// international rule text, and any other format gets a rule text filled with fixed
			// arguments.
			if (((PhoneFormatException) e).getNf().isE164()) {
				result = Messages.TEXT_PHONE_RULE_DESCRIPTION_INT_DOMAINS;
			}
			else {
				result = MessageFormat.format(Messages.TEXT_PHONE_RULE_DESCRIPTION,
						10, "011",
						20);
			}
		}
		else if (e instanceof RegexpException) {
			result = MessageFormat.format(Messages.WARN_NOT_MATCHED, ((RegexpException) e).getRegexp());
		}
		else if (e instanceof SingleSelectionException) {
			result = MessageFormat.format(Messages.WARN_ONLY_ONE_CAN_SELECTED, ((SingleSelectionException) e).getValues());
		}
		else if (e instanceof StringMaxException) {
			result = MessageFormat.format(Messages.WARN_MAX_LENGTH, ((StringMaxException) e).getMax());
		}
		else if (e instanceof StringMinException) {
			result = MessageFormat.format(Messages.WARN_MIN_LENGTH, ((StringMinException) e).getMin());
		}
		else if (e instanceof TimeRangeException) {
			result = MessageFormat.format(Messages.WARN_TIME_RANGE, ((TimeRangeException) e).getMin(), ((TimeRangeException) e).getMax());
		}
		else if (e instanceof URLFormatException) {
			result = Messages.WARN_URL_FORMAT_WRONG;
		}
		else if (e instanceof TimePeriodTooBigException) {
			// Reports the largest allowed period, formatted the same way as the min and max period
			// cases above.
			result = MessageFormat.format(Messages.WAR_TIME_PERIOD_TOO_BIG,
					TimePeriodFormatter.format(((TimePeriodTooBigException) e).getMaxValue()));
		}
		else if (e instanceof TimePeriodIncorrectFormatException) {
			// These two cases echo the value that failed validation back to the user instead of a
			// limit.
			result = MessageFormat.format(Messages.WAR_TIME_PERIOD_INVALID_FORMAT, e.getValidatedValue());
		}
		else if (e instanceof InvalidBooleanException) {
			result = MessageFormat.format(Messages.WARN_BOOLEAN_VALUE_INVALID, e.getValidatedValue());
		}
		else if (e instanceof YearInvalidException) {
			result = Messages.WARN_YEAR_VALUE_INVALID;
		}
		else {
			// Fallback for any subtype not listed: it is logged as a warning and the raw exception
			// message is returned, so it is not localized.
			LOG.warn("Unexpected exception", e);
			result = e.getMessage();
		}
		return result;
	}
}
