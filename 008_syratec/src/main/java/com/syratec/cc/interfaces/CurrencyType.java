package com.syratec.cc.interfaces;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Currencies of currency fields. The id is what the CURRENCY_TYPE restriction stores.
 */
public enum CurrencyType {
    /**
     * The ids are stored values, so keep them unchanged when adding or reordering constants.
     */
    DOLLAR(0, "$"),
    EURO(1, "\u20ac"),
    POUND(2, "\u00a3");

    private final int id;
    private final String currencySign;

    CurrencyType(int id, String currencySign) {
        this.id = id;
        this.currencySign = currencySign;
    }

    public int getId() {
        return id;
    }

    public String getCurrencySign() {
        return currencySign;
    }

    /**
     * Display format: the sign, grouped thousands and two decimals, e.g. "$1,234.50". A new format
     * is returned on every call because formats are not thread-safe.
     */
    public NumberFormat getFormat() {
        // US symbols fix the grouping comma and the decimal point, whatever the default locale is.
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setPositivePrefix(currencySign);
        // The sign goes after the minus, so -1234.5 prints as "-$1,234.50".
        format.setNegativePrefix("-" + currencySign);
        return format;
    }

    public static CurrencyType getCurrencyTypeById(int id) {
        for (CurrencyType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        // An id with no constant throws rather than falling back to a default.
        throw new IllegalArgumentException("Unknown currency type: " + id);
    }
}
