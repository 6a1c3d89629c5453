/*
 * Holds a number to confirm, its display form and an input mask, and judges the text the agent
 * retypes. Comparisons look only at digits, so spacing and punctuation in either string never
 * matter. Changes to the retyped text notify the model's listeners, and save runs the Runnable
 * given at construction.
 */
package com.syratec.cc.ui.agent.tcpa;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.ui.mvc.AbstractDialogModel;
import com.syratec.ui.mvc.ModelException;
import com.syratec.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

class RetypeNumberModel extends AbstractDialogModel {

    private static final Logger LOG = new Logger(RetypeNumberModel.class);

    private static final String DIGIT_REGEX = "\\d";
    private static final String NON_DIGIT_REGEX = "\\D";

    private final String numberFormatted;
    private final String mask;
    private final Runnable listener;

    // Fields

    private String retypedNumber;

    // Constructors

    public RetypeNumberModel(String number, PhoneUtils.NumberFormat numberFormat, Runnable listener) {
        LOG.entering("<init>", new Object[] {number});
        String numberLocalized = PhoneUtils.e164ToLocalizedTry(number, numberFormat);
        numberFormatted = PhoneUtils.format(numberLocalized, numberFormat);
        Matcher digitMatcher = Pattern.compile(DIGIT_REGEX).matcher(numberFormatted);
        // Each digit becomes '#', MaskFormatter's any-digit slot, and other characters stay as
        // literals; e.g. "12-34" gives "##-##".
        mask = digitMatcher.replaceAll("#");
        this.listener = listener;
    }

    // AbstractDialogModel

    public void save() throws ModelException {
        listener.run();
    }

    // Public

    public String getNumberFormatted() {
        return numberFormatted;
    }

    public String getMask() {
        return mask;
    }

    public void setRetypedNumber(String retypedNumber) {
        LOG.entering("setRetypedNumber", new Object[] {retypedNumber});

        // Null-safe; an unchanged value, including null to null, notifies nobody.
        if (StringUtils.equals(this.retypedNumber, retypedNumber)) {
            return;
        }

        this.retypedNumber = retypedNumber;
        notifyListeners();
    }

    public boolean isRetypingCorrectly() {
        String retypedNumberFiltered = filterDigits(retypedNumber);

        // Null or no digits counts as correct, so the field isn't flagged before typing starts;
        // e.g. for "12-34", "12" passes and "13" fails.
        if (StringUtils.isEmpty(retypedNumberFiltered)) {
            // Not yet retyped - looks better
            return true;
        }

        String numberFiltered = filterDigits(numberFormatted);
        return StringUtils.startsWith(numberFiltered, retypedNumberFiltered);
    }

    public boolean isOperationEnabled() {
        String retypedNumberFiltered = filterDigits(retypedNumber);
        String numberFiltered = filterDigits(numberFormatted);
        // Before anything is typed the retyped value is null, which differs from any non-null
        // digit string, so the operation stays disabled.
        return StringUtils.equals(retypedNumberFiltered, numberFiltered);
    }

    // Private

    private static String filterDigits(String number) {
        if (number == null) {
            return null;
        }

        return number.replaceAll(NON_DIGIT_REGEX, "");
    }

}
