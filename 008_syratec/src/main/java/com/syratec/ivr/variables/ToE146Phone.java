/*
 * Turns a phone string into an E164 string, reading a second string operand as a short country
 * name. A blank country name sends the number to convertToE164, which treats it as already
 * international. Otherwise the NumberFormat returned by the injected getter drives
 * PhoneUtils.localizedToE164. A number that cannot be converted yields the string "error" instead
 * of an exception, while wrong arity, wrong operand types or an unknown country name throw
 * OperationException.
 */
package com.syratec.ivr.variables;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.ivr.common.IvrFSM;
import com.syratec.ivr.common.NumberFormatGetter;
import com.syratec.util.StrUtils;

import java.util.Collection;
import java.util.Iterator;

class ToE146Phone extends Function {

    /**
     * Looks up the NumberFormat for a short country name; it is called on each call that has a
     * non-blank code.
     */
    private final NumberFormatGetter getter;

    ToE146Phone (FunctionUtils.UniqueFunctionName uniqueFunctionName, NumberFormatGetter getter) {
        super(uniqueFunctionName);
        this.getter = getter;
    }

    @Override
    public Value calculate (Collection<Value> operands, final Variable varToAssignIn,
                            IvrFSM fsm) throws com.syratec.ivr.variables.VariableException {

        if (operands.size() == 2) {
            Iterator<Value> iter = operands.iterator();
            Value phone = iter.next();
            // Operands are read in iteration order: the phone first, the country code second.
            Value countryCode = iter.next();

            if (phone instanceof StringValue && countryCode instanceof StringValue) {
                String code = countryCode.convertToString();
                if(StrUtils.isBlank(code)) {
                    return convertToE164(phone);
                }
                PhoneUtils.NumberFormat nf = getter.getNumberFormatByShortCountryName(code);
                // An unknown country name throws, unlike a number that only fails to convert.
                if (nf == null) {
                    throw new OperationException("Couldn't get NumberFormat, countryCode=" + countryCode);
                }
                String e164phone = PhoneUtils.localizedToE164(phone.convertToString(), nf);
                // A null from localizedToE164 is returned as the string "error", keeping the
                // phone's secure flag.
                if(e164phone == null) {
                    return new StringValue(phone.isSecure(), "error");
                }

                return new StringValue(phone.isSecure(), e164phone);
            }
            throw new OperationException("Arguments type is incorrect: " + phone + ", " + countryCode);
        }
        throw new OperationException("Cannot translate to E164PHONE. Params passed: " + operands);
    }

    // Without a country code the phone is taken as an international number
    private static Value convertToE164(Value phone) {
        // A blank phone yields "error" before any validation is tried.
        if (StrUtils.isBlank(phone.convertToString())) {
            return new StringValue(phone.isSecure(), "error");
        }

        // Adds a leading plus when it is missing, so "12345" becomes "+12345"; a number that
        // already starts with "+" is kept as it is.
        String number = phone.convertToString().startsWith("+") ?
                phone.convertToString() : "+" + phone.convertToString();

        // A number is returned only if PhoneUtils.Dnis.isValid accepts it with UK_FORMAT; any
        // other number becomes "error".
        if (PhoneUtils.Dnis.isValid(number, PhoneUtils.UK_FORMAT)) {
            return new StringValue(phone.isSecure(), number);
        }

        return new StringValue(phone.isSecure(), "error");
    }
}
