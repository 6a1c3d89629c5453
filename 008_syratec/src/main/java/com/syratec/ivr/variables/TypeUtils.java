/*
 * Converts field values between the CRM database string form and IVR `Value` objects, in both
 * directions, and maps a CRM field type to the IVR variable type it should become. Both directions
 * build a `Formatter` from `FormatterFactory` for the CRM type and its restrictions and run a
 * visitor over it. `CrmToIvrFormatterVisitor` parses a database string into a plain Java object.
 * `IvrToCrmFormatterVisitor` casts a Java object to the type each formatter expects and formats it
 * for storage. The two public conversion methods add per-type work around these visitors and wrap
 * `ValidateException` as `VariableException`. The scale and currency-type restrictions decide
 * between integer, numeric and currency values, and the class keeps no state apart from its
 * logger.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.datatype.common.formatter.BooleanFormatter;
import com.syratec.cc.datatype.common.formatter.DateFormatter;
import com.syratec.cc.datatype.common.formatter.Formatter;
import com.syratec.cc.datatype.common.formatter.FormatterFactory;
import com.syratec.cc.datatype.common.formatter.FormatterVisitor;
import com.syratec.cc.datatype.common.formatter.NumberFormatter;
import com.syratec.cc.datatype.common.formatter.PhoneFormatter;
import com.syratec.cc.datatype.common.formatter.SetFormatter;
import com.syratec.cc.datatype.common.formatter.StringFormatter;
import com.syratec.cc.datatype.common.formatter.TimePeriodFormatter;
import com.syratec.cc.datatype.common.validator.exceptions.ValidateException;
import com.syratec.cc.interfaces.CRMFieldRestrictionType;
import com.syratec.cc.interfaces.CRMFieldRestrictionValue;
import com.syratec.cc.interfaces.CurrencyType;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.helper.VisitorResult;
import com.syratec.inf.SecureValue;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.Logger;
import com.syratec.util.StrUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.Validate;

public final class TypeUtils {

    ///////////////////////////////////////////////////////////////////////////
    // Static
    ///////////////////////////////////////////////////////////////////////////

    private static final Logger log = new Logger(TypeUtils.class);

    ///////////////////////////////////////////////////////////////////////////
    // Inner classes
    ///////////////////////////////////////////////////////////////////////////

    private static class CrmToIvrFormatterVisitor extends VisitorResult<Object> implements FormatterVisitor {

        /**
         * Raw database string taken out of the `SecureValue`; every `accept` hands it to the
         * matching formatter's database parser.
         */
        private final String dbValue;

        public CrmToIvrFormatterVisitor(String dbValue) {
            this.dbValue = dbValue;
        }

        @Override
        public void accept(BooleanFormatter f) throws ValidateException {
            // The parsed object is stored with `setResult`, and the caller reads it back with
            // `getResult` once `visit` returns.
            setResult(f.convertFromDB(dbValue));
        }

        @Override
        public void accept(DateFormatter f) throws ValidateException {
            setResult(f.convertFromDB(dbValue));
        }

        @Override
        public void accept(NumberFormatter f) throws ValidateException {
            setResult(f.convertFromDB(dbValue));
        }

        @Override
        public void accept(PhoneFormatter f) {
            setResult(f.convertFromDB(dbValue));
        }

        @Override
        public void accept(SetFormatter f) throws ValidateException {
            // A set field can hold several values, but an IVR variable holds one, so the
            // collection is reduced to at most a single element below.
            Collection<Object> data = f.getPureValuesFromDB(dbValue);
            // A missing or empty set yields a null result, which the caller passes on as "no
            // value".
            if (data == null || data.isEmpty()) {
                setResult(null);
            } else if (data.size() > 1) {
                // More than one value is rejected; `convertCrmDbStringToObject` rewraps this
                // `ValidateException` as a `VariableException`.
                throw new ValidateException("IVR does not support setting more than one value to IVR variable", data);
            } else {
                // Exactly one element remains here, so the first element is the whole value.
                setResult(data.iterator().next());
            }
        }

        @Override
        public void accept(StringFormatter f) {
            setResult(f.convertFromDB(dbValue));
        }

        @Override
        public void accept(TimePeriodFormatter f) throws ValidateException {
            setResult(f.convertFromDB(dbValue));
        }

    }

    /**
     * Each `accept` casts the IVR object to the Java type its formatter takes (`Boolean`, `Date`,
     * `Double`, `String`, `Long`), so callers must pass that type. A mismatch raises
     * `ClassCastException`, which the `ValidateException` handlers do not catch.
     */
    private static class IvrToCrmFormatterVisitor extends VisitorResult<String> implements FormatterVisitor {

        private final Object ivrValue;

        public IvrToCrmFormatterVisitor(Object ivrValue) {
            this.ivrValue = ivrValue;
        }

        @Override
        public void accept(BooleanFormatter f) {
            setResult(f.formatToDB((Boolean) ivrValue));
        }

        @Override
        public void accept(DateFormatter f) throws ValidateException {
            setResult(f.formatToDB((Date) ivrValue));
        }

        @Override
        public void accept(NumberFormatter f) throws ValidateException {
            // `Double` is expected because `convertIvrDataToCrmDbData` turns number, percent and
            // currency values into a `Double` before calling in.
            setResult(f.formatToDB((Double) ivrValue));
        }

        @Override
        public void accept(PhoneFormatter f) {
            setResult(f.formatToDB((String) ivrValue));
        }

        @Override
        public void accept(SetFormatter f) throws ValidateException {
            if (ivrValue == null) {
                // A null value goes to the formatter as a null collection rather than as a
                // one-element list holding null.
                setResult(f.formatToDBfromPureValues(null));
            } else {
                // The single IVR value is wrapped in a one-element list, mirroring the one-value
                // rule of the reverse direction.
                Collection<Object> data = new ArrayList<>();
                data.add(ivrValue);
                setResult(f.formatToDBfromPureValues(data));
            }
        }

        @Override
        public void accept(StringFormatter f) {
            setResult(f.formatToDB((String) ivrValue));
        }

        @Override
        public void accept(TimePeriodFormatter f) throws ValidateException {
            // The `Long` comes from `getTimePeriodValue`, which turns the period text into
            // milliseconds.
            setResult(f.formatToDB((Long) ivrValue));
        }

    }

    ///////////////////////////////////////////////////////////////////////////
    // API
    ///////////////////////////////////////////////////////////////////////////

    public static Type getRelativeIvrDataType(CRMFieldDataType crmType, Collection<CRMFieldRestrictionValue> rest) {
        // `STRING` is the fallback for every CRM type not given its own branch below, including
        // the `default` branch.
        Type ivrType = Type.STRING;

        switch (crmType) {
            case NUMBER:
            case PERCENT: {
                String precision =
                        CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SCALE);
                // A scale restriction of exactly 0 means whole numbers and gives `INTEGER`; an
                // absent scale or a scale such as "2" gives `NUMERIC`. A scale that is not numeric
                // makes `parseInt` throw `NumberFormatException`.
                if (precision != null && Integer.parseInt(precision) == 0) {
                    ivrType = Type.INTEGER;
                } else {
                    ivrType = Type.NUMERIC;
                }
                break;
            }
            case CURRENCY: {
                String valueByType =
                        CRMFieldRestrictionValue
                                .getValueByType(rest, CRMFieldRestrictionType.CURRENCY_TYPE);
                // `Validate.notNull` throws `IllegalArgumentException` when the field has no
                // currency-type restriction.
                Validate.notNull(valueByType, "valueByType");

                int typeId = Integer.parseInt(valueByType);
                CurrencyType curType = CurrencyType.getCurrencyTypeById(typeId);
                // Only dollar, euro and pound have IVR types; any other known currency id ends in
                // the `IllegalArgumentException` below.
                switch (curType) {
                    case DOLLAR:
                        ivrType = Type.CURRENCY;
                        break;
                    case EURO:
                        ivrType = Type.CURRENCY_EURO;
                        break;
                    case POUND:
                        ivrType = Type.CURRENCY_POUND;
                        break;
                    default:
                        throw new IllegalArgumentException("Unknown type id=" + typeId);
                }
                break;
            }
            case DATE:
                ivrType = Type.DATE;
                break;
            case TIME:
                ivrType = Type.TIME;
                break;
            // Unlike `DATE` and `TIME`, date-time fields become strings;
            // `convertCrmDbDataToIvrData` renders them as UI text to match.
            case DATE_TIME:
                ivrType = Type.STRING;
                break;
            case TIME_PERIOD:
            case BOOLEAN:
            case EMAIL:
            case URL:
            case PHONE:
            case STRING:
                ivrType = Type.STRING;
                break;
            default:
                break;
        }
        return ivrType;
    }

    // converts db string format to object
    private static Object convertCrmDbStringToObject(CRMFieldDataType crmType,
                                                     Collection<CRMFieldRestrictionValue> rest,
                                                     SecureValue crmDbFormattedValue) throws VariableException {
        // The overload that takes a ready formatter exists so that `PHONE` can pass one built with
        // a number format.
        Formatter formatter = FormatterFactory.create(crmType, rest);
        return convertCrmDbStringToObject(crmType, crmDbFormattedValue, formatter);
    }

    private static Object convertCrmDbStringToObject(CRMFieldDataType crmType,
                                                     SecureValue crmDbFormattedValue,
                                                     Formatter formatter)
            throws VariableException {
        try {
            // `SecureValue.extract` unwraps the plain string, and `visit` dispatches to the
            // `accept` overload for the formatter's concrete type.
            CrmToIvrFormatterVisitor visitor = new CrmToIvrFormatterVisitor(SecureValue.extract(crmDbFormattedValue));
            formatter.visit(visitor);
            return visitor.getResult();

        } catch (ValidateException e) {
            // Validation failures become `VariableException`, with the original exception kept as
            // the cause.
            throw new VariableException("Can not convert '" + crmDbFormattedValue + "' value with type = " + crmType, e);
        }
    }

    // converts object to db string format
    private static String convertObjectToCrmDbString(CRMFieldDataType crmType,
                                                     Collection<CRMFieldRestrictionValue> rest,
                                                     Object value) throws VariableException {
        Formatter formatter = FormatterFactory.create(crmType, rest);
        return convertObjectToCrmDbString(crmType, value, formatter);
    }

    private static String convertObjectToCrmDbString(CRMFieldDataType crmType,
                                                     Object value,
                                                     Formatter formatter) throws VariableException {
        try {
            // The visitor casts `value` to the type the formatter expects, so the caller chooses
            // the Java type of `value` by CRM type.
            IvrToCrmFormatterVisitor visitor = new IvrToCrmFormatterVisitor(value);
            formatter.visit(visitor);
            return visitor.getResult();

        } catch (ValidateException e) {
            // The message includes the value's `toString` and the CRM type, and the cause is kept.
            throw new VariableException("Can not convert '" + value + "' value to type = " + crmType, e);
        }
    }

    /**
     * Returns null, not a `Value`, when a number, percent, currency or time field parses to
     * nothing or a date field is empty. Every `Value` built here keeps the secure flag of the
     * source.
     */
    public static Value convertCrmDbDataToIvrData(CRMFieldDataType crmType,
                                                  Collection<CRMFieldRestrictionValue> rest,
                                                  SecureValue crmDbFormattedValue,
                                                  PhoneUtils.NumberFormat nmf) throws VariableException {
        Value val = null;

        switch (crmType) {
            case NUMBER:
            case PERCENT:
            case CURRENCY: {
                // The number formatter yields a `Double`; a null result ends the method with null.
                Double result = (Double) convertCrmDbStringToObject(crmType, rest, crmDbFormattedValue);
                if (result == null) {
                    return null;
                }
                // `BigDecimal.valueOf(double)` goes through `Double.toString`, so 12.5 becomes
                // exactly 12.5 rather than a long binary expansion.
                BigDecimal bigDeimal = BigDecimal.valueOf(result);
                if (crmType == CRMFieldDataType.CURRENCY) {
                    String valueByType =
                            CRMFieldRestrictionValue
                                    .getValueByType(rest, CRMFieldRestrictionType.CURRENCY_TYPE);
                    Validate.notNull(valueByType, "valueByType");
                    int typeId = Integer.parseInt(valueByType);
                    CurrencyType curType = CurrencyType.getCurrencyTypeById(typeId);
                    // The currency id is read the same way as in `getRelativeIvrDataType`, so the
                    // value's currency matches the variable type chosen there.
                    val =
                            FunctionUtils
                                    .createCurrencyValue(curType, crmDbFormattedValue.isSecure(), bigDeimal);
                } else {
                    String precision =
                            CRMFieldRestrictionValue.getValueByType(rest, CRMFieldRestrictionType.SCALE);
                    // The same scale rule as in `getRelativeIvrDataType` keeps the value type
                    // aligned with the variable type. `longValue` truncates, so 12.9 becomes 12.
                    if (precision != null && Integer.parseInt(precision) == 0) {
                        val = new IntegerValue(crmDbFormattedValue.isSecure(), result.longValue());
                    } else {
                        val = new NumericValue(crmDbFormattedValue.isSecure(), bigDeimal);
                    }
                }
                break;
            }
            case DATE: {
                // Need empty check. If converted val will be empty return null.
                if(crmDbFormattedValue.isEmpty()) {
                    return null;
                } else {
                    val = DateValue.create(crmDbFormattedValue.isSecure(), crmDbFormattedValue.getValue());
                }
                break;
            }
            case TIME: {
                // Hour and minute are read in GMT, not the server zone, so a stored instant of
                // 14:30 GMT always gives 14:30; the reverse direction also builds times in GMT.
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                Date date = (Date) convertCrmDbStringToObject(crmType, rest, crmDbFormattedValue);
                if (date == null) {
                    return null;
                }
                calendar.setTime(date);

                // Only hour and minute are kept; the date, seconds and milliseconds of the stored
                // value are dropped.
                val = new TimeValue(crmDbFormattedValue.isSecure(),
                                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
                break;
            }
            case TIME_PERIOD:
            case DATE_TIME:
            case BOOLEAN: {
                // These types are parsed to an object and then rendered as UI text by a second
                // formatter built from the same type and restrictions, so the IVR sees display
                // text in a `StringValue`.
                Object objVal = convertCrmDbStringToObject(crmType, rest, crmDbFormattedValue);
                Formatter formatter = FormatterFactory.create(crmType, rest);
                val = new StringValue(crmDbFormattedValue.isSecure(), formatter.formatToUI(objVal));
                break;
            }
            case EMAIL:
            case URL:
            case STRING: {
                String result = (String) convertCrmDbStringToObject(crmType, rest, crmDbFormattedValue);
                val = new StringValue(crmDbFormattedValue.isSecure(), result);
                break;
            }
            case PHONE: {
                // Phone numbers need a formatter that also knows the number format `nmf`, so the
                // overload taking a ready formatter is used.
                String result =
                        (String) convertCrmDbStringToObject(crmType,
                                                            crmDbFormattedValue,
                                                            FormatterFactory.create(crmType, rest, nmf));
                val = new StringValue(crmDbFormattedValue.isSecure(), result);
                break;
            }
            default:
                // Reached only for a CRM type that has no branch above.
                throw new IllegalArgumentException("CRMFieldDataType unknown");
        }
        return val;
    }

    /**
     * A null `ivrValue` gives null for every type except `BOOLEAN`, which stores false. Any branch
     * that leaves `val` null ends in `TypeCastException`; for example, a `DateValue` given for a
     * `NUMBER` field matches no check.
     */
    public static String convertIvrDataToCrmDbData(CRMFieldDataType crmType,
                                                   Collection<CRMFieldRestrictionValue> rest,
                                                   Value ivrValue,
                                                   PhoneUtils.NumberFormat nmf) throws VariableException {
        if (ivrValue == null && crmType != CRMFieldDataType.BOOLEAN) {
            return null;
        }
        String val = null;
        switch (crmType) {
            case NUMBER:
            case PERCENT:
            case CURRENCY: {
                // Only integer, numeric and string values are accepted; a string must parse
                // through `toBigDecimal`.
                if (ivrValue instanceof IntegerValue || ivrValue instanceof NumericValue
                    || ivrValue instanceof StringValue) {
                    // The value becomes a `Double` because the write visitor casts number input to
                    // `Double`, so digits beyond double precision are lost.
                    Double num = ivrValue.toBigDecimal().doubleValue();
                    val = convertObjectToCrmDbString(crmType, rest, num);
                }
                break;
            }
            case DATE: {
                if (ivrValue instanceof DateValue) {
                    Calendar calendar = ((DateValue) ivrValue).getCalendar();
                    Date date = calendar.getTime();
                    val = convertObjectToCrmDbString(crmType, rest, date);
                } else if (ivrValue instanceof StringValue) {
                    // The string is parsed with `toDate` and wrapped in a `DateValue` only to
                    // reuse the same Calendar-to-Date path as the branch above.
                    Calendar calendar = new DateValue(ivrValue.isSecure(), ivrValue.toDate()).getCalendar();
                    Date date = calendar.getTime();
                    val = convertObjectToCrmDbString(crmType, rest, date);
                }
                break;
            }
            case TIME: {
                // The calendar starts at the current instant in GMT, so the stored date, seconds
                // and milliseconds are those of "now".
                Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                if (ivrValue instanceof TimeValue) {
                    // store supposing that only time is changed
                    calendar.set(Calendar.HOUR_OF_DAY, ((TimeValue) ivrValue).getHours());
                    calendar.set(Calendar.MINUTE, ((TimeValue) ivrValue).getMinute());
                    Date date = calendar.getTime();
                    val = convertObjectToCrmDbString(crmType, rest, date);
                } else if (ivrValue instanceof StringValue) {
                    // The temporary `TimeValue` only splits the parsed string into hours and
                    // minutes, so its secure flag does not matter.
                    TimeValue time = new TimeValue(false, ivrValue.toTime());
                    calendar.set(Calendar.HOUR_OF_DAY, time.getHours());
                    calendar.set(Calendar.MINUTE, time.getMinute());
                    Date date = calendar.getTime();
                    val = convertObjectToCrmDbString(crmType, rest, date);
                }
                break;
            }
            case TIME_PERIOD: {
                // An empty period string leaves `val` null, which ends in `TypeCastException`
                // below.
                String value = ivrValue.convertToString();
                if (StrUtils.isEmpty(value)) {
                    break;
                }
                // `getTimePeriodValue` throws `VariableException` itself when no format fits, so
                // this call either returns milliseconds or leaves the method.
                Object objVal = getTimePeriodValue(value, rest);
                if (objVal != null) {
                    val = convertObjectToCrmDbString(crmType, rest, objVal);
                }
                break;
            }
            case DATE_TIME: {
                // The time of day is placed into a calendar set to the current moment in GMT, and
                // that instant is what gets stored.
                if (ivrValue instanceof TimeValue) {
                    val =
                            convertObjectToCrmDbString(crmType,
                                                       rest,
                                                       ((TimeValue) ivrValue).setTimeInCalendar(Calendar
                                                                                                        .getInstance(TimeZone
                                                                                                                             .getTimeZone("GMT")))
                                                               .getTime());
                } else if (ivrValue instanceof DateValue) {
                    // The date is taken from a GMT calendar so that the stored instant matches the
                    // GMT reading used elsewhere here.
                    val =
                            convertObjectToCrmDbString(crmType, rest,
                                                       ((DateValue) ivrValue).getCalendar(TimeZone.getTimeZone("GMT"))
                                                               .getTime());
                } else if (ivrValue instanceof StringValue) {
                    // Three parses are tried in order: the formatter's UI format, then
                    // `SimpleDateFormat`'s locale-default pattern in GMT, then a whole number of
                    // milliseconds since the epoch, such as "86400000".
                    Formatter formatter = FormatterFactory.create(crmType, rest);
                    Object objVal = null;
                    try {
                        objVal = formatter.convertFromUI(ivrValue.convertToString());
                    } catch (ValidateException e) {
                        // The no-argument `SimpleDateFormat` uses the default locale's short
                        // date-time pattern.
                        SimpleDateFormat frm = new SimpleDateFormat();
                        frm.setTimeZone(TimeZone.getTimeZone("GMT"));
                        try {
                        objVal = frm.parse(ivrValue.convertToString());
                        } catch(ParseException e1) {
                            try {
                                Long timestamp = Long.parseLong(ivrValue.convertToString());
                                objVal = new Date(timestamp);
                            } catch(NumberFormatException e2 ) {
                                // ignoring
                            }
                        }
                    }
                    // If all three parses fail, `objVal` stays null, `val` stays null, and the
                    // method throws `TypeCastException`.
                    if (objVal != null) {
                        val = convertObjectToCrmDbString(crmType, rest, objVal);
                    }
                }
                break;
            }
            case BOOLEAN: {
                // A missing value is stored as false rather than as null.
                if (ivrValue == null) {
                    val = convertObjectToCrmDbString(crmType, rest, false);
                } else if (ivrValue instanceof StringValue) {
                    // Only string values are handled; any other `Value` type leaves `val` null and
                    // leads to `TypeCastException`.
                    Formatter formatter = FormatterFactory.create(crmType, rest);
                    Object objVal = null;
                    try {
                        objVal = formatter.convertFromUI(ivrValue.convertToString());
                    } catch (ValidateException e) {
                        // When the UI format rejects the text, `Boolean.valueOf` gives true only
                        // for "true" in any letter case and false for anything else.
                        objVal = Boolean.valueOf(ivrValue.convertToString());
                    }

                    val = convertObjectToCrmDbString(crmType, rest, objVal);
                }
                break;
            }
            case EMAIL:
            case URL:
            case STRING: {
                // Any `Value` type is accepted here, because it is stored through its string form.
                val = convertObjectToCrmDbString(crmType, rest, ivrValue.convertToString());
                break;
            }
            case PHONE: {
                // As in the read direction, phone numbers use a formatter built with the number
                // format `nmf`.
                val = convertObjectToCrmDbString(crmType, ivrValue.convertToString(), FormatterFactory.create(crmType,
                                                                                                              rest,
                                                                                                              nmf));
                break;
            }
            default:
                throw new IllegalArgumentException("CRMFieldDataType unknown");
        }
        if (val == null) {
            // Reached for every case above that produced no database string, including the type
            // mismatches in the instance-of branches.
            throw new TypeCastException("Can not convert ivr data (" + ivrValue + ") to CRM type (" + crmType + ")");
        }
        return val;
    }

    // converts a time period string to miliseconds, trying the default format first and then the CAV format;
    // throws VariableException if neither fits
    private static Long getTimePeriodValue(String value, Collection<CRMFieldRestrictionValue> rest)
            throws VariableException {
        try {
            // The fixed pattern is tried first; any exception from it falls through to the format
            // stored in the field's restrictions.
            return TimePeriodFormatter.getMiliseconds(value, "hh:mm:ss.SSS");
        } catch (Exception ex) {
            log.info("Trying to convert time_period using format from CAV");
            String format = null;
            try {
                // Any failure in this second attempt, including a missing format restriction, is
                // logged with the format that was tried and rethrown as `VariableException`
                // without the cause.
                format =
                        CRMFieldRestrictionValue
                                .getValueByType(rest, CRMFieldRestrictionType.TIME_PERIOD_FORMAT);
                return TimePeriodFormatter.getMiliseconds(value, format);
            } catch (Exception e) {
                log.warn("Fialed to convert ivr value=" + value + ", to time_period with format=" + format, e);
                throw new VariableException("Time period value is invalid: \"" + value + "\"");
            }
        }
    }
}
