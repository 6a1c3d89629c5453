/*
 * Turns each kind of REST script parameter value into the matching IVR Value through the visitor
 * callbacks, leaving the built value as the visitor result through setResult. Each visit method
 * reads the secure flag, with null counting as false, and checks that the parts it needs are
 * present. It then builds exactly one Value. A missing part, or an amount or number that the Value
 * constructor rejects, is thrown as an incorrect-argument RestAdminException, so no partial result
 * is set. The methods share no state except the result that VisitorResult holds.
 */
package com.syratec.ws.admin.rest.campaigns.mapper;

import com.syratec.helper.VisitorResult;
import com.syratec.ivr.variables.CurrencyEuroValue;
import com.syratec.ivr.variables.CurrencyPoundValue;
import com.syratec.ivr.variables.CurrencyValue;
import com.syratec.ivr.variables.DateValue;
import com.syratec.ivr.variables.ErrorCodeValue;
import com.syratec.ivr.variables.IntegerValue;
import com.syratec.ivr.variables.KVListValue;
import com.syratec.ivr.variables.NumericValue;
import com.syratec.ivr.variables.OperationException;
import com.syratec.ivr.variables.StringValue;
import com.syratec.ivr.variables.TimeValue;
import com.syratec.ivr.variables.Value;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RCurrencyValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RDateValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RDecimalValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RErrorCodeValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RIntegerValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RKeyValueList;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RParameterValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RParameterValueVisitor;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RStringValue;
import com.syratec.ws.admin.rest.campaigns.model.schedule.value.RTimeValue;
import com.syratec.ws.admin.rest.common.exception.RestAdminException;

import java.util.concurrent.TimeUnit;

/**
 * Makes the IVR variable value of a REST script parameter value (the reverse of the REST mapping
 * in {@link CampaignToRestMapper}); a value that is missing or does not parse is an incorrect
 * argument.
 */
class ToDomainParameterValueMapper extends VisitorResult<Value> implements RParameterValueVisitor {

    @Override
    public void visit(RDateValue value) {
        // All three parts are boxed, so they are checked before use, and a partial date is
        // rejected here instead of reaching the DateValue constructor.
        if (value.getYear() == null || value.getMonth() == null || value.getDay() == null) {
            throw RestAdminException.incorrectArgument("A date parameter needs its year, month and day");
        }
        setResult(new DateValue(isSecure(value), value.getYear(), value.getMonth(), value.getDay()));
    }

    /** The value is milliseconds after midnight; e.g. 9,000,000 gives 2:30. */
    @Override
    public void visit(RTimeValue value) {
        // toMinutes truncates, so seconds and milliseconds are dropped: 9,030,500 ms is 150.5
        // minutes and becomes 150, which still gives 2:30.
        long minutes = TimeUnit.MILLISECONDS.toMinutes(required(value.getValue(), value));
        setResult(new TimeValue(isSecure(value), (int) (minutes / 60), (int) (minutes % 60)));
    }

    @Override
    public void visit(RErrorCodeValue value) {
        // Only presence is checked here; the code itself is passed through unchanged.
        setResult(new ErrorCodeValue(isSecure(value), required(value.getValue(), value)));
    }

    @Override
    public void visit(RIntegerValue value) {
        // A null integer is rejected here rather than being handed on to IntegerValue.
        setResult(new IntegerValue(isSecure(value), required(value.getValue(), value)));
    }

    @Override
    public void visit(RCurrencyValue value) {
        // The amount is checked before the currency type, so a request that lacks both reports the
        // missing value first.
        String amount = required(value.getValue(), value);
        boolean secure = isSecure(value);
        try {
            if (value.getCurrencyType() == null) {
                throw RestAdminException.incorrectArgument("A currency parameter needs its currency type");
            }
            // DOLLAR and any other type both produce the plain CurrencyValue.
            switch (value.getCurrencyType()) {
                case EURO:
                    setResult(new CurrencyEuroValue(secure, amount));
                    break;
                case POUND:
                    setResult(new CurrencyPoundValue(secure, amount));
                    break;
                case DOLLAR:
                default:
                    setResult(new CurrencyValue(secure, amount));
                    break;
            }
        } catch (OperationException e) {
            // Only an OperationException thrown by a currency constructor is mapped here, and the
            // rejected amount is quoted back in the message.
            throw RestAdminException.incorrectArgument("Invalid currency value '%s'", amount);
        }
    }

    @Override
    public void visit(RDecimalValue value) {
        String number = required(value.getValue(), value);
        try {
            setResult(new NumericValue(isSecure(value), number));
        } catch (RuntimeException e) {
            throw RestAdminException.incorrectArgument("Invalid decimal value '%s'", number);
        }
    }

    @Override
    public void visit(RStringValue value) {
        // Strings do not go through required, so a null string value is passed to StringValue as
        // it is.
        setResult(new StringValue(isSecure(value), value.getValue()));
    }

    @Override
    public void visit(RKeyValueList value) {
        // A null entry collection gives an empty list rather than an error, and each entry is
        // added through put in the collection's iteration order.
        KVListValue list = new KVListValue(isSecure(value));
        if (value.getEntries() != null) {
            value.getEntries().forEach(list::put);
        }
        setResult(list);
    }

    private static boolean isSecure(RParameterValue value) {
        // Boolean.TRUE.equals treats null as false without unboxing it.
        return Boolean.TRUE.equals(value.getSecure());
    }

    private static <T> T required(T item, RParameterValue value) {
        // The message names the REST class, for example RIntegerValue, and the generic return lets
        // callers use the value without a cast.
        if (item == null) {
            throw RestAdminException.incorrectArgument("The %s parameter has no value", value.getClass().getSimpleName());
        }
        return item;
    }
}
