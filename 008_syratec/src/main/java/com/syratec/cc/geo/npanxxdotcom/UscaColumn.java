package com.syratec.cc.geo.npanxxdotcom;

import com.syratec.cc.geo.data.Column;

/**
 * Columns of the US and Canada postal code file (usca_premium.txt) that the import reads, named as
 * in the header of the file, and the column the import adds to its rows.
 */
public enum UscaColumn implements Column {
    /** US ZIP code or Canadian postal code. */
    POSTAL_CODE("POSTAL_CODE"),
    /** Country code: US or CA. */
    COUNTRY("COUNTRY"),
    /** State or province abbreviation. */
    STATE_PROVINCE("STATE_PROVINCE"),
    /** Olson (IANA) time zone name. */
    OLSON("OLSON"),
    /** Added: the id of the time zone in the main database. */
    TZ_ID("TZ_ID");

    private final String columnName;

    UscaColumn(String columnName) {
        this.columnName = columnName;
    }

    /**
     * For the columns read from usca_premium.txt this must equal the header text. TZ_ID names a
     * value the import adds and is not in the file.
     */
    @Override
    public String column() {
        return columnName;
    }
}
