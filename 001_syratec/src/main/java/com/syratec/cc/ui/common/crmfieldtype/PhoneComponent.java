/*
 * A single-line text field holding a phone number string, formatted and validated in the user's
 * number format. Validation also applies the optional regular expression and the required flag,
 * and the default is database text.
 */
package com.syratec.cc.ui.common.crmfieldtype;

import com.syratec.cc.datatype.common.formatter.PhoneFormatter;
import com.syratec.cc.datatype.common.validator.ValidatorFactory;
import com.syratec.cc.interfaces.PhoneUtils;

/** A phone number, shown in the user's number format. */
public class PhoneComponent extends TextTypedComponent<String> {

    public PhoneComponent(boolean isRequired, String regExp, String defaultValue, PhoneUtils.NumberFormat numberFormat) {
        super(new PhoneFormatter(numberFormat), ValidatorFactory.createPhoneValidators(regExp, isRequired, numberFormat));
        setDefault(defaultValue);
    }
}
