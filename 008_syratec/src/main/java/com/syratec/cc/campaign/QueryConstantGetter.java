/*
 * Turns query constants into display text through the visitor pattern. getValue calls accept, the
 * matching visit method writes the shared value field, and getValue then returns that field.
 * Scalars are converted from their database form and formatted for the UI with the given time zone
 * and number format. Time periods become text such as "3 Months Ago", disposition ids become
 * disposition names, and last-number indexes become entries of CRMRecordValue.NUMBER_FIELDS.
 * Because each call overwrites one field, an instance serves one getValue call at a time.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.datatype.common.formatter.DateTimeFormatterVisitor;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.DispositionInfo;
import com.syratec.cc.interfaces.DispositionManager;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.QueryConstant;
import com.syratec.cc.interfaces.QueryConstantVisitor;
import com.syratec.cc.interfaces.QueryDispositionId;
import com.syratec.cc.interfaces.QueryLastNumberIndex;
import com.syratec.cc.interfaces.QueryScalar;
import com.syratec.cc.interfaces.QueryTimePeriod;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.inf.interfaces.CRMFieldInfo;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.Calendar;
import java.util.Collection;
import java.util.TimeZone;

import org.jboss.logging.Logger;

class QueryConstantGetter implements QueryConstantVisitor {

	private static final String TEXT_YEARS = "Years";
	private static final String TEXT_MONTHS = "Months";
	private static final String TEXT_DAYS = "Days";
	private static final String TEXT_HOURS = "Hours";
	private static final String TEXT_MINUTES = "Minutes";
	private static final String TEXT_SECONDS = "Seconds";

	public QueryConstantGetter(DispositionManager dispositionMgr, CRMFieldInfo info, TimeZone tz, PhoneUtils.NumberFormat nf, Logger log) {
		this.dispositionMgr = dispositionMgr;
		this.log = log;
		this.info = info;
		this.tz = tz;
		this.nf = nf;
	}
	
	/**
	 * Holds the result of the last visit; "default" remains if accept calls no visit method.
	 */
	private String value = "default";

	private final Logger log;
	private final DispositionManager dispositionMgr;
	private final CRMFieldInfo info;
	private final TimeZone tz;
	private final PhoneUtils.NumberFormat nf;

	@Override
	public void visit(QueryScalar scalar) {
		Collection<CRMFieldRestrictionValue> restrictions;
		// The field's own restrictions apply only when field info was given and the scalar is not
		// a time period; otherwise the general restrictions for any type are used.
		if (info != null && !CRMFieldDataType.TIME_PERIOD.equals(scalar.getType())) {
			restrictions = info.getRestrictions();
		} else {
			restrictions = CRMFieldRestrictionValue.createGeneralRestrictionsForAnyType();
		}
		try {
			Formatter formatter = FormatterFactory.create(scalar.getType(), restrictions, tz, DateTimeFormatterVisitor.getInstance(), nf);
			// The raw value is first converted from its database form, then formatted for display.
			value = formatter.formatToUI(formatter.convertFromDB(scalar.getValue()));
		} catch (ValidateException e) {
			// On a validation failure the caller gets descriptive text instead of an exception,
			// and a warning is logged.
			value = "Couldn't format the value: " + scalar.getValue() + ", type:" + scalar.getType();
			log.warn("Couldn't format the value: " + scalar.getValue(), e);
		}
	}

	@Override
	public void visit(QueryTimePeriod period) {
		// Example: length 3 with Calendar.MONTH gives "3 Months Ago".
		value = String.valueOf(period.getLength()) + " " + translateGregorianType(period.getType().getGregorianType()) + " Ago";
	}

	@Override
	public void visit(QueryDispositionId dispositionId) {
		DispositionInfo disposition = dispositionMgr.getDispositionInfo(dispositionId.getId());
		if (disposition != null) {
			value = disposition.getName();
		} else {
			// An id the manager does not know yields descriptive text instead of a name.
			value = "unknown disposition id = " + dispositionId.getId();
		}
	}

	@Override
	public void visit(QueryLastNumberIndex index) {
		// The index is used directly as an array position, so it must lie within NUMBER_FIELDS.
		value = CRMRecordValue.NUMBER_FIELDS[index.getIndex()];
	}

	public String getValue(QueryConstant constant) {
		constant.accept(this);
		return value;
	}

	/**
	 * Maps Calendar field constants to plural unit words. Any other field returns null, which
	 * string concatenation renders as "null".
	 */
	private static String translateGregorianType(int type) {
		switch (type) {
		case Calendar.YEAR:
			return TEXT_YEARS;
		case Calendar.MONTH:
			return TEXT_MONTHS;
		case Calendar.DAY_OF_MONTH:
			return TEXT_DAYS;
		case Calendar.HOUR_OF_DAY:
			return TEXT_HOURS;
		case Calendar.MINUTE:
			return TEXT_MINUTES;
		case Calendar.SECOND:
			return TEXT_SECONDS;
		default:
			return null;
		}
	}
	
}
