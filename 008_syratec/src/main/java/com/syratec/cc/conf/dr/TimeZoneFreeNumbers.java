/*
 * Decides whether a phone number needs no time zone because it carries an area code from a fixed
 * set. The outer checker holds a list of checkers and answers true when any of them does. That
 * list contains one area-code checker, set up for country code 1 with three-digit codes. The
 * checker reads the number format from the supplier on every call. It locates the start of the
 * area code differently for E.164 numbers, numbers with the local international prefix, and
 * national numbers, then looks the code up in the set.
 */
package com.syratec.cc.conf.dr;

import com.syratec.cc.interfaces.PhoneUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.function.Supplier;

import org.apache.commons.lang.StringUtils;

public class TimeZoneFreeNumbers implements TzFreeNumberChecker {

    private static final String NA_COUNTRY_CODE = "1";

    private static final int NA_AREA_CODE_LEN = 3;
    private static final Set<String> FREE_NA_AREA_CODES = ImmutableSet.<String>builder()
            .add("800")
            .add("822")
            .add("833")
            .add("844")
            .add("855")
            .add("866")
            .add("877")
            .add("888")
            .build();

    private final ImmutableList<TzFreeNumberChecker> tzFreeCheckers;

    public TimeZoneFreeNumbers(Supplier<PhoneUtils.NumberFormat> nfSupplier) {
        tzFreeCheckers = ImmutableList.<TzFreeNumberChecker>builder()
                .add(new AreaCodeTzFreeNumberChecker(nfSupplier, FREE_NA_AREA_CODES, NA_COUNTRY_CODE, NA_AREA_CODE_LEN))
                .build();
    }


    private static class AreaCodeTzFreeNumberChecker implements TzFreeNumberChecker {
        private final Set<String> freeAreaCodes;
        private final Supplier<PhoneUtils.NumberFormat> nfSupplier;

        private final String targetCountryCode;

        private static final String FIRST_E164_SIGN = "+";
        private final int areaCodeLen;

        public AreaCodeTzFreeNumberChecker(Supplier<PhoneUtils.NumberFormat> nfSupplier, Set<String> freeAreaCodes, String countryCode, int areaCodeLen) {
            this.nfSupplier = nfSupplier;
            this.freeAreaCodes = freeAreaCodes;
            this.targetCountryCode = countryCode;
            this.areaCodeLen = areaCodeLen;
        }

        @Override
        public boolean isFree(String phoneNumber) {
            // Rejects early any number that is blank or shorter than an area code.
            if (StringUtils.isBlank(phoneNumber) || phoneNumber.length() < areaCodeLen) return false;

            PhoneUtils.NumberFormat nf = nfSupplier.get();

            int areaCodeStartIdnx;

            // E.164 case. For example, "+18005551234" passes both prefix checks, the area code
            // starts at 1 + 1 = 2 and reads "800", so the result is true.
            if (nf.isE164()) {
                if (!phoneNumber.startsWith(FIRST_E164_SIGN, 0)) {
                    return false;
                }

                if (!phoneNumber.startsWith(targetCountryCode, FIRST_E164_SIGN.length())) {
                    return false;
                }

                areaCodeStartIdnx = FIRST_E164_SIGN.length() + targetCountryCode.length();
            } else if (nf.hasInternationalPrefix() && phoneNumber.startsWith(nf.localInternationalPrefix(), 0)) {
                // check international prefix if it is present (e.g., 001)
                if (!phoneNumber.startsWith(targetCountryCode, nf.localInternationalPrefix().length())) {
                    return false;
                }
                // For example, "0011800555" with prefix 001 puts the area code at 3 + 1 = 4, which
                // reads "800".
                areaCodeStartIdnx = nf.localInternationalPrefix().length() + targetCountryCode.length();
            } else {
                // A national number is accepted only when the local country code is the target
                // one, and it then starts with the area code itself.
                if (!targetCountryCode.equals(nf.localCountryCode())) {
                    return false;
                }
                areaCodeStartIdnx = 0;
            }

            // Guards the substring. For example, "+180" has length 4, which is less than 2 + 3, so
            // the result is false.
            if (phoneNumber.length() < areaCodeStartIdnx + areaCodeLen) return false;

            String areaCode = phoneNumber.substring(areaCodeStartIdnx, areaCodeStartIdnx + areaCodeLen);

            return freeAreaCodes.contains(areaCode);
        }
    }

    @Override
    public boolean isFree(String number) {
        // Stops at the first checker that returns true, and returns false if none do.
        for (int i = 0; i < tzFreeCheckers.size(); i ++) {
            if (tzFreeCheckers.get(i).isFree(number))
                return true;
        }

        return false;
    }

}
