package com.syratec.cc.ui.common;

import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.interfaces.CRMRecordValue;

/** How a contact record is shown, its number in the user's number format. */
public final class CRMRecordValueHelper {

    private CRMRecordValueHelper() {
    }

    /**
     * Only the first number field is shown, localized to the format. A null record or number is
     * passed on as null.
     */
    public static String displayForRecord(CRMRecordValue record, PhoneUtils.NumberFormat nf) {
        String number = record == null ? null : record.getField(CRMRecordValue.NUMBER_FIELDS[0]);
        return CRMRecordValue.displayForRecord(record, number == null ? null : PhoneUtils.e164ToLocalizedTry(number, nf));
    }
}
