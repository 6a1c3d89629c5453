/*
 * Formats one value as display text according to its value type, in visitor style. The caller
 * constructs it with the value and the date and number formats taken from ValueToStringSettings,
 * invokes the visit method for the value's type, then reads getString. Dates, doubles and double
 * pairs follow the settings, while money and percentages use formats fixed in this class.
 */
package com.syratec.cc.ui.supervisor;

import com.syratec.cc.interfaces.TimeFormatter;
import com.syratec.cc.ui.common.ValueTypeVisitor;
import com.syratec.util.Pair;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class ValueToString implements ValueTypeVisitor {

    public ValueToString(Object value, ValueToStringSettings settings) {
        this.object = value;
        this.dateFormat = settings.getDateFormat();
        this.numberFormat = settings.getNumberFormat();
    }

    /**
     * Returns null until a visit method has run.
     */
    public String getString() {
        return string;
    }

    public void visitDouble() {
        string = numberFormat.format(object);
    }

    public void visitLong() {
        string = object.toString();
    }

    /**
     * Always uses US dollars regardless of the settings, so 1234.5 gives "$1,234.50".
     */
    public void visitMoney() {
        string = NumberFormat.getCurrencyInstance(Locale.US).format(object);
    }

    public void visitText() {
        string = object.toString();
    }

    public void visitTextContainer() {
        visitText();
    }

    /**
     * If TimeFormatter reports a ParseException, the text falls back to zero time and the stack
     * trace is printed.
     */
    public void visitTime() {
        TimeFormatter timeFormatter = new TimeFormatter();
        try {
            string = timeFormatter.valueToString(object);
        } catch (ParseException e) {
            string = "0:00:00";
            e.printStackTrace();
        }
    }

    public void visitUnknown() {
        string = object.toString();
    }

    /**
     * Uses the default-locale percent format with no fraction digits, so 0.256 gives "26%" in an
     * English locale.
     */
    public void visitPercentage() {
        string = NumberFormat.getPercentInstance().format(object);
    }

    public void visitDate() {
        string = dateFormat.format((Date)object);
    }

    public void visitBool() {
        string = object.toString();
    }

    /**
     * The cast only checks that the value is a Pair, so any other type falls back to toString
     * through visitLong. Pair(12, 3) gives "12 (3)", and MessageFormat groups large numbers, so
     * 1234 shows as "1,234" in an English locale.
     */
    public void visitPairLongLong() {
        try {
            Pair<Long, Long> p = (Pair<Long, Long>)object;
            string = MessageFormat.format("{0} ({1})", p.first, p.second);
        } catch (ClassCastException e) {
            visitLong();
        }
    }

    /**
     * Both parts go through the settings' number format. A value that is not a Pair falls back to
     * plain toString.
     */
    public void visitPairDoubleDouble() {
        try {
            Pair<Double, Double> p = (Pair<Double, Double>)object;
            String first = numberFormat.format(p.first);
            String second = numberFormat.format(p.second);
            string = MessageFormat.format("{0} ({1})", first, second);
        } catch (ClassCastException e) {
            visitLong();
        }
    }

    /**
     * Like visitPercentage but with exactly two fraction digits, so 0.1234 gives "12.34%".
     */
    public void visitPercentagePrec() {
        NumberFormat numFormat = NumberFormat.getPercentInstance();
        numFormat.setMinimumFractionDigits(2);
        numFormat.setMaximumFractionDigits(2);
        string = numFormat.format(object);
    }

    private String string;
    private final Object object;
    private final DateFormat dateFormat;
    private final NumberFormat numberFormat;
}
