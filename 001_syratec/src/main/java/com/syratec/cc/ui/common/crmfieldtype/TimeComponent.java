/*
 * Edits a time of day as text in the given pattern; the validators check the time bounds and the
 * required flag. A default is parsed by the translator as TIME, formatted to database text and
 * set. A default that cannot be parsed is logged and skipped.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.DateFormatter;
import com.syratec.cc.datatype.common.formatter.DefaultValueTranslator;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.inf.interfaces.CRMFieldDataType;
import com.syratec.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** A time of day, typed in the field's pattern in the local time zone (stored in GMT). */
public class TimeComponent extends TextTypedComponent<Date> {

    private static final Logger LOG = new Logger(TimeComponent.class);

    public TimeComponent(Date max, Date min, boolean isRequired, String format, String defaultValue) {
        super(DateFormatter.getTimeFormatter(new SimpleDateFormat(format)),
                ValidatorFactory.createTimeValidators(max, min, isRequired));
        if (defaultValue != null && !defaultValue.isEmpty()) {
            try {
                // The translator gets no pattern here, unlike in DateComponent, which passes the
                // database date pattern.
                showDefault(DefaultValueTranslator.convertToDate(defaultValue, CRMFieldDataType.TIME));
            } catch (ParseException | IllegalArgumentException e) {
                LOG.warn("Invalid default time: " + defaultValue, e);
            }
        }
    }

    private void showDefault(Date value) {
        // setDefault expects database text, which is why the value goes through formatToDB first.
        setDefault(getFormatter().formatToDB(value));
    }
}
