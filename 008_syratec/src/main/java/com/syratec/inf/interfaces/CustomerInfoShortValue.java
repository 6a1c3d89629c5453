package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.PhoneUtils;

import java.io.Serializable;

/**
 * Who the customer of a queued call is, as a supervisor sees it: the contact's name when the call
 * has one contact, else the customer's number.
 */
public class CustomerInfoShortValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String number;

    public CustomerInfoShortValue(CallInfo callInfo) {
        // Number and title are read once, here. Later changes to the call are not seen.
        this.number = CallInfo.getCustomerNumber(callInfo);
        this.title = CallInfo.getCustomerTitle(callInfo, null);
    }

    /**
     * The contact's name, or the customer's number written in the given format.
     */
    public String getCustomerTitle(PhoneUtils.NumberFormat nf) {
        // A title equal to the number means there is no contact name. The number is then shown
        // formatted, not raw.
        if (title == null || title.equals(number)) {
            return number == null ? null : PhoneUtils.e164ToLocalizedTry(number, nf);
        }
        return title;
    }

    /**
     * The customer's number written in the given format; null if the call has none.
     */
    public String getCustomerNumber(PhoneUtils.NumberFormat nf) {
        return number == null ? null : PhoneUtils.e164ToLocalizedTry(number, nf);
    }

    /**
     * The contact's name; null when the call has no single contact (the title is then the number).
     */
    public String getCustomerName() {
        return title == null || title.equals(number) ? null : title;
    }

    @Override
    public String toString() {
        // Unformatted: this is the raw title, which may be the number itself or null.
        return title;
    }
}
